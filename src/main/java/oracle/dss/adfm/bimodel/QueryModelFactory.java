/*
 * Builds query-backed model objects and their ADF binding structure definitions from BI metadata
 * nodes. createQuery turns either supplied XML or the node's first child element into a
 * QueryClient through the app model's query manager. createModelObject wraps that query in a
 * QueryModel, as a rowset or as a tree built from the "dimDisplayName" row projection.
 * createStructureDefinition picks a rowset, item-list or layered shape; the layered shape flattens
 * the display layout and recurses through createLayerStructureDef, chaining one StructureDef per
 * layer through accessors before method definitions are added. Every definition built on these
 * paths is registered in the BIAppModel under an id prefixed with the app model id.
 */
package oracle.dss.adfm.bimodel;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.adf.model.adapter.dataformat.AccessorDef;
import oracle.adf.model.adapter.dataformat.AttributeDef;
import oracle.adf.model.adapter.dataformat.MethodDef;
import oracle.adf.model.adapter.dataformat.ParamDef;
import oracle.adf.model.adapter.dataformat.StructureDef;
import oracle.adf.model.utils.JSR227Util;
import oracle.adf.model.utils.StandardOperationDef;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataModel;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataUtils;
import oracle.dss.dataSource.client.QueryClient;
import oracle.dss.dataSource.common.Query;
import oracle.dss.util.parameters.Parameter;
import oracle.dss.util.transform.LayerInterface;
import oracle.dss.util.transform.MemberInterface;
import oracle.dss.util.transform.RowProjection;
import oracle.dss.util.transform.RowsetCollection;
import oracle.dss.util.transform.TransformException;
import oracle.dss.util.transform.TreeCollection;
import oracle.dss.util.transform.TreeFromRowImpl;
import oracle.jbo.domain.NullValue;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

/**
 * Stateless factory: all shared state lives in the BIAppModel and metadata node passed to each
 * call.
 */
public class QueryModelFactory extends ObjectFactory
{

  /**
   * The query is always created with init true, so it is refreshed before any projection is read
   * from it below.
   */
  public Object createModelObject(BIModelMetadataNode node, String xml, BIAppModel biAppModel) throws Exception
  {
    QueryClient query = createQuery(node, xml, biAppModel, true);
    // Create the QueryModel
    QueryModel qm = null;
    // Boolean.toString(true) is "true", and equals tolerates a null property, so a missing or
    // differently spelled "rowset" value falls through to the tree branch.
    if (Boolean.toString(true).equals(node.getProperty("rowset")))
    {
      qm = new QueryModel(query, biAppModel, true, node);
      qm.setQuery(query);
    }
    else
    {
      // The tree is rooted at the first child of the projection's node tree, and a NullValue
      // instance is passed as the collection's third argument.
      TreeFromRowImpl proj = new TreeFromRowImpl(((RowProjection) query.getProjection("dimDisplayName")), null, "dimDisplayName");
      TreeCollection treeColl = new TreeCollection(proj.getNodeTree().getFirstChild(), proj, new NullValue());
      qm = new QueryModel(treeColl, proj);
      qm.setQuery(query);
    }
    // The node's type is copied onto the model so that later "QueryModel" type checks see the same
    // value the metadata declared.
    qm.setType(node.getType());
    qm.setBIAppModel(biAppModel);
    return qm;

  }

  /**
   * Rebuilds an existing model's data view from the query it already holds; release runs first on
   * both branches so the old rowset or tree is dropped before its replacement is attached.
   */
  public static void updateQueryModel(QueryModel qm, BIAppModel biAppModel) throws TransformException
  {

    if (qm.isRowset())
    {
      qm.release();
      qm.recreateRowset(biAppModel);
    }
    else
    {
      qm.release();

      // Same construction as the tree branch of createModelObject, but it reads the projection
      // from the model's current query instead of creating a new one.
      TreeFromRowImpl proj = new TreeFromRowImpl(((RowProjection) qm.getQuery().getProjection("dimDisplayName")), null, "dimDisplayName");
      TreeCollection treeColl = new TreeCollection(proj.getNodeTree().getFirstChild(), proj, new NullValue());
      qm.setProjection(proj);
      qm.setCollection(treeColl);
    }

  }

