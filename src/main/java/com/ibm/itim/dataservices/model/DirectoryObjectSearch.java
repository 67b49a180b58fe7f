/*
 * Looks up single LDAP entries and searches for many, turning each entry into a
 * DirectoryObjectEntity through DirectoryObjectObjectFactory. Every call opens its own LdapDao.
 * lookup/read and search close it before returning. fetch closes it only when no results were
 * built. Directory errors are mapped to model exceptions in the same way in each method: a missing
 * name becomes ObjectNotFoundException with the OBJECT_NOT_FOUND message, LDAPServerException
 * becomes ModelCommunicationException, and any other naming error becomes ObjectNotFoundException.
 * fetch always searches the subtree, and at a tenant root it also leaves out entries marked as
 * deleted.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.directory.SearchControls;

/**
 * Has no instance fields, and no connection is shared between calls, so one instance can serve
 * many callers.
 */
public class DirectoryObjectSearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$__TRC;
    /** The Common Trace Logger * */  
    private static final PDLogger TRC = JLogUtil.getTraceLogger(DirectoryObjectSearch.class);


	/**
	 * Retrieves a single Directory Object by identifier.
	 * @param dn
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws ModelCommunicationException
	 */
	public DirectoryObjectEntity lookup(DistinguishedName dn) throws ObjectNotFoundException, ModelCommunicationException {
        DirectoryObjectEntity result = null;
        // read already maps directory failures to model exceptions, so lookup adds no handling of
        // its own. The cast needs the factory to build a DirectoryObjectEntity for this entry.
        LDAPObject ldapObject = read(dn);
        DirectoryObjectObjectFactory directoryObjectObjectFactory = new DirectoryObjectObjectFactory();
        result = (DirectoryObjectEntity) directoryObjectObjectFactory.createObject(ldapObject);
        return result;		
	}
	
	/**
	 * Retrieves a collection of Directory Objects according to the BASE, FILTER and PARAMS
	 * provided.
	 * @param base
	 * @param filter
	 * @param params
	 * @return
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	public Collection search(DistinguishedName base, String filter, SearchParameters params)
			throws ModelCommunicationException, ObjectNotFoundException {
	    // Declared before the try so that finally can skip close when the LdapDao constructor
	    // itself threw.
	    LdapDao ldapDao = null;
        Collection result = null;
        try {
            ldapDao = new LdapDao();

            // Scope is fixed to the whole subtree here, whatever scope params carries.
            SearchControls cons = SearchControlFactory.create
            (params, SearchControls.SUBTREE_SCOPE);

            Collection attr = ldapDao.search(base.getAsString(), filter, cons);
            
            // Sized to the entry count. An empty search gives an empty Vector, not null.
            result = new Vector(attr.size());
            Iterator iter = attr.iterator();
            LDAPObject elem;
            DirectoryObjectObjectFactory directoryObjectObjectFactory = new DirectoryObjectObjectFactory();
            while (iter.hasNext()) {
                elem = (LDAPObject) iter.next();
                // Entries are converted eagerly, in the order the DAO returned them, so the whole
                // result is in memory before the connection closes.
                DirectoryObjectEntity directoryObject = (DirectoryObjectEntity) directoryObjectObjectFactory.createObject(elem);
                result.add(directoryObject);
            }
            
        } catch (NameNotFoundException nef) {
            // This catch must stay ahead of the NamingException one, since NameNotFoundException
            // is a subclass and would otherwise be caught there. The tokens are the base DN, the
            // explanation and the root cause.
            TRC.exception(Level.DEBUG_MIN, this, "search()",
                                      nef);

            Object[] tokens = {base.toString(),
                               nef.getExplanation(),
                               nef.getRootCause()};

            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
                                              tokens);
        } catch (LDAPServerException se) {
            TRC.exception(Level.DEBUG_MIN, this, "search()",
                                      se);

            // The message id and tokens are taken from the wrapped root exception, so they
            // describe the underlying server failure.
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (javax.naming.NamingException ne) {
            TRC.exception(Level.DEBUG_MIN, this, "search()",
                                      ne);

            // Any other naming error is reported as not-found rather than as a communication
            // failure.
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        } finally {
            // A failure to close is only traced, so it never hides the result or an exception
            // already leaving the try.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (Exception fex) {
                TRC.exception(Level.DEBUG_MIN, this, "search()",
							  fex);
            }
        }
        return result;
	}
	
	/**
	 * Retrieves a collection of Directory Objects of a given Class according to the 
	 * BASE, CLASSNAME and PARAMS provided.
	 * @param base
	 * @param className
	 * @param params
	 * @return
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	public SearchResults searchByClass(DistinguishedName base, String className, SearchParameters params)
			throws ModelCommunicationException, ObjectNotFoundException {
		// Delegates to fetch, so a class search gets the same subtree scope, sorting and
		// tenant-root exclusion of deleted entries.
		return fetch(base, FilterFactory.create(className), params);
	}
	
	/**
	 * Reads the LDAP entry with the given DN.
	 * @param dn
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws ModelCommunicationException
	 */
	protected LDAPObject read(DistinguishedName dn) throws ObjectNotFoundException, ModelCommunicationException {

		LdapDao ldapDao = null;
		LDAPObject result = null;
		try {
			ldapDao = new LdapDao();
			
			// The DN string is read directly, and NameNotFoundException from here becomes
			// OBJECT_NOT_FOUND with the DN as the first token.
			result = ldapDao.read(dn.getAsString());
			
		} catch (NameNotFoundException nef) { 
			TRC.exception(Level.DEBUG_MIN, this, "read()",
					nef);

			Object[] tokens = {dn.toString(),
					nef.getExplanation(),
					nef.getRootCause()};

			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
					tokens);		
		} catch (LDAPServerException se) {
			TRC.exception(Level.DEBUG_MIN, this, "read()",
					se);
			
			StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (javax.naming.NamingException ne) {
			TRC.exception(Level.DEBUG_MIN, this, "read()",
					ne);
			
			StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			// As in search, a generic naming error maps to ObjectNotFoundException, while server
			// errors map to ModelCommunicationException.
			throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (Exception fex) {
				TRC.exception(Level.DEBUG_MIN, this, "read()",
						fex);
			}
		}

		return result;
		
	}
	
	
	/**
	 * The global search (EnumeratedSearch, category "global"): the matches under the first DN of the
	 * search context.
	 */
	public SearchResults fetch(CompoundDN context, String filter, SearchParameters params)
			throws ModelCommunicationException, ObjectNotFoundException {
		// Only the first DN of the compound context is searched, and any further DNs play no part.
		return fetch(context.first(), filter, params);
	}

	/**
	 * Returns lazily fetched, sorted results. On success the DAO stays open, because the results
	 * are built over the live search.
	 */
	public SearchResults fetch(DistinguishedName base, String filter, SearchParameters params)
			throws ModelCommunicationException, ObjectNotFoundException {
		DirectoryObjectObjectFactory factory = new DirectoryObjectObjectFactory();
		SearchResults results = null;
		LdapDao ldapDao = null;
		// Starts as the caller's filter, so bases below the tenant root are searched unchanged.
		String tenantsFilter = filter;
		if (TRC.isLoggable(Level.DEBUG_MAX)) {
			TRC.text(Level.DEBUG_MAX, this, "fetch()",
					"Base: " + base.toString());
		}
		try {
			ldapDao = new LdapDao();
			
			SearchControls cons = SearchControlFactory.create
			(params, params.getScope());

			DITLayout dit = DITLayoutManager.getInstance().getLayout();
			// The base counts as a tenant root only when it equals the tenant DN the naming
			// authority derives from it.
			DistinguishedName tenantDN = dit.getNamingAuthority().getTenantDN(base);
			// At the tenant root, exclude entries flagged as deleted
			if (base.equals(tenantDN)) {
				// Example: the filter (objectclass=erPersonItem) becomes
				// (&(objectclass=erPersonItem)(!(erisdeleted=y))). The caller's filter must be a
				// single parenthesized term for this AND to parse.
				tenantsFilter = "(&"+filter +"(!(" + "erisdeleted" + "=y)))"; 
			} 
			
			if (TRC.isLoggable(Level.DEBUG_MAX)) {
				TRC.text(Level.DEBUG_MAX, this, "fetch()",
						"Filter: " + tenantsFilter);
			}
			
			// The subtree scope is set on this new object, not on params.
			SearchParameters subtreeSearchParameters = new SearchParameters(params);
			
			// Always search from SUBTREE
			subtreeSearchParameters.setScope(SearchParameters.SUBTREE_SCOPE);
			
			// PERFORM Sorted LDAP Search
			SearchResults ldapCol = ldapDao.sortedLazySearch(base.toString(), tenantsFilter, subtreeSearchParameters);
			// The factory is handed to the results so that each LDAP entry is turned into a model
			// object as it is read.
			results = new FactorySearchResults(base,ldapCol, factory);

		} catch (NameNotFoundException nf) {
			
			TRC.exception(Level.DEBUG_MIN, this, "fetch()",
					nf);
			
			Object[] tokens = {base.toString(),
							nf.getExplanation(),
							nf.getRootCause()};

			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
											  tokens);		
		} catch (LDAPServerException se) {
			TRC.exception(Level.DEBUG_MIN, this, "fetch()",
					se);
		
			StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (javax.naming.NamingException ne) {
			TRC.exception(Level.DEBUG_MIN, this, "fetch()",
					ne);
			
			StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
		} finally {
			// On failure no results hold the connection, so it is closed here.
			if (results == null && ldapDao != null) {
				try {
					ldapDao.close();
				} catch (Exception fex) {
					TRC.exception(Level.DEBUG_MIN, this, "fetch()",
							fex);
				}
			}
		}
		// Null is never returned here: any path that leaves results null ends in a thrown
		// exception.
		return results;
	}
}
