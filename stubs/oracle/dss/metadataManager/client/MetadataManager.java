// Stand-in for the BI client's metadata manager, over a tiny in-memory server read from the server data below.
package oracle.dss.metadataManager.client;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dss.connection.client.Connection;
import oracle.dss.connection.common.BISession;
import oracle.dss.metadataManager.common.MDItem;
import oracle.dss.metadataManager.common.MDItemFolder;
import oracle.dss.metadataManager.common.MDObject;
import oracle.dss.metadataManager.common.MMUtilities;
import oracle.dss.metadataManager.common.MetadataManagerException;
import oracle.dss.metadataUtil.PropertyBag;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server data is a resource of the context class loader, named by the connection's
 * "Connection String":
 * <pre>
 * &lt;biServer&gt;
 *   &lt;dimension name="Year" drillTo="Quarter"/&gt;
 *   &lt;dimension name="ProductLine" label="Product Line"/&gt;
 *   &lt;measure name="Sales" type="Double"/&gt;
 *   &lt;row Year="2024" ProductLine="Tools" Sales="120.5"/&gt;
 * &lt;/biServer&gt;
 * </pre>
 * An item's name makes its unique ID; its label (else its name) is its display and object name.
 * A row holds one member per dimension and one value per measure, keyed by the items' names.
 */
public class MetadataManager
{
    private Connection m_connection;
    private List<MDObject> m_objects = new ArrayList<MDObject>();
    private List<Map<String, String>> m_rows = new ArrayList<Map<String, String>>();

    public void setSession(BISession session)
    {
    }

    public void setConnection(Connection connection)
    {
        m_connection = connection;
    }

    public void attach() throws MetadataManagerException
    {
        String name = m_connection == null ? null : m_connection.getProperty("Connection String");
        InputStream is = name == null ? null : Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        if (is == null)
        {
            throw new MetadataManagerException("No server data named " + name);
        }
        try (InputStream in = is)
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            String driver = m_connection.getDriverType();
            MDItemFolder folder = new MDItemFolder(MMUtilities._makeUniqueID(driver, name), name, name);
            Map<MDItem, String> drillTo = new HashMap<MDItem, String>();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                if (!(children.item(i) instanceof Element))
                {
                    continue;
                }
                Element elem = (Element)children.item(i);
                String tag = elem.getTagName();
                if ("row".equals(tag))
                {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    for (int a = 0; a < elem.getAttributes().getLength(); a++)
                    {
                        row.put(elem.getAttributes().item(a).getNodeName(), elem.getAttributes().item(a).getNodeValue());
                    }
                    m_rows.add(row);
                    continue;
                }
                boolean measure = "measure".equals(tag);
                String itemName = elem.getAttribute("name");
                String label = elem.hasAttribute("label") ? elem.getAttribute("label") : itemName;
                String type = elem.hasAttribute("type") ? elem.getAttribute("type") : (measure ? "Double" : "String");
                MDItem item = new MDItem(MMUtilities._makeUniqueID(driver, itemName), label, name, folder,
                                         measure ? "Measure" : "Dimension", type);
                folder.addItem(item);
                addMDObject(item);
                if (elem.hasAttribute("drillTo"))
                {
                    drillTo.put(item, MMUtilities._makeUniqueID(driver, elem.getAttribute("drillTo")));
                }
            }
            for (Map.Entry<MDItem, String> drill : drillTo.entrySet())
            {
                drill.getKey().getDrillDownPaths().add(getMDObject("Unique ID", drill.getValue(), "Item"));
            }
        }
        catch (Exception e)
        {
            throw new MetadataManagerException("Can't read server data " + name + ": " + e);
        }
    }

    public void detach()
    {
        m_objects.clear();
        m_rows.clear();
    }

    /**
     * The fact rows of the server data, keyed by the items' names.
     */
    public List<Map<String, String>> getRows()
    {
        return m_rows;
    }

    public void addMDObject(MDObject object)
    {
        m_objects.removeIf(o -> o.getUniqueID().equals(object.getUniqueID()));
        m_objects.add(object);
    }

    /**
     * property is "Unique ID" or "object_name"; type is "Item", "Measure", "Calculation_Item" or
     * "Object". Null where nothing matches.
     */
    public MDObject getMDObject(String property, String value, String type) throws MetadataManagerException
    {
        for (MDObject object : m_objects)
        {
            String key = "object_name".equals(property) ? object.getName() : object.getUniqueID();
            if (key != null && key.equals(value) && object.isOfType(type))
            {
                return object;
            }
        }
        return null;
    }

    public MDObject getMDObject(PropertyBag bag) throws MetadataManagerException
    {
        String id = bag.getStrPropertyValue("Unique ID");
        return id != null ? getMDObject("Unique ID", id, "Object")
                          : getMDObject("object_name", bag.getStrPropertyValue("object_name"), "Object");
    }
}
