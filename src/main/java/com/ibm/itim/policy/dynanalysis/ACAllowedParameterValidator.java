/*
 * Decides, for one proposed attribute value, whether the validation result records it as allowed,
 * disallowed or non-compliant. It checks the value in order against the explicitly allowed values,
 * the optional values and the excluded values, all supplied by the shared context. Plain values
 * are compared with the directory equality comparator for the attribute's schema syntax, while
 * flagged entries are compiled and matched by the regular-expression helper. Entry and exit
 * tracing wraps both methods through the singleton from ACAllowedParameterValidatorEntryExit,
 * whose logger field lives in this class and must be set during class initialization before any
 * traced method runs.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DirectoryAttributeEqualityComparator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.util.Iterator;
import java.util.Set;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
    Validates the allowed parameters for an account provisioning operation.
	
    @ibm-private
*/
class ACAllowedParameterValidator {

	/**
		The trace logger used by the entry/exit tracing of this class.
	*/
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$__TRC;

	/**
	 * Static join-point description for validateAllowedValues, built once in the static block and
	 * handed to every entry and exit trace of that method.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;

	/**
	 * Static join-point description for isREMatch, used the same way by its entry and exit traces.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_1;

	// Join point descriptions for the traced methods and the tracing logger
	static {
		// Built with the AspectJ runtime factory so the trace advice can read the declaring type,
		// method name and arguments from each join point.
		Factory factory = new Factory("ACAllowedParameterValidator.java", ACAllowedParameterValidator.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-validateAllowedValues-com.ibm.itim.policy.dynanalysis.ACAllowedParameterValidator-java.lang.String:java.lang.Object:-attributeName:proposedValue:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-void-"),
				61);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-isREMatch-com.ibm.itim.policy.dynanalysis.ACAllowedParameterValidator-com.ibm.itim.dataservices.schema.SchemaAttribute:java.lang.Object:java.lang.String:-sa:value:strRE:-org.apache.regexp.RESyntaxException:-boolean-"),
				175);
		// Sets the public trace logger field through the aspect class; the entry advice calls
		// isLoggable on that field, so it must be set before the first traced call or that call
		// fails on a null logger.
		ACAllowedParameterValidatorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC();
	}
	
	/** 
		The class name of this class.
	*/
	private static final String CLASS_NAME = ACAllowedParameterValidator.class.getName();
	
	/**
		The Java trace logger...
	*/
	
