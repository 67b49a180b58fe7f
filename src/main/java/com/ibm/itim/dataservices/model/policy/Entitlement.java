package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.xml.objectstream.Importable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;

/**
 * This class holds information about an account to be (de)provisioned.
 * It contains the target Service it is to be provisioned against,
 * the entitlement type and the provisioning parameters to be used (attributes from
 * a form).
 */
public class Entitlement implements Serializable, Importable 
{
	/**
	 * Type of entitlement authorized on a service.
	 */
	public static final int ENTITLEMENT_TYPE_AUTHORIZED = 0;
	
	/**
	 * Type of entitlement required for a service.
	 */
	public static final int ENTITLEMENT_TYPE_REQUIRED = 1;
	
	/**
	 * Not a valid type for the type-checking constructor; setType accepts any value.
	 */
	public static final int ALL_ENTITLEMENTS = 100;

	// The type represents authorized or required
    private int type = ENTITLEMENT_TYPE_AUTHORIZED;

    private ServiceTarget target = null;
    
    private DistinguishedName processDN = null;

    private ProvisioningParameters parameters = null;
        
    private String globalID = "";

    //Transient member holding contained Entitlements.
    private transient Collection m_entitlements = null;
    
    private String version = "";
    
    public Entitlement()
    {
        // Each new instance gets a fresh global ID from GUIDGenerator.
        globalID = Long.toString(GUIDGenerator.gInstance().guid());
    }

   /**
    * Constructs a new Entitlement of the specified type.
    * 
    * @param type One of ENTITLEMENT_TYPE_AUTHORIZED or ENTITLEMENT_TYPE_REQUIRED.
    * @param target The service instance profile to which the entitlement applies.
    * @param parameters The service parameters to be provisioned.
    * @param processDN The DN of any process required to provision this Entitlement.
    */
    public Entitlement( int type, ServiceTarget target, ProvisioningParameters parameters, DistinguishedName processDN)
    {
        
        // Only AUTHORIZED or REQUIRED are accepted here, while setType performs no check.
        if(type != Entitlement.ENTITLEMENT_TYPE_AUTHORIZED && type != ENTITLEMENT_TYPE_REQUIRED)
        {
            throw new IllegalArgumentException("Invalid entitlement type.");
        }
        this.type = type;
        
        this.target = target;
        
        this.parameters = parameters;
        
        this.processDN = processDN;

        globalID = Long.toString( GUIDGenerator.gInstance().guid() );
    }
    
    /**
     * Copies the fields from an Entitlement parsed out of the XML. Version and contained
     * entitlements are not copied, and this object keeps globalID "" until the parsed value is
     * assigned.
     */
    public Entitlement( String xmlString )
    {
    	StringWriter strWriter =new StringWriter();
    	// Parser diagnostics are written into an in-memory buffer that is never read.
    	PrintWriter pwDebug = new PrintWriter(strWriter);
    	EntitlementXML peXML = new EntitlementXML(pwDebug, true);
    	StringReader strReader = new StringReader(xmlString); 
    	Entitlement entitle = peXML.getEntitlement(strReader);
  		strReader.close();
  		this.type = entitle.getType();
  		this.target = entitle.getTarget();
  		this.parameters = entitle.getProvisioningParameters();
  		this.processDN = entitle.getProcessDN();
  		this.globalID = entitle.getGlobalID();
   }

    public void setTarget(ServiceTarget target) {
        this.target = target;
    }
    
    public ServiceTarget getTarget() {
        return this.target;
    }
    
    public void setProcessDN(DistinguishedName processDN) {
    	this.processDN = processDN;
    }
    
    public DistinguishedName getProcessDN() {
        return this.processDN;
    }
    
    public void setType( int type) {
        this.type = type;
    }
    
    public int getType() {
        return this.type;
    }
    
    public ProvisioningParameters getProvisioningParameters() {
        return this.parameters;
    }
    
    public void setProvisioningParameters( ProvisioningParameters parameters) {
    	this.parameters = parameters;
    }

    public String getGlobalID()
    {
        return globalID;
    }

    void setGlobalID( String globalID )
    {
    	this.globalID = globalID;
    }

    public String getVersion()
    {
        return version;
    }
    
    void setVersion(String version)
    {
    	this.version = version;
    }
    
    public void setEntitlements(Collection entitlements)
	{
		this.m_entitlements = entitlements;
	}
    
    public Collection getEntitlements()
	{
		return this.m_entitlements;
	}
    
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        
        buff.append("\nEntitlement:");

        buff.append("\ntarget: " + target);
      
        String strEntitlementType  = null;
        switch (type)
        {
        case Entitlement.ENTITLEMENT_TYPE_AUTHORIZED:
            strEntitlementType = "AUTHORIZED";
            break;
        case Entitlement.ENTITLEMENT_TYPE_REQUIRED:
            strEntitlementType = "REQUIRED";
            break;
        }
        buff.append("\nentitlement type: " + strEntitlementType);

        return buff.toString();
    }
    
    
    /**
     * GlobalID and version are ignored, so copies with different IDs still compare equal.
     */
    public boolean equals(Object entitlement)
    {
        if(!(entitlement instanceof Entitlement))
            return false;
        
        Entitlement entitlement1 = (Entitlement)entitlement;
        
        // Type
        if(this.type != entitlement1.type)
            return false;
        
        //target
        ServiceTarget target1 = entitlement1.getTarget();
        // A null target on this object throws NullPointerException; a null on the other side
        // simply returns false.
        if(!this.target.equals(target1))
            return false;
        
        //Provisioning Parameters
        ProvisioningParameters parameters1 = entitlement1.getProvisioningParameters();
        // Parameters and process DN count as equal when both are null, or when both are non-null
        // and equal.
        if( (this.parameters != null && parameters1 == null) || (this.parameters == null && parameters1 != null) ) 
            return false;
        else if(this.parameters != null && parameters1 != null)
        {
            if(!this.parameters.equals(parameters1)) 
                return false;
        }
        
        //Process DN
        DistinguishedName processDN1 = entitlement1.getProcessDN();
        if( (this.processDN != null && processDN1 == null) || (this.processDN == null && processDN1 != null) ) 
            return false;
        else if(this.processDN != null && processDN1 != null)
        {
            if(!processDN1.equals(this.processDN)) 
                return false;
        }
        
        return true; 
    }
    
    /**
     * Based on the target's hash and the type, so objects that are equal always share a hash.
     */
    public int hashCode() {
        return 31 * type + (target == null ? 0 : target.hashCode());
    }

    /**
     * Shallow apart from the parameters: target, processDN and the contained collection are shared
     * with the original.
     */
    public Object clone()
    {
        Entitlement ent = new Entitlement();
        
        // Entitlement Attributes
        ent.type = this.type;
        ent.processDN = this.processDN;
        if (this.parameters != null)
        	ent.parameters = (ProvisioningParameters)this.parameters.clone();
        ent.target = this.target;
        ent.globalID = this.globalID;
        ent.version = this.version;
        ent.m_entitlements = m_entitlements;
        
        return ent;
        
    }
}
