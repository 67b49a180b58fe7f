package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.webclient.workflow.designer.PassbackConfigValues;
import com.ibm.itim.webclient.workflow.designer.template.EntitlementWfTemplate;
import com.ibm.itim.webclient.workflow.designer.template.WfTemplate;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionApplication;
import com.ibm.itim.workflow.definition.ActivityDefinitionLoop;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionOperation;
import com.ibm.itim.workflow.definition.ActivityDefinitionRoute;
import com.ibm.itim.workflow.definition.ActivityDefinitionSubFlow;
import com.ibm.itim.workflow.definition.ActivityTemplate;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.definition.Transition;
import com.ibm.itim.workflow.notification.WorkflowTemplates;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.nwoods.jgo.JGoPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps a ProcessDefinition and its ProcessDefDoc graph in step: document edits are applied to the
 * definition, and a loaded definition is rebuilt into nodes and links. The flags below guard
 * against the two directions feeding back into each other.
 */
class WfDesignerTool implements WorkflowTemplates{
	private WfDesignerApplet m_applet;
	
	private boolean m_updatingDocFromPD;
    private boolean m_insertingApprovedOrRejectNode;
    private boolean m_approvedNodeInserted;
    private boolean m_rejectedNodeInserted;

    private boolean m_isWfDefModified = false;
    
    protected static PDLogger traceLogger = JLogUtil.getTraceLogger(WfDesignerTool.class.getName());
    
	WfDesignerTool(WfDesignerApplet applet){
		m_applet = applet;
	}

    /**
     * This method reflect the information in a process definition
     * as a process definition document.    
     * 
     * @param pd the process definition
     * @param pdDoc the process definition document
     */
    void reflectProcessDefToProcessDefDoc(ProcessDefinition pd, ProcessDefDoc pdDoc) {
        ActivityDefNode node = null;
        String activityID, activityType;
        ActivityDefinition activityDef=null;
        TransitionLink link = null;
        // While set, the insert callbacks return early, so rebuilding the document does not create
        // duplicate activities or transitions in pd. It is not reset if an exception is thrown
        // below.
        m_updatingDocFromPD = true;
        //insert activity definition node
        Collection activities = pd.getActivities();
        Iterator iterator = null;
        if (activities != null) {
            iterator = activities.iterator();
            while (iterator.hasNext()){
                activityDef = (ActivityDefinition) iterator.next();            
                activityID = activityDef.getId();
                activityType=activityDef.getType();

                if (activityDef instanceof ActivityDefinitionSubFlow) {
                    node = new ActivityDefNodeSubFlow();
                } else if (activityDef instanceof ActivityDefinitionLoop) {
                    node = new ActivityDefNodeLoop();
                } else if (activityDef instanceof ActivityDefinitionRoute) {
                    // START and END are route activities with reserved ids; every other route
                    // activity is shown as a script node.
                    if (activityID.equals("START")){
                        node = new ActivityDefNodeStart();
                    } else if (activityID.equals("END")) {
                        node = new ActivityDefNodeEnd();
                    } else {
                        node = new ActivityDefNodeScript();
                    }
                } else if (activityDef instanceof ActivityDefinitionManual) {
                    if (activityType.equals("APPROVAL"))
                        node = new ActivityDefNodeApproval();
                    else if (activityType.equals("RFI"))
                        node = new ActivityDefNodeRFI();
                    else if (activityType.equals("WORKORDER"))
                        node = new ActivityDefNodeWorkOrder();
                    else {
                        throw new RuntimeException("Invalid type for manual activity: " + activityType);
                    }
                } else if (activityDef instanceof ActivityDefinitionOperation) {
                    node = new ActivityDefNodeOperation();
                } else if (activityDef instanceof ActivityDefinitionApplication) {
                    node = new ActivityDefNodeExtension();
                } else {
                    throw new RuntimeException("Invalid activity definition: " + activityDef.getClass().getName());
                }
                // initialize runs before setActivityDef, and checkReferentialIntegrity then reads
                // the definition just set.
                node.initialize();
                node.setActivityDef(activityDef);
                
                //check participants
                checkReferentialIntegrity(node);
  
                pdDoc.addObjectAtTail(node);
            }
        }
        
        //insert transition link
        Collection transitions = pd.getTransitions();
        if (transitions != null) {
            iterator = transitions.iterator();
            while (iterator.hasNext()){
                Transition transition = (Transition)iterator.next();
                
                // Transitions are linked only after every activity node is added, because both
                // endpoints are looked up by activity id. A missing id gives a null node and fails
                // on the port call.
                ActivityDefNode fromNode = getActivityDefNode(pdDoc, transition.getFromActivity());
                ActivityDefNode toNode = getActivityDefNode(pdDoc,transition.getToActivity());
                
                String trasitionType = transition.getTransitionType();
                JGoPort fromPort = null;
                JGoPort toPort = null;

                // Only REGULAR, LOOP_BEGIN and LOOP_END are handled. Any other type leaves both
                // ports null and passes them to newLink unchanged.
                if (trasitionType.equals("REGULAR")) {
                    fromPort = fromNode.getOutputPort();
                    toPort = toNode.getInputPort();
                } else if (trasitionType.equals("LOOP_BEGIN")) {
                    fromPort = fromNode.getLoopPort();
                    toPort = toNode.getInputPort();
                    ((ActivityDefNodeLoop)fromNode).setLoopBeginLinkConnected(true);
                } else if (trasitionType.equals("LOOP_END")) {
                    fromPort = fromNode.getOutputPort();
                    toPort = toNode.getLoopPort();
                    ((ActivityDefNodeLoop)toNode).setLoopEndLinkConnected(true);
                }
                
                link = pdDoc.newLink(fromPort,toPort);
                link.setTransition(transition);
            }
        }        
        m_updatingDocFromPD = false;
    }
    
