/*
 * Base type for factories that turn a metadata node into a model object and a structure
 * definition, with getType naming the kind each subclass handles. The nested print driver is used
 * to write XML fragments as compact strings.
 */
package oracle.dss.adfm.bimodel;

import java.io.IOException;
import java.io.Writer;

import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.xml.parser.v2.XMLPrintDriver;
import oracle.xml.parser.v2.XMLText;

public abstract class ObjectFactory
{
  public ObjectFactory()
  {
    super();
  }

  public abstract String getType();
  public abstract StructureDefinition createStructureDefinition(BIModelMetadataNode node, BIAppModel biAppModel);
  public abstract Object createModelObject(BIModelMetadataNode node, String xml, BIAppModel biAppModel) throws Exception;

  /**
   * Print driver that trims the data of text nodes before printing them.
   */
  public static class MyPrintDriver extends XMLPrintDriver
  {
      public MyPrintDriver( Writer pw )
      {
        super(pw);
      }

      public void printTextNode(XMLText text) throws IOException
      {
          String data = text.getData();
              // setData writes the trimmed text back into the node, so the document being printed
              // is changed too, and whitespace-only text prints as empty.
              data = data.trim();
          text.setData(data);
          super.printTextNode(text);
      }
  }
}
