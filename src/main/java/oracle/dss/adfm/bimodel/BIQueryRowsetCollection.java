/*
 * Wraps a query rowset collection so it keeps the QueryModel it came from and returns each
 * column's layer through a renaming wrapper. The wrapper looks up each layer value, and each
 * "layerName" metadata value, in the collection's m_map and returns the mapped value when one
 * exists.
 */
package oracle.dss.adfm.bimodel;

import oracle.dss.dataSource.client.QueryRowsetCollection;
import oracle.dss.util.transform.LayerInterface;
import oracle.dss.util.transform.RowProjection;
import oracle.dss.util.transform.TransformException;

public class BIQueryRowsetCollection extends QueryRowsetCollection
{
  protected QueryModel m_qm = null;

  public BIQueryRowsetCollection( QueryModel qm, RowProjection projection,
                                  String columnType )
  {
    super( projection, columnType );
    m_qm = qm;
  }

  /**
   * Clearing also drops the QueryModel reference, so getQueryModel returns null afterwards.
   */
  public void clear()
  {
    super.clear();
    m_qm = null;
  }

  public QueryModel getQueryModel()
  {
    return m_qm;
  }

  protected LayerInterface getLayer( String col )
  {
    return new MappedLayerInterfaceImpl( m_projection.getLayer( col ) );
  }

  // LayerInterface implementation for clients
  protected class MappedLayerInterfaceImpl implements LayerInterface
  {
    protected LayerInterface m_li = null;

    public MappedLayerInterfaceImpl( LayerInterface li )
    {
      m_li = li;
    }

    /**
     * When m_map is null or has no entry for the value, the underlying layer's value is returned
     * unchanged.
     */
    public String getValue()
    throws TransformException
    {
      String retVal = m_li.getValue();
      if ( m_map != null )
      {
        String newVal = (String)m_map.get( retVal );
        if ( newVal != null )
        {
          return newVal;
        }
      }
      return retVal;
    }

    public Object getMetadata( String type )
    throws TransformException
    {
      Object retVal = m_li.getMetadata( type );
      // Only "layerName" metadata is remapped; every other metadata type passes through unchanged.
      if ( m_map != null && type.equals( "layerName" ) )
      {
        Object newVal = m_map.get( retVal );
        if ( newVal != null )
        {
          return newVal;
        }
      }
      return retVal;
    }
  }
}