  /**
   * Any Throwable is logged and thrown on to the caller. It returns null when no XML is passed and
   * the node's DOM has no child element. refresh(1) runs only when init is true.
   */
  public static QueryClient createQuery(BIModelMetadataNode node, String xml, BIAppModel biAppModel, boolean init) throws Exception
  {
    QueryClient query = null;
    try
    {
      // Use the query manager to create a query
      Hashtable env = new Hashtable();
      env.put("MetadataManagerServices",
              biAppModel.getMetadataManager());
      env.put("QueryManager", biAppModel.getQueryManager());
      String xmlstring = xml;
      // With no XML supplied, the query definition is serialized from the metadata DOM instead.
      if (xmlstring == null)
      {
        // Only the first child element of the metadata node's DOM element is taken as the query
        // definition.
        Node queryNode = BIModelMetadataUtils.firstElement(node.getDomNode().getFirstChild());
        if (queryNode == null)
          return null;

        query = (QueryClient) biAppModel.getQueryManager().createQuery();
        XMLDocument xmlDocument = new XMLDocument();
        // A DOM node cannot be appended to a document other than its owner, so the element is
        // deep-copied into the new document first.
        Node newNode = xmlDocument.importNode(queryNode, true);
        xmlDocument.appendChild(newNode);
        StringWriter sw = new StringWriter();
        MyPrintDriver xmlprint = new MyPrintDriver(sw);
        // Pretty printing is turned off, so the XML string carries no added indentation or line
        // breaks.
        xmlprint.setFormatPrettyPrint(false);
        xmlDocument.print(xmlprint);
        xmlstring = sw.getBuffer().toString();
      }
      else
      {
        query = (QueryClient) biAppModel.getQueryManager().createQuery();

      }
      query.setXMLAsString(xmlstring);
      if (init)
        query.refresh(1);

    }

    catch (Throwable e)
    {
      java.util.logging.Logger.getLogger("oracle.dss.adfm").log(java.util.logging.Level.SEVERE, "createQuery failed", e);
      throw e;
    }
    return query;
  }
  

  public String getType()
  {
    return "QueryModel";
  }

  /**
   * Exceptions from any branch are logged, and an empty StructureDef named by the unprefixed node
   * id is returned; unlike the other results, that fallback is not registered in the app model.
   */
  public StructureDefinition createStructureDefinition(
    BIModelMetadataNode node, BIAppModel biAppModel)
  {
    try
    {
      if (Boolean.toString(true).equals(node.getProperty("rowset")))
      {
        // Unlike the layered branch further down, the rowset branch creates its query with init
        // true, so the query is refreshed before its columns are read.
        QueryClient query = createQuery(node, null, biAppModel, true);

        if (query == null)
          return null;

        return createRowsetStructureDefinition(query, node, biAppModel);
      }

      // Tested only after the rowset check, so a node flagged as a rowset is treated as a rowset
      // even when its type is ItemListModel.
      if ("ItemListModel".equals(node.getType()))
        return createItemListStructureDefinition(node, biAppModel);
      QueryClient query = createQuery(node, null, biAppModel, false);
      if (query == null)
        return null;
      // A QueryModel is built here solely to read its display layout; it is created with init
      // false and is not returned.
      return createStructureDefinition(new QueryModel(query, biAppModel, false, node), node, biAppModel);

    }
    catch (Exception e)
    {
      java.util.logging.Logger.getLogger("oracle.dss.adfm").log(java.util.logging.Level.SEVERE, "createStructureDefinition failed", e);
      return new StructureDef(node.getId());
    }

  }

  /**
   * Item lists get a fixed shape: a String key attribute "ID" and a String "Label". Example: app
   * id "app1" and node id "q1" register the definition as "app1.q1".
   */
  public static StructureDefinition createItemListStructureDefinition(BIModelMetadataNode node, BIAppModel biAppModel)
  {
    StructureDef strDef = new StructureDef(Utils.prefixQueryId(node.getId(), biAppModel.getId()));
    AttributeDef idAttrDef = new AttributeDef("ID", strDef, "java.lang.String", false, true);
    AttributeDef labelAttrDef = new AttributeDef("Label", strDef, "java.lang.String", false, false);
    strDef.addAttribute(idAttrDef);
    strDef.addAttribute(labelAttrDef);
    biAppModel.putStructureDef(Utils.prefixQueryId(
      node.getId(), biAppModel.getId()), strDef);
    return strDef;
  }

