package com.ibm.itim.remoteservices.transformation;

import com.ibm.directory.AttributeTypeDefinition;
import com.ibm.directory.ClassDefinition;
import com.ibm.directory.Directory;
import com.ibm.directory.Entry;
import com.ibm.directory.Schema;
import com.ibm.dsml.jndi.DSMLNamingException;
import com.ibm.dsml.xml.DSMLSAXParser;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.schema.AttributeConstraint;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.SSLHelper;
import com.ibm.itim.util.SchemaLoaderUtil;
import com.ibm.itimagent.resourcedefinition.xml.ResourceDefinitionSAXParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.xml.sax.SAXException;

/**
 * EnroleAgentSchemaUtils is a command used to read agent dsml formated based
 * schema files and load them in to the ITIM directory.  The utility depends on the
 * agent schema file being located in the ITIM data directory in the following
 * relative path:
 * <br> remote_resources + File.seperator + agentName
 * <p>
 * The ITIM schema file name is defined by the SCHEMA_FILE_NAME constant defined
 * in this class.  This class loads the schema into memory prepares it for
 * being written out to the directory using the call:
 * schemaLoader.writeSchemaToDirectory(schema);
 * <p>
 */
public class EnroleAgentSchemaUtils
{
	private static final String ENROLE_PROPERTIES				= "enrole"; //$NON-NLS-1$
	private static final String ENROLE_LDAP_CONNECTION	  = "enrole.ldap.connection"; //$NON-NLS-1$
	private static final String REMOTE_RESOURCES_DIR_NAME = "remote_resources"; //$NON-NLS-1$
	private static final String SCHEMA_FILE_NAME  = "schema.dsml"; //$NON-NLS-1$
	private static final String TRANSFORMS_FILE_NAME = "xforms.xml"; //$NON-NLS-1$
	private static final String RESOURCE_DEF_FILE_NAME = "resource.def"; //$NON-NLS-1$
	private static final String SERVER_CONNECTION_PROP = "EnroleAgentSchemaUtils.serverConnectionName"; //$NON-NLS-1$

	//property name used to store whether ldap password is plain text or encrypted
	private static final String LDAP_PASSWORD_ENCRYPT_FLAG = "enrole.password.ldap.encrypted"; //$NON-NLS-1$
	
	private static final String COMMON_PROFILE = "commonprofile"; //$NON-NLS-1$
	private static final String ERROR_LOG = "error.log"; //$NON-NLS-1$
	private static final String PROVIDER_FACTORY_PROP = "com.ibm.itim.remoteservices.ResourceProperties.SERVICE_PROVIDER_FACTORY"; //$NON-NLS-1$
	private static final char EQUALS = '=';
	private static final String UTF8 = "utf-8"; //$NON-NLS-1$


	private Directory directory = new Directory();
	private File dataDir = null;
	private DirContext dContext = null;

	private String dataDirPath = null;
	private String defaultTenant = null;
			
	public EnroleAgentSchemaUtils() throws RemoteServicesException
	{
    	try
    	{
		    parseEnrolePropertiesFile();
		    
			dataDirPath = PropertiesManager.gInstance().findDataDir();
			dataDir = new File(dataDirPath);
			if (!dataDir.isDirectory())
			{
				throw new FileNotFoundException(dataDir.getAbsolutePath());
			}
        	
    	}
    	catch (IOException e)
    	{
    		throw new RemoteServicesException(e.getMessage(), e);
    	}

    	
	}

	public static void main(String[] args)
	{
		EnroleAgentSchemaUtils enroleASchemaUtil = null; 

		String errMsg;
		try
		{
		    SSLHelper.updateSystemSSLProperties();
		    enroleASchemaUtil = new EnroleAgentSchemaUtils();
		}
		catch (RemoteServicesException e)
		{
			errMsg = "Failed to locate ITIM data directory: " + e.getMessage(); //$NON-NLS-1$
			System.out.println(errMsg);
			// A profile name is given only when there is an argument, so error.log is written only
			// in that case.
			if (args.length > 0)
			{
				logErrorToFile(errMsg, e, args[0]);
			}
			System.exit(-1);
		}
		catch (IOException ie)
		{
			errMsg = "Error reading properties file: " + ie.getMessage(); //$NON-NLS-1$
			System.out.println(errMsg);
			if (args.length > 0)
			{
				logErrorToFile(errMsg, ie, args[0]);
			}
			System.exit(-1);
		}
        
		
		// If construction failed, System.exit has already ended the process, so the object is
		// never null here.
		System.exit(enroleASchemaUtil.process(args));
	}

	/**
	 * Runs the command for the given arguments.
	 * @param args command line arguments
	 * @return 0 on success, -1 on failure
	 */
	private int process(String[] args)
	{
		int exitCode = 0;
		String txt;

		if (args.length < 1)
		{
			txt = "Usage: java EnroleAgentSchemaUtils profile_name [-noreplace|-languagepack]\n" //$NON-NLS-1$
					  + "where, profile_name  is the profile name of the service being installed\n" //$NON-NLS-1$
					  + "       -noreplace    means don't overwrite form templates if they exist\n" //$NON-NLS-1$
					  + "       -languagepack means only install language pack files from profile_name\n" //$NON-NLS-1$
					  + "                     directory\n" //$NON-NLS-1$
					  + "       -update       update all profiles to current version (profile_name ignored)"; //$NON-NLS-1$
			System.err.println(txt);
			SystemLog.getInstance().logDebug(this, txt);
			exitCode = -1;
		}
		else
		{
			boolean bKeepForms = false;
			boolean bInstallLanguagePacks = false;
			boolean bUpdateAllProfiles = false;
			String profileName = args[0];
			boolean bError = false;
			
			try 
			{
				// Only the second argument is checked for options. More than one option, or an
				// unknown one, is ignored.
				if (args.length >= 2)
				{
					if (args[1].compareToIgnoreCase("-noreplace")==0) //$NON-NLS-1$
					{
						bKeepForms = true;
					}
					if (args[1].compareToIgnoreCase("-languagepack")==0) //$NON-NLS-1$
					{
						bInstallLanguagePacks = true;
					}
					if (args[1].compareToIgnoreCase("-update")==0) //$NON-NLS-1$
					{
						bUpdateAllProfiles = true;
					}
				}
				else if (args[0].compareToIgnoreCase("-update")==0) //$NON-NLS-1$
				{
					// With "-update" as the only argument there is no profile, so "." keeps paths
					// built from the profile name valid.
					profileName = "."; // set it to something so file paths are valid
					bUpdateAllProfiles = true;
				}
								
				if (bUpdateAllProfiles)
				{
					updateTenantInfoForAllProfiles();
					return exitCode;
				}
				else if (bInstallLanguagePacks)
				{
					if(!mergeLanguagePacks(profileName))
					{
						bError = true;
					}
					txt = "[main] language packs installed from " + profileName + (bError ? " with errors" :" sucessfully"); //$NON-NLS-1$
					System.err.println(txt);
					SystemLog.getInstance().logInformation(this, txt);							
					return exitCode;
				}
				else
				{
    				//delete non-empty error file, if there is one, since new package is being loaded
					deleteErrorLog(profileName);

				    SystemLog.getInstance().logDebug(this, "[main] Installing profile " + profileName); //$NON-NLS-1$
	
                    // Install common profile
				    String common_profile = "commonprofile"; //$NON-NLS-1$
				    // The common profile schema is written before the profile's own schema, which
				    // may build on it.
				    updateLDAPSchemas(common_profile);
				    updateLDAPSchemas(profileName);
	
					long t1,t2;
					
					t1 = System.currentTimeMillis();
					if(!mergeCustomLabels(common_profile))
					{
						bError = true;
					};
					t2 = System.currentTimeMillis();
					System.out.println("Time to merge " + common_profile + " CustomLabels (ms): " + (t2-t1));
					
					t1 = System.currentTimeMillis();
					if(!mergeCustomLabels(profileName))
					{
						bError = true;
					}
					t2 = System.currentTimeMillis();
					System.out.println("Time to merge " + profileName + " CustomLabels (ms): " + (t2-t1));
	
					t1 = System.currentTimeMillis();
					String tenantName = getDefaultTenantDN();
					// Tenant data is loaded only when the tenant id has at least two characters.
					if (tenantName != null && tenantName.length()>1)
					{
						String tenantDN = "ou=" + tenantName + ", " + LdapMapping.ROOT_DN; //$NON-NLS-1$ //$NON-NLS-2$
						loadTenantInfo(tenantDN, profileName, bKeepForms );
						t2 = System.currentTimeMillis();
						System.out.println("Time to load default Tenant Info for " + profileName + " (ms): " + (t2-t1));
					}
				}
			}
	        catch (RemoteServicesException e) 
	        {
	        	// Only log concise information to stdout; details go to the system log
	        	txt = "Failed to install profile for " + profileName + ": " + e.getMessage();  //$NON-NLS-1$ //$NON-NLS-2$
	        	System.out.println(txt);
	            // The message is also written to the profile's error.log, replacing any earlier
	            // contents.
	            logErrorToFile(txt, e, profileName);
	            exitCode = -1;
			}
	
			if (exitCode == 0)
			{
				txt = "[main] " + profileName + " profile " + (bError ? "installed with errors" :"sucessfully installed"); //$NON-NLS-1$
    			System.err.println(txt);
    			SystemLog.getInstance().logInformation(this, txt);							
			}
		}

		return exitCode;
	}
	
	
	/**
	 * Updates tenant info for all installed profiles 
	 */
	void updateTenantInfoForAllProfiles() 
	{
		System.out.println("Updating Profile Info for all profiles"); //$NON-NLS-1$
		
		String agentPath = dataDirPath + File.separator + REMOTE_RESOURCES_DIR_NAME;
		File agentRootDir = new File(agentPath);
		if (!agentRootDir.exists() || !agentRootDir.isDirectory())
		{
			String txt = "[updateTenantInfoForAllProfiles] can't access " + agentPath; //$NON-NLS-1$
			System.out.println(txt);
			SystemLog.getInstance().logError(this, txt);
		}
		else
		{
			// list, i.e., get profile names
			String[] profiles = agentRootDir.list();
			// list returns null on an I/O error. An empty directory produces zero updates instead
			// of this message.
			if (profiles == null)
			{
				String txt = "[updateTenantInfoForAllProfiles] no profiles found under " + agentPath; //$NON-NLS-1$
				System.out.println(txt);
				SystemLog.getInstance().logError(this, txt);
			}
			else 
			{
				String tenantName = getDefaultTenantDN();
				if (tenantName == null || tenantName.length() == 0)
				{
					String txt = "[updateTenantInfoForAllProfiles] can't locate default tenant name"; //$NON-NLS-1$
					System.out.println(txt);
					SystemLog.getInstance().logError(this, txt);
				}
				else 
				{
					String tenantDN = "ou=" + tenantName + ", " + LdapMapping.ROOT_DN; 
					int nUpdates = 0;
					// iterate through profiles potentially updating to latest versions
					for (int i=0; i < profiles.length; i++)
					{
						String profileName = profiles[i];
						String profilePath = agentPath + File.separator + profileName;
						// The common, itimservice and dsmlinfo directories and plain files are
						// skipped. Existing forms are always kept during updates.
						if (!profileName.equalsIgnoreCase(COMMON_PROFILE)     && // don't reinstall common profile
							!profileName.equalsIgnoreCase("itimservice") &&
							!profileName.equalsIgnoreCase("dsmlinfo") &&
	                        new File(profilePath).isDirectory())
						{
							try
							{
								System.out.println("Updating Profile Info for " + profileName); //$NON-NLS-1$
								loadTenantInfo(tenantDN, profileName, true);
								nUpdates++;
							}
							catch (RemoteServicesException e) 
							{
								// Only log concise information to stdout; details go to the system log
								String txt = "Failed to update profile for " + profileName + ": " + e.getMessage();  //$NON-NLS-1$ //$NON-NLS-2$
								System.out.println(txt);
								logErrorToFile(txt, e, profileName);
							}
						}
					}					
					System.out.println("Completed Updating Profile Info for all profiles, " + nUpdates + " profiles updated"); //$NON-NLS-1$
				}
			}			
		}
	}

