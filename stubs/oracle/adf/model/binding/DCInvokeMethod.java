// Stand-in for the host framework's method binding definition: which operation to call on which instance.
package oracle.adf.model.binding;

import java.util.Map;

import oracle.adf.model.BindingContext;
import oracle.binding.DataControl;
import oracle.binding.OperationInfo;

public class DCInvokeMethod implements OperationInfo
{
    private final String mOperationName;
    private final String mInstanceName;
    private final String mReturnName;

    /** The instance name is dotted: data control, provider entry, operation, e.g. "dc.query1.op". */
    public DCInvokeMethod(String operationName, String instanceName, String returnName)
    {
        mOperationName = operationName;
        mInstanceName = instanceName;
        mReturnName = returnName;
    }

    public String getOperationName()
    {
        return mOperationName;
    }

    public String getInstanceName()
    {
        return mInstanceName;
    }

    public String getReturnName()
    {
        return mReturnName;
    }

    public DCInvokeMethod getDef()
    {
        return this;
    }

    /**
     * The data provider's entry named by the second dotted segment of the instance name; null when
     * the provider is not a map or the name has no second segment.
     */
    public Object getInvokeInstance(DataControl dc, BindingContext ctx)
    {
        Object provider = dc.getDataProvider();
        String[] segments = mInstanceName == null ? new String[0] : mInstanceName.split("\\.");
        if (!(provider instanceof Map) || segments.length < 2)
        {
            return null;
        }
        return ((Map) provider).get(segments[1]);
    }
}
