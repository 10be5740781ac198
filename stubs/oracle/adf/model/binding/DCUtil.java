// Stand-in for the host framework's binding helper: stores a value in the binding context.
package oracle.adf.model.binding;

import oracle.adf.model.BindingContext;

public final class DCUtil
{
    private DCUtil()
    {
    }

    /** The path is used as the key as it stands. */
    public static void putValueInPath(BindingContext ctx, String path, Object value)
    {
        ctx.put(path, value);
    }
}
