/*
 * Shared string constants: key names for status and reason entries, a search-finished flag, cache
 * identifiers, home-directory names, a properties file name and the property keys for timeouts and
 * limits.
 */
package com.ibm.di.dispatcher;

/**
 * Interface fields are implicitly public, static and final, so these keys cannot be reassigned
 * even without the final modifier.
 */
public interface Defs {
	
	public static String STATUSCODE = "STATUSCODE";
	public static String REASONCODE = "REASONCODE";

	public static String   SEARCH_FINISHED       = "SEARCH_FINISHED";
	public static String   CACHE_CONNECTORS      = "CACHE_CONNECTORS";
	
	// report of failure errors
	public static String   REASON_MESSAGE        = "REASON_MESSAGE";
	public static String   REASON_MESSAGE_ARGS   = "REASON_MESSAGE_ARGS";
	
    //Not to be filtered for itim search hint
	public static String DO_NOT_FILTER = "DO_NOT_FILTER";
	
	// AL config cache and assembly line cache
	public static String ALCONFIGCACHE = "ALCONFIGCACHE";
	public static String ASSEMBLYLINECACHE = "ASSEMBLYLINECACHE";
	
	public static String ITDI_HOME = "ITDI_HOME";
	public static String TDI_ROOT = "TDI_ROOT";
	/**
	 * A bare file name with no directory part.
	 */
	public static String PROPERTIES_FILE = "itim_listener.properties";
	
	// Property names of timeouts and limits
    public static String ALSHUTDOWN_TIMEOUT_STR = "ALShutdownTimeout";
    /**
     * Each value is the exact key text, so changing a value changes the property that any lookup
     * using it matches.
     */
    public static String REAPER_THREAD_TIMEOUT_STR = "ReaperThreadTimeOut";
    public static String CONNECTOR_SLEEP_TIMEOUT_STR = "ConnectorSleepTimeOut";
    public static String MAXIMUM_CONNECTORS_PER_RESOURCE_STR = "MaximumConnectorsPerResource";
    public static String SEARCH_RESULTSET_SIZE = "SearchResultSetSize";
    public static String SEARCH_REAPER_THREAD_TIMEOUT = "SearchReaperThreadTimeOut";
    public static String SEARCH_AL_UNUSED_TIMEOUT = "SearchALUnusedTimeout";
    public static String CONFIG_CACHE_TIMROUT = "ConfigCacheTimeout";
    public static String ASSEMBLYLINE_CACHE_TIMROUT = "AssemblylineCacheTimeout";
	 
}
