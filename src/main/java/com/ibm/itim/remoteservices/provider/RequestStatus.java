package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.util.XMLExceptionUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * The <code>RequestStatus</code> class includes status and error messages
 * for synchronous request processing or the return status for asynchronous
 * request processing.
 *
 */
public class
RequestStatus implements Serializable {

    /**
     * Status Constants
     */

    /** A request status constant denoting that a request has not been completed yet. */
    public static final int PENDING = 0;

    /** A request status constant denoting that a request has been successfully completed. */
    public static final int SUCCESSFUL = 1;

    /** A request status constant denoting that a request has completed, but unsuccessfully.*/
    public static final int UNSUCCESSFUL = 2;

    /** A request status constant denoting that a request has completed successfully with a warning. */
    public static final int SUCCESSFUL_WARNING = 3;

    /** A request status constant denoting that an asynchronous request is in pending state. */
    public static final int PENDING_ASYNCHRONOUS = 10;

    /** A request status constant denoting that a request is pending because a reconciliation is in progress. */
    public static final int PENDING_RECON_IN_PROGRESS = 11;

    /** A request status constant denoting that a request is pending because the resource failed. */
    public static final int PENDING_RESOURCE_FAILED = 12;

    /** A request status constant denoting that the request failed during processing. */
    public static final int PROCESSING_ERROR = 100;

    /** A request status constant denoting that the request failed due to communication error. */
    public static final int COMMUNICATION_ERROR = 101;

    /** A request status constant denoting that the request failed due to service provider configuration error. */
    public static final int CONFIGURATION_ERROR = 102;

    /** A request status constant denoting that the request failed due to authentication error. */
    public static final int AUTHENTICATION_ERROR = 103;

    /** A request status constant denoting that the request failed due to invalid naming of resource elements. */
    public static final int NAME_INVALID_ERROR = 104;

    /** A request status constant denoting that the request failed because the operation is not supported. */
    public static final int OPERATION_NOT_SUPPORTED_ERROR = 105;

    /** A request status constant denoting that the request failed because it included a non-existing attribute. */
    public static final int NO_SUCH_ATTRIBUTE_ERROR = 106;

    /** A request status constant denoting that the request failed because the given name was not found. */
    public static final int NAME_NOT_FOUND_ERROR = 107;

    /** A request status constant denoting that the request failed because of an invalid search filter. */
    public static final int INVALID_SEARCH_FILTER_ERROR = 108;

    /** A request status constant denoting that a search failed because the size limit was exceeded. */
    public static final int SIZE_LIMIT_EXCEEDED_ERROR = 109;

    /** A request status constant denoting that a search failed because the time limit was exceeded. */
    public static final int TIME_LIMIT_EXCEEDED_ERROR = 110;

    /** A request status constant denoting that the request failed because the name was already bound. */
    public static final int NAME_ALREADY_BOUND_ERROR = 111;

    /** A request status constant denoting that a search failed because the search controls were invalid. */
    public static final int INVALID_SEARCH_CONTROLS_ERROR = 112;

    /** A request status constant denoting that the request failed because the current process was aborted by the user. */
    public static final int USER_ABORTED = 120;


    /** Request status member holding the status of the request processing.  */
    private int status;
    /** Request status member holding additional information, for instance exception message */
    private String reasonMessage = "";
    /** Request status member holding the message arguments.  */
    private Vector reasonMessageArgs = new Vector();
    /**
     * Request status member holding the DESes not changed
     *
     * @see AttributeValues
     */
    private AttributeValues notChangedAttributes = new AttributeValues();

    /**
     * Request status member holding the DESes that are to be returned to the platform.
     *
     * @see AttributeValues
     */
    private AttributeValues returnAttributes = null;

    /** Request status member holding the reason for request processing status */
    private int reason;


    /**
     * Constructor for RequestStatus
     *
     * @param status Request status
     */
    public
    RequestStatus(int status) {
        // The reason defaults to 0, which getReasonAsString renders as "No Reason".
        this(status, "");
    }

    /**
     * Constructor for RequestStatus
     *
     * @param status Request status
     * @param reasonMessage Message providing additional information
     */
    public
    RequestStatus(int status, String reasonMessage) {
        this.status = status;
        // The message may be null, and getReasonMessage then returns null despite the field
        // default of "".
        this.reasonMessage = reasonMessage;
    }

    /**
     * Constructor for RequestStatus.
     *
     * @param status Request status
     * @param reason Reason for completion status
     * @param reasonMessage Message providing additional information
     */
    public
    RequestStatus(int status, int reason, String reasonMessage) {
        this.status = status;
        this.reason = reason;
        this.reasonMessage = reasonMessage;
    }

    /**
     * Constructor
     *
     * @param status Request status
     * @param reason Reason for completion status
     * @param reasonMessageId Message id of the reason message
     * @param tokens Reason message arguments
     */
    public
    RequestStatus(int status, int reason,
                  String reasonMessageId, Object[] tokens) {
        this.status = status;
        this.reason = reason;
        // In this form the message field holds a message id, which getXMLFormattedMessage combines
        // with the arguments.
        this.reasonMessage = reasonMessageId;

        // Null tokens leave the argument list empty. Null entries become empty strings.
        setReasonMessageArgs(tokens);
    }

    /**
     * Copy constructor; the reason message argument list is shared with the original.
     */
    public
    RequestStatus(RequestStatus requestStatus) {
        // The attribute sets are not copied. The copy starts with an empty unchanged set and null
        // return attributes.
        this.status = requestStatus.status;
        this.reasonMessage = requestStatus.reasonMessage;
        this.reason = requestStatus.reason;
        // The argument list is shared, so adding an argument through either instance changes both.
        // The Object[] setter clears the shared list for both instances.
        this.reasonMessageArgs = requestStatus.reasonMessageArgs;
    }

    /**
     * Get the request status
     *
     * @return int
     */
    public int
    getStatus() {
        return this.status;
    }

    /**
     * Get the request status in string format
     *
     * @return String representation of the request status
     */
    public String
    getStatusAsString() {
        String stat = null;
        // Only the four basic statuses have names. For example, status 10 prints "Status_10".
        switch (this.status) {
            case PENDING:
                stat = "Pending";
                break;
            case SUCCESSFUL:
                stat = "Successful";
                break;
            case UNSUCCESSFUL:
                stat = "Failed";
                break;
            case SUCCESSFUL_WARNING:
                stat = "Warning";
                break;
            default:
                stat = "Status_" + this.status;
        }
        return stat;
    }

    /**
     * Sets the request status
     *
     * @param status Request status
     */
    public void
    setStatus(int status) {
        this.status = status;
    }

    /**
     * Get the reason for completion status
     *
     * @return reason
     */
    public int
    getReason() {
        return this.reason;
    }

    /**
     * Get the reason for completion status in string format
     *
     * @return String representation of the reason
     */
    public String
    getReasonAsString() {
        String text = null;
        // Reason codes reuse the pending and error constants, and 0 means no reason. An unknown
        // value such as 5 gives "Reason_5".
        switch (this.reason) {
            case 0:
                text = "No Reason";
                break;
            case PENDING_ASYNCHRONOUS:
                text = "Pending Asynchronous Request";
                break;
            case PENDING_RECON_IN_PROGRESS:
                text = "Pending due to Recon in Progress";
                break;
            case PENDING_RESOURCE_FAILED:
                text = "Pending due to Resource Failed";
                break;
            case PROCESSING_ERROR:
                text = "PROCESSING_ERROR";
                break;
            case COMMUNICATION_ERROR:
                text = "COMMUNICATION_ERROR";
                break;
            case CONFIGURATION_ERROR:
                text = "CONFIGURATION_ERROR";
                break;
            case AUTHENTICATION_ERROR:
                text = "AUTHENTICATION_ERROR";
                break;
            case NAME_INVALID_ERROR:
                text = "NAME_INVALID_ERROR";
                break;
            case OPERATION_NOT_SUPPORTED_ERROR:
                text = "OPERATION_NOT_SUPPORTED_ERROR";
                break;
            case NO_SUCH_ATTRIBUTE_ERROR:
                text = "NO_SUCH_ATTRIBUTE_ERROR";
                break;
            case NAME_NOT_FOUND_ERROR:
                text = "NAME_NOT_FOUND_ERROR";
                break;
            case INVALID_SEARCH_FILTER_ERROR:
                text = "INVALID_SEARCH_FILTER_ERROR";
                break;
            case SIZE_LIMIT_EXCEEDED_ERROR:
                text = "SIZE_LIMIT_EXCEEDED_ERROR";
                break;
            case TIME_LIMIT_EXCEEDED_ERROR:
                text = "TIME_LIMIT_EXCEEDED_ERROR";
                break;
            case NAME_ALREADY_BOUND_ERROR:
                text = "NAME_ALREADY_BOUND_ERROR";
                break;
            case INVALID_SEARCH_CONTROLS_ERROR:
                text = "INVALID_SEARCH_CONTROLS_ERROR";
                break;
            case USER_ABORTED:
                text = "USER_ABORTED";
                break;
            default:
                text = "Reason_" + this.reason;
        }
        return text;
    }

    /**
     * Sets the reason for completion
     *
     * @param reason Reason for completion
     */
    public void
    setReason(int reason) {
        this.reason = reason;
    }

    /**
     * Returns the message providing additional information
     *
     * @return String Message
     */
    public String
    getReasonMessage() {
        return this.reasonMessage;
    }

    /**
     * Sets the message providing additional information
     *
     * @param reasonMessage Message
     */
    public void
    setReasonMessage(String reasonMessage) {

        this.reasonMessage = reasonMessage;
    }

    /**
     * Sets the localized reason message arguments
     *
     * @param args the arguments
     */
    public void
    setReasonMessageArgs(Collection args) {

        // Copies the collection, so later changes to args are not seen and any sharing with a copy
        // ends. A null collection throws NullPointerException.
        this.reasonMessageArgs = new Vector(args);
    }

    /**
     * Sets the localized reason message arguments
     *
     * @param args the arguments
     */
    public void
    setReasonMessageArgs(Object[] args) {


        // Clears the existing list in place, which also empties a list shared through the copy
        // constructor.
        this.reasonMessageArgs.clear();

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                this.addReasonMessageArg((args[i] == null ? "" : args[i].toString()));
            }
        }
    }

    /**
     * Adds a localized reason message argument
     *
     * @param arg the arg
     */
    public void
    addReasonMessageArg(String arg) {

        this.reasonMessageArgs.add(arg);
    }

    /**
     * Returns the reason message arguments.
     *
     * @return the args
     */
    public Collection
    getReasonMessageArgs() {

        // Returns the live list, not a copy.
        return this.reasonMessageArgs;
    }

    /**
     * Returns <code>true</code> if this status is <code>PENDING</code>.
     *
     * @return <code>true</code> if this status is <code>PENDING</code>.
     */
    public boolean
    pending() {

        return (this.status == PENDING);
    }

    /**
     * Returns <code>true</code> if this status is <code>UNSUCCESSFUL</code>.
     *
     * @return <code>true</code> if this status is <code>UNSUCCESSFUL</code>.
     */
    public boolean
    failed() {

        return (this.status == UNSUCCESSFUL);
    }

    /**
     * Returns <code>true</code> if this status is <code>SUCCESSFUL</code>,
     * <code>SUCCESSFUL_WARNING</code> or <code>PENDING</code>.
     *
     * @return <code>true</code> if this status is <code>SUCCESSFUL</code>,
     * <code>SUCCESSFUL_WARNING</code> or <code>PENDING</code>.
     */
    public boolean
    succeeded() {

        // PENDING counts as success here, so pending() and succeeded() can both be true. A status
        // of 10, 11 or 12 counts as neither.
        return (this.status == SUCCESSFUL || this.status == SUCCESSFUL_WARNING || this.status == PENDING);
    }

    /**
     * Returns the DESes that were not changed as new value in creation or modification
     *
     * @return AttributeValues of the DESes that were not changed
     *
     * @see AttributeValues
     */
    public AttributeValues
    getNotChangedAttributes() {
        return this.notChangedAttributes;
    }

    /**
     * Adds <code>unchangedAttribute</code> to the list of unchanged DESes
     */
    public void
    addNotChangedAttributes(AttributeValue unchangedAttribute) {
        // Null values are ignored.
        if (unchangedAttribute != null) {
            this.notChangedAttributes.put(unchangedAttribute);
        }
    }

    /**
     * Gets the DESes that are to be returned to the platform.
     *
     * @return AttributeValues holding the DESes to return to platform
     *
     * @see AttributeValues
     */
    public AttributeValues
    getReturnAttributes() {
        // Null unless setReturnAttributes has been called.
        return this.returnAttributes;
    }

    /**
     * Set the DESes that will be returned to platform
     *
     * @param returnAttributes - AttributeValues
     */
    public void
    setReturnAttributes(AttributeValues returnAttributes) {
        this.returnAttributes = returnAttributes;
    }

    /**
     * Returns the reason message and its arguments formatted as XML.
     *
     * @return String The XML formatted message.
     */
    public String
    getXMLFormattedMessage() {
        return XMLExceptionUtil.getXMLFormattedMessage(
            this.getReasonMessage(), this.getReasonMessageArgs());
    }

    /**
     * Returns printable String version of RequestStatus
     *
     * @return String printable version of RequestStatus
     */
    public String
    toString() {
        // Leaves out the message arguments and both attribute sets.
        return new StringBuffer()
               .append(this.getClass().getName())
               .append(" (status=")
               .append(this.status)
               .append("[")
               .append(this.getStatusAsString())
               .append("]")
               .append(", reason=")
               .append(this.reason)
               .append(", reasonMessage \"")
               .append(this.reasonMessage)
               .append("\")")
               .toString();
    }
}
