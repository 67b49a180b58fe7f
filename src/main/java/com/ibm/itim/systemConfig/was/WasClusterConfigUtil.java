/*
 * Builds and applies WebSphere cluster configuration in two ways. The command-line entry reads
 * settings from system properties and the enrole.database properties and looks up node names and
 * the admin node in the admin database over JDBC. It then fills placeholder tags in XML templates
 * under itimHome/config/was, grafts one per-node fragment per node into the parsed template,
 * writes the result with a DOCTYPE line, and runs a platform import script on it. The public
 * per-feature methods instead copy a Properties object into shared static fields through
 * setNameValues and launch wsadmin with a jacl script and positional arguments through
 * WasConfigUtil, returning its code; those fields hold whichever call set them last.
 */
package com.ibm.itim.systemConfig.was;

import com.ibm.dom.wrappers.DOMElement;
import com.ibm.dom.wrappers.DOMParser;
import com.ibm.dom.wrappers.DOMSerializer;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.systemConfig.Config;
import com.ibm.itim.systemConfig.TextFileManipulator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Every field and method is static, so the class is used without instances; main drives the
 * XML-import path, and the per-feature methods further down drive the wsadmin path.
 */
public class WasClusterConfigUtil {
	/**
	 * DOCTYPE text inserted before the root element of each generated file; the $...$ tokens are
	 * written out as they stand, because nothing in this class replaces them.
	 */
	private static final String DOC_TYPE = "<!DOCTYPE websphere-sa-config SYSTEM \"file:///$XMLConfigDTDLocation$$dsep$xmlconfig.dtd\" >";

	/**
	 * Root tag passed to the parser and also searched for as the literal "<websphere-sa-config>"
	 * when DOC_TYPE is placed; a root tag that carries attributes would not match that search.
	 */
	public static final String ROOT_ELEMENT_TAG = "websphere-sa-config";

	/**
	 * Category string handed to DOMParser.parse on every template parse in getSAConfiguration.
	 */
	private static String configElementCategory = "com.ibm.itim.systemConfig.was";

	// environment property names
	public static String DEFAULT_ADMIN_DB_NAME = "was40"; //$NON-NLS-1$

	/**
	 * Fallback used by main when the DB_ADMIN_ID property is missing or empty;
	 * DEFAULT_ADMIN_DB_NAME above plays the same role for ADMIN_DB_NAME.
	 */
	public static String DEFAULT_DB_ADMIN_ID = "db2admin"; //$NON-NLS-1$

	/**
	 * Fallback used by main when the DB_ADMIN_PASSWORD property is missing or empty.
	 */
	public static String DEFAULT_DB_ADMIN_PASSWORD = "db2admin"; //$NON-NLS-1$

	/**
	 * Names of the -D system properties that main reads with System.getProperty; the constants
	 * below through DB_ADMIN_PASSWORD are looked up the same way.
	 */
	public static String JMS_PACK_HOME = "JMS_PACK_HOME"; //$NON-NLS-1$

	public static String ITIM_HOME = "ITIM_HOME"; //$NON-NLS-1$

	public static String WAS_HOME = "WAS_HOME"; //$NON-NLS-1$

	public static String SERVER_GROUP_NAME = "SERVER_GROUP_NAME"; //$NON-NLS-1$

	public static String DB2_HOME = "DB2_HOME"; //$NON-NLS-1$

	/**
	 * DB_NAME, DB_USER_ID and DB_PASSWORD fall back to the enrole.database property group when
	 * they are missing or empty.
	 */
	public static String DB_NAME = "DB_NAME"; //$NON-NLS-1$

	public static String DB_USER_ID = "DB_USER_ID"; //$NON-NLS-1$

	public static String DB_PASSWORD = "DB_PASSWORD"; //$NON-NLS-1$

	/**
	 * ADMIN_DB_NAME names the database that getNodes and getAdminNode query through a jdbc:db2:
	 * URL.
	 */
	public static String ADMIN_DB_NAME = "ADMIN_DB_NAME"; //$NON-NLS-1$

	public static String DB_ADMIN_ID = "DB_ADMIN_ID"; //$NON-NLS-1$

	public static String DB_ADMIN_PASSWORD = "DB_ADMIN_PASSWORD"; //$NON-NLS-1$

	/**
	 * Placeholder tokens searched for in template text and replaced by TextFileManipulator.replace
	 * before parsing; a template must contain each one verbatim, percent signs included, for it to
	 * be filled.
	 */
	public static String TAG_SERVER_GROUP_NAME = "%SERVER_GROUP_NAME%"; //$NON-NLS-1$

	/**
	 * Replaced by the name that addACloneToNode builds as group_node_1, which is also the name it
	 * later looks the clone up by.
	 */
	public static String TAG_CLONE_NAME = "%CLONE_NAME%"; //$NON-NLS-1$

	public static String TAG_NODE_NAME = "%NODE_NAME%"; //$NON-NLS-1$

	public static String TAG_DB_USER_ID = "%DB_USER_ID%"; //$NON-NLS-1$

	public static String TAG_DB_PASSWORD = "%DB_PASSWORD%"; //$NON-NLS-1$

	public static String TAG_DB_ADMIN_ID = "%DB_ADMIN_ID%"; //$NON-NLS-1$

	public static String TAG_DB_ADMIN_PASSWORD = "%DB_ADMIN_PASSWORD%"; //$NON-NLS-1$

	public static String TAG_DB_NAME = "%DB_NAME%"; //$NON-NLS-1$

	/**
	 * Filled in addEarInstallInfoToNode with wasHome/installedApps/enrole.ear.
	 */
	public static String TAG_EAR_INSTALL_DIR = "%EAR_INSTALL_DIR%"; //$NON-NLS-1$

	/**
	 * Filled in createEar with wasHome/installableApps/enrole_deploy.ear.
	 */
	public static String TAG_INSTALLABLE_EAR_FILE = "%INSTALLABLE_EAR_FILE%"; //$NON-NLS-1$

	/**
	 * Replaced with the node name that getAdminNode returned.
	 */
	public static String TAG_ADMIN_NODE = "%ADMIN_NODE%"; //$NON-NLS-1$

	public static String TAG_WAS_LOG_DIR = "%WAS_LOG_DIR%"; //$NON-NLS-1$

	/**
	 * Replaced with jmsHome/lib/, including the trailing separator.
	 */
	public static String TAG_JMS_LIB_DIR = "%JMS_LIB_DIR%"; //$NON-NLS-1$

	public static String TAG_ITIM_DATA_DIR = "%ITIM_DATA_DIR%"; //$NON-NLS-1$

	/**
	 * Replaced with db2Home/java12/ in both the data-source template and the per-node install-info
	 * template.
	 */
	public static String TAG_DB2_JAVA_DIR = "%DB2_JAVA_DIR%"; //$NON-NLS-1$

	/**
	 * Template files read from itimHome/config/was; each holds a complete websphere-sa-config
	 * document containing the tags above.
	 */
	private static String SERVER_GROUP_CONFIG_TEMPLATE = "itim_servergroup_temp.xml"; //$NON-NLS-1$

	private static String CLONE_CONFIG_TEMPLATE = "itim_clone_temp.xml"; //$NON-NLS-1$

	private static String DATA_SOURCE_CONFIG_TEMPLATE = "itim_datasource_temp.xml"; //$NON-NLS-1$

	private static String JDBC_INSTALL_INFO_CONFIG_TEMPLATE = "itim_jdbc_install_info_temp.xml"; //$NON-NLS-1$

	private static String EAR_INSTALL_TEMPLATE = "itim_ear_install_temp.xml"; //$NON-NLS-1$
    
	private static String EAR_INSTALL_INFO_TEMPLATE = "itim_ear_install_info_temp.xml"; //$NON-NLS-1$

	/**
	 * Output files written next to the templates and then handed to importConfigXml; EAR_STOP_XML
	 * and EAR_DELETE_XML are not written by this class, and unInstallEar only passes their paths
	 * to the import script.
	 */
	private static String SERVER_GROUP_CONFIG_XML = "itim_servergroup.xml"; //$NON-NLS-1$

	private static String DATA_SOURCE_CONFIG_XML = "itim_datasource.xml"; //$NON-NLS-1$
    
	private static String EAR_INSTALL_XML = "itim_ear_install.xml"; //$NON-NLS-1$
    
	private static String EAR_STOP_XML = "itim_ear_stop.xml"; //$NON-NLS-1$
    
	private static String EAR_DELETE_XML = "itim_ear_delete.xml"; //$NON-NLS-1$

	/**
	 * Attribute that getChild compares in order to pick a child element by name.
	 */
	private static String NAME_ATTR = "name"; //$NON-NLS-1$

	/**
	 * Element names looked up in parsed templates: server-group and clone are matched by name, and
	 * jdbc-driver elements receive the per-node install-info.
	 */
	private static String SERVER_GROUP_ELEMENT = "server-group"; //$NON-NLS-1$

	private static String CLONE_ELEMENT = "clone"; //$NON-NLS-1$

	private static String JDBC_DRIVER_ELEMENT = "jdbc-driver"; //$NON-NLS-1$

	private static String DATA_SOURCE_ELEMENT = "data-source"; //$NON-NLS-1$
    
	/**
	 * install-info is the per-node element taken from the jdbc install-info template, and
	 * enterprise-app-install-info is its EAR counterpart.
	 */
	private static String INSTALL_INFO_ELEMENT = "install-info"; //$NON-NLS-1$
    
