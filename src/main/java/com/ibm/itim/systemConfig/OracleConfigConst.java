/*
 * Holds the shared constants for the database configuration tools. These cover Swing button sizes,
 * small numeric and punctuation literals, system-property names, file and directory names, and
 * property keys for the connection-pool and database property files. They also cover JDBC URL
 * prefixes and driver class names, plus keys looked up in the Labels resource bundle. The class
 * has no behaviour, and every member is a public static final value read directly by callers;
 * SQLServerConfig, for example, uses CONST_INT_5 as layout gaps and ORACLE_CONFIG_APP_TITLE as a
 * label key for the frame title.
 */
package com.ibm.itim.systemConfig;

import java.io.File;

/**
 * constants used by the system config program.
 */

public class OracleConfigConst
{
    /**
     * Button size in Swing pixel units, 100 wide by 25 high.
     */
    public static final int CONST_INT_BUTTON_WIDTH_100 = 100;
    public static final int CONST_INT_BUTTON_HEIGHT_25 = 25;

    /**
     * These are compile-time constants, so the compiler inlines them into callers, and a changed
     * value only takes effect in classes that are recompiled.
     */
    public static final int CONST_INT_MINUS_1 = -1;
    public static final int CONST_INT_0 = 0;
    public static final int CONST_INT_1 = 1;
    public static final int CONST_INT_5 = 5;

    /**
     * The numbers 5 and 6 as strings, for places that need text rather than an int.
     */
    public static final String CONST_STRING_5 = "5";
    public static final String CONST_STRING_6 = "6";

    /**
     * Whitespace and punctuation fragments: SPACE_10 is ten spaces, BACK_SLASH is one backslash
     * character because "\\" is a Java escape, and COMMA_BACK_SLASH is two characters, a comma
     * followed by a backslash.
     */
    public static final String CONST_STRING_SPACE = " ";
    public static final String CONST_STRING_SPACE_2 = "  ";
    public static final String CONST_STRING_SPACE_10 = "          ";
    public static final String CONST_STRING_COLON = ":";
    public static final String CONST_STRING_SEMICOLON = ";";
    public static final String CONST_STRING_EQUAL = "=";
    public static final String CONST_STRING_POUND = "#";
    public static final String CONST_STRING_BACK_SLASH = "\\";
    public static final String CONST_STRING_COMMA_BACK_SLASH = ",\\";

    /**
     * Setting names and values kept as strings; user and password are lowercase, so any lookup
     * that compares them case-sensitively must match exactly.
     */
    public static final String CONST_STRING_WEBLOGIC_HOME = "WEBLOGIC_HOME";
    public static final String CONST_STRING_JDBC_DRIVER_TYPE = "JDBC_DRIVER_TYPE";
    public static final String CONST_STRING_OCI = "OCI";
    public static final String CONST_STRING_USER = "user";
    public static final String CONST_STRING_PASSWORD = "password";

    /**
     * The first two are standard JVM property names for System.getProperty; the last three are
     * value strings compared against such properties, and case matters with equals.
     */
    public static final String CONST_STRING_LINE_SEPARATOR = "line.separator";
    public static final String CONST_STRING_OS_ARCH = "os.arch";
    public static final String CONST_STRING_SPARC = "sparc";
    public static final String CONST_STRING_LINUX = "Linux";
    public static final String CONST_STRING_X86 = "x86";

    public static final String CONST_STRING_EJB_CLUSTER_INSTALL_DIR = "EJB_CLUSTER_INSTALL_DIR"; 


    public static final String CONST_STRING_ORACLE = "ORACLE";

    /**
     * Tag names for the database user, password and instance; ENROLE_PROPERTY_FILE_PATH is a bare
     * relative directory name.
     */
    public static final String ENROLE_DB_USER_TAG               = "enroleUser";
    public static final String ENROLE_DB_PASSWORD_TAG           = "enrolePwd";
    public static final String ENROLE_DB_INSTANCE_TAG           = "enroledb";
    public static final String ENROLE_PROPERTY_FILE_PATH        = "data";
    /**
     * Joined with File.separator when the class loads, so this is config/rdbms/oracle on Unix-like
     * systems and config\rdbms\oracle on Windows.
     */
    public static final String ORACLE_SQL_FILE_PATH             = "config" + File.separator + "rdbms" + File.separator + "oracle";
    /**
     * Relative script directories, one for Unix and one for Windows, built the same
     * platform-dependent way.
     */
    public static final String ORACLE_CONFIG_SHELL_FILE_PATH    = "bin" + File.separator + "unix";
    public static final String ORACLE_CONFIG_CMD_FILE_PATH      = "bin" + File.separator + "win";
    /**
     * Bare file names with no directory part; callers must join them to a base directory.
     */
    public static final String ENROLE_DATABASE_PROPERTIES_BAK   = "enRoleDatabase.bak";
    public static final String LABELS_PROPERTIES_FILE           = "Labels.properties";
    public static final String WEBLOGIC_PROPERTIES_FILE         = "weblogic.properties";
    public static final String ENROLE_DATABASE_PROPERTIES_FILE  = "enRoleDatabase.properties";
    public static final String ENROLE_ADMIN_FILE                = "enrole_admin.sql";
    public static final String ORACLE_CONFIG_SHELL_FILE         = "oracleConfig.sh";
    public static final String ORACLE_CONFIG_CMD_FILE           = "oracleConfig.cmd";
    public static final String ORACLE_DROP_SHELL_FILE           = "oracleDrop.sh";
    public static final String ORACLE_DROP_CMD_FILE             = "oracleDrop.cmd";

