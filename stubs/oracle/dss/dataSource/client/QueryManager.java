// Stand-in for the BI client's query manager: makes queries over its metadata manager's server data.
package oracle.dss.dataSource.client;

import oracle.dss.connection.common.BISession;
import oracle.dss.metadataManager.client.MetadataManager;
import oracle.dss.util.parameters.ParameterValueManager;

public class QueryManager
{
    private MetadataManager m_metadataManager;
    private ParameterValueManager m_parameterValueManager;

    public void setSession(BISession session)
    {
    }

    public void setMetadataManager(MetadataManager metadataManager)
    {
        m_metadataManager = metadataManager;
    }

    public MetadataManager getMetadataManager()
    {
        return m_metadataManager;
    }

    public Object createQuery()
    {
        return new QueryClient(this);
    }

    public ParameterValueManager getParameterValueManager()
    {
        return m_parameterValueManager;
    }

    public void setParameterValueManager(ParameterValueManager manager)
    {
        m_parameterValueManager = manager;
    }
}
