// Stand-in for the BI client's data access: the members and cells of a query result's edge 0 (columns) and 1 (rows).
package oracle.dss.util;

import java.util.List;
import java.util.Map;

public abstract class DataAccess
{
    /**
     * Each edge's tuples, each tuple one member value per layer (a measure's unique ID).
     */
    protected abstract List<List<String[]>> getTuples();

    /**
     * Each edge's layer unique IDs.
     */
    protected abstract String[][] getLayout();

    public abstract Object getValue(int rowSlice, int columnSlice, String type);

    public Object getMemberMetadata(int edge, int layer, int slice, String type)
    {
        return getTuples().get(edge).get(slice)[layer];
    }

    /**
     * For each edge, the index of the tuple whose members match every pair of the QDR on that edge, else -1.
     */
    public int[] getSlicesFromQDR(QDR qdr, Object options, Object extra)
    {
        String[][] layout = getLayout();
        int[] slices = new int[layout.length];
        for (int e = 0; e < layout.length; e++)
        {
            slices[e] = -1;
            List<String[]> tuples = getTuples().get(e);
            for (int t = 0; t < tuples.size() && slices[e] < 0; t++)
            {
                boolean match = true;
                for (int l = 0; l < layout[e].length; l++)
                {
                    Object member = qdr.getPairs().get(layout[e][l]);
                    match &= member == null || member.equals(tuples.get(t)[l]);
                }
                slices[e] = match ? t : -1;
            }
        }
        return slices;
    }

    public void release()
    {
    }
}
