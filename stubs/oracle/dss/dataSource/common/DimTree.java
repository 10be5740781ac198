// Stand-in for the BI client's dimension tree: a query layout as one node of layer IDs per edge.
package oracle.dss.dataSource.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dss.util.transform.BaseNode;

public class DimTree
{
    private BaseNode[] m_edges;

    public DimTree(BaseNode[] edges, Object options)
    {
        m_edges = edges;
    }

    public String[][] getLayout()
    {
        String[][] layout = new String[m_edges.length][];
        for (int e = 0; e < layout.length; e++)
        {
            layout[e] = m_edges[e].getLayers().clone();
        }
        return layout;
    }

    public String toString()
    {
        List<String> edges = new ArrayList<String>();
        for (String[] edge : getLayout())
        {
            edges.add(Arrays.toString(edge));
        }
        return edges.toString();
    }
}