	/**
	 * 
	 * @param profileName
	 * 
	 * Load the schema in the profile into the ldap directory
	 * 
	 * @throws RemoteServicesException
	 */
	private void updateLDAPSchemas(String profileName) throws RemoteServicesException{
		
		try
		{
			long t1,t2;
			Schema schema = getSchema(profileName);
			
			t1 = System.currentTimeMillis();
			//write schema to ldap
			SchemaLoaderUtil schemaLoader = new SchemaLoaderUtil(dContext);
			schemaLoader.writeSchemaToDirectory(schema);
			t2 = System.currentTimeMillis();
			System.out.println("Time to Write Directory Schema for " + profileName + " (ms): " + (t2-t1));

			
			//writeConstraints
			if (!profileName.equals(COMMON_PROFILE))
			{
				t1 = System.currentTimeMillis();
				writeConstraints();
				t2 = System.currentTimeMillis();
				System.out.println("Time to Write Schema Constraints for " + profileName + " (ms): " + (t2-t1));
			}
		}
		catch (NamingException e)
		{
			String rootCause = "";
			if (e.getRootCause()!=null)
			{
				rootCause = "  Root cause: " + e.getRootCause().getMessage();
			}
			throw new RemoteServicesException("LDAP access error updating schemas.  Message: " + e.getMessage() + rootCause, e);
		}

		
	}
	
	
	/**
	 * 
	 * @param profileName
	 * 
	 * Get the directory schema for the profile
	 * 
	 * @return the directory schema
	 * @throws RemoteServicesException
	 */
	private Schema getSchema(String profileName) throws RemoteServicesException{
		
		Schema schema = null;
		long t1,t2;

		
		String agentName = profileName;
		t1 = System.currentTimeMillis();
		String agentPath = dataDirPath + File.separator + REMOTE_RESOURCES_DIR_NAME + File.separator + agentName;
		File agentSchemaFile = new File(agentPath, SCHEMA_FILE_NAME);
		if (!agentSchemaFile.exists())
		{
			SystemLog.getInstance().logWarning(this, "[updateLDAPSchemas] " + SCHEMA_FILE_NAME + " does not exist."); //$NON-NLS-1$
		}
		else
		{
			try {
				processReadSchemas(agentSchemaFile);
				t2 = System.currentTimeMillis();
				System.out.println("Time to Read Directory Schema for " + profileName + " (ms): " + (t2-t1));
				
				// 7 is the debug priority level
				if (SystemLog.getInstance().getPriorityLevel(this) >= SystemLog.DEBUG_INFO)
				{
					SystemLog.getInstance().logDebug(this, "[getSchema] profile=" + profileName + "; schema=" + directory.getSchema()); //$NON-NLS-1$
				}
				
			}
			catch (DSMLNamingException e)
			{
				throw new RemoteServicesException("XML parsing error reading schemas: " + e.getMessage(), e);
			}
			catch (IOException e)
			{
				throw new RemoteServicesException("File io error reading schemas: " + e.getMessage(), e);
			}
		}

		// When the file is missing, this returns whatever directory was loaded before, possibly
		// another profile's schema or an empty one.
		schema = directory.getSchema();
		
		// handle syntax nulls and base superiors that are nulls 
		schema = processSyntaxInSchema(schema);
		
		return schema;
	}
	
	
	/**
	 * Read the transforms file and resource definiion file, create the ldap entries and add them to the LDAP directory
	 * 
	 * @param tenantDN DN of the tenant
	 * @param agentName profile name
	 * @param keepForms don't overwrite existing form templates
	 * @throws RemoteServicesException
	 */
	public void loadTenantInfo(String tenantDN, String agentName, boolean keepForms) throws RemoteServicesException
	{
	    try 
	    {
			SystemLog.getInstance().logDebug(this, "[loadTenantInfo] tenantDN=" + tenantDN + //$NON-NLS-1$
			                                       ", agentName=" + agentName + ", keepForms=" + keepForms); //$NON-NLS-1$ //$NON-NLS-2$

		    File resourceDefFile = null;
		    ResourceDefinitionSAXParser defParser = null;
	    	
			String agentPath = dataDirPath + File.separator + REMOTE_RESOURCES_DIR_NAME + File.separator + agentName;
			
			resourceDefFile = new File(agentPath, RESOURCE_DEF_FILE_NAME);
			// A profile without resource.def has no tenant entries, so this returns quietly and
			// form templates are not loaded either.
			if (!resourceDefFile.exists())
			{
					//this does not exist, so bail out
					SystemLog.getInstance().logInformation(this, "[loadTenantInfo] No resource definition file found."); //$NON-NLS-1$
					return;
			}

			SystemLog.getInstance().logInformation(this, "[loadTenantInfo] Parsing resource definition file " + //$NON-NLS-1$
									  resourceDefFile.getAbsolutePath());
			// Use the ITIM agent provided parser to read the resource definition xml
			FileInputStream is = new FileInputStream(resourceDefFile);
			defParser = new ResourceDefinitionSAXParser(is);
	    
			String serviceProfileName = defParser.getServiceProfileName();
			String serviceClass = defParser.getServiceClass();
			String attName = defParser.getAttributeName();
			String accountClass = defParser.getAccountClass();
			String accountProfileName = defParser.getAccountProfileName();
			
			SystemLog.getInstance().logDebug(this, "[loadTenantInfo] service profile name: " + //$NON-NLS-1$
					serviceProfileName + "  accountProfileName: " + accountProfileName); //$NON-NLS-1$ 
	    
	    	String serviceProfileDN = ObjectProfile.OBJ_PROFILE_ATTR_NAME + "=" + serviceProfileName + "," //$NON-NLS-1$ //$NON-NLS-2$
	    	                                + "ou=serviceProfile" + "," //$NON-NLS-1$ //$NON-NLS-2$   
	    							  		+ LdapMapping.ENROLE_ROOT + "," //$NON-NLS-1$
	    							  		+ tenantDN;

	    	Entry entry = null;
	    	
	    	// create service profile entry
	    	// error if service profile name is not defined
	    	if (serviceProfileName == null)
	    	{
	    		SystemLog.getInstance().logError(this, "[loadTenantInfo] Service profile name is null in resource definition file " + //$NON-NLS-1$
	    								  resourceDefFile.getAbsolutePath());
	    		throw new RemoteServicesException("Service profile name is null in resource definition file"); //$NON-NLS-1$
	    	}

	    	String transforms = null;
	    	entry = null;
	    	
		    // Read the file, get contents as a string
			transforms = getXforms(agentPath);

			// get protocol properties from file
			Properties properties = defParser.getProtocolProperties();
			
			properties.putAll(defParser.getBehaviorProperties());
			// Check to see if this value has been specified in the resource def.
			
			boolean bUpdateProps = true;
			// A value given in the resource definition takes precedence. Only when it is absent is
			// the value derived from the transforms file.
			if (properties.containsKey("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE")) //$NON-NLS-1$
			{
				bUpdateProps = false;
				SystemLog.getInstance().logDebug(this, "[loadTenantInfo] property PASSWORD_NOT_REQUIRED_ON_RESTORE already exists"); //$NON-NLS-1$
			}
			
			if (bUpdateProps)
			{
			    // check if password_not_required_on restore needs to be set
			    updatePropertiesFromXforms(properties, transforms);
			}
			
			// set password not allowed flag
			bUpdateProps = true;
			// When not given explicitly, password is treated as not allowed on restore unless
			// erpassword is a required or allowed attribute of the account class.
			if (properties.containsKey("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_ALLOWED_ON_RESTORE")) //$NON-NLS-1$
			{
				bUpdateProps = false;
				SystemLog.getInstance().logDebug(this, "[loadTenantInfo] property PASSWORD_NOT_ALLOWED_ON_RESTORE already exists"); //$NON-NLS-1$
			}
			
			if (bUpdateProps)
			{
			    // check if password is defined.  If not, then use properties to ensure that we don't
			    // try to update password at restore.
			    
				boolean bPasswordDefined = false;
				
				// Rereads the profile schema into the shared directory field. A null accountClass
				// would throw on the comparison below.
				Schema schema = getSchema(agentName);
				
				// look for erpassword in the account class definition
				Iterator classItor = schema.getClassDefinitions().iterator();
				while (classItor.hasNext())
				{
					ClassDefinition clssDef = (ClassDefinition) classItor.next();
					// Only the class whose name matches the account class, ignoring case, is
					// checked for erpassword.
					if(accountClass.equalsIgnoreCase(clssDef.getName()))
					{
						Iterator it = clssDef.getRequiredAttributeNames().iterator();
						while(it.hasNext())
						{
							if("erpassword".equalsIgnoreCase((String)it.next())) //$NON-NLS-1$
							{
								bPasswordDefined = true;
								break;
							}
						}
						if(!bPasswordDefined)
						{
							Iterator ita = clssDef.getAllowedAttributeNames().iterator();
							while(ita.hasNext())
							{
								if("erpassword".equalsIgnoreCase((String)ita.next())) //$NON-NLS-1$
								{
									bPasswordDefined = true;
									break;
								}
							}
						}
					}
				}
			    // The value is the string "true" or "false", the opposite of bPasswordDefined.
			    properties.put("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_ALLOWED_ON_RESTORE", new Boolean(!bPasswordDefined).toString()); //$NON-NLS-1$					
			}
			
			// extract service provider factory property
			String serviceProviderFactory = (String)properties.get(PROVIDER_FACTORY_PROP);

			// remove the service provider factory property from the list of properties that
			// still need to be written to the dn.
			properties.remove(PROVIDER_FACTORY_PROP);
			
			Collection props = new ArrayList();
			Set keySet = properties.keySet();
			Iterator keyIterator = keySet.iterator();
			while (keyIterator.hasNext())
			{
				String propName = (String)keyIterator.next();
				String propValue = properties.getProperty(propName);
				String property = propName;
				// append the value only if one is set in the resource def
				if (propValue != null && propValue.length() > 0)
				{
					property = property + EQUALS + propValue;
				}
				
				props.add(property);
			}
			
			SystemLog.getInstance().logDebug(this, "[loadTenantInfo] resource definition props=" + props); //$NON-NLS-1$

			// get protocol mappings to write to the dn
			Properties protocolMappings = defParser.getProtocolLDAPMappings();
			Collection protocolMappingCol = new ArrayList();
			Set mappingKeySet = protocolMappings.keySet();
			Iterator mappingIterator = mappingKeySet.iterator();
			while (mappingIterator.hasNext())
			{
				String propName = (String)mappingIterator.next();
				// skip mappings with empty names
				if (propName != null && propName.length() > 0)
				{
					String property = propName + EQUALS + protocolMappings.getProperty(propName);
					protocolMappingCol.add(property);
				}
			}

			SystemLog.getInstance().logDebug(this, "[loadTenantInfo] resource definition protocols=" + protocolMappingCol); //$NON-NLS-1$
			
		    // create entry and append to LDAP
			entry = createServiceProfileEntry(accountProfileName, accountClass, attName, null, null,
	    										   serviceClass, serviceProfileName,
	    										   "Service", serviceProfileDN, //$NON-NLS-1$
	    										   agentName,
	    										   serviceProviderFactory,
	    										   props,
	    										   protocolMappingCol,
	    										   transforms);
			// write service profile info to LDAP
			SystemLog.getInstance().logDebug(this, "[loadTenantInfo] service profile entry: " + entry); //$NON-NLS-1$
			loadEntryToLDAP(entry);
	    	
	    	
	    	// create account profile entry
	    	// Preserve search and xml attributes of an existing account profile entry
    	    String appDN = ObjectProfile.OBJ_PROFILE_ATTR_NAME + "=" + accountProfileName + "," //$NON-NLS-1$ //$NON-NLS-2$
    	                   + "ou=serviceProfile" + "," //$NON-NLS-1$ //$NON-NLS-2$
    						+ LdapMapping.ENROLE_ROOT + "," + tenantDN; //$NON-NLS-1$ 
    		
            Attribute attDefSearch = null;
    		Attribute attXML = null;
            Attributes entryAttrs = ldapEntryLookup(appDN);
    		if (entryAttrs != null)
    		{
    		    attDefSearch = entryAttrs.get(ObjectProfile.OBJ_PROFILE_ATTR_SEARCH);
    		    attXML = entryAttrs.get(ObjectProfile.ER_XML);
    		}
    		
	        // The account profile's RDN attribute is always eruid. Passing null account fields
	        // keeps this entry from being marked as a service profile.
	        entry = createServiceProfileEntry(null, null, "eruid", attDefSearch, attXML, //$NON-NLS-1$
	        						accountClass, accountProfileName,
	        						"Account", appDN, agentName, null, null, null, null); //$NON-NLS-1$
	        
			// write account profile info to LDAP
			SystemLog.getInstance().logDebug(this, "[loadTenantInfo] account profile entry: " + entry); //$NON-NLS-1$
			loadEntryToLDAP(entry);
	    	
		    // create form templates and write to LDAP
	        loadFormTemplate(tenantDN, agentName, keepForms);		

	    } 
	    catch (FileNotFoundException fe) 
	    {
	        throw new RemoteServicesException("A file could not be found: " + fe.getMessage(), fe); //$NON-NLS-1$
	    } 
	    catch (IOException ie) 
	    {
	        throw new RemoteServicesException("A file io exception occurred: " + ie.getMessage(), ie); //$NON-NLS-1$
	    } 
	    catch (SAXException se) 
	    {
	        throw new RemoteServicesException("An xml parsing exception occurred: " + se.getMessage(), se); //$NON-NLS-1$
	    } 
	    catch (NamingException ne) 
	    {
    		String rootCause = "";
			if (ne.getRootCause()!=null)
			{
				rootCause = "  Root cause: " + ne.getRootCause().getMessage();
			}

            throw new RemoteServicesException("A directory access exception occurred.  Message: " + ne.getMessage() + rootCause, ne); //$NON-NLS-1$
	    } 
	}

