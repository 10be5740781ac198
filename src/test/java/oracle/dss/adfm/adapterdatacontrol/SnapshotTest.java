/*
 * Pivots one data control's query, executes it and takes a snapshot, then round-trips the snapshot
 * through Java serialization. The result is restored into a second, independently opened data
 * control, and the test compares layouts and labels. A handle that is not a list, and a list entry
 * whose XML fails to parse, both leave the target query as it was.
 */
package oracle.dss.adfm.adapterdatacontrol;

import static oracle.dss.adfm.adapterdatacontrol.CubicDataControlTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.adf.model.adapter.AdapterDCService;
import oracle.dss.adfm.bimodel.SerializableQueryModel;

import org.junit.jupiter.api.Test;

public class SnapshotTest
{
    static final String[][] PIVOTED = {{"SBA:Measures"}, {"SBA:Year", "SBA:Region"}};

    @Test
    public void snapshotOfPivotRestoresIntoNewDataControl() throws Exception
    {
        AdapterDCService dc = open("S1");
        // Pivot only stages the change; execute must apply it before the snapshot records the
        // layout.
        assertTrue(bi(dc).pivot(Q, null, "Region", "Year", 2));
        assertEquals(1, bi(dc).execute(Q, null));
        assertArrayEquals(PIVOTED, query(dc).getLayout());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serializing checks that the snapshot is Serializable end to end.
        new ObjectOutputStream(bytes).writeObject(bi(dc).createSnapshot());
        Serializable handle = (Serializable)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        AdapterDCService other = open("S2");
        // A handle that is not a list is ignored, and the default layout remains.
        bi(other).restoreSnapshot("not a list");
        assertArrayEquals(new String[][] {{"SBA:Measures"}, {"SBA:Region", "SBA:Year"}}, query(other).getLayout());
        assertEquals(Arrays.asList("East", "West", "North"), labels(other, "Region"));
        bi(other).restoreSnapshot(handle);
        assertArrayEquals(PIVOTED, query(other).getLayout());
        assertEquals(Arrays.asList("2023", "2024"), labels(other, "Year"));
        assertEquals(Arrays.asList("East", "West", "North"), labels(other, "Year", "Region"));

        // An entry whose query XML can't be read is skipped, and the query stays as it was.
        ArrayList<SerializableQueryModel> broken = (ArrayList<SerializableQueryModel>)bi(dc).createSnapshot();
        // A fresh snapshot is taken from dc, so the restored one in other is unaffected.
        broken.get(0).m_xml = "<query";
        bi(other).restoreSnapshot(broken);
        assertArrayEquals(PIVOTED, query(other).getLayout());
    }
}
