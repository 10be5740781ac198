// Stand-in for the binding API's data control that hands out definitions of its structures by name.
package oracle.binding;

import oracle.binding.meta.Definition;

public interface DefinitionProviderDataControl extends DataControl
{
    Definition getDefinition(String name, int type);
}