    /**
     * This method checks the referential integrity of the node activity definition
     * If the node is an approval, RFI or work order node and the defined participant
     * is not found any more, the participant will be removed from the activity definition.
     * If the participant description has changed, the new description is set.
     * 
     * @param node the activity definition node
     */
    private void checkReferentialIntegrity(ActivityDefNode node) { 
        boolean forWorkorder = false;
		if (node == null)
			return;
		ActivityDefinition activityDef = node.getActivityDef();
		if (activityDef == null)
			return;
		String activityType = activityDef.getType();
		if (activityDef instanceof ActivityDefinitionManual) {
			if (activityType.equals("APPROVAL")
					|| activityType.equals("RFI")
                    || activityType.equals("WORKORDER")) {
                // The work order flag is passed to the search so that work order participants are
                // looked up differently from approval and RFI participants.
                if (activityType.equals("WORKORDER"))
                    forWorkorder = true;    
                // Find the participant DN and type
    		   	ActivityDefinition actDef;
	        	actDef = node.getActivityDef();
	        	Participant activityParticipant = actDef.getParticipant();

                String participantType = activityParticipant.getType();
                // Only role (R) and person (P) participants are searched; other participant types
                // are left untouched.
                if (participantType.equals("R")
                    || participantType.equals("P")) {

                        DNParserInterface parser = DNParserFactory.getDNParser();
                        DN dn = parser.createDN(activityParticipant.getName());
                        ArrayList results = dn.getRDNList();

		                // Use the DN to search the LDAP server in order to get information like
		                // the participant description. This information might have changed 
                        // since the workflow design was saved.
						int i = 0;
					    // Only the first RDN of the participant DN becomes the search filter. For
					    // example, a DN whose first RDN is "cn=x" gives the filter "(cn=x)".
					    RDN rdn = (RDN)(results.get(i));
					    String uniqueParticipantFilter = rdn.toString();
					 	
					    String m_searchType = participantType;
					 	String objectProfileName = "NotUsedOnServerSide";	//Not used on the server side
					    String filterString = "("+uniqueParticipantFilter+")";

					 	//Get the search result
			           Object participantNameDNList = WfDesignerCommunicator.getInstance().
                            searchAndGetParticipants(m_searchType, objectProfileName, filterString, forWorkorder);
	                    // An ErrorObject is only logged, and the participant is kept as it was
	                    // saved, since the search could not tell whether it still exists.
	                    if (participantNameDNList instanceof ErrorObject) {
                            traceLogger.text(Level.DEBUG_MIN, this, "reflectProcessDefToProcessDefDoc()", ((ErrorObject)participantNameDNList).getErrorMsg());
                            return;
                        }
                        boolean participantWasFound = false;
                        // holder for search results values
                        Participant refreshedParticipant = null;
	
	                    // Get back a list of participant
	                    ArrayList participantsList = getParticipantArrayList((Collection) participantNameDNList, m_searchType, false);
                        if (! participantsList.isEmpty()) {
                            String wfParticipant = activityParticipant.getName();
                            refreshedParticipant = (Participant) participantsList.get(i);
                            // Verify that the participant is equal to the one it was when the
	                        // workflow was saved.
                            if (wfParticipant.equals(refreshedParticipant.getName())) {
                                participantWasFound = true;
                            }
                        }
                        if (participantWasFound) {
                            String refreshedPartDescription = refreshedParticipant.getDescription();
                            String wfParticipantDescription = activityParticipant.getDescription();
                            // Either description may be null; an equal description leaves the
                            // definition unchanged.
                            boolean TheDescriptionChanged = !Objects.equals(refreshedPartDescription, wfParticipantDescription);
                            if (TheDescriptionChanged) {
                                // set the new description, if the description has changed
		                        actDef.getParticipant().setDescription(refreshedPartDescription);
	                        }
	                    } else {
                            // the participant was deleted
	                        actDef.setParticipant(null);
	                    }
	                }
            }
		}
	}
    
