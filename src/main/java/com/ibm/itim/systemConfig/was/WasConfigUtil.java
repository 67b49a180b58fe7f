/*
 * Configures a WebSphere application server for this product in two ways: by editing an XML
 * configuration model, and by running wsadmin scripts. The model half reads a template file under
 * itimHome/config/was, fills in placeholders and xmi:ids as text, and parses the result with
 * WasConfig. It then merges or appends the resulting server and data source elements into a
 * caller's WasDomain. The scripting half first copies a Properties set into static fields through
 * setNameValues, then builds per-platform command arrays and runs them through exec or
 * execTimeout, which print the arguments with some of them masked and drain the child's output.
 * The static hiddenArg links a caller to the next exec call only, and checkConfigResult later
 * scans a run's stdout trace for error ids.
 */
package com.ibm.itim.systemConfig.was;

import com.ibm.dom.wrappers.DOMElement;
import com.ibm.itim.systemConfig.Config;
import com.ibm.itim.systemConfig.TextFileManipulator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utilities for WAS Configuration
 */
public class WasConfigUtil {

    /**
     * Message key passed to Config.getErrorMessage when getServerSetting gets no text from the
     * server template.
     */
    private static final String INVALID_ITIM_CONFIG_TEMPLATE = "WasConfigUtil.INVALID_ITIM_CONFIG_TEMPLATE";

    /**
     * Message key used by getItimDataSource in two cases: when the template gives no text, and
     * when the parsed template has no matching provider or factory.
     */
    private static final String INVALID_ITIM_DATA_SOURCE_TEMPLATE = "WasConfigUtil.INVALID_ITIM_DATA_SOURCE_TEMPLATE";

    /**
     * Label key used as the title of each error dialog shown here.
     */
    private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

    /**
     * Placeholder in the server template; getServerSetting replaces it with jmsHome/lib/, which
     * keeps the trailing separator.
     */
    public static String TAG_JMS_LIB_DIR = "%JMS_LIB_DIR%";

    /**
     * Placeholder that getServerSetting replaces with itimHome/data before parsing.
     */
    public static String TAG_ITIM_DATA_DIR = "%ITIM_DATA_DIR%";

    public static String TAG_DB2_JAVA_DIR = "%DB2_JAVA_DIR%";

    /**
     * Path suffix to append to a WAS home; on Unix it reads /bin/wsadmin.
     */
    public static String wsadmin_cmd = File.separator + "bin" + File.separator + "wsadmin";

    /**
     * Sets the IBM ITIM WAS server setting
     * 
     * @param WasDomain
     *            wasDomain IBM ITIM WAS DTD object model
     * @param String
     *            itimHome Alloymetal installation root directory
     * @param String
     *            jmsHome WAS Embedded Messaging installaton root directory
     */

    public static void setServerSetting(WasDomain wasDomain, String itimHome, String jmsHome) {
        System.out.println("WasConfigUtil:Set server setting.");

        // The server is built from the template first, then merged into the domain's Node_1 /
        // ApplicationServer_1. If either of those elements is absent, the domain is left
        // unchanged.
        WasComponent myServer = getServerSetting(itimHome, jmsHome);
        WasComponent node = wasDomain.getComponent("nodes", "Node_1");
        if (node != null) {
            // Only the server with this exact xmi:id is targeted; other servers under the node are
            // not touched.
            WasComponent defaultServer = node.getChild("servers", "ApplicationServer_1");
            if (defaultServer != null) {
                defaultServer.merge(myServer);
            }
        }
    }

    /**
     * Sets the required installed DB2 resource setting.
     * 
     * @param WasDomain
     *            wasDomain IBM ITIM WAS DTD object model
     * @param String
     *            itimHome Alloymetal installation root directory
     * @param String
     *            db2Home DB2 driver installation root directory
     */

    public static void setInstalledDB2Resource(WasDomain wasDomain, String itimHome, String db2Home) {
        System.out.println("WasConfigUtil:Set Installed DB2 Resource.");

        // Nothing is changed when db2Home is null or empty.
        if ((db2Home != null) && (db2Home.length() > 0)) {
            WasComponent node = wasDomain.getComponent("nodes", "Node_1");
            if (node != null) {
                // The provider reference is found by its fixed id ResourceProviderRef_1 under
                // Node_1; with no such element the method does nothing.
                WasComponent installedDB2ResProvider = node.getChild("installedResourceProviders", "ResourceProviderRef_1");
                if (installedDB2ResProvider != null) {
                    System.out.println("Find installed  db2 resource provider element");

                    System.out.println("Set DB2 driver classpath.");

                    // For example, db2Home /opt/db2 on Unix sets classpath to
                    // /opt/db2/java12/db2java.zip.
                    installedDB2ResProvider.setAttribute("classpath", db2Home + File.separator + "java12" + File.separator + "db2java.zip");
                }
            }
        }
    }

    /**
     * Sets the IBM ITIM WAS Data source setting
     * 
     * @param WasDomain
     *            wasDomain IBM ITIM WAS DTD object model
     * @param String
     *            itimHome Alloymetal installation root directory
     * @param HashMap
     *            attrValues newly set data source attributes and their values
     */

