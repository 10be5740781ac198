// Stand-in for the BI client's session: the context that connections and managers share.
package oracle.dss.connection.common;

public class BISession
{
}
