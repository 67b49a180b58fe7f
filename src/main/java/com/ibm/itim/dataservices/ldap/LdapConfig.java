/*
 * Reads LDAP connection, connection-pool and search settings from the properties manager through
 * static methods, and wraps each read in entry and exit tracing done by LdapConfigEntryExit. Every
 * traced method follows the same path. It builds a join point from a static part prepared in the
 * static initializer and calls the before advice, which also refreshes the tracing flag. It then
 * reads and converts one property, logging any IOException and turning it into a RuntimeException.
 * Only when the flag is on does it pass the result to the after-returning advice that matches its
 * return type. The static initializer must finish first, because it creates those static parts and
 * installs the trace logger that the advice reads.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Description: This class is responsible for reading provisioning server ldap related configuration information.
 */
public class LdapConfig {
	/** the enRole properties file */
	private static final String ENROLE_PROPERTIES= "enrole";
	/** the ldap connection properties in the enRole properties file */
	private static final String ENROLE_LDAP_PROPERTIES= "enrole.ldap.connection";
	/**
	 * getEnvironment reads this flag to decide whether the stored credentials are decrypted before
	 * they are returned.
	 */
	private static final String LDAP_PASSWORD_ENCRYPT_FLAG = "enrole.password.ldap.encrypted";	
	

	// Trace logger, set through LdapConfigEntryExit
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$__TRC;

	// Static join point parts of the traced methods
	private static final JoinPoint.StaticPart getEnvironmentPart;
	private static final JoinPoint.StaticPart getIncrementCountPart;
	private static final JoinPoint.StaticPart getMaxPoolSizePart;
	private static final JoinPoint.StaticPart getInitialPoolSizePart;
	private static final JoinPoint.StaticPart isServerSideSortingEnabledPart;
	private static final JoinPoint.StaticPart isVirtualListViewEnabledPart;
	private static final JoinPoint.StaticPart isPagedSearchEnabledPart;
	private static final JoinPoint.StaticPart classPart;

	static {
		// Builds one static part per traced method from a signature string and a source position,
		// then installs the trace logger. Every traced method needs both before its first call,
		// because it hands its part to the advice.
		try {
			Factory factory = new Factory("LdapConfig.java", Class.forName("com.ibm.itim.dataservices.ldap.LdapConfig"));
			getEnvironmentPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-getEnvironment-com.ibm.itim.dataservices.ldap.LdapConfig----java.util.Map-"), 89);
			getIncrementCountPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-getIncrementCount-com.ibm.itim.dataservices.ldap.LdapConfig----int-"), 119);
			getMaxPoolSizePart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-getMaxPoolSize-com.ibm.itim.dataservices.ldap.LdapConfig----int-"), 128);
			getInitialPoolSizePart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-getInitialPoolSize-com.ibm.itim.dataservices.ldap.LdapConfig----int-"), 137);
			isServerSideSortingEnabledPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-isServerSideSortingEnabled-com.ibm.itim.dataservices.ldap.LdapConfig----boolean-"), 151);
			isVirtualListViewEnabledPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-isVirtualListViewEnabled-com.ibm.itim.dataservices.ldap.LdapConfig----boolean-"), 166);
			isPagedSearchEnabledPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-isPagedSearchEnabled-com.ibm.itim.dataservices.ldap.LdapConfig----boolean-"), 181);
			classPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-class$-com.ibm.itim.dataservices.ldap.LdapConfig-java.lang.String:-x0:--java.lang.Class-"), 112);
			// Stores the LdapConfig trace logger in the public field above. This first call into
			// LdapConfigEntryExit also runs that class's static initializer, which creates the
			// singleton that aspectOf returns.
			LdapConfigEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC();
		} catch (Throwable t) {
			// rethrow throws t unchanged, even a checked Throwable. Writing it as throw rethrow(t)
			// makes the block end abruptly, so the final fields count as assigned on every path.
			throw rethrow(t);
		}
	}

