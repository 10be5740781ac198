// Stand-in for the BI client's data director: hands out a query result's data access and drills its members.
package oracle.dss.util;

import java.util.Arrays;
import java.util.List;

public abstract class DataDirector
{
    public abstract DataAccess getDataAccess() throws DataDirectorException;

    /**
     * Toggles a drill on the member at the slice of the edge's layer; false where its item has no drill path.
     */
    public abstract boolean drill(int edge, int layer, int slice, int flags) throws DataDirectorException;

    public List<String> getSupportedDataMap()
    {
        return Arrays.asList("dataValue");
    }

    public List<String> getSupportedMetadataMap()
    {
        return Arrays.asList("value");
    }

    public LayerMetadataMap getSupportedLayerMetadataMap()
    {
        LayerMetadataMap map = new LayerMetadataMap();
        map.addAll(Arrays.asList("layerName", "layerLabel"));
        return map;
    }

    public void release()
    {
    }
}