	private void updatePropertiesFromXforms(Properties properties, String xforms)
	{
		// Default is "password is not required on restore"
		boolean bNotRequired = true;
		if (xforms!= null && xforms.length() > 0)
		{
			EnroleAgentTransformationSAXParser parser = parseXforms(xforms);
			// find password transform.  Initiallly assume that this won't be present
			EnroleAgentMessageTransformation trans = parser.getTransformation("erpassword");   //$NON-NLS-1$
			if (trans != null)
			{
				// check remote required restore for password
				if (trans.getRemoteRequiredRestore())
				{
					// if transform defined AND set to TRUE then the password is required on restore
					bNotRequired = false;
					SystemLog.getInstance().logDebug(this,"[updatePropertiesFromXforms] password IS required on restore according to xforms"); //$NON-NLS-1$
				}
			}
		}
		
		// Set property. 
		if (bNotRequired)
		{
			properties.put("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE", "TRUE"); //$NON-NLS-1$
			SystemLog.getInstance().logDebug(this,"[updatePropertiesFromXforms] setting PASSWORD_NOT_REQUIRED_ON_RESTORE"); //$NON-NLS-1$
		}
		else
		{
			properties.put("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE", "FALSE"); //$NON-NLS-1$ 
			SystemLog.getInstance().logDebug(this,"[updatePropertiesFromXforms] password required: setting PASSWORD_NOT_REQUIRED_ON_RESTORE to FALSE"); //$NON-NLS-1$
		}
		
	}
	
