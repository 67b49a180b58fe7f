package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.apache.xerces.impl.dv.util.Base64;

/**
 * Sdo object that maintains a hostSelectionPolicy
 *
 */
public class ITIMHostSelectionPolicy extends ITIMPolicy {

    private ITIMObjectProfile userProfile;
    
    private ITIMServiceProfile serviceProfile;

    private HostSelectionPolicy policy;
   
    /**
     * Set only through setRule and used by policyObject and createDirectoryObject; it holds the
     * decoded script, while getRule reads the script from the native policy and encodes it.
     */
    private String rule; // javascript
    
    /**
     * Attribute values passed in by the SDO framework; they reach the directory object only when
     * update runs.
     */
    private AttributeValues values;

    private static PDLogger logger = JLogUtil.getTraceLogger(ITIMHostSelectionPolicy.class);
    
    /**
     * regular constructor used by query
     * @param policy
     * @throws SDOException
     */
    public ITIMHostSelectionPolicy(HostSelectionPolicy policy) throws SDOException {
        // The query constructor leaves isNew unset, so update treats the policy as existing and
        // updates its entity.
        super(policy);
        this.policy = policy;
        type = "hostSelectionPolicy";
    }
    
    /**
     * special constructor for create
     *
     */
    public ITIMHostSelectionPolicy() {
        // No native policy exists yet; update builds one from values, the profiles and the rule,
        // then creates it.
        isNew = true;
        type = "hostSelectionPolicy";
    }

    /**
     * Returns the profile of the policy's user class, looking it up on first use.
     */
    @SuppressWarnings("unchecked")
	public ITIMObjectProfile getUserProfile() throws SDOException {

        // The lookup runs only once; a failed or empty lookup leaves the field null and it is
        // retried on the next call.
        if (userProfile == null) {
            try {
                String userClass = policy.getUserClass();

                // A null or empty user class means no profile, and null is returned without a
                // search.
                if (userClass != null && userClass.length() > 0) {
                    logger.message(Level.DEBUG_MIN, this, "getUserProfile", "Getting profile " + userClass);
                    DistinguishedName tenant = policy.getTenantDN();
                    ObjectProfileSearch search = new ObjectProfileSearch(); 
                    ObjectProfileEntity entity = search.lookup(tenant, userClass);

                    if (entity != null) {
                        userProfile = new ITIMObjectProfile(entity.getProfile());
                    }
                }
            }
            catch (ModelCommunicationException e) {
                throw new SDOException(e.getMessage(), e);
            } catch (ObjectNotFoundException e) {
            	// A missing profile is logged rather than thrown, so callers must accept a null
            	// result.
            	logger.message(Level.WARN, this, "getUserProfile", "Could not find profile " + policy.getUserClass());
        	}
        }
        return userProfile;
    }
    
    public void setUserProfile (ITIMObjectProfile profile) throws SDOException {
    	this.userProfile = profile;
    }
    
    public ITIMObjectProfile createUserProfile() throws SDOException {
    	return new ITIMObjectProfile();
    }

    /**
     * Returns the service profile of the policy, looking it up on first use.
     */
    @SuppressWarnings("unchecked")
	public ITIMServiceProfile getServiceProfile() throws SDOException {

    	if (serviceProfile == null) {
    		try {
    			String serviceClass = policy.getServiceProfile();
    			DistinguishedName tenant = policy.getTenantDN();

    			// Both the class name and the tenant are needed for the lookup; if either is null,
    			// null is returned.
    			if (serviceClass != null && tenant != null) {
    				logger.message(Level.DEBUG_MIN, this, "getServiceProfile", "Getting profile " + serviceClass);
    				// ITIMService is fetched by name through ProfileLocator instead of the object
    				// profile search.
    				if (!serviceClass.equals("ITIMService")) {
    					ObjectProfileSearch search = new ObjectProfileSearch(); 
    					ObjectProfileEntity entity = search.lookup(tenant, serviceClass);

    					if (entity != null) {
    						serviceProfile = new ITIMServiceProfile((ServiceProfile)entity.getProfile());
    					}
    				} else {
    					ServiceProfile itimServiceProfile = (ServiceProfile)ProfileLocator.getProfileByName(tenant, "ITIMService"); 
    					serviceProfile = new ITIMServiceProfile(itimServiceProfile);
    				}
    			}
    		}
    		catch (ModelCommunicationException e) {
    			throw new SDOException(e.getMessage(), e);
    		} catch (ObjectNotFoundException e) {
    			logger.message(Level.WARN, this, "getServiceProfile", "Could not find profile " + policy.getServiceProfile());
    		}
    	}
        return serviceProfile;
    }
    
    public void setServiceProfile (ITIMServiceProfile profile) throws SDOException {
    	this.serviceProfile = profile;
    }
    
    public ITIMServiceProfile createServiceProfile() throws SDOException {
    	return new ITIMServiceProfile();
    }
    
    /**
     * Returns the trimmed selection script, Base64 encoded.
     */
    public String getRule() {
		String result = policy.getSelectionScript();

		// Null or empty scripts are returned as they are, without encoding, so callers may get
		// null or "".
		if (result != null && result.length() > 0) {
			result = result.trim();
			// getBytes uses the platform default charset; setRule decodes with the same default,
			// so the round trip only holds when both sides share that charset.
			result = new String(Base64.encode(result.getBytes()));
		}
		
		return result;
    }
    
