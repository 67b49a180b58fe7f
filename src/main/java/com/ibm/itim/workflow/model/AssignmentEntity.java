/*
 * Wraps one workflow Assignment and performs work-item operations on it (complete, delegate, lock,
 * unlock, defer, and reading owners, activity and input parameters) through a ProcessManager EJB.
 * Each operation gets a fresh bean from getProcessManager, makes one or two remote calls, and
 * removes the bean in a finally block, where removal failures are only logged. Checked exceptions
 * from the remote, model and work-item layers are logged at DEBUG_MIN and rethrown as
 * WorkflowException with a message id and tokens. The only instance state is the assignment, set
 * by the constructor or setValueObject and read for its id and other fields.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.engine.WorkItemManagerException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Model entity class for an assignment (work item).
 */
public class AssignmentEntity {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$__TRC;

    /**
     * Logging setup
     */
    private static final String CLASS_NAME = AssignmentEntity.class.getName();
    /**
     * Every catch block in the class logs through this logger. Static code and bean-removal
     * failures pass CLASS_NAME as the source, and instance failures pass this.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AssignmentEntity.class);

	/**
	 * There is no null check, so every instance method except getValueObject fails with a
	 * NullPointerException when this is null.
	 */
	private Assignment assignment;

	public AssignmentEntity(Assignment assignment) {
		super();
		// The constructor uses the setter, so building an entity and replacing its assignment
		// later store the value the same way.
		setValueObject(assignment);

	}

	/**
	 * Complete an activity with a default activity result for the
	 * provided user.
	 * 
	 * @param user the user who completes the activity
	 * @throws WorkflowException 
	 */
	public void complete(DistinguishedName user) throws WorkflowException {
		// Uses a newly constructed ActivityResult, so the status, summary, description and detail
		// from its no-argument constructor are what get recorded.
		complete(user, new ActivityResult());
	}

