package com.ibm.itim.webclient.util;

/**
 * This class contains some useful headers and values.
 * 
 */
public interface ServletHeaders
{
    /** header key for cache control */
    public static final String CACHE_CONTROL = "cache-control";
    /** value to set cache control to no cache */
    public static final String NO_CACHE = "no-cache";
    /** header key for pragma */
    public static final String PRAGMA = "pragma";    
     /** header key for expiration */
    public static final String EXPIRES = "Expires";   
}
