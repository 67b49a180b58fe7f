// Stand-in for the CORBA security type org.omg.SecurityLevel2.Credentials (gone from the JDK, not
// served): the credentials a login returns; only the type is used here.
package org.omg.SecurityLevel2;

/**
 * No operations are declared, unlike the real interface.
 */
public interface Credentials {
}
