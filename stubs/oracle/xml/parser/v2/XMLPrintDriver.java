// Stand-in for the XML parser's print driver: writes a DOM tree as XML text, each text node through printTextNode.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLPrintDriver
{
    private final Writer out;
    private boolean prettyPrint;

    public XMLPrintDriver(Writer out)
    {
        this.out = out;
    }

    // Pretty printing puts each element on its own line, indented two spaces a level.
    public void setFormatPrettyPrint(boolean prettyPrint)
    {
        this.prettyPrint = prettyPrint;
    }

    public void printTextNode(XMLText text) throws IOException
    {
        out.write(escape(text.getData(), false));
    }

    void printDocument(XMLDocument document) throws IOException
    {
        printChildren(document, 0);
        if (prettyPrint)
        {
            out.write("\n");
        }
        out.flush();
    }

    private void printChildren(Node parent, int depth) throws IOException
    {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            printNode(child, depth);
        }
    }

    private void printNode(Node node, int depth) throws IOException
    {
        switch (node.getNodeType())
        {
            case Node.ELEMENT_NODE:
                printElement(node, depth);
                break;
            case Node.CDATA_SECTION_NODE:
                out.write("<![CDATA[" + node.getNodeValue() + "]]>");
                break;
            case Node.TEXT_NODE:
                if (node instanceof XMLText)
                {
                    printTextNode((XMLText) node);
                }
                else
                {
                    out.write(escape(node.getNodeValue(), false));
                }
                break;
            case Node.COMMENT_NODE:
                out.write("<!--" + node.getNodeValue() + "-->");
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                out.write("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
                break;
            case Node.ENTITY_REFERENCE_NODE:
                printChildren(node, depth);
                break;
            default:
                // The document type and anything else outside the content is not printed.
                break;
        }
    }

    private void printElement(Node element, int depth) throws IOException
    {
        if (depth > 0)
        {
            newLine(depth);
        }
        out.write("<" + element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node attribute = attributes.item(i);
            out.write(" " + attribute.getNodeName() + "=\"" + escape(attribute.getNodeValue(), true) + "\"");
        }
        if (!element.hasChildNodes())
        {
            out.write("/>");
            return;
        }
        out.write(">");
        boolean elementChildren = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            elementChildren |= child.getNodeType() == Node.ELEMENT_NODE;
            printNode(child, depth + 1);
        }
        if (elementChildren)
        {
            newLine(depth);
        }
        out.write("</" + element.getNodeName() + ">");
    }

    private void newLine(int depth) throws IOException
    {
        if (prettyPrint)
        {
            out.write("\n" + "  ".repeat(depth));
        }
    }

    private static String escape(String text, boolean attribute)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
