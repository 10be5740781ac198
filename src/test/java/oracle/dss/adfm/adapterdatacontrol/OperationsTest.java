/*
 * Runs each named operation through a method action binding on a fresh salesTree iterator, then
 * checks the query's layout and the records read straight from the QueryModel. action fills the
 * binding's parameter map from alternating name and value arguments, and run executes it with a
 * new BindingContext. tree and dump print the record labels nested to a given depth, while value
 * walks down by label to read one record's "dataValue".
 */
package oracle.dss.adfm.adapterdatacontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Map;

import example.HostExample;
import oracle.adf.model.BindingContext;
import oracle.adf.model.adapter.AdapterDCService;
import oracle.dss.adfm.bimodel.QueryModel;
import oracle.jbo.uicli.binding.JUCtrlActionBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.junit.jupiter.api.Test;

public class OperationsTest
{
    /**
     * The unpivoted tree at depth 2: three regions, each with the years 2023 and 2024.
     */
    static final String ALL = "East(2023 2024) West(2023 2024) North(2023 2024)";

    static JUCtrlActionBinding action(AdapterDCService dc, String op, Object... params)
    {
        JUCtrlActionBinding b = HostExample.action(dc, op, "Sales.salesTree." + op, new JUIteratorBinding(dc, "salesTree"));
        // Arguments alternate name, value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2)
        {
            b.getParamsMap().put(params[i], params[i + 1]);
        }
        return b;
    }

    static Object run(AdapterDCService dc, String op, Object... params)
    {
        return action(dc, op, params).execute(new BindingContext());
    }

    static QueryModel model(AdapterDCService dc)
    {
        return (QueryModel)((Map)dc.getDataProvider()).get("salesTree");
    }

    /** The records' labels, nested to the given depth, e.g. "East(2023 2024) West(2023)". */
    static String tree(AdapterDCService dc, int depth)
    {
        // Reads the model's collection directly rather than through an iterator.
        return dump(model(dc).getCollection(), depth);
    }

    private static String dump(Object records, int depth)
    {
        StringBuilder sb = new StringBuilder();
        for (Object r : (Iterable)records)
        {
            sb.append(sb.length() > 0 ? " " : "").append(((Map)r).get("Label"));
            for (Object v : ((Map)r).values())
            {
                // Every Iterable value is expanded in parentheses while depth is above 1. At depth
                // 1 only labels are printed.
                if (depth > 1 && v instanceof Iterable)
                {
                    sb.append('(').append(dump(v, depth - 1)).append(')');
                }
            }
        }
        return sb.toString();
    }

    /** The data value of the record reached through the labels, one per layer. */
    static Object value(AdapterDCService dc, String... labels)
    {
        Object records = model(dc).getCollection();
        Map rec = null;
        for (String label : labels)
        {
            rec = null;
            for (Object r : (Iterable)records)
            {
                // The last record with a matching label wins. If none matches, rec stays null and
                // the next line throws.
                rec = label.equals(((Map)r).get("Label")) ? (Map)r : rec;
            }
            // The first Iterable value of the record becomes the next level. Measure names such as
            // "Sales" are labels too, so the final label reaches the measure record.
            records = rec.values().stream().filter(v -> v instanceof Iterable).findFirst().orElse(null);
        }
        return rec.get("dataValue");
    }

    private static String layout(AdapterDCService dc)
    {
        // Prints, for example, "[[SBA:Measures], [SBA:Region, SBA:Year]]".
        return Arrays.deepToString(model(dc).getQuery().getLayout());
    }

