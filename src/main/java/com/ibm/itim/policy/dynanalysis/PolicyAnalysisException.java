/*
 * Defines the checked exception for policy analysis. It adds to ITIMException a set of message-ID
 * constants, a fatal flag that starts as true and can be changed with setFatal, and a factory that
 * wraps any Exception. The wrapped Exception is converted through StandardExceptionParameters into
 * a message ID and tokens, and it is kept as the cause.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

public class PolicyAnalysisException extends ITIMException {
  /**
   * Every instance starts as fatal, including those built by wrapPolicyAnalysisException; only an
   * explicit setFatal(false) changes that.
   */
  private boolean isFatal                                          =true;

  /**
   * The constants are message IDs passed as messageID to the constructors, and each one has the
   * package name as its prefix.
   */
  public static final String UNEXPECTED_ERROR                      ="com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR";

  public static final String INTEGRITY_ERROR                       ="com.ibm.itim.policy.dynanalysis.INTEGRITY_ERROR";

  public static final String COMMUNICATION_ERROR                   ="com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR";

  public static final String SCHEMA_ERROR                          ="com.ibm.itim.policy.dynanalysis.SCHEMA_ERROR";

  public static final String SCHEMA_ENTRY_NOT_FOUND_ERROR          ="com.ibm.itim.policy.dynanalysis.SCHEMA_ERROR";

  public static final String PARTIAL_SEARCH_RESULTS_ERROR          ="com.ibm.itim.policy.dynanalysis.PARTIAL_SEARCH_RESULTS_ERROR";

  public static final String PROVISIONING_POLICY_NOT_FOUND_ERROR   ="com.ibm.itim.policy.dynanalysis.PROVISIONING_POLICY_NOT_FOUND_ERROR";

  public static final String PROVISIONING_POLICY_CONTAINER_NOT_FOUND_ERROR ="com.ibm.itim.policy.dynanalysis.PROVISIONING_POLICY_CONTAINER_NOT_FOUND_ERROR";

  public static final String SERVICE_NOT_FOUND_ERROR               ="com.ibm.itim.policy.dynanalysis.SERVICE_NOT_FOUND_ERROR";

  public static final String SERVICE_PROFILE_NOT_FOUND_ERROR       ="com.ibm.itim.policy.dynanalysis.SERVICE_PROFILE_NOT_FOUND_ERROR";

  public static final String UNCOMPARABLE_POLICIES                 ="com.ibm.itim.policy.dynanalysis.UNCOMPARABLE_POLICIES";

  public static final String UNCOMPARABLE_ENTITLEMENTS             ="com.ibm.itim.policy.dynanalysis.UNCOMPARABLE_ENTITLEMENTS";

  public static final String PREREQUISITES_CONTAIN_CYCLES          ="com.ibm.itim.policy.dynanalysis.PREREQUISITES_CONTAIN_CYCLES";

  public static final String ACCOUNT_NOT_FOUND_ERROR               ="com.ibm.itim.policy.dynanalysis.ACCOUNT_NOT_FOUND_ERROR";

  public static final String ACCOUNT_AMBIGUOUS_ERROR               ="com.ibm.itim.policy.dynanalysis.ACCOUNT_AMBIGUOUS_ERROR";

  public static final String ANALYSIS_UNIT_CREATION_ERROR          ="com.ibm.itim.policy.dynanalysis.ANALYSIS_UNIT_CREATION_ERROR";

  public static final String UNSUPPORTED_ANALYSIS_REASON           ="com.ibm.itim.policy.dynanalysis.UNSUPPORTED_ANALYSIS_REASON";

  public static final String PERSON_NOT_FOUND_ERROR                ="com.ibm.itim.policy.dynanalysis.PERSON_NOT_FOUND_ERROR";

  public static final String SCRIPT_EVALUATOR_ERROR                ="com.ibm.itim.policy.dynanalysis.SCRIPT_EVALUATOR_ERROR";

  public static final String MAX_ITERATIONS_DURING_PASSWORD_GENERATION_EXCEEEDED_ERROR="com.ibm.itim.policy.dynanalysis.MAX_ITERATIONS_DURING_PASSWORD_GENERATION_EXCEEEDED_ERROR";

  public static final String CALCULATE_PREREQUISITE_ACCOUNT_ERROR  ="com.ibm.itim.policy.dynanalysis.CALCULATE_PREREQUISITE_ACCOUNT_ERROR";

  public static final String GLOBAL_COMPLIANCE_SETTING_NOT_FOUND_ERROR = "com.ibm.itim.policy.dynanalysis.GLOBAL_COMPLIANCE_SETTING_NOT_FOUND_ERROR";


  /**
   * Use this constructor when an underlying Throwable should stay reachable as the cause; the
   * tokens fill the message named by messageID.
   */
  public PolicyAnalysisException(String messageID, Object[] tokens, Throwable cause) {
     super(messageID, tokens, cause);
  }

  /**
   * Same as the constructor above, but with no cause attached.
   */
  public PolicyAnalysisException(String messageID, Object[] tokens) {
    super(messageID, tokens);
  }

  /**
   * Lets a caller mark the exception non-fatal after building it; the flag is only stored here and
   * read back by isFatal.
   */
  public void setFatal(boolean isFatal) {
    this.isFatal=isFatal;
  }

  public boolean isFatal() {
    return isFatal;
  }

  /**
   * Builds the result from the message ID and tokens that StandardExceptionParameters takes from
   * e, and keeps e as the cause; the result is fatal unless the caller changes it.
   */
  public static PolicyAnalysisException wrapPolicyAnalysisException(Exception e) {
    StandardExceptionParameters sep=new StandardExceptionParameters(e);
    return new PolicyAnalysisException(sep.getMessageId(), sep.getTokens(), e);
  }
}
