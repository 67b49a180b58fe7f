/*
 * AspectJ aspect that logs entry and exit at DEBUG_MAX for the CustomProcessEntity methods named
 * in one pointcut. The logger it uses is kept in CustomProcessEntity's public static field, which
 * the entity's static initializer fills through initEntryExitLogger. The entry advice checks
 * whether DEBUG_MAX is loggable and stores the answer in a static flag. Each exit pointcut's if()
 * method then returns that flag, so exit lines appear only when the latest entry found logging
 * enabled. Separate after-returning advice exists for object, void and each primitive return type,
 * and the bound result is passed to the logger.
 */
package com.ibm.itim.dataservices.model.workflow;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Traces entry into and exit from the methods of CustomProcessEntity at DEBUG_MAX.
 */
@Aspect
public class CustomProcessEntityEntryExit {
	
	/**
	 * Written by entry() and read by every if() pointcut method, so entry and exit logging stay in
	 * step.
	 */
	private static boolean isLoggable;   
	
	/**
	 * Lists every traced method by its exact signature. A new method in CustomProcessEntity is
	 * traced only if it is added to this pointcut.
	 */
	@Pointcut("execution(* com.ibm.itim.dataservices.model.workflow.CustomProcessEntity.getOrganization(..)) || " +
			  "execution(void com.ibm.itim.dataservices.model.workflow.CustomProcessEntity.update(..)) || " +
			  "execution(void com.ibm.itim.dataservices.model.workflow.CustomProcessEntity.versionDefinition(..)) || " +
 			  "execution(Class com.ibm.itim.dataservices.model.workflow.CustomProcessEntity.class$(..))")                         
	public void customProcessEntityMethod () {}	
	
	public static void initEntryExitLogger(){
		setEntryExitLogger(JLogUtil.getTraceLogger(CustomProcessEntity.class));
	}
	
	/**
	 * The logger is stored on CustomProcessEntity, not on this aspect, so the getter and setter
	 * read and write that class's static field.
	 */
	public static PDLogger getEntryExitLogger(){
		return CustomProcessEntity.entryExitLogger;
	}
	
	public static void setEntryExitLogger(PDLogger logger){
		CustomProcessEntity.entryExitLogger = logger;
	}
	
	@Before("customProcessEntityMethod ()")
	public void entry(JoinPoint thisJoinPoint){
		// The level is checked again on each call, so a change in the trace level takes effect at
		// the next traced call. The check also sets the flag the exit pointcuts test.
		isLoggable = getEntryExitLogger().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature signature = thisJoinPoint.getSignature();			
			// Logs the declaring class name, the method name and the actual arguments.
			getEntryExitLogger().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}
	 	
	}
	 	  
	/**
	 * Object+ limits this pointcut to methods that return a reference type, such as
	 * getOrganization. Methods returning void or a primitive are left to the other exit advice.
	 */
	@Pointcut("customProcessEntityMethod() && execution(Object+ *(..)) && if()")
	public static final boolean isLoggableReturn() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggableReturn()", returning="result")
	public void exitWithObject(Object result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}

	/**
	 * The primitive exit pointcuts are identical and put no limit on return type. The type of the
	 * returning parameter in each paired advice is what narrows the match to methods with that
	 * result type.
	 */
	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1341() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1341()", returning="result")
	public void exitWithBoolean(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}

	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1342() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1342()", returning="result")
	public void exitWithChar(char result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}

	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1343() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1343()", returning="result")
	public void exitWithDouble(double result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
 

	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1344() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1344()", returning="result")
	public void exitWithFloat(float result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
 

	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1345() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1345()", returning="result")
	public void exitWithLong(long result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
 

	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1346() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1346()", returning="result")
	public void exitWithInt(int result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
 

	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1347() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1347()", returning="result")
	public void exitWithShort(short result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
 

	@Pointcut("customProcessEntityMethod() && if()")
	public static final boolean isLoggable1348() {
		return isLoggable;	
	}

	@AfterReturning(pointcut="isLoggable1348()", returning="result")
	public void exitWithByte(byte result, JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
 

	/**
	 * Matches the traced methods declared void, such as update and versionDefinition. Their exit
	 * is logged without a result value.
	 */
	@Pointcut("customProcessEntityMethod() && execution(void *(..)) && if()")
	public static final boolean isLoggableVoidReturn() {
		return isLoggable;	
	}

	@AfterReturning("isLoggableVoidReturn()")
	public void exitVoid(JoinPoint.StaticPart thisJoinPointStaticPart){
		Signature signature = thisJoinPointStaticPart.getSignature();
		getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}
 
 }
