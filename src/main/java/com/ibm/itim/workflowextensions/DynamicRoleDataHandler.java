/*
 * Turns each batch of person entities from the partitioning framework into role-enforcement
 * messages for one dynamic role, then queues them through a local message-sender bean.
 * handlePartition reads the persons' distinguished names in fixed-size chunks. It builds one
 * EnforceDynamicRole message per chunk, carrying the stored process, activity, role and
 * add/evaluate flags, and raises the activity lock once per message. All messages of a partition
 * go out together in a single send. The lifecycle callbacks only trace, and partitioning is never
 * asked to stop.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageSenderLocal;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public class DynamicRoleDataHandler
  implements IPartitionDataHandler
{
    public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$__TRC;
  private static final transient PDLogger trace = 
    JLogUtil.getTraceLogger(DynamicRoleDataHandler.class); 
  /**
   * Persons per message when policy is not evaluated; the smaller policy size below applies when
   * evaluatePolicy is set.
   */
  private static final int ENFORCEMENT_CHUNK_SIZE_NO_POLICY = 100;
  private static final int ENFORCEMENT_CHUNK_SIZE_POLICY = 25;
  private long processId = 0L;
  private long activityId = 0L;
  private DynamicRole roleInfo = null;
  private boolean evaluatePolicy = false;
  /**
   * Passed unchanged into every message; the public constructor always overwrites this default.
   */
  private boolean addRoleToUsers = true;

  /**
   * Callers outside the class must use the five-argument constructor, which sets every field.
   */
  private DynamicRoleDataHandler()
  {
  }

  public DynamicRoleDataHandler(long processId, long activityId, DynamicRole roleInfo, boolean addRoleToUsers, boolean evaluatePolicy)
  {
    this.processId = processId;
    this.activityId = activityId;
    this.roleInfo = roleInfo;
    this.evaluatePolicy = evaluatePolicy;
    this.addRoleToUsers = addRoleToUsers;
  }

  /**
   * Always true, so partitioning runs to the end of the data.
   */
  public boolean shouldPartitioningContinue()
    throws PartitionException
  {
    if (trace.isLoggable(Level.DEBUG_MAX)) {
      trace.entry(Level.DEBUG_MAX, this, "shouldPartitioningContinue"); trace.exit(Level.DEBUG_MAX, this, "shouldPartitioningContinue", true);
    }
    return true;
  }

  @SuppressWarnings({"unchecked"})
  public void handlePartition(Collection data)
    throws PartitionException
  {
    if (trace.isLoggable(Level.DEBUG_MAX)) {
      trace.entry(Level.DEBUG_MAX, this, "handlePartition", data);
    }

    // Context for the process and activity this handler was built with; its lock count is raised
    // once per message below.
    ExecutionContext ctx = new ExecutionContext(this.processId, this.activityId);

    // Example: 230 persons give chunks of 100, 100 and 30 (three messages) without policy, or nine
    // chunks of 25 plus one of 5 (ten messages) with policy.
    int messageChunkSize = ENFORCEMENT_CHUNK_SIZE_NO_POLICY;
    if (this.evaluatePolicy) {
      messageChunkSize = ENFORCEMENT_CHUNK_SIZE_POLICY;
    }
    ArrayList outgoingMessages = new ArrayList(10);
    int messageCount = 0;

    Iterator dataIt = data.iterator();
    while (dataIt.hasNext())
    {
      ArrayList userList = new ArrayList(messageChunkSize);

      // Fills one chunk until it holds messageChunkSize names or the iterator runs out, so only
      // the last chunk can be short; an empty collection builds no messages.
      for (int count = 0; (count < messageChunkSize) && (dataIt.hasNext()); ) {
        PersonEntity person = (PersonEntity)dataIt.next();
        // Each element must be a PersonEntity or the cast throws ClassCastException; only the
        // distinguished name goes into the message.
        userList.add(person.getDirectoryObject().getDistinguishedName());
        count++;
      }

      EnforceDynamicRole enforceRoleMsg = new EnforceDynamicRole(this.processId, this.activityId, this.roleInfo, userList, this.addRoleToUsers, this.evaluatePolicy);

      outgoingMessages.add(enforceRoleMsg);
      messageCount++;

      // The lock count ends equal to the number of messages built for this partition, and is
      // raised before any message is sent.
      ctx.incrementActivityLock();
    }

    // One send carries every message of the partition; it runs even when the list is empty.
    sendMessages(outgoingMessages);

    if (trace.isLoggable(Level.DEBUG_MID)) {
      StringBuffer sb = new StringBuffer("handlePartition received: ");
      sb.append(data.size());
      sb.append(" persons, and created: ");
      sb.append(messageCount);
      sb.append(" messages.");

      trace.text(Level.DEBUG_MID, this, "handlePartition", sb.toString());
    }

    if (trace.isLoggable(Level.DEBUG_MAX))
      trace.exit(Level.DEBUG_MAX, this, "handlePartition");
  }

  /**
   * Looks up the sender home through JNDI, creates a sender, sends the whole batch and removes the
   * sender. Lookup, create and send failures are traced and rethrown wrapped by
   * ExtensionRuntimeException, which reaches handlePartition's caller undeclared.
   */
  private void sendMessages(Collection msgs)
  {
    try {
      MessageSenderLocalHome senderHome = (MessageSenderLocalHome)EJBFactory.getLocalHome("java:comp/env/ejb/MessageSenderLocalHome");
      try
      {
        MessageSenderLocal sender = senderHome.create();
        sender.send(msgs);
        sender.remove(); } catch (CreateException e) {
        if (trace.isLoggable(Level.DEBUG_MIN)) {
          trace.exception(Level.DEBUG_MIN, this, "sendMessages", e);
        }
        throw ExtensionRuntimeException.wrapException(e);
      } catch (RemoveException e) {
        if (trace.isLoggable(Level.DEBUG_MIN))
          trace.exception(Level.DEBUG_MIN, this, "sendMessages", e); 
      }
    }
    catch (MessagingException e) {
      if (trace.isLoggable(Level.DEBUG_MIN)) {
        trace.exception(Level.DEBUG_MIN, this, "sendMessages", e);
      }
      throw ExtensionRuntimeException.wrapException(e);
    } catch (NamingException e) {
      if (trace.isLoggable(Level.DEBUG_MIN)) {
        trace.exception(Level.DEBUG_MIN, this, "sendMessages", e);
      }
      throw ExtensionRuntimeException.wrapException(e);
    }
  }

  /**
   * Like the callbacks below, only traces entry and exit when maximum debug tracing is on.
   */
  public void partitioningStarted() throws PartitionFailureException
  {
    if (trace.isLoggable(Level.DEBUG_MAX)) {
      trace.entry(Level.DEBUG_MAX, this, "partitionStarted"); trace.exit(Level.DEBUG_MAX, this, "partitionStarted");
    }
  }

  public void partitioningCompleted()
    throws PartitionFailureException
  {
    if (trace.isLoggable(Level.DEBUG_MAX)) {
      trace.entry(Level.DEBUG_MAX, this, "partitionCompleted"); trace.exit(Level.DEBUG_MAX, this, "partitionCompleted");
    }
  }

  public void partitioningStopped()
    throws PartitionFailureException
  {
    if (trace.isLoggable(Level.DEBUG_MAX)) {
      trace.entry(Level.DEBUG_MAX, this, "partitionStopped"); trace.exit(Level.DEBUG_MAX, this, "partitionStopped");
    }
  }

  public void partitioningFailed(ITIMException itime)
    throws PartitionFailureException
  {
    if (trace.isLoggable(Level.DEBUG_MAX)) {
      trace.entry(Level.DEBUG_MAX, this, "partitionFailed", itime); trace.exit(Level.DEBUG_MAX, this, "partitionFailed");
    }
  }
}
