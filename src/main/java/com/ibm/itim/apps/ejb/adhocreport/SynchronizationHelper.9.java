package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportHelper;
import com.ibm.itim.adhocreport.AdhocReportHook;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.organization.AuthorizationData;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.report.ReportHook;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class SynchronizationHelper {

    public static Collection getSystemUsersForReporting(DistinguishedName dn, Connection conn)
            throws LdapException, ModelCommunicationException, ObjectNotFoundException, ApplicationException {
        String thisMethod = "getSystemUsersForReporting";

        // filter the system users by access rights
        Collection retval = new Vector();
        try {
            ReportHook reporting = new ReportHook();
            AdhocReportHook adhocreporting = AdhocReportHelper.getAdhocReportHook(conn);

            // 1) find organization to which the user belongs
            // 2) get the role dn list by getACI
            // 3) get the users who are members of the roles
            DistinguishedName organizationDN = null;
            try {
                organizationDN = getUserOrganizationDN(dn);
            } catch (ModelIntegrityException mie) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, mie, mie.getMessage());
                // A user whose owner or organization cannot be resolved gets an empty collection
                // instead of an exception.
                return retval;
            }
            TreeSet aciList = getACIList(dn, "Organization", organizationDN);
            Iterator ite = aciList.iterator();
            while (ite.hasNext()) {
                AccessRight ar = (AccessRight) ite.next();

                // Only rights whose target is a report, in either the standard or the adhoc hook,
                // contribute role members.
                if (reporting.isReport(ar.getTarget()) || adhocreporting.isReport(ar.getTarget())) {
                    Collection roleDNs = ar.getRoles();
                    Iterator roleItr = roleDNs.iterator();
                    while (roleItr.hasNext()) {
                        String roleDN = (String) roleItr.next();
                        DistinguishedName d = new DistinguishedName(roleDN);
                        Collection users = getSystemUsers(d);
                        Iterator usersItr = users.iterator();
                        while (usersItr.hasNext()) {
                            Object o = usersItr.next();
                            // Users reached through several roles or rights are added once, since
                            // contains() checks the Vector before each add. This is a linear scan,
                            // so cost grows with the result size.
                            if (!retval.contains(o))
                                retval.add(o);
                        }
                    }
                }
            } // aciiterator
            return retval;
        } catch (RuntimeException re) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, re, re.getMessage());
        }
        // Only reached after a RuntimeException has been logged, so callers get null here instead
        // of an empty collection.
        return null;
    }

    private static DistinguishedName getUserOrganizationDN(DistinguishedName userDN)
            throws ObjectNotFoundException, ModelCommunicationException, ModelIntegrityException {
        // if there is a exception regarding the search, this will throw the exception
        SystemUserSearch systemUserSearch = new SystemUserSearch();
        // Lookup, owner and organization results are dereferenced without null checks. Failures
        // from the search propagate as the declared exceptions.
        SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
        PersonEntity personEntity = systemUserEntity.getOwner();
        OrganizationEntity organizationEntity = personEntity.getOrganization();
        return organizationEntity.getDirectoryObject().getDistinguishedName();
    }

    private static TreeSet getACIList(DistinguishedName actor, String targetType, DistinguishedName targetName)
                                                                                                                 throws ApplicationException {
        TreeSet aciTreeSet = new TreeSet();

        try {
            Collection aciNames = new Vector();
            // Rights are collected for the actor against the given Organization target and
            // returned as a name-ordered set.
            Collection aciList = AuthorizationData.getAccessRightList(actor, targetType, targetName);
            Iterator itr = aciList.iterator();
            while (itr.hasNext()) {
                aciNames.add((AccessRight) itr.next());
            }

            // Access rights are kept in a TreeSet ordered by name, so two different rights with
            // the same name compare as 0 and only the first one added is kept.
            aciTreeSet = new TreeSet(new ARComparator());
            aciTreeSet.addAll(aciNames);
            return aciTreeSet;

        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getACIList", e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getACIList", e, e.getMessage());
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }

    private static ArrayList getTableList(Connection connection) throws SQLException {
        String thisMethod = "getTableList";
        String sqlQuery = "SELECT DISTINCT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN";
        ArrayList tableList = new ArrayList();

        Statement stmt = connection.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sqlQuery);
            try {
                while (rs.next()) {
                    // Table names are lower-cased, and a null TABLE_NAME would throw a
                    // NullPointerException here.
                    tableList.add(rs.getString(1).toLowerCase());
                }
            } finally {
                // close ResultSet
                try {
                    rs.close();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
                }
            }
        } finally {
            // close Statement
            try {
                stmt.close();
            } catch (Throwable t) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
            }
        }

        return tableList;
    }

    private static ArrayList getEntityColumnList(String entityName, Connection connection) throws SQLException {
        String thisMethod = "getEntityColumnList";
        String sqlQuery = "SELECT DISTINCT ENTITY_COLUMN.COLUMN_NAME FROM ENTITY_COLUMN "
                + "WHERE ENTITY_COLUMN.ENTITY_NAME = ?";
        ArrayList columnList = new ArrayList();

        PreparedStatement stmt = connection.prepareStatement(sqlQuery);
        try {
            stmt.setString(1, entityName);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    // Column names are lower-cased, and a null COLUMN_NAME would throw a
                    // NullPointerException here.
                    columnList.add(rs.getString(1).toLowerCase());
                }
            } finally {
                // close ResultSet
                try {
                    rs.close();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
                }
            }
        } finally {
            // close Statement
            try {
                stmt.close();
            } catch (Throwable t) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
            }
        }

        return columnList;
    }

    /**
     * Given an entity name as a String, this method returns the name of the table in which the
     * entity exists
     * 
     * @param entityName Name of the entity as a String
     * @param connection Database connection
     * 
     * @return String Name of the table
     */
    public static String getEntityTableName(String entityName, Connection connection) throws SQLException {
        String thisMethod = "getEntityTableName";
        String tableName = null;
        String sqlQuery = "SELECT DISTINCT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN "
                + "WHERE ENTITY_COLUMN.ENTITY_NAME = ? AND ENTITY_COLUMN.MULTI_VALUED = 'N'";

        PreparedStatement statement = connection.prepareStatement(sqlQuery);
        try {
            statement.setString(1, entityName);
            ResultSet resultSet = statement.executeQuery();
            try {
                if (resultSet.next()) {
                    tableName = resultSet.getString(1);
                }
            } finally {
                DBConnectionManager.safeClose(resultSet);
            }
        } finally {
            DBConnectionManager.safeClose(statement);
        }

        return tableName;
    }

    /**
     * Given a name, this function cleans up all spaces, slashes and special characters in it
     */
    public static String removeSpecialChars(String databaseObjectName) {
        String thisMethod = "removeSpecialChars";
        // $ and _ are allowed after the first character
        String invalidChars = "~!@#%^&*()+{}|:\"<>? -=[]\\;',./";
        String invalidCharsForStart = "~!@#$%^&*()_+{}|:\"<>? -=[]\\;',./0123456789";

        try {
            // Property values replace the built-in defaults. A missing property falls back to the
            // same defaults, while an IOException keeps the values set above.
            invalidChars = PropertiesManager.gInstance().getProperties("adhoc.properties").getProperty("disallowedChars");
            if (invalidChars == null)
                invalidChars = "~!@#%^&*()+{}|:\"<>? -=[]\\;',./";
        } catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
        }
        try {
            invalidCharsForStart = PropertiesManager.gInstance().getProperties("adhoc.properties")
                    .getProperty("disallowedCharsForStart");
            if (invalidCharsForStart == null)
                invalidCharsForStart = "~!@#$%^&*()_+{}|:\"<>? -=[]\\;',./0123456789";

        } catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
        }

        String dbCompliantName = new String("");

        for (int i = 0; i < databaseObjectName.length(); i++) {
            char ch = databaseObjectName.charAt(i);

            // The first kept character is checked against the stricter start set, and every later
            // character against the general set. The result cannot start with a digit, '$' or '_'
            // under the defaults. Dropped leading characters do not count as the start, so "9_a"
            // becomes "a".
            if (dbCompliantName.equals("")) {
                if (invalidCharsForStart.indexOf(ch) == -1)
                    dbCompliantName = new StringBuffer().append(dbCompliantName).append(ch).toString();
            } else {
                if (invalidChars.indexOf(ch) == -1)
                    dbCompliantName = new StringBuffer().append(dbCompliantName).append(ch).toString();
            }
        }
        // If every character was removed, or the input was empty, the fallback name "ENT" is
        // returned so the result is never empty.
        if (dbCompliantName.equals(""))
            dbCompliantName = "ENT";
        return dbCompliantName;

    }

    /**
     * Given a name, this method verifies whether the name is a valid database name, i.e. whether it is of the proper
     * length and does not contain any invalid characters or SQL keywords
     */

    public static boolean isNameDBCompliant(String name, boolean bMultiValued, boolean bTable) {
        String thisMethod = "isNameDBCompliant";
        String dbtype = "DB2";
        try {
            // If the property cannot be read, the type stays "DB2" and the length limits are
            // looked up under that type. If the lookup returns null, the length getters catch the
            // resulting exception and use 30.
            dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
        } catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ex, ex.getMessage());
        }

        int max_name_length = 30;
        if (bTable) {
            max_name_length = getMaxTableNameLength(dbtype);
        } else {
            max_name_length = getMaxColumnNameLength(dbtype);
        }

        // The name is compliant only if cleaning leaves it unchanged, meaning it has no disallowed
        // characters.
        String tableName = removeSpecialChars(name);
        if (!tableName.equals(name))
            return false;

        // A reserved word comes back with "z" appended, so any change means the name is a keyword.
        tableName = changeIfSQLKeyword(name);
        if (!tableName.equals(name))
            return false;

        if (bTable && !bMultiValued) {
            // A non-multi-valued table is later also created with the "user_super_" prefix, so
            // that prefix's length comes off the limit. For example, a limit of 30 leaves 30 - 11
            // - 2 = 17 characters for the name.
            max_name_length -= "user_super_".length();
            max_name_length -= 2;
        }

        // The cleaned and keyword-checked names equal the input at this point, so this compares
        // the original name's length.
        return (tableName.length() <= max_name_length);
    }

    public static String changeIfSQLKeyword(String name) {
        String thisMethod = "changeIfSQLKeyword";
        String keyWords = null;
        try {
            keyWords = PropertiesManager.gInstance().getProperty("adhoc.properties", "reservedWords");
        } catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
        }
        if (keyWords == null)
            keyWords = "ALL ADD ALTER BACKUP BEGIN BY BULK CASCADE CHECK CHECKPOINT CLUSTORED COLUMN CREATE CURRENT DUMMY DOMAIN DELETE DEFAULT DISTINCT DROP FORIGN FROM GROUP IDENTITY IDENTITY_INSERT IDENTITYCOL INSERT IN LIKE SET SELECT TABLE VALUES ORDER UID WHERE ";

        // keyWords is never null here because of the default above, so this check always passes.
        if (keyWords != null) {
            // Both the name and the keyword list are padded with spaces and lower-cased, so only
            // whole words match, case-insensitively. For example, "from" matches but "fromdate"
            // does not. The keyword list must be separated by single spaces.
            String paddedName = new StringBuffer().append(" ").append(name.toLowerCase()).append(" ").toString();
            String paddedKeyWords = new StringBuffer().append(" ").append(keyWords.toLowerCase()).append(" ").toString();

            if (paddedKeyWords.indexOf(paddedName) != -1) {
                return new StringBuffer().append(name).append("z").toString();
            }
        }

        return name;

    }

    public static String getUserTableName(String tableName) {
        return new StringBuffer().append("user_").append(tableName).toString();
    }

    public static String getSelfTableName(String tableName) {
        return new StringBuffer().append("user_self_").append(tableName).toString();
    }

    public static String getSupervisorTableName(String tableName) {
        return new StringBuffer().append("user_super_").append(tableName).toString();
    }

    public static int getMaxTableNameLength(String dbtype) {
        String thisMethod = "getMaxTableNameLength";
        int max_table_name_length = 30;
        String max_table_length_property = "maxTableNameLength_";
        try {
            // The property key is built from the database type with spaces turned into underscores
            // and the text upper-cased. For example, "DB2" becomes maxTableNameLength_DB2.
            max_table_length_property = new StringBuffer().append(max_table_length_property).append(
                                                                                                     dbtype.replace(' ',
                                                                                                                    '_')
                                                                                                             .toUpperCase())
                    .toString();
            String smax_table_name_length = PropertiesManager.gInstance().getProperties("adhoc.properties")
                    .getProperty(max_table_length_property);
            max_table_name_length = Integer.parseInt(smax_table_name_length);
        } catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ex, ex.getMessage());
            max_table_name_length = 30;
        }
        // A parsed value of zero or less falls back to 30. A missing property makes parseInt
        // throw, which is also caught and gives 30.
        max_table_name_length = (max_table_name_length < 1) ? 30 : max_table_name_length;
        return max_table_name_length;
    }

    public static int getMaxColumnNameLength(String dbtype) {
        String thisMethod = "getMaxColumnNameLength";
        int max_column_name_length = 30;
        String max_column_length_property = "maxColumnNameLength_";
        try {
            max_column_length_property = new StringBuffer().append(max_column_length_property).append(
                                                                                                      dbtype.replace(' ',
                                                                                                                     '_')
                                                                                                              .toUpperCase())
                    .toString();
            String smax_column_name_length = PropertiesManager.gInstance().getProperties("adhoc.properties")
                    .getProperty(max_column_length_property);
            max_column_name_length = Integer.parseInt(smax_column_name_length);
            // Values of zero or less fall back to 30. A missing or unparsable property leaves the
            // initial 30 in place.
            max_column_name_length = (max_column_name_length < 1) ? 30 : max_column_name_length;
        } catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ex, ex.getMessage());
        }
        return max_column_name_length;
    }

    /**
     * Orders access rights by name for the ACI list
     **/
    public static class ARComparator implements Comparator {
        public int compare(Object o1, Object o2) throws ClassCastException {
            AccessRight aR1 = (AccessRight) o1;
            AccessRight aR2 = (AccessRight) o2;
            // Equal rights return 0 before names are compared. Different rights with equal names
            // also return 0, so a TreeSet using this comparator keeps only one of them.
            if (aR1.equals(aR2))
                return 0;

            return aR1.getName().compareTo(aR2.getName());
        }
    }
}