    /**
     * This method creates a participant array list from a collection of participant names and their DNs
     * 
     * @param participantNameDNList  the collection of participants having Name and DN. Each one element in
     * the collection consists of an String array with the two elements: Name and DN.
     * @param searchType the participant type
     * @param forEscalation Indicate if the participant list is for escalation
     */
    private ArrayList getParticipantArrayList(Collection participantNameDNList,
                String searchType, boolean forEscalation) {
		// Create an empty list of participants
        ArrayList participantsList = new ArrayList();
		Participant participant = null;
		Iterator i = participantNameDNList.iterator();
		// Create an Participant for each name-DN and add it to the list
        while (i.hasNext()) {
            // Each element must be a String array of at least two entries in the order name, DN;
            // otherwise the cast or the index fails.
            String[] participantResult = (String[]) i.next();
            String participantName = participantResult[0];
            String participantDN = participantResult[1];
            participant = Participant.create(null, participantDN, participantName,  
                 						searchType, forEscalation);
            participantsList.add(participant);
		    }
        return participantsList;
	}

    /**
     * This method handles an activity definition node is inserted into workflow designer.
     * 
     * @param actDefNode the inserted activity definition node
     * @param pd the workflow process defintion
     */
    void activityDefNodeInserted(ActivityDefNode actDefNode, ProcessDefinition pd){
		//when actDefNode is inserted from palette, activityDef is null and we need to
    	//generate activity based on the type of activityDefNode and setActivityDef to the activityDefNode
        if (m_updatingDocFromPD)
            return;
        
        ActivityDefinition actDef = null;
        // Start, end, approved and rejected nodes get their definitions from templates already
        // added to pd, so nothing is generated for them.
        if (actDefNode instanceof ActivityDefNodeStart || actDefNode instanceof ActivityDefNodeEnd){
            //the activity definition started or ended activity node is from the template and has beeen added to PD
            return;
        } else if (actDefNode instanceof ActivityDefNodeApproval){
            PassbackConfigValues pcv = WfDesignerCommunicator.getInstance().getConfigValues(m_applet, "ManualActivityApproval");
            actDef = WfTemplate.generateApprovalActivity(m_applet.getEntityTypeName(), m_applet.getEntityName(), 
                    AppletUtil.isEntitlementWf(), pcv, pd, AppletUtil.getLocale());
        }   else if (actDefNode instanceof ActivityDefNodeRFI){
            PassbackConfigValues pcv = WfDesignerCommunicator.getInstance().getConfigValues(m_applet, "ManualActivityRFI");
            actDef = WfTemplate.generateRFIActivity(m_applet.getEntityTypeName(), m_applet.getEntityName(), 
                    AppletUtil.isEntitlementWf(), pcv, pd, AppletUtil.getLocale());
        }   else if (actDefNode instanceof ActivityDefNodeApproved || actDefNode instanceof ActivityDefNodeRejected){
            //approved node activity definition is from the template
            return;
        }   else if (actDefNode instanceof ActivityDefNodeSubFlow){
            actDef = EntitlementWfTemplate.generateCustomSubflowActivity(pd);
        }   else if (actDefNode instanceof ActivityDefNodeLoop){
            actDef = ActivityDefinitionLoop.create("WHILE", null, pd);
        } else if (actDefNode instanceof ActivityDefNodeOperation) {
            actDef = ActivityTemplate.generateEntityOperationActivity(null, null, null, null,
                                                          null, null, null, null, null,
                                                          null, new ArrayList(0), pd);
        } else if (actDefNode instanceof ActivityDefNodeExtension){
            actDef = ActivityTemplate.generateSystemApplicationActivity(null, null, null, null,
                                                          null, null, null, null, null,
                                                          new ArrayList(0), pd);
        } else if (actDefNode instanceof ActivityDefNodeScript){
            actDef = ActivityTemplate.generateRouteActivity(null, null, null, null,
                                                          null, null, pd);
        } else if (actDefNode instanceof ActivityDefNodeWorkOrder){
            PassbackConfigValues pcv = WfDesignerCommunicator.getInstance().getConfigValues(m_applet, "ManualActivityWorkOrder");
            actDef = WfTemplate.generateWorkOrderActivity(pcv, pd);
         }   else {
            throw new RuntimeException("Invalid ActivityDefNode is inserted: " + actDefNode);
        }
        
        actDefNode.setActivityDef(actDef);
        
        // A generated activity with a null or blank id is attached to the node but not added to
        // pd. updateActivityDef adds it once an id is set.
        if (actDef.getId()!=null && !actDef.getId().trim().equals("")) {
            //if the activity id is set to a not null and not null-string
            //add an activity definition to PD
            pd.addActivity(actDef);
        }
        
        // A node with a definition but no id still marks the workflow as modified.
        setWfDefModified(true);
    }

