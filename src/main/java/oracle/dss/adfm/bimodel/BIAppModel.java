/*
 * Caches BI model objects in the map itself, keyed by metadata id or node. A missing object is
 * built on demand by the shared FactoryManager from a node of an XML metadata model that is loaded
 * by id. The class also owns the session, a metadata manager attached to the model's connection,
 * and a query manager built on that manager. A connection change or refresh rebuilds the metadata
 * manager and drops the query manager. After each attach, calc and attribute-map nodes are run
 * through their factories so the new manager knows them.
 */
package oracle.dss.adfm.bimodel;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataModel;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.dss.connection.client.Connection;
import oracle.dss.connection.common.BISession;
import oracle.dss.dataSource.client.QueryManager;
import oracle.dss.dataSource.common.CloneException;
import oracle.dss.dataSource.common.DimTree;
import oracle.dss.dataSource.common.Query;
import oracle.dss.dataSource.common.QueryState;
import oracle.dss.metadataManager.client.MetadataManager;
import oracle.dss.metadataManager.common.MDItem;
import oracle.dss.metadataManager.common.MDObject;
import oracle.dss.metadataManager.common.MetadataManagerException;
import oracle.dss.metadataUtil.PropertyBag;
import oracle.dss.util.DefaultErrorHandler;

public class BIAppModel extends HashMap
{
  /**
   * Set when the last attempt to attach the metadata manager threw, and cleared by the next
   * successful attach.
   */
  private boolean _mdmAttachError = false;
  /**
   * Time in milliseconds of the last successful attach, or -1 while none has succeeded.
   */
  private long _mdmAttachedTime = -1;
  private String _id;

  private DefaultErrorHandler m_errorHandler = null;
  private BIModelMetadataModel _biModelMetadataModel = null;
  private FactoryManager _fm = FactoryManager.getSharedInstance();
  private BISession m_session = null;
  protected QueryManager m_queryManager = null;
  private MetadataManager m_mm = null;
  // Map change item to new item
  private Map<String, String> m_itemNameMap = new HashMap<String, String>();
  /**
   * Structure definitions keyed by full name, kept apart from the model objects stored in the map
   * itself.
   */
  private HashMap _structureDefs = new HashMap();
  // just used to compare if connection name is the same, if the value key need to be changed
  // when refresh happens.
  private String _connName = null;

  public void putStructureDef( String defFullName, StructureDefinition strDef )
  {
    _structureDefs.put( defFullName, strDef );
  }

  public void removeStructureDef( String defFullName )
  {
    _structureDefs.remove( defFullName );
  }

  public StructureDefinition getStructureDef( String defFullName )
  {
    return (StructureDefinition) _structureDefs.get( defFullName );
  }

  public Map<String, String> getChangeMap()
  {
    return m_itemNameMap;
  }

  /**
   * Matching keys are collected first and removed in a second pass, because removing from a key
   * set while iterating it would throw; an empty prefix matches every key and removes them all.
   */
  public void removeStructureDefs( String prefix )
  {
    Iterator i = _structureDefs.keySet().iterator();
    ArrayList mykeys = new ArrayList();
    while ( i.hasNext() )
    {
      String key = (String) i.next();
      if ( key.startsWith( prefix ) )
      {
        mykeys.add( key );
      }

    }

    i = mykeys.iterator();
    while ( i.hasNext() )
    {
      _structureDefs.remove( i.next() );
    }

  }

  public void setId( String id )
  {
    _id = id;
  }

  public String getId()
  {
    return _id;
  }

  /**
   * Prints "Measures:" with one measure per line, then "Dimension layout:" with the dim tree text;
   * a query with no query state prints nothing, and null measures or a null tree are skipped.
   */
  public static void dumpQueryState( PrintWriter pw, Query query )
    throws CloneException
  {
    QueryState qs = query.getQueryState();

    if ( qs == null )
    {
      return;
    }

    // measures
    pw.println( "Measures:" );
    String[] measures = qs.getMeasures();
    if ( measures != null )
    {
      for ( int m = 0; m < measures.length; m++ )
      {
        pw.println( measures[ m ] );
      }
    }

    // dim tree
    pw.println( "Dimension layout:" );
    DimTree dims = qs.getDimTree();
    if ( dims != null )
    {
      pw.println( dims.toString() );
    }

  }

