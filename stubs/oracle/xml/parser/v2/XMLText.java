// Stand-in for the XML parser's text node: a Xerces DOM text node.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl
{
    XMLText(XMLDocument owner, String data)
    {
        super(owner, data);
    }
}
