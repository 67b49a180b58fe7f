package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.util.DBConnectionManager;

/**
 * <p>
 * This interface provides the database constants
 * used by {@link com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO}.
 * </p>
 */
public interface PolicyAnalysisDBConstants {
  /** 
   * Schema Owner
   */
  public static final String DBOWNER = DBConnectionManager.DBOWNER;

  /**
   * This constant defines the name of the table POLICY_ANALYSIS.
   */
  public final static String POLICY_ANALYSIS_TBL_NAME = DBOWNER + ".POLICY_ANALYSIS";
  /**
   * This constant defines the name of the table ACCT_CHANGE.
   */
  public final static String ACCT_TBL_NAME = DBOWNER + ".ACCT_CHANGE";

  /**
   * This constant defines the name of the table ATTR_CHANGE.
   */
  public final static String ATTR_TBL_NAME = DBOWNER + ".ATTR_CHANGE";

  /**
   * This constant defines the name of the preview table, POLICY_ANALYSIS.
   */
  public final static String PREVIEW_TBL_NAME = DBOWNER + ".POLICY_ANALYSIS";

  /**
   * This constant defines the name of the table POLICY_ANALYSIS_ERROR.
   */
  public final static String ERROR_TBL_NAME = DBOWNER + ".POLICY_ANALYSIS_ERROR";

  /**
   * constants for column names in tables
   */
  public final static String COL_CHANGE_ID = "CHANGE_ID";
  /**
   * Column names are bare; only the table names above carry the DBOWNER schema prefix.
   */
  public final static String COL_ACCT_UID = "ACCT_UID";
  public final static String COL_ACCT_IDENTIFIER = "ACCT_IDENTIFIER";
  public final static String COL_SERVICE_NAME = "SERVICE_NAME";
  public final static String COL_SERVICE_IDENTIFIER = "SERVICE_IDENTIFIER";
  public final static String COL_OWNER_NAME = "OWNER_NAME";
  public final static String COL_OWNER_IDENTIFIER = "OWNER_IDENTIFIER";
  public final static String COL_OPERATION_TYPE = "OPERATION_TYPE";
  /**
   * Used by ACCT_CHANGE, ATTR_CHANGE and POLICY_ANALYSIS_ERROR. POLICY_ANALYSIS itself keys its
   * rows with ANALYSIS_ID.
   */
  public final static String COL_POLICY_ANALYSIS_ID = "POLICY_ANALYSIS_ID";
  public final static String COL_PROVISION_PRIORITY = "PROVISION_PRIORITY";
  public final static String COL_SEQUENCE_NR = "SEQUENCE_NR";
  public final static String COL_PERSON_NAME = "PERSON_NAME";
  public final static String COL_PERSON_IDENTIFIER = "PERSON_IDENTIFIER";
  public final static String COL_ERROR_TYPE = "ERROR_TYPE";
  public final static String COL_ERROR_MESSAGE = "ERROR_MESSAGE";
  public final static String COL_ENTITY_NAME = "ENTITY_NAME";
  public final static String COL_ENTITY_TYPE = "ENTITY_TYPE";
  public final static String COL_ENTITY_IDENTIFIER = "ENTITY_IDENTIFIER";
  public final static String COL_ENTITY_ERROR_TYPE = "ENTITY_ERROR_TYPE";
  public final static String COL_POLICY_NAME = "POLICY_NAME";
  public final static String COL_POLICY_IDENTIFIER = "POLICY_IDENTIFIER";
  public final static String COL_ATTR_NAME = "ATTR_NAME";
  public final static String COL_ATTR_VALUE = "ATTR_VALUE";
  /**
   * Distinct strings from ATTR_NAME and ATTR_VALUE; the two pairs are not interchangeable. The
   * TBL_ arrays here list only the ATTR_ pair.
   */
  public final static String COL_ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
  public final static String COL_ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
  /**
   * Listed only in TBL_ATTR_CHANGE.
   */
  public final static String COL_ACCT_CHANGE_ID = "ACCT_CHANGE_ID";
  public final static String COL_PRIVILEGE_ACTION_TYPE = "PRIVILEGE_ACTION_TYPE";
  public final static String COL_ATTR_VALUE_PRESENCE = "ATTR_VALUE_PRESENCE";
  public final static String COL_ERROR_ID = "ERROR_ID";
  public final static String COL_TENANT_NAME = "TENANT_NAME";
  public final static String COL_STATUS = "STATUS";
  public final static String COL_REASON = "REASON";
  public final static String COL_REVOKE_CHANGE = "REVOKE_CHANGE";
  public final static String COL_CONTEXT = "CONTEXT";
  public final static String COL_CHANGE_TYPE = "CHANGE_TYPE";
  public final static String COL_LAST_ACCESSED = "LAST_ACCESSED";
  public final static String COL_ANALYSIS_ID = "ANALYSIS_ID";
  /**
   * Worker and account counters, listed only in TBL_POLICY_ANALYSIS.
   */
  public final static String COL_WORKERS_STARTED = "WORKERS_STARTED";
  public final static String COL_WORKERS_COMPLETED = "WORKERS_COMPLETED";
  public final static String COL_WORKERS_TOTAL = "WORKERS_TOTAL";
  public final static String COL_ACCOUNTS_EVALUATED = "ACCOUNTS_EVALUATED";

