/*
 * Represents one policy target as a numeric type plus a name, where the name is a service type, a
 * service distinguished name, or ignored for the all-services wildcard. Equality goes through the
 * private compare, which matches types first and then names according to the type. hashCode
 * follows that rule so targets can sit in hash collections, and isExistInTargetList uses the same
 * compare for duplicate checks. toXML renders the target as an XML object, resolving class targets
 * to a display name through a directory lookup.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * wrapper class for targets represented by "erpolicytarget" attribute
 */
public class ServiceTarget implements Serializable {

	public static final long TYPE_SERVICE_TYPE = 0;
	public static final long TYPE_SERVICE_NAME = 1;
	public static final long TYPE_ALL = 2;
	public static final long TYPE_HOST_SELECTION_POLICY = 3;
	public static final long TYPE_NONE = -1;

	/**
	 * Both defaults are overwritten by the only public constructor, which keeps whatever name it
	 * is given, null included.
	 */
	private long targetType =  TYPE_NONE;
	private String targetName =  "";
	private int attribute1;  		
	
	public ServiceTarget(long targetType, String targetName) {
		this.targetType = targetType;
		this.targetName = targetName;
	}

	/**
	 * @return the targetType, one of TYPE_SERVICE_TYPE, TYPE_SERVICE_NAME,
	 *         TYPE_ALL, TYPE_HOST_SELECTION_POLICY, TYPE_NONE
	 */
	public long getTargetType() {
		return targetType;
	}
	
	
	public void setTargetType(long type) {
		targetType = type;
	}
	
	public void setTargetName(String name) {
		targetName = name;
	}

	/**
	 * @return the targetName, not used if targetType is TYPE_ALL
	 */
	public String getTargetName() {
		return targetName;
	}

	public boolean equals(Object pt) {
		if (pt instanceof ServiceTarget) {
			return compare((ServiceTarget) pt);
		}
		return false;
	}

	/**
	 * Hashes the target type, plus the case-folded name for type-class targets, so targets
	 * that equals treats as equal hash alike.
	 */
	public int hashCode() {
		// Service-name targets hash on type alone, since compare matches their names as
		// distinguished names rather than as strings; e.g. type 0 with name "Ab" gives 97, then
		// 31*97+98 = 3105.
		int hash = (int) targetType;
		if ((targetType == TYPE_SERVICE_TYPE || targetType == TYPE_HOST_SELECTION_POLICY)
				&& targetName != null) {
			for (int i = 0; i < targetName.length(); i++) {
				// Folding through upper then lower case matches the character-by-character folding
				// of equalsIgnoreCase, so "MAIL" and "mail" hash alike.
				hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(targetName.charAt(i)));
			}
		}
		return hash;
	}

	/**
	 * Returns the service target as an XML object string.
	 * 
	 * @return XML of the target
	 */
	String toXML() {
		StringBuffer buff = new StringBuffer();
		buff.append("<Object name = \"ServiceTarget\">");

		if (targetType == TYPE_SERVICE_NAME) {

			buff.append(
				"<Attribute name = \"provisioningServiceTargetType\" type = \"String\"><Scalar>service</Scalar></Attribute>");
			buff.append("<Attribute name = \"provisioningServiceTargetValue\" type = \"String\"><Scalar>" + targetName + "</Scalar></Attribute>");
			
		} else if ((targetType == TYPE_SERVICE_TYPE) 
			|| (targetType == TYPE_HOST_SELECTION_POLICY)) {

			buff.append("<Attribute name = \"provisioningServiceTargetType\" type = \"String\"><Scalar>class</Scalar></Attribute>");
			String name = "";

			try {
				// The class target's name is read as the distinguished name of a service; if the
				// lookup throws ModelException, the value element is written empty.
				ServiceEntity service = new ServiceSearch().lookup (new DistinguishedName (targetName));
				name = service.getDirectoryObject().getName ();
			} catch (ModelException me) {
			}

			buff.append("<Attribute name = \"provisioningServiceTargetValue\" type = \"String\"><Scalar>"+name+ "</Scalar></Attribute>");

		} else { // TYPE_ALL

			buff.append("<Attribute name = \"provisioningServiceTargetType\" type = \"String\"><Scalar>class</Scalar></Attribute>");

			buff.append("<Attribute name = \"provisioningServiceTargetValue\" type = \"String\"><Scalar>policy.target.wildcard</Scalar></Attribute>");
		}

		buff.append("</Object>");

		return buff.toString();
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		String strTargetType = null;

		// A type outside the four known codes, such as TYPE_NONE, matches no case and prints as
		// null.
		switch ((int)targetType) {
		case (int)TYPE_SERVICE_TYPE :
			strTargetType = "SERVICE TYPE";
			break;
		case (int)TYPE_SERVICE_NAME :
			strTargetType = "SERVICE NAME";
			break;
		case (int)TYPE_ALL :
			strTargetType = "ALL SERVICES";
			break;
		case (int)TYPE_HOST_SELECTION_POLICY :
			strTargetType = "DYNAMIC SERVICE SELECTION";
			break;
		}
		buff.append ("\ntarget type: ");
		buff.append (strTargetType);
		
		if (targetType != TYPE_ALL) {
			buff.append ("\ntarget name: ");
			buff.append (targetName);
		}

		return buff.toString();
	}

	public boolean isExistInTargetList(Collection targetList) {
		boolean result = false;
		ServiceTarget targetfromIter = null; 
		Iterator iter = targetList.iterator();
		while (iter.hasNext() && !result) {
		   targetfromIter = (ServiceTarget)iter.next();
			// The list element runs compare with this target as the argument, and the loop stops
			// at the first match.
			result = targetfromIter.compare(this);			
		}
		return result;
	}	
	
	/*------------------------- PRIVATE METHODS ----------------------------*/
	
	private boolean compare(ServiceTarget pt) {
		boolean result = false;
		long targetType = pt.getTargetType();
		String targetName = pt.getTargetName();

	        // normal case, we check type/name
		if (targetType !=  this.targetType)
		   return false;

	   // Two wildcard targets match whatever their names hold.
	   if (targetType == TYPE_ALL && this.targetType == TYPE_ALL)
	      return true;
		
	   if ((targetType == TYPE_SERVICE_TYPE || targetType == TYPE_HOST_SELECTION_POLICY) &&
	    targetName.equalsIgnoreCase(this.getTargetName()))
		    return true;
		
		  // service names are compared as distinguished names
		  if (targetType == TYPE_SERVICE_NAME) {
			 // Service-name targets are compared through DistinguishedName.equals rather than by
			 // string equality.
			 DistinguishedName targetDN = new DistinguishedName(targetName);
			 DistinguishedName thisTargetDN = new DistinguishedName(this.getTargetName());
			 if (targetDN.equals(thisTargetDN))
			 	 return true;
			}
		
		// Reached for TYPE_NONE pairs and for names that differ, so two TYPE_NONE targets are
		// never equal.
		return false;
	}
}
