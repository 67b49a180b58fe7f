/*
 * Defines two-letter String codes for each kind of workflow process, grouped by subject, and
 * arrays that bundle subsets of those codes. The codes are distinct within this class, but some
 * match codes in ProcessResult, for example "AA" and "AR", so a code must be read against the
 * right set. The arrays are separate literal lists, not built from each other, so a new constant
 * must be added by hand to every array that should contain it.
 */
package com.ibm.itim.workflow.model.type;

/**
 * Defines container for the process type constants.
 */
public class ProcessType {
    // identity process
    public static final String USER_DATA_CHANGE_PROCESS = "UC";

    public static final String USER_BU_CHANGE_PROCESS = "UO";

    public static final String USER_SUSPEND_PROCESS = "US";

    public static final String USER_RESTORE_PROCESS = "UR";

    public static final String USER_DELETE_PROCESS = "UD";

    public static final String MULTI_USER_SUSPEND_PROCESS = "MS";

    public static final String MULTI_USER_RESTORE_PROCESS = "MR";

    public static final String MULTI_USER_DELETE_PROCESS = "MD";

    public static final String NEW_USER_PROCESS = "UA";

    // account process
    public static final String SERVICE_PROVISION_PROCESS = "AA";

    public static final String CHANGE_ACCOUNT_PROCESS = "AC";

    public static final String ACCOUNT_PASSWORD_CHANGE_PROCESS = "AP";

    public static final String MULTI_ACCOUNT_SUSPEND_PROCESS = "LS";

    public static final String MULTI_ACCOUNT_RESTORE_PROCESS = "LR";

    public static final String MULTI_ACCOUNT_DELETE_PROCESS = "LD";

    public static final String MULTI_ACCOUNT_CHANGE_PASSWORD = "LP";

    public static final String MULTI_ACCOUNT_ADOPT_PROCESS = "LO";

    public static final String ACCOUNT_ADOPT_PROCESS = "AO";

    public static final String ACCOUNT_SUSPEND_PROCESS = "AS";

    public static final String ACCOUNT_RESTORE_PROCESS = "AR";

    public static final String ACCOUNT_DELETE_PROCESS = "AD";

    public static final String MULTI_ACCOUNT_STATE_CHANGE_PROCESS = "MA";

    public static final String RECONCILIATION_PROCESS = "RC";

    // organization process
    public static final String ORGANIZATION_SUSPEND_PROCESS = "OS";

    public static final String ORGANIZATION_RESTORE_PROCESS = "OR";

    public static final String ORGANIZATION_DELETE_PROCESS = "OD";

    // business unit process
    public static final String ORGUNIT_SUSPEND_PROCESS = "BS";

    public static final String ORGUNIT_RESTORE_PROCESS = "BR";

    public static final String ORGUNIT_DELETE_PROCESS = "BD";

    // policy processes
    public static final String POLICY_ADD_PROCESS = "PA";

    public static final String POLICY_MODIFY_PROCESS = "PC";

    public static final String POLICY_DELETE_PROCESS = "PD";

    public static final String HOST_SELECTION_POLICY_ADD = "SA";

    public static final String HOST_SELECTION_POLICY_MODIFY = "SC";

    public static final String HOST_SELECTION_POLICY_DELETE = "SD";

    //dynamic role process
    public static final String DYNAMICROLE_ADD_PROCESS = "DA";

    public static final String DYNAMICROLE_MODIFY_PROCESS = "DC";

    public static final String DYNAMICROLE_DELETE_PROCESS = "DD";

    // policy enforcement processes
    public static final String IMPORT_POLICY_ENFORCEMENT_PROCESS = "PE";

    /**
     * PS is in POLICY_CHANGE_PROCESS_TYPES but not in PROCESS_TYPES, unlike PE above it, which is
     * in both.
     */
    public static final String ENFORCE_POLICY_FOR_SERVICE = "PS";

    public static final String FULFILL_POLICY_FOR_ACCOUNT = "EN";

    public static final String AUTHORIZE_PROVISION_PROCESS = "EP";

    // lifecycle rule processes
    public static final String LIFECYCLE_RULE_PROCESS = "LC";

    // generic process
    public static final String CUSTOM_OPERATION_PROCESS = "CP";

