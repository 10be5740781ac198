/*
 * Records, from an AttributeMap metadata node, the type of one attribute for a named metadata
 * object. It reads the node's name, type and attribute properties and finds the object by a unique
 * ID built from "SBA" and the name. It then adds an entry to that object's "Attribute Map"
 * property. The factory works only through this side effect and builds neither a model object nor
 * a structure definition.
 */
package oracle.dss.adfm.bimodel;

import java.util.HashMap;
import java.util.Map;

import oracle.binding.meta.StructureDefinition;
import oracle.dss.adfm.bimodel.metadata.BIModelMetadataNode;
import oracle.dss.metadataManager.common.MDObject;
import oracle.dss.metadataManager.common.MMUtilities;
import oracle.dss.metadataUtil.Property;

public class AttributeMapFactory extends ObjectFactory
{
    public static final String NAME = "name";

    public static final String TYPE = "type";

    public static final String ATTRIBUTE = "attribute";

    public String getType()
    {
        return Constants.ATTRIBUTE_MAP;
    }

    /**
     * Every path returns null: a null node, a missing name, type or attribute property, or an
     * object not found ends early, and otherwise the map is updated before returning.
     */
    @SuppressWarnings("unchecked")
    public Object createModelObject( BIModelMetadataNode node, String xml, BIAppModel biAppModel )
        throws Exception
    {
        //take layer name/type from node, find the object and put layer name/type
        //into its "Attribute Map" property, so the layer name/type can be used to create
        //query state.
        if ( node == null )
        {
            return null;
        }

        String name = node.getProperty( NAME );
        String type = node.getProperty( TYPE );
        String attr = node.getProperty( ATTRIBUTE );
        if ( name == null || type == null || attr == null )
        {
            return null;
        }

        MDObject mdObject = biAppModel.getMetadataManager().getMDObject( "Unique ID",
                                                                         MMUtilities._makeUniqueID(
                                                                             "SBA",
                                                                             name ),
                                                                         "Object" );
        if ( mdObject == null )
        {
            return null;
        }

        Property prop = mdObject.getProperty( "Attribute Map" );
        // An existing map is extended in place; a new HashMap is created only when the property is
        // missing or holds null.
        Map<String, String> attrMap = null;

        if ( prop != null )
        {
            attrMap = (Map<String, String>)prop.getObjValue();

        }

        if ( attrMap == null )
        {
            attrMap = new HashMap<String, String>();
        }

        // The key is the unique ID built from the attribute name and the value is the node's type,
        // so a second node for the same attribute overwrites the earlier type.
        attrMap.put( MMUtilities._makeUniqueID( "SBA", attr ),
                     type );
        mdObject.setProperty( "Attribute Map", attrMap, 0, 0 );
        return null;
    }

    /**
     * Attribute maps expose no structure, so no definition is returned.
     */
    @Override
    public StructureDefinition createStructureDefinition( BIModelMetadataNode node, BIAppModel biAppModel )
    {
        return null;
    }
}
