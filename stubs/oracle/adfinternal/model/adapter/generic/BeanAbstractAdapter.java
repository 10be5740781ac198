// Stand-in for the host framework's bean adapter: turns a data control structure into a definition.
package oracle.adfinternal.model.adapter.generic;

import oracle.adf.model.adapter.AbstractDefinition;
import oracle.adf.model.adapter.generic.DataControlStructure;

public abstract class BeanAbstractAdapter
{
    public BeanAbstractAdapter()
    {
    }

    /** The host's entry. */
    public AbstractDefinition createDefinition(DataControlStructure structure)
    {
        return getDefinition(structure);
    }

    protected abstract AbstractDefinition getDefinition(DataControlStructure structure);

    protected abstract String getProviderType();
}
