// Stand-in for the host framework's base of adapter data controls: holds the name the host gives it.
package oracle.adf.model.adapter;

public abstract class AbstractImpl
{
    /** Set by AdapterDCService to the data control's name. */
    protected String mName;
}
