// Stand-in for the BI client's item: a dimension, measure or calculation with its data type and drill paths.
package oracle.dss.metadataManager.common;

import java.util.Vector;

import oracle.dss.metadataUtil.Property;

public class MDItem extends MDObject
{
    private Vector<MDItem> m_drillDownPaths = new Vector<MDItem>();

    public MDItem(String uniqueID, String name, String datasource, MDObject parent, String objectType, String dataType)
    {
        super(uniqueID, name, datasource, parent, objectType);
        setProperty("Data Type", dataType, 0, 0);
    }

    public String getStrPropertyValue(String name)
    {
        Property prop = getProperty(name);
        return prop == null || prop.getObjValue() == null ? null : prop.getObjValue().toString();
    }

    public Vector getDrillDownPaths()
    {
        return m_drillDownPaths;
    }
}
