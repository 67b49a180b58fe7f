package com.ibm.itim.apps.policy;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * ProvisioningParameter is a list of ServiceAttributeParameters. A ProvisioningParameter object is typically the most
 * commonly used instance. ProvisioningParameter corresponds to the valuedness of an Account-level ServiceAttribute.
 */

public class ProvisioningParameters implements Serializable {

    /**
     * The collection of individual service attribute parameters.
     */
    private Collection parameters;

    /**
     * Constructs ProvisioningParameters with no parameters.
     */
    public ProvisioningParameters() {
        // A set, so duplicate parameters, judged by their equals and hashCode, are stored once.
        parameters = new HashSet();
    }

    /**
     * Constructor for ProvisioningParameters
     * 
     * @param parameters
     *            an Collection of ServiceAttributeParameter elements
     */
    public ProvisioningParameters(Collection parameters) {
        // Copies into a new HashSet, so later changes to the caller's collection are not seen; a
        // null argument throws NullPointerException.
        this.parameters = new HashSet(parameters);
    }

    /**
     * Sets the collection of ServiceAttributeParameter objects.
     * 
     * @param parameters
     *            the collection of ServiceAttributeParams
     * @see #getParameters
     */
    public void setParameters(Collection parameters) {
        this.parameters = new HashSet(parameters);
    }

    /**
     * Returns the stored collection of ServiceAttributeParameter objects.
     * 
     * @return collection of ServiceAttributeParams
     * @see #setParameters
     */
    public Collection getParameters() {
        // Returns the internal set itself, so changes through it change this object.
        return parameters;
    }

    /**
     * Returns the map where:
     * <ul>
     * <li> <b>name</b>: parameters name as key.
     * <li> <b>value</b>: ServiceAttributeParameter objects as value.
     * </ul>
     */
    public Map getParameterMap() {
        // Rebuilt on every call; a change to the returned map does not affect the stored
        // parameters.
        return createParameterMap();
    }

    /*
     * Creates a HashMap of provisioning parameters.
     */

    private HashMap createParameterMap() {
        HashMap parameterMap = new HashMap();
        Iterator iter = parameters.iterator();
        while (iter.hasNext()) {
            ServiceAttributeParameter pp = (ServiceAttributeParameter)iter.next();
            // Keyed by parameter name, so when two parameters share a name only the last one
            // iterated, in HashSet order, is kept.
            parameterMap.put(pp.getParameterName(), pp);
        }
        return parameterMap;
    }

}
