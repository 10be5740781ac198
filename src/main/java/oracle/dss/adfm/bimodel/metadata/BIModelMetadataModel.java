/*
 * Parses a model document from a URL, a string or a stream and turns its root element into the top
 * of a node tree, keeping the root's biConnName attribute as the connection name. All three public
 * getModel variants go through one private parser method, which builds a fresh model and hands it
 * the parsed document. setXMLDocument then loads the connection name and the element tree. Writing
 * runs the other way: getXMLDocument creates a namespaced root, fills it from the tree and
 * attaches it to the given document.
 */
package oracle.dss.adfm.bimodel.metadata;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BIModelMetadataModel extends ContainerMetadataModelNode
{
    private String _connName = null;
    public static final String prop_con_name = "biConnName";

    private static final String root_element = "biModel";
    private static final String cdf_root_element = "biCDFModel";
    public static final String BIMODEL_NAMESPACE =
        "http://xmlns.oracle.com/bibeans/bimodel";

    public BIModelMetadataModel(String fileName)
    {
        super(fileName);
    }

    public BIModelMetadataModel()
    {
    }
    
    /**
     * Returns null whatever parent was set, so path building stops here and any full path inside
     * the model begins with this model's id.
     */
    public BIModelMetadataNode getParent() {
        return null;
    }

    public static String getRootElementName()
    {
        return root_element;
    }
    
    public static String getRootElementCDFName()
    {
        return cdf_root_element;
    }

    protected Element getRootElement(Document document, boolean cdf)
    {
        return document.createElementNS(BIMODEL_NAMESPACE, 
            cdf ? getRootElementCDFName() : getRootElementName());
    }

    private void setRootElement(Document document)
    {
        final Element root = document.getDocumentElement();
        if (root != null)
        {
            // DOM getAttribute gives an empty string, not null, when the attribute is absent, so
            // the connection name is then empty.
            final String connName = root.getAttribute(prop_con_name);
            this.setConnName(connName);
        }
    }

    /**
     * Parses into a temporary model and then reloads that model's document into this one; when
     * parsing fails, nothing here changes.
     */
    public void loadFromURL(URL u) {
        BIModelMetadataModel model = getModel(u);
        if (model != null)
        {
            setXMLDocument(model.getDomNode().getOwnerDocument());
        }
    }
    
    public void setXMLDocument(Document document)
    {
        final Element root = document.getDocumentElement();

        setRootElement(document);
        setXMLElement(root);
    }

    private static BIModelMetadataModel getModel(URL u, String model, InputStream is) 
    {
        BIModelMetadataModel tmm = null;
        XMLDocument xmlDoc = null;

        try
        {
            DOMParser parser = new DOMParser();
            // Whitespace-only text is dropped, so the nodes' DOM holds no text between elements.
            parser.setPreserveWhitespace(false);
            // Every external entity resolves to empty input, so DTDs and entities named by the
            // document are not fetched and add no content.
            parser.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });

            // Exactly one of the three sources must be given; any other mix returns null without
            // parsing.
            if((u == null) && (model != null) && (is == null))
            {
                parser.parse(model);
            }
            else if((u != null) && (model == null) && (is == null))
            {
                parser.parse(u);
            }
            else if((u == null) && (model == null) && (is != null))
            {
                parser.parse(is);
            }
            else
            {
                return null;
            }

            xmlDoc = parser.getDocument();
        }
        catch (Exception e)
        {
            // A parse failure is logged and leaves xmlDoc null, so the method returns null instead
            // of throwing.
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "getModel failed", e);
        }

        if(xmlDoc != null)
        {
            tmm = BIModelMetadataModel.getNewModel();
            tmm.setXMLDocument(xmlDoc);
        }

        return tmm;
    }

    protected static BIModelMetadataModel getNewModel()
    {
        return new BIModelMetadataModel();
    }

    public static BIModelMetadataModel getModel(URL u)
    {
        return getModel(u, null, null);
    }

    public static BIModelMetadataModel getModel(String model)
    {
        return getModel(null, model, null);
    }

    public static BIModelMetadataModel getModel(InputStream is)
    {
        return getModel(null, null, is);
    }

    /**
     * The document must not already have a document element, since DOM allows only one; the result
     * is always true.
     */
    public boolean getXMLDocument(Document document, boolean cdf)
    {
        Element root = getRootElement(document, cdf);
        // The property loop in getXMLElement runs after this line, so a biConnName property kept
        // from loading is written over this value.
        root.setAttributeNS(null, prop_con_name, this.getConnname());
        getXMLElement(document, root);
        document.appendChild(root);
        return true;
    }

    /**
     * Example: with id "m", "m/c/x" gives rootId "m" and relPath "/c/x", whose empty leading token
     * getObject drops. "m" alone gives an empty relPath and returns this model, and any other
     * first segment returns null.
     */
    public BIModelMetadataNode getObjectWithFullPath(String fullPath)
    {
        String rootId = fullPath;
        int sepIndex = fullPath.indexOf(pathSeparator);

        if(sepIndex != -1)
        {
            rootId = fullPath.substring(0, sepIndex);
        }

        if(!rootId.equals(this.getId()))
        {
            // invalid relative path
            return null;
        }

        String relPath = "";
        if(sepIndex != -1)
        {
            relPath = fullPath.substring(sepIndex, fullPath.length());
        }

        return getObject(relPath);
    }

    protected void _clearCache()
    {
    }

    public void setConnName(String connName)
    {
        this._connName = connName;

    }

    public String getConnname()
    {
        return this._connName;
    }

}
