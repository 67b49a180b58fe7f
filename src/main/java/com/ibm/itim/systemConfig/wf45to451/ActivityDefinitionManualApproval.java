package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Node;

/**
 * Definition of a manual approval activity within a workflow.
 */
public class ActivityDefinitionManualApproval extends ActivityDefinitionManual
{
    public static final String TYPE = "APPROVAL";

    /**
     * Constructs an instance of an approval activity definition.
     */
    protected ActivityDefinitionManualApproval(String id,
                                              String name,
                                              String description,
                                              String process,
                                              String type,
                                              Participant participant,
                                              Participant escalationParticipant)
    {
        super(id, name, description, process, type, participant, escalationParticipant);
    }

    /**
     * Construct a new manual activity definition from a node in
     * an XML document.
     *
     * @param node - the DOM node.
     * @param impl - the DOM implementation node.
     */
    public ActivityDefinitionManualApproval(Node node, Node impl)
    {
        // Approval adds nothing to the plain manual definition; it exists so the factory and
        // callers can tell approvals apart by class.
        super(node, impl);
    }

}
