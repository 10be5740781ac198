// Stand-in for the BI client's item drill: an item drilled at one member to the item of its drill path.
package oracle.dss.selection.drill;

import java.util.BitSet;

public class ItemDrill
{
    private String m_item;
    private String m_hierarchy;
    private String m_drillPath;
    private String m_target;
    private BitSet m_flags;

    public ItemDrill(String item, String hierarchy, String drillPath, String target, BitSet flags)
    {
        m_item = item;
        m_hierarchy = hierarchy;
        m_drillPath = drillPath;
        m_target = target;
        m_flags = flags;
    }

    public String getItem()
    {
        return m_item;
    }

    public int getDrillCount()
    {
        return 1;
    }

    public String getDrillTarget(int i)
    {
        return m_target;
    }

    public String getDrillPath(int i)
    {
        return m_drillPath;
    }
}
