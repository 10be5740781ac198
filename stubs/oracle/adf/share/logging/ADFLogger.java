// Stand-in for the host framework's logger: hands every call on to java.util.logging.
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADFLogger
{
    private final Logger mLogger;

    private ADFLogger(Logger logger)
    {
        mLogger = logger;
    }

    public static ADFLogger createADFLogger(String name)
    {
        return new ADFLogger(Logger.getLogger(name));
    }

    public void severe(String msg, Throwable t)
    {
        mLogger.log(Level.SEVERE, msg, t);
    }

    public void fine(String msg)
    {
        mLogger.fine(msg);
    }

    public void entering(String sourceClass, String sourceMethod)
    {
        mLogger.entering(sourceClass, sourceMethod);
    }

    public void exiting(String sourceClass, String sourceMethod)
    {
        mLogger.exiting(sourceClass, sourceMethod);
    }
}
