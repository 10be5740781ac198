package oracle.dss.adfm.bimodel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.dss.util.parameters.Parameter;
import oracle.dss.util.parameters.ParameterMap;
import oracle.dss.util.parameters.ParameterValueManager;

/**
 * A ParameterValueManager implementation that manages the values of parameters.
 * @see Parameter
 */

public class ParameterValueManagerImpl implements ParameterValueManager
{
  protected ParameterValueManager m_parent;
  protected HashMap<Parameter, Object> m_values;
/**
 * Constructs a new ParameterValueManagerImpl.
 */
  public ParameterValueManagerImpl()
  {
    m_parent = null;
    m_values = new HashMap<Parameter, Object>();
  }

/**
 * Constructs a new ParameterValueManagerImpl with the specified parent
 * ParameterValueManager.
 * @param parent The parent ParameterValueManager.
 */
    public ParameterValueManagerImpl(ParameterValueManager parent)
    {
        m_parent = null;
        m_values = new HashMap<Parameter, Object>();
        setParentParameterValueManager(parent);
    }

/**
 * Get the parent ParameterValueManager.
 * @return The parent ParameterValueManager.
 */
    public ParameterValueManager getParentParameterValueManager()
    {
        return m_parent;
    }

/**
 * Set the parent ParameterValueManager.
 * @param parent The parent ParameterValueManager to set.
 */
    public void setParentParameterValueManager(ParameterValueManager parent)
    {
        m_parent = parent;
    }

    /**
     * Return a Parameter value for a single value parameter. Return the value as an object
     * regardless of data type specified in the parameter description.
     * @param parameter Parameter for which a value is to be returned.
     * @return Value of the parameter.
     *
     */
      public Object getValue(Parameter parameter)
      {
        Object retval = null;
        Parameter userParameter = null;
        // First lookup relies on the equality of Parameter itself.
        retval = m_values.get(parameter);
        // The incoming Parameter item does not seem to match the
        // parameter in the hashtable. Need to better understand
        // the Parameter module for now hard code a name match
        if (retval == null)
        {
          // Look for a stored parameter with the same name
          Set<Parameter> keyset = m_values.keySet();
          Iterator<Parameter> keys = keyset.iterator();

          // On a miss, the first stored key with the same name is taken; HashMap order is
          // unspecified, so with several same-named keys the one chosen is not defined.
          while ( keys.hasNext())
          {
            Parameter curParm = keys.next();
            // Hack to look for the parm value by name.
            if (curParm.getName().equals(parameter.getName()))
            {
                userParameter = curParm;
                break;
            }

          }
          // The value set with setValue moves from the old key to the incoming parameter, so later
          // calls find it directly.
          if (userParameter != null)
          {
             // Replace the stored parameter with the incoming parm, keeping its value
            m_values.put(parameter, m_values.remove(userParameter ));
            retval = m_values.get(parameter);
          }
        }// end if retval == null
        return retval;
      }

/**
 * Multi-value parameters are not supported; always returns null.
 * @param parameter Parameter for which a value is to be returned.
 * @return null.
 */
    public HashMap getValue(Parameter parameter,ParameterMap map)
    {
        return null;
    }

/**
 * Set the value for a single value parameter. This method overrides any previous
 * defined values for this parameter.
 * @param parameter Parameter for which a value is to be set.
 * @param value The new value for the parameter.
 */
  public void setValue(Parameter parameter, Object value)
  {
    // A null value is stored, but reads back as a miss and starts the name search.
    m_values.put(parameter, value);
  }

/**
 * Multi-value parameters are not supported; this method does nothing.
 * @param parameter Parameter for which a value is to be set.
 * @param value The new value(s) for the parameter.
 */
    public void setValue(Parameter parameter, HashMap value,ParameterMap map)
    {
    }

/**
 * Remove the stored value for a specified parameter.
 * @param parameter Parameter for which the value is to be removed.
 */
    public void clearValue(Parameter parameter)
    {
      // Removal matches by equality only; a same-named key that is not equal is left in place.
      m_values.remove(parameter );
    }


/**
 * Remove all values.
 */
  public void clearValues()
  {
    m_values.clear();
 }

}