	/**
	 * Complete an activity with the input activity result for the
	 * provided user.
	 * 
	 * @param user the user who completes the activity
	 * @param result
	 * @throws WorkflowException 
	 */
	public void complete(DistinguishedName user, ActivityResult result) throws WorkflowException {
		// Starts as null so the finally block can tell whether a bean was created; if
		// getProcessManager throws, there is nothing to remove.
		ProcessManager pManager = null;
		try {
			pManager = getProcessManager();

			// The completing user goes to the server as a WorkflowRequester built from the code
			// "U" and the given DN.
			WorkflowRequester participant =
				new WorkflowRequester("U", user);

			// Copies the four fields of the caller's result into the server-side ProcessResult. A
			// null result fails here, after the bean exists, and the finally block still removes
			// it.
			ProcessResult pResult =
				new ProcessResult(
					result.getStatus(),
					result.getSummary(),
					result.getDescription(),
					result.getDetail());

			WorkItemInfo workItemInfo = null;
			// An assignment that is already a WorkItemInfo, such as one obtained through
			// getAssignment, is sent as is with no extra fetch.
			if (assignment instanceof WorkItemInfo) {
				workItemInfo = (WorkItemInfo) assignment;
			} else {
			    long assignmentId = assignment.getId();
				// Looks up the persisted work item by id, so fields not copied below keep their
				// stored values.
				workItemInfo = pManager.getWorkItem(assignmentId);
                // A null lookup means nothing is stored under this id. A blank WorkItemInfo is
                // then built and filled entirely from the assignment.
                if (workItemInfo == null) {
                    workItemInfo = new WorkItemInfo();                    
                }
				// complete a non-persistent work item using passed in assignment object data
				workItemInfo.setActivityDesignId(assignment.getActivityDesignId());
				workItemInfo.setActivityId(assignment.getActivityId());
				workItemInfo.setActivitySubType(assignment.getActivitySubType());
				workItemInfo.setActivityType(assignment.getActivityType());
				workItemInfo.setDescription(assignment.getDescription());
				workItemInfo.setDueDate(assignment.getDueDate());
				// The id is set explicitly because a blank WorkItemInfo would not carry it.
				workItemInfo.setId(assignmentId);
				workItemInfo.setIsLocked(assignment.isLocked());
				workItemInfo.setLockOwner(assignment.getLockOwner());
				workItemInfo.setParticipant(assignment.getActivityParticipant());
				workItemInfo.setProcessDesignId(assignment.getProcessDesignId());
				workItemInfo.setProcessId(assignment.getProcessId());
				workItemInfo.setRequestee(assignment.getRequestee());
				workItemInfo.setRequester(assignment.getRequester());
				workItemInfo.setSubject(assignment.getSubject());
				workItemInfo.setTimeCreated(assignment.getTimeCreated());
			}

			// Completion is the single state-changing call. Everything before it only prepares
			// arguments.
			pManager.completeManualActivity(participant, workItemInfo, pResult);
		} catch (RemoteException e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				this,
				"complete",
				e,
				"complete assignment failed.");
			// StandardExceptionParameters pulls a message id and tokens out of the RemoteException
			// so the WorkflowException carries a displayable message.
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
		} finally {
			// always remove the process manager bean after use
			if (pManager != null) {
				try {
					// Removal errors are logged and swallowed so they never replace the exception
					// or normal return of the main call.
					pManager.remove();
				} catch (RemoteException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "complete", e);
				} catch (javax.ejb.RemoveException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "complete", e);
				}
			}
		}        
	}
	
	/**
	 *  Delegate a task to a person.
	 * @param personDN
	 * @param currentPersonDN
	 * @throws WorkflowException
	 */
	public void delegate(DistinguishedName personDN, DistinguishedName currentPersonDN) throws WorkflowException {   
	    // The id is read before the bean is created. Both DNs go to the server unchanged, unlike
	    // lock, which first converts a system-user DN to its owner's person DN.
	    long workitemId = assignment.getId();
	    ProcessManager pManager = null;
	    try {
	        pManager = getProcessManager();
	        pManager.delegateWorkItem(workitemId, personDN, currentPersonDN);
	    } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "delegate", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
	    } catch (WorkItemManagerException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "delegate", e);
			// Here a WorkItemManagerException is also converted through
			// StandardExceptionParameters, while the other methods take the message id and tokens
			// straight from it.
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
	    } finally {
	        if (pManager != null) {
	            try {
	                pManager.remove();
	            } catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "delegate", e);
	            } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "delegate", e);
	            }
	        }
	    }	    
	}

	/**
	 * 
	 * Get all potential owners of the assignment 
	 *
	 * @return a Collection of DistinguishedNames of the persons who own this assignment,
	 *         or null if there are none
	 * @throws WorkflowException
	 */
	public Collection getPotentialOwners() throws WorkflowException {
	    long id = assignment.getId();
	    // Stays null when the server reports no owners, so callers get null rather than an empty
	    // collection, as the Javadoc states.
	    Set personDNList = null;
	    ProcessManager pManager = null;
	    try {
	    	pManager = getProcessManager();
	    	// The server returns system-user DNs. Each one is mapped below to the DN of the person
	    	// who owns that account.
	    	Collection userDNList = pManager.getOwners(id);
	    	if(userDNList.size() > 0){
	    		// A HashSet is sized to the number of accounts, but duplicates collapse. For
	    		// example, accounts A and B both owned by person P yield the one-element set {P}.
	    		personDNList = new HashSet(userDNList.size());
	    		// Convert to the owner's PersonDN
	    		Iterator ite = userDNList.iterator();
	    		while (ite.hasNext())
	    		{
			    	DistinguishedName systemUserDN = (DistinguishedName)ite.next();
			        // Makes one directory lookup per owner account. Any failure aborts the whole
			        // call with a WorkflowException, and no partial set is returned.
			        SystemUserEntity systemUserEntity = ModelObjectHelper.getSystemUser(systemUserDN);
			        PersonEntity personEntity = systemUserEntity.getOwner();
		        	DistinguishedName personDN = personEntity.getDistinguishedName();			        	
		        	personDNList.add(personDN);
	    		}
	    	}
	    	// Returning from inside try still runs the finally block, so the bean is removed
	    	// before the caller receives the set.
	    	return personDNList;
	    } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getPotentialOwners", e, "get potential owners failed: A remote exception occured.");
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(
                    sep.getMessageId(),
                    sep.getTokens(),
                    e);	       
	    } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getPotentialOwners", e, "get potential owners failed: A ModelCommunicationException occured.");
            // Model exceptions already carry a message id and tokens, so they are passed on
            // directly without StandardExceptionParameters.
            throw new WorkflowException(e.getMessageId(), e.getTokens(), e);	    
	    } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getPotentialOwners", e, "get potential owners failed: A ObjectNotFoundException occured.");
            throw new WorkflowException(e.getMessageId(), e.getTokens(), e);	    
	    } catch (ModelIntegrityException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getPotentialOwners", e, "get potential owners failed: A ModelIntegrityException occured.");
            throw new WorkflowException(e.getMessageId(), e.getTokens(), e);	    
	    } catch (WorkItemManagerException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getPotentialOwners", e, "get potential owners failed: A WorkItemManagerException occured.");
            throw new WorkflowException(e.getMessageId(), e.getTokens(), e);
	    } finally {
	        if (pManager != null) {
	            try {
	                pManager.remove();
	            } catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPotentialOwners", e);
	            } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPotentialOwners", e);
	            }
	        }
	    }	        	    
	}
	
	/**
	 * Lock the assignment for the provided user
	 * 
	 * @param userDN the user for which to lock
	 * @throws WorkflowException 
	 */
	public void lock(DistinguishedName userDN) throws WorkflowException {
	    long workitemId = assignment.getId();
	    ProcessManager pManager = null;
	    try {
	        pManager = getProcessManager();
	        
	        // The userDN passed to the process manager should be in the owner's PersonDN format
	        SystemUserEntity systemUserEntity = ModelObjectHelper.getSystemUser(userDN);
	        PersonEntity personEntity = systemUserEntity.getOwner();
        	DistinguishedName personDN = personEntity.getDistinguishedName();    	 
	        // Locks by work-item id for the resolved person, not for the system-user DN the caller
	        // supplied.
	        pManager.lockWorkItem(workitemId, personDN);
	    } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "lock", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
	    } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "lock", e);
			throw new WorkflowException(e.getMessageId(), e.getTokens(), e);
	    } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "lock", e);
			throw new WorkflowException(e.getMessageId(), e.getTokens(), e);
	    } catch (ModelIntegrityException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "lock", e);
			throw new WorkflowException(e.getMessageId(), e.getTokens(), e);
	    } catch (WorkItemManagerException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "lock", e);
			throw new WorkflowException(e.getMessageId(), e.getTokens(), e);
	    } finally {
	        if (pManager != null) {
	            try {
	                pManager.remove();
	            } catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lock", e);
	            } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lock", e);
	            }
	        }
	    }	 
	}
	
	/**
	 * Unlock the assignment for the provided person.
	 * 
	 * @param personDN the person for which to unlock
	 * @throws WorkflowException 
	 */
	public void unlock(DistinguishedName personDN) throws WorkflowException {
	    long workitemId = assignment.getId();
	    ProcessManager pManager = null;
	    try {
	        pManager = getProcessManager();
	
	        // The DN is passed without conversion, so callers must supply a person DN here even
	        // though lock accepts a system-user DN.
	        pManager.unlockWorkItem(workitemId, personDN);
	    } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "unlock", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
	    } catch (WorkItemManagerException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "unlock", e);
			throw new WorkflowException(e.getMessageId(), e.getTokens(), e);
	    } finally {
	        if (pManager != null) {
	            try {
	                pManager.remove();
	            } catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "unlock", e);
	            } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "unlock", e);
	            }
	        }
	    }	 
	}
	
	/**
	 * Defer the assignment by the deferralDays provided.
	 * 
	 * @param deferralDays
	 * @throws WorkflowException 
	 */
	public void defer(int deferralDays) throws WorkflowException {
	    long workitemId = assignment.getId();
	    ProcessManager pManager = null;	    
	    try {
	        pManager = getProcessManager();
	        // deferralDays is forwarded as given, and any range checking is left to the server.
	        // The catch order below has no effect because the two exception types are handled the
	        // same way.
	        pManager.defer(workitemId, deferralDays);
	    } catch (WorkItemManagerException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "defer", e);
			throw new WorkflowException(
				e.getMessageId(),
				e.getTokens(),
				e);
		} catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "defer", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
		} finally {
            // always remove the process manager bean after use
            if (pManager != null) {
                try {
                    pManager.remove();
                } catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "defer", e);
     	        } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "defer", e);
     	        }
            }
        }  
	}
	
	/**
	 * Get an assignment by id
	 * 
	 * @param assignmentId the id to get the assignment by
	 * @return an instance of AssignmentEntity which matches the assignmentId, or null if there is no assignment with this id
	 * @throws WorkflowException 
	 */
	public static AssignmentEntity getAssignment(long assignmentId)
		throws WorkflowException {
	    // This method is static, so an assignment can be loaded by id without an existing entity.
	    ProcessManager pManager = null;
		try {
			pManager = getProcessManager();

			// The server returns a WorkItemInfo. Storing it as the entity's assignment lets later
			// complete and getInputParameters calls use it directly instead of fetching again.
			Assignment assignment = pManager.getWorkItem(assignmentId);

			// A null return means no work item has this id. The finally block still removes the
			// bean on this early return.
			if (assignment == null)
				return null;

			AssignmentEntity assignmentEntity =
				new AssignmentEntity(assignment);
			return assignmentEntity;
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignment", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
		} finally {
        	// always remove the process manager bean after use
        	if (pManager != null) {
        	    try {
        	        pManager.remove();
        	    } catch (RemoteException e) {
        	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignment", e);
        	    } catch (RemoveException e) {
        	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignment", e);
        	    }
        	}
		}        
	}
	
    /**
     * Get the activity definition object associated with this assignment
     * 
     * @return  The activity entity for this assignment
     */
    public ActivityEntity getActivity() throws WorkflowException {
        ActivityEntity aEntity = null;
        ProcessManager pManager = null;
        try {
            pManager = getProcessManager();
            
            // The activity is looked up by the assignment's activity id, not by the work-item id.
            long activityId = assignment.getActivityId();
            Activity activity = pManager.getActivityInfo(activityId);
            
            // With no activity definition, null is returned and the finally block still releases
            // the bean.
            if (activity == null) {
                return null;
            }
            
            aEntity = new ActivityEntity(activity);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getActivity", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);
        } finally {
            // always remove the process manager bean after use
            if (pManager != null) {
                try {
                    pManager.remove();
                } catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivity", e);
                } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivity", e);
                }
            }
        }
        // aEntity is returned only after the finally block has removed the bean.
        return aEntity;
    }

    /**
     * Get the process input parameter attributes associated with this assignment
     * 
     * @return  The input parameters for this assignment
     */
    public List getInputParameters() throws WorkflowException {
		// Answers from the held object without any server call or bean creation, so the parameters
		// are the ones captured when it was loaded.
		if (assignment instanceof WorkItemInfo) {
			return ((WorkItemInfo) assignment).getInputParameters();
        } else {
            ProcessManager pManager = null;
            try {
				pManager = getProcessManager();
				
				long assignmentId = assignment.getId();
				WorkItemInfo workItemInfo = pManager.getWorkItem(assignmentId);
				// If no stored work item matches, control falls through to the null return at the
				// end of the method.
				if (workItemInfo != null) {
				    return workItemInfo.getInputParameters();
				}
        	} catch (RemoteException re) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getInputParameters()", re);
				StandardExceptionParameters sep = new StandardExceptionParameters(re);
				throw new WorkflowException(
				    sep.getMessageId(),
					sep.getTokens(),
					re);
			} finally {
				// always remove the process manager bean after use
				if (pManager != null) {
				    try {
				        pManager.remove();
				    } catch (RemoteException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getInputParameters", e);
				    } catch (RemoveException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getInputParameters", e);
				    }
				}
			}
        }
        // Reached only when the assignment is not a WorkItemInfo and the server has no work item
        // with its id.
        return null;
    }   
    
	public Assignment getValueObject() {
		// Returns the held reference itself, so changes the caller makes to it show up in later
		// operations on this entity.
		return assignment;
	}

	public void setValueObject(Assignment assignment) {
		// Replacing the assignment changes the id and fields used by every later call, including
		// which branch complete and getInputParameters take.
		this.assignment = assignment;
	}

	/**
	 * Get a remote reference to the ProcessManager interface
	 * 
	 * @return a ProcessManager
	 * @throws WorkflowException 
	 */
	static private ProcessManager getProcessManager() throws WorkflowException {
		try {
			// The home is looked up by this JNDI name on every call and is not cached here, so
			// each operation pays for one lookup and one create.
			ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.
			getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
			// create() yields a new bean on each call. The caller owns it and must call remove(),
			// which every method here does in a finally block.
			ProcessManager pManager = processManagerHome.create();
			return pManager;
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
			// Naming, creation and remote failures are all turned into a WorkflowException with
			// the same StandardExceptionParameters mapping, so callers see one exception type.
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);		
		} catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);	
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new WorkflowException(
				sep.getMessageId(),
				sep.getTokens(),
				e);	
		}
	}
}
