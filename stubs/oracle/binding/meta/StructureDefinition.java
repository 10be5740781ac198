// Stand-in for the binding API's structure definition: the shape of a data control's object.
package oracle.binding.meta;

public interface StructureDefinition extends Definition
{
}
