// Stand-in for the BI client's layer handle: its display name and metadata.
package oracle.dss.util.transform;

public interface LayerInterface
{
    /**
     * The layer's display name.
     */
    String getValue() throws TransformException;

    /**
     * "layerName" gives the layer's name, "layerLabel" its display name.
     */
    Object getMetadata(String type) throws TransformException;
}
