package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DBConnectionManager connects to the database by using the JNDI lookup.
 * This class uses JDBC Driver Manager interface to get the connection
 * It connects to the database url specified in the database properties.
 */
public class DBDriverManagerConnectionFactory extends DBConnectionFactory
{
	static Class driverManagerFactoryClass;

	private static final String ENROLE_PROPERTY = "enrole";
	private static final String DATABASE_PROPERTY = "enrole.database";

	// database properties
	private static final String DB_USER = "database.db.user";
	private static final String DB_USER_PWD = "database.db.password";
	private static final String DB_PASSWORD_ENCRYPT_FLAG = "enrole.password.database.encrypted";
	private static final String DB_DRIVER_URL = "database.jdbc.driverUrl";
	private static final String DB_DRIVER_CLASS = "database.jdbc.driver";
	
	// properties variables
	private static String url = "";
	private static String dbUser = "";
	private static String dbPwd="";
	private static String dbDriverClass = "";
    
	/**
	 * Created before the static block runs, so that block can log any failure.
	 */
	private static PDLogger tLogger = JLogUtil.getTraceLogger(driverManagerFactoryClass==null?( driverManagerFactoryClass = loadClass("com.ibm.itim.util.DBDriverManagerConnectionFactory")):driverManagerFactoryClass);

	// get the database user, url and driver class and init jdbc driver
	static {
		
		// Catches Throwable so a bad property or driver never stops class loading; fields left
		// unset keep their empty-string defaults.
		try{

			PropertiesManager pm = PropertiesManager.gInstance();
			
			// get database user		
			dbUser = pm.getProperty(DATABASE_PROPERTY, DB_USER);
			
			// get database user password
			dbPwd = pm.getProperty(DATABASE_PROPERTY, DB_USER_PWD);

			// get the database url
			url = pm.getProperty(DATABASE_PROPERTY, DB_DRIVER_URL);
			
			// get the database driver class
			dbDriverClass = pm.getProperty(DATABASE_PROPERTY, DB_DRIVER_CLASS);

			// check to see if we need to decrypt the password
			boolean isDBPwdEncrypted   = false;
			String  pwdEncrypted 	   = pm.getProperty(ENROLE_PROPERTY, DB_PASSWORD_ENCRYPT_FLAG);
			
			// The password is decrypted only when the flag is present and parses as "true"; any
			// other value keeps the stored text.
			if(pwdEncrypted != null && pwdEncrypted.length() > 0) {
				isDBPwdEncrypted = new Boolean(pwdEncrypted).booleanValue();
			}
			
			if (isDBPwdEncrypted)	{
				dbPwd = EncryptionManager.getInstance().decrypt(dbPwd);
		    }
			
			// Loading the driver class registers it with DriverManager before createConnection is
			// called.
			initJdbcDriver();
		}
		catch (Throwable e){
			tLogger.exception(Level.DEBUG_MIN,driverManagerFactoryClass==null?( driverManagerFactoryClass = loadClass("com.ibm.itim.util.DBDriverManagerConnectionFactory")):driverManagerFactoryClass, "initialize", e);
		}
	}
	
	/**
	 * @see com.ibm.itim.util.DBConnectionFactory#createConnection()
	 */
	public Connection createConnection() throws SQLException
    {
		// Uses whatever values the static block read; if it failed, this fails with a SQLException
		// from DriverManager.
		return DriverManager.getConnection(url, dbUser, dbPwd);
	}
	
	// initializes the jdbc driver, logging any failure
	private static void initJdbcDriver() {
		try{
			Class.forName(dbDriverClass).newInstance();
		}
		catch (Throwable e){
			tLogger.exception(Level.DEBUG_MIN,driverManagerFactoryClass==null?( driverManagerFactoryClass = loadClass("com.ibm.itim.util.DBDriverManagerConnectionFactory")):driverManagerFactoryClass, "initJdbcDriver", e);
		}
	}

	/* 
	 * Load up a class, map ClassNotFoundException to NoClassDefFoundError
	 */
	 static Class loadClass(final String string)
	{
		try
		{
			return Class.forName(string);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}		
}
