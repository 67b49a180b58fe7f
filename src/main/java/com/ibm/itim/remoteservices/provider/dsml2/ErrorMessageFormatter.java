/*
 * Builds unsuccessful RequestStatus objects for the DSML2 provider, with a reason that is either
 * the processing-error reason, a caller-given reason code, or a reason mapped from a DSML
 * ResultCode. Each static method is traced by ErrorMessageFormatterEntryExit. It builds a join
 * point from a static part prepared at class initialization, calls the aspect's before advice, and
 * calls the after-returning advice with the result when the aspect's guard allows. The static
 * initializer needs its order: join-point parts first, then the aspect's logger setup, then
 * loadClass, which itself takes the traced path, to obtain the class behind traceLogger and
 * CLASS_NAME.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.parser.ResultCode;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Package-private and holds no instance state; every method is static and returns a freshly built
 * value.
 */
class ErrorMessageFormatter {	
	

/** The Constant MARSHALERROR.  For resource bundle.  */
final static String MARSHALERROR = "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR";

/** The Constant MODEL_COMMUNICATION_ERROR.  For resource bundle.  */
final static String MODEL_COMMUNICATION_ERROR = "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MODEL_COMMUNICATION_ERROR";

/** The Constant OBJECT_NOT_FOUND.  For resource bundle.  */
final static String OBJECT_NOT_FOUND = "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.OBJECT_NOT_FOUND";

/** The Constant IOEXCEPTION.  For resource bundle.  */
final static String IOEXCEPTION = "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.IOEXCEPTION";

/** The Constant VALIDATION_EXCEPTION.  For resource bundle.  */
final static String VALIDATION_EXCEPTION = "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION";

/** The Constant RUNTIME_EXCEPTION for resource bundle.  */
final static String RUNTIME_EXCEPTION = "com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.RUNTIME_EXCEPTION";

/** The Constant CLASS_NAME.  Name of this class.  */
private static final String CLASS_NAME;
	
/** The logger for this class.  */	
private static final PDLogger traceLogger;

/** The trace logger used by ErrorMessageFormatterEntryExit.  */
public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$__TRC;

/** Join points traced by ErrorMessageFormatterEntryExit.  */
private static final JoinPoint.StaticPart translateProcessingExceptionPart;
/**
 * Like the part above, each static part pairs the method-execution kind with a method signature;
 * they are final and shared by every call to the method they describe.
 */
private static final JoinPoint.StaticPart translateErrorMessageReasonPart;
private static final JoinPoint.StaticPart translateErrorMessageResultCodePart;
private static final JoinPoint.StaticPart loadClassPart;

static {
	// The Factory ties every static part to this class and to the given file name.
	Factory factory = new Factory("ErrorMessageFormatter.java", ErrorMessageFormatter.class);
	// Each signature string spells out the traced method's name, declaring class, parameter types
	// and names, and return type, which is where the aspect takes the names it logs.
	translateProcessingExceptionPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("8-translateProcessingException-com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter-java.lang.String:java.lang.String:-messageKey:argument:--com.ibm.itim.remoteservices.provider.RequestStatus-"),
			58);
	translateErrorMessageReasonPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("8-translateErrorMessage-com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter-java.lang.String:java.lang.String:int:-messageKey:argument:reason:--com.ibm.itim.remoteservices.provider.RequestStatus-"),
			77);
	translateErrorMessageResultCodePart = factory.makeSJP("method-execution",
			factory.makeMethodSig("8-translateErrorMessage-com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter-java.lang.String:com.ibm.dsml2.parser.ResultCode:-message:resultCode:--com.ibm.itim.remoteservices.provider.RequestStatus-"),
			95);
	loadClassPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("8-class$-com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter-java.lang.String:-x0:--java.lang.Class-"),
			48);
	// Sets up the aspect's trace logger before any method here runs, because the loadClass call on
	// the next line already goes through the aspect's advice.
	ErrorMessageFormatterEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC();
	// Loads this class by name through the traced loadClass. A missing class surfaces as
	// NoClassDefFoundError and fails class initialization.
	Class formatterClass = loadClass("com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter");
	traceLogger = JLogUtil.getTraceLogger(formatterClass);
	// CLASS_NAME is used by the debug record written for unknown result codes.
	CLASS_NAME = formatterClass.getName();
}
	

/**
 * Translate ProcessingException
 */
static RequestStatus translateProcessingException(
		String operationName,
		String argument) {

	// The join point carries both arguments so the before advice can log them; it is built on
	// every call, whatever the trace level.
	JoinPoint joinPoint = Factory.makeJP(translateProcessingExceptionPart, null, null, operationName, argument);
	ErrorMessageFormatterEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$1$cd102c33(joinPoint);

	// The status is always unsuccessful, with operationName passed to the constructor. For
	// example, argument "x" yields reason-message arguments ["x"] and reason PROCESSING_ERROR.
	RequestStatus result = new RequestStatus(RequestStatus.UNSUCCESSFUL,
			operationName);
	// A null argument leaves the reason-message arguments unset, rather than storing a one-element
	// collection that holds null.
	if (argument != null) {
		Collection arguments = new Vector();
		arguments.add(argument); 
		result.setReasonMessageArgs(arguments);
	}
	result.setReason(RequestStatus.PROCESSING_ERROR);
	// The exit advice runs only when the aspect's guard returns true, and it receives the same
	// status object that is returned.
	if (ErrorMessageFormatterEntryExit.ajc$if_2090()) {
		ErrorMessageFormatterEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$2$c29bdfb4(result,
				translateProcessingExceptionPart);
	}
	return result;
		
}

