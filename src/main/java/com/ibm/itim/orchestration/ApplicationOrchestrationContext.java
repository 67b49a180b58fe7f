package com.ibm.itim.orchestration;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Hashtable;

/**
 * Orchestration context carrying a tenant DN and application specific properties.
 */
public class ApplicationOrchestrationContext extends AbstractOrchestrationContext {

    /**
     * The table is never null: both constructors and setProperties replace a null argument with an
     * empty Hashtable.
     */
    private Hashtable properties = null;
    private DistinguishedName tenantDN = null;

    /**
     * Creates a new ApplicationOrchestrationContext for the given tenant with no properties.
     */
    public ApplicationOrchestrationContext(DistinguishedName tenantDN) {
        // No description, comment or schedule date is passed up.
        super(null, null, null);

        this.tenantDN = tenantDN;
        properties = new Hashtable();
    }

    /**
     * Creates a new ApplicationOrchestrationContext
     * @param p Hashtable String (property key) to Object
     */
    public ApplicationOrchestrationContext(DistinguishedName tenantDN, Hashtable p) {
        super(null, null, null);

        this.tenantDN = tenantDN;
        if (p != null) {
            // Copies the caller's table, so later changes to p do not reach this context.
            this.properties = new Hashtable(p);
        } else {
            this.properties = new Hashtable();
        }
    }

    /**
     * Get Application properties 
     * @return the property hashtable
     */
    public Hashtable getProperties() {
        // Returns the live table, so changes made through it are seen by getProperty.
        return properties;
    }

    /**
     * Set application specific properties
     */
    public void setProperties(Hashtable p) {
        if (p != null) {
            this.properties = new Hashtable(p);
        } else {
            this.properties = new Hashtable();
        }
    }

    /**
     * Get properties based on a name
     */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Set property based on a name.
     */
    public void setProperty(String name, Object value) {
        // Hashtable rejects a null key or value, so a null name or value throws
        // NullPointerException.
        properties.put(name, value);
    }

    /**
     * 
     * Get the tenant DN
     * 
     * @return DN
     */
    public DistinguishedName getTenantDN() {
        return tenantDN;
    }

    /**
     * 
     * Set the tenant DN
     * 
     * @param dn
     */
    public void setTenantDN(DistinguishedName dn) {
        this.tenantDN = dn;
    }

}
