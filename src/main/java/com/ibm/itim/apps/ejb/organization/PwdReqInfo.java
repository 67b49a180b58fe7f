package com.ibm.itim.apps.ejb.organization;

import java.io.Serializable;

/**
 * Represents information about whether and why a password is needed for add, restore and modify
 * command.
 */
public class PwdReqInfo implements Serializable {
    /**
     * The personPassword is required for the user.
     */
    public static final int PWD_REQUIRED = 0;
    /**
     * The password must be generated for the user.
     */
    public static final int GENERATED_PWD_REQUIRED = 1;
    /**
     * A password is not required for the user, for a variety of reasons.
     */
    public static final int NOT_REQUIRED = 2;
    /**
     * No reason code is set.
     */
    public static final int NOT_SET = 0;
    /**
     * The reason that a password being added, restored or modified for a user is no longer required
     * is that the user no longer has the personPassword attribute.
     */
    public static final int NO_PASSWORD_ATTRIBUTE = 1;
    /**
     * The reason that a personPassword is not required for the user on the add or restore command
     * is that the value supplied for the personPassword attribute was invalid.
     */
    public static final int INVALID_SYNCH_PASSWORD = 2;
    /**
     * A password was already specified for the user in the add command, so reuse it.
     */
    public static final int REUSE_SYNCH_PASSWORD = 3;
    /**
     * The reason that a password was not required for the user is that password management was
     * suppressed.
     */
    public static final int PWD_SUPPRESSED = 4;

    /**
     * Holds one of PWD_REQUIRED, GENERATED_PWD_REQUIRED or NOT_REQUIRED, as enforced by
     * setPasswordRequired.
     */
    private int m_requirement; // required, generated, not required
    /**
     * Holds a reason code. Reason codes reuse the same small integers as requirement codes (for
     * example, NOT_SET and PWD_REQUIRED are both 0), so the two fields must never be mixed up.
     */
    private int m_reasonCode; // no password, invalid password

    public PwdReqInfo(int requirement) {
        // The reason defaults to NOT_SET, which is the value 0.
        this(requirement, PwdReqInfo.NOT_SET);
    }

    public PwdReqInfo(int requirement, int reasonCode) {
        // Both values go through the validating setters, so a bad code fails construction with
        // IllegalArgumentException.
        setPasswordRequired(requirement);
        setReasonCode(reasonCode);
    }

    public void setPasswordRequired(int rqd) {
        // Only the three requirement constants (0, 1 or 2) are accepted; any other value throws.
        if (rqd != PwdReqInfo.PWD_REQUIRED && rqd != PwdReqInfo.GENERATED_PWD_REQUIRED
                && rqd != PwdReqInfo.NOT_REQUIRED) {
            throw new IllegalArgumentException("Invalid requirement code:" + rqd);
        }
        m_requirement = rqd;
    }

    public int getRequirement() {
        return m_requirement;
    }

    public void setReasonCode(int code) {
        // Only the five reason constants (0 to 4) are accepted; any other value throws.
        if (code != PwdReqInfo.INVALID_SYNCH_PASSWORD && code != PwdReqInfo.NO_PASSWORD_ATTRIBUTE
                && code != PwdReqInfo.NOT_SET && code != PwdReqInfo.PWD_SUPPRESSED
                && code != PwdReqInfo.REUSE_SYNCH_PASSWORD) {
            throw new IllegalArgumentException("Invalid reason code: " + code);
        }
        m_reasonCode = code;
    }

    public int getReasonCode() {
        return m_reasonCode;
    }

    /**
     * A generated password also counts as required.
     */
    public boolean isPwdRequired() {
        return m_requirement == PwdReqInfo.PWD_REQUIRED
                || m_requirement == PwdReqInfo.GENERATED_PWD_REQUIRED;
    }

    /**
     * True only when NOT_REQUIRED is paired with PWD_SUPPRESSED; the reason code alone is not
     * enough.
     */
    public boolean isPwdSuppressed() {
        return m_requirement == PwdReqInfo.NOT_REQUIRED
                && m_reasonCode == PwdReqInfo.PWD_SUPPRESSED;
    }

    /**
     * Returns true if the caller should reuse the same password previously specified in the
     * personPassword attribute.
     * 
     * @return true if the same PersonPassword attribute value should be reused for the password.
     */
    public boolean reuseSynchPwd() {
        // As with isPwdSuppressed, the requirement must be NOT_REQUIRED for the reason code to
        // count.
        return m_requirement == PwdReqInfo.NOT_REQUIRED
                && m_reasonCode == PwdReqInfo.REUSE_SYNCH_PASSWORD;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("\n[requirement:");
        String req = "";
        switch (m_requirement) {
        case PwdReqInfo.PWD_REQUIRED:
            req = "PWD_REQUIRED";
            break;
        case PwdReqInfo.GENERATED_PWD_REQUIRED:
            req = "GENERATED_PWD_REQUIRED";
            break;
        case PwdReqInfo.NOT_REQUIRED:
            req = "NOT_REQUIRED";
            break;
        // Reachable only if m_requirement was set without going through setPasswordRequired, for
        // example by deserialization, which bypasses the setters.
        default:
            req = "INVALID REQUIREMENT CODE";
            break;
        }
        sb.append(req);
        sb.append("][reasonCode:");
        String rd = "";
        switch (m_reasonCode) {
        case PwdReqInfo.NOT_SET:
            rd = "NOT_SET";
            break;
        case PwdReqInfo.NO_PASSWORD_ATTRIBUTE:
            rd = "NO_PASSWORD_ATTRIBUTE";
            break;
        case PwdReqInfo.INVALID_SYNCH_PASSWORD:
            rd = "INVALID_SYNCH_PASSWORD";
            break;
        case PwdReqInfo.REUSE_SYNCH_PASSWORD:
            rd = "REUSE_SYNCH_PASSWORD";
            break;
        case PwdReqInfo.PWD_SUPPRESSED:
            rd = "PWD_SUPPRESSED";
            break;
        // Reachable only if m_reasonCode was set without going through setReasonCode. An example
        // of the output is "...PwdReqInfo\n[requirement:NOT_REQUIRED][reasonCode:PWD_SUPPRESSED]".
        default:
            rd = "INVALID REASON CODE";
            break;
        }
        sb.append(rd);
        sb.append("]");
        return sb.toString();
    }
}
