// Stand-in for the host framework's data control, as its data control factories return it.
package oracle.adf.model;

public interface DataControl extends oracle.binding.DataControl
{
}