  /**
   * A new manager is built when none exists, when no connection name is recorded, or when the
   * metadata model's connection name differs from the recorded one. The name is recorded before
   * attach, so the attribute-map registration, whose factory calls back into this method, finds it
   * matching and does not rebuild. On failure the error flag is set, the error is logged, and m_mm
   * is returned as it stands, which may be null or an unattached manager.
   */
  public MetadataManager getMetadataManager()
  {

    if ( m_mm == null
         || _connName == null
         || !_connName.equals( getBIModelMetadataModel().getConnname() ) )
    {
      try
      {
        Connection connection = new Connection();
        connection.setSession( getSession() );
        connection.setDriverType( "SBA" );
        connection.setProperty( "soap", "" );
        _connName = getBIModelMetadataModel().getConnname();
        connection.setProperty( "Connection String", _connName );

        // A manager for another connection is detached, and the query manager that holds it is
        // dropped; getQueryManager builds a new one later.
        if ( m_mm != null )
        {
          m_mm.detach();
          m_queryManager = null;
        }
        m_mm = new MetadataManager();
        m_mm.setSession( getSession() );
        m_mm.setConnection( connection );
        m_mm.attach();
        // Registration runs only after the new manager is attached and stored in m_mm, because the
        // factories look objects up through it.
        registerCalcs();
        registerAttrMaps();
        _mdmAttachError = false;
        _mdmAttachedTime = System.currentTimeMillis();
      }
      catch ( Throwable e )
      {
        _mdmAttachError = true;
        e.printStackTrace();
        Logger.getLogger( "oracle.dss.adfm" )
          .log( Level.SEVERE, "Failed to connect to BI Server", e );
      }
    }
    return m_mm;
  }

  /**
   * Each entry is rebuilt from its XML by the QUERY_MODEL factory, reusing one node whose rowset
   * flag is reset for each entry. The result is stored directly under the entry's key and replaces
   * any cached object. An entry that throws is logged and one that yields null is skipped, and
   * neither stops the rest.
   */
  public void setQueryXMLs( ArrayList<SerializableQueryModel> xmlList )
  {
    BIModelMetadataNode node = new BIModelMetadataNode( null,
                                                        Constants.QUERY_MODEL );
    Iterator<SerializableQueryModel> iter = xmlList.iterator();
    SerializableQueryModel sqm = null;
    while ( iter.hasNext() )
    {
      sqm = iter.next();
      try
      {
        node.setProperty( Constants.ROWSET,
                          Boolean.valueOf( sqm.m_rowset ).toString() );
        QueryModel qm = (QueryModel) getFactoryManager().createModelObject( node,
                                                                            sqm.m_xml,
                                                                            this );
        if ( qm != null )
        {
          super.put( sqm.m_key, qm );
        }
      }
      catch ( Exception e )
      {
        Logger.getLogger( "oracle.dss.adfm" )
          .log( Level.SEVERE, "Failed to set XML state", e );
      }
    }
  }

  /**
   * Only cached values that are QueryModels are serialized, each paired with its key; other cached
   * objects are left out, and an entry that fails to serialize is logged and skipped.
   */
  public ArrayList<SerializableQueryModel> getQueryXMLs()
  {
    Set s = super.keySet();
    Iterator iter = s.iterator();
    ArrayList<SerializableQueryModel> xmlList = new ArrayList<SerializableQueryModel>();
    Object key = null;
    Object model = null;
    while ( iter.hasNext() )
    {
      key = iter.next();
      model = super.get( key );
      if ( model instanceof QueryModel )
      {
        try
        {
          xmlList.add( new SerializableQueryModel( (String) key, (QueryModel) model ) );
        }
        catch ( Exception e )
        {
          Logger.getLogger( "oracle.dss.adfm" )
            .log( Level.SEVERE, "Failed to get XML state", e );
        }
      }
    }

    return xmlList;
  }