    /**
     * Stores the selection script, decoding it from Base64.
     */
    public void setRule (String rule) {
		// A null or empty argument leaves the earlier rule in place, and it is not cleared.
		if (rule != null && rule.length() > 0) {
			this.rule = new String(org.apache.xerces.impl.dv.util.Base64.decode(rule));
		}
    }
    
    /**
     * SDO method to allow SDO framework to read policy attribute values
     * This calls the super class implementation of this method, but then removes the javascript attribute
     * and the objectprofile and userClass attributes, which are exposed through their own accessors
     * 
     * @see com.ibm.itim.sdo.ITIMSDOObject#getAttributes()
     */
    public AttributeValues getAttributes() {

    	 AttributeValues attributes = super.getAttributes();

         // These attributes are exposed through getRule, getUserProfile and getServiceProfile, so
         // they are removed here to avoid a second copy.
         attributes.remove("erjavascript");
         attributes.remove("erobjectprofilename");
         attributes.remove("eruserclass");
                 
         return attributes;
    }
    
    /**
     * SDO method to allow SDO framework to store policy attribute values.
     * 
     * The values are applied to the directory object on update.
     * 
     */
    public void setAttributes(AttributeValues attributes) {
		values = attributes;
    }
    
    /**
     * SDO method to create values for POX.
     * 
     * @return empty attribute values
     */
    public AttributeValues createAttributes() {
    	return new AttributeValues();
    }
    
    /**
     * Returns the native host selection policy, building it from the stored
     * values when none exists yet.
     *
     */
    protected HostSelectionPolicy policyObject() {   
    	
    	// An existing policy is returned unchanged, and the stored values are not applied.
    	if (policy == null) {
    		// this is the create case, and we must set some required fields
    		// so the API can work.
    		policy = new HostSelectionPolicy();
        
    		// add any new attributes or changed attributes
    		policy.setAttributes (values);
    	
    		if (userProfile != null) {
    			policy.setUserClass (userProfile.getName());
    		}
    		
    		if (serviceProfile != null) {
    			policy.setServiceProfile (serviceProfile.getName());
    		}
    	
    		// rule must be non-null here; a new policy whose setRule was never given a non-empty
    		// script fails with NullPointerException.
    		policy.setSelectionScript (rule.trim());
    	}
    	
    	return policy;
    }    

    private void createDirectoryObject() {
    	if (policy == null) {
    		policy = new HostSelectionPolicy();
    		// add any new attributes or changed attributes
    		policy.setAttributes (values);
    		
    		if (userProfile != null) {
    			policy.setUserClass (userProfile.getName());
    		}
    		
    		if (serviceProfile != null) {
    			policy.setServiceProfile (serviceProfile.getName());
    		}
    	
    		policy.setSelectionScript (rule.trim());
    	} else {
	    	
	    	// add or update any new attributes or change the attributes that have changed
	    	super.addRemoveAttributes(policy, values);
	    	
			if (userProfile != null) {
				policy.setUserClass (userProfile.getName());
			}
			
			// set the service profile back on the policy
			if (serviceProfile != null) {
				policy.setServiceProfile(serviceProfile.getName());
			}
			// On the update path the existing script is kept unless a new rule was set.
			if (rule != null) {
				policy.setSelectionScript (rule.trim());
			}
			
			// keep erglobalid on the policy
			AttributeValue globalid = policy.getAttribute("erglobalid");
			
			if (globalid != null) {
				policy.setAttribute(globalid);
			}
    	}    
    }

    /**
     * Update the entity in the ITIM directory server.
     * It sets up the "real" policy from the attributes passed in from the SDO framework.
     * 
     * For a new policy it is created in the given organizational container and the
     * native policy is refreshed from the created entity; otherwise the existing
     * HostSelectionPolicyEntity is updated.
     * 
     * @throws SDOException
     */
    public void update (Object logicalContext) throws SDOException {

    	try {
    		// Must run before the isNew branch: for a new policy it builds the native object that
    		// the factory then creates.
    		createDirectoryObject();
    		
    		if (isNew) {
    			HostSelectionPolicyFactory factory = new HostSelectionPolicyFactory();
    			OrganizationalContainer org = (OrganizationalContainer)logicalContext;
    			OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity (org);
    			HostSelectionPolicyEntity entity = factory.create (orgEntity, policy);
    			
    			// refresh the policy object in the SDO layer, from the now created entity.
    			policy = (HostSelectionPolicy)entity.getDirectoryObject();
    			super.setPolicy(policy);
    			DN = policy.getDistinguishedName();
    		} else {
    			HostSelectionPolicyEntity entity = new HostSelectionPolicyEntity (policy);
    			entity.update();
    		}
    	} catch (ModelCreationException mce) {
    		logger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
    		throw new SDOException(mce.getMessage(), mce);
    	} catch (ModelCommunicationException mce) {
    		logger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
    		throw new SDOException(mce.getMessage(), mce);
    	} catch (ObjectNotFoundException e) {
    		logger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
    		throw new SDOException(e.getMessage(), e);
		}
    }
}
