// Stand-in for the BI client's query editor: a copy of a query's data filters, edited, then applied to the query.
package oracle.dss.datautil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dss.selection.dataFilter.BaseDataFilter;

public class QueryEditor
{
    private List<BaseDataFilter> m_filters;

    public QueryEditor(BaseDataFilter[] filters)
    {
        m_filters = new ArrayList<BaseDataFilter>(Arrays.asList(filters));
    }

    public BaseDataFilter[] getDataFilters(int edge)
    {
        return m_filters.toArray(new BaseDataFilter[0]);
    }

    public void setDataFilters(BaseDataFilter[] filters, int edge) throws QueryEditorException
    {
        m_filters = new ArrayList<BaseDataFilter>(Arrays.asList(filters));
    }

    public void addDataFilter(BaseDataFilter filter, int edge) throws QueryEditorException
    {
        m_filters.add(filter);
    }
}
