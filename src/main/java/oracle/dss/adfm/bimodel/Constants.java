/*
 * Shared string keys for the BI model: factory type names, node property names and map keys.
 */
package oracle.dss.adfm.bimodel;

public class Constants
{
    public static final String LOCATION = "location";

    public static final String CONTAINER = "Container";

    /**
     * ITEM_LIST_MODEL and ATTRIBUTE_MAP are returned by their factories' getType, so
     * FactoryManager matches node types against them.
     */
    public static final String ITEM_LIST_MODEL = "ItemListModel";

    public static final String MEASURE_LIST_MODEL = "MeasureListModel";

    public static final String QUERY_MODEL = "QueryModel";

    public static final String MDCALC = "MDCALC";

    public static final String ATTRIBUTE_MAP = "AttributeMap";

    // relevant query booleans
    public static final String CUBE_QUERY = "isCubeQuery";

    public static final String GENERAL = "General";

    public static final String MODEL_PATH_SEPARATOR = "/";

    public static final String ID = "ID";

    public static final String LABEL = "Label";

    /**
     * Used both as the node property that carries a query's rowset flag and as the key
     * BIAppModel.get reads a rowset model's data with.
     */
    public static final String ROWSET = "rowset";

    public static final String ROWSET_INTERFACES = "rowsetUseInterfaces";

}
