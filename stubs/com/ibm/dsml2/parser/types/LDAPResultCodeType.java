// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.LDAPResultCodeType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class LDAPResultCodeType {

    public static final LDAPResultCodeType SUCCESS = new LDAPResultCodeType("success");
    public static final LDAPResultCodeType OPERATIONSERROR = new LDAPResultCodeType("operationsError");
    public static final LDAPResultCodeType PROTOCOLERROR = new LDAPResultCodeType("protocolError");
    public static final LDAPResultCodeType TIMELIMITEXCEEDED = new LDAPResultCodeType("timeLimitExceeded");
    public static final LDAPResultCodeType SIZELIMITEXCEEDED = new LDAPResultCodeType("sizeLimitExceeded");
    public static final LDAPResultCodeType COMPAREFALSE = new LDAPResultCodeType("compareFalse");
    public static final LDAPResultCodeType COMPARETRUE = new LDAPResultCodeType("compareTrue");
    public static final LDAPResultCodeType AUTHMETHODNOTSUPPORTED = new LDAPResultCodeType("authMethodNotSupported");
    public static final LDAPResultCodeType STRONGAUTHREQUIRED = new LDAPResultCodeType("strongAuthRequired");
    public static final LDAPResultCodeType REFERRAL = new LDAPResultCodeType("referral");
    public static final LDAPResultCodeType ADMINLIMITEXCEEDED = new LDAPResultCodeType("adminLimitExceeded");
    public static final LDAPResultCodeType UNAVAILABLECRITICALEXTENSION = new LDAPResultCodeType("unavailableCriticalExtension");
    public static final LDAPResultCodeType CONFIDENTIALITYREQUIRED = new LDAPResultCodeType("confidentialityRequired");
    public static final LDAPResultCodeType SASLBINDINPROGRESS = new LDAPResultCodeType("saslBindInProgress");
    public static final LDAPResultCodeType NOSUCHATTRIBUTE = new LDAPResultCodeType("noSuchAttribute");
    public static final LDAPResultCodeType UNDEFINEDATTRIBUTETYPE = new LDAPResultCodeType("undefinedAttributeType");
    public static final LDAPResultCodeType INAPPROPRIATEMATCHING = new LDAPResultCodeType("inappropriateMatching");
    public static final LDAPResultCodeType CONSTRAINTVIOLATION = new LDAPResultCodeType("constraintViolation");
    public static final LDAPResultCodeType ATTRIBUTEORVALUEEXISTS = new LDAPResultCodeType("attributeOrValueExists");
    public static final LDAPResultCodeType INVALIDATTRIBUTESYNTAX = new LDAPResultCodeType("invalidAttributeSyntax");
    public static final LDAPResultCodeType NOSUCHOBJECT = new LDAPResultCodeType("noSuchObject");
    public static final LDAPResultCodeType ALIASPROBLEM = new LDAPResultCodeType("aliasProblem");
    public static final LDAPResultCodeType INVALIDDNSYNTAX = new LDAPResultCodeType("invalidDNSyntax");
    public static final LDAPResultCodeType ALIASDEREFERENCINGPROBLEM = new LDAPResultCodeType("aliasDereferencingProblem");
    public static final LDAPResultCodeType INAPPROPRIATEAUTHENTICATION = new LDAPResultCodeType("inappropriateAuthentication");
    public static final LDAPResultCodeType INVALIDCREDENTIALS = new LDAPResultCodeType("invalidCredentials");
    public static final LDAPResultCodeType INSUFFICIENTACCESSRIGHTS = new LDAPResultCodeType("insufficientAccessRights");
    public static final LDAPResultCodeType BUSY = new LDAPResultCodeType("busy");
    public static final LDAPResultCodeType UNAVAILABLE = new LDAPResultCodeType("unavailable");
    public static final LDAPResultCodeType UNWILLINGTOPERFORM = new LDAPResultCodeType("unwillingToPerform");
    public static final LDAPResultCodeType LOOPDETECT = new LDAPResultCodeType("loopDetect");
    public static final LDAPResultCodeType NAMINGVIOLATION = new LDAPResultCodeType("namingViolation");
    public static final LDAPResultCodeType OBJECTCLASSVIOLATION = new LDAPResultCodeType("objectClassViolation");
    public static final LDAPResultCodeType NOTALLOWEDONNONLEAF = new LDAPResultCodeType("notAllowedOnNonLeaf");
    public static final LDAPResultCodeType NOTALLOWEDONRDN = new LDAPResultCodeType("notAllowedOnRDN");
    public static final LDAPResultCodeType ENTRYALREADYEXISTS = new LDAPResultCodeType("entryAlreadyExists");
    public static final LDAPResultCodeType OBJECTCLASSMODSPROHIBITED = new LDAPResultCodeType("objectClassModsProhibited");
    public static final LDAPResultCodeType AFFECTSMULTIPLEDSAS = new LDAPResultCodeType("affectsMultipleDSAs");
    public static final LDAPResultCodeType OTHER = new LDAPResultCodeType("other");

    private static final LDAPResultCodeType[] VALUES = {SUCCESS, OPERATIONSERROR, PROTOCOLERROR, TIMELIMITEXCEEDED, SIZELIMITEXCEEDED, COMPAREFALSE, COMPARETRUE, AUTHMETHODNOTSUPPORTED, STRONGAUTHREQUIRED, REFERRAL, ADMINLIMITEXCEEDED, UNAVAILABLECRITICALEXTENSION, CONFIDENTIALITYREQUIRED, SASLBINDINPROGRESS, NOSUCHATTRIBUTE, UNDEFINEDATTRIBUTETYPE, INAPPROPRIATEMATCHING, CONSTRAINTVIOLATION, ATTRIBUTEORVALUEEXISTS, INVALIDATTRIBUTESYNTAX, NOSUCHOBJECT, ALIASPROBLEM, INVALIDDNSYNTAX, ALIASDEREFERENCINGPROBLEM, INAPPROPRIATEAUTHENTICATION, INVALIDCREDENTIALS, INSUFFICIENTACCESSRIGHTS, BUSY, UNAVAILABLE, UNWILLINGTOPERFORM, LOOPDETECT, NAMINGVIOLATION, OBJECTCLASSVIOLATION, NOTALLOWEDONNONLEAF, NOTALLOWEDONRDN, ENTRYALREADYEXISTS, OBJECTCLASSMODSPROHIBITED, AFFECTSMULTIPLEDSAS, OTHER};

    private final String value;

    private LDAPResultCodeType(String value) {
        this.value = value;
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
