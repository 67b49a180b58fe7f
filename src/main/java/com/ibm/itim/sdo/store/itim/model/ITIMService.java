package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceFactory;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * The ITIM Service Object implementation.
 */
public class ITIMService extends ITIMContainedObject
{

	/**
	 * Backs the getters for an existing service; the no-argument constructor leaves it null until
	 * update creates the directory object.
	 */
	private Service service;
	private String name;

	protected String description;
	protected ITIMServiceProfile profile;
	protected ITIMPerson person;
	protected AttributeValues values;
	
	protected ITIMService itimService;
	
	//Attribute name of service object reference of a service
	public static final String SERVICE_ATTR_CONCRETE = "erservice";
	//Attribute name of owner object reference of a service
	public static final String SERVICE_ATTR_OWNER = "owner";
	
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMService.class);
	/**
	 * Constructs a ITIMService object based on a IOM Service object.
	 */
	public ITIMService( Service service ) throws SDOException
	{
		super(service);
		this.service = service;
		this.description = service.getDescription();
		type = "service";
	}

	/**
	 * Constructs an empty ITIMService object.
	 */
	public ITIMService()
	{
		super();
		isNew = true;
		type = "service";
	}

	/**
	 * gets the name of the service
	 */
	public String getName() throws SDOException
	{
		return service == null ? name : service.getName();
	}
	
	/**
	 * sets the name of the service
	 */
	public void setName(String name) throws SDOException
	{
		this.name = name;
	}
	
	/**
	 * gets the description of the service
	 */
	public String getDescription() throws SDOException
	{
		return this.description;
	}

	/**
	 * sets the description of the service
	 */
	public void setDescription(String descr) throws SDOException
	{
		this.description = descr;
	}
	
	/**
	 * gets the profile for the service
	 */
	public ITIMServiceProfile getProfile() throws SDOException
	{
		ITIMServiceProfile retval = null;
		try
		{
			// The profile is found through the live service entry, so a service built with the
			// no-argument constructor has nothing to look up here.
			ServiceEntity entity = ServiceEntity.create(service);
			ServiceProfile serviceProfile = entity.getConcreteServiceProfile(); 
			DistinguishedName dn = serviceProfile.getDistinguishedName();
			String key = null;
			// A profile with no distinguished name is cached under "#" plus its name, which keeps
			// it apart from keys that are DN strings.
			if (dn != null)
				key = dn.getAsString();
			else
				key = "#" +serviceProfile.getName();
			// The shared cache makes repeated calls return the same ITIMServiceProfile instance
			// for the same profile.
			Object cachedProfile = ITIMObjectCache.getInstance().getObject(key);
			if (cachedProfile == null) 
				{
					cachedProfile = new ITIMServiceProfile(serviceProfile);
					ITIMObjectCache.getInstance().putObject(key, cachedProfile);
				}
			retval = (ITIMServiceProfile) cachedProfile;

		} catch (ModelCommunicationException e)
		{
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e)
		{
			// do nothing here. Return null
		} 
		return retval;
	}

	/**
	 * creates a new profile for the service
	 */
	public ITIMServiceProfile createProfile() throws SDOException
	{
		 return new ITIMServiceProfile();
	}

	/**
	 * sets the profile for the service
	 */
	public void setProfile(ITIMServiceProfile profile) throws SDOException
	{
		this.profile = profile;
	}

	/**
	 * gets the owner of the service
	 */
    public ITIMPerson getOwner() throws SDOException
	{
		ITIMPerson retval = null;
		try 
		{
			// A missing or broken owner reference (ModelIntegrityException) yields null instead of
			// an error; only communication failures are raised.
			ServiceEntity entity = ServiceEntity.create(service);
			if (entity.getOwner() != null)
				retval = new ITIMPerson((Person) entity.getOwner().getDirectoryObject());
		} catch (ModelCommunicationException e) 
		{
			throw new SDOException(e.getMessage(), e);
		} catch (ModelIntegrityException e) 
		{
			// do nothing. Return null
		} 
		return retval;
	}
	/**
	 * sets the owner of the service object
	 */
	public void setOwner(ITIMPerson owner) throws SDOException
	{
		this.person = owner;
	}

	/**
	 * Creates a new owner for the service
	 */
	public ITIMPerson createOwner() throws SDOException
	{
		return new ITIMPerson();
	}

	/**
	 * Sets the service to be created. 
	 */
	public void setHostedService(ITIMService itimService) 
	{
		this.itimService = itimService;
	}

	/**
	 * Creates a new Service for this service. 
	 * @return The newly created service.
	 */
	public ITIMService createHostedService()
	{
		return new ITIMService();
	}

	/**
	 * gets the ITIM service associated to the service we are linking to
	 */
	public ITIMService getHostedService() throws SDOException
	{
		// A hosted service passed to setHostedService takes priority and is never replaced by the
		// directory lookup.
		if (itimService == null)
		{
			try 
			{
				if (service.getAttribute("erservice")!=null)
				{
					// The "erservice" attribute holds the DN of the referenced service.
					DistinguishedName itimDN = new DistinguishedName(service.getAttribute("erservice").getValueString());
					if ( itimDN != null) {
					String dn = itimDN.toString();
						// The referenced service is cached under its DN string, so every caller
						// shares one wrapper.
						Object temp = ITIMObjectCache.getInstance().getObject(dn);
						if (temp == null) 
						{
					ServiceSearch serviceSearch = new ServiceSearch();
					ServiceEntity se = serviceSearch.lookup(itimDN);
					if (se != null) 
					{
						temp = new ITIMService((Service) se.getDirectoryObject());
						ITIMObjectCache.getInstance().putObject(dn, temp);
					}
						}
						// If the lookup finds nothing, itimService stays null and the next call
						// tries the lookup again.
						itimService = (ITIMService)temp;
						
						temp=null; dn=null;
					}
				}
			}
			catch (ModelCommunicationException e)
			{
				throw new SDOException(e.getMessage(), e);
			} catch (ObjectNotFoundException e) {
				// do nothing here. Return null
			} 
		}
		return this.itimService;
	}

	  /**
	* Returns the attributes of the service within a single 
	* attribute-value object, without the owner attribute.
	*
	* @return the attribute-value object containing the attributes.
	*/
	public AttributeValues getAttributes()
	{
		// The owner is removed from the returned attributes because getOwner exposes it.
		AttributeValues retval = service.getAttributes();
		retval.remove(SERVICE_ATTR_OWNER);
		return retval;
	}

	  /**
	* Sets the attributes of the service using a single 
	* attribute-value object. They are applied on update.
	*
	* @param attributes - the attribute-value object containing the attributes.
	*/
	public void setAttributes(AttributeValues attributes)
	{
		values = attributes;
	}

	/**
	 * Creates a new attribute value object so that we can set the values
	 */
	public AttributeValues createAttributes()
	{
		return new AttributeValues();
	}

	/**
	 * Builds a new Service from the profile name and the pending attributes only when no service
	 * exists yet; otherwise the pending attributes are merged into the existing one. Nothing
	 * happens when both service and profile are null.
	 */
	private void createDirectoryObject()
	{
		if ((service == null) && (profile != null))
			service= new Service( profile.getName(), values );
		else if ((service != null) && (values != null))
			super.addRemoveAttributes( service, values );
	}

	protected Service serviceObject()
	{
		return service;
	}


	/**
	 * logicalContext must be an OrganizationalContainer when the object is new, because the
	 * service is created under it.
	 */
	public void update(Object logicalContext) throws SDOException
	{
		try
		{
			// The directory object has to exist before it can be created or updated, so this step
			// comes first.
			createDirectoryObject();
			if (isNew)
			{
				ServiceFactory factory = new ServiceFactory();
				OrganizationalContainer org = (OrganizationalContainer) logicalContext;
				OrganizationalContainerEntity ent = new OrganizationalContainerEntity(org);
				service.setDescription(this.description);
				ServiceEntity se = factory.create(ent, service);
				//setting the owner 
				if (person != null && person.personObject() != null)
					se.setOwner(new PersonEntity(person.personObject()));
				// Keeps the stored object returned by the factory, so later calls work on the
				// created entry.
				service = (Service) se.getDirectoryObject();
				service.setDescription(this.description); 
			}
			else
			{
				service.setDescription(this.description);
				//De-linking the Owner
				ServiceEntity se = ServiceEntity.create(service);
				if (person != null && person.personObject() != null)
				{
					se.setOwner(new PersonEntity(person.personObject()));
				}
				else
				{
					Service obj = (Service) se.getDirectoryObject();
					service.setDescription(this.description); 
					obj.removeAttribute( SERVICE_ATTR_OWNER );
				
				}
				se.update();
			}
		}
		catch(ModelCreationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
		catch(ModelCommunicationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} 

	}
	
	
}
