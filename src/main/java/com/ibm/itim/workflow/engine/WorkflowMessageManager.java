package com.ibm.itim.workflow.engine;

import com.ibm.itim.messaging.MessageSenderLocal;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.scheduling.OneTimeDateSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.PDLogger;

import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Static helpers that hand workflow messages to the MessageSender local EJB, or schedule them
 * through the execution context. Each method traces entry and normal exit through
 * WorkflowMessageManagerEntryExit.
 */
public class WorkflowMessageManager
{

	// Declare the static logger object
	public static PDLogger traceLogger;

	// Builds the static join points used for entry/exit tracing
	private static final Factory JOIN_POINT_FACTORY = new Factory(
			"WorkflowMessageManager.java", WorkflowMessageManager.class);

	/**
	 * This must run before any traced method, because it sets traceLogger. The entry trace reads
	 * that logger and would fail while it is null.
	 */
	static
	{
		WorkflowMessageManagerEntryExit.initTraceLogger();
	}


	/**
	 * The signature string must match this method's name, parameter types and parameter names,
	 * since the trace reports them.
	 */
	private static final JoinPoint.StaticPart SEND_MESSAGE_PART = JOIN_POINT_FACTORY.makeSJP(
			"method-execution",
			JOIN_POINT_FACTORY.makeMethodSig("9-sendMessage-com.ibm.itim.workflow.engine.WorkflowMessageManager-com.ibm.itim.workflow.engine.ExecutionContext:com.ibm.itim.workflow.engine.WorkflowContext:-ctx:msgctx:-com.ibm.itim.messaging.MessagingException:-void-"),
			98);


	/**
	 * Lookup or creation failures are wrapped by RemoteServiceFailure.wrapException. A
	 * MessagingException from send propagates unwrapped. Exit is traced only on normal return.
	 */
	public static void sendMessage(ExecutionContext ctx, WorkflowContext msgctx) 
		throws MessagingException 
	{
		// Trace method entry
		WorkflowMessageManagerEntryExit.aspectOf().before(
				Factory.makeJP(SEND_MESSAGE_PART, null, null, ctx, msgctx));

		// The local variables
		MessageSenderLocal msgSender = null;

		try
		{
			MessageSenderLocalHome senderHome = (MessageSenderLocalHome) EJBFactory
				.getLocalHome("java:comp/env/ejb/MessageSenderLocalHome");

			// remove() runs only after a successful send. If send throws, the bean is not removed
			// and the exception leaves the method.
			try
			{
				// Create the EJB
				msgSender = senderHome.create();

				// Send the message
				msgSender.send(msgctx);

				// Release the EJB
				msgSender.remove();
			}
			catch (CreateException e)
			{
				// Wrap CreateException in a ServiceFailure
				throw RemoteServiceFailure.wrapException(ctx, e);
			}
			catch (RemoveException re)
			{
				// Ignored: a failure to release the EJB does not stop the send
			}
		}
		catch (NamingException e)
		{
			// Wrap NamingException in a ServiceFailure
			throw RemoteServiceFailure.wrapException(ctx, e);
		}

		// Trace normal method exit
		if (WorkflowMessageManagerEntryExit.ifLoggable79())
		{
			// The flag is the one set by the most recent entry trace on any thread, not
			// necessarily this call's.
			WorkflowMessageManagerEntryExit.aspectOf().afterReturning(SEND_MESSAGE_PART);
		}
	}


	private static final JoinPoint.StaticPart SEND_MESSAGES_PART = JOIN_POINT_FACTORY.makeSJP(
			"method-execution",
			JOIN_POINT_FACTORY.makeMethodSig("9-sendMessage-com.ibm.itim.workflow.engine.WorkflowMessageManager-com.ibm.itim.workflow.engine.ExecutionContext:java.util.List:-ctx:msgCtxs:-com.ibm.itim.messaging.MessagingException:-void-"),
			123);


