package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.remoteservices.ejb.mediation.EventManager;
import com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.Notifier;
import com.ibm.itim.remoteservices.provider.PlatformContext;
import com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.security.auth.Subject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 
 * The implementation of the platformcontext that enRole provides. The platform
 * context is an interface that passes all the information concerning the
 * platform. This
 * implementation provides the things that Itim needs to perform the necessary
 * operations.
 * 
 */
public class EnRolePlatformContext implements PlatformContext {

	/**
	 * Trace logger of this class, set by {@link EnRolePlatformContextEntryExit}.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$__TRC;

	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;
	private static final JoinPoint.StaticPart ajc$tjp_4;

	static {
		try {
			Factory factory = new Factory("EnRolePlatformContext.java",
					Class.forName("com.ibm.itim.remoteservices.provider.itim.EnRolePlatformContext"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getNotifier-com.ibm.itim.remoteservices.provider.itim.EnRolePlatformContext---com.ibm.itim.remoteservices.exception.RemoteServicesException:-com.ibm.itim.remoteservices.provider.Notifier-"),
					92);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getDirectoryContext-com.ibm.itim.remoteservices.provider.itim.EnRolePlatformContext---javax.naming.NamingException:-javax.naming.directory.DirContext-"),
					127);
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getUnsolicitedEventProcessor-com.ibm.itim.remoteservices.provider.itim.EnRolePlatformContext---com.ibm.itim.remoteservices.exception.RemoteServicesException:-com.ibm.itim.remoteservices.provider.UnsolicitedEventProcessor-"),
					137);
			ajc$tjp_3 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-setSubject-com.ibm.itim.remoteservices.provider.itim.EnRolePlatformContext-javax.security.auth.Subject:-subject:--void-"),
					143);
			// Trace lines for loadClass appear under the name class$, with parameter x0, because
			// that is the signature given here.
			ajc$tjp_4 = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-class$-com.ibm.itim.remoteservices.provider.itim.EnRolePlatformContext-java.lang.String:-x0:--java.lang.Class-"),
					95);
			// The logger is set last, after all join points exist. Any traced method called
			// earlier would find no logger.
			EnRolePlatformContextEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC();
		} catch (Throwable thrown) {
			// A failure here surfaces as ExceptionInInitializerError, and the class stays
			// unusable.
			throw rethrow(thrown);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @throws RemoteServicesException
	 */
	public EnRolePlatformContext() throws RemoteServicesException {
	}

	/**
	 * Provide a handle on the notifier. The notifier is used for asynchronous
	 * events. Events happen whenever the target system wants to inform the
	 * core of something. For example, in the case of the long running
	 * operations, we only get the result of a long running operation
	 * asynchronously.
	 * 
	 * @return Notifier
	 */
	public Notifier getNotifier() throws RemoteServicesException {
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
		EnRolePlatformContextEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$1$cd102c33(point);

		// Every path that reaches the return has assigned a new notifier. Failures leave by
		// exception.
		EnRoleNotifier notifier = null;
	
		try {
			// We will be notified of the events through the local interface
			// we will be passing our notifications through the local
			// interface
			final EventManagerHome home = (EventManagerHome) EJBFactory
					.getHome(
							"wf_ejb.enroleejb.EventManagerHome",
							eventManagerHomeClass == null ? (eventManagerHomeClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome"))
									: eventManagerHomeClass);
	
			// A new EventManager is created on every call, and each notifier returned holds its
			// own.
			final EventManager impl = home.create();
			notifier = new EnRoleNotifier(impl);
	
		} catch (final NamingException ne) {
			throw new RemoteServicesException(ne.getExplanation());
		} catch (final RemoteException re) {
			throw new RemoteServicesException(re.getMessage());
		} catch (final CreateException ce) {
			throw new RemoteServicesException(ce.getMessage());
		}

		// The exit is traced only if the latest entry check found DEBUG_MAX enabled. The
		// exceptions above leave before this point.
		if (EnRolePlatformContextEntryExit.ajc$if_2160()) {
			EnRolePlatformContextEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$2$c29bdfb4(notifier,
					ajc$tjp_0);
		}
	
		return notifier;
	}

	/**
	 * No directory context is provided; always returns null.
	 * 
	 * @return DirContext
	 */
	public DirContext getDirectoryContext() throws NamingException {
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		EnRolePlatformContextEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$1$cd102c33(point);

		if (EnRolePlatformContextEntryExit.ajc$if_2160()) {
			EnRolePlatformContextEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$2$c29bdfb4(null,
					ajc$tjp_1);
		}
	
		return null;
	}

	/**
	 * Return a handle the to unsolicited event processor. Unsolicited events
	 * are events that happen not as a response to a specific or any request
	 * send to the remoting service. These requests are typically; reconcile
	 * events, user password change events, user modification events, etc
	 * 
	 * @return UnsolicitedEventProcessor
	 */
	public UnsolicitedEventProcessor getUnsolicitedEventProcessor()
			throws RemoteServicesException {
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
		EnRolePlatformContextEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$1$cd102c33(point);

		// The processor receives the subject as it is at this moment. It is null if setSubject has
		// not been called, and a new processor is made on each call.
		TimUnsolicitedEventProcessor processor = new TimUnsolicitedEventProcessor(subject);

		if (EnRolePlatformContextEntryExit.ajc$if_2160()) {
			EnRolePlatformContextEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$2$c29bdfb4(processor,
					ajc$tjp_2);
		}
		return processor;
	}

	/**
	 * Initial setting of the subject in the remoting services.
	 * 
	 * @param subject
	 */
	public void setSubject(final Subject subject) {
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, subject);
		EnRolePlatformContextEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$1$cd102c33(point);
		
		this.subject = subject;

		if (EnRolePlatformContextEntryExit.ajc$if_2169()) {
			EnRolePlatformContextEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$11$96b80ff(ajc$tjp_3);
		}
	}

	private Subject subject;
	
	static Class loadClass(String className) {
		// Null is passed for this and target because the method is static.
		JoinPoint point = Factory.makeJP(ajc$tjp_4, null, null, className);
		EnRolePlatformContextEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$1$cd102c33(point);

		Class loaded;
		 try { 
			loaded = Class.forName(className);
		} catch (ClassNotFoundException classnoteexc) {
			// A missing class is raised as an Error, so getNotifier's catch clauses do not convert
			// it.
			throw new NoClassDefFoundError(classnoteexc.getMessage());
		}

		if (EnRolePlatformContextEntryExit.ajc$if_2160()) {
			EnRolePlatformContextEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$2$c29bdfb4(loaded,
					ajc$tjp_4);
		}
		return loaded;
	 }

	/**
	 * Throws the given throwable without the compiler checking it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static Class eventManagerHomeClass;
}
