// Stand-in for the host framework's cube data control: pivot, drill and filter a query by its ID.
package oracle.adf.model.cube;

import java.util.Map;

import oracle.dss.selection.dataFilter.BaseDataFilter;

public interface CubicDataControl
{
    /** A query's layout and drills, as staged by prepare and reported by the STATE property. */
    class State
    {
        public String[][] layout;
        public String[][] originalBindingLayout;
        public Map<String, Object> drillPairs;
        public int[] aggTypes;
        public String measureLayer;
    }

    enum AggType
    {
        SUM,
        AVERAGE
    }

    enum Property
    {
        SUPPORTED_DATAMAP,
        SUPPORTED_METADATAMAP,
        SUPPORTED_LAYERMETADATAMAP,
        REPEATS,
        STATE
    }

    void setDataFilters(String queryID, String bindingID, BaseDataFilter[] dataFilters);

    BaseDataFilter[] getDataFilters(String queryID, String bindingID);

    boolean prepare(String queryID, String bindingID, State state);

    int execute(String queryID, String bindingID);

    Object getAggregate(String queryID, String bindingID, AggType aggType, Map qdr);

    Object getProperty(String queryID, String bindingID, Property property, Object data);

    void refresh(String queryID, String bindingID);

    boolean pivot(String queryID, String bindingID, String sourceLayerName, String targetLayerName,
                  int flags);

    String[] getValidPivotTargets(String queryID, String bindingID, String sourceLayerName);

    boolean drill(String queryID, String bindingID, String[] layerNames, String[] members, int flags);
}
