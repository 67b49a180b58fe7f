package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMTenantContainer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of the ITIM Service Profile Object
 */
public class ITIMServiceProfile extends ITIMObjectProfile
{
	/**
	 * Fields are filled lazily from the directory or set by callers, and update writes them back.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMServiceProfile.class);
	private ServiceProfile profile;
	private ObjectProfile account;
	/**
	 * Holds the "erlifecyclerule" values taken out of the account attributes so that update can
	 * put them back.
	 */
	private Collection LifeCycleRules;
	private AttributeValues accountAttributes;
	private String accountClass;
	private Node form;
	private List accountRules;

	/**
	 * creates a service profile object based on an IOM ServiceProfile object
	 */
	public ITIMServiceProfile(ServiceProfile profile)
	{
		super(profile);
		this.profile = profile;
		type = "serviceProfile";
	}

	/**
	 * creates a service profile object
	 */
	public ITIMServiceProfile()
	{
		super();
		type = "serviceProfile";
	}
 
	public Node getAccountForm() throws SDOException
	{
		// The form is parsed once and cached; setAccountForm replaces the cached node. If there is
		// no account class, the result is null.
		if (form==null)
		{
			AttributeValues attributes = getAttributes();
			AttributeValue accountClass=attributes.get(ServiceProfile.ACCOUNTCLASS);
			if (accountClass!= null && accountClass.getString()!= null)
			{
				String accountFormXML=getFormByClass(accountClass.getString());
				StringReader reader = new StringReader(accountFormXML);
				InputSource inputsource = new InputSource(reader);
	            DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
	            Document document=null;
	            try
	            {
	                // keep external entities and DTDs out of the form
	                documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                documentbuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	                document = documentbuilderfactory.newDocumentBuilder().parse(inputsource);
	                form = document.getDocumentElement();
	            }
	            catch(SAXException e)
				{
					traceLogger.exception(Level.DEBUG_MIN, this, "getAccountForm", e, e.getMessage());
					throw new SDOException(e.getMessage(), e);
				}
				catch(IOException e)
				{
					traceLogger.exception(Level.DEBUG_MIN, this, "getAccountForm", e, e.getMessage());
					throw new SDOException(e.getMessage(), e);
				}
				catch(ParserConfigurationException e)
				{
					traceLogger.exception(Level.DEBUG_MIN, this, "getAccountForm", e, e.getMessage());
					throw new SDOException(e.getMessage(), e);
				}
			}
		}
		return form;
	}

	public void setAccountForm(Node accountForm) throws SDOException
	{
		form = accountForm;
	}


