// Stand-in for the host framework's binding context: a map of values by name or path.
package oracle.adf.model;

import java.util.HashMap;

public class BindingContext extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    public BindingContext()
    {
    }
}
