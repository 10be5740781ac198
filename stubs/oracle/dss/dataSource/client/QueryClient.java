// Stand-in for the BI client's query: its state, and its result computed on the in-memory server (query XML below).
package oracle.dss.dataSource.client;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dss.dataSource.common.CloneException;
import oracle.dss.dataSource.common.DimTree;
import oracle.dss.dataSource.common.Query;
import oracle.dss.dataSource.common.QueryState;
import oracle.dss.datautil.QueryEditor;
import oracle.dss.datautil.query.DataUtils;
import oracle.dss.metadataManager.client.MetadataManager;
import oracle.dss.metadataManager.common.MDItem;
import oracle.dss.metadataManager.common.MDObject;
import oracle.dss.metadataManager.common.MMUtilities;
import oracle.dss.metadataManager.common.MetadataManagerException;
import oracle.dss.selection.dataFilter.BaseDataFilter;
import oracle.dss.selection.dataFilter.DataFilter;
import oracle.dss.selection.drill.ItemDrill;
import oracle.dss.selection.parameter.ItemValueParameter;
import oracle.dss.util.BIBaseException;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirector;
import oracle.dss.util.parameters.Parameter;
import oracle.dss.util.parameters.ParameterValueManager;
import oracle.dss.util.transform.BaseNode;
import oracle.dss.util.transform.LayerInterface;
import oracle.dss.util.transform.MemberInterface;
import oracle.dss.util.transform.RowProjection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Query XML:
 * <pre>
 * &lt;query dataItems="SBA:Sales,SBA:Units"&gt;
 *   &lt;edge layers="SBA:Measures"/&gt;
 *   &lt;edge layers="SBA:Region,SBA:Year"/&gt;
 *   &lt;filter item="SBA:Region" values="East,West"/&gt;
 *   &lt;parameter name="region" item="SBA:Region" default="[East,West]" multiple="true"/&gt;
 *   &lt;drill item="SBA:Year" path="SBA:Quarter" target="2024"/&gt;
 * &lt;/query&gt;
 * </pre>
 * Edge 0 holds the columns, 1 the rows, 2 and on the pages. The measure layer's members are the
 * data items. Filters, parameter values and drills keep their item to some members; each drill
 * also puts its drill-to item right after its item. An edge's tuples are the nested member
 * combinations found among the remaining fact rows, in order of first appearance; a cell is the
 * sum of its measure over the rows matching its members (page edges at their first tuple).
 */
public class QueryClient implements Query
{
    private static final String MEASURES = "Measures";

    private QueryManager m_manager;
    private String m_measureDim = MMUtilities._makeUniqueID("SBA", MEASURES);
    private String[][] m_layout = new String[0][];
    private String[] m_dataItems = new String[0];
    private BaseDataFilter[] m_filters = new BaseDataFilter[0];
    private List<ItemValueParameter> m_parameters = new ArrayList<ItemValueParameter>();
    private ItemDrill[] m_drills = new ItemDrill[0];
    private boolean m_autoUpdate = true;
    private boolean m_pending = false;
    // the result, as of the last computation
    private String[][] m_resultLayout = new String[0][];
    private List<Map<String, String>> m_rows = new ArrayList<Map<String, String>>();
    private List<List<String[]>> m_tuples = new ArrayList<List<String[]>>();

    QueryClient(QueryManager manager)
    {
        m_manager = manager;
    }

