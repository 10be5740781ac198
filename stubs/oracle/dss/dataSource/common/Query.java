// Stand-in for the BI client's query type: what the project reads through it (QueryClient implements it).
package oracle.dss.dataSource.common;

import oracle.dss.util.parameters.Parameter;

public interface Query
{
    QueryState getQueryState() throws CloneException;

    String[] getDataItems();

    String[][] getLayout(String type);

    Parameter[] getParameters();
}
