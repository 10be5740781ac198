// Stand-in for the BI client's transform error.
package oracle.dss.util.transform;

import oracle.dss.util.BIBaseException;

public class TransformException extends BIBaseException
{
    public TransformException(String message)
    {
        super(message);
    }
}