    @Test
    public void adapterExecuteReturnsTheDataProvider() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        assertSame(dc.getDataProvider(), run(dc, "adapter_execute"));
    }

    @Test
    public void pivotMovesAndSwapsLayers() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        assertEquals(ALL, tree(dc, 2));
        // flags 2 puts Region after Year on the same edge, and pivot returns true.
        assertEquals(true, run(dc, "pivot", "sourceLayerName", "Region", "targetLayerName", "Year", "flags", 2));
        assertEquals("[[SBA:Measures], [SBA:Year, SBA:Region]]", layout(dc));
        assertEquals("2023(East West North) 2024(East West North)", tree(dc, 2));
        assertEquals(220.25, value(dc, "2024", "West", "Sales"));
        // flags 1 puts Region back before Year, which restores ALL.
        assertEquals(true, run(dc, "pivot", "sourceLayerName", "Region", "targetLayerName", "Year", "flags", 1));
        assertEquals(ALL, tree(dc, 2));
        // flags 3 with Measures as the target swaps them: Region takes edge 0 alone, and Measures
        // heads edge 1.
        assertEquals(true, run(dc, "pivot", "sourceLayerName", "Region", "targetLayerName", "Measures", "flags", 3));
        assertEquals("[[SBA:Region], [SBA:Measures, SBA:Year]]", layout(dc));
        // Measures are now the outer level, so depth 3 reaches the regions.
        assertEquals("Sales(2023(East West North) 2024(East West North)) Units(2023(East West North) 2024(East West North))",
                     tree(dc, 3));
        // This case returns false and leaves the layout unchanged.
        assertEquals(false, run(dc, "pivot", "sourceLayerName", "Year", "targetLayerName", "Region", "flags", 0));
        assertEquals("[[SBA:Region], [SBA:Measures, SBA:Year]]", layout(dc));
        // The query remains in auto-update mode after these pivots.
        assertTrue(model(dc).getQuery().isAutoUpdate());
    }

    @Test
    public void validPivotTargetsAreTheOtherLayers() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        // The targets are the layout's other layers, in layout order.
        assertArrayEquals(new String[] {"Measures", "Year"}, (String[])run(dc, "getValidPivotTargets", "sourceLayerName", "Region"));
        // Quarter is not in the layout, so there are no targets.
        assertNull(run(dc, "getValidPivotTargets", "sourceLayerName", "Quarter"));
    }

    @Test
    public void drillOnYearShowsItsQuarters() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        // layerNames and members are parallel arrays, so Year is drilled at 2024.
        assertEquals(true, run(dc, "drill", "layerNames", new String[] {"Year"}, "members", new String[] {"2024"}, "flags", 0));
        assertEquals("[[SBA:Measures], [SBA:Region, SBA:Year, SBA:Quarter]]", layout(dc));
        // Quarters appear only under 2024, and each region shows only the quarters it has.
        assertEquals("East(2024(Q1 Q2)) West(2024(Q1 Q4)) North(2024(Q2))", tree(dc, 3));
        assertEquals(120.5, value(dc, "East", "2024", "Q1", "Sales"));
        assertEquals(6, value(dc, "West", "2024", "Q4", "Units"));
    }

    @Test
    public void executeAppliesPendingChanges() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        // Nothing is pending, so execute returns 0.
        assertEquals(0, run(dc, "execute"));
        BIDatacontrol bi = (BIDatacontrol)dc.getDataControlInstance();
        // Calling pivot on the data control directly only stages the change. The tree is unchanged
        // until execute returns 1.
        assertTrue(bi.pivot("SalesModel.salesTree", null, "Year", "Region", 1));
        assertEquals(ALL, tree(dc, 2));
        assertEquals(1, run(dc, "execute"));
        assertEquals("2023(East West North) 2024(East West North)", tree(dc, 2));
        // A second execute finds nothing left to apply.
        assertEquals(0, run(dc, "execute"));
    }

    @Test
    public void refreshRereadsTheQuery() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        assertEquals(ALL, tree(dc, 2));
        oracle.dss.adfm.bimodel.ParameterValueManagerImpl pvm = new oracle.dss.adfm.bimodel.ParameterValueManagerImpl();
        oracle.dss.selection.parameter.ItemValueParameter p = new oracle.dss.selection.parameter.ItemValueParameter();
        p.setName("region");
        p.setDefaultValue("[South]");
        pvm.setValue(p, p.getDefaultValue());
        // Installs a value manager whose region value is "[South]" on the query manager.
        model(dc).getBIAppModel().getQueryManager().setParameterValueManager(pvm);
        // The new value has no effect until refresh.
        assertEquals(ALL, tree(dc, 2));
        run(dc, "refresh");
        assertEquals("South(2023 2024)", tree(dc, 2));
        // Follows South, then 2024, then the Sales measure.
        assertEquals(110.0, value(dc, "South", "2024", "Sales"));
    }

    @Test
    public void unknownOperationIsNotHandled() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        BIDatacontrol bi = (BIDatacontrol)dc.getDataControlInstance();
        // An operation name the data control doesn't know makes invokeOperation return false.
        assertFalse(bi.invokeOperation(new BindingContext(), action(dc, "frobnicate")));
    }
}
