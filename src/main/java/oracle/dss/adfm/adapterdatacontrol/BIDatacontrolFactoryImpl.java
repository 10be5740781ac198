/*
 * Makes the data control factory build each control as a BIAdapterDCService, using the name,
 * title, data control instance and definition it is given.
 */
package oracle.dss.adfm.adapterdatacontrol;

import oracle.adf.model.DataControl;
import oracle.adf.model.adapter.AbstractDefinition;
import oracle.adf.model.adapter.DataControlFactoryImpl;

/**
 * @hidden
 */
public class BIDatacontrolFactoryImpl extends DataControlFactoryImpl
{
    @Override
    protected DataControl createDataControl( String name,
                                             String title,
                                             Object datacontrolInstance,
                                             AbstractDefinition def )
    {

        // A new service object is built on every call, and nothing is cached here.
        return new BIAdapterDCService( name, title, datacontrolInstance, def );
    }


}
