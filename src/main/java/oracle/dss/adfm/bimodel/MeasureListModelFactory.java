/*
 * Turns the data items of a query built from a metadata node into a list of ID and label pairs,
 * and describes that list's shape. createModelObject builds the query through
 * QueryModelFactory.createQuery and looks up each item's display name in the metadata manager. It
 * returns an ArrayList of HashMaps keyed "ID" and "Label". The static structure builder declares
 * those same two String attributes and stores the definition in the application model under the
 * prefixed query id.
 */
package oracle.dss.adfm.bimodel;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.adf.model.adapter.dataformat.AttributeDef;
import oracle.adf.model.adapter.dataformat.StructureDef;
import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.dss.dataSource.client.QueryClient;

public class MeasureListModelFactory extends ObjectFactory
{
  public MeasureListModelFactory()
  {
    super();
  }

  public String getType()
  {
    return ("MeasureListModel");
  }

  public Object createModelObject(BIModelMetadataNode node, String xml, BIAppModel biAppModel) throws Exception
  {
    QueryClient query = QueryModelFactory.createQuery(node, xml, biAppModel, false);
    // Each entry is a unique ID that is resolved to a metadata object below.
    String[] measures = query.getDataItems();
    ArrayList measureListModel = new ArrayList();
    // When there are no data items, the result is an empty list rather than null.
    if (measures != null)
    {
      // Populate the AMLM with the measures
      for (int i = 0; i < measures.length; i++)
      {
        String id = measures[i];
        // The label is the name of the metadata object of type "Item" whose unique ID matches the
        // data item.
        String label = biAppModel.getMetadataManager().getMDObject("Unique ID", id, "Item").getName();
        HashMap listItem = new HashMap();
        // These keys must match the attribute names declared in createStaticStructureDefinition.
        listItem.put("ID", id);
        listItem.put("Label", label);
        measureListModel.add(listItem);
      }
    } // end if (measures != null) ...
    return measureListModel;
  }

  public StructureDefinition createStructureDefinition(BIModelMetadataNode node, BIAppModel biAppModel)
  {
    return createStaticStructureDefinition(node, biAppModel);
  }

  public static StructureDefinition createStaticStructureDefinition(BIModelMetadataNode node, BIAppModel biAppModel)
  {
    // The definition's name is the node id prefixed with the application model id, the same key it
    // is stored under at the end.
    StructureDef strDef = new StructureDef(Utils.prefixQueryId(node.getId(), biAppModel.getId()));
    AttributeDef idAttrDef = new AttributeDef("ID", strDef, "java.lang.String", false, true);
    // The two attributes differ only in their last flag, which is true for ID and false for Label.
    AttributeDef labelAttrDef = new AttributeDef("Label", strDef, "java.lang.String", false, false);
    strDef.addAttribute(idAttrDef);
    strDef.addAttribute(labelAttrDef);
    // Registering the definition lets later lookups by the prefixed id find it, whether it was
    // built through createStructureDefinition or called directly.
    biAppModel.putStructureDef(Utils.prefixQueryId(node.getId(), biAppModel.getId()), strDef);
    return strDef;
  }
}