	/**
	 * The whole list goes to one send call on a single bean instance, not one call per message.
	 */
	public static void sendMessage(ExecutionContext ctx, List msgCtxs) 
		throws MessagingException 
	{
		// Trace method entry
		WorkflowMessageManagerEntryExit.aspectOf().before(
				Factory.makeJP(SEND_MESSAGES_PART, null, null, ctx, msgCtxs));

		// The local variables
		MessageSenderLocal msgSender = null;

		try
		{
			MessageSenderLocalHome senderHome = (MessageSenderLocalHome) EJBFactory
				.getLocalHome("java:comp/env/ejb/MessageSenderLocalHome");

			try
			{
				// Create the EJB
				msgSender = senderHome.create();

				// Send the message
				msgSender.send(msgCtxs);

				// Release the EJB
				msgSender.remove();
			}
			catch (CreateException e)
			{
				// Wrap CreateException in a ServiceFailure
				throw RemoteServiceFailure.wrapException(ctx, e);
			}
			catch (RemoveException re)
			{
				// Ignored: a failure to release the EJB does not stop the send
			}
		}
		catch (NamingException e)
		{
			// Wrap NamingException in a ServiceFailure
			throw RemoteServiceFailure.wrapException(ctx, e);
		}

		// Trace normal method exit
		if (WorkflowMessageManagerEntryExit.ifLoggable79())
		{
			WorkflowMessageManagerEntryExit.aspectOf().afterReturning(SEND_MESSAGES_PART);
		}
	}
	
	
	private static final JoinPoint.StaticPart SEND_SCHEDULED_MESSAGE_PART = JOIN_POINT_FACTORY.makeSJP(
			"method-execution",
			JOIN_POINT_FACTORY.makeMethodSig("9-sendScheduledMessage-com.ibm.itim.workflow.engine.WorkflowMessageManager-com.ibm.itim.workflow.engine.ExecutionContext:java.util.Date:com.ibm.itim.workflow.engine.WorkflowContext:-ctx:scheduledDate:msgctx:-com.ibm.itim.scheduling.SchedulingException:-void-"),
			146);


	/**
	 * The message fires once at scheduledDate. msgctx must not be null, because its process id
	 * keys the schedule.
	 */
	public static void sendScheduledMessage(ExecutionContext ctx,
			Date scheduledDate, WorkflowContext msgctx)
			throws SchedulingException
	{
		// Trace method entry
		WorkflowMessageManagerEntryExit.aspectOf().before(
				Factory.makeJP(SEND_SCHEDULED_MESSAGE_PART, null, null,
						new Object[] { ctx, scheduledDate, msgctx }));

		// Prepare the schedule message
		OneTimeDateSchedule oneTimeSchedule = new OneTimeDateSchedule(
				scheduledDate);
		ScheduledMessage msg = new ScheduledMessage(oneTimeSchedule, msgctx);

		// Schedule the message under the workflow process id
		ctx.createScheduledMessage(msg, msgctx.getProcessId());

		// Trace normal method exit
		if (WorkflowMessageManagerEntryExit.ifLoggable79())
		{
			WorkflowMessageManagerEntryExit.aspectOf().afterReturning(SEND_SCHEDULED_MESSAGE_PART);
		}
	}
	
	
	private static final JoinPoint.StaticPart SEND_SCHEDULED_MESSAGE_REFERENCE_PART = JOIN_POINT_FACTORY.makeSJP(
			"method-execution",
			JOIN_POINT_FACTORY.makeMethodSig("9-sendScheduledMessage-com.ibm.itim.workflow.engine.WorkflowMessageManager-com.ibm.itim.workflow.engine.ExecutionContext:java.util.Date:com.ibm.itim.workflow.engine.WorkflowContext:java.lang.String:-ctx:scheduledDate:msgctx:reference2_id:-com.ibm.itim.scheduling.SchedulingException:-void-"),
			165);


	/**
	 * Same as the overload above, except reference2_id is also passed when creating the scheduled
	 * message.
	 */
	public static void sendScheduledMessage(ExecutionContext ctx,
			Date scheduledDate, WorkflowContext msgctx, String reference2_id)
			throws SchedulingException
	{
		// Trace method entry
		WorkflowMessageManagerEntryExit.aspectOf().before(
				Factory.makeJP(SEND_SCHEDULED_MESSAGE_REFERENCE_PART, null, null,
						new Object[] { ctx, scheduledDate, msgctx, reference2_id }));

		// Prepare the schedule message
		OneTimeDateSchedule oneTimeSchedule = new OneTimeDateSchedule(
				scheduledDate);
		ScheduledMessage msg = new ScheduledMessage(oneTimeSchedule, msgctx);

		// Schedule the message under the workflow process id and the reference
		ctx.createScheduledMessage(msg, msgctx.getProcessId(), reference2_id);

		// Trace normal method exit
		if (WorkflowMessageManagerEntryExit.ifLoggable79())
		{
			WorkflowMessageManagerEntryExit.aspectOf().afterReturning(SEND_SCHEDULED_MESSAGE_REFERENCE_PART);
		}
	}
}
