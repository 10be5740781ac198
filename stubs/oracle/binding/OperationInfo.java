// Stand-in for the binding API's operation description: operation, instance and return names.
package oracle.binding;

public interface OperationInfo
{
    String getOperationName();

    String getReturnName();

    String getInstanceName();
}
