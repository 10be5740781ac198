// Stand-in for the BI client's utility class.
package oracle.dss.util;

import java.util.Arrays;

public class Utility
{
    public static boolean compareArrays(Object[] a, Object[] b)
    {
        return Arrays.equals(a, b);
    }
}
