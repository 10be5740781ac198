// Stand-in for the binding API's operation binding: the operation to run and its parameters.
package oracle.binding;

import java.util.Map;

public interface OperationBinding
{
    OperationInfo getOperationInfo();

    Map getParamsMap();
}
