// Stand-in for the host framework's data control structure: a data control's name and its metadata.
package oracle.adf.model.adapter.generic;

import org.w3c.dom.Node;

public class DataControlStructure
{
    private final String mName;
    private final Node mMetadata;

    public DataControlStructure(String name, Node metadata)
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
}