  /**
   * The definition is registered before its columns are read, so if reading the projection fails
   * it stays registered, with no column attributes but with the rowset methods added after the
   * catch.
   */
  public static StructureDefinition createRowsetStructureDefinition(QueryClient query, BIModelMetadataNode node, BIAppModel biAppModel)
  {
    String queryId = node.getId();

    String strId = Utils.prefixQueryId(queryId, biAppModel.getId());

    StructureDef nodeStrDef = new StructureDef(strId);

    biAppModel.putStructureDef(strId, nodeStrDef);

    try
    {
      RowsetCollection rcoll = new BIQueryRowsetCollection(null, (RowProjection) query.getProjection("dimDisplayName"), "dimDisplayName");

      String[] cols = rcoll.getColumns();
      // Maps each non-data column's attribute name to a map from interface class name to the id of
      // the hidden attribute holding it.
      Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
      for (String colName : cols)
      {
        String type = "java.lang.String";

        // Data item columns become Double attributes; every other column stays String.
        if (rcoll.isDataItem(colName))
          type = "java.lang.Double";

        // Column names pass through the app model's change map to become Java identifiers, which
        // serve as the attribute names.
        String attrName = oracle.dss.datautil.gui.Utils.makeJavaIdentifier(colName, biAppModel.getChangeMap());

        AttributeDef idAttrDef = new AttributeDef(attrName, nodeStrDef, type, false, true);

        nodeStrDef.addAttribute(idAttrDef);
        // Interface attributes are only added when "rowsetUseInterfaces" is exactly "true", and
        // only for non-data columns.
        if (Boolean.toString(true).equals(node.getProperty("rowsetUseInterfaces")))
        {
          if (!rcoll.isDataItem(colName))
            addInterfaceAttributes(nodeStrDef, attrName, map);
        }
      }
      rcoll.setInterfaceAttrMap(map);

    }
    catch (Exception e)
    {
      java.util.logging.Logger.getLogger("oracle.dss.adfm").log(java.util.logging.Level.SEVERE, "createRowsetStructureDefinition failed", e);
    }
    // Runs outside the try, so the method definitions are present even when column discovery
    // failed.
    addRowsetMethodsDefinitions(nodeStrDef, query, node);
    return nodeStrDef;
  }

  /**
   * Get defId for a given query id and data id
   */
  public static String getDefId(String id, String queryId,
                                BIAppModel biAppModel)
  {

    // Example: if the identifier form of id is "Geo", queryId is "q1" and the app id is "app1",
    // the result is "app1.q1.Geo".
    String layerId = oracle.dss.datautil.gui.Utils.makeJavaIdentifier(id, biAppModel.getChangeMap());
    return Utils.prefixLayerId(layerId, queryId, biAppModel.getId());
  }

  /**
   * Get a comma separated list of all layers
   */
  static String getLayers(Query query)
  {

    // Edges are walked from the last index down to 0, so layout {{"A"},{"B","C"}} yields "B,C,A".
    // Null edges are skipped, and a layout with no layers yields "".
    String[][] layout = query.getLayout("layerName");
    StringBuffer layers = new StringBuffer();
    boolean bFirst = true;

    for (int e = layout.length - 1; e >= 0; e--)
    {
      if (layout[e] != null)
      {
        for (int l = 0; l < layout[e].length; l++)
        {
          String layer = layout[e][l];
          if (!bFirst)
            layers.append(',');
          layers.append(layer);
          bFirst = false;
        }
      }
    }
    return layers.toString();
  }

