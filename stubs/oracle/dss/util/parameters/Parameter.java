// Stand-in for the BI client's query parameter.
package oracle.dss.util.parameters;

public interface Parameter
{
    String getName();

    Object getDefaultValue();

    boolean canAcceptMultipleValues();
}
