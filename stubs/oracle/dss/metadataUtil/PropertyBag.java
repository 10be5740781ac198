// Stand-in for the BI client's property bag: the named values that a metadata look-up matches.
package oracle.dss.metadataUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyBag
{
    private Map<String, String> m_values = new LinkedHashMap<String, String>();

    public void setStrPropertyValue(String name, String value)
    {
        m_values.put(name, value);
    }

    public String getStrPropertyValue(String name)
    {
        return m_values.get(name);
    }
}
