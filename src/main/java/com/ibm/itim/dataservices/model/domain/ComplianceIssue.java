package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * A ComplianceIssue is composed of a pending AttributeChangeOperation
 * on a single attribute and a flag that indicates whether the operation
 * is disallowed.
 * <br><br>
 * The operation is stored as the attributes erAttributeName,
 * erCustomData and erAttributeAction; the disallowed flag is stored
 * as erOverride.
 */
public class ComplianceIssue extends DirectoryObject {

    /** Attribute name used in ITIM schema */
    protected final static String COMPLIANCE_ISSUE_ATTR_NAME = "erAttributeName";

    /** Modification date used in ITIM schema */
    protected final static String COMPLIANCE_ISSUE_CREATE_DATE = "erCreateDate";

    /** Action type used in ITIM schema */
    protected final static String COMPLIANCE_ISSUE_OPERATION = "erAttributeAction";

    /** Change data used in ITIM schema */
    protected final static String COMPLIANCE_ISSUE_ATTR_VALUE = "erCustomData";

    /** disallowed flag used in ITIM schema */
    public final static String COMPLIANCE_ISSUE_IS_DISALLOWED = "erOverride";

    /**
     * Cached operation. It is set by setOperation or built lazily by getOperation from the stored
     * attributes.
     */
    private AttributeChangeOperation operation = null;

    private Date creationDate = null;

    /**
     * This constructor takes an operation.
     * 
     * @param operation
     *            The operation this compliance issue is based on.
     */
    public ComplianceIssue(final AttributeChangeOperation operation) {
        super();
        setOperation(operation);
    }

    /**
     * Constructor. You must set the operation and disallowed
     * value using provided methods.
     * 
     * @see #setOperation
     */
    public ComplianceIssue() {
        super();
        // leave everything to the caller.
    }

    /**
     * This constructor takes a creationDate as well as an operation
     * 
     * @param operation
     *            The operation this compliance issue is based on.
     * @param creation
     *            The date this particular compliance was created.
     */
    private ComplianceIssue(final AttributeChangeOperation operation,
            final Date creation) {
        super();
        setOperation(operation);
        this.creationDate = creation;
    }

    /**
     * This constructor takes a creationDate only
     * 
     * @param creation
     *            The date this particular compliance was created.
     */
    private ComplianceIssue(final Date creation) {
        super();
        this.creationDate = creation;
    }

