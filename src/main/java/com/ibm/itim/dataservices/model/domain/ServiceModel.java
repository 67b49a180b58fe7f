/*
 * Wraps the directory name of one service and adds, searches and removes the LDAP entries stored
 * beneath it. Each public method opens its own LdapDao, maps naming failures onto the model's
 * checked exceptions and closes the DAO in a finally block, so no connection is kept between
 * calls. Every method is wrapped in entry and exit tracing. It builds an AspectJ join point from
 * the static descriptors made at class load and calls ServiceModelEntryExit.before first. Only on
 * normal return, and only if the flag that before set is on, does it emit the exit trace.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Service Model Object. It contains the DN of a service and manages the
 * supporting data stored below it.
 */
public class ServiceModel
{
	// service DN
	private DistinguishedName serviceDN = null;

	// trace logger, set by ServiceModelEntryExit
	public static PDLogger traceLogger;

	// join point descriptors of the traced methods
	private static final JoinPoint.StaticPart addSupportingDataPart;
	private static final JoinPoint.StaticPart getByFilterPart;
	private static final JoinPoint.StaticPart removeSupportingDataPart;

	/**
	 * Runs once at class load. It builds one method-execution descriptor per traced method and
	 * then installs the trace logger that before relies on. Any failure here is rethrown, so the
	 * class fails to initialize.
	 */
	static
	{
		try
		{
			// Class.forName can throw a checked ClassNotFoundException, which is one reason the
			// block catches Throwable.
			Factory factory = new Factory("ServiceModel.java",
					Class.forName("com.ibm.itim.dataservices.model.domain.ServiceModel"));
			// The signature string packs modifiers, name, declaring type, parameter types and
			// names, declared exceptions and return type into dash-separated fields. Trace records
			// report whatever this string says, so it must match the real method.
			addSupportingDataPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-addSupportingData-com.ibm.itim.dataservices.model.domain.ServiceModel-com.ibm.itim.common.AttributeValues:com.ibm.itim.dataservices.model.DirectoryObject:-rdn:directoryObject:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.DirectoryObjectEntity-"),
					59);
			getByFilterPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getByFilter-com.ibm.itim.dataservices.model.domain.ServiceModel-java.lang.String:-filter:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.SearchResults-"),
					101);
			removeSupportingDataPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-removeSupportingData-com.ibm.itim.dataservices.model.domain.ServiceModel---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-void-"),
					142);
			// Sets ServiceModel.traceLogger, which before and afterReturning read through
			// getTraceLogger. Until this runs, that static field is still null.
			ServiceModelEntryExit.initTraceLogger();
		}
		catch (Throwable ex)
		{
			// rethrow's generic throws clause lets a checked Throwable leave the initializer
			// undeclared. Its RuntimeException return type lets it be written as a throw
			// statement.
			throw rethrow(ex);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param serviceDN
	 */
	public ServiceModel(final DistinguishedName serviceDN)
	{
		// The reference is stored without a null check. getByFilter and removeSupportingData call
		// toString on it, so a null DN fails only there.
		this.serviceDN = serviceDN;
	}

	/**
	 * Add supporting data object to the directory
	 * 
	 * @param rdn
	 *            RDN
	 * @param directoryObject
	 *            {@link DirectoryObject}
	 * @throws ModelCommunicationException
	 * @throws ModelCreationException
	 */
	public DirectoryObjectEntity addSupportingData(final AttributeValues rdn, final DirectoryObject directoryObject)
			throws ModelCommunicationException, ModelCreationException 
	{
		// Entry tracing happens before any work, with the arguments captured in the join point.
		// aspectOf throws NoAspectBoundException if the tracing aspect failed to initialize, so
		// that failure stops the whole call.
		JoinPoint point = Factory.makeJP(addSupportingDataPart, this, this, rdn, directoryObject);
		ServiceModelEntryExit.aspectOf().before(point);

        LdapDao ldapDao = null;
        DirectoryObjectEntity entity;

        try
		{
			SystemLog.getInstance().logWarning(this, "[addSupportingData] rdn: " + rdn);
			// The current DIT layout's naming authority builds the new entry's DN. It uses the RDN
			// values, the service DN wrapped as a CompoundDN parent, and the string
			// "ServiceModel".
			final NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			final DistinguishedName newDN = namer.createDN(rdn, new CompoundDN(serviceDN), "ServiceModel");
			SystemLog.getInstance().logWarning(this, "[addSupportingData] newDN: " + newDN);

	        ldapDao = new LdapDao();

            // Writes the raw attribute values under the new DN. The result object is built only
            // after this succeeds, so a failed insert yields no entity.
            ldapDao.insert(newDN.toString(), directoryObject.getRawAttributes().values());

        	// Construct the result object from intermediate data
        	final SupportingDataObject sdObject = new SupportingDataObject(newDN, null, directoryObject.getAttributes());
        	// The returned entity carries the new DN and the caller's parsed attributes, not a
        	// re-read of the stored entry.
        	entity = new DirectoryObjectEntity(sdObject);
        }
        catch (LDAPServerException se)
        {
            // Server-side failures become ModelCommunicationException, keeping only the message
            // text.
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (NamingException ne)
        {
        	SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            // Any other naming error, from DN creation or from the insert, is logged with its
            // stack and then becomes ModelCreationException.
            throw new ModelCreationException(ne.getMessage());
        }
        finally
        {
            // Runs on success and on failure. The null check covers a DAO constructor that threw.
            // A NamingException from close is only logged, so it does not replace the result or
            // the exception already leaving the method.
            try
            {
    			if (ldapDao != null)
    			{
    				ldapDao.close();
    			}
            }
            catch (NamingException ex)
            {
            	SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
    	}

        // Exit tracing is skipped when before found DEBUG_MAX disabled. It is never reached when
        // an exception leaves the method.
        if (ServiceModelEntryExit.isAdviceEnabled1050())
        {
        	ServiceModelEntryExit.aspectOf().afterReturning(entity, addSupportingDataPart);
        }
        return entity;
	}

	/**
	 * Return the search results matching the filter
	 * 
	 * @param filter
	 * @return {@link SearchResults}
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	public SearchResults getByFilter(String filter) throws ModelCommunicationException, ObjectNotFoundException
	{
		JoinPoint point = Factory.makeJP(getByFilterPart, this, this, filter);
		ServiceModelEntryExit.aspectOf().before(point);

        SearchParameters parameters = new SearchParameters();

        // A null or empty filter is widened to match every object class, so the search returns all
        // direct children of the service.
        if( filter == null || filter.length() == 0 )
        {
        	filter = "(objectclass=*)";
        }

        LdapDao ldapDao = null;
        LDAPSearchResults results;
        
        try
        {
			ldapDao = new LdapDao();
	    	
            // Default search parameters with one-level scope: only entries directly under the
            // service DN, excluding the service entry itself and deeper descendants.
            SearchControls cons = SearchControlFactory.create(parameters, SearchControls.ONELEVEL_SCOPE);
            
            SystemLog.getInstance().logDebug(this,"[ServiceModel]Base: " + serviceDN.toString());
            SystemLog.getInstance().logDebug(this,"[ServiceModel]Search Filter: " + filter);
            
            // lazySearch returns an enumeration rather than a loaded collection. It is handed to
            // LDAPSearchResults together with the service DN and the factory that builds
            // supporting data objects from entries.
            NamingEnumeration ldapCol = ldapDao.lazySearch( serviceDN.toString(), filter, cons );

            SupportingDataObjectFactory factory = new SupportingDataObjectFactory();
            
            results = new LDAPSearchResults(serviceDN, ldapCol, factory);
        }
        catch (NameNotFoundException nef)
        {
            // NameNotFoundException must be caught before NamingException, its superclass. A
            // missing base and any other naming error both surface as ObjectNotFoundException;
            // only LDAPServerException maps to ModelCommunicationException.
            throw new ObjectNotFoundException(nef.getMessage());
        }
        catch (LDAPServerException se)
        {
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (NamingException ne)
        {
            throw new ObjectNotFoundException(ne.getMessage());
        }
        finally
        {
            try
            {
    			if (ldapDao != null)
    			{
    				ldapDao.close();
    			}
            }
            catch (NamingException fex)
            {
            	SystemLog.getInstance().logWarning(this, "Exception: " + fex.getMessage());
            }
    	}

        if (ServiceModelEntryExit.isAdviceEnabled1050())
        {
        	ServiceModelEntryExit.aspectOf().afterReturning(results, getByFilterPart);
        }
        return results;
	}

	/**
	 * Remove supporting data from the directory
	 * 
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	public void removeSupportingData() throws ModelCommunicationException, ObjectNotFoundException
	{
		JoinPoint point = Factory.makeJP(removeSupportingDataPart, this, this);
		ServiceModelEntryExit.aspectOf().before(point);

		DistinguishedName searchBase = serviceDN;
		String filter = "(objectclass=*)";
        // Subtree scope with a match-all filter covers the service entry itself and every entry at
        // any depth below it.
        SearchControls cons = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);
        LdapDao ldapDao = null;
        
        try
        {
	        ldapDao = new LdapDao();
	        
            // first read the entire result set into Collection
            Collection col = ldapDao.searchPK(searchBase.toString(), filter, cons);
            
            // searchPK loads all matching DNs as strings before any delete, so no removal runs
            // while the search is still open. Entries are then removed one at a time, in the order
            // the collection yields them.
            Iterator it = col.iterator();
            
            while (it.hasNext())
            {
            	String newDN = (String) it.next(); 
   	            // If a removal fails partway, the entries already removed stay removed. The
   	            // exception then propagates with nothing restored.
   	            ldapDao.remove(newDN);
            }
        }
        catch (NameNotFoundException nef)
        {
            // Unlike the other methods, these exceptions carry a message key and the original
            // cause rather than only the message text.
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        }
        catch (LDAPServerException se)
        {
            throw new ModelCommunicationException(se.getMessage(), se);
        }
        catch (NamingException ne)
        {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally
        {
            try
            {
    			if (ldapDao != null)
    			{
    				ldapDao.close();
    			}
            }
            catch (NamingException fex)
            {
            	// Here a close failure is logged as an error with its stack, where the other
            	// methods log a warning.
            	SystemLog.getInstance().logError(this, fex.getMessage(), fex);
            }
    	}

        // Uses the value-less afterReturning because the method is void. isAdviceEnabled1059 reads
        // the same flag as isAdviceEnabled1050.
        if (ServiceModelEntryExit.isAdviceEnabled1059())
        {
        	ServiceModelEntryExit.aspectOf().afterReturning(removeSupportingDataPart);
        }
	}

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked, so the Throwable is thrown as is, checked or not. Callers
		// write throw rethrow(ex) so that the code after it counts as unreachable.
		throw (T) thrown;
	}
}
