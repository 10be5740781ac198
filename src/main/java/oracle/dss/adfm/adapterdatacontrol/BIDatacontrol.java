/*
 * Exposes a BI application model to the binding layer as a data control. The constructor reads the
 * model id from the definition metadata and creates the model. getDefinition builds structure
 * definitions on demand. invokeOperation sends named operations to query models that are looked up
 * by id. Drill, pivot and prepare change a query with auto-update switched off, and execute
 * switches auto-update back on and rebuilds the model's derived structures, so the operation
 * branches call execute or updateQueryModel after each change. Parameter maps from
 * executeWithParams or setInitialParams are kept in shared state, compared on each call to decide
 * whether to re-run, and pushed into the model's query manager when a query structure is first
 * built.
 */
package oracle.dss.adfm.adapterdatacontrol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.adf.model.BindingContext;
import oracle.adf.model.ManagedDataControl;
import oracle.adf.model.adapter.AbstractImpl;
import oracle.adf.model.adapter.dataformat.StructureDef;
import oracle.adf.model.binding.DCInvokeMethod;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.model.binding.DCUtil;
import oracle.adf.model.cube.CubicDataControl;
import oracle.adf.share.logging.ADFLogger;
import oracle.binding.DataControl;
import oracle.binding.DefinitionProviderDataControl;
import oracle.binding.OperationBinding;
import oracle.binding.OperationInfo;
import oracle.binding.meta.Definition;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.BIAppModel;
import oracle.dss.adfm.bimodel.BIQueryRowsetCollection;
import oracle.dss.adfm.bimodel.MeasureListModelFactory;
import oracle.dss.adfm.bimodel.ParameterValueManagerImpl;
import oracle.dss.adfm.bimodel.QueryModel;
import oracle.dss.adfm.bimodel.QueryModelFactory;
import oracle.dss.adfm.bimodel.SerializableQueryModel;
import oracle.dss.adfm.bimodel.Utils;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.dss.dataSource.client.QueryClient;
import oracle.dss.dataSource.common.DimTree;
import oracle.dss.dataSource.common.InvalidMetadataException;
import oracle.dss.dataSource.common.Query;
import oracle.dss.dataSource.common.QueryState;
import oracle.dss.datautil.query.DataUtils;
import oracle.dss.metadataManager.common.MDItem;
import oracle.dss.metadataManager.common.MDItemFolder;
import oracle.dss.metadataManager.common.MDObject;
import oracle.dss.metadataManager.common.MMUtilities;
import oracle.dss.metadataManager.common.MetadataManagerException;
import oracle.dss.selection.dataFilter.BaseDataFilter;
import oracle.dss.selection.dataFilter.ItemDataFilter;
import oracle.dss.selection.drill.ItemDrill;
import oracle.dss.selection.parameter.ItemValueParameter;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirector;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRMember;
import oracle.dss.util.Utility;
import oracle.dss.util.transform.BaseNode;
import oracle.dss.util.transform.RowsetRecord;
import oracle.dss.util.transform.TransformException;
import oracle.jbo.uicli.binding.JUCtrlActionBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BIDatacontrol extends AbstractImpl
  implements ManagedDataControl, DataControl, CubicDataControl,
  DefinitionProviderDataControl
{

  /**
   * Class name passed to the logger's entering and exiting calls in release.
   */
  private static final String __THISCLASS__ =
    "oracle.dss.adfm.adapter.adapterdatacontrol.BIDatacontrol";

  private ADFLogger _logger = ADFLogger.createADFLogger("oracle.dss.adfm");

  private BIDefinition _biDefinition;
  /**
   * Set once by init and never replaced. Every query, structure definition, metadata node and id
   * change map is reached through it, and it is both the data provider and the value that
   * adapter_execute publishes.
   */
  private BIAppModel _biAppModel = null;
  
  /**
   * When true, getProperty returns null for every property without resolving the query.
   */
  private boolean m_off = false;
  
  /**
   * Last parameter map seen by executeWithParams or setInitialParams, or null before either runs.
   * It is the baseline for change detection and is applied to the model when getDefinition builds
   * a query structure.
   */
  private HashMap m_startupParms = null;
  
  /**
   * Set when getDefinition builds a query structure. If it is still false at the first
   * executeWithParams, that call updates the model but does not execute the query with the
   * parameters.
   */
  private boolean m_definitionRequested = false;
  
  public BIDatacontrol(BIDefinition biDefinition)
  {
    _biDefinition = biDefinition;
    // init runs here, so the later call from adapter_execute returns at once because of the
    // _initialized guard.
    init();
  }

  public void setPropertiesOff(boolean off)
  {
    m_off = off;
  }
  
  /**
   * Guards init so the model is created only once per instance; a second run would replace the
   * model and drop its queries.
   */
  private boolean _initialized = false;
  private void init()
  {
    if (_initialized)
    {
      return;
    }
    _initialized = true;
    Node metaData = _biDefinition.getMetadata();
    String biAppModelName = null;
    // Takes the bi_app_model_name attribute of the first bi-definition child (name matched
    // case-insensitively) that has attributes. If there is no such child, or it lacks the
    // attribute, the id stays null.
    NodeList listChld = metaData.getChildNodes();
    int cnt = listChld.getLength();
    for (int i = 0; i < cnt; i++)
    {
      Node chld = listChld.item(i);
      if ("bi-definition".equalsIgnoreCase(chld.getNodeName()))
      {
        NamedNodeMap attrs = chld.getAttributes();
        if (attrs != null)
        {
          Node attr = attrs.getNamedItem("bi_app_model_name");
          biAppModelName = ((attr == null) ? null : attr.getNodeValue());
          break;
        }
      }
    }
    // The model is created even when no id was found, in which case its id is null.
    _biAppModel = new BIAppModel();
    _biAppModel.setId(biAppModelName);
  }

  /**
   * Returns a cached structure definition when one exists. Otherwise it builds one from the
   * metadata node for the name, chosen by node type, and looks it up again. Only a null name gives
   * null; a name that cannot be built gets an empty StructureDef instead.
   */
  public Definition getDefinition(String name, int type)
  {
    if (null == name)
    {
      return null;
    }
    else
    {
      // just try first if there is a structure already
      StructureDefinition strDef = _biAppModel.getStructureDef(name);
      if (strDef == null) // try again to make one
      {
        // A null query name, or a name with no metadata node, skips every build step and falls
        // through to the second lookup.
        String oname = Utils.getQueryName(name, _biAppModel.getId());
        if (oname != null)
        {
          BIModelMetadataNode node = _biAppModel.getNode(oname);
          if (node != null)
          {
            if ("MeasureListModel".equals(node.getType()))
            {
              MeasureListModelFactory.createStaticStructureDefinition(node, _biAppModel);
            }
            else if ("ItemListModel".equals(node.getType()))
            {
              QueryModelFactory.createItemListStructureDefinition(node, _biAppModel);
            }
            else if ("QueryModel".equals(node.getType()))
            {
              // Set before the build so that a later first executeWithParams knows the structure
              // already exists and runs the query with its parameters.
              m_definitionRequested = true;
              //We're getting this from the executeWithParams operation since we need to pass parameters to the query
              if (m_startupParms != null)
              {
                // Stored startup parameters go into the model's query manager before the query
                // model is fetched and its structure is built.
                setDataControlParameters(m_startupParms);
              }
              QueryModel qm = (QueryModel)_biAppModel.internalGet(oname);
              // Rowset queries get a rowset structure built from the raw query. Other query models
              // go through a factory instance. A null model builds nothing.
              if (qm != null && qm.isRowset())
              {
                QueryModelFactory.createRowsetStructureDefinition(qm.getQuery(), node, _biAppModel);
              }
              else if (qm != null)
              {
                QueryModelFactory qmFactory = new QueryModelFactory();
                qmFactory.createStructureDefinition(qm, node, _biAppModel);
              }
            }
          }
        }
        // The factory calls are not used for their return values. The definition is looked up
        // again by name, and if it is still absent an empty StructureDef named name is returned.
        Definition obj = _biAppModel.getStructureDef(name);
        if (obj == null)
        {
          return new StructureDef(name, null);
        }
        else
        {
          return obj;
        }
      }
      else
      {
        return strDef;
      }
    }
  }

  /**
   * Resolves the query model behind an action binding in one of three ways: the invoke instance is
   * itself a QueryModel; it is a rowset record whose collection is a BIQueryRowsetCollection; or
   * neither, in which case the iterator binding's definition name is looked up through getQuery.
   * The result is null when none of these yields a model.
   */
  private QueryModel getQueryModel(DCInvokeMethod dcInvokeMethod,   JUCtrlActionBinding actionBinding, BindingContext bindingContext)
  {
    Object obj = dcInvokeMethod.getInvokeInstance(actionBinding.getDataControl(), bindingContext);
    QueryModel qm = null;
    if (obj instanceof QueryModel)
    {
      qm = (QueryModel)obj;
    }
    else if (obj instanceof RowsetRecord)
    {
      qm  = ((BIQueryRowsetCollection)((RowsetRecord)obj).getCollection()).getQueryModel();
    }
    else 
    {
      DCIteratorBinding iterBinding = getIteratorBinding(actionBinding);
      if (iterBinding != null)
      {
        qm = getQuery(iterBinding.getIteratorDefName());
      }
    }
    return qm;
  }
  
  /**
   * Instance names that map to a Query in the model count as virtual operations. invokeOperation
   * then reports them as handled without doing anything. Null or blank names never qualify.
   */
  protected boolean isObjectSupportVirtualOperation(String instanceName)
  {
    if ((instanceName == null) || (instanceName.trim().length() == 0))
    {
      return false;
    }
    if (_biAppModel.get(instanceName) instanceof Query)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  
  /**
   * Dispatches on the operation name. Results go into the binding context under the operation's
   * return name through DCUtil.putValueInPath, and the map is cast to BindingContext, so callers
   * must pass one. Unknown names fall through to the virtual-operation check. The only branch that
   * can return false is executeWithParams, when it finds changed parameters but no query model.
   */
  public boolean invokeOperation(Map bindingContext, OperationBinding operation)
  {
    OperationInfo opInfo = operation.getOperationInfo();
    
    
    if (opInfo == null)
    {
      return false;
    }

    if ("adapter_execute".equals(opInfo.getOperationName()))
    {
      // init is a no-op after construction. The model itself is published as the operation's
      // result.
      init();  //open the data control
      DCUtil.putValueInPath((BindingContext)bindingContext,
                            opInfo.getReturnName(), _biAppModel);
      return true;
    }
    else if ("drill".equals(opInfo.getOperationName()))
    {
      // Assumes an action binding whose operation info is a DCInvokeMethod and whose invoke
      // instance is a QueryModel. layerNames and members must be String arrays, and flags must be
      // an Integer; a missing flags entry throws a NullPointerException when unboxed.
      JUCtrlActionBinding actionBinding = (JUCtrlActionBinding)operation;
      
      DCInvokeMethod dcInvokeMethod = (DCInvokeMethod)opInfo; 
      QueryModel qm = (QueryModel)  dcInvokeMethod.getInvokeInstance(actionBinding.getDataControl(), (BindingContext)bindingContext);
      Map parameters = operation.getParamsMap();
      String[] layerNames = (String[]) parameters.get("layerNames");
      String[] members = (String[]) parameters.get("members");
      Integer i = (Integer)parameters.get("flags");
      int flags = i.intValue();
      boolean br = drill(qm, layerNames, members, flags);
      
      String queryID = Utils.prefixQueryId(getQueryID(qm), _biAppModel.getId());
      // drill leaves auto-update off. execute switches it back on and rebuilds the model, then the
      // Boolean result is published and the iterator is re-queried so bound rows reflect the
      // drill.
      execute(queryID, null);

     DCUtil.putValueInPath((BindingContext)bindingContext,
                                opInfo.getReturnName(), new Boolean(br));
      DCIteratorBinding dci = getIteratorBinding(operation);
      if (dci != null)
      {
        dci.executeQuery();
      }
      return true;
    }
    else if ("getValidPivotTargets".equals(opInfo.getOperationName()))
    {
      JUCtrlActionBinding actionBinding = (JUCtrlActionBinding)operation;
      
      DCInvokeMethod dcInvokeMethod = (DCInvokeMethod)opInfo; 
      QueryModel qm = (QueryModel)  dcInvokeMethod.getInvokeInstance(actionBinding.getDataControl(), (BindingContext)bindingContext);
      Map parameters = operation.getParamsMap();
      String sourceLayerName = ((String)parameters.get("sourceLayerName"));
      
      // targets is null when the source layer is not in the query's display layout.
      String [] targets = getValidPivotTargets(qm,sourceLayerName);
      
     DCUtil.putValueInPath((BindingContext)bindingContext,
                                opInfo.getReturnName(), targets);
      
      return true;
    }
    else if ("pivot".equals(opInfo.getOperationName()))
    {
      JUCtrlActionBinding actionBinding = (JUCtrlActionBinding)operation;
      
      DCInvokeMethod dcInvokeMethod = (DCInvokeMethod)opInfo;
      QueryModel qm = (QueryModel) dcInvokeMethod.getInvokeInstance(actionBinding.getDataControl(), (BindingContext)bindingContext);
      Map parameters = operation.getParamsMap();
      String sourceLayerName = ((String)parameters.get("sourceLayerName"));
      String targetlayerName = ((String)parameters.get("targetLayerName"));
      Integer i = ((Integer)parameters.get("flags"));
      int flags = i.intValue();
      
      // The model key found by identity is prefixed with the model id to form the query id that
      // execute and getQuery expect.
      String queryID = Utils.prefixQueryId(getQueryID(qm), _biAppModel.getId());

      boolean br = pivot(qm,sourceLayerName,targetlayerName,flags);
      // After a successful pivot auto-update is off, so execute rebuilds and returns 1. If pivot
      // failed, auto-update is already back on and execute returns 0 without rebuilding.
      execute(queryID, null);

      DCUtil.putValueInPath((BindingContext)bindingContext,
                                opInfo.getReturnName(), new Boolean(br));
      DCIteratorBinding dci = getIteratorBinding(operation);
      if (dci != null)
      {
        dci.executeQuery();
      }
      return true;
          }
    else if ("execute".equals(opInfo.getOperationName()))
    {
      JUCtrlActionBinding actionBinding = (JUCtrlActionBinding)operation;

      JUIteratorBinding iterBinding = actionBinding.getIteratorBinding();

      // The iterator definition's binds name is used directly as the query id; execute's integer
      // code (0, 1 or 3) becomes the result.
      String queryId = iterBinding.getDef().getBindsName();
      int ir = execute(queryId, null);
      DCUtil.putValueInPath((BindingContext)bindingContext,
                                opInfo.getReturnName(), new Integer(ir));
      DCIteratorBinding dci = getIteratorBinding(operation);
      if (dci != null)
      {
        dci.executeQuery();
      }
      return true;
    }
    else if ("refresh".equals(opInfo.getOperationName()))
    {
      JUCtrlActionBinding actionBinding = (JUCtrlActionBinding)operation;
      DCInvokeMethod dcInvokeMethod = (DCInvokeMethod)opInfo;
      QueryModel qm =  getQueryModel(dcInvokeMethod, actionBinding, (BindingContext)bindingContext);
      if (qm != null)
      {
        // Refreshes through the QueryModel's own refresh, not this class's refresh methods, then
        // rebuilds the model structures. A TransformException is only logged, and the iterator is
        // still re-queried.
        qm.refresh();
        try
        {
          String queryID = Utils.prefixQueryId(getQueryID(qm), _biAppModel.getId());
          updateQueryModel(queryID);
        }
        catch (TransformException e)
        {
          _logger.severe(e.getMessage(), e);
        }
      }
      DCIteratorBinding dci = getIteratorBinding(operation);
      if (dci != null)
      {
        // For rowset queries the iterator is cleared for recreation before it is re-queried; other
        // iterators are only re-queried.
        if (qm != null && qm.isRowset())
        {
          dci.clearForRecreate();
        }
        dci.executeQuery();
      }
      return true;
    }
    else if ("executeWithParams".equals(opInfo.getOperationName()))
    {
      JUCtrlActionBinding actionBinding = (JUCtrlActionBinding)operation;
      DCInvokeMethod dcInvokeMethod = (DCInvokeMethod)opInfo;

      //Invoke Parameters must now be passed as the map
      Map parameters = operation.getParamsMap();

      //check to see if we should execute the data control
      //we use the hidden ExecuteDC parameter to indicate whether or not the data control should be executed
      String executeDC = (String)parameters.get("ExecuteDC");
      //remove the ExecuteDC parameter from the map so it doesn't get passed to FL
      if(executeDC != null)
      {
        // The key is removed from the binding's own map, so neither the stored baseline nor
        // executeWithParameters sees it.
        parameters.remove("ExecuteDC");
      }
      
      //If the ExecuteDC=FALSE then we should never execute the DC but we still need to set 
      //startup parameters using the parameters passed in.  
      boolean parmsChanged=false;
      boolean firstInvocation=false;
      // ExecuteDC=FALSE with no stored parameters only records the map and returns without running
      // anything. If parameters are already stored, FALSE falls through to the normal comparison.
      if(executeDC != null && executeDC.equalsIgnoreCase("FALSE") && m_startupParms==null)
      {
        //user startup parms have been passed, this must be the first time this operation
        //is getting invoked.
        
        m_startupParms=(HashMap)parameters;
        return true;
      }
      else  //first determine if the parms have changed...
      {
        if (m_startupParms!=null)
        {
          //determine if the parms have changed since the last time this
          //operation got invoked
          Set operationParmKeys = parameters.keySet();
          Iterator keys = operationParmKeys.iterator();
          while (keys.hasNext())
          {
             String curKey = (String) keys.next();
             Object curValue = parameters.get(curKey);
             Object previousValue = m_startupParms.get(curKey );
             
             if (curValue==null || previousValue==null)
             {
               if (curValue==null && previousValue==null)
               {
                 //equal to eachother
               }
               else if (curValue!=null && previousValue==null)
               {
                 parmsChanged=true;
                 break;
               }
               else if (curValue==null && previousValue!=null)
               {
                 parmsChanged=true;
                 break;
               }
             }
             
             if (curValue instanceof String)
             {
               String curValString = (String) curValue;
               String preValString = (String) previousValue;
               
               if (!curValString.equals(preValString))
               {
                 parmsChanged=true;
                 break;
               }
             }
             
             if (curValue instanceof Vector)
             {
             Vector curValVector = (Vector) curValue;
             Vector preValVector = (Vector) previousValue;
              
             if (!areVectorsEqual(curValVector,preValVector))
              {
                parmsChanged=true;
                break;
              }
            }
            
            if (curValue instanceof Integer)
            {
              Integer curValInteger = (Integer) curValue;
              Integer preValInteger = (Integer) previousValue;
              
              if (curValInteger.intValue()!=preValInteger.intValue())
              {
                parmsChanged=true;
                break;
              }
            }
            
            if (curValue instanceof Double)
            {
              Double curValDouble = (Double) curValue;
              Double preValDouble = (Double) previousValue;
              
              if (curValDouble.doubleValue()!=preValDouble.doubleValue())
              {
                parmsChanged=true;
                break;
              }
            } 
          } 
        }
        else
        {
          //null startup parms, this must be the first time this op is executed.
          parmsChanged=true;
          // The first call with nothing stored always counts as a change. If getDefinition has not
          // yet built the query structure, the call is marked as the first invocation.
          if (!m_definitionRequested)
          {
            firstInvocation = true;
          }
        }
        // The current map becomes the baseline for the next comparison. It must be a HashMap, or
        // the cast fails.
        m_startupParms=(HashMap)parameters;
      }
      if(parmsChanged)
      {
        //the parameter has changed and we need to re-execute
        QueryModel qm = getQueryModel(dcInvokeMethod, actionBinding,(BindingContext)bindingContext);
        
        if (qm != null)
        {
          // The first invocation skips executeWithParameters but still rebuilds the model and
          // re-queries the iterator.
          if (!firstInvocation)  //if its the first invocation then don't re-execute
          {
            qm.executeWithParameters(parameters);
          }
          try
          {
            String queryID = Utils.prefixQueryId(getQueryID(qm), _biAppModel.getId());
            updateQueryModel(queryID);
          }
          catch (TransformException e) 
          {
            _logger.severe(e.getMessage(), e);
          }
          DCIteratorBinding dci = getIteratorBinding(operation);
          if (dci != null)
          {
            if (qm.isRowset())
            {
              dci.clearForRecreate();
            }
            dci.executeQuery();
          }
          return true;
        }
        else
        {
          // Reached only when the parameters changed and no query model resolved; the stored
          // baseline has already been replaced.
          return false;
        }
      }
      else //no parms have changed and we don't want to re-execute so return here.
      {
        return true;
      }
    }
    else if ("setInitialParams".equals(opInfo.getOperationName()))
    {
      // Only stores the map. It takes effect when getDefinition next builds a query structure, and
      // it becomes the baseline for executeWithParams.
      HashMap parameters = (HashMap)operation.getParamsMap();
      setStartingParameterValues(parameters);
      return true;
    }

    
    if (isObjectSupportVirtualOperation(opInfo.getInstanceName()))
    {
      return true;
    }

    return false;
  }

  /**
   * Takes the iterator name as the text between the first and second dots of the method instance
   * name. For example, dc.SalesQuery.refresh gives SalesQuery. A name with fewer than two dots
   * throws StringIndexOutOfBoundsException. A name with no entry in the binding container gives
   * null, which callers check.
   */
  protected DCIteratorBinding getIteratorBinding(OperationBinding operation)
  {
    OperationInfo opInfo = operation.getOperationInfo();
    DCInvokeMethod dcm = (DCInvokeMethod)opInfo;
    JUCtrlActionBinding actionBinding = (JUCtrlActionBinding)operation;
    String isn = dcm.getDef().getInstanceName();
    isn = isn.substring(isn.indexOf('.') + 1);
    isn = isn.substring(0, isn.indexOf('.'));
    DCIteratorBinding dci = (DCIteratorBinding)actionBinding.getBindingContainer().get(isn);
    return dci;
  }

  public Object getDataProvider()
  {
    return _biAppModel;
  }

  /**
   * Only logs entry and exit; no model references are dropped.
   */
  public void release(int flags)
  {
    _logger.entering(__THISCLASS__, "release");
    _logger.fine("Releasing all refs to Model objects");
    _logger.exiting(__THISCLASS__, "release");
  }

  public String getName()
  {
    return mName;
  }

  public void release()
  {
  }

  /**
   * Creates a snapshot of this data control so that it later can be restored
   *
   * @return A handle to the snapshot.
   */
  public Serializable createSnapshot()
  {
    // The snapshot is whatever the model returns as its query XMLs. restoreSnapshot accepts only
    // an ArrayList handle and ignores any other type.
    return _biAppModel.getQueryXMLs();
  }

  /**
   * Performs the actual restore.
   *
   * @param handle Handle to snapshot.
   */
  public void restoreSnapshot(Serializable handle)
  {
    if (handle instanceof ArrayList)
    {
      ArrayList<SerializableQueryModel> xmlList = (ArrayList)handle;
      _biAppModel.setQueryXMLs(xmlList);
    }
  }

  public void removeSnapshot(Serializable handle)
  {
  }

  public void beginRequest(HashMap requestCtx)
  {
  }

  public void endRequest(HashMap requestCtx)
  {
  }

  public boolean resetState()
  {
    // Always reports success without changing any state.
    return true;
  }

  /**
   * Stores clones of the given filters, so the caller's array is not shared with the query. An
   * ItemDataFilter whose item has no driver type gets a unique id built with the SBA driver. A
   * clone failure is logged and leaves a null slot that is still stored. The model is rebuilt
   * afterwards, and an unknown query id does nothing.
   */
  public void setDataFilters(String queryID, String bindingID,
                             BaseDataFilter[] dataFilters)
  {
    QueryModel query = getQuery(queryID);
    if (query != null)
    {
      BaseDataFilter[] newDF = new BaseDataFilter[dataFilters.length];
      for (int i=0; i<newDF.length; i++)
      {
        try
        {
          newDF[i] = (BaseDataFilter)dataFilters[i].clone();
          // In the cube panel, the datafilter item does not return a driver type
          if (newDF[i] instanceof ItemDataFilter)
          {
            String item = ((ItemDataFilter)newDF[i]).getItem();
            String driver = MMUtilities._getDriverType(item);
            if (driver == null)
            {
              item = MMUtilities._makeUniqueID("SBA", item);
              ((ItemDataFilter)newDF[i]).setItem(item);
            }
          }
        }
        catch (CloneNotSupportedException e)
        {
          _logger.severe(e.getMessage(), e);
        }
      }
      query.setDataFilters(newDF);
      try
      {
        updateQueryModel(queryID);
      }
      catch (TransformException e)
      {
        _logger.severe(e.getMessage(), e);
      }
    }
  }

  /**
   * Returns clones whose item ids are reduced by _extractID, which is the reverse direction of the
   * driver prefixing in setDataFilters. The stored filters are not changed, and an unknown query
   * id gives null.
   */
  public BaseDataFilter[] getDataFilters(String queryID, String bindingID)
  {
    QueryModel query = getQuery(queryID);
    if (query != null)
    {
      BaseDataFilter[] dataFilters = query.getDataFilters();
      BaseDataFilter[] newDF = new BaseDataFilter[dataFilters.length];
      for (int i=0; i<dataFilters.length; i++)
      {
        try
        {
          newDF[i] = (BaseDataFilter)dataFilters[i].clone();
          if (dataFilters[i] instanceof ItemDataFilter)
          {
            String item = ((ItemDataFilter)dataFilters[i]).getItem();
            ((ItemDataFilter)newDF[i]).setItem(MMUtilities._extractID(item));
          }
        }
        catch (CloneNotSupportedException e)
        {
          _logger.severe(e.getMessage(), e);
        }
      }
      return newDF;
    }
    else
    {
      return null;
    }
  }

  /**
   * The query must exist: prepare dereferences the model before its try block, so an unknown id
   * throws a NullPointerException.
   */
  public boolean prepare(String queryID, String bindingID, State state)
  {
    QueryModel query = getQuery(queryID);
    return prepare(query, state.layout, state.originalBindingLayout, state.drillPairs, state.aggTypes, state.measureLayer);
  }

  /**
   * Compares the requested layout and drills with the query's current ones and stores only the
   * differences as prepared state, which setPreparedState then applies with auto-update off. The
   * result is setPreparedState's, or false when any step throws.
   */
  public boolean prepare(QueryModel qm, String[][] bindingLayout,
                         String[][] oldBindingLayout, Map<String, Object> drillPairs, 
                         int[] aggTypes, String measureLayer)
  {
    QueryClient query = qm.getQuery();
    boolean retVal = false;
    try
    {
      String measureDim = qm.getQuery().getMeasureDim("dimDisplayName");
      String[][] layout = qm.getDisplayLayout();
      String[][] idLayout = query.getLayout();
      // Binding layouts may name the measure layer by a caller-side name; it is replaced with the
      // query's measure dimension display name before both layouts are converted to ids.
      String[][] myBindingLayout = substituteMeasureLayer(bindingLayout, measureLayer, measureDim);
      String[][] myOldBindingLayout = substituteMeasureLayer(oldBindingLayout, measureLayer, measureDim);
      if (layout != null && myBindingLayout != null)
      {
        String[][] newLayout = _buildNewLayout(layout, idLayout, myBindingLayout, myOldBindingLayout, qm);

        boolean different = false;
        // Layouts differ when their edge counts differ or any edge fails Utility.compareArrays.
        // Equal layouts clear the prepared layout so that nothing is re-laid out.
        if (newLayout.length == idLayout.length)
        {
          for (int e=0; e<newLayout.length; e++)
          {
            if (!Utility.compareArrays(newLayout[e], idLayout[e]))
            {
              different = true;
            }
          }
        }
        else
        {
          different = true;
        }
        if (different)
        {
          qm.setPreparedLayout(newLayout);
        }
        else
        {
          qm.setPreparedLayout(null);
        }
        retVal = true;
      }
      // Requested drills count as different only when the query state already holds drills and
      // either the count differs or a current drill has no match. With no query state or no
      // current drills, the prepared drill is cleared even when drills were requested.
      if (drillPairs != null)
      {
        ItemDrill[] itemDrills = _getItemDrills(drillPairs, query);
        boolean different = false;
        QueryState qs = query.getQueryState();
        if (qs != null)
        {
          ItemDrill[] currDrills = qs.getItemDrills();
          if (currDrills != null)
          {
            if (currDrills.length == itemDrills.length)
            {
              for (int i=0; i<currDrills.length; i++)
              {
                if (!drillMatch(currDrills[i], itemDrills))
                {
                  different = true;
                  break;
                }
              }
            }
            else
            {
              different = true;
            }
          }
        }
        if (different)
        {
          qm.setPreparedDrill(itemDrills);
        }
        else
        {
          qm.setPreparedDrill(null);
        }
        retVal = true;
      }
      return setPreparedState(qm);
    }
    catch (Exception e)
    {
      _logger.severe(e.getMessage(), e);
      retVal =  false;
    }
    return retVal;
  }

  /**
   * Copies the layout, replacing each cell equal to measureLayer with realMeasLayer. Null edges
   * stay null, and a null measureLayer gives a plain copy. For example, [[Measures, Region]] with
   * Measures mapped to MeasDim gives [[MeasDim, Region]].
   */
  private String[][] substituteMeasureLayer(String[][] layout, String measureLayer, String realMeasLayer)
  {
    if (layout == null)
    {
      return null;
    }
    String[][] retLayout = new String[layout.length][];
    for (int e=0; e<layout.length; e++)
    {
      if (layout[e] != null)
      {
        retLayout[e] = new String[layout[e].length];
        for (int l=0; l<layout[e].length; l++)
        {
          if (measureLayer != null && measureLayer.equals(layout[e][l]))
          {
            retLayout[e][l] = realMeasLayer;
          }
          else
          {
            retLayout[e][l] = layout[e][l];
          }
        }
      }
    }
    return retLayout;
  }

  /**
   * True when some drill in the array has the same item and drill count and contains each of this
   * drill's target-and-path instances. Instance order is ignored.
   */
  private boolean drillMatch(ItemDrill drill, ItemDrill[] itemDrills)
  {
    for (int i=0; i<itemDrills.length; i++)
    {
      if (drill.getItem().equals(itemDrills[i].getItem()))
      {
        boolean match = drill.getDrillCount() == itemDrills[i].getDrillCount();
        if (match)
        {
          for (int j=0; j<drill.getDrillCount(); j++)
          {
            if (!drillInstanceMatch(drill, j, itemDrills[i]))
            {
              match = false;
            }
          }
        }
        if (match)
        {
          return true;
        }
      }
    }
    return false;
  }

  private boolean drillInstanceMatch(ItemDrill drill, int instance, ItemDrill itemDrill)
  {
    boolean found = false;
    // found stays true once set, so the scan succeeds if any instance matches both target and
    // path.
    for (int i=0; i<itemDrill.getDrillCount(); i++)
    {
      if (itemDrill.getDrillTarget(i).equals(drill.getDrillTarget(instance)) &&
          itemDrill.getDrillPath(i).equals(drill.getDrillPath(instance)))
      {
        found = true;
      }
    }
    return found;
  }

  /**
   * Builds one ItemDrill per map entry. The drill path is the first drill-down path of the item's
   * metadata, if any. The target is its toString form, and a null target stays null. All drills
   * share one BitSet with bit 1 set.
   */
  private ItemDrill[] _getItemDrills(Map<String, Object> drillPairs, QueryClient query) throws Exception
  {
    Vector<ItemDrill> drills = new Vector<ItemDrill>();
    Set<String> itemSet = drillPairs.keySet();
    Iterator<String> items = itemSet.iterator();
    Object target = null;
    String item = null;
    String drillPath = null;
    BitSet flags = new BitSet();
    flags.set(1);
    while (items.hasNext())
    {
      drillPath = null;
      item = items.next();
      target = drillPairs.get(item);
      MDItem itemObj = (MDItem)query.getMDObject("Unique ID", item, "Item");
      if (itemObj != null)
      {
        Vector<MDItem> drillPaths = (Vector)itemObj.getDrillDownPaths();
        if (drillPaths != null && drillPaths.size() > 0)
        {
          drillPath = drillPaths.get(0).getUniqueID();
        }
      }
      drills.addElement(new ItemDrill(item, null, drillPath, target != null ? target.toString() : null, flags));
    }
    return drills.toArray(new ItemDrill[0]);
  }

  /**
   * Translates a name through the model's change map; names with no entry come back unchanged.
   */
  private String remapId(String item)
  {
    Map<String, String> changeMap = _biAppModel.getChangeMap();
    if (changeMap != null)
    {
      String temp = changeMap.get(item);
      if (temp != null)
      {
        return temp;
      }
    }
    return item;
  }

  /**
   * Reverse of remapId. It returns the first key, in map iteration order, whose value equals item,
   * or item itself when none does.
   */
  private String unmapId(String item)
  {
    Map<String, String> changeMap = _biAppModel.getChangeMap();
    String key = null;
    if (changeMap != null)
    {
      Set<String> keys = changeMap.keySet();
      Iterator<String> iter = keys.iterator();
      while (iter.hasNext())
      {
        key = iter.next();
        if (changeMap.get(key).equals(item))
        {
          return key;
        }
      }
    }
    return item;
  }

  /**
   * Finds item among the display-name cells, matching either exactly or in its makeJavaIdentifier
   * form, and returns the id at the same position, so both layouts must have the same shape. A new
   * item is instead resolved through metadata by its remapped object name.
   */
  private String getIDFromLayout(String[][] layout, String[][] idLayout, String item, QueryModel qm) throws MetadataManagerException, InvalidMetadataException
  {
    QueryClient query = qm.getQuery();
    for (int e=0; e<layout.length; e++)
    {
      if (layout[e] != null)
      {
        for (int l=0; l<layout[e].length; l++)
        {
          if (layout[e][l].equals(item))
          {
            return idLayout[e][l];
          }
          else if (oracle.dss.datautil.gui.Utils.makeJavaIdentifier(layout[e][l], _biAppModel.getChangeMap()).equals(item))
          {
            return idLayout[e][l];
          }
        }
      }
    }
    // Not found, instead it is a new item, try to get the id some other way.
    String realItem = remapId(item);
    MDObject mdObj = query.getMDObject("object_name", realItem, "Item");
    // Null when the name is unknown in metadata or the id layout has no first cell to compare
    // datasources against.
    if (mdObj == null || idLayout.length <= 0 || idLayout[0].length <= 0 || idLayout[0][0] == null)
    {
      return null;  //too hard to determine, return null for now
    }
    else
    {
      MDObject testObj = query.getMDObject("Unique ID", getNonMeasureID(idLayout, query), "Item");
      // If a non-measure layer in the layout comes from another datasource, the item is searched
      // by name among that layer's sibling items in its folder; no match there gives null. With
      // the same datasource, the metadata object's id is used.
      if (testObj != null && testObj.getDatasource() != mdObj.getDatasource())
      {
        MDObject folder = testObj.getParent();
        if (folder instanceof MDItemFolder)
        {
          MDItem[] items = ((MDItemFolder)folder).getItems();
          if (items != null)
          {
            for (int i=0; i<items.length; i++)
            {
              if (items[i].getName().equals(realItem))
              {
                return items[i].getUniqueID();
              }
              else if (oracle.dss.datautil.gui.Utils.makeJavaIdentifier(items[i].getName(), _biAppModel.getChangeMap()).equals(item))
              {
                return items[i].getUniqueID();
              }
            }
          }
        }
        return null;
      }
      else
      {
        return mdObj.getUniqueID();
      }
    }
  }

  /**
   * Returns the first cell, in edge order, that differs from the measure dimension, or null when
   * there is none or the layout is null.
   */
  private String getNonMeasureID(String[][] layout, QueryClient query) throws InvalidMetadataException
  {
    if (layout == null)
    {
      return null;
    }
    for (int e=0; e<layout.length; e++)
    {
      if (layout[e] != null)
      {
        for (int l=0; l<layout[e].length; l++)
        {
          if (!query.getMeasureDim().equals(layout[e][l]))
          {
            return layout[e][l];
          }
        }
      }
    }
    return null;
  }

  private String[][] convertToIDLayout(String[][] defNameLayout, String[][] refLayout, String[][] refIDLayout, QueryModel qm) throws MetadataManagerException, InvalidMetadataException
  {
    String[][] newIDLayout = new String[defNameLayout.length][];
    for (int e=0; e<newIDLayout.length; e++)
    {
      if (defNameLayout[e] != null)
      {
        newIDLayout[e] = new String[defNameLayout[e].length];
        for (int l=0; l<newIDLayout[e].length; l++)
        {
          newIDLayout[e][l] = getIDFromLayout(refLayout, refIDLayout, Utils.getLayerId(defNameLayout[e][l]), qm);
        }
      }
    }
    return newIDLayout;
  }

  /**
   * Returns the index of the first edge containing layer, or -1. Unlike _getEdgeForLayer, layer
   * must be non-null.
   */
  private int getEdgeForLayer(String[][] layout, String layer)
  {
    for (int e=0; e<layout.length; e++)
    {
      if (layout[e] != null)
      {
        for (int l=0; l<layout[e].length; l++)
        {
          if (layer.equals(layout[e][l]))
          {
            return e;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Flattens edges from the last edge to the first, keeping layer order within each edge, and
   * skips null edges. For example, [[a, b], [c]] gives [c, a, b], and a null layout gives an empty
   * list.
   */
  private List<String> _getLayersFromLayout(String[][] layout)
  {
    List<String> retList = new ArrayList<String>();
    if (layout == null)
    {
      return retList;
    }
    for (int e=layout.length-1; e>=0; e--)
    {
      if (layout[e] != null)
      {
        for (int l=0; l<layout[e].length; l++)
        {
          retList.add(layout[e][l]);
        }
      }
    }
    return retList;
  }

  /**
   * True only if containedList appears as one contiguous run starting where its first element
   * first occurs in containingList. An empty list, or one whose first element is missing from
   * containingList, is never contained. For example, in [b, c, a],
   * [c, a] gives true and [a, b] gives false.
   */
  private boolean _isContained(List<String> containingList, List<String> containedList)
  {
    if (containedList.size() == 0)
    {
      return false;
    }
    int containedStart = 0;
    int containingStart = containingList.indexOf(containedList.get(containedStart));
    for (int offset=containedStart; offset<containedStart+containedList.size(); offset++)
    {
      if (containingStart < 0 || containingStart+offset >= containingList.size())
      {
        return false;
      }
      if (!containingList.get(containingStart+offset).equals(containedList.get(containedStart+offset)))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Copies the layout into mutable lists, then adds the data control's original layers that the
   * binding did not use. With -1, extras are collected only up to the first shared layer, and each
   * goes to the front of the edge it occupies in dcLayout. Otherwise all extras go to the front of
   * insertEdge.
   */
  private String[][] _insertExtraDCLayers(String[][] layout, String[][] dcLayout, List<String> dcLayers, List<String> bindingLayers, int insertEdge)
  {
    List<String> extraLayers = _getExtraLayers(dcLayers, bindingLayers, insertEdge == -1);
    List<List<String>> listLayout = new ArrayList<List<String>>();
    List<String> currEdge = null;
    for (int e=0; e<layout.length; e++)
    {
      currEdge = new ArrayList<String>();
      listLayout.add(currEdge);
      if (layout[e] != null)
      {
        for (int l=0; l<layout[e].length; l++)
        {
          currEdge.add(layout[e][l]);
        }
      }
    }
    if (insertEdge == -1)
    {
      String layer = null;
      int edge = -1;
      // Extras are placed last to first, so each addition at the front keeps their order. Every
      // extra comes from dcLayout, so it always has an edge. For example, extras [x, y] with y on
      // edge 2 and a two-edge layout add an empty edge 2 holding y, then put x first on its own
      // edge.
      for (int i=extraLayers.size()-1; i>=0; i--)
      {
        layer = extraLayers.get(i);
        edge = _getEdgeForLayer(layer, dcLayout);
        if (edge >= listLayout.size())
        {
          for (int j=listLayout.size(); j<=edge; j++)
          {
            listLayout.add(new ArrayList<String>());
          }
        }
        listLayout.get(edge).add(0, layer);
      }
    }
    else
    {
      List<String> layer = null;
      int size = listLayout.size();
      // A missing target edge is created after empty edges that pad up to insertEdge.
      if (size > insertEdge)
      {
        layer = listLayout.get(insertEdge);
      }
      else
      {
        layer = new ArrayList<String>();
        for (int i=size; i<insertEdge; i++)
        {
          listLayout.add(i, new ArrayList<String>());
        }
        listLayout.add(insertEdge, layer);
      }
      
      // Prepending in reverse keeps order: extras [x, y] into edge [a] give [x, y, a].
      for (int i=extraLayers.size()-1; i>=0; i--)
      {
        layer.add(0, extraLayers.get(i));
      }
    }
    String[][] retVal = new String[listLayout.size()][];
    for (int i=0; i<retVal.length; i++)
    {
      retVal[i] = listLayout.get(i).toArray(new String[0]);
    }
    return retVal;
  }

  /**
   * Collects dcLayers not in newLayers. When stopAtShared is true, collection stops at the first
   * shared layer. For example, dc [x, y, a, z] with new [a] gives [x, y] when stopAtShared is true,
   * and [x, y, z] when it is false.
   */
  private List<String> _getExtraLayers(List<String> dcLayers, List<String> newLayers, boolean stopAtShared)
  {
    Iterator<String> dcLayerIter = dcLayers.iterator();
    String layer = null;
    List<String> retVal = new ArrayList<String>();
    while (dcLayerIter.hasNext())
    {
      layer = dcLayerIter.next();
      if (newLayers.indexOf(layer) > -1)
      {
        if (stopAtShared)
        {
          return retVal;
        }
        continue;
      }
      retVal.add(layer);        
    }
    return retVal;
  }

  /**
   * Converts the new and original binding layouts to ids and lists the original data control
   * layers. Rowset queries get their extra layers on edge 3. Other queries get edges 0 and 1
   * swapped when the original binding layers are not a contiguous run of the data control layers.
   * For example, DC [[a], [b]] flattens to [b, a]; binding [[b], [a]] flattens to [a, b], runs
   * past the end, and so is swapped, while binding [[a], [b]] is contained.
   */
  private String[][] _buildNewLayout(String[][] oldLayout, String[][] oldidLayout, String[][] newBindingLayout, String[][] oldBindingLayout, QueryModel qm) throws MetadataManagerException, InvalidMetadataException
  {
    String[][] originalDCLayout = qm.getOriginalLayout();
    String[][] newBindingIDLayout = convertToIDLayout(newBindingLayout, oldLayout, oldidLayout, qm);
    String[][] origBindingIDLayout = convertToIDLayout(oldBindingLayout, oldLayout, oldidLayout, qm);
    List<String> dcLayers = _getLayersFromLayout(originalDCLayout); 
    List<String> bindingLayer = _getLayersFromLayout(origBindingIDLayout);
    if (qm.isRowset())
    {
      return _insertExtraDCLayers(newBindingIDLayout, originalDCLayout, dcLayers, bindingLayer, 3);
    }
    boolean swapEdges = !_isContained(dcLayers, bindingLayer);
    if (swapEdges)
    {
      String[][] retVal = new String[newBindingIDLayout.length][];
      // Edges from 2 upward are kept in place; only edges 0 and 1 trade places, so at least two
      // edges are needed.
      for (int e=retVal.length-1; e>1; e--)
      {
        retVal[e] = newBindingIDLayout[e];
      }
      retVal[1] = newBindingIDLayout[0];
      retVal[0] = newBindingIDLayout[1];
      return _insertExtraDCLayers(retVal, originalDCLayout, dcLayers, bindingLayer, -1);
    }
    else
    {
      return _insertExtraDCLayers(newBindingIDLayout, originalDCLayout, dcLayers, bindingLayer, -1);
    }
  }

  /**
   * Null-safe form: -1 for a null layer, a null layout or a layer that is not found.
   */
  private int _getEdgeForLayer(String layer, String[][] layout)
  {
    if (layer == null || layout == null)
    {
      return -1;
    }
    for (int e=0; e<layout.length; e++)
    {
      if (layout[e] != null)
      {
        for (int l=0; l<layout[e].length; l++)
        {
          if (layer.equals(layout[e][l]))
          {
            return e;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Returns 0 when auto-update is already on and nothing is done. Otherwise it drops the query's
   * old structure definitions, switches auto-update on, rebuilds the model and returns 1, or
   * returns 3 if either step throws. An unknown query id throws a NullPointerException.
   */
  public int execute(String queryID, String bindingID)
  {
    QueryModel qm = getQuery(queryID);
    QueryClient query = qm.getQuery();
    if (!query.isAutoUpdate())
    {
      // need to remove old structure defs.
      removeOldStructureDefs(queryID);

      try
      {
        query.setAutoUpdate(true);
        updateQueryModel(queryID);
        return 1;
      }
      catch (Exception e)
      {
        _logger.severe(e.getMessage(), e);
        return 3;
      }
    }
    return 0;
  }

  /**
   * The model entry may be either a rowset collection or a query model. A null id, or any other
   * kind of entry, makes this a no-op.
   */
  private void updateQueryModel(String queryID) throws TransformException
  {
    if (queryID != null)
    {
      String qname = Utils.getQueryName(queryID, _biAppModel.getId());
      Object obj = _biAppModel.get(qname);
      QueryModel qm = null;
      if (obj instanceof BIQueryRowsetCollection)
      {
        qm = ((BIQueryRowsetCollection)obj).getQueryModel();
      }
      else if (obj instanceof QueryModel)
      {
        qm = (QueryModel)obj;
      }
      if (qm != null)
      {
        QueryModelFactory.updateQueryModel(qm, _biAppModel);
      }
    }
  }

  public void refresh(String queryID, String bindingID)
  {
    QueryModel query = getQuery(queryID);
    refresh(query);
  }

  /**
   * Errors from the query refresh are logged, not thrown.
   */
  public void refresh(QueryModel qm)
  {
    QueryClient query = qm.getQuery();
    try
    {
      query.refresh(2);
    }
    catch (Exception e)
    {
      _logger.severe(e.getMessage(), e);
    }
  }

  /**
   * Resolves display names to unique ids, then switches auto-update off. Flag 1 pivots with mode
   * 0, 2 pivots with mode 1 and 3 swaps; any other value restores auto-update and returns false.
   * On success auto-update stays off until execute and the prepared state is cleared. On an
   * exception auto-update is restored and false returned.
   */
  public boolean pivot(QueryModel qm,  String sourceLayerName, String targetLayerName, int flags)
  {
    QueryClient query = qm.getQuery();
    String sourceID = getUniqueIDFromName(qm, sourceLayerName);
    String targetID = getUniqueIDFromName(qm, targetLayerName);
    // getUniqueIDFromName falls back to the name itself, so ids are null only when a layout is
    // missing or a name is null.
    if (sourceID == null || targetID == null)
    {
      return false;
    }
    try
    {
      query.setAutoUpdate(false);
      switch (flags)
      {
        case 1:
          query.pivot(sourceID, targetID, 0);
          break;
        case 2:
          query.pivot(sourceID, targetID, 1);
          break;
        case 3:
          query.swap(sourceID, targetID);
          break;
        default:
          query.setAutoUpdate(true);
          return false;
      }
    }
    catch (Exception e)
    {
      _logger.severe(e.getMessage(), e);
      try
      {
        query.setAutoUpdate(true);
      }
      catch (Exception e2)
      {
        _logger.severe(e2.getMessage(), e2);
      }
      return false;
    }
    qm.clearPreparedState();
    return true;
  }

  public boolean pivot(String queryID, String bindingID,  String sourceLayerName, String targetLayerName, int flags)
  {
    QueryModel query = getQuery(queryID);
    return pivot(query, sourceLayerName, targetLayerName, flags);
  }

  /**
   * Prepared drills come first: when a query state exists, the drills (plus the prepared layout as
   * a DimTree, if any) are written into it and set on the query with auto-update off. Otherwise
   * the prepared layout alone is applied through layout(). The prepared state is cleared and true
   * returned only when a change was made and auto-update is still off.
   */
  private boolean setPreparedState(QueryModel qm) throws Exception
  {
    QueryClient query = qm.getQuery();
    boolean madeChange = false;
    ItemDrill[] drills = qm.getPreparedDrill();
    String[][] prepLayout = qm.getPreparedLayout();
    if (drills != null)
    {
      QueryState qs = query.getQueryState();
      if (qs != null)
      {
        qs.setItemDrills(drills);
        if (prepLayout != null)
        {
          qs.setDimTree(new DimTree(BaseNode.getNodeArray(prepLayout, (boolean[][])null, (List[][])null), null));
        }
        query.setAutoUpdate(false);
        query.setQueryState(qs);
        madeChange = true;
      }
    }
    if (prepLayout != null && !madeChange)
    {
      query.setAutoUpdate(false);
      query.layout(prepLayout);
      madeChange = true;
    }
    if (madeChange && !query.isAutoUpdate())
    {
      qm.clearPreparedState();
      return true;
    }
    return false;
  }


  /**
   * Pins every layer to a member in a QDR and drills on the slice that the QDR selects on the
   * target edge. The target edge and layer come from the last layer name only. Auto-update stays
   * off on success, so the caller must call execute. A null layerNames throws before the try
   * block.
   */
  public boolean drill(QueryModel qm, String[] layerNames, String[] members, int flags)
  {
    String[] ids = new String[layerNames.length];
    DataDirector dd = qm.getDataDirector();
    QueryClient query = qm.getQuery();
    try
    {
      DataAccess da = qm.getDataAccess();

      query.setAutoUpdate(false);
      String[] mapLayerNames = layerNames != null ? new String[layerNames.length] : null;
      for (int i=0; i<mapLayerNames.length; i++)
      {
        // Names go through the change map so they match the display layout that getEdgeAndLayer
        // and the loop below search.
        mapLayerNames[i] = remapId(layerNames[i]);
      }
      int[] targetEdgeLayer = getEdgeAndLayer(qm, mapLayerNames);
      if (targetEdgeLayer == null)
      {
        query.setAutoUpdate(true);
        return false;
      }
      int edge = targetEdgeLayer[0];
      int layer = targetEdgeLayer[1];
      String[][] layout = query.getLayout();
      String[][] layoutNames = qm.getDisplayLayout();
      if (layout.length <= edge || layout[edge] == null)
      {
        query.setAutoUpdate(true);
        return false;
      }
      QDR qdr = new QDR();
      for (int e=0; e<layout.length; e++)
      {
        if (layout[e] != null)
        {
          for (int l=0; l<layout[e].length; l++)
          {
            if (layout[e][l] != null)
            {
              // Layers off the target edge are pinned to their member at index 0.
              if (e != edge)
              {
                qdr.addDimMemberPair(layout[e][l], new QDRMember(0, da.getMemberMetadata(e, l, 0, "value")));
              }
              else
              {
                // On the target edge, a named layer takes the member at the same index as its name
                // in layerNames; unnamed layers fall back to member 0.
                int loc = isLayerOnEdge(layoutNames[e][l], mapLayerNames);
                if (loc > -1)
                {
                  qdr.addDimMemberPair(layout[e][l], members[loc]);
                }
                else
                {
                  qdr.addDimMemberPair(layout[e][l], new QDRMember(0, da.getMemberMetadata(e, l, 0, "value")));
                }
              }
            }
          }
        }
      }
      int[] slices = da.getSlicesFromQDR(qdr, null, null);
      // Flag bit 4 selects 16, otherwise 1; bit 8 adds 0x20 and bit 0x10 adds 0x40. For example,
      // flags 12 gives 16 | 0x20 = 48.
      int ddFlags = 0;
      if ((flags & 4) > 0)
      {
        ddFlags = 16;
      }
      else 
      {
        ddFlags = 1;
      }
      if ((flags & 8) > 0)
      {
        ddFlags |= 0x20;
      }
      if ((flags & 0x10) > 0)
      {
        ddFlags |= 0x40;
      }
      boolean retval = dd.drill(edge, layer, slices[edge], ddFlags);
      qm.clearPreparedState();
      return retval;
    }
    catch (Exception e)
    {
      try
      {
        query.setAutoUpdate(true);
      }
      catch (Exception e2)
      {
        _logger.severe(e2.getMessage(), e2);
      }
      _logger.severe(e.getMessage(), e);
      return false;
    }
  }

  public boolean drill(String queryID, String bindingID, String[] layerNames, String[] members, int flags)
  {
    // Rejects null arrays or arrays of unequal length before the query is resolved.
    if (layerNames == null || members == null || layerNames.length != members.length)
    {
      return false;
    }
    QueryModel query = getQuery(queryID);
    return drill(query, layerNames, members, flags);
  }

  /**
   * Returns the index of layer within layers, or -1 when it is absent or either argument is null.
   */
  private int isLayerOnEdge(String layer, String[] layers)
  {
    if (layers == null || layer == null)
    {
      return -1;
    }
    for (int i=0; i<layers.length; i++)
    {
      if (layer.equals(layers[i]))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Searches the display layout for the last id only and returns {edge, layer}. For example,
   * [Year, Quarter] against [[Region], [Year, Quarter]] gives {1, 1}. A missing layout, a null id
   * array or no match gives null.
   */
  private int[] getEdgeAndLayer(QueryModel qm, String[] id)
  {
    String[][] layout = qm.getDisplayLayout();
    if (layout == null || id == null)
    {
      return null;
    }
    String idToFind = id[id.length-1];
    int layerCount = 0;
    for (int e=0; e<layout.length; e++)
    {
      layerCount = layout[e] != null ? layout[e].length : 0;
      for (int l=0; l<layerCount; l++)
      {
        if (idToFind.equals(layout[e][l]))
        {
          return new int[] {e, l};
        }
      }
    }
    return null;
  }

  private String getUniqueIDFromName(QueryModel qm, String name)
  {
    String[] retVal = getUniqueIDFromName(qm, new String[] {name});
    if (retVal != null && retVal.length > 0)
    {
      return retVal[0];
    }
    return null;
  }

  /**
   * For each name the whole layout is scanned and the last matching cell wins. A display-name
   * match yields the id at that position, and a match on an id keeps the name. Names that match
   * nothing pass through unchanged, so the id and display layouts must share a shape.
   */
  private String[] getUniqueIDFromName(QueryModel qm, String[] name)
  {
    QueryClient query = qm.getQuery();
    String[][] layout = query.getLayout();
    String[][] displayNameLayout = qm.getDisplayLayout();
    String[] retVal = null;
    if (layout == null || displayNameLayout == null || name == null)
    {
      return retVal;
    }
    retVal = new String[name.length];
    for (int n=0; n<name.length; n++)
    {
      int layerCount = 0;
      for (int e=0; e<layout.length; e++)
      {
        layerCount = layout[e] != null ? layout[e].length : 0;
        for (int l=0; l<layerCount; l++)
        {
          if (name[n].equals(displayNameLayout[e][l]))
          {
            retVal[n] = layout[e][l];
          }
          else if (name[n].equals(layout[e][l]))
          {
            // If the name does not change, then we cannot guarantee that the preceding if clause will work
            retVal[n] = name[n];
          }
        }
      }
    }
    for (int i=0; i<name.length; i++)
    {
      if (retVal[i] == null)
      {
        retVal[i] = name[i];
      }
    }
    return retVal;
  }

  /**
   * Lists every other display layer whose unique id differs from the source's, in layout order. It
   * is null when the source is not in the display layout or either input is null.
   */
  public String[] getValidPivotTargets(QueryModel qm, String sourceLayerName)
  {
    QueryClient query = qm.getQuery();
    ArrayList<String> targets = new ArrayList();
    String[][] layout = qm.getDisplayLayout();
    if (layout == null || sourceLayerName == null)
    {
      return null;
    }
    boolean bOK = false;
    for (int e=0; e<layout.length; e++)
    {
      if (layout[e] != null)
      {
        for (int l=0; l<layout[e].length; l++)
        {
          if (sourceLayerName.equals(layout[e][l]))
          {
            bOK = true;
          }
          else
          {
            String realSource = getUniqueIDFromName(qm, sourceLayerName);
            String targetSource = getUniqueIDFromName(qm, layout[e][l]);
            if (!realSource.equals(targetSource))
            {
              targets.add(layout[e][l]);
            }
          }
        }
      }
    }
    if (bOK)
    {
      return targets.toArray(new String[0]);
    }
    else
    {
      return null;
    }
  }

  public String[] getValidPivotTargets(String queryID, String bindingID, String sourceLayerName)
  {
    QueryModel query = getQuery(queryID);
    return getValidPivotTargets(query, sourceLayerName);
  }

  /**
   * Accepts either a query model or a rowset collection under the resolved name, and null
   * otherwise.
   */
  private QueryModel getQuery(String queryId)
  {
    String qname = Utils.getQueryName(queryId, _biAppModel.getId());
    Object o = _biAppModel.get(qname);
    if (o instanceof QueryModel)
    {
      return (QueryModel)o;
    }
    else if (o instanceof BIQueryRowsetCollection)
    {
      return ((BIQueryRowsetCollection)o).getQueryModel();
    }
    return null;
  }

  /**
   * Finds the model's key by identity, not by equals. A rowset model is found through the
   * rowset collection stored under its key.
   */
  private String getQueryID(QueryModel qm)
  {
    // Linear scan over all model keys. The raw key is returned, and callers prefix it with the
    // model id.
    Set set = _biAppModel.keySet();
    Iterator iter = set.iterator();
    String id = null;
    while (iter.hasNext())
    {
      Object key = iter.next();
      Object o = _biAppModel.get(key);
      if (o == qm || (o instanceof BIQueryRowsetCollection && ((BIQueryRowsetCollection)o).getQueryModel() == qm))
      {
        return (String)key;
      }
    }
    return null;
  }

  protected void removeOldStructureDefs(String queryId)
  {
    _biAppModel.removeStructureDefs(queryId);
  }
  
  /**
   * Builds one QDR for each of the first two edges. Each layer's member is taken from qdr by
   * display name, or else the layer's first member. The cell value is read at slice (slices[1],
   * slices[0]). The result is null when the query or data access is missing, either slice is -1,
   * or any step throws.
   */
  public Object getAggregate(String queryID, String bindingID, AggType aggType, Map qdr)
  {
    QueryModel qm = getQuery(queryID);
    if (qm == null)
    {
      return null;
    }
    try
    {
      DataAccess da = qm.getDataAccess();
      if (da == null)
      {
        return null;
      }
      QDR[] newQDR = new QDR[2];
      Iterator iter = qdr.keySet().iterator();
      String layer = null;
      String layerID = null;
      String[][] displayLayout = qm.getDisplayLayout();
      int edge = -1;
      int edgeLimit = 2;
      if (displayLayout != null)
      {
        if (displayLayout.length < 2)
        {
          edgeLimit = displayLayout.length;
        }
        for (int e=0; e<edgeLimit; e++)
        {
          if (displayLayout[e] != null)
          {
            for ( int l=0; l<displayLayout[e].length; l++)
            {
              layerID = getUniqueIDFromName(qm, displayLayout[e][l]);
              if (newQDR[e] == null)
              {
                newQDR[e] = new QDR();
              }
              String member = (String)qdr.get(displayLayout[e][l]);
              if (member == null)
              {
                member = (String)da.getMemberMetadata(e, l, 0, "value");
              }
              newQDR[e].addDimMemberPair(layerID, member);
            }
          }
        }
      }
      int[] slices = new int[newQDR.length];
      for (int e=0; e<slices.length; e++)
      {
        // Each QDR is resolved on its own and only its own edge's slice is kept.
        slices[e] = da.getSlicesFromQDR(newQDR[e], null, null)[e];
      }
      if (slices != null && slices.length > 1 && slices[0] != -1 && slices[1] != -1)
      {
        return da.getValue(slices[1], slices[0], "dataValue");
      }
    }
    catch (Exception e)
    {
      _logger.severe(e.getMessage(), e);
    }
    return null;
  }

  public Object getProperty(String queryID, String bindingID, Property property, Object data)
  {
    // With properties switched off, nothing is resolved.
    if (m_off) 
    {
      return null;
    }

    QueryModel qm = getQuery(queryID);
    switch (property)
    {
      case SUPPORTED_DATAMAP:
      {
        return qm.getDataDirector().getSupportedDataMap();
      }
      case SUPPORTED_METADATAMAP:
      {
        return qm.getDataDirector().getSupportedMetadataMap();
      }
      case SUPPORTED_LAYERMETADATAMAP:
      {
        return qm.getDataDirector().getSupportedLayerMetadataMap();
      }
      case REPEATS:
      {
        // Non-String data, or an unknown query, gives false.
        if (data instanceof String)
        {
          String layer = (String)data;
          if (qm != null)
          {
            return qm.repeats(layer);
          }
        }
        return false;
      }
      case STATE:
      {
        // Builds a State that prepare can consume: the layout in definition ids, drill pairs and
        // the measure layer's display name. It is null when the query or its QueryClient is
        // missing.
        if (qm != null)
        {
          String oname = Utils.getQueryName(queryID, _biAppModel.getId());
          BIModelMetadataNode node = oname != null ? _biAppModel.getNode(oname) : null;
          QueryClient query = qm.getQuery();
          if (query != null)
          {
            String[][] layout = qm.getDisplayLayout();
            State state = new State();
            if (layout != null)
            {
              // Rowset layouts are capped at the first three edges, with each name reversed
              // through the change map. Other layouts translate each id to a definition id
              // relative to the query's metadata node.
              if (qm.isRowset())
              {
                String[][] retLayout = new String[layout.length > 3 ? 3 : layout.length][];
                for (int e=0; e<retLayout.length; e++)
                {
                  if (layout[e] != null)
                  {
                    retLayout[e] = new String[layout[e].length];
                    for (int l=0; l<layout[e].length; l++)
                    {
                      retLayout[e][l] = unmapId(layout[e][l]);
                    }
                  }
                }
                state.layout = retLayout;
              }
              else
              {
                String[][] defLayout = new String[layout.length][];
                for (int i=0; i<layout.length; i++)
                {
                  if (layout[i] != null)
                  {
                    defLayout[i] = new String[layout[i].length];
                    for (int j=0; j<layout[i].length; j++)
                    {
                      defLayout[i][j] = QueryModelFactory.getDefId(layout[i][j], node.getId(), _biAppModel);
                    }
                  }
                }
                state.layout = defLayout;
              }
              // Trims trailing null or empty edges, keeping edges 0 through the last non-empty
              // one. For example, [[a], [b], []] becomes [[a], [b]]; a layout whose edges are all
              // empty is left as is.
              for (int e=state.layout.length-1; e>=0; e--)
              {
                if ((state.layout[e] != null) && (state.layout[e].length > 0))
                {
                  String[][] tempLayout = state.layout;
                  state.layout = new String[e+1][];
                  for (int i=0; i<state.layout.length; i++)
                  {
                    state.layout[i] = tempLayout[i];
                  }
                  break;
                }
              }
            }
            try
            {
              QueryState qs = query.getQueryState();
              if (qs != null)
              {
                ItemDrill[] drills = qs.getItemDrills();
                if (drills != null)
                {
                  ItemDrill drill = null;
                  Map<String, Object> drillPairs = new HashMap<String, Object>();
                  for (int i=0; i<drills.length; i++)
                  {
                    drill = drills[i];
                    if (drill != null)
                    {
                      int count = drill.getDrillCount();
                      // Pairs are keyed by item, so an item with several drill targets keeps only
                      // its last one.
                      for (int d=0; d<count; d++)
                      {
                        drillPairs.put(drill.getItem(), drill.getDrillTarget(d));
                      }
                    }
                  }
                  state.drillPairs = drillPairs;
                }
              }
              // An exception while reading drills or the measure layer is logged, and the partly
              // filled state is still returned.
              state.measureLayer = qm.getQuery().getMeasureDim("dimDisplayName");
            }
            catch (Exception e)
            {
              _logger.severe(e.getMessage(), e);
            }
            return state;
          }
        }
        break;
      }
      default:
        break;
    }
    return null;
  }

  /**
   * Builds a fresh parameter value manager from the map and installs it on the model's query
   * manager. ConnectionName sets the connection name. Every other key becomes an
   * ItemValueParameter whose default and current value is the parsed value; Strings and Vectors
   * become Vectors, and other values are kept as they are. A failure to install the manager is
   * printed, not thrown.
   */
  private void setDataControlParameters(Map input)
  {
      ParameterValueManagerImpl pvm = new ParameterValueManagerImpl();
      Set keySet = input.keySet();
      Iterator keys = keySet.iterator();
      while (keys.hasNext())
      {
         String curKey = (String) keys.next();
         Object curValue = input.get(curKey);
         if(curKey.equals("ConnectionName"))
         {
           _biAppModel.getBIModelMetadataModel().setConnName((String)curValue);
         }
         else  //must be a user parameter
         {
           ItemValueParameter curParam = new ItemValueParameter();
           curParam.setName(curKey);
           Object pv;
           if (curValue instanceof Vector)
             pv = parseValue(curValue);
           else if (curValue instanceof String)
             pv = parseValue(curValue);
           else
             pv = curValue;
           
           curParam.setDefaultValue(pv);
           pvm.setValue(curParam, pv);
         }
      }
      try
      {
        _biAppModel.getQueryManager().setParameterValueManager(pvm);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
   }

   public void setStartingParameterValues(HashMap input)
   {
      // Only stores the map; it is applied the next time getDefinition builds a query structure.
      this.m_startupParms = input;
   }

   /**
    * Vectors come back as they are, Strings are split by parseString, other non-null values are
    * wrapped in a one-element Vector, and null gives null.
    */
   protected Vector parseValue(Object objValue)
   {

    Vector vValue = null;
    if (objValue instanceof Vector)
    {
      return (Vector)objValue;
    }
    if (objValue != null)
    {
      if (objValue instanceof String)
      {
        vValue = parseString((String)objValue);
      }
      else
      {
        vValue = new Vector();
        vValue.addElement(objValue);
      }
    }
    return vValue;

  }
  
    /**
     * Encoded strings lose their brackets and are split on the encoded delimiter. Any other string
     * becomes a one-element Vector. A null string gives an empty Vector.
     */
    protected Vector<String> parseString(String strValue)
    {

      Vector vValue = new Vector();
      if (strValue != null)
      {
        if (QueryModel.isEncoded(strValue))
        {
          vValue = DataUtils.parseDelimitedStringVector(QueryModel.removeBrackets(strValue).toString(), QueryModel.ENCODED_STRING_DELIMITER, true);
        }
        else
        {
          vValue = new Vector();
          vValue.add(strValue);
        }
      }
      return vValue;

    }

    public boolean areVectorsEqual(Vector curValVector, Vector preValVector)
    {
       // Each vector must hold every element of the other. Order and duplicates are ignored. For
       // example, cur [b, a, a] and prev [a, b] gives true, while cur [a] and prev [a, b] gives
       // false.
       boolean retval = true;
        
       for (int i=0;i<curValVector.size();i++)
       {
         Object curVal = curValVector.get(i);
         if (!preValVector.contains(curVal))
         {
               retval=false;
               break; 
         }
       }   
       return retval && curValVector.containsAll(preValVector);
    }

}
