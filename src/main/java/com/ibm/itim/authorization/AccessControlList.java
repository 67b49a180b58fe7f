/*
 * Keeps a process-wide cache of parsed access rights per organizational container and returns, for
 * a given container, the rights of it and of each ancestor. getAccessRights first runs the timed
 * refresh check. Then loadACL walks the parent chain through a relationship resolver up to the
 * directory system entity or the tenant root. It fills theGlobalACL on misses and replaces
 * parentACLMap with the rights gathered on the walk. Once the interval has passed, refresh
 * re-reads each cached container's last-modified time from LDAP, reparses the containers changed
 * since caching and drops those that no longer exist.
 */
package com.ibm.itim.authorization;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class is responsible for loading <code>AccessRight</code> objects
 * for Organizational Containers into memory.
 */
public class AccessControlList
{
    /** Singleton instance */
    private static AccessControlList instance;

    /**
     * Maps a container entity to its parsed AccessRight collection. Entries persist until refresh
     * replaces or removes them or flush clears them.
     */
    private HashMap  theGlobalACL;
    /**
     * Result of the latest loadACL walk, from container to rights; getAccessRights returns this
     * shared map, not a copy.
     */
    private Map      parentACLMap;
    /**
     * Static but assigned in the constructor; refresh also pushes reloaded containers into its
     * entity cache.
     */
    private static RelationshipResolver relationshipResolver;

    /**
     * In milliseconds: 5 minutes is 5 * 60 * 1000 = 300000. The property overrides it in minutes.
     */
    private  int refreshInterval = 5 * 60 * 1000;
    /**
     * Starts at zero, so the first checkRefresh always runs refresh, which on an empty cache only
     * opens and closes the LDAP connection.
     */
    private  long lastRefreshed  = 0;
    /**
     * Counts ACL lookups served from theGlobalACL; used only in debug logging.
     */
    private int cacheHits = 0;

    /**
     * Attribute identifier requested in the LDAP read during refresh; the value comes back under
     * the same key.
     */
    private static final String MOD_ATTR_ID   = "1.3.6.1.4.1.6054.1.1.125";
    /**
     * Name under which the cached directory object holds its last-modified time.
     */
    private static final String MOD_ATTR_NAME = "erlastmodifiedtime";
    private static final String PROP_FILE     = "enrole";
    /**
     * Refresh interval in minutes, read from the PROP_FILE properties; for example "10" gives 10 *
     * 60 * 1000 = 600000 ms.
     */
    private static final String PROP_NAME     = "enrole.accesscontrollist.refreshInterval";

    private static SystemLog log;

    /**
     * Protected constructor. Use <code>getInstance</code> instead.
     * @see AccessControlList#getInstance()
     */
    protected AccessControlList()
    {
        // Failures are logged rather than thrown out of the constructor.
        try
        {
            relationshipResolver = new CachedRelationshipResolver();
            log = SystemLog.getInstance();
            theGlobalACL = new HashMap(0);
            parentACLMap = new HashMap(0);

            PropertiesManager props = PropertiesManager.gInstance();

            String prop = props.getProperty(PROP_FILE,PROP_NAME);
            if (prop != null)
            {
                try
                {
                    // A non-numeric value keeps the five-minute default and logs a warning.
                    int minutes = (new Integer(prop)).intValue();
                    refreshInterval = minutes * 60 * 1000;
                }
                catch(NumberFormatException nfe)
                {
                    log.logWarning(this,
                    		new StringBuffer().append("[").append(prop).append("] is not a number.").append(nfe.getMessage())
                    	    .toString(),
                    	    nfe
                    );
                }
            }
        }
        catch( Exception ex )
        {
            log.logError(AccessControlList.class, ex.getMessage(), ex); 
        }
    }

    /**
     * Returns the singleton instance of the Acl object.
     */
    public static synchronized AccessControlList getInstance()
    {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if( instance == null )
            instance = new AccessControlList();

        return instance;
    }

    /**
     * Returns the entire cache as a <code>HashMap</code>.
     * @return    The <code>HashMap</code> cache.
     */
    protected Map getFullCache()
    {
      // Returns the live map, not a copy, after any due refresh.
      checkRefresh();
      return theGlobalACL;
    }                    

    /**
     * Retrieve the set of parent access rights for the given container/OU.
     * 
     * @param  parent The container to lookup the access rights.
     * @return        A <code>Map</code> of all the containing
     * parent access rights retrieved from the given container.
     * If the access list was not cached then this method will 
     * attempt to load all access rights for the container.
     */
    public Map getAccessRights(DirectoryObjectEntity parent) 
    {
      // Refresh runs before the walk, so changed rights are reloaded first.
      checkRefresh();
      loadACL( parent );
      return parentACLMap;
    }                    

    /**
     * Walks up the model hierarchy and load <code>AccessRight</code> objects into
     * memory.
     * 
     * @param parent The container to start loading ACIs from.
     */
    protected synchronized void loadACL( DirectoryObjectEntity parent )
    {
    	HashMap tempMap = new HashMap(0);

    	try 
    	{
    		Collection acl;

    		// Stops at the directory system entity or at the container whose DN is its own tenant
    		// DN; neither of these is included in the result.
    		while( !(parent instanceof DirectorySystemEntity)
    				&& !parent.getDirectoryObject().getDistinguishedName().equals(parent.getDirectoryObject().getTenantDN())
    			 ) 
    		{
    			// A hit reuses the parsed list; a miss parses the container's ACIs and caches them
    			// for later walks.
    			if( theGlobalACL.containsKey(parent) ) {
    				this.cacheHits++;
    				log.logDebug(this, new StringBuffer().append("Returning ACI from cache. Cache Hits [").append(this.cacheHits).append("]").toString());
    				tempMap.put(parent, theGlobalACL.get(parent));
    			} else {
    				acl = parseACL(parent);
    				theGlobalACL.put(parent, acl);
    				tempMap.put(parent, acl);
    			}
    			// Parent lookups go through the resolver's soft-reference cache.
    			parent = relationshipResolver.getParent(parent);
    		}

    		// Assigned only after a complete walk, so after any failure parentACLMap keeps the
    		// previous walk's map.
    		parentACLMap = tempMap;

    	} 
    	catch (Throwable ex) {
    		// Failures are logged at debug level and not rethrown.
    		log.logDebug( this, ex.getMessage(), ex );
    	}
    }

