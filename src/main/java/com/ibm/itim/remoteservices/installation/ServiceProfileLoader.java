package com.ibm.itim.remoteservices.installation;

import com.ibm.directory.Attribute;
import com.ibm.directory.AttributeTypeDefinition;
import com.ibm.directory.ClassDefinition;
import com.ibm.directory.Entry;
import com.ibm.directory.Schema;
import com.ibm.dsml.jndi.DSMLNamingException;
import com.ibm.dsml.xml.DSMLSAXParser;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.profile.ProfileTable;
import com.ibm.itim.dataservices.schema.AttributeConstraint;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.transformation.EnroleAgentMessageTransformation;
import com.ibm.itim.remoteservices.transformation.EnroleAgentTransformationSAXParser;
import com.ibm.itim.remoteservices.transformation.ServiceDefDescriptor;
import com.ibm.itim.remoteservices.transformation.ServiceDefOperation;
import com.ibm.itim.remoteservices.transformation.ServiceDefTransformer;
import com.ibm.itim.util.DBConnectionFactory;
import com.ibm.itim.util.DBDriverManagerConnectionFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.I18NDatabaseUpdater;
import com.ibm.itim.util.SSLHelper;
import com.ibm.itim.util.SchemaLoaderUtil;
import com.ibm.itimagent.resourcedefinition.xml.ResourceDefinitionSAXParser;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.xml.sax.SAXException;

/**
 * <p>
 * The utility class that loads service resource profiles into the ITIM directory. A client creates a <code>
 * ServiceProfileLoaderParams</code>
 * instance that encapsulates configuration parameters, then passes that object to an instance of this class
 * to perform the load.
 * </p>
 * <p>
 * Command line arguments:
 * <code>-jar <em>PROFILE_JAR_DIR</em> [-profile <em>PROFILE_NAME</em>] [-noreplace]</code>
 * </p>
 * <p>
 * The notion of a service profile is specific to the ITIM remote resource service. A service profile is built out of
 * other simpler entities such a resource definition (which contains the xml files describing a service resource profile)
 * and schema and (contains the schema for a service resource profile). Resource definitions and schema are comprises
 * in a resource profile jar.
 * </p>
 * <p>
 * ServiceProfileLoader uses a DAO to persist and retrive ITIM specific service and account profiles to and from the ITIM
 * directory. The DAO in term uses JNDI to efectively perform the reads and writes.
 * </p>
 * 
 */
public class ServiceProfileLoader {
    public static PDLogger ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$__TRC;
    private static final String FILE_CUSTOM_LABELS = "CustomLabels.properties";

    private static final String FILE_RESOURCE_DEF = "resource.def";

    private static final String FILE_SCHEMA_DSML = "schema.dsml";

    private static final String FILE_XFORMS = "xforms.xml";

    private static final String FILE_ER_SCHEMA_DSML = "er-schema.dsml";

    private static final String FILE_XML_EXT = ".xml";

    private static final String FILE_SERVICE_DEF = "service.def";

    protected static final String PROFILE_NAME = "profileName";

    private static final String INVALID_COMMAND_LINE = "invalidcommandline";

    private static final String COMMON_PROFILE = "commonprofile";

    private static final String ENROLE = "enrole";

    private static final String SERVER_ROOT = "enrole.ldapserver.root";

    private static final String EROID = "eroid";

    private static final String ER_SUPPORTING_DATA_CLASS = "erServiceSupportClass";

    private static final String OU_CONSTRAINTS = "ou=constraints";

    private static final String CN = "cn";

    private static final String ENUM = "enum$";

    private static final String DOLLAR = "$";

    private static final String TOP = "top";

    private static final String UTF8 = "utf-8";

    private static final String POUND_SIGN = "#";

    private static final String PROVIDER_FACTORY_PROP = "com.ibm.itim.remoteservices.ResourceProperties.SERVICE_PROVIDER_FACTORY";
    
    private static final String EQUALS = "=";

    private static final String CUSTOM_LABELS = "CustomLabels";

    private static final String DEFAULT_TENANT = "enrole.defaulttenant.id";

    private static final String LDAP_ROOT = "enrole.ldapserver.root";

    private static final String REMOTE_RESOURCES_DIR = "remote_resources";

    private static final String BIN_WIN_DIR = "/bin/win";

    private static final String ER_AL_OPERATION = "erALOperation";

    private static final String ER_AL_CONFIG = "erALConfig";

    private static final String ER_ASSEMBLY_LINE = "erAssemblyLine";

    private static final String ER_OPERATION_NAMES = "erOperationNames";

    private static final String OU_AL = "ou=assemblyLine";

    private static final String OU = "organizationalUnit";

    // Indicates a successful load of the service profile
    public static final int LOAD_SUCCESS = 1;

    // Indicates an erroneous load of the service profile
    public static final int LOAD_ERROR = -1;

    private ServiceProfileLoaderDAO loaderDAO = null;

    private ServiceProfileInputSource profileInputSource = null;

    private static PDLogger traceLogger = JLogUtil.getTraceLogger(ServiceProfileLoader.class);

