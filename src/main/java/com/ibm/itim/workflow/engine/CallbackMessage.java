/*
 * Message that carries a workflow process's final state to an ICallback through the messaging
 * layer. The caller builds it with the process id and callback, calls extractProcessStateInfo to
 * copy the state, result and detail, then calls send. On delivery, CallbackMessageHandler casts it
 * back and calls execute, which passes the four values to onCallback. The sender EJB is created
 * lazily and removed once send() finishes.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageSenderLocal;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.model.type.ICallback;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Workflow callback message
 */
public class CallbackMessage
    extends MessageObject
{
    /**
     * Transient, so it is left out of the serialized message; created on the first
     * send(MessageObject) and cleared by closeSender.
     */
    private transient MessageSenderLocal sender = null;
    private ICallback callbackObject = null;
    private long processId = 0;
    private String processState = null;
    private String processResult = null;
    private String resultSummary = null;

    public CallbackMessage(long processId, ICallback callbackObject)
    {
        // The handler given to the superclass is the one whose onMessage later runs execute on
        // this message.
        super(new CallbackMessageHandler());
        
        this.processId = processId;
        this.callbackObject = callbackObject;
    }
    
    /**
     * Extract the process state, result and result detail from the execution
     * context and keep them in the message.
     */
    public void extractProcessStateInfo(ExecutionContext executionContext)
    {
        // Must run before send; otherwise the three fields stay null and the callback receives
        // nulls.
        this.processState = executionContext.getProcessInfo().getState();
        this.processResult = executionContext.getProcessInfo().getResult();
        this.resultSummary = executionContext.getProcessInfo().getResultDetail();        
    }
    
    public void execute()
    {
        callbackObject.onCallback(processId, processState, processResult, resultSummary);                
    }

    /**
     * Removes the sender in finally, so the sender EJB is released even when sending throws.
     */
    public void send()
    {
        try
        {
            send(this);
        }
        finally
        {
            closeSender();
        }
    }

    /**
     * Looks up the home on each call but creates a sender only if none exists, so repeated sends
     * before closeSender reuse one sender; checked failures become WorkflowRuntimeException with
     * no context and the exception as its only token.
     */
    public void send(MessageObject msg)
    {
        try
        {
            MessageSenderLocalHome senderHome = (MessageSenderLocalHome) EJBFactory.getLocalHome(
                        "java:comp/env/ejb/MessageSenderLocalHome");

            if (sender == null)
            {
                sender = senderHome.create();
            }

            sender.send(msg);
        }
        catch (CreateException ce)
        {
            throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] { ce });            
        }
        catch (MessagingException e)
        {
            throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] { e });                        
        }
        catch (NamingException e)
        {
            throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] { e });                        
        }
    }

    public void closeSender()
    {
        try
        {
            if (sender != null)
            {
                // Clears the field before remove, so a failing remove still leaves no reference
                // and the next send creates a fresh sender.
                MessageSenderLocal localSender = sender;
                sender = null;
                localSender.remove();
            }
        }
        catch (RemoveException re)
        {
            throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] { re });                        
        }
    }
}
