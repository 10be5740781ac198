/*
 * Tests the cube-style methods of BIDatacontrol on the salesTree query: data filters, staging
 * through prepare followed by execute, aggregates at a QDR, and properties. open builds a data
 * control and runs adapter_execute as the host would. bi, query and labels then reach the data
 * control instance, the query client under the data provider, and the record labels as read
 * through a fresh iterator. The tests read State from the STATE property, change it, stage it with
 * prepare, and only execute applies it to the query's layout and records.
 */
package oracle.dss.adfm.adapterdatacontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import example.HostExample;
import oracle.adf.model.BindingContext;
import oracle.adf.model.adapter.AdapterDCService;
import oracle.adf.model.cube.CubicDataControl.AggType;
import oracle.adf.model.cube.CubicDataControl.Property;
import oracle.adf.model.cube.CubicDataControl.State;
import oracle.dss.adfm.bimodel.QueryModel;
import oracle.dss.dataSource.client.QueryClient;
import oracle.dss.selection.dataFilter.BaseDataFilter;
import oracle.dss.selection.dataFilter.DataFilter;
import oracle.dss.selection.dataFilter.ItemDataFilter;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.junit.jupiter.api.Test;

public class CubicDataControlTest
{
    /**
     * The query id is passed to every data control method. The layouts in State are prefixed with
     * it, as in "SalesModel.salesTree.Region".
     */
    static final String Q = "SalesModel.salesTree";

