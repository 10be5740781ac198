// Stand-in for the BI client's error raised where a query state can't be copied.
package oracle.dss.dataSource.common;

import oracle.dss.util.BIBaseException;

public class CloneException extends BIBaseException
{
    public CloneException(String message)
    {
        super(message);
    }
}
