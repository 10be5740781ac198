// Stand-in for the host framework's attribute definition: a typed attribute of a structure.
package oracle.adf.model.adapter.dataformat;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.binding.meta.Definition;
import oracle.binding.meta.StructureDefinition;

public class AttributeDef implements Definition
{
    private final String mName;
    private final String mJavaType;
    private final boolean mReadOnly;
    private final boolean mKey;
    private final Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

    /**
     * The parent argument is dropped in this stub, unlike the framework's attribute, which keeps
     * it as its parent.
     */
    public AttributeDef(String name, StructureDefinition parent, String javaType, boolean readOnly,
                        boolean key)
    {
        mName = name;
        mJavaType = javaType;
        mReadOnly = readOnly;
        mKey = key;
    }

    public String getName()
    {
        return mName;
    }

    public String getJavaType()
    {
        return mJavaType;
    }

    public boolean isReadOnly()
    {
        return mReadOnly;
    }

    public boolean isKey()
    {
        return mKey;
    }

    public void addProperty(String name, Object value)
    {
        mProperties.put(name, value);
    }

    public Object getProperty(String name)
    {
        return mProperties.get(name);
    }
}
