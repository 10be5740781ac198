// Stand-in for the host framework's null value: marks a value that is absent.
package oracle.jbo.domain;

public class NullValue
{
    public NullValue()
    {
    }
}
