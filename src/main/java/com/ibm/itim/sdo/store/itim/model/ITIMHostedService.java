package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.HostedServiceFactory;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Sdo object that maintains the attributes of a hosted service.
 *
 */
public class ITIMHostedService extends ITIMService {

	private HostedService hostedService;		// native object

	/**
	 * The trace logger is registered under ITIMService, not this class, so its output comes out
	 * under that name.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMService.class);

	
	/**
	 * Regular constructor used by query
	 * @param hostedService
	 * @throws SDOException
	 */
	public ITIMHostedService(HostedService hostedService) throws SDOException {
		super(hostedService);
		this.hostedService = hostedService;
		type = "hostedService";
	}

	/**
	 * special constructor for create
	 *
	 */
	public ITIMHostedService() {
		isNew = true;
		type = "hostedService";
	}


	/**
	 * (non-Javadoc)
	 * @see com.ibm.itim.sdo.ITIMSDOObject#getAttributes()
	 */
	@SuppressWarnings("unchecked")
	public AttributeValues getAttributes() {
		// ITIM service attributes
		AttributeValues retval = hostedService.getAttributes();
		// The owner is handled through the person object in update, not as a plain attribute.
		retval.remove("owner");
		return retval;
	}

	/**
	 * SDO method to allow SDO framework to store hosted service attributes.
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
	 * SDO method to create the owner for POX.<br>
	 *  
	 * @return A new person object representing the owning person.
	 */
	public ITIMPerson createOwner() throws SDOException {
		return new ITIMPerson();
	}
	
	/**
	 * SDO method to create the hosted service for POX.<br>
	 *  
	 * @return A new service object.
	 */
	public ITIMService createHostedService() {
		return new ITIMService();
	}
		
	private void createDirectoryObject() {
	
		// The create case needs a profile; if both hostedService and profile are null, the
		// erservice line below throws NullPointerException.
		if (hostedService == null && profile != null) { // for create
			hostedService = new HostedService(profile.getName(), values);
		} else if (hostedService != null && values != null) {
			
			// add any new attributes or changed attributes
			super.addRemoveAttributes(hostedService, values);
		}
		
		// make sure the erservice attribute is set
		hostedService.setAttribute (new AttributeValue ("erservice", itimService.serviceObject().getDistinguishedName().getAsString()));

	}	

	/**
	 * Returns the native hosted service.
	 *
	 */
	public Service serviceObject() {   
		return hostedService;
		
	}	    

	/**
	 * Update the entity in the ITIM directory server.
	 * It sets up the "real" hosted service from the attributes passed in from the SDO framework.
	 * 
	 * For a new service it is created in the given organizational container, the
	 * owner is set if present and the native service is refreshed from the created
	 * entity; otherwise the owner is set or removed and the entity is updated.
	 * 
	 * @throws SDOException
	 */
	public void update (Object logicalContext) throws SDOException {

		try {
			createDirectoryObject();
						
			if (isNew) {
				HostedServiceFactory factory = new HostedServiceFactory();
				OrganizationalContainer org = (OrganizationalContainer)logicalContext;
				OrganizationalContainerEntity container = new OrganizationalContainerEntity (org);
				
				// first create and then set the owner.
				HostedServiceEntity entity = factory.create (container, hostedService);
				
				// if the owner is present, set it
				if (person != null && person.personObject() != null) {
					entity.setOwner(new PersonEntity (person.personObject()));
				}
				
				// refresh the hosted service object in the SDO layer, from the now created entity.
				hostedService = (HostedService)entity.getDirectoryObject ();
				
			} else {
				ServiceEntity entity = HostedServiceEntity.create (hostedService);
				
				// if the owner is present, set it
				if (person != null && person.personObject() != null) {
					entity.setOwner(new PersonEntity (person.personObject()));
				} else {
					// This local hides the field; removal acts on the entity's directory object so
					// that the update clears the owner.
					HostedService hostedService = (HostedService)entity.getDirectoryObject();
					hostedService.removeAttribute("owner");
				}
				// Runs after the owner is set or removed, so either change is written in the same
				// update.
				entity.update ();
			}
		} catch (ModelCreationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}
}
