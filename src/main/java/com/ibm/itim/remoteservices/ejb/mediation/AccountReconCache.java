package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides caching support during account reconciliation to improve
 * performance and reduce memory usage. Entries are keyed by the lower-cased
 * account RDN and hold either:
 * 
 * <BR>
 * <B>the AccountEntity</B> - while the cache size limit is not reached, or
 * <BR>
 * <B>the account DN</B> - once the cache size limit is reached; the account
 * is then looked up again when requested.
 * <P>
 */
class AccountReconCache {
    
     // Default cache size.
    private static final int DEFAULT_CACHE_SIZE = 2000;
    
    //  Name of the eNRole properties.
    private static final String ENROLE_PROPERTIES = "enrole";
    
    private static final String CACHE_SIZE_PROP = "enrole.reconciliation.accountcachesize";
    
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( AccountReconCache.class);
    
    private static final String CLASS_NAME = AccountReconCache.class.getName();

    private int accountCacheSize;
    private Map accountMap = null;
    
	
    /**
     * Creates an AccountReconCache object.
     *
     */
    AccountReconCache() {
        // Get the maximum account cache size 
        accountCacheSize = getAccountCacheSize();
        // The map is synchronized so single calls are atomic, but iterating values() still needs
        // the caller to lock on the map. The configured size only sets the initial capacity; the
        // map itself grows past it.
        accountMap = Collections.synchronizedMap(new HashMap(accountCacheSize));
    }

    /**
     * Check whether the account for the given rdn in the cache is hit
     * @param acctRDN - account RDN to look for 
     * @return flag represents whether the account is hit or not valid responses: <br>
     *         <b> true</b> account has been hit in the cache <br>
     *         <b> false </b> if the account is not in the cache or it is not hit since it has populate
     */
    boolean isAccountHit(String acctRDN) {
    	
        boolean isHit = false;
        if (acctRDN != null) {
        	// Keys are always stored lower-cased, so lookups must lower-case too or mixed-case
        	// RDNs would miss.
        	AccountEntityHit cacheEntry = (AccountEntityHit) accountMap.get(acctRDN.toLowerCase());
            isHit = (cacheEntry != null) ? cacheEntry.getHitFlag(): false; 
            
        } else {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "isAccountHit", CLASS_NAME, "Account RDN is null");
           
        }