    // Weblogic.properties file
    public static final String WEBLOGIC_SYSTEM_LISTENPORT       = "weblogic.system.listenPort";
    /**
     * Base key of the connection-pool entry in the property file.
     */
    public static final String WEBLOGIC_JDBC_CONNECTIONPOOL_ENROLEPOOL       = "weblogic.jdbc.connectionPool.enrolePool";

    // EnRoleDatabase.properties file
    public static final String ENROLEDATABASE_DB_TYPE           = "database.db.type";
    /**
     * Keys read and written in the database property file.
     */
    public static final String ENROLEDATABASE_DB_SERVER         = "database.db.server";
    public static final String ENROLEDATABASE_DB_USER           = "database.db.user";
    public static final String ENROLEDATABASE_DB_PASSWORD       = "database.db.password";
    /**
     * Prefixes that need the target appended after the @; for the thin form, "jdbc:oracle:thin:@"
     * + "dbhost:1521:orcl" gives a complete URL.
     */
    public static final String ENROLEDATABASE_DB_URL_ORACLE_OCI8    = "jdbc:oracle:oci8:@";
    public static final String ENROLEDATABASE_DB_URL_ORACLE     = "jdbc:oracle:thin:@";
    /**
     * Fully qualified driver class name held only as a string.
     */
    public static final String ENROLEDATABASE_ORACLE_JDBC_DRIVER= "oracle.jdbc.driver.OracleDriver";

    public static final String ENROLEDATABASE_DRIVERURL         = "database.jdbc.driverUrl";
    public static final String ENROLEDATABASE_DRIVER            = "database.jdbc.driver";

    /**
     * Shared prefix ending in a dot; each key below is this prefix plus a suffix, for example
     * ORACLE_DOT + "url" equals ORACLE_URL, so a change to the prefix must be repeated in every
     * following key.
     */
    public static final String ENROLEDATABASE_ORACLE_DOT        = "weblogic.jdbc.connectionPool.enrolePool.oracle.";
    public static final String ENROLEDATABASE_ORACLE_URL        = "weblogic.jdbc.connectionPool.enrolePool.oracle.url";
    public static final String ENROLEDATABASE_ORACLE_DRIVER     = "weblogic.jdbc.connectionPool.enrolePool.oracle.driver";
    public static final String ENROLEDATABASE_ORACLE_LOGINDELAY = "weblogic.jdbc.connectionPool.enrolePool.oracle.loginDelaySecs";
    public static final String ENROLEDATABASE_ORACLE_INITCAPACITY            = "weblogic.jdbc.connectionPool.enrolePool.oracle.initialCapacity";
    public static final String ENROLEDATABASE_ORACLE_MAXCAPACITY             = "weblogic.jdbc.connectionPool.enrolePool.oracle.maxCapacity";
    public static final String ENROLEDATABASE_ORACLE_CAPACITYINCREMENT       = "weblogic.jdbc.connectionPool.enrolePool.oracle.capacityIncrement";
    public static final String ENROLEDATABASE_ORACLE_ALLOW_SHRINKING         = "weblogic.jdbc.connectionPool.enrolePool.oracle.allowShrinking";
    public static final String ENROLEDATABASE_ORACLE_SHRINK_PERIOD_MINS      = "weblogic.jdbc.connectionPool.enrolePool.oracle.shrinkPeriodMins";
    public static final String ENROLEDATABASE_ORACLE_REFRESH_MINUTES         = "weblogic.jdbc.connectionPool.enrolePool.oracle.refreshMinutes";
    public static final String ENROLEDATABASE_ORACLE_TEST_TABLE              = "weblogic.jdbc.connectionPool.enrolePool.oracle.testTable";
    public static final String ENROLEDATABASE_ORACLE_PROPS                   = "weblogic.jdbc.connectionPool.enrolePool.oracle.props";
    public static final String ENROLEDATABASE_ORACLE_ALLOW                   = "weblogic.jdbc.connectionPool.enrolePool.oracle.allow";

