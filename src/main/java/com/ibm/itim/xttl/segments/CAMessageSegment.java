/*
 * Writes the body of a compliance notice for one account: a heading line naming the account, then
 * one line for each compliance issue taken from the template environment. Each line is either a
 * message localized from the Labels bundle or, when the locale is deferred, an RE element carrying
 * the message key and its parameters for later resolution. Before the per-issue loop, the
 * non-compliant values of all allowed issues are grouped by attribute name and sent to
 * DataLabelsResolver, so that raw values can be swapped for display labels. If that lookup throws,
 * the raw values are printed. The template type in the environment selects HTML or plain line
 * breaks.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.ComplianceIssue;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DataLabelsResolver;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class CAMessageSegment implements TemplateSegment {

	public static final String ACCOUNT = "account";

	public static final String COMPLIANCE_ISSUES = "compliance.issues";

	public static final String NAME = "CAMessage";


	/* The localized (and maybe parameterized) message for a CA email.
	 * Parameters: {0} = account name */
	public static final String ACCOUNT_MSG =
		"ca_account_non_compliant";

	/* The localized (and maybe parameterized) message for a CA compliance action.
	 * Parameters: {0} = attribute value, {1} = attribute label, {2} = addition/update/removal message */
	public static final String ACTION_MSG =
		"ca_compliance_action";

	public static final String ACTION_ADDED_MSG =
		"ca_compliance_action_added";

	public static final String ACTION_REPLACED_MSG =
		"ca_compliance_action_replaced";

	public static final String ACTION_REMOVED_MSG =
		"ca_compliance_action_removed";
	
	public static final String ACTION_DISALLOWED_MSG =
		"ca_compliance_action_disallowed";


  /**
   * Platform line separator, used for every template type except 1.
   */
  private static final String TEXT_NEWLINE = System.getProperty("line.separator");
  /**
   * Template type 1 gets an HTML break followed by the platform separator, so the markup still
   * shows line ends.
   */
  private static final String HTML_NEWLINE = "<br />" + TEXT_NEWLINE;

  private static final String TYPE = CAMessageSegment.class.getName().substring(
      CAMessageSegment.class.getName().lastIndexOf('.') + 1);
  
  /**
   * Class label passed to the trace logger with each logged exception.
   */
  private static final String CLASS_NAME = "CAMessageSegment.class";

  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CAMessageSegment.class);


  /**
   * Requires the account, the compliance issues and the template type in the environment,
   * otherwise it throws. The locale falls back to the default and is stored back into the map.
   */
  public void execute(StringBuffer output, Map environment, boolean deferredLocale) throws TemplateExecuteException {

    // First, extract the provisioned account from the environment
    Account account = getAccount(environment);

    // Next, extract the compliance issues from the environment
    List issues = getComplianceIssues(environment);

    // Compute the locale
    Locale locale = getLocale(environment);
    
    // Stays null when label resolution throws, which switches off the display-value substitution
    // further down.
    Map resolvedLabels = null;
    Map displayValues = null; 
    String methodName = "execute";
    
    // Read before anything is appended, so a missing template type leaves the output untouched.
    Integer templateType = (Integer) environment.get(EnvironmentKeys.TEMPLATE_TYPE);
		if (templateType == null) {
			throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND", new Object[] { EnvironmentKeys.TEMPLATE_TYPE }) ;
		} 		
		// template type 1 gets HTML line breaks, any other type plain text line breaks
		int tt = templateType.intValue();
		
    
		// The first line of the email should always print the account message
		if (deferredLocale) {
			// For account "jdoe" this writes <RE key="ca_account_non_compliant"><PARM>jdoe</PARM>
			// </RE>, leaving translation to a later pass.
			output.append("<RE key=\"").append(ACCOUNT_MSG).append("\"><PARM>").append(account.getName()).append("</PARM> </RE>");
		}else {
			output.append(I18NMessage.getMessage(locale, "Labels", ACCOUNT_MSG, new Object[] { account.getName() }));
    }
		
    if (tt == 1) {
			output.append(HTML_NEWLINE);    	        
    } else {
    	output.append(TEXT_NEWLINE);    	    	
    }
    
    // The three checked exceptions below are logged at debug level and swallowed, so the message
    // is still produced, just with raw values.
    try{
	    String profileName = account.getProfileName();
	    DistinguishedName tenantDN = account.getTenantDN();
	  	DistinguishedName serviceDN = account.getServiceDN();

	  	Map attributeValuesMap = new HashMap( );
			ComplianceIssue complianceIssue = null;
			Collection nonCompliantAttributeValues = null;
			AttributeChangeOperation attrChangeOp = null;
			AttributeValue nonCompliantAttrVal = null;
			String attrName = null; 
				
	  	Iterator i = issues.iterator( );
			// gather all the non-compliant attribute values 
	    while (i.hasNext()) {

	      // Disallowed issues are skipped here because the loop below reports them with the
	      // account name only and no attribute values.
	      complianceIssue = (ComplianceIssue) i.next();
	      // ignore the disallowed compliance issues
	      if ( !complianceIssue.isDisallowed( ) )
	      {	      
	      	
		      attrChangeOp = complianceIssue.getOperation( );
		      
					nonCompliantAttributeValues = attrChangeOp.getChangeData( );
					Iterator j =  nonCompliantAttributeValues.iterator( );
					while ( j.hasNext( ) ){
						nonCompliantAttrVal = (AttributeValue) j.next( );
						
						// Null entries in the change data are skipped. Two values for the same
						// attribute end up in one Vector under that attribute name.
						if ( nonCompliantAttrVal != null ){
							attrName = nonCompliantAttrVal.getName();						
							Collection values = (Collection)attributeValuesMap.get( attrName );
							if ( values == null ){
								values = new Vector();
								attributeValuesMap.put( attrName, values );
							}
							values.add( nonCompliantAttrVal );
						}	
					}
	      }
	    }
	    // The form template for the account's tenant, profile and locale guides resolution. The
	    // result maps each attribute name to a map from raw value to display value.
	    String formTemplate = DataLabelsResolver.getFormTemplate( tenantDN , profileName, locale  );
	    resolvedLabels = DataLabelsResolver.resolveSupportingDataLabels( profileName, attributeValuesMap,
																		  serviceDN.toString( ), locale, formTemplate );
  	} catch (RemoteException re){
  			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, re, re.getMessage() );
  	} catch (ApplicationException ae){
  			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, ae, ae.getMessage() );				
  	} catch (AppProcessingException ape){
				traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, methodName, ape, ape.getMessage() );			
  	} 
		
  	String oldValue = null;
		String previousIterationOldValue = null ;		
  	int number = 0;
  	// Loop through the compliance issues and process each one
    for (Iterator it = issues.iterator(); it.hasNext();) {

    	previousIterationOldValue = oldValue;
    	
    	String attr = null;
    	String attrLabel = null;
    	// Reset on each pass so a current value read for an earlier issue is never reused for this
    	// one.
    	oldValue = null;
			String action = null;
			String neededValue = null;
			String attrValue = null;
			AttributeChangeOperation attrChangeOperation = null;

			// Retrieve the compliance issue
      ComplianceIssue issue = (ComplianceIssue) it.next();

      // If the issue is disallowed, add a comment for this issue
      if ( issue.isDisallowed() ) {
									
				// A disallowed issue yields a single line naming the account, then moves on to the
				// next issue.
				if (deferredLocale) {
					output.append("<RE key=\"").append(ACTION_DISALLOWED_MSG).append("\"><PARM>").append(account.getName()).append("</PARM> </RE>");
				} else {
					output.append(I18NMessage.getMessage(locale, "Labels", ACTION_DISALLOWED_MSG, new Object[] { account.getName() }));
				}
            
	      if (tt == 1) {
				 	output.append(HTML_NEWLINE);
		    } else {
		    	output.append(TEXT_NEWLINE);
		    }

				// process the next compliance issue 
				continue;

      } 
      
			attrChangeOperation = issue.getOperation( );
			
			// compliance issue should have only one attribute value, 
			// so traverse only once in the loop
			Iterator i = attrChangeOperation.getChangeData( ).iterator( );
			// Only the first change value is read. If the change data is empty, attr, attrLabel
			// and neededValue all stay null.
			if ( i.hasNext() ) {
				AttributeValue av = (AttributeValue)i.next( );
			
				attr = av.getName( );
	      // Falls back to the raw attribute name when the CustomLabels bundle has no entry for it.
	      attrLabel = getAttributeLabel(attr, locale);
	      
	      Object value = av.getSingleValue( );
	      if ( value != null ){
	      	neededValue = value.toString( );
	      }
			} 
			// The account's current value for the attribute. It is what a REPLACE line reports.
			AttributeValue oldAttrVal = account.getAttribute( attr );
			if ( oldAttrVal != null  ){
				oldValue = oldAttrVal.getString();
			}
			// A value is replaced only when it has a mapping. For example, a raw "1" mapped to
			// "Enabled" is shown as "Enabled", while unmapped values pass through unchanged.
			if ( resolvedLabels != null && resolvedLabels.containsKey(attr) ){
				displayValues = ( Map ) resolvedLabels.get(attr);
				if ( displayValues != null ){
					// If the display values exists for the old value, replace the old value with the
					// display value for the user consumption
					if ( displayValues.containsKey(oldValue) ){
						oldValue = (String) displayValues.get( oldValue );
					}
					// If the display values exists for the needed value, replace the needed value with the
					// display value for the user consumption
					if ( displayValues.containsKey(neededValue) ){
						neededValue = (String) displayValues.get( neededValue );
					}
				}
			}

    	// Compute the action and the attribute value
    	int modAction = attrChangeOperation.getModificationAction();
			// ADD and REMOVE report the value named by the issue, while REPLACE reports the
			// account's current value. Any other action leaves both action and attrValue null, and
			// they are passed on as null parameters.
			switch (modAction) {
				case AttributeChangeOperation.ADD_ACTION:	// ADD
					action = ACTION_ADDED_MSG;
					attrValue = neededValue;
				break;
				case AttributeChangeOperation.REPLACE_ACTION: // MODIFY REPLACE
					action = ACTION_REPLACED_MSG;
					attrValue = oldValue;
				break;
				case AttributeChangeOperation.REMOVE_ACTION: // REMOVE 
					action = ACTION_REMOVED_MSG;
					attrValue = neededValue;
				break;
				default:
				break;    					    						
			}

			if (deferredLocale) {
				// Produces a nested form such as <RE key="ca_compliance_action"> <PARM>v</PARM>
				// <PARM>label</PARM> <PARM><RE key="ca_compliance_action_added" /></PARM> </RE>,
				// so that the action text is resolved by the same later pass.
				output.append("<RE key=\"").append(ACTION_MSG).append("\"> <PARM>").append(attrValue).append("</PARM> <PARM>").append(attrLabel).append("</PARM> <PARM><RE key=\"").append(action).append("\" /></PARM> </RE>");    		        
			} else {
				// Parameter {2} here is the action message key string itself, not its localized
				// text.
				output.append(I18NMessage.getMessage(locale, "Labels", ACTION_MSG, new Object[] { attrValue, attrLabel, action }));
			}

      if (tt == 1) {
		  	output.append(HTML_NEWLINE);    	        
		  } else {
	    	output.append(TEXT_NEWLINE);    	    	
		  }
    }
  }

  /**
   * Only a missing key is caught. getBundle sits outside the try, so a missing bundle still
   * propagates.
   */
  protected String getAttributeLabel(String attributeName, Locale locale) {
    // Look up the label in the custom labels bundle, falling back to the attribute name
    ResourceBundle labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);

    String label = null;
    try {
      label = labels.getString(attributeName);
    } catch (MissingResourceException e) {
      label = attributeName;
    }

    return label;
  }

  /**
   * Any non-null value is cast to Account, so a value of another type fails with a
   * ClassCastException rather than the template exception.
   */
  protected Account getAccount(Map environment) throws TemplateExecuteException {
    Object value = environment.get(ACCOUNT);
    if (value != null)
      return (Account) value;

    throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND", new Object[] { environment });
  }

  /**
   * The value is cast to Vector, so a List of any other class fails with a ClassCastException.
   */
  protected List getComplianceIssues(Map environment) throws TemplateExecuteException {
    Object value = environment.get(COMPLIANCE_ISSUES);
    if (value != null)
      return (Vector) value;

    throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND", new Object[] { environment });
  }

  public String toString() {
    return getType();
  }

  public int hashCode() {
    int hash = 17;
    // Equality and the hash depend only on the constant type name, not on any environment data.
    hash = hash * 37 + getType().hashCode();
    return hash;
  }

  public boolean equals(Object that) {
    if (that != null && that instanceof CAMessageSegment) {
      final CAMessageSegment thatSegment = (CAMessageSegment) that;
      return (getType().equals(thatSegment.getType()));
    }

    return false;
  }

  public String getName() {
    return NAME;
  }

  public String getType() {
    return TYPE;
  }

  /**
   * Side effect: when no locale is set, the default locale is written into the environment, so
   * later segments reading the same map use that same locale.
   */
  public Locale getLocale(Map env) {
    Locale locale = (Locale) env.get( EnvironmentKeys.LOCALE );
    if ( locale == null ){
    	locale = Locale.getDefault( );
    	env.put( EnvironmentKeys.LOCALE, locale  );
    }
    return locale;  
  }

  /**
   * True because the output is built from localized Labels messages, or from deferred RE elements.
   */
  public boolean isLocaleDependent() {
    return true;
  }

  public void validate() throws TemplateParseException {

  }

  /**
   * Serializes as a bare inline CAMessage element, since the segment holds no content of its own.
   */
  public String toXML() {
    return XhtmlUtil.createInlineElement(NAME).toString();
  }
}
