/*
 * Pairs an account with its compliance result and owner, and renders the required attribute
 * changes either as XML or as readable text. Both renderers read the account name and profile,
 * then walk every AttributeChangeOperation in the compliance object's required changes. Each value
 * is labeled through label properties: operation "D" is shown as a non-compliant value, and "A"
 * and "C" as a suggested value. The account and the compliance object must be set before
 * rendering, since both methods dereference them without checks.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Because the class is Serializable, the account, compliance and owner it holds travel with it;
 * the static logger and properties manager do not.
 */
public class EnforceableAccount implements Serializable {
	private Account account = null;
	private AccountCompliance compliance = null;
	private Person accountOwner = null;

	/**
	 * Shared by all instances; stays null if the static initializer cannot obtain the
	 * PropertiesManager.
	 */
	private static PropertiesManager propMgr = null;

	static Class enforceableAccountClass;

	/**
	 * Declared ahead of CLASS_NAME and the static block, so both are initialized before the block
	 * may log; whichever of the two initializers runs first loads and caches the class.
	 */
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(enforceableAccountClass == null ? (enforceableAccountClass = loadClass("com.ibm.itim.policy.dynanalysis.EnforceableAccount"))
					: enforceableAccountClass);

	private static final String CLASS_NAME = (enforceableAccountClass == null ? (enforceableAccountClass = loadClass("com.ibm.itim.policy.dynanalysis.EnforceableAccount"))
			: enforceableAccountClass).getName();

	/** 
	* "::" separates the attribute name from its value description in the display text.
	*
	*/
	private static final String ATTRIBUTE_NAME_SEPARATOR = "::";

	/** 
	* Display names for "Account", "Constraint Violation", "Non - Compliant Value", and "Suggested Value" are looked up as label properties
	*/
	private final static String LABELS_PROPERTIES = "enrole.label";
	private final static String ACCOUNT = "account";
	private final static String ACCT_SERVICE_PROFILE = "accountServiceProfile";
	private final static String CONSTRAINT_VIOLATION = "CONSTRAINT_VIOLATION";
	private final static String NON_COMPLIANT_VALUE = "nonCompliantValue";
	private final static String SUGGESTED_VALUE = "suggestedValue";

	static {
		try {
			propMgr = PropertiesManager.gInstance();
		} catch (java.io.IOException ioe) {
			{
				// The failure is only traced at DEBUG_MIN; the class still loads, with propMgr
				// left null.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "",
						ioe,
						"Failed to create PropertiesManager object");
			}
		}
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public AccountCompliance getCompliance() {
		return compliance;
	}

	public void setCompliance(AccountCompliance compliance) {
		this.compliance = compliance;
	}

	public Person getAccountOwner() {
		return accountOwner;
	}

	public void setAccountOwner(Person accountOwner) {
		this.accountOwner = accountOwner;
	}
	
