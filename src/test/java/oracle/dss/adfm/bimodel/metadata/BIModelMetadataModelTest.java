/*
 * Checks BIModelMetadataModel loading, path lookup, editing and writing back, using the
 * BIModelMetadataModelTest.xml resource. checkLoaded states the expected loaded content: id "m",
 * connection "srv.xml", top ids c, calc and queryModel1, and container c holding n. The model is
 * loaded through a BIAppModel id, a file path, a URL, loadFromURL into an existing model, and
 * setXMLDocument with a DOM parsed separately. Further tests resolve full and relative paths, find
 * and delete objects, write the model into an empty document and read it back, and split paths
 * into tokens.
 */
package oracle.dss.adfm.bimodel.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dss.adfm.bimodel.BIAppModel;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BIModelMetadataModelTest
{
    /**
     * Resolved from the classpath root.
     */
    private static final URL XML = BIModelMetadataModelTest.class.getResource("/BIModelMetadataModelTest.xml");

    private static Document newDocument(String url) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the namespace URI and getAttributeNS checks when the
        // model is written back.
        factory.setNamespaceAware(true);
        // A null url gives an empty document for the model to write into.
        return url == null ? factory.newDocumentBuilder().newDocument() : factory.newDocumentBuilder().parse(url);
    }

    private static void checkLoaded(BIModelMetadataModel model)
    {
        assertEquals("m", model.getId());
        assertEquals("srv.xml", model.getConnname());
        // Top ids are compared as sets, so their order is not part of the check.
        assertEquals(Set.of("c", "calc", "queryModel1"), Set.copyOf(model.getIds(null)));
        assertEquals(List.of("n"), ((ContainerMetadataModelNode)model.getBIObjectMetadata("c")).getIds(null));
    }

    @Test
    public void loadsByIdPathUrlAndIntoExistingModel() throws Exception
    {
        BIAppModel app = new BIAppModel();
        // The id is the resource's base name, and checkLoaded shows that the app model finds its
        // metadata through it.
        app.setId("BIModelMetadataModelTest");
        checkLoaded(app.getBIModelMetadataModel());
        checkLoaded(BIModelMetadataModel.getModel(new File(XML.toURI()).getPath()));
        checkLoaded(BIModelMetadataModel.getModel(XML));
        BIModelMetadataModel model = new BIModelMetadataModel();
        // The connection name read from the file replaces this earlier value.
        model.setConnName("old");
        model.loadFromURL(XML);
        checkLoaded(model);

        // A document from another parser keeps the whitespace between elements.
        model = new BIModelMetadataModel();
        model.setXMLDocument(newDocument(XML.toString()));
        checkLoaded(model);
        model = new BIModelMetadataModel();
        model.setXMLDocument(newDocument(getClass().getResource("/SalesModel.xml").toString()));
        app = new BIAppModel();
        app.setId("SalesModel");
        // Attaching the model makes its queries and calculation items reachable through the app
        // model and its metadata manager.
        app.setBIModelBetadataModel(model);
        assertNotNull(app.internalGet("salesTree"));
        assertNotNull(app.getMetadataManager().getMDObject("Unique ID", "SBA:Margin", "Calculation_Item"));
    }

    @Test
    public void containersAndFullPaths()
    {
        BIModelMetadataModel model = BIModelMetadataModel.getModel(XML);
        BIModelMetadataNode node = model.getObjectWithFullPath("m/c/n");
        assertEquals("Item", node.getType());
        assertEquals("m/c/n", node.getFullPath());
        // getPath ends with a slash and leaves out the node's own id.
        assertEquals("m/c/", node.getPath());
        assertSame(model.getBIObjectMetadata("c"), node.getParent());
        assertEquals("ModelContainer", node.getParent().getType());
        assertEquals("C", node.getParent().getProperty("label"));
        assertSame(model, model.getObjectWithFullPath("m"));
        // A full path must start at the model id, so a wrong first segment gives null.
        assertNull(model.getObjectWithFullPath("x/c/n"));
        // A path with no tokens resolves to the model itself.
        assertSame(model, model.getObject("//"));
        assertNull(model.getObject("c/x"));
        // A path that descends into calc, which is not a container, gives null.
        assertNull(model.getObject("calc/n"));
        assertNull(model.getObject("x/n"));
    }

    @Test
    public void idsNodesUniqueIdsAndDeletion()
    {
        BIModelMetadataModel model = BIModelMetadataModel.getModel(XML);
        // Type matching ignores case: "querymodel" finds the QueryModel entry.
        assertEquals(List.of("queryModel1"), model.getIds("querymodel"));
        BIModelMetadataNode calc = (BIModelMetadataNode)model.getNodes("MDCALC").get(0);
        assertEquals("calc", calc.getId());
        assertEquals("calc", ((Element)calc.getDomNode().getFirstChild()).getTagName());
        // The generated id is the next number after the existing queryModel1.
        assertEquals("queryModel2", model.genUniqueId("QueryModel"));
        assertTrue(model.deleteBIObjectMetadata("queryModel1"));
        // A second delete of the same id finds nothing and returns false.
        assertFalse(model.deleteBIObjectMetadata("queryModel1"));
        assertEquals(List.of(), model.getIds("QueryModel"));
        // A node without an id is added and then removed by reference rather than by id.
        BIModelMetadataNode loose = new BIModelMetadataNode();
        loose.setProperty("label", "L");
        model.addBIObjectMetadata(loose);
        assertTrue(model.deleteBIObjectMetadata(loose));
        assertEquals(Set.of("c", "calc"), Set.copyOf(model.getIds(null)));
    }

    @Test
    public void writesDocumentBackWithConnName() throws Exception
    {
        Document doc = newDocument(null);
        // Fills the given empty document and reports success.
        assertTrue(BIModelMetadataModel.getModel(XML).getXMLDocument(doc, false));
        Element root = doc.getDocumentElement();
        assertEquals("biModel", root.getNodeName());
        assertEquals(BIModelMetadataModel.BIMODEL_NAMESPACE, root.getNamespaceURI());
        assertEquals("srv.xml", root.getAttribute("biConnName"));
        assertEquals("m", root.getAttribute("id"));
        Map<String, Element> children = new TreeMap<String, Element>();
        // Each child is cast to Element, so the written document must hold no text nodes between
        // elements.
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
        {
            children.put(((Element)child).getAttribute("id"), (Element)child);
        }
        assertEquals(Set.of("c", "calc", "queryModel1"), children.keySet());
        assertEquals("QueryModel", children.get("queryModel1").getNodeName());
        assertEquals("true", children.get("queryModel1").getAttribute("rowset"));
        assertEquals("MDCALC", children.get("calc").getNodeName());
        assertEquals("Container", children.get("c").getNodeName());
        assertEquals("C", children.get("c").getAttribute("label"));
        Element nested = (Element)children.get("c").getFirstChild();
        assertEquals("Item", nested.getNodeName());
        assertEquals("n", nested.getAttribute("id"));
        // The namespaced attribute on the nested item survives the write.
        assertEquals("N", nested.getAttributeNS("urn:x", "note"));
        BIModelMetadataModel again = new BIModelMetadataModel();
        // Reading the written document back gives the same loaded state as the original file.
        again.setXMLDocument(doc);
        checkLoaded(again);
    }

    @Test
    public void pathTokens()
    {
        // Leading and repeated separators produce no empty tokens.
        Vector tokens = BIModelMetadataUtils.toTokens("/a//b", "/");
        assertEquals(List.of("a", "b"), tokens);
        assertEquals("a/b", BIModelMetadataUtils.concatenateArray(tokens, "/"));
        // toTokens returns null when there are no tokens, whereas concatenateArray turns an empty
        // or null vector into "".
        assertNull(BIModelMetadataUtils.toTokens("//", "/"));
        assertNull(BIModelMetadataUtils.toTokens(null, "/"));
        assertEquals("", BIModelMetadataUtils.concatenateArray(new Vector(), "/"));
        assertEquals("", BIModelMetadataUtils.concatenateArray(null, "/"));
    }
}
