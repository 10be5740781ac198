/*
 * Holds child metadata nodes in a table and lets callers add, remove, list and find them by
 * slash-separated relative paths. Loading walks a DOM element's child elements, builds a plain
 * node for each, or a nested container for a "Container" element, and registers each through
 * addBIObjectMetadata, which also sets the parent link. Writing walks the table and emits one
 * namespaced element per child, recursing into nested containers. Table order, not document order,
 * decides list and output order.
 */
package oracle.dss.adfm.bimodel.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContainerMetadataModelNode extends BIModelMetadataNode
{
    /**
     * The key is the node's id, or one built from its property values when the id is null or
     * empty; a later node with the same key replaces the earlier one.
     */
    protected Hashtable m_hTags = new Hashtable();

    public static final String container_element = "Container";
    public static final String METADATA_TYPE_CONTAINER = "ModelContainer";

    public ContainerMetadataModelNode()
    {
    	
    }

    public ContainerMetadataModelNode(String fileName)
    {
        m_id = fileName;
    }

    /**
     * Always "ModelContainer", whatever element was loaded, so type filters in getIds and getNodes
     * match nested containers by this name, not by "Container".
     */
    public String getType()
    {
        return METADATA_TYPE_CONTAINER;
    }

    // tags
    public BIModelMetadataNode getBIObjectMetadata(String id)
    {
        return (BIModelMetadataNode) m_hTags.get(id);
    }

    public void addBIObjectMetadata(BIModelMetadataNode modelMetadata)
    {
        modelMetadata.setParent(this);
        String id = modelMetadata.getId();
        
        // Example: a node with no id and properties {name=Sales, col=A} is stored under "Sales:A:"
        // or "A:Sales:", following the table's value order; with no properties the key is the
        // empty string.
        if (id == null || id.isEmpty()) {
        	Hashtable props = modelMetadata.getProperties();
        	Collection vals = props.values();
        	Iterator iter = vals.iterator();
        	
        	id = "";
        	while (iter.hasNext()) {
        		id = id + iter.next() + ":";
        	}
        }
        m_hTags.put(id, modelMetadata);
    }

    public boolean deleteBIObjectMetadata(String id)
    {
        // True only when the key was present; a null id throws, since Hashtable rejects null keys.
        return m_hTags.remove(id) != null;
    }

    /**
     * A node stored under a generated key is found by identity.
     */
    public boolean deleteBIObjectMetadata(BIModelMetadataNode modelMetadata)
    {
        String id = modelMetadata.getId();
        // The id lookup runs first; removeIf on values() removes entries from the table itself and
        // uses ==, so a different node with an equal path stays.
        return (id != null && m_hTags.remove(id) != null) || m_hTags.values().removeIf(n -> n == modelMetadata);
    }

    /**
     * Returns node ids, not table keys, so a node stored under a generated key adds its empty or
     * null id. A null type keeps every node; other types match getType without regard to case.
     */
    public ArrayList getIds(String type)
    {
        ArrayList ids = new ArrayList();

        if((m_hTags != null) && (m_hTags.size() > 0))
        {
            Enumeration e = m_hTags.keys();

            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                BIModelMetadataNode tmn = (BIModelMetadataNode) m_hTags.get(key);

                if((type != null) && !tmn.getType().equalsIgnoreCase(type))
                {
                    continue;
                }

                ids.add(tmn.getId());
            }
        }

        return ids;
    }

    public ArrayList getNodes(String type)
    {
        ArrayList nodes = new ArrayList();
        
        if((m_hTags != null) && (m_hTags.size() > 0))
        {
            Enumeration e = m_hTags.keys();

            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                BIModelMetadataNode tmn = (BIModelMetadataNode) m_hTags.get(key);

                if((type != null) && !tmn.getType().equalsIgnoreCase(type))
                {
                    continue;
                }

                nodes.add(tmn);
            }
        }

        return nodes;
    }

    
    public boolean idExists(String id)
    {
        return m_hTags.get(id) != null;
    }

    public String genUniqueId(String type)
    {
        int count;
        // type must have at least one character. Example: "Dimension" gives base "dimension" and
        // first "dimension1"; if that key exists, then "dimension2", "dimension3" and so on until
        // a key is free.
        String base = type.substring(0, 1).toLowerCase().concat(type.substring(1));
        String id = base.concat("1");

        if(m_hTags.size() > 0)
        {
            count = 1;
            while(m_hTags.get(id) != null)
            {
                id = base.concat(new Integer(++count).toString());
            }
        }

        return id;
    }


    public BIModelMetadataNode getObject(String relativePath)
    {
        // Empty tokens are dropped, so null, "" and "/" all return this container. Example: "c/x"
        // splits into [c, x]; c must be a nested container, which then resolves "x", and any other
        // first child gives null.
        Vector pathTokens = BIModelMetadataUtils.toTokens(relativePath, pathSeparator);

        if((pathTokens == null) || (pathTokens.size() == 0))
        {
            return this;
        }
        else if(pathTokens.size() == 1)
        {
            return this.getBIObjectMetadata((String) pathTokens.firstElement());
        }

        String containerName = (String) pathTokens.firstElement();

        BIModelMetadataNode container = this.getBIObjectMetadata(containerName);

        if((container != null) && (container instanceof ContainerMetadataModelNode))
        {
            pathTokens.remove(0);
            String containerRelPath = BIModelMetadataUtils.concatenateArray(pathTokens, pathSeparator);
            return ((ContainerMetadataModelNode) container).getObject(containerRelPath);
        }

        return null;
    }

    /**
     * Each child element becomes a node keyed by addBIObjectMetadata, and "Container" children
     * load their own subtree. Text and comments between the elements are skipped.
     */
    protected void setXMLElement(Element element)
    {
        // Sets this node's own id, type and properties first. Children already in the table are
        // not removed, so a reload replaces only matching keys.
        super.setXMLElement(element);

        Element child = BIModelMetadataUtils.firstElement(element.getFirstChild());
        
        while (child != null)
        {
            final String nodeName = child.getNodeName();

            BIModelMetadataNode node = null;

            if (nodeName.equals(container_element))
            {
                node = new ContainerMetadataModelNode();
            }
            else
            {
                node = new BIModelMetadataNode();
            }

            // Loaded before it is added, so its id, and thus its key, is known.
            node.setXMLElement(child);
            this.addBIObjectMetadata(node);
            
            child = BIModelMetadataUtils.firstElement(child.getNextSibling());
        }
    }

    /**
     * Id and properties are written first, then one namespaced element per child named by its
     * getType, or "Container" for a nested container, as load expects. Child order follows the
     * Hashtable, not the load order.
     */
    protected boolean getXMLElement(Document doc, Element element)
    {
        super.getXMLElement(doc, element);

        if((m_hTags != null) && (m_hTags.size() > 0) && (m_hTags.keys() != null))
        {
            Enumeration e = m_hTags.keys();

            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                BIModelMetadataNode node = (BIModelMetadataNode) m_hTags.get(key);
                Element elem = doc.createElementNS(BIModelMetadataModel.BIMODEL_NAMESPACE, (node instanceof ContainerMetadataModelNode) ? container_element : node.getType());
                if(node.getXMLElement(doc, elem))
                {
                    element.appendChild(elem);
                }
            }
        }

        return true;
    }
}
