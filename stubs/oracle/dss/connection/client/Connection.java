// Stand-in for the BI client's connection: the driver type and the properties that name the server data.
package oracle.dss.connection.client;

import java.util.HashMap;
import java.util.Map;

import oracle.dss.connection.common.BISession;

public class Connection
{
    private BISession m_session;
    private String m_driverType;
    private Map<String, String> m_properties = new HashMap<String, String>();

    public void setSession(BISession session)
    {
        m_session = session;
    }

    public void setDriverType(String driverType)
    {
        m_driverType = driverType;
    }

    public String getDriverType()
    {
        return m_driverType;
    }

    public void setProperty(String name, String value)
    {
        m_properties.put(name, value);
    }

    public String getProperty(String name)
    {
        return m_properties.get(name);
    }
}
