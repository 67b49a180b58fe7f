package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements the JoinInterface for string attributes.  For the append directive
 * it concatenates all string attributes together, separated by the 'appendSeparator'.  If the
 * 'appendSeparator' property cannot be read from the enrole.policy properties, the default
 * value is used, the string "<<>>".
 * 
 */
public class Textual implements JoinInterface
{
	//============================Class Attributes==================================
	private static final String CLASS_NAME = Textual.class.getName();
	static PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );
	private static final SystemLog messageLogger = SystemLog.getInstance();
	private static final String APPEND_SEPARATOR_KEY =
		"provisioning.policy.join.Textual.AppendSeparator";
	private static final String DEFAULT_SEPARATOR = "<<>>";
	// name of the properties file
	private static final String ENROLEPOLICIES_PROPERTIES = "enrole.policy";
	

	//============================Class Variables=================================
	ServiceAttributeParameter m_ParamWithHighestPriority = null;
		
		
	//============================Constructors==================================
	/**
     * Constructs a new object of this class.
     */
    public Textual(){}

    public void setContext(Map attributeValues, ServiceEntity service, PersonEntity person)
    {
    	// no context is kept for textual joins
    }
	
    /* 
     * Joins the string values of the given policy/entitlement pairs into a single
     * ServiceAttributeParameter.
     */
    public ServiceAttributeParameter join(Collection policyEntitlementPairs, JoinDirectiveInfo joinInfo)
    {
		String attName = joinInfo.getAttributeName();
		Iterator iter = policyEntitlementPairs.iterator();
		int directiveType = joinInfo.getDirectiveType();
	    StringBuffer buff = new StringBuffer();
		boolean bHighestPriorityProcessed = false;
		Enforcement enforcement = new Enforcement();
		Enforcement nullEnforcement = new Enforcement();
		boolean nullIsIgnored = false;
		boolean bValueAppended = false;
		
		while(iter.hasNext())
		{
			EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy)iter.next();
			Entitlement pe = policyEntitlementPair.getEntitlement();
			Map attributes = pe.getProvisioningParameters().getParameterMap();
			ServiceAttributeParameter sap = (ServiceAttributeParameter)attributes.get( attName );
			// The first pair in the collection is taken as the highest priority one, so callers
			// must pass the pairs sorted by priority.
			if(!bHighestPriorityProcessed)
			{
				m_ParamWithHighestPriority = sap;
				bHighestPriorityProcessed = true;
			}
			// Every pair must define attName; a missing parameter makes sap null here and throws a
			// NullPointerException.
			int sapEnforcement = sap.getEnforcement();
			AttributeValue av = sap.getAttributeValueObject();
			// The value must be a String or null, otherwise the cast throws ClassCastException.
			String value = (String)av.getSingleValue();
			if (value != null)
			{
				// Set once any value is non-null; null values then count only when every pair had
				// a null value.
				nullIsIgnored = true;
				enforcement.check( sapEnforcement );
				// append directive
				if (directiveType == JoinDirectiveInfo.APPEND)
				{
					// The separator is added before each non-null value that follows an
					// earlier appended value.
					if (bValueAppended)
					{
						// The separator is read from the properties on each append.
						buff.append(getAppendSeparator());
					}
					buff.append(value);
					bValueAppended = true;
				}
			}
			else
			{
				nullEnforcement.check( sapEnforcement );
			}
		}
		ServiceAttributeParameter sapFinal = null;
		// All values were null, or the collection was empty. The result is a null value with the
		// enforcement of the null entries.
		if (!nullIsIgnored)
		{
			sapFinal = new ServiceAttributeParameter(attName, null, nullEnforcement.get() );
		}
		else if(directiveType == JoinDirectiveInfo.APPEND)
		{
			String sapFinalValue = buff.toString();
			AttributeValue sapFinalAttributeValue = new AttributeValue(attName, sapFinalValue);
			sapFinal = new ServiceAttributeParameter(attName,sapFinalValue, enforcement.get() );
		}
		else
		{
			// Any directive other than append keeps the first pair's parameter unchanged, even
			// when its own value is null.
			sapFinal = m_ParamWithHighestPriority;
		}
    			
        return sapFinal;
    	
    }//end join
        
   
   private String getAppendSeparator()
   {
        String separator = DEFAULT_SEPARATOR;
		try
		{
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			// Replaces the default. If getProperty returns null, appending it adds the text
			// "null".
			separator = propertiesManager.getProperty(ENROLEPOLICIES_PROPERTIES, APPEND_SEPARATOR_KEY);
		}
		catch( IOException ioe )
        {
            // On read failure the default separator is used, and the error goes only to the trace
            // log.
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getAppendSeparator", 
                    ioe, "Error reading append separator: "+ioe.getMessage());
        }
		
        return separator; 
   }
}//end class