	/**
	 * @return 
	 * Description: This method gets ldap connections from enrole.properties and return all of them in a map.
	 * 
	 */
	public static Map getEnvironment() {
		// The method is static and takes no arguments, so the join point has no this, target or
		// arguments.
		JoinPoint point = Factory.makeJP(getEnvironmentPart, null, null);
		LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
		Map env = null;
		try{
	    	PropertiesManager manager = PropertiesManager.gInstance();
			// Copies the connection properties into a new Hashtable, so the removals and the
			// password replacement below change only the returned map. A Hashtable rejects null
			// keys and values, so any null among the properties throws NullPointerException.
			env = new Hashtable(manager.getProperties(ENROLE_LDAP_PROPERTIES));
			env.remove("java.naming.factory.object");
			env.remove("java.naming.factory.state");
		    // Defaults to true: a missing or empty flag means the credentials are decrypted. Any
		    // non-empty value other than "true" in any case, for example "FALSE" or "no", gives
		    // false and leaves the credentials as read.
		    boolean isLdapPwdEncrypted = true;
			String str = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, LDAP_PASSWORD_ENCRYPT_FLAG);
			if ((str != null) && (str.length() > 0)) {
		        Boolean b = new Boolean(str);
		        isLdapPwdEncrypted = b.booleanValue();
			}
			if (isLdapPwdEncrypted) {
				String passwd = (String) env.get("java.naming.security.credentials");
				// From here on the returned map holds the credentials in the form that
				// EncryptionManager.decrypt returns.
				env.put("java.naming.security.credentials", EncryptionManager.getInstance().decrypt(passwd));
			}
		}catch(IOException e){
			// The first error caches the LdapConfig Class in ldapConfigClass through class$, which
			// is itself traced. The IOException message goes only to the system log, and the
			// RuntimeException carries a fixed message without the IOException.
			SystemLog.getInstance().logError((ldapConfigClass == null ? (ldapConfigClass = class$("com.ibm.itim.dataservices.ldap.LdapConfig")) : ldapConfigClass).getName(), e.getMessage());
			throw new RuntimeException("[LdapConfig]Error getting LDAP configuration information.");
		}
		// Exit tracing runs only if the latest before advice found DEBUG_MAX enabled. The traced
		// copy omits the credentials, while the caller still receives them in env.
		if (LdapConfigEntryExit.ajc$if_1680()) {
			// Trace a copy that leaves out the password
			Map traced = new Hashtable(env);
			traced.remove("java.naming.security.credentials");
			LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$2$c29bdfb4(traced, getEnvironmentPart);
		}
		return env;
	}
	
	/**
	 * @return 
	 * Description: This method gets increment count for connection pool from enrole.properties.
	 */
	public static int getIncrementCount() { 
		JoinPoint point = Factory.makeJP(getIncrementCountPart, null, null);
		LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
		int ret=0;
		try{
			// parseInt throws NumberFormatException for a value such as "ten" or "5 " (trailing
			// space). That exception is not caught here and reaches the caller without a
			// system-log entry. A value of "5" yields 5 and is traced through the int overload.
			ret = Integer.parseInt(PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,"enrole.connectionpool.incrementcount"));
		}catch(IOException e){
			SystemLog.getInstance().logError((ldapConfigClass == null ? (ldapConfigClass = class$("com.ibm.itim.dataservices.ldap.LdapConfig")) : ldapConfigClass).getName(), e.getMessage());
			throw new RuntimeException("[LdapConfig]Error getting increment size for connection pool.");
		}
		if (LdapConfigEntryExit.ajc$if_1686()) {
			LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$8$17eb3104(ret, getIncrementCountPart);
		}
		return ret;
	}
	
	/**
	 * @return 
	 * Description: This method gets maximum size of connection pool from enrole.properties.
	 */
	public static int getMaxPoolSize() {
		JoinPoint point = Factory.makeJP(getMaxPoolSizePart, null, null);
		LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
		int ret=0;
		try{
			// Parsed by the same rule as the increment count: "20" yields 20, and a non-numeric
			// value throws NumberFormatException.
			ret = Integer.parseInt(PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,"enrole.connectionpool.maxpoolsize"));
		}catch(IOException e){
			SystemLog.getInstance().logError((ldapConfigClass == null ? (ldapConfigClass = class$("com.ibm.itim.dataservices.ldap.LdapConfig")) : ldapConfigClass).getName(), e.getMessage());
			throw new RuntimeException("[LdapConfig]Error getting maximum size for connection pool.");
		}
		if (LdapConfigEntryExit.ajc$if_1686()) {
			LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$8$17eb3104(ret, getMaxPoolSizePart);
		}
		return ret;
	}
	
	/**
	 * @return 
	 * Description: This method gets initial size of connection pool from enrole.properties.
	 */
	public static int getInitialPoolSize() {
		JoinPoint point = Factory.makeJP(getInitialPoolSizePart, null, null);
		LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
		int ret=0;
		try{
			ret = Integer.parseInt(PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,"enrole.connectionpool.initialpoolsize"));
		}catch(IOException e){
			SystemLog.getInstance().logError((ldapConfigClass == null ? (ldapConfigClass = class$("com.ibm.itim.dataservices.ldap.LdapConfig")) : ldapConfigClass).getName(), e.getMessage());
			throw new RuntimeException("[LdapConfig]Error getting initial size for connection pool.");
		}
		if (LdapConfigEntryExit.ajc$if_1686()) {
			LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$8$17eb3104(ret, getInitialPoolSizePart);
		}
		return ret;
		
	}
	
	/**
	 * Only a value equal to "true", ignoring case, turns server-side sorting on. "yes", "1" or a
	 * null value all give false.
	 */
	public static boolean isServerSideSortingEnabled() {
		JoinPoint point = Factory.makeJP(isServerSideSortingEnabledPart, null, null);
		LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
		boolean ret=false;
		try{
			ret = new Boolean(PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,"enrole.search.sss.enable")).booleanValue();
		}catch(IOException e){
			SystemLog.getInstance().logError((ldapConfigClass == null ? (ldapConfigClass = class$("com.ibm.itim.dataservices.ldap.LdapConfig")) : ldapConfigClass).getName(), e.getMessage());
			throw new RuntimeException("[LdapConfig]Error getting Server Side Sorting enable flag.");
		}
		if (LdapConfigEntryExit.ajc$if_1681()) {
			LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$3$8e3a0ceb(ret, isServerSideSortingEnabledPart);
		}
		return ret;
		
	}
	
	/**
	 * Read by the same rule as the sorting flag: "TRUE" yields true, while "on" yields false.
	 */
	public static boolean isVirtualListViewEnabled() {
        JoinPoint point = Factory.makeJP(isVirtualListViewEnabledPart, null, null);
        LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
        boolean ret=false;
        try{
            ret = new Boolean(PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,"enrole.search.vlv.enable")).booleanValue();
        }catch(IOException e){
            SystemLog.getInstance().logError((ldapConfigClass == null ? (ldapConfigClass = class$("com.ibm.itim.dataservices.ldap.LdapConfig")) : ldapConfigClass).getName(), e.getMessage());
            throw new RuntimeException("[LdapConfig]Error getting Virtual List View enable flag.");
        }
        if (LdapConfigEntryExit.ajc$if_1681()) {
            LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$3$8e3a0ceb(ret, isVirtualListViewEnabledPart);
        }
        return ret;
        
    }

	public static boolean isPagedSearchEnabled() {
        JoinPoint point = Factory.makeJP(isPagedSearchEnabledPart, null, null);
        LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
        boolean ret=false;
        try{
            ret = new Boolean(PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,"enrole.search.paging.enable")).booleanValue();
        }catch(IOException e){
            SystemLog.getInstance().logError((ldapConfigClass == null ? (ldapConfigClass = class$("com.ibm.itim.dataservices.ldap.LdapConfig")) : ldapConfigClass).getName(), e.getMessage());
            throw new RuntimeException("[LdapConfig]Error getting Paged Search enable flag.");
        }
        if (LdapConfigEntryExit.ajc$if_1681()) {
            LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$3$8e3a0ceb(ret, isPagedSearchEnabledPart);
        }
        return ret;
        
    }
	
	/**
	 * Cannot be instantiated.
	 */
	private LdapConfig(){
		
	}
	
	 /**
	  * Loads a class by name, traced like the public methods. It fills the ldapConfigClass cache
	  * used by the error handlers. A ClassNotFoundException becomes NoClassDefFoundError, an Error
	  * that the IOException handlers do not catch.
	  */
	 static Class class$( String s ){
		// This join point carries s as its only argument, so the entry trace shows which class
		// name was requested.
		JoinPoint point = Factory.makeJP(classPart, null, null, s);
		LdapConfigEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33(point);
		Class c;
		try{
			c = Class.forName( s );
		}catch (ClassNotFoundException classnotfoundexception){
			throw new NoClassDefFoundError( classnotfoundexception.getMessage() );
		}
		if (LdapConfigEntryExit.ajc$if_1680()) {
			LdapConfigEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$2$c29bdfb4(c, classPart);
		}
		return c;
	}

	// Rethrows any throwable without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets any Throwable leave a method that declares none. The declared
		// RuntimeException result is never produced.
		throw (T) thrown;
	}

	/**
	 * Filled on first use by the error handlers through class$. It is a separate field from the
	 * one of the same name in LdapConfigEntryExit.
	 */
	static Class ldapConfigClass;
	
}