  /**
   * Constants for the columns of the POLICY_ANALYSIS table
   */
  public final static String[] TBL_POLICY_ANALYSIS = {
    COL_ANALYSIS_ID,
    COL_TENANT_NAME,
    COL_STATUS,
    COL_REASON,
    COL_CONTEXT,
    COL_CHANGE_TYPE,
    COL_LAST_ACCESSED,
    COL_WORKERS_STARTED,
    COL_WORKERS_COMPLETED,
    COL_WORKERS_TOTAL,
    COL_ACCOUNTS_EVALUATED
  };

  /**
   * Constants for the columns of the ACCT_CHANGE table
   */
  public final static String[] TBL_ACCT_CHANGE = {
    COL_CHANGE_ID,
    COL_ACCT_UID,
    COL_ACCT_IDENTIFIER,
    COL_SERVICE_NAME,
    COL_OWNER_NAME,
    COL_OWNER_IDENTIFIER,
    COL_OPERATION_TYPE,
    COL_PROVISION_PRIORITY,
    COL_SEQUENCE_NR,
    COL_POLICY_ANALYSIS_ID,
    COL_REASON,
    COL_REVOKE_CHANGE
  };

  /**
   * Constants for the columns of the ATTR_CHANGE table
   */
  public final static String[] TBL_ATTR_CHANGE = {
    COL_CHANGE_ID,
    COL_ATTR_NAME,
    COL_ATTR_VALUE,
    COL_OPERATION_TYPE,
    COL_PRIVILEGE_ACTION_TYPE,
    COL_ATTR_VALUE_PRESENCE,
    COL_POLICY_ANALYSIS_ID,
    COL_ACCT_CHANGE_ID
  };

  /**
   * Constants for the columns of the POLICY_ANALYSIS_ERROR table
   */
  public final static String[] TBL_POLICY_ANALYSIS_ERROR = {
    COL_ERROR_ID,
    COL_ENTITY_NAME,
    COL_ENTITY_IDENTIFIER,
    COL_ENTITY_TYPE,
    COL_PERSON_NAME,
    COL_PERSON_IDENTIFIER,
    COL_SERVICE_NAME,
    COL_SERVICE_IDENTIFIER,
    COL_POLICY_NAME,
    COL_POLICY_IDENTIFIER,
    COL_ATTR_NAME,
    COL_ERROR_TYPE,
    COL_ENTITY_ERROR_TYPE,
    COL_ERROR_MESSAGE,
    COL_POLICY_ANALYSIS_ID
  };

  /**
   * possible types of operations on attribute values 
   *
   */
  public interface ATTR_OPERATION_TYPE {
    /**
     * constant signalling an add operation
     */
    public static final int ADD = 1;
    /**
     * constant signalling a replace operation
     */
    public static final int REPLACE = 2;
    /**
     * constants signalling a remove operation
     */
    public static final int REMOVE = 3;

  }

  /**
   * possible privilege action types of operations on attribute values 
   *
   */
  public interface ATTR_PRIVILEGE_ACTION_TYPE {
    /**
     * These numbers start at 0, while ATTR_OPERATION_TYPE starts at 1, so a code is only
     * meaningful together with its column.
     */
    public static final int REVOKATION = 0;
    public static final int GRANT = 1;

  }

  /**
   * possible presence states of attribute values 
   *
   */
  public interface ATTR_VALUE_PRESENCE {
    /**
     * Same names as in ATTR_OPERATION_TYPE but different values: ADD is 0 here and 1 there, REMOVE
     * is 1 here and 3 there.
     */
    public static final int ADD = 0;
    public static final int REMOVE = 1;
    public static final int UNCHANGED = 2;
  }

