// Stand-in for the BI client's metadata object: an ID, a name, its source, its folder and its properties.
package oracle.dss.metadataManager.common;

import java.util.HashMap;
import java.util.Map;

import oracle.dss.metadataUtil.Property;

public class MDObject
{
    protected String m_uniqueID;
    protected String m_name;
    protected String m_datasource;
    protected MDObject m_parent;
    protected String m_objectType;
    private Map<String, Property> m_properties = new HashMap<String, Property>();

    public MDObject(String uniqueID, String name, String datasource, MDObject parent, String objectType)
    {
        m_uniqueID = uniqueID;
        m_name = name;
        m_datasource = datasource;
        m_parent = parent;
        m_objectType = objectType;
    }

    public String getUniqueID()
    {
        return m_uniqueID;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDatasource()
    {
        return m_datasource;
    }

    public MDObject getParent()
    {
        return m_parent;
    }

    /**
     * "Object" matches anything, "Item" any item; other types match the object's own type.
     */
    public boolean isOfType(String type)
    {
        return "Object".equals(type) || ("Item".equals(type) && this instanceof MDItem) || type.equals(m_objectType);
    }

    public Property getProperty(String name)
    {
        return m_properties.get(name);
    }

    public void setProperty(String name, Object value, int flags, int scope)
    {
        m_properties.put(name, new Property(name, value));
    }
}
