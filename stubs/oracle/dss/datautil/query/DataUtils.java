// Stand-in for the BI client's query data helpers.
package oracle.dss.datautil.query;

import java.util.Vector;

public class DataUtils
{
    public static Vector parseDelimitedStringVector(String text, String delimiter, boolean trim)
    {
        Vector<String> tokens = new Vector<String>();
        if (text == null || text.isEmpty())
        {
            return tokens;
        }
        int start = 0;
        while (true)
        {
            int end = text.indexOf(delimiter, start);
            String token = end < 0 ? text.substring(start) : text.substring(start, end);
            tokens.add(trim ? token.trim() : token);
            if (end < 0)
            {
                return tokens;
            }
            start = end + delimiter.length();
        }
    }
}
