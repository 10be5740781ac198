/*
 * String helpers that build and split the dotted ids of structure definitions, shaped
 * package.query or package.query.layer.
 */
package oracle.dss.adfm.bimodel;

public class Utils
{
  public static String prefixQueryId(String id, String packageName)
  {
    return packageName + "." + id;
  }

  public static String removeBiStructPrefix(String comboId, String packageName)
  {
    // Only the prefix length is removed; whether comboId actually starts with the prefix is not
    // checked.
    if (comboId == null || comboId.length() <= (packageName + ".").length())
      return null;
    return comboId.substring((packageName + ".").length());
  }

  /**
   * Example: "app.q1.Geo" with package "app" gives "q1"; a name with no dot is returned as is.
   */
  public static String getQueryName(String defFullname, String packageName)
  {
    if (!defFullname.contains("."))
      return defFullname;
    String unprefixed = removeBiStructPrefix(defFullname, packageName);
    if (unprefixed == null || !unprefixed.contains("."))
      return unprefixed;
    return unprefixed.substring(0, unprefixed.indexOf("."));
  }

  public static String prefixLayerId(String layerId, String queryid,
                                     String packageName)
  {
    return packageName + "." + queryid + "." + layerId;
  }

  public static String getLayerId(String defName)
  {
    // With no dot, lastIndexOf gives -1, so the whole name is returned.
    return defName.substring(defName.lastIndexOf(".") + 1);
  }
}
