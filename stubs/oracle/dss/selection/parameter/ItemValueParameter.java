// Stand-in for the BI client's item value parameter: a named value that keeps its item to some members.
package oracle.dss.selection.parameter;

import oracle.dss.util.parameters.Parameter;

public class ItemValueParameter implements Parameter
{
    private String m_name;
    private Object m_defaultValue;
    private String m_item;
    private boolean m_multiple;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public Object getDefaultValue()
    {
        return m_defaultValue;
    }

    public void setDefaultValue(Object value)
    {
        m_defaultValue = value;
    }

    public String getItem()
    {
        return m_item;
    }

    public void setItem(String item)
    {
        m_item = item;
    }

    public boolean canAcceptMultipleValues()
    {
        return m_multiple;
    }

    public void setMultiple(boolean multiple)
    {
        m_multiple = multiple;
    }
}