  public StructureDefinition createStructureDefinition(QueryModel qm, BIModelMetadataNode node, BIAppModel biAppModel)
  {
    String queryId = node.getId();
    String strId = Utils.prefixQueryId(queryId, biAppModel.getId()); // structure definitions are prefixed with biAppModel.id
    StructureDef nodeStrDef = new StructureDef(strId);

    QueryClient query = qm.getQuery();

    String datatype = biAppModel.getQueryDataType(query);

    biAppModel.putStructureDef(strId, nodeStrDef);

    try
    {
      String[][] layout = qm.getDisplayLayout();

      // Flatten the layout into a list of layers with their layout positions
      int totalLayers = 0;

      // First pass only counts layers, so the flat arrays can be sized exactly.
      for (int e = layout.length - 1; e >= 0; e--)
      {
        if (layout[e] != null)
        {
          totalLayers += layout[e].length;
        }
      }

      String layoutEx[] = new String[totalLayers];
      String layoutPositions[] = new String[totalLayers];
      int currentLayer = 0;
      // Second pass walks edges in the same reverse order as getLayers. Example: edge 0
      // {"Measures"} and edge 1 {"Geo","Time"} give layers ["Geo","Time","Measures"] and positions
      // ["rows","rows","columns"].
      for (int e = layout.length - 1; e >= 0; e--)
      {
        if (layout[e] != null)
        {
          for (int l = 0; l < layout[e].length; l++)
          {
            String layer = layout[e][l];
            layoutEx[currentLayer] = layer;
            // Only edges 1 and 0 get a position; layers on any other edge keep a null layout
            // position.
            if (e == 1) // rows
            {
              layoutPositions[currentLayer] = "rows";
            }
            else if (e == 0)  // columns
            {
              layoutPositions[currentLayer] = "columns";
            }
            currentLayer++;
          }
        }
      }

      // Recursion from index 0 builds the whole layer chain; with no layers, indexing element 0
      // throws, and the exception is logged by the catch below, leaving the definition without an
      // accessor.
      StructureDef firstLayerDef = createLayerStructureDef(node, layoutEx,
        layoutPositions, 0, biAppModel, datatype, qm);
      /*
       * tell all accessors what level they are in and that they are all dimensions
       */

      AccessorDef nextlayer = new AccessorDef(oracle.dss.datautil.gui.Utils.makeJavaIdentifier(layoutEx[0], biAppModel.getChangeMap()), nodeStrDef, firstLayerDef, true);
      nodeStrDef.addAccessor(nextlayer);
      // The top accessor carries the first layer's layout position and the same "dctype__" marker
      // that nested accessors get in createLayerStructureDef.
      nextlayer.addProperty("preferredLayoutLocation",
                            layoutPositions[0]);
      nextlayer.addProperty("dctype__", "__bidc__");
      // Query operations are added only for nodes whose type is exactly "QueryModel".
      if ("QueryModel".equals(node.getType()))
        addQueryMethodsDefinitions(nodeStrDef, query, node);
    }
    catch (Exception e)
    {
      java.util.logging.Logger.getLogger("oracle.dss.adfm").log(java.util.logging.Level.SEVERE, "createStructureDefinition failed", e);
    }
    return nodeStrDef;
  }

  /**
   * Tolerates a null operation by returning it unchanged without setting a parent.
   */
  private static StandardOperationDef createParentedOp(StandardOperationDef op,
    StructureDef parent)
  {
    if (op != null)
      op.setParent(parent);

    return op;
  }

  /**
   * Rowset definitions get executeWithParams (only if the query has parameters), refresh, and the
   * five standard execute and navigation operations, each parented to the definition.
   */
  public static void addRowsetMethodsDefinitions(StructureDef nodeStrDef, Query query, BIModelMetadataNode node)
  {
    addExecuteWithParamsMethod(nodeStrDef, query);
    addRefreshMethod(nodeStrDef, query);
    nodeStrDef.addMethod(createParentedOp(JSR227Util.createExecuteAction(), nodeStrDef));
    nodeStrDef.addMethod(createParentedOp(JSR227Util.createFirstAction(), nodeStrDef));
    nodeStrDef.addMethod(createParentedOp(JSR227Util.createPreviousAction(), nodeStrDef));
    nodeStrDef.addMethod(createParentedOp(JSR227Util.createNextAction(), nodeStrDef));
    nodeStrDef.addMethod(createParentedOp(JSR227Util.createLastAction(), nodeStrDef));
  }

