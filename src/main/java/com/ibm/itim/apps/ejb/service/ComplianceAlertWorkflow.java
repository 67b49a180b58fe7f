/*
 * Holds the settings of a compliance alert workflow as a serializable value object: a target type,
 * a custom process DN and name, an activity name, a participant and an escalation participant, an
 * escalation period, a deferral limit, and a notification template with a flag beside it. Both
 * constructors pass through setAll, so every field is assigned at construction. The short
 * constructor first builds default participants and fetches a notification template for the given
 * tenant. After that, each field is read and replaced on its own through its getter and setter,
 * and toString renders all of them on one line.
 */
package com.ibm.itim.apps.ejb.service;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.workflow.definition.Participant;

import java.io.Serializable;

public class ComplianceAlertWorkflow implements Serializable {

	/**
     * Key name from the resource bundle used to get the default activity name.
     */
    public static final String SERVICE_INSTANCE_DEFAULT_ACTIVITY_NAME_KEY = "activityNameServiceDefaultText";
    /**
     * Resource-bundle key for the global default activity name, the counterpart of
     * SERVICE_INSTANCE_DEFAULT_ACTIVITY_NAME_KEY above.
     */
    public static final String GLOBAL_DEFAULT_ACTIVITY_NAME_KEY = "activityNameGlobalDefaultText";
    /**
     * SERVICE_INSTANCE (0) and GLOBAL (1) are the targetType codes defined here; the constructors
     * and setTargetType store whatever int they receive without comparing it to these.
     */
    public static final int SERVICE_INSTANCE = 0;
    public static final int GLOBAL = 1;
    /**
     * Type codes the short constructor passes to Participant.create: "SO" for the participant and
     * "SA" for the escalation participant.
     */
    public static final String DEFAULT_PARTICPANT_TYPE = "SO";
    public static final String DEFAULT_ESCALATION_PARTICPANT_TYPE = "SA";
    /**
     * Defaults for escalationPeriod and deferralLimit; the int 95 widens to the long deferralLimit
     * field.
     */
    public static final long DEFAULT_ESCALATION_PERIOD = 5;
    public static final int DEFAULT_DEFERRAL_LIMIT = 95;
	/**
	 * Value the short constructor gives defaultTemplate.
	 */
	public static final boolean USE_DEFAULT_TEMPLATE = true;

    private int targetType;
    private DistinguishedName customProcessDN;
	private String customProcessName;
    private String activityName;
    private Participant participant;
    private long escalationPeriod;
    private Participant escalationParticipant;
    private long deferralLimit;

    /**
     * Flag stored beside notificationTemplate; nothing in this class ties the two together, so
     * setting either one leaves the other unchanged.
     */
    private boolean defaultTemplate;
    private NotificationTemplate notificationTemplate;

    /**
     * Create a ComplianceAlertWorkflow with the default values
     */
    public ComplianceAlertWorkflow(DistinguishedName tenantDN, int targetType,
                                   DistinguishedName customProcessDN, String customProcessName, String activityName)
    {

        // These locals mirror the fields and are handed to setAll, which does the assignment
        // shared with the full constructor. The escalation participant differs from the main one
        // in its type code and in passing true as the last argument.
        Participant participant = Participant.create(null, "", null, DEFAULT_PARTICPANT_TYPE, false);
        long escalationPeriod = DEFAULT_ESCALATION_PERIOD;
        Participant escalationParticipant = Participant.create(null, "", null, DEFAULT_ESCALATION_PARTICPANT_TYPE, true);
        long deferralLimit = DEFAULT_DEFERRAL_LIMIT;
        boolean defaultTemplate = USE_DEFAULT_TEMPLATE;
        // tenantDN is used only here, to look up the notification template through WorkflowHelper;
        // it is not kept on the object.
        NotificationTemplate notificationTemplate = WorkflowHelper.getDefaultNotificationTemplate(tenantDN);
        setAll(targetType, customProcessDN, customProcessName, activityName, participant, escalationPeriod, escalationParticipant, deferralLimit, defaultTemplate, notificationTemplate);
    }