        return isHit;
    }
    

    /**
     * Set the account hit for the given rdn.
     * @param acctRDN - account RDN for which the hitflag has to be set
     * @return - boolean returned will be the old value of the hitflag for the account. <br>
     * 			 if there is no account will return false
     */
    public boolean setAccountHit(String acctRDN) {
        boolean isHit = false;
        if ( acctRDN != null ) {
        	AccountEntityHit cacheEntry = (AccountEntityHit) accountMap.get( acctRDN.toLowerCase());
            // setHitFlag returns the previous flag, so a true result means the account was already
            // matched once before.
            isHit = (cacheEntry != null) ? cacheEntry.setHitFlag(true): false;
        } else {
        	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setAccountHit", CLASS_NAME, "Account RDN is null");
        }

        return isHit;
    }

    /**
     * Remove all values from the account map.
     */
    void clearMap() {
        accountMap.clear();
    }

    /**
     * Get the local account associated with the following string..
     * @param rdn the account rdn to find in cache
     * @return The corresponding AccountEntity or null if the account is not
     * found in the cache.
     * @throws RemoteServicesException
     */
    AccountEntity getLocalAccount(String rdn) throws RemoteServicesException {

        // A null result means either no entry for the RDN or an entry holding a null account.
        Object accountOrDN = null;

        // Check whether the account is in the cache.
        AccountEntityHit cacheEntry = (AccountEntityHit) accountMap.get(rdn.toLowerCase());
        if (cacheEntry != null) {
            accountOrDN = cacheEntry.getAccountEntityorDN();
        }

        if (accountOrDN != null) {
            try {
                // the entry holds the account itself
                if (accountOrDN instanceof AccountEntity) {
                    return (AccountEntity) accountOrDN;
                    // only the DN was cached, look the account up
                } else if( accountOrDN instanceof DistinguishedName) {
                    DistinguishedName dn = (DistinguishedName) accountOrDN;
                    // Once the cache is full, entries hold only the DN, so each read costs a
                    // directory lookup; this trades speed for memory.
                    return new AccountSearch().lookup(dn);
                } else {
                	traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, "getLocalAccount", "Unkown type of object found in the cache: " + accountOrDN.getClass().getName());
                }
            } catch (ModelCommunicationException e) {
                // Both lookup failures are wrapped, so a DN-only entry whose account has since
                // been removed surfaces as a RemoteServicesException, not null.
                throw new RemoteServicesException(e.getMessage(), e);
            } catch (ObjectNotFoundException e) {
                throw new RemoteServicesException(e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * Put the following account in the buffer. If the cache buffer is full then
     * store the account DN.
     * <p>
     * @param rdn the account rdn to store in the cache
     * @param accountEntity the account to associate for the rdn in the cache
     * @param hitFlag represents whether this account is hit at the time of insertion 
     * to the cache.
     * @return AccountEntityHit object that is stored in the cache
     */
    AccountEntityHit putLocalAccount(String rdn, AccountEntity accountEntity, boolean hitFlag) {
        
        // With a size of 2000, the first 2000 distinct keys keep full entities and later ones keep
        // only DNs. Replacing an existing key once full also downgrades it to a DN.
        AccountEntityHit cacheEntry = null;
        
        // Check whether the cache buffer is full
        if (accountMap.size() >= accountCacheSize && accountEntity != null) {
            // Cache the Distinguished name
            cacheEntry = new AccountEntityHit(accountEntity.getDistinguishedName());
        } else {
            // A null account is stored as an entry holding null even when the cache is full, since
            // the DN branch needs a non-null account.
            cacheEntry = new AccountEntityHit(accountEntity);
        }

        // set the hitflag for this function call
        cacheEntry.setHitFlag(hitFlag);
        // place the entry in the cache
        accountMap.put(rdn.toLowerCase(), cacheEntry); 

        return cacheEntry;
    }
    
    /**
     * Put the following account in the cache without marking it as hit.
     * <p>
     * This call is same as putLocalAccount(String rdn, AccountEntity accountEntity, boolean hitFlag) with hitFlag=false 
     * @param rdn the account rdn to store in the cache
     * @param accountEntity the account to store in the cache
     * @return AccountEntityHit object that is stored in the cache
     */
    AccountEntityHit putLocalAccount(String rdn, AccountEntity accountEntity) {
        return putLocalAccount(rdn, accountEntity, false);
    }

    /**
     * Check whether the account rdn exists in the account map cache
     * @param acctRDN - rdn to check 
     * @return <b>true</b> - if the given rdn exists in the cache
     * 		   <br> <b>false</b> - if the given rdn not exists in the cache
     */
    boolean isAccountRDNExists(String acctRDN) {
    	// Throws NullPointerException on a null RDN, unlike isAccountHit and setAccountHit, which
    	// return false.
    	return accountMap.containsKey(acctRDN.toLowerCase());
    }

    /**
     * return the current size of the cache account map
     * @return size of the map
     */
    int size() {
        return accountMap.size();
    }

    /***
     * Method to get the Collection view of the account map
     * @return The collection of AccountEntityHit objects
     */
    Collection values() {
    	// This is a live view backed by the map, so removals through it change the cache.
    	return accountMap.values();
    }
    	
    /**
     * method to remove the key from the cache if exists
     * @param key - object to be removed
     */
    void remove( Object key) {
    	// The key is used as given, so callers must pass the lower-cased RDN or nothing is
    	// removed.
    	accountMap.remove(key);
    }
    
	/**
     * Get the account cache size used to cache local account database for a
     * service.
     * 
     * @return Returns the AccountCacheSize.
     */
    int getAccountCacheSize() {

        // default value.
    	int cacheSize = DEFAULT_CACHE_SIZE;

        try {
            // get value from the enrole properties
            String sizeVal = PropertiesManager.gInstance().getProperty(
                ENROLE_PROPERTIES, CACHE_SIZE_PROP);

            // verify present
            if (sizeVal != null) {
            	// Any integer is accepted, including zero or negative; with those the cache keeps
            	// DNs from the first insert, and a negative value makes the HashMap constructor
            	// throw.
            	cacheSize = Integer.parseInt(sizeVal);
            }
        } catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
                "getAccountCacheSize", e, "getProperty");
        } catch (NumberFormatException e) {
        	// An unparsable value falls back to the default of 2000 rather than failing
        	// construction.
        	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getAccountCacheSize","Invalid cache size property value for " +
        		CACHE_SIZE_PROP + " in " + ENROLE_PROPERTIES);
        }

        return cacheSize;
        
    }
    
    class AccountEntityHit {
    	private Object object;
    	private boolean hitFlag = false;
    	
    	
    	/**
    	 * Constructor 
    	 * @param account using account
    	 */
    	AccountEntityHit( AccountEntity account) {
    		object = account;
    	}
    	
    	/**
    	 * Constructor 
    	 * @param dn DistinguishedName of the account
    	 */
    	AccountEntityHit( DistinguishedName dn) {
    		object=dn;
    	}
    	
    	/**
    	 * get the AccountEntity of DistinguishedName form this object
         * @return Object AccountEntity  or DistinguishedName based on the constructor used to create this object
    	 */    	
    	Object getAccountEntityorDN() {
    		return object;
    	}
    	
    	/**
    	 * get the hitFlag status for this object
         * @return  <b> true </b> when this account is hit for a query during reconciliation
    	 * 			<br><b>false</b> otherwise 
    	 */
    	boolean getHitFlag() {
    		return hitFlag;
    	}
    	
    	/**
    	 * set the hit flag for this account object 
    	 * @param hitval flag to set
    	 * @return old value of the hit flag 
    	 */
    	boolean setHitFlag(boolean hitval) {
    		boolean oldHitVal = hitFlag;
    		hitFlag=hitval;
    		return oldHitVal;
    	}
    }

}
