package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryEntry;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * Persistent object service configuration: the delivery interval and
 * whether the service is enabled.
 */
public class POConfiguration extends DirectoryEntry implements Serializable
{		
    protected static final String PO_CONFIG_ATTR_INTERVAL = "erPOInterval";
    protected static final String PO_CONFIG_ATTR_ENABLE = "erEnabled";
    /**
     * These are cached copies of the two attributes. The getters refresh them from the attributes
     * and the setters write both, but toString reads only these fields. After the protected
     * constructor, toString shows "enabled: false interval: 0" until a getter runs.
     */
    private int deliveryInterval;
    private boolean isPOEnable;
    
    /**
     * Default constructor 
     */
    public POConfiguration()
    {        
    }
    
    /**
     * @param deliveryInterval the duration between each persistent object delivery.
     * @param isPOEnable the status of persistent object service.
     */
    public POConfiguration(int deliveryInterval, boolean isPOEnable)
    {        
        // Values go through the setters so the attributes and the cached fields start out in
        // agreement.
        super();
        setPODeliveryInterval(deliveryInterval);
        setPOEnabled(isPOEnable);
    }

    /**
     * Constructs a domain object with a specified unique name and attributes.
     *
     * @param dn        the distinguished name that identifies this entity
     * @param attributes the directory attributes associated with this entity
     */
    protected POConfiguration(DistinguishedName dn, AttributeValues attributes)
    {
        super(dn, attributes);        
    } 

    public int getPODeliveryInterval() 
    {
        deliveryInterval = super.getAttribute(POConfiguration.PO_CONFIG_ATTR_INTERVAL).getInt();
        return deliveryInterval;
    }

    public void setPODeliveryInterval(int deliveryInterval) 
    {                
        super.setAttribute(new AttributeValue(POConfiguration.PO_CONFIG_ATTR_INTERVAL, deliveryInterval));
        this.deliveryInterval = deliveryInterval;
    }

    public boolean isPOEnabled() 
    {
        isPOEnable = super.getAttribute(POConfiguration.PO_CONFIG_ATTR_ENABLE).getBoolean(); 
        return isPOEnable;
    }

    public void setPOEnabled(boolean isPOEnable) 
    {
        this.isPOEnable = isPOEnable;
        super.setAttribute(new AttributeValue(POConfiguration.PO_CONFIG_ATTR_ENABLE, isPOEnable));
    }
    
    public String toString()
    {
        return new StringBuffer("enabled: ").append(isPOEnable).append(" interval: ").append(deliveryInterval).toString();        
    }
}