	private static String ENTERPRISE_APPLICATION_ELEMENT = "enterprise-application"; //$NON-NLS-1$

	private static String EAR_INSTALL_INFO_ELEMENT = "enterprise-app-install-info"; //$NON-NLS-1$

	private static final String CONST_STRING_LINE_SEPARATOR = "line.separator";
    /**
     * Read once at class load and appended after DOC_TYPE, so the declaration ends up on its own
     * line.
     */
    private static String lineSeparator = System.getProperty(CONST_STRING_LINE_SEPARATOR);

	/**
	 * ENROLE_DB_CONFIG is the property group main requests from PropertiesManager when database
	 * settings are not given as system properties.
	 */
	public static final String ENROLE_CONFIG = "enrole"; //$NON-NLS-1$

	public static final String ENROLE_DB_CONFIG = "enrole.database"; //$NON-NLS-1$

	/**
	 * Name attribute of the enterprise-application element that createEar and
	 * addEarInstallInfoToNode look up.
	 */
	private static final String APPLICATION_NAME = "enrole"; //$NON-NLS-1$

	private static final String APPLICATION_EAR_FILE = "enrole.ear"; //$NON-NLS-1$

	private static final String APPLICATION_INSTALLABLE_EAR_FILE = "enrole_deploy.ear"; //$NON-NLS-1$

	/**
	 * Values of args[0] and args[1] recognised by main, compared without regard to case.
	 */
	private static final String CREATE = "CREATE"; //$NON-NLS-1$

	private static final String SERVER_GROUP = "SERVER_GROUP"; //$NON-NLS-1$

	private static final String DATA_SOURCE = "DATA_SOURCE"; //$NON-NLS-1$

	private static final String EAR = "EAR"; //$NON-NLS-1$

	// NLS messages
	private static final String ENROLE_DATABASE_PROPERTIES_NOT_FOUND = "WasClusterConfigUtil.ENROLE_DATABASE_PROPERTIES_NOT_FOUND"; //$NON-NLS-1$    

	/**
	 * Message keys resolved through Config for dialogs; each FINISH_ key takes the import log path
	 * as its single argument.
	 */
	private static final String FINISH_DATA_SOURCE_CREATION_CHECK_LOG = "WasClusterConfigUtil.FINISH_DATA_SOURCE_CREATION_CHECK_LOG"; //$NON-NLS-1$

	private static final String FINISH_SERVER_GROUP_CREATION_CHECK_LOG = "WasClusterConfigUtil.FINISH_SERVER_GROUP_CREATION_CHECK_LOG"; //$NON-NLS-1$

	private static final String FINISH_DEPLOY_ENROLEEAR_CHECK_LOG = "WasClusterConfigUtil.FINISH_DEPLOY_ENROLEEAR_CHECK_LOG"; //$NON-NLS-1$

	private static final String INVALID_SERVER_GROUP_TEMPLATE = "WasClusterConfigUtil.INVALID_SERVER_GROUP_TEMPLATE"; //$NON-NLS-1$

	private static final String INVALID_SERVER_GROUP_TEMPLATE_PARSING_ERROR = "WasClusterConfigUtil.INVALID_SERVER_GROUP_TEMPLATE_PARSING_ERROR"; //$NON-NLS-1$

	private static final String INVALID_EAR_TEMPLATE = "WasClusterConfigUtil.INVALID_EAR_TEMPLATE"; //$NON-NLS-1$

	private static final String INVALID_EAR_TEMPLATE_PARSING_ERROR = "WasClusterConfigUtil.INVALID_EAR_TEMPLATE_PARSING_ERROR"; //$NON-NLS-1$
    
	private static final String INVALID_DATA_SOURCE_TEMPLATE = "WasClusterConfigUtil.INVALID_DATA_SOURCE_TEMPLATE"; //$NON-NLS-1$

	private static final String INVALID_CLONE_TEMPLATE = "WasClusterConfigUtil.INVALID_CLONE_TEMPLATE"; //$NON-NLS-1$
    
	private static final String INVALID_EAR_INSTALL_INFO_TEMPLATE = "WasClusterConfigUtil.INVALID_EAR_INSTALL_INFO_TEMPLATE"; //$NON-NLS-1$

	/**
	 * Takes the XML file and the admin node as arguments when a Windows import process exits with
	 * a non-zero status.
	 */
	private static final String PROCESS_WAIT_IMPORTING = "WasClusterConfigUtil.PROCESS_WAIT_IMPORTING"; //$NON-NLS-1$

	// Label messages
	private static final String MESSAGE_TITLE = "MESSAGE_TITLE"; //$NON-NLS-1$

	/**
	 * Label keys whose message is placed in front of the exception text in the
	 * importConfigXmlOnWin dialogs.
	 */
	private static final String SECURITY_EXCEPTION = "SECURITY_EXCEPTION"; //$NON-NLS-1$

	private static final String IO_EXCEPTION = "IO_EXCEPTION"; //$NON-NLS-1$

	private static final String EXCEPTION = "EXCEPTION"; //$NON-NLS-1$

    static final String CONST_STRING_OS_ARCH = "os.arch";
    static final String CONST_STRING_SPARC = "sparc";
    static final String CONST_STRING_X86 = "x86";
    private static String strOsArch = System.getProperty(CONST_STRING_OS_ARCH);

