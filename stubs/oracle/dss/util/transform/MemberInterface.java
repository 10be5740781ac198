// Stand-in for the BI client's member handle: a member's value (a measure's unique ID) and its label.
package oracle.dss.util.transform;

public interface MemberInterface
{
    Object getValue();

    String getLabel();
}
