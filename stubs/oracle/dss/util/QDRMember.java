// Stand-in for the BI client's QDR member: a member value with its kind.
package oracle.dss.util;

public class QDRMember
{
    private int m_type;
    private Object m_data;

    public QDRMember(int type, Object data)
    {
        m_type = type;
        m_data = data;
    }

    public Object getData()
    {
        return m_data;
    }
}
