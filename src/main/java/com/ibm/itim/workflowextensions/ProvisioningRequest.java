package com.ibm.itim.workflowextensions;

import com.ibm.log.PDLogger;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.xml.objectstream.SerializedObjectImporter;
import com.ibm.itim.util.xml.objectstream.UserClass;
import com.ibm.itim.util.xml.objectstream.UserObject;
import com.ibm.itim.util.xml.objectstream.XMLObjectStreamException;
import com.ibm.itim.workflow.engine.RemoteServiceFailure;
import com.ibm.itim.workflow.util.DirectoryObjectNameResolution;

import java.io.Serializable;

/**
 * ProvisioningRequest is a serializable object used for passing data to the custom workflow processes
 */
@SuppressWarnings("unchecked")
public class ProvisioningRequest implements Serializable, SerializedObjectImporter {
	public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$__TRC;
	
    
    /**
     * private constructor is only for the internal purpose.  DO NOT USE.
     */
    private ProvisioningRequest() {
    }
    
    /**
     * Creates a ProvisioningRequest object
     * @param person Person object for which the account is being created
     * @param service Service object on which the account will reside
     * @param processDn DN of the process to be used for this request
     * @param accountData Account object that contains the account data
     */
    public ProvisioningRequest(Person person, Service service, DistinguishedName processDn, Account accountData) {
    	// Person and service must be non-null, because their DNs are read here. The objects are
    	// kept so that no lookup is needed until the request is serialized.
    	this.t_person = person;
    	this.personDN = person.getDistinguishedName();
    	this.t_service = service;
    	this.serviceDN = service.getDistinguishedName();
    	
    	this.accountData = accountData;
    	this.processDN = processDn;
    }
    
    /**
     * Return the Person object for which the account is being created
     */
    public Person getPerson() {
    	
		// Null after deserialization, so the person is fetched by its stored DN and cached. Any
		// ITIMException is rethrown wrapped, because this method declares no checked exceptions.
		if (null == this.t_person) {
			try {
				this.t_person = (Person) new PersonSearch().lookup(this.personDN).getDirectoryObject();
			} catch (ITIMException e) {
                throw RemoteServiceFailure.wrapException(null, e);
			}
		}
    	return this.t_person;
    }
    
    /**
     * Return the Service object on which the account will reside
     */
    public Service getService() {
    	
		// Same lazy lookup as getPerson, using serviceDN.
		if (null == this.t_service) {
			try {
				this.t_service = (Service) new ServiceSearch().lookup(this.serviceDN).getDirectoryObject();
			} catch (ITIMException e) {
                throw RemoteServiceFailure.wrapException(null, e);
			}
		}
    	return this.t_service;
    }
    
    
    /**
     * Return the requestee DN for which the account is being created
     */
    public DistinguishedName getRequesteeDN() {
    	DirectoryObjectNameResolution nr = new DirectoryObjectNameResolution(getPerson());
    	return nr.getDN();
    }
    
    /**
     * Return the requestee name for which the account is being created
     */
    public String getRequesteeName() {
    	DirectoryObjectNameResolution nr = new DirectoryObjectNameResolution(getPerson());
    	return nr.getName();
    }
    
    /**
     * Return the subject DN on which the account will reside
     */
    public DistinguishedName getSubjectDN() {
    	DirectoryObjectNameResolution nr = new DirectoryObjectNameResolution(getService());
    	return nr.getDN();
    }
    
    /**
     * Return the subject name on which the account will reside
     */
    public String getSubjectName() {
    	DirectoryObjectNameResolution nr = new DirectoryObjectNameResolution(getService());
    	return nr.getName();
    }

    /**
     * Return the process dn to be used for this process
     */
    public DistinguishedName getProcessDN() {
    	return this.processDN;
    }
    
    
    /**
     * Update the account data
     * @param accountData the account data
     */
    public void setAccount(Account accountData) {
    	this.accountData = accountData;
    }
    
    /**
     * Return the account data
     * @return account data
     */
    public Account getAccount() {
    	return this.accountData;
    }
    
