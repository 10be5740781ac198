// Stand-in for the host framework's action binding: runs an operation through its data control.
package oracle.jbo.uicli.binding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCInvokeMethod;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.binding.DataControl;
import oracle.binding.OperationBinding;
import oracle.binding.OperationInfo;

public class JUCtrlActionBinding implements OperationBinding
{
    private final DataControl mDataControl;
    private final DCInvokeMethod mMethod;
    private final Map<String, DCIteratorBinding> mBindingContainer;
    private final JUIteratorBinding mIteratorBinding;
    private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();

    /** The iterator binding may be null. */
    public JUCtrlActionBinding(DataControl dc, DCInvokeMethod method,
                               Map<String, DCIteratorBinding> bindingContainer,
                               JUIteratorBinding iteratorBinding)
    {
        mDataControl = dc;
        mMethod = method;
        mBindingContainer = bindingContainer;
        mIteratorBinding = iteratorBinding;
    }

    public OperationInfo getOperationInfo()
    {
        return mMethod;
    }

    /** The parameters in declared order; the caller fills it before execute. */
    public Map getParamsMap()
    {
        return mParams;
    }

    public DataControl getDataControl()
    {
        return mDataControl;
    }

    public JUIteratorBinding getIteratorBinding()
    {
        return mIteratorBinding;
    }

    public Map<String, DCIteratorBinding> getBindingContainer()
    {
        return mBindingContainer;
    }

    /**
     * Offers the operation to the data control and returns what it put under the return name. Where
     * the data control does not handle it, calls the invoke instance's public method of the same name
     * with the parameter values in order, and returns that method's result.
     */
    public Object execute(BindingContext ctx)
    {
        if (mDataControl.invokeOperation(ctx, this))
        {
            return ctx.get(mMethod.getReturnName());
        }
        Object target = mMethod.getInvokeInstance(mDataControl, ctx);
        if (target == null)
        {
            throw new IllegalStateException("No instance for " + mMethod.getInstanceName());
        }
        Object[] args = mParams.values().toArray();
        Method method = findMethod(target.getClass(), mMethod.getOperationName(), args);
        if (method == null)
        {
            throw new IllegalStateException("No method " + mMethod.getOperationName() + " taking "
                                            + args.length + " arguments on " + target.getClass().getName());
        }
        try
        {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A public method with that name whose parameters take the arguments as they are (or unboxed). */
    private static Method findMethod(Class<?> cls, String name, Object[] args)
    {
        for (Method m : cls.getMethods())
        {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                && accepts(m.getParameterTypes(), args))
            {
                return m;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args)
    {
        for (int i = 0; i < types.length; i++)
        {
            Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i]))
            {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive)
    {
        if (primitive == int.class)
        {
            return Integer.class;
        }
        if (primitive == long.class)
        {
            return Long.class;
        }
        if (primitive == double.class)
        {
            return Double.class;
        }
        if (primitive == float.class)
        {
            return Float.class;
        }
        if (primitive == boolean.class)
        {
            return Boolean.class;
        }
        if (primitive == short.class)
        {
            return Short.class;
        }
        if (primitive == byte.class)
        {
            return Byte.class;
        }
        return Character.class;
    }
}
