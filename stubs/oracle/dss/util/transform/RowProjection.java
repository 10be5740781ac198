// Stand-in for the BI client's row projection: a query result as rows of its non-measure layers.
package oracle.dss.util.transform;

import java.util.List;

/**
 * The layers are flattened from the last edge to edge 0, each edge's layers in order; the measure
 * layer is left out of the rows and its place kept. Each row holds one member per layer and one
 * data value per data item.
 */
public class RowProjection
{
    private List<LayerInterface> m_layers;
    private int m_measureIndex;
    private LayerInterface m_measureLayer;
    private List<MemberInterface> m_dataItems;
    private List<MemberInterface[]> m_members;
    private List<Object[]> m_values;

    public RowProjection(List<LayerInterface> layers, int measureIndex, LayerInterface measureLayer,
                         List<MemberInterface> dataItems, List<MemberInterface[]> members, List<Object[]> values)
    {
        m_layers = layers;
        m_measureIndex = measureIndex;
        m_measureLayer = measureLayer;
        m_dataItems = dataItems;
        m_members = members;
        m_values = values;
    }

    public int getLayerCount()
    {
        return m_layers.size();
    }

    public LayerInterface getLayer(int layer)
    {
        return m_layers.get(layer);
    }

    /**
     * The layer whose display name is the column, null for a data item's column.
     */
    public LayerInterface getLayer(String column)
    {
        for (LayerInterface layer : m_layers)
        {
            if (((Layer)layer).m_displayName.equals(column))
            {
                return layer;
            }
        }
        return null;
    }

    /**
     * Where the measure layer stands among the flattened layers, -1 where the layout has none.
     */
    public int getMeasureIndex()
    {
        return m_measureIndex;
    }

    public LayerInterface getMeasureLayer()
    {
        return m_measureLayer;
    }

    public List<MemberInterface> getDataItems()
    {
        return m_dataItems;
    }

    public int getRowCount()
    {
        return m_members.size();
    }

    public MemberInterface getMember(int row, int layer)
    {
        return m_members.get(row)[layer];
    }

    public Object getValue(int row, int dataItem)
    {
        return m_values.get(row)[dataItem];
    }

    /**
     * A layer of the projection: its unique ID, name and display name.
     */
    public static class Layer implements LayerInterface
    {
        private String m_id;
        private String m_name;
        private String m_displayName;

        public Layer(String id, String name, String displayName)
        {
            m_id = id;
            m_name = name;
            m_displayName = displayName;
        }

        public String getId()
        {
            return m_id;
        }

        public String getValue()
        {
            return m_displayName;
        }

        public Object getMetadata(String type)
        {
            return "layerName".equals(type) ? m_name : "layerLabel".equals(type) ? m_displayName : null;
        }
    }

    /**
     * A member of a layer: its value and its label.
     */
    public static class Member implements MemberInterface
    {
        private Object m_value;
        private String m_label;

        public Member(Object value, String label)
        {
            m_value = value;
            m_label = label;
        }

        public Object getValue()
        {
            return m_value;
        }

        public String getLabel()
        {
            return m_label;
        }
    }
}
