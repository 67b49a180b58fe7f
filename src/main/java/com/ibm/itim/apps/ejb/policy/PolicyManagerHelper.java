package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * This class has helper methods that are unique to the policy subsystem.
 * 
 */
class PolicyManagerHelper
{
	private static final String CLASS_NAME = classForName("com.ibm.itim.apps.ejb.policy.PolicyManagerHelper").getName();

	// messages IDs for localized messages.
	public static final String POLICY_OF_SAME_SPECIFICITY_NOT_ALLOWED =
		"com.ibm.itim.model.type.policy.PolicyInfo.POLICY_OF_SAME_SPECIFICITY_NOT_ALLOWED";

	public PolicyManagerHelper()
	{
	}

	/**
	 * <p>
	 * This method will return a non-null, String filter that checks for three things:
	 * </p>
	 * 
	 * <ol>
	 * <li>That the filter returns only policies of the given object class.</li>
	 * <li>That the filter returns an password policy that has the same specificity based on it's targets.</li>
	 * <li>That the filter returns an password policy of the same type enabled in the same subtree.</li>
	 * </ol>
	 * <P>
	 * The set of returned password policies is then checked for duplicates.
	 * </p>
	 * 
	 * 
	 * @param objectClass The object class of the policies to find.
	 * @param cc The compound DN of the policy.
	 * @param pp The password policy whose targets are used.
	 * @return a non-null filter.
	 */
	public static String createDuplicateSpecificityFilter(java.lang.String objectClass, CompoundDN cc,
		PasswordPolicy pp)
	{
		// the following is implemented in a way to check that the policy is enabled in the same subtree.
		String dn = null;
		// dnBU stays null when the compound DN has fewer than three elements. dn stays null when
		// it has fewer than two. In that case the filter contains "erparent=null".
		String dnBU=null;
		try
		{
			// get the DN of the organization, organizational unit or business unit that this policy will be in.
			dn = cc.get(1).toString();
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// CompoundDN.get() throws for values not in the list.
			logWarnAndTraceException("createDuplicateSpecificityFilter", e, null);
		}

		// A missing third element is expected, so it is swallowed without logging. A missing
		// second element, by contrast, is logged as a warning.
		try
		{
			// get the DN of the business unit that this policy will be in.
			dnBU = cc.get(2).toString();
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// CompoundDN.get() throws for values not in the list; no business unit is present.
		}

		// If a non-blank business unit DN exists, it takes precedence over element 1 as the parent
		// that the policy is matched under.
		if ( (dnBU != null) && (dnBU.trim().length() > 0))
		{
			// dnBU is set use it.
			// the policy can be defined in the root of the business unit or
			// in a suborganizational unit of the business unit
			dn = dnBU;
		}
		// objectClass and dn are concatenated without filter escaping. Special characters in them
		// change the meaning of the filter.
		String filter =
			"(& " +
				"(objectclass=" + objectClass + ")" +
				"(" + "erenabled" + "=true)" +
				createPolicyTargetFilterValue( pp ) +
				"(" + "erparent" + "=" + dn + ")" +
			")";

		return filter;
	}

	/**
	 * Creates a filter value string that can be inserted in other filters. This method
	 * will create a filter value that has the following form:
	 * <pre>
	 * (|(erpolicytarget=*;\**)(erpolicytarget=*ouA*)(erpolicytarget=*ouB*))
	 * </pre>
	 * depending on the number of targets on the password policy.
	*/
	protected static String createPolicyTargetFilterValue(PasswordPolicy pp)
	{
		// Each target adds one (erpolicytarget=*value*) clause; an empty target collection yields
		// an empty string, so the caller's AND then has no target clause.
		Collection targets = pp.getTargets();
		StringBuffer filter = new StringBuffer();

		Iterator iter = targets.iterator();

		// if there is more than one target, need to enclose it with an OR.
		boolean bCloseOR = false;
		// The OR wrapper is added only for two or more targets, because a single clause needs no
		// combinator. The same flag later closes it, so the parentheses stay balanced.
		if (targets.size() > 1)
		{
			filter.append("(|");
			bCloseOR = true;
		}
		// get each target
		while (iter.hasNext())
		{
			filter.append("(erpolicytarget=*");
			// form the policy target value to be included in the filter.
			ServiceTarget pt = (ServiceTarget)iter.next();
			long targetType = pt.getTargetType();
			String attributeValue = pt.getTargetName();
			// A pattern target (type 2) adds a clause that matches any value with a semicolon
			// followed by anything, then stops the loop. Later targets are not added. If the OR
			// was opened, it is still closed below.
			if (targetType == ServiceTarget.TYPE_ALL)
			{
				// a pattern target ends the filter value with a wildcard match
				filter.append(";\\**)");
				break;
			}

			// DN targets use the value of the first RDN.
			if (targetType == ServiceTarget.TYPE_SERVICE_NAME)
			{
				// For a DN target (type 1) only the value of the first RDN is matched. For
				// example, "ou=ouA,o=org" yields "ouA". A DN with no RDNs would fail on get(0).
				DNParserInterface parser = DNParserFactory.getDNParser();
				DN attrDN = parser.createDN(attributeValue);
				RDN attrRDN = (RDN)attrDN.getRDNList().get(0);
				attributeValue = attrRDN.getAttributeValue();
			}
			// this is either ACL, UCL or service name.
			filter.append(attributeValue);

			// Each target value is matched as a substring, so "ouA" also matches values that
			// merely contain "ouA".
			filter.append("*)");
		}
		if (bCloseOR)
		{
			filter.append(")");
		}

		return filter.toString();
	}


