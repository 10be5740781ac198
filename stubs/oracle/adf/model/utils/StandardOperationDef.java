// Stand-in for the host framework's standard operation: a built-in operation such as Execute or Next.
package oracle.adf.model.utils;

import oracle.adf.model.adapter.dataformat.MethodDef;
import oracle.adf.model.adapter.dataformat.StructureDef;

public class StandardOperationDef extends MethodDef
{
    /** Made without a structure; setParent attaches it to one. */
    public StandardOperationDef(String name)
    {
        super(name, null);
    }

    public void setParent(StructureDef parent)
    {
        mParent = parent;
    }
}
