package com.ibm.itim.dataservices.model.policy;

/**
 *  Holds the privilege rule type constants.
 */
public interface PrivilegeRuleConstants {
    /**
     * These values are compared as plain ints, so each constant must stay distinct.
     */
    int GRANTALL = 0;

    int REVOKEALL = 1;

    int HIGHER = 2;

    int LOWER = 3;

    int PRECEDENCE = 4;

    /**
     * Rules with no explicit type take REVOKEALL, value 1.
     */
    int defaultPrivilegeType = REVOKEALL;
}
