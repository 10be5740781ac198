// Stand-in for the BI client's error raised on metadata a query can't use.
package oracle.dss.dataSource.common;

import oracle.dss.util.BIBaseException;

public class InvalidMetadataException extends BIBaseException
{
    public InvalidMetadataException(String message)
    {
        super(message);
    }
}
