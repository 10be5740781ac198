// Stand-in for the BI client's tree node: one member of one layer, with its children and, on the last layer, its data.
package oracle.dss.util.transform;

import java.util.ArrayList;
import java.util.List;

public class TreeNode
{
    private LayerInterface m_layer;
    private MemberInterface m_member;
    private TreeNode m_parent;
    private List<TreeNode> m_children = new ArrayList<TreeNode>();
    private Object m_data;

    public TreeNode(TreeNode parent, LayerInterface layer, MemberInterface member)
    {
        m_parent = parent;
        m_layer = layer;
        m_member = member;
        if (parent != null)
        {
            parent.m_children.add(this);
        }
    }

    public LayerInterface getLayer()
    {
        return m_layer;
    }

    public MemberInterface getMember()
    {
        return m_member;
    }

    public TreeNode getParent()
    {
        return m_parent;
    }

    public TreeNode getFirstChild()
    {
        return m_children.isEmpty() ? null : m_children.get(0);
    }

    public TreeNode getNextSibling()
    {
        if (m_parent == null)
        {
            return null;
        }
        int next = m_parent.m_children.indexOf(this) + 1;
        return next < m_parent.m_children.size() ? m_parent.m_children.get(next) : null;
    }

    List<TreeNode> getChildren()
    {
        return m_children;
    }

    Object getData()
    {
        return m_data;
    }

    void setData(Object data)
    {
        m_data = data;
    }
}
