// Stand-in for the binding API's operation definition: an operation, its return and its parameters.
package oracle.binding.meta;

import java.util.List;

import oracle.adf.model.adapter.dataformat.ParamDef;

public interface OperationDefinition extends Definition
{
    String getReturnType();

    String getReturnName();

    List<ParamDef> getParameters();
}
