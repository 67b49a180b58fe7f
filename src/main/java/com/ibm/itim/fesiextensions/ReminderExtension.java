/*
 * Installs a global JavaScript object named Reminder whose functions return the reminder's text
 * body, XHTML body, original subject, number of reminders sent and escalation time. Each function
 * reads the value from the global object of the script that calls it. It throws a JSException with
 * a message key when the value is absent, after tracing the problem at DEBUG_MIN. Every method
 * here is wrapped in entry and exit tracing through ReminderExtensionEntryExit. It builds a
 * JoinPoint from a static part, calls the before advice, and calls the after-returning advice only
 * when a guard allows it. The static initializer creates those static parts and the loggers, so it
 * must finish before any traced method can run.
 */
package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * FESI extension exposing reminder data to JavaScript escalation scripts
 */
@SuppressWarnings("all")
public class ReminderExtension
	implements JSExtension, FESIExtensionConstants
{

	
	/**
	 * Initialize JavaScript object exposing Java methods to JS Escalation scripts
	 */
	public void initializeExtension(final JSGlobalObject go)
	throws JSException
	{
		// The join point carries this instance and go as its argument, so the entry trace records
		// the global object being initialized.
		JoinPoint point = Factory.makeJP(initializeExtensionPart, this, this, go);
		ReminderExtensionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$1$cd102c33(point);
	
		// Create reminder object
		JSObject reminderObj = go.makeJSObject();
	
		// Text body
		reminderObj.setMember("getTextBody", new JSFunctionAdapter()
		{
			public Object doCall(final JSObject checkout, final Object[] args)
			throws JSException
			{
				// Reads from the global object of the object the function is called on, not from
				// the captured go. A member that is not a String fails the cast with
				// ClassCastException rather than returning a JSException.
				String body = (String)(checkout.getGlobalObject()).getMember("jsTextBody");
				if (body == null)
				{
					// Calls the static accessor because the private traceMin cannot be reached
					// directly from the anonymous class, and the accessor is traced as well.
					traceMinFor(ReminderExtension.this, "getTextBody", "Input env text body is null");
					throw new JSException("com.ibm.itim.workflow.Reminder.NO_JS_TEXTBODY");
				}
				return body;
			}
		});
	
		// XHTML body
		reminderObj.setMember("getXhtmlBody", new JSFunctionAdapter()
		{
			public Object doCall(final JSObject checkout, final Object[] args)
			throws JSException
			{
				String body = (String)(checkout.getGlobalObject()).getMember("jsXhtmlBody");
				if (body == null)
				{
					traceMinFor(ReminderExtension.this, "getXhtmlBody", "Input env XHTML body is null");
					throw new JSException("com.ibm.itim.workflow.Reminder.NO_JS_XHTMLBODY");
				}
				return body;
			}
		});
		
		// subject
		reminderObj.setMember("getOriginalSubject", new JSFunctionAdapter()
		{
			public Object doCall(final JSObject checkout, final Object[] args)
			throws JSException
			{
				final String subject = (String)(checkout.getGlobalObject()).getMember("jsSubject");
				if (subject == null)
				{
					traceMinFor(ReminderExtension.this, "getOriginalSubject", "Input env original subject is null");
					throw new JSException("com.ibm.itim.workflow.Reminder.NO_JS_SUBJECT");
				}
				return subject;
			}
		});
		
		// reminder #
		reminderObj.setMember("getRemindersSent", new JSFunctionAdapter()
		{
			public Object doCall(final JSObject checkout, final Object[] args)
			throws JSException
			{
				// The value must be stored as an Integer; any other type fails this cast.
				final Integer reminderNum = (Integer)(checkout.getGlobalObject()).getMember("jsReminderNum");
				if (reminderNum == null)
				{
					traceMinFor(ReminderExtension.this, "getRemindersSent", "Input env number of reminders is null");
					throw new JSException("com.ibm.itim.workflow.Reminder.NO_JS_REMINDER_NUM");
				}
				return reminderNum;
			}
		});
		
		// time to next escalation
		reminderObj.setMember("getEscalationTime", new JSFunctionAdapter()
		{
			public Object doCall(final JSObject checkout, final Object[] args)
			throws JSException
			{
				final Date date = (Date)(checkout.getGlobalObject()).getMember("jsDate");
				if (date != null)
				{
					// Returns milliseconds since the epoch, so a date one second after the epoch
					// yields 1000.
					final Long tempLongDate = new Long(date.getTime());
					return tempLongDate;
				}
				else
				{
					traceMinFor(ReminderExtension.this, "getEscalationTime", "Input env time till escalation is null");
					throw new JSException("com.ibm.itim.workflow.Reminder.NO_JS_REMINDER_NUM");
				}
			}
		});
		
		// Create final reminder obj and register it in the global object
		JSObject obj = go.makeJSObject(reminderObj);
		// Once this is set, scripts can call Reminder.getTextBody() and the other functions
		// defined above.
		go.setMember("Reminder", obj);
		// The exit is logged without a value because this method returns void.
		if (ReminderExtensionEntryExit.ajc$if_3269())
		{
			ReminderExtensionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$11$96b80ff(initializeExtensionPart);
		}
	}
	
	/**
	 * Writes a message to the trace log at minimum debug level.
	 * 
	 * @param methodName
	 * @param message
	 */
	private void traceMin(String methodName, String message)
	{
		// Traced like the other methods, and then it writes through trc, this class's own logger,
		// which is separate from the logger the advice uses.
		JoinPoint point = Factory.makeJP(traceMinPart, this, this, methodName, message);
		ReminderExtensionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$1$cd102c33(point);
		// Only the DEBUG_MIN check on trc decides whether the message is written, regardless of
		// the advice's DEBUG_MAX state.
		if(trc.isLoggable(Level.DEBUG_MIN))
			trc.text(Level.DEBUG_MIN, this, methodName, message);
		if (ReminderExtensionEntryExit.ajc$if_3269())
		{
			ReminderExtensionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$11$96b80ff(traceMinPart);
		}
	}
	
	/**
	 * Traced entry point used by the script functions to reach traceMin.
	 */
	static void traceMinFor(ReminderExtension extension, String methodName, String message)
	{
		// The method is static, so the join point has no this or target, and its three arguments
		// are passed as an array.
		JoinPoint point = Factory.makeJP(traceMinForPart, null, null, new Object[] { extension, methodName, message });
		ReminderExtensionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$1$cd102c33(point);
		extension.traceMin(methodName, message);
		if (ReminderExtensionEntryExit.ajc$if_3269())
		{
			ReminderExtensionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$11$96b80ff(traceMinForPart);
		}
	}
	
	/**
	 * Log debugging
	 */
	private static final PDLogger trc;
	
	/**
	 * Public static slot for the logger the advice uses. The init call in the static initializer
	 * fills it.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$__TRC;
	
	/**
	 * Join point descriptions for the four traced methods, built once in the static initializer.
	 * Each makeJP call reads them, so none may run before initialization completes.
	 */
	private static final JoinPoint.StaticPart initializeExtensionPart;
	private static final JoinPoint.StaticPart traceMinPart;
	private static final JoinPoint.StaticPart loadClassPart;
	private static final JoinPoint.StaticPart traceMinForPart;
	
	/**
	 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError. When the
	 * guard allows, it logs the exit with the loaded class as the result.
	 */
	static Class loadClass(String className)
	{
		JoinPoint point = Factory.makeJP(loadClassPart, null, null, className);
		ReminderExtensionEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$1$cd102c33(point);
		Class cls;
		try { cls = Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		if (ReminderExtensionEntryExit.ajc$if_3260())
		{
			ReminderExtensionEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$2$c29bdfb4(cls, loadClassPart);
		}
		return cls;
	}
	
	/**
	 * Caches the loaded class so that loadClass is called only when the cache is still null.
	 */
	static Class reminderExtensionClass;
	
	static
	{
		try
		{
			// The Factory is tied to this class. Each signature string lists a method's name,
			// declaring type, parameter types and names, and return type, separated by dashes.
			Factory factory = new Factory("ReminderExtension.java",
					Class.forName("com.ibm.itim.fesiextensions.ReminderExtension"));
			initializeExtensionPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-initializeExtension-com.ibm.itim.fesiextensions.ReminderExtension-FESI.jslib.JSGlobalObject:-go:-FESI.jslib.JSException:-void-"),
					56);
			traceMinPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-traceMin-com.ibm.itim.fesiextensions.ReminderExtension-java.lang.String:java.lang.String:-methodName:message:--void-"),
					148);
			loadClassPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-class$-com.ibm.itim.fesiextensions.ReminderExtension-java.lang.String:-x0:--java.lang.Class-"),
					40);
			traceMinForPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-access$000-com.ibm.itim.fesiextensions.ReminderExtension-com.ibm.itim.fesiextensions.ReminderExtension:java.lang.String:java.lang.String:-x0:x1:x2:--void-"),
					39);
			// Must run before the line that follows, because loadClass already calls the before
			// advice, which uses the logger stored here.
			ReminderExtensionEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC();
			trc = JLogUtil.getTraceLogger(reminderExtensionClass == null ? (reminderExtensionClass = loadClass("com.ibm.itim.fesiextensions.ReminderExtension")) : reminderExtensionClass);
		}
		catch (Throwable thrown)
		{
			// Any failure escapes the static initializer. For a Throwable that is not an Error,
			// the JVM wraps it in ExceptionInInitializerError, and the class is left unusable.
			throw rethrow(thrown);
		}
	}
	
	// Rethrows any throwable unchanged, including checked ones
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so even a checked Throwable passes through
		// without being declared. The RuntimeException return type lets callers write a throw
		// statement.
		throw (T) thrown;
	}
}
