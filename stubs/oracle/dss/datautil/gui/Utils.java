// Stand-in for the BI client's GUI helpers: names made into Java identifiers.
package oracle.dss.datautil.gui;

import java.util.Map;

public class Utils
{
    /**
     * Other characters than letters, digits and '_' become '_', and a leading digit gets '_'
     * before it. Where the result differs, changeMap records identifier -> name.
     */
    public static String makeJavaIdentifier(String name, Map<String, String> changeMap)
    {
        if (name == null)
        {
            return null;
        }
        StringBuilder id = new StringBuilder();
        for (char c : name.toCharArray())
        {
            id.append((c < 128 && Character.isLetterOrDigit(c)) || c == '_' ? c : '_');
        }
        if (id.length() > 0 && Character.isDigit(id.charAt(0)))
        {
            id.insert(0, '_');
        }
        String result = id.toString();
        if (!result.equals(name) && changeMap != null)
        {
            changeMap.put(result, name);
        }
        return result;
    }
}