    /**
     * Twelve codes: the nine user process codes plus the three dynamic role codes, so dynamic role
     * changes count as identity changes in this group.
     */
    public static final String[] IDENTITY_CHANGE_PROCESS_TYPES = {
            USER_DATA_CHANGE_PROCESS, USER_BU_CHANGE_PROCESS,
            USER_SUSPEND_PROCESS, USER_RESTORE_PROCESS, USER_DELETE_PROCESS,
            MULTI_USER_SUSPEND_PROCESS, MULTI_USER_RESTORE_PROCESS,
            MULTI_USER_DELETE_PROCESS, NEW_USER_PROCESS, DYNAMICROLE_ADD_PROCESS, DYNAMICROLE_MODIFY_PROCESS, DYNAMICROLE_DELETE_PROCESS };

    /**
     * Ten codes; the adopt codes LO and AO and MULTI_ACCOUNT_STATE_CHANGE_PROCESS are defined
     * above but left out of this group.
     */
    public static final String[] ACCT_CHANGE_PROCESS_TYPES = {
            SERVICE_PROVISION_PROCESS, CHANGE_ACCOUNT_PROCESS,
            ACCOUNT_PASSWORD_CHANGE_PROCESS, MULTI_ACCOUNT_SUSPEND_PROCESS,
            MULTI_ACCOUNT_RESTORE_PROCESS, MULTI_ACCOUNT_DELETE_PROCESS,
            MULTI_ACCOUNT_CHANGE_PASSWORD, ACCOUNT_SUSPEND_PROCESS,
            ACCOUNT_RESTORE_PROCESS, ACCOUNT_DELETE_PROCESS };

    /**
     * Holds just one code, RECONCILIATION_PROCESS, in the same array form as the other groups.
     */
    public static final String[] RECON_PROCESS_TYPES = { RECONCILIATION_PROCESS };

    /**
     * Eight codes: the six policy and host selection add, modify and delete codes plus the two
     * enforcement codes PE and PS; FULFILL_POLICY_FOR_ACCOUNT and AUTHORIZE_PROVISION_PROCESS are
     * not included.
     */
    public static final String[] POLICY_CHANGE_PROCESS_TYPES = {
            POLICY_ADD_PROCESS, POLICY_MODIFY_PROCESS, POLICY_DELETE_PROCESS,
            HOST_SELECTION_POLICY_ADD, HOST_SELECTION_POLICY_MODIFY,
            HOST_SELECTION_POLICY_DELETE, IMPORT_POLICY_ENFORCEMENT_PROCESS,
            ENFORCE_POLICY_FOR_SERVICE };

    /**
     * Lists 31 codes in the group order written below. It leaves out the adopt, multi-account
     * state change, organization, business unit, PS, EN, EP and custom operation codes, so a
     * membership test on this array rejects those.
     */
    public static final String[] PROCESS_TYPES = {
            //Identity Process
            USER_DATA_CHANGE_PROCESS,
            USER_BU_CHANGE_PROCESS,
            USER_SUSPEND_PROCESS,
            USER_RESTORE_PROCESS,
            USER_DELETE_PROCESS,
            MULTI_USER_SUSPEND_PROCESS,
            MULTI_USER_RESTORE_PROCESS,
            MULTI_USER_DELETE_PROCESS,
            //new user process
            NEW_USER_PROCESS,
            // account process
            SERVICE_PROVISION_PROCESS,
            CHANGE_ACCOUNT_PROCESS,
            ACCOUNT_PASSWORD_CHANGE_PROCESS,
            MULTI_ACCOUNT_SUSPEND_PROCESS,
            MULTI_ACCOUNT_RESTORE_PROCESS,
            MULTI_ACCOUNT_DELETE_PROCESS,
            MULTI_ACCOUNT_CHANGE_PASSWORD,
            ACCOUNT_SUSPEND_PROCESS,
            ACCOUNT_RESTORE_PROCESS,
            ACCOUNT_DELETE_PROCESS,
            // reconciliation process
            RECONCILIATION_PROCESS,
            // policy processes
            POLICY_ADD_PROCESS, POLICY_MODIFY_PROCESS, POLICY_DELETE_PROCESS,
            HOST_SELECTION_POLICY_ADD,
            HOST_SELECTION_POLICY_MODIFY,
            HOST_SELECTION_POLICY_DELETE,
            //Dynamic Role Processes
            DYNAMICROLE_ADD_PROCESS,
            DYNAMICROLE_MODIFY_PROCESS,
            DYNAMICROLE_DELETE_PROCESS,
            //policy enforcement process
            IMPORT_POLICY_ENFORCEMENT_PROCESS,
            // lifecycle rule processes
            LIFECYCLE_RULE_PROCESS };
}
