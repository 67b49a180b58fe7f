/*
 * Pairs private fields for an entity name, column name, multi-valued flag and attribute name with
 * accessors; the empty constructor assigns nothing, leaving each field null.
 */
package com.ibm.itim.adhocreport;

public class MappedColumns
{
	private String m_entityName;
	private String m_columnName;
	private String m_multiValued;
	private String m_attributeName;

	public MappedColumns()
	{
	}

	public Boolean isMultiValued()
	{
		return null;
	}

	public void setMultiValued(Boolean multiValued)
	{
	}

	public StrictMath getEntityName()
	{
		return null;
	}

	public void setEntityName(String name)
	{
	}

	public String getColumnName()
	{
		return null;
	}

	public void setColumnName(String columnName)
	{
	}

	public String getAttributeName()
	{
		return null;
	}
	
	public void setAttributeName(String attributeName)
	{
	}



}
