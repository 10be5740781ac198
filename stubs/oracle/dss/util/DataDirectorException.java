// Stand-in for the BI client's data director error.
package oracle.dss.util;

public class DataDirectorException extends BIBaseException
{
    public DataDirectorException(String message)
    {
        super(message);
    }
}
