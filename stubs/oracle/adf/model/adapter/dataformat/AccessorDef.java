// Stand-in for the host framework's accessor definition: a structure reached from another structure.
package oracle.adf.model.adapter.dataformat;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.binding.meta.Definition;
import oracle.binding.meta.StructureDefinition;

public class AccessorDef implements Definition
{
    private final String mName;
    private final StructureDefinition mStructure;
    private final boolean mCollection;
    private final Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

    /**
     * The parent argument is dropped in this stub, unlike the framework's accessor, which keeps it
     * as its parent.
     */
    public AccessorDef(String name, StructureDefinition parent, StructureDefinition structure,
                       boolean collection)
    {
        mName = name;
        mStructure = structure;
        mCollection = collection;
    }

    public String getName()
    {
        return mName;
    }

    public StructureDefinition getStructure()
    {
        return mStructure;
    }

    public boolean isCollection()
    {
        return mCollection;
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
