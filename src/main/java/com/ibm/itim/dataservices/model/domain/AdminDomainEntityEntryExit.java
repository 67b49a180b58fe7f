/*
 * Traces entry to and exit from AdminDomainEntity methods at DEBUG_MAX through a PDLogger kept in
 * a static field on AdminDomainEntity. One instance is built in the static initializer, and
 * aspectOf hands it out or throws NoAspectBoundException with the saved cause. The logger has to
 * be installed through the interFieldInit method before any advice runs, since every advice method
 * reads it through the get dispatch. The before advice refreshes the shared isLoggable flag, which
 * every ajc$if method returns, and the afterReturning methods differ only in the type of return
 * value they pass to exit.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AdminDomainEntityEntryExit {

	/**
	 * All ten ajc$if methods return the same static flag, so each one reports the level check made
	 * by the most recent before-advice call, not one tied to a particular method.
	 */
	public static final boolean ajc$if_1000() {
		return isLoggable;
	}
	public static final boolean ajc$if_1001() {
		return isLoggable;
	}
	public static final boolean ajc$if_1002() {
		return isLoggable;
	}
	public static final boolean ajc$if_1003() {
		return isLoggable;
	}
	public static final boolean ajc$if_1004() {
		return isLoggable;
	}
	public static final boolean ajc$if_1005() {
		return isLoggable;
	}
	public static final boolean ajc$if_1006() {
		return isLoggable;
	}
	public static final boolean ajc$if_1007() {
		return isLoggable;
	}
	public static final boolean ajc$if_1008() {
		return isLoggable;
	}
	public static final boolean ajc$if_1009() {
		return isLoggable;
	}
	/**
	 * Starts false, so every ajc$if method reports false until the before advice has run at least
	 * once.
	 */
	private static boolean isLoggable = false;

	/**
	 * Holds whatever postClinit threw, so aspectOf can attach it as the cause of its exception.
	 */
	private static Throwable initFailureCause;

	public static AdminDomainEntityEntryExit ajc$perSingletonInstance;

	static {
		// Catching Throwable keeps class initialization from failing; a failure instead leaves
		// ajc$perSingletonInstance null, and aspectOf reports it on first use.
		try {
			postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}
	}

	private static void postClinit() {
		ajc$perSingletonInstance = new AdminDomainEntityEntryExit();
	}

	/**
	 * Returns the single instance made at class load, or throws NoAspectBoundException carrying
	 * initFailureCause when that creation failed and the field is still null.
	 */
	public static AdminDomainEntityEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets a caller test for the instance without triggering the exception aspectOf would throw.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Initializes the trace logger of AdminDomainEntity.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC() {
		// Reuses the Class cached in adminDomainEntityClass, so Class.forName runs only while the
		// cache is still null.
		Class crazyVarName = adminDomainEntityClass;
		if (crazyVarName == null) {
			try {
				crazyVarName = Class.forName("com.ibm.itim.dataservices.model.domain.AdminDomainEntity");
				adminDomainEntityClass = crazyVarName;
			} catch (ClassNotFoundException __ex) {
				// Converts the checked ClassNotFoundException into an Error because this method
				// declares no checked exceptions.
				throw new java.lang.NoClassDefFoundError(__ex.getMessage());
			}
		}

		PDLogger logger = JLogUtil.getTraceLogger(crazyVarName);
		// The trace logger must be set here before any advice method runs, because each of them
		// reads it back through the get dispatch.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC(logger);
	}
	/**
	 * @return the logger to use for the trace
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC() {
		return AdminDomainEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$__TRC;
	}

	/**
	 * sets the logger to trace entry and exit
	 * @param newLogger the new logger
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC(PDLogger newLogger) {
		AdminDomainEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$__TRC = newLogger;
	}

	public  void ajc$before$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// Recomputes the shared flag on every traced entry, so a change to the logger's level
		// takes effect at the next call.
		isLoggable =  ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {
			Signature s = thisJoinPoint.getSignature();
			// Logs the declaring class name, the method name and the arguments; getArgs needs the
			// full JoinPoint, while the exit methods only need the signature from the static part.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().entry(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), thisJoinPoint.getArgs());
		}
	}
	/**
	 * Exit advice for methods returning an object; the value goes to exit unchanged, and this
	 * method does no isLoggable check of its own.
	 */
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	/**
	 * Matches the object version except for the boolean ret type; the ten exit methods share one
	 * body, so a change to the exit call has to be repeated in each.
	 */
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
	}

	/**
	 * Exit advice for methods with no return value, using the exit overload that takes no value.
	 */
	public  void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainEntity$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName());
	}

	/**
	 * Filled lazily by the logger field-init method the first time it runs, then reused on later
	 * calls.
	 */
	static Class adminDomainEntityClass;
}