	private EnroleAgentTransformationSAXParser parseXforms(String xforms)
	{
		EnroleAgentTransformationSAXParser parser  = new EnroleAgentTransformationSAXParser(new StringReader(xforms));
				
		return parser;
	}

	/**
	 * Builds a service or account profile entry.
	 * @return the profile entry
	 * @throws RemoteServicesException if a required argument is null
	 * @throws IOException 
	 * @throws DSMLNamingException 
	 */
	private Entry createServiceProfileEntry(String accountProfileName, String accountClass,
	                                        String attName, Attribute attSearch, Attribute attXML,
											String serviceClass, String serviceProfileName,
											String category, String serviceProfileDN, 
											String agentName, 
											String serviceProviderFactory,
											Collection properties,
											Collection protocolMappings,
											String transforms) throws DSMLNamingException, IOException, RemoteServicesException{
		
		// Rejects missing required fields before any entry is built, so no partly built entry is
		// ever returned.
		if (attName == null)
		{
			throw new RemoteServicesException("attName is null"); //$NON-NLS-1$
		}
		if (serviceClass == null)
		{
			throw new RemoteServicesException("serviceClass is null"); //$NON-NLS-1$
		}
		if (serviceProfileName == null)
		{
			throw new RemoteServicesException("serviceProfileName is null"); //$NON-NLS-1$
		}
		if (category == null)
		{
			throw new RemoteServicesException("category is null"); //$NON-NLS-1$
		}
		if (serviceProfileDN == null)
		{
			throw new RemoteServicesException("serviceProfileDN is null"); //$NON-NLS-1$
		}
		if (agentName == null)
		{
			throw new RemoteServicesException("agentName is null"); //$NON-NLS-1$
		}
		Entry serviceProfile = new Entry();
		serviceProfile.setDN(serviceProfileDN);
		boolean isServiceProfile = false;
		//Add Profile Attributes
		if (accountProfileName != null)
		{
			serviceProfile.addAttribute(new com.ibm.directory.Attribute(ServiceProfile.ACCOUNT_PROFILE, accountProfileName));
			isServiceProfile = true;
		}
		if (accountClass != null)
		{
			serviceProfile.addAttribute(new com.ibm.directory.Attribute(ServiceProfile.ACCOUNTCLASS, accountClass));
			isServiceProfile = true;
		}

		serviceProfile.addObjectClass("top"); //$NON-NLS-1$
		serviceProfile.addObjectClass("erObjectProfile"); //$NON-NLS-1$
		if (isServiceProfile)
		{
			serviceProfile.addObjectClass("erServiceProfile"); //$NON-NLS-1$
		}
		serviceProfile.addObjectClass("erManagedItem"); //$NON-NLS-1$
		serviceProfile.addAttribute(new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, serviceClass));
		serviceProfile.addAttribute(new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, category));
		serviceProfile.addAttribute(new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME, serviceProfileName));

        Vector result = null;
        
		// Service profiles combine the erServiceItem and erRemoteServiceItem attributes. If the
		// category is neither Service nor Account, result stays null and a null value list is set
		// on the map attribute.
		if(category.equalsIgnoreCase("Service")) //$NON-NLS-1$
		{
		    // get service object classes
		    result = getAttributeMap("erServiceItem", serviceClass, agentName); //$NON-NLS-1$
		    
		    // get remote service (grouping) object classes and append to result
		    result.addAll(getAttributeMap("erRemoteServiceItem", serviceClass, agentName)); //$NON-NLS-1$
		}
		else if(category.equalsIgnoreCase("Account")) //$NON-NLS-1$
		{
		    // get account object classes
			result = getAttributeMap("erAccountItem", serviceClass, agentName); //$NON-NLS-1$
		}
		else
		{
			// log error
			SystemLog.getInstance().logError(this, "[createServiceProfileEntry] Unknown class attribute map!"); //$NON-NLS-1$
		}
        com.ibm.directory.Attribute attribute2 = new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_MAP);
        //Add the vector of strings to the attribute
        attribute2.setValues(result);
        serviceProfile.addAttribute(attribute2);
				
		serviceProfile.addAttribute(new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_RDN, attName));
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
			serviceProfile.addAttribute(new com.ibm.directory.Attribute(ServiceProfile.SERVICE_PROVIDER_FACTORY, serviceProviderFactory));
		}
		if (properties != null && !properties.isEmpty())
		{
			com.ibm.directory.Attribute propAttr = new com.ibm.directory.Attribute(ServiceProfile.PROPERTIES);
			propAttr.setValues(properties);
			serviceProfile.addAttribute(propAttr);
		}
		if (protocolMappings != null && !protocolMappings.isEmpty()) 
		{
			com.ibm.directory.Attribute mappingsAttr = new com.ibm.directory.Attribute(ServiceProfile.PROTOCOL_MAPPINGS);
			mappingsAttr.setValues(protocolMappings);
			serviceProfile.addAttribute(mappingsAttr);
		}
		if (transforms != null)
		{
			serviceProfile.addAttribute(new com.ibm.directory.Attribute(ServiceProfile.TRANSFORMS, transforms));
		}
		
		return serviceProfile;
	}
	
	/**
	 * Create a form template entry
	 * @param formName
	 * @param tenantDN
	 * @param formTemplateDN
	 * @param xmlString
	 * @return the entry, or null if formName is null
	 */
	private Entry createFormTemplateEntry(String formName, String tenantDN, String formTemplateDN, String globalId, String xmlString)
	{
		// Because of this early return, the later formName checks always pass.
		if (formName == null) return null;
		
		Entry formTemplate = new Entry();
		formTemplate.setDN(formTemplateDN);
		
		if (formName != null)
		{
			formTemplate.addAttribute(new com.ibm.directory.Attribute("erformname", formName)); //$NON-NLS-1$
		}
		if (formTemplateDN != null)
		{
			formTemplate.addAttribute(new com.ibm.directory.Attribute("erparent", tenantDN)); //$NON-NLS-1$
		}
		
		formTemplate.addObjectClass("top");									  //$NON-NLS-1$
		formTemplate.addObjectClass("erFormTemplate");						  //$NON-NLS-1$
		formTemplate.addObjectClass("erManagedItem"); //$NON-NLS-1$

		if (formName != null)
		{
			formTemplate.addAttribute(new com.ibm.directory.Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, formName)); //$NON-NLS-1$
		}
		if (globalId != null)
		{
			formTemplate.addAttribute(new com.ibm.directory.Attribute("erglobalid", globalId)); //$NON-NLS-1$
		}
		if (xmlString != null)
		{
			formTemplate.addAttribute(new com.ibm.directory.Attribute("erxml", xmlString)); //$NON-NLS-1$
		}
		
		return formTemplate;
	}

    private Vector getAttributeMap(String className, String classDefName, String agentName)throws DSMLNamingException, IOException
    {
        FileInputStream fis = null;
        FileInputStream agentFis = null;
        try {
            Vector result = new Vector();
            
            boolean addThisAttributeMap = true;
            
            // the folder above the data directory, and config/ldap in it
            String dataDirPath2 = new File(dataDirPath).getParent();
            dataDirPath2 = dataDirPath2 + File.separator +"config" + File.separator+ "ldap";//$NON-NLS-1$
            
            fis = new FileInputStream( new File(dataDirPath2, "er-schema.dsml"));//$NON-NLS-1$
            
            DSMLSAXParser schemaParser = new DSMLSAXParser(fis);
            schemaParser.parse();
            Schema schm = schemaParser.getDirectory().getSchema();
            Iterator classItor = schm.getClassDefinitions().iterator();
            
            Vector res = new Vector();
            
            while (classItor.hasNext())
            {
                ClassDefinition clssDef = (ClassDefinition) classItor.next();
                // Collects the required and allowed attribute names of the named base class from the
                // product schema. Each one becomes an identity mapping "name=name".
                if(className.equalsIgnoreCase(clssDef.getName())){
                    res.addAll(clssDef.getRequiredAttributeNames());
                    //get allowed elements
                    res.addAll(clssDef.getAllowedAttributeNames());
                }
            }
            
            // open the agent schema file here
            String agentPath = dataDirPath + File.separator + REMOTE_RESOURCES_DIR_NAME + File.separator + agentName;
			File agentSchemaFile = new File(agentPath, SCHEMA_FILE_NAME);
			if (!agentSchemaFile.exists())
			{
			    SystemLog.getInstance().logWarning(this, "[getAttributeMap] " + SCHEMA_FILE_NAME + " not found"); //$NON-NLS-1$
				// With no agent schema this returns an empty result, so no attribute map is
				// written. The base-class attributes already read are discarded.
				return result;
			}
			
			agentFis = new FileInputStream( agentSchemaFile);
			DSMLSAXParser agentSchemaParser = new DSMLSAXParser(agentFis);
			agentSchemaParser.parse();
			Directory directory = agentSchemaParser.getDirectory();
			
			Iterator classItor2 = directory.getSchema().getClassDefinitions().iterator();
			
			Vector classList = new Vector();
			
			while (classItor2.hasNext())
			{
				
			    ClassDefinition clssDef2 = (ClassDefinition) classItor2.next();
			    if(classDefName.equalsIgnoreCase(clssDef2.getName()))
			    {
			        //get attributes
			    	classList.addAll(clssDef2.getAllowedAttributeNames());
			    	classList.addAll(clssDef2.getRequiredAttributeNames());
			    }
			}
            
            // build attr=attr mappings
            Iterator iter = res.iterator();
            while(iter.hasNext())
            {
                addThisAttributeMap = true;
                
                String str = (String)iter.next();
                
                // erPassword is mapped only when the profile's own class lists it as required or
                // allowed. Every other base attribute is always mapped.
                if (str.equalsIgnoreCase("erPassword")) //$NON-NLS-1$
                {
                	// include erPassword only if the profile class defines it
                	if (!containsIgnoreCase(classList, str))
                	{
                		addThisAttributeMap = false;
                	}
                }
                
                if (addThisAttributeMap){
                    str = str + "=" + str; //$NON-NLS-1$
                    SystemLog.getInstance().logDebug(this, "[getAttributeMap]str: "+str); //$NON-NLS-1$
                    result.add(str);
                }
            }
            
            return result;
        }
        finally
        {
            if (agentFis != null)
            {
                try {
                    agentFis.close();
                } catch (Throwable t) {}
            }
            
            if (fis != null)
            {
                try {
                    fis.close();
                } catch (Throwable t) {}
            }
        }
    }
    
	/**
	 * merges language pack files into the corresponding ITIM data directories
	 * @param packName name of the profile directory holding the language pack
	 * @return true if all files merged, false if any errors
	 */
	boolean mergeLanguagePacks(String packName)
	{
		try				
		{
			String sourcePath = dataDirPath + File.separator + REMOTE_RESOURCES_DIR_NAME + File.separator + packName;		
			deleteErrorLog(packName);
				
			File langPackDir = new File(sourcePath);
			merge("CustomLabels", langPackDir, dataDir, true); //$NON-NLS-1$
			return true;
		}
		catch(IOException e)
		{
			SystemLog.getInstance().logError(this, "Error merging language pack files: " + e.getMessage(), e); //$NON-NLS-1$
		    return false;
		}
	}

	/**
	 * merges internationalized labels into the ITIM data directories
	 * @return true if successful, else false
	 */
	boolean mergeCustomLabels(String agentName)
	{
		try				
		{
			String agentPath = dataDirPath + File.separator + REMOTE_RESOURCES_DIR_NAME + File.separator + agentName;		
				
			File agentDir = new File(agentPath);
			merge("CustomLabels", agentDir, dataDir, true); //$NON-NLS-1$
			return true;
		}
		catch(IOException e)
		{
			SystemLog.getInstance().logError(this, "Error merging custom labels" + e.getMessage(), e); //$NON-NLS-1$
		    return false;
		}
	}
	
	private boolean containsIgnoreCase( Collection collection, String value)
	{
		// A null collection or null value counts as no match.
		if (collection == null || value == null) return false;
		
		Iterator it = collection.iterator();
		while (it.hasNext())
		{
			String member = (String)it.next();
			if (member.equalsIgnoreCase(value)) return true;
		}
		
		return false;
	}
	
    /**
     * Parse schema.dsml into the in-memory directory
     * @param schemaFile File object that points to it.
     * @throws DSMLNamingException
     * @throws IOException
     */
    private void processReadSchemas(File schemaFile) throws DSMLNamingException, IOException
    {
        FileInputStream inputStream = null;
    	
    	try 
        {
            inputStream = new FileInputStream(schemaFile);
            DSMLSAXParser schemaParser = new DSMLSAXParser(inputStream);

            SystemLog.getInstance().logDebug(this, "[processReadSchemas] parsing dsml file " + schemaFile); //$NON-NLS-1$
            schemaParser.parse();
            
            directory = schemaParser.getDirectory();
        } 
        finally 
        {
            // Closing here also releases the file if parsing fails. The parsed result replaces the
            // whole in-memory directory.
            if (inputStream != null) inputStream.close();
        }
    }
	
	private void writeConstraints()throws RemoteServicesException 
	{
		Vector entries = new Vector();
		
		try {
			
			Entry constraint = null;
					
			String rootDN = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, "enrole.ldapserver.root"); //$NON-NLS-1$
			
			Iterator attrItor = directory.getSchema().getAttributeTypeDefinitions().iterator();
			while (attrItor.hasNext())
			{
			    AttributeTypeDefinition atd = (AttributeTypeDefinition) attrItor.next();
			    String dn = "eroid=" + atd.getOid() + ", " //$NON-NLS-1$ //$NON-NLS-2$
			    					+ "ou=constraints" + ", " //$NON-NLS-1$
			    					+ LdapMapping.ENROLE_ROOT + ", " //$NON-NLS-1$
			    					+ rootDN;
				// Attributes with one of these syntaxes, or with a code set or enum values, get a
				// constraint entry.
				if( atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.6") ||
				    atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.7") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.24") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.41") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.23") ||
					 (atd.getCodeSet() != null && atd.getCodeSet().length() > 0) ||
					(atd.getEnumProperties().size() > 0))
				{
					// constraint exists for this attribute
				    constraint = createConstraint(atd.getOid(), atd.getSyntax(), 
							atd.getName(), atd.getCodeSet(), atd.getEnumProperties());
				    constraint.setDN(dn);
				    entries.addElement(constraint);
					SystemLog.getInstance().logDebug(this, "[writeConstraints] loading constraint: " + constraint); //$NON-NLS-1$
				}
				else
				{
					// delete any existing constraint for this attribute
					constraint = new Entry();
					constraint.setDN(dn);
					entries.addElement(constraint);
					SystemLog.getInstance().logDebug(this, "[writeConstraints] removing obsolete constraint: " + dn); //$NON-NLS-1$
				}
				
				
			}
			
			// Every entry is written from the schema that was parsed last by this instance, so
			// this must run right after that profile's schema is read.
			this.loadEntriesToLDAP(entries);
		} 
		catch (NamingException ne) 
		{
    		String rootCause = "";
			if (ne.getRootCause()!=null)
			{
				rootCause = "  Root cause: " + ne.getRootCause().getMessage();
			}
			
            throw new RemoteServicesException("Error writing constraints Message: " + ne.getMessage() + rootCause, ne); //$NON-NLS-1$
        } catch (IOException e) {
            throw new RemoteServicesException("Error writing constraints" + e.getMessage(), e); //$NON-NLS-1$
        }
	}
	
	private static void deleteErrorLog(String agentName)
	{
		try
		{
			String profileDir = PropertiesManager.gInstance().findDataDir() + File.separator + "remote_resources" + File.separator + agentName; //$NON-NLS-1$
			File profileDirectory = new File(profileDir);
			String[] listing = profileDirectory.list();
			if(listing != null)
			{
				Collection dirListing = Arrays.asList(listing);
				if(dirListing.contains(ERROR_LOG))
				{
					SystemLog.getInstance().logDebug(com.ibm.itim.remoteservices.transformation.EnroleAgentSchemaUtils.class, "deleting error message file"); //$NON-NLS-1$
		 			File file = new File(profileDir + File.separator + ERROR_LOG); 
		 			// The delete result is ignored. A file that cannot be deleted stays in place.
		 			file.delete();
				}
			}
	 	}
		catch (IOException e) 
		{
		    SystemLog.getInstance().logError(com.ibm.itim.remoteservices.transformation.EnroleAgentSchemaUtils.class, 
		    								"Error deleting error log file: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}
	 
	private Entry createConstraint(String erOID, String erType, String attrName, String codeSet, Properties props){
		Entry constraint = new Entry();
		constraint.addObjectClass("top"); //$NON-NLS-1$
		constraint.addObjectClass("erattributeconstraint"); //$NON-NLS-1$
		constraint.addAttribute(new com.ibm.directory.Attribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_OID,erOID));
		constraint.addAttribute(new com.ibm.directory.Attribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_TYPE,erType));
		if(codeSet != null && codeSet.length()>0){
			constraint.addAttribute(new com.ibm.directory.Attribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_CUSTOM_CONSTRAINT,codeSet));
		}
		if(props != null && props.size() > 0){
			Enumeration enumeration = props.keys();
			Vector result = new Vector();
			while (enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();
				// Each enum pair is stored as "enum$key$value". For example key "1" with value
				// "Active" gives "enum$1$Active".
				String str = "enum$" + key + "$" + props.getProperty(key); //$NON-NLS-1$
				result.add(str);
			}
			com.ibm.directory.Attribute attribute = new com.ibm.directory.Attribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_CUSTOM_CONSTRAINT);
            // Add the vector of strings to the attribute
            attribute.setValues(result);
			constraint.addAttribute(attribute);
		}
		constraint.addAttribute(new com.ibm.directory.Attribute("cn",attrName)); //$NON-NLS-1$
		return constraint;
	}
	
	/**
	 * Merges files named like name*.properties from the source dir into the existing target file
	 * of the same name. If not found in target directory create a new file.
	 * @param name file name prefix
	 * @param sourceDir
	 * @param targetDir
	 * @param bRecursive also merge files from subdirectories
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void merge(String name, File sourceDir, File targetDir, boolean bRecursive)throws FileNotFoundException, IOException 
	{
		SystemLog.getInstance().logDebug( this, "[merge] merging " + name + "*.properties from directory " + sourceDir.getCanonicalPath()); //$NON-NLS-1$ //$NON-NLS-2$
		File files[] = sourceDir.listFiles();
		if (files != null)
		{
		    int nMatchingFiles = 0;
			for(int i=0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
				    if (bRecursive)
				    {
				        merge(name, files[i], targetDir, bRecursive);
				    }
				}
				else if (files[i].getName().startsWith(name) && files[i].getName().endsWith(".properties")) //$NON-NLS-1$
				{
					SystemLog.getInstance().logDebug( this, "[merge] merging " + files[i].getName()); //$NON-NLS-1$
					File targetFile = getTargetFile(targetDir, files[i]);
    			    merge(files[i], targetFile);
    	    	    nMatchingFiles++;
				}
			}
		    if (nMatchingFiles == 0)
		    {
		        SystemLog.getInstance().logDebug( this, "[merge] no matching files in source dir"); //$NON-NLS-1$
		    }
		}
		else
		{
		    SystemLog.getInstance().logError( this, "[merge] failed to get file list from source dir"); //$NON-NLS-1$
		}
		
	}
		
	private File getTargetFile (File targeDir, File sourceFile) throws FileNotFoundException, IOException
	{
			String fileName = sourceFile.getName();
			File targetFile = new File (targeDir, fileName);
			if (!targetFile.exists()) 
			{
				targetFile.createNewFile();
			}		
		return targetFile;
	}
	
	/**
	 * Merges properties files. Since the string value can be 
	 * multiline and the same property can exist many times in
	 * a properties file, we have to distinguish between existing
	 * properties, which will NOT be written out and properties
	 * which just exist as multiline values.
	 * @param sourceFile
	 * @param targetFile
	 */
	private void merge (File sourceFile, File targetFile)
	{

        File tempFile = null;
        BufferedReader in = null;
        PrintWriter out = null;

		try 
		{
	        SystemLog.getInstance().logDebug( this, "[merge] merging " + sourceFile.getCanonicalPath()); //$NON-NLS-1$
			// get properties from source file
	        Properties sourceProps = new Properties();
	        sourceProps.load(new FileInputStream(sourceFile)); 
				
			// create temporary file to contain new props file
			File targetDir = targetFile.getParentFile();
			// The temp file is created in the target directory so the later rename stays on the
			// same file system.
			tempFile = File.createTempFile("mrg", null, targetDir); //$NON-NLS-1$

			// read through lines from the target file, copying them unless they are
	        // properties which are contained in the sourceProps.
	        // Note that since properties files are controlled by trimming the
	        // values at the start of the line immediately following the '='
	        // and by line continuation characters (i.e. '\' at end of the
	        // line immediately preceding a newline, which indicates that the next line
	        // is a continuation of the *current* line), an inaccurate count of leading
	        // and trailing spaces may cause subtle failures.
	        in = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), "8859_1")); //$NON-NLS-1$
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "8859_1"))); //$NON-NLS-1$

			// buffers comment and blank lines preceding the next property
			StringWriter strOut = new StringWriter(1024);
			PrintWriter lineOut = new PrintWriter(strOut);

			// Reads logical lines so a value continued with a trailing backslash counts as one
			// line. Comment and blank lines are buffered and written only together with the
			// property that follows them, so comments for a replaced property are dropped with it.
			for(String line = readLogicalLine(in); line != null; line = readLogicalLine(in)) 
			{
                // if this line doesn't "contain" a property, which means that it is
                // empty or its first character is '#' or '!',
                // then buffer it with the following property.
                if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!') 
                {
                	lineOut.println(line);
                }
                else
                {

                	// Line could contain a property or could be the continuation of a property value.
                	lineOut.close();
                	int eqIndex = line.indexOf('=');
                    String propName = (eqIndex == -1 ? line : line.substring(0, eqIndex));

             		// Get rid of trailing spaces in case separator is just blank, just TRIM both ends
                    if (!sourceProps.containsKey(propName.trim()))
                    {
                         // if it isn't the name of a property in source, then
                         // need to write it to target, along with any comments
                         // and/or continuation lines
                         out.print(strOut.toString());
                    	 out.println(line);
                    }

                    // Ready buffer for processing another continuation line or for new comment or property.
                    strOut = new StringWriter(1024);
                    lineOut = new PrintWriter(strOut);
                }
			}

			// Done with input for this file.
			in.close();

			// Now move source file contents to target file.
			in = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), "8859_1")); //$NON-NLS-1$
			out.println();
			out.print("# "); //$NON-NLS-1$
			out.print(sourceFile.getParentFile().getName());
			out.print(" data appended at "); //$NON-NLS-1$
			out.println(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL).format(new Date()));
			out.println();

			// The source file is copied raw, comments and continuations included, after a header
			// naming the source directory and the time.
			for (String line = in.readLine(); line != null; line = in.readLine())
	        {
	        	out.println(line);
	        }

			// Done writing input to output
	        in.close();
	        in = null;
	        // PrintWriter swallows IOExceptions, so checkError is the only signal that the temp
	        // file is incomplete. It must be read before close.
	        boolean bWrError = out.checkError();
			out.close();
			out = null;

			// If failed, just delete temporary file result, 
			// original target file should be unchanged.
			if (bWrError)
			{
                SystemLog.getInstance().logError(this,
                					"Error in writing to temporary combined property file " + tempFile.getAbsolutePath()); //$NON-NLS-1$
				tempFile.delete();
			}
			else
			{
 			   // Replace original target file with temporary file. (Presume that
 			   // delete works first time or it won't work at all.)
 			   if (targetFile.delete()) tempFile.renameTo(targetFile);
			}
		}
		catch(IOException e)
		{
			// If there was an error, we leave the existing file untouched
			SystemLog.getInstance().logError(this, "Exception combining properties files: " + e.getMessage(), e); //$NON-NLS-1$
			if (in != null) 
			{
				try 
				{
					in.close();
				}
				catch (IOException e1)
				{
				}
			}
			
			if (tempFile != null)
			{
			    if (out != null) out.close();
				tempFile.delete();
			}
		}//end of catch
	}
	
    /**
     * Read a logical line, where continuation lines are lines which immediately precede a line
     * separator and which end in an odd number of '\' characters, meaning that it should be
     * the next line which forms a contiguous line with this one.  Leading whitespace of a
     * continuation line is dropped.
     */
    private String readLogicalLine(BufferedReader in) throws IOException
    {
		String line = in.readLine();
		
        // If the line is null, empty, or a comment, then return it as is.
		if (line == null || line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!')
		{
			return line;
		}

		loop: while (true)
		{
			/* We need to determine if the line ends with one or multiple
			 * unescaped '\' characters. If it ends with an odd number,
			 * then we need to trim off any whitespace at the beginning of
			 * the next line
			 */
			int slashCount = 0;
			// Counts trailing backslashes. An odd count means the last one escapes the newline.
			// For example "a\\\\" has two and ends the line, while "a\\\\\\" has three and
			// continues it.
			for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) slashCount++;
			if (slashCount % 2 != 1) break loop; // We are done...

			String nextLine = in.readLine();
			// A continuation at end of file is treated as an empty next line, so the dangling
			// backslash is just removed.
			if (nextLine == null) nextLine = "";

			// Strip off any leading whitespace
			int startIndex = 0;
			for (startIndex = 0; startIndex < nextLine.length() && " \t\r\n\f".indexOf(nextLine.charAt(startIndex)) != -1; startIndex++); 

			// Append the next line to this one
			line = line.substring(0, line.length() - 1) + nextLine.substring(startIndex);
		}

		return line;
    }	
   
	/**
	 * Load the collection of entries to LDAP
	 * @param entries collection of entries to load into ITIM's LDAP.
	 * @throws NamingException if an entry cannot be created
	 */
	private void loadEntriesToLDAP(Collection entries) throws NamingException
	{
		Iterator itor = entries.iterator();
		while (itor.hasNext())
		{
		    Entry entry = (Entry) itor.next();
			// delete previous definition
			try {
                // The old entry is deleted before it is added, so the write replaces the entry
                // instead of merging with it. Any delete failure is treated as "not present".
                dContext.destroySubcontext(entry.getDN());
            } catch (NamingException ne) {
                // ignore error - entry doesn't exist
                SystemLog.getInstance().logDebug(this, entry.getDN() + " did not exist"); //$NON-NLS-1$
            }
		    
		    //Add to the directory
			Collection attrs = entry.getAttributes();
			
			// Entries without attributes are only deleted. This is how writeConstraints removes
			// obsolete constraints.
			if (attrs.size() > 0)
			{
			    BasicAttributes dirAttrs = new BasicAttributes();
			    
			    // set up object class
			    BasicAttribute ocAttr = new BasicAttribute("objectclass"); //$NON-NLS-1$
			    Iterator ocItor = entry.getObjectClasses().iterator();
			    while (ocItor.hasNext())
			    {
			        ocAttr.add(ocItor.next());
			    }
			    dirAttrs.put(ocAttr);
			    
			    // set up other attributes
			    Iterator attrsItor = attrs.iterator();
			    while (attrsItor.hasNext())
			    {
			        com.ibm.directory.Attribute attribute = (com.ibm.directory.Attribute) attrsItor.next();
			        dirAttrs.put(attribute.getAttribute());
			    }
			    
				dContext.createSubcontext(entry.getDN(), dirAttrs);
			}
		}
	}

    /**
     * Check whether ldap entry DN exists. 
     * @param dn LDAP DN.
     * @return true if the entry exists, otherwise false.
     */
	private boolean ldapEntryExists(String dn)
	{
	    // Assume no existing entry if exception is thrown
		boolean exist = false;
		
		try
	    {
		    // Any NamingException, including an access error, counts as "does not exist".
		    Attributes attrs = dContext.getAttributes(dn);
		    // If attributes are found, this entry exists
		    if (attrs != null)
		    {
		    	exist = true;		    	
		    }
	    }
	    catch (NamingException ne)
	    {
	    	// ignore: exception means not found
	    }
	                	    
		SystemLog.getInstance().logInformation(this, "[ldapEntryExists] " + dn + ":" + exist);//$NON-NLS-1$ //$NON-NLS-2$
		return exist;
	}
	
	private Attributes ldapEntryLookup(String dn)
	{
	    // Assume no existing entry if exception is thrown
		Attributes attrs = null;
		
		try
	    {
		    // Failures are treated as "not found", so the caller builds the entry without
		    // preserved attributes.
		    attrs = dContext.getAttributes(dn);
		    // If attributes are found, this entry exists
		    if (attrs != null)
		    {
				SystemLog.getInstance().logInformation(this, "[ldapEntrylookup] Found existing Entry for" + dn);//$NON-NLS-1$ 
		    	return attrs;		    	
		    }
	    }
	    catch (NamingException ne)
	    {
	    	// ignore: exception means not found
	    }
		SystemLog.getInstance().logInformation(this, "[ldapEntrylookup] No entry found for" + dn);//$NON-NLS-1$ 
		return null;
	}
	
	/**
	 * Merge single entry into the LDAP.
	 * @param entry LDAP entry
	 * @throws NamingException
	 */
	private void loadEntryToLDAP(Entry entry) throws NamingException
	{
		SystemLog.getInstance().logInformation(this, "[loadEntryToLDAP] creating DN:" + entry.getDN());//$NON-NLS-1$ 
		SystemLog.getInstance().logDebug(this, "[loadEntryToLDAP] Data:" + entry);//$NON-NLS-1$ 
		
		try
		{
		    // delete previous definition
		    dContext.destroySubcontext(entry.getDN());
		}
		catch (NamingException ne)
		{
		    // ignore: exception means not found
		    SystemLog.getInstance().logDebug(this, "[loadEntryToLDAP] Error deleting context: " + ne.getMessage());//$NON-NLS-1$
		}
		
		// now add Entry contents
		Collection attrs = entry.getAttributes();
		
		if (attrs.size() == 0)
		{
			SystemLog.getInstance().logWarning(this, "[loadEntryToLDAP] no attributes to add");//$NON-NLS-1$
		}
		else
		{
		    BasicAttributes dirAttrs = new BasicAttributes();
		    
		    // set up object class
		    BasicAttribute ocAttr = new BasicAttribute("objectclass"); //$NON-NLS-1$
		    Iterator ocItor = entry.getObjectClasses().iterator();
		    while (ocItor.hasNext())
		    {
		        ocAttr.add(ocItor.next());
		    }
		    dirAttrs.put(ocAttr);
		    
		    // set up other attributes
		    Iterator attrsItor = attrs.iterator();
		    while (attrsItor.hasNext())
		    {
		        com.ibm.directory.Attribute attribute = (com.ibm.directory.Attribute) attrsItor.next();
		        dirAttrs.put(attribute.getAttribute());
		    }
		    
		    try
		    {
		    	dContext.createSubcontext(entry.getDN(), dirAttrs);
		    }
		    catch (NameAlreadyBoundException nbe)
		    {
			    // ignore: the entry already exists
			    SystemLog.getInstance().logDebug(this, "[loadEntryToLDAP] Error adding context: " + nbe.getMessage());//$NON-NLS-1$        
		    }

		}
	}
	
    /**
     * Log the message and exception and write the message to the profile's error.log file.
     * @param message text to write
     * @param ex exception to log
     * @param agentName name used to find the profile directory where the error file is written
     */
    private static void logErrorToFile(String message, Exception ex, String agentName)
    {
        try 
        {
            SystemLog.getInstance().logError(com.ibm.itim.remoteservices.transformation.EnroleAgentSchemaUtils.class, message, ex);

            String logFile = PropertiesManager.gInstance().findDataDir() +
            				  File.separator +
                              "remote_resources" + File.separator + agentName + File.separator + ERROR_LOG; //$NON-NLS-1$

            // Creating the file fails if the profile directory does not exist, and that failure is
            // logged.
            PrintWriter writer = new PrintWriter(new FileOutputStream(new File(logFile)));
            
            // write error message to file    
            writer.println(message + "  See itim logs for additional details.");
            writer.close();
        }
        catch (IOException e) {
            SystemLog.getInstance().logError(com.ibm.itim.remoteservices.transformation.EnroleAgentSchemaUtils.class, "Error writing message to error file: " + e.getMessage(), e); //$NON-NLS-1$
        }
    }


	private void parseEnrolePropertiesFile() throws RemoteServicesException
	{
		try 
		{
			System.out.println("Calling parseEnrolePropertiesFile()");
			
			// Clears cached properties so this run reads the current enrole properties from disk.
			PropertiesManager.clear();
			Properties properties = PropertiesManager.gInstance().getProperties(ENROLE_PROPERTIES);
			
			defaultTenant = (String)properties.get("enrole.defaulttenant.id"); //$NON-NLS-1$
			System.out.println("defaultTenant = " + defaultTenant);

			Hashtable env = (Hashtable) LdapConfig.getEnvironment();
			
			// Get the initial context.
			dContext = new InitialDirContext(env);
			System.out.println("Got directory context");
		} 
		catch (FileNotFoundException fe) 
		{
		    throw new RemoteServicesException("Unable to locate properties file: " + fe.toString(), fe); //$NON-NLS-1$
		} 
		catch (IOException ie) 
		{
		    throw new RemoteServicesException("Error reading properties file: " + ie.toString(), ie); //$NON-NLS-1$
		}
		catch (NamingException ie) 
		{
		    throw new RemoteServicesException("Error getting directory context properties file: " + ie.toString(), ie); //$NON-NLS-1$
		}
		catch (Exception ie)
		{
		    throw new RemoteServicesException("Error reading properties file: " + ie.toString(), ie); //$NON-NLS-1$
		}
	}
	
	/**
	 * Makes a schema ready for injection into a directory. Attribute
	 * syntaxes other than the supported ones are replaced with the
	 * directory string syntax, and classes without a superior get "top".
	 * @param schm a Schema object
	 * @return the (potentially) modified schema 
	 */
	private Schema processSyntaxInSchema(Schema schm)
	{
		Vector attDefList = new Vector();
		Vector clssDefList = new Vector(); 
		Iterator attrItor = schm.getAttributeTypeDefinitions().iterator();
		while (attrItor.hasNext()) 
		{
		    AttributeTypeDefinition atd = (AttributeTypeDefinition) attrItor.next();
			// These six syntaxes are kept as they are. Any other syntax is rewritten to the first
			// one, which the class comment calls directory string.
			if(atd.getSyntax() != null && (atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.15") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.5") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.50") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.26") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.27") ||
					atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.12"))){
				attDefList.add(atd);
			}else{
				atd.setSyntax("1.3.6.1.4.1.1466.115.121.1.15");
				attDefList.add(atd);
			}
		}
		//Fixes baseSuperiors
		schm.setAttributeTypeDefinitions(attDefList);
		Iterator classItor = schm.getClassDefinitions().iterator();
		while(classItor.hasNext())
		{
			ClassDefinition clssDes = (ClassDefinition)classItor.next();
			String str = clssDes.getSuperior();
			// Classes with no superior get "top" so every class written to the directory has one.
			if(str == null || str.length() < 1)
			{
				clssDes.setSuperior("top");
			}	
			clssDefList.add(clssDes);
		}
		// Setting the attribute definitions a second time uses the same list, so the result is
		// unchanged.
		schm.setAttributeTypeDefinitions(attDefList);
		schm.setClassDefinitions(clssDefList);
		
		return schm;
	}
	
	
	
	private String getXforms(String agentPath) throws IOException 
	{
		
		String xforms = null;
		
		File xFile = new File(agentPath+File.separator+TRANSFORMS_FILE_NAME);
		if (!xFile.exists())
		{
			// return null if there is no transforms file to process
			return null;
		}
		
		BufferedReader reader = null;
		
		// The reader is never closed.
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(xFile), UTF8));
		StringBuffer sb = new StringBuffer(4000);
		String line = reader.readLine();
		while (line != null) 
		{ 
			// readLine drops line breaks, so the transforms XML is stored as one joined line.
			sb.append(line);
			line = reader.readLine(); 
		}

		xforms = sb.toString();
	
		return xforms;
	}
	
	
	/**
	 * Get the XML String representation of the form template
	 * @param fr
	 * @return the file contents
	 */
	private String readXMLString(FileReader fr){
		String xmlStr = "";
		char[] chBuf = new char[4096];
		int len = 0;
		try {
			while((len = fr.read(chBuf)) != -1){
            	String str= new String(chBuf, 0, len);
                // String concatenation inside the loop costs quadratic time on large forms. If a
                // read error occurs, the partial content is returned.
                xmlStr = xmlStr + str;
            }
		} catch (IOException e) {
			SystemLog.getInstance().logInformation(this,"[readXMLString] file IO Exception loading form template: " + e.getMessage());//$NON-NLS-1$
		}	
		return xmlStr;
			
	}
	
	/**
	 * Read the form templates in from form entries on disk and merge into LDAP.
	 * @param tenantDN
	 * @param agentName
	 * @param keepForms don't overwrite forms that already exist in LDAP
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws NamingException
	 * @throws SAXException
	 */
	private void loadFormTemplate(String tenantDN, String agentName, boolean keepForms) throws FileNotFoundException, IOException, NamingException, SAXException
	{
	    File xmlFormFile = null;
	    
	    // parse the schema file on disk to get a list of forms
		String formPath = dataDirPath + File.separator + REMOTE_RESOURCES_DIR_NAME + File.separator + agentName;
		File schemaFile = new File(formPath, SCHEMA_FILE_NAME);
		
		// Fails with FileNotFoundException when schema.dsml is missing, even though getSchema only
		// warns about that case.
		DSMLSAXParser schemaParser = new DSMLSAXParser(new FileInputStream(schemaFile));
		schemaParser.parse();
		Collection col = schemaParser.getDirectory().getSchema().getClassDefinitions();
		Iterator classItor = col.iterator();
		
		// for each class in the schema file, read its form from disk and 
		// see if the form already exists.  If it does and we don't want to overwrite, 
		// then move to next; otherwise overwrite.
        String xmlFormName = "";//$NON-NLS-1$
        String xmlForm = "";//$NON-NLS-1$
        while(classItor.hasNext())
		{
			ClassDefinition clssDef = (ClassDefinition) classItor.next();
			String className = clssDef.getName();
			// form must have a name - no error logged
			if(className != null && className.length()>=1)
			{
			    try 
			    {
			        xmlFormName = className + ".xml";  //$NON-NLS-1$
			        xmlFormFile = new File(formPath, xmlFormName);
			        // A class with no matching .xml file is skipped through FileNotFoundException.
			        // The FileReader is not closed, and it uses the platform default charset.
			        xmlForm = readXMLString(new FileReader(xmlFormFile));
		            
			        // create form template and check for conflict if requested
			        String globalID = Long.toString(GUIDGenerator.gInstance().guid());
			        
					String formTemplateDN = "erformname=" + className + ", " + "ou=formTemplates" + ", " + LdapMapping.ENROLE_ROOT + ", " + tenantDN;
					Entry entry = createFormTemplateEntry(className, tenantDN, formTemplateDN, globalID, xmlForm);
					
					// With keepForms, an existing template is left alone. Otherwise it is deleted
					// and recreated.
					if (keepForms && ldapEntryExists(entry.getDN()))
					{
						// don't overwrite
						SystemLog.getInstance().logInformation(this, "[loadFormTemplate] Skip load of custom form -- already exists in LDAP: " + xmlFormName);//$NON-NLS-1$ 
					}
					else
					{
						// overwrite by default
						loadEntryToLDAP(entry);						
					}
			    }
			    catch (FileNotFoundException fe) 
			    {
			    	SystemLog.getInstance().logInformation(this, "[loadFormTemplate] The custom form was not found: " + fe.getMessage());//$NON-NLS-1$
			    }
			}

			// LDAP exceptions will not be caught here - allow bubble up
		}
	}
	

	String getDefaultTenantDN() 
	{
		return defaultTenant;
	}

    /**
     * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError.
     */
    static Class class$(String x0)
    {
        try
        {
            return Class.forName(x0);
        }   
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