    /**
     * This method handles an activity definition node is removed from workflow designer.
     * 
     * @param actDefNode the removed activity definition node
     * @param pd the workflow process defintion
     */
    void activityDefNodeRemoved(ActivityDefNode actDefNode, ProcessDefinition pd){
    	//when actDefNode is removed, activityDef is NOT null and we need to remove the activityDef from PD
        ActivityDefinition actDef = null;

        // START and END are never removed from pd, even when their nodes leave the document.
        if (actDefNode instanceof ActivityDefNodeStart || actDefNode instanceof ActivityDefNodeEnd){
            //the start and end activity definitions are kept in PD
        } else if (actDefNode instanceof ActivityDefNodeApproved || actDefNode instanceof ActivityDefNodeRejected){
            actDef = actDefNode.getActivityDef();
        } else if (actDefNode instanceof ActivityDefNodeApproval){
            actDef = actDefNode.getActivityDef();
        }   else if (actDefNode instanceof ActivityDefNodeRFI){
            actDef = actDefNode.getActivityDef();
        }   else if (actDefNode instanceof ActivityDefNodeSubFlow){
            actDef = actDefNode.getActivityDef();
            // A subflow owns a relevant data entry named by its subflow name id, so that entry is
            // removed together with the activity.
            ActivityDefinitionSubFlow alias = (ActivityDefinitionSubFlow)actDef;
            if (alias.getSubFlowNameID() != null)
                pd.removeRelevantData(alias.getSubFlowNameID());
        }   else if (actDefNode instanceof ActivityDefNodeLoop){
            actDef = actDefNode.getActivityDef();
        } else if (actDefNode instanceof ActivityDefNodeOperation) {
            actDef = actDefNode.getActivityDef();
        } else if (actDefNode instanceof ActivityDefNodeExtension){
            actDef = actDefNode.getActivityDef();
        } else if (actDefNode instanceof ActivityDefNodeScript){
            actDef = actDefNode.getActivityDef();
        } else if (actDefNode instanceof ActivityDefNodeWorkOrder){
            actDef = actDefNode.getActivityDef();
        } else {
            throw new RuntimeException("Invalid ActivityDefNode is removed: " + actDefNode);
        }
        
        // The id is not trimmed here, whereas insertion checks the trimmed id.
        if (actDef!=null && actDef.getId()!=null && !actDef.getId().equals("")) {
            pd.removeActivity(actDef.getId());
        }
        
        setWfDefModified(true);
    }
    
