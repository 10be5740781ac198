/*
 * Checks the Utils helpers that join package, query and layer names with "." and split them apart
 * again.
 */
package oracle.dss.adfm.bimodel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class UtilsTest
{
    @Test
    public void queryIdsAndPrefixes()
    {
        assertEquals("pkg.q1", Utils.prefixQueryId("q1", "pkg"));
        assertEquals("q1", Utils.removeBiStructPrefix("pkg.q1", "pkg"));
        // A prefix with nothing after it yields null, as does a null id.
        assertNull(Utils.removeBiStructPrefix("pkg.", "pkg"));
        assertNull(Utils.removeBiStructPrefix(null, "pkg"));
        // getQueryName returns the query segment from a bare id, a prefixed id or a prefixed id
        // that also names a layer.
        assertEquals("q1", Utils.getQueryName("q1", "pkg"));
        assertEquals("q1", Utils.getQueryName("pkg.q1", "pkg"));
        assertEquals("q1", Utils.getQueryName("pkg.q1.Geo", "pkg"));
    }

    @Test
    public void layerIds()
    {
        // Builds "package.query.layer"; getLayerId returns the last segment and leaves a bare id
        // unchanged.
        String layer = Utils.prefixLayerId("Geo", "q1", "pkg");
        assertEquals("pkg.q1.Geo", layer);
        assertEquals("Geo", Utils.getLayerId(layer));
        assertEquals("Geo", Utils.getLayerId("Geo"));
    }
}
