// Stand-in for the host framework's operation helper: makes the standard collection operations.
package oracle.adf.model.utils;

public final class JSR227Util
{
    private JSR227Util()
    {
    }

    public static StandardOperationDef createExecuteAction()
    {
        return new StandardOperationDef("Execute");
    }

    public static StandardOperationDef createFirstAction()
    {
        return new StandardOperationDef("First");
    }

    public static StandardOperationDef createPreviousAction()
    {
        return new StandardOperationDef("Previous");
    }

    public static StandardOperationDef createNextAction()
    {
        return new StandardOperationDef("Next");
    }

    public static StandardOperationDef createLastAction()
    {
        return new StandardOperationDef("Last");
    }
}
