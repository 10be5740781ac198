package oracle.dss.adfm.bimodel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.dss.dataSource.client.QueryClient;
import oracle.dss.datautil.QueryEditor;
import oracle.dss.datautil.QueryEditorException;
import oracle.dss.datautil.query.DataUtils;
import oracle.dss.selection.dataFilter.BaseDataFilter;
import oracle.dss.selection.dataFilter.DataFilter;
import oracle.dss.selection.drill.ItemDrill;
import oracle.dss.util.BIBaseException;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirector;
import oracle.dss.util.DataDirectorException;
import oracle.dss.util.LayerMetadataMap;
import oracle.dss.util.QDR;
import oracle.dss.util.parameters.Parameter;
import oracle.dss.util.transform.LayerInterface;
import oracle.dss.util.transform.MemberInterface;
import oracle.dss.util.transform.RowProjection;
import oracle.dss.util.transform.RowsetCollection;
import oracle.dss.util.transform.TransformException;
import oracle.dss.util.transform.TreeCollection;
import oracle.dss.util.transform.TreeFromRowImpl;
import oracle.dss.util.transform.TreeMapper;
import oracle.dss.util.transform.TreeNode;
import oracle.dss.util.transform.TreeRecord;
import oracle.jbo.domain.NullValue;

/**
 * The query model derived from the HashMap that supports 
 * to have a TreeCollection or RowsetCollection associated with QueryClient.
 * @see oracle.dss.util.transform.TreeCollection
 * @see oracle.dss.util.transform.RowsetCollection
 */    
public class QueryModel extends HashMap implements TreeMapper
{
    /**
     * Shared by isEncoded, removeBrackets and parseString; changing them changes parsing for every
     * instance.
     */
    public static String ENCODED_STRING_START = "[";
    public static String ENCODED_STRING_END = "]";
    public static String ENCODED_STRING_DELIMITER = ",";

    /**
     * Constructs a tree collection for this query model object.
     * @param coll tree collection holds tree data.
     * @param proj transform tree from rowset.
     */
    public QueryModel( TreeCollection coll, TreeFromRowImpl proj )
    {
        super();
        setCollection( coll );
        setProjection( proj );
    }    

