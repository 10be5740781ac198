// Stand-in for the XML parser's document: a Xerces DOM document whose text nodes are XMLText.
package oracle.xml.parser.v2;

import java.io.IOException;

import org.apache.xerces.dom.DocumentImpl;

public class XMLDocument extends DocumentImpl
{
    public XMLDocument()
    {
        super();
    }

    // Xerces' importNode and splitText also come through here, so every text node is an XMLText.
    public XMLText createTextNode(String data)
    {
        return new XMLText(this, data);
    }

    public void print(XMLPrintDriver driver) throws IOException
    {
        driver.printDocument(this);
    }
}
