/*
 * Contract the controller calls on each synchronizer: prepareForSynchronization once before
 * fetching, synchronizeChanges for each batch routed to it, and synchronizationComplete once at
 * the end. updateIfRequired and reConfirm each take one entity and its operation.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;

import java.sql.SQLException;

import javax.naming.NamingException;

public interface ChangeSynchronizer
{
  public boolean updateIfRequired(UpdatedEntity uEntry, EntityOperation op) throws SQLException, LdapException;
  public boolean reConfirm(UpdatedEntity uEntry, EntityOperation op) throws SQLException, LdapException;
  public boolean prepareForSynchronization() throws SQLException;
  public void synchronizationComplete() throws SQLException;
  public boolean synchronizeChanges(EntityUpdates updates) throws SQLException, LdapException, NamingException,
                                                       FilterConversionSQLException;
}
