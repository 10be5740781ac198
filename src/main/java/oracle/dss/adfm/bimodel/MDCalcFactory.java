/*
 * Builds a calculation metadata object from a metadata node and registers it with the application
 * model's metadata manager. The calculation element is copied into its own XML document and
 * printed as one compact string, which becomes the calculation's XML. getType reports "MDCALC",
 * and createStructureDefinition gives no structure definition.
 */
package oracle.dss.adfm.bimodel;

import java.io.StringWriter;

import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataUtils;
import oracle.dss.metadataManager.common.MDItemCalc;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

public class MDCalcFactory extends ObjectFactory
{
  public MDCalcFactory()
  {
    super();
  }

  public String getType()
  {
    return ("MDCALC");
  }

  /**
   * Only the first child element of the node's DOM is used; a node with no child element yields
   * null instead of a calculation.
   */
  public Object createModelObject(BIModelMetadataNode node, String xml, BIAppModel biAppModel) throws Exception
  {
    MDItemCalc mdcalc = new MDItemCalc();
    Node calcNode = BIModelMetadataUtils.firstElement(node.getDomNode().getFirstChild());
    if (calcNode == null)
    {
      return null;
    } // end if ...
    // The element is imported with its whole subtree into a new document, so it can be printed
    // without the surrounding metadata XML.
    XMLDocument xmlDocument = new XMLDocument();
    Node newNode = xmlDocument.importNode(calcNode, true);
    xmlDocument.appendChild(newNode);
    StringWriter sw = new StringWriter();
    // This driver trims every text node, and pretty printing is off, so whitespace between
    // elements does not reach the stored string.
    ObjectFactory.MyPrintDriver xmlprint = new ObjectFactory.MyPrintDriver (sw);
    xmlprint.setFormatPrettyPrint(false);
    xmlDocument.print(xmlprint);
    String xmlstring = sw.getBuffer().toString();
    mdcalc.setXMLAsString(xmlstring);
    // The calculation is added before the lookup below, so that lookup by its unique ID runs
    // against the object just registered.
    biAppModel.getMetadataManager().addMDObject(mdcalc);

    biAppModel.getMetadataManager().getMDObject("Unique ID", mdcalc.getUniqueID(), "Calculation_Item");
    return mdcalc;
  }

  public StructureDefinition createStructureDefinition(BIModelMetadataNode node, BIAppModel biAppModel)
  {
    return null;
  }
}
