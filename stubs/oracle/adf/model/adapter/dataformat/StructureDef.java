// Stand-in for the host framework's structure definition: holds what the data control declares.
package oracle.adf.model.adapter.dataformat;

import java.util.ArrayList;
import java.util.List;

import oracle.binding.meta.Definition;
import oracle.binding.meta.OperationDefinition;
import oracle.binding.meta.StructureDefinition;

public class StructureDef implements StructureDefinition
{
    private final String mFullName;
    private final List<AttributeDef> mAttributes = new ArrayList<AttributeDef>();
    private final List<AccessorDef> mAccessors = new ArrayList<AccessorDef>();
    private final List<OperationDefinition> mOperations = new ArrayList<OperationDefinition>();

    public StructureDef(String fullName)
    {
        this(fullName, null);
    }

    /**
     * The parent argument is dropped in this stub, unlike the framework's structure, which keeps
     * it as its parent.
     */
    public StructureDef(String fullName, Definition parent)
    {
        mFullName = fullName;
    }

    /** The last dotted segment of the full name. */
    public String getName()
    {
        return mFullName == null ? null : mFullName.substring(mFullName.lastIndexOf('.') + 1);
    }

    public String getFullName()
    {
        return mFullName;
    }

    public void addAttribute(AttributeDef attribute)
    {
        mAttributes.add(attribute);
    }

    public void addAccessor(AccessorDef accessor)
    {
        mAccessors.add(accessor);
    }

    /** A null operation is ignored. */
    public void addMethod(OperationDefinition operation)
    {
        if (operation != null)
        {
            mOperations.add(operation);
        }
    }

    /** In the order added. */
    public List<AttributeDef> getAttributes()
    {
        return mAttributes;
    }

    public List<AccessorDef> getAccessors()
    {
        return mAccessors;
    }

    public List<OperationDefinition> getOperations()
    {
        return mOperations;
    }
}
