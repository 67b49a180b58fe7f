/*
 * Supplies the entry and exit tracing that ServiceProfileLoaderDAO calls into, as one shared
 * instance reached through aspectOf. The entry hook asks the DAO's trace logger whether DEBUG_MAX
 * is enabled, stores the answer in a static flag and, if it is set, logs method name and
 * arguments. The DAO reads that same flag through an ajc$if method before calling a return hook,
 * which logs without checking again. The logger is looked up once, during the DAO's class
 * initialisation, and kept in a public static DAO field that both dispatch methods reach.
 */
package com.ibm.itim.remoteservices.installation;

import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;

public class ServiceProfileLoaderDAOEntryExit {
	/**
	 * Caches the resolved DAO class so later logger initialisation skips Class.forName.
	 */
	static Class loggerClass;

	/**
	 * Refreshes the shared flag on every call, so a level change shows on the next traced method.
	 * The return guard reads whatever the latest entry hook left, which for insert(Collection)
	 * calling insert(Entry) is the inner call's value, and across threads whichever ran last.
	 */
	public void ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$1$cd102c33(
			org.aspectj.lang.JoinPoint jp) {

		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC()
				.isLoggable(com.ibm.log.Level.DEBUG_MAX);
		org.aspectj.lang.Signature signature;

		if (!isLoggable)
			return;
		// Arguments come only from the per-call join point, which is why this hook takes a full
		// JoinPoint while return hooks need just the static part.
		signature = ((JoinPoint) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().entry(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ((JoinPoint) jp)
						.getArgs());
	}

	/**
	 * Object variant, used by lookup; ret may be null. It logs unconditionally, relying on the
	 * caller's flag check.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$2$c29bdfb4(
			java.lang.Object ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	/**
	 * Boolean variant, used by ldapEntryExists; the variants below differ only in the primitive
	 * type of ret, passed to exit unchanged.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$3$8e3a0ceb(
			boolean ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$4$d4b5197d(
			char ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$5$72ba8b62(
			double ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$6$541d1137(
			float ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$7$7da11117(
			long ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$8$17eb3104(
			int ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$9$f5841317(
			short ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$10$e3c940b(
			byte ret, org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName(), ret);
	}

	/**
	 * Void variant: the exit record carries only the declaring type and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$11$96b80ff(
			org.aspectj.lang.JoinPoint.StaticPart jp) {

		org.aspectj.lang.Signature signature;

		signature = ((JoinPoint.StaticPart) jp).getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType()
						.getName(), signature.getName());
	}

	/**
	 * If static initialisation failed, the exception carries the captured cause, and each traced
	 * DAO call then fails at its entry hook.
	 */
	public static ServiceProfileLoaderDAOEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException(
					"com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Tests for the singleton without the exception aspectOf throws.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * All ajc$if methods return the same flag; the DAO uses 2300 for lookup, 2301 for
	 * ldapEntryExists and 2309 for its void methods, so editing one changes only those guards.
	 */
	public static final boolean ajc$if_2300() {
		return isLoggable;
	}

	public static final boolean ajc$if_2301() {
		return isLoggable;
	}

	public static final boolean ajc$if_2302() {
		return isLoggable;
	}

	public static final boolean ajc$if_2303() {
		return isLoggable;
	}

	public static final boolean ajc$if_2304() {
		return isLoggable;
	}

	public static final boolean ajc$if_2305() {
		return isLoggable;
	}

	public static final boolean ajc$if_2306() {
		return isLoggable;
	}

	public static final boolean ajc$if_2307() {
		return isLoggable;
	}

	public static final boolean ajc$if_2308() {
		return isLoggable;
	}

	public static final boolean ajc$if_2309() {
		return isLoggable;
	}

	private static Throwable initFailureCause;

	public static ServiceProfileLoaderDAOEntryExit ajc$perSingletonInstance;
	static {
		// Failures are stored, not thrown, so the class still loads and aspectOf reports them
		// later.
		try {
			isLoggable = false;
			postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}

	}

	/**
	 * Runs from the DAO's own static block while that class is still initialising; Class.forName
	 * then returns it without re-entering initialisation, since the same thread holds it. A lookup
	 * failure becomes NoClassDefFoundError, which that block rethrows.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC() {
		Class c = loggerClass;
		if (c == null) {
			try {
				c = Class
						.forName("com.ibm.itim.remoteservices.installation.ServiceProfileLoaderDAO");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			loggerClass = c;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC(com.ibm.itim.logging.JLogUtil
				.getTraceLogger(c));
	}

	/**
	 * Read path for the logger field, returning null before the initialiser above has run.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC() {
		return ServiceProfileLoaderDAO.ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAO$__TRC(
			PDLogger f) {
		ServiceProfileLoaderDAO.ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderDAOEntryExit$__TRC = f;
	}

	/**
	 * Has no initialiser, so declaring it after the static block does not reset the value set
	 * there; adding one would run after that block in textual order.
	 */
	private static boolean isLoggable;

	/**
	 * Any exception here ends in initFailureCause instead of failing class loading.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new ServiceProfileLoaderDAOEntryExit();
	}

}
