// Stand-in for the BI client's tree transform: a row projection as a node tree, the measure layer at its place.
package oracle.dss.util.transform;

import java.util.HashMap;
import java.util.Map;

import oracle.dss.util.QDR;

public class TreeFromRowImpl
{
    private RowProjection m_projection;
    private TreeNode m_root = new TreeNode(null, null, null);

    public TreeFromRowImpl(RowProjection projection, Object options, String type)
    {
        m_projection = projection;
        for (int row = 0; row < projection.getRowCount(); row++)
        {
            add(m_root, row, 0, -1);
        }
    }

    private int levelCount()
    {
        return m_projection.getLayerCount() + (m_projection.getMeasureIndex() < 0 ? 0 : 1);
    }

    private void add(TreeNode parent, int row, int level, int dataItem)
    {
        int measureIndex = m_projection.getMeasureIndex();
        if (level == levelCount())
        {
            parent.setData(m_projection.getDataItems().isEmpty() ? null : m_projection.getValue(row, Math.max(dataItem, 0)));
        }
        else if (level == measureIndex)
        {
            for (int i = 0; i < m_projection.getDataItems().size(); i++)
            {
                add(child(parent, m_projection.getMeasureLayer(), m_projection.getDataItems().get(i)), row, level + 1, i);
            }
        }
        else
        {
            int layer = measureIndex < 0 || level < measureIndex ? level : level - 1;
            add(child(parent, m_projection.getLayer(layer), m_projection.getMember(row, layer)), row, level + 1, dataItem);
        }
    }

    private TreeNode child(TreeNode parent, LayerInterface layer, MemberInterface member)
    {
        for (TreeNode node : parent.getChildren())
        {
            if (node.getMember().getValue().equals(member.getValue()))
            {
                return node;
            }
        }
        return new TreeNode(parent, layer, member);
    }

    /**
     * The root: a node with no layer, whose children are the first layer's members.
     */
    public TreeNode getNodeTree()
    {
        return m_root;
    }

    /**
     * True where a member of the layer (by display name or name) stands under more than one parent.
     */
    public boolean repeats(String layer)
    {
        return repeats(m_root, layer, new HashMap<Object, TreeNode>());
    }

    private boolean repeats(TreeNode node, String layer, Map<Object, TreeNode> parents)
    {
        for (TreeNode child : node.getChildren())
        {
            RowProjection.Layer childLayer = (RowProjection.Layer)child.getLayer();
            if (layer.equals(childLayer.getValue()) || layer.equals(childLayer.getMetadata("layerName")))
            {
                TreeNode other = parents.put(child.getMember().getValue(), node);
                if (other != null && other != node)
                {
                    return true;
                }
            }
            else if (repeats(child, layer, parents))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The data value at the leaf whose path matches every layer of the QDR (by unique ID), null where none.
     */
    public Object getData(QDR qdr)
    {
        TreeNode node = m_root;
        while (node != null && node.getFirstChild() != null)
        {
            TreeNode match = null;
            for (TreeNode child : node.getChildren())
            {
                Object member = qdr.getPairs().get(((RowProjection.Layer)child.getLayer()).getId());
                if (member != null && member.equals(child.getMember().getValue()))
                {
                    match = child;
                }
            }
            node = match;
        }
        return node == null ? null : node.getData();
    }
}
