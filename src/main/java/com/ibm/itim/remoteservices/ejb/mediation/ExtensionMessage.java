package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * The message that will be sent from the ServiceProtocol implementaion 
 * to process asynchronous services.
 */
 public abstract class ExtensionMessage extends MessageObject
{
	// jLog for tracing
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(ExtensionMessage.class);

	/**
	 * @see com.ibm.itim.messaging.MessageObject#MessageObject()
	 */
	protected ExtensionMessage()
	{
		// Each message carries a handler bound to the configured queue, so the receiver can route
		// it back to execute.
		super(new ExtensionMessageHandler());
	}

	/**
	 * This method passes this message to a message sender bean.
	 */
	public void send()
	{
		try
		{
			// The sender home is looked up on each send.
			MessageSenderHome home = (MessageSenderHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.MessageSenderHome",
					MessageSenderHome.class);
			try
			{
				final MessageSender sender = home.create();
				traceLogger.text(Level.DEBUG_MAX, this, "send",
						"passing message to sender");
				sender.send(this);
				// The sender bean is released only after send returns. A failed remove is ignored
				// because the message has already gone.
				sender.remove();
			}
			catch (CreateException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, this, "send", e,
						"create Sender bean failed");
				// Failures are rethrown unchecked, so send declares no checked exceptions.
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
		catch (java.rmi.RemoteException e)
		{
			throw ExtensionRuntimeException.wrapException(e);
		}
	}

	/**
	 * This method contain the request to be execute.
	 */
	public abstract void execute();
}
