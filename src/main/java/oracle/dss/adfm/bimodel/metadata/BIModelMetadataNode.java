/*
 * Holds one metadata element: an id, a type taken from the element name, its other attributes as
 * string properties, and a link to a parent node. setXMLElement fills these from a DOM element and
 * keeps that element, and getXMLElement writes them onto a new one. Paths are built by walking
 * parent links and joining ids with "/", and two nodes are equal when those full paths match.
 */
package oracle.dss.adfm.bimodel.metadata;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BIModelMetadataNode
{
    protected String  m_id = null;
    protected String  m_type = null;
    /**
     * The element last loaded; on write it supplies each property's attribute namespace.
     */
    protected Element _node = null;
    protected Hashtable m_properties = new Hashtable();
    protected BIModelMetadataNode m_parent = null;
    protected String pathSeparator = "/";
    protected final static String prop_id = "id";

    public BIModelMetadataNode()
    {
    }

    public Element getDomNode() {
        return _node;
    }
    
    public BIModelMetadataNode(String id)
    {
        m_id = id;
    }

    public BIModelMetadataNode(Element element)
    {
        setXMLElement(element);
    }

    public BIModelMetadataNode(String id, String type)
    {
        m_id = id;
        m_type = type;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public String getId()
    {
        return m_id;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public String getType()
    {
        return m_type;
    }

    public BIModelMetadataNode getParent()
    {
        return m_parent;
    }

    public void setParent(BIModelMetadataNode parent)
    {
        m_parent = parent;
    }

    public Hashtable getProperties()
    {
        return m_properties;
    }

    public void setProperties(Hashtable props)
    {
        m_properties = props;
    }

    public void setProperty(String propName, String propValue)
    {
        m_properties.put(propName, propValue);
    }

    public String getProperty(String propName)
    {
        return m_properties.get(propName) == null ? null : m_properties.get(propName).toString();
    }

    protected void setXMLElement(Element element)
    {
        _node = element;
        
        // An absent id attribute reads as an empty string under DOM rules, which makes a container
        // store this node under a generated key.
        setId(element.getAttributeNS(null, prop_id));
        setType(element.getNodeName());
        // Cleared first so a second load replaces the earlier properties instead of merging with
        // them.
        m_properties.clear();
        
        final NamedNodeMap atts = element.getAttributes();
        
        for (int i = 0; i < atts.getLength(); i++)
        {
            final Node attNode = atts.item(i);
            final String name = attNode.getNodeName();
            
            // Names are compared without case, so "ID" and "XMLNS" are left out too; a prefixed
            // attribute is kept under its qualified name, such as "x:a".
            if ((null != name) && (!name.equalsIgnoreCase(prop_id)) && (!name.equalsIgnoreCase("xmlns")))
            {
            	m_properties.put(name, attNode.getNodeValue());
            }
        }
    }

    /**
     * The id is written first and then every property as an attribute. A property read from a
     * prefixed attribute keeps that attribute's namespace; any other has no namespace. A property
     * named "id" set through setProperty would replace the id attribute.
     */
    protected boolean getXMLElement(Document doc, Element element)
    {
        element.setAttributeNS(null, prop_id, getId());

        Enumeration e = m_properties.keys();

        while(e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            Node att = (_node == null) ? null : _node.getAttributeNode(key);
            element.setAttributeNS((att == null) ? null : att.getNamespaceURI(), key, m_properties.get(key).toString());
        }

        return true;
    }

    /**
     * Prefixes each ancestor's id and a separator. Example: for node "a" under container "c" under
     * model "m", getFullPath gives "m/c/a" and getPath gives "m/c/", the ancestors' path with a
     * trailing separator.
     */
    private String _getPath(String objectId)
    {
        String path = objectId;
        BIModelMetadataNode parent = getParent();

        while(parent != null)
        {
            path = parent.getId().concat(pathSeparator).concat(path);
            parent = parent.getParent();
        }

        return path;
    }

    public String getPath()
    {
        return _getPath("");
    }

    public String getFullPath()
    {
        return _getPath(getId());
    }

    public String toString()
    {
        return getId();
    }

    /**
     * Nodes in the same place compare equal whatever their type or properties, since only full
     * paths are compared.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof BIModelMetadataNode))
        {
            return false;
        }

        BIModelMetadataNode compareNode = (BIModelMetadataNode) obj;

        return getFullPath().equals(compareNode.getFullPath());
    }

}