    /**
     * This method handles a transition link is inserted into workflow designer.
     * 
     * @param link the inserted transition link
     * @param pd the workflow process defintion
     */
    void transitionLinkInserted(TransitionLink link, ProcessDefinition pd){
        // Links created while loading, or while wiring approved and rejected nodes, already carry
        // their transitions. Adding them again would duplicate them in pd.
        if (m_updatingDocFromPD || m_insertingApprovedOrRejectNode)
            return;
        JGoPort fromPort = link.getFromPort();
        JGoPort toPort = link.getToPort();
        
        ActivityDefNode fromNode = (ActivityDefNode)fromPort.getParent();
        ActivityDefNode toNode = (ActivityDefNode)toPort.getParent();
        
        String fromActDefID = fromNode.getActivityDef().getId();
        String toActDefID =  toNode.getActivityDef().getId();
        
        Transition tran = Transition.create();
        String tranType = "REGULAR";
        // A link from the loop's ellipse port starts the loop body; a link into it ends the body.
        // The loop node then records which side is connected.
        if (fromPort instanceof EllipsePort){
            tranType = "LOOP_BEGIN";
            ((ActivityDefNodeLoop)fromNode).setLoopBeginLinkConnected(true);
        }   else if (toPort instanceof EllipsePort){
            tranType = "LOOP_END";
            ((ActivityDefNodeLoop)toNode).setLoopEndLinkConnected(true);
        }
        tran.setTransitionType(tranType);
        
        String tranCondition = null;
        // Edges into the approved or rejected terminal carry the approval outcome only when they
        // come from an approval or subflow node. From other nodes the approved edge is always true
        // and the rejected edge always false.
        if (isApprovedNode(toNode)){
            if (fromNode instanceof ActivityDefNodeApproval ||
                fromNode instanceof ActivityDefNodeSubFlow)
                tranCondition = "activity.resultSummary==activity.APPROVED";
            else
                tranCondition = "true";
        }   else if (isRejectedNode(toNode)){
            if (fromNode instanceof ActivityDefNodeApproval ||
                fromNode instanceof ActivityDefNodeSubFlow)
                tranCondition = "activity.resultSummary==activity.REJECTED";
            else
                tranCondition = "false";
        } else
            tranCondition = "true";
        tran.setCondition(tranCondition);
        
        tran.setFromActivity(fromActDefID);
        tran.setToActivity(toActDefID);
        
        link.setTransition(tran);
        pd.addTransition(tran);
        setWfDefModified(true);
    }

    /**
     * Approved and rejected terminals are script nodes identified only by their reserved activity
     * ids.
     */
    private boolean isApprovedNode(ActivityDefNode node){
        if (!(node instanceof ActivityDefNodeScript))
            return false;
        
        ActivityDefinition actDef = node.getActivityDef();
        String activityId =  actDef.getId();
        if (activityId==null||activityId.equals(""))
            return false;
        
        return activityId.equals("RETURN_APPROVED");
    }
    
