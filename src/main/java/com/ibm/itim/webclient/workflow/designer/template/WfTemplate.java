package com.ibm.itim.webclient.workflow.designer.template;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.workflow.designer.PassbackConfigValues;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualApproval;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualRFI;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualWorkOrder;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Provides functions to generate elements used in workflows.
 *
 */
public class WfTemplate {

    public static final String ENTITY = "entity";
    public static final String SERVICE = "service";
    public static final String OWNER = "owner";
    public static final String CONTAINER = "container";

    public static final String ENTITYTYPE = "Account";
    public static final String SERVICETYPE = "Service";
    public static final String OWNERTYPE = "Person";
    public static final String CONTAINERTYPE = "OrganizationalContainer";

    public static final String RFI_MESSAGE = "wfRFIMessage";
    public static final String APPROVAL_MESSAGE = "wfApprovalMessage";





    /**
     * Generates an approval activity.
     *
     * @param entityType the entity type
     * @param entity the entity object to set - may be null
     * @param forEntitlementWf indicates whether this activity is
     * being used by an entitlement process
     * @param locale for I18N
     * @return the resulting approval activity
     */
    public static ActivityDefinitionManual generateApprovalActivity(
        String entityType,
        String entity,
        boolean forEntitlementWf,
        PassbackConfigValues pcv,
        ProcessDefinition pd,
        Locale locale) {

        // Locale for I18N
        final I18NMessage messages = new I18NMessage(
            locale,
            "AppletLabels");

        // Add I18N message to new approval
        final String description = messages.getMessage(APPROVAL_MESSAGE);


        //construct a default approval activity
        ActivityDefinitionManualApproval approvalActivity =
            ActivityDefinitionManualApproval.create(null, pd, description);

        //-------------------
        // init the activity
        //-------------------
        List defaultInParams = generateInputParamsForApprovalAndRFI(
            entityType,
            entity,
            forEntitlementWf);

        // Approval and RFI activities share one input layout; see
        // generateInputParamsForApprovalAndRFI.
        approvalActivity.setInputParameters(defaultInParams);

        // one day in milliseconds
        long limit = 86400000L;
        // With no config the escalation limit is 86,400,000 ms, which is 24 hours times 3,600,000
        // ms.
        if (pcv != null) {
            limit = pcv.getEscalationLimit();
        }

        approvalActivity.setLimit(limit);
        approvalActivity.setUseDefaultTemplate(true);
        approvalActivity.setSubject("");
        approvalActivity.setMessageText("");
        approvalActivity.setMessageHTML("");
        approvalActivity.setGrpEmail(true);
        // Using the activity's own id as the group email topic keeps the topics of separate
        // activities apart.
        approvalActivity.setGrpEmailTopic(approvalActivity.getId());
        approvalActivity.setDeferralLimit(95);
        approvalActivity.setCue("$reqApprovalCue");
        // These codes are the process results that EntitlementWfTemplate's approved and rejected
        // routes set.
        approvalActivity.setApprovalCode("AA");
        approvalActivity.setRejectionCode("AR");
        approvalActivity.setUseNotification(false);

        return approvalActivity;
    }


    /**
     * Generates an RFI activity.
     *
     * @param entityType entity type
     * @param entity the entity object to set - may be null
     * @param forEntitlementWf indicates whether this activity is
     * being used by an entitlement process
     * @param locale for I18N
     * @return the resulting RFI activity
     */
    public static ActivityDefinitionManualRFI generateRFIActivity(
        String entityType,
        String entity,
        boolean forEntitlementWf,
        PassbackConfigValues pcv,
        ProcessDefinition pd,
        Locale locale) {

        // Locale for I18N
        final I18NMessage messages = new I18NMessage(
            locale,
            "AppletLabels");

        // Add I18N message to new RFI
        final String description = messages.getMessage(RFI_MESSAGE);

        //construct a default RFI activity
        ActivityDefinitionManualRFI rfiActivity
            = ActivityDefinitionManualRFI.create(null, pd, description);

        //-------------------
        // init the activity
        //-------------------

        List defaultInParams = generateInputParamsForApprovalAndRFI(
                entityType,
                entity,
                forEntitlementWf);

        rfiActivity.setInputParameters(defaultInParams);

        // one day in milliseconds
        long limit = 86400000L;
        // With no config the escalation limit is one day (86,400,000 ms), the same as for
        // approvals.
        if (pcv != null) {
            limit = pcv.getEscalationLimit();
        }

        rfiActivity.setLimit(limit);
        rfiActivity.setUseDefaultTemplate(true);
        rfiActivity.setSubject("");
        rfiActivity.setMessageText("");
        rfiActivity.setMessageHTML("");
        rfiActivity.setGrpEmail(true);
        rfiActivity.setGrpEmailTopic(rfiActivity.getId());
        rfiActivity.setDeferralLimit(95);
        rfiActivity.setCue("$reviewInformation");
        rfiActivity.setInfoRequest("$informationRequestText");
        rfiActivity.setUseNotification(false);

        return rfiActivity;
    }


