/*
 * Contract for form content driven by a filter: filter, attribute, source attribute and base
 * strings, a prepopulate flag that can be set from a string or a boolean, and the value and
 * source-item maps.
 */
package com.ibm.itim.common.formModel;

import java.util.Map;

public interface IFilter 
{
	public void setFilter(String filter);
	public String getFilter();
	
	public void setAttribute(String attribute);
	public String getAttribute();
	
	public void setSourceAttribute(String sourceAttribute);
	public String getSourceAttribute();
	
	public void setBase(String base);
	public String getBase();
	
	public void setPrePopulate(String filter);
	public void setPrePopulate(boolean isPrePopulate);
	public boolean prepopulate();
	
	public Map getValues();
	public void setValues(Map values);
	
    public void setSourceItems(Map translatedValues);
}
