package com.ibm.itim.dataservices.model.policy;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds a set of ServiceAttributeParameter items; the class and its hashCode rely on every element
 * being one.
 */
public class ProvisioningParameters implements Serializable, com.ibm.itim.util.xml.objectstream.SerializedObjectImporter {

	
	private java.util.Set parameters; // set of ServiceAttributeParameter items
	
	
	/** 
	* Called by the default importer to enable customized importing 
	* of a serialized object from its serial format to a live object.
	* @param serialHandle object handle 
	* @param userObject serialized object whose properties 
	* will be imported. 
	*/ 
	
	public void customObjectImport (final Object serialHandle, final com.ibm.itim.util.xml.objectstream.UserObject userObject) throws com.ibm.itim.util.xml.objectstream.XMLObjectStreamException, java.lang.ClassNotFoundException {
		// Read the release version before the default import so the legacy branch below can be
		// chosen.
		final String releaseVersion = userObject.getReleaseVersion ();
		final com.ibm.itim.util.xml.objectstream.UserClass userClass = userObject.getClass (ProvisioningParameters.class);
		 userObject.defaultObjectImport (serialHandle, this);
		// Only for these two release versions is the parameters field deserialized and rebuilt as
		// a HashSet after the default import.
		if (((releaseVersion.equals ("1.0")) || (releaseVersion.equals ("451")))) {
			 final java.util.Collection deserializedParameters = ((java.util.Collection)userClass.getField ("parameters").deserialize (serialHandle));
			 // Copying into a HashSet keeps the field a Set, as getParameterSet relies on.
			 this.parameters = new java.util.HashSet (deserializedParameters);
		}}
	
	
	public ProvisioningParameters() {
		parameters = new HashSet();
	}
	
	public ProvisioningParameters(Collection parameters) {
		// The given collection is copied, so later changes to it do not reach this object;
		// duplicates by equals collapse.
		this.parameters = new HashSet(parameters);
	}
	
	public void setParameters(Collection parameters) {
		this.parameters = new HashSet(parameters);
	}
	
	/**
	 * Returns the live set, so callers that add or remove change this object directly.
	 */
	public Collection getParameters() {
		return parameters;
	}
	
	public Set getParameterSet() {
		return parameters;
	}
	
	// This function returns the map of ServiceAttributeParameter objects by its name
	// Map<String, ServiceAttributeParameter> key = theProvisioningParameter entry name
	public Map getParameterMap() {
		return createParameterMap();
	}
	
	// This function creates a map of ServiceAttributeParameter objects by its name
	// Map<String, ServiceAttributeParameter> key = theProvisioningParameter entry name
	// from this.parameters
	private HashMap createParameterMap() {
		// Names are map keys with exact case, so a later parameter with the same name replaces an
		// earlier one in the map.
		HashMap parameterMap = new HashMap();
		ServiceAttributeParameter pp;
		String paramName;
		Iterator iter = parameters.iterator();
		
		while(iter.hasNext()) {
			pp = (ServiceAttributeParameter) iter.next();
			paramName = pp.getParameterName();
			parameterMap.put(paramName, pp);
		}
		return parameterMap;
	}

	/**
	 * Two-way comparison by name; sizes must match and every parameter on each side must find an
	 * equal one by name on the other.
	 */
	public boolean equals( Object obj ) {
		if (!(obj instanceof ProvisioningParameters))
			return false;

		ProvisioningParameters provisioningParameters = (ProvisioningParameters)obj;

		if (provisioningParameters.getParameters().size() != parameters.size()) 
			return false; 

		// Compares the two ProvisioningParameters by parameter name: a map is built
		// with key = parameter name and value = ServiceAttributeParameter. If a
		// parameter name of one side is missing on the other side, or the two
		// ServiceAttributeParameter objects for a name are not equal, the
		// ProvisioningParameters objects are not equal.
		ServiceAttributeParameter pp1, pp2;
		// A lookup by exact name: parameters whose names differ only in case are not matched here,
		// even though ServiceAttributeParameter.equals ignores case.
		Map parameterMap = provisioningParameters.createParameterMap();
		Iterator iter = parameters.iterator();
		while(iter.hasNext()) {
			pp1 = (ServiceAttributeParameter) iter.next();
			String paramName = pp1.getParameterName();
			// then verify that ALL PARAMETER values of ppMap1(key) == ppMap2(key)
			pp2 = (ServiceAttributeParameter) (parameterMap.get(paramName));
			// if we have a parameter in map1 that is not present in Map2 return false
			if (pp2 == null) 
				return false;
			if (!pp1.equals(pp2)) 
				return false;
		}
		
		// Check the other direction as well: collection B may hold elements
		// that are not in collection A
		parameterMap = createParameterMap();
		iter = provisioningParameters.parameters.iterator();
		while(iter.hasNext()) {
			pp1 = (ServiceAttributeParameter) iter.next();
			String paramName = pp1.getParameterName();
			// then verify that ALL PARAMETER values of ppMap1(key) == ppMap2(key)
			pp2 = (ServiceAttributeParameter) (parameterMap.get(paramName));
			// if we have a parameter in map1 that is not present in Map2 return false
			if (pp2 == null) 
				return false;
			if (!pp1.equals(pp2))
				return false;
		}
		return true;
	}

	/**
	 * Uses the set's hash, which sums element hashes; ServiceAttributeParameter.hashCode ignores
	 * the case of name and values, as its equals does.
	 */
	public int hashCode() {
		return parameters.hashCode();
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		Iterator iter = parameters.iterator(); 
		ServiceAttributeParameter sap;

		buff.append("\nprovisioning parameters:");
		while(iter.hasNext()) {
			sap = (ServiceAttributeParameter)iter.next();
			buff.append("\n\t");
			buff.append(sap);
		}

		return buff.toString();
	}

	public Object clone() {
		// Fills the new object's live set through getParameters, so each element is a clone and
		// not shared.
		ProvisioningParameters pp = new ProvisioningParameters();
		Collection params = pp.getParameters();
		ServiceAttributeParameter sap;
		Iterator iter = parameters.iterator();
		while(iter.hasNext()) {
			sap = (ServiceAttributeParameter)iter.next();
			params.add(sap.clone());
		}

		return pp; 
	}
	
	// This function removes the parameter named attributeName from the set parameters
	public void remove(String attributeName) {
		// Iterate over the parameter list and remove the first object whose
		// name equals attributeName, ignoring case (if it exists!)
		ServiceAttributeParameter pp = null;
		Iterator iter = parameters.iterator();
		while(iter.hasNext()) {
			pp = (ServiceAttributeParameter) iter.next();
			// assumes parameterName never is null!
			String paramName = pp.getParameterName();
			// A null parameter name here throws NullPointerException.
			if (paramName.equalsIgnoreCase(attributeName))
			{
				iter.remove();
				break;
			}
		}
	}
	
}