  /**
   * Unlike a connection change, this always discards the current metadata manager and query
   * manager, so getMetadataManager attaches anew even when the connection name is unchanged;
   * errors are logged, not thrown.
   */
  public void refresh()
  {
    try
    {
      if ( m_mm != null )
      {
        m_mm.detach();
        m_mm = null;
        m_queryManager = null;
      }

      getMetadataManager();
    }
    catch ( Throwable e )
    {
      Logger.getLogger( "oracle.dss.adfm" )
        .log( Level.SEVERE, "Failed to refresh", e );
    }
  }

  private DefaultErrorHandler getErrorHandler()
    throws Exception
  {
    if ( m_errorHandler == null )
    {
      m_errorHandler = new DefaultErrorHandler();

      // Avoid Annoying Debug Dialog
      m_errorHandler.setDebugMode( 0 );
    }

    return m_errorHandler;
  }

  protected BISession getSession()
    throws Exception
  {
    if ( m_session == null )
    {
      m_session = new BISession();
    }
    return m_session;
  }

  /**
   * Built lazily on the current session and metadata manager; because getMetadataManager clears it
   * on reconnect, the next call binds a new one to the new manager.
   */
  public QueryManager getQueryManager()
    throws Exception
  {
    if ( m_queryManager == null )
    {
      m_queryManager = new QueryManager();
      m_queryManager.setSession( getSession() );
      m_queryManager.setMetadataManager( getMetadataManager() );
    }
    return m_queryManager;
  }

  public void setBIModelBetadataModel( BIModelMetadataModel model )
  {
    _biModelMetadataModel = model;
  }

  /**
   * Loaded once through the context class loader after the id is turned into a resource path: a
   * leading slash is dropped, each dot becomes a slash and ".xml" is appended, so
   * "/app.model.Sales" becomes "app/model/Sales.xml". setId must be called first, since the id is
   * used here directly.
   */
  public BIModelMetadataModel getBIModelMetadataModel()
  {
    if ( _biModelMetadataModel == null )
    {
      InputStream is = null;

      String strXMLDef = getId();
      if ( strXMLDef.startsWith( "/" ) )
      {
        strXMLDef = strXMLDef.substring( 1 );
      }

      strXMLDef = strXMLDef.replace( ".", "/" );
      strXMLDef = strXMLDef + ".xml";

      is = Thread.currentThread()
        .getContextClassLoader()
        .getResourceAsStream( strXMLDef );
      _biModelMetadataModel = BIModelMetadataModel.getModel( is );
    }

    return _biModelMetadataModel;
  }

  public BIModelMetadataNode getNode( Object key )
  {

    BIModelMetadataModel modelMetadata = getBIModelMetadataModel();
    return modelMetadata.getBIObjectMetadata( (String) key );
  }


  // get factory manager
  protected FactoryManager getFactoryManager()
  {
    return _fm;
  }

  /**
   * A cached value is returned as is. Otherwise the key, either a metadata node or a String id, is
   * resolved to a node, and the node's factory builds an object that is cached under the key as
   * given. When no node is found, nothing is cached and null is returned. When the factory throws,
   * the error is logged and null is cached, and a later call treats that null as a miss and tries
   * again.
   */
  public Object internalGet( Object key )
  {
    Object modelObject = super.get( key );

    if ( modelObject == null )
    {
      BIModelMetadataModel modelMetadata = getBIModelMetadataModel();
      BIModelMetadataNode node = null;

      if ( key instanceof BIModelMetadataNode )
      {
        node = (BIModelMetadataNode) key;
      }
      else
      {
        node = modelMetadata.getBIObjectMetadata( (String) key );
      }

      if ( node != null )
      {
        // if can't find the object in the hash map, find the node in metadata
        // and then create the model object using factory
        try
        {
          modelObject = getFactoryManager().createModelObject( node,
                                                              null,
                                                              this );
        }
        catch ( Exception e )
        {
          Logger.getLogger( "oracle.dss.adfm" )
            .log( Level.SEVERE, "Failed to create model object", e );
        }

        super.put( key, modelObject );
      }
    }

    return modelObject;
  }

