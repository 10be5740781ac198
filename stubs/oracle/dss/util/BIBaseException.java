// Stand-in for the BI client's base checked exception.
package oracle.dss.util;

public class BIBaseException extends Exception
{
    public BIBaseException(String message)
    {
        super(message);
    }
}