    public ComplianceAlertWorkflow(int targetType, DistinguishedName customProcessDN,String customProcessName, String activityName, Participant participant,
    		long escalationPeriod, Participant escalationParticipant,
                                   long deferralLimit,  boolean defaultTemplate, NotificationTemplate notificationTemplate)
    {
        // Stores every argument as given, with no null or range checks, so a caller can override
        // each default the short constructor would pick.
        setAll(targetType, customProcessDN, customProcessName, activityName, participant, escalationPeriod,
               escalationParticipant, deferralLimit, defaultTemplate, 
               notificationTemplate);
    }


    /**
     * The only place both constructors assign fields. A field added to the class must be added
     * here too, or it keeps its Java default of 0, false or null.
     */
    private void setAll(int targetType, DistinguishedName customProcessDN,String customProcessName, String activityName,
        Participant participant, long escalationPeriod, Participant escalationParticipant,long deferralLimit,
        boolean defaultTemplate, NotificationTemplate notificationTemplate)
    {
        this.targetType = targetType;
        this.customProcessDN = customProcessDN;
        this.customProcessName = customProcessName;
        this.activityName = activityName;
        this.participant = participant;
        this.escalationPeriod = escalationPeriod;
        this.escalationParticipant = escalationParticipant;
        this.deferralLimit = deferralLimit;

        this.defaultTemplate = defaultTemplate;
        this.notificationTemplate = notificationTemplate;
    }

    public int getTargetType()
    {
        return targetType;
    }

    public void setTargetType(int targetType)
    {
        this.targetType = targetType;
    }

    public DistinguishedName getCustomProcessDN()
    {
        return customProcessDN;
    }

    public void setCustomProcessDN(DistinguishedName customProcessDN)
    {
        this.customProcessDN = customProcessDN;
    }

    public String getCustomProcessName()
    {
        return customProcessName;
    }

    public void setCustomProcessName(String customProcessName)
    {
        this.customProcessName = customProcessName;
    }

    public String getActivityName()
    {
        return activityName;
    }

    public void setActivityName(String activityName)
    {
        this.activityName = activityName;
    }

    public Participant getParticipant()
    {
        return participant;
    }

    public void setParticipant(Participant participant)
    {
        this.participant = participant;
    }

    public long getEscalationPeriod()
    {
        return escalationPeriod;
    }

    public void setEscalationPeriod(long escalationPeriod)
    {
        this.escalationPeriod = escalationPeriod;
    }

    public Participant getEscalationParticipant()
    {
        return escalationParticipant;
    }

    public void setEscalationParticipant(Participant escalationParticipant)
    {
        this.escalationParticipant = escalationParticipant;
    }

    public long getDeferralLimit()
    {
        return deferralLimit;
    }

    public void setDeferralLimit(long deferralLimit)
    {
        this.deferralLimit = deferralLimit;
    }

    public boolean isDefaultTemplate()
    {
        return defaultTemplate;
    }

    public void setDefaultTemplate(boolean defaultTemplate)
    {
        this.defaultTemplate = defaultTemplate;
    }

    public NotificationTemplate getNotificationTemplate()
    {
        return notificationTemplate;
    }

    public void setNotificationTemplate(NotificationTemplate notificationTemplate)
    {
        this.notificationTemplate = notificationTemplate;
    }

    /**
     * Builds one bracketed, pipe-separated line of every field. StringBuffer.append prints a null
     * reference as "null", so an unset DN, participant or template does not throw here.
     */
    public String toString()
    {
        StringBuffer buff = new StringBuffer();

        buff.append("[targetType: ").append(targetType)
        .append(" | customProcessDN: ").append(customProcessDN)
        .append(" | customProcessName: ").append(customProcessName)
        .append(" | activityName: ").append(activityName)
        .append(" | participant: ").append(participant)
        .append(" | escalationPeriod: ").append(escalationPeriod)
        .append(" | escalationParticipant: ").append(escalationParticipant)
        .append(" | deferralLimit: ").append(deferralLimit)
        .append(" | defaultTemplate: ").append(defaultTemplate)
        .append(" | notificationTemplate: ").append(notificationTemplate).append("]");

        return buff.toString();
    }
}