	public String toXML() {
		
		StringBuffer buffer = new StringBuffer(4096);
		// Throws NullPointerException if no account was set.
		String acct = account.getName();
		
		buffer.append("<Object>");
	
		// The name and profile attributes are emitted only when non-empty, and their text is
		// escaped.
		if (acct != null && acct.length() > 0) {
			buffer.append("<Attribute name = \"" + propMgr.getProperty(LABELS_PROPERTIES, ACCOUNT) + "\"><Scalar>");
			buffer.append(TextUtility.escapeSpecialCharacters(acct));
			buffer.append("</Scalar></Attribute>");
		}
		
		String acctProfile = account.getProfileName();
		if (acctProfile != null && acctProfile.length() > 0) {
			buffer.append("<Attribute name = \"" + propMgr.getProperty(LABELS_PROPERTIES, ACCT_SERVICE_PROFILE) + "\"><Scalar>");
			buffer.append(TextUtility.escapeSpecialCharacters(acctProfile));
			buffer.append("</Scalar></Attribute>");
		}
		
		String attrName = null;
		String attrValue = null;
		new ArrayList(); 
		// Throws NullPointerException if no compliance object was set.
		AttributeChanges attrChanges = compliance.getRequiredChanges();
		String nonCompliantValue = propMgr.getProperty(LABELS_PROPERTIES, NON_COMPLIANT_VALUE);
		String suggestedValue = propMgr.getProperty(LABELS_PROPERTIES, SUGGESTED_VALUE);
		Collection collection = attrChanges.values();
		// The constraint-violation wrapper is always written, so an account with no required
		// changes still yields an empty nested Object element.
		buffer.append("<Attribute name = \"" + propMgr.getProperty(LABELS_PROPERTIES, CONSTRAINT_VIOLATION) + "\" type = \"Object\">");
		buffer.append("<Object name = \"\">");
		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			AttributeChangeOperation change = (AttributeChangeOperation) iter.next();
			String operation = change.getAction();
			Collection attributes = change.getChangeData();
			for(Iterator it = attributes.iterator(); it.hasNext();) {
				AttributeValue attribute = (AttributeValue) it.next();
				attrName = attribute.getName();
				// Each change value is cast to String; a single value of any other type raises
				// ClassCastException.
				attrValue = (String)attribute.getSingleValue();
				buffer.append("<Attribute name = \"" + attrName + "\" type = \"Object\">");
				buffer.append("<Object name = \"\">");
				// For example, operation "D" on attribute mail with value x adds an Attribute
				// named mail that holds one String Attribute titled by the nonCompliantValue
				// label, whose Scalar is x.
				if (operation.equals("D")) {
					buffer.append("<Attribute name = \"" + nonCompliantValue + "\" type = \"String\">");
					buffer.append("<Scalar>" + TextUtility.escapeSpecialCharacters(attrValue) + "</Scalar>");
					buffer.append("</Attribute>");
				}
				// Any operation other than "D", "A" or "C" still produces the attribute's element,
				// but with an empty inner Object.
				if (operation.equals("A") || operation.equals("C")) {
					buffer.append("<Attribute name = \"" + suggestedValue + "\" type = \"String\">");
					buffer.append("<Scalar>" + TextUtility.escapeSpecialCharacters(attrValue)+ "</Scalar>");
					buffer.append("</Attribute>");
				}
				buffer.append("</Object>");
				buffer.append("</Attribute>");
			}
		}
		
		// Closes, in order, the inner Object, the constraint Attribute and the outer Object opened
		// at the start.
		buffer.append("</Object>");
		buffer.append("</Attribute>");
		buffer.append("</Object>");
		
		return buffer.toString();
	}

	public String toString() {
		
		StringBuffer buffer = new StringBuffer(4096);
		String acct = account.getName();
		if (acct != null && acct.length() > 0) {
			// Each present field becomes its own line, made of label, colon and value.
			buffer.append("\n" + (propMgr.getProperty(LABELS_PROPERTIES, ACCOUNT)) + ": " + acct);
		}
		String acctProfile = account.getProfileName();
		if (acctProfile != null && acctProfile.length() > 0) {
			buffer.append("\n" + (propMgr.getProperty(LABELS_PROPERTIES, ACCT_SERVICE_PROFILE)) + ": " + acctProfile);
		}
		
		String attrName = null;
		String attrValue = null;
		String str = "";
		new ArrayList(); 
		AttributeChanges attrChanges = compliance.getRequiredChanges();
		String nonCompliantValue = propMgr.getProperty(LABELS_PROPERTIES, NON_COMPLIANT_VALUE);
		String suggestedValue = propMgr.getProperty(LABELS_PROPERTIES, SUGGESTED_VALUE);
		Collection collection = attrChanges.values();
		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			AttributeChangeOperation change = (AttributeChangeOperation) iter.next();
			String operation = change.getAction();
			Collection attributes = change.getChangeData();
			for(Iterator it = attributes.iterator(); it.hasNext();) {
				AttributeValue attribute = (AttributeValue) it.next();
				attrName = attribute.getName();
				attrValue = (String)attribute.getSingleValue();
				// Every attribute value adds its name and separator, even for operations that add
				// no value text. For example, "D" on mail with value x appends " mail::", then the
				// nonCompliantValue label, " : x " and a newline.
				str += (" " + attrName + ATTRIBUTE_NAME_SEPARATOR);
				if (operation.equals("D")) {
					str += (nonCompliantValue + " : " + attrValue + " " + "\n");
				}
				if (operation.equals("A") || operation.equals("C")) {
					str += (suggestedValue + " : " + attrValue + " " + "\n");
				}
			}
		}
		
		// The constraint section is appended only when at least one attribute value was visited;
		// str is never null at this point.
		if (str != null && str.length() > 0) {
			buffer.append(((propMgr.getProperty(LABELS_PROPERTIES, CONSTRAINT_VIOLATION)) + ": " + str));
		}
		
		return buffer.toString();
	}

	/** 
	* load the specified class and return a Class object; a missing class
	* is reported as a NoClassDefFoundError.
	*/
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