    public static void setDataSource(WasDomain wasDomain, String itimHome, HashMap attrValues) {
        System.out.println("WasConfigUtil:Set Data source.");

        if (wasDomain != null) {
            // Only the first resourceProviders entry whose xmi:type is resources:JDBCDriver and
            // whose name is Db2JdbcDriver is handled. Every path through that entry returns, so
            // later entries are never examined.
            boolean isFoundDB2JdbcDriver = false;
            WasComponent itimDataSource = null;

            Collection resourceJDBCDrivers = wasDomain.getChild("resourceProviders");
            Iterator ite = resourceJDBCDrivers.iterator();
            while (ite.hasNext()) {
                // Each collection entry is a DOMElement; it is wrapped so that its attributes can
                // be read and set.
                WasComponent resourceJDBCDriver = new WasComponent((DOMElement) ite.next());
                if (resourceJDBCDriver.getAttribute("xmi:type").equals("resources:JDBCDriver") && resourceJDBCDriver.getAttribute("name").equals("Db2JdbcDriver")) {
                    System.out.println("Set resource:JDBCDriver attributes.");

                    // The implementation class is overwritten before the factories are searched,
                    // so it changes even when the data source already exists.
                    resourceJDBCDriver.setAttribute("implementationClassName", "COM.ibm.db2.jdbc.DB2XADataSource");
                    Collection dataSourcefactories = resourceJDBCDriver.getChild("factories");
                    if (dataSourcefactories != null) {
                        Iterator dsIte = dataSourcefactories.iterator();
                        while (dsIte.hasNext()) {
                            WasComponent dataSourcefactory = new WasComponent((DOMElement) dsIte.next());
                            // An existing factory with jndiName enroleDataSource is updated in
                            // place. Every key of attrValues becomes an attribute, and each value
                            // must be a String for the cast.
                            if (dataSourcefactory.getAttribute("jndiName").equals("enroleDataSource")) {
                                System.out.println("Found ITIM data source and set datasource attributes.");

                                Set attrs = attrValues.keySet();
                                Iterator attrIte = attrs.iterator();
                                while (attrIte.hasNext()) {
                                    String key = (String) attrIte.next();
                                    dataSourcefactory.setAttribute(key, (String) attrValues.get(key));
                                }
                                // Returning here keeps a second data source from being created
                                // under the same provider.
                                return;
                            }
                        }
                    }
                    System.out.println("Didn't find ITIM data source element, create one");

                    // When no factory matches, a new one is built from the template, with ids
                    // numbered past those already in the domain, and added under the matched
                    // provider.
                    itimDataSource = getItimDataSource(wasDomain, itimHome, attrValues);
                    if (itimDataSource != null) {
                        resourceJDBCDriver.appendChild(itimDataSource);
                    }
                    return;
                }
            }
            System.out.println("Didn't find resourceProvider element with xmi:type of resources:JDBCDriver and name of Db2JdbcDriver");

            // When no provider matches, the template's factory is still built. What gets appended
            // is its parent provider from the template, which already holds that factory.
            itimDataSource = getItimDataSource(wasDomain, itimHome, attrValues);
            if (itimDataSource != null) {
                // need to append resourceProvider element before appending datasource element
                WasComponent db2JdbcResourceProvider = new WasComponent(new DOMElement((Element) itimDataSource.getNode().getParentNode()));
                wasDomain.appendChild(db2JdbcResourceProvider);
                // no need to append ITIM data source, it is already been done
            }
        }
    }

    /**
     * Gets the IBM ITIM sample WAS server setting
     * 
     * @param String
     *            itimHome Alloymetal installation root directory
     * @param String
     *            jmsHome WAS Embedded Messaging installation root directory
     * @return WasCompoent WAS server setting
     */

