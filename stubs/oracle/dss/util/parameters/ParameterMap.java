// Stand-in for the BI client's parameter map type (multi-value parameters, which the project leaves unsupported).
package oracle.dss.util.parameters;

public class ParameterMap
{
}
