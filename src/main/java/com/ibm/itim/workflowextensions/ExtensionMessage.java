package com.ibm.itim.workflowextensions;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.EJBFactory;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * A message that a workflow extension sends to itself through the workflow
 * queue, so that a piece of its work runs later in its own transaction. The
 * message is handled by ExtensionMessageHandler, which calls execute.
 */
public abstract class ExtensionMessage extends MessageObject
{
	/**
	 * A message for the workflow queue of this server.
	 */
	protected ExtensionMessage()
	{
		// Goes to this server's workflow queue.
		super(new ExtensionMessageHandler());
	}

	/**
	 * A message for the shared workflow queue, which any server may take, or for
	 * the queue of this server.
	 */
	protected ExtensionMessage(boolean shared)
	{
		super(new ExtensionMessageHandler(shared ? ExtensionMessageHandler.SHARED_QUEUE_NAME
				: ExtensionMessageHandler.QUEUE_NAME));
	}

	/**
	 * Passes this message to a message sender bean.
	 */
	public void send()
	{
		try
		{
			// The message sender bean is looked up by this JNDI name.
			MessageSenderHome home = (MessageSenderHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.MessageSenderHome",
					MessageSenderHome.class);
			try
			{
				final MessageSender sender = home.create();
				// If send throws, remove is not called.
				sender.send(this);
				// The bean is removed right after the single send.
				sender.remove();
			}
			catch (CreateException e)
			{
				// Checked failures are rethrown as runtime exceptions, so callers of send need no
				// checked handling.
				throw ExtensionRuntimeException.wrapException(e);
			}
			catch (RemoveException e)
			{
				// the message has already been sent
			}
		}
		catch (MessagingException e)
		{
			throw ExtensionRuntimeException.wrapException(e);
		}
		catch (NamingException e)
		{
			throw ExtensionRuntimeException.wrapException(e);
		}
		catch (RemoteException e)
		{
			throw ExtensionRuntimeException.wrapException(e);
		}
	}

	/**
	 * Runs the work this message carries.
	 */
	public abstract void execute();
}
