/*
 * Checks item lists and measure lists of the SalesModel app model through the data control, using
 * the helpers of QueryStructureTest to open a control, run method actions and read iterator
 * collections. Each test opens its own control with open, which runs adapter_execute before
 * anything is read. The first test checks that both list structures carry only ID and Label and
 * reads their records. The other two tests apply lists to the salesTree query and read back the
 * filtered tree: first a measure list, then an item list followed by layer selections.
 */
package oracle.dss.adfm.bimodel;

import static oracle.dss.adfm.bimodel.QueryStructureTest.at;
import static oracle.dss.adfm.bimodel.QueryStructureTest.labels;
import static oracle.dss.adfm.bimodel.QueryStructureTest.names;
import static oracle.dss.adfm.bimodel.QueryStructureTest.open;
import static oracle.dss.adfm.bimodel.QueryStructureTest.read;
import static oracle.dss.adfm.bimodel.QueryStructureTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import oracle.adf.model.adapter.AdapterDCService;
import oracle.adf.model.adapter.dataformat.StructureDef;
import oracle.dss.util.transform.TreeCollection;

import org.junit.jupiter.api.Test;

public class ListModelTest
{
    @Test
    public void itemAndMeasureListsHaveIdAndLabelAndTheirMembers() throws Exception
    {
        AdapterDCService dc = open("SalesModel");
        // Both lists share one shape, so a single loop checks the two definitions.
        for (String list : new String[] {"regions", "measures"})
        {
            // Definitions are looked up as "<app model>.<query>", with 0 as the type argument.
            StructureDef def = (StructureDef)dc.getDefinition("SalesModel." + list, 0);
            assertEquals("[ID:java.lang.String, Label:java.lang.String]", names(def.getAttributes()));
            assertTrue(def.getAccessors().isEmpty());
        }
        // A null accessor makes read return the iterator's whole collection rather than one entry
        // of a map.
        Object regions = read(dc, "regions", null);
        assertTrue(regions instanceof TreeCollection);
        assertEquals("[East, West]", labels(regions));
        // Item records use the member name as both ID and Label, while the measure below has ID
        // "SBA:Units" and Label "Units".
        assertEquals("West", at(regions, "West").get("ID"));
        assertEquals(List.of(Map.of("ID", "SBA:Units", "Label", "Units")), read(dc, "measures", null));
    }

    @Test
    public void applyMeasureListKeepsOnlyItsMeasures() throws Exception
    {
        AdapterDCService dc = open("SalesModel");
        // Parameters go in as name, value pairs; the "measures" list holds only Units, as the read
        // on the previous test line shows.
        run(dc, "salesTree", "applyMeasureList", "measureListId", "measures");
        Object regions = read(dc, "salesTree", "Region");
        // East and North are both checked because North is outside the regions item list, so the
        // measure list is shown to apply across every region.
        assertEquals("[Units]", labels(at(regions, "East", "2024").get("Measures")));
        assertEquals(8, at(regions, "East", "2024", "Units").get("dataValue"));
        assertEquals("[Units]", labels(at(regions, "North", "2023").get("Measures")));
    }

    @Test
    public void applyItemListAddsAFilterAndSetLayerSelectionReplacesOrAddsOne() throws Exception
    {
        AdapterDCService dc = open("SalesModel");
        assertEquals("[East, West, North]", labels(read(dc, "salesTree", "Region")));
        // Filters the SBA:Region layer to the "regions" list, which holds East and West, so North
        // drops out of the tree.
        run(dc, "salesTree", "applyItemList", "layerId", "SBA:Region", "itemListId", "regions");
        Object regions = read(dc, "salesTree", "Region");
        assertEquals("[East, West]", labels(regions));
        assertEquals(90.0, at(regions, "West", "2023", "Sales").get("dataValue"));
        // A selection on the layer that already carries the item list replaces that filter, so
        // only West is left rather than West added to the list.
        assertEquals(Boolean.TRUE, run(dc, "salesTree", "setLayerSelection", "layerId", "SBA:Region", "member", "West"));
        regions = read(dc, "salesTree", "Region");
        assertEquals("[West]", labels(regions));
        assertEquals(220.25, at(regions, "West", "2024", "Sales").get("dataValue"));
        // Year is still unfiltered at this point, since only the Region layer has been narrowed.
        assertEquals("[2023, 2024]", labels(at(regions, "West").get("Year")));
        // A selection on another layer adds a second filter, so the Region filter stays at West
        // while Year narrows to 2024.
        assertEquals(Boolean.TRUE, run(dc, "salesTree", "setLayerSelection", "layerId", "SBA:Year", "member", "2024"));
        regions = read(dc, "salesTree", "Region");
        assertEquals("[West]", labels(regions));
        assertEquals("[2024]", labels(at(regions, "West").get("Year")));
    }
}
