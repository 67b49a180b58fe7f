package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

/**
 * Holds one attribute's name, LDAP name, column and table. Ordering and equality go by LDAP name
 * rather than by m_name.
 */
class ProfileAttribute implements Comparable {
   protected String m_name;
   protected String m_ldapName;
   protected String m_columnName;
   protected String m_tableName;
   protected boolean m_multiValued;

   public ProfileAttribute(String name, String ldapName, String colName, String tableName, boolean mValued) {
      m_name = name;
      m_ldapName = ldapName;
      m_columnName = colName;
      m_tableName = tableName;
      m_multiValued = mValued;
   }

   /**
    * Leaves the LDAP name null until setLdapName is called. Until then compareTo uses m_name for
    * this side.
    */
   public ProfileAttribute(String name, String colName, String tableName, boolean mValued) {
      m_name = name;
      m_columnName = colName;
      m_tableName = tableName;
      m_multiValued = mValued;
   }

   /*
    * Compares this attribute's LDAP name, or its own name when no LDAP name is set, with the other attribute's LDAP name, or its name when no LDAP name is set.
    */
   public int compareTo(Object obj) throws ClassCastException {
      ProfileAttribute other = (ProfileAttribute) obj;
      String otherKey = (other.getLdapName() != null) ? other.getLdapName() : other.getName();
      return (m_ldapName != null) ? m_ldapName.compareTo(otherKey)
            : m_name.compareTo(otherKey);
   }

   // Equality is defined based on LDAP attribute name, or the name when no LDAP name is set.
   public boolean equals(Object ob) {
      return compareTo(ob) == 0;
   }

   public int hashCode() {
      return ((m_ldapName != null) ? m_ldapName : m_name).hashCode();
   }

   public String getName() {
      return m_name;
   }

   public String getColumnName() {
      return m_columnName;
   }

   public String getTableName() {
      return m_tableName;
   }

   public void setColumnName(String columnName) {
      m_columnName = columnName;
   }

   public void setTableName(String tableName) {
      m_tableName = tableName;
   }

   public boolean isMultiValued() {
      return m_multiValued;
   }

   /**
    * Changing the LDAP name changes how this attribute sorts and what equals matches it with.
    */
   public void setLdapName(String ldapName) {
      m_ldapName = ldapName;
   }

   public String getLdapName() {
      return m_ldapName;
   }
}