	/**
	 * gets the account attributes for the account on the system
	 */
	public AttributeValues getAccountAttributes() throws SDOException
	{
		// Loaded once from the account profile entry. If the profile can't be resolved, null is
		// returned.
		if (accountAttributes==null)
		{
			try
			{
				ObjectProfile accprofile = getAccountProfileObject();
				if (accprofile!=null)
				{
					DirectoryObjectEntity direntity = null;
					DirectoryObjectSearch dirsearch = new DirectoryObjectSearch();
					direntity = dirsearch.lookup(accprofile.getDistinguishedName());
					accountAttributes = direntity.getDirectoryObject().getAttributes();
					// The XML attribute is left out here; the account form comes from
					// getAccountForm.
					accountAttributes.remove(ServiceProfile.ER_XML);
					// The lifecycle rules are kept separately and removed from the map, so callers
					// see only the account attributes.
					if ( accountAttributes.get( "erlifecyclerule" ) != null ) LifeCycleRules = accountAttributes.get( "erlifecyclerule" ).getValues();
					accountAttributes.remove( "erlifecyclerule" );
				}
			}
			catch (ObjectNotFoundException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, this, "getAccountAttributes", e, e.getMessage());
				throw new SDOException(e.getMessage(), e);
			}
			catch (ModelCommunicationException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, this, "getAccountAttributes", e, e.getMessage());
				throw new SDOException(e.getMessage(), e);
			}
		}
		return accountAttributes;
	}

	/**
	 * sets the account attributes for the service profile
	 */
	public void setAccountAttributes(AttributeValues attributes)
	throws SDOException
	{
		accountAttributes = attributes;
	}

	/**
	 * created an empty account attributes for the service profile
	 */
	public AttributeValues createAccountAttributes() throws SDOException
	{
		return new AttributeValues();
	}

	/**
	 *  sets the attributes on the service profile 
	 */
	public void setAttributes(AttributeValues attributes)
	throws SDOException
	{
		this.attributes = attributes;
	}

	/**
	 *  creates the attributes on the service profile 
	 */
	public AttributeValues createAttributes() throws SDOException
	{
		return new AttributeValues();
	}

	/**
	 * gets the account class used to create accounts on this service profile
	 */
	public String getAccountClass() throws SDOException
	{
		// The value given to setAccountClass wins; otherwise the wrapped profile is read, if any.
		if (this.accountClass == null && this.profile != null)
		{
			return this.profile.getAccountClass();
		}
		return this.accountClass;
	}

	/**
	 * sets the account class of the service profile
	 */
	public void setAccountClass(String accountClass) throws SDOException
	{
		this.accountClass=accountClass;
	}

	/**
	 * gets the account profile which allows for the account to be created
	 * @throws SDOException
	 */
	private ObjectProfile getAccountProfileObject() throws SDOException
	{
		// Caches the account profile after it has been found; while it can't be found, each call
		// looks it up again.
		if (account==null)
		{
			AttributeValues attributes = getAttributes();
			AttributeValue accountClass=attributes.get(ServiceProfile.ACCOUNT_PROFILE);
			try
			{
				if (accountClass!= null && accountClass.getString()!= null)
				{
					// Account profiles are looked up per tenant, keyed by the profile's
					// account-profile attribute value.
					DistinguishedName tenantDN = profile.getTenantDN();
					// fall back to the default tenant
					if (tenantDN == null) {
						com.ibm.itim.dataservices.model.domain.DirectorySystemEntity dirEntity = new DirectorySystemSearch().lookupDefault();
						tenantDN = dirEntity.getDistinguishedName();
					}
					ObjectProfileSearch profilesearch = new ObjectProfileSearch();
					ObjectProfileEntity profileentity = profilesearch.lookup(tenantDN, accountClass.getString());
					if (profileentity!=null)
					{
						account = profileentity.getProfile();
					}
				}
			}
			catch (ObjectNotFoundException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, this, "getAccountProfileObject", e, e.getMessage());
				throw new SDOException(e.getMessage(), e);
			}
			catch (ModelCommunicationException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, this, "getAccountProfileObject", e, e.getMessage());
				throw new SDOException(e.getMessage(), e);
			}
		}
		return account;
	}

	/**
	 * convience method to get the iom ServiceProfile object 
	 * @throws SDOException
	 */
	public ServiceProfile serviceProfileObject() throws SDOException
	{
		return this.profile;
	}

	/**
	 * convience method to get the iom ObjectProfile object 
	 * @throws SDOException
	 */
	public ObjectProfile accountProfileObject() throws SDOException
	{
		return getAccountProfileObject();
	}

	/**
	 * Order matters: the lifecycle rules go back in first, the operations are read before
	 * writeSchema, and they are written back after it.
	 */
	public void update(Object logicalContext)
	throws SDOException
	{
		try
		{
			//put back the lifecycle rules taken out of the account attributes
			if ( LifeCycleRules != null ) accountAttributes.put( new AttributeValue( "erlifecyclerule", LifeCycleRules ) );
			//retrieve the operations attributes on account profile		
			Collection collOperations = null;
			if ( profile != null )
			{
				ObjectProfile objProfile = getAccountProfileObject();
				if ( objProfile != null )
				{
					// The operations are saved before writeSchema so that they are not lost when
					// the schema is rewritten.
					collOperations = objProfile.getOperations();
				}
			}
			
			
			String strDefaultTenantDN = null;
			com.ibm.itim.dataservices.model.domain.DirectorySystemEntity dirEntity = new DirectorySystemSearch().lookupDefault();
			strDefaultTenantDN = dirEntity.getDistinguishedName().getAsString();
			
			writeSchema();
			
			// checks whether if it's DSML info service profile?
			if ( !name.equals("DSMLInfo") 
				&& !name.equals("DSML2Service") 
				&& !name.equals("ITIMService") )
			{
				ITIMProfileUtils util = new ITIMProfileUtils(this, strDefaultTenantDN );
			}
			
			// to change the service profile if needed
			if (profile == null)	
			{
				ITIMTenantContainer tenant =  new ITIMTenantContainer((OrganizationalContainer)logicalContext);
				// Clears the tenant's profile list so that getServiceProfile reads it fresh.
				tenant.setServiceProfile(null);
				//get the service profile if it exists
				List retProfiles = tenant.getServiceProfile();
				if (retProfiles != null)
				{
					for (int i=0;i<retProfiles.size();i++)
					{
						ITIMServiceProfile sp = (ITIMServiceProfile)retProfiles.get(i);
						if (name.equals(sp.getName()))
						{
							profile = sp.serviceProfileObject();
							// Both this class and its superclass keep a reference to the profile,
							// so both are set.
							super.profile = sp.serviceProfileObject();
							break;
						}
					}
				}				
			}
			
			//update the operations attributes on the account profile			
			if ( collOperations != null )
			{
				ObjectProfile objProfile = getAccountProfileObject();
				if ( objProfile != null )
				{
					objProfile.setOperations( collOperations );
					ObjectProfileEntity objProfileEntity = new ObjectProfileEntity( objProfile );
					objProfileEntity.update();
				}
			}
		}
		catch (ModelCommunicationException mce)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
			throw new SDOException(mce.getMessage(), mce);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} 
	}
	
	
}
