// Stand-in for the BI client's member filter: operator 4 keeps the item to the values.
package oracle.dss.selection.dataFilter;

import java.util.Vector;

public class DataFilter extends ItemDataFilter
{
    private int m_cmpOperator;
    private Vector m_cmpValues;

    public int getCmpOperator()
    {
        return m_cmpOperator;
    }

    public void setCmpOperator(int operator)
    {
        m_cmpOperator = operator;
    }

    public Vector getCmpValues()
    {
        return m_cmpValues;
    }

    public void setCmpValues(Vector values)
    {
        m_cmpValues = values;
    }
}
