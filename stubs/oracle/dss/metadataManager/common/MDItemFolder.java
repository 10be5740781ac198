// Stand-in for the BI client's item folder: the items of one server data source.
package oracle.dss.metadataManager.common;

import java.util.ArrayList;
import java.util.List;

public class MDItemFolder extends MDObject
{
    private List<MDItem> m_items = new ArrayList<MDItem>();

    public MDItemFolder(String uniqueID, String name, String datasource)
    {
        super(uniqueID, name, datasource, null, "Folder");
    }

    public void addItem(MDItem item)
    {
        m_items.add(item);
    }

    public MDItem[] getItems()
    {
        return m_items.toArray(new MDItem[0]);
    }
}
