// Stand-in for the BI client's query editor error.
package oracle.dss.datautil;

import oracle.dss.util.BIBaseException;

public class QueryEditorException extends BIBaseException
{
    public QueryEditorException(String message)
    {
        super(message);
    }
}
