/*
 * Pairs a template name with a tenant DN as a value key whose equality and hash cover both
 * strings. getInstance is the only way to build one, and construction rejects null for either
 * part.
 */
package com.ibm.itim.workflow.reminder;

public final class NotificationKey {
 
  /**
   * Both fields are public and writable, yet hashCode and equals dereference them. They must stay
   * non-null, and must stay unchanged while the key sits in a hash-based collection.
   */
  public String templateName = null;
  public String tenantDn = null;
  static Class notificationKeyClass;
  
  public static final NotificationKey getInstance(String Name, String Dn) {
 
    return new NotificationKey(Name, Dn);
  }
 
  private NotificationKey(String Name, String Dn) {
 
	// Do not allow null parameters in the constructor. Both values are used
	// by hashCode() and equals()
	if (Name == null || Dn == null)
		throw new IllegalArgumentException("Null parameters with the constructor cannot be used with NotificationKey");
	templateName = Name;
	tenantDn = Dn;
  }
 
  /**
   * Sums the two string hashes, so swapping the parts gives the same hash: ("a","b") and ("b","a")
   * both give 97 + 98 = 195, yet equals still tells them apart.
   */
  public int hashCode() {
	return templateName.hashCode() + tenantDn.hashCode();
  }
 
  public boolean equals(Object otherObject) {
 
	if (otherObject == null || !(otherObject instanceof NotificationKey))
      return false;
   
	NotificationKey that = (NotificationKey) otherObject;
 
	// Equivalent if the two names in this + that are equal
	return templateName.equals(that.templateName) && tenantDn.equals(that.tenantDn);
  }
 
  /**
   * Resolves and caches the class object on first call, giving for example
   * [com.ibm.itim.workflow.reminder.NotificationKey templateName=t, tenantDn=d].
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("[");
    result.append((NotificationKey.notificationKeyClass == null ? (NotificationKey.notificationKeyClass = NotificationKey.classForName("com.ibm.itim.workflow.reminder.NotificationKey")) : NotificationKey.notificationKeyClass).getName());
    result.append(" templateName=");
    result.append(templateName);
    result.append(", tenantDn=");
    result.append(tenantDn);
    result.append("]");
    return result.toString();
  }
  
  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so toString needs no throws
   * clause.
   */
  static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
