/*
 * Maps the current row to a HashMap from column name to getObject value; a column whose read
 * throws is left out, and when two columns share a name the later one's value is kept.
 */
package zt.verip.sql.sql.spi;

import java.sql.ResultSet;
import java.util.HashMap;

import zt.verip.sql.sql.RowMapping;

public class TripDefaultRowMapper implements RowMapping
{
    public TripDefaultRowMapper()
    {
        
    }
    public Object mapping(ResultSet rs) throws Exception
    {
        HashMap<String, Object> v = new HashMap<String, Object>();
        int cc = rs.getMetaData().getColumnCount();
        for (int i=1; i<=cc; i++)
        {
            try
            {
                String name = rs.getMetaData().getColumnName(i);
                v.put(name, rs.getObject(i));
            }
            catch (Exception e)
            {
                
            }
        }
        return v;
    }
}
