/*
 * Receives messages from the messaging layer, treats each as a WorkflowContext and hands it to a
 * new ExecutionContext built from the message's process id, with entry and exit traced through
 * MessageRouterEntryExit. The static initializer must build the join point descriptions and set up
 * both loggers before any message arrives, since onMessage and class$ use them.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MessageRouter implements MessageReceiver {

    /* (non-Javadoc)
     * @see com.ibm.itim.messaging.MessageReceiver#onMessage(com.ibm.itim.messaging.MessageObject)
     */
	public void onMessage(MessageObject message) {
		// The before advice runs with no level check and sets the flag that ajc$if_49 reads below,
		// so it must come first.
		JoinPoint point = Factory.makeJP(onMessageStaticPart, this, this, message);
		MessageRouterEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_MessageRouterEntryExit$1$cd102c33(point);
		// A message that is not a WorkflowContext throws ClassCastException here, and then no exit
		// is traced.
		WorkflowContext msgctx = (WorkflowContext) message;
		if(TRACE.isLoggable(Level.DEBUG_MAX)) {
			TRACE.text(Level.DEBUG_MAX,this,"onMessage","Received message: "+msgctx.toString());
		}
		// Each message gets a new ExecutionContext built from its process id; this object keeps no
		// per-message state.
		ExecutionContext ctx = new ExecutionContext(msgctx.getProcessId());
		ctx.processMessage(msgctx);
		// Skipped when processMessage throws, so a failed message logs an entry but no exit.
		if (MessageRouterEntryExit.ajc$if_49()) {
			MessageRouterEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$11$96b80ff(onMessageStaticPart);
		}
	}
	
	private static final PDLogger TRACE;

	static Class messageRouterClass;

	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_MessageRouterEntryExit$__TRC;

	private static final JoinPoint.StaticPart onMessageStaticPart;

	private static final JoinPoint.StaticPart classStaticPart;

  /* Builds the traced join points and the loggers of this class. */
  static {
    try {
      Factory factory = new Factory("MessageRouter.java", Class.forName("com.ibm.itim.workflow.engine.MessageRouter"));
      onMessageStaticPart = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-onMessage-com.ibm.itim.workflow.engine.MessageRouter-com.ibm.itim.messaging.MessageObject:-message:--void-"),
          100);
      classStaticPart = factory.makeSJP("method-execution",
          factory.makeMethodSig("8-class$-com.ibm.itim.workflow.engine.MessageRouter-java.lang.String:-x0:--java.lang.Class-"),
          85);
      // Sets the logger that the before advice reads; it has to precede the next line, whose
      // class$ call is itself traced.
      MessageRouterEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC();
      TRACE = JLogUtil.getTraceLogger(messageRouterClass == null ? (messageRouterClass = class$("com.ibm.itim.workflow.engine.MessageRouter")) : messageRouterClass);
    } catch (Throwable e) {
      // rethrow passes the original Throwable on unchanged, so the class fails to initialize.
      throw rethrow(e);
    }
  }

	static Class class$(String className) {
		// Traced like onMessage, with the class name as the only argument and the resolved Class
		// as the logged return value.
		JoinPoint point = Factory.makeJP(classStaticPart, null, null, className);
		MessageRouterEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_MessageRouterEntryExit$1$cd102c33(point);
		Class c;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (MessageRouterEntryExit.ajc$if_40()) {
			MessageRouterEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$2$c29bdfb4(c, classStaticPart);
		}
		return c;
	}

	/* Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the Throwable is thrown as is whatever its type; the
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
