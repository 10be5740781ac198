package oracle.dss.adfm.adapterdatacontrol;

import oracle.adf.model.adapter.AbstractDefinition;
import oracle.adf.model.adapter.generic.DataControlStructure;
import oracle.adfinternal.model.adapter.generic.BeanAbstractAdapter;

/**
 * @hidden
 */
public class BIAdapter extends BeanAbstractAdapter
{

    /**
     * Returned as the provider type by both this adapter and BIDefinition.getProviderType, so the
     * two always agree through this one constant.
     */
    public static final String BI_PROVIDER = "oracle.dss.ideExt.adapter.BIAdapter";


    public BIAdapter()
    {
        super();
    }

    /**
    *   Create BIDefinition object
    *  Factory.
    * @param metaDataDef   access data control definition parameters of correspondent component
    **/
    protected  AbstractDefinition getDefinition( DataControlStructure metaDataDef )
    {
        //instantiate BIDefinition and pass the DataControlStructure
        // Each call builds a new BIDefinition around the given structure; nothing is cached here.
        return new BIDefinition( metaDataDef );
    }

    protected String getProviderType()
    {
         return BI_PROVIDER;
    }


}
