/*
 * Keeps one process-wide registry of object factories keyed by the type string each factory
 * reports, filled with five built-in factories at construction. BIAppModel hands each metadata
 * node here, and the factory registered for the node's type builds the model object or structure
 * definition.
 */
package oracle.dss.adfm.bimodel;

import java.util.Hashtable;

import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;

public class FactoryManager
{
    private Hashtable _factories = new Hashtable();

    private final static FactoryManager _sharedInstance = new FactoryManager();

    protected FactoryManager()
    {
        initialize();
    }

    public static FactoryManager getSharedInstance()
    {
        return _sharedInstance;
    }

    // registration of built-in factories
    protected void initialize()
    {
        // register querymodel factory
        this.RegisterFactory( new QueryModelFactory() );

        this.RegisterFactory( new ItemListModelFactory() );

        this.RegisterFactory( new MeasureListModelFactory() );

        this.RegisterFactory( new MDCalcFactory() );

        this.RegisterFactory( new AttributeMapFactory() );

    }

    /**
     * A null factory is ignored, and a factory whose type is already registered replaces the
     * earlier one.
     */
    public void RegisterFactory( ObjectFactory factory )
    {
        if ( factory != null )
        {
            String type = factory.getType();
            _factories.put( type, factory );
        }
    }

    /**
     * Both creation methods are synchronized on the shared instance, so object creation for every
     * BIAppModel that uses it runs one call at a time.
     */
    public synchronized Object createModelObject( BIModelMetadataNode node,
                                                  String xml,
                                                  BIAppModel biAppModel )
        throws Exception
    {
        ObjectFactory factory = (ObjectFactory) _factories.get( node.getType() );
        return factory.createModelObject( node, xml, biAppModel );
    }

    public synchronized StructureDefinition createStructureDefinition( BIModelMetadataNode node,
                                                                       BIAppModel biAppModel )
        throws Exception
    {
        // A null node returns null without a factory lookup.
        if ( node == null )
            return null;
        ObjectFactory factory = (ObjectFactory) _factories.get( node.getType() );
        return factory.createStructureDefinition( node, biAppModel );
    }

}
