package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.DateAttributeHelper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.adhocreport.util.policysynchronization.CombinedServiceTargetIterator;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/** Helper class for Synchronization */
public class SynchronizationHelper {

  private static boolean populateParentTable(String entityName, ArrayList columns,
                                             DirectoryObjectEntity doe, boolean populateClass, java.sql.PreparedStatement stmt, String category,
                                             PersonSearch personSearch, DistinguishedName orgDN,
                                             DistinguishedName tenantDN) throws java.sql.SQLException,
      LdapException,
      ModelCommunicationException,
      ObjectNotFoundException {
    final String thisMethod = "populateParentTable";
    ColumnWrapper column = null;
    DirectoryObject object = doe.getDirectoryObject();
    AttributeValue av = null;
    String value = "";
    int index = 1; // Index of value in prepared query
    DirectoryObject personObj = null;
    String contDN = "";
    String supervisor = "";
    // Accounts and system users have no container or supervisor of their own, so those come from
    // the owning person in the else branch; everything else reads them from its own entry.
    if (!entityName.equals("Account") && !"Account".equals(category) && !"SystemUser".equals(category)) {
      // Grab the container DN and supervisor of non-account entities.
      if (entityName.equals("Service") || category.equalsIgnoreCase("Service")) {
        PersonEntity person = null;
        av = object.getAttribute("owner");
        if (av != null) {
          try {
            // Look up the owner to get its supervisor
            if (personSearch != null) {
              // The owner lookup only runs when a PersonSearch is supplied; with a null
              // personSearch the supervisor stays empty and no row is skipped.
              person = personSearch.lookup(new DistinguishedName(av.getString()));
              personObj = person.getDirectoryObject();
              av = personObj.getAttribute("ersupervisor");
              supervisor = av == null ? "" : av.getString();
              personObj = null;
              person = null;
            }
          } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, onfe,
                                  onfe.getMessage());
            // An owner DN that no longer resolves drops this entity entirely: nothing is bound or
            // batched and the caller receives false.
            return false;
          }
        }
        av = object.getAttribute("erparent");
        contDN = av == null ? "" : av.getString();

      } else if (entityName.equals("OrganizationalContainer")) {
        String targetClass = doe.getProfile().getCustomClass();
        // Localities and organizational units carry a supervisor, business partner organizations
        // carry a sponsor instead; any other container class gets an empty supervisor.
        if (targetClass.equalsIgnoreCase("locality") || targetClass.equalsIgnoreCase("organizationalunit")) {
          av = object.getAttribute("ersupervisor");

        } else if (targetClass.equalsIgnoreCase("erBPOrg")) {
          av = object.getAttribute("ersponsor");
        } else {
          av = null;
        }
        supervisor = av == null ? "" : av.getString();
        av = object.getAttribute("erparent");
        contDN = av == null ? "" : av.getString();
      } else {
        // Business partner persons and organizations use the sponsor as supervisor
        if ("BPPerson".equals(category) || entityName.equalsIgnoreCase("BPOrganization")) {
          av = object.getAttribute("ersponsor");
        } else {
          av = object.getAttribute("ersupervisor");
        }
        supervisor = av != null ? av.getString() : "";
        av = object.getAttribute("erparent");
        contDN = av == null ? "" : av.getString();

      }

    } else {
      // Grab the container DN and supervisor
      PersonEntity person = null;
      av = object.getAttribute("owner");
      if (av != null) {
        try {
          // Look up the owner to get its supervisor and container
          if (personSearch != null) {
            person = personSearch.lookup(new DistinguishedName(av.getString()));
            personObj = person.getDirectoryObject();
            av = personObj.getAttribute("ersupervisor");
            supervisor = av == null ? "" : av.getString();
            av = personObj.getAttribute("erparent");
            contDN = av == null ? "" : av.getString();
            personObj = null;
            person = null;
          }
        } catch (ObjectNotFoundException onfe) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, onfe,
                                onfe.getMessage());
          return false;
        }
      } else {

        // An ownerless account falls back to the supplied organization DN; when that is null a
        // single space is stored rather than an empty string.
        if (orgDN != null) {
          contDN = orgDN.toString();
        } else
          contDN = " ";
      }// end owner else
    }

    // Putting DN in first column
    String dn = object.getDistinguishedName().toString();
    // Parameter order is fixed: DN, container DN, supervisor, then the custom class if
    // populateClass, then one value per single-valued column; the prepared statement's column list
    // must match this order exactly.
    stmt.setString(index++, dn);
    // Putting ER_PARENT into second column

    stmt.setString(index++, contDN);
    // Putting suppervisor into third column
    value = supervisor;
    // Supervisor and single-valued text are cut to 255 characters, for example a 300-character DN
    // keeps only its first 255, presumably to fit the column width.
    if(value.length()>255)
        value=value.substring(0, 255);
    stmt.setString(index++, value);

    av = null; // Garbage collect

    // The class column exists only when populateClass is true, so every later index shifts by one
    // depending on this flag.
    if (populateClass) {
      stmt.setString(index++, doe.getProfile().getCustomClass());
    }

    // Fill in the remaining columns
    for (int i = 0; i < columns.size(); i++) {
      value = "";
      column = (ColumnWrapper) columns.get(i);

      // Service type is stored as the profile name, not an LDAP attribute; any failure is rethrown
      // as SQLException so the batch is not left with a missing parameter.
      if (column.getAttributeName().equals("servicetype")) {
        /* servicetype is special - we 
         * are going to insert the service profile name itself
         */
        try {
          stmt.setString(index, doe.getProfile().getName());
          index++;
        } catch (Exception e) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
          StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
          throw new SQLException(e.getMessage());
        }
      } else if (!column.isMultiValued()) {

        // The parent column reuses the container DN worked out above, so for accounts it is the
        // owner's container rather than the account's own erparent.
        if (column.getAttributeName().equals("erparent")) {

          value = contDN;
          if(value.length()>255)
              value=value.substring(0, 255);
        } else if (entityName.equals("OrganizationalContainer")
        		&& (column.getAttributeName().equals("name"))) {

          // Container names are read from the profile's naming attribute because each container
          // class names itself differently.
          ObjectProfile oProfile = doe.getProfile();
          av = object.getAttribute(oProfile.
                                   getNameAttribute()); //get the naming attribute dynamically

        } else {

          // Various parent entities are here, get their attribute values by
          // those column names.
    	 
          if(column.getAttributeName().equalsIgnoreCase("erlastaccessdate")){            // last access date is read from its mapped attribute
              // Last access date is not read directly; the attribute it maps to depends on the
              // tenant and entity.
              av = object.getAttribute(DateAttributeHelper.getMappedAttributeForLastaccessdate(tenantDN,entityName));
          } else {
          av = object.getAttribute(column.getAttributeName());
          }
          if (av != null) {
            value = av.getString();

            // These date attributes are normalized through AttributeDateValue; a value that will
            // not parse is stored as empty instead of failing the row.
            if (column.getAttributeName().equalsIgnoreCase("erlastaccessdate")
                 || column.getAttributeName().equalsIgnoreCase("erlastmodifiedtime")
                 || column.getAttributeName().equalsIgnoreCase("erlaststatuschangedate")
                 || column.getAttributeName().equalsIgnoreCase("erpswdlastchanged")
                 || column.getAttributeName().equalsIgnoreCase("ercreatedate")) {

              //convert date attribute to standard format in TDS.
              try {
                AttributeDateValue attributeDate = new
                    AttributeDateValue(value, false);
                value = com.ibm.itim.workflow.util.DateStringConverter.
                    dateToString(attributeDate);
              } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
                value = "";
              }

            }
            //truncate long values.
            if(value.length()>255)
                value=value.substring(0, 255);
          } else {

            //default values
            if (column.getAttributeName().
                equalsIgnoreCase("eraccountcompliance")) {
              // With the attribute absent, compliance defaults to "1" and status to "0"; every
              // other missing attribute stores an empty string.
              value = "1"; // defaults to compliant
            }
            if (column.getAttributeName().equalsIgnoreCase("eraccountstatus")) {
              value = "0";
            }

          }
        } // end else

        stmt.setString(index, value); // Put the value in the prepared statement
        av = null; // Garbage collect
        index++;
      }
    } // end for

    object = null; // Garbage collect

    // Only one row is added to the batch; executing it is left to the caller.
    stmt.addBatch();
    return true;
  }

  /**
   * Gets prepared statements for inserting one row in each ER_ attribute child table.
   * @param columns A list of ColumnWrapper objects in order that they should
   * be added.
   * @param conn Database connection to create the statement on.
   * @return Array of prepared statements, one for each column.
   * @throws java.sql.SQLException
   */
  private static PreparedStatement[] getChildPrepStmts(ArrayList columns, Connection conn) throws
      java.sql.SQLException {
    String str;
    String prefix;
    String colList;
    String valList;
    ColumnWrapper col;
    PreparedStatement[] stmts = new PreparedStatement[columns.size()];

    for (int i = 0; i < columns.size(); i++) {
      col = (ColumnWrapper) columns.get(i);

      // Table and column names are concatenated into the SQL, so they must come from trusted
      // column metadata, not user input.
      prefix = new StringBuffer().append("INSERT INTO ").append(col.getTableName()).append(" ").toString();
      str = col.getColumnName();

      // Policy membership rows need three columns, role DN and member name, so this table gets a
      // three-parameter insert; every other child table gets DN plus the value column.
      if (str.toLowerCase().equals("erpolicymembership")) {
        colList = " (DN, member_roledn, member_name) ";
        valList = " (?, ?, ?) ";

        String sqlQuery = new StringBuffer().append(prefix).append(colList).append(
            " VALUES ").append(valList).toString();
        PreparedStatement stmt = conn.prepareStatement(sqlQuery);
        stmts[i] = stmt;
      } else {
        colList = new StringBuffer().append(" (DN, ").append(str).append(") ").toString();
        valList = " (?, ?) ";

        String sqlQuery = new StringBuffer().append(prefix).append(colList).append(
            " VALUES ").append(valList).toString();
        PreparedStatement stmt = conn.prepareStatement(sqlQuery);
        stmts[i] = stmt;
      }

    }
    return stmts;
  }

  /**
   * Gets the DNs of the services targeted by the policy.
   * @param policy The provisioning policy.
   * @return Collection of the service DNs as strings
   * @throws PartitionException
   * @throws PolicyAuthorityException
   */
  public static Collection getPolicyTargets(ProvisioningPolicy policy) throws
      PartitionException, PolicyAuthorityException {
    final String thisMethod = "getPolicyTargets";
    Collection retval = new Vector();

    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod,
                     new StringBuffer().append("policy added = ").append(policy.
                                                                         getDistinguishedName().
                                                                         getAsString()).toString());
    // A set removes duplicate entitlement targets before they are resolved, so each target is
    // searched once.
    Set targets = new HashSet();
    Collection entitlements = policy.getEntitlements();
    Iterator itr = entitlements.iterator();
    while (itr.hasNext()) {
      Entitlement entitlement = (Entitlement) itr.next();
      targets.add(entitlement.getTarget());
    }

    CompoundDN orgDN = new CompoundDN(getTenantDN());
    //and retrieve all service dns with one time
    CombinedServiceTargetIterator serviceTargetIterator = new
        CombinedServiceTargetIterator(orgDN, targets, policy.getScope());
    while (serviceTargetIterator.hasNext()) {
      String dn = serviceTargetIterator.next().toString();
      retval.add(dn);
    }
    serviceTargetIterator.close();
    serviceTargetIterator = null;
    entitlements = null;

    targets = null;

    return retval;
  }

  /**
   * Populates a child table.
   * <p>
   * <br>It is an error to pass in multi-valued attributes that are part of the
   * parent table (e.g., objectclass).
   * @param entityName The type of table object being populated - e.g. Service.
   * @param batchSize Number of rows to batch at a time.
   * @param attrName Name of the child attribute to populate from.
   * @param entity The entity whose attribute values are inserted.
   * @param stmt Prepared statement that inserts one row into this child table.
   * @return number of items waiting to be added in a batch.
   * @throws SQLException If any part of the process fails.
   */
  public static int populateChildTable(String entityName, int batchSize, String attrName,
                                       DirectoryObjectEntity entity, PreparedStatement stmt) throws
      SQLException {
    int remainBatch = 0;
    final String thisMethod = "populateChildTable";

    DirectoryObject object = entity.getDirectoryObject();
    String dn = object.getDistinguishedName().toString();

    if (entityName.equalsIgnoreCase("ProvisioningPolicy") && attrName.equalsIgnoreCase(
        "erpolicytarget")) {

      ProvisioningPolicyEntity policyEntity = (ProvisioningPolicyEntity) entity;
      ProvisioningPolicy policy = (ProvisioningPolicy) object;
      Collection serviceDNs = null;
      try {
        serviceDNs = getPolicyTargets(policy);
      } catch (Exception e) {
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        return remainBatch;
      }

      // add service dns to prepared stmt.
      Iterator itr = serviceDNs.iterator();
      int i = 0;
      while (itr.hasNext()) {
        String serviceDN = (String) itr.next();
        addEntryToDatabase(dn, serviceDN, stmt);
        i++;
        // Each time batchSize rows accumulate the batch is executed and the counter restarts; the
        // returned count, for example 3 when 13 rows were added with a batch size of 10, tells the
        // caller how many rows are still pending.
        if (i == batchSize) {
          stmt.executeBatch();
          i = 0;
        }
      }
      serviceDNs = null;
      remainBatch = i;
    } else if (entityName.equalsIgnoreCase("ProvisioningPolicy") && attrName.equalsIgnoreCase(
        "erpolicymembership")) {

      ProvisioningPolicyEntity policyEntity = (ProvisioningPolicyEntity) entity;
      ProvisioningPolicy policy = (ProvisioningPolicy) object;
      new CompoundDN(getTenantDN());
      Collection memberships = policy.getMemberships();
      Iterator membershipItr = memberships.iterator();
      int i = 0;
      RoleSearch roleSearch = new RoleSearch();

      while (membershipItr.hasNext()) {
        Membership membership = (Membership) membershipItr.next();
        // Type 3 is a role membership and is stored with the role's name; type 2 is stored with a
        // fixed all-person marker; other types add no row.
        if (membership.getMembershipType() == 3L) {
          // role membership
          String roleDN = membership.getMembershipName();
          RoleEntity role = null;
          try {
            role = roleSearch.lookup(new DistinguishedName(roleDN));
          } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            // A role that cannot be looked up is skipped so one broken reference does not stop the
            // rest of the policy.
            continue;
          }
          if (role != null) {
            addEntryToDatabase(dn, roleDN, role.getDirectoryObject().getName(), stmt);
            i++;
          }
        } else if (membership.getMembershipType() == 2L) {
          // membership of all persons
          addEntryToDatabase(dn, "provisioningMemberTypeAllPerson",
                             "provisioningMemberTypeAllPerson", stmt);
          i++;
        }
        // The check sits outside the type branches, so it also runs after skipped memberships; i
        // only equals batchSize right after an increment.
        if (i == batchSize) {
          stmt.executeBatch();
          i = 0;
        }
      }

      memberships = null;
      remainBatch = i;
    } else {
      AttributeValue av = null;
      av = object.getAttribute(attrName);
      // Any other attribute is delegated to the value-by-value overload.
      remainBatch = populateChildTable(dn, batchSize, entityName, attrName, av, stmt);
      av = null; // Garbage collect
    }// end else

    object = null; // Garbage collect

    return remainBatch;
  }

  /*
   * Inserts a single row into the provided prepared statement.
   * Precondition: Prepared statement takes 2 parameters, both strings.
   */
  private static void addEntryToDatabase(String val1, String val2,
                                         PreparedStatement stmt)
      throws SQLException {
    // Parameters 1 and 2 must be the only placeholders; binding a statement with more leaves those
    // unset.
    stmt.setString(1, val1);
    stmt.setString(2, val2);
    stmt.addBatch();
  }

  /*
   * Inserts a single row into the provided prepared statement.
   * Precondition: Prepared statement takes 3 parameters, all strings.
   */
  private static void addEntryToDatabase(String val1, String val2,
                                         String val3,
                                         PreparedStatement stmt)
      throws SQLException {
    stmt.setString(1, val1);
    stmt.setString(2, val2);
    stmt.setString(3, val3);
    stmt.addBatch();
  }

  /**
   * Helper method to insert all of the values of the specified attribute
   * into the specified prepared statement.
   * @param dn DN to insert for first prepared statement value.
   * @param batchSize batch size to do commits at
   * @param entityName The type of table object being populated - e.g. Service.
   * @param attrName Name of the attribute that is being inserted.
   * @param av Attribute value from which to extract values.
   * @param stmt PreparedStatement to populate.
   * @return items remaining in a batch.
   * @throws SQLException if something goes wrong populating the attribute.
   */
  private static int populateChildTable(String dn,
                                        int batchSize, String entityName,
                                        String attrName, AttributeValue av,
                                        PreparedStatement stmt)
      throws SQLException {
    final String thisMethod = "populateChildTable";
    Object objValue = null;
    String value;
    Iterator itrValues = null;
    int i = 0;

    if (av != null) {
      Collection values = av.getValues();
      itrValues = values.iterator();

      while (itrValues.hasNext()) {
        objValue = itrValues.next();

        // skip null values
        if(objValue==null) continue;

        // Non-string values are kept through toString rather than being dropped.
        try {
          value = (String) objValue;
        } catch (ClassCastException cce) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, cce,
                                cce.getMessage());
          value = objValue.toString();
        }

        if (value.length() > 255) {
          value = value.substring(0, 255);
        }

        addEntryToDatabase(dn, value, stmt);
        i++;
        if (i == batchSize) {
          stmt.executeBatch();
          i = 0;
        }
      } // end while

      // The value collection is cleared after use, so it must not be read again afterwards.
      values.clear();
      values = null;
    } else {

      // An absent attribute still writes one row; a service with no owner gets the placeholder
      // DUMMYDN, and anything else gets an empty value.
      if (entityName.equalsIgnoreCase("Service") && attrName.equalsIgnoreCase(
          "owner")) {
        // Add a dummy entry
        value = "DUMMYDN";
      } else {
        value = "";
      }
      addEntryToDatabase(dn, value, stmt);
      i++;
      if (i == batchSize) {
        stmt.executeBatch();
        i = 0;
      }
    }

    return i;
  } // end popChldTbl

  /**
   * Populates the parent table and all child tables for the specified entity.
   * <p>
   * Marks the new entity columns as available for reporting and populates
   * the tables of the entity in the tenant represented by tenantDN.
   * @param tenantDN DN of the tenant.
   * @param entityName The type of table to populate - - e.g. Service.
   * @param allContainers The containers to process.
   * @param batchSize The number of commits to do per batch.
   * @param implicitOnly If true, only populate those attributes which are
   * implicitly mapped.
   * @param conn Database connection.
   * @throws SQLException If any unrecoverable error occurs in database.
   * @throws LdapException
   * @throws ObjectNotFoundException
   * @throws ProcessingErrorException
   * @throws EnroleAuthorizationException
   * @throws ModelCommunicationException
   * @throws PartialResultsException
   * @throws FilterConversionSQLException
   */
  public static void populateEntity(DistinguishedName tenantDN,
                                    String entityName, Collection allContainers, int batchSize,
                                    boolean implicitOnly, Connection conn)
      throws SQLException, LdapException, ProcessingErrorException,
      EnroleAuthorizationException, ObjectNotFoundException,
      ModelCommunicationException, FilterConversionSQLException,
      PartialResultsException {
    final String thisMethod = "populateEntity";    
    Collection columns = null;
    // An incremental load stages only implicitly mapped columns; a full load stages all of them.
    if (implicitOnly) {
      //get only implicitly mapped when doing incremental load
      columns = getNewImplicitColumnsToStage(entityName, conn);
    } else {
      //get all implicit/explicit not password when doing total load
      columns = getNewColumnsToStage(entityName, conn);
    }

    // Mark the staged columns as available for reporting.
    StringBuffer queryBuff = new StringBuffer(
    		new StringBuffer().append("UPDATE ENTITY_COLUMN ")
    		.append("SET ").append("AVAILABLE_FOR_REPORTING = 'available' ")
    		.append("WHERE LOWER(ENTITY_COLUMN.ENTITY_NAME) = LOWER('")
    		.append(entityName == null ? null : entityName.replace("'", "''"))
    		.append("')")
    		.toString()
    		);
 
    //if doing incremental load implicit column ater modification need to make available to reporting
    if (implicitOnly) {
      // For an incremental load only implicitly mapped columns become available, matching the
      // columns staged above.
      queryBuff.append(" AND IMPLICITLY_MAPPED = 'Y'");
    }
    PreparedStatement pstmt = conn.prepareStatement(queryBuff.toString());
    traceLogger.text(Level.DEBUG_MID,
    		            CLASS_NAME, thisMethod, queryBuff.toString());
    try {
      pstmt.executeUpdate();
    } finally {
      DBConnectionManager.safeClose(pstmt);
    }

    // Now, populate tables one for each column
    String tableName = getEntityTableName(entityName, conn);    

    // Now, handle by object types and add an entry to database for each
    processOrgCont(tenantDN, entityName, tableName, columns, allContainers, batchSize, implicitOnly, conn);
    
    // The single commit covers both the availability update and all populated rows, so the
    // connection must not be in auto-commit mode for these to succeed or fail together.
    conn.commit();
    columns.clear();
    columns = null;
  } // end popuEntity

  private static Collection getServiceDNs(CompoundDN logicalContext,
                                          SearchParameters params) throws
      LdapException {
    final String thisMethod = "getServiceDNs";
    String filter = "(objectclass=*)";
    Collection returnServices = new ArrayList();
    SearchResults sr = null;
    SearchResultsIterator itrResults = null;
    Collection returnAttrs = new ArrayList();
    returnAttrs.add("erservicename");

    DirectoryObjectEntity doe = null;

    // erservicename is requested only when the caller asked for no attributes; the caller's params
    // object is changed in place.
    if (params.getAttributes().isEmpty()) {
      params.setAttributes(returnAttrs);
    }

    try {
      ServiceSearch searchObj = new ServiceSearch();
      sr = searchObj.searchByFilter(logicalContext, filter,
          params);
      itrResults = sr.iterator();

      while (itrResults.hasNext()) {
        doe = (DirectoryObjectEntity) itrResults.next();
        returnServices.add(doe.getDirectoryObject().getDistinguishedName());
        // Each result is removed as it is read so the results hold less in memory while iterating.
        itrResults.remove();
        doe = null;
      }

    } catch (Exception e) {
      traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e.getMessage());
      // Every search failure, whatever its type, is reported as an LdapException carrying only the
      // message.
      throw new LdapException(e.getMessage());
    } finally {
      if (null != sr) {
        sr.clear();
        sr.close();
        sr = null;
      }
    }

    return returnServices;
  }
} // end class SynchronizationHelper
