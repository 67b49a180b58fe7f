/*
 * Builds directory entries from profile objects and writes them into the tenant's subtree,
 * replacing any entry already at the same DN. The two profile constructors take a pooled
 * connection, write the general profile entry through initObjectProfile (and, for service
 * profiles, the account entry through initAccountProfile), then refresh the tenant's ProfileTable
 * and return the connection in a finally block. Each init step builds an Entry with
 * createServiceProfileEntry and, when a form is present, a template with createFormTemplateEntry,
 * and hands both to loadEntryToLDAP, which deletes and then recreates the entry. The no-argument
 * constructor only takes a connection, which removeOperation and the public entry methods then use
 * through dContext.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.directory.Entry;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.LdapConnectionPoolManager;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.profile.ProfileTable;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.CommunicationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes object and service profiles, and their form templates, from profile objects into the
 * directory under the given tenant. Every directory call goes through the one connection taken in
 * loadContext; the constructors that write a profile return it to the pool when they are done.
 */
public class ITIMProfileUtils
{
	//  Trace log
	private static PDLogger logger =
		JLogUtil.getTraceLogger(ITIMProfileUtils.cachedClass == null
			? (ITIMProfileUtils.cachedClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMProfileUtils"))
			: ITIMProfileUtils.cachedClass);

	/**
	 * Connection shared by every directory call; set by loadContext, stays null if getting one
	 * failed, and is cleared by releaseContext.
	 */
	private DirContext dContext = null;
	/**
	 * In the service-profile constructor this and accountProfile point to the same object, so the
	 * general and account attributes come from one profile.
	 */
	private ITIMObjectProfile objectProfile = null;
	private ITIMServiceProfile accountProfile = null;
	private String tenantDN = null;
	/**
	 * Set to the DN just written by initObjectProfile, only after that write has succeeded.
	 */
	private String objectProfileDN = null;

	/*
	 * constructor
	 */
	public ITIMProfileUtils(ITIMObjectProfile objectProfile, String tenantDN)
	{
		this.objectProfile = objectProfile;
		this.tenantDN = tenantDN;
		loadContext();
		try
		{
			// False puts the entry under ou=objectProfile rather than ou=serviceProfile.
			initObjectProfile(false);
			// Runs after the writes so the tenant's ProfileTable rereads profiles that now include
			// the new entries.
			refresh();
		}
		finally
		{
			// Runs even when an init step throws its wrapped RuntimeException, so the connection
			// goes back to the pool either way.
			releaseContext();
		}
	}

	/*
	 * constructor
	 */
	public ITIMProfileUtils(ITIMServiceProfile accountProfile, String tenantDN)
	{
		this.objectProfile = accountProfile;
		this.accountProfile = accountProfile;
		this.tenantDN = tenantDN;
		loadContext();
		try
		{
			// initAccountProfile runs second, so when its DN matches the entry written here, it
			// reads that entry's search and XML attributes before replacing it.
			initObjectProfile(true);
			initAccountProfile();
			refresh();
		}
		finally
		{
			releaseContext();
		}
	}

	/*
	 * constructor
	 */
	public ITIMProfileUtils()
	{
		// The connection is kept rather than released, so the public methods can use it
		// afterwards.
		loadContext();
	}

	/**
	 * Deletes the entry at dn; any NamingException, including a missing entry, is swallowed, so
	 * the caller gets no sign of failure.
	 */
	public void removeOperation(DistinguishedName dn)
	{
		try
		{
			dContext.destroySubcontext(dn.getAsString());
		}
		catch (NamingException nx)
		{

		}
	}

	private void refresh()
	{
		try
		{
			// A ModelIntegrityException is only logged, so the profiles already written stay in
			// place even if the cache reload fails.
			ProfileTable.getInstance(new DistinguishedName(tenantDN)).refresh();
		}
		catch (ModelIntegrityException me)
		{
			logger.exception(Level.DEBUG_MIN, this, "refresh", me, me.getMessage());
		}
	}

	/**
	 * Serializes a DOM node with an identity transformer; if the transform fails, the error is
	 * logged and whatever was written so far, possibly empty, is returned.
	 */
	private String getStringXML(Node xml)
	{
		StringWriter stringwriter = new StringWriter();
		try
		{
			TransformerFactory transformerfactory = TransformerFactory.newInstance();
			Transformer transformer = transformerfactory.newTransformer();

			transformer.transform(new DOMSource(xml), new StreamResult(stringwriter));
		}
		catch (TransformerConfigurationException tce)
		{
			logger.exception(Level.DEBUG_MIN, this, "getStringXML", tce, tce.getMessage());
		}
		catch (TransformerException te)
		{
			logger.exception(Level.DEBUG_MIN, this, "getStringXML", te, te.getMessage());
		}

		String xmlString = stringwriter.getBuffer().toString();
		//need to clean the xmlString here, as there are some remnants.

		if (xmlString.indexOf("<page>") > 0)
		{
			// Keeps the text from the first "<page>" to the end of the last "</page>" (7 is its
			// length), e.g. "<?xml ...?><page>x</page>" becomes "<page>x</page>"; the > 0 test
			// leaves output that already starts with "<page>" untouched.
			xmlString =
				xmlString.substring(
					xmlString.indexOf("<page>"),
					xmlString.lastIndexOf("</page>") + 7);
		}

		return xmlString;

	}

	/**
	 * Writes the account side of a service profile and, when an account form exists, a form
	 * template built from it. Any failure is logged and rethrown as an unchecked exception.
	 */
	private void initAccountProfile()
	{
		if (accountProfile != null)
		{
			//now transfer from SDO to LDAPEntry
			try
			{
				// Account attributes are a separate set from the getAttributes values used by
				// initObjectProfile.
				AttributeValues values = accountProfile.getAccountAttributes();

				values.get(ServiceProfile.OBJ_PROFILE_ATTR_RDN).getValueString();
				String serviceClass =
					values
						.get(ServiceProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS)
						.getValueString();
				String serviceProfileName =
					values.get(ServiceProfile.OBJ_PROFILE_ATTR_NAME).getValueString();
				// For a name Foo this yields "<name
				// attribute>=Foo,ou=serviceProfile,<root>,<tenant>", the same shape
				// initObjectProfile builds for service profiles.
				String dn =
					ObjectProfile.OBJ_PROFILE_ATTR_NAME
						+ "="
						+ serviceProfileName
						+ ","
						+ "ou=serviceProfile"
						+ ","
						+ LdapMapping.ENROLE_ROOT
						+ ","
						+ tenantDN;
				// An empty agent name passes the null check in createServiceProfileEntry.
				String agentName = "";

				Collection mapAttrs =
					values.get(ServiceProfile.OBJ_PROFILE_ATTR_MAP).getValues();

				String category = null;
				if (values.get(ServiceProfile.OBJ_PROFILE_ATTR_CATEGORY) != null)
				{
					category =
						values
							.get(ServiceProfile.OBJ_PROFILE_ATTR_CATEGORY)
							.getValueString();
				}

				Collection lifecycleRules = null;
				// Optional; when absent, null keeps the erlifecyclerule attribute off the entry.
				if (values.get("erlifecyclerule") != null)
				{
					lifecycleRules =
						values
							.get("erlifecyclerule")
							.getValues();
				}

				Attribute attDefSearch = null;
				Attribute attXML = null;

				//Look up the entry in the server if it is already there.
				Attributes entryAttrs = ldapEntryLookup(dn);
				// An existing entry's search and XML attributes are carried over because
				// loadEntryToLDAP deletes the old entry before creating the new one, and they
				// would otherwise be lost.
				if (entryAttrs != null)
				{
					attDefSearch = entryAttrs.get(ObjectProfile.OBJ_PROFILE_ATTR_SEARCH);
					attXML = entryAttrs.get(ObjectProfile.ER_XML);
				}

				//create a service profile LDAP entry here
				Entry entry =
					createServiceProfileEntry(
						null,
						null,
						"eruid",
						attDefSearch,
						attXML,
						serviceClass,
						serviceProfileName,
						category,
						dn,
						agentName,
						null,
						null,
						null,
						null,
						lifecycleRules,
						mapAttrs);

				// The account name and class are passed as null, so this entry gets no
				// erServiceProfile class; a missing category makes createServiceProfileEntry throw
				// before this point.
				loadEntryToLDAP(entry);

				//create the associated form here
				String globalID = Long.toString(GUIDGenerator.gInstance().guid());
				// The template DN is keyed only by the service class, so when the object and
				// account attributes name the same class, the account template written here
				// replaces the one initObjectProfile wrote.
				String formTemplateDN =
					"erformname"
						+ "="
						+ serviceClass
						+ ", "
						+ "ou=formTemplates"
						+ ", "
						+ LdapMapping.ENROLE_ROOT
						+ ", "
						+ this.tenantDN;
				String xmlForm = null;
				Node form = accountProfile.getAccountForm();
				// With no account form, no template is written and any existing template at that
				// DN is left as it is.
				if (form != null)
				{
					xmlForm = this.getStringXML(form);

					//now create the form template for it
					Entry entryTemplate =
						createFormTemplateEntry(
							serviceClass,
							tenantDN,
							formTemplateDN,
							globalID,
							xmlForm);

					this.loadEntryToLDAP(entryTemplate);
				}
			}
			catch (SDOException sde)
			{
				logger.exception(Level.DEBUG_MIN, this, "initAccountProfile", sde, sde.getMessage());
				// Checked failures become unchecked so the constructors need no throws clause;
				// their finally block still releases the connection.
				throw new RuntimeException(sde.getMessage(), sde);
			}
			catch (RemoteServicesException re)
			{
				logger.exception(Level.DEBUG_MIN, this, "initAccountProfile", re, re.getMessage());
				throw new RuntimeException(re.getMessage(), re);
			}
			catch (NamingException ne)
			{
				logger.exception(Level.DEBUG_MIN, this, "initAccountProfile", ne, ne.getMessage());
				throw new RuntimeException(ne.getMessage(), ne);
			}
		}
	}

	/**
	 * Reads the profile's attributes and writes them as one entry. The serviceProfile flag chooses
	 * ou=serviceProfile or ou=objectProfile as the parent. Failures are logged and rethrown unchecked.
	 */
	private void initObjectProfile(boolean serviceProfile)
	{
		if (objectProfile != null)
		{
			//now transfer from SDO to LDAPEntry
			try
			{
				// General profile attributes, as opposed to the account attributes read by
				// initAccountProfile.
				AttributeValues values = objectProfile.getAttributes();

				String accountProfileName = null;
				// Whether the account profile name or account class is present later decides
				// whether createServiceProfileEntry adds the erServiceProfile object class.
				if (values.get(ServiceProfile.ACCOUNT_PROFILE) != null)
				{
					accountProfileName =
						values
							.get(ServiceProfile.ACCOUNT_PROFILE)
							.getValueString();
				}

				String accountClass = null;
				if (values.get(ServiceProfile.ACCOUNTCLASS) != null)
				{
					accountClass =
						values.get(ServiceProfile.ACCOUNTCLASS).getValueString();
				}

				// Value stored as the profile's RDN attribute; createServiceProfileEntry throws if
				// it is null.
				String attName =
					values.get(ServiceProfile.OBJ_PROFILE_ATTR_RDN).getValueString();
				String serviceClass =
					values
						.get(ServiceProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS)
						.getValueString();
				String serviceProfileName =
					values.get(ServiceProfile.OBJ_PROFILE_ATTR_NAME).getValueString();
				String dn = null;
				// The flag changes only the parent container; the rest of the DN is the same in
				// both cases.
				if (serviceProfile)
				{
					dn =
						ObjectProfile.OBJ_PROFILE_ATTR_NAME
							+ "="
							+ serviceProfileName
							+ ","
							+ "ou=serviceProfile"
							+ ","
							+ LdapMapping.ENROLE_ROOT
							+ ","
							+ tenantDN;
				}
				else
				{
					dn =
						ObjectProfile.OBJ_PROFILE_ATTR_NAME
							+ "="
							+ serviceProfileName
							+ ","
							+ "ou=objectProfile"
							+ ","
							+ LdapMapping.ENROLE_ROOT
							+ ","
							+ tenantDN;
				}

				String agentName = "";

				String serviceProviderFactory = null;
				if (values.get(ServiceProfile.SERVICE_PROVIDER_FACTORY) != null)
				{
					serviceProviderFactory =
						values
							.get(ServiceProfile.SERVICE_PROVIDER_FACTORY)
							.getValueString();
				}

				Collection props = null;
				if (values.get(ServiceProfile.PROPERTIES) != null)
				{
					props =
						values
							.get(ServiceProfile.PROPERTIES).getValues();
				}

				Collection protocolMappingCol = null;
				if (values.get(ServiceProfile.PROTOCOL_MAPPINGS) != null)
				{
					protocolMappingCol =
						values
							.get(ServiceProfile.PROTOCOL_MAPPINGS).getValues();
				}

				String xforms = null;
				if (values.get(ServiceProfile.TRANSFORMS) != null)
				{
					xforms =
						values
							.get(ServiceProfile.TRANSFORMS).getValueString();
				}

				Collection lifecycleRules = null;
				if (values.get("erlifecyclerule") != null)
				{
					lifecycleRules =
						values
							.get("erlifecyclerule")
							.getValues();
				}

				// May stay null; createServiceProfileEntry then writes no map attribute, as it
				// does for an empty collection.
				Collection mapAttrs = null;
				if (values.get(ServiceProfile.OBJ_PROFILE_ATTR_MAP) != null)
				{
					mapAttrs =
						values
							.get(ServiceProfile.OBJ_PROFILE_ATTR_MAP)
							.getValues();
				}

				String category = null;
				// Optional here, but createServiceProfileEntry rejects a null category, so a
				// profile without one ends in a wrapped RemoteServicesException.
				if (values.get(ServiceProfile.OBJ_PROFILE_ATTR_CATEGORY) != null)
				{
					category =
						values
							.get(ServiceProfile.OBJ_PROFILE_ATTR_CATEGORY)
							.getValueString();
				}

				Entry entry =
					createServiceProfileEntry(
						accountProfileName,
						accountClass,
						attName,
						null,
						null,
						serviceClass,
						serviceProfileName,
						category,
						dn,
						agentName,
						serviceProviderFactory,
						props,
						protocolMappingCol,
						xforms,
						lifecycleRules,
						mapAttrs);

				loadEntryToLDAP(entry);
				objectProfileDN = dn;

				//create the associated form here
				String globalID = Long.toString(GUIDGenerator.gInstance().guid());
				String formTemplateDN =
					"erformname"
						+ "="
						+ serviceClass
						+ ", "
						+ "ou=formTemplates"
						+ ", "
						+ LdapMapping.ENROLE_ROOT
						+ ", "
						+ this.tenantDN;
				String xmlForm = null;
				// Here the form arrives as a string, while the account form is a DOM node that
				// must first go through getStringXML.
				xmlForm = objectProfile.getForm();
				if (xmlForm != null)
				{
					//now create the form template for it
					Entry entryTemplate =
						createFormTemplateEntry(
							serviceClass,
							tenantDN,
							formTemplateDN,
							globalID,
							xmlForm);

					this.loadEntryToLDAP(entryTemplate);
				}

			}
			catch (SDOException sde)
			{
				logger.exception(Level.DEBUG_MIN, this, "initObjectProfile", sde, sde.getMessage());
				throw new RuntimeException(sde.getMessage(), sde);
			}
			catch (RemoteServicesException re)
			{
				logger.exception(Level.DEBUG_MIN, this, "initObjectProfile", re, re.getMessage());
				throw new RuntimeException(re.getMessage(), re);
			}
			catch (NamingException ne)
			{
				logger.exception(Level.DEBUG_MIN, this, "initObjectProfile", ne, ne.getMessage());
				throw new RuntimeException(ne.getMessage(), ne);
			}

		} //if objectProfile != null
	}

	private void loadContext()
	{
		try
		{
			// Failures are only logged, leaving dContext null for the calls that follow.
			dContext = LdapConnectionPoolManager.getInstance().getConnection();
		}
		catch (CommunicationException ce)
		{
			logger.exception(Level.DEBUG_MIN, this, "loadContext", ce, ce.getMessage());
		}
		catch (NamingException ne)
		{
			logger.exception(Level.DEBUG_MIN, this, "loadContext", ne, ne.getMessage());
		}
	}

	/**
	 * Returns the connection taken in loadContext to the pool once the profile constructors have
	 * written their entries.
	 */
	private void releaseContext()
	{
		try
		{
			// The pool takes an LdapContext, so the cast requires the pooled connection to be one.
			if (dContext != null)
				LdapConnectionPoolManager.getInstance().returnConnection((LdapContext) dContext);
		}
		catch (NamingException ne)
		{
			logger.exception(Level.DEBUG_MIN, this, "releaseContext", ne, ne.getMessage());
		}
		// Cleared even if returning the connection failed, so this instance no longer uses a
		// connection the pool may hand to others.
		dContext = null;
	}

	/*
	 * createServiceProfileEntry
	 *
	 * Create an ObjectProfile entry
	 *
	 * @exception RemoteServicesException if a required argument is null
	 */
	public Entry createServiceProfileEntry(
		String accountProfileName,
		String accountClass,
		String attName,
		Attribute attSearch,
		Attribute attXML,
		String serviceClass,
		String serviceProfileName,
		String category,
		String serviceProfileDN,
		String agentName,
		String serviceProviderFactory,
		Collection properties,
		Collection protocolMappings,
		String transforms,
		Collection lifecycleRules,
		Collection mapAttrs)
		throws RemoteServicesException
	{
		// Six arguments are required: attName, serviceClass, serviceProfileName, category,
		// serviceProfileDN and agentName; each null raises RemoteServicesException before any
		// entry is built.
		if (attName == null)
		{
			throw new RemoteServicesException("attName is null");
		}

		if (serviceClass == null)
		{
			throw new RemoteServicesException("serviceClass is null");
		}

		if (serviceProfileName == null)
		{
			throw new RemoteServicesException("serviceProfileName is null");
		}

		if (category == null)
		{
			throw new RemoteServicesException("category is null");
		}

		if (serviceProfileDN == null)
		{
			throw new RemoteServicesException("serviceProfileDN is null");
		}

		if (agentName == null)
		{
			throw new RemoteServicesException("agentName is null");
		}
		Entry serviceProfile = new Entry();

		serviceProfile.setDN(serviceProfileDN);

		// Becomes true when either an account profile name or an account class is given;
		// initObjectProfile for a service profile usually passes them, while initAccountProfile
		// passes both as null.
		boolean isServiceProfile = false;
		if (accountProfileName != null)
		{
			serviceProfile.addAttribute(
				new com.ibm.directory.Attribute(ServiceProfile.ACCOUNT_PROFILE, accountProfileName));
			isServiceProfile = true;
		}
		if (accountClass != null)
		{
			serviceProfile.addAttribute(
				new com.ibm.directory.Attribute(ServiceProfile.ACCOUNTCLASS, accountClass));
			isServiceProfile = true;
		}

		if (lifecycleRules != null)
		{
			com.ibm.directory.Attribute lifecycleRulesAttr =
				new com.ibm.directory.Attribute("erlifecyclerule");
			lifecycleRulesAttr.setValues(lifecycleRules);
			serviceProfile.addAttribute(lifecycleRulesAttr);
		}

		serviceProfile.addObjectClass("top");
		serviceProfile.addObjectClass("erObjectProfile");
		if (isServiceProfile)
		{
			serviceProfile.addObjectClass(
				"erServiceProfile");
		}
		serviceProfile.addObjectClass("erManagedItem");
		serviceProfile.addAttribute(
			new com.ibm.directory.Attribute(
				ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS,
				serviceClass));
		serviceProfile.addAttribute(
			new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, category));
		serviceProfile.addAttribute(
			new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME, serviceProfileName));
		Collection result = mapAttrs;
		// a profile without an attribute map (Person, ...) gets no erattrmap: the directory adds no attribute without values
		if (result != null && !result.isEmpty())
		{
			com.ibm.directory.Attribute attribute =
				new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_MAP);
			attribute.setValues(result);
			serviceProfile.addAttribute(attribute);
		}

		serviceProfile.addAttribute(
			new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_RDN, attName));

		// Search and XML attributes are copied from an existing entry so they survive the delete
		// and recreate in loadEntryToLDAP.
		if (attSearch != null)
		{
			serviceProfile.addAttribute(new com.ibm.directory.Attribute(attSearch));
		}

		if (attXML != null)
		{
			serviceProfile.addAttribute(new com.ibm.directory.Attribute(attXML));
		}

		if (serviceProviderFactory != null)
		{
			serviceProfile.addAttribute(
				new com.ibm.directory.Attribute(
					ServiceProfile.SERVICE_PROVIDER_FACTORY,
					serviceProviderFactory));
		}

		// Null and empty collections are both skipped, so no attribute without values reaches the
		// directory.
		if ((properties != null) && (!properties.isEmpty()))
		{
			com.ibm.directory.Attribute propAttr = new com.ibm.directory.Attribute(ServiceProfile.PROPERTIES);
			propAttr.setValues(properties);
			serviceProfile.addAttribute(propAttr);
		}

		if ((protocolMappings != null) && (!protocolMappings.isEmpty()))
		{
			com.ibm.directory.Attribute mappingsAttr = new com.ibm.directory.Attribute(ServiceProfile.PROTOCOL_MAPPINGS);
			mappingsAttr.setValues(protocolMappings);
			serviceProfile.addAttribute(mappingsAttr);
		}

		if (transforms != null)
		{
			serviceProfile.addAttribute(
				new com.ibm.directory.Attribute(ServiceProfile.TRANSFORMS, transforms));
		}

		return serviceProfile;
	}

	public Entry createFormTemplateEntry(
		String formName,
		String tenantDN,
		String formTemplateDN,
		String globalId,
		String xmlString)
	{
		// With no form name, null is returned; both callers pass serviceClass, which
		// createServiceProfileEntry has already required to be non-null.
		if (formName == null)
		{
			return null;
		}

		Entry formTemplate = new Entry();

		formTemplate.setDN(formTemplateDN);

		if (formName != null)
			formTemplate.addAttribute(new com.ibm.directory.Attribute("erformname", formName));
		if (formTemplateDN != null)
			formTemplate.addAttribute(new com.ibm.directory.Attribute("erparent", tenantDN));

		formTemplate.addObjectClass("top");
		formTemplate.addObjectClass("erFormTemplate");
		formTemplate.addObjectClass("erManagedItem");

		if (formName != null)
			formTemplate.addAttribute(
				new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, formName));

		// A null global ID leaves erglobalid off the template.
		if (globalId != null)
			formTemplate.addAttribute(
				new com.ibm.directory.Attribute("erglobalid", globalId));

		if (xmlString != null)
		{
			formTemplate.addAttribute(new com.ibm.directory.Attribute("erxml", xmlString));
		}

		return formTemplate;
	}

	/*
	 * loadEntryToLDAP
	 *
	 * Replaces the entry in LDAP: removes any existing one, then creates it.
	 *
	 * @exception javax.naming.NamingException
	 */
	public void loadEntryToLDAP(Entry entry) throws NamingException
	{
		try
		{
			//first destroy it then add it.
			this.dContext.destroySubcontext(entry.getDN());
		}
		catch (NamingException e)
		{
			// ok if it did not exist.
		}

		// Taken after the delete, so an entry with no attributes is removed here and not
		// recreated.
		Collection attrs = entry.getAttributes();

		if (attrs.size() == 0)
		{
			return;
		}

		BasicAttributes dirAttrs = new BasicAttributes();

		// All object classes go into one multi-valued objectclass attribute, in the order the
		// entry lists them.
		BasicAttribute ocAttr = new BasicAttribute("objectclass");
		Iterator ocItor = entry.getObjectClasses().iterator();
		while (ocItor.hasNext())
		{
			ocAttr.add(ocItor.next());

		}
		dirAttrs.put(ocAttr);

		Iterator attrsItor = attrs.iterator();
		while (attrsItor.hasNext())
		{
			com.ibm.directory.Attribute attribute =
				(com.ibm.directory.Attribute) attrsItor.next();
			// BasicAttributes.put replaces an attribute with the same ID, so when two entry
			// attributes share a name, the last one wins.
			dirAttrs.put(attribute.getAttribute());
		}

		try
		{
			// NameAlreadyBoundException is only logged; any other NamingException propagates to
			// the caller, which the init methods wrap.
			this.dContext.createSubcontext(entry.getDN(), dirAttrs);
		}
		catch (NameAlreadyBoundException e)
		{
			logger.exception(Level.DEBUG_MIN, this, "loadEntryToLDAP", e, e.getMessage());
		}
	}

	/*
	 * ldapEntryLookup
	 * Return the entry's attributes if it exists. Or null if it does not.
	 */
	private Attributes ldapEntryLookup(String dn)
	{
		Attributes attrs = null;
		try
		{
			// Any NamingException, including a missing entry, yields null, so the caller treats
			// every failure as an absent entry.
			attrs = dContext.getAttributes(dn);
			if (attrs == null)
			{
				return null;
			}
			else
			{
				return attrs;
			}
		}
		catch (NamingException e)
		{
			return null;
		}
	}

	/**
	 * Filled on first use by the logger's static initializer, so the class is looked up by name
	 * only once.
	 */
	static Class cachedClass;
	/**
	 * A ClassNotFoundException becomes a NoClassDefFoundError, an Error that static initialization
	 * cannot recover from.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
