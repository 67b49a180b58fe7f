package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 *
 * Provides the logic for the Bitwise join directives which merge binary values.
 * Following is a list of Bitwise methods: -
 * BITWISE_OR(9) = Performs a "bitwise OR" on the attribute values. For
 * example: if attribute value of three entitlements are: Value1: 1111 Value2:
 * 1010 Value3: 0101 Then ORing this will give 1111 BITWISE_AND(10) = Performs
 * a "bitwise AND" on the attribute values. For example: if attribute value of
 * three entitlements are: Value1: 1111 Value2: 1010 Value3: 0101 Then ANDing
 * this will give 0000 Enforcement :- Before processing each value is checked
 * for its enforcement. The effective enforcement level is stored in the final result.
 */
public class Bitwise implements JoinInterface
{
	// whether any value was given as an RFC 2252 bit string ('0101'B)
	private boolean bIsRFC2252 = false;

	//maximum number of digits for a binary value
	private int maxDigits = 0;
	/**
	 * Trace logger for this class. The static block below assigns it once, and BitwiseEntryExit
	 * reads it on every traced entry and exit.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_join_BitwiseEntryExit$__TRC;

	// static parts of the traced join points
	private static final JoinPoint.StaticPart setContextPart;
	private static final JoinPoint.StaticPart joinPart;
	private static final JoinPoint.StaticPart toDecimalPart;
	private static final JoinPoint.StaticPart fromRFC2252ToLongPart;

	/**
	 * The logger must be assigned here, before any instance method runs, because every traced
	 * entry reads its level from it.
	 */
	static
	{
		Factory factory = new Factory("Bitwise.java", Bitwise.class);
		setContextPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-setContext-com.ibm.itim.policy.join.Bitwise-java.util.Map:com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:-attributeValues:service:person:--void-"),
				74);
		joinPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-join-com.ibm.itim.policy.join.Bitwise-java.util.Collection:com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo:-policyEntitlementPairs:joinInfo:--com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter-"),
				83);
		toDecimalPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-toDecimal-com.ibm.itim.policy.join.Bitwise-java.lang.String:-value:--long-"),
				147);
		fromRFC2252ToLongPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("a-fromRFC2252ToLong-com.ibm.itim.policy.join.Bitwise-java.lang.String:-value:--long-"),
				168);
		BitwiseEntryExit.ajc$interFieldInit$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC();
	}

	public Bitwise()
	{
	}

	/**
	 * Bitwise joins need no context; this method only traces its entry and exit.
	 *
	 * @param attributeValues - the attribute values from the account
	 * @param service - the service containing the account
	 * @param person - the owner of the account
	 */
	public void setContext(Map attributeValues, ServiceEntity service, PersonEntity person)
	{
		// Entry is always traced through the before call. The exit record is written only if that
		// call found DEBUG_MAX enabled.
		JoinPoint point = Factory.makeJP(setContextPart, this, this,
				new Object[] { attributeValues, service, person });
		BitwiseEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_BitwiseEntryExit$1$cd102c33(point);
		if (BitwiseEntryExit.ajc$if_2399())
		{
			BitwiseEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$11$96b80ff(setContextPart);
		}
	}

	/**
	 *
	 * Perform a join of the entitlement. A decimal value of the input value is calculated.
	 * This value is subsequently made binary.
	 * For this a buffer is used with appropriate number of 0's prepended to the value to
	 * make the length equal to the maximum binary value length encountered.
	 *
	 * @param policyEntitlementPairs -
	 *                  List of the EntitlementInProvisioningPolicy
	 *                  objects containing the entitlement to be joined
	 * @param joinInfo -
	 *                  the join directive and attribute name to be joined.
	 *
	 * @return the result, which is an ServiceAttributeParameter
	 *                containing the attributes name, and the
	 *                consolidated attribute value (as a Object) with the
	 *                effective enforcement level.
	 *
	 */
	public ServiceAttributeParameter join(Collection policyEntitlementPairs,
			JoinDirectiveInfo joinInfo) {
		JoinPoint point = Factory.makeJP(joinPart, this, this, policyEntitlementPairs, joinInfo);
		BitwiseEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_BitwiseEntryExit$1$cd102c33(point);
		String attName = joinInfo.getAttributeName();
		Iterator iter = policyEntitlementPairs.iterator();
		int directiveType = joinInfo.getDirectiveType();
		long num = 0;
		// AND must start from the first non-null value rather than from num's initial 0, since 0
		// AND anything stays 0.
		boolean firstAndValue = true;
		Enforcement enforcement = new Enforcement();
		Enforcement nullEnforcement = new Enforcement();
		boolean nullIsIgnored = false;
		while (iter.hasNext()) {
			EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy)
					iter.next();
			Entitlement pe = policyEntitlementPair.getEntitlement();
			Map paramMap = pe.getProvisioningParameters().getParameterMap();
			// Each entitlement is expected to carry a parameter named attName. If the map has
			// none, sap is null and the next line throws.
			ServiceAttributeParameter sap = (ServiceAttributeParameter)
					paramMap.get(attName);
			int enforceLevel = sap.getEnforcement();
			AttributeValue value =
					sap.getAttributeValueObject();
			Object objAtt = value.getSingleValue();
			// Null values take no part in the merge. Their enforcement is kept apart and used only
			// when no value at all is non-null.
			if (objAtt!=null) {
				nullIsIgnored = true;
				enforcement.check(enforceLevel);
				String dirac = objAtt.toString();
				// Besides converting, toDecimal widens maxDigits and may set bIsRFC2252, and both
				// shape the output string built below.
				long decNum = toDecimal(dirac);
				// Directive types other than 9 and 10 leave num at 0. Example: 1010 and 0110 give
				// 1110 for OR and 0010 for AND.
				if (directiveType==9) { // bitwise OR
					num = num | decNum;
				}
				else if (directiveType==10) { // bitwise AND
					if(!firstAndValue) {
						num = num & decNum;
					}
					else {
						num = decNum;
						firstAndValue = false;
					}
				}

			}

			else {
				nullEnforcement.check(enforceLevel);
			}
		}
		ServiceAttributeParameter result;
		// If every value was null, or there were no entitlements, the result value is null and
		// carries the level gathered from the null entries.
		if (!nullIsIgnored) {
			result = new ServiceAttributeParameter(attName, null,
					nullEnforcement.get());

		}
		else {
			// Long.toString drops leading zeros, so the digits are padded back to the widest
			// input. Example: maxDigits 4 and num 2 give "10", then "0010", or "'0010'B" in quoted
			// form.
			String binNum = Long.toString(num, 2);
			StringBuffer buff = new StringBuffer();
			// The whole result takes the quoted form if any single input used it, even when the
			// others were plain digits.
			if (bIsRFC2252) {
				buff.append("'");
			}
			// maxDigits is the longest digit count toDecimal has recorded on this instance. A
			// result already that wide gets no padding.
			int lenDiff = maxDigits - binNum.length();
			if (lenDiff > 0) {
				for (int k = 0; k < lenDiff; k ++) {
					buff.append("0");
				}
			}
			buff.append(binNum);
			if (bIsRFC2252) {
				buff.append("'B");
			}
			result = new ServiceAttributeParameter(attName, buff.toString(),
					enforcement.get());
		}
		if (BitwiseEntryExit.ajc$if_2390()) {
			BitwiseEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$2$c29bdfb4(result, joinPart);
		}
		return result;
	}

	/**
	  * converts the String value passed in to a long value and returns it
	  * @param value String which is to be converted
	  * @return value long
	  */
	private long toDecimal(String value)
	{
		JoinPoint point = Factory.makeJP(toDecimalPart, this, this, value);
		BitwiseEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_BitwiseEntryExit$1$cd102c33(point);
		long result;
		int len = value.length();
		if((value == null) || (len == 0))
		{
			result = 0;
		}
		else if(value.substring(0, 1).equals("'"))
		{
			// Example: "'0101'B" has length 7, which gives 4 digits.
			bIsRFC2252 = true;
			len = len - 3; // leave out the two quotes and the trailing B
			if(len > maxDigits)
			{
				maxDigits = len;
			}
			result = fromRFC2252ToLong(value);
		}
		else
		{
			if(len > maxDigits)
			{
				maxDigits = len;
			}
			// Long.parseLong with radix 2 throws NumberFormatException for characters other than 0
			// and 1 (apart from a leading sign) and for values above Long.MAX_VALUE. Nothing here
			// catches it, so it ends the join.
			result = Long.parseLong(value,2); // if not in literal form but plain binary digits
		}
		if (BitwiseEntryExit.ajc$if_2395())
		{
			BitwiseEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$7$7da11117(result, toDecimalPart);
		}
		return result;
	}

	/**
	 * Converts String representation of binary value in RFC2252 format to Long value.
	 *@param value String which needs to be converted
	 *@return the converted value
	 */
	private static long fromRFC2252ToLong(String value)
	{
		JoinPoint point = Factory.makeJP(fromRFC2252ToLongPart, null, null, value);
		BitwiseEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_join_BitwiseEntryExit$1$cd102c33(point);
		// A value not of the form 'digits'B (a lowercase b is also accepted) yields 0 rather than
		// an error.
		long result = 0;
		//check for beginning character
		String begChar = value.substring(0, 1);
		if(begChar.equals("'"))
		{
			int len = value.length();
			//check for last character
			String endChar = value.substring(len - 1);
			if(endChar.equals("B")|| endChar.equals("b"))
			{
				//check for the character before the last character
				endChar = value.substring(len - 2, len - 1);
				if(endChar.equals("'"))
				{
					// Keeps only the text between the two quotes. Example: "'0101'B" has len 7, so
					// substring(1, 5) gives "0101", which parses to 5.
					value = value.substring(1, len - 2);
					//get the long value
					result = Long.parseLong(value,2);
				}
			}
		}
		if (BitwiseEntryExit.ajc$if_2395())
		{
			BitwiseEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$7$7da11117(result, fromRFC2252ToLongPart);
		}
		return result;
	}
}
