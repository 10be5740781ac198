// Stand-in for the BI client's tree record: a node read by attribute name, its children under the next layer's accessor.
package oracle.dss.util.transform;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.dss.datautil.gui.Utils;

/**
 * Reads "ID" (the member's value), "Label", "layerInterface" and "memberInterface" through the
 * collection's tree mapper, "dataValue" on the last layer, and the next layer's accessor (its
 * display name as an identifier) as the children's collection.
 */
public class TreeRecord extends AbstractMap<String, Object>
{
    private TreeNode m_node;
    private TreeCollection m_collection;

    TreeRecord(TreeNode node, TreeCollection collection)
    {
        m_node = node;
        m_collection = collection;
    }

    public MemberInterface getMember()
    {
        TreeMapper mapper = m_collection.getTreeMapper();
        return mapper == null ? m_node.getMember() : mapper.getMember(m_node);
    }

    private LayerInterface getLayer(TreeNode node) throws TransformException
    {
        TreeMapper mapper = m_collection.getTreeMapper();
        return mapper == null ? node.getLayer() : mapper.getLayer(node);
    }

    public Set<Map.Entry<String, Object>> entrySet()
    {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        try
        {
            values.put("ID", getMember().getValue());
            values.put("Label", getMember().getLabel());
            values.put("layerInterface", getLayer(m_node));
            values.put("memberInterface", getMember());
            TreeNode child = m_node.getFirstChild();
            if (child == null)
            {
                values.put("dataValue", m_node.getData() == null ? m_collection.getNullValue() : m_node.getData());
            }
            else
            {
                values.put(Utils.makeJavaIdentifier(getLayer(child).getValue(), null), m_collection.children(m_node));
            }
        }
        catch (TransformException e)
        {
            throw new IllegalStateException(e);
        }
        return values.entrySet();
    }
}
