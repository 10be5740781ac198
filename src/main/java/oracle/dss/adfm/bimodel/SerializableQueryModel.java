package oracle.dss.adfm.bimodel;

import java.io.Serializable;

/**
 * Trivial class to wrap QueryModel objects for purposes of serializing in a session.
 * 
 */
public class SerializableQueryModel implements Serializable
{
  public String m_key = null;
  public String m_xml = null;
  public boolean m_rowset = false;
  
  /**
   * Keeps only the key, the query XML and the rowset flag, not the model itself.
   */
  public SerializableQueryModel(String key, QueryModel qm) throws Exception
  {
    m_key = key;
    m_xml =  qm.getQuery().getXMLAsString();
    m_rowset = qm.isRowset();
  }
}