    static WasComponent getServerSetting(String itimHome, String jmsHome) {
        System.out.println("WasConfigUtil:Get server setting.");

        // getServerSetting and getItimDataSource read the same template file,
        // itim_aes_server_cfg_temp.xml.
        String cfgTemplate = itimHome + File.separator + "config" + File.separator + "was" + File.separator + "itim_aes_server_cfg_temp.xml";
        String xmlString = TextFileManipulator.readDataFileIntoString(cfgTemplate);

        // A null or empty template shows an information dialog and returns null. setServerSetting
        // passes that null straight on to merge.
        if ((xmlString == null) || (xmlString.length() == 0)) {
            JOptionPane.showMessageDialog(null, Config.getErrorMessage(INVALID_ITIM_CONFIG_TEMPLATE), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        // need place holder for the correct Alloymetal 'data' directory
        xmlString = TextFileManipulator.replace(xmlString, TAG_ITIM_DATA_DIR, itimHome + File.separator + "data");

        // need place holder for the correct WAS 'lib' directory for JMS classes
        xmlString = TextFileManipulator.replace(xmlString, TAG_JMS_LIB_DIR, jmsHome + File.separator + "lib" + File.separator);

        // Placeholders are replaced in the raw text before parsing, so the parsed model already
        // holds real paths. getBytes uses the platform default charset.
        WasDomain cfgDomain = WasConfig.getConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        WasComponent node = cfgDomain.getComponent("nodes", "Node_1");
        if (node != null) {
            WasComponent defaultServer = node.getChild("servers", "ApplicationServer_1");
            if (defaultServer != null) {
                System.out.println("Find default server element");

                // The JVM settings are found through the fixed ids ProcessDef_1 and
                // JavaVirtualMachine_1 under the server.
                WasComponent processDef = defaultServer.getChild("processDefinition", "ProcessDef_1");
                if (processDef != null) {
                    WasComponent jvmSettings = processDef.getChild("jvmSettings", "JavaVirtualMachine_1");
                    // The template's classpath separates entries with ';'. On non-Windows systems
                    // each ';' becomes ':', so a.jar;b.jar turns into a.jar:b.jar; on Windows the
                    // replace leaves the text unchanged.
                    String csSeparator = ":"; // default for AIX and Linux
                    if (System.getProperty("os.name").startsWith("Windows")) {
                        csSeparator = ";"; // for Windows
                    }
                    String classPath = jvmSettings.getAttribute("classpath");

                    // need Windows path separator for Windows
                    classPath = TextFileManipulator.replace(classPath, ";", csSeparator);
                    jvmSettings.setAttribute("classpath", classPath);
                }
            }
            // Once Node_1 exists, the server is returned whether or not the classpath step ran.
            // The server is null if ApplicationServer_1 is missing.
            return defaultServer;
        }
        return null;
    }

    /**
     * Gets the IBM ITIM sample WAS Data source setting
     * 
     * @param WasDomain
     *            wasDomain IBM ITIM WAS DTD object model
     * @param String
     *            itimHome Alloymetal installation root directory
     * @param HashMap
     *            attrValues newly set data source attributes and their values
     * @return WasConpoent ITIM data source element, or null if the template is invalid
     */

    static WasComponent getItimDataSource(WasDomain wasDomain, String itimHome, HashMap attrValues) {
        System.out.println("Get Itim data source.");

        String cfgTemplate = itimHome + File.separator + "config" + File.separator + "was" + File.separator + "itim_aes_server_cfg_temp.xml";
        String xmlString = TextFileManipulator.readDataFileIntoString(cfgTemplate);
        if ((xmlString == null) || (xmlString.length() == 0)) {
            JOptionPane.showMessageDialog(null, Config.getErrorMessage(INVALID_ITIM_DATA_SOURCE_TEMPLATE), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        // need to set the WAS resourceProvider element xmi:id and DataSource xmi:id.
        String dataSourceId = "DataSource_" + (getMaxElementNumber(wasDomain, "factories", "resources:DataSource", "DataSource_") + 1);
        String jdbcDriverId = "JDBCDriver_" + (getMaxElementNumber(wasDomain, "resourceProviders", "resources:JDBCDriver", "JDBCDriver_") + 1);
        System.out.println("Itim data source id: " + dataSourceId);

        System.out.println("Itim jdbc driver: " + jdbcDriverId);

        // replace the file template resourceProvider/dataSource element xmi:ids with the dynamically generated ones
        xmlString = TextFileManipulator.replace(xmlString, "JDBCDriver_1", jdbcDriverId);
        xmlString = TextFileManipulator.replace(xmlString, "DataSource_1", dataSourceId);

        // construct the DOM object model from the file template
        WasDomain dsDomain = WasConfig.getConfiguration(new ByteArrayInputStream(xmlString.getBytes()));

        // The provider is looked up by the new id, so this lookup only succeeds if the text
        // replacement above hit the template's provider id.
        WasComponent jdbcResourceProvider = dsDomain.getComponent("resourceProviders", jdbcDriverId);
        // find DataSource element
        if (jdbcResourceProvider != null) {
            Collection dataSourcefactories = jdbcResourceProvider.getChild("factories");
            if (dataSourcefactories != null) {
                Iterator ite = dataSourcefactories.iterator();
                // Only the first factory under the template provider is used. Each attrValues
                // entry is set on it, overriding any template value of the same name.
                if (ite.hasNext()) {
                    WasComponent dataSourcefactory = new WasComponent((DOMElement) ite.next());
                    System.out.println("Set datasource attributes.");

                    Set attrs = attrValues.keySet();
                    Iterator attrIte = attrs.iterator();
                    while (attrIte.hasNext()) {
                        String key = (String) attrIte.next();
                        dataSourcefactory.setAttribute(key, (String) attrValues.get(key));
                    }
                    // The returned element still sits in the template's model, with the template
                    // provider as its parent; setDataSource relies on that parent.
                    return dataSourcefactory;
                }
            }
        }
        // Reached when the parsed template lacks the provider or any factory; the same dialog as
        // for an empty template is shown.
        JOptionPane.showMessageDialog(null, Config.getErrorMessage(INVALID_ITIM_DATA_SOURCE_TEMPLATE), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        return null;

    }

    /**
     * Gets the number of child element in Components, containing same xmlns:xmi type
     * 
     * @param WasDomain
     *            wasDomain IBM ITIM WAS DTD object model
     * @param String
     *            elementName name of the child element in Components
     * @param String
     *            xmiType value of the xmi:type attribute
     * @return int number of child element in Components, containing same xmlns:xmi type
     */

    static int getElementCount(WasDomain wasDomain, String elementName, String xmiType) {
        if (wasDomain != null) {
            // getElementsByTagName matches elements at every depth under the domain's node, in
            // document order, not only direct children.
            NodeList nodes = wasDomain.getNode().getElementsByTagName(elementName);
            int count = 0;

            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                // Only an exact xmi:type match counts. A null domain returns -1, so it can be told
                // apart from a count of zero.
                if (node.getAttribute("xmi:type").equals(xmiType)) {
                    count++;
                }
            }
            return count;
        }
        return -1;
    }

    /**
     * Gets the maximum xmi:id number of child element in Components, containing same xmlns:xmi type
     * 
     * @param WasDomain
     *            wasDomain IBM ITIM WAS DTD object model
     * @param String
     *            elementName name of the child element in Components
     * @param String
     *            xmiType value of the xmi:type attribute
     * @param String
     *            idPrefix common prefix of the value of xmi:id attribut of the same type elements
     * @return int number of the maximum xmi:id number of child element in Components, containing same xmlns:xmi type
     */

    static int getMaxElementNumber(WasDomain wasDomain, String elementName, String xmiType, String idPrefix) {
        if (wasDomain != null) {
            // max starts at 0, so the result is 0 when no element matches or none has a numeric
            // suffix.
            int max = 0;
            NodeList nodes = wasDomain.getNode().getElementsByTagName(elementName);
            int count = 0;

            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                if (node.getAttribute("xmi:type").equals(xmiType)) {
                    String id = node.getAttribute("xmi:id");
                    try {
                        // The prefix is removed by its length without checking that it matches, so
                        // prefix DataSource_ and id DataSource_7 give 7. An id whose remainder is
                        // not an integer, or that is shorter than the prefix, throws and is
                        // skipped by the empty catch.
                        int thisId = Integer.parseInt(id.substring(idPrefix.length()));
                        if (max < thisId) {
                            max = thisId;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return max;
        }
        return -1;
    }

    /**
     * These fields hold the values from the latest setNameValues call and are shared by every
     * script method. Each call overwrites them, which is why each such method calls setNameValues
     * before building its command.
     */
    static String wasHome = "";

    static String itimHome = "";

    static String serverName = "";

    static String nodeName = "";

    static String wasUserid = "";

    /**
     * execTimeout hides any argument equal to this value when printing its arguments.
     */
    static String wasPassword = "";

    static String soapPort = "";

    /**
     * connType and soapPort go to wsadmin as the values of -conntype and -port.
     */
    static String connType = "";

    // Positional argument that exec(String[]) prints as <not shown>; cleared after each call.
    static String hiddenArg = null;

    /**
     * Seconds. execTimeout multiplies by 1000, so the start and stop scripts wait up to 900000 ms.
     */
    public static final int TIMEOUT_TIME = 900; // 15 minutes

    public static void setNameValues(Properties nameValuesProp) {
        // A key missing from the properties gives null. Later string concatenation turns that into
        // the text null inside the built paths.
        wasHome = nameValuesProp.getProperty("wasHome");
        itimHome = nameValuesProp.getProperty("itimHome");
        serverName = nameValuesProp.getProperty("serverName");
        nodeName = nameValuesProp.getProperty("nodeName");
        wasUserid = nameValuesProp.getProperty("wasUserid");
        wasPassword = nameValuesProp.getProperty("wasPassword");
        soapPort = nameValuesProp.getProperty("soapPort");
        connType = nameValuesProp.getProperty("connType");

        // Every copied value except wasPassword is echoed to stdout.
        System.out.println("----- WAS home is --> " + wasHome);
        System.out.println("----- ITIM home is --> " + itimHome);
        System.out.println("----- Server name home is --> " + serverName);
        System.out.println("----- Node name is --> " + nodeName);
        System.out.println("----- WAS userid is --> " + wasUserid);
        System.out.println("----- WAS SOAP port is --> " + soapPort);
        System.out.println("----- WAS connType is --> " + connType);

    }

    public static int startWasServer(Properties nameValuesProp) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        // The start and stop scripts live in itimHome/bin, not under the WAS home.
        String startWas = itimHome + fs + "bin" + fs;

        System.out.println("----- WasConfigUtil.startWasServer");
        System.out.println("----- ITIM_HOME --> " + itimHome);
        System.out.println("----- WAS_HOME --> " + wasHome);

        if (System.getProperty("os.name").startsWith("Windows")) {
            startWas = startWas + "startWas.cmd";
            // On Windows the lone quote elements are separate arguments to cmd.exe /c, placed
            // around the script path and its credentials.
            String[] command = { "cmd.exe", "/c", "\"", startWas, wasUserid, wasPassword, "\"" };
            // execTimeout gives -1 if the script is still running after TIMEOUT_TIME seconds.
            // Otherwise it gives 0, whatever the script's exit code.
            rc = execTimeout(command, TIMEOUT_TIME);
        } else {
            startWas = startWas + "startWas.sh";
            System.out.println("----- startWas --> " + startWas);
            // On non-Windows systems the script is run through sh with the WAS user id and
            // password as its two arguments.
            String[] command = { "sh", startWas, wasUserid, wasPassword };
            rc = execTimeout(command, TIMEOUT_TIME);
        }

        return rc;

    }

    public static int stopWasServer(Properties nameValuesProp) {
        int rc = 0;
        String fs = File.separator;

        // Works like startWasServer but runs stopWas.cmd or stopWas.sh, with the same timeout and
        // return rules.
        setNameValues(nameValuesProp);
        String stopWas = itimHome + fs + "bin" + fs;

        System.out.println("----- WasConfigUtil.startWasServer");

        if (System.getProperty("os.name").startsWith("Windows")) {
            stopWas = stopWas + "stopWas.cmd";
            String[] command = { "cmd.exe", "/c", "\"", stopWas, wasUserid, wasPassword, "\"" };
            rc = execTimeout(command, TIMEOUT_TIME);
        } else {
            stopWas = stopWas + "stopWas.sh";
            System.out.println("----- stopWas --> " + stopWas);
            String[] command = { "sh", stopWas, wasUserid, wasPassword };
            rc = execTimeout(command, TIMEOUT_TIME);
        }

        return rc;

    }

    /**
     * Runs cJDBCDriver.jacl through wsadmin with the node, slash-converted database home, database
     * type and server name.
     */
    public static int createJDBCDriver(Properties nameValuesProp, String dbHome, String dbType) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        // Each wsadmin method runs a .jacl file from itimHome/config/was. All of them except
        // setJAAS also load WasConfigUtil.jacl as the -profile.
        String createJDBC = itimHome + fs + "config" + fs + "was" + fs + "cJDBCDriver.jacl";
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        // wsadmin.sh is used on non-Windows systems; on Windows the name without an extension is
        // run through cmd.exe.
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }
        // Backslashes in the database home become forward slashes before it reaches the script, so
        // C:\IBM\SQLLIB becomes C:/IBM/SQLLIB.
        dbHome = escapeBackslashes(dbHome);

        System.out.println("----- WasConfigUtil.createJDBCDriver");

        if (System.getProperty("os.name").startsWith("Windows")) {

            // wsadmin hands the values after the -password value to the script as its arguments,
            // so their positions (node, dbHome, dbType, server) are fixed.
            String[] commands = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", createJDBC, "-user", wasUserid, "-password", wasPassword, nodeName, dbHome, dbType, serverName, "\"" };
            rc = exec(commands);

        } else {
            String[] commands = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", createJDBC, "-user",
                    wasUserid, "-password", wasPassword, nodeName, dbHome, dbType, serverName };
            rc = exec(commands);
        }

        // The result is exec's: the child's exit code if that is nonzero, else 0, 888 or 666.
        return rc;
    }

    /**
     * Runs uDataSource.jacl with node, server, database URL, database password, slash-converted
     * home and type.
     */
    public static int updateDataSource(Properties nameValuesProp, String dbUrl, String password, String dbHome, String dbType) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        String updateDS = itimHome + fs + "config" + fs + "was" + fs + "uDataSource.jacl";
        // The database password is a positional argument, not one after a -password flag. It is
        // stored in hiddenArg so exec masks it when printing, and exec clears it afterwards.
        hiddenArg = password;
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }
        dbHome = escapeBackslashes(dbHome);

        System.out.println("----- WasConfigUtil.updateDataSource");

        if (System.getProperty("os.name").startsWith("Windows")) {
            String[] commands = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", updateDS, "-user", wasUserid, "-password", wasPassword, nodeName, serverName, dbUrl, password, dbHome, dbType, "\"" };
            rc = exec(commands);

        } else {
            String[] commands = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", updateDS, "-user",
                    wasUserid, "-password", wasPassword, nodeName, serverName, dbUrl, password, dbHome, dbType };
            rc = exec(commands);
        }

        return rc;
    }

    /**
     * Does the same data source update as the five-argument form, then runs uDSParms.jacl with the
     * minimum and maximum pool sizes.
     */
    public static int updateDataSource(Properties nameValuesProp, String dbUrl, String password, String dbHome, String dbType, String mimPoolSize,
            String maxPoolSize) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        String updateDS = itimHome + fs + "config" + fs + "was" + fs + "uDataSource.jacl";
        String updateDSParms = itimHome + fs + "config" + fs + "was" + fs + "uDSParms.jacl";
        // hiddenArg covers only the first exec below, because exec clears it. The second command
        // does not carry the database password.
        hiddenArg = password;
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }
        dbHome = escapeBackslashes(dbHome);

        System.out.println("----- WasConfigUtil.updateDataSource");

        if (System.getProperty("os.name").startsWith("Windows")) {
            String[] commands = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", updateDS, "-user", wasUserid, "-password", wasPassword, nodeName, serverName, dbUrl, password, dbHome, dbType, "\"" };
            rc = exec(commands);

            System.out.println("----- Update DataSource pool size ");
            System.out.println("----- Minimum Pool Size --> " + mimPoolSize);
            System.out.println("----- Maximum Pool Size --> " + maxPoolSize);

            String[] command1 = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", updateDSParms, "-user", wasUserid, "-password", wasPassword, nodeName, serverName, mimPoolSize, maxPoolSize, "\"" };
            // rc is overwritten here, so the returned value reflects only the pool-size run; the
            // first run's result is not examined.
            rc = exec(command1);

        } else {
            String[] commands = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", updateDS, "-user",
                    wasUserid, "-password", wasPassword, nodeName, serverName, dbUrl, password, dbHome, dbType };
            rc = exec(commands);

            System.out.println("----- Update DataSource pool size ");
            System.out.println("----- Minimum Pool Size --> " + mimPoolSize);
            System.out.println("----- Maximum Pool Size --> " + maxPoolSize);

            String[] command1 = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", updateDSParms,
                    "-user", wasUserid, "-password", wasPassword, nodeName, serverName, mimPoolSize, maxPoolSize };
            rc = exec(command1);

        }

        return rc;
    }

    /**
     * Runs setEV.jacl to set a variable's name, value and description on the given node and
     * server.
     */
    public static int setEnvironmentVariable(Properties nameValuesProp, String vName, String vValue, String vDescription) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        String setEV = itimHome + fs + "config" + fs + "was" + fs + "setEV.jacl";
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }
        // Only the value is slash-converted; the name and description are passed as given.
        vValue = escapeBackslashes(vValue);

        System.out.println("----- WasConfigUtil.setEnvironmentVariable");

        // This string is only printed. The command actually run is the array below, which also
        // carries the connection and credential options.
        String cmd = "\"" + wsadmin + " -f " + setEV + " " + vName + " " + vValue + " " + vDescription + "\"";
        System.out.println("----- cmd is --> " + cmd);

        if (System.getProperty("os.name").startsWith("Windows")) {
            // Here the server name comes last, after the variable's name, value and description.
            String[] command = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", setEV, "-user", wasUserid, "-password", wasPassword, nodeName, vName, vValue, vDescription, serverName, "\"" };

            rc = exec(command);
        } else {
            String[] command = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", setEV, "-user",
                    wasUserid, "-password", wasPassword, nodeName, vName, vValue, vDescription, serverName };
            rc = exec(command);
        }

        return rc;
    }

    public static int updateJvmPath(Properties nameValuesProp, String path) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        String updateJvm = itimHome + fs + "config" + fs + "was" + fs + "addJVMPath.jacl";
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }
        // The path is slash-converted and placed between the node and server names for
        // addJVMPath.jacl.
        path = escapeBackslashes(path);

        System.out.println("----- WasConfigUtil.updateJvmPath");

        if (System.getProperty("os.name").startsWith("Windows")) {
            String[] command = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", updateJvm, "-user", wasUserid, "-password", wasPassword, nodeName, path, serverName, "\"" };

            rc = exec(command);
        } else {
            String[] command = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", updateJvm, "-user",
                    wasUserid, "-password", wasPassword, nodeName, path, serverName };

            rc = exec(command);
        }

        return rc;
    }

    /**
     * Runs addShareLib.jacl, pointing a shared library at the product home directory.
     */
    public static int setShareLib(Properties nameValuesProp) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        String setSlib = itimHome + fs + "config" + fs + "was" + fs + "addShareLib.jacl";
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }
        // The shared library path is itimHome itself, slash-converted, and it is the last script
        // argument.
        String path = escapeBackslashes(itimHome);

        System.out.println("----- WasConfigUtil.setShareLib");
        System.out.println("----- ITIM_HOME --> " + itimHome);
        System.out.println("----- Node name --> " + nodeName);
        System.out.println("----- Server name --> " + serverName);
        System.out.println("----- Share lib path --> " + path);

        if (System.getProperty("os.name").startsWith("Windows")) {
            String[] command = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", setSlib, "-user", wasUserid, "-password", wasPassword, nodeName, serverName, path, "\"" };

            rc = exec(command);
        } else {
            String[] command = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", setSlib, "-user",
                    wasUserid, "-password", wasPassword, nodeName, serverName, path };

            rc = exec(command);
        }

        return rc;
    }

    /**
     * Runs setJMS.jacl with only the node and server names after the credentials.
     */
    public static int setJMSQueue(Properties nameValuesProp) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        String setJMS = itimHome + fs + "config" + fs + "was" + fs + "setJMS.jacl";
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }

        System.out.println("----- WasConfigUtil.setJMSQueue");

        if (System.getProperty("os.name").startsWith("Windows")) {

            String[] commands = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", setJMS, "-user", wasUserid, "-password", wasPassword, nodeName, serverName, "\"" };
            rc = exec(commands);
        } else {
            String[] commands = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", setJMS, "-user",
                    wasUserid, "-password", wasPassword, nodeName, serverName };
            rc = exec(commands);
        }

        return rc;
    }

    /**
     * Runs cSharedJMS.jacl with the node name and an EJB user id and password; no server name is
     * passed.
     */
    public static int setSharedJMSQueue(Properties nameValuesProp, String ejbUserid, String ejbPassword) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String profile = itimHome + fs + "config" + fs + "was" + fs + "WasConfigUtil.jacl";
        String setSharedJMS = itimHome + fs + "config" + fs + "was" + fs + "cSharedJMS.jacl";
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }

        System.out.println("----- WasConfigUtil.setSharedJMSQueue");
        // ejbPassword is positional rather than after a -password flag, so hiddenArg is what keeps
        // it out of exec's printed arguments.
        hiddenArg = ejbPassword;

        if (System.getProperty("os.name").startsWith("Windows")) {

            String[] commands = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile,
                    "-f", setSharedJMS, "-user", wasUserid, "-password", wasPassword, nodeName, ejbUserid, ejbPassword, "\"" };
            rc = exec(commands);
        } else {
            String[] commands = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-profile", profile, "-f", setSharedJMS,
                    "-user", wasUserid, "-password", wasPassword, nodeName, ejbUserid, ejbPassword };
            rc = exec(commands);
        }

        return rc;
    }

    /**
     * Runs cJAASLogin.jacl with connection and credential options only.
     */
    public static int setJAAS(Properties nameValuesProp) {
        int rc = 0;
        String fs = File.separator;

        setNameValues(nameValuesProp);
        String setJaasLogin = itimHome + fs + "config" + fs + "was" + fs + "cJAASLogin.jacl";
        String wsadmin = wasHome + fs + "bin" + fs + "wsadmin.sh";
        if (System.getProperty("os.name").startsWith("Windows")) {
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
        }

        System.out.println("----- WasConfigUtil.setJAASLogin");

        if (System.getProperty("os.name").startsWith("Windows")) {

            // This is the only command without a -profile option, and no node or server values
            // follow the credentials.
            String[] commands = new String[] { "cmd.exe", "/c", "\"", wsadmin, "-conntype", connType, "-port", soapPort, "-f", setJaasLogin,
                    "-user", wasUserid, "-password", wasPassword, "\"" };
            rc = exec(commands);
        } else {
            String[] commands = new String[] { wsadmin, "-conntype", connType, "-port", soapPort, "-f", setJaasLogin, "-user", wasUserid,
                    "-password", wasPassword };
            rc = exec(commands);
        }

        return rc;
    }

    /**
     * Replaces backslashes with forward slashes for the jacl scripts run by wsadmin.
     * 
     */

    public static String escapeBackslashes(String s) {
        StringBuffer b = new StringBuffer();
        // With returnDelims set, each backslash comes back as its own one-character token, so runs
        // are converted one for one: two backslashes between a and b give a//b.
        StringTokenizer st = new StringTokenizer(s, "\\", true);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equals("\\")) {
                b.append("/");
            } else {
                b.append(tok);
            }
        }
        return b.toString();
    }

    /**
     * Runs a command to completion, printing its stdout and stderr, and returns its exit code or
     * an internal error code.
     */
    public static int exec(String[] args) {
        // rc records failures inside this method: 888 when reading stderr fails, 666 when starting
        // or waiting fails. rcc holds the child's exit value, and a nonzero rcc takes precedence
        // in the return.
        int rc = 0;
        int rcc = 0;
        System.out.println("----- In WasConfigUtil.exec()");
        // Any argument containing "password", such as "-password", has the argument after it
        // printed as "<not shown>", and so has an argument equal to hiddenArg (a password passed
        // by position).
        for (int i = 0; i < args.length; i++) {
            // With the arguments -user, admin, -password and secret, the third prints as is and
            // the fourth as not shown. The index skipped after a password flag is not also tested
            // against hiddenArg.
            System.out.println("----- arg[" + i + "]=" + (args[i].equals(hiddenArg) ? "<not shown>" : args[i]));
            if (args[i].indexOf("password") > -1) {
                i++;
                System.out.println("----- arg[" + i + "] = <not shown>");
            }
        }

         try { 
         // Stdout is drained on a separate thread while this thread drains stderr, so the child
         // cannot stall on a full pipe.
         final Process proc = Runtime.getRuntime().exec(args); System.out.println("----- after runtime exec ");
         Thread t = new Thread( new Runnable() { 
          public void run() {
          try { 
             BufferedReader bin = new BufferedReader(new
           InputStreamReader(proc.getInputStream())); 
     		String s; 
     		while ((s = bin.readLine()) != null) { 
     		System.out.println("----- stdout>> "+s); 
     		}
      				bin.close(); 
      } catch (Exception e) { 
     		e.printStackTrace(); System.out.println("----- Exception in WasConfigUtil.exec() - 777. " + e); 
     		} 
     	} }); 
        			t.start();
     		try { 
         		BufferedReader bin = new BufferedReader(new InputStreamReader(proc.getErrorStream())); String s; while ((s = bin.readLine()) != null) { System.out.println("----- stderr!!>> "+s);
      		} bin.close(); 
     		} catch (Exception e) { System.out.println("----- Exception in WasConfigUtil.exec() - 888. " + e); e.printStackTrace(); rc=888; } 
     		// Joining the reader first means all stdout is printed before waitFor and exitValue
     		// are reached.
     		t.join();
     		proc.waitFor();
     		rcc = proc.exitValue();
         }
     	catch (Exception e) {
     		System.out.println("----- Exception in WasConfigUtil.exec() - 666. " + e); e.printStackTrace(); rc = 666;
     	}

        // hiddenArg is cleared after the try block, so it does not carry over to a later call,
        // even when the launch failed.
        hiddenArg = null;
        System.out.println("----- WasConfigUtil.exec() returned with rc =" + rc);
        System.out.println("----- WasConfigUtil.exec() returned with rcc =" + rcc);
        if (rcc != 0)
            return rcc;
        return rc;
    }

    /**
     * Starts a command and waits up to timeout seconds for it, printing its stdout. It returns -1
     * on timeout, 0 when the command ended, and 666 when launching fails.
     */
    public static int execTimeout(String[] args, int timeout) {

        int rc = 0;

        System.out.println("----- WasConfigUtil.execTimeout");
        for (int i = 0; i < args.length; i++) {
            // Arguments are masked only when equal to the wasPassword field, not through hiddenArg
            // or a preceding -password flag.
            if (wasPassword != null && wasPassword.length() > 0 && wasPassword.equals(args[i])) {
                System.out.println("----- args[" + i + "] = <not shown>");
            } else {
                System.out.println("----- args[" + i + "]=" + args[i]);
            }
        }

        try { 
        	final Process proc = Runtime.getRuntime().exec(args); System.out.println("----- after runtime exec ");
        	// texec only waits for the process, so joining texec with a limit turns that wait into
        	// a timeout.
        	Thread texec = new Thread(new Runnable() {
        		public void run() {
        			try {
        				proc.waitFor();
        			} catch (Exception e) {
        				e.printStackTrace();
        				System.out.println("----- Exception in WasConfigUtil.execTimeout() - thread texec. " + e);
        			}
        		}
        	});
        	// Only stdout is read here; stderr is left unread.
        	Thread t = new Thread( new Runnable() { 
        		public void run() {
        			try { 
        				BufferedReader bin = new BufferedReader(new
        						InputStreamReader(proc.getInputStream())); 
        	     		String s; 
        	     		while ((s = bin.readLine()) != null) { 
        	     		System.out.println("----- stdout>> "+s); 
        	     		}
        	      				bin.close(); 
        	      } catch (Exception e) { 
        	     		e.printStackTrace(); System.out.println("----- Exception in WasConfigUtil.execTimeout() - thread t. " + e); 
        	     		} 
        	     	} });
        		texec.start();
        		t.start();
     		System.out.println("----- wait for "+ timeout+" seconds");
     		// The limit is in milliseconds, timeout times 1000; a timeout of 900 waits at most
     		// 900000 ms.
     		texec.join(timeout * 1000);
     		// -1 means texec was still alive at the limit: the process is not stopped and texec
     		// keeps waiting. 0 means the process ended; its exit value is not looked at.
     		if (texec.isAlive()) rc=-1; // timed out
     		else rc = 0;
         }
     	catch (Exception e) {
     		System.out.println("----- Exception during runtime.exec(sleeptime) in WasConfigUtil.execTimeout - 666. " + e); e.printStackTrace(); rc = 666;
     	}
     	
        System.out.println("----- WasConfigUtil.execTimeout returned with rc =" + rc);
        return rc;
    }

    // sleepTime is in second
    public static int exec(String[] args, int sleepTime) {
        int rc = 0;
        int rcc = 0;
        System.out.println("----- WasConfigUtil.exec(with sleepTime)");
        for (int i = 0; i < args.length; i++) {
            System.out.println("----- args[" + i + "]=" + args[i]);
        }

        try {
            // The Process object is not kept, so its output is never read and its exit value never
            // checked. rcc stays 0, and the result is 0, or 666 if launching throws.
            Runtime.getRuntime().exec(args);

            System.out.println("----- after runtime exec ");
            // This thread only prints a line; it plays no part in the pause.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    System.out.println("----- in run...>> ");
                }
            });
            t.start();
            System.out.println("----- after t.start() ");
            // The loop runs sleepTime minus one times, one second each. A sleepTime of 5 pauses
            // about 4 seconds, and a value of 1 or less does not pause at all.
            for (int j = 1; j < sleepTime; j++) {
                System.out.println("----- in sleep, j = " + j);
                Thread.sleep(1000); // 1 second
            }

        } catch (Exception e) {
            System.out.println("----- Exception during runtime.exec(sleeptime) in WasConfigUtil.exec() - 666. " + e);
            e.printStackTrace();
            rc = 666;
        }

        System.out.println("----- WasConfigUtil.exec(st) returned with rc =" + rc);
        System.out.println("----- WasConfigUtil.exec(st) returned with rcc =" + rcc);

        if (rcc != 0)
            return rcc;
        return rc;
    }

    /**
     * Runs a command like exec(String[]), and also writes each stdout line to the named file.
     */
    public static int exec(String[] args, String stdoutFileName) {
        int rc = 0;
        int rcc = 0;
        final File stdoutFile = new File(stdoutFileName);

        System.out.println("----- In WasConfigUtil.exec(file)");
        for (int i = 0; i < args.length; i++) {
            System.out.println("----- args[" + i + "]=" + args[i]);
        }

        try {
            final Process proc = Runtime.getRuntime().exec(args);
            System.out.println("----- after runtime exec ");
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        BufferedReader bin = new BufferedReader(
                                new InputStreamReader(proc.getInputStream()));
                        // The file is opened inside the reader thread, so a failure to create it
                        // is only logged. In that case stdout is still drained, but not written
                        // to the file.
                        PrintWriter out = null;
                        try {
                            // FileWriter is opened without append, so any existing file of that
                            // name is replaced with this run's stdout.
                            out = new PrintWriter(new FileWriter(stdoutFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("----- Exception in WasConfigUtil.exec(file) - 777. " + e);
                        }
                        String s;
                        while ((s = bin.readLine()) != null) {
                            System.out.println("----- stdout>> " + s);
                            if (out != null)
                                out.println(s);
                        }
                        bin.close();
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("----- Exception in WasConfigUtil.exec(file) - 777. " + e);
                    }
                }
            });
            t.start();

            try {
                BufferedReader bin = new BufferedReader(
                        new InputStreamReader(proc.getErrorStream()));
                String s;
                // Stderr is printed but not written to the file.
                while ((s = bin.readLine()) != null) {
                    System.out.println("----- stderr!!>> " + s);
                }
                bin.close();

            } catch (Exception e) {
                e.printStackTrace();
                rc = 888;
                System.out.println("----- Exception in WasConfigUtil.exec(file) - 888. " + e);
            }
            // Joining the reader before waitFor means the file has been written and closed once
            // the thread has finished.
            t.join();

            proc.waitFor(); // will not come back until the process is done

            rcc = proc.exitValue();
        } catch (Exception e) {
            System.out.println("----- Exception in WasConfigUtil.exec(file) - 666. " + e);
            e.printStackTrace();
            rc = 666;
        }

        System.out.println("----- WasConfigUtil.exec(file) returned with rc =" + rc);
        System.out.println("----- WasConfigUtil.exec(file) returned with rcc =" + rcc);
        // Same precedence as exec(String[]): a nonzero exit code wins over 888 or 666.
        if (rcc != 0)
            return rcc;
        return rc;
    }

    /**
     * Looks in a config run's stdout trace for failure ids, returning the trace path if one is
     * found and null otherwise.
     */
    public static String checkConfigResult(String itimHome, String configFileName) {
        boolean found = false;

        File traceFile = null;
        String rf = null;
        String fs = File.separator;
        // Trace files are read from itimHome/install_logs, while executables are looked for in
        // itimHome/bin.
        String homeDir = itimHome + fs + "install_logs" + fs;
        String binDir = itimHome + fs + "bin" + fs;
        String traceFileName = "";
        String s = "";
        File runConfigExec = null;
        File runConfigTmpExec = null;

        // For runConfig, a runConfigTmp executable (.exe on Windows) selects runConfigTmp.stdout
        // over runConfig.stdout. dbConfig maps to dbConfig.stdout, and any other name leaves the
        // file name empty.
        if (configFileName.equals("runConfig")) {
            if (System.getProperty("os.name").startsWith("Windows")) {
                runConfigExec = new File(binDir + "runConfig.exe");
                runConfigTmpExec = new File(binDir + "runConfigTmp.exe");
            } else {
                runConfigExec = new File(binDir + "runConfig");
                runConfigTmpExec = new File(binDir + "runConfigTmp");
            }
            if (runConfigTmpExec.exists()) {
                traceFileName = homeDir + "runConfigTmp.stdout";
                System.out.println("----- executable file runConfigTmp exists.");
            } else {
                traceFileName = homeDir + "runConfig.stdout";
                System.out.println("----- executable file runConfig exists.");
            }
        } else if (configFileName.equals("dbConfig")) {
            traceFileName = homeDir + "dbConfig.stdout";
        }
        traceFile = new File(traceFileName);
        System.out.println("----- Configuration trace file name is " + traceFileName);
        // This marker is printed before the trace is read, and the scan below stops at any line
        // containing the same text.
        System.out.println("+++++*****CheckConfigResult");

        if (traceFile.exists())
            System.out.println("----- Configuration trace file exists.");
        else {
            System.out.println("----- Configuration trace file does NOT exists.");
            // A missing trace file skips the scan, so the method returns null.
            traceFile = null; // not physically created yet
        }

        if (traceFile != null) {
            try {
                BufferedReader bin = new BufferedReader(new FileReader(traceFile));
                // read the exception message, if any, and return with it
                // will not read the whole file which might be huge before find exception

                int k = 0;
                // At most 2000 lines are read. The scan ends earlier on either message id or on
                // the marker line.
                while (((s = bin.readLine()) != null) && (k < 2000)) {
                    k++;

                    // A line containing either WASX7017E or WASX7318E counts as a failure.
                    if ((s.indexOf("WASX7017E") > -1) || (s.indexOf("WASX7318E") > -1)) {
                        found = true;
                        break;
                    }
                    if (s.indexOf("+++++*****CheckConfigResult") > -1) {
                        break; // stop searching at the marker instead of through the whole file
                    }

                }
                // The trace path is returned only when a failure id was found; a clean scan, a
                // missing file or a read error all give null.
                if (found) {
                    rf = traceFileName;
                    System.out.println("***** Found exception in the file " + traceFileName + ".");
                } else
                    System.out.println("----- Did not find any exception in the file " + traceFileName + ".");

            } catch (Exception e) {
                System.out.println("***** Exception occurs in WasConfigUtil.checkConfigResult.");
                e.printStackTrace();
            }
        }

        System.out.println("----- Return data - rf is --> " + rf);
        return rf;
    }

}
