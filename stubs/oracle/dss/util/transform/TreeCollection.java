// Stand-in for the BI client's tree collection: the records of a node and its siblings.
package oracle.dss.util.transform;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeCollection extends AbstractCollection<TreeRecord>
{
    private TreeNode m_first;
    private TreeFromRowImpl m_projection;
    private Object m_nullValue;
    private TreeMapper m_mapper;

    public TreeCollection(TreeNode first, TreeFromRowImpl projection, Object nullValue)
    {
        this(first, projection, nullValue, null);
    }

    public TreeCollection(TreeNode first, TreeFromRowImpl projection, Object nullValue, TreeMapper mapper)
    {
        m_first = first;
        m_projection = projection;
        m_nullValue = nullValue;
        m_mapper = mapper;
    }

    public void setTreeMapper(TreeMapper mapper)
    {
        m_mapper = mapper;
    }

    TreeMapper getTreeMapper()
    {
        return m_mapper;
    }

    /**
     * The records of the children of the node, read the same way as this collection's.
     */
    TreeCollection children(TreeNode node)
    {
        return new TreeCollection(node.getFirstChild(), m_projection, m_nullValue, m_mapper);
    }

    Object getNullValue()
    {
        return m_nullValue;
    }

    private List<TreeRecord> records()
    {
        List<TreeRecord> records = new ArrayList<TreeRecord>();
        for (TreeNode node = m_first; node != null; node = node.getNextSibling())
        {
            records.add(new TreeRecord(node, this));
        }
        return records;
    }

    public Iterator<TreeRecord> iterator()
    {
        return records().iterator();
    }

    public int size()
    {
        return records().size();
    }
}
