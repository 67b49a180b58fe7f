package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;
import java.util.Vector;

/**
 * Represents an agent operation of a service profile, with its
 * operation names, assembly line and configuration.
 */
public class AgentOperation extends DirectoryObject {

    /**
     * These are the LDAP attribute names read from agent operation entries.
     */
    public final static String AO_ATTR_NAME = "cn";

    public final static String AO_ATTR_OPERATION = "erOperationNames";

    public final static String AO_ATTR_ASSEMBLY_LINE = "erAssemblyLine";

    public final static String AO_ATTR_CONFIG = "erALConfig";

    /**
     * Blocks construction without a DN and attributes.
     */
    private AgentOperation() { }

    /**
     * Package constructor.
     * 
     */
    AgentOperation(DistinguishedName dn, 
                String serviceName,
                String name, 
                AttributeValues avs) {
        // The second argument is passed as "" and the last as null. The profile name is kept
        // separately.
        super(dn, "", name, avs, null);
        profileName = serviceName;
    }

    /**
     *Returns the name of the Service Profile to which this Agent Operation
     * applies.
     * 
     * @return The name of the service profile to which the agent operation
     * applies.
     */
    public String getServiceProfileName() {
        return profileName;
    }

    /**
     * Returns the agent operation names.
     * 
     * @return The agent operation names.
     */
    public Collection getOperations() {
        // Get the operation names.
        AttributeValue av = getAttribute(AO_ATTR_OPERATION);
        // An empty collection is returned when the attribute is absent, never null.
        return ( av == null ? new Vector(0) : av.getValues() );
    }

    /**
     * Returns the Assembly Line of the agent operation
     * 
     * @return The name of the Assembly Line
     */
    public String getAssemblyLine() {
        // Get the Assembly Line.
        AttributeValue av = getAttribute(AO_ATTR_ASSEMBLY_LINE);
        // Returns "" when the attribute is absent, so callers need no null check.
        return ( av == null ? "" : av.getString() );
    }

    /**
     * Returns the operation configuration, if any.
     * 
     * @return The operation configuration, or an empty string
     */
    public String getConfiguration() {
        // Get the operation configuration.
        AttributeValue av = getAttribute(AO_ATTR_CONFIG);
        return ( av == null ? "" : av.getString() );
    }
 
    // The service profile name.
    private String profileName;

}
