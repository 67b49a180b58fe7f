/*
 * Holds a package name prefix and ten string codes that the policy simulation classes share
 * through this interface; the codes run in one sequence, so a new entry should take the next
 * unused value.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

public interface PolicyAnalysisConstants {

  /**
   * Matches the package declared above.
   */
  public static final String PACKAGE_PREFIX =
    "com.ibm.itim.apps.ejb.policy.simulation";

  public static final String PS_DB_NAMING_ERROR =
    "CTGIME600E";

  public static final String PS_DB_ACCESS_ERROR =
    "CTGIME601E";

  public static final String PS_RS_CLOSE_ERROR =
    "CTGIME602E";

  public static final String PS_STMT_CLOSE_ERROR =
    "CTGIME603E";

  public static final String PS_CONN_CLOSE_ERROR =
    "CTGIME604E";

  public static final String PS_XACTION_COMMIT_ERROR =
    "CTGIME605E";

  public static final String PS_XACTION_ROLLBACK_ERROR =
    "CTGIME606E";

  public static final String PS_ANALYSIS_ID_NULL_ERROR =
    "CTGIME607E";

  public static final String PS_GET_ACCOUNT_PREVIEW_ERROR =
    "CTGIME608E";

  public static final String PS_SQL_WARN =
    "CTGIME609E";
}