    /**
     * Constructs a query model.
     * @param query to associate with this model
     * @param biAppModel model to look for
     * @param isRowset true if this is a rowset collection
     * @param node model metadata node for the query model
     */
    public QueryModel(QueryClient query, BIAppModel biAppModel, boolean isRowset, BIModelMetadataNode node)
    {
    	super();
    	_rowset = isRowset;
    	_query = query;
    	_node = node;
    	// In tree mode no collection is built here, so get returns null until recreateTree runs
    	// through refresh, applyMeasureList, setLayerSelection or executeWithParameters. _query is
    	// assigned directly, so getOriginalLayout stays null until setQuery is called.
    	if (isRowset)
    		recreateRowset(biAppModel);
    }    
    
    
    /**
     * Recreate a rowset after changing the filters or measures
     * @param biAppModel the model
     */
    protected void recreateRowset(BIAppModel biAppModel)
    {
    	try {
    		// The old collection is cleared before the replacement is built. If building fails,
    		// the error is only logged and _rcoll still holds the cleared collection.
    		if (_rcoll != null)
    			_rcoll.clear();
    		
    	    _rcoll = new BIQueryRowsetCollection(this, (RowProjection) _query.getProjection("dimDisplayName"), "dimDisplayName");
    	    checkColumnNames(_rcoll, biAppModel);
    	} catch (Exception exc) {
    		Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "recreateTree failed", exc);
    	}
    }
    
    /**
     * cleans the contents
     */
    public void release() 
    {
    	// Each reference is nulled after release, so a second call does nothing more than clear
    	// the prepared state.
    	m_coll = null;
    	m_proj = null;
    	
    	if (_rcoll != null)
    		_rcoll.clear();
    	_rcoll = null;
    	
    	if (m_da != null)
    		m_da.release();
     	m_da = null;	
    	if (m_dd != null)
    		m_dd.release();
    	m_dd = null;
    	
    	
    	clearPreparedState();
    }
    
    /**
     * Tells whether the query model manages rows, or trees
     * @return true if we manage rowset
     */
    public boolean isRowset()
    {
    	return _rowset;
    }

    /**
     * Returns user facing layout 
     * @return layout
     */    
    public String[][] getDisplayLayout()
    {
		String[][] layout = _query.getLayout("dimDisplayName");
		// Reset on every call. getLayer only looks for renamed layers while this is true, so it
		// relies on this method having run for the current layout.
		m_anyLayoutNameDiffs = false;
		
		Hashtable table = new Hashtable();
		for (int i=0; i<layout.length; i++) {
			if (layout[i] == null)
				continue;
			
			for (int j=0; j<layout[i].length; j++) {
				if (layout[i][j] == null)
					continue;
					
				Integer dup = (Integer) table.get(layout[i][j]);
				if (dup != null) {
					m_anyLayoutNameDiffs = true;
					// The suffix is the occurrence count of the bare name, so the first occurrence
					// keeps it and later ones get 2, 3 and so on. The table is keyed by the bare
					// name, so renamed entries never collide with it. For example,
					// {{"Year","Product"},{"Year"}} gives "Year2" for one of the two "Year"
					// entries.
					int ndup = dup.intValue() + 1;
					dup = new Integer(ndup);
					table.put(layout[i][j], dup);
					// If the previous display layout had the bare name at this same position, this
					// position keeps it and the other occurrence takes the suffix. This keeps the
					// visible names stable across repeated calls when the layout is unchanged.
					if (_matchLayer(layout, i, j)) {
						int[] indices = _getOtherLayer(layout, i, j);
						if (indices != null) {
							layout[indices[0]][indices[1]] += dup.toString();
						}
					}
					else
						layout[i][j] += dup.toString();
				} else {
					table.put(layout[i][j], new Integer(1));
				}
			}
		}
		
		m_displayLayout = layout;
		return m_displayLayout;
    }
    
    private int[] _getOtherLayer(String[][] layout, int i, int j)
    {
    	String layerToFind = layout[i][j];
    	
		for (int u=0; u<layout.length; u++) {
			if (layout[u] == null) {
				continue;
			}
			for (int v=0; v<layout[u].length; v++) {
				if (layerToFind.equals(layout[u][v]) && (i != u || j != v)) {
					return new int[] {u, v};
				}
			}
		}
		return null;
    }
    
    private boolean _matchLayer(String[][] layout, int i, int j)
    {
    	if (m_displayLayout == null)
    		return false;
    	// The bounds checks are needed because the layout from the query can have a different
    	// shape than the one saved by the previous call.
    	if (m_displayLayout.length <= i)
    		return false;
    	if (m_displayLayout[i] == null)
    		return false;
    	if (m_displayLayout[i].length <= j)
    		return false;
    	return m_displayLayout[i][j].equals(layout[i][j]);
    }
    
    /**
     * Verify that all names used in the rowset are legal Java identifiers 
     */
    protected void checkColumnNames(RowsetCollection rcoll, BIAppModel biAppModel)
    {
    	Map interfaceMap = new HashMap();
    	// Cloned so renaming never touches the collection's own column array.
    	String cols[] = rcoll.getColumns().clone();
    	HashMap map = new HashMap();
    	int i;
    	
    	// look if we need to map anything
    	for (i=0; i<cols.length; i++) {
    		String newname = oracle.dss.datautil.gui.Utils.makeJavaIdentifier(cols[i], biAppModel.getChangeMap());
    		// Only columns whose identifier form differs are put into the column map. The column
    		// map is set only if at least one column was renamed.
    		if (!cols[i].equals(newname))
    			map.put(cols[i], newname);
    		// also initialize the interface map
    		Map interfaceAttrMap = (Map) interfaceMap.get(newname);
    		// Columns that map to the same identifier share one attribute map.
    		if (interfaceAttrMap == null) {
    			interfaceAttrMap = new HashMap();
    			interfaceMap.put(newname, interfaceAttrMap);
    		}
    		// detect if layer interface necessary for this column
    		if (Boolean.toString(true).equals(_node.getProperty("rowsetUseInterfaces"))) {
    			interfaceAttrMap.put(LayerInterface.class.getName(), QueryModelFactory.generateLayerInterfaceId(newname));
    			interfaceAttrMap.put(MemberInterface.class.getName(), QueryModelFactory.generateMemberInterfaceId(newname));
    		}
    	}    	

   			if (map.size() > 0) {
   				rcoll.setColumnMap(map);
   			}
   			rcoll.setInterfaceAttrMap(interfaceMap);
    }    
    
    /**
     * Sets the computed layout based on a pending drill
     * @param layout to be used by the query when the drill is applied
     */
    public void setPreparedLayout(String[][] layout)
    {
    	m_preparedLayout = layout;
    }
    
    /**
     * Gets the computed layout based on a pending drill
     * @return layout
     */
    public String[][] getPreparedLayout()
    {
    	return m_preparedLayout;
    }

    /**
     * sets the computed drill based on a pending drill
     * @param drills to be used by the query when the drill is applied
     */
    public void setPreparedDrill(ItemDrill[] drills)
    {
    	m_preparedDrill = drills;
    }
    
    /**
     * Gets the computed drill based on a pending drill
     * @return item drill
     */
    public ItemDrill[] getPreparedDrill()
    {
    	return m_preparedDrill;    	
    }

    /**
     * Clears all the pending drill information
     */
    public void clearPreparedState()
    {
    	m_preparedLayout = null;
    	m_preparedDrill = null;
    	
    }
    
    /**
     * Gets the original layout
     * @return layout
     */
    public String[][] getOriginalLayout()
    {
    	return m_originalLayout;
    }
    
    /**
     * Sets the collection and registers this model as its tree mapper
     * @param coll collection for the query model.
     */
    public void setCollection( TreeCollection coll )
    {
        m_coll = coll;

        // coll must not be null, since this model registers itself as the collection's tree
        // mapper.
        m_coll.setTreeMapper( this );
    }
    
    /**
     * Sets the tree from row projection for the query model
     * @param proj 
     */
    public void setProjection( TreeFromRowImpl proj )
    {
        m_proj = proj;
    }

    /**
     * Returns the collection object.
     * @return collection object.
     */
	public TreeCollection getCollection()
	{
		return m_coll;
	}
    
	
    /**
     * Sets the BIAppModel for this query model
     * @param biAppmodel
     */
	public void setBIAppModel( BIAppModel biAppmodel )
	{
		_biAppmodel = biAppmodel;
	}

    /**
     * Gets the BIAppModel for this query model
     * @return biAppmodel
     */
	public BIAppModel getBIAppModel( )
	{
		return _biAppmodel;
	}
	
	/**
	 * Tells us if the layer repeats
	 * @param layer - name of layer in query
	 * @return true if it repeats
	 */
    public boolean repeats( String layer )
    {
        if ( m_proj != null )
        {
            return m_proj.repeats( layer );
        }
        
        return false;
    }
    
    /**
     * Intercepts calls to get the collection object so that it is fresh  
     * @param key unused
     * @return collection object.
     */
	public Object get( Object key )
	{
		if (_rowset)
			return _rcoll;
		return m_coll;
	}

	/**
	 * returns the rowset collection
	 * @return the rowset 
	 */
	public RowsetCollection getRowset()
	{
		return _rcoll;
	}
	
    /**
     * Gets the aggregate for a ModelLite
     * @param qdr QDR object
     * @return object that is the data for a given QDR.
     */
	public Object getAggregate( QDR qdr )
    {
        return m_proj.getData( qdr );
    }
    
    /**
     * Sets the query object for this query model
     * @param query to be assocaited with the query model. 
     */
    public void setQuery( QueryClient query )
    {
    	_query = query;
        // The original layout is captured at the moment the query is set.
        m_originalLayout = query.getLayout();
    }

    /**
     * Gets the query object for this query model 
     * @return query object.
     */
    public QueryClient getQuery()
    {
        return _query;
    }
    
    /**
     * Gets the dd from the query
     * @return DataDirector object
     */
    public DataDirector getDataDirector()
    {
    	// Created once and cached until release.
    	if (m_dd == null)
    		m_dd = _query.createCubeDataDirector();
    	return m_dd;
    }
    
    /**
     * Gets the dataAccess
     * @return DataAccess object
     * @throws DataDirectorException
     */
    public DataAccess getDataAccess() throws DataDirectorException
    {
    	// Cached alongside the data director and released with it in release.
    	if (m_da == null)
    		m_da = getDataDirector().getDataAccess();
    	return m_da;
    }
    
    
    /**
     * Recreates a query tree after changing parameters or filters 
     * 
     */
    private void recreateTree()
    {
		try {
			m_proj = new TreeFromRowImpl((RowProjection) 
					_query.getProjection("dimDisplayName"), 
					null, 
					"dimDisplayName");
			// The first child of the node tree is used as the root, so the top node itself is not
			// part of the collection.
			m_coll = new TreeCollection( m_proj.getNodeTree().getFirstChild(), m_proj, new NullValue(), this );
		} catch (Exception exc) {
			Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "recreateTree failed", exc);
		}
    }
    
    /**
     * Gets the parent of a layer in a layout
     * @param layout
     * @param i position in layout
     * @param j position in layout
     * @return parent of layer, or null
     */
    private String getLayoutParent(String[][] layout, int i, int j)
    {
    	// Same parent rule as doesParentageMatch: the previous entry in the row, or the last entry
    	// of the next row when j is 0.
    	if (j > 0)
    		return layout[i][j-1];
    	
    	if (i < layout.length - 1)
    		return layout[i+1][layout[i+1].length-1];
    	return null;
    }
    
    /**
     * Gets the correct layer
     * @param node the tree node
     * @return correct layer
     * @throws TransformException
     */
    public LayerInterface getLayer( TreeNode node ) throws TransformException
    {
    	// Only positions whose display name differs from the query name are wrapped. The first
    	// position whose name and parentage both match decides, and m_displayLayout must have the
    	// same shape as the current layout.
    	if (m_anyLayoutNameDiffs)
    	{
        	// now check if this node needs special handling
    	    String[][] layout = _query.getLayout("dimDisplayName");
    	    if (layout != null)
    	    {
    	    	for (int i=0; i<layout.length; i++)
    	    	{
    	    		if (layout[i] == null)
    	    			continue;
    	    		
        	    	for (int j=0; j<layout[i].length; j++)
        	    	{
        	    		if (!layout[i][j].equals(node.getLayer().getValue()))
        	    			continue;
        	    		
        	    		// does the rest of the layout match the node structure?
        	    		if (!doesParentageMatch(layout, i, j, node))
        	    			continue;
        	    		
        	    		// if the layer ID equals the modified layer ID, we are on the right track
        	    		if (!layout[i][j].equals(m_displayLayout[i][j]))
        	    			return new QueryModelLayerInterface(node.getLayer(), m_displayLayout[i][j]);
        	    	}
    	    	}	    		
    	    }
    	}
    	return node.getLayer();
    }
    
    /**
     * Returns if the position in the layout matches the parentage of the node
     * @param layout
     * @param i
     * @param j
     * @param node
     * @return true if match
     * @throws TransformException
     */
    private boolean doesParentageMatch(String[][] layout, int i, int j, TreeNode node) throws TransformException
    {
    	// Walks up the node's ancestors while stepping backwards through the layout. The parent of
    	// [i][j] is [i][j-1], and at the start of a row it is the last entry of row i+1. For
    	// example, {{"A","B"},{"C","D"}} expects B's ancestors to be A, then D, then C.
    	TreeNode currNode = node.getParent();
    	
    	String layoutParent = null;
    	if (currNode == null)
    		return false;
    	
    	while (currNode != null)
    	{				
    		layoutParent = null;
    		// The root node (no parent) is never compared; reaching it counts as a match only when
    		// the layout has no layer left before this position either.
    		if (currNode.getParent()==null)
    			return j == 0 && i >= layout.length - 1;

    		if (j > 0)
    		{
    			layoutParent = layout[i][j-1]; 
    			j--;
    		}
    		else
    		{
    			// Running out of layout before reaching the root is no match.
    			if (i >= layout.length - 1)
    				return false;
    			i++;
    			j = layout[i].length-1;
    			layoutParent = layout[i][j];
    		}
    		if (!layoutParent.equals(currNode.getLayer().getValue()))
    			return false;

    		currNode = currNode.getParent();
    	}			

    	return true;		
    }
    
    /**
     * Tells if request for layer attr Label on ItemListModel - if so we will use layer metadata
     * @param attr
     * @return if layer metadata should be used
     */
    private boolean isItemListModelLabel(String attr)
    {
    	// True only when the type is "ItemListModel" and the attribute is "Label"; any other case
    	// makes getMapClass and getMapType return null.
    	return getType()!=null && getType().equals("ItemListModel") && attr!=null && attr.equals("Label");
    }

    /**
     * Returns the correct map class 
     * @param attr 
     * @return map class
     */
    public Class getMapClass(String attr)
    {
    	if (isItemListModelLabel(attr))
    		return LayerMetadataMap.class;
    	return null;
    }
    
    /**
     * Returns the correct map type
     * @param attr 
     * @return map type
     */
    public String getMapType(String attr)
    {
    	if (isItemListModelLabel(attr))
    		return "layerLabel";
    	return null;
    }
    
    /**
     * The QueryModel wrapper for the LayerInterface to return different name
     */
    protected class QueryModelLayerInterface implements LayerInterface
    {
    	protected LayerInterface m_layerInt = null;
    	protected String m_newLayerName = null;
    	
    	/**
    	 * Constructor
    	 * @param layerInt underlying object
    	 * @param newLayerName modified display name to return by getValue
    	 */
    	public QueryModelLayerInterface(LayerInterface layerInt, String newLayerName)
    	{
    		m_layerInt = layerInt;
    		m_newLayerName = newLayerName;
    	}
    	
    	/**
    	 * @see LayerInterface#getValue
    	 */
		public String getValue() throws TransformException
		{
			if (m_newLayerName != null)
				return m_newLayerName;
			return m_layerInt.getValue();
		}

		/**
		 * @see LayerInterface#getMetadata
		 */
		public Object getMetadata(String type) throws TransformException
		{
	    	// "layerLabel" returns the renamed value, so labels requested through getMapType show
	    	// the suffixed display name.
	    	if ( type.equals( "layerLabel" ) )
	    	{
	    	    return getValue();
	    	}
	    	
			return m_layerInt.getMetadata(type);
		}
    }
    
    /**
     * Gets the correct member
     * @param node
     * @return correct MemberInterface
     */
    public MemberInterface getMember( TreeNode node )
    {
    	return node.getMember();
    }
    
