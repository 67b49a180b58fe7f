package com.ibm.itim.webclient.workflow.designer.template;

import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionSubFlow;
import com.ibm.itim.workflow.definition.ActivityTemplate;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.definition.Transition;

import java.util.Iterator;
import java.util.Vector;

/**
 * Provides functions to generate elements used in entitlement workflow.
 *
 */
public class EntitlementWfTemplate {


    /**
     * Configures a subflow activity to represent an entitlement
     * custom process.
     *
     * @param pd the process definition
     * @return the configured subflow activity
     */
    public static ActivityDefinitionSubFlow generateCustomSubflowActivity(ProcessDefinition pd) {

        //construct a master activity
        ActivityDefinitionSubFlow subflowActivity = ActivityDefinitionSubFlow.create(pd);

        // Setup the input parameters
        Vector inParams = WfTemplate.generateInputParamsForApprovalAndRFI(
            WfTemplate.ENTITYTYPE,
            null, true);

        // Uses the Account entity type with entitlement mapping on, so each input parameter maps
        // to the same-named process relevant data: entity, service and owner.
        for (Iterator i = inParams.iterator(); i.hasNext();) {
            Parameter param = (Parameter)i.next();
            subflowActivity.addInputParameter(param);
        }

        // The subflow returns its entity to the parent process's entity relevant data.
        Parameter outParam =
            Parameter.createOutputParameter(
                WfTemplate.ENTITY,
                WfTemplate.ENTITY,
                WfTemplate.ENTITYTYPE,
                null,
                WfTemplate.ENTITY,
                false,
                false);
        subflowActivity.addOutputParameter(outParam);

        return subflowActivity;
    }

    /**
     * Rebuilds the process's "approved" activity and its transition to the end.
     *
     * @param processDef the process definition of the parent process
     */
    public static void generateApproved(ProcessDefinition processDef) {

        // reset RETURN_APPROVED
        processDef.removeActivity("RETURN_APPROVED");

        // "AA" is the same approval code that WfTemplate.generateApprovalActivity sets, so the
        // result matches an approved manual activity.
        String postScript = "WorkflowRuntimeContext.setProcessResult(\"AA\")";
        ActivityDefinition approvedActivity =
            ActivityTemplate.generateRouteActivity(
                "RETURN_APPROVED",
                "RETURN_APPROVED",
                "Sets the process result to be approved",
                "AND",
                "AND",
                postScript,
                processDef);
        processDef.addActivity(approvedActivity);

        //reset the transtion to the RETURN_APPROVED
        processDef.removeTransition("RETURN_APPROVED", "END");
        Transition transition =
            Transition.create(
                "id" + GUIDGenerator.gInstance().guidString(),
                null,
                null,
                "RETURN_APPROVED",
                "END",
                "true",
                "REGULAR");

        processDef.addTransition(transition);

    }

    /**
     * Configures a process's "approved"/"rejected" state.
     * This function will remove an existing "Approved"/"Rejected" activity
     * from the process, and rebuild it.
     *
     * @param processDef - process definition
     */
    public static void generateApprovedRejected(ProcessDefinition processDef) {
        // reset RETURN_APPROVED
        generateApproved(processDef);

        // reset RETURN_REJECTED
        processDef.removeActivity("RETURN_REJECTED");

        // "AR" matches the rejection code set by generateApprovalActivity.
        String postScript = "WorkflowRuntimeContext.setProcessResult(\"AR\")";
        ActivityDefinition rejectedActivity =
            ActivityTemplate.generateRouteActivity(
                "RETURN_REJECTED",
                "RETURN_REJECTED",
                "Sets the process result to be rejected",
                "AND",
                "AND",
                postScript,
                processDef);

        processDef.addActivity(rejectedActivity);

        //reset the transtion to the RETURN_REJECTED
        processDef.removeTransition("RETURN_REJECTED", "END");
        // The id prefix "id" keeps the id starting with a letter; each call gives a fresh GUID.
        Transition transition =
            Transition.create(
                "id" + GUIDGenerator.gInstance().guidString(),
                null,
                null,
                "RETURN_REJECTED",
                "END",
                "true",
                "REGULAR");

        processDef.addTransition(transition);

    }

    /**
     * Configures the custom process' global parameters.
     *
     * @param processDef process definition
     */
    public static void generateCustomProcessParameters(ProcessDefinition processDef) {
        //relevant data entity
        processDef.removeRelevantData(WfTemplate.ENTITY);
        RelevantDataDefinition relData1 = RelevantDataDefinition.create(
            WfTemplate.ENTITY,
            WfTemplate.ENTITY,
            WfTemplate.ENTITYTYPE,
            null,
            null,
            null,
            "Subject");
        processDef.addRelevantData(relData1);

        //relevant data service
        processDef.removeRelevantData(WfTemplate.SERVICE);
        RelevantDataDefinition relData2 = RelevantDataDefinition.create(
            WfTemplate.SERVICE,
            WfTemplate.SERVICE,
            WfTemplate.SERVICETYPE,
            null,
            null,
            null,
            null);
        processDef.addRelevantData(relData2);

        //relevant data owner
        processDef.removeRelevantData(WfTemplate.OWNER);
        RelevantDataDefinition relData3 = RelevantDataDefinition.create(
            WfTemplate.OWNER,
            WfTemplate.OWNER,
            WfTemplate.OWNERTYPE,
            null,
            null,
            null,
            "Requestee");
        processDef.addRelevantData(relData3);

        // The process inputs are cleared and rebuilt to match the parameters set by
        // generateCustomSubflowActivity, so the parent subflow and this process agree.
        processDef.clearInputParameters();
        Vector inputParams = WfTemplate.generateInputParamsForApprovalAndRFI(
                WfTemplate.ENTITYTYPE,
                null,
                true);
        for (Iterator i = inputParams.iterator(); i.hasNext();) {
            Parameter param = (Parameter)i.next();
            processDef.addInputParameter(param);
        }

        // Setup the output parameters
        processDef.clearOutputParameters();
        Parameter outParam = Parameter.createOutputParameter(
                WfTemplate.ENTITY,
                WfTemplate.ENTITY,
                WfTemplate.ENTITYTYPE,
                null,
                WfTemplate.ENTITY,
                false,
                false);
        processDef.addOutputParameter(outParam);
    }
}
