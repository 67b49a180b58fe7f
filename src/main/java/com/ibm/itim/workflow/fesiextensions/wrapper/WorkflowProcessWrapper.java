package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.log.PDLogger;

import FESI.jslib.JSException;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.fesiextensions.CustomJSException;
import com.ibm.itim.fesiextensions.wrapper.ObjectWrapper;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerBean;
import com.ibm.itim.workflow.engine.AssertionFailure;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ProcessInfo;

import java.util.Date;

import javax.ejb.EJBException;

/**
 * This class extends WorkflowObjectWrapper and adds additional methods to allow
 * for manipulating workflow process information that is associated with the
 * process on which the service is running.  This class also holds information
 * more readily available to the script.
 */
public class WorkflowProcessWrapper extends WorkflowObjectWrapper {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$__TRC;

  public String id      = "0";
  
  private long processId = 0;
  public String name    = null;
  public String description = null;
  public String type    = null;
  
  private String requestorId = null;
  public String requestorType = null;
  public String requestorName = null;
  public String requestorDN = null;
  
  public String requesteeName = null;
  public String requesteeDN = null;
  
  public String comment = null;
  public String subject = null;
  
  public String parentId = "0";
  public String state = null;
  
  public Date started = null;
  public Date completed = null;
  public Date scheduled = null;
  
  public String resultSummary = null;
  public String resultDetail = null;
  
  // constants for determining approval status
  public final String APPROVED = "AA";
  public final String REJECTED = "AR";
  public final String SUBMITTED = "RS";
  public final String PARTICIPANT_RESOLVE_FAILED = "PF";
  public final String SUCCESS = "SS";
  public final String TIMEOUT = "ST";
  public final String FAILED = "SF";
  public final String WARNING = "SW";
  public final String PENDING = "PE";
  public final String ESCALATED = "ES";

  // prefix appear before process state
  public final String STATE_PREFIX = "processState.";


  /**
   * Creates an instance of this class.
   * 
   * @param process the workflow process wrapped by this object.
   */
  public WorkflowProcessWrapper(WorkflowProcess process) {
    super(process);
    initialize();
  }
  
  /**
   * Creates an instance of this class. An instance created by this
   * constructor extends the ProcessWrapper with additional information
   * that is available at the time of script execution.
   * 
   * @param process the workflow process wrapped by this object.
   * @param wfContext the workflow runtime context in which the process is being run.
   */
  public WorkflowProcessWrapper(WorkflowProcess process, WorkflowScriptingRuntimeContext wfContext) {
    super(process, wfContext);
    initialize();
  }
    
  
  /**
   * Gets the parent process of this process.
   * 
   * @return a WorkflowProcessWrapper object for the
   * parent process; or null if this process does not have
   * a parent.
   */
  public WorkflowProcessWrapper getParent() throws JSException { 
     	WorkflowProcess procParent = null;
        WorkflowProcessWrapper retProcParent=null;
        final WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
        // Only the running process reads its parent from the runtime context; any other process
        // looks its parent up by parent id through the process manager.
        if (isCurrentWorkflowProcess() && wfContext != null) {
           try {
              procParent = wfContext.getParentProcess();            
           } catch (AssertionFailure e) {
           // an assertion failure leaves the parent unset
           } catch (Throwable e) {
              throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
        } 
      } else {   
      // This path is reached only when the process is not the current one or there is no runtime
      // context.
      final WorkflowProcess tempProc = (WorkflowProcess)getJavaObject();
      if(tempProc != null) {
        final ProcessManagerBean pmb = new ProcessManagerBean();
        try {
        	procParent = pmb.getProcessInfo(tempProc.getParentProcessId());
        } catch (EJBException e) {
           // process not found, so return null
           Exception causedBy = e.getCausedByException();
           // Only a missing entity counts as "no parent" and yields null; any other EJB failure,
           // including one with no cause, is raised to the script as an error.
           if ((causedBy == null) || (!(causedBy instanceof MissingEntity))){
              throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
           }
        }catch(Throwable e) {
           throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
        }
      }
     
    }
    // The parent wrapper is built without the runtime context, so on it the setters throw and
    // result fields come from the stored process.
    if (procParent != null) {
      retProcParent = new WorkflowProcessWrapper(procParent);
    }
    return retProcParent;
   }

    
    /**
   * Returns the name of the requestor of the root process for this 
   * process instance hierarchy.
   * 
   * @return the name of the requestor of the root process.
   */
  public String getRootRequesterName() {
     String rootProcReqName = null;
     WorkflowProcess rootProc = null;
     final WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
     if (wfContext != null) {
       rootProc = wfContext.getRootProcess();
       if (rootProc != null) {
          rootProcReqName = rootProc.getRequesterName();
      }
   }
   return rootProcReqName;
  }

  
  /**
   * Gets a child activity of this process.
   * 
   * @param id the name of the activity to locate.
   * @return the ActivityWrapper for the specified activity,
   * or null if not found.
   */
  public ActivityWrapper getActivity(String id) throws JSException {
       ActivityWrapper activityWrapper = null;
       ProcessManagerBean pmb = new ProcessManagerBean();
       try {
          // Activities are looked up by the processId cached at construction, not by re-reading
          // the wrapped process.
          Activity activity = pmb.getActivity (this.processId, id);
       if (activity != null) { 
         activityWrapper = new ActivityWrapper(activity, getWorkflowScriptingRuntimeContext());
      }
   } catch (EJBException e) {
       // process not found, so return null
       Exception causedBy = e.getCausedByException();
       // A missing entity means no such activity and yields null; other EJB failures become script
       // errors.
       if ((causedBy == null) || (!(causedBy instanceof MissingEntity))){
          throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
      }
   }catch(Throwable e) {
       throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
   }
   return activityWrapper;
  }