  /**
   * possible types of operations on accounts 
   *
   */
  public interface ACCT_OPERATION_TYPE {
    /**
     * identifies provisioning operation
     */
    public final static int PROVISION = 0;
    /**
     * identifies deprovisioning operation
     */
    public final static int DEPROVISION = 1;
    /**
     * identifies account modify operation
     */
    public final static int MODIFY = 2;
    /**
     * identifies account flagged operation
     */
    public final static int FLAG = 3;
    /**
     * identifies account unflagged operation
     */
    public final static int UNFLAG = 4;
    /**
     * identifies account suspension operation
     */
    public final static int SUSPEND = 5;
    /**
     * identifies alert operation
     */
    public final static int ALERT = 6;

    /**
     * Value 7 is not assigned in this interface. This ERROR is 8, while ANALYSIS_STATUS.ERROR is
     * 7.
     */
    public final static int ERROR = 8;
  }

  /**
   * possible reasons for account operations 
   *
   */
  public interface ACCT_REASON {
    /**
     * indicates that a change is attributed to a change of disallowed value state
     */
    public final static int DISALLOWED = 0;
    /**
     *  indicates that a change is attributed to a change of noncompliance state
     */
    public final static int NONCOMPLIANT = 1;
    /**
     * indicates unknown compliance state
     */
    public final static int UNKNOWN_COMPLIANCE_STATE = 2;
  }

  /**
   * possible stati of accounts 
   *
   */
  public interface ACCT_STATUS {
    /**
     * identifies pending status
     */
    public final static int PENDING = 0;
    /**
     * identifies done status
     */
    public final static int DONE = 1;
  }

  /**
   * possible flags indicating if a deprovisioning operation was 
   * caused by a revocation of the access privileges to this service 
   *
   */
  public interface ACCT_REVOKE {
    /**
     * identifies revocation as cause 
     */
    public final static int REVOKE_TRUE = 1;
    /**
     * identifies non revoked flag
     */
    public final static int REVOKE_FALSE = 0;

  }

  /**
   * possible reasons for simulation runs a.k.a something changed about the
   * entitlement recalculation
   */

  public interface ANALYSIS_REASON {
    /**
     * the policy changed
     */
    public static final int POLICY_CHANGE = 0;

    /**
     * the enforcement type has changed
     */
    public static final int ENFORCEMENT_TYPE_CHANGE = 1;
  }

  /**
   * possible stati of analysis
   */
  public interface ANALYSIS_STATUS {

    /**
     * Compare status codes only for equality. PARTITIONING is 2 while PARTITIONING_COMPLETE is 9,
     * so numeric order does not track progress.
     */
    public static final int STARTING = 0;
    public static final int INITIALIZING = 1;

    public static final int PARTITIONING = 2;

    public static final int ANALYZING = 3;
    /**
     * the calculation is complete
     */
    public static final int COMPLETE = 4;

    /**
     * the calculation has been interrupted
     */
    public static final int INTERRUPTED = 5;

    /**
     * the calculation has been aborted
     */
    public static final int ABORTED = 6;

    /**
     * the calculation has failed
     */
    public static final int ERROR = 7;

    /**
     * the calculation is scheduled but not done
     */
    public static final int PENDING = 8;

    /**
     * the partitioning has been completed
     */
    public static final int PARTITIONING_COMPLETE = 9;

    /**
     * the calculation is incomplete
     */
    public static final int INCOMPLETE = 10;

  }

  /**
   * Uses the codes 0 and 1, as ANALYSIS_REASON does, so a stored int does not show by itself which
   * set it came from.
   */
  public interface ANALYSIS_CONTEXT {

    public static final int SIMULATION = 0;

    public static final int ENFORCEMENT = 1;
  }

  public interface ANALYSIS_CHANGE_TYPE {
    /**
     * the change to the policy is an add
     */
    public static final int POL_ADD = 0;
    /**
     * the change to the policy is a remove
     */
    public static final int POL_REMOVE = 1;
    /**
     * the change is a modification
     */
    public static final int POL_MODIFY = 2;

    /**
     * Continues the POL_ sequence at 3.
     */
    public static final int POL_ENFORCE = 3;
  }

  /**
   * Value 2 is not assigned, so ACCOUNT is 3, not 2.
   */
  public interface ERROR_ENTITY_TYPE {
    public static final int PERSON = 0;
    public static final int SERVICE = 1;
    public static final int ACCOUNT = 3;
    public static final int ROLE = 4;
    public static final int POLICY = 5;
  }

  public interface ERROR_ERROR_TYPE {
    public static final int ENTITY_NOT_FOUND_ERROR = 0;
    public static final int DATA_INTEGRITY_ERROR = 1;
  }
}