//
// ItemListModel Interface Methods                 
//    
    /**
     * Applies layerdim = value
     * @param layerId queryclient layer id.
     * @param itemListId itemlistmodel
     */
	public void applyItemList( String layerId, String itemListId )
	{
        QueryModel itemListModel = (QueryModel) _biAppmodel.internalGet( itemListId );
        // The key is irrelevant because get ignores it. The other model must be in tree mode,
        // since only then does get return a TreeCollection.
        TreeCollection itemTree = (TreeCollection) itemListModel.get("foobar");
        Iterator i = itemTree.iterator();
        Vector members = new Vector();
        
        try
        {
            while(i.hasNext())
            {
                TreeRecord tr = (TreeRecord) i.next();
                members.add( tr.getMember().getValue() );
            }		

            setLayerSelection( layerId, members );
            
        }
        catch(Exception e)
        {
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "applyItemList failed", e);
        }	    		
	}
	
    /**
     * Applies measron in (x,y)
     * @param measureListId queryclient measure list id.
     */
	public void applyMeasureList( String measureListId )
	{		
		Collection c = (Collection) _biAppmodel.get(measureListId);
		// The array is sized from the collection before iterating. Each element must be a Map
		// whose "ID" entry holds a String.
		int size = c.size();	
		Iterator it = c.iterator();
        String[] items = new String[size];
		int i=0;	
		
        try
        {
            while ( it.hasNext() )
            {
            	Map map =(Map)it.next();
            	items[i++] = (String)map.get("ID");
            }

            setItems( items );
            recreateTree();
            
        }
        catch(Exception e)
        {	
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "applyMeasureList failed", e);
        }
	}
	
	/**
	 * Changes the items in the query client.
	 * @param newDataItems new items.
	 */
	public void setItems(String[] newDataItems)
	{
		try
		{
	        // The current layout is kept, and the current items are passed as the third argument.
	        _query.initQuery(_query.getLayout(), newDataItems, _query.getItems() );
		}
		catch ( Exception e )
		{
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "setItems failed", e);
		}

	}
	
	/**
	 * Invokes a query (queryclient) refresh.
	 */
	public void refresh()
	{
		try
		{
			getQuery().refresh(2);
			if (_rowset)
				recreateRowset(getBIAppModel());
			else
				recreateTree();
		}
		catch ( Exception e )
		{
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "refresh failed", e);
		}
	}
	
    /**
     * Gets the Query Model filters
     * @return query filters
     */
	public BaseDataFilter[] getDataFilters()
	{
		return getQuery().getDataFilters();
	}

    /**
     * Sets the Query Model filters
     * @param dataFilters query data filters
     */	
	public void setDataFilters(BaseDataFilter[] dataFilters)
	{
		try
		{
			getQuery().setDataFilters( dataFilters );

		}
		catch( Exception e )
		{
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "setDataFilters failed", e);
		}
	}
	
    /**
     * Executes the query with the parameters passed in a hashmap 
     * @param parameters parameterv value to be set for QueryClient object associated with the query model.
     * @return true, execute succeeded, false otherwise.
     */	
	public boolean executeWithParameters( Map parameters )
	{
		try
		{
            ParameterValueManagerImpl pvm = (ParameterValueManagerImpl) getBIAppModel().getQueryManager().getParameterValueManager();
            
            if ( pvm == null )
            {
            	pvm = new ParameterValueManagerImpl();
                getBIAppModel().getQueryManager().setParameterValueManager( pvm );
            }
            else
            {
            	// The manager is shared through the query manager, so values from an earlier run
            	// are cleared before this run's values are set.
            	pvm.clearValues();
            }
            	
            Parameter[] params = _query.getParameters();
            
            for ( Parameter p :params )
			{
                // A parameter missing from the map gives null here. That null becomes a null
                // Vector for a Vector default and an empty StringBuffer for a String default.
                Object v = parameters.get( p.getName() );
                Object objDefaultValue =  p.getDefaultValue();
				Object pv;
				
				// The raw value is converted according to the type of the parameter's default
				// value. A Vector default gets a Vector ("[a,b]" becomes a and b). A String
				// default gets the text between the brackets, as a StringBuffer rather than a
				// String. Any other default gets the value unchanged.
				if ( objDefaultValue instanceof Vector )
				{
					pv = parseValue(v);
				}
				else if ( objDefaultValue instanceof String )
				{
					pv = removeBrackets( (String) v );
				}
				else
				{
					pv = v;
				}
				
            	pvm.setValue( p, pv );
			}
            getQuery().refresh(0);
            if (_rowset)
            	recreateRowset(getBIAppModel());
            else
            	recreateTree();

            return true;
		}
		catch(Exception ex)
		{
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "executeWithParameters failed", ex);
		}
		return false;
	}

	/**
	 * Set a single default layer selection
	 * if items previously selected on layer, clear selection
	 * @param layerid itemName passed in xml definition in <select> as layerdim attr
	 * @param member actual value from presentation layer (position name)
	 * @return true if succeded 
	 */
	public boolean setLayerSelection( String layerid, String member )
	{
        // Wraps the single member into a one-element Vector for the general overload.
        Vector vMembers = new Vector();
        vMembers.add( member );
        
        return setLayerSelection(layerid, vMembers);
	}
	
    /**
     * Sets the layer selection
     * @param layerid 
     * @param vMembers vector containing selected members
     * @return true, success, false otherwise.
     */	
	public boolean setLayerSelection( String layerid, Vector vMembers )
	{	    
	    if ( vMembers == null || layerid == null )
		{
			return false;
		}

	    DataFilter membersFilter = new DataFilter();
	    membersFilter.setItem(layerid);
	    membersFilter.setCmpOperator(4);
	    membersFilter.setCmpValues(vMembers);
        
	    QueryEditor qe = _query.createQueryEditor();
        BaseDataFilter[] filters = qe.getDataFilters(0);	        
        boolean replaced = false;
        if(filters != null && filters.length > 0)
        {
                for(int i=0;i<filters.length;i++)
                {
                    if(filters[i] instanceof DataFilter)
                    {
                        DataFilter filter = (DataFilter)filters[i];
                        // Only the first DataFilter on the same item is replaced; the break leaves
                        // any later ones untouched.
                        if(layerid.equals(filter.getItem()))
                        {
                            filters[i] = membersFilter;
                            replaced = true;
                            break;
                        }
                    }
                }
            try
            {
            	qe.setDataFilters(filters, 0);
                // With no filter on this item yet, the new one is added to the others.
                if (!replaced)
                {
                    qe.addDataFilter(membersFilter, 0);
                }
                _query.applyQueryEditor(qe, true);
                recreateTree();
                return true;
            }
            catch( QueryEditorException qee)
            {
                Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "setLayerSelection failed", qee);
                return false;
            }
            catch(BIBaseException bie)
            {
                Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "setLayerSelection failed", bie);
                return false;
            }
        }
		else
		{
            try
            {
                qe.addDataFilter(membersFilter, 0);
                _query.applyQueryEditor(qe, true);
                recreateTree();
                return true;
            }
            catch( QueryEditorException qee)
            {
                Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "setLayerSelection failed", qee);
                return false;
            }
            catch(BIBaseException bie)
            {
                Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "setLayerSelection failed", bie);
                return false;
            }
		}
	}
	
    /**
     * Parses a String object into a Vector. 
	 * @param strValue string value from the QueryClient.
	 * @return parsed vector value.
	 */	
	protected Vector<String>  parseString( String strValue )
	{	
		Vector vValue = new Vector();
		
		// A null input gives an empty Vector. "[a,b,c]" gives a, b, c, and unbracketed text gives
		// a one-element Vector holding the whole string.
		if ( strValue != null )
		{
			if ( isEncoded( strValue ) )
			{
				vValue = DataUtils.parseDelimitedStringVector( removeBrackets( strValue ).toString(), ENCODED_STRING_DELIMITER, true );
			}
			else
			{
				vValue = new Vector();
				vValue.add( strValue );
			}
		}
		return vValue;
	}
	
	 /**
     * Implies if String is encoded 
	 * @param strValue string to check.
	 * @return true, if string encoded,false otherwise.
	 */    
    public static boolean isEncoded( String strValue )
    {
        boolean bIsEncoded = false;
        
        if ( strValue != null )
		{
	        // Both the start and end markers are required, so "[a" and "a]" are not encoded.
	        if ( strValue.startsWith( ENCODED_STRING_START ) && strValue.endsWith( ENCODED_STRING_END ) )
	        {
	            bIsEncoded = true;
	        }
		}
        
        return bIsEncoded;
    }
    
    /**
     * Removes the square brackets
	 * @param strValue String to be decoded.
	 * @return new string value.
	 */        
    public static StringBuffer removeBrackets( String strValue ) 
	{
		StringBuffer stringBuffer = new StringBuffer();
		int nPosStart, nPosEnd;
		
		if ( strValue != null )
		{
			// Uses only the first "[" and the first "]". A missing "[" starts at 0 and a missing
			// "]" ends at the length, so "[x,y]" gives "x,y", "abc" gives "abc", and null gives an
			// empty buffer. If "]" comes before "[", substring throws
			// StringIndexOutOfBoundsException.
			nPosStart = strValue.indexOf( ENCODED_STRING_START );
			nPosStart = ( nPosStart == -1 ) ? 0 : nPosStart + 1;
			
			nPosEnd = strValue.indexOf( ENCODED_STRING_END );
			nPosEnd = ( nPosEnd == -1 ) ? strValue.length() : nPosEnd;
			
			if ( ( nPosStart != -1 ) && ( nPosEnd != -1 ) )
			{
				stringBuffer.append( strValue.substring( nPosStart, nPosEnd ) );
			}
		}
		
		return stringBuffer;
	}
    
    /**
     * Parses an Object as a Vector value i.e. the QueryClient object can be String or a vector.
	 * @param objValue String object from the QueryClient.
	 * @return parsed vector object.
	 */    
    protected Vector parseValue( Object objValue )
	{	
		Vector vValue = null;

		// A Vector argument is returned as the same instance, not a copy. A null argument gives
		// null rather than an empty Vector.
		if (objValue instanceof Vector)
		{
			return (Vector) objValue;
		}
		
		if ( objValue != null )
		{
			if ( objValue instanceof String )
			{
				vValue = parseString( (String) objValue );
			}
			else
			{
				vValue = new Vector();
				vValue.addElement( objValue );
			}
		}
		
		return vValue;
	}

	protected String _type = "QueryModel";
    String getType()
    {
    	return _type;
    }
    void setType(String type)
    {
    	_type = type;
    }
    
	private TreeCollection m_coll = null;
	private TreeFromRowImpl m_proj = null;
	private QueryClient _query;
	private DataDirector m_dd = null;
	private DataAccess m_da = null;
	private BIAppModel _biAppmodel;

	private BIModelMetadataNode _node = null;

	private String[][] m_originalLayout = null;
	private String[][] m_preparedLayout = null;
	private ItemDrill[] m_preparedDrill = null;
	private String[][] m_displayLayout = null;
	private boolean m_anyLayoutNameDiffs = false;
	
	private boolean _rowset = false;
    private RowsetCollection _rcoll = null;
}
