package oracle.dss.adfm.adapterdatacontrol;

import oracle.adf.model.adapter.bean.BeanAbstractDefinition;
import oracle.adf.model.adapter.generic.DataControlStructure;
import oracle.binding.DataControl;

/**
 * @hidden
 */

/**
 * ADF based DataControl definition, with additional define methods
 * used by factoryImpl.
 */
public class BIDefinition extends BeanAbstractDefinition
{

    // Logger name
    public static final String  LOGGER = "oracle.dss.addins";

    // adapter type
    public static final String BI_DEFINITION = "bi-definition";

    // adapter namespace
    public static final String BI_DEFINITION_URI =
        "http://xmlns.oracle.com/adfm/adapter/bi";

    public static final String BI_APP_MODEL_NAME = "bi_app_model_name";

    public BIDefinition()
    {


    }
    /**
    * getFullName definition
    */
    public String getFullName()
    {
        // The full name is the definition name plus ".dataProvider", e.g. a name of "Sales" gives
        // "Sales.dataProvider".
        StringBuilder bldr = new StringBuilder();
        bldr.append( getName() ).append( ".dataProvider" );
        return bldr.toString();
    }
    /**
     * Transaction support is reported only for "_SupportsTransaction"; every other feature is
     * answered by the superclass.
     */
    public boolean isSupported(String feature) {
      if ("_SupportsTransaction".equals(feature))
        return true;
      return super.isSupported(feature);
    }

    /**
     * Create BIDefinition object using DataControlStructure as a
     * component for a definition.
     * 
     * @param def structure
     */
    public BIDefinition( DataControlStructure def)
    {
        // BIAdapter.getDefinition builds definitions through this constructor.
        super( def );
    }

    public DataControl createDataControl()
    {
        return new BIDatacontrol( this );
    }

    protected  String getProviderType()
    {
        return BIAdapter.BI_PROVIDER;
    }

    /**
     *  Do not assign default package name if you have a fully qualified name
     **/
    public boolean assignDefaultPackage()
    {
        return false;
    }

    /**
     * Adapter and factory are reported as class names, so moving or renaming those classes changes
     * what this definition reports.
     */
    public String getAdapterType()
    {
        return BIAdapter.class.getName();
    }

    public String getFactoryClassName()
    {
      return BIDatacontrolFactoryImpl.class.getName();
    }

}
