// Stand-in for the BI client's layout node: the layer IDs of one edge.
package oracle.dss.util.transform;

import java.util.List;

public class BaseNode
{
    private String[] m_layers;

    public BaseNode(String[] layers)
    {
        m_layers = layers;
    }

    public String[] getLayers()
    {
        return m_layers;
    }

    public static BaseNode[] getNodeArray(String[][] layout, boolean[][] flags, List[][] extra)
    {
        BaseNode[] nodes = new BaseNode[layout.length];
        for (int e = 0; e < layout.length; e++)
        {
            nodes[e] = new BaseNode(layout[e] == null ? new String[0] : layout[e].clone());
        }
        return nodes;
    }
}
