/*
 * Holds the shared helpers used by the other model tests, plus tests of tree and rowset query
 * structures. open creates a data control through HostExample and runs adapter_execute. run and
 * read each build a fresh iterator binding on a query, to invoke a method action or to execute and
 * read the collection. at, child and labels walk the record maps by Label, while names, params,
 * chain and op inspect definitions. The tests cover how layers nest, the values in tree and rowset
 * records, distinct names for layers that share a display name, and how layer names follow
 * positions after a pivot.
 */
package oracle.dss.adfm.bimodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import example.HostExample;

import oracle.adf.model.BindingContext;
import oracle.adf.model.adapter.AdapterDCService;
import oracle.adf.model.adapter.dataformat.AccessorDef;
import oracle.adf.model.adapter.dataformat.AttributeDef;
import oracle.adf.model.adapter.dataformat.ParamDef;
import oracle.adf.model.adapter.dataformat.StructureDef;
import oracle.binding.meta.Definition;
import oracle.binding.meta.OperationDefinition;
import oracle.dss.util.transform.LayerInterface;
import oracle.dss.util.transform.MemberInterface;
import oracle.jbo.uicli.binding.JUCtrlActionBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.junit.jupiter.api.Test;

public class QueryStructureTest
{
    /**
     * Every nested layer structure must list exactly these operations, in this order; chain
     * asserts it at each level.
     */
    static final String NAV = "[Execute, First, Previous, Next, Last]";

    /** The data control over the app model, opened by adapter_execute. */
    static AdapterDCService open(String appModel) throws Exception
    {
        // The control is only created here; tests that inspect definitions alone call
        // createDataControl without executing.
        AdapterDCService dc = HostExample.createDataControl("Sales", appModel);
        // The adapter_execute action is bound to "Sales.x.adapter_execute" with no iterator, and
        // it runs before any query is read.
        HostExample.action(dc, "adapter_execute", "Sales.x.adapter_execute", null).execute(new BindingContext());
        return dc;
    }

    /** Runs a method action on "Sales.query.op" with the parameters in declared order. */
    static Object run(AdapterDCService dc, String query, String op, Object... params)
    {
        JUIteratorBinding it = new JUIteratorBinding(dc, query);
        JUCtrlActionBinding action = HostExample.action(dc, op, "Sales." + query + "." + op, it);
        // params alternate name and value; an odd count fails at params[i + 1] with an index
        // error.
        for (int i = 0; i < params.length; i += 2)
        {
            action.getParamsMap().put(params[i], params[i + 1]);
        }
        // Returns the action's own result, such as Boolean.TRUE from setLayerSelection or pivot.
        return action.execute(new BindingContext());
    }

    /** What the iterator binding of the query reads, under the accessor when one is given. */
    static Object read(AdapterDCService dc, String query, String accessor)
    {
        JUIteratorBinding it = new JUIteratorBinding(dc, query);
        // The query must execute before getCollection yields records.
        it.executeQuery();
        // For tree queries the collection is a map keyed by accessor, such as "Region", whose
        // value is the top layer's records.
        return accessor == null ? it.getCollection() : ((Map)it.getCollection()).get(accessor);
    }

    /** The record with the label, then down through its children for each further label. */
    static Map at(Object records, String... labels)
    {
        Map found = null;
        for (String label : labels)
        {
            found = null;
            for (Object r : (Collection)records)
            {
                if (label.equals(((Map)r).get("Label")))
                {
                    found = (Map)r;
                }
            }
            records = child(found);
        }
        return found;
    }

    /**
     * Returns the first Collection-valued entry in the map's iteration order, or null for a leaf
     * record such as a measure holding dataValue.
     */
    static Collection child(Map record)
    {
        for (Object v : record.values())
        {
            if (v instanceof Collection)
            {
                return (Collection)v;
            }
        }
        return null;
    }

    /**
     * Attribute definitions get ":" plus their Java type; other definitions, such as operations,
     * show only their name.
     */
    static String names(Collection<? extends Definition> defs)
    {
        List<String> names = new ArrayList<String>();
        for (Definition d : defs)
        {
            names.add(d.getName() + (d instanceof AttributeDef ? ":" + ((AttributeDef)d).getJavaType() : ""));
        }
        return names.toString();
    }

    static String layerValue(Map record) throws Exception
    {
        // The record's layerInterface value, which the tests show to be the layer's name, such as
        // "Region".
        return ((LayerInterface)record.get("layerInterface")).getValue();
    }

    /** The accessor names from the structure down, each layer checked for its attributes and operations. */
    static List<String> chain(StructureDef def, String dataType)
    {
        List<String> chain = new ArrayList<String>();
        while (!def.getAccessors().isEmpty())
        {
            AccessorDef acc = def.getAccessors().get(0);
            chain.add(acc.getName());
            def = (StructureDef)acc.getStructure();
            String attrs = "ID:java.lang.String, Label:java.lang.String, layerInterface:" + LayerInterface.class.getName()
                           + ", memberInterface:" + MemberInterface.class.getName();
            assertEquals("[" + attrs + (def.getAccessors().isEmpty() ? ", dataValue:" + dataType : "") + "]",
                         names(def.getAttributes()));
            assertEquals(NAV, names(def.getOperations()));
        }
        return chain;
    }

