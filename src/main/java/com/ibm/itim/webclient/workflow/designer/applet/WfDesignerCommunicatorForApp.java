/*
 * Answers some of the designer's server requests with SampleDefinition data or fixed lists instead
 * of calling the servlet. Each override ignores the request arguments except where noted. Any
 * request it does not override still goes through the inherited servlet calls and the shared
 * cached state of WfDesignerCommunicator.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Communicator that works with sample data instead of the server.
 */
class WfDesignerCommunicatorForApp extends WfDesignerCommunicator {
    // **************************************************************
    // Return the sample process definition xml to be loaded into the
    // work flow designer.
    // **************************************************************
    Object getXMLString(String customProcessInfoDN) {
        return SampleDefinition.getSamplePDXML();
    }

    // **************************************************************
    // Save the given xml as the sample process definition.
    // **************************************************************
    String save(String customProcessInfoDN, String xmlString, String workflowName, String serviceProfileName) {
        // Only xmlString is used. The DN, workflow name and profile name are ignored, and the
        // return value is a fixed message rather than a server reply.
        SampleDefinition.saveSamplePD(xmlString);
        return "WfDesignerCommunicatorForApp.save () --> Ooooooops, it WORKED --> :)";
    }

    Object getAccountSchemaAttributes(String serviceProfileName) {
        return SampleDefinition.getAccountSchemaAttributes();
    }

    Object searchAndGetParticipants(String type, String filter) {
        Collection participants = null;
        // Type "U" yields human and "R" role participants, and the filter is ignored. Any other
        // code throws a RuntimeException instead of returning an ErrorObject as the servlet path
        // does.
        if (type.equals("U")) {
            participants = SampleDefinition.getSampleHumanParticipants();
        } else if (type.equals("R")) {
            participants = SampleDefinition.getSampleRoleParticipants();
        } else {
            throw new RuntimeException(new StringBuffer().append("Unsupported participant type for search: ").append(
                    type).toString());
        }
        return participants;
    }

    /**
     * Get Object profiles.
     */
    Object getObjectProfileNames(String category) {
        // The category is ignored, and the list always holds the same single name.
        ArrayList al = new ArrayList();
        al.add("sample object profile");
        return al;
    }

    /**
     * Get attributes.
     */
    Object getAttributes(String objectProfileName) {
        // The profile name is ignored, and the same five names always come back in this order.
        ArrayList al = new ArrayList();
        al.add("sample attribute 1");
        al.add("sample attribute 2");
        al.add("sample attribute 3");
        al.add("sample attribute 4");
        al.add("sample attribute 5");

        return al;
    }
}