    static AdapterDCService open(String name) throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl(name, "SalesModel");
        // Opens the data control the way the host does before any test reaches its query.
        HostExample.action(dc, "adapter_execute", name + ".salesTree.adapter_execute", null).execute(new BindingContext());
        return dc;
    }

    static BIDatacontrol bi(AdapterDCService dc)
    {
        return (BIDatacontrol)dc.getDataControlInstance();
    }

    static QueryClient query(AdapterDCService dc)
    {
        // The data provider is read as a map from query name to QueryModel.
        return ((QueryModel)((Map)dc.getDataProvider()).get("salesTree")).getQuery();
    }

    /** "Label" of each record under the accessor path, following the first record of each level. */
    static List<Object> labels(AdapterDCService dc, String... path)
    {
        JUIteratorBinding it = new JUIteratorBinding(dc, "salesTree");
        it.executeQuery();
        Object level = it.getCollection();
        Map first = null;
        List<Object> out = new ArrayList<Object>();
        for (String layer : path)
        {
            // out is cleared for each layer, so only the last layer's labels are returned. For
            // example, labels(dc, "Region", "Year") gives the years under the first region.
            out.clear();
            // A layer missing at this level makes get return null, and the loop then throws
            // NullPointerException.
            for (Object r : (Iterable)((Map)level).get(layer))
            {
                // first keeps the first record of the current level. Its map becomes the next
                // level, whose accessors are looked up by the next layer name.
                first = out.isEmpty() ? (Map)r : first;
                out.add(((Map)r).get("Label"));
            }
            level = first;
        }
        return out;
    }

    static DataFilter filter(String item, String value)
    {
        DataFilter f = new DataFilter();
        f.setItem(item);
        f.setCmpOperator(4);
        // The compared values go into a Vector holding a single value.
        f.setCmpValues(new Vector<Object>(Arrays.asList(value)));
        return f;
    }

    static String item(BaseDataFilter f)
    {
        // Throws ClassCastException for filters that are not item filters.
        return ((ItemDataFilter)f).getItem();
    }

    @Test
    public void dataFiltersGetDriverPrefixForQueryAndLoseItOnRead() throws Exception
    {
        AdapterDCService dc = open("F");
        DataFilter region = filter("Region", "East");
        // One item is unprefixed and one already carries the driver prefix; both reach the query
        // as "SBA:" items.
        bi(dc).setDataFilters(Q, null, new BaseDataFilter[] {region, filter("SBA:Year", "2023")});
        // The caller's filter object keeps its item as given.
        assertEquals("Region", region.getItem());
        BaseDataFilter[] seen = query(dc).getDataFilters();
        assertEquals("SBA:Region", item(seen[0]));
        assertEquals("SBA:Year", item(seen[1]));
        assertEquals(Arrays.asList("East"), labels(dc, "Region"));
        // With Region East and Year 2023 filtered, each level holds a single record.
        assertEquals(Arrays.asList("2023"), labels(dc, "Region", "Year"));
        // Items read back lose the prefix but keep their compare values, while the query itself
        // still holds the prefixed items.
        BaseDataFilter[] read = bi(dc).getDataFilters(Q, null);
        assertEquals("Region", item(read[0]));
        assertEquals("Year", item(read[1]));
        assertEquals(Arrays.asList("East"), ((DataFilter)read[0]).getCmpValues());
        assertEquals("SBA:Region", item(query(dc).getDataFilters()[0]));
        // An unknown query id gives null rather than an empty array.
        assertNull(bi(dc).getDataFilters("SalesModel.nothing", null));
    }

    @Test
    public void prepareStagesLayoutAndDrillsThatExecuteApplies() throws Exception
    {
        AdapterDCService dc = open("P");
        State s = (State)bi(dc).getProperty(Q, null, Property.STATE, null);
        // prepare compares the staged layout with originalBindingLayout. Here that is the current
        // layout, so only the swap and the drill count as changes.
        s.originalBindingLayout = s.layout;
        s.layout = new String[][] {s.layout[0], {s.layout[1][1], s.layout[1][0]}};
        Map<String, Object> drills = new HashMap<String, Object>();
        // Drill keys are prefixed layer names, and the value is the member to drill.
        drills.put("SBA:Year", "2024");
        s.drillPairs = drills;
        assertTrue(bi(dc).prepare(Q, null, s));
        assertEquals(1, bi(dc).execute(Q, null));
        // The drill adds Quarter after Year, and the swap puts Region last.
        assertArrayEquals(new String[][] {{"SBA:Measures"}, {"SBA:Year", "SBA:Quarter", "SBA:Region"}}, query(dc).getLayout());
        assertEquals(Arrays.asList("2024"), labels(dc, "Year"));
        // Follows the first year, 2024. Its quarters across regions are East Q1 Q2, West Q1 Q4 and
        // North Q2, which yields Q1, Q2, Q4.
        assertEquals(Arrays.asList("Q1", "Q2", "Q4"), labels(dc, "Year", "Quarter"));
        // Regions under the first quarter, Q1: only East and West have it.
        assertEquals(Arrays.asList("East", "West"), labels(dc, "Year", "Quarter", "Region"));
        State same = new State();
        same.drillPairs = drills;
        // A fresh State with the same drills and no layout stages nothing, so prepare returns
        // false and execute returns 0.
        assertFalse(bi(dc).prepare(Q, null, same));
        assertEquals(0, bi(dc).execute(Q, null));
        // The map is shared by both states, so changing it here changes the staged drill to 2023.
        drills.put("SBA:Year", "2023");
        assertTrue(bi(dc).prepare(Q, null, same));
        assertEquals(1, bi(dc).execute(Q, null));
        assertEquals(Arrays.asList("2023"), labels(dc, "Year"));
        assertEquals(Arrays.asList("Q1", "Q3", "Q2", "Q4"), labels(dc, "Year", "Quarter"));

        // A binding last laid out with a layer that the data control lacks still stages its layout.
        s.originalBindingLayout = new String[][] {{Q + ".Measures"}, {Q + ".ProductLine", Q + ".Region"}};
        s.layout = new String[][] {{Q + ".Measures"}, {Q + ".Year", Q + ".Region"}};
        assertTrue(bi(dc).prepare(Q, null, s));
        assertEquals(1, bi(dc).execute(Q, null));
        // The Quarter from the 2023 drill stays after Year, and the layers move to the other edge.
        assertArrayEquals(new String[][] {{"SBA:Year", "SBA:Quarter", "SBA:Region"}, {"SBA:Measures"}}, query(dc).getLayout());
    }

    @Test
    public void aggregateOfQdrWithMissingLayersAtFirstMember() throws Exception
    {
        BIDatacontrol bi = bi(open("A"));
        Map<String, String> qdr = new HashMap<String, String>();
        qdr.put("Region", "West");
        qdr.put("Year", "2024");
        qdr.put("Measures", "SBA:Sales");
        // West, 2024, Sales reads 220.25, the same value the operation tests find in the tree.
        assertEquals(220.25, bi.getAggregate(Q, null, AggType.SUM, qdr));
        qdr.put("Measures", "SBA:Units");
        assertEquals(7, ((Number)bi.getAggregate(Q, null, AggType.SUM, qdr)).intValue());
        qdr.clear();
        qdr.put("Region", "North");
        // Only Region is given, so Year and Measures are taken at their first members.
        assertEquals(40.0, bi.getAggregate(Q, null, AggType.SUM, qdr));
        // An empty QDR takes the first member of every layer.
        assertEquals(180.5, bi.getAggregate(Q, null, AggType.SUM, new HashMap()));
        qdr.put("Region", "South");
        // South is no member of the unfiltered data, so there is no value.
        assertNull(bi.getAggregate(Q, null, AggType.SUM, qdr));
        assertNull(bi.getAggregate("SalesModel.nothing", null, AggType.SUM, qdr));

        // A third edge takes no part in the QDR.
        State s = (State)bi.getProperty(Q, null, Property.STATE, null);
        s.originalBindingLayout = s.layout;
        // Edge 1 is split so that Region stays on edge 1 and Year moves to a third edge.
        s.layout = new String[][] {s.layout[0], {s.layout[1][0]}, {s.layout[1][1]}};
        assertTrue(bi.prepare(Q, null, s));
        assertEquals(1, bi.execute(Q, null));
        qdr.put("Region", "West");
        // The QDR names only Region West, and the Year layer on the third edge is not resolved.
        assertEquals(90.0, bi.getAggregate(Q, null, AggType.SUM, qdr));
    }

    @Test
    public void propertiesAndSwitchingThemOff() throws Exception
    {
        BIDatacontrol bi = bi(open("G"));
        assertEquals(true, bi.getProperty(Q, null, Property.REPEATS, "Year"));
        assertEquals(false, bi.getProperty(Q, null, Property.REPEATS, "Region"));
        // A null layer gives false, not null.
        assertEquals(false, bi.getProperty(Q, null, Property.REPEATS, null));
        State s = (State)bi.getProperty(Q, null, Property.STATE, null);
        assertArrayEquals(new String[][] {{Q + ".Measures"}, {Q + ".Region", Q + ".Year"}}, s.layout);
        assertEquals("Measures", s.measureLayer);
        assertEquals(new HashMap(), s.drillPairs);
        s.originalBindingLayout = s.layout;
        // When the original and staged layouts are the same and there are no drills, nothing is
        // pending.
        assertFalse(bi.prepare(Q, null, s));
        assertEquals(0, bi.execute(Q, null));
        assertEquals(Arrays.asList("dataValue"), bi.getProperty(Q, null, Property.SUPPORTED_DATAMAP, null));
        assertEquals(Arrays.asList("value"), bi.getProperty(Q, null, Property.SUPPORTED_METADATAMAP, null));
        assertFalse(((List)bi.getProperty(Q, null, Property.SUPPORTED_LAYERMETADATAMAP, null)).isEmpty());
        // While properties are switched off, every Property returns null for any layer.
        bi.setPropertiesOff(true);
        for (Property p : Property.values())
        {
            assertNull(bi.getProperty(Q, null, p, "Year"));
        }
        bi.setPropertiesOff(false);
        // Switching them back on restores the normal answers.
        assertEquals(true, bi.getProperty(Q, null, Property.REPEATS, "Year"));
    }
}