    private boolean isRejectedNode(ActivityDefNode node){
        if (!(node instanceof ActivityDefNodeScript))
            return false;
        
        ActivityDefinition actDef = node.getActivityDef();
        String activityId =  actDef.getId();
        if (activityId==null||activityId.equals(""))
            return false;
        
        return activityId.equals("RETURN_REJECTED");
    }
    
    /**
     * This method handles a transition link is removed from workflow designer.
     * 
     * @param link the removed transition link
     * @param pd the workflow process defintion
     */
    void transitionLinkRemoved(TransitionLink link, ProcessDefinition pd){
        Transition tran = link.getTransition();
        String tranType = tran.getTransitionType();
        
        ActivityDefNodeLoop loopNode = null;        
        // The loop flags are cleared before the transition leaves pd, so the loop node no longer
        // reports that side as connected.
        if (tranType.equals("LOOP_BEGIN")){
            loopNode = (ActivityDefNodeLoop)link.getFromPort().getParent();
            if (loopNode!=null)
                loopNode.setLoopBeginLinkConnected(false);
        }   else  if (tranType.equals("LOOP_END")){
            loopNode = (ActivityDefNodeLoop)link.getToPort().getParent();
            if (loopNode!=null)
                loopNode.setLoopEndLinkConnected(false);
        }
        
        pd.removeTransition(tran.getID());
        setWfDefModified(true);
    }
	
    ActivityDefNode getActivityDefNode(ProcessDefDoc pdDoc, String activityID){
        if (pdDoc==null)
            throw new IllegalArgumentException("pdDoc is null");
        if (activityID==null)
            throw new IllegalArgumentException("activityID is null");
        
        List actDefNodes = pdDoc.getActivityDefNodes();
        ActivityDefNode node=null;
        // An empty document returns null, as an unmatched id does.
        if (actDefNodes.size()==0)
            return null;
        
        Iterator iterator = actDefNodes.iterator();
        while (iterator.hasNext()) {
            node = (ActivityDefNode)iterator.next();
            // This assumes every node has a definition with a non-null id; the first match wins if
            // ids repeat.
            if (node.getActivityDef().getId().equals(activityID)){
                return node;
            }
        }
        
        return null;        
    }
    
    /**
     * This method handles the first approval node or subflow node is inserted into 
     * workflow designer. The approved node and rejected node will be inserted.  
     * 
     * @param pdDoc the process definition document
     * @param pd the process definition
     */
     void firstApprovalOrSubFlowNodeInserted(ProcessDefDoc pdDoc, ProcessDefinition pd){
        if (m_updatingDocFromPD)
            return;
        // The approved and rejected activities and their transitions to END must exist in pd
        // before the nodes are built, because insertApprovedNode and insertRejectedNode read them
        // back by id.
        EntitlementWfTemplate.generateApprovedRejected(pd);
        insertApprovedNode(pdDoc, pd);
        insertRejectedNode(pdDoc, pd);
     }
    
     /**
      * This method handles the first RFI node is inserted into 
      * workflow designer. The approved node will be inserted.
      * 
      * @param pdDoc the process definition document
      * @param pd the process definition.
      */
     void firstRFINodeInserted(ProcessDefDoc pdDoc, ProcessDefinition pd){
         if (m_updatingDocFromPD)
             return;
         // RFI needs only the approved outcome, so no rejected node is added.
         EntitlementWfTemplate.generateApproved(pd);
         insertApprovedNode(pdDoc, pd);
      }
     
     /**
      * This method inserts the approved node into workflow designer.
      * 
      * @param pdDoc the process definition document
      * @param pd the process definition.
      */
     void insertApprovedNode(ProcessDefDoc pdDoc, ProcessDefinition pd){
         // This makes the call idempotent: the approved node is added once until
         // removeApprovedNode clears the flag.
         if (m_approvedNodeInserted)
             return;
         // Suppresses transitionLinkInserted while the link to END is created, because that
         // transition already exists in pd. The flag is not cleared if an exception is thrown
         // before the end.
         m_insertingApprovedOrRejectNode = true;
         //get end node
         ActivityDefNode endNode = getActivityDefNode(pdDoc, "END");
         //generate approved node
         ActivityDefinition actDefApproved = pd.getActivity("RETURN_APPROVED");
         ActivityDefNodeApproved node = new ActivityDefNodeApproved();
         node.initialize();
         node.setActivityDef(actDefApproved);
         pdDoc.addObjectAtTail(node);
         //connect approved node with end node
         Transition tran = pd.getTransition("RETURN_APPROVED", "END");
         TransitionLink link = pdDoc.newLink(node.getOutputPort(), endNode.getInputPort());
         link.setTransition(tran);
         m_approvedNodeInserted = true;
         m_insertingApprovedOrRejectNode = false;
     }
     