    // config.xml JDBCConnectionPool keys
    public static final String CONST_STRING_JDBCCONNECTIONPOOL               = "JDBCConnectionPool"; 
    /**
     * Same prefix pattern for config.xml pool attributes: each key below is this prefix followed
     * by the attribute name, while CONST_STRING_JDBCCONNECTIONPOOL is the bare name without the
     * config.xml prefix.
     */
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_DOT             = "config.xml.JDBCConnectionPool.";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_CAPACITYINCREMENT = "config.xml.JDBCConnectionPool.CapacityIncrement";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_DRIVERNAME = "config.xml.JDBCConnectionPool.DriverName";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_INITIALCAPACITY = "config.xml.JDBCConnectionPool.InitialCapacity";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_LOGINDELAYSECONDS = "config.xml.JDBCConnectionPool.LoginDelaySeconds";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_MAXCAPACITY     = "config.xml.JDBCConnectionPool.MaxCapacity";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_PROPERTIES      = "config.xml.JDBCConnectionPool.Properties";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_SHRINKPERIODMINUTES = "config.xml.JDBCConnectionPool.ShrinkPeriodMinutes";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_SHRINKINGENABLED = "config.xml.JDBCConnectionPool.ShrinkingEnabled";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_TARGETS         = "config.xml.JDBCConnectionPool.Targets";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_TESTTABLENAME   = "config.xml.JDBCConnectionPool.TestTableName";
    public static final String CONFIG_XML_JDBCCONNECTIONPOOL_URL             = "config.xml.JDBCConnectionPool.URL";


    // Labels.properties file
        public static final String RESOURCE_BUNDLE_NAME_LABELS  = "Labels";

        // application title
        public static final String ORACLE_CONFIG_APP_TITLE      = "OracleConfigAppTitle";

    // page descriptions
        public static final String ORACLE_CONFIG_INPUT_DB_INFO  = "OracleConfigInputDbInfoAndTestConnection";
        /**
         * Keys into the Labels bundle, not display text; each one must exist in Labels.properties
         * or the lookup fails at run time.
         */
        public static final String ORACLE_CONFIG_TEST_DB_CONNECTION = "OracleConfigTestDbConnection";
        public static final String ORACLE_CONFIG_INPUT_USER_PWD = "OracleConfigInputUserPwd";
        public static final String ORACLE_CONFIG_CONFIG_ENROLE_DB = "OracleConfigConfigureEnroleDb";

    // labels
        public static final String ORACLE_CONFIG_ENROLE_DB_INFO = "OracleConfigEnroleDbInfo";
        /**
         * Bundle keys for the input field labels on the pages.
         */
        public static final String ORACLE_CONFIG_IP_ADDRESS     = "OracleConfigIpAddress";
        public static final String ORACLE_CONFIG_PORT_NUMBER    = "OracleConfigPortNumber";
        public static final String ORACLE_CONFIG_DB_NAME        = "OracleConfigDbName";
        public static final String ORACLE_CONFIG_DB_DB_NET_SERVICE_NAME  = "OracleConfigDbDbNetServiceName";
        public static final String ORACLE_CONFIG_ADMIN_ID       = "OracleConfigAdminId";
        public static final String ORACLE_CONFIG_ADMIN_PWD      = "OracleConfigAdminPassword";
        public static final String ORACLE_CONFIG_ENROLE_USER_INFO = "OracleConfigEnroleUserInfo";
        public static final String ORACLE_CONFIG_USER_ID        = "OracleConfigUserId";
        public static final String ORACLE_CONFIG_USER_PWD       = "OracleConfigUserPassword";


    // button labels
        public static final String ORACLE_CONFIG_TEST           = "OracleConfigTest";
        /**
         * Bundle keys for the button captions.
         */
        public static final String ORACLE_CONFIG_CONTINUE       = "OracleConfigContinue";
        public static final String ORACLE_CONFIG_CANCEL         = "OracleConfigCancel";

    // MS Sql server config
        public static final String SQLSERVER_CONFIG_SHELL_FILE      = "mssqlConfig.sh";
        /**
         * SQL Server counterparts of the script names, URL prefix and driver class; the path
         * resolves to config/rdbms/mssql on Unix-like systems.
         */
        public static final String SQLSERVER_CONFIG_CMD_FILE        = "mssqlConfig.cmd";
        public static final String SQLSERVER_DROP_SHELL_FILE        = "mssqlDrop.sh";
        public static final String SQLSERVER_DROP_CMD_FILE          = "mssqlDrop.cmd";
        public static final String ENROLEDATABASE_DB_URL_SQLSERVER  = "jdbc:JSQLConnect://";
        public static final String ENROLEDATABASE_SQLSERVER_JDBC_DRIVER  = "com.jnetdirect.jsql.JSQLDriver";
        public static final String SQLSERVER_DDL_FILE_PATH          = "config" + File.separator + "rdbms" + File.separator + "mssql";

    // DB2 config
        public static final String ENROLEDATABASE_DB_URL_DB2  = "jdbc:db2:";
        /**
         * DB2 URL prefix, completed by appending a database alias (for example "jdbc:db2:" +
         * "mydb"), together with its driver class name and DDL directory.
         */
        public static final String ENROLEDATABASE_DB2_JDBC_DRIVER= "COM.ibm.db2.jdbc.app.DB2Driver";
        public static final String DB2_DDL_FILE_PATH                 = "config" + File.separator + "rdbms" + File.separator + "db2";

}
