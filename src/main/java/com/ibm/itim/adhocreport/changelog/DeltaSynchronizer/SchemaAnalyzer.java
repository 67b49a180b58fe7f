package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Scans the ENTITY_COLUMN table to find the updates required to bring all profiles to full synchronization state.
 */
class SchemaAnalyzer {
   private static final String CLASS_NAME = SchemaAnalyzer.class.getName();
   private static final PDLogger traceLogger = JLogUtil.getTraceLogger(SchemaAnalyzer.class);
   private static final SystemLog messageLogger = SystemLog.getInstance();
   private boolean implicitOnly = false;

   /**
    * Restricts the scan to implicitly mapped profiles.
    */
   public void setImplicitOnly(boolean implicitOnly) {
      this.implicitOnly = implicitOnly;
   }

   /**
    * Builds one UpdatedProfile, with its attributes, for each entity that needs work. Profiles
    * whose rows are all 'available' are left out. The method opens its own connection and always
    * closes it.
    */
   public Profiles getProfileUpdates() throws SQLException {
      String thisMethod = "getProfileUpdates";

      Profiles profileUpdates = new Profiles();

      // Name of the profile whose rows are being read. A change in ENTITY_NAME starts a new
      // profile, which works only because every scan query orders by ENTITY_NAME.
      String oldProfileName = "";
      String afrFlag = null;
      UpdatedProfile uProfile;
      ProfileOperation pOperation = null;
      ProfileAttributeOperation attrOperation = null;
      ProfileAttributes pAttrs = null;

      // Reset on each new profile; otherwise an all-'available' previous profile would cause this
      // profile's rows to be skipped.
      boolean profileAvailable = false; // denotes whether a profile is in available state.

      Connection connect = DatabaseUtility.createJdbcConnection();

      Statement stat = null;
      PreparedStatement getParentTableName = null;
      PreparedStatement countAttributeOfStatusExcept = null;
      PreparedStatement detectImplicitNew = null;
      PreparedStatement implicitProfileSelection = null;

      try {
         stat = connect.createStatement();

         String sqlQuery = null;
         boolean mappedImpProfilesAvailable = false;

         // In full mode, 'deleted_new' rows are deleted and committed first, so the scan never
         // sees them.
         if (!implicitOnly) {
            // Remove entries left in the deleted_new state.
            stat.executeUpdate("DELETE FROM ENTITY_COLUMN WHERE AVAILABLE_FOR_REPORTING = 'deleted_new'");
            connect.commit();

            // Counts a profile's non-DN attributes whose status differs from a given one. Bound
            // with the first row's status, a count above zero means the statuses are mixed, which
            // makes the profile MODIFY.
            countAttributeOfStatusExcept = connect.prepareStatement("SELECT COUNT(*) FROM ENTITY_COLUMN " +
                  "WHERE ENTITY_NAME = ? " + "AND AVAILABLE_FOR_REPORTING <> ? " + "AND ATTRIBUTE_NAME <> 'DN'");
            // An entity's DN row carries the profile's parent table. Every attribute scan excludes
            // that row.
            getParentTableName = connect.prepareStatement("SELECT TABLE_NAME FROM ENTITY_COLUMN " +
                  "WHERE ENTITY_NAME = ? " + "AND ATTRIBUTE_NAME = 'DN'");

            sqlQuery = "SELECT ENTITY_NAME, COLUMN_NAME, ATTRIBUTE_NAME, MULTI_VALUED, AVAILABLE_FOR_REPORTING, TABLE_NAME "
                  + "FROM ENTITY_COLUMN "
                  + "WHERE AVAILABLE_FOR_REPORTING IN ('new', 'deleted_available', 'table_created', 'available') "
                  + "AND ATTRIBUTE_NAME <> 'DN' " 
                  + "ORDER BY ENTITY_NAME";
         } else { // For getting profile updates only when implicit mappings
            // exist for ITIM at the instant of synchronization.
            //
            // Query for getting implicitly mapped profiles with 'new' status
            implicitProfileSelection = connect
                  .prepareStatement("SELECT DISTINCT ENTITY_NAME FROM ENTITY_COLUMN WHERE IMPLICITLY_MAPPED = 'Y' AND AVAILABLE_FOR_REPORTING = 'new'");
            String queryPrefix = "SELECT ENTITY_NAME, COLUMN_NAME, ATTRIBUTE_NAME, MULTI_VALUED, AVAILABLE_FOR_REPORTING, TABLE_NAME FROM ENTITY_COLUMN " +
                  "WHERE ENTITY_NAME IN (";
            // Collects the implicitly mapped 'new' entities into an IN list. The trailing comma is
            // removed only when at least one name was appended.
            StringBuffer queryBuffer = new StringBuffer(queryPrefix);
            ResultSet rs = implicitProfileSelection.executeQuery();
            if (rs != null) {
               while (rs.next()) {
                  if (!mappedImpProfilesAvailable) {
                     mappedImpProfilesAvailable = true;
                  }
                  queryBuffer.append(" '").append(rs.getString(1)).append("'").append(",");
               }
               if (mappedImpProfilesAvailable)
                  queryBuffer.deleteCharAt(queryBuffer.length() - 1);
               DBConnectionManager.safeClose(rs);
            }

            queryBuffer.append(" ) ");
            String querySuffix =
            "AND ATTRIBUTE_NAME <> 'DN' AND IMPLICITLY_MAPPED = 'Y' AND AVAILABLE_FOR_REPORTING = 'new' ORDER BY ENTITY_NAME";
            queryBuffer.append(querySuffix);
            sqlQuery = queryBuffer.toString();

            detectImplicitNew = connect
                  .prepareStatement("SELECT COUNT(*) FROM ENTITY_COLUMN " +
                        "WHERE ENTITY_NAME = ? " +
                        "AND ATTRIBUTE_NAME = 'DN' " +
                        "AND IMPLICITLY_MAPPED = 'Y' " +
                        "AND AVAILABLE_FOR_REPORTING = 'new'");

            getParentTableName = connect.prepareStatement("SELECT TABLE_NAME FROM ENTITY_COLUMN " +
                  "WHERE ENTITY_NAME = ? " + "AND ATTRIBUTE_NAME = 'DN'");
         }
         traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
               new StringBuffer().append("SQL Query for ENTITY_COLUMN scan: ").append(sqlQuery).toString());
         ResultSet result = null;
         // With no such entity the IN list would be empty, so the method returns the empty result.
         // The finally blocks still close the statements and the connection.
         if (implicitOnly) { // run the query only if ITIM instance has implicitly mapped profiles 
            if (!mappedImpProfilesAvailable)
               return profileUpdates;

            result = stat.executeQuery(sqlQuery);
         } // run sql query.
         else
            result = stat.executeQuery(sqlQuery);

         try {
            while (result.next()) {
               String profileName = result.getString(1);
               afrFlag = result.getString(5);

               // On a profile's first row its operation is decided once. Later rows of the same
               // profile only add attributes.
               if (!(profileName.equals(oldProfileName))) {
                  profileAvailable = false;
                  oldProfileName = profileName;

                  ResultSet countResult;
                  if (implicitOnly) {
                     detectImplicitNew.setString(1, profileName);
                     countResult = detectImplicitNew.executeQuery();
                  } else {
                     countAttributeOfStatusExcept.setString(1, profileName);
                     countAttributeOfStatusExcept.setString(2, afrFlag);
                     countResult = countAttributeOfStatusExcept.executeQuery();
                  }
                  try {
                     // In implicit mode, a DN row that is implicitly mapped and 'new' means the
                     // whole profile is new, so it gets MAP.
                     if (implicitOnly) {

                        //The inner result set will contain at most one row, so I don't iterate over it.
                        if (countResult.next() && countResult.getInt(1) == 1) {
                           // profile's DN attribute has 'new' status from ENTITY_COLUMN and hence is a new profile.
                           pOperation = ProfileOperation.MAP;
                           uProfile = new UpdatedProfile(profileName, pOperation);
                        } else {
                           // If the profile's DN is explicitly mapped and still new, mark it as implicitly
                           // mapped and map the whole profile; otherwise the profile is being modified.
                           PreparedStatement newExplicitProfile = null;
                           PreparedStatement updateImplicitDN = null;
                           try {
                              // An explicit DN that is still 'new' or 'deleted_new' is switched to
                              // an implicit 'new' DN and the whole profile is mapped. Otherwise
                              // the profile already exists and only its attributes change.
                              newExplicitProfile = connect
                                    .prepareStatement("SELECT COUNT(*) FROM ENTITY_COLUMN " +
                                          "WHERE ENTITY_NAME = ? " + "AND ATTRIBUTE_NAME = 'DN' " +
                                          "AND IMPLICITLY_MAPPED = 'N' " + //it is explicitly mapped
                                          "AND (AVAILABLE_FOR_REPORTING = 'new' OR AVAILABLE_FOR_REPORTING = 'deleted_new')");
                              // Query for updating AFR schema of the DN attribute
                              updateImplicitDN = connect.prepareStatement("UPDATE ENTITY_COLUMN " +
                                    "SET IMPLICITLY_MAPPED = 'Y', " + // implicitly mapped now
                                    "AVAILABLE_FOR_REPORTING = 'new' " +
                                    "WHERE ENTITY_NAME = ? " + "AND ATTRIBUTE_NAME = 'DN'");
                              // execute explicit profile query
                              newExplicitProfile.setString(1, profileName);
                              ResultSet innerRS = newExplicitProfile.executeQuery(); // The inner result set will contain at most one row, so I don't iterate over it.
                              if (innerRS != null) {
                                 if (innerRS.next() && innerRS.getInt(1) == 1) {
                                    updateImplicitDN.setString(1, profileName);
                                    updateImplicitDN.executeUpdate();
                                    pOperation = ProfileOperation.MAP;
                                 } else {
                                    // this is a modification of an existing profile.
                                    pOperation = ProfileOperation.MODIFY;
                                 }
                                 DBConnectionManager.safeClose(innerRS);
                              } // innerRS
                           } finally {
                              DBConnectionManager.safeClose(newExplicitProfile);
                              DBConnectionManager.safeClose(updateImplicitDN);
                           }
                        } // set up operation for implicit profile mapping
                        uProfile = new UpdatedProfile(profileName, pOperation);
                     } // implicitOnly.
                     else /* not implicit attribute mapping */if (countResult.next() && countResult.getInt(1) > 0) { // profile 'profileName' has attributes whose status is
                        // not equal to profile's status. So it must be in modify state
                        pOperation = ProfileOperation.MODIFY;
                        uProfile = new UpdatedProfile(profileName, pOperation);
                     } else if (afrFlag.equals("available")) {
                        profileAvailable = true;
                        continue;
                     } else {
                        if (afrFlag.equals("new"))
                           pOperation = ProfileOperation.MAP;
                        else if (afrFlag.equals("deleted_available"))
                           pOperation = ProfileOperation.UNMAP;
                        else // for TABLE_CREATED profiles.
                           pOperation = ProfileOperation.RESYNC;
                        uProfile = new UpdatedProfile(profileName, pOperation);
                     } // profile.
                  } finally {
                     DBConnectionManager.safeClose(countResult);
                  }

                  // get table name for profile 
                  getParentTableName.setString(1, profileName);
                  ResultSet tableNameRS = getParentTableName.executeQuery();

                  // If the profile has no DN row, its table name stays unset.
                  try {
                     // retrieve parent table's name from ENTITY_COLUMN. 
                     if (tableNameRS.next()) {
                        uProfile.setTableName(tableNameRS.getString(1));
                     }
                  } finally {
                     DBConnectionManager.safeClose(tableNameRS);
                  }

                  // The profile is added before its attributes. Attributes from this row and later
                  // rows go into pAttrs after the profile is already in profileUpdates.
                  pAttrs = uProfile.getAttributes();
                  profileUpdates.add(uProfile);
               } // case of a new profile

               // Stays true for every later row of an all-'available' profile, so all of its rows
               // are dropped.
               if (profileAvailable)
                  continue; // reject all attributes for profiles in available state.

               // pOperation here is always the value set on this profile's first row.
               switch (pOperation.getId()) {
                  case ProfileOperation.MAP_ID:
                  case ProfileOperation.UNMAP_ID:
                  case ProfileOperation.RESYNC_ID:
                     // MULTI_VALUED counts as multi-valued only when its first character is 'Y'.
                     pAttrs.add(new ProfileAttribute(result.getString(3), // attrName
                           result.getString(2), // columnName
                           result.getString(6), // tableName
                           result.getString(4).charAt(0) == 'Y')); // multivalued
                     break;
                  case ProfileOperation.MODIFY_ID:
                     // Within a modified profile, unchanged 'available' attributes are kept as
                     // plain attributes. The others carry their own MAP, UNMAP or RESYNC
                     // operation.
                     if (afrFlag.equals("available")) {
                        // attribute is not involved in modification.
                        pAttrs.add(new ProfileAttribute(result.getString(3), result.getString(2), result.getString(6),
                              result.getString(4).charAt(0) == 'Y'));
                     } else {
                        // attribute is a modified attribute
                        if (afrFlag.equals("new"))
                           attrOperation = ProfileAttributeOperation.MAP;
                        else if (afrFlag.equals("deleted_available"))
                           attrOperation = ProfileAttributeOperation.UNMAP;
                        else
                           // for TABLE_CREATED profiles.
                           attrOperation = ProfileAttributeOperation.RESYNC;

                        pAttrs.add(new UpdatedProfileAttribute(result.getString(3), // attrName
                              result.getString(2), // columnName
                              result.getString(6), // tableName
                              result.getString(4).charAt(0) == 'Y', // isMultivalued
                              attrOperation));
                     }
               }
            } // reading the cursor completely.
         } // internal try
         finally {
            DBConnectionManager.safeClose(result);
         }
      } finally // external try - close statement objects and database connections.
      {
         // The connection is closed in the inner finally, so a failing statement close cannot
         // leave it open.
         try {
            DBConnectionManager.safeClose(stat);
            DBConnectionManager.safeClose(getParentTableName);
            DBConnectionManager.safeClose(countAttributeOfStatusExcept);
            DBConnectionManager.safeClose(detectImplicitNew);
            DBConnectionManager.safeClose(implicitProfileSelection);
         } finally {
            DatabaseUtility.closeJdbcConnection(connect);
         }
      }

      return profileUpdates;
   }
}
