/*
 * Tests BIAppModel's attachment to metadata. A model with an id registers calculations and
 * attribute maps. refresh and a changed connection name each produce a new metadata manager, and
 * an unknown connection sets the attach error. The tests also cover measure lookup through an
 * underscore form, deriving a query's data type, and dumping a query's measures and layout.
 * Queries come from the model's query manager and are loaded from XML strings.
 */
package oracle.dss.adfm.bimodel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import oracle.dss.adfm.bimodel.metadata.BIModelMetadataModel;
import oracle.dss.dataSource.client.QueryClient;
import oracle.dss.metadataManager.client.MetadataManager;
import oracle.dss.metadataManager.common.MDItem;

import org.junit.jupiter.api.Test;

public class BIAppModelTest
{
    private static BIAppModel sales()
    {
        BIAppModel app = new BIAppModel();
        app.setId("SalesModel");
        return app;
    }

    private static BIAppModel onServer(String connName)
    {
        BIModelMetadataModel model = new BIModelMetadataModel();
        model.setConnName(connName);
        BIAppModel app = new BIAppModel();
        // The model is attached through its metadata model's connection name rather than an id.
        app.setBIModelBetadataModel(model);
        return app;
    }

    private static QueryClient query(BIAppModel app, String xml) throws Exception
    {
        QueryClient query = (QueryClient)app.getQueryManager().createQuery();
        query.setXMLAsString(xml);
        return query;
    }

    @Test
    public void attachRegistersCalcsAndAttributeMaps() throws Exception
    {
        BIAppModel app = sales();
        MetadataManager mm = app.getMetadataManager();
        assertNotNull(mm);
        assertFalse(app.hasMdmAttachError());
        // Looks up by "Unique ID"; the third argument is the object type.
        MDItem calc = (MDItem)mm.getMDObject("Unique ID", "SBA:Margin", "Calculation_Item");
        assertEquals("Margin", calc.getName());
        assertEquals("Double", calc.getStrPropertyValue("Data Type"));
        // Region's "Attribute Map" maps attribute ids to type names.
        assertEquals(Map.of("SBA:RegionCode", "String"),
                     mm.getMDObject("Unique ID", "SBA:Region", "Object").getProperty("Attribute Map").getObjValue());
    }

    @Test
    public void refreshReattaches() throws Exception
    {
        BIAppModel app = sales();
        MetadataManager first = app.getMetadataManager();
        long attached = app.getLastAttachedTime();
        app.refresh();
        MetadataManager second = app.getMetadataManager();
        assertNotSame(first, second);
        // Checked as "not earlier" because refresh may finish within the same clock tick.
        assertFalse(app.getLastAttachedTime() < attached);
        assertNotNull(second.getMDObject("Unique ID", "SBA:Region", "Item").getProperty("Attribute Map"));
        assertNotNull(second.getMDObject("Unique ID", "SBA:Margin", "Calculation_Item"));
    }

    @Test
    public void changedConnectionReattachesAndUnknownOneSetsAttachError() throws Exception
    {
        BIAppModel app = onServer("BIAppModelTestServer.xml");
        MetadataManager first = app.getQueryManager().getMetadataManager();
        app.getBIModelMetadataModel().setConnName("QueryStructureTestServer.xml");
        MetadataManager mm = app.getMetadataManager();
        // Changing the connection name makes the next call reattach and return a new manager.
        assertNotSame(first, mm);
        assertNull(first.getMDObject("Unique ID", "SBA:Region", "Item"));
        // The query manager shares the new manager.
        assertSame(mm, app.getQueryManager().getMetadataManager());
        assertFalse(app.hasMdmAttachError());
        app.getBIModelMetadataModel().setConnName("BIAppModelTestNone.xml");
        assertNotSame(mm, app.getMetadataManager());
        // An unknown connection still yields a new manager, but it sets the attach error.
        assertTrue(app.hasMdmAttachError());
    }

    @Test
    public void lookupMetadataRetriesMeasuresWithUnderscores()
    {
        BIAppModel app = onServer("BIAppModelTestServer.xml");
        assertEquals("SBA:SalesTotal", app.lookupMetadata("Sales_Total", "Item"));
        // "Sales.Total" resolves only when looked up as a Measure, reaching the same id as
        // "Sales_Total".
        assertEquals("SBA:SalesTotal", app.lookupMetadata("Sales.Total", "Measure"));
        // Looked up as an Item, the dotted name gives null.
        assertNull(app.lookupMetadata("Sales.Total", "Item"));
    }

    @Test
    public void queryDataType() throws Exception
    {
        BIAppModel app = sales();
        // As the four cases expect: only dimension items give String, Units with Sales gives
        // Double, Units with Region gives Integer, and no items gives Object.
        assertEquals("java.lang.String", app.getQueryDataType(query(app, "<query dataItems=\"SBA:Region,SBA:Year\"/>")));
        assertEquals("java.lang.Double", app.getQueryDataType(query(app, "<query dataItems=\"SBA:Units,SBA:Sales\"/>")));
        assertEquals("java.lang.Integer", app.getQueryDataType(query(app, "<query dataItems=\"SBA:Units,SBA:Region\"/>")));
        assertEquals("java.lang.Object", app.getQueryDataType(query(app, "<query dataItems=\"\"/>")));
    }

    @Test
    public void dumpQueryStatePrintsMeasuresAndLayout() throws Exception
    {
        BIAppModel app = sales();
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        BIAppModel.dumpQueryState(pw, query(app, "<query dataItems=\"SBA:Sales,SBA:Units\"><edge layers=\"SBA:Measures\"/>"
                                                 + "<edge layers=\"SBA:Region,SBA:Year\"/></query>"));
        pw.flush();
        // The empty last element adds the trailing line separator that println leaves.
        assertEquals(String.join(System.lineSeparator(), "Measures:", "SBA:Sales", "SBA:Units", "Dimension layout:",
                                 "[[SBA:Measures], [SBA:Region, SBA:Year]]", ""), out.toString());
    }
}
