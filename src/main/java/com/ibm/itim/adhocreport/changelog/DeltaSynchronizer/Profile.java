/*
 * Describes a named profile with its category, custom object class, attribute set and optional
 * table name, and tracks whether the profile is mapped to that table. Equality, hashing and
 * ordering use only the name. Profiles therefore sort lexicographically by name, and two profiles
 * with the same name count as equal in sets and maps.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

class Profile
    implements Comparable
{

    private String m_name;
    private String m_customObjectClass;
    private String m_category;
    private String m_tableName;
    private ProfileAttributes m_attributes;
    /**
     * True after the four-argument constructor or setTableName, even when the table name given is
     * null. The shorter constructors clear it after delegating.
     */
    private boolean m_isMapped;

    public Profile(String category, String name, String customClass, String tableName)
    {
        m_category = category;
        m_name = name;
        m_customObjectClass = customClass;
        m_tableName = tableName;
        // Every new profile gets its own ProfileAttributes instance.
        m_attributes = new ProfileAttributes();
        m_isMapped = true;
    }

    public Profile(String category, String name, String customClass)
    {
        this(category, name, customClass, null);
        m_isMapped = false;
    }

    public Profile(String name)
    {
        this(null, name, null, null);
        m_isMapped = false;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean isMapped()
    {
        return m_isMapped;
    }

    public void setCategory(String cat)
    {
        m_category = cat;
    }

    public String getCategory()
    {
        return m_category;
    }

    /**
     * Throws ClassCastException for non-Profile arguments and NullPointerException when the name
     * is null; hashCode is overridden to match.
     */
    public boolean equals(Object ob)
    {
        return m_name.equals(((Profile)ob).getName());
    }

    public int hashCode()
    {
        return m_name == null ? 0 : m_name.hashCode();
    }

    /**
     * Compares names with String.compareTo, so a profile with a null name throws
     * NullPointerException when compared.
     */
    public int compareTo(Object ob)
    {
        return m_name.compareTo(((Profile)ob).getName());
    }

    public ProfileAttributes getAttributes()
    {
        return m_attributes;
    }

    public void setAttributes(ProfileAttributes attrs)
    {
        m_attributes = attrs;
    }

    public String getCustomClass()
    {
        return m_customObjectClass;
    }

    public void setCustomClass(String customClass)
    {
        m_customObjectClass = customClass;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    public void setTableName(String tableName)
    {
        m_tableName = tableName;
        m_isMapped = true;
    }
}
