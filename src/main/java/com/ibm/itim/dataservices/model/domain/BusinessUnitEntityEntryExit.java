/*
 * Writes entry and exit trace records at DEBUG_MAX through BusinessUnitEntity's trace logger, a
 * PDLogger kept in a static field of BusinessUnitEntity. One instance is created when the class
 * initializes, and aspectOf hands it out. Callers pass it join point data on entry and, after a
 * normal return, the returned value through the overload that matches its type. ajc$interFieldInit
 * must install the logger before the first entry call. The entry call also refreshes the static
 * isLoggable flag, which the ajc$if_ methods expose so callers can decide whether to send the exit
 * record.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

public class BusinessUnitEntityEntryExit {
	/**
	 * Shared across all calls and threads and overwritten at each entry with the logger's
	 * DEBUG_MAX check, so the ajc$if_ methods report the result of the most recent entry, not a
	 * fresh check.
	 */
	private static boolean isLoggable=false;
	/**
	 * Reads the logger stored on BusinessUnitEntity through the get dispatch, so it depends on
	 * ajc$interFieldInit having run; the level test is refreshed here before anything is logged.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$1$cd102c33(final org.aspectj.lang.JoinPoint thisJoinPoint) {
		BusinessUnitEntityEntryExit.isLoggable=BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
		// Entry is written only when DEBUG_MAX is enabled; the class and method names come from
		// the join point's signature, and the arguments are passed as the array from getArgs.
		if (BusinessUnitEntityEntryExit.ajc$if_1240()) {
		 //%%% ENTRY %%%
			org.aspectj.lang.Signature sig= thisJoinPoint.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().entry(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),thisJoinPoint.getArgs());
		}
	}
	/**
	 * Exit record for methods returning an object; unlike entry, no level test happens here, so
	 * the caller decides whether to invoke it, for example by checking one of the ajc$if_ methods
	 * first.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$2$c29bdfb4(Object r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	/**
	 * Same exit logging as the Object overload, with one overload per primitive return type
	 * (boolean here through byte below) so the value reaches exit with its own type.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$3$8e3a0ceb(boolean r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$4$d4b5197d(char r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$5$72ba8b62(double r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$6$541d1137(float r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$7$7da11117(long r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$8$17eb3104(int r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$9$f5841317(short r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$10$e3c940b(byte r, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),r);
	}
	/**
	 * For void methods: exit is logged with the signature's names only and no return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		 //%%% EXIT %%%
			org.aspectj.lang.Signature sig=thisJoinPointStaticPart.getSignature();
			BusinessUnitEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName());
	}
	/**
	 * Each of these returns the flag set by the last entry call: true only if DEBUG_MAX was
	 * loggable at that moment, false before any entry has run.
	 */
	public static final boolean ajc$if_1240() {
		return isLoggable;
	}
	public static final boolean ajc$if_1241() {
		return isLoggable;
	}
	public static final boolean ajc$if_1242() {
		return isLoggable;
	}
	public static final boolean ajc$if_1243() {
		return isLoggable;
	}
	public static final boolean ajc$if_1244() {
		return isLoggable;
	}
	public static final boolean ajc$if_1245() {
		return isLoggable;
	}
	public static final boolean ajc$if_1246() {
		return isLoggable;
	}
	public static final boolean ajc$if_1247() {
		return isLoggable;
	}
	public static final boolean ajc$if_1248() {
		return isLoggable;
	}
	public static final boolean ajc$if_1249() {
		return isLoggable;
	}
	/**
	 * Holds whatever ajc$postClinit threw during class initialization, so aspectOf can report it
	 * as the cause.
	 */
	private static Throwable ajc$initFailureCause;
	public static BusinessUnitEntityEntryExit ajc$perSingletonInstance;
	static {
		// A failure here is kept rather than rethrown, so loading the class still succeeds and the
		// problem surfaces later when aspectOf finds no instance.
		try {
			  ajc$postClinit();
		  } catch (Throwable ex) {
		                ajc$initFailureCause = ex;
		        }
	}
	/**
	 * Cache for the BusinessUnitEntity class object, filled on the first ajc$interFieldInit call
	 * and reused afterwards.
	 */
	static Class businessUnitEntityClass;

	/**
	 * The logger itself lives in a static field of BusinessUnitEntity; this getter and the setter
	 * below are how this class reads and writes it.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC() {
		return BusinessUnitEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$__TRC;
	}
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC(PDLogger ajc$interFieldValue) {
		BusinessUnitEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$__TRC=ajc$interFieldValue;
	}
	/**
	 * Resolves BusinessUnitEntity by name once, reusing the cached class after that, and stores
	 * the trace logger JLogUtil returns for it into the shared field. A missing class surfaces as
	 * NoClassDefFoundError carrying the original message.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC() {
			 Class entityClass;
			if(businessUnitEntityClass == null){
	           		 try {
	              			entityClass = Class.forName("com.ibm.itim.dataservices.model.domain.BusinessUnitEntity");
	           		 } catch ( ClassNotFoundException e ) {
	           		       throw new NoClassDefFoundError( e.getMessage() );
	           		 }
				 businessUnitEntityClass = entityClass;
			 } else {
				entityClass = businessUnitEntityClass;
			}
		     BusinessUnitEntityEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitEntity$__TRC(JLogUtil.getTraceLogger(entityClass));
	}

	/**
	 * Returns the single instance; if initialization failed the instance is null, and
	 * NoAspectBoundException is thrown with the stored cause attached.
	 */
	public static BusinessUnitEntityEntryExit aspectOf() {
		if(ajc$perSingletonInstance  == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit",ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Tests the same condition as aspectOf but answers false instead of throwing.
	 */
	public static boolean hasAspect() {
		if(ajc$perSingletonInstance == null) {
			return false;
		}
		return true;
	}

	/**
	 * Called only from the static block; the instance it creates is the one every aspectOf caller
	 * shares.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new BusinessUnitEntityEntryExit();
	}

}
