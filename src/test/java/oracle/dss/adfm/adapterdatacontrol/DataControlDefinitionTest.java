/*
 * Builds the definition from the same XML that HostExample uses, checks what the definition
 * reports, then creates the data control through the factory the definition names and checks its
 * name, instance and data provider.
 */
package oracle.dss.adfm.adapterdatacontrol;

import static org.junit.jupiter.api.Assertions.*;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.adapter.DataControlFactoryImpl;
import oracle.adf.model.adapter.generic.DataControlStructure;
import oracle.dss.adfm.bimodel.BIAppModel;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataControlDefinitionTest
{
    @Test
    public void dataControlFromDefinition() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element metadata = doc.createElement("definition");
        Element bi = doc.createElement("bi-definition");
        bi.setAttribute("bi_app_model_name", "SalesModel");
        metadata.appendChild(bi);
        // The definition's name part is "Sales", and its bi-definition names the biModel
        // "SalesModel".
        BIDefinition def = (BIDefinition)new BIAdapter().createDefinition(new DataControlStructure("Sales", metadata));
        // The full name is the data control name plus ".dataProvider".
        assertEquals("Sales.dataProvider", def.getFullName());
        assertTrue(def.isSupported("_SupportsTransaction"));
        assertFalse(def.isSupported("_SupportsUpdates"));
        assertEquals(BIAdapter.class.getName(), def.getAdapterType());
        assertEquals(BIDatacontrolFactoryImpl.class.getName(), def.getFactoryClassName());

        DataControlFactoryImpl factory =
            (DataControlFactoryImpl)Class.forName(def.getFactoryClassName()).getDeclaredConstructor().newInstance();
        // The class is loaded reflectively from the definition, as a host would load it.
        BIAdapterDCService dc = (BIAdapterDCService)factory.createDataControl(def);
        assertEquals("Sales", dc.getName());
        assertTrue(dc.getDataControlInstance() instanceof BIDatacontrol);
        // The data provider is the biModel whose id came from bi_app_model_name.
        assertEquals("SalesModel", ((BIAppModel)dc.getDataProvider()).getId());
        // Releasing the binding must complete without throwing.
        assertDoesNotThrow(dc::bindingRelease);
    }
}
