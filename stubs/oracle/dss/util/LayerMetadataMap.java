// Stand-in for the BI client's layer metadata map: the layer metadata type names a data director answers.
package oracle.dss.util;

import java.util.ArrayList;

public class LayerMetadataMap extends ArrayList<String>
{
}
