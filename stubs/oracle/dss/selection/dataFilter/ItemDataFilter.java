// Stand-in for the BI client's filter on one item.
package oracle.dss.selection.dataFilter;

public class ItemDataFilter extends BaseDataFilter
{
    private String m_item;

    public String getItem()
    {
        return m_item;
    }

    public void setItem(String item)
    {
        m_item = item;
    }
}