  /**
   * Layer-name parameters get a STATIC_LIST property holding the query's current layers as a
   * comma-separated string, recomputed by getLayers for each such parameter.
   */
  public static void addQueryMethodsDefinitions(StructureDef nodeStrDef, Query query, BIModelMetadataNode node)
  {
    MethodDef mdef = new MethodDef("drill", nodeStrDef);

    mdef.setReturnType("java.lang.boolean");
    mdef.setReturnName("Return");
    mdef.setReturnCollectionStructure(null);
    mdef.addParameter("layerNames", "java.lang.String[]");
    mdef.addParameter("members", "java.lang.String[]");
    mdef.addParameter("flags", "java.lang.Integer");

    nodeStrDef.addMethod(mdef);

    mdef = new MethodDef("execute", nodeStrDef);

    mdef.setReturnType("java.lang.Integer");
    mdef.setReturnName("Return");
    nodeStrDef.addMethod(mdef);

    mdef = new MethodDef("getValidPivotTargets", nodeStrDef);
    mdef.setReturnType("java.lang.String[]");
    mdef.setReturnName("Return");
    mdef.setReturnCollectionStructure(null);
    ParamDef sln1 = new ParamDef("sourceLayerName", "String", mdef, false);
    sln1.setProperty("STATIC_LIST", getLayers(query));
    mdef.addParameter(sln1);
    nodeStrDef.addMethod(mdef);

    mdef = new MethodDef("pivot", nodeStrDef);
    mdef.setReturnType("java.lang.boolean");
    mdef.setReturnName("Return");
    ParamDef sln = new ParamDef("sourceLayerName", "String", mdef, false);
    sln.setProperty("STATIC_LIST", getLayers(query));
    mdef.addParameter(sln);
    ParamDef tln = new ParamDef("targetLayerName", "String", mdef, false);
    tln.setProperty("STATIC_LIST", getLayers(query));
    mdef.addParameter(tln);
    mdef.addParameter("flags", "java.lang.Integer");
    nodeStrDef.addMethod(mdef);

    addExecuteWithParamsMethod(nodeStrDef, query);
    addRefreshMethod(nodeStrDef, query);


    mdef = new MethodDef("setLayerSelection", nodeStrDef);
    ParamDef layeridPara = new ParamDef("layerId", "String", mdef, false);
    layeridPara.setProperty("STATIC_LIST", getLayers(query));
    mdef.addParameter(layeridPara);
    mdef.addParameter("member", "String");

    nodeStrDef.addMethod(mdef);

    mdef = new MethodDef("applyItemList", nodeStrDef);
    ParamDef layeridPara1 = new ParamDef("layerId", "String", mdef, false);
    layeridPara1.setProperty("STATIC_LIST", getLayers(query));
    mdef.addParameter(layeridPara1);
    ParamDef itemListidDef = new ParamDef("itemListId", "String", mdef, false);
    // The node's parent must be a BIModelMetadataModel; the ids of its ItemListModel and
    // MeasureListModel entries become the allowed values, and when there are none no STATIC_LIST
    // is set.
    BIModelMetadataModel parent = (BIModelMetadataModel) node.getParent();
    List itemLists = parent.getIds("ItemListModel");
    if (itemLists != null && itemLists.size() > 0 )
      itemListidDef.setProperty("STATIC_LIST", convertToCommaSeparatedString(itemLists));
    mdef.addParameter(itemListidDef);
    nodeStrDef.addMethod(mdef);
    
    mdef = new MethodDef("applyMeasureList", nodeStrDef);
    List measuresLists = parent.getIds("MeasureListModel");
    ParamDef measureListIdDef = new ParamDef("measureListId", "String", mdef, false);
    if (measuresLists != null && measuresLists.size() > 0 )
      measureListIdDef.setProperty("STATIC_LIST", convertToCommaSeparatedString(measuresLists));
    mdef.addParameter(measureListIdDef);
    nodeStrDef.addMethod(mdef);
  }


  /**
   * Adds a parameterless "refresh" method definition.
   */
  private static void addRefreshMethod(StructureDef nodeStrDef, Query query)
  {
    nodeStrDef.addMethod(new MethodDef("refresh", nodeStrDef));
  }

