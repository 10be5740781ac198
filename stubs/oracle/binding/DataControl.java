// Stand-in for the binding API's data control: what the host asks of every data control.
package oracle.binding;

import java.util.Map;

public interface DataControl
{
    String getName();

    Object getDataProvider();

    boolean invokeOperation(Map bindingContext, OperationBinding action);

    void release(int flags);
}
