/*
 * Traces entry to and return from advised methods at the DEBUG_MAX level through the PDLogger that
 * is kept in a static field on PersonAccountActions. The class creates its one instance in its
 * static initializer, and aspectOf hands out that instance. The logger field must be filled by the
 * inter-field init method, which looks up the logger for PersonAccountActions, before any advice
 * reads it. The before advice checks the logger level, stores the result in the static loggable
 * flag, and logs the entry; the ten if() tests return that flag. The after-returning methods log
 * the exit with the return value, one per return type.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PersonAccountActionsEntryExit {
	
	/**
	 * Written by each call of the before advice and read by every if() test, so it holds the
	 * result of the most recent level check; it stays false until the first advised entry.
	 */
	private static boolean loggable;
	
	/**
	 * Stays null when the instance is created without error; otherwise aspectOf passes it as the
	 * cause of its exception.
	 */
	private static Throwable initFailureCause;

	// singleton instance holding this aspect
	public static PersonAccountActionsEntryExit ajc$perSingletonInstance;

	// static initializer, creates the singleton instance
	static {
		try {
			loggable = false;	// make sure no logging is active at startup
			// Creating the instance inside the try means a failure is recorded rather than thrown
			// during class loading, so it surfaces only when aspectOf is called.
			postClinit();
		} catch (Throwable ex) {
			initFailureCause = ex;
		}
	}
	
	// singleton instance
	public static PersonAccountActionsEntryExit aspectOf() {
		// do not create singleton instance on access
		if(null == ajc$perSingletonInstance) {
			// Thrown on every call while the instance is missing, since the instance is never
			// created lazily here.
			throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}	

	// check whether aspect has been created
	public static boolean hasAspect() {
		// Unlike aspectOf, this reports a missing instance by returning false instead of throwing.
		if(null != ajc$perSingletonInstance) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Cached after the first successful lookup, so later init calls reuse it without another
	 * Class.forName.
	 */
	static Class personAccountActionsClass;
	// init trace logger
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC() {
		if(personAccountActionsClass == null) {
			try {
				// load referenced type
				personAccountActionsClass = Class.forName("com.ibm.itim.policy.dynanalysis.PersonAccountActions");
			}
			// in case class has not been found we can stop
			catch (ClassNotFoundException e) {
				// Only the message of the ClassNotFoundException is carried into the Error, not
				// the exception itself.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		
		// retrieve the logger for the referenced type
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC(JLogUtil.getTraceLogger(personAccountActionsClass));
	}
	
	// access to trace logger
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC() {
		// Reads a static field of PersonAccountActions, so one logger is shared by all of its
		// instances and by every advice method here.
		return PersonAccountActions.ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC(PDLogger lg) {
		// Replaces the shared logger for all later advice calls.
		PersonAccountActions.ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$__TRC = lg;
	}

	// logger for in- and out-points of advised methods
	public void ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
	{
		// The level is checked again on each advised entry, so a change to the logger's level
		// shows on the next call; the result also drives the if() tests.
		loggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().isLoggable(Level.DEBUG_MAX);
		if(loggable) {
			Signature s = thisJoinPoint.getSignature();
			// Passes the declaring class name, the method name and the argument array, so the
			// entry line shows the values the method was called with.
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().entry(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Exit for methods with no return value, so only the class and method names are logged.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$11$96b80ff(StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Exit for methods that return an object; the returned value is passed as the last argument to
	 * exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$2$c29bdfb4(Object obj, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}

	/**
	 * From here on, each method takes one primitive return type, so the value reaches exit without
	 * an Object parameter, e.g. a method returning int 7 is logged through the int variant as 7.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$3$8e3a0ceb(boolean bool, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), bool);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$4$d4b5197d(char c, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), c);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$5$72ba8b62(double dbl, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), dbl);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$6$541d1137(float f, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), f);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$7$7da11117(long l, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), l);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$8$17eb3104(int i, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), i);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$9$f5841317(short s, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), s);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$10$e3c940b(byte b, StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
	}

	/*
	 * if() tests of the advice pointcuts, reporting whether tracing is active.
	 */
	public final static boolean ajc$if_2470() {
		// All ten tests return the same flag, so they all agree on whether tracing is active.
		return loggable;
	}

	public final static boolean ajc$if_2471() {
		return loggable;
	}

	public final static boolean ajc$if_2472() {
		return loggable;
	}

	public final static boolean ajc$if_2473() {
		return loggable;
	}

	public final static boolean ajc$if_2474() {
		return loggable;
	}

	public final static boolean ajc$if_2475() {
		return loggable;
	}

	public final static boolean ajc$if_2476() {
		return loggable;
	}

	public final static boolean ajc$if_2477() {
		return loggable;
	}

	public final static boolean ajc$if_2478() {
		return loggable;
	}

	public final static boolean ajc$if_2479() {
		return loggable;
	}
	
	// instantiate aspect
	private static void postClinit() {
		// Runs only from the static initializer; if the constructor throws, the field stays null
		// and the throwable becomes initFailureCause.
		ajc$perSingletonInstance = new PersonAccountActionsEntryExit();
	}
}