  /**
   * QueryModels are unwrapped here: a rowset model yields its ROWSET value and item-list or
   * measure-list models yield their collection, while any other object, including other
   * QueryModels, is returned unchanged.
   */
  public Object get( Object key )
  {
    Object modelObject = internalGet( key );

    if ( modelObject instanceof QueryModel )
    {
      // getCollection property from the object and return property
      QueryModel qm = (QueryModel) modelObject;
      if ( qm.isRowset() )
      {
        return qm.get( Constants.ROWSET );
      }
      else if ( Constants.ITEM_LIST_MODEL.equals( qm.getType() )
                || Constants.MEASURE_LIST_MODEL.equals( qm.getType() ) )
      {
        // ADF DataControl uses ArrayList to render affordance collection
        // So we need to use QueryModel.getCollection to return array of NamedObjects
        // instead of just QueryModel.
        return qm.getCollection();
      }
    }

    return modelObject;
  }

  // lookup metadata of the object name and returns its unique id
  protected String lookupMetadata( String name )
  {
    try
    {
      MDObject obj = null;
      PropertyBag pb = new PropertyBag();
      pb.setStrPropertyValue( "object_name", name );
      obj = getMetadataManager().getMDObject( pb );
      if ( obj == null )
      {
        return null;
      }
      return obj.getUniqueID();
    }
    catch ( Exception e )
    {
      Logger.getLogger( "oracle.dss.adfm" )
        .log( Level.SEVERE, "Failed to lookup Metadata", e );
      return null;
    }
  }

  public String lookupMetadata( String name, String type )
  {
    MDObject obj = getMDObjectByName( name, type );

    if ( obj != null )
    {
      return obj.getUniqueID();
    }
    else
    {
      return null;
    }
  }

  /**
   * The first lookup's MetadataManagerException is swallowed. A second lookup is tried only for
   * type "Measure", with dots replaced by underscores, so "Sales.Total" is retried as
   * "Sales_Total"; an exception there is logged and gives null. Any other miss returns null.
   */
  public MDObject getMDObjectByName( String name, String type )
  {
    MetadataManagerException prevMME = null;
    MDObject obj = null;
    try
    {
      obj = getMetadataManager().getMDObject( "object_name",
                                              name,
                                              type );
    }
    catch ( MetadataManagerException mme )
    {
      // not found; fall through to the alternate lookup
    }
    if ( obj != null )
    {
      // found in catalog
      return obj;
    }
    else if ( type.equals( "Measure" ) )
    {
      // not found in catalog but its a measure and kpis are stored
      // separated by '_' instead of '.', so make & try that variant for
      // measure items too
      String newName = name.replace( '.', '_' );
      try
      {
        obj = getMetadataManager().getMDObject( "object_name",
                                                newName,
                                                type );
      }
      catch ( MetadataManagerException mme2 )
      {
        // treat as a real failure
        Logger.getLogger( "oracle.dss.adfm" )
          .log( Level.SEVERE, "getMDObjectByName failed", mme2 );
        return null;
      }
      if ( obj != null )
      {
        // found in catalog
        return obj;
      }
    }
    else if ( prevMME != null )
    {
        Logger.getLogger( "oracle.dss.adfm" )
          .log( Level.SEVERE, "getMDObjectByName failed", prevMME );
    }

    return null;
  }

  // pre register mdcalc ids to MDM
  protected void registerCalcs()
  {
    // reference a calc object id from MDM
    BIModelMetadataModel modelMetadata = getBIModelMetadataModel();
    // Each id is dropped from the cache and goes through internalGet again, so the calc is created
    // and added to the newly attached manager; the result is not used here.
    List<String> calcIds = modelMetadata.getIds( "MDCALC" );
    for ( String id : calcIds )
    {
      super.remove( id );
      this.internalGet( id );
    }
  }