    /**
     * Parses each ACI string of the container into an AccessRight. At the first string that fails,
     * the error is logged and the rights parsed so far are returned. With no ACIs, the directory
     * object's own empty collection is returned.
     */
    private Collection parseACL( DirectoryObjectEntity parent )
    {
        DirectoryObject dirObj = parent.getDirectoryObject();

        int aciCount  = dirObj.getAccessRights().size();

        if( aciCount > 0 )
        {
            Collection acl = new Vector(aciCount);

            //Parse the ACI's and store in the system's collection
            Iterator it = dirObj.getAccessRights().iterator();
            while(it.hasNext())
            {
                String aci = (String) it.next();
                try
                {
                    AccessRight ar = AccessRightFactory.create( aci );
                    acl.add( ar );
                }
                catch (Throwable t) {
                    log.logError( instance, t.getMessage(), t );
                    break;
                }
            }
            return acl;
        }

        return dirObj.getAccessRights();

    }


    /**
     * Runs refresh when more than refreshInterval ms have passed since the last run; for example,
     * with lastRefreshed 1000 and an interval of 300000 it runs at 301001 or later. lastRefreshed
     * is set afterwards even if refresh logged a failure, so a retry waits a full interval.
     */
    private void checkRefresh()
    {
        long now = System.currentTimeMillis();
        if (now > (lastRefreshed + refreshInterval))
        {
            refresh();
            lastRefreshed = now;
        }
    }


    /**
     * Refreshes each cached container's ACL from LDAP.
     */
    protected synchronized void refresh()
    {
        // Any exception ends this pass, so containers after the failing one stay unchecked until
        // the next interval.
        log.logInformation(instance, "Cache expired. Refreshing ACL ...");

        //reloading access rights, need to check last modified time attributes
        DirectoryObjectEntity container;
        Iterator it = theGlobalACL.keySet().iterator();
        LdapDao ldapDao = null;
        try
        {
        	ldapDao = new LdapDao( );

            Date whenCached            = null;
            Date lastModified          = null;
            AttributeValue attrVal     = null;

            while (it.hasNext())
            {
                container  = (DirectoryObjectEntity) it.next();
                // Last-modified time as held on the cached copy.
                AttributeValue modAttr     = container.getDirectoryObject().getAttribute(MOD_ATTR_NAME);
                DistinguishedName dn2 = container.getDistinguishedName();

                String [] modAttrID = {MOD_ATTR_ID};

                // Reads only the last-modified attribute of the container from LDAP.
                LDAPObject ldapObj = ldapDao.read(dn2.toString(), modAttrID);


                
                attrVal = ldapObj.getAttribute( MOD_ATTR_ID );

                // Containers for which LDAP returns no value keep their cached rights.
                if( attrVal != null )
                {
                    if( modAttr != null )
                    {
                        whenCached = modAttr.getDate();
                        lastModified = attrVal.getDate();
                    }

                    // Reloads when the cached copy has no timestamp or LDAP's is later. A cached
                    // time T against an LDAP time T plus one second reloads, and equal times do
                    // not.
                    if( (modAttr == null) || lastModified.after(whenCached) )
                    { 
                        //modified - need to reload into cache
                        log.logDebug(this, new StringBuffer().append("ACI on [").append(dn2).append("] is modified, reloading into cache.").toString());
                        DirectoryObjectEntity freshContainer = null;
                        try
                        {
                            // A container that no longer exists in LDAP is removed from the cache
                            // through the iterator.
                            freshContainer = new OrganizationalContainerSearch().lookup(dn2);
                        }  
                        catch (ObjectNotFoundException onfe)
                        {
                            //object is no longer exists in LDAP
                            it.remove();
                            continue;
                        }

                        Collection acl = parseACL(freshContainer);
                        // The fresh entity's rights replace the cached ones, and the resolver's
                        // entity cache gets the fresh instance if it already held that DN.
                        theGlobalACL.put(freshContainer, acl);

                        if (freshContainer != null) 
                		{
                			if (relationshipResolver instanceof CachedRelationshipResolver) 
                			{
                				CachedRelationshipResolver updateEntityCache = (CachedRelationshipResolver) relationshipResolver;
                				updateEntityCache.updateEntityCache(freshContainer);
                			}
                		}
                    }
                }
            }
        }
        catch( Exception ex )
        {
            log.logError(this, ex.getMessage(), ex);
        }
        finally 
        {
        	// The LDAP connection is closed whether or not the pass succeeded; a close failure is
        	// only logged.
        	if( ldapDao != null )
        		try {
					ldapDao.close();
				} catch (Exception e) {
		            log.logError(this, e.getMessage(), e);
				}
        }
    }

    /**
     * Empties theGlobalACL only; parentACLMap and the refresh timer are left as they are.
     */
    protected void flush(){
        if (theGlobalACL != null){
            theGlobalACL.clear();
        }
    }

}
