// Stand-in for the XML parser's DOM parser: a namespace-aware Xerces DOM parser that builds XMLDocuments.
package oracle.xml.parser.v2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser
{
    private final org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
    private boolean preserveWhitespace = true;

    public DOMParser()
    {
        try
        {
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
            parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                               XMLDocument.class.getName());
        }
        catch (SAXException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void setPreserveWhitespace(boolean preserveWhitespace)
    {
        this.preserveWhitespace = preserveWhitespace;
    }

    public void setEntityResolver(EntityResolver resolver)
    {
        parser.setEntityResolver(resolver);
    }

    // The string is a system id: a URL, or else a file path.
    public void parse(String systemIdOrUrl) throws SAXException, IOException
    {
        String systemId = systemIdOrUrl;
        try
        {
            new URL(systemIdOrUrl);
        }
        catch (MalformedURLException e)
        {
            systemId = new File(systemIdOrUrl).toURI().toString();
        }
        parse(new InputSource(systemId));
    }

    public void parse(URL url) throws SAXException, IOException
    {
        parse(new InputSource(url.toExternalForm()));
    }

    public void parse(InputStream in) throws SAXException, IOException
    {
        parse(new InputSource(in));
    }

    public XMLDocument getDocument()
    {
        return (XMLDocument) parser.getDocument();
    }

    private void parse(InputSource source) throws SAXException, IOException
    {
        parser.parse(source);
        if (!preserveWhitespace)
        {
            dropWhitespace(parser.getDocument());
        }
    }

    // Xerces keeps whitespace-only text where no DTD says it is ignorable, so it is removed here.
    private static void dropWhitespace(Node parent)
    {
        Node child = parent.getFirstChild();
        while (child != null)
        {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
            {
                parent.removeChild(child);
            }
            else
            {
                dropWhitespace(child);
            }
            child = next;
        }
    }
}
