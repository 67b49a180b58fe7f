// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.LDAPResultCodeType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class LDAPResultCodeType implements java.io.Serializable {

    public static final LDAPResultCodeType SUCCESS = new LDAPResultCodeType(0, "success");
    public static final LDAPResultCodeType OPERATIONSERROR = new LDAPResultCodeType(1, "operationsError");
    public static final LDAPResultCodeType PROTOCOLERROR = new LDAPResultCodeType(2, "protocolError");
    public static final LDAPResultCodeType TIMELIMITEXCEEDED = new LDAPResultCodeType(3, "timeLimitExceeded");
    public static final LDAPResultCodeType SIZELIMITEXCEEDED = new LDAPResultCodeType(4, "sizeLimitExceeded");
    public static final LDAPResultCodeType COMPAREFALSE = new LDAPResultCodeType(5, "compareFalse");
    public static final LDAPResultCodeType COMPARETRUE = new LDAPResultCodeType(6, "compareTrue");
    public static final LDAPResultCodeType AUTHMETHODNOTSUPPORTED = new LDAPResultCodeType(7, "authMethodNotSupported");
    public static final LDAPResultCodeType STRONGAUTHREQUIRED = new LDAPResultCodeType(8, "strongAuthRequired");
    public static final LDAPResultCodeType REFERRAL = new LDAPResultCodeType(9, "referral");
    public static final LDAPResultCodeType ADMINLIMITEXCEEDED = new LDAPResultCodeType(10, "adminLimitExceeded");
    public static final LDAPResultCodeType UNAVAILABLECRITICALEXTENSION = new LDAPResultCodeType(11, "unavailableCriticalExtension");
    public static final LDAPResultCodeType CONFIDENTIALITYREQUIRED = new LDAPResultCodeType(12, "confidentialityRequired");
    public static final LDAPResultCodeType SASLBINDINPROGRESS = new LDAPResultCodeType(13, "saslBindInProgress");
    public static final LDAPResultCodeType NOSUCHATTRIBUTE = new LDAPResultCodeType(14, "noSuchAttribute");
    public static final LDAPResultCodeType UNDEFINEDATTRIBUTETYPE = new LDAPResultCodeType(15, "undefinedAttributeType");
    public static final LDAPResultCodeType INAPPROPRIATEMATCHING = new LDAPResultCodeType(16, "inappropriateMatching");
    public static final LDAPResultCodeType CONSTRAINTVIOLATION = new LDAPResultCodeType(17, "constraintViolation");
    public static final LDAPResultCodeType ATTRIBUTEORVALUEEXISTS = new LDAPResultCodeType(18, "attributeOrValueExists");
    public static final LDAPResultCodeType INVALIDATTRIBUTESYNTAX = new LDAPResultCodeType(19, "invalidAttributeSyntax");
    public static final LDAPResultCodeType NOSUCHOBJECT = new LDAPResultCodeType(20, "noSuchObject");
    public static final LDAPResultCodeType ALIASPROBLEM = new LDAPResultCodeType(21, "aliasProblem");
    public static final LDAPResultCodeType INVALIDDNSYNTAX = new LDAPResultCodeType(22, "invalidDNSyntax");
    public static final LDAPResultCodeType ALIASDEREFERENCINGPROBLEM = new LDAPResultCodeType(23, "aliasDereferencingProblem");
    public static final LDAPResultCodeType INAPPROPRIATEAUTHENTICATION = new LDAPResultCodeType(24, "inappropriateAuthentication");
    public static final LDAPResultCodeType INVALIDCREDENTIALS = new LDAPResultCodeType(25, "invalidCredentials");
    public static final LDAPResultCodeType INSUFFICIENTACCESSRIGHTS = new LDAPResultCodeType(26, "insufficientAccessRights");
    public static final LDAPResultCodeType BUSY = new LDAPResultCodeType(27, "busy");
    public static final LDAPResultCodeType UNAVAILABLE = new LDAPResultCodeType(28, "unavailable");
    public static final LDAPResultCodeType UNWILLINGTOPERFORM = new LDAPResultCodeType(29, "unwillingToPerform");
    public static final LDAPResultCodeType LOOPDETECT = new LDAPResultCodeType(30, "loopDetect");
    public static final LDAPResultCodeType NAMINGVIOLATION = new LDAPResultCodeType(31, "namingViolation");
    public static final LDAPResultCodeType OBJECTCLASSVIOLATION = new LDAPResultCodeType(32, "objectClassViolation");
    public static final LDAPResultCodeType NOTALLOWEDONNONLEAF = new LDAPResultCodeType(33, "notAllowedOnNonLeaf");
    public static final LDAPResultCodeType NOTALLOWEDONRDN = new LDAPResultCodeType(34, "notAllowedOnRDN");
    public static final LDAPResultCodeType ENTRYALREADYEXISTS = new LDAPResultCodeType(35, "entryAlreadyExists");
    public static final LDAPResultCodeType OBJECTCLASSMODSPROHIBITED = new LDAPResultCodeType(36, "objectClassModsProhibited");
    public static final LDAPResultCodeType AFFECTSMULTIPLEDSAS = new LDAPResultCodeType(37, "affectsMultipleDSAs");
    public static final LDAPResultCodeType OTHER = new LDAPResultCodeType(38, "other");

    private static final LDAPResultCodeType[] VALUES = {SUCCESS, OPERATIONSERROR, PROTOCOLERROR, TIMELIMITEXCEEDED, SIZELIMITEXCEEDED, COMPAREFALSE, COMPARETRUE, AUTHMETHODNOTSUPPORTED, STRONGAUTHREQUIRED, REFERRAL, ADMINLIMITEXCEEDED, UNAVAILABLECRITICALEXTENSION, CONFIDENTIALITYREQUIRED, SASLBINDINPROGRESS, NOSUCHATTRIBUTE, UNDEFINEDATTRIBUTETYPE, INAPPROPRIATEMATCHING, CONSTRAINTVIOLATION, ATTRIBUTEORVALUEEXISTS, INVALIDATTRIBUTESYNTAX, NOSUCHOBJECT, ALIASPROBLEM, INVALIDDNSYNTAX, ALIASDEREFERENCINGPROBLEM, INAPPROPRIATEAUTHENTICATION, INVALIDCREDENTIALS, INSUFFICIENTACCESSRIGHTS, BUSY, UNAVAILABLE, UNWILLINGTOPERFORM, LOOPDETECT, NAMINGVIOLATION, OBJECTCLASSVIOLATION, NOTALLOWEDONNONLEAF, NOTALLOWEDONRDN, ENTRYALREADYEXISTS, OBJECTCLASSMODSPROHIBITED, AFFECTSMULTIPLEDSAS, OTHER};

    private final int type;
    private final String value;

    private LDAPResultCodeType(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return value;
    }

    public static LDAPResultCodeType valueOf(String text) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].value.equals(text)) {
                return VALUES[i];
            }
        }
        throw new IllegalArgumentException(text + " is not a valid LDAPResultCodeType");
    }
}
