// Stand-in for the host framework's iterator binding: the collection a data provider holds under a name.
package oracle.adf.model.binding;

import java.util.Map;

import oracle.binding.DataControl;

public class DCIteratorBinding
{
    private final DataControl mDataControl;
    private final String mName;
    private Object mCollection;

    public DCIteratorBinding(DataControl dc, String name)
    {
        mDataControl = dc;
        mName = name;
    }

    public String getIteratorDefName()
    {
        return mName;
    }

    /** Re-reads the data provider's entry under this binding's name (null when the provider is no map). */
    public void executeQuery()
    {
        Object provider = mDataControl.getDataProvider();
        mCollection = (provider instanceof Map) ? ((Map) provider).get(mName) : null;
    }

    public void clearForRecreate()
    {
        mCollection = null;
    }

    /** What the last executeQuery read; null before it or after clearForRecreate. */
    public Object getCollection()
    {
        return mCollection;
    }
}
