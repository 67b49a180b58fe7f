package com.ibm.itim.policy.join;

import com.ibm.directory.GeneralizedTime;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class will resolve the provisioning/join directives for attribute types integer, numericString, and date
 * A date value is converted to number[msec] for conventional calculations, but later reconverted to a date string. 
 * 
 */
public class Numeric implements JoinInterface
{
    private String m_syntax = "";
	private static final String				CLASS_NAME					= Numeric.class
																			.getName();


	private static final PDLogger			traceLogger					= JLogUtil
																		.getTraceLogger(Numeric.class);

	private static final SystemLog			messageLogger				= SystemLog
																			.getInstance();

	
	private boolean							isGeneralizedTime			= false;

	/** Set when any value of a join was read as locale date text, not as a plain number. */
	private boolean							isDate						= false;

	/** trace logger used by NumericEntryExit */
	public static PDLogger					entryExitTraceLogger;

	// join points for the entry/exit trace logging in NumericEntryExit
	private static final JoinPoint.StaticPart	setContextJoinPoint;
	private static final JoinPoint.StaticPart	joinJoinPoint;
	private static final JoinPoint.StaticPart	convertToNumberJoinPoint;

	static
	{
		// The numbers passed to makeSJP are source line numbers for the trace output; they do not
		// affect behaviour.
		Factory factory = new Factory("Numeric.java", Numeric.class);
		setContextJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-setContext-com.ibm.itim.policy.join.Numeric-java.util.Map:com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:-attributeValues:service:person:--void-"),
				75);
		joinJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-join-com.ibm.itim.policy.join.Numeric-java.util.Collection:com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo:-policyEntitlementPairs:joinInfo:--com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter-"),
				84);
		convertToNumberJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-convertToNumber-com.ibm.itim.policy.join.Numeric-java.lang.String:-value:--java.lang.String-"),
				184);
		// Must run after the join points are built so the logger is set before any traced method
		// uses it.
		NumericEntryExit.initTraceLoggerDispatch();
	}
	
	/**
	 * set an additional context for decision making, e.g. attributes of
	 * other roles etc. This is an optional method that can be called if needed.
	 * 
	 * @param attributeValues given by the service associated to the join.
	 * @param service the service entity that has the join
	 * @param person the person that has entitlements
	 */
	public void setContext( final Map attributeValues, ServiceEntity service, PersonEntity person )
	{
		// nothing to set, only entry and exit are traced
		NumericEntryExit.aspectOf().beforeEntry(
				Factory.makeJP(setContextJoinPoint, this, this, new Object[] { attributeValues, service, person }));
		// Exit is traced only when beforeEntry found the logger enabled.
		if (NumericEntryExit.loggableCheck10())
		{
			NumericEntryExit.aspectOf().exitVoid(setContextJoinPoint);
		}
	}
	
	/**
	 * process all provisioning policy entitlement pairs to resolve join
	 * 
	 * @return a service attribute parameter with the result for the join
	 */
	public ServiceAttributeParameter join( Collection policyEntitlementPairs, JoinDirectiveInfo info )
	{
		NumericEntryExit.aspectOf().beforeEntry(
				Factory.makeJP(joinJoinPoint, this, this, policyEntitlementPairs, info));
		final String attName = info.getAttributeName();
		
        try
        {
            LDAPSchema sc = new LDAPSchema();
            SchemaAttribute sa = sc.getAttributeSchema(attName);
            // The syntax OID is read per call and stored in a field, so one instance shared by
            // concurrent joins could see another call's syntax.
            m_syntax = sa.getSyntax();
        }
        catch(SchemaException se)
        {
        	traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"join",se);
        	// Schema failure aborts the whole join; only the message is kept, not the cause.
        	throw new RuntimeException(se.getMessage());
        }
		
		final Iterator i = policyEntitlementPairs.iterator();
		final int directive = info.getDirectiveType();
		// Start values make the first parsed value win both comparisons; with no parsed value, min
		// and max stay at these extremes.
		double minValue = Double.MAX_VALUE;
		double maxValue = -Double.MAX_VALUE;
		double sum = 0;
		int count = 0;
		
		Enforcement enforcement = new Enforcement();
		Enforcement bypassEnforcement = new Enforcement();
	
		boolean nullIsIgnored = false;
		this.isDate = false;
		while (i.hasNext()) 
		{
            // The flag is cleared per entry and set only by convertToNumber, so after the loop it
            // reflects the last non-null value; a GeneralizedTime value earlier in the list does
            // not force GeneralizedTime output unless the syntax says so.
            this.isGeneralizedTime = false;
			final EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy) i.next();
			final Entitlement entitlement = policyEntitlementPair.getEntitlement();
			final Map attributes = entitlement.getProvisioningParameters().getParameterMap();

			final ServiceAttributeParameter enforcementParameter = (ServiceAttributeParameter) attributes.get(attName);

			// A missing parameter for attName in any entitlement gives a NullPointerException
			// here; every pair must carry this attribute.
			final int enforcementLevel = enforcementParameter.getEnforcement();
			final AttributeValue valueObject = enforcementParameter.getAttributeValueObject();
			final Object value = valueObject.getSingleValue();
			String valueString = null;
			if (value != null) 
			{
				// Despite its name, this flag is true when at least one value was parsed;
				// only then is a computed value returned instead of null.
				// Perform parse check.
				valueString = value.toString();
				// A null result means the value parsed as neither number, GeneralizedTime nor
				// locale date; such entries add nothing to sum, min, max or enforcement.
				valueString = convertToNumber(valueString);
				if (valueString != null) 
				{
					// Only entries that contribute a value feed this enforcement; null-valued
					// entries feed bypassEnforcement, which is used only when every value was
					// null.
					enforcement.check(enforcementLevel);
					nullIsIgnored = true;
					double newvalue = new Double(valueString).doubleValue();
					sum += newvalue;
					count++;
					
					if(newvalue>maxValue) maxValue=newvalue;
					if(newvalue<minValue) minValue=newvalue;
				}
			} 
			else 
			{
				// enforcement of null values is tracked separately
				bypassEnforcement.check(enforcementLevel);
			}
		}

		ServiceAttributeParameter parm;
		
		// check if directive can be resolved at all
		if (!nullIsIgnored) 
		{
			// resolve with null value!
			parm = new ServiceAttributeParameter(attName,null, bypassEnforcement.get());
		} 
		else 
		{

			// resolve with the computed value
			String v = new String("");
            
            // Directive codes 5, 6 and 7 select max, min and average; any other code leaves v as
            // an empty string with the enforcement still applied.
            if(directive==JoinDirectiveInfo.HIGHEST)
			{
            	// return max value
                if(m_syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.27"))
                {
                    // Integer syntax: the double is truncated toward zero, so 2.9 yields "2".
                    v = ((new Long(new Double(maxValue).longValue()))).toString();
                }
                else 
                {
                    // generalized time syntax or generalized time values, otherwise a date
                    if(m_syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.24") || isGeneralizedTime)
                    {
                        // Millisecond values are turned back into GeneralizedTime text so the
                        // result keeps the attribute's time format.
                        GeneralizedTime pdTime = new GeneralizedTime(new Double(maxValue).longValue());
                        v = pdTime.toString();
                    }
                    else
                    {
                        // Fallback date output uses Date.toString, not the locale format accepted
                        // on input; plain numbers come back as whole numbers.
                        final Date d = new Date((long) maxValue);
                        v = isDate ? d.toString() : String.valueOf(d.getTime());
                    }
                }
			} 
			else if (directive==JoinDirectiveInfo.LOWEST)
			{
				// return min value
                if(m_syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.27"))
                {
                    v = ((new Long(new Double(minValue).longValue()))).toString();
                }
                else 
                {
                    // generalized time syntax or generalized time values, otherwise a date
                    if(m_syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.24") || isGeneralizedTime)
                    {
                        GeneralizedTime pdTime = new GeneralizedTime(new Double(minValue).longValue());
                        v = pdTime.toString();
                    }
                    else
                    {
                        final Date d = new Date((long) minValue);
                        v = isDate ? d.toString() : String.valueOf(d.getTime());
                    }
                }
			}
			else if(directive==JoinDirectiveInfo.AVERAGE) 
			{
				// return average value
                if(m_syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.27"))
                {
                    // The divisor counts only entries with a parsed value, so values
                    // 10 and 20 with one null entry average 15.
                    double avg = sum / count ;
                    v = ((new Long(new Double(avg).longValue()))).toString();
                }
                else 
                {
                    // generalized time syntax or generalized time values, otherwise a date
                    if(m_syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.24") || isGeneralizedTime)
                    {
                        double avg = sum / count ;

                        GeneralizedTime pdTime = new GeneralizedTime(new Double(avg).longValue());
                        v = pdTime.toString();
                    }
                    else
                    {
                        // Same divisor as above; the cast truncates the fractional milliseconds.
                        final Date d = new Date((long) (sum / count));
                        v = isDate ? d.toString() : String.valueOf(d.getTime());
                    }
                }
			}
			parm = new ServiceAttributeParameter(attName,v, enforcement.get());
		}

		if (NumericEntryExit.loggableCheck1())
		{
			NumericEntryExit.aspectOf().exitWithObject(parm, joinJoinPoint);
		}
		return parm;
	}
	
	
	/**
	 * Returns the value as a double string, as epoch milliseconds for GeneralizedTime or locale
	 * date text, or null if none of these parse. Order matters: a purely numeric string is always
	 * taken as a number, never as a time.
	 */
	private String convertToNumber(String value)
	{
		NumericEntryExit.aspectOf().beforeEntry(
				Factory.makeJP(convertToNumberJoinPoint, this, this, value));
		String parmString;
		try 
		{
			double dbl = Double.parseDouble(value);
			parmString = String.valueOf(dbl);
		} catch (NumberFormatException nfe) 
		{
		    // try to format as time string
		    try
		    {
		        GeneralizedTime date = new GeneralizedTime(value);
		        long l = date.getTime();
		        parmString = String.valueOf(l);
		        // Only this branch sets isGeneralizedTime; plain locale dates leave it false and
		        // come back as Date.toString text.
		        isGeneralizedTime=true;
		    }
		    catch(Exception e)
		    {
			    try 
			    {
				    // try to format as date string
				    final DateFormat df = DateFormat.getInstance();
				    final Date d = df.parse(value);
				    long l = d.getTime();
				    parmString = String.valueOf(l);
				    isDate = true;
			    } 
			    catch (ParseException pe1) 
			    {
				    // date will resolve to null
				    parmString = null;
			    }
		    }
		}
		if (NumericEntryExit.loggableCheck1())
		{
			NumericEntryExit.aspectOf().exitWithObject(parmString, convertToNumberJoinPoint);
		}
		return parmString;
	}
}
