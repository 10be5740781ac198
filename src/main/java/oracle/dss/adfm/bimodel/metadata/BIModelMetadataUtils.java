package oracle.dss.adfm.bimodel.metadata;

import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static path and DOM helpers. The inheritance from BIModelMetadataNode is not used by these methods.
 */
public class BIModelMetadataUtils extends BIModelMetadataNode
{

    /**
     * get file URL for tag file based on directory and appid
     *
     * @param dir
     * @param appId
     * @return tag file URL
     */
    public static URL getFileName(String dir, String appId)
    {
        URL tagFileURL = null;

        // Builds the path dir/appId.xml. The result is null when the URL conversion fails.
        File targetFile = new File(dir, appId + ".xml");
        try
        {
            tagFileURL = targetFile.toURL();
        }
        catch (Exception e)
        {
            Logger.getLogger("oracle.dss.adfm").log(Level.SEVERE, "getFileName failed", e);
        }
        return tagFileURL;
    }

    /**
     * Splits on any character of strDelim and skips empty tokens, so "/a//b" with "/" gives [a,
     * b]. Null input, or input with no tokens, returns null rather than an empty Vector.
     */
    public static Vector toTokens(String strTarget, String strDelim)
    {
        if(null == strTarget)
        {
            return null;
        }

        StringTokenizer st = new StringTokenizer(strTarget, strDelim, false);
        Vector vExprItems = new Vector();

        while(st.hasMoreElements())
        {
            String curToken = st.nextToken();

            if((curToken != null) && (curToken.length() > 0))
            {
                vExprItems.add(curToken);
            }
        }

        return 0 == vExprItems.size() ? null : vExprItems;
    }

    public static String concatenateArray(Vector strings, String strDelim)
    {
        if((strings == null) || (strDelim == null))
        {
            return "";
        }

        String returnString = "";
        for(int i = 0; i < strings.size(); i++)
        {
            returnString = returnString.concat((String) strings.elementAt(i)).concat(strDelim);
        }

        // Removes the last character, the trailing delimiter for one-character delimiters: [a, b]
        // with "/" gives "a/b/", then "a/b". An empty Vector gives "".
        if(returnString.length() > 1)
        {
            returnString = returnString.substring(0, returnString.length() - 1);
        }

        return returnString;
    }


    /**
     * The first element at or after node among its siblings, skipping text and comments, or null
     * when there is none.
     */
    public static Element firstElement(Node node)
    {
        while (node != null && !(node instanceof Element))
        {
            node = node.getNextSibling();
        }
        return (Element) node;
    }
}