  /**
   * executeWithParams is only defined when the query has at least one parameter; each parameter's
   * type is inferred from its default value, and null entries in the array are skipped.
   */
  private static void addExecuteWithParamsMethod(StructureDef nodeStrDef, Query query)
  {
    Parameter[] params = query.getParameters();

    if (params != null && params.length > 0)
    {
      MethodDef mdef = new MethodDef("executeWithParams", nodeStrDef);

      for (int i = 0; i < params.length; i++)
      {
        Parameter p = params[i];

        if (p != null)
        {
          Object value = p.getDefaultValue();

          // A Vector default on a single-valued parameter is reduced to its first element, or ""
          // when empty, so the type is taken from that element. Example: single-valued default
          // Vector [5] becomes Integer 5, typed "int".
          if (value instanceof Vector)
          {
            Vector v = (Vector) value;

            if (!p.canAcceptMultipleValues())
            {
              if (v.size() > 0)
                value = v.get(0);
              else
                value = "";
            }
          }

          String valueType = null;
          // At this time we support only primitive types
          // and Vectors of primitives
          if (value instanceof Integer)
          {
            valueType = "int";
          }
          else if (value instanceof Long)
          {
            valueType = "long";
          }
          else if (value instanceof Double)
          {
            valueType = "double";
          }
          else if (value instanceof Float)
          {
            valueType = "float";
          }
          else if (value instanceof String)
          {
            valueType = "String";
          }
          else if (value instanceof Vector)
          {
            // For now we will pass vectors of values, not objects
            valueType = "java.util.Vector";
          }

          // A null default or any class not matched above is declared as String.
          if (valueType == null)
            valueType = "String";

          mdef.addParameter(p.getName(), valueType);
        }
      }
      // Appended after all query parameters, so it is always the last parameter.
      mdef.addParameter("ExecuteDC", "String");
      nodeStrDef.addMethod(mdef);
    }
  }

  /**
   * Joins items with commas and no spaces; an empty list yields "".
   */
  private static String convertToCommaSeparatedString(List<String> lists)
  {
    StringBuffer s = new StringBuffer();
    boolean bFirst = true;
    for( String item : lists)
    {
         if (!bFirst)
            s.append(',');
          s.append(item);
          bFirst = false;
    }
    return s.toString();
  }

  /**
   * Generates a layer interface id.
   */
  protected static String generateLayerInterfaceId(String layerId)
  {
    // Example: layer "Geo" gives "layerInterfaceGeo".
    return "layerInterface" + layerId;
  }

  /**
   * Generates a member interface id.
   */
  protected static String generateMemberInterfaceId(String layerId)
  {
    return "memberInterface" + layerId;
  }

  /**
   * Adds the interface attributes
   */
  private static void addInterfaceAttributes(StructureDef strDef, String originalLayerId, Map<String, Map<String, String>> interfaceMap)
  {
    String layerInterfaceid = "layerInterface";
    if (interfaceMap != null)
      layerInterfaceid = generateLayerInterfaceId(originalLayerId);

    String memberInterfaceid = "memberInterface";
    if (interfaceMap != null)
      memberInterfaceid = generateMemberInterfaceId(originalLayerId);

    AttributeDef layerInterfaceAttrDef =
      new AttributeDef(layerInterfaceid, strDef,
                       LayerInterface.class.getName(), true, false);
    // Both attributes record their layer name and carry a "Hide" display hint.
    layerInterfaceAttrDef.addProperty("layerName", originalLayerId);
    layerInterfaceAttrDef.addProperty("DISPLAYHINT", "Hide");

    AttributeDef memberInterfaceAttrDef =
      new AttributeDef(memberInterfaceid, strDef,
                       MemberInterface.class.getName(),
                       true, false);
    memberInterfaceAttrDef.addProperty("layerName", originalLayerId);
    memberInterfaceAttrDef.addProperty("DISPLAYHINT", "Hide");


    strDef.addAttribute(layerInterfaceAttrDef);
    strDef.addAttribute(memberInterfaceAttrDef);

    if (interfaceMap != null)
    {
      Map<String, String> colMap = interfaceMap.get(originalLayerId);
      if (colMap == null)
      {
        colMap = new HashMap<String, String>();
        interfaceMap.put(originalLayerId, colMap);
      }
      colMap.put(LayerInterface.class.getName(), layerInterfaceid);
      colMap.put(MemberInterface.class.getName(), memberInterfaceid);
    }

  }