	/**
	 * Determines if two password policies have the 
	 * same dn.
	 * 
	 * @return true if the password policies are the same.
	 */
	private static boolean isSameDirectoryObject(PasswordPolicy pp, PasswordPolicy obj) throws RemoteException
	{
		// Both DNs are rebuilt as DistinguishedName objects rather than compared as raw strings,
		// so the equality rule of that class decides the match.
		String strdn1 = pp.getDistinguishedName().toString();
		String strdn2 = obj.getDistinguishedName().toString();

		DistinguishedName dn1 = new DistinguishedName(strdn1);
		DistinguishedName dn2 = new DistinguishedName(strdn2);

		return dn1.equals(dn2);
	}

	/**
	 * 
	 * This will call the above method with every password policy in the initial collection
	 * and removes the first one with the same dn.
	 * 
	 * @param pp The object to check.
	 * @param initialCollection A non-null Collection of PasswordPolicyEntity objects.
	 * 
	 * @throws ModelException
	 */
	public static void checkDuplicates(PasswordPolicy pp, Collection initialCollection)
		throws ModelException, RemoteException
	{

		// At most one element is removed: the first whose DN equals that of pp. Other entries with
		// the same DN stay in the collection.
		Iterator iter = initialCollection.iterator();

		while (iter.hasNext())
		{

			// Every element must be a PasswordPolicyEntity whose directory object is a
			// PasswordPolicy, or a ClassCastException is thrown.
			PasswordPolicyEntity objEntity = (PasswordPolicyEntity)iter.next();

			PasswordPolicy obj = (PasswordPolicy)objEntity.getDirectoryObject();

			// check the dn of these two items.
			if (isSameDirectoryObject(pp, obj))
			{
				// remove the matching entry from the collection.
				iter.remove();

				// The loop exits right after this reassignment, so the new iterator is never used.
				iter = initialCollection.iterator();
				break;
			}
		}
	}
	/**
	 * 
	 * Logs a warning to the message log.
	 * @param methodName The method name.
	 * @param e The Exception.
	 * 
	 */
	private static void logWarn(String methodName, Exception e)
	{
		SystemLog messageLogger = SystemLog.getInstance();
		StandardExceptionParameters sep = new StandardExceptionParameters(e);
		// The message ID and tokens come from the exception through StandardExceptionParameters,
		// so the warning is localized from the exception rather than from methodName.
		messageLogger.logWarning(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
	}

  /**
   * This method traces an exception.
   * 
   * @param methodName
   *            The method name to trace.
   * @param e
   *            The exception to trace.
   */
  private static void traceException(String methodName, Exception e, String message)
  {
    PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, message);
  }

	/**
	 * 
	 * Logs both warn for admin and trace for debug purposes.
	 * 
	 * @param methodName The method name.
	 * @param e The Exception.
	* @param message Optional message to provide to logging.
	 */
	private static void logWarnAndTraceException(String methodName, Exception e, String message )
	{
		// Trace is written before the warning, so debug output holds the full exception even if
		// message logging fails.
		traceException(methodName, e,message);
		logWarn(methodName, e);
	}

/**
 * An unloadable class name raises NoClassDefFoundError. Because CLASS_NAME uses this, the failure
 * surfaces when PolicyManagerHelper is initialized.
 */
static Class classForName(String className) {
  try {
    return Class.forName(className);
  } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
  }
}
}
