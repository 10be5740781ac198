// Stand-in for the BI client's rowset collection: a row projection as a list of records, one column per layer and data item.
package oracle.dss.util.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RowsetCollection extends ArrayList<RowsetRecord>
{
    protected RowProjection m_projection;
    /**
     * Column name -> the name its records answer to; null where no column is renamed.
     */
    protected Map m_map;
    private Map<String, Map<String, String>> m_interfaceAttrMap;

    public RowsetCollection(RowProjection projection, String columnType)
    {
        m_projection = projection;
        for (int row = 0; row < projection.getRowCount(); row++)
        {
            add(new RowsetRecord(this, row));
        }
    }

    /**
     * The layers' display names, then the data items' display names.
     */
    public String[] getColumns()
    {
        List<String> columns = new ArrayList<String>();
        for (int l = 0; l < m_projection.getLayerCount(); l++)
        {
            columns.add(((RowProjection.Layer)m_projection.getLayer(l)).getValue());
        }
        for (MemberInterface item : m_projection.getDataItems())
        {
            columns.add(item.getLabel());
        }
        return columns.toArray(new String[0]);
    }

    public boolean isDataItem(String column)
    {
        return m_projection.getLayer(column) == null;
    }

    public void setColumnMap(Map map)
    {
        m_map = map;
    }

    /**
     * Column identifier -> (interface class name -> attribute name).
     */
    public void setInterfaceAttrMap(Map map)
    {
        m_interfaceAttrMap = map;
    }

    protected LayerInterface getLayer(String column)
    {
        return m_projection.getLayer(column);
    }

    private String mapped(String column)
    {
        return m_map != null && m_map.get(column) != null ? (String)m_map.get(column) : column;
    }

    /**
     * The value a record of the row gives for the attribute name, null where none.
     */
    Object getValue(int row, String name)
    {
        String[] columns = getColumns();
        for (int c = 0; c < columns.length; c++)
        {
            String mapped = mapped(columns[c]);
            boolean layer = c < m_projection.getLayerCount();
            if (mapped.equals(name))
            {
                return layer ? m_projection.getMember(row, c).getValue() : m_projection.getValue(row, c - m_projection.getLayerCount());
            }
            Map<String, String> attrs = m_interfaceAttrMap == null ? null : m_interfaceAttrMap.get(mapped);
            if (layer && attrs != null && name.equals(attrs.get(LayerInterface.class.getName())))
            {
                return getLayer(columns[c]);
            }
            if (layer && attrs != null && name.equals(attrs.get(MemberInterface.class.getName())))
            {
                return m_projection.getMember(row, c);
            }
        }
        return null;
    }

    /**
     * Every attribute name a record answers to.
     */
    List<String> getNames()
    {
        List<String> names = new ArrayList<String>();
        for (String column : getColumns())
        {
            String mapped = mapped(column);
            names.add(mapped);
            Map<String, String> attrs = m_interfaceAttrMap == null ? null : m_interfaceAttrMap.get(mapped);
            if (attrs != null && !isDataItem(column))
            {
                names.addAll(attrs.values());
            }
        }
        return names;
    }
}
