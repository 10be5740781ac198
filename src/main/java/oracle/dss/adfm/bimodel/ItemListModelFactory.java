package oracle.dss.adfm.bimodel;

//Creates QueryModel instance and returns as Object
public class ItemListModelFactory extends QueryModelFactory
{

  /**
   * Builds the same way as QueryModelFactory but registers under the item list type.
   */
  public String getType()
  {
    return Constants.ITEM_LIST_MODEL;
  }

}