  /**
   * Gets process requestor id.
   * 
   * @return requestor id or null if not found
   */
  public String getRequestorId() throws JSException {
       // The id is resolved lazily and cached in requestorId, so the directory lookup runs only
       // when the requester gave no id; a failed lookup leaves it null and it is retried on the
       // next call.
       if( requestorId == null  &&  requestorType != null ) 
       {      
      // Type "U" resolves the id from the eruid attribute of the entry at requestorDN; type "S"
      // uses the parent activity id instead; other types keep null.
      if( requestorType.equalsIgnoreCase( "U" ) && requestorDN != null) 
      {
		  try {
			SystemUserSearch systemUserSearch = new SystemUserSearch();
			final SystemUserEntity user = systemUserSearch.lookup (new DistinguishedName(requestorDN));
			final DirectoryObject dObj = user.getDirectoryObject();
			if (dObj != null) {
				final AttributeValue val = dObj.getAttribute("eruid");
				if (val != null) {
					this.requestorId = val.getString();
				} else {
					SystemLog.getInstance().logWarning(this, new StringBuffer("[getRequestorId] Unable to set id of the ")
							.append("participant; value of ").append("eruid").append(" attribute is null.").toString());
				}
			} else {
				SystemLog.getInstance().logWarning(this, new StringBuffer("[getRequestorId] Unable to set id of the ")
						.append("participant; value of the directoryObject is null.").toString());
			}
		} catch (ModelCommunicationException mce) {
  	// A communication failure is raised to the script, while a missing entry is only logged and
  	// the method returns null.
  	throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{mce.getMessage()});
	} catch (ObjectNotFoundException onfe) {
		SystemLog.getInstance().logWarning(this, new StringBuffer("[getRequestorId] Unable to set id of the ")
				.append("participant; failed to retrieve value of ").append("eruid").append(" attribute from requestorDN.")
				.toString(), onfe);
	}catch(Throwable e) {
  	   throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
}
      	    
		} else if( requestorType.equalsIgnoreCase( "S" )){
			// The parent activity id is used only when the wrapped object is a ProcessInfo;
			// otherwise the id stays null.
			if(this.getJavaObject() instanceof ProcessInfo){
      			this.requestorId = Long.toString(( ( ProcessInfo ) this.getJavaObject() ).getParentActivityId());
      		}
		}
     }
      	return requestorId;
  }


   /**
    * Gets a child activity of this process.
    * 
    * @param id the name of the activity to locate.
    * @param index the iteration number of the activity to locate.
    * @return the ActivityWrapper for the specified activity,
    * or null if not found.
   */
  public ActivityWrapper getActivity(String id, int index) throws JSException {
     ActivityWrapper activityWrapper = null;
     ProcessManagerBean pmb = new ProcessManagerBean();
     try {
       // The index picks one iteration of an activity that ran more than once; a missing one gives
       // null as in the single-argument form.
       Activity activity = pmb.getActivity (this.processId, id, index);
       if (activity != null) { 
         activityWrapper = new ActivityWrapper(activity, getWorkflowScriptingRuntimeContext());
      }
   } catch (EJBException e) {
       // process not found, so return null
       Exception causedBy = e.getCausedByException();
       if ((causedBy == null) || (!(causedBy instanceof MissingEntity))){
          throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
      }

   }catch(Throwable e) {
       throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.ERROR", new Object[]{e.getMessage()});
}

return activityWrapper;
}

  
  /**
   * Sets the requestee data for this process.
   * This method only works when this WorkflowProcess is
   * the WorkflowProcess of the current running process.
   * 
   * @param requesteeData the requestee data to set.
   */
  public void setRequesteeData(Object requesteeData) throws JSException {
     // The setters write through the runtime context, which belongs only to the running process;
     // on any other wrapper they throw instead of silently doing nothing.
     if (! isCurrentWorkflowProcess()) {
      throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.INVALID_WORKFLOW_PROCESS", new Object[]{"setRequesteeData(requesteeData)"});
      }
      final WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
      if (wfContext != null) {
       // Script callers may pass wrapped objects; the context expects the underlying Java object.
       if ((requesteeData != null) && (requesteeData instanceof ObjectWrapper)) {
          requesteeData = ((ObjectWrapper)requesteeData).getJavaObject();
       }
      wfContext.setRequesteeData(requesteeData);
      // Requestee DN and name are read back from the context's process after the set, because the
      // context derives them from the data; the wrapped process and the public fields are then
      // synced so the script sees the new values.
      WorkflowProcess wfProc = wfContext.getProcess();
      if (wfProc != null) {
          DistinguishedName rDN = wfProc.getRequesteeDN();
          WorkflowProcess javaObj = (WorkflowProcess)getJavaObject(); 
          if(javaObj != null) {
             javaObj.setRequesteeDN(rDN);
          } 
          // A null DN clears requesteeDN rather than keeping the old value.
          if (rDN == null) {
             this.requesteeDN = null;
         } else {
             this.requesteeDN = rDN.getAsString();
         }
          String rName = wfProc.getRequesteeName();
          if(javaObj != null) {
             javaObj.setRequesteeName(rName);
         } 
          this.requesteeName = rName;
      }
   }
}
  


  /**
   * Sets the subject data for this process.
   * This method only works when this WorkflowProcess is
   * the WorkflowProcess of the current running process.
   * 
   * If @param subjectData is an instance of ObjectWrapper,
   * the method passes the wrapped Java object to the method.
   * 
   * @param subjectData the subject data to set.
   */
  public void setSubjectData(Object subjectData) throws JSException{
     if (! isCurrentWorkflowProcess()) {
      throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.INVALID_WORKFLOW_PROCESS", new Object[]{"setSubjectData(subjectData)"});
  }
  final WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
   if (wfContext != null) {
    if ((subjectData != null) && (subjectData instanceof ObjectWrapper)) {
       subjectData = ((ObjectWrapper)subjectData).getJavaObject();
   }
   wfContext.setSubjectData(subjectData);
   // The subject is re-read from the context's process so the wrapped process and the subject
   // field match what the context computed from subjectData.
   WorkflowProcess wfProc = wfContext.getProcess();
   if (wfProc != null) {
       String sub = wfProc.getSubject();
       WorkflowProcess javaObj = (WorkflowProcess)getJavaObject(); 
       if (javaObj != null) {
          javaObj.setSubject(sub);
      }
       this.subject = sub;
   }
}
}

  /**
   * Audits an event for this process.
   *
   * <p>The string form of <i><code>event</code></i> (or of the Java object
   * it wraps) is recorded as the new data of the audit record.  A null
   * <i><code>event</code></i> is not audited.
   * 
   * @param event the event object to be audited.
  */
  public void auditEvent(Object event) {
     ProcessManagerBean pmb = new ProcessManagerBean();
     DataEventAuditInfo auditInfo = new DataEventAuditInfo();
     
     // get a new ID for the audit record
     KeyManager km = KeyManager.getInstance();
     // Without a key manager the audit record goes out with no new id.
     if( km != null ) 
      auditInfo.setId(km.getNewId());
       
       
     // Every record written here uses event type "IF" and is tied to the cached processId.
     auditInfo.setEventType("IF");
     auditInfo.setProcessID(this.processId);
     // A null event writes nothing; a wrapped event is unwrapped first so its Java object's string
     // form is recorded.
     if(event != null) {
        if(event instanceof ObjectWrapper) {
           event = ((ObjectWrapper)event).getJavaObject();
       }
       auditInfo.setNewData(event.toString());
       
       pmb.auditEvent(auditInfo);
   }
}

  /**
   * Sets the result summary for this process.
   * This method only works when this WorkflowProcess is
   * the WorkflowProcess of the current running process.
   * @param summary the result summary to set.
  */
  public void setResult(String summary) throws JSException {
     if (! isCurrentWorkflowProcess()) {
          throw new CustomJSException(
             "com.ibm.itim.workflow.fesiextensions.INVALID_WORKFLOW_PROCESS", new Object[]{"setResult(summary)"});
      }
      final WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
      if (wfContext != null) {
       // The result goes to the context, the wrapped process and the public field, so later reads
       // by initialize or by the script agree.
       wfContext.setProcessResult(summary);
       WorkflowProcess javaObj = (WorkflowProcess)getJavaObject(); 
       if (javaObj != null) {
          javaObj.setResult(summary);
      }
       this.resultSummary = summary;
   }
}




