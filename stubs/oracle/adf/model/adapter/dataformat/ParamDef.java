// Stand-in for the host framework's parameter definition: a typed parameter of an operation.
package oracle.adf.model.adapter.dataformat;

import java.util.HashMap;
import java.util.Map;

import oracle.binding.meta.Definition;
import oracle.binding.meta.OperationDefinition;

public class ParamDef implements Definition
{
    private final String mName;
    private final String mJavaType;
    private final boolean mCollection;
    private final Map<String, String> mProperties = new HashMap<String, String>();

    /**
     * The parent operation is dropped here, unlike the framework's parameter, which keeps it as
     * its parent.
     */
    public ParamDef(String name, String javaType, OperationDefinition parent, boolean collection)
    {
        mName = name;
        mJavaType = javaType;
        mCollection = collection;
    }

    public String getName()
    {
        return mName;
    }

    public String getJavaType()
    {
        return mJavaType;
    }

    public boolean isCollection()
    {
        return mCollection;
    }

    public void setProperty(String key, String value)
    {
        mProperties.put(key, value);
    }

    public Object getProperty(String key)
    {
        return mProperties.get(key);
    }
}
