/*
 * Message receiver that runs callback messages, with entry and exit tracing done by explicit calls
 * to CallbackMessageHandlerEntryExit. The static initializer builds join point descriptions for
 * onMessage and getReceiver and sets up the trace logger. Each method runs the before advice, does
 * its work, then runs an after-returning advice only when the aspect's ajc$if_ guard is true.
 * Every message it receives must be a CallbackMessage, since onMessage casts to that type.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Receives callback messages and runs them.
 */
public class CallbackMessageHandler
    extends WorkflowMessageDestination
    implements MessageReceiver
{
    /**
     * Trace logger for this class, read and written by the aspect's dispatch methods.
     */
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$__TRC;
    private static final JoinPoint.StaticPart onMessageStaticPart;
    private static final JoinPoint.StaticPart getReceiverStaticPart;

    // Join point descriptions for entry/exit tracing
    static
    {
        try
        {
            Factory factory = new Factory("CallbackMessageHandler.java",
                    Class.forName("com.ibm.itim.workflow.engine.CallbackMessageHandler"));
            onMessageStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-onMessage-com.ibm.itim.workflow.engine.CallbackMessageHandler-com.ibm.itim.messaging.MessageObject:-mo:--void-"),
                    44);
            getReceiverStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getReceiver-com.ibm.itim.workflow.engine.CallbackMessageHandler---com.ibm.itim.messaging.MessagingException:-com.ibm.itim.messaging.MessageReceiver-"),
                    51);
            // Stores the trace logger before any method can run, because the before advice reads
            // it.
            CallbackMessageHandlerEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC();
        }
        catch (Throwable thrown)
        {
            // Lets the original throwable, checked or not, leave the initializer without being
            // wrapped here.
            throw sneakyThrow(thrown);
        }
    }

    public CallbackMessageHandler() 
    {
        super();
    }
    
    /**
     * Execute the callback carried by the message
     */
    public void onMessage(MessageObject mo)
    {
        // The join point records this handler and the message, so the entry trace logs the message
        // as the argument.
        JoinPoint point = Factory.makeJP(onMessageStaticPart, this, this, mo);
        CallbackMessageHandlerEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$1$cd102c33(point);
        ((CallbackMessage) mo).execute();
        // Exit is traced only when the guard reports that tracing was enabled at entry; onMessage
        // is void, so the advice with no return value is used.
        if (CallbackMessageHandlerEntryExit.ajc$if_9())
        {
            CallbackMessageHandlerEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$11$96b80ff(onMessageStaticPart);
        }
    }
    
    public MessageReceiver getReceiver() throws MessagingException 
    {
        JoinPoint point = Factory.makeJP(getReceiverStaticPart, this, this);
        CallbackMessageHandlerEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$1$cd102c33(point);
        // The handler returns itself as the receiver, and the exit advice logs that object as the
        // result.
        CallbackMessageHandler receiver = this;
        if (CallbackMessageHandlerEntryExit.ajc$if_0())
        {
            CallbackMessageHandlerEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$2$c29bdfb4(receiver,
                    getReceiverStaticPart);
        }
        return receiver;
    }

    /**
     * Rethrows any throwable without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
