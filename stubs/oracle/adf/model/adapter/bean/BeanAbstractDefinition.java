// Stand-in for the host framework's bean data control definition: built from a data control structure.
package oracle.adf.model.adapter.bean;

import oracle.adf.model.adapter.AbstractDefinition;
import oracle.adf.model.adapter.generic.DataControlStructure;

public abstract class BeanAbstractDefinition extends AbstractDefinition
{
    public BeanAbstractDefinition()
    {
    }

    public BeanAbstractDefinition(DataControlStructure structure)
    {
        super(structure.getName(), structure.getMetadata());
    }
}
