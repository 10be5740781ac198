// Stand-in for the host framework's UI iterator binding: an iterator binding that names what it binds.
package oracle.jbo.uicli.binding;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.binding.DataControl;

public class JUIteratorBinding extends DCIteratorBinding
{
    public JUIteratorBinding(DataControl dc, String name)
    {
        super(dc, name);
    }

    public JUIteratorBinding getDef()
    {
        return this;
    }

    /** The binding's name, the same as getIteratorDefName(). */
    public String getBindsName()
    {
        return getIteratorDefName();
    }
}
