package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Join logic for JoinDirectives of type Boolean.
 * The following methods are defined to operate on Boolean:
 * - OR (1) :  If any entitlement defines TRUE, the result is TRUE
 *              If all entitlements define FALSE, the result is FALSE.
 * - AND (2):  If all entitlements define TRUE, the result is TRUE.
 *               If any entitlement defines FALSE, the result is FALSE.
 *
 * Before merging each value it is checked for its enforcement level. The effective enforcement level
 * is returned.
 * Entitlements with a null value are skipped. If there were only null values
 * to be considered the returned ServiceAttributeParameter has null value.
 * A value other than "true" or "false" (ignoring case) raises a RuntimeException.
 *
 */

public class Boolean implements JoinInterface
{
	/**
	 * Trace logger for this class. The static block below assigns it once, and BooleanEntryExit
	 * reads it on every traced entry and exit.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_join_BooleanEntryExit$__TRC;

	// static parts of the traced join points
	private static final JoinPoint.StaticPart setContextPart;
	private static final JoinPoint.StaticPart joinPart;

	static
	{
		Factory factory = new Factory("Boolean.java", Boolean.class);
		setContextPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-setContext-com.ibm.itim.policy.join.Boolean-java.util.Map:com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:-attributeValues:service:person:--void-"),
				55);
		joinPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-join-com.ibm.itim.policy.join.Boolean-java.util.Collection:com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo:-policyEntitlementPairs:joinInfo:--com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter-"),
				64);
		// Must run before any instance method, since every traced entry reads the logger's level.
		BooleanEntryExit.ajc$interFieldInit$com_ibm_itim_policy_join_BooleanEntryExit$com_ibm_itim_policy_join_Boolean$__TRC();
	}

	public Boolean()
	{
	}

	/**
	 * Boolean joins need no context; this method only traces its entry and exit.
	 *
	 * @param attributeValues - the attribute values from the account
	 * @param service - the service containing the account
	 * @param person - the owner of the account
	 */
	public void setContext(
		java.util.Map attributeValues,
		com.ibm.itim.dataservices.model.domain.ServiceEntity service,
		com.ibm.itim.dataservices.model.domain.PersonEntity person) {
		JoinPoint point = Factory.makeJP(setContextPart, this, this,
				new Object[] { attributeValues, service, person });
		BooleanEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_BooleanEntryExit$1$cd102c33(point);
		if (BooleanEntryExit.ajc$if_2429())
		{
			BooleanEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_BooleanEntryExit$11$96b80ff(setContextPart);
		}
	}

	/**
	 *
	 * The function used to merge the attribute values passed in the list.
	 *
	 * @param policyEntitlementPairs
	 *				List of EntitlementInProvisioningPolicy objects containing
	 *				the entitlement to be joined
	 * @param joinInfo -
	 *				a join directive containing the attribute name to be joined
	 * @return the result - which is an ServiceAttributeParameter containing the
	 *				attributes name, and the consolidated attribute value (as a
	 *				Object) with the effective enforcement level.
	 *
	 */
	public ServiceAttributeParameter join(
		java.util.Collection policyEntitlementPairs,
		JoinDirectiveInfo joinInfo) {
		JoinPoint point = Factory.makeJP(joinPart, this, this, policyEntitlementPairs, joinInfo);
		BooleanEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_BooleanEntryExit$1$cd102c33(point);
		String attName = joinInfo.getAttributeName();
		java.util.Iterator iter = policyEntitlementPairs.iterator();
		int directiveType = joinInfo.getDirectiveType();
		boolean retVal = true; //initially true; an OR directive starts from false
		// Only the starting value depends on the directive. OR starts false so any true wins, and
		// AND starts true so any false wins. With no entitlements the result is null anyway, and
		// other directive types keep true with no merging.
		if (!policyEntitlementPairs.isEmpty())
		{
			if (directiveType == 1) // OR
			{
				retVal = false; //initially false
			}
			else if (directiveType == 2) // AND
			{
				retVal = true; //initially true
			}
		}
		Enforcement enforcement = new Enforcement();
		Enforcement nullEnforcement = new Enforcement();
		boolean nullIsIgnored = false;
		while (iter.hasNext())
		{
			EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy) iter.next();
			Entitlement pe = policyEntitlementPair.getEntitlement();
			java.util.Map paramMap = pe.getProvisioningParameters().getParameterMap();
			// Each entitlement is expected to carry a parameter named attName. If the map has
			// none, sap is null and the next line throws.
			ServiceAttributeParameter sap = (ServiceAttributeParameter) paramMap.get(attName);
			int enforceLevel = sap.getEnforcement();
			AttributeValue value = sap.getAttributeValueObject();
			java.lang.Object objAtt = value.getSingleValue();
			// Null values take no part in the merge. Their enforcement is kept apart and used only
			// when no value at all is non-null.
			if (objAtt != null)
			{
				nullIsIgnored = true;
				enforcement.check(enforceLevel);
				// The comparison ignores case, so "TRUE" and "False" are accepted. "1", "yes" or "
				// true" throw and abort the whole join.
				String compareVal = objAtt.toString();
				boolean entVal;
				// object value is converted to true or false based on the String equivalent of it
				if (compareVal.compareToIgnoreCase("true") == 0)
				{
					entVal = true;
				}
				else if (compareVal.compareToIgnoreCase("false") == 0)
				{
					entVal = false;
				}
				else
				{
					throw new java.lang.RuntimeException("Value [" + objAtt + "] not convertible to boolean");
				}
				// Merge the attribute values
				if (directiveType == 1) // OR
				{
					// Once OR reaches true or AND reaches false the result cannot change. The loop
					// still runs on to check every value and gather enforcement.
					retVal = retVal || entVal;
				}
				else if (directiveType == 2) // AND
				{
					retVal = retVal && entVal;
				}
			}
			else
			{
				nullEnforcement.check(enforceLevel);
			}
		}
		ServiceAttributeParameter result;
		// If every value was null, or there were no entitlements, the result value is null and
		// carries the level gathered from the null entries.
		if (!nullIsIgnored)
		{
			result = new ServiceAttributeParameter(attName, null, nullEnforcement.get());
		}
		else
		{
			// The value is the string "true" or "false". Example: OR over "false" and "TRUE" gives
			// "true".
			result = new ServiceAttributeParameter(attName, String.valueOf(retVal), enforcement.get());
		}
		// The exit is traced only if the most recent entry check found DEBUG_MAX enabled.
		if (BooleanEntryExit.ajc$if_2420())
		{
			BooleanEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_BooleanEntryExit$2$c29bdfb4(result, joinPart);
		}
		return result;
	}
}
