// Stand-in for the BI client's unique ID helpers: an ID is the driver type and the name, joined by ':'.
package oracle.dss.metadataManager.common;

public class MMUtilities
{
    public static String _makeUniqueID(String driverType, String name)
    {
        return driverType + ":" + name;
    }

    public static String _getDriverType(String id)
    {
        int sep = id == null ? -1 : id.indexOf(':');
        return sep < 0 ? null : id.substring(0, sep);
    }

    public static String _extractID(String id)
    {
        int sep = id == null ? -1 : id.indexOf(':');
        return sep < 0 ? id : id.substring(sep + 1);
    }
}
