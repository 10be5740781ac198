// Stand-in for the BI client's query rowset collection: a rowset collection over a query's projection.
package oracle.dss.dataSource.client;

import oracle.dss.util.transform.RowProjection;
import oracle.dss.util.transform.RowsetCollection;

public class QueryRowsetCollection extends RowsetCollection
{
    public QueryRowsetCollection(RowProjection projection, String columnType)
    {
        super(projection, columnType);
    }
}
