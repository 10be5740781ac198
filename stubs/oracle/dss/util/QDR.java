// Stand-in for the BI client's qualified data reference: layer unique IDs paired with member values.
package oracle.dss.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class QDR
{
    private Map<String, Object> m_pairs = new LinkedHashMap<String, Object>();

    public void addDimMemberPair(String dim, String member)
    {
        m_pairs.put(dim, member);
    }

    public void addDimMemberPair(String dim, QDRMember member)
    {
        m_pairs.put(dim, member.getData());
    }

    /**
     * The member value of each layer, in the order added.
     */
    public Map<String, Object> getPairs()
    {
        return m_pairs;
    }
}
