// Stand-in for the BI client's calculation: an item defined by a <calc name="..." type="..."/> element.
package oracle.dss.metadataManager.common;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MDItemCalc extends MDItem
{
    public MDItemCalc()
    {
        super(null, null, null, null, "Calculation_Item", null);
    }

    public void setXMLAsString(String xml) throws Exception
    {
        Element calc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        m_name = calc.getAttribute("name");
        m_uniqueID = MMUtilities._makeUniqueID("SBA", m_name);
        if (calc.hasAttribute("type"))
        {
            setProperty("Data Type", calc.getAttribute("type"), 0, 0);
        }
    }
}
