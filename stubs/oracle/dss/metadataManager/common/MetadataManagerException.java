// Stand-in for the BI client's metadata error: raised where the server data can't be read.
package oracle.dss.metadataManager.common;

import oracle.dss.util.BIBaseException;

public class MetadataManagerException extends BIBaseException
{
    public MetadataManagerException(String message)
    {
        super(message);
    }
}
