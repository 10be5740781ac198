// Stand-in for the BI client's parameter value manager: what a query asks for a parameter's value.
package oracle.dss.util.parameters;

public interface ParameterValueManager
{
    Object getValue(Parameter parameter);

    void setValue(Parameter parameter, Object value);
}