    /** 
     * returns string representation of the object as XML fragment with the following structure:
     * <Object><Attribute name=...><Scalar>...</Scalar></Attribute>...</Object>
     * @return string XML representation of the object 
     */
	public String toString() {
		StringBuffer sb =  new StringBuffer (4096);

        sb.append("<Object>");

        // person
        sb.append("<Attribute name='").append(PERSON).append("'><Scalar>");
        // Calls getPerson and getService, so toString can trigger directory lookups and throw the
        // wrapped failure.
        sb.append(TextUtility.escapeSpecialCharacters(getPerson().getName()));
        sb.append("</Scalar></Attribute>");
        
        // service
        sb.append("<Attribute name='").append(SERVICE).append("'><Scalar>");
        sb.append(TextUtility.escapeSpecialCharacters(getService().getName()));
        sb.append("</Scalar></Attribute>");
        
        // process
        if (this.processDN != null) {
	        sb.append("<Attribute name='").append(PROCESS).append("'><Scalar>");
	        try {
	        	if (customProcess == null) {
	        		customProcess = new CustomProcessSearch().lookup(this.processDN);
	        	}
	        	sb.append(TextUtility.escapeSpecialCharacters(customProcess.getDirectoryObject().getName()));
	        } catch (ModelCommunicationException e) {
	        	sb.append(this.processDN.getAsString());
	        } catch (ObjectNotFoundException e) {
	        	sb.append(this.processDN.getAsString());
	        }
	        sb.append("</Scalar></Attribute>");
        }
        
        // accountData - use user provided map
        sb.append("<Attribute name='").append(ACCOUNTDATA).append("'><Object>");
        // accountData must be non-null here. Its mapped attributes are written through their own
        // toString.
        sb.append(this.accountData.getMappedAttributes().toString());
        sb.append("</Object></Attribute>");

		sb.append("</Object>");
		return sb.toString();
	}
    
    public void customObjectImport(Object serialHandle, UserObject userObject) throws XMLObjectStreamException, ClassNotFoundException
    {
    	String userVersion = userObject.getReleaseVersion();
        // Resolves the class once and caches it in the static field for later imports.
        UserClass userClass = userObject.getClass( provisioningRequestClass != null ? provisioningRequestClass : 
        	(provisioningRequestClass = class$("com.ibm.itim.workflowextensions.ProvisioningRequest")) );
        
        // Restores every non-transient field, including personDN and serviceDN where the stream
        // holds them.
        userObject.defaultObjectImport(serialHandle, this); // import all the fields

        // Only release "1.0" streams carry the "person" and "service" fields. Their DNs are taken
        // from those objects so the lazy getters can work.
        if (userVersion.equals("1.0")) {
        	// older releases stored the full person and service objects; keep only their DNs
        	Person person = (Person) userClass.getField("person").deserialize(serialHandle);
        	Service service = (Service) userClass.getField("service").deserialize(serialHandle);
    	
        	personDN = person.getDistinguishedName();
        	serviceDN = service.getDistinguishedName();
        }
    }
	
	
    /**
     * Person and service objects are transient and are not written out; only their DNs survive
     * serialization. After an import these fields are null until getPerson or getService looks
     * them up again.
     */
    private transient Person t_person;
    private transient Service t_service;
    private DistinguishedName personDN;
    private DistinguishedName serviceDN;
    
    private DistinguishedName processDN;
    private Account accountData;

    private static final String NAME_NOT_FOUND = "com.ibm.itim.fulfillment.NAME_NOT_FOUND";
    
    /**
     * Cache for the process lookup in toString, so that repeated calls query the directory only
     * once. It is transient, so it starts empty again after an import.
     */
    private transient CustomProcessEntity customProcess = null;
    
    private static final String PERSON = "PERSON";
    private static final String SERVICE = "SERVICE";
    
    private static final String PROCESS = "PROCESS";
    
    private static final String ACCOUNTDATA = "ACCOUNTDATA";



	static Class provisioningRequestClass;

	/**
	 * Turns a missing class into NoClassDefFoundError so that callers need not handle the checked
	 * exception.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException nf) {
			throw new NoClassDefFoundError(nf.getMessage());
		}
	}
}