/**
 * Generate a new status with the given reason.
 * @param operationName the message key.
 * @param argument the message argument, may be null
 * @param rc the reason
 * @return the status
 */
static RequestStatus translateErrorMessage(
			String operationName,
			String argument,
			int rc) {

	// The int reason is boxed with Conversions.intObject because join-point arguments are objects.
	JoinPoint joinPoint = Factory.makeJP(translateErrorMessageReasonPart, null, null,
			new Object[] { operationName, argument, Conversions.intObject(rc) });
	ErrorMessageFormatterEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$1$cd102c33(joinPoint);

	RequestStatus result = new RequestStatus(RequestStatus.UNSUCCESSFUL,
					operationName);
	if (argument != null) {
		Collection arguments = new Vector();
		arguments.add(argument); 
		result.setReasonMessageArgs(arguments);
	}
	// rc is stored exactly as given; callers are expected to pass a RequestStatus reason constant.
	result.setReason(rc);
		
	if (ErrorMessageFormatterEntryExit.ajc$if_2090()) {
		ErrorMessageFormatterEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$2$c29bdfb4(result,
				translateErrorMessageReasonPart);
	}
	return result;
}

/**
 * Generate a new status from a DSML Result Code.
 * @param operationName the message.
 * @param rc the result code
 * @return the status
 */
static RequestStatus translateErrorMessage(
	String operationName,
	ResultCode rc) {

	// rc must be non-null, because the switch below calls getCode on it after the before advice
	// has already run.
	JoinPoint joinPoint = Factory.makeJP(translateErrorMessageResultCodePart, null, null, operationName, rc);
	ErrorMessageFormatterEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$1$cd102c33(joinPoint);
	
	RequestStatus result = new RequestStatus(RequestStatus.UNSUCCESSFUL,
					operationName);
	int reason;
	// Map the DSML result code to a request status reason
	switch ( rc.getCode() ) {
		// Several codes share a reason. For example, code 3 gives TIME_LIMIT_EXCEEDED_ERROR, 14 or
		// 15 gives NO_SUCH_ATTRIBUTE_ERROR, and 7, 8, 12, 13 and 24 to 26 give
		// AUTHENTICATION_ERROR.
		case 1 :
		case 2 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;
		case 3 :
			reason = RequestStatus.TIME_LIMIT_EXCEEDED_ERROR;
			break;
		case 4 :
			reason = RequestStatus.SIZE_LIMIT_EXCEEDED_ERROR;
			break;
		case 5 :
		case 6 :
			reason = RequestStatus.NAME_INVALID_ERROR;
			break;
		case 7 :
		case 8 :
			reason = RequestStatus.AUTHENTICATION_ERROR;
			break;
		case 9 :
		case 10 :
		case 11 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;
		case 12 :
		case 13 :
			reason = RequestStatus.AUTHENTICATION_ERROR;
			break;
		case 14 :
		case 15 :
			reason = RequestStatus.NO_SUCH_ATTRIBUTE_ERROR;
			break;
		case 16 :
		case 17 :
		case 18 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;
		case 19 :
			reason = RequestStatus.NO_SUCH_ATTRIBUTE_ERROR;
			break;
		case 20 :
		case 21 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;
		case 22 :
			reason = RequestStatus.NAME_INVALID_ERROR;
			break;
		case 23 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;
		case 24 :
		case 25 :
		case 26 :
			reason = RequestStatus.AUTHENTICATION_ERROR;
			break;
		case 27 :
		case 28 :
		case 29 :
		case 30 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;
		case 31 :
			reason = RequestStatus.NAME_INVALID_ERROR;
			break;
		case 32 :
		case 33 :
		case 34 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;
		case 35 :
			reason = RequestStatus.NAME_INVALID_ERROR;
			break;
		case 36 :
		case 37 :
		case 38 :
			reason = RequestStatus.PROCESSING_ERROR;
			break;

		// Every code from 1 to 38 has a case, so only codes outside that range reach this branch,
		// including 0 and negatives. They are logged at DEBUG_MIN with their value, independently
		// of the exit guard, and then treated as PROCESSING_ERROR.
		default :
			traceLogger.text(Level.DEBUG_MIN, 
				CLASS_NAME,
				"translateErrorMessage", 
				"Unknown result code: " + rc.getCode());
			reason = RequestStatus.PROCESSING_ERROR;
			break;					
	}
	// Unlike the int-reason overload, this method never sets reason-message arguments, so the
	// result carries only operationName and the mapped reason.
	result.setReason(reason);
		
	if (ErrorMessageFormatterEntryExit.ajc$if_2090()) {
		ErrorMessageFormatterEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$2$c29bdfb4(result,
				translateErrorMessageResultCodePart);
	}
	return result;
}

/**
 * Static method to load class at runtime.
 * @param name
 * @return
 * @throws NoClassDefFoundError 
 */
static Class loadClass(String name) {

	// Traced the same way as the translate methods; the loaded Class is the value passed to the
	// exit advice.
	JoinPoint joinPoint = Factory.makeJP(loadClassPart, null, null, name);
	ErrorMessageFormatterEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$1$cd102c33(joinPoint);
	
	Class loaded;
	try {
		loaded = Class.forName(name);
	} catch (ClassNotFoundException e) {
		// ClassNotFoundException becomes NoClassDefFoundError with the same message. When
		// loadClass is called from the static initializer, this makes the class unusable.
		throw new NoClassDefFoundError(e.getMessage());
	}
	if (ErrorMessageFormatterEntryExit.ajc$if_2090()) {
		ErrorMessageFormatterEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$2$c29bdfb4(loaded,
				loadClassPart);
	}
	return loaded;
}

}
