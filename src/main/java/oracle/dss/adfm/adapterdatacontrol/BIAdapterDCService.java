/*
 * Data control service for the BI adapter that hands its construction arguments to
 * AdapterDCService and adds a single call that releases bindings with mode 1.
 */
package oracle.dss.adfm.adapterdatacontrol;

import oracle.adf.model.adapter.AbstractDefinition;
import oracle.adf.model.adapter.AdapterDCService;

/**
 * @hidden
 */
public class BIAdapterDCService extends AdapterDCService
{

    public BIAdapterDCService( String name, String title, Object datacontrolInstance, AbstractDefinition def )
    {
        super( name, title, datacontrolInstance, def );
    }

   /**
    * Releases the bindings with mode 1.
    * */
    public void bindingRelease()
    {
        super.releaseBindings( 1 );
    }

}