    public void setXMLAsString(String xml) throws Exception
    {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        List<String[]> edges = new ArrayList<String[]>();
        List<BaseDataFilter> filters = new ArrayList<BaseDataFilter>();
        List<ItemDrill> drills = new ArrayList<ItemDrill>();
        m_parameters = new ArrayList<ItemValueParameter>();
        m_dataItems = split(root.getAttribute("dataItems"));
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (!(child instanceof Element))
            {
                continue;
            }
            Element elem = (Element)child;
            String tag = elem.getTagName().substring(elem.getTagName().indexOf(':') + 1);
            if ("edge".equals(tag))
            {
                edges.add(split(elem.getAttribute("layers")));
            }
            else if ("filter".equals(tag))
            {
                DataFilter filter = new DataFilter();
                filter.setItem(elem.getAttribute("item"));
                filter.setCmpOperator(4);
                filter.setCmpValues(new Vector<String>(Arrays.asList(split(elem.getAttribute("values")))));
                filters.add(filter);
            }
            else if ("parameter".equals(tag))
            {
                ItemValueParameter param = new ItemValueParameter();
                param.setName(elem.getAttribute("name"));
                param.setItem(elem.getAttribute("item"));
                param.setMultiple("true".equals(elem.getAttribute("multiple")));
                String text = elem.getAttribute("default");
                param.setDefaultValue(param.canAcceptMultipleValues() ? new Vector<String>(values(text)) : text);
                m_parameters.add(param);
            }
            else if ("drill".equals(tag))
            {
                drills.add(new ItemDrill(elem.getAttribute("item"), null, elem.getAttribute("path"),
                                         elem.getAttribute("target"), new BitSet()));
            }
        }
        m_layout = edges.toArray(new String[0][]);
        m_filters = filters.toArray(new BaseDataFilter[0]);
        m_drills = drills.toArray(new ItemDrill[0]);
        changed();
    }

    public String getXMLAsString()
    {
        StringBuilder xml = new StringBuilder("<query dataItems=\"").append(escape(String.join(",", m_dataItems))).append("\">");
        for (String[] edge : m_layout)
        {
            xml.append("<edge layers=\"").append(escape(String.join(",", edge))).append("\"/>");
        }
        for (BaseDataFilter filter : m_filters)
        {
            if (filter instanceof DataFilter)
            {
                xml.append("<filter item=\"").append(escape(((DataFilter)filter).getItem()))
                   .append("\" values=\"").append(escape(join(((DataFilter)filter).getCmpValues()))).append("\"/>");
            }
        }
        for (ItemValueParameter param : m_parameters)
        {
            Object value = param.getDefaultValue();
            xml.append("<parameter name=\"").append(escape(param.getName())).append("\" item=\"").append(escape(param.getItem()))
               .append("\" default=\"").append(escape(value instanceof Collection ? "[" + join((Collection)value) + "]" : String.valueOf(value)))
               .append("\" multiple=\"").append(param.canAcceptMultipleValues()).append("\"/>");
        }
        for (ItemDrill drill : m_drills)
        {
            xml.append("<drill item=\"").append(escape(drill.getItem())).append("\" path=\"").append(escape(drill.getDrillPath(0)))
               .append("\" target=\"").append(escape(drill.getDrillTarget(0))).append("\"/>");
        }
        return xml.append("</query>").toString();
    }

    private static String[] split(String text)
    {
        return text == null || text.isEmpty() ? new String[0] : text.split(",");
    }

    private static String join(Collection values)
    {
        List<String> texts = new ArrayList<String>();
        for (Object value : values == null ? new ArrayList<Object>() : values)
        {
            texts.add(String.valueOf(value));
        }
        return String.join(",", texts);
    }

    private static String escape(String text)
    {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A Vector's elements, or text where "[a,b]" and "a,b" mean a and b; null for null.
     */
    private static List<String> values(Object value)
    {
        if (value instanceof Collection)
        {
            List<String> values = new ArrayList<String>();
            for (Object v : (Collection)value)
            {
                values.add(String.valueOf(v));
            }
            return values;
        }
        if (value == null)
        {
            return null;
        }
        String text = value.toString().trim();
        if (text.startsWith("[") && text.endsWith("]"))
        {
            text = text.substring(1, text.length() - 1);
        }
        return DataUtils.parseDelimitedStringVector(text, ",", true);
    }

    public void refresh(int flags)
    {
        compute();
    }

    public boolean isAutoUpdate()
    {
        return m_autoUpdate;
    }

    /**
     * While off, changes wait; turning it on applies them.
     */
    public void setAutoUpdate(boolean autoUpdate)
    {
        m_autoUpdate = autoUpdate;
        if (autoUpdate && m_pending)
        {
            compute();
        }
    }

    private void changed()
    {
        if (m_autoUpdate)
        {
            compute();
        }
        else
        {
            m_pending = true;
        }
    }

    public String[][] getLayout()
    {
        return getLayout(null);
    }

    /**
     * "dimDisplayName" gives display names, "layerName" names, anything else unique IDs.
     */
    public String[][] getLayout(String type)
    {
        String[][] layout = new String[m_layout.length][];
        for (int e = 0; e < layout.length; e++)
        {
            layout[e] = new String[m_layout[e].length];
            for (int l = 0; l < layout[e].length; l++)
            {
                layout[e][l] = name(m_layout[e][l], type);
            }
        }
        return layout;
    }

    private String name(String id, String type)
    {
        if (!"dimDisplayName".equals(type) && !"layerName".equals(type))
        {
            return id;
        }
        if (id.equals(m_measureDim))
        {
            return MEASURES;
        }
        MDObject item = lookup(id);
        return item != null && "dimDisplayName".equals(type) ? item.getName() : MMUtilities._extractID(id);
    }

    private MDObject lookup(String id)
    {
        try
        {
            return getMDObject("Unique ID", id, "Item");
        }
        catch (MetadataManagerException e)
        {
            return null;
        }
    }

    public String getMeasureDim()
    {
        return m_measureDim;
    }

    public String getMeasureDim(String type)
    {
        return name(m_measureDim, type);
    }

    public String[] getDataItems()
    {
        return m_dataItems.clone();
    }

    /**
     * The layout's items other than the measure layer.
     */
    public String[] getItems()
    {
        List<String> items = new ArrayList<String>();
        for (String[] edge : m_layout)
        {
            for (String layer : edge)
            {
                if (!layer.equals(m_measureDim))
                {
                    items.add(layer);
                }
            }
        }
        return items.toArray(new String[0]);
    }

    public void initQuery(String[][] layout, String[] dataItems, String[] items)
    {
        m_layout = dimTree(layout).getLayout();
        m_dataItems = dataItems.clone();
        changed();
    }

    private static DimTree dimTree(String[][] layout)
    {
        return new DimTree(BaseNode.getNodeArray(layout, null, null), null);
    }

    public void layout(String[][] layout)
    {
        m_layout = dimTree(layout).getLayout();
        changed();
    }

    private int[] find(String layer)
    {
        int[] at = position(layer);
        if (at == null)
        {
            throw new IllegalArgumentException("No layer " + layer + " in the layout");
        }
        return at;
    }

    private int[] position(String layer)
    {
        for (int e = 0; e < m_layout.length; e++)
        {
            int l = Arrays.asList(m_layout[e]).indexOf(layer);
            if (l >= 0)
            {
                return new int[] {e, l};
            }
        }
        return null;
    }

    /**
     * Moves the source layer before (0) or after (1) the target layer.
     */
    public void pivot(String source, String target, int mode)
    {
        find(source);
        find(target);
        if (source.equals(target))
        {
            return;
        }
        removeLayer(source);
        int[] at = find(target);
        insert(source, at[0], at[1] + (mode == 1 ? 1 : 0));
        changed();
    }

    private void insert(String layer, int edge, int index)
    {
        List<String> layers = new ArrayList<String>(Arrays.asList(m_layout[edge]));
        layers.add(index, layer);
        m_layout[edge] = layers.toArray(new String[0]);
    }

    public void swap(String a, String b)
    {
        int[] at = find(a);
        int[] bt = find(b);
        m_layout[at[0]][at[1]] = b;
        m_layout[bt[0]][bt[1]] = a;
        changed();
    }

    private void removeLayer(String layer)
    {
        for (int e = 0; e < m_layout.length; e++)
        {
            List<String> edge = new ArrayList<String>(Arrays.asList(m_layout[e]));
            edge.remove(layer);
            m_layout[e] = edge.toArray(new String[0]);
        }
    }

    public QueryState getQueryState() throws CloneException
    {
        return new QueryState(m_dataItems.clone(), dimTree(m_layout), m_drills.clone());
    }

    public void setQueryState(QueryState state)
    {
        m_dataItems = state.getMeasures().clone();
        m_layout = state.getDimTree().getLayout();
        m_drills = state.getItemDrills() == null ? new ItemDrill[0] : state.getItemDrills().clone();
        changed();
    }

    public BaseDataFilter[] getDataFilters()
    {
        return m_filters.clone();
    }

    public void setDataFilters(BaseDataFilter[] filters)
    {
        m_filters = filters == null ? new BaseDataFilter[0] : filters.clone();
        changed();
    }

    public QueryEditor createQueryEditor()
    {
        return new QueryEditor(m_filters);
    }

    public void applyQueryEditor(QueryEditor editor, boolean apply) throws BIBaseException
    {
        setDataFilters(editor.getDataFilters(0));
    }

    public Parameter[] getParameters()
    {
        return m_parameters.toArray(new Parameter[0]);
    }

    public MDObject getMDObject(String property, String value, String type) throws MetadataManagerException
    {
        MetadataManager mm = m_manager.getMetadataManager();
        return mm == null ? null : mm.getMDObject(property, value, type);
    }

    private void compute()
    {
        m_pending = false;
        MetadataManager mm = m_manager.getMetadataManager();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (mm != null)
        {
            rows.addAll(mm.getRows());
        }
        Map<String, List<String>> drilled = new LinkedHashMap<String, List<String>>();
        for (ItemDrill drill : m_drills)
        {
            int[] at = position(drill.getItem());
            if (at != null && drill.getDrillPath(0) != null && position(drill.getDrillPath(0)) == null)
            {
                insert(drill.getDrillPath(0), at[0], at[1] + 1);
            }
            drilled.computeIfAbsent(drill.getItem(), k -> new ArrayList<String>()).add(drill.getDrillTarget(0));
        }
        for (Map.Entry<String, List<String>> entry : drilled.entrySet())
        {
            rows = keep(rows, entry.getKey(), entry.getValue());
        }
        for (BaseDataFilter filter : m_filters)
        {
            if (filter instanceof DataFilter && ((DataFilter)filter).getCmpOperator() == 4)
            {
                rows = keep(rows, ((DataFilter)filter).getItem(), values(((DataFilter)filter).getCmpValues()));
            }
        }
        ParameterValueManager pvm = m_manager.getParameterValueManager();
        for (ItemValueParameter param : m_parameters)
        {
            Object value = pvm == null ? null : pvm.getValue(param);
            rows = keep(rows, param.getItem(), values(value != null ? value : param.getDefaultValue()));
        }
        m_rows = rows;
        m_resultLayout = getLayout();
        m_tuples = new ArrayList<List<String[]>>();
        for (String[] edge : m_resultLayout)
        {
            m_tuples.add(tuples(Arrays.asList(edge)));
        }
    }

    /**
     * The rows whose member of the item (by unique ID or name) is one of the values; all rows where
     * there are no values.
     */
    private static List<Map<String, String>> keep(List<Map<String, String>> rows, String item, List<String> values)
    {
        if (item == null || values == null || values.isEmpty())
        {
            return rows;
        }
        List<Map<String, String>> kept = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows)
        {
            if (values.contains(row.get(MMUtilities._extractID(item))))
            {
                kept.add(row);
            }
        }
        return kept;
    }

    private List<String[]> tuples(List<String> layers)
    {
        List<String[]> tuples = new ArrayList<String[]>();
        nest(layers, 0, new String[layers.size()], m_rows, tuples);
        return tuples;
    }

    private void nest(List<String> layers, int i, String[] tuple, List<Map<String, String>> rows, List<String[]> tuples)
    {
        if (i == layers.size())
        {
            if (!rows.isEmpty() || i == 0)
            {
                tuples.add(tuple.clone());
            }
            return;
        }
        String layer = layers.get(i);
        boolean measure = layer.equals(m_measureDim);
        Set<String> members = new LinkedHashSet<String>();
        if (measure)
        {
            members.addAll(Arrays.asList(m_dataItems));
        }
        else
        {
            for (Map<String, String> row : rows)
            {
                if (row.get(MMUtilities._extractID(layer)) != null)
                {
                    members.add(row.get(MMUtilities._extractID(layer)));
                }
            }
        }
        for (String member : members)
        {
            tuple[i] = member;
            nest(layers, i + 1, tuple, measure ? rows : keep(rows, layer, Arrays.asList(member)), tuples);
        }
    }

    /**
     * The sum of the measure over the rows matching every member, null where none has a value.
     */
    private Object sum(String measure, Map<String, String> members)
    {
        if (measure == null)
        {
            return null;
        }
        MDObject item = lookup(measure);
        boolean integer = item instanceof MDItem && "Integer".equals(((MDItem)item).getStrPropertyValue("Data Type"));
        double total = 0;
        boolean found = false;
        for (Map<String, String> row : m_rows)
        {
            String value = row.get(MMUtilities._extractID(measure));
            if (value != null && row.entrySet().containsAll(members.entrySet()))
            {
                total += Double.parseDouble(value);
                found = true;
            }
        }
        return !found ? null : integer ? (Object)Integer.valueOf((int)total) : (Object)Double.valueOf(total);
    }

    private Object cell(int rowSlice, int columnSlice)
    {
        Map<String, String> members = new HashMap<String, String>();
        String measure = m_dataItems.length > 0 ? m_dataItems[0] : null;
        for (int e = 0; e < m_resultLayout.length; e++)
        {
            int slice = e == 0 ? columnSlice : e == 1 ? rowSlice : 0;
            if (m_resultLayout[e].length == 0)
            {
                continue;
            }
            if (slice < 0 || slice >= m_tuples.get(e).size())
            {
                return null;
            }
            for (int l = 0; l < m_resultLayout[e].length; l++)
            {
                String member = m_tuples.get(e).get(slice)[l];
                if (m_resultLayout[e][l].equals(m_measureDim))
                {
                    measure = member;
                }
                else
                {
                    members.put(MMUtilities._extractID(m_resultLayout[e][l]), member);
                }
            }
        }
        return sum(measure, members);
    }

    /**
     * The result as rows of its non-measure layers, flattened from the last edge to edge 0.
     */
    public RowProjection getProjection(String type)
    {
        List<String> flat = new ArrayList<String>();
        for (int e = m_resultLayout.length - 1; e >= 0; e--)
        {
            flat.addAll(Arrays.asList(m_resultLayout[e]));
        }
        int measureIndex = flat.indexOf(m_measureDim);
        flat.remove(m_measureDim);
        List<LayerInterface> layers = new ArrayList<LayerInterface>();
        for (String id : flat)
        {
            layers.add(new RowProjection.Layer(id, name(id, "layerName"), name(id, "dimDisplayName")));
        }
        List<MemberInterface> dataItems = new ArrayList<MemberInterface>();
        for (String id : m_dataItems)
        {
            dataItems.add(new RowProjection.Member(id, name(id, "dimDisplayName")));
        }
        List<MemberInterface[]> members = new ArrayList<MemberInterface[]>();
        List<Object[]> values = new ArrayList<Object[]>();
        for (String[] tuple : tuples(flat))
        {
            MemberInterface[] rowMembers = new MemberInterface[tuple.length];
            Map<String, String> where = new HashMap<String, String>();
            for (int l = 0; l < tuple.length; l++)
            {
                rowMembers[l] = new RowProjection.Member(tuple[l], tuple[l]);
                where.put(MMUtilities._extractID(flat.get(l)), tuple[l]);
            }
            Object[] rowValues = new Object[m_dataItems.length];
            for (int d = 0; d < rowValues.length; d++)
            {
                rowValues[d] = sum(m_dataItems[d], where);
            }
            members.add(rowMembers);
            values.add(rowValues);
        }
        return new RowProjection(layers, measureIndex, new RowProjection.Layer(m_measureDim, MEASURES, MEASURES),
                                 dataItems, members, values);
    }

    public DataDirector createCubeDataDirector()
    {
        return new DataDirector()
        {
            public DataAccess getDataAccess()
            {
                return new DataAccess()
                {
                    protected List<List<String[]>> getTuples()
                    {
                        return m_tuples;
                    }

                    protected String[][] getLayout()
                    {
                        return m_resultLayout;
                    }

                    public Object getValue(int rowSlice, int columnSlice, String type)
                    {
                        return cell(rowSlice, columnSlice);
                    }
                };
            }

            public boolean drill(int edge, int layer, int slice, int flags)
            {
                return toggleDrill(edge, layer, slice);
            }
        };
    }

    /**
     * Drills the member to its item's first drill-down path, or takes that drill back.
     */
    private boolean toggleDrill(int edge, int layer, int slice)
    {
        String item = m_resultLayout[edge][layer];
        String member = m_tuples.get(edge).get(slice)[layer];
        MDObject object = lookup(item);
        if (!(object instanceof MDItem) || ((MDItem)object).getDrillDownPaths().isEmpty())
        {
            return false;
        }
        String path = ((MDItem)((MDItem)object).getDrillDownPaths().get(0)).getUniqueID();
        List<ItemDrill> drills = new ArrayList<ItemDrill>(Arrays.asList(m_drills));
        if (drills.removeIf(d -> d.getItem().equals(item) && member.equals(d.getDrillTarget(0))))
        {
            if (drills.stream().noneMatch(d -> path.equals(d.getDrillPath(0))))
            {
                removeLayer(path);
            }
        }
        else
        {
            drills.add(new ItemDrill(item, null, path, member, new BitSet()));
        }
        m_drills = drills.toArray(new ItemDrill[0]);
        changed();
        return true;
    }
}