		private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ACAllowedParameterValidator.class);
	
	
		// For general profiling trace
		private static final PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory("profiling." + CLASS_NAME);
	/**
		The regular expressions options.	
	*/
	private static final int RE_OPTIONS =  RE.MATCH_MULTILINE;

	/**
		The attribute syntax of case exact string attributes.	
	*/
	private static final String CASE_ENFORCED_STRING_SYNTAX = "1.3.6.1.4.1.1466.115.121.1.26";
    
	/**
		This is the used analysis context.	
	*/
	private ACValidatorContext context = null;		

    /**
	    Constructs the allowed value validator.
	*/
	public ACAllowedParameterValidator(ACValidatorContext context)
	{
		super();
		// The context is kept for the validator's lifetime and supplies every parameter set and
		// the validation result object; a null context fails at the first lookup in
		// validateAllowedValues.
		this.context = context;
	}    

	/**
		Validates the passed attribute value.	
	*/
	public void validateAllowedValues(String attributeName, Object proposedValue) throws PolicyAnalysisException {
		// entry trace
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, attributeName, proposedValue);
		// Besides logging, the entry advice refreshes the shared isLoggable flag that later
		// decides whether the exit trace is written.
		ACAllowedParameterValidatorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$1$cd102c33(joinPoint);

		// The schema syntax of this attribute drives every comparison below, both plain equality
		// and the case option for expressions.
		SchemaAttribute sa = StaticUtils.getSchemaAttribute(attributeName);

		boolean isSingle = StaticUtils.isSingleValued(attributeName);

		Set allowedParams = null;
		Set optionalParams = null;
		Set excludedParams = null;
		Iterator iter = null;
		Object allowedValue = null;
		Object optionalValue = null;
		Object excludedValue = null;
		int allowedExpression = 0;
		int optionalExpression = 0;
		int excludedExpression = 0;
		Object[] t = null;
		Object singleAllowedValue = null;
		boolean equals = false;

		// Any match in the allowed or optional sets leaves this labeled block at once, skipping
		// the exclusion stage, so each normal return records exactly one result entry for the
		// value.
		validation: {
			// Each set element is a two-element array holding the value at index 0 and an Integer
			// kind code at index 1; for explicitly allowed values the code is read but plain
			// equality is always used.
			allowedParams = context.getExplicitlyAllowedParameters(attributeName);
			iter = null;
			iter = allowedParams.iterator();
			while (iter.hasNext()) { 
				allowedValue = null;
				equals = false;
				allowedExpression = 0;
				t = (Object[])iter.next();
				allowedExpression = ((Integer)t[1]).intValue();
				allowedValue = t[0];

				// For single-valued attributes the last allowed value iterated is remembered,
				// stays null when the set is empty, and is later reported as the expected value
				// when the proposal is non-compliant.
				if (isSingle) {
					singleAllowedValue = allowedValue;
				}

				equals = DirectoryAttributeEqualityComparator.equals(sa.getSyntax(),proposedValue,allowedValue);
				if (equals) {
					context.getValidationResult().addAllowedAttributeValue(attributeName, proposedValue);
					break validation;
				}
			}

			// A null optional set skips this stage; its entries may be plain values or
			// expressions.
			optionalParams = context.getOptionalParameterValues(attributeName);
			if (optionalParams != null) { 
				iter = null;
				iter = optionalParams.iterator();
				while (iter.hasNext()) { 
					optionalValue = null;
					equals = false;
					allowedExpression = 0;
					t = (Object[])iter.next();
					optionalExpression = ((Integer)t[1]).intValue();
					optionalValue = t[0];
					// 20 marks a regular expression value
					if (optionalExpression == 20) {
						try { 
							equals = isREMatch(sa, proposedValue, (String)optionalValue);
						} catch (RESyntaxException rese) { 
							// At the moment there is no other idea then dying...
							traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"validate",rese);
		    	            // A malformed stored expression aborts the whole validation instead of
		    	            // counting as a non-match.
		    	            throw new AccountValidationException("com.ibm.itim.policy.dynanalysis.RE_ERROR", new Object[]{rese.getMessage()});
						}
					} else {	
		  		    	equals = DirectoryAttributeEqualityComparator.equals(sa.getSyntax(),proposedValue,optionalValue);
					}
					if (equals) {
						context.getValidationResult().addAllowedAttributeValue(attributeName, proposedValue);
						break validation;
					}
				}
			}

			// Preset to true so that with no exclusion set the final test falls through to the
			// disallowed branch.
			equals = true;
			excludedParams = context.getExcludedParameterValues(attributeName);
			if (excludedParams != null) {  
				iter = null;
				iter = excludedParams.iterator();
				while (iter.hasNext()) { 
					excludedValue = null;
					equals = false;
					allowedExpression = 0;
					t = (Object[])iter.next();
					excludedExpression = ((Integer)t[1]).intValue();
					excludedValue = t[0];
					// 20 marks a regular expression value
					if (excludedExpression == 20) {
						try { 
							equals = isREMatch(sa, proposedValue, (String)excludedValue);
						} catch (RESyntaxException rese) { 
							// At the moment there is no other idea then dying...
							traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"validate",rese);
			            	throw new AccountValidationException("com.ibm.itim.policy.dynanalysis.RE_ERROR", new Object[]{rese.getMessage()});
						}
					} else {
		    	        equals = DirectoryAttributeEqualityComparator.equals(sa.getSyntax(),proposedValue,excludedValue);
					}
					// The first exclusion match ends the loop with equals true; if the loop runs
					// out, equals holds the last comparison, which is false.
					if (equals) {
						equals = true;
						break;
					}
				}
			}
			
			// A non-empty exclusion set acts as a deny list: a value matching no exclusion is
			// allowed. Example: exclusions {"guest"} with no allowed or optional match gives
			// allowed for "admin", and disallowed for "guest" (non-compliant if single-valued).
			if ((excludedParams != null) && (excludedParams.size() > 0) && !equals) { 
				context.getValidationResult().addAllowedAttributeValue(attributeName, proposedValue);
			} else { 
				// Single-valued attributes record non-compliance together with the remembered
				// allowed value; multi-valued ones record the value as disallowed.
				if (isSingle) {
					context.getValidationResult().addNonCompliantAttributeValue(attributeName, proposedValue, singleAllowedValue);
				} else {
					context.getValidationResult().addDisallowedAttributeValue(attributeName, proposedValue);
				}	
			}
		}

		// exit trace
		if (ACAllowedParameterValidatorEntryExit.ajc$if_2609()) {
			// Written only when the flag set by the entry advice is true; a thrown exception skips
			// the exit trace.
			ACAllowedParameterValidatorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$11$96b80ff(ajc$tjp_0);
		}
	}

    /**
	    Checks if a attribute value matches a regular expression.	
	*/
	private boolean isREMatch(SchemaAttribute sa, Object value, String strRE) throws RESyntaxException {
		// entry trace
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] { sa, value, strRE });
		ACAllowedParameterValidatorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$1$cd102c33(joinPoint);

		// Times the compile and match; the result is logged only when the profiling category
		// logger accepts DEBUG_MAX.
		ProfilingEvent pe = new ProfilingEvent(this,"isREMatch()");
		pe.start();
	    		
		String attrSyntax = sa.getSyntax();
		boolean isCaseSensitiveMatch = false;
		int optionFlags = RE_OPTIONS;
		// Case-independent matching is added for every syntax except the one held in
		// CASE_ENFORCED_STRING_SYNTAX; under any other syntax the pattern "abc" matches the value
		// "ABC".
		if (!attrSyntax.equals(CASE_ENFORCED_STRING_SYNTAX)) {
			optionFlags = optionFlags | RE.MATCH_CASEINDEPENDENT;
		}
		// The expression is compiled anew on each call; a syntax error reaches the caller as
		// RESyntaxException, which the caller converts.
		RE re = new RE(strRE, optionFlags);
		// Matching uses the value's toString form, so non-string values can be checked against a
		// pattern.
		boolean isMatch = re.match(value.toString());
		
		if(profilingTraceLogger.isLoggable(Level.DEBUG_MAX)) {
		 	profilingTraceLogger.text(Level.DEBUG_MAX,CLASS_NAME,"isREMatch","ProfileEvent:" + pe.end());
		 }

		// exit trace
		if (ACAllowedParameterValidatorEntryExit.ajc$if_2601()) {
			// Hands the boolean result to the boolean exit overload so the trace shows whether the
			// pattern matched.
			ACAllowedParameterValidatorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$3$8e3a0ceb(isMatch, ajc$tjp_1);
		}
			
		return isMatch;
	}
}
