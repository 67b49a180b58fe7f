/*
 * Holds row strings and renders them as an innerTable tag, with one innerRow per non-null row
 * whose text is escaped. Rows come from a Collection, from the values of a map, or from addRow.
 * Rendering first tries to sort the rows in place.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.xml.Tag;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class InnerTable 
{
	/**
	 * Any Collection is accepted, but toString can sort it only if it is a List of mutually
	 * comparable items.
	 */
	public Collection rows = null;
	
    // Logging support
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(InnerTable.class);
    
	public InnerTable() 
	{
		this.rows = new Vector();
	}
	
	public InnerTable(Collection rows) 
	{
		this.rows = rows;
	}
	
	/**
	 * rows starts empty here and stays empty when values is null or empty.
	 */
	public InnerTable(Map values)
	{
		this.rows = new Vector();
		this.insertRows(values);
	}
	
	public void setRows(Collection rows)
	{
		this.rows = rows;
	}
	
	/**
	 * Appends the map's values, not its keys, in key-set order; keys and values are cast to
	 * String. A null or empty map adds nothing.
	 */
	public void insertRows(Map values)
	{
		if(values != null && values.size() > 0)
		{
			if(rows == null)
				this.rows = new Vector();
				
			Set keySet = values.keySet();
			Iterator it = keySet.iterator();
			
			while(it.hasNext())
			{
				String key = (String)it.next();
				String value = (String)values.get(key);
				rows.add(value);
			}
		}
	}
	
	public void addRow(String rowValue) 
	{
		this.rows.add(rowValue);
	}
	
	public Collection getRows()
	{
		return this.rows;
	}
	
	public String toString() 
	{
		// Attempt to sort rows
		try
		{
			// A non-List collection, a null collection or non-comparable items throw here; the
			// error is logged at DEBUG_MAX and the rows are rendered in their existing order.
			Collections.sort((List)this.rows);
		}
		catch(Exception e)
		{
			traceLogger.exception(Level.DEBUG_MAX, this, "toString", e);
		}
		
		StringBuffer buff = new StringBuffer();

		// A null or empty row collection renders as an empty string, with no table tag.
		if (this.rows != null && this.rows.size() > 0) 
		{
			Tag table = new Tag("innerTable");
			buff.append(table.open());
			Iterator it = this.rows.iterator();
			
			while (it.hasNext()) 
			{
				String rowContents = (String)it.next();
				if (rowContents != null) 
				{
					Tag row = new Tag("innerRow");
					buff.append(row.open());
					
					rowContents = TextUtility.escapeSpecialCharacters(rowContents);
					
					buff.append(rowContents);
					
					buff.append(row.close());
				}
			}
			
			buff.append(table.close());
		}
		
		return buff.toString();
	}
}
