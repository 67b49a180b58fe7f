/*
 * Traces calls into CategoryTable at the DEBUG_MAX level: a before method writes an entry record
 * with the method's arguments, and a family of afterReturning methods, one per return type, writes
 * an exit record with the returned value. The trace logger lives in a static field on
 * CategoryTable and is reached only through the get and set dispatch methods, which the field
 * initializer fills using a cached Class lookup. The entry method refreshes the shared isLoggable
 * flag, and the ajc$if methods hand that same flag back, so exit tracing follows the latest entry
 * check. The static initializer creates the singleton that aspectOf hands out.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;

import org.aspectj.lang.Signature;

/**
 * AspectJ aspect that traces entry into and exit from CategoryTable methods at DEBUG_MAX.
 */
public class CategoryTableEntryExit {
    /**
     * Shared by every thread and every traced call; written only by the entry advice and the
     * static initializer, read by each ajc$if method.
     */
    private static boolean isLoggable;

	/**
	 * Holds whatever the static initializer caught, so aspectOf can report why no instance exists
	 * instead of failing without a cause.
	 */
	private static Throwable initFailureCause;

	/**
	 * Stays null when postClinit threw; aspectOf and hasAspect both test this null case.
	 */
	public static CategoryTableEntryExit ajc$perSingletonInstance;

	/**
	 * Cache for the CategoryTable Class, filled on the first initializer call so later calls skip
	 * the Class.forName lookup.
	 */
	static Class categoryTableClass;

	/**
	 * Resolves CategoryTable, asks JLogUtil for a trace logger bound to that class and stores it
	 * in the CategoryTable field, so the logger must be set here before any advice calls
	 * isLoggable on it.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC()
	{
		Class class_ = categoryTableClass;
		if (class_ == null)
		{
			try
			{
				class_ = Class.forName("com.ibm.itim.dataservices.model.CategoryTable");
			}
			catch (ClassNotFoundException cnfe)
			{
				// Turns the checked lookup failure into an Error, since this initializer declares
				// no checked exceptions.
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			CategoryTableEntryExit.categoryTableClass = class_;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC(JLogUtil.getTraceLogger(class_));
	}

	/**
	 * Reads the logger straight from the CategoryTable static field; it returns null until the
	 * initializer above has stored one.
	 */
	public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC()
	{
		return com.ibm.itim.dataservices.model.CategoryTable.ajc$interField$com_ibm_itim_dataservices_model_CategoryTableEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC(com.ibm.log.PDLogger logger)
	{
		com.ibm.itim.dataservices.model.CategoryTable.ajc$interField$com_ibm_itim_dataservices_model_CategoryTableEntryExit$__TRC = logger;
	}

	public CategoryTableEntryExit()
	{
		super();
	}

	/**
	 * Runs before each traced call; the flag is recomputed on every call, so a change in the
	 * logger's level takes effect on the next traced call.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_CategoryTableEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint)
	{
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX
);

		if (isLoggable)
		{

			// The full JoinPoint is used here, not the static part, because the argument values
			// are only available from it.
			Signature signature = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().entry(com.ibm.log.Level.DEBUG_MAX
, signature
				.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Handles reference return values; each primitive variant below repeats the same exit call
	 * with its own return type so the value reaches the logger without the caller boxing it first.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$2$c29bdfb4(Object returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$3$8e3a0ceb(boolean returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$4$d4b5197d(char returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$5$72ba8b62(double returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$6$541d1137(float returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$7$7da11117(long returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$8$17eb3104(int returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$9$f5841317(short returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$10$e3c940b(byte returnee,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName(), returnee);
	}

	/**
	 * Exit for methods with no return value, so exit is called without a value argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_CategoryTableEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{

		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_CategoryTableEntryExit$com_ibm_itim_dataservices_model_CategoryTable$__TRC().exit(com.ibm.log.Level.DEBUG_MAX
, signature.getDeclaringType()
			.getName(), signature.getName());
	}

	/**
	 * Each of these tests returns the flag set by the most recent entry check, so a false result
	 * there turns off exit tracing for the matching return type.
	 */
	public final static boolean ajc$if_1290()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1291()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1292()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1293()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1294()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1295()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1296()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1297()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1298()
	{
		return isLoggable;
	}

	public final static boolean ajc$if_1299()
	{
		return isLoggable;
	}

	/**
	 * Throws NoAspectBoundException, carrying initFailureCause, when construction in the static
	 * initializer failed; otherwise always returns the same instance.
	 */
	public static CategoryTableEntryExit aspectOf()
	{
		if (ajc$perSingletonInstance == null)
		{
			throw new org.aspectj.lang.NoAspectBoundException(
					"com_ibm_itim_dataservices_model_CategoryTableEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists, letting callers avoid the exception aspectOf would
	 * throw.
	 */
	public static boolean hasAspect()
	{
		if (ajc$perSingletonInstance != null)
			return true;
		else
			return false;
	}

	private static void postClinit()
	{
		// The constructor does nothing beyond Object's, so a failure here would only come from
		// allocation.
		ajc$perSingletonInstance = new CategoryTableEntryExit();
	}

    static {
        try {
            // Starts with tracing off, so the ajc$if tests return false until the first entry
            // check has read the logger's level.
            isLoggable = false;
            postClinit();
        } catch (Throwable processFailureCause) {
            // Any Throwable is caught so that class loading still completes; the failure surfaces
            // later through aspectOf.
            initFailureCause = processFailureCause;
        }
    }
}
