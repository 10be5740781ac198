// Stand-in for the host framework's managed data control: snapshots and request boundaries.
package oracle.adf.model;

import java.io.Serializable;
import java.util.HashMap;

public interface ManagedDataControl
{
    Serializable createSnapshot();

    void restoreSnapshot(Serializable handle);

    void removeSnapshot(Serializable handle);

    void beginRequest(HashMap requestCtx);

    void endRequest(HashMap requestCtx);

    boolean resetState();

    void release();
}
