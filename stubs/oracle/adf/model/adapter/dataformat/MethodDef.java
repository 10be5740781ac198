// Stand-in for the host framework's method definition: an operation a structure offers.
package oracle.adf.model.adapter.dataformat;

import java.util.ArrayList;
import java.util.List;

import oracle.binding.meta.OperationDefinition;
import oracle.binding.meta.StructureDefinition;

public class MethodDef implements OperationDefinition
{
    private final String mName;
    protected StructureDefinition mParent;
    private String mReturnType;
    private String mReturnName;
    private StructureDefinition mReturnCollectionStructure;
    private final List<ParamDef> mParameters = new ArrayList<ParamDef>();

    public MethodDef(String name, StructureDefinition parent)
    {
        mName = name;
        mParent = parent;
    }

    public String getName()
    {
        return mName;
    }

    public StructureDefinition getParent()
    {
        return mParent;
    }

    public void setReturnType(String javaType)
    {
        mReturnType = javaType;
    }

    public String getReturnType()
    {
        return mReturnType;
    }

    public void setReturnName(String name)
    {
        mReturnName = name;
    }

    public String getReturnName()
    {
        return mReturnName;
    }

    public void setReturnCollectionStructure(StructureDefinition structure)
    {
        mReturnCollectionStructure = structure;
    }

    public StructureDefinition getReturnCollectionStructure()
    {
        return mReturnCollectionStructure;
    }

    /** Adds a single-valued parameter of this method. */
    public void addParameter(String name, String javaType)
    {
        addParameter(new ParamDef(name, javaType, this, false));
    }

    public void addParameter(ParamDef parameter)
    {
        mParameters.add(parameter);
    }

    /** In the order added. */
    public List<ParamDef> getParameters()
    {
        return mParameters;
    }
}
