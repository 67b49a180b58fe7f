/*
 * Declares the name, keywords, caption, description and enabled accessors, which DirectoryPolicy
 * implements over directory attributes.
 */
package com.ibm.itim.dataservices.model.policy;

public interface Policy {

	public void setName(String name);

	public void setKeywords(String keywords);

	public void setCaption(String caption);

	public String getName();

	public String getKeywords();

	public String getCaption();

	public String getDescription();

	public void setDescription(String description);

	public boolean isEnabled();
	
	public void setEnabled(boolean enabled);

}
