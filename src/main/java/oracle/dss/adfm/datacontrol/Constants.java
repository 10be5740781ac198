/*
 * Holds string names for binding types, chart edges and list items, plus one XML namespace; every
 * member is static and read through the class.
 */
package oracle.dss.adfm.datacontrol;

public class Constants
{
  public Constants()
  {
  }
  /**
   * These fields are static but not final, so any code can reassign them at runtime and all
   * readers see the change.
   */
  public static String BINameSpace = "http://xmlns.oracle.com/bibeans/datacontrol";
  public static String GRAPH_CONTROL_BINDING = "graphControlBinding";
  public static String NON_BI_GRAPH_CONTROL_BINDING = "graphDataBinding";
  public static String QUERY_EXECUTABLE_BINDING = "queryExecutableBinding";
  public static String BI_LIST_BINDING = "biListBinding";
  public static String BI_ATTR_VALUE_BINDING = "biAttrValueBinding";

  /**
   * From here on the names are final and cannot be reassigned.
   */
  public final static String NON_BI_ROW_EDGE = "rowEdge";
  public final static String NON_BI_COLUMN_EDGE = "columnEdge";
  public final static String NON_BI_LAYER = "layer";
  public final static String NON_BI_DATA_MEMBER = "dataMember";
  public final static String DATA_MODDEL = "DATA_MODEL";
  public final static String QUERY_ID = "Query_ID";
  
  public final static String ITEMS = "items";
  public final static String ACTION_BINDING_ID = "actionBindingId";
  public final static String LIST_ITER = "listIter";
  public final static String ATTR_NAME = "attrName";
}
