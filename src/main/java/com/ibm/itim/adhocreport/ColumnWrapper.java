/*
 * Serializable value describing a report column by table, column, entity and attribute names plus
 * a multi-valued flag. Equality and hashing use only the attribute name, while ordering uses only
 * the column name. As a result, a sorted collection orders wrappers by column name, and a
 * hash-based one treats wrappers with the same attribute name as duplicates.
 */
package com.ibm.itim.adhocreport;

import java.io.Serializable;

/**
 * This class is used as a wrapper to represent the column.
 *
 */
public class ColumnWrapper implements Serializable, Comparable
{       
    public int LENGTH_LIMIT = 24;
    public int ZERO = 0;
	private String m_columnName;   
    private String m_attributeName;  
    private boolean m_multiValued;
    


	private String m_tableName;
    private String m_entityName;
    /**
     * Stores the arguments as given; no name is checked for null.
     */
    public ColumnWrapper(String tableName, String columnName, String entityName, String attributeName, boolean multivalued)    
    {        
    	m_tableName = tableName;
        m_columnName = columnName;    
        m_entityName = entityName;
        m_attributeName = attributeName;
		m_multiValued = multivalued;
	}

    public String getColumnName()
    {
        return m_columnName;
    }
   
    public String getTableName()
    {
        return m_tableName;
    }

    public void setTableName(String name)
    {
	    m_tableName = name;
    }
    
    public void setColumnName(String name)
    {    
	    m_columnName = name;
    }
    
    public String getAttributeName()
    {
        return m_attributeName;
    }
    public void setAttributeName(String attributeName)
    {
    	m_attributeName =  attributeName;
    }
    public String getEntityName()
    {
        return m_entityName;
    }
    
    public void setEntityName(String entityName)
    {
        m_entityName = entityName;
    }

    public boolean isMultiValued()
    {
		return m_multiValued;
	}

    public void setMultiValued(boolean multiValued)
    {
		m_multiValued = multiValued;
	}

	/**
     * Overriding equals to check for attribute name as id.
     */
    public boolean equals(Object obj) {
    	// Compares attribute names only; table, column, entity and flag are ignored, so wrappers
    	// for one attribute in two tables are equal.
    	if(obj instanceof ColumnWrapper) {
    		ColumnWrapper typeObj = (ColumnWrapper) obj;
    		return typeObj.m_attributeName.equals(m_attributeName);
    	}
    	return false;
    }

    /**
     * Hash code consistent with equals, based on attribute name.
     */
    public int hashCode() {
    	// A null attribute name hashes to 0.
    	return m_attributeName == null ? 0 : m_attributeName.hashCode();
    }
	public int compareTo(Object obj)
	{
	    if(obj instanceof ColumnWrapper) {
	    	ColumnWrapper typeObj = (ColumnWrapper) obj;
	        // Orders by column name in String natural order, which is case-sensitive, e.g. Zeta
	        // sorts before alpha.
	        return m_columnName.compareTo(typeObj.m_columnName);
	    }
	    // Any other type, including null, ends in a ClassCastException carrying the argument's
	    // string form.
	    throw new ClassCastException("" + obj);
	  }
	  
    public String toString()
    {
		return "Table Name = " + m_tableName + "Attribute = " + getAttributeName() + ", Column = " + getColumnName() + ", Multi Valued = " + isMultiValued();
    }
}