  /**
   * Each AttributeMap node goes through internalGet only for its effect on the manager; its
   * factory returns null, so the node is cached as a miss and the next attach runs it again.
   */
  protected void registerAttrMaps()
  {
    BIModelMetadataModel modelMetadata = getBIModelMetadataModel();
    List<BIModelMetadataNode> maps = modelMetadata.getNodes( "AttributeMap" );
    for ( BIModelMetadataNode node : maps )
    {
      this.internalGet( node );
    }
  }

  public boolean hasMdmAttachError()
  {
    return _mdmAttachError;
  }

  public long getLastAttachedTime()
  {
    return _mdmAttachedTime;
  }

  /**
   * Returns the Java class name for the query's data items. The first item's type is returned when
   * all items share it, Double when the types differ but all are numeric, and the first item's
   * type otherwise. For example, Integer and Double items give Double, while String and Integer
   * give String. No items gives Object, and an exception is logged and returns the type found so
   * far.
   */
  public String getQueryDataType( Query query )
  {
    String type = Object.class.getName();
    try
    {
      String dataItems[] = query.getDataItems();
      if ( dataItems == null || dataItems.length == 0 )
      {
        return type;
      }

      // First determine if all items are the same type
      MDItem item = (MDItem) getMetadataManager().getMDObject( "Unique ID",
                                                               dataItems[ 0 ],
                                                               "Item" );

      String mdType = item != null ? item.getStrPropertyValue( "Data Type" ) : null;
      if ( item != null )
      {
        type = convertToJavaType( mdType );
      }

      // The numeric check starts from the first item's raw type, so a first item with no metadata
      // gives a null type, which counts as not numeric.
      boolean isSameType = true;
      boolean isAllNumericType = isNumericType( mdType );
      for ( int i = 1; i < dataItems.length; i++ )
      {
        item = (MDItem) getMetadataManager().getMDObject( "Unique ID",
                                                          dataItems[ i ],
                                                          "Item" );
        String tmpType = convertToJavaType( item.getStrPropertyValue( "Data Type" ) );
        if ( !type.equals( tmpType ) )
        {
          isSameType = false;
        }

        if ( !isNumericType( item.getStrPropertyValue( "Data Type" ) ) )
        {
          isAllNumericType = false;
        }

      }

      if ( isSameType )
      {
        return type;
      }

      if ( !isAllNumericType )
      {
        return type;
      }

      return Double.class.getName();

    }
    catch ( Exception e )
    {
      Logger.getLogger( "oracle.dss.adfm" )
        .log( Level.SEVERE, "getQueryDataType failed", e );
    }

    return type;
  }

  /**
   * Maps a metadata data type name to a wrapper class or java.util.Date name; any other name,
   * including null, maps to Object.
   */
  static String convertToJavaType( String type )
  {
    if ( "String".equals( type ) )
    {
      return String.class.getName();
    }
    else if ( "Boolean".equals( type ) )
    {
      return Boolean.class.getName();
    }
    else if ( "Integer".equals( type ) )
    {
      return Integer.class.getName();
    }
    else if ( "Float".equals( type ) )
    {
      return Float.class.getName();
    }
    else if ( "Double".equals( type ) )
    {
      return Double.class.getName();
    }
    else if ( "Short".equals( type ) )
    {
      return Short.class.getName();
    }
    else if ( "Long".equals( type ) )
    {
      return Long.class.getName();
    }
    else if ( "Date".equals( type ) )
    {
      return Date.class.getName();
    }

    return Object.class.getName();
  }

  /**
   * Only these five names count as numeric; String, Boolean, Date and null do not.
   */
  static boolean isNumericType( String type )
  {
    if ( "Integer".equals( type )
         || "Short".equals( type )
         || "Long".equals( type )
         || "Float".equals( type )
         || "Double".equals( type ) )
    {
      return true;
    }

    return false;
  }

}
