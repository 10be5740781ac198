// Stand-in for the host framework's data control definition: a name, its metadata and a factory.
package oracle.adf.model.adapter;

import org.w3c.dom.Node;

import oracle.binding.DataControl;

public abstract class AbstractDefinition
{
    private String mName;
    private Node mMetadata;

    protected AbstractDefinition()
    {
    }

    protected AbstractDefinition(String name, Node metadata)
    {
        mName = name;
        mMetadata = metadata;
    }

    public String getName()
    {
        return mName;
    }

    public Node getMetadata()
    {
        return mMetadata;
    }

    public boolean isSupported(String feature)
    {
        return false;
    }

    /**
     * Class name of the DataControlFactoryImpl that wraps this definition's data control; null for
     * the plain factory.
     */
    public String getFactoryClassName()
    {
        return null;
    }

    public abstract DataControl createDataControl();
}
