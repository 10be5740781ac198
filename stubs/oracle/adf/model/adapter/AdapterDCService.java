// Stand-in for the host framework's adapter data control: wraps a data control instance and forwards to it.
package oracle.adf.model.adapter;

import java.util.Map;

import oracle.adf.model.DataControl;
import oracle.binding.DefinitionProviderDataControl;
import oracle.binding.OperationBinding;
import oracle.binding.meta.Definition;

public class AdapterDCService implements DataControl, DefinitionProviderDataControl
{
    private final String mName;
    private final Object mInstance;

    /**
     * The instance must be an oracle.binding.DataControl; when it is an AbstractImpl it also gets
     * the name.
     */
    public AdapterDCService(String name, String title, Object instance, AbstractDefinition def)
    {
        mName = name;
        mInstance = instance;
        if (instance instanceof AbstractImpl)
        {
            ((AbstractImpl) instance).mName = name;
        }
    }

    public Object getDataControlInstance()
    {
        return mInstance;
    }

    public String getName()
    {
        return mName;
    }

    public Object getDataProvider()
    {
        return instance().getDataProvider();
    }

    public boolean invokeOperation(Map bindingContext, OperationBinding action)
    {
        return instance().invokeOperation(bindingContext, action);
    }

    public void release(int flags)
    {
        instance().release(flags);
    }

    /** Null when the instance does not provide definitions. */
    public Definition getDefinition(String name, int type)
    {
        if (mInstance instanceof DefinitionProviderDataControl)
        {
            return ((DefinitionProviderDataControl) mInstance).getDefinition(name, type);
        }
        return null;
    }

    public void releaseBindings(int flags)
    {
        instance().release(flags);
    }

    private oracle.binding.DataControl instance()
    {
        return (oracle.binding.DataControl) mInstance;
    }
}