    /**
     * Command line arguments:
     * -jar <i>PROFILE_JAR_DIR</i> [-profile <i>PROFILE_NAME</i>] [-noreplace]
     * 
     * The user has the option of specifying the profile to load or simply to use the jar path to resolve
     * the name. With the '-noreplace' option the form templates are not loaded.
     * 
     * @param args
     *            command line arguments
     */
    public static void main(String[] args) {
        System.out.println("\nAll output is written to trace.log\n");

        try {
            // parse command line arguments
            CmdLineParser parser = (new ServiceProfileLoader()).new CmdLineParser(args);

            if (parser != null) {
                Map arguments = parser.getCommands();

                // create the loader params
                ServiceProfileLoaderParams params = new ServiceProfileLoaderParams(arguments);

                // create the loader
                ServiceProfileLoader loader = new ServiceProfileLoader();

                // set up the system SSL properties
                SSLHelper.updateSystemSSLProperties();

                // load the profile
                loader.loadProfile(params);
                
            }
        }
        catch (ServiceProfileLoaderException spe) {
            // Errors are written only to the trace log, and the process exits normally either way.
            traceLogger.exception(Level.DEBUG_MIN, ServiceProfileLoader.class, "main", spe);
        }
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, ServiceProfileLoader.class, "main", e);
        }
    }

    /**
     * Load a service and acount profile as encapsulated by the <code>ServiceProfileLoaderParams</code> configuration objet.
     * 
     * @param params
     *            the configuration parameters describing the profile to be loaded
     * 
     * @throws ServiceProfileLoaderException
     *             if an error occurrs during any step of the profile load
     */
    public void loadProfile(ServiceProfileLoaderParams params) throws ServiceProfileLoaderException {
        try {
            // profile from jar
            if (params.getJarPath() != null) {
                traceLogger.text(Level.DEBUG_MIN, this, "loadProfile", "Processing Jar");
                File profilePath = new File(params.getJarPath());
                // if path is to a subdirectory containing profiles
                if (profilePath.isDirectory()) {
                    String profileDirectory = params.getJarPath() + File.separator + params.getProfileName();
                    profileInputSource = new ServiceProfileInputDir(new File(profileDirectory));
                }
                else {
                    profileInputSource = new ServiceProfileInputJar(params.getJarPath());
                }
                // load the profile
                loadProfile(params, profileInputSource);
            }
            else /* profile from the remote resources directory */{
                traceLogger.text(Level.DEBUG_MIN, this, "loadProfile", "Processing Directory");
                String dataDirPath = PropertiesManager.gInstance().findDataDir();
                String profileName = params.getProfileName();
                // Without -jar, the profile is read from <data dir>/remote_resources/<profile
                // name>.
                String profileDirectory = dataDirPath + File.separator + REMOTE_RESOURCES_DIR + File.separator
                + profileName;
                profileInputSource = new ServiceProfileInputDir(new File(profileDirectory));

                // load the profile
                loadProfile(params, profileInputSource);
            }
            
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProfile", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Loads the common profile.
     * 
     * @param dataDirPath
     * @param params
     * @throws ServiceProfileLoaderException
     */
    private void loadCommonProfile (String dataDirPath, ServiceProfileLoaderParams params) throws ServiceProfileLoaderException
    {
        traceLogger.text(Level.DEBUG_MIN, this, "loadCommonProfile", "Loading the common profile");
        String profileName = COMMON_PROFILE;
        String profileDirectory = dataDirPath + File.separator + REMOTE_RESOURCES_DIR + File.separator
        + profileName;
        ServiceProfileInputSource commonProfileSource = new ServiceProfileInputDir(new File(profileDirectory));
        DirContext dirContext = getDirContext();

        // The common profile keeps its entries under its own name within its directory.
        Reader schemaFileReader = commonProfileSource.getNamedEntry(profileName, FILE_SCHEMA_DSML);
        loadSchema (COMMON_PROFILE, dirContext, schemaFileReader);
        
        Collection profileLabels = commonProfileSource.getEntryNames(profileName);
        Iterator iProfileLabels = profileLabels.iterator();
        String labelFileName = "";
        while (iProfileLabels.hasNext()){
            labelFileName = (String)iProfileLabels.next();
            if (labelFileName.indexOf(CUSTOM_LABELS) != -1) {
                Reader customLabelsReader = commonProfileSource.getNamedEntry(profileName, labelFileName);
                Locale locale = findResourceBundleLocale(labelFileName);
                loadCustomLabels(profileName, customLabelsReader, locale);
            }
        }
    }

    /**
     * Loads a profile described by the <code>profileSource</code>.
     * 
     * @param params
     *            The <code>ServiceProfileLoaderParams</code> for this profile load.
     * @param profileSource
     *            The source of the profile
     * 
     * @throws ServiceProfileLoaderException
     *             if any error occurs during the profile load
     */
    public int loadProfile(ServiceProfileLoaderParams params, ServiceProfileInputSource profileSource)
	    throws ServiceProfileLoaderException {
        this.profileInputSource = profileSource;
        String profileName = "";
        try {

            // load the profile or all the profiles
            String dataDirPath = PropertiesManager.gInstance().findDataDir();
            // The common profile's schema and labels are reloaded before every load, language
            // packs included, so later profiles can depend on common classes.
            loadCommonProfile (dataDirPath, params);
            
            Collection profileNames = null;

            // Language-pack mode only loads labels. When a locale is given, only files whose
            // locale text matches exactly (e.g. "fr_CA") are loaded; the method returns before
            // schema, profiles or the profile-table refresh.
            if (params.getLanguagePack()) {
                // determine the profile names to be processed
                if (params.getProfileName() == null) {
                    profileNames = profileInputSource.getProfileNames();
                } else {
                    profileNames = new Vector(1);
                    profileNames.add(params.getProfileName());
                }
                
                String localeName = params.getLocaleName();
                Iterator it = profileNames.iterator();
                while (it.hasNext()){
                    // get the profile name 
                    profileName = (String) it.next();
                    
                    Collection profileLabels = profileInputSource.getEntryNames(profileName);
                    Iterator iProfileLabels = profileLabels.iterator();
                    String labelFileName = "";
                    while (iProfileLabels.hasNext()){
                        labelFileName = (String)iProfileLabels.next();
                        Locale locale = findResourceBundleLocale(labelFileName);
                        if (labelFileName.indexOf(CUSTOM_LABELS) == -1 || (!isSameLocale(locale, localeName) && localeName != null)) {
                            continue;
                        }
                        Reader customLabelsReader = profileInputSource.getNamedEntry(profileName, labelFileName);
                        
                        loadCustomLabels(profileName, customLabelsReader, locale);
                    }
                }
                return LOAD_SUCCESS;
            }
            
            // Without -profile, updateAll loads every profile in the source; the profile table
            // refresh runs once, after all of them.
            if (params.updateAll()) {
                profileNames = profileInputSource.getProfileNames();
                Iterator it = profileNames.iterator();
                while (it.hasNext()) {
                    profileName = (String) it.next();
                    loadProfile (profileName, params);
                }
            } else {
                profileName = params.getProfileName();
                loadProfile (profileName, params);
            }

            
            // refresh the profile table cache
            String suffix = PropertiesManager.gInstance().getProperty(ENROLE, SERVER_ROOT);
            String tenantId = PropertiesManager.gInstance().getProperty(ENROLE, DEFAULT_TENANT);
            String tenantDN = "ou=" + tenantId + "," + suffix;
            // The cached profile table for the default tenant is refreshed so the new and changed
            // profiles are visible without a restart.
            ProfileTable.getInstance(new DistinguishedName(tenantDN)).refresh();
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProfile", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }
        catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProfile", mie);
            throw new ServiceProfileLoaderException(mie.getMessage(), mie);
        }

        traceLogger.text(Level.DEBUG_MIN, this, "loadProfile", "Profile installation complete: " + profileName);
        return LOAD_SUCCESS;
    }
    
    /**
     * Check if the current locale is the same as the locale of the loading custom lable file
     * @param locale
     * @param localeName
     * @return true if <code>localeName</code> names the given locale
     */
    public boolean isSameLocale(Locale locale, String localeName){
        // Builds "language[_country][_variant]" from the locale, e.g. fr/CA gives "fr_CA". A null
        // localeName never matches.
        String language = locale.getLanguage(); 
        String country = locale.getCountry();
        String variant = locale.getVariant();
        StringBuffer buff = new StringBuffer();
        if (language != null && !language.equals("")) {
            buff.append(language);
        }
        if (country != null && !country.equals("")) {
            buff.append("_").append(country);
        }
        if (variant != null && !variant.equals("")) {
            buff.append("_").append(variant);
        }
        
        String fullLocaleName = buff.toString();
        if (localeName != null){
            return localeName.equals(fullLocaleName);
        }
        
        return false;
    }

    /**
     * 
     * @param profileName
     * @param loaderParams
     * @throws ServiceProfileLoaderException
     */
    private void loadProfile(String profileName, ServiceProfileLoaderParams loaderParams)
        throws ServiceProfileLoaderException {
        
        try{
            // get the dircontext
            DirContext dirContext = getDirContext();
            
            // load the schema
            Reader schemaFileReader = profileInputSource.getNamedEntry(profileName, FILE_SCHEMA_DSML);
            Schema schema = loadSchema(profileName, dirContext, schemaFileReader);
    
            // First, determine if this profile is ITDI-based or not
            boolean itdiBased = false;
            // A profile counts as ITDI-based when any of its entry names contains "service.def";
            // otherwise resource.def and xforms.xml must be present.
            Iterator it = profileInputSource.getEntryNames(profileName).iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                if (name.indexOf(FILE_SERVICE_DEF) != -1) {
                    itdiBased = true;
                    break;
                }
            }
    
            // if ITDI based, create and load the operation profiles
            if (itdiBased) {
                
                Reader serviceDefReader = profileInputSource.getNamedEntry(profileName, FILE_SERVICE_DEF);
                
                ServiceDefTransformer transformer = new ServiceDefTransformer(serviceDefReader);
                ServiceDefDescriptor descriptor = transformer.getDescriptor();
                // loads the operation profiles into directory
                createAndLoadITDIProfiles(descriptor, schema, profileName, dirContext);
    
                // get the form class definition names
                String serviceFormName = descriptor.getParameter("serviceform");
                String accountFormName = descriptor.getParameter("accountform");
                String serviceClass = descriptor.getParameter("serviceclass");
                String accountClass = descriptor.getParameter("accountclass");
    
                // get the readers onto those form xml files
                Reader serviceFormReader = profileInputSource.getNamedEntry(profileName, serviceFormName);
                Reader accountFormReader = profileInputSource.getNamedEntry(profileName, accountFormName);
    
                // load the xml forms
                // load only if specified by the replace flag
                if (loaderParams.replaceForms()) {
                    createAndLoadFormTemplates(serviceClass, accountClass, serviceFormReader, accountFormReader);
                }
            }
    
            // not ITDI based
            else {
                Reader resourceDefReader = profileInputSource.getNamedEntry(profileName, FILE_RESOURCE_DEF);
                Reader xFormsReader = profileInputSource.getNamedEntry(profileName, FILE_XFORMS);                    
                // parse the resource definition file
                ResourceDefinitionSAXParser resourceDefParser = new ResourceDefinitionSAXParser(resourceDefReader);
    
                // create and load the service and account profiles
                createAndLoadProfiles(schema, resourceDefParser, profileName, dirContext, xFormsReader);
    
                // get the xml files
                String serviceClass = resourceDefParser.getServiceClass();
                String accountClass = resourceDefParser.getAccountClass();
                Reader serviceFormReader = profileInputSource.getNamedEntry(profileName, serviceClass
                    + FILE_XML_EXT);
                Reader accountFormReader = profileInputSource.getNamedEntry(profileName, accountClass
                    + FILE_XML_EXT);
    
                // load the xml forms     
                if (loaderParams.replaceForms()) {                                                                                                                              
                    createAndLoadFormTemplates(serviceClass, accountClass, serviceFormReader, accountFormReader);
                }
            }
            
            // Labels are loaded last so a failure earlier in the profile leaves no label rows. Any
            // entry whose name contains "CustomLabels" is a label bundle, with its locale taken
            // from the file name.
            Collection profileLabels = profileInputSource.getEntryNames(profileName);
            Iterator iProfileLabels = profileLabels.iterator();
            String labelFileName = "";
            while (iProfileLabels.hasNext()){
                labelFileName = (String)iProfileLabels.next();
                if (labelFileName.indexOf(CUSTOM_LABELS) != -1) {
                    Reader customLabelsReader = profileInputSource.getNamedEntry(profileName, labelFileName);
                    Locale locale = findResourceBundleLocale(labelFileName);
                    loadCustomLabels(profileName, customLabelsReader, locale);
                }
            }
            
            // close the context
            loaderDAO.closeContext();
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProfile", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }
        catch (SAXException saxe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadProfile", saxe);
            throw new ServiceProfileLoaderException(saxe.getMessage(), saxe);
        }        
    }

    /**
     * Loads the schema definitions into the directory.
     * 
     * @param schemaFileReader reader onto the schema.dsml file
     */
    private Schema loadSchema(String profileName, DirContext dirContext, Reader schemaFileReader)
        throws ServiceProfileLoaderException {
        traceLogger.text(Level.DEBUG_MIN, this, "loadSchema", "Loading schema");

        Schema schema = null;
        try {
            // create the parser
            traceLogger.text(Level.DEBUG_MIN, this, "loadSchema", "Parsing schema");

            DSMLSAXParser schemaParser = new DSMLSAXParser(schemaFileReader);
            schemaParser.parse(); // parse the schema data

            schema = schemaParser.getDirectory().getSchema(); // get the schema

            Vector attributeList = new Vector();
            Vector classList = new Vector();
            
            Iterator it2 = schema.getClassDefinitions().iterator();
            while(it2.hasNext())
            {
                ClassDefinition classDef = (ClassDefinition) it2.next();
                String superior = classDef.getSuperior();
                // Classes with no superior are attached to "top" so the directory accepts them as
                // structural subclasses.
                if (superior == null || superior.length() < 1 ) {
                    classDef.setSuperior (TOP);
                }
                classList.add(classDef);
            }
            
            schema.setClassDefinitions(classList);
            
            Iterator attrItor =   schema.getAttributeTypeDefinitions().iterator();
            
            while(attrItor.hasNext()){
                AttributeTypeDefinition atd = (AttributeTypeDefinition)attrItor.next();
                // Any attribute whose syntax is not in this set of six OIDs is rewritten to the
                // ...121.1.15 syntax before the schema is written. Both branches add the
                // definition, so the list keeps every attribute, in iteration order.
                if (! (atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.15") 
                        || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.5")
                        || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.50")
                        || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.26")
                        || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.27")
                        || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.12"))){
                    atd.setSyntax("1.3.6.1.4.1.1466.115.121.1.15");
                    attributeList.add(atd);
                }else{
                    attributeList.add(atd);                    
                }
            }
            schema.setAttributeTypeDefinitions(attributeList);
                                    
            // write the schema to the directory
            traceLogger.text(Level.DEBUG_MIN, this, "loadSchema", "Writing schema");
            SchemaLoaderUtil schemaLoader = new SchemaLoaderUtil(dirContext);
            schemaLoader.writeSchemaToDirectory(schema);
            
            // The common profile is written as schema only; constraint entries are created only
            // for concrete profiles.
            if (!profileName.equals(COMMON_PROFILE)){
                loadConstraints(schema); // load the constraints
            }
            
        }
        catch (DSMLNamingException saxex) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadSchema", saxex);
            throw new ServiceProfileLoaderException(saxex.getMessage(), saxex);
        }
        catch (NamingException nex) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadSchema", nex);
            throw new ServiceProfileLoaderException(nex.getMessage(), nex);
        }

        // The returned schema has the rewritten syntaxes and superiors, and later steps (attribute
        // maps, constraints, password options) read from it.
        return schema; // the upstream caller keeps a reference to the schema object
    }
    
    /**
     * Creates both the operation profiles and the assembly lines and loads them into the directory.
     * 
     * @param descriptor
     *            the descriptor for the ITDI service definition
     * @param schema
     *            the profile schema (for determining data flow types)
     * @param context
     *            the directory context for persisting the profiles
     * @throws ServiceProfileLoaderException
     *             if any error occurs
     */
    private void createAndLoadITDIProfiles(ServiceDefDescriptor descriptor, Schema schema, String profileName,
        DirContext context) throws ServiceProfileLoaderException {
        traceLogger.text(Level.DEBUG_MIN, this, "createAndLoadITDIProfiles", "Parsing service.def for "
            + profileName);
        try {
            // get the information for the service profile
            String serviceProfileName = descriptor.getParameter("serviceprofile");
            String serviceClass = descriptor.getParameter("serviceclass");
            String attName = descriptor.getParameter("rdnattribute");
            String accountClass = descriptor.getParameter("accountclass");
            String accountProfileName = descriptor.getParameter("accountprofile");
            String serviceProviderFactory = descriptor.getParameter("providerfactory");

            // create the service profile
            traceLogger.text(Level.DEBUG_MIN, this, "createAndLoadITDIProfiles",
                "Creating service profile entry for " + serviceProfileName);

            String suffix = PropertiesManager.gInstance().getProperty(ENROLE, LDAP_ROOT);
            String tenantId = PropertiesManager.gInstance().getProperty(ENROLE, DEFAULT_TENANT);
            // Service profile DN: "<profile-name attr>=<serviceprofile>,ou=serviceProfile,<enrole
            // root>,ou=<tenant>,<suffix>". The profile-name attribute value is the directory's
            // profileName, not the descriptor's serviceprofile.
            String dn = ObjectProfile.OBJ_PROFILE_ATTR_NAME + "=" + serviceProfileName + "," + "ou=serviceProfile"
                + "," + LdapMapping.ENROLE_ROOT + "," + "ou" + "=" + tenantId + "," + suffix;

            Entry entry = new Entry();
            entry.setDN(dn);
            entry.addObjectClass(TOP);
            entry.addObjectClass("erObjectProfile");
            entry.addObjectClass("erServiceProfile");
            entry.addObjectClass("erManagedItem");

            entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, serviceClass));
            entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, "Service"));
            entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME, profileName));
            entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_RDN, attName));
            entry.addAttribute(new Attribute(ServiceProfile.ACCOUNT_PROFILE, accountProfileName));
            entry.addAttribute(new Attribute(ServiceProfile.ACCOUNTCLASS, accountClass));
            if (serviceProviderFactory != null) {
                entry.addAttribute(new Attribute(ServiceProfile.SERVICE_PROVIDER_FACTORY, serviceProviderFactory));
            }

            // add in the build-time properties
            Map properties = descriptor.getProperties();
            Collection props = new ArrayList();
            Set keys = properties.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) properties.get(key);
                // Build-time properties become "key=value" values of the profile's property
                // attribute; the attribute is added only when there is at least one.
                String keyValuePair = key + EQUALS + value;
                props.add(keyValuePair);
            }
            if (!properties.isEmpty()) {
                Attribute propAttr = new Attribute(ServiceProfile.PROPERTIES);
                propAttr.setValues(props);
                entry.addAttribute(propAttr);
            }

            // add in the build-time protocol mappings
            Map protocolMap = descriptor.getProtocolMap();
            Collection protocolProps = new ArrayList();
            Set keyset = protocolMap.keySet();
            Iterator iter = keyset.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = (String) protocolMap.get(key);
                String keyValuePair = key + "=" + value;
                protocolProps.add(keyValuePair);
            }
            if (!protocolMap.isEmpty()) {
                Attribute propAttr = new Attribute(ServiceProfile.PROTOCOL_MAPPINGS);
                propAttr.setValues(protocolProps);
                entry.addAttribute(propAttr);
            }
            // The service map joins the attributes from both erServiceItem and
            // erRemoteServiceItem; duplicates are not removed.
            Vector result = getAttributeMap(schema, "erServiceItem", serviceClass, profileName); // get the
            // attribute map

            // get the attribute map and add in the ErRemoteServiceItems
            result.addAll(getAttributeMap(schema, "erRemoteServiceItem", serviceClass, profileName));

            Attribute attribute = new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_MAP);
            attribute.setValues(result);
            entry.addAttribute(attribute);
            Collection vals = new Vector(5);
            Attribute supportingDataClasses = new Attribute(ER_SUPPORTING_DATA_CLASS);

            // Every schema class other than the service and account classes (case-insensitive) is
            // listed as a supporting data class; the attribute is left off when there are none.
            Iterator iterat = schema.getClassDefinitions().iterator();
            while (iterat.hasNext()) {
                ClassDefinition classDef = (ClassDefinition) iterat.next();
                if (classDef.getName().equalsIgnoreCase(serviceClass)
                    || classDef.getName().equalsIgnoreCase(accountClass)) {
                    continue;
                } else {
                    vals.add(classDef.getName());
                }
            }
            if (vals.size() > 0) {
                supportingDataClasses.setValues(vals);
                entry.addAttribute(supportingDataClasses);
            }
            // insert the entry
            loaderDAO.insert(entry);

            // create and store the account profile
            Entry accountProfileEntry = createAccountProfileEntry(accountClass, accountProfileName, schema);
            loaderDAO.insert(accountProfileEntry);

            // create the organizational unit holding the assembly line operations
            Entry profileOUEntry = new Entry();
            profileOUEntry.setObjectClass(TOP);
            profileOUEntry.setObjectClass(OU);
            profileOUEntry.addAttribute(new Attribute("ou", profileName));
            String dN = "ou=" + profileName + "," + OU_AL + "," + LdapMapping.ENROLE_ROOT + "," + "ou=" + tenantId
            + "," + suffix;
            profileOUEntry.setDN(dN);

            // The per-profile assembly-line OU may already exist from an earlier load, so a failed
            // insert is ignored and operations are added beneath it.
            try {
                loaderDAO.insert(profileOUEntry);
            }
            catch (NamingException ne) {
                // ignored
            }
            // add in the operations and assembly lines
            Collection operationDefs = descriptor.getOperationDescriptors();
            Iterator iterator = operationDefs.iterator();
            while (iterator.hasNext()) {
                ServiceDefOperation opDescriptor = (ServiceDefOperation) iterator.next();
                Entry operationEntry = new Entry();
                operationEntry.addObjectClass(TOP);
                operationEntry.addObjectClass(ER_AL_OPERATION);
                Attribute cn = new Attribute(CN);
                cn.setValue(opDescriptor.getName());
                operationEntry.addAttribute(cn);
                // Operation DN example: "cn=add,ou=<profile>,ou=assemblyLine,<enrole
                // root>,ou=<tenant>,<suffix>".
                String distinguishedName = "cn=" + opDescriptor.getName() + "," + dN;
                operationEntry.setDN(distinguishedName);

                Attribute operations = new Attribute(ER_OPERATION_NAMES);

                operations.setValues(opDescriptor.getOperations());

                operationEntry.addAttribute(operations);
                Attribute operationXML = new Attribute(ER_AL_CONFIG);
                operationXML.setValue(opDescriptor.toXML());
                operationEntry.addAttribute(operationXML);

                // read the asembly line and set it as the attribute
                Attribute assemblyLine = new Attribute(ER_ASSEMBLY_LINE);
                String assemblyLineURI = opDescriptor.getAssemblyLineLocation();
                // The cast assumes the input source returns StringReader instances; another Reader
                // type would fail here with ClassCastException.
                StringReader aLineReader = (StringReader) profileInputSource.getNamedEntry(profileName,
                    assemblyLineURI);

                StringBuffer buff = new StringBuffer();
                // ready() is true for a StringReader until it is closed, so the whole assembly
                // line is copied. If it reports false, an empty assembly line value is stored
                // rather than an error.
                if (aLineReader.ready()) {
                    while (true) {
                        int c = aLineReader.read();
                        if (c == -1) {
                            break;
                        }
                        buff.append((char) c);
                    }
                }
                assemblyLine.setValue(buff.toString());
                operationEntry.addAttribute(assemblyLine);

                // insert the entry into the directory
                traceLogger.text(Level.DEBUG_MIN, this, "createAndLoadITDIProfiles",
                    "Creating operation entry for " + opDescriptor.getName());
                loaderDAO.insert(operationEntry);
            }
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAndLoadProfiles", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }
        catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAndLoadITDIProfiles", ne);
            throw new ServiceProfileLoaderException(ne.getMessage(), ne);
        }
    }

    /**
     * Creates and loads the service and account profiles into the directory.
     * 
     * @param schema
     *            the schema for this resource
     * @param defParser
     *            the <code>ResourceDefinitionSAXParser</code> for the resource defintion file.
     * @param profileName
     *            the name of the target profile
     * @param context
     *            the DirContext for the DAO
     * @param xFormsReader
     *            a reader into the xforms.xml file
     * @throws ServiceProfileLoaderException
     *             if any error occurs
     */
    private void createAndLoadProfiles(Schema schema, ResourceDefinitionSAXParser defParser, String profileName,
        DirContext context, Reader xFormsReader) throws ServiceProfileLoaderException {
        try {
            // parse the xForm file
            traceLogger.text(Level.DEBUG_MIN, this, "createAndLoadProfiles", "Parsing xforms.xml");

            EnroleAgentTransformationSAXParser xFormsParser = new EnroleAgentTransformationSAXParser(xFormsReader);
            Properties properties = defParser.getProtocolProperties(); // get the
            // resource def
            // props
            properties.putAll(defParser.getBehaviorProperties()); // get the behavior props
            // determine whether the remote resource requires the password on a restore
            EnroleAgentMessageTransformation trans = xFormsParser.getTransformation("erpassword");
            boolean remoteRequiredRestore = false;
            if (trans != null && trans.getRemoteRequiredRestore()) {
                remoteRequiredRestore = true;
            }
            
            // combine the password options
            combineAndSetPasswordOptions(schema, defParser.getAccountClass(), remoteRequiredRestore, properties);
            // The provider factory is moved out of the property list and stored as its own
            // service-profile attribute, so it is not written twice.
            String serviceProviderFactory = (String) properties.get(PROVIDER_FACTORY_PROP);
            properties.remove(PROVIDER_FACTORY_PROP);
            
            // Now add the properties by name to a collection of STRING's
            // for addition to the profile record in the table.
            Collection props = new ArrayList();
            Set keySet = properties.keySet(); // get the keys
            Iterator keyIterator = keySet.iterator();
            while (keyIterator.hasNext()) {
                String propName = (String) keyIterator.next(); // get a key
                String propValue = properties.getProperty(propName);
                String property = propName;
                // Properties with an empty value are stored as the bare key with no "=".
                if (propValue != null && propValue.length() > 0) {
                    property = property.concat(EQUALS).concat(propValue);
                }
                props.add(property);
            }
            traceLogger.text(Level.DEBUG_MIN, this, "createAndLoadProfiles", "Resource definition props = "
                + props);

            // get the attributes mapping
            Properties protocolMappings = defParser.getProtocolLDAPMappings();
            Collection protocolMappingCol = new ArrayList();

            Set mappingKeySet = protocolMappings.keySet(); // get the keys
            Iterator mappingIterator = mappingKeySet.iterator();
            while (mappingIterator.hasNext()) {
                String propName = (String) mappingIterator.next(); // get a key
                // Empty mapping keys are skipped; each other key becomes "key=value", and a null
                // value is written as the text "null".
                if (propName != null && propName.length() > 0) {
                    String property = propName + EQUALS + protocolMappings.getProperty(propName);
                    protocolMappingCol.add(property);
                }
            }

            // create the service profile entry
            Entry serviceProfileEntry = createServiceProfileEntry(schema, defParser, profileName,
                serviceProviderFactory, props, protocolMappingCol);

            // create the account profile entry
            String accountClass = defParser.getAccountClass();
            String accountProfileName = defParser.getAccountProfileName();
            Entry accountProfileEntry = createAccountProfileEntry(accountClass, accountProfileName, schema);

            // add the entries to the Directory
            loaderDAO.insert(serviceProfileEntry);
            loaderDAO.insert(accountProfileEntry);
        }
        catch (IOException ioe) {

            traceLogger.exception(Level.DEBUG_MIN, this, "createAndLoadProfiles", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }
        catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAndLoadProfiles", ne);
            throw new ServiceProfileLoaderException(ne.getMessage(), ne);
        }
    }

    /**
     * Adds the appropriate password properites to the <code>properties</code> bundle that specifies whether
     * or not a given managed item (ie. service) requires a password for certain operations. If the properties
     * do not exist yet, then a default value is inserted. The default is based on whether there is a password
     * attribute on the account/schema.
     * 
     * @param accountClass
     *            the account class definition
     * @param schema
     *            the schema definition
     * @param remoteRequiredRestore
     *            whether or not a remote system requires a restore
     * @param properties
     *            the property map
     */
    private void combineAndSetPasswordOptions(Schema schema, String accountClass, boolean remoteRequiredRestore,
        Properties properties) {
        // determine if the remote service allows restore of passwords
        if (!properties.containsKey("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE")) {
            if (remoteRequiredRestore) {
                traceLogger.text(Level.DEBUG_MIN, this, "setPasswordOptions",
                    "Password required: setting PASSWORD_NOT_REQUIRED_ON_RESTORE to FALSE");
                properties.put("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE",
                    "FALSE");
            } else {
                traceLogger.text(Level.DEBUG_MIN, this, "setPasswordOptions",
                    "Password required: setting PASSWORD_NOT_REQUIRED_ON_RESTORE to TRUE");
                properties.put("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE",
                    "TRUE");
            }
        } else {
            traceLogger.text(Level.DEBUG_MIN, this, "setPasswordOptions",
                "Password required: PASSWORD_NOT_REQUIRED_ON_RESTORE already exists");
        }

        // determine if this profile supports passwords
        if (!properties.containsKey("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_ALLOWED_ON_RESTORE")) {
            boolean bPasswordDefined = false;
            Iterator classItor = schema.getClassDefinitions().iterator();
            while (classItor.hasNext()) {
                ClassDefinition clssDef = (ClassDefinition) classItor.next();
                if (clssDef.getName().equalsIgnoreCase(accountClass)) {
                    Iterator it = clssDef.getRequiredAttributeNames().iterator();
                    while (it.hasNext()) {
                        if ("erpassword".equalsIgnoreCase((String) it.next())) {
                            bPasswordDefined = true;
                            break;
                        }
                    }
                    // if not found check the optional attr set
                    if (!bPasswordDefined) {
                        Iterator ita = clssDef.getAllowedAttributeNames().iterator();
                        while (ita.hasNext()) {
                            if ("erpassword".equalsIgnoreCase((String) ita.next())) {
                                bPasswordDefined = true;
                                break;
                            }
                        }
                    }
                }
            }
            properties.put("com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_ALLOWED_ON_RESTORE",
                new Boolean(!bPasswordDefined).toString());
        } else {
            traceLogger.text(Level.DEBUG_MIN, this, "setPasswordOptions",
                "Password Not Allowed: PASSWORD_NOT_ALLOWED_ON_RESTORE already exists");
        }
    }

    /**
     * Returns a entry representing a service profile for the dn.
     * 
     * @param schema
     *            the schema object for this resource
     * @param resourceDefParser
     *            the parser encapsulating the parsed resource defn
     * @param profileName
     *            the url-encodable service profile name
     * @param serviceProviderFactory
     *            the service provider factory
     * @param properties
     *            the service props
     * @param protocolMappings
     *            the <code>Collection</code> of mapping between the template and protocol
     * @return an entry representing a service profile for the dn.
     * @throws IOException
     *             if the xForms.xml file could not be read
     * @throws ServiceProfileLoaderException
     *             if another error condition occurs
     */
    private Entry createServiceProfileEntry(Schema schema, ResourceDefinitionSAXParser resourceDefParser,
        String profileName, String serviceProviderFactory, Collection properties, Collection protocolMappings)
        throws IOException, ServiceProfileLoaderException {
        
        String serviceProfileName = resourceDefParser.getServiceProfileName();
        String serviceClass = resourceDefParser.getServiceClass();
        String attName = resourceDefParser.getAttributeName();
        String accountClass = resourceDefParser.getAccountClass();
        String accountProfileName = resourceDefParser.getAccountProfileName();

        traceLogger.text(Level.DEBUG_MIN, this, "createServiceProfileEntry",
            "Creating service profile entry for " + serviceProfileName);

        String suffix = PropertiesManager.gInstance().getProperty(ENROLE, LDAP_ROOT);
        String tenantId = PropertiesManager.gInstance().getProperty(ENROLE, DEFAULT_TENANT);
        String dn = ObjectProfile.OBJ_PROFILE_ATTR_NAME + "=" + serviceProfileName + "," + "ou=serviceProfile" + ","
        + LdapMapping.ENROLE_ROOT + "," + "ou" + "=" + tenantId + "," + suffix;

        Entry entry = new Entry();
        entry.setDN(dn);
        entry.addObjectClass(TOP);
        entry.addObjectClass("erObjectProfile");
        entry.addObjectClass("erServiceProfile");
        entry.addObjectClass("erManagedItem");

        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, serviceClass));
        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, "Service"));
        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME, profileName));
        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_RDN, attName));
        entry.addAttribute(new Attribute(ServiceProfile.ACCOUNT_PROFILE, accountProfileName));
        entry.addAttribute(new Attribute(ServiceProfile.ACCOUNTCLASS, accountClass));
        if (serviceProviderFactory != null) {
            entry.addAttribute(new Attribute(ServiceProfile.SERVICE_PROVIDER_FACTORY, serviceProviderFactory));
        }

        // read the xforms.xml file into a string
        Reader xFormsReader = profileInputSource.getNamedEntry(profileName, FILE_XFORMS);

        String xFormsXML = readFromReader(xFormsReader);
        // The complete xforms.xml text is stored on the service profile. The file is reopened by
        // name here, since createAndLoadProfiles already consumed its own reader while parsing.
        if (xFormsXML != null && xFormsXML.length() > 0) {
            entry.addAttribute(new Attribute(ServiceProfile.TRANSFORMS, xFormsXML));
        }

        Vector result = getAttributeMap(schema, "erServiceItem", serviceClass, profileName); // get the
        // attribute map

        // get the attribute map and add in the ErRemoteServiceItems
        result.addAll(getAttributeMap(schema, "erRemoteServiceItem", serviceClass, profileName));

        Attribute attribute = new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_MAP);
        attribute.setValues(result);
        entry.addAttribute(attribute);

        // add the properties
        if (properties != null && !properties.isEmpty()) {
            Attribute propAttr = new Attribute(ServiceProfile.PROPERTIES);
            propAttr.setValues(properties);
            entry.addAttribute(propAttr);
        }

        // add the mapping
        if (protocolMappings != null && !protocolMappings.isEmpty()) {
            Attribute mappingsAttr = new Attribute(ServiceProfile.PROTOCOL_MAPPINGS);
            mappingsAttr.setValues(protocolMappings);
            entry.addAttribute(mappingsAttr);
        }

        Collection vals = new Vector(5);
        Attribute supportingDataClasses = new Attribute(ER_SUPPORTING_DATA_CLASS);

        Iterator it = schema.getClassDefinitions().iterator();

        while (it.hasNext()) {
            ClassDefinition classDef = (ClassDefinition) it.next();
            if (classDef.getName().equalsIgnoreCase(serviceClass)
                || classDef.getName().equalsIgnoreCase(accountClass)) {
                continue;
            } else {
                vals.add(classDef.getName());
            }
        }
        if (vals.size() > 0) {
            supportingDataClasses.setValues(vals);
            entry.addAttribute(supportingDataClasses);
        }

        return entry;
    }

    /**
     * Reads the contents of the reader to a string.
     * 
     * @param reader
     *            a reader
     * @return the string content of the reader
     * @throws IOException
     */
    private String readFromReader(Reader reader) throws IOException {
        // Reads to end of stream one char at a time; the reader is left open.
        StringBuffer buff = new StringBuffer();

        while (true) {
            int next = reader.read();
            if (next == -1) {
                break;
            }
            buff.append((char) next);
        }

        return buff.toString();
    }

    /**
     * Returns an entry representing an account profile for the dn.
     * 
     * @param schema
     *            the schema object representing this resource
     * @param accountClass
     *            the account class
     * @param accountProfileName
     *            the name of the account profile
     * @return the account profile corresponding to the account profile name
     * @throws IOException
     *             if the reader cannotbe resolved
     * @throws ServiceProfileLoaderException
     *             if another error occurs
     */
    private Entry createAccountProfileEntry(String accountClass, String accountProfileName, Schema schema)
        throws IOException, ServiceProfileLoaderException {
        traceLogger.text(Level.DEBUG_MIN, this, "createAccountProfileEntry",
            "Creating account profile entry for " + accountProfileName);

        String suffix = PropertiesManager.gInstance().getProperty(ENROLE, LDAP_ROOT);
        String tenantId = PropertiesManager.gInstance().getProperty(ENROLE, DEFAULT_TENANT);
        // Account profiles sit in the same ou=serviceProfile container as service profiles, so
        // account and service profile names must differ.
        String dn = ObjectProfile.OBJ_PROFILE_ATTR_NAME + "=" + accountProfileName + "," + "ou=serviceProfile"
        + "," + LdapMapping.ENROLE_ROOT + "," + "ou" + "=" + tenantId + "," + suffix;

        Entry entry = new Entry();
        entry.setDN(dn);
        entry.addObjectClass(TOP);
        entry.addObjectClass("erObjectProfile");
        entry.addObjectClass("erManagedItem");

        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CATEGORY, "Account"));
        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, accountClass));
        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_NAME, accountProfileName));
        // Account profiles always use eruid as the RDN attribute, whatever the schema defines.
        entry.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_RDN, "eruid"));

        // get the ErSearchString if it exists
        javax.naming.directory.Attribute attSearch = null;
        javax.naming.directory.Attribute attXML = null;
        // Looks up any existing account profile at the same DN so its search string and stored XML
        // carry over into the new entry instead of being lost when it is written again.
        Attributes entryAttrs = loaderDAO.lookup(dn);
        if (entryAttrs != null) {
            attSearch = entryAttrs.get(ObjectProfile.OBJ_PROFILE_ATTR_SEARCH);
            attXML = entryAttrs.get(ObjectProfile.ER_XML);
        }
        if (attSearch != null) {
            entry.addAttribute(new Attribute(attSearch));
        }
        if (attXML != null) {
            entry.addAttribute(new Attribute(attXML));
        }

        Vector result = getAttributeMap(schema, "erAccountItem", accountClass, accountProfileName);
        Attribute attribute = new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_MAP);
        attribute.setValues(result);
        entry.addAttribute(attribute);

        return entry;
    }

    /**
     * Constructs the attribute map that maps the erCustomClass to the associated erServiceItem(s). The attribute map
     * is stored in the service or account profile.
     * 
     * @param schema
     *            the schema representing this resource
     * @param className
     *            the name of the erService class
     * @param classDefName
     *            the erCustomClass/objectclass name
     * @param agentName
     *            the name of the profile
     * @return a Vector of Strings representing the attribute map
     */
    private Vector getAttributeMap(Schema schema, String className, String classDefName, String agentName)
        throws ServiceProfileLoaderException {
        Vector result = new Vector();
        FileInputStream fis = null;
        
        try {
            // Always needed to read the "LDAP" schema definition file            
            String dataDirPath = PropertiesManager.gInstance().findDataDir();

            // The folder above the data directory, with /config/ldap/ appended.
            dataDirPath = new File(dataDirPath).getParent();
            dataDirPath = dataDirPath + File.separator + "config" + File.separator + "ldap";

            fis = new FileInputStream(new File(dataDirPath, FILE_ER_SCHEMA_DSML));

            DSMLSAXParser schemaParser = new DSMLSAXParser(fis);
            schemaParser.parse();

            Schema schm = schemaParser.getDirectory().getSchema(); // the file

            Iterator classItor = schm.getClassDefinitions().iterator();
            Vector res = new Vector();
            
            while (classItor.hasNext()) {
                ClassDefinition clssDef = (ClassDefinition) classItor.next();
                // The required and allowed attributes of the base class, taken from er-schema.dsml
                // under config/ldap, form the candidate map (eruid, which a provider names its
                // accounts by, is a required one).
                if (clssDef.getName().equalsIgnoreCase(className)) {
                    res.addAll(clssDef.getRequiredAttributeNames());
                    res.addAll(clssDef.getAllowedAttributeNames());
                }
            }            
            
            Iterator classItor2 = schema.getClassDefinitions().iterator();
            Vector classList = new Vector();
            while (classItor2.hasNext()) {
                ClassDefinition clssDef2 = (ClassDefinition) classItor2.next();
                // Class names compare case-insensitively; if several definitions match, their
                // attribute names are merged.
                if (clssDef2.getName().equalsIgnoreCase(classDefName)) {
                    classList.addAll(clssDef2.getAllowedAttributeNames());
                    classList.addAll(clssDef2.getRequiredAttributeNames());                    
                }
            }            

            Iterator iter = res.iterator();
            while (iter.hasNext()) {
                boolean addThisAttributeMap = true;                
                String str = (String) iter.next();
                // erPassword is left out of the map unless the profile's own class lists it as
                // required or allowed, so profiles without passwords never expose a password
                // mapping. Every other attribute allowed by the ITIM base class is mapped to
                // itself, as in "eruid=eruid".
                if (str.equalsIgnoreCase("erPassword") && !containsIgnoreCase(classList, str)) {
                    addThisAttributeMap = false;
                }
                if (addThisAttributeMap){
                    str = str+"=" + str;
                    result.add(str);
                }
            }
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAttributeMap", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }
        catch (DSMLNamingException saxe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAttributeMap", saxe);
            throw new ServiceProfileLoaderException(saxe.getMessage(), saxe);
        }        
        finally {
            if (fis != null) {
                // Close failures are swallowed so they cannot hide the result or a parse exception
                // already thrown.
                try { fis.close(); }
                catch (Throwable t) {}                
            }
        }        
        return result;
    }

    /**
     * Loads the forms into the template table.
     * 
     * @param serviceClass
     *            the name of the service class
     * @param accountClass
     *            the account class
     * @param serviceFormReader
     *            a reader onto the service form
     * @param accountFormReader
     *            a reader onto account form
     * @throws ServiceProfileLoaderException
     *             if an error condition occurs
     */
    private void createAndLoadFormTemplates(String serviceClass, String accountClass, Reader serviceFormReader,
        Reader accountFormReader) throws ServiceProfileLoaderException {
        try {
            Entry serviceFormEntry = createFormTemplateEntry(serviceClass, serviceFormReader);
            Entry accountFormEntry = createFormTemplateEntry(accountClass, accountFormReader);

            // tenantDN is computed when either form is empty but is never used afterwards.
            String tenantDN = new String();
            // If either of the form entries are null get the tenantDN
            if ((serviceFormEntry == null) || (accountFormEntry == null)) {
                String suffix = PropertiesManager.gInstance().getProperty(ENROLE, LDAP_ROOT);
                String tenantId = PropertiesManager.gInstance().getProperty(ENROLE, DEFAULT_TENANT);
                tenantDN = "ou" + "=" + tenantId + "," + suffix;
            }

            // Add the account form xml template if it's not null
            if (accountFormEntry != null) {
                traceLogger.text(Level.DEBUG_MIN, this, "createFormTemplateEntries",
                    "Inserting form template entry for " + accountClass);
                loaderDAO.insert(accountFormEntry);
            }

            // Add the service form xml template if it's not null
            if (serviceFormEntry != null) {
                traceLogger.text(Level.DEBUG_MIN, this, "createFormTemplateEntries",
                    "Inserting form template entry for " + serviceClass);
                loaderDAO.insert(serviceFormEntry);
            }
        }
        catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAndLoadFormTemplates", ne);
            throw new ServiceProfileLoaderException(ne.getMessage(), ne);
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAndLoadFormTemplates", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Creates a form template entry for the given form name.
     * 
     * @param formName
     *            the filename or form name
     * @param formReader
     *            a reader onto the form xml file
     * @return a form template entry, or null if the form is empty
     * @throws ServiceProfileLoaderException
     *             if an error condition occurs
     */
    private Entry createFormTemplateEntry(String formName, Reader formReader) throws ServiceProfileLoaderException {
        Entry formTemplate = new Entry();
        traceLogger.text(Level.DEBUG_MIN, this, "createFormTemplateEntry", "Creating form template entry for "
            + formName);

        try {
            StringBuffer xmlForm = new StringBuffer();
            BufferedReader reader = new BufferedReader(formReader);
            // Lines are joined without their line breaks, so the stored erxml has no newlines. A
            // form made only of empty lines counts as empty and yields null.
            String line = reader.readLine();
            while (line != null) {
                xmlForm.append(line);
                line = reader.readLine();
            }

            if (xmlForm.length() == 0) {
                formTemplate = null;
            } else {
                String suffix = PropertiesManager.gInstance().getProperty(ENROLE, LDAP_ROOT);
                String tenantId = PropertiesManager.gInstance().getProperty(ENROLE, DEFAULT_TENANT);
                String tenantDN = "ou" + "=" + tenantId + "," + suffix;

                // Form DN example: "erformname=<class>, ou=formTemplates, <enrole root>,
                // ou=<tenant>, <suffix>". The form is named after the object class, not the file.
                String formTemplateDN = "erformname" + "=" + formName + ", " + "ou=formTemplates" + ", "
                + LdapMapping.ENROLE_ROOT + ", " + tenantDN;
                formTemplate.setDN(formTemplateDN);

                // Generate and use a GUID for the erglobalid
                String globalId = Long.toString(GUIDGenerator.gInstance().guid());
                formTemplate.addObjectClass(TOP);
                formTemplate.addObjectClass("erFormTemplate");
                formTemplate.addObjectClass("erManagedItem");
                formTemplate.addAttribute(new Attribute("erformname", formName));
                formTemplate.addAttribute(new Attribute("erparent", tenantDN));
                formTemplate.addAttribute(new Attribute("erglobalid", globalId));
                formTemplate.addAttribute(new Attribute("erxml", xmlForm.toString()));
                formTemplate.addAttribute(new Attribute(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS, formName));

            }
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "createFormTemplateEntry", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        }

        return formTemplate;
    }

    /**
     * Loads the constraint objects into the directory from the schema object. All constraints belong under
     * the <i>ou=constraints, enrole root, suffix</i> subtree.
     * 
     * @param schema
     *            the <code>Schema</code> representing this resource
     * @throws ServiceProfileLoaderException
     *             if an error occurs
     */
    private void loadConstraints(Schema schema) throws ServiceProfileLoaderException {
        traceLogger.text(Level.DEBUG_MIN, this, "loadConstraints", "Loading constraints");

        // get the schema definitions to create constraint entries
        Vector entries = new Vector();
        try {

            // get the enrole root
            String rootDN = PropertiesManager.gInstance().getProperty(ENROLE, SERVER_ROOT);

            Iterator it = schema.getAttributeTypeDefinitions().iterator();
            while (it.hasNext()) {
                AttributeTypeDefinition atd = (AttributeTypeDefinition) it.next();
                // The DN uses the attribute OID as RDN value, e.g. "eroid=1.2.3, ou=constraints,
                // <enrole root>, <ldap root>". Unlike the profile DNs, it carries no tenant ou.
                String dn = EROID + "=" + atd.getOid() + ", " + OU_CONSTRAINTS + ", "
                + LdapMapping.ENROLE_ROOT + ", " + rootDN;
                Entry constraint;

                // determine if the constraints should be created for this attribute
                if (atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.6") // bit string
                    || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.7") // boolean
                    || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.24") // time
                    || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.41") // postal_address
                    || atd.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.23") // fax
                    || (atd.getCodeSet() != null && atd.getCodeSet().length() > 0)
                    || atd.getEnumProperties().size() > 0) {
                    constraint = createConstraint(atd);
                    constraint.setDN(dn);
                    entries.addElement(constraint);

                } else /* create the entry with no constraint */{

                    constraint = new Entry(); // create with no properties
                    constraint.setDN(dn);

                    // add to the collection
                    entries.addElement(constraint);
                }
            }

            // insert the entries
            loaderDAO.insert(entries);
        }
        catch (NamingException nex) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadConstraints", nex);
            throw new ServiceProfileLoaderException(nex.getMessage(), nex);
        }
        catch (IOException ioex) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadConstraints", ioex);
            throw new ServiceProfileLoaderException(ioex.getMessage(), ioex);
        }
    }

    /**
     * Creates a constraint object.
     * 
     * @param attributeDef
     *            the schema attribute type definition of the constraint object
     * @return constraint the constraint object
     */
    private Entry createConstraint(AttributeTypeDefinition attributeDef) {
        String erOID, erType, attrName, codeSet;
        Properties props;

        // get the property values
        erOID = attributeDef.getOid();
        erType = attributeDef.getSyntax();
        attrName = attributeDef.getName();
        codeSet = attributeDef.getCodeSet();
        props = attributeDef.getEnumProperties();

        // create the entry
        Entry constraint = new Entry();

        constraint.addObjectClass(TOP);
        constraint.addObjectClass("erattributeconstraint");

        constraint.addAttribute(new Attribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_OID, erOID));
        constraint.addAttribute(new Attribute(AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_TYPE, erType));

        String name = AttributeConstraint.ATTRIBUTE_CONSTRAINT_ATTR_CUSTOM_CONSTRAINT;
        if (codeSet != null && codeSet.length() > 0) {
            constraint.addAttribute(new Attribute(name, codeSet));
        }

        if (props != null && props.size() > 0) {
            Enumeration enumeration = props.keys();
            Vector result = new Vector();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                // Each enum pair becomes one value of the form "enum$<key>$<value>", e.g. key 1
                // with value Red gives "enum$1$Red". A code set and enum values share the same
                // custom-constraint attribute name, so they are added as two attributes of one
                // name.
                String str = ENUM + key + DOLLAR + props.getProperty(key);
                result.add(str);
            }
            Attribute attribute = new Attribute(name);
            attribute.setValues(result);
            constraint.addAttribute(attribute);
        }

        constraint.addAttribute(new Attribute(CN, attrName));

        return constraint;
    }

    /**
     * Returns the <code>DirContext</code> of the target ITIM directory.
     * 
     * @return the <code>DirContext</code> of the target ITIM directory.
     */
    private DirContext getDirContext() throws ServiceProfileLoaderException {
        traceLogger.text(Level.DEBUG_MIN, this, "getDirContext", "Creating InitialDirContext");

        InitialDirContext dirContext = null;
        try {
            // use the LDAP configuration to create the dir context
            Hashtable env = (Hashtable) LdapConfig.getEnvironment();
            // Each call opens a new context from the current LDAP configuration and binds a new
            // DAO to it. Loads on one instance are therefore not safe to interleave.
            dirContext = new InitialDirContext(env);
        }
        catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getDirContext", ne);
            throw new ServiceProfileLoaderException(ne.getMessage(), ne);
        }

        loaderDAO = new ServiceProfileLoaderDAO(dirContext); // create the DAO

        return dirContext;
    }

    private void loadCustomLabels(String profileName, Reader customLabelsReader, Locale locale) throws ServiceProfileLoaderException
    {
        String localeName = "default";

        if (locale != null) {
            localeName = locale.toString();
        }

        // locale.toString() is called here even when locale is null, while localeName above allows
        // for null. findResourceBundleLocale never returns null for a non-null file name, so
        // callers pass a non-null locale.
        traceLogger.text(Level.DEBUG_MIN, this, "loadCustomLabels", "Parsing CustomLabels.properties: " + locale.toString());
        Properties properties = new Properties();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int character = customLabelsReader.read();
                if (character == -1) {
                    // parse the collected bytes as a property bundle
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // An empty label file still reaches updateMessages, with an empty Properties
                    // set for this locale and profile.
                    if ( byteArray != null && byteArray.length > 0) {
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                                byteArray);
                        PropertyResourceBundle propertyResourceBundle = new PropertyResourceBundle(
                                byteArrayInputStream);
                        Enumeration keys = propertyResourceBundle.getKeys();
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            // Empty keys are dropped so no message row is written under an empty
                            // key.
                            if (key != null && key.length() > 0) {
                                String label = propertyResourceBundle.getString(key);
                                properties.put(key, label);
                            }
                        }
                    }

                    traceLogger.text(Level.DEBUG_MIN, this, "loadCustomLabels", "Loading labels in I18NMessages table: " + profileName);
                    I18NDatabaseUpdater messageDBUpdater = new I18NDatabaseUpdater(CUSTOM_LABELS);
                    // The connection factory is registered before every update, so the updater can
                    // open its database connection however this method is reached.
                    DBConnectionFactory
                            .registerFactory(new DBDriverManagerConnectionFactory().getClass());
                    messageDBUpdater.updateMessages(properties, locale, profileName);
                    break;
                }
                byteArrayOutputStream.write(character);
            }
        } catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadCustomLabels", ioe);
            throw new ServiceProfileLoaderException(ioe.getMessage(), ioe);
        } catch (MissingResourceException mre) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadCustomLabels", mre);
            throw new ServiceProfileLoaderException(mre.getMessage(), mre);
        } catch (NoSuchElementException nsee) {
            traceLogger.exception(Level.DEBUG_MIN, this, "loadCustomLabels", nsee);
            throw new ServiceProfileLoaderException(nsee.getMessage(), nsee);
        } catch (SQLException sqlEx){
            traceLogger.exception(Level.DEBUG_MIN, this, "loadCustomLabels", sqlEx);
            throw new ServiceProfileLoaderException(sqlEx.getMessage(), sqlEx);
        }
    }


    private boolean containsIgnoreCase(Collection collection, String value) {
        // Case-insensitive membership test; a null collection or value counts as absent.
        if (collection == null || value == null) {
            return false;
        } else {
            for (Iterator iter = collection.iterator(); iter.hasNext();) {
                String member = (String) iter.next();
                if (member.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }


    class CmdLineParser {
        public static final String CMD_PROFILE = "-profile";

        public static final String CMD_FORMAT_JAR = "-jar";

        public static final String CMD_NO_REPLACE = "-noreplace";

        public static final String CMD_LANG_PACK = "-languagepack";

        public static final String CMD_LOCALE = "-locale";

        private String[] cmdLine;

        /**
         * Initial capacity only; more than three commands may be stored.
         */
        private Map commands = new HashMap(3);

        /**
         * An empty or null command line prints usage and then still calls parse. Parse errors
         * print usage instead of propagating, so main goes on with whatever commands were
         * collected, possibly none.
         */
        public CmdLineParser(String[] cmdLine) throws ServiceProfileLoaderException {
            // no arguments given: show the usage
            if (cmdLine == null || cmdLine.length == 0) {
                System.out.println(getUsage());
            }
            try {
                this.cmdLine = cmdLine;
                parse();
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                System.out.println(getUsage());
            }
            catch (Exception ex) {
                System.out.println(getUsage());
            }
        }

        private void parse() {

            traceLogger.text(Level.DEBUG_MIN, this, "parse", "Parsing command line arguments");
            String arg;
            for (int i = 0; i < cmdLine.length; i++) {
                arg = cmdLine[i];

                // determine which argument to parse next
                if (arg.equals(CMD_NO_REPLACE)) {
                    commands.put(CMD_NO_REPLACE, CMD_NO_REPLACE);
                } else {
                    // Every argument other than -noreplace consumes the next token as its value.
                    // An unknown flag silently eats its value, and a trailing flag raises
                    // ArrayIndexOutOfBoundsException, which the constructor turns into the usage
                    // text.
                    String argValue = cmdLine[++i];
                    // set the value
                    if (arg.equals(CMD_PROFILE))
                        commands.put(ServiceProfileLoader.PROFILE_NAME, argValue);

                    if (arg.equals(CMD_FORMAT_JAR))
                        commands.put(CMD_FORMAT_JAR, argValue);

                    // -languagepack takes the profile jar or directory path as its value and also
                    // sets the language-pack marker; it shares the -jar key, so whichever of the
                    // two appears last wins.
                    if (arg.equals(CMD_LANG_PACK)) {
                        commands.put(CMD_LANG_PACK, CMD_LANG_PACK);
                        commands.put(CMD_FORMAT_JAR, argValue);
                    }
                    
                    if (arg.equals(CMD_LOCALE)) {
                        commands.put(CMD_LOCALE, argValue);
                    }
                }
            }
        }

        public Map getCommands() {
            return commands;
        }

        public String getUsage() {
            StringBuffer usage = new StringBuffer();

            try {
                String dataDir = PropertiesManager.gInstance().findDataDir();
                char next;
                // Same five-character trim as in getAttributeMap: the usage file is looked up
                // under the install home, not the data directory.
                String homeDir = dataDir.substring(0, dataDir.length() - 5);
                File file = new File(homeDir + BIN_WIN_DIR + "/config_remote_usage.txt");
                FileInputStream inStream = new FileInputStream(file);
                // Bytes are widened straight to chars, so the usage file is treated as single-byte
                // text. A missing file yields an empty usage string after the trace entry, and the
                // stream is not closed here.
                while (true) {
                    int inVal = inStream.read();
                    if (inVal != -1) {
                        // Convert the read in value to a character
                        next = (char) inVal;
                    } else
                        break;
                    usage.append(next);
                }
            }
            catch (IOException ioe) {
                traceLogger.exception(Level.DEBUG_MIN, this, "getUsage", ioe);
            }

            return usage.toString();
        }
    }
    
    private Locale findResourceBundleLocale(String customLableFileName){
        StringTokenizer st = new StringTokenizer(customLableFileName, ".");
        String className = "";
        if (st.hasMoreTokens()) {
            className = st.nextToken();
        }
        // Takes the part before the first dot and splits it on "_":
        // "CustomLabels_fr_CA.properties" gives ["CustomLabels", "fr", "CA"], i.e. French Canada.
        // A name with no "_" gives one element and falls back to English.
        String[] splitName = className.split("_");
        if (splitName == null) {
            return null;
        }
        switch(splitName.length) {
        // split never returns an empty array for an empty string, and it never returns null, so
        // these branches only guard; both resolve to English.
        case 0:
            // drop through to use the default 'ENGLISH' locale.
        case 1:
            return Locale.ENGLISH;
        case 2:
            return new Locale(splitName[1]);
        case 3:
            return new Locale(splitName[1], splitName[2]);
        case 4:
            return new Locale(splitName[1], splitName[2], splitName[3]);
           
        default:
            // Names with more than four "_" parts keep only the first three after the base name,
            // so "CustomLabels_en_US_X_Y" gives language en, country US, variant X.
            return new Locale(splitName[1], splitName[2], splitName[3]);
        }
    }
}