    /**
     * Generate a default work order activity
     *
     * @param pcv may be null
     * @param pd - the process definition
     * @return the generated activity
     */
    public static ActivityDefinitionManual generateWorkOrderActivity(
        PassbackConfigValues pcv,
        ProcessDefinition pd) {

        //construct a default work order activity
        ActivityDefinitionManualWorkOrder workOrderActivity
            = ActivityDefinitionManualWorkOrder.create(null, pd);

        //init the activity
        // one day in milliseconds
        long limit = 86400000L;
        // Same default as above. Unlike approval and RFI, a work order has no input parameters.
        if (pcv != null) {
            limit = pcv.getEscalationLimit();
        }

        workOrderActivity.setLimit(limit);
        workOrderActivity.setUseDefaultTemplate(true);
        workOrderActivity.setSubject("");
        workOrderActivity.setMessageText("");
        workOrderActivity.setMessageHTML("");
        workOrderActivity.setGrpEmail(true);
        workOrderActivity.setGrpEmailTopic(workOrderActivity.getId());
        workOrderActivity.setDeferralLimit(95);
        workOrderActivity.setCue("$workOrderKey");
        // The process continues without waiting for the work order to be completed.
        workOrderActivity.setWaitForCompletion(false);

        return workOrderActivity;
    }

    /**
     * Generates the default input parameters for a default
     * Approval/RFI activity.
     *
     * @param entityType entity type of the process
     * @param entity entity DN string for the default entity value
     * @param forEntitlementWf whether this process pertains to
     * entitlements
     * @return a vector of Parameter objects
     */
    public static Vector generateInputParamsForApprovalAndRFI(
        String entityType,
        String entity,
        boolean forEntitlementWf) {

        Vector paramList = new Vector(3);
        Parameter param = null;

        // The match ignores case, so "account" also takes the Account branch. A null entityType
        // throws NullPointerException.
        if (entityType.equalsIgnoreCase(ENTITYTYPE)) {
            param = Parameter.createInputParameter(
                ENTITY,
                null,
                entityType,
                null,
                (forEntitlementWf ? ENTITY : null),
                false,
                false);
            // The same entity value is set on every parameter, including service, owner and
            // container, not only on entity.
            param.setEntity(entity);
            paramList.add(param);

            param = Parameter.createInputParameter(
                SERVICE,
                null,
                SERVICETYPE,
                null,
                (forEntitlementWf ? SERVICE : null),
                false,
                false);
            param.setEntity(entity);
            paramList.add(param);

            param = Parameter.createInputParameter(
                OWNER,
                null,
                OWNERTYPE,
                null,
                (forEntitlementWf ? OWNER : null),
                false,
                false);
            param.setEntity(entity);
            paramList.add(param);
        } else {
            //default paramlist
            //entity & container
            param = Parameter.createInputParameter(
                ENTITY,
                null,
                entityType,
                null,
                null,
                false,
                false);
            param.setEntity(entity);
            paramList.add(param);

            param = Parameter.createInputParameter(
                CONTAINER,
                null,
                CONTAINERTYPE,
                null,
                null,
                false,
                false);
            param.setEntity(entity);
            paramList.add(param);
        }

        return paramList;
    }
}
