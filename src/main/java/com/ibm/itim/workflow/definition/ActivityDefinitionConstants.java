package com.ibm.itim.workflow.definition;

/** Defines some constants needed by different implementations of the ActivityDefinition class.
 */
public class ActivityDefinitionConstants {

    /** Escalation limit: number of milliseconds in a day.
     */
    public static final long ESCALATION_LIMIT = 86400000;

    // Default values for escalation settings in activity properties:
    public static final boolean USE_DEFAULT_TEMPLATE = true;

    // Subject that is used in escalation notifications:
    public static final String SUBJECT = "";

    // Text message that is used in escalation notifications:
    public static final String MESSAGE_TEXT = "";

    // XHTML message that is used in escalation notifications:
    public static final String MESSAGE_XHTML = "";

    // group e-mail settings

    public static final boolean GROUP_EMAIL = true;
    /**
     * Empty strings here and in the message constants mean no custom topic or text is configured.
     */
    public static final String GROUP_EMAIL_TOPIC = "";

    // Default deferral limit:
    public static final int DEFERRAL_LIMIT = 95;

    /* Activity cue for the approval and the approval result code.
    */
    public static final String APPROVAL_CUE = "$reqApprovalCue";
    /**
     * The approval and rejection result codes must stay distinct, because they are compared to
     * tell approval from rejection.
     */
    public static final String APPROVAL_CODE = "AA";

    /* Rejection result code.
    */
    public static final String REJECTION_CODE = "AR";

    /* Whether or not to use standard notification templates
    */
    public static final boolean USE_NOTIFICATION = false;

    /* Activity cue for a request for information.
    */
    public static final String RFI_CUE = "$reviewInformation";

    /**
     * The "$" prefix marks these values as cue names, the same as the other cue constants.
     */
    public static final String INFORMATION_REQUEST_TEXT = "$informationRequestText";

    /* Activity cue for a workorder, and whether or not to wait for completion.
    */
    public static final String WORKORDER_CUE = "$workOrderKey";
    /**
     * By default a work order does not wait for completion.
     */
    public static final boolean WAIT_FOR_COMPLETION = false;

}