  /**
   * Builds the definition for layer currentLayer, then recurses to the next index, so the layer
   * definitions nest in flattened layout order. Example: three layers give three nested
   * definitions linked by two accessors.
   */
  protected static StructureDef createLayerStructureDef(BIModelMetadataNode node, String[] layerIds,
                                                        String[] layerPositions, int currentLayer,
                                                        BIAppModel biAppModel, String queryDataType, QueryModel qm)
  {
    String queryId = node.getId();

    String originalLayerId = layerIds[currentLayer];
    String layerId = oracle.dss.datautil.gui.Utils.makeJavaIdentifier(originalLayerId, biAppModel.getChangeMap());

    int nextLayerIndex = (currentLayer + 1);
    String originalNextLayerId = (nextLayerIndex >= layerIds.length) ? null : layerIds[nextLayerIndex];
    String nextLayerId = oracle.dss.datautil.gui.Utils.makeJavaIdentifier(originalNextLayerId, biAppModel.getChangeMap());

    // Full name is app id, query id and layer identifier joined by dots, such as "app1.q1.Geo".
    String layerDefFullName = Utils.prefixLayerId(layerId, queryId, biAppModel.getId());

    StructureDef layerStrDef = new StructureDef(layerDefFullName);

    // Registered before recursing, so each layer's definition is in the app model before those of
    // the layers nested below it.
    biAppModel.putStructureDef(layerDefFullName, layerStrDef);

    AttributeDef idAttrDef =
      new AttributeDef("ID", layerStrDef, "java.lang.String", false, true);
    idAttrDef.addProperty("attributeUsage",
                          "ID");
    AttributeDef labelAttrDef =
      new AttributeDef("Label", layerStrDef, "java.lang.String", false, false);
    labelAttrDef.addProperty("attributeUsage",
                             "Label");

    layerStrDef.addAttribute(idAttrDef);
    layerStrDef.addAttribute(labelAttrDef);

    addInterfaceAttributes(layerStrDef, originalLayerId, null);

    // Every layer level gets its own execute, first, previous, next and last operations, parented
    // to this layer's definition.
    StandardOperationDef opDef = JSR227Util.createExecuteAction();
    opDef.setParent(layerStrDef);
    layerStrDef.addMethod(opDef);
    opDef = JSR227Util.createFirstAction();
    opDef.setParent(layerStrDef);
    layerStrDef.addMethod(opDef);
    opDef = JSR227Util.createPreviousAction();
    opDef.setParent(layerStrDef);
    layerStrDef.addMethod(opDef);
    opDef = JSR227Util.createNextAction();
    opDef.setParent(layerStrDef);
    layerStrDef.addMethod(opDef);
    opDef = JSR227Util.createLastAction();
    opDef.setParent(layerStrDef);
    layerStrDef.addMethod(opDef);

    if (nextLayerId != null)
    {
      StructureDef nextLayerStructure =
        createLayerStructureDef(node, layerIds, layerPositions, nextLayerIndex,
                                biAppModel, queryDataType, qm);

      AccessorDef nextlayer =
        new AccessorDef(nextLayerId, layerStrDef, nextLayerStructure, true);
      nextlayer.addProperty("preferredLayoutLocation",
                            layerPositions[nextLayerIndex]);
      nextlayer.addProperty("dctype__", "__bidc__");
      layerStrDef.addAccessor(nextlayer);

    }
    else // Last name in the layer
    {
      // Only the innermost layer holds the cell value, typed with the query's data type, and only
      // for nodes whose type is exactly "QueryModel".
      if ("QueryModel".equals(node.getType()))
      {
        AttributeDef dataValueAttrDef =
          new AttributeDef("dataValue", layerStrDef, queryDataType, true,
                           false);

        dataValueAttrDef.addProperty("attributeUsage",
                                     "Data");

        layerStrDef.addAttribute(dataValueAttrDef);
      }
    }
    return layerStrDef;
  }
}
