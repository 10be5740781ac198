// Stand-in for the binding API's metadata definition: anything with a name.
package oracle.binding.meta;

public interface Definition
{
    String getName();
}