    /**
     * Constructs a compliance issue from its distinguished name and
     * attribute values.
     * 
     * @param dn
     *            the distingushed name
     * @param attributes
     *            any desired attribute values
     */
    ComplianceIssue(final DistinguishedName dn,
            final AttributeValues attributes) {
        // A null dn is rejected only after the superclass constructor has run, because super must
        // come first. A null dn then throws IllegalArgumentException.
        super(dn, "", "", attributes, null);
        if (dn == null) // The dn should ALWAYS be set
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Gets returned operation.
     * 
     * If no operation has been set, one is built from the stored
     * attribute name, value and action, provided the name is present
     * and the action is positive.
     * 
     * @return operation
     *             AttributeChangeOperation, or null
     */
    public AttributeChangeOperation getOperation() {

        // If object has defined operation, then we use it.
        if (operation != null) {
            return operation;
        }

        // If the value has not been set locally ...
        String atrName = null;
        String atrValue = null;
        // -1 marks a missing erAttributeAction; only a positive action produces an operation.
        int atrOp = -1;

        // Get attribute name
        AttributeValue av = getAttribute(COMPLIANCE_ISSUE_ATTR_NAME);
        if (av != null) {
            atrName = av.getString();
        }
        // Get attribute value
        av = getAttribute(COMPLIANCE_ISSUE_ATTR_VALUE);
        if (av != null) {
            atrValue = av.getString();
        }
        // Get attribute operation
        av = getAttribute(COMPLIANCE_ISSUE_OPERATION);
        if (av != null) {
            atrOp = av.getInt();
        }

        // If there is something to return...
        if (atrName != null && atrOp > 0) {
            // The built operation is cached in the field, so later changes to these attributes are
            // not seen by later calls.
            operation = new AttributeChangeOperation();
            operation.setModificationAction(atrOp);
            av = new AttributeValue(atrName, atrValue);
            Collection col = new Vector(1);
            col.add(av);
            operation.setChangeData(col);
        }

        // Null when no name is stored or the action is not positive.
        return operation;
    }

    /**
     * Sets the operation. The attribute change data of the supplied
     * AttributeChangeOperation may have at most one element; if it
     * has none, nothing is set.
     *
     * @param operation
     *
     */
    public void setOperation(final AttributeChangeOperation operation) {
        // get the change data -- which must be a collection
        // of at most one AttributeValue
        Collection col = operation.getChangeData();
        int atrOp = operation.getModificationAction();

        // More than one change value throws IllegalArgumentException before any attribute is
        // written.
        int size = col.size();
        if (size > 1) {
            throw new IllegalArgumentException();
        }

        Iterator iterator = col.iterator();
        if (iterator.hasNext()) {
            // An element that is not an AttributeValue throws ClassCastException here.
            AttributeValue av = (AttributeValue) iterator.next();
            String atrName = av.getName();
            // Set the attribute value on a copy, so the operation keeps its attribute name
            av = (AttributeValue) av.clone();
            av.setName(COMPLIANCE_ISSUE_ATTR_VALUE);
            this.setAttribute(av);

            // Set the attribute name
            this.setAttribute(new AttributeValue(COMPLIANCE_ISSUE_ATTR_NAME,
                    atrName));

            // Set the attribute operation
            this.setAttribute(new AttributeValue(COMPLIANCE_ISSUE_OPERATION,
                    atrOp));
        } else {
            // Empty change data leaves both the attributes and the cached operation unchanged.
            return;
        }

        // Now that we know we have all of our data as the objects attributes,
        // set the operation
        this.operation = operation;
    }

    /**
     * Returns the create date of this compliance issue, read from the
     * erCreateDate attribute.
     * 
     * @return  The creation date, or null if not set
     */
    public Date getCreationDate() {
        AttributeValue av = getAttribute(COMPLIANCE_ISSUE_CREATE_DATE);
        if (av != null) {
            return av.getDate();
        }
        return null;
    }

    /**
     * Returns the flag that indicates if the compliance issue is
     * disallowed. A compliance issue represents a pending operation to change
     * an attribute-value.
     *
     * @return isDisallowed   true if the operation is disallowed, false if
     *                        allowed or not set
     *
     */
    public boolean isDisallowed() {
        AttributeValue av = getAttribute(COMPLIANCE_ISSUE_IS_DISALLOWED);
        if (av != null) {
            return av.getBoolean();
        }
        return false;
    }

    /**
     * Sets the flag that indicates if the compliance issue is
     * disallowed. A compliance issue represents a pending operation to change
     * an attribute-value.
     * 
     * @param isDisallowed    indicates if compliance issue is disallowed
     *
     */
    public void setIsDisallowed(boolean isDisallowed) {
        // Stored as an attribute rather than a field, so the flag goes with the other directory
        // attributes.
        AttributeValue av = new AttributeValue(COMPLIANCE_ISSUE_IS_DISALLOWED,
                isDisallowed);
        setAttribute(av);
    }

    /**
     * Compares two compliance issues. If either issue is disallowed, the
     * issues are equal when both are disallowed. Otherwise they
     * are equal when operation, attribute name and attribute value
     * (ignoring case) are the same.
     * 
     * @param obj  The compliance isse to use for comparison.
     * 
     * @return True The compliance issues are equal
     */
    public boolean equals(Object obj) {

        // A null argument fails instanceof and returns false.
        if (!(obj instanceof ComplianceIssue))
            return false;

        ComplianceIssue target = (ComplianceIssue) obj;

        // if either issue is disallowed, equality depends only on
        // whether both are disallowed
        if (this.isDisallowed() || target.isDisallowed()) {
            // A disallowed issue equals any other disallowed issue, whatever their operations,
            // and no issue that is not disallowed.
            if (this.isDisallowed() && target.isDisallowed()) {
                return true;
            }
            return false;
        }

        // An issue whose operation was never set equals only another such issue
        if (getAttribute(COMPLIANCE_ISSUE_OPERATION) == null
                || target.getAttribute(COMPLIANCE_ISSUE_OPERATION) == null)
            return getAttribute(COMPLIANCE_ISSUE_OPERATION) == target
                    .getAttribute(COMPLIANCE_ISSUE_OPERATION);

        // Get attribute name of source operation
        String srcAtrName = getAttribute(COMPLIANCE_ISSUE_ATTR_NAME).getString();
        // Get attribute value of source operation
        String srcAtrValue = getAttribute(COMPLIANCE_ISSUE_ATTR_VALUE).getString();
        // Get attribute operation of source operation
        int srcOp = getAttribute(COMPLIANCE_ISSUE_OPERATION).getInt();
        // Get attribute name of target operation
        String targetAtrName = target.getAttribute(
                COMPLIANCE_ISSUE_ATTR_NAME).getString();
        // Get attribute value of target operation
        String targetAtrValue = target.getAttribute(
                COMPLIANCE_ISSUE_ATTR_VALUE).getString();
        // Get attribute operation of target operation
        int targetOp = target.getAttribute(COMPLIANCE_ISSUE_OPERATION).getInt();

        // Check for equality...operation must be same, attribute name must be same
        // and attribute value must be same
        boolean isEqual = false;

        // Names and values are compared ignoring case, so "Mail"/"ADMIN" equals "mail"/"admin";
        // the action numbers must match exactly.
        if (srcOp == targetOp && srcAtrName.equalsIgnoreCase(targetAtrName)
                && srcAtrValue.equalsIgnoreCase(targetAtrValue)) {

            isEqual = true;

        }

        return isEqual;
    }

}
