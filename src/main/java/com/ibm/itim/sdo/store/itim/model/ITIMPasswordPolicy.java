/*
 * Exposes a password policy as an SDO object and writes client changes back to the directory. The
 * getters lazily turn the policy's ServiceTarget entries into ITIMService, ITIMHostedService and
 * ITIMServiceProfile wrappers and cache those lists in fields. The setters store the client's
 * values and raise flags that mark which target lists were supplied. update calls
 * createDirectoryObject, which rebuilds the attributes, rules XML and targets from those fields.
 * It then either creates the policy under the given organizational container or updates the
 * existing entry.
 */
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
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyEntity;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ITIMPasswordPolicy extends ITIMPolicy 
{
	/**
	 * Wrapped directory policy; null for a new instance until createDirectoryObject builds one,
	 * and replaced by the stored object after creation in update.
	 */
	private PasswordPolicy policy;
	/**
	 * Rules node supplied through setRules; it stays null unless the client sent rules, which
	 * decides whether erxml is rewritten.
	 */
	private Node pwrulesInfo;
	/**
	 * Attributes supplied by the client; createDirectoryObject reads them unconditionally, so
	 * setAttributes must run before update.
	 */
	private AttributeValues attrValues;

	/**
	 * Each target list is filled either lazily by its getter or by its setter. The matching flag
	 * is true only after the setter runs, so only lists the client supplied are written back as
	 * targets.
	 */
	private List serviceTargets;
	private boolean serviceTargetsSet = false;
	private List hostedServiceTargets;
	private boolean hostedTargetsSet = false;
	private List profileTargets;
	private boolean profileTargetsSet = false;

    private static PDLogger logger = JLogUtil.getTraceLogger(ITIMPasswordPolicy.class );
    
    /**
     * Wraps an existing policy, which is stored here as well as in the superclass.
     */
    public ITIMPasswordPolicy(PasswordPolicy policy) throws SDOException 
    {
        super( policy);
        this.policy = policy;
        type = "passwordPolicy";
    }   
    
    /**
     * A policy built this way is marked new, so update creates it through the factory instead of
     * updating an existing entry.
     */
    public ITIMPasswordPolicy() 
    {
        isNew = true;
        type = "passwordPolicy";
    }
    
    /**
     * Starts from the superclass attributes, which come from the wrapped policy, and removes erxml
     * and any non-global erpolicytarget before returning them.
     */
    public AttributeValues getAttributes() 
    {
    	AttributeValues values = super.getAttributes();
    	
    	/*
    	 * Note:	The rules XML is exposed through getRules() rather than
    	 * 			as a plain attribute.
    	 */
    	values.remove("erxml");
    	    	
    	/*
    	 * Note:	Only policies with a global target are supported, therefore
    	 * 			any AttributeValues objects with a different value will
    	 * 			be removed from GET responses.
    	 */
    	if (!values.get("erpolicytarget").getValueString().equals("2;*"))
    		values.remove("erpolicytarget");
    	
    	return values;
    }
    
    /**
     * Only stores the map; nothing reaches the directory until update runs createDirectoryObject.
     */
    public void setAttributes(AttributeValues attrs) 
    {
        attrValues = attrs;
    }
    
    public AttributeValues createAttributes() 
    {
        return new AttributeValues();
    }

    /**
     * Builds the service and hosted-service lists together on the first call for an existing
     * policy and returns the cached list afterwards. For a new policy, or once setServiceTarget
     * has stored a list, no lookup runs.
     */
    public List getServiceTarget() throws SDOException 
    {
    	if(policy!=null && serviceTargets == null)
    	{
        	serviceTargets = new ArrayList();
        	hostedServiceTargets = new ArrayList();
        	Collection col = policy.getTargets();

        	Iterator itr = col.iterator();
        	while(itr.hasNext())
        	{
           		ServiceTarget st = (ServiceTarget)itr.next();
        		try {
        			String dnStr;
            		// Only TYPE_SERVICE_NAME targets are resolved here, and their target name is
            		// used as the service DN. Other target types are left to
            		// getServiceProfileTarget or not wrapped at all.
            		if(st.getTargetType() == ServiceTarget.TYPE_SERVICE_NAME)
            		{
            			 dnStr = st.getTargetName();
            			// check if service is cached
            			Object obj = ITIMObjectCache.getInstance().getObject(dnStr);
            			if (obj == null) 
            			{
                			// create new ITIMHostedService or ITIMService and add to list	
                    		ServiceSearch ss = new ServiceSearch();
                    		ServiceEntity entity = ss.lookup(new DistinguishedName(dnStr));
                    		
                    	    // Hosted services are added to the hosted list and, unlike plain
                    	    // services, are not put into the object cache, so each call that
                    	    // rebuilds the list searches for them again.
                    	    if(entity instanceof HostedServiceEntity) 
                    	    {
                    	    	HostedServiceEntity hse = (HostedServiceEntity)entity;

                   				ITIMHostedService mhs = new ITIMHostedService((HostedService)hse.getDirectoryObject());
                                hostedServiceTargets.add(mhs);
                    	    }
                    	    else if( entity  instanceof ServiceEntity) 
                    	    {
                    	    	ServiceEntity se = entity;
                   				ITIMService mserv = new ITIMService((Service)se.getDirectoryObject());
                   				serviceTargets.add(mserv);
                   				// add to cache
        	        			ITIMObjectCache.getInstance().putObject(dnStr, mserv);
                   			}
                		}
                		else if (obj instanceof ITIMService)
                		{
                			serviceTargets.add(obj);
                		}
              			obj = null;
            			dnStr = null;
            		}
            	} catch (ModelCommunicationException mce) {
            		logger.exception( Level.WARN, this, "getServiceTarget", mce, mce.getMessage());
            		throw new SDOException( mce.getMessage(), mce);            		
            	} catch (ObjectNotFoundException onfe) {
            		// a target that cannot be found is logged and skipped
            		logger.exception( Level.WARN, this, "getServiceTarget", onfe, onfe.getMessage());            		
            	}
        	}
    	}
    	return serviceTargets;
    }
    
    
	/**
	 * Triggers the shared lookup only when both lists are still null. If setServiceTarget ran
	 * first, the hosted list is never loaded and stays null unless setHostedServiceTarget was
	 * called.
	 */
	public List getHostedServiceTarget() throws com.ibm.itim.sdo.SDOException
	{
		if (serviceTargets==null && hostedServiceTargets==null)
			getServiceTarget();	
    	return hostedServiceTargets;
	}
    
    /**
     * The flag makes createDirectoryObject write these services back as TYPE_SERVICE_NAME targets.
     */
    public void setServiceTarget(List st) throws SDOException 
    {
        serviceTargets = st;
        serviceTargetsSet = true;
    }    
    
    public ITIMService createServiceTarget() throws SDOException 
    {
		return new ITIMService();
	}  
	   
    public void setHostedServiceTarget(List hst) throws SDOException 
    {
        hostedServiceTargets = hst;
        hostedTargetsSet = true;
    }
    
    public ITIMHostedService createHostedServiceTarget() throws SDOException 
    {
		return new ITIMHostedService();
	}      
    
    /**
     * Lazily wraps each TYPE_SERVICE_TYPE target of an existing policy as an ITIMServiceProfile
     * and caches the list. It returns null for a new policy unless setServiceProfileTarget
     * supplied a list.
     */
    public List getServiceProfileTarget() throws SDOException 
    {
    	if(policy!=null && profileTargets == null)
    	{
        	profileTargets = new ArrayList();
        	Collection col = policy.getTargets();
        	
        	Iterator itr = col.iterator();
        	while(itr.hasNext())
        	{
           		ServiceTarget st = (ServiceTarget)itr.next();
        		try 
        		{
            		if(st.getTargetType() == ServiceTarget.TYPE_SERVICE_TYPE) {
            			
            			// Targets naming "ITIMService" are resolved through ProfileLocator by that
            			// name; every other name is looked up with ObjectProfileSearch in the
            			// policy's tenant. Both paths use the tenant DN.
            			if(!st.getTargetName().equals("ITIMService")){
            				// create new ITIMServiceProfile and add to list 
	                		ObjectProfileSearch profileSearch = new ObjectProfileSearch();
    						ObjectProfileEntity profileEntity = profileSearch.lookup(policy.getTenantDN(), st.getTargetName());
    						
    						ITIMServiceProfile itimServiceProfile = new ITIMServiceProfile((ServiceProfile)profileEntity.getProfile());
    						profileTargets.add(itimServiceProfile);	        				
            			} else {
            				
            				ServiceProfile itimServiceProfile = (ServiceProfile) 
	            			ProfileLocator
	            				.getProfileByName(policy.getTenantDN(), "ITIMService");
	            				
	            			ITIMServiceProfile itimServiceTarget = new ITIMServiceProfile(itimServiceProfile);
	            			profileTargets.add(itimServiceTarget);
            			}
            		} 
            	} catch (ModelCommunicationException mce) {
            		logger.exception( Level.WARN, this, "getServiceProfileTarget", mce, mce.getMessage());
            		throw new SDOException( mce.getMessage(), mce);            		
            	} catch (ObjectNotFoundException onfe) {
            		// a target that cannot be found is logged and skipped
            		logger.exception( Level.WARN, this, "getServiceProfileTarget", onfe, onfe.getMessage());            		
            	}
        	}
    	}
    	return profileTargets;    	
    }
    
    public void setServiceProfileTarget(List spt) throws SDOException 
    {
        profileTargets = spt;
        profileTargetsSet = true;
    }
    
    public ITIMServiceProfile createServiceProfileTarget() throws SDOException 
    {
		return new ITIMServiceProfile();
	}    
    
    /**
     * Parses the stored erxml attribute into a DOM and returns its document element, or null when
     * the attribute is absent. Parser, SAX and I/O failures are rethrown as SDOException.
     */
    public Node getRules() throws SDOException 
    {
    	Node pRules = null;
    	
    	try 
    	{
        	AttributeValue xmlValue = policy.getAttribute("erxml");
        	if (xmlValue != null) 
        	{
        		String rulesXML = xmlValue.getString();
	        	DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	        	// do not resolve external entities in the stored rules
	        	docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        	// Together with the two disabled features above, entity references are left
	        	// unexpanded, so the stored rules cannot pull in external content while parsing.
	        	docBuilderFactory.setExpandEntityReferences(false);
	
	        	DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	        	Document doc = docBuilder.parse(new InputSource(new StringReader(rulesXML)));
	        	pRules = doc.getDocumentElement();
        	}
	    	return pRules;
    	}
    	catch (ParserConfigurationException pce) 
    	{
			throw new SDOException(pce.getMessage(), pce);
		}
		catch (SAXException se) 
		{
			throw new SDOException(se.getMessage(), se);
		}
		catch (IOException ioe) 
		{
			throw new SDOException(ioe.getMessage(), ioe);
		}
    }

    /**
     * Only the first child of this node is serialized into erxml, so the node must wrap the rules
     * element as its first child.
     */
    public void setRules(Node policyRules) throws SDOException 
	{
        pwrulesInfo = policyRules;
	}
	
	/**
	 * Rebuilds the directory policy from the client's fields: it computes the target list, sets or
	 * merges attributes, and writes erxml and targets. It must run before the policy is created or
	 * updated in the directory.
	 */
	private void createDirectoryObject() throws SDOException 
	{
        /* New Directory Objects */
        ArrayList pwtargets = new ArrayList();

        /* Check for an explicit global target */
        String globalTarget = null;
        // An erpolicytarget attribute of any value forces the global target.
        if(attrValues.get("erpolicytarget") != null) {
        	globalTarget= attrValues.get("erpolicytarget").getValueString();
        }
        
        /*
         * Note:	Only policies with a global target are currently supported.
         * 			Therefore if the client requsts a global target by
         * 			explicitly specifying the attribute value or by leaving
         * 			the targets references null, then then the ServiceTarget
         * 			object will be set to '*'.
         */
        if (globalTarget != null) {
        	// Clearing all three lists sends the code into the global branch below, so lists given
        	// through the setters are ignored.
        	serviceTargets = null;
        	profileTargets = null;
        	hostedServiceTargets = null;
        }
        
        // Example: a client that sends no targets and no erpolicytarget gets a single TYPE_ALL
        // target of "*".
        if (serviceTargets == null && profileTargets == null && hostedServiceTargets == null) {
        	
        	ServiceTarget st = new ServiceTarget(ServiceTarget.TYPE_ALL, "*");
            pwtargets.add(st);
        	
        } else {
        	
        	/* Service and Service Profile Targets */
            if(serviceTargets!=null && serviceTargetsSet) 
            {
                for(int i = 0; i < serviceTargets.size(); i++) 
                {
                    ITIMService itimService = (ITIMService)serviceTargets.get(i);
                    // Service targets are identified by the string form of the service's
                    // distinguished name.
                    ServiceTarget st = new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, itimService.serviceObject().getDistinguishedName().getAsString());
                    pwtargets.add(st);
                }
            }
            
            if(hostedServiceTargets!=null && hostedTargetsSet) 
            {
                for(int i = 0; i < hostedServiceTargets.size(); i++) 
                {
                	ITIMHostedService itimHostedService = (ITIMHostedService)hostedServiceTargets.get(i);
                    ServiceTarget st = new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, itimHostedService.serviceObject().getDistinguishedName().getAsString());
                    pwtargets.add(st);
                }
            }
            if(profileTargets!=null && profileTargetsSet) 
            {
                
                for(int i = 0; i < profileTargets.size(); i++) 
                {
                    ITIMServiceProfile itimServiceProfile = (ITIMServiceProfile)profileTargets.get(i);
                    // Profile targets are identified by profile name rather than DN.
                    ServiceTarget st = new ServiceTarget(ServiceTarget.TYPE_SERVICE_TYPE, itimServiceProfile.getName());
                    pwtargets.add(st);
                }
            }
        }
        
        /* Set DirectoryOBjects in PasswordPlicy Object */
        if(policy == null)
        {
            policy = new PasswordPolicy();            
            policy.setAttributes(attrValues);
        } 
        else 
        {
        	super.addRemoveAttributes(policy, attrValues);
        }
        
        // The erxml and the targets are written when rules were supplied; without rules the
        // targets are written only when the client supplied a target list.
        if(pwrulesInfo != null) 
        {
            try {

                StringWriter passwordRulesXMLWriter = new StringWriter();
                TransformerFactory pwXformFactory = TransformerFactory.newInstance();
                Transformer pwxformer = pwXformFactory.newTransformer();

                // The transformer serializes only the first child of the supplied rules node, and
                // the resulting string becomes erxml.
                pwxformer.transform(new DOMSource(pwrulesInfo.getFirstChild()), new StreamResult(passwordRulesXMLWriter));             
                policy.setAttribute(new AttributeValue("erxml", passwordRulesXMLWriter.toString()));
               	// Targets are always written along with rules, so a rules update without explicit
               	// targets resets them to the global "*".
               	policy.setTargets(pwtargets);

            } 
            catch (Exception e) 
            {
            	logger.exception( Level.DEBUG_MIN, this, "createDirectoryObject", e, e.getMessage());
                throw new SDOException(e.getMessage(),e);
            }
        }
        else if (serviceTargetsSet || hostedTargetsSet || profileTargetsSet)
        {
            try {
               	policy.setTargets(pwtargets);
            } 
            catch (Exception e) 
            {
            	logger.exception( Level.DEBUG_MIN, this, "createDirectoryObject", e, e.getMessage());
                throw new SDOException(e.getMessage(),e);
            }
        }
	}
	
    /**
     * Applies the client's changes in the directory under the organizational container passed as
     * logicalContext. Model exceptions are logged and rethrown as SDOException.
     */
    public void update(Object logicalContext) throws SDOException 
    {
        try 
        {
	
			// Runs first so that policy is non-null and holds the merged attributes and targets
			// before either branch uses it.
			createDirectoryObject();
			
			if(isNew) 
			{
				// create a new PasswordPolicy Factory
				PasswordPolicyFactory pwFactory = new PasswordPolicyFactory();
				// locate the parent organizational container
				OrganizationalContainer oc = (OrganizationalContainer) logicalContext;
				// wrap the parent container in an entity
				OrganizationalContainerEntity oce = new OrganizationalContainerEntity(oc);
				// add the password policy using the factory
				PasswordPolicyEntity pwPolicyEntity = pwFactory.create(oce, policy);
				// retrieve the password policy directory object
				policy = (PasswordPolicy)pwPolicyEntity.getDirectoryObject();
				// sync up our policy in the policy superclass
				super.setPolicy(policy);
				   
			} 
			else	
			{
				// create an entity object from the previous PasswordPolicy
				PasswordPolicyEntity pwPolicyEntity = new PasswordPolicyEntity(policy);
				// invoke update on the entity
				pwPolicyEntity.update();
			}
		
    	} 
    	catch( ModelCreationException e) 
    	{
    		logger.exception( Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException( e.getMessage(), e);        		
    	}
    	catch( ModelCommunicationException e) 
    	{
    		logger.exception( Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException( e.getMessage(), e);
    	}
    	catch( ObjectNotFoundException e) 
    	{
    		logger.exception( Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException( e.getMessage(), e);
    	}
    }
}
