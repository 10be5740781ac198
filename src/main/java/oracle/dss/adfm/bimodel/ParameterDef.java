/*
 * Parameter definition that adds a string-keyed property map alongside the base ParamDef data.
 */
package oracle.dss.adfm.bimodel;

import java.util.HashMap;

import oracle.adf.model.adapter.dataformat.ParamDef;
import oracle.binding.meta.OperationDefinition;

public class ParameterDef extends ParamDef
{
  /**
   * Created in the constructor, so it is never null for a built instance.
   */
  HashMap _properties;

  public ParameterDef(String name, String javaType, OperationDefinition parent, boolean isCollection)
  {
    super(name, javaType, parent, isCollection);
    _properties = new HashMap();
  }

  public Object getProperty(String propertyName)
  {
    return _properties.get(propertyName);
  }

  public void setProperty(String key, String value)
  {
    // A null key or value is skipped, so it never overwrites a stored value, and getProperty
    // returns null for it.
    if ((key != null) && (value != null))
    {
      _properties.put(key, value);
    } // end if ((key != null) && (value != null)) ...
  } // end setProperty ...
} // end class ParameterDef ...
