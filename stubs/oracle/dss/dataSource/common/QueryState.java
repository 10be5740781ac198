// Stand-in for the BI client's query state: a copy of a query's measures, layout and drills.
package oracle.dss.dataSource.common;

import oracle.dss.selection.drill.ItemDrill;

public class QueryState
{
    private String[] m_measures;
    private DimTree m_dimTree;
    private ItemDrill[] m_itemDrills;

    public QueryState(String[] measures, DimTree dimTree, ItemDrill[] itemDrills)
    {
        m_measures = measures;
        m_dimTree = dimTree;
        m_itemDrills = itemDrills;
    }

    public String[] getMeasures()
    {
        return m_measures;
    }

    public DimTree getDimTree()
    {
        return m_dimTree;
    }

    public void setDimTree(DimTree dimTree)
    {
        m_dimTree = dimTree;
    }

    public ItemDrill[] getItemDrills()
    {
        return m_itemDrills;
    }

    public void setItemDrills(ItemDrill[] itemDrills)
    {
        m_itemDrills = itemDrills;
    }
}
