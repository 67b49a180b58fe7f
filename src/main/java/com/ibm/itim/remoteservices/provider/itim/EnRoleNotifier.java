package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.remoteservices.ejb.mediation.EventManager;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.AsynchronousResponse;
import com.ibm.itim.remoteservices.provider.Notifier;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class is responsible for notifying the core of EnRole of events.
 * 
 * At the moment it contains an {@link EventManager} which is a local
 * EJB.
 * 
 */
class EnRoleNotifier implements Notifier {

    /**
     * Trace logger of this class, set by {@link EnRoleNotifierEntryExit}.
     */
    public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$__TRC;

    private static final JoinPoint.StaticPart ajc$tjp_0;

    static {
        try {
            Factory factory = new Factory("EnRoleNotifier.java",
                    Class.forName("com.ibm.itim.remoteservices.provider.itim.EnRoleNotifier"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-notifyOfAsynchronousResponse-com.ibm.itim.remoteservices.provider.itim.EnRoleNotifier-com.ibm.itim.remoteservices.provider.AsynchronousResponse:-response:-com.ibm.itim.remoteservices.exception.RemoteServicesException:-void-"),
                    48);
            // This must run before any traced call, because the entry advice reads the logger this
            // sets.
            EnRoleNotifierEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC();
        } catch (Throwable thrown) {
            // rethrow hands any Throwable from this setup on unchanged, without declaring it. A
            // checked exception or RuntimeException leaving a static initializer becomes
            // ExceptionInInitializerError, and the class cannot be used.
            throw rethrow(thrown);
        }
    }

    /**
     * Constructor.
     * 
     * @param impl
     *            the local reference to the mediator sessionbean of EnRole
     */
    public EnRoleNotifier(final EventManager impl) {
        // impl is not checked here. A null one fails only later, when a response is processed.
        this.impl = impl;
    }

    /**
     * Process the response. This method basically will pass the information in
     * the response onto the core of enRole for processing.
     * 
     * @see com.ibm.itim.remoteservices.provider.Notifier#notifyOfAsynchronousResponse(com.ibm.itim.remoteservices.provider.AsynchronousResponse)
     *      the different responses that can be given.
     * 
     * @param response
     *            the response object that we will process
     */
    public void notifyOfAsynchronousResponse(
            final AsynchronousResponse response)
            throws RemoteServicesException {
        // trace entry
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, response);
        EnRoleNotifierEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$1$cd102c33(point);

        try {
            impl.processAsynchronousResponse(response);
        }

        catch (RemoteException re) {
            // Callers of Notifier see only RemoteServicesException. The RemoteException stays
            // attached as the cause.
            throw new RemoteServicesException(re.getMessage(), re);
        }

        // trace exit
        if (EnRoleNotifierEntryExit.ajc$if_2179()) {
            EnRoleNotifierEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$11$96b80ff(ajc$tjp_0);
        }
    }

    /**
     * Throws the given throwable without the compiler checking it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    /**
     *            the class that implements the {@link EventManager} of enRole
     */
    private EventManager impl;

}