    /**
     * Path of the wsadmin script relative to a WebSphere home, starting with a separator; the
     * per-feature methods put wasHome and one more separator in front of it.
     */
    public static String wsadmin_cmd = null;
    static {
        // The operating system name chooses between the batch script and the shell script once, at
        // class load.
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin_cmd = new StringBuffer().append(File.separator).append(
                    "bin").append(File.separator).append("wsadmin.bat")
                    .toString();
        } else {
            // On Unix this yields "/bin/wsadmin.sh"; with wasHome "/opt/was" the methods below
            // build "/opt/was//bin/wsadmin.sh".
            wsadmin_cmd = new StringBuffer().append(File.separator).append(
                    "bin").append(File.separator).append("wsadmin.sh")
                    .toString();
        }
    }
     
    /**
     * Shared state for the wsadmin methods, overwritten by every setNameValues call; each public
     * wsadmin method calls it first. main declares its own locals named itimHome and wasHome, so
     * it never reads or writes these fields.
     */
    static String wasHome = "";
    static String itimHome = "";
    static String serverName = "";
    static String wasUserid = "";
    static String wasPassword = "";
    static String soapPort = "";
    static String connType = "";
    static String hostname = "";
    static String ipaddr = "";
    static String clusterName = "";
    
    /**
     * Only stopJMSServers and startJMSServers use this; every other wsadmin call goes through
     * WasConfigUtil.exec instead.
     */
    public static final int TIMEOUT_TIME = 600; // timeout passed to WasConfigUtil.execTimeout
    
	/**
	 * Exactly two arguments are required; with any other count main prints the usage line and ends
	 * the JVM with status -1 before any property is read.
	 */
	public static void main(String[] args) {
		// args[0] -- action: CREATE
		// args[1] -- component: SERVER_GROUP | DATA_SOURCE | EAR
		if (args.length != 2) {
			System.out.println("Usage: com.ibm.itim.systemConfig.was.WasClusterConfigUtil -D.... action component\n"); //$NON-NLS-1$
			
			System.exit(-1);
		}
		// Each branch below compares these with equalsIgnoreCase, so "create data_source" selects
		// the data-source branch just as "CREATE DATA_SOURCE" does.
		String action = args[0];
		String component = args[1];
		// Configuration arrives as -D system properties; unset ones come back null and are either
		// defaulted below or passed on as null.
		String itimHome = System.getProperty(ITIM_HOME);
		String wasHome = System.getProperty(WAS_HOME);
		String serverGroupName = System.getProperty(SERVER_GROUP_NAME);
		String jmsHome = System.getProperty(JMS_PACK_HOME);
		String db2Home = System.getProperty(DB2_HOME);
		String dbName = System.getProperty(DB_NAME);
		String dbUser = System.getProperty(DB_USER_ID);
		String dbPassword = System.getProperty(DB_PASSWORD);
		String adminDBName = System.getProperty(ADMIN_DB_NAME);
		String dbAdminUser = System.getProperty(DB_ADMIN_ID);
		String dbAdminPassword = System.getProperty(DB_ADMIN_PASSWORD);
		// An empty value counts the same as a missing one, so -DADMIN_DB_NAME= with nothing after
		// it still selects the default.
		if (adminDBName == null || adminDBName.length() == 0)
			adminDBName = DEFAULT_ADMIN_DB_NAME;
		if (dbAdminUser == null || dbAdminUser.length() == 0)
			dbAdminUser = DEFAULT_DB_ADMIN_ID;
		if (dbAdminPassword == null || dbAdminPassword.length() == 0) 
			dbAdminPassword = DEFAULT_DB_ADMIN_PASSWORD;
		// The database name, user and password fall back to enrole.database only when not given;
		// if PropertiesManager throws IOException, a dialog is shown and processing continues with
		// whatever values were already set.
		try {
			if (dbName == null || dbName.length() == 0)
				dbName = PropertiesManager.gInstance().getProperty(ENROLE_DB_CONFIG, "database.db.server"); //$NON-NLS-1$
			if (dbUser == null || dbUser.length() == 0)
				dbUser = PropertiesManager.gInstance().getProperty(ENROLE_DB_CONFIG, "database.db.user"); //$NON-NLS-1$
			if (dbPassword == null || dbPassword.length() == 0)
				dbPassword = PropertiesManager.gInstance().getProperty(ENROLE_DB_CONFIG, "database.db.password"); //$NON-NLS-1$
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, Config.getErrorMessage(ENROLE_DATABASE_PROPERTIES_NOT_FOUND),
					Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
		}
		// The node list and the admin node are fetched on every run, before any component is
		// chosen, so the admin database is queried twice; on failure each helper shows a dialog
		// and returns what it had, an empty or partial list or an empty string.
		Collection nodes = getNodes(adminDBName, dbAdminUser, dbAdminPassword);
		String adminNode = getAdminNode(adminDBName, dbAdminUser, dbAdminPassword);
		// Example: wasHome /opt/was on Unix gives /opt/was/logs/cfgXmlImport.log; the path only
		// appears in the completion dialogs, and nothing here reads or checks it.
		String logFile = new StringBuffer().append(wasHome).append(File.separator).append("logs").append(File.separator)
			.append("cfgXmlImport.log").toString();
		
		// create datasource for each node
		if (action.equalsIgnoreCase(CREATE) && component.equalsIgnoreCase(DATA_SOURCE)) {
			// create itim_datasource.xml and importConfigXML
			createDataSource(itimHome, wasHome, db2Home, dbName, dbAdminUser, dbAdminPassword, dbUser, dbPassword, nodes, adminNode);
			// The completion dialog is shown after the create method returns, whatever the import
			// result, because the create methods return nothing.
			JOptionPane.showMessageDialog(null, Config.getMessage(FINISH_DATA_SOURCE_CREATION_CHECK_LOG,
					new String[] { logFile }), Config.getLabel(MESSAGE_TITLE),
					JOptionPane.INFORMATION_MESSAGE);
		}
		
		// create clone for each node
		if (action.equalsIgnoreCase(CREATE) && component.equalsIgnoreCase(SERVER_GROUP)) {
			// create itim_servergroup.xml and importConfigXML
			createServerGroup(itimHome, wasHome, jmsHome, serverGroupName, adminDBName, dbAdminUser, dbAdminPassword, nodes, adminNode);
			// The server group is built from the same node list and admin node as the data-source
			// branch, with serverGroupName from SERVER_GROUP_NAME.
			JOptionPane.showMessageDialog(null, Config.getMessage(FINISH_SERVER_GROUP_CREATION_CHECK_LOG,
					new String[] { logFile }), Config.getLabel(MESSAGE_TITLE),
					JOptionPane.INFORMATION_MESSAGE);
		}
		
		// install enrole.ear on each node
		if (action.equalsIgnoreCase(CREATE) && component.equalsIgnoreCase(EAR)) {
			// create itim_ear_install.xml and importConfigXML
			createEar(itimHome, wasHome, serverGroupName, nodes, adminNode);
			// The EAR branch passes only the homes, the group name, the nodes and the admin node;
			// the database settings resolved above are not used for it.
			JOptionPane.showMessageDialog(null, Config.getMessage(FINISH_DEPLOY_ENROLEEAR_CHECK_LOG,
					new String[] { logFile }), Config.getLabel(MESSAGE_TITLE),
					JOptionPane.INFORMATION_MESSAGE);
		}
		
		// Exits with status 0 whatever happened, which also stops the JVM from being held open by
		// the AWT threads that the dialogs started.
		System.exit(0);
	}
    
	/**
     * Create a server-group.
     * @param itimHome
     * @param wasHome
     * @param jmsHome
     * @param serverGroupName
     */
    public static void createServerGroup(String itimHome, String wasHome, String jmsHome,
    		String serverGroupName, String adminDBName, String dbAdminUser, String dbAdminPassword, Collection nodes, String adminNode) {
		// Steps run in a fixed order: fill the group-level tags in the server-group template,
		// parse it, append one clone per node, serialize to itim_servergroup.xml, insert the
		// DOCTYPE as text, rewrite the file, then import it through the admin node. The node name
		// and log directory tags are not filled here; addACloneToNode fills them per clone.
		System.out.println("Create Server group."); //$NON-NLS-1$
		
		String serverGroupConfTemplate = new StringBuffer().append(itimHome).append(File.separator).append("config")
		    .append(File.separator).append("was").append(File.separator).append(SERVER_GROUP_CONFIG_TEMPLATE).toString();
		String serverGroupConfXML = new StringBuffer().append(itimHome).append(File.separator).append("config")
	    	.append(File.separator).append("was").append(File.separator).append(SERVER_GROUP_CONFIG_XML).toString();
		
    	// The whole template is held as one string so every tag can be replaced before anything is
    	// parsed.
    	String xmlString = TextFileManipulator.readDataFileIntoString(serverGroupConfTemplate);
        if (xmlString == null || xmlString.length() == 0) {
        	JOptionPane.showMessageDialog(
        			null,
        			Config.getErrorMessage ( INVALID_SERVER_GROUP_TEMPLATE ),
        			Config.getLabel ( MESSAGE_TITLE ),
        			JOptionPane.INFORMATION_MESSAGE);
        }
        
        // The server-group name placed here must equal the name getChild searches for below, since
        // the template's name attribute is expected to carry the same tag.
        xmlString = TextFileManipulator.replace(xmlString, TAG_SERVER_GROUP_NAME, serverGroupName);  
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_ADMIN_ID, dbAdminUser);
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_ADMIN_PASSWORD, dbAdminPassword); 
        // Example: jmsHome /opt/mqjms gives /opt/mqjms/lib/ with a trailing separator, while
        // TAG_ITIM_DATA_DIR gets itimHome/data with none.
        xmlString = TextFileManipulator.replace(xmlString, TAG_JMS_LIB_DIR, new StringBuffer().append(jmsHome).append(File.separator).append("lib").append(File.separator).toString()); //$NON-NLS-1$
        xmlString = TextFileManipulator.replace(xmlString, TAG_ITIM_DATA_DIR, new StringBuffer().append(itimHome).append(File.separator).append("data").toString()); //$NON-NLS-1$
        
        // getSAConfiguration reports a parse problem by returning null rather than throwing, and
        // the else branch below handles that case.
        DOMElement serverGroupConfig = getSAConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        if (serverGroupConfig != null) {
        	// The clones are attached to the server-group element whose name attribute equals
        	// serverGroupName.
        	DOMElement serverGroupElem = getChild(serverGroupConfig, SERVER_GROUP_ELEMENT, serverGroupName);
        	Iterator ite = nodes.iterator();
    		while (ite.hasNext()) {
    			String nodeName = (String)ite.next();
    			// Each call reads and parses the clone template again, so n nodes mean n reads and
    			// n clone elements, one named group_node_1 per node.
    			DOMElement clone = addACloneToNode(itimHome, wasHome, jmsHome, serverGroupName, nodeName, dbAdminUser, dbAdminPassword);     			
    			serverGroupElem.appendChild(clone);
    		}
        } else {
        	JOptionPane.showMessageDialog(null,
        			Config.getErrorMessage(INVALID_SERVER_GROUP_TEMPLATE_PARSING_ERROR),
        			Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }
        //save the serverGroupConfig as itim_servergroup.xml    
        System.out.println("Saving itim_servergroup.xml."); //$NON-NLS-1$
        // The serializer writes the DOM to the output path first; the file is then read back so
        // the DOCTYPE can be inserted as text.
        DOMSerializer serializer = new DOMSerializer();
        serializer.serialize(serverGroupConfig, serverGroupConfXML);
                
        // add the document type declaration before the root element
        xmlString = TextFileManipulator.readDataFileIntoString(serverGroupConfXML);
        // Only the exact opening tag without attributes matches; if it is absent, idx is -1 and
        // the file is rewritten unchanged.
        int idx = xmlString.indexOf("<" + ROOT_ELEMENT_TAG + ">"); //$NON-NLS-1$  //$NON-NLS-2$
        StringBuffer xmlBuffer = new StringBuffer(xmlString);
        if (idx >= 0) {
        	// Example: serialized text consisting of an XML declaration followed by
        	// <websphere-sa-config> becomes the declaration, then the DOCTYPE line, then the root
        	// element.
        	xmlBuffer.insert(idx, new StringBuffer(DOC_TYPE).append(lineSeparator).toString());
        }
        
        System.out.println("Saving itim_datasource.xml."); //$NON-NLS-1$
        try { 
        	// An IOException here is only printed, and the import below runs on whatever the file
        	// then holds.
        	FileWriter fw = new FileWriter(serverGroupConfXML);
        	fw.write(xmlBuffer.toString());
        	fw.close(); 
        } catch (IOException e) { 
        	System.out.println("Exception in saving itim_datasource.xml: " + e); //$NON-NLS-1$
        }
        
	    // import the serverGroupConfig to Websphere node
	    importConfigXml(itimHome, wasHome, serverGroupConfXML, adminNode);

	}

    /**
     * Install enrole.ear on each node.
     * @param itimHome
     * @param wasHome
     * @param serverGroupName
     * @param nodes
     * @param adminNode
     */
    public static void createEar (String itimHome, String wasHome, String serverGroupName, Collection nodes, String adminNode) {
		// Same sequence as createServerGroup, except that the per-node fragments are
		// enterprise-app-install-info elements added under the enterprise-application named
		// enrole, and the result goes to itim_ear_install.xml.
		System.out.println("Create enrole.ear."); //$NON-NLS-1$
		
		String earConfTemplate = new StringBuffer().append(itimHome).append(File.separator).append("config")
		    .append(File.separator).append("was").append(File.separator).append(EAR_INSTALL_TEMPLATE).toString();
		String earConfXML = new StringBuffer().append(itimHome).append(File.separator).append("config")
	    	.append(File.separator).append("was").append(File.separator).append(EAR_INSTALL_XML).toString();
		
    	String xmlString = TextFileManipulator.readDataFileIntoString(earConfTemplate);
        if (xmlString == null || xmlString.length() == 0) {
        	JOptionPane.showMessageDialog(
        			null,
        			Config.getErrorMessage ( INVALID_EAR_TEMPLATE ),
        			Config.getLabel ( MESSAGE_TITLE ),
        			JOptionPane.INFORMATION_MESSAGE);
        }
        
        xmlString = TextFileManipulator.replace(xmlString, TAG_SERVER_GROUP_NAME, serverGroupName);
        // Example: wasHome /opt/was gives /opt/was/installableApps/enrole_deploy.ear, while each
        // node's install directory uses installedApps/enrole.ear instead.
        xmlString = TextFileManipulator.replace(xmlString, TAG_INSTALLABLE_EAR_FILE, 
                new StringBuffer().append(wasHome).append(File.separator).append("installableApps")
                                .append(File.separator).append(APPLICATION_INSTALLABLE_EAR_FILE).toString());
        // The admin node is also passed to importConfigXml at the end, so the same value appears
        // inside the XML and on the script command line.
        xmlString = TextFileManipulator.replace(xmlString, TAG_ADMIN_NODE, adminNode);
       
        DOMElement config = getSAConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        if (config != null) {
        	// The application is matched by a name attribute equal to APPLICATION_NAME, so the
        	// template's enterprise-application must carry that exact name.
        	DOMElement earElem = getChild(config, ENTERPRISE_APPLICATION_ELEMENT, APPLICATION_NAME);
        	Iterator ite = nodes.iterator();
    		while (ite.hasNext()) {
    			String nodeName = (String)ite.next();
    			// A fresh install-info fragment is parsed from EAR_INSTALL_INFO_TEMPLATE for each
    			// node and appended in node order.
    			DOMElement earInstallInfo = addEarInstallInfoToNode(itimHome, wasHome, nodeName);
    			earElem.appendChild(earInstallInfo);
    		}
        } else {
        	JOptionPane.showMessageDialog(null,
        			Config.getErrorMessage(INVALID_EAR_TEMPLATE_PARSING_ERROR),
        			Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }
        
        // Save the earConfig as itim_ear_install.xml    
        System.out.println("Saving itim_ear_install.xml."); //$NON-NLS-1$
        DOMSerializer serializer = new DOMSerializer();
        // Written to itim_ear_install.xml before the DOCTYPE pass below reads it back.
        serializer.serialize(config, earConfXML);
                
        // add the document type declaration before the root element
        xmlString = TextFileManipulator.readDataFileIntoString(earConfXML);
        int idx = xmlString.indexOf("<" + ROOT_ELEMENT_TAG + ">"); //$NON-NLS-1$  //$NON-NLS-2$
        StringBuffer xmlBuffer = new StringBuffer(xmlString);
        if (idx >= 0) {
        	// DOC_TYPE plus the line separator goes in front of the root tag, so any XML
        	// declaration stays first in the file.
        	xmlBuffer.insert(idx, DOC_TYPE + lineSeparator);
        }
        
        System.out.println("Saving itim_ear_install.xml."); //$NON-NLS-1$
        try { 
        	// The rewrite replaces the serialized file as a whole; an IOException is only printed
        	// before the import runs.
        	FileWriter fw = new FileWriter(earConfXML);
        	fw.write(xmlBuffer.toString());
        	fw.close(); 
        } catch (IOException e) { 
        	System.out.println("Exception in saving itim_ear_install.xml: " + e); //$NON-NLS-1$
        }
        
	    // import the earConfig to Websphere node
	    importConfigXml(itimHome, wasHome, earConfXML, adminNode);
	}

    /**
     * Create data-source for all nodes.
     * @param itimHome
     * @param wasHome
     * @param db2Home
     * @param dbName
     * @param dbAdminUser
     * @param dbAdminPassword
     * @param dbUser
     * @param dbPassword
     */
    public static void createDataSource(String itimHome, String wasHome, String db2Home, 
    		String dbName, String dbAdminUser, String dbAdminPassword, String dbUser, String dbPassword, Collection nodes, String adminNode) {
		// Fills the database tags in the data-source template, parses it, then adds a per-node
		// install-info element under every jdbc-driver element before writing itim_datasource.xml
		// and importing it. Unlike the other two builders, it takes the jdbc-driver elements by
		// element name alone, not by name attribute.
		System.out.println("Create Data source."); //$NON-NLS-1$
		
		String dataSourceConfTemplate = new StringBuffer().append(itimHome).append(File.separator).append("config")
		    .append(File.separator).append("was").append(File.separator).append(DATA_SOURCE_CONFIG_TEMPLATE).toString();
		String dataSourceConfXML = new StringBuffer().append(itimHome).append(File.separator).append("config")
	    	.append(File.separator).append("was").append(File.separator).append(DATA_SOURCE_CONFIG_XML).toString();
	
    	String xmlString = TextFileManipulator.readDataFileIntoString(dataSourceConfTemplate);
        if (xmlString == null || xmlString.length() == 0) {
        	JOptionPane.showMessageDialog(
        			null,
        			Config.getErrorMessage ( INVALID_DATA_SOURCE_TEMPLATE),
        			Config.getLabel ( MESSAGE_TITLE ),
        			JOptionPane.INFORMATION_MESSAGE);
        }
 
        // Example: db2Home /opt/IBM/db2 gives /opt/IBM/db2/java12/ for the driver directory;
        // addInstallInfoToNode builds the same form per node.
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB2_JAVA_DIR, new StringBuffer().append(db2Home).append(File.separator).append("java12").append(File.separator).toString());
        // Both the application user and the database admin credentials go into this template; the
        // template decides which element uses which tag.
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_NAME, dbName);
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_USER_ID, dbUser);
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_PASSWORD, dbPassword);
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_ADMIN_ID, dbAdminUser);
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_ADMIN_PASSWORD, dbAdminPassword);
        
        DOMElement dataSourceConfig = getSAConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        if (dataSourceConfig != null) {
        	// The jdbc-driver collection is fetched once and reused for every node.
        	Collection jdbcDriverElems = dataSourceConfig.getChild(JDBC_DRIVER_ELEMENT);
        	Iterator ite = nodes.iterator();
    		while (ite.hasNext()) {
    			String nodeName = (String)ite.next();
    			// One install-info element is built per node and then appended to each jdbc-driver
    			// in turn, so with two drivers the same element object is passed to appendChild
    			// twice.
    			DOMElement installInfo = addInstallInfoToNode(itimHome, db2Home, nodeName);
    			Iterator jdbcDriverElemIte = jdbcDriverElems.iterator();
    			while (jdbcDriverElemIte.hasNext()) {
    				DOMElement jdbcDriverElem = (DOMElement)jdbcDriverElemIte.next();
    				jdbcDriverElem.appendChild(installInfo);
    			}
    		}
        } else {
        	JOptionPane.showMessageDialog(null,
        			Config.getErrorMessage(INVALID_SERVER_GROUP_TEMPLATE_PARSING_ERROR),
        			Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }
        
        // Save the dataSourceConfig as itim_datasource.xml 
        System.out.println("Saving itim_datasource.xml."); //$NON-NLS-1$
        DOMSerializer serializer = new DOMSerializer();
        // Written to itim_datasource.xml first; the DOCTYPE pass below then rewrites that same
        // file.
        serializer.serialize(dataSourceConfig, dataSourceConfXML);
        
        // add the document type declaration before the root element
        xmlString = TextFileManipulator.readDataFileIntoString(dataSourceConfXML);
        int idx = xmlString.indexOf("<" + ROOT_ELEMENT_TAG + ">");  //$NON-NLS-1$  //$NON-NLS-2$
        StringBuffer xmlBuffer = new StringBuffer(xmlString);
        if (idx >= 0) {
        	xmlBuffer.insert(idx, DOC_TYPE + lineSeparator);
        }
        
        System.out.println("Saving itim_datasource.xml."); //$NON-NLS-1$
        try { 
        	FileWriter fw = new FileWriter(dataSourceConfXML);
        	fw.write(xmlBuffer.toString());
        	fw.close(); 
        } catch (IOException e) { 
        	System.out.println("Exception in saving itim_datasource.xml: " + e); //$NON-NLS-1$
        }
        
	    // import the dataSourceConfig to Websphere node
	    importConfigXml(itimHome, wasHome, dataSourceConfXML, adminNode);

	}

    /**
     * Generate a clone config for a node.
     * @param itimHome
     * @param wasHome
     * @param jmsHome
     * @param serverGroupName
     * @param nodeName
     * @return a clone config dom element.
     */
    private static DOMElement addACloneToNode(String itimHome, String wasHome, String jmsHome, String serverGroupName, String nodeName,
    		String dbAdminUser, String dbAdminPassword) {
    	// Parses the clone template as a complete document of its own and returns only the clone
    	// element from it, which the caller appends into the server-group document. Returns null
    	// when parsing fails or when the expected server-group or clone name is not found.
    	System.out.println("Add a clone to node: " + nodeName); //$NON-NLS-1$
    	
		String cloneConfTemplate = new StringBuffer().append(itimHome).append(File.separator).append("config")
	    	.append(File.separator).append("was").append(File.separator).append(CLONE_CONFIG_TEMPLATE).toString();
		
    	String xmlString = TextFileManipulator.readDataFileIntoString(cloneConfTemplate);
        if (xmlString == null || xmlString.length() == 0) {
        	JOptionPane.showMessageDialog(
        			null,
        			Config.getErrorMessage ( INVALID_CLONE_TEMPLATE),
        			Config.getLabel ( MESSAGE_TITLE ),
        			JOptionPane.INFORMATION_MESSAGE);
        }
        
        // Example: group ITIMCluster and node nodeA give ITIMCluster_nodeA_1; the suffix is always
        // _1, so each node gets exactly one clone.
        String cloneName = new StringBuffer().append(serverGroupName).append("_").append(nodeName).append("_1").toString();
        
        // The group name is replaced before the lookup below, which searches the parsed template
        // for it.
        xmlString = TextFileManipulator.replace(xmlString, TAG_SERVER_GROUP_NAME, serverGroupName);
        xmlString = TextFileManipulator.replace(xmlString, TAG_CLONE_NAME, cloneName);
        xmlString = TextFileManipulator.replace(xmlString, TAG_NODE_NAME, nodeName);
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_ADMIN_ID, dbAdminUser);
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB_ADMIN_PASSWORD, dbAdminPassword); 
        xmlString = TextFileManipulator.replace(xmlString, TAG_JMS_LIB_DIR, new StringBuffer().append(jmsHome).append(File.separator).append("lib").append(File.separator).toString()); //$NON-NLS-1$
        xmlString = TextFileManipulator.replace(xmlString, TAG_ITIM_DATA_DIR, new StringBuffer().append(itimHome).append(File.separator).append("data").toString()); //$NON-NLS-1$
        // Example: wasHome /opt/was gives /opt/was/logs/ for TAG_WAS_LOG_DIR.
        xmlString = TextFileManipulator.replace(xmlString, TAG_WAS_LOG_DIR, new StringBuffer().append(wasHome).append(File.separator).append("logs").append(File.separator).toString()); //$NON-NLS-1$
        
        DOMElement cloneConfig = getSAConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        if (cloneConfig != null) {
        	// The clone is reached through server-group, matched by group name, and then clone,
        	// matched by the generated clone name, so both names in the template must come from
        	// tags replaced above.
        	DOMElement serverGroupElem = getChild(cloneConfig, SERVER_GROUP_ELEMENT, serverGroupName);
        	if (serverGroupElem != null) {
            	DOMElement cloneElem = getChild(serverGroupElem, CLONE_ELEMENT, cloneName);
            	return cloneElem;
        	}
        }
        return null;
    }
    
    /**
     * Generate a install-info config for a node.
     * @param itimHome
     * @param db2Home
     * @param nodeName
     * @return a install-info config dom element.
     */
    private static DOMElement addInstallInfoToNode(String itimHome, String db2Home, String nodeName) {
    	// Builds a per-node install-info element from the jdbc install-info template by filling
    	// the node name and the DB2 java directory. Returns the first install-info under the
    	// template's jdbc-driver, or null if parsing or either lookup fails.
    	System.out.println("Add a install-info to node: " + nodeName); //$NON-NLS-1$
    	
		String jdbcInstallInfoConfTemplate = new StringBuffer().append(itimHome).append(File.separator).append("config")
		    .append(File.separator).append("was").append(File.separator).append(JDBC_INSTALL_INFO_CONFIG_TEMPLATE).toString();
		
    	String xmlString = TextFileManipulator.readDataFileIntoString(jdbcInstallInfoConfTemplate);
        if (xmlString == null || xmlString.length() == 0) {
        	JOptionPane.showMessageDialog(
        			null,
        			Config.getErrorMessage (INVALID_CLONE_TEMPLATE),
        			Config.getLabel ( MESSAGE_TITLE ),
        			JOptionPane.INFORMATION_MESSAGE);
        }
        
        xmlString = TextFileManipulator.replace(xmlString, TAG_NODE_NAME, nodeName);
        // Same java12 form as in createDataSource, so every node's install-info points at the same
        // relative location under db2Home.
        xmlString = TextFileManipulator.replace(xmlString, TAG_DB2_JAVA_DIR, new StringBuffer().append(db2Home).append(File.separator).append("java12").append(File.separator).toString());

        DOMElement jdbcInstallInfoConfig = getSAConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        if (jdbcInstallInfoConfig != null) {
        	// Looked up with an empty name, so only a jdbc-driver whose name attribute compares
        	// equal to the empty string is found.
        	DOMElement jdbcDriverElem = getChild(jdbcInstallInfoConfig, JDBC_DRIVER_ELEMENT, "");
        	if (jdbcDriverElem != null) {
            	// Only the first install-info is taken; any later ones in the template are not
            	// returned.
            	return getFirstChild(jdbcDriverElem, INSTALL_INFO_ELEMENT);
        	}
        }
        return null;
    }
    
    /**
     * Generate a ear install-info config for a node.
     * @param itimHome
     * @param wasHome
     * @param nodeName
     * @return a ear install-info config dom element.
     */
    private static DOMElement addEarInstallInfoToNode(String itimHome, String wasHome, String nodeName) {
    	// Per-node counterpart for the EAR: fills the node name and install directory, parses the
    	// fragment, and returns the first enterprise-app-install-info under the enrole
    	// application, or null.
    	System.out.println("Add a ear install-info to node: " + nodeName); //$NON-NLS-1$
    	
		String earInstallInfoConfTemplate = new StringBuffer().append(itimHome).append(File.separator).append("config")
		    .append(File.separator).append("was").append(File.separator).append(EAR_INSTALL_INFO_TEMPLATE)
		    .toString();
		
		String xmlString = TextFileManipulator.readDataFileIntoString(earInstallInfoConfTemplate);
        if (xmlString == null || xmlString.length() == 0) {
        	JOptionPane.showMessageDialog(
        			null,
        			Config.getErrorMessage (INVALID_EAR_INSTALL_INFO_TEMPLATE),
        			Config.getLabel ( MESSAGE_TITLE ),
        			JOptionPane.INFORMATION_MESSAGE);
        }
        
        xmlString = TextFileManipulator.replace(xmlString, TAG_NODE_NAME, nodeName);
        // Example: wasHome /opt/was gives /opt/was/installedApps/enrole.ear.
        xmlString = TextFileManipulator.replace(xmlString, TAG_EAR_INSTALL_DIR,
        		new StringBuffer().append(wasHome).append(File.separator).append("installedApps")
        			.append(File.separator).append(APPLICATION_EAR_FILE).toString()); //$NON-NLS-1$

        DOMElement earInstallInfoConfig = getSAConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        if (earInstallInfoConfig != null) {
        	DOMElement earElem = getChild(earInstallInfoConfig, ENTERPRISE_APPLICATION_ELEMENT, APPLICATION_NAME);
        	if (earElem != null) {
            	// The returned element comes from its own parsed document; createEar appends it
            	// under the enrole application in the main document.
            	return getFirstChild(earElem, EAR_INSTALL_INFO_ELEMENT);
        	}
        }
        return null;
    }



	/**
     * Return the first child element with both name matched and type matched.
     * @param element
     * @param type
     * @param name
     * @return the first child element
     */
    private static DOMElement getChild(DOMElement element, String type, String name) {
        // Returns the first child of the given element type whose name attribute equals name
        // exactly, case included; returns null when there are no children of that type or none of
        // them match.
        Collection col = element.getChild(type);
        if (col == null || col.isEmpty ()) {
            return null;
        }
		
        // Null entries are skipped, and iteration follows the collection's order, so the first
        // match wins when names repeat.
        for (Iterator e = col.iterator (); e.hasNext(); ) {
        	Object obj = e.next();
            if (obj != null) {
            	if (((DOMElement)obj).getAttribute(NAME_ATTR).equals(name)) {
            		return (DOMElement)obj;
            	}
            }
        }
        return null;
    }
    
    /**
     * Return the first child element with only type matched.
     * @param element
     * @param type
     * @return the first child element, or null if it is null
     */
    private static DOMElement getFirstChild(DOMElement element, String type) {
        // Returns the first element of the given type regardless of its name; only that first
        // entry is examined, so a null first entry also gives null.
        Collection col = element.getChild(type);
        if (col == null || col.isEmpty ()) {
            return null;
        }
		
        Iterator e = col.iterator ();
        if (e.hasNext()) {
        	Object obj = e.next();
            if (obj != null) {
            	return (DOMElement)obj;
            }
        }
        return null;
    }
    
	/**
	 * Returns the configuration for this server as read from the supplied
	 * configuration XML file. This method may return null if problems arise
	 * while parsing the configuration XML file.
	 * 
	 * @param inputStream
	 *            The input stream from which the XML configuration will be
	 *            parsed.
	 * @return raw XML configuration in the form of a <code>DOMElement</code>.
	 */
    private static DOMElement getSAConfiguration(InputStream inputStream) {
        // Creates a new parser for each call and turns validation off, so no DTD check is applied
        // to the template text being parsed.
        DOMParser parser = new DOMParser();
        parser.setValidation (false);

        // parse the xmldoc into DOM format.
        return parser.parse(inputStream, configElementCategory, ROOT_ELEMENT_TAG
        	);
    }

	/**
	 * Return a collection of nodes records from database
	 * @param adminDBName
	 * @param dbAdminUser
	 * @param dbAdminPassword
	 * @return a collection of node name strings
	 */
	public static Collection getNodes(String adminDBName, String dbAdminUser, String dbAdminPassword) {
        // Loads the DB2 app driver by class name, connects to jdbc:db2:<adminDBName> with the
        // admin credentials, and collects every NAME from ejsadmin.node_table in result order. Any
        // exception, such as a missing driver or a failed login, shows its text in a dialog, and
        // the names read so far are returned, possibly none.
        Connection con = null; 
		// Starts with room for five entries and grows as needed; duplicate names from the table
		// are kept.
		Collection nodes = new Vector(5); 
        try {
            Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance(); //$NON-NLS-1$
            // Example: adminDBName was40 gives the URL jdbc:db2:was40.
            String url = new StringBuffer("jdbc:db2:").append(adminDBName).toString(); //$NON-NLS-1$
            System.out.println("url: " + url); //$NON-NLS-1$
            System.out.println("dbAdminUser: " + dbAdminUser); //$NON-NLS-1$
            // Only a fixed mask is printed for the password.
            System.out.println("dbAdminPassword: ********"); //$NON-NLS-1$
            con = DriverManager.getConnection(url, dbAdminUser, dbAdminPassword);
            Statement stat = con.createStatement();
            String sql = "select name from ejsadmin.node_table"; //$NON-NLS-1$
            System.out.println("SQL: " + sql); //$NON-NLS-1$
            ResultSet rs = stat.executeQuery(sql);
            Object oResultDetail = null;
            while (rs.next()) {
            	nodes.add(rs.getString("NAME")); //$NON-NLS-1$
                System.out.println("Node: " + rs.getString("NAME")); //$NON-NLS-1$
            }
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(null, e.toString(), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
		} finally {
	        // The connection is closed in finally whether or not the query succeeded; a failure to
	        // close is ignored.
	        if (con != null)
	            try {
	                con.close();
	            } catch (SQLException _ex) {
	            }
        }
        return nodes;
    }
	
	/**
	 * Return the node name that hosts the admin application.
	 * @param adminDBName
	 * @param dbAdminUser
	 * @param dbAdminPassword
	 * @return the node name that hosts admin.
	 */
	public static String getAdminNode(String adminDBName, String dbAdminUser, String dbAdminPassword) {
        // Same connection steps as getNodes, but reads only the first row for the application
        // named admin with adminapp='true' and returns its ORIGINAL_NODE_NAME. Returns the empty
        // string when no row matches or when an exception occurs before the value is read.
        String adminNode = ""; //$NON-NLS-1$
        Connection con = null;
        try {
            Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance(); //$NON-NLS-1$
            String url = new StringBuffer("jdbc:db2:").append(adminDBName).toString(); //$NON-NLS-1$
            System.out.println("url: " + url); //$NON-NLS-1$
            System.out.println("dbAdminUser: " + dbAdminUser); //$NON-NLS-1$
            System.out.println("dbAdminPassword: ********"); //$NON-NLS-1$
            con = DriverManager.getConnection(url, dbAdminUser, dbAdminPassword);
            Statement stat = con.createStatement();
            String sql = "select original_node_name from ejsadmin.entapp_table where name = 'admin' and adminapp='true' "; //$NON-NLS-1$
            System.out.println("SQL: " + sql); //$NON-NLS-1$
            ResultSet rs = stat.executeQuery(sql);
            Object oResultDetail = null;
            if (rs.next()) {
            	adminNode = rs.getString("ORIGINAL_NODE_NAME"); //$NON-NLS-1$
                System.out.println("Admin Node: " + adminNode); //$NON-NLS-1$
            }
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(null, e.toString(), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
		} finally {
	        if (con != null)
	            try {
	                con.close();
	            } catch (SQLException _ex) {
	            }
        }
        return adminNode;
    }

    /**
     * Stop and delete enrole.ear by importing the stop and delete config xml files.
     * @param itimHome
     * @param wasHome
     * @param adminNode
     */
    public static void unInstallEar(String itimHome, String wasHome, String adminNode) {
    	
    	// stop enrole.ear
    	String confXML = new StringBuffer().append(itimHome).append(File.separator).append("config")
	    	.append(File.separator).append("was").append(File.separator).append(EAR_STOP_XML).toString();
	    // Stop runs before delete, each as a separate import of a file already present in
	    // itimHome/config/was; the boolean results are not checked, so the delete import runs
	    // whatever the stop import returned.
	    importConfigXml(itimHome, wasHome, confXML, adminNode);
    	
    	// delete enrole.ear
		confXML = new StringBuffer().append(itimHome).append(File.separator).append("config")
	    	.append(File.separator).append("was").append(File.separator).append(EAR_DELETE_XML).toString();
	    importConfigXml(itimHome, wasHome, confXML, adminNode);
    }
    
    /**
     * Import xmlConfig.
     * @param itimHome
     * @param wasHome
     * @param xmlFile
     * @param adminNode
     * @return whether import was successful or not.
     */
    public static boolean importConfigXml(String itimHome, String wasHome, String xmlFile, String adminNode) {
    	// The Windows path is chosen by operating system name, as in the wsadmin methods.
    	if (System.getProperty("os.name").startsWith("Windows")) {
    		// Either path returns true only when the script process exits with status 0.
    		return importConfigXmlOnWin(itimHome, wasHome, xmlFile, adminNode);
    	} else {
    		return importConfigXmlOnUnix(itimHome, wasHome, xmlFile, adminNode);
    	}
    }
    
    /**
     * Runs itimHome\bin\win\importCfgXmlToWAS.cmd with wasHome, the XML path and the admin node as
     * separate arguments and waits for it. A non-zero exit status or any exception is shown in a
     * dialog and yields false.
     */
    private static boolean importConfigXmlOnWin(String itimHome, String wasHome, String xmlFile, String adminNode) {
    	System.out.println("Importing " + xmlFile + " on Windows."); //$NON-NLS-1$
    	boolean isSuccess = false;
    	try {
    		String[] commands = new String[] {new StringBuffer().append(itimHome).append(File.separator).append("bin").append(File.separator)
    					.append("win").append(File.separator).append("importCfgXmlToWAS.cmd").toString() //$NON-NLS-1$
    					, wasHome, xmlFile, adminNode};
    		// The command array is logged one element per line before it runs.
    		String strTmp = new String();
    		for (int i = 0; i < commands.length; i++) {
    			strTmp = strTmp + commands[i];
    			strTmp = strTmp + "\n"; //$NON-NLS-1$
    		}
    		System.out.println(strTmp);
			Process process = Runtime.getRuntime().exec(commands);
            // Standard output is read to the end before waitFor, so the child cannot stall on a
            // full output pipe while this thread waits.
            BufferedReader inputStr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String  strTmpStr = new String();
            String strTmpInputStr = new String();
            while ( (strTmpStr = inputStr.readLine()) != null )
    		{
            	strTmpInputStr = strTmpInputStr + strTmpStr + "\n"; //$NON-NLS-1$
    		}
            // waitFor blocks with no time limit until the script exits.
            if (process.waitFor() == 0) {
            	isSuccess = true;
        	} else {
            	JOptionPane.showMessageDialog(null,
            			Config.getMessage(PROCESS_WAIT_IMPORTING, new String[] {xmlFile, adminNode}),
            			Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        	}
        } catch (SecurityException e) {
        	JOptionPane.showMessageDialog(null,
        			new StringBuffer().append(Config.getErrorMessage(SECURITY_EXCEPTION)).append("\n").append(e.getMessage()).toString(),
        			Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
        	JOptionPane.showMessageDialog(null,
        			new StringBuffer().append(Config.getErrorMessage(IO_EXCEPTION)).append("\n").append(e.getMessage()).toString(),
        			Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(null,
					new StringBuffer().append(Config.getErrorMessage(EXCEPTION)).append("\n").append(e.getMessage()).toString(),
					Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }
        return isSuccess;
    }
    
    /**
     * Runs the Unix script through sh with the same three arguments. It waits for exit without
     * reading the child's output, and every exception goes to one dialog that shows only its
     * message.
     */
    private static boolean importConfigXmlOnUnix(String itimHome, String wasHome, String xmlFile, String adminNode) {
    	System.out.println("Importing " + xmlFile + " on unix."); //$NON-NLS-1$
    	boolean isSuccess = false;
    	try {
    		String[] commands = new String[] {"sh", //$NON-NLS-1$
    				new StringBuffer().append(itimHome).append(File.separator).append("bin")
    						.append(File.separator).append("unix").append(File.separator)
    						.append("importCfgXmlToWAS.sh").toString() //$NON-NLS-1$
    					, wasHome, xmlFile, adminNode};
    		String strTmp = new String();
    		for (int i = 0; i < commands.length; i++) {
    			strTmp = strTmp + commands[i];
    			strTmp = strTmp + "\n"; //$NON-NLS-1$
    		}
    		System.out.println(strTmp);
    		Process process = Runtime.getRuntime().exec(commands);
    		if (process.waitFor() == 0) {
            	isSuccess = true;
        	}
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(null, e.getMessage(), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }
        return isSuccess;
    }
    
    //************************
	// WAS utilities
	//************************
	static public void setNameValues(Properties nameValuesProp)
	{
	    // Copies ten keys from the Properties into the shared static fields; a missing key sets
	    // its field to null, which then becomes a null element in the command arrays. The WAS
	    // password is read but kept out of the log lines below.
	    wasHome = nameValuesProp.getProperty("wasHome");
	    itimHome = nameValuesProp.getProperty("itimHome");
	    serverName = nameValuesProp.getProperty("serverName");
	    wasUserid = nameValuesProp.getProperty("wasUserid");
	    wasPassword = nameValuesProp.getProperty("wasPassword");
	    soapPort = nameValuesProp.getProperty("soapPort");
	    connType = nameValuesProp.getProperty("connType");
	    hostname = nameValuesProp.getProperty("hostname");
	    ipaddr = nameValuesProp.getProperty("ipaddr");
	    clusterName = nameValuesProp.getProperty("clusterName");
	    
	    System.out.println("----- WAS home is --> " + wasHome);
	    System.out.println("----- ITIM home is --> " + itimHome);
	    System.out.println("----- Server name home is --> " + serverName);
	    System.out.println("----- WAS userid is --> " + wasUserid);
	    System.out.println("----- WAS SOAP port is --> " + soapPort);
	    System.out.println("----- WAS connType is --> " + connType);
	    System.out.println("----- Host name is --> " + hostname);
	    System.out.println("----- IP address is --> " + ipaddr);
	    System.out.println("----- Cluster name is --> " + clusterName);
	    
	}

/*************************************************
 * createJDBCDriver(Properties nameValuesProp, String dbHome, String dbType)
 * 
 * create my JDBC driver
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * dbHome - name of database directory
 * dbType - database type
 * 
 * Returns:
 * integer return code
 */
	static public int createJDBCDriver(Properties nameValuesProp, String dbHome, String dbType) {
		// Sets the shared fields, then runs wsadmin with WasConfigUtil.jacl as profile and
		// cJDBCDriverCluster.jacl as script, passing the cluster, host, address, database home and
		// type after the credentials. These trailing values follow the -password pair without
		// flags, so only their order identifies them. Returns the code from WasConfigUtil.exec.
		int rc = 0;
		String fs = File.separator;
		
		setNameValues(nameValuesProp);
	    
	    String createJDBC = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("cJDBCDriverCluster.jacl").toString();
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    // Example: wasHome /opt/was gives /opt/was//bin/wsadmin.sh, since wsadmin_cmd already
	    // begins with a separator.
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    // Backslashes become forward slashes before the path is passed on; for example C:\SQLLIB
	    // becomes C:/SQLLIB.
	    dbHome = escapeBackslashes(dbHome);
	    
	    System.out.println("----- WasClusterConfigUtil.createJDBCDriver");
	    if (System.getProperty("os.name").startsWith("Windows")) {
	        // On Windows the call goes through cmd.exe /c with a lone double-quote element before
	        // wsadmin and another after the last value; the Unix array is the same list without
	        // those three leading elements and the one trailing element.
	        String[] commands = {
	            "cmd.exe",
	            "/c",
	            "\"",
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            createJDBC, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            dbHome,
	            dbType,
	            "\"" };
	        rc = WasConfigUtil.exec(commands);
					    
	    } else {		    
	        String[] commands = {
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            createJDBC, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            dbHome,
	            dbType };
            
	        rc = WasConfigUtil.exec(commands);
		}
	    return rc;
	}
	
/*************************************************
 * updateDataSource(Properties nameValuesProp, String dbUrl, String password, String dbHome, String dbType)
 * 
 * update specified data source
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * dbUrl - database URL
 * password - password for database
 * dbHome - name of database directory
 * dbType - string for database
 * 
 * Returns:
 * integer return code
 */
	static public int updateDataSource(Properties nameValuesProp, String dbUrl, String password, String dbHome, String dbType) {
		// Runs uDataSourceCluster.jacl with the database URL, password, escaped home and type
		// after the cluster, host and address. The password appears in the argument array and is
		// also stored in WasConfigUtil.hiddenArg.
		int rc = 0;
		String fs = File.separator;
		
		setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String updateDS = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("uDataSourceCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    dbHome = escapeBackslashes(dbHome);
	    // Assigned before exec, so WasConfigUtil holds this call's password when the command runs;
	    // nothing in this class clears it afterwards.
	    WasConfigUtil.hiddenArg = password;
	    
	    System.out.println("----- WasClusterConfigUtil.updateDataSource");
	    if (System.getProperty("os.name").startsWith("Windows")) {
	        String[] commands = {
	            "cmd.exe",
	            "/c",
	            "\"",
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            updateDS, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            dbUrl,
	            password,
	            dbHome,
	            dbType,
	            "\"" };
	        rc = WasConfigUtil.exec(commands);
					    
	    } else {		    
	        String[] commands = {
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            updateDS, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            dbUrl,
	            password,
	            dbHome,
	            dbType };
            
	        rc = WasConfigUtil.exec(commands);
		}
	    return rc;
	}
	
/*************************************************
 * updateDataSource(Properties nameValuesProp, String dbUrl, String password, String dbHome, String dbType, String mimPoolSize, String maxPoolSize)
 * 
 * update specified data source and pool size
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * dbUrl - database URL
 * password - password for database
 * dbHome - name of database directory
 * dbType - string for database
 * mimPoolSize - minimum pool size
 * maxPoolSize - maximum pool size
 * 
 * Returns:
 * integer return code
 */
	static public int updateDataSource(Properties nameValuesProp, String dbUrl, String password, String dbHome, String dbType, String mimPoolSize, String maxPoolSize) {
		// Runs two wsadmin commands in sequence: the data-source update as in the shorter
		// overload, then uDSParmsCluster.jacl with the minimum and maximum pool sizes. rc is
		// overwritten by the second run, so the returned code is that of the pool-size update, and
		// that update runs whatever the first command returned.
		int rc = 0;
		String fs = File.separator;
		
		setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String updateDS = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("uDataSourceCluster.jacl").toString();
	    String updateDSParms = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("uDSParmsCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    dbHome = escapeBackslashes(dbHome);
	    WasConfigUtil.hiddenArg = password;
	    
	    System.out.println("----- WasClusterConfigUtil.updateDataSource");
	    if (System.getProperty("os.name").startsWith("Windows")) {
	        String[] commands = {
	            "cmd.exe",
	            "/c",
	            "\"",
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            updateDS, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            dbUrl,
	            password,
	            dbHome,
	            dbType,
	            "\"" };
	        rc = WasConfigUtil.exec(commands);
	        
	        System.out.println("----- Update DataSource pool size ");
	        // The pool sizes are passed on as the strings given, with no numeric check here.
	        System.out.println("----- Minimum Pool Size --> " + mimPoolSize);
	        System.out.println("----- Maximum Pool Size --> " + maxPoolSize);
	        String[] command1 = {
		            "cmd.exe",
		            "/c",
		            "\"",
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            updateDSParms, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword, 
		            clusterName,
		            hostname,
		            ipaddr,
		            mimPoolSize,
		            maxPoolSize,
		            "\"" };
		        // The pool-size command reuses the same profile and credentials as the data-source
		        // command but carries only the two sizes after the address.
		        rc = WasConfigUtil.exec(command1);
					    
	    } else {		    
	        String[] commands = {
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            updateDS, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            dbUrl,
	            password,
	            dbHome,
	            dbType };
            
	        rc = WasConfigUtil.exec(commands);
	        System.out.println("----- Update DataSource pool size ");
	        System.out.println("----- Minimum Pool Size --> " + mimPoolSize);
	        System.out.println("----- Maximum Pool Size --> " + maxPoolSize);
	        String[] command1 = {
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            updateDSParms, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword, 
		            clusterName,
		            hostname,
		            ipaddr,
		            mimPoolSize,
		            maxPoolSize};
		        rc = WasConfigUtil.exec(command1);
		}
	    return rc;
	}
	
/*************************************************
 * setEnvironmentVariable(Properties nameValuesProp, String vName, String vValue, String vDescription)
 * 
 * local utility to allow for setting Websphere environment variables
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * vName - name of variable to set
 * vValue - value for the variable
 * vDescription - description for the variable
 * 
 * Returns:
 * integer return code
 */
	static public int setEnvironmentVariable(Properties nameValuesProp, String vName, String vValue, String vDescription) {
		// Runs setEVCluster.jacl with the variable name, the escaped value and the description
		// after the cluster, host and address.
		int rc = 0;
		String fs = File.separator;
		
		setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String setEV = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("setEVCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    // Only the value is escaped; C:\itim\data becomes C:/itim/data, while vName and
	    // vDescription pass through unchanged.
	    vValue = escapeBackslashes(vValue);
	    
	    System.out.println("----- WasClusterConfigUtil.setEnvironmentVariable");
	    
	    // This string is built only for the log line below; the process is started from the array,
	    // which adds the connection, profile and credential options that this string leaves out.
	    String cmd = "\"" + wsadmin + " -f " + setEV + " " + vName + " " + vValue + " " + vDescription + "\"";
	    System.out.println("----- cmd is --> " + cmd);
	    
	    if (System.getProperty("os.name").startsWith("Windows")) {
	        String[] command = {
	            "cmd.exe",
	            "/c",
	            "\"",
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            setEV, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            vName,
	            vValue,
	            vDescription,
	            "\""  };
	        rc = WasConfigUtil.exec(command);
		}
	    else {
	        String[] command = {
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            setEV, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword, 
	            clusterName,
	            hostname,
	            ipaddr,
	            vName,
	            vValue,
	            vDescription };
	        rc = WasConfigUtil.exec(command);
		}
		
		return rc;
	}
	
/*************************************************
 * setShareLib(Properties nameValuesProp)
 * 
 * set shareLib in was
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * 
 * Returns:
 * integer return code
 */
	static public int setShareLib(Properties nameValuesProp) {
		// Runs addShareLibCluster.jacl with itimHome, slash-converted, as the shared-library path;
		// the path comes from the itimHome key in nameValuesProp, not from a parameter.
		int rc = 0;
		String fs = File.separator;
		
		setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String addSlib = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("addShareLibCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    // Example: itimHome C:\itim gives the path C:/itim passed as the last value.
	    String path = escapeBackslashes(itimHome);
	    
	    System.out.println("----- WasClusterConfigUtil.addShareLibCluster");
	    System.out.println("----- ITIM_HOME --> " + itimHome);
	    System.out.println("----- Node name --> " + clusterName);
	    System.out.println("----- Share lib path --> " + path);
	    
	    if (System.getProperty("os.name").startsWith("Windows")) {
	        String[] command = {
	            "cmd.exe",
	            "/c",
	            "\"",
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            addSlib, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword,
	            clusterName,
	            hostname,
	            ipaddr,
	            path,
	            "\""  }; 
	        rc = WasConfigUtil.exec(command);
		    
	    } else {		    
	        String[] command = {
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            addSlib, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword,
	            clusterName,
	            hostname,
	            ipaddr,
	            path  };
            
	        rc = WasConfigUtil.exec(command);
		}
		return rc;
	}
	
/*************************************************
 * updateJvmPath(Properties nameValuesProp, String path)
 * 
 * general utility to update JVM path for an application server
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * path - String for JVM path
 * 
 * Returns:
 * integer return code
 */
	static public int updateJvmPath(Properties nameValuesProp, String path) {
		// Runs addJVMPathCluster.jacl with the given path after converting its backslashes, so
		// D:\lib\x.jar is passed as D:/lib/x.jar.
		int rc = 0;
		String fs = File.separator;
		
		setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String updateJvm = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("addJVMPathCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    path = escapeBackslashes(path);
	    
	    System.out.println("----- WasClusterConfigUtil.updateJvmPath");
	    
	    if (System.getProperty("os.name").startsWith("Windows")) {
	        String[] command = {
	            "cmd.exe",
	            "/c",
	            "\"",
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            updateJvm, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword,
	            clusterName,
	            hostname,
	            ipaddr,
	            path,
	            "\"" };
	        rc = WasConfigUtil.exec(command);
	    }
	    else {
	        String[] command = {
	            wsadmin,
	            "-conntype",
	            connType,
	            "-" + "port",
	            soapPort,
	            "-profile",
	            profile,
	            "-f",
	            updateJvm, 
	            "-user",
	            wasUserid,
	            "-password",
	            wasPassword,
	            clusterName,
	            hostname,
	            ipaddr,
	            path };
	        
	        rc = WasConfigUtil.exec(command);
		}
			
		return rc;

	}
	

/*************************************************
 * setJMSQueue()
 * 
 * general utility to set JMS queue
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * q_suffix - MQ suffix value
 * 
 * Returns:
 * integer return code
 */
	static public int setJMSQueue(Properties nameValuesProp, String q_suffix) {
		// Runs setJMSCluster.jacl with q_suffix as the last positional value; q_suffix is not
		// escaped.
		int rc = 0;
		String fs = File.separator;
	    
	    setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String setJMS = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("setJMSCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    System.out.println("----- WasClusterConfigUtil.setJMSQueue");
	    
		if (System.getProperty("os.name").startsWith("Windows")) {
		    String[] commands = {
		            "cmd.exe",
		            "/c",
		            "\"",
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            setJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr,
		            q_suffix, 
		            "\""  };
		    rc = WasConfigUtil.exec(commands);		    
		}
		else {
		    String[] commands = {
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            setJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr,
		            q_suffix };
		    
		    rc = WasConfigUtil.exec(commands);
		}
		
		return rc;
	}

/*************************************************
 * setSharedJMSQueue()
 * 
 * general utility to set Shared JMS queue
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * ejbUserid - EJB user id
 * ejbPassword - EJB password
 * 
 * Returns:
 * integer return code
 */
	static public int setSharedJMSQueue(Properties nameValuesProp, String ejbUserid, String ejbPassword) {
		// Runs cSharedJMSCluster.jacl; here the EJB user id and password come right after the
		// cluster name and before the host and address, unlike the other scripts, where the host
		// and address follow the cluster name directly.
		int rc = 0;
		String fs = File.separator;
	    
	    setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String setSharedJMS = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("cSharedJMSCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    System.out.println("----- WasClusterConfigUtil.cSharedJMSQueue");
	    
		if (System.getProperty("os.name").startsWith("Windows")) {
		    String[] commands = {
		            "cmd.exe",
		            "/c",
		            "\"",
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            setSharedJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            ejbUserid,
		            ejbPassword,
		            hostname,
		            ipaddr,
		            "\""  };
		    rc = WasConfigUtil.exec(commands);		    
		}
		else {
		    String[] commands = {
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            setSharedJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            ejbUserid,
		            ejbPassword,
		            hostname,
		            ipaddr  };
		    
		    rc = WasConfigUtil.exec(commands);
		}
		
		return rc;
	}

/*************************************************
 * updateVirtualHostList(Properties nameValuesProp)
 * 
 * general utility to add host aliases
 * 
 * Parms:
 * nameValuesProp - properties object with appropriate properties
 * 
 * Returns:
 * integer return code
 */
	static public int updateVirtualHostList(Properties nameValuesProp) {
		// Runs addVirtualHostCluster.jacl with only the cluster, host and address as positional
		// values, all taken from the shared fields.
		int rc = 0;
		String fs = File.separator;
	    
	    setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String updateVH = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("addVirtualHostCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    System.out.println("----- WasClusterConfigUtil.addVirtualHostCluster");
	    
		if (System.getProperty("os.name").startsWith("Windows")) {
		    String[] commands = {
		            "cmd.exe",
		            "/c",
		            "\"",
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            updateVH, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr,
		            "\""  };
		    rc = WasConfigUtil.exec(commands);		    
		}
		else {
		    String[] commands = {
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            updateVH, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr  };
		    rc = WasConfigUtil.exec(commands);
		}
		
		return rc;
	}
		
/*************************************************
 * stopJMSServers()
 * 
 * stop JMS servers
 * 
 * Parms:
 * nameValuesProp - property object with appropriate properties
 * 
 * Returns:
 * integer return code
 */
	static public int stopJMSServers(Properties nameValuesProp) {
		// Runs stopJMSCluster.jacl through WasConfigUtil.execTimeout with TIMEOUT_TIME instead of
		// exec and returns its code.
		int rc = 0;
		String fs = File.separator;
	    
	    setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String stopJMS = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("stopJMSCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    System.out.println("----- WasClusterConfigUtil.stopJMSCluster");
	    
		if (System.getProperty("os.name").startsWith("Windows")) {
		    String[] commands = {
		            "cmd.exe",
		            "/c",
		            "\"",
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            stopJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr,
		            "\"" };
		    rc = WasConfigUtil.execTimeout(commands, TIMEOUT_TIME);		    
		}
		else {
		    String[] commands = {
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            stopJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr };
		    rc = WasConfigUtil.execTimeout(commands, TIMEOUT_TIME);
		}

		return rc;
}
	
/*************************************************
 * startJMSServers()
 * 
 * start JMS servers
 * 
 * Parms:
 * nameValuesProp - property object with appropriate properties
 * 
 * Returns:
 * integer return code
 */
	static public int startJMSServers(Properties nameValuesProp) {
		// Same as stopJMSServers but with startJMSCluster.jacl, also bounded by TIMEOUT_TIME
		// through execTimeout.
		int rc = 0;
		String fs = File.separator;
	    
	    setNameValues(nameValuesProp);
	    
	    String profile = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("WasConfigUtil.jacl").toString();
	    String startJMS = new StringBuffer().append(itimHome).append(fs).append("config")
	    	.append(fs).append("was").append(fs).append("startJMSCluster.jacl").toString();
	    String wsadmin = new StringBuffer().append(wasHome).append(fs).append(wsadmin_cmd).toString();
	    
	    System.out.println("----- WasClusterConfigUtil.startJMSCluster");
		
		if (System.getProperty("os.name").startsWith("Windows")) {
		    String[] commands = {
		            "cmd.exe",
		            "/c",
		            "\"",
		            wsadmin, 
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            startJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr,
		            "\"" };
		    rc = WasConfigUtil.execTimeout(commands, TIMEOUT_TIME);		    
		}
		else {
		    String[] commands = {
		            wsadmin,
		            "-conntype",
		            connType,
		            "-" + "port",
		            soapPort,
		            "-profile",
		            profile,
		            "-f",
		            startJMS, 
		            "-user",
		            wasUserid,
		            "-password",
		            wasPassword,
		            clusterName,
		            hostname,
		            ipaddr };
		    rc = WasConfigUtil.execTimeout(commands, TIMEOUT_TIME);
		}
		
		return rc;
}


	/**
	 * Replaces each backslash with a forward slash and copies everything else unchanged, using a
	 * tokenizer that also returns the delimiters as tokens. Example: C:\Program Files\db2 splits
	 * into C:, \, Program Files, \, db2 and gives C:/Program Files/db2. Each delimiter token is a
	 * single character, so two backslashes in a row give two slashes. An empty input gives an
	 * empty string, and a null input makes the StringTokenizer constructor throw
	 * NullPointerException.
	 */
	static public String escapeBackslashes(String s) {
		StringBuffer b = new StringBuffer();
		StringTokenizer st = new StringTokenizer(s, "\\", true);
		while (st.hasMoreTokens() ) {
			String tok = st.nextToken();
			if (tok.equals("\\")) {
				b.append("/");
			} else {
				b.append(tok);
			}
		}
		return b.toString();
	}
	
	}
