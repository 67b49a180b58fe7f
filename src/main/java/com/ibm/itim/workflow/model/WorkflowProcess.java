package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.type.WorkflowState;

import java.util.Date;

/**
 * A model object holding persistent workflow process data
 */

public class WorkflowProcess extends ExecutionObject
{
  // Type of the process
  private String processType = null;
  // Requester (ITIM user) as a human participant
  private ProcessParticipant requester = null;
  // Used if the requester as a participant is not available, 
  // for example as the workflow engine requests the an account recertification
  private String requesterName = null;
  // The time when the process was submitted
  protected Date timeSubmitted = null;
  // The time when the execution should start
  private Date timeScheduled = null;
  // Optional comment set with the request
  private String comment = null;
  // Requestee (ITIM user) of the process (e.g., person whose account password will be changed)
  protected DistinguishedName requesteeDN = null;
  // Used if the requestee DN cannot be specified,
  // for example as an approval request is made for an account being created
  private String requesteeName = null;
  // Optional information identifying the subject of the process
  private String subject = null;
  // Optional information identifying the profile associated with the subject of the process
  private String subjectProfile = null;
  // Optional information identifying the service associated with the subject of the process
  private String subjectService = null;
  // DN of the ITIM tenant object in which this request has been made
  private DistinguishedName tenant = null;
  // Optional bit mask stating different instructions for the notification engine.
  private int notify = 0;
  // Process ID of the calling process.
  private long parentProcessId = 0;  

  // Notification bit mask constants
  public static final int NOTIFY_NONE = 0;
  public static final int NOTIFY_REQUESTER = 1;
  public static final int NOTIFY_REQUESTED_FOR = 2;
  /**
   * The masks combine by bitwise OR: NOTIFY_BOTH is 3, which is NOTIFY_REQUESTER (1) |
   * NOTIFY_REQUESTED_FOR (2).
   */
  public static final int NOTIFY_BOTH = 3;

  public String getProcessType()
  {
    return processType;
  }

  public ProcessParticipant getRequester()
  {
    return requester;
  }

  public String getRequesterName()
  {
    return requesterName;
  }
  
  public String getComment()
  {
    return comment;
  }

  public String getRequesteeName()
  {
    return requesteeName;
  }

  public String getSubject()
  {
    return subject;
  }

  public String getSubjectProfile()
  {
    return subjectProfile;
  }
  
  public String getSubjectService()
  {
    return subjectService;
  }
  
  public Date getTimeSubmitted()
  {
    return timeSubmitted;
  }
  
  public Date getTimeScheduled()
  {
    return timeScheduled;
  }

  public int getNotificationInstructions()
  {
    return notify;
  }

  public DistinguishedName getTenantDN()
  {
    return tenant;
  }

  public long getParentProcessId()
  {
    return parentProcessId;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * Stored unchecked, so bits beyond the two defined ones are kept as given.
   */
  public void setNotificationInstructions(int instructions)
  {
    notify = instructions;
  }

  public void setProcessType(String processType)
  {
    // Only a non-null code of exactly two characters is accepted. On rejection the previous type
    // is kept, and a fresh process has a null type until this succeeds.
    if (processType != null && processType.length() == 2) {
      this.processType = processType;
    } else {
      // The message joins the text and the value with no space, and a null value appears as
      // "null".
      throw new IllegalArgumentException("Illegal processType" + processType);
    }
  }

  public void setRequesteeName(String name)
  {
    requesteeName = name;
  }

  public void setRequester(ProcessParticipant requester)
  {
    this.requester = requester;
  }

  public void setRequesterName(String name)
  {
    requesterName = name;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public void setSubjectProfile(String subjectProfile)
  {
    this.subjectProfile = subjectProfile;
  }
  
  public void setSubjectService(String subjectService)
  {
    this.subjectService = subjectService;
  }
  
  public void setTenantDN(DistinguishedName tenantDN)
  {
    tenant = tenantDN;
  }

  public void setTimeSubmitted(Date timeSubmitted)
  {
    this.timeSubmitted = timeSubmitted;
  }
  
  public void setTimeScheduled(Date timeScheduled)
  {
    this.timeScheduled = timeScheduled;
  }

  public void setParentProcessId(long id)
  {
    parentProcessId = id;
  }    
  
  public void setRequesteeDN(DistinguishedName requesteeDN)
  {
    this.requesteeDN = requesteeDN;
  }

  public DistinguishedName getRequesteeDN()
  {
    return requesteeDN;    
  }
  
  /**
   * @return true if the process is in an open state or has not started yet
   */
  public boolean isAbortAllowed()
  {
    // Abort is allowed while WorkflowState reports the state as open, or before the process has
    // started. Requires a non-null state.
    String state = getState(); 
    return WorkflowState.isOpenState(state)
            ||
           state.equals(NOTSTARTED);
  }
  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("[");
    result.append(WorkflowProcess.class.getName());
    result.append(": ");
    // The output nests the ExecutionObject form, e.g. "[...WorkflowProcess: [...ExecutionObject:
    // id=5, ...], parentProcessId=0, ...".
    result.append(super.toString());
    result.append(", parentProcessId=");
    result.append(parentProcessId);
    result.append(", processType=");
    result.append(processType);
    result.append(", timeSubmitted=");
    result.append( (timeSubmitted==null ? "null" : timeSubmitted.toString()) );
    result.append(", timeScheduled=");
    result.append( (timeScheduled==null ? "null" : timeScheduled.toString()) );
    result.append(", subject=");
    result.append(subject);
    result.append(", subjectProfile=");
    result.append(subjectProfile);
    result.append(", subjectServicce=");
    result.append(subjectService);
    result.append(", requester=");
    // The requester prints in Participant's format and the DNs through getAsString; null fields
    // print as "null".
    result.append( (requester == null ? "null" : requester.toString()) );
    result.append(", requesterName=");
    result.append(requesterName);
    result.append(", requesteeDN=");
    result.append( (requesteeDN == null ? "null" : requesteeDN.getAsString()) );
    result.append(", requesteeName=");
    result.append(requesteeName);
    result.append(", tenant=");
    result.append( (tenant == null ? "null" : tenant.getAsString()));
    result.append(", notify=");
    result.append(notify);
    result.append(", comment=");
    result.append(comment);
    return result.toString();
  }

}