    /**
     * Returns the first operation with that name, or null when none has it.
     */
    static OperationDefinition op(StructureDef def, String name)
    {
        for (OperationDefinition op : def.getOperations())
        {
            if (op.getName().equals(name))
            {
                return op;
            }
        }
        return null;
    }

    @Test
    public void treeStructureNestsLayersFromLastEdgeWithOperations() throws Exception
    {
        // Definitions can be read without running adapter_execute first.
        StructureDef def = (StructureDef)HostExample.createDataControl("Sales", "SalesModel").getDefinition("SalesModel.salesTree", 0);
        assertEquals(List.of("Region", "Year", "Measures"), chain(def, "java.lang.Double"));
        // These operations sit on the root structure only; nested levels carry just NAV.
        assertEquals("[drill, execute, getValidPivotTargets, pivot, executeWithParams, refresh, setLayerSelection, "
                     + "applyItemList, applyMeasureList]", names(def.getOperations()));
        List<ParamDef> pivot = op(def, "pivot").getParameters();
        // Both of pivot's first parameters offer the layer names as one comma-joined static list.
        assertEquals("Region,Year,Measures", pivot.get(0).getProperty("STATIC_LIST"));
        assertEquals("Region,Year,Measures", pivot.get(1).getProperty("STATIC_LIST"));
        // The ExecuteDC parameter reports the plain type name "String", not a qualified class
        // name.
        assertEquals("[region:java.util.Vector, ExecuteDC:String]", params(op(def, "executeWithParams")));
        // applyItemList offers "regions" on its second parameter and applyMeasureList offers
        // "measures" on its first, matching the item and measure lists of ListModelTest.
        assertEquals("regions", op(def, "applyItemList").getParameters().get(1).getProperty("STATIC_LIST"));
        assertEquals("measures", op(def, "applyMeasureList").getParameters().get(0).getProperty("STATIC_LIST"));
    }

    static String params(OperationDefinition op)
    {
        List<String> params = new ArrayList<String>();
        for (ParamDef p : op.getParameters())
        {
            params.add(p.getName() + ":" + p.getJavaType());
        }
        return params.toString();
    }

    @Test
    public void treeRecordsHoldSumsPerRegionYearAndMeasure() throws Exception
    {
        AdapterDCService dc = open("SalesModel");
        Object regions = read(dc, "salesTree", "Region");
        assertEquals("[East, West, North]", labels(regions));
        // For a member record the ID equals its Label, layerInterface gives the layer and
        // memberInterface gives the member.
        Map east = at(regions, "East");
        assertEquals("East", east.get("ID"));
        assertEquals("Region", layerValue(east));
        assertEquals("East", ((MemberInterface)east.get("memberInterface")).getValue());
        assertEquals("[2023, 2024]", labels(east.get("Year")));
        // Measure records carry an ID, "SBA:Sales", that differs from their Label.
        Map sales = at(regions, "East", "2024", "Sales");
        assertEquals("SBA:Sales", sales.get("ID"));
        assertEquals("Measures", layerValue(sales));
        assertEquals(180.5, sales.get("dataValue"));
        assertEquals(220.25, at(regions, "West", "2024", "Sales").get("dataValue"));
        assertEquals(2, at(regions, "North", "2023", "Units").get("dataValue"));
    }

    /**
     * Collects each record's Label in collection order and formats it the way List.toString does,
     * for example "[East, West]".
     */
    static String labels(Object records)
    {
        List<Object> labels = new ArrayList<Object>();
        for (Object r : (Collection)records)
        {
            labels.add(((Map)r).get("Label"));
        }
        return labels.toString();
    }

    @Test
    public void layersWithTheSameDisplayNameGetDistinctNames() throws Exception
    {
        AdapterDCService dc = open("QueryStructureTestModel");
        StructureDef def = (StructureDef)dc.getDefinition("QueryStructureTestModel.years", 0);
        // Two layers of this query share the display name Year, and the second one becomes Year2,
        // so accessor names stay distinct.
        assertEquals(List.of("Region", "Year", "Year2", "Measures"), chain(def, "java.lang.Integer"));
        Object regions = read(dc, "years", "Region");
        Map year = at(regions, "East", "2024");
        assertEquals("Year", layerValue(year));
        // Year2 records sit under Year records, and each reports its own layer through
        // layerInterface.
        Map fiscal = at(year.get("Year2"), "FY25");
        assertEquals("Year2", layerValue(fiscal));
        assertEquals(3, at(fiscal.get("Measures"), "Units").get("dataValue"));
        assertEquals(5, at(regions, "West", "2024", "FY25", "Units").get("dataValue"));

        // The renaming also applies when Year is the outermost layer of a query.
        def = (StructureDef)dc.getDefinition("QueryStructureTestModel.top", 0);
        assertEquals(List.of("Year", "Year2", "Measures"), chain(def, "java.lang.Integer"));
        Map top = at(read(dc, "top", "Year"), "2024");
        assertEquals("Year2", layerValue(at(top.get("Year2"), "FY24")));
        assertEquals("Year", layerValue(top));
    }

