// Stand-in for the BI client's data filter base.
package oracle.dss.selection.dataFilter;

public class BaseDataFilter implements Cloneable
{
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
