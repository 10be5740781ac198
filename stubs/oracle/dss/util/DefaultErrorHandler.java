// Stand-in for the BI client's error handler: only keeps its debug mode.
package oracle.dss.util;

public class DefaultErrorHandler
{
    private int m_debugMode;

    public void setDebugMode(int mode)
    {
        m_debugMode = mode;
    }
}
