/*
 * Remote interface joining the MigrationManagerInterface operations with EJBObject.
 */
package com.ibm.itim.apps.ejb.migration;

import javax.ejb.EJBObject;

public interface MigrationManager extends MigrationManagerInterface, EJBObject {

}