/**
   * Sets the result attributes to reflect the results of
   * this process.
   * This method only works when this WorkflowProcess is
   * the WorkflowProcess of the current running process.
   * 
   * @param summary the result summary to set.
   * @param detail the result detail to set.
  */
  public void setResult(String summary, String detail) throws JSException {
     if (! isCurrentWorkflowProcess()) {
          throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.INVALID_WORKFLOW_PROCESS", new Object[]{"setResult(summary, detail)"});
      }
      WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
      if (wfContext != null) {
       // Summary and detail are set together; a null detail overwrites any earlier detail.
       wfContext.setProcessResult(summary);
       wfContext.setProcessResultDetail(detail);
       WorkflowProcess javaObj = (WorkflowProcess)getJavaObject(); 
       if (javaObj != null) {
          javaObj.setResult(summary);
          javaObj.setResultDetail(detail);
      }
       this.resultSummary = summary;
       this.resultDetail = detail;
   }
}


// Private methods      

  
/**
   * Does not allow to create the instance outside of the class.
  */
  private WorkflowProcessWrapper() {
   }
  
   /**
    * Initializes fields of the instance of this class.
   */
  private void initialize() {
     // Every field is filled from the wrapped process here; a null process leaves id and parentId
     // at "0" and the rest null, so later lookups run against process id 0.
     WorkflowProcess proc = (WorkflowProcess)this.getJavaObject();
     if (proc != null) {
       this.id = Long.toString(proc.getId());
       this.processId = proc.getId();
       this.name = proc.getName();
       this.description = proc.getDescription();
       this.type = proc.getProcessType();
    
       final ProcessParticipant requestor = proc.getRequester();
       if(requestor != null) {
          DistinguishedName requestorDNObject = requestor.getDistinguishedName();
          if (requestorDNObject != null) {
             this.requestorDN = requestorDNObject.getAsString();
         }
          this.requestorId = requestor.getId();
          this.requestorType = requestor.getType();
      }
      this.requestorName = proc.getRequesterName();
      this.requesteeName = proc.getRequesteeName();


      final DistinguishedName requesteeDNObject = proc.getRequesteeDN();
      if (requesteeDNObject != null) {
       this.requesteeDN = requesteeDNObject.getAsString();
   }

   this.comment = proc.getComment();
   this.subject = proc.getSubject();

   // A process with no parent still produces a string here, from whatever the parent process id
   // holds.
   this.parentId = Long.toString(proc.getParentProcessId());
   this.state = proc.getState();

   this.started = proc.getTimeStarted();
   this.completed = proc.getTimeCompleted();
   this.scheduled = proc.getTimeScheduled();
            
   // Inside the running process the result may have been set by a script but not yet stored on the
   // process, so the context's values are preferred; the process's own result is the fallback when
   // there is no context.
   if (isCurrentWorkflowProcess()) {
       final WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
       if (wfContext == null) {
          this.resultSummary = proc.getResult();
          this.resultDetail = proc.getResultDetail();
      }
      else {
          this.resultSummary = wfContext.getProcessResult();
          this.resultDetail = wfContext.getProcessResultDetail();
      }
} else {
   this.resultSummary = proc.getResult();
   this.resultDetail = proc.getResultDetail();
}
}
}     


  /**
   * Determines whether this workflow process is the current workflow process.
  *
   * @return true if this is the current workflow process.
  */
  private boolean isCurrentWorkflowProcess() {
         // Matching is by numeric process id only, so a separately loaded copy of the running
         // process also counts as current.
         boolean procMatch = false;
         final WorkflowScriptingRuntimeContext wfContext = getWorkflowScriptingRuntimeContext();
         if (wfContext != null) {
            final WorkflowProcess wfProc = wfContext.getProcess();
            if ((wfProc != null) && (this.processId == wfProc.getId())) {
               procMatch = true;
            }      
         }
         return procMatch;
}  
}
