// Stand-in for the BI client's rowset record: one row read by column or interface attribute name.
package oracle.dss.util.transform;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RowsetRecord extends AbstractMap<String, Object>
{
    private RowsetCollection m_collection;
    private int m_row;

    RowsetRecord(RowsetCollection collection, int row)
    {
        m_collection = collection;
        m_row = row;
    }

    public RowsetCollection getCollection()
    {
        return m_collection;
    }

    public Object get(Object name)
    {
        return m_collection.getValue(m_row, (String)name);
    }

    public Set<Map.Entry<String, Object>> entrySet()
    {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (String name : m_collection.getNames())
        {
            values.put(name, get(name));
        }
        return values.entrySet();
    }
}