     void insertRejectedNode(ProcessDefDoc pdDoc, ProcessDefinition pd){
         if (m_rejectedNodeInserted)
             return;
         m_insertingApprovedOrRejectNode = true;
         //get end node
         ActivityDefNode endNode = getActivityDefNode(pdDoc, "END");
         //generate rejected node
         ActivityDefinition actDefRejected = pd.getActivity("RETURN_REJECTED");
         ActivityDefNode node = new ActivityDefNodeRejected();
         node.initialize();
         node.setActivityDef(actDefRejected);
         pdDoc.addObjectAtTail(node);
         //connect rejected node with end node
         Transition tran = pd.getTransition("RETURN_REJECTED", "END");
         TransitionLink link = pdDoc.newLink(node.getOutputPort(), endNode.getInputPort());
         link.setTransition(tran);
         m_rejectedNodeInserted = true;
         m_insertingApprovedOrRejectNode = false;
     }

     void removeApprovedNode(ProcessDefDoc pdDoc, ProcessDefinition pd){
         if (!m_approvedNodeInserted)
             return;
         ActivityDefNode node = getActivityDefNode(pdDoc, "RETURN_APPROVED");
         JGoPort fromPort = node.getInputPort();
         JGoPort toPort = node.getOutputPort();
         // Links on both ports are removed before the node itself, so each link goes through the
         // link-removed path. The activity is removed from pd through the node-removed callback.
         fromPort.removeAllLinks();
         toPort.removeAllLinks();
         pdDoc.removeObject(node);
         m_approvedNodeInserted = false;
     }
     
     void removeRejectedNode(ProcessDefDoc pdDoc, ProcessDefinition pd){
         if (!m_rejectedNodeInserted)
             return;
         ActivityDefNode node = getActivityDefNode(pdDoc, "RETURN_REJECTED");
         JGoPort fromPort = node.getInputPort();
         JGoPort toPort = node.getOutputPort();
         fromPort.removeAllLinks();
         toPort.removeAllLinks();
         pdDoc.removeObject(node);
         m_rejectedNodeInserted = false;
     }

     void setWfDefModified(boolean wfDefModified) {
        // Changes only on a transition, so the save button is toggled once per state change.
        if (m_isWfDefModified==wfDefModified)
            return;
        m_isWfDefModified = wfDefModified;
        m_applet.setEnableSaveButton(wfDefModified);
     }
     
     boolean isWfDefModified(){
        return m_isWfDefModified;
     }
     
     synchronized void updateActivityDef(ActivityDefNode actDefNode, ProcessDefinition pd, ActivityDefinition oldActDef, ActivityDefinition newActDef){
         // A definition without an id was never added to pd, so it is added now and the links take
         // the new id.
         if (oldActDef.getId()==null || oldActDef.getId().trim().equals("")) { 
             
             pd.addActivity(newActDef);
             updateTransitionsFromNode(actDefNode);
         }   else {
             String oldActId = oldActDef.getId().trim();
             String newActId = newActDef.getId().trim();
             // When the id changes, the activity is replaced under its new id, and every link
             // touching the node is repointed, because transitions refer to activities by id.
             if (!oldActId.equals(newActId)) {
                 pd.removeActivity(oldActId);
                 pd.addActivity(newActDef);
                 updateTransitionsFromNode(actDefNode);
             }   else{
                 // With the same id, the definition is updated in place and the transitions stay
                 // valid.
                 pd.updateActivity(newActDef);
             }
         }
     }
     
