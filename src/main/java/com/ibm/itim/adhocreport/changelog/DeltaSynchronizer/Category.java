/*
 * Holds a named category with its table name, its profile attributes, the profiles that take part
 * in it and a list of mapped profiles. The constructor starts all three collections empty, and
 * callers fill them through the returned objects or through addMappedProfile.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.ArrayList;
import java.util.Collection;

class Category
{
    private String m_name;
    private String m_tableName;
    private ProfileAttributes m_attributes;
    //list of profiles that participate in a category
    private Profiles m_profiles;	
    /**
     * Raw list filled only by addMappedProfile, in the order the profiles are added; duplicates
     * are kept.
     */
    private ArrayList m_mappedProfiles;

    public Category(String n, String tName)
    {
        this.m_name = n;
        this.m_tableName = tName;
        this.m_attributes = new ProfileAttributes();
        this.m_profiles = new Profiles();
        this.m_mappedProfiles = new ArrayList();
    }

    public String getName()
    {
        return m_name;
    }

    public Profiles profiles()
    {
        return m_profiles;
    }

    /**
     * Equality uses the name alone; passing an object that is not a Category throws
     * ClassCastException.
     */
    public boolean equals(Object ob)
    {
        return m_name.equals(((Category) ob).getName());
    }

    /**
     * Orders categories by the natural string order of their names.
     */
    public int compareTo(Object ob)
    {
        return m_name.compareTo(((Category) ob).getName());
    }

    public ProfileAttributes getAttributes()
    {
        return m_attributes;
    }

    public void setAttributes(ProfileAttributes pAttrs)
    {
        this.m_attributes = pAttrs;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    public void setTableName(String tableName)
    {
        this.m_tableName = tableName;
    }
    
    public void addMappedProfile(Profile p)
    {
    	m_mappedProfiles.add(p);
    }
    
    public Collection getMappedProfiles()
    {
    	// The live list is returned, so a change a caller makes to it changes this category.
    	return m_mappedProfiles;
    }
}
