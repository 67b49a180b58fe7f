/*
 * Starts a reconciliation for one service by sending a start message through a MessageSender bean,
 * and returns without waiting for the reconciliation to finish. The static block builds AspectJ
 * join point descriptors and has ReconciliationInitiatorEntryExit fill the shared trace logger
 * field. It then sets this class's own logger and name. Each traced method first calls the
 * entry/exit singleton's before method, which logs entry and stores whether DEBUG_MAX tracing is
 * on. The exit trace runs only on a normal return and only when that stored flag is true. Checked
 * lookup, creation and send failures come back as RemoteServicesException.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ReconciliationInitiator {
    // FIELDS
    private static final PDLogger traceLogger;
    private static final String CLASS_NAME;
    static Class initiatorClass;
    static Class messageSenderHomeClass;
    /**
     * Trace logger read by every ReconciliationInitiatorEntryExit before and after method; it
     * stays null until that class's init method, called in the static block, sets it.
     */
    public static PDLogger ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$__TRC;
    private static final JoinPoint.StaticPart reconcileNonBlockingPart;
    private static final JoinPoint.StaticPart classLookupPart;

    // STATIC INITIALIZER
    static {
        // The join point parts and the logger field must be set before class$ is first called
        // below, because class$ uses classLookupPart and the before method dereferences the
        // logger.
        try {
            // join points used for entry and exit tracing
            Factory factory = new Factory("ReconciliationInitiator.java",
                    Class.forName("com.ibm.itim.remoteservices.ejb.mediation.ReconciliationInitiator"));
            reconcileNonBlockingPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-reconcileNonBlocking-com.ibm.itim.remoteservices.ejb.mediation.ReconciliationInitiator-com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit:com.ibm.itim.workflow.model.type.WorkflowRequester:-serviceDN:reconUnit:requester:-com.ibm.itim.remoteservices.exception.RemoteServicesException:-void-"),
                    61);
            classLookupPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("8-class$-com.ibm.itim.remoteservices.ejb.mediation.ReconciliationInitiator-java.lang.String:-x0:--java.lang.Class-"),
                    46);
            // Fills the shared logger field; this call also loads
            // ReconciliationInitiatorEntryExit, whose own static block creates the singleton that
            // aspectOf returns.
            ReconciliationInitiatorEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC();
            traceLogger = JLogUtil.getTraceLogger(initiatorClass == null
                    ? (initiatorClass = class$("com.ibm.itim.remoteservices.ejb.mediation.ReconciliationInitiator"))
                    : initiatorClass);
            CLASS_NAME = (initiatorClass == null
                    ? (initiatorClass = class$("com.ibm.itim.remoteservices.ejb.mediation.ReconciliationInitiator"))
                    : initiatorClass).getName();
        }
        catch (Throwable t) {
            // rethrow never returns, so writing throw here lets the final fields count as assigned
            // while the original throwable escapes unwrapped.
            throw rethrow(t);
        }
    }

    /**
     * Default no-args constructor
     */
    public ReconciliationInitiator() {
        super();
    }

    /**
     * Starts the reconciliation asynchronously.  This function sends a reconciliation start message
     * and returns without waiting for the reconciliation to complete.
     *
     * @param serviceDN the Distinguished Name of the service to be reconciled
     * @param reconUnit the Reconciliation Unit to reconcile
     * @param requester the person requesting the reconciliation
     * @exception RemoteServicesException if the request failed
     */
    public void reconcileNonBlocking(DistinguishedName serviceDN, ReconciliationUnit reconUnit, WorkflowRequester requester) throws RemoteServicesException {
        JoinPoint joinPoint = Factory.makeJP(reconcileNonBlockingPart, this, this,
                new Object[] {serviceDN, reconUnit, requester});
        ReconciliationInitiatorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$1$cd102c33(joinPoint);
        MessageSender sender = null;

        // A null reconUnit fails with NullPointerException in the log message, before any bean
        // exists; a null serviceDN fails only at toString after the sender is created, and the
        // finally block still removes it.
        try {
            // send a message to start the reconciliation process
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "reconcileNonBlocking",
                    "Sending Reconciliation start message for service DN \"" + serviceDN + "\", reconUnit = " + reconUnit.getID());
            // Looks up the home by its name; the interface Class is resolved through class$ only
            // on the first call and cached afterwards.
            MessageSenderHome home = (MessageSenderHome) EJBFactory.getHome("wf_ejb.enroleejb.MessageSenderHome",
                    messageSenderHomeClass == null
                    ? (messageSenderHomeClass = class$("com.ibm.itim.messaging.MessageSenderHome"))
                    : messageSenderHomeClass);
            // Each call creates its own MessageSender, so no bean is shared between calls.
            sender = home.create();
            ServiceProviderReconciliationMessageObject message = new ServiceProviderReconciliationMessageObject(serviceDN.toString(), reconUnit, requester);
            sender.send(message);
        }
        catch (MessagingException e) {
            // Each checked failure (messaging, remote call, lookup, bean creation) is wrapped the
            // same way, keeping its message and cause.
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (RemoteException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (NamingException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (CreateException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        finally {
            try {
                // sender is still null if the lookup or create failed, leaving nothing to remove.
                if (sender != null) sender.remove();
            }
            catch (Throwable t) {
                // Removal failures are only logged at DEBUG_MIN, so they neither mask an exception
                // already thrown nor turn a sent message into a failure.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reconcileNonBlocking", t, "Exception removing MessageSender Bean object");
            }
        }
        // Reached only on normal return; the flag is one static shared by all calls, so it
        // reflects the latest before call.
        if (ReconciliationInitiatorEntryExit.ajc$if_2189()) {
            ReconciliationInitiatorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$11$96b80ff(reconcileNonBlockingPart);
        }
    }

    /**
     * Loads a class by name with the same entry and exit tracing as reconcileNonBlocking; used to
     * fill the lazy Class caches.
     */
    static Class class$(String className) {
        JoinPoint joinPoint = Factory.makeJP(classLookupPart, null, null, className);
        ReconciliationInitiatorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$1$cd102c33(joinPoint);
        Class loaded;
        try {
            loaded = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so the field initializers that call this
            // need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
        if (ReconciliationInitiatorEntryExit.ajc$if_2180()) {
            ReconciliationInitiatorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$2$c29bdfb4(loaded,
                    classLookupPart);
        }
        return loaded;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown as it is, checked or
        // not; the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

}