     /**
      * Rewrites the endpoints of every attached transition to the node's current activity id:
      * incoming links as the target, outgoing links as the source.
      */
     void updateTransitionsFromNode(ActivityDefNode actDefNode){
         ActivityDefinition actDef = actDefNode.getActivityDef();
         String actId = actDef.getId();
         
         //incoming links
         NodePort inputPort; 
         Collection inTotalLinks;
         inputPort = (NodePort)actDefNode.getInputPort();
         if (inputPort!=null){
             inTotalLinks = inputPort.getTotalLinks();
             
             Iterator i = inTotalLinks.iterator();
             while (i.hasNext()) {
                 TransitionLink tLink =  (TransitionLink)i.next();
                 Transition t = tLink.getTransition();
                 t.setToActivity(actId);
             }
         }
         
         //outgoing links
         NodePort outPort;
         Collection outTotalLinks;
         outPort = (NodePort)actDefNode.getOutputPort();
         if (outPort!=null){
             outTotalLinks = outPort.getTotalLinks();
             
             Iterator i = outTotalLinks.iterator();
             while (i.hasNext()) {
                 TransitionLink tLink =  (TransitionLink)i.next();
                 Transition t = tLink.getTransition();
                 t.setFromActivity(actId);
             }
         }
         
         //loop links
         if (actDefNode instanceof ActivityDefNodeLoop){
             // The loop port carries only LOOP_BEGIN, which leaves the loop, and LOOP_END, which
             // returns to it; any other type is rejected.
             EllipsePort loopPort = (EllipsePort)actDefNode.getLoopPort();
             Collection loopTransitionLinks = loopPort.getTotalLinks();
             for (Iterator i = loopTransitionLinks.iterator(); i.hasNext();) {
                 TransitionLink tLink = (TransitionLink) i.next();
                 Transition t = tLink.getTransition();
                 String tType = t.getTransitionType();
                 if (tType.equalsIgnoreCase("LOOP_BEGIN")) {
                     t.setFromActivity(actId);
                 }
                 else if (tType.equalsIgnoreCase("LOOP_END")) { 
                     t.setToActivity(actId);
                 }
                 else {
                     throw new RuntimeException("Illegal type of transition");
                 }
             }
         }
     }
     
     /**
      * This method removes all relevant data definitions from PD and then set a 
      * collection of new relevant data definitions to PD.    
      * 
      * @param pd the process definitions
      * @param relData the collection of relevant data definitions
      */
     void setRelDataToPD(ProcessDefinition pd, Collection relData) {
         if (relData==null)
             return;
         // A null collection leaves the existing relevant data in place; an empty collection
         // clears it all.
         pd.clearRelevantData();
         for (Iterator i=relData.iterator(); i.hasNext();){
      	   RelevantDataDefinition rd = (RelevantDataDefinition) i.next();
      	   pd.addRelevantData(rd);
         }
      }


    /**
     * This method sets the given data to the first and the only input parameter of the given activity definition.
     * The first and only input parameter is for the entity input data.
     * 
     * If the given data is null or is a empty string, the input parameters are cleared first.
     * The given data can be relevant data id or an expression script. 
     * 
     * @param data the entity input data of the activity definition
     * @param actDef the activity definition
     */
    void setEntityInputParamToActivityDef(String data, ActivityDefinition actDef){
         if (data==null || data.equals("")){
             actDef.clearInputParameters();
         }
         Parameter param=null;
        // A value naming relevant data in the applet's process definition becomes a direct
        // reference; anything else, including null or empty, is stored as an expression. Either
        // way it replaces all input parameters with the single Entity parameter.
        if(AppletUtil.isRelDataId(AppletUtil.getPD(), data) )
            param = Parameter.createInputParameter("Entity", null, "DirecoryObject", null, data, false, false);
        else
            param = Parameter.createExpressionInputParameter("Entity", null, "DirecoryObject", null, data, false, false);
        actDef.clearInputParameters();
        actDef.addInputParameter(param);
     }
}
