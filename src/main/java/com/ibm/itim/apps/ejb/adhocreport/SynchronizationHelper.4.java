package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.DateAttributeHelper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SynchronizationHelper {

    /**
     * Inserts dummy policy target entries for every service that has no
     * staged policy target, and the dummy parent entry for provisioning
     * policy if it is not present yet.
     */
    public static void insertDummyPolicyTargets(String entityName, PreparedStatement parentPrepStmt, ArrayList singleValuedList, Connection conn) throws ModelCommunicationException,
            ObjectNotFoundException, SQLException, LdapException {
        final String thisMethod = "insertDummyPolicyTargets";
        PreparedStatement targetPresenceCheck = null;
        ResultSet testRS = null;
        boolean dummyInParentInserted = false;
        SearchParameters sp = new SearchParameters();
        sp.setScope(SearchParameters.SUBTREE_SCOPE);
        CompoundDN logicalContext = getLogicalContext();
        Collection allServices = getServiceDNs(logicalContext, sp);
        final String DUMMY_DN = "DUMMYDN";
        final String EXTRA_TABLE_CHK = "SELECT * FROM ProvisioningPolicy WHERE DN = ?";
        final String DUMMY_TARGET_CHK = "SELECT * FROM provpolicy_targets WHERE erpolicytarget = ?";
        String colName = DUMMY_DN;
        // The parent check statement and its result set are closed before the per-service loop
        // reuses testRS for other queries.
        PreparedStatement checkParentDummy = conn.prepareStatement(EXTRA_TABLE_CHK);
        checkParentDummy.setString(1, colName);
        testRS = checkParentDummy.executeQuery();
        // A dummy parent row already in ProvisioningPolicy means no further parent insert is
        // needed below.
        if (null != testRS && testRS.next()) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Dummy present in: ProvisioningPolicy");
            dummyInParentInserted = true;
        }
        DBConnectionManager.safeClose(testRS);
        DBConnectionManager.safeClose(checkParentDummy);

        targetPresenceCheck = conn.prepareStatement(DUMMY_TARGET_CHK);

        Iterator allServicesIterator = allServices.iterator();

        while (allServicesIterator.hasNext()) {
            String serviceDN = ((DistinguishedName) allServicesIterator.next()).toString();

            targetPresenceCheck.setString(1, serviceDN);
            // The statement is re-bound per service; a row with this DN as erpolicytarget means
            // the service already has a real target.
            testRS = targetPresenceCheck.executeQuery();

            if ((null != testRS) && testRS.next()) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("No need for dummy policy target for: ").append(serviceDN).toString());
            } else {
                // Services with no staged target get a dummy child row keyed by the service DN.
                insertDummyChildEntries(entityName, "erpolicytarget", serviceDN, conn);
                // The dummy parent row is needed only once, and only when at least one service
                // lacks a policy target; the flag is preset from the table check so an existing
                // row is not inserted again.
                if (dummyInParentInserted == false) {
                    insertDummyParentDN(entityName, parentPrepStmt, singleValuedList);
                    dummyInParentInserted = true;
                }
            }
            // Each per-service result set is closed inside the loop, because the prepared
            // statement is reused for every service.
            DBConnectionManager.safeClose(testRS);
        }

        DBConnectionManager.safeClose(targetPresenceCheck);

    }

    /**
     * Stages the given entity for all organizational containers, then inserts
     * dummy entries where needed and creates primary keys and indices.
     */
    private static void processOrgCont(DistinguishedName tenantDN, String entityName, String tableName, Collection columns, Collection allContainers, int batchSize, boolean implicitOnly, Connection conn)
            throws ModelCommunicationException, ProcessingErrorException, ObjectNotFoundException, SQLException, LdapException, FilterConversionSQLException, PartialResultsException {
        final String thisMethod = "processOrgCont";
        ColumnWrapper col = null;
        // This flag is to check if entity corresponds to a custom class that
        // is to be appended with ITIM_
        boolean populateClass = Helper.customClassToBeStaged(entityName);

        ArrayList multiValuedList = getMultiValuedList(columns);
        ArrayList singleValuedList = getSingleValuedList(columns);

        PreparedStatement parentPrepStmt = getParentPrepStmt(tableName, singleValuedList, populateClass, conn);
        PreparedStatement childPrepStmts[] = getChildPrepStmts(multiValuedList, conn);
        String category = getCategory(entityName);

        // This is to flag the existence of the
        // special attribute for policy targets
        Collection returnAttrs = new ArrayList();
        boolean erpolicytargetPresent = false;
        Iterator singleValuedListItr = singleValuedList.iterator();

        while (singleValuedListItr.hasNext()) {
            ColumnWrapper cw = (ColumnWrapper) singleValuedListItr.next();
            returnAttrs.add(cw.getAttributeName());
        }

        Iterator multiValuedListItr = multiValuedList.iterator();

        while (multiValuedListItr.hasNext()) {
            String mvAttrName = ((ColumnWrapper) multiValuedListItr.next()).getAttributeName();

            // erpolicytarget is tracked only for ProvisioningPolicy, because erentitlements is
            // requested below only when policy targets are staged.
            if (entityName.equalsIgnoreCase("ProvisioningPolicy")) {
                if (mvAttrName.equalsIgnoreCase("erpolicytarget")) {
                    erpolicytargetPresent = true;
                }
            }

            returnAttrs.add(mvAttrName);
        }

        // To get the appropriate search attribute value
        // for the entity's category
        if (category != null
                && (category.equalsIgnoreCase("Account")
                        || category
                                .equalsIgnoreCase("SystemUser")
                        || category
                                .equalsIgnoreCase("Service")
                        || category
                                .equalsIgnoreCase("OrganizationalContainer")
                        || category
                                .equalsIgnoreCase("Role") || entityName
                        .equalsIgnoreCase("Person"))) {

            if (category.equalsIgnoreCase("Account")
                    || category
                            .equalsIgnoreCase("SystemUser")) {
                returnAttrs
                        .add("eruid");
            }
            if (category
                    .equalsIgnoreCase("Service")) {
                returnAttrs
                        .add("erservicename");
            }
            if (category.equalsIgnoreCase("Role")) {
                returnAttrs
                        .add("errolename");
            }
        } else {
            ObjectProfile objProfile = null;
            // InetOrgPerson entries take their naming attributes from the Person profile.
            if (entityName.equalsIgnoreCase("InetOrgPerson")) {
                objProfile = ProfileLocator.getProfileByName(tenantDN,
                        "Person");
            } else {
                objProfile = ProfileLocator.getProfileByName(tenantDN,
                        entityName);
            }
            if (objProfile != null) {
                returnAttrs.add(objProfile.getNameAttribute());
                if (!returnAttrs.contains(objProfile.getNameAttribute()))
                    returnAttrs.add(objProfile.getSearchAttribute());
            }
        }

        // To get all supervisor DNs for a given entity
        if (category
                .equalsIgnoreCase("BPPerson")
                || entityName
                        .equalsIgnoreCase("BPOrganization")) {
            returnAttrs
                    .add("ersponsor");
        } else {
            returnAttrs
                    .add("ersupervisor");
        }

        // To get erentitlements for policy only if the policy
        // target is staged
        if (entityName
                .equalsIgnoreCase("ProvisioningPolicy")
                && erpolicytargetPresent) {
            returnAttrs
                    .add("erentitlements");
        }

        SearchRequest searchRequest = getSearchRequest(entityName);

        // OrganizationalContainer keeps the attributes from its search request unchanged.
        if (!(entityName
                .equalsIgnoreCase("OrganizationalContainer"))) {
            SearchParameters searchParameters = searchRequest
                    .getSearchParameters();
            // An attribute list already on the request wins; returnAttrs is applied only when none
            // is set.
            if (searchParameters.getAttributes().isEmpty()) {
                searchParameters.setAttributes(returnAttrs);
                searchRequest.setSearchParameters(searchParameters);
            }
        }

        SearchRequest asearchRequest = null;
        SearchParameters asearchParameters = null;
        if (entityName.equals("Account")) {
            asearchRequest = getSearchRequest(SystemUser.PROFILE_NAME);
            asearchParameters = asearchRequest.getSearchParameters();
            // Accounts also stage the system user profile, which uses a separate request with the
            // same return attributes.
            if (asearchParameters.getAttributes().isEmpty()) {
                asearchParameters.setAttributes(returnAttrs);
                asearchRequest.setSearchParameters(asearchParameters);
            }
        }

        PersonSearch personSearch = null;
        // A person search object is created only for account, system user and service staging;
        // elsewhere null is passed on.
        if (entityName.equalsIgnoreCase("Account")
                || entityName.equalsIgnoreCase("Service")
                || category.equalsIgnoreCase("Account")
                || category
                        .equalsIgnoreCase("SystemUser")
                || category.equalsIgnoreCase("Service")) {
            personSearch = new PersonSearch();
        }

        ArrayList orgList = null;
        // The organization list is fetched only for the entity kinds that filter containers by it.
        if (entityName.equalsIgnoreCase("Account")
                || category.equalsIgnoreCase("Account")
                || category
                        .equalsIgnoreCase("SystemUser")) {
            orgList = getOrganizations();
        }

        Iterator containersItr = allContainers.iterator();
        int containerNum = 0;

        while (containersItr.hasNext()) {
            OrganizationalContainerEntity oce = (OrganizationalContainerEntity) containersItr
                    .next();

            if (entityName
                    .equalsIgnoreCase("Account")
                    || category.equalsIgnoreCase("Account")
                    || category
                            .equalsIgnoreCase("SystemUser")) {

                // Account and system user data is staged only for containers that are
                // organizations; other containers are skipped here.
                if (orgList.contains(oce)) {

                    traceLogger
                            .text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append(
                                    "Got an Organization ...")
                                    .append(containerNum).toString());

                    if (entityName
                            .equalsIgnoreCase("Account")) {

                        Collection accountProfiles = ProfileLocator
                                .getProfileByCategory(tenantDN,
                                        "Account");
                        Iterator accountProfilesItr = accountProfiles
                                .iterator();

                        while (accountProfilesItr.hasNext()) {
                            ObjectProfile op = (ObjectProfile) accountProfilesItr
                                    .next();
                            searchRequest.setObjectProfileName(op.getName());

                            // The request is adjusted for last-access attributes again for each
                            // profile, after the profile name is set on it.
                            DateAttributeHelper.modifySearchRequestForLastAccessAttr(tenantDN, searchRequest);
                            processEntity(entityName, op.getName(), oce,
                                    populateClass, conn, singleValuedList,
                                    multiValuedList, searchRequest, batchSize,
                                    containerNum, tenantDN, parentPrepStmt,
                                    childPrepStmts, category, personSearch);
                            op = null;
                            // Each profile is removed from the located collection as it is
                            // processed; the collection is not used afterwards.
                            accountProfilesItr.remove();
                        }

                        accountProfiles.clear();
                        accountProfiles = null;

                        // do this just once per all containers
                        if (containerNum == 0) {
                            processEntity(entityName,
                                    SystemUser.PROFILE_NAME, oce,
                                    populateClass, conn, singleValuedList,
                                    multiValuedList, asearchRequest, batchSize,
                                    containerNum, tenantDN, parentPrepStmt,
                                    childPrepStmts, category, personSearch);
                        }
                    } else if (category
                            .equalsIgnoreCase("SystemUser")) {

                        // do this just once per all containers
                        if (containerNum == 0) {
                            processEntity(entityName, entityName, oce,
                                    populateClass, conn, singleValuedList,
                                    multiValuedList, searchRequest, batchSize,
                                    containerNum, tenantDN, parentPrepStmt,
                                    childPrepStmts, category, personSearch);
                        }

                    } else {
                        DateAttributeHelper.modifySearchRequestForLastAccessAttr(tenantDN, searchRequest);
                        processEntity(entityName, entityName, oce,
                                populateClass, conn, singleValuedList,
                                multiValuedList, searchRequest, batchSize,
                                containerNum, tenantDN, parentPrepStmt,
                                childPrepStmts, category, personSearch);
                    }
                }
            } else if (entityName
                    .equalsIgnoreCase("Person")) {
                SearchParameters searchParams = searchRequest
                        .getSearchParameters();
                Collection searchAttrs = searchParams.getAttributes();
                Collection personProfiles = ProfileLocator.getProfileByCategory(
                        tenantDN, "Person");
                Iterator personProfilesItr = personProfiles.iterator();
                while (personProfilesItr.hasNext()) {
                    ObjectProfile op = (ObjectProfile) personProfilesItr.next();
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
                            new StringBuffer().append("Person profile name -")
                                    .append(op.getName()).toString());
                    // The name attribute is added only when an explicit attribute list exists; an
                    // empty list is left empty, as it is passed on without a restriction to named
                    // attributes.
                    if (!(searchAttrs.isEmpty()))
                        if (!searchAttrs.contains(op.getNameAttribute())) {
                            searchAttrs.add(op.getNameAttribute());
                            searchParams.setAttributes(searchAttrs);
                            searchRequest.setSearchParameters(searchParams);
                        }

                    // The same request object is reused for every person profile, so the profile
                    // name must be set before each call.
                    searchRequest.setObjectProfileName(op.getName());
                    processEntity(entityName, op.getName(), oce, populateClass,
                            conn, singleValuedList, multiValuedList,
                            searchRequest, batchSize, containerNum, tenantDN,
                            parentPrepStmt, childPrepStmts, category,
                            personSearch);
                    op = null;
                    // Each person profile is removed from the collection once processed.
                    personProfilesItr.remove();
                }
                personProfiles.clear();
                personProfiles = null;
            } else {
                processEntity(entityName, entityName, oce, populateClass, conn,
                        singleValuedList, multiValuedList, searchRequest,
                        batchSize, containerNum, tenantDN, parentPrepStmt,
                        childPrepStmts, category, personSearch);
            }

            containerNum++;

            // Organization is staged from the first container only
            if (entityName.equals("Organization")) {
                break;
            }
        }

        personSearch = null;

        // Insert a dummy parent entry for Person, and a dummy cn entry if a
        // cn column is staged
        if (entityName.equalsIgnoreCase("Person")) {
            insertDummyParentDN(entityName, parentPrepStmt, singleValuedList);
            Iterator colItr = columns.iterator();
            while (colItr.hasNext()) {
                ColumnWrapper currentCol = (ColumnWrapper) colItr.next();
                if (currentCol.getAttributeName().equalsIgnoreCase("cn")) {
                    insertDummyChildEntries(entityName, "cn", "", conn);
                    break;
                }
            }

        }
        // Specifically for handling cases w/ dummy entries for provisioning
        // policy
        if (entityName.equalsIgnoreCase("ProvisioningPolicy")) {
            insertDummyParentDN(entityName, parentPrepStmt, singleValuedList);
            Iterator colItr = columns.iterator();
            while (colItr.hasNext()) {
                ColumnWrapper currentCol = (ColumnWrapper) colItr.next();
                if (currentCol.getAttributeName().equalsIgnoreCase(
                        "erpolicytarget")) {
                    insertDummyPolicyTargets(entityName, parentPrepStmt,
                            singleValuedList, conn);
                }
            }
        }

        // Statements are closed only after every dummy insert, since the dummy parent insert uses
        // parentPrepStmt.
        DBConnectionManager.safeClose(parentPrepStmt);
        for (int i = 0; i < childPrepStmts.length; i++)
            DBConnectionManager.safeClose(childPrepStmts[i]);

        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
                new StringBuffer().append(
                        "Creating primary key constraints for ...").append(
                        entityName).toString());

        // Keys and indices are created after all rows are staged, including dummy rows.
        createPrimaryKeyConstraintsForData(entityName, populateClass, conn);

        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
                new StringBuffer().append("Creating database indices for ...")
                        .append(entityName).toString());

        createIndices(entityName, implicitOnly, conn);

    }

    /**
     * Stages organization ACIs for every system user that has a system role
     * of a category other than 1, executing the statements in batches.
     * 
     * @param oce
     *            organizational container entity
     * @param attribsArr
     *            attribute names
     * @param users
     *            system users
     * @param targetClass
     *            target class of the ACIs
     * @param stmt
     *            statements to stage into
     * @param batchSize
     *            number of users per batch
     * @param populateClass
     *            whether the class is to be staged
     */
    private static void updateOrganizationACI(OrganizationalContainerEntity oce, String attribsArr[], Collection users, String targetClass, PreparedStatement[] stmt, int batchSize, boolean populateClass)
            throws SQLException, ModelCommunicationException, ObjectNotFoundException {
        final String thisMethod = "updateOrganizationACI";

        final String filter = "Default";
        final String sqlFilter = "DefaultSQL";

        // The target class is lower-cased before it is staged.
        targetClass = targetClass.toLowerCase();

        int numAttribs = attribsArr.length;
        int intArr[] = new int[numAttribs];

        // A 1 marks the position of the name attribute in attribsArr; every other position stays
        // 0.
        for (int i = 0; i < numAttribs; i++) {
            if (attribsArr[i].equalsIgnoreCase("name"))
                intArr[i] = 1;
        }

        Iterator usersItr = users.iterator();
        int i = 0;

        while (usersItr.hasNext()) {
            SystemUserEntity systemUser = (SystemUserEntity) usersItr.next();

            // skip users whose system roles are all of category 1
            boolean skipUser = true;
            Collection groups = getSystemRoleNames(systemUser);
            Iterator grpsItr = groups.iterator();

            while (grpsItr.hasNext()) {
                SystemRoleEntity group = (SystemRoleEntity) grpsItr.next();
                int roleCategory = ((SystemRole) group.getDirectoryObject())
                        .getCategory();
                if (roleCategory != 1) {
                    skipUser = false;
                    break;
                }
            }

            if (skipUser)
                continue;

            boolean entryAddedToDB = false;

            String userDN = systemUser.getDirectoryObject()
                    .getDistinguishedName().toString();

            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod,
                    new StringBuffer().append("stage for user ").append(
                            systemUser).toString());
            // Three statements are filled per user: stmt[0], stmt[1] for supervisor ACIs and
            // stmt[2]; stmt must have at least three entries.
            ACISynchronization.stageACIs(userDN, oce, intArr, stmt[0],
                    populateClass, targetClass, filter, sqlFilter);

            ACISynchronization.stageSupervisorACIs(userDN, oce, intArr, true,
                    stmt[1], populateClass, targetClass, filter, sqlFilter);

            ACISynchronization.stageACIs(userDN, oce, intArr, stmt[2],
                    populateClass, targetClass, filter, sqlFilter);

            entryAddedToDB = true;

            if (entryAddedToDB) {
                i++;
            }

            // A batch is flushed when the counter reaches batchSize or after the last user, then
            // the counter restarts; with batchSize 3 and 7 staged users, flushes happen after
            // users 3, 6 and 7. Skipped users never reach this test, so a trailing skipped user
            // can leave up to batchSize - 1 staged users unexecuted in the batch.
            if ((i != batchSize) && usersItr.hasNext()) {
                continue;
            } else {
                // execute all statements in one batch
                for (int j = 0; j < stmt.length; j++) {
                    stmt[j].executeBatch();
                }
                i = 0;
            }
        }
    }

    /**
     * Stages ACIs for the dummy entries of the Person and
     * ProvisioningPolicy tables.
     * 
     * @param entityName
     * @param attribsArr
     * @param users
     * @param stmt
     * @param batchSize
     * @throws SQLException
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */

    private static void updateDummyACI(String entityName, String attribsArr[], Collection users, PreparedStatement[] stmt, int batchSize) throws SQLException, ModelCommunicationException,
            ObjectNotFoundException {
        final String thisMethod = "updateDummyACI";

        final String filter = "Default";
        final String sqlFilter = "DefaultSQL";

        int numAttribs = attribsArr.length;
        int intArr[] = new int[numAttribs];

        // Person marks its cn position and ProvisioningPolicy its erpolicyitemname position; other
        // entities leave every position 0.
        for (int i = 0; i < numAttribs; i++) {
            if (entityName.equalsIgnoreCase("Person")
                    && attribsArr[i].equalsIgnoreCase("cn")) {
                intArr[i] = 1;
            }

            if (entityName
                    .equalsIgnoreCase("ProvisioningPolicy")
                    && attribsArr[i].equalsIgnoreCase("erpolicyitemname")) {
                intArr[i] = 1;
            }
        }

        Iterator usersItr = users.iterator();
        int i = 0;

        while (usersItr.hasNext()) {
            SystemUserEntity systemUser = (SystemUserEntity) usersItr.next();

            boolean entryAddedToDB = false;

            String targetClass = "DUMMYTARGET";
            String userDN = systemUser.getDirectoryObject()
                    .getDistinguishedName().toString();

            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod,
                    new StringBuffer().append("stage for user - ").append(
                            systemUser).toString());

            // Dummy ACIs have no container; Person stages them with the DUMMYTARGET class, while
            // ProvisioningPolicy uses an empty class and does not stage the class.
            if (entityName.equalsIgnoreCase("Person")) {
                ACISynchronization.stageACIs(userDN, null, intArr, stmt[0],
                        true, targetClass, filter, sqlFilter);

                ACISynchronization.stageSupervisorACIs(userDN, null, intArr,
                        true, stmt[1], true, targetClass, filter, sqlFilter);

                ACISynchronization.stageACIs(userDN, null, intArr, stmt[2],
                        true, targetClass, filter, sqlFilter);

            } else if (entityName
                    .equalsIgnoreCase("ProvisioningPolicy")) {
                targetClass = "";
                ACISynchronization.stageACIs(userDN, null, intArr, stmt[0],
                        false, targetClass, filter, sqlFilter);

                ACISynchronization.stageSupervisorACIs(userDN, null, intArr,
                        true, stmt[1], false, targetClass, filter, sqlFilter);

                ACISynchronization.stageACIs(userDN, null, intArr, stmt[2],
                        false, targetClass, filter, sqlFilter);

            }

            entryAddedToDB = true;

            if (entryAddedToDB) {
                i++;
            }

            // Same flushing rule as for organization ACIs: with batchSize 2 and 5 users,
            // executeBatch runs after users 2, 4 and 5, so every user's statements go out in some
            // batch.
            if ((i != batchSize) && usersItr.hasNext()) {
                continue;
            } else {
                // execute all statements in one batch
                for (int j = 0; j < stmt.length; j++) {
                    stmt[j].executeBatch();
                }
                i = 0;
            }
        }
    }

    /**
     * Keeps the input order of the columns that are not multi-valued; an empty input gives an
     * empty list.
     */
    private static ArrayList getSingleValuedList(Collection columns) {
        ArrayList singleValuedList = new ArrayList();
        ColumnWrapper col = null;

        Iterator itrCols = columns.iterator();
        while (itrCols.hasNext()) {
            col = (ColumnWrapper) itrCols.next();
            if (!col.isMultiValued()) {
                singleValuedList.add(col);
            }
        }
        return singleValuedList;
    }

    /**
     * Keeps the input order of the multi-valued columns; together with the single-valued list it
     * splits the columns with no overlap.
     */
    private static ArrayList getMultiValuedList(Collection columns) {
        ArrayList multiValuedList = new ArrayList();
        ColumnWrapper col = null;

        Iterator itrCols = columns.iterator();
        while (itrCols.hasNext()) {
            col = (ColumnWrapper) itrCols.next();
            if (col.isMultiValued()) {
                multiValuedList.add(col);
            }
        }
        return multiValuedList;
    }

}
