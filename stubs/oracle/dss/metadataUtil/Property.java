// Stand-in for the BI client's metadata property: a named value kept on a metadata object.
package oracle.dss.metadataUtil;

public class Property
{
    private String m_name;
    private Object m_value;

    public Property(String name, Object value)
    {
        m_name = name;
        m_value = value;
    }

    public Object getObjValue()
    {
        return m_value;
    }
}