    @Test
    public void displayLayoutRenamingKeepsNamesAtTheirPositions() throws Exception
    {
        AdapterDCService dc = open("QueryStructureTestModel");
        dc.getDefinition("QueryStructureTestModel.years", 0);
        // With no accessor the years collection is the QueryModel itself.
        QueryModel qm = (QueryModel)read(dc, "years", null);
        // One array per edge; the tree nests the last edge's layers first, which gives the Region,
        // Year, Year2, Measures chain of the previous test.
        String[][] layout = {{"Measures"}, {"Region", "Year", "Year2"}};
        assertArrayEquals(layout, qm.getDisplayLayout());
        // Asked twice to show that a repeat call returns the same names, rather than renaming
        // again.
        assertArrayEquals(layout, qm.getDisplayLayout());
        // Moves Region onto Measures' edge with flags 2. Afterwards the layer now outermost is
        // named Year2 and the next one Year, so names stay at their positions rather than
        // following the layers.
        assertEquals(Boolean.TRUE, run(dc, "years", "pivot", "sourceLayerName", "Region", "targetLayerName", "Measures",
                                       "flags", 2));
        StructureDef def = (StructureDef)dc.getDefinition("QueryStructureTestModel.years", 0);
        assertEquals(List.of("Year2", "Year", "Measures", "Region"), chain(def, "java.lang.Integer"));
        layout = new String[][] {{"Measures", "Region"}, {"Year2", "Year"}};
        assertArrayEquals(layout, qm.getDisplayLayout());
        assertArrayEquals(layout, qm.getDisplayLayout());
        Map year = at(read(dc, "years", "Year2"), "2024");
        assertEquals("Year2", layerValue(year));
        // The accessor is named Year here, so the child collection is found by type through child
        // rather than by name.
        Map fiscal = at(child(year), "FY25");
        assertEquals("Year", layerValue(fiscal));
        assertTrue(year.containsKey("Year"));
        // The leaf order is now Measures then Region, yet Units for West still reads 5, as before
        // the pivot.
        assertEquals(5, at(fiscal.get("Measures"), "Units", "West").get("dataValue"));
    }

    @Test
    public void rowsetStructureHasColumnsInterfacesAndOperations() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        StructureDef def = (StructureDef)dc.getDefinition("SalesModel.salesRows", 0);
        String li = ":" + LayerInterface.class.getName();
        String mi = ":" + MemberInterface.class.getName();
        // Each layer column brings its value plus layerInterface and memberInterface columns
        // suffixed with the column name; the measure columns are Double.
        assertEquals("[Product_Line:java.lang.String, layerInterfaceProduct_Line" + li + ", memberInterfaceProduct_Line" + mi
                     + ", Year:java.lang.String, layerInterfaceYear" + li + ", memberInterfaceYear" + mi
                     + ", Sales:java.lang.Double, Units:java.lang.Double]", names(def.getAttributes()));
        // salesRows has no executeWithParams, while the rows query below has one with a region
        // Vector parameter.
        assertEquals("[refresh, Execute, First, Previous, Next, Last]", names(def.getOperations()));
        def = (StructureDef)HostExample.createDataControl("Sales", "QueryStructureTestModel")
            .getDefinition("QueryStructureTestModel.rows", 0);
        assertEquals("[Region:java.lang.String, Units:java.lang.Double]", names(def.getAttributes()));
        assertEquals("[region:java.util.Vector, ExecuteDC:String]", params(op(def, "executeWithParams")));
        assertEquals("[executeWithParams, refresh, Execute, First, Previous, Next, Last]", names(def.getOperations()));
    }

    @Test
    public void rowsetRowsReadByIdentifierNames() throws Exception
    {
        AdapterDCService dc = open("SalesModel");
        // A rowset query reads as a list of row maps keyed by column identifier.
        List rows = (List)read(dc, "salesRows", null);
        assertEquals(4, rows.size());
        Map row = (Map)rows.get(1);
        assertEquals("Tools", row.get("Product_Line"));
        assertEquals("2024", row.get("Year"));
        assertEquals(391.0, row.get("Sales"));
        assertEquals(13, row.get("Units"));
        // On a row, the interface columns give the name of the column they belong to.
        assertEquals("Year", ((LayerInterface)row.get("layerInterfaceYear")).getValue());
        assertEquals("Product_Line", ((LayerInterface)row.get("layerInterfaceProduct_Line")).getValue());
        assertEquals("Tools", ((MemberInterface)row.get("memberInterfaceProduct_Line")).getValue());
        Map garden = (Map)rows.get(2);
        assertEquals(List.of("Garden", "2023", 120.5, 4), List.of(garden.get("Product_Line"), garden.get("Year"),
                                                               garden.get("Sales"), garden.get("Units")));
    }
}
