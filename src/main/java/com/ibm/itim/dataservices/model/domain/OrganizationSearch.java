package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Defines the load/search interface representing data access operations for organization objects. 
 */
public class OrganizationSearch 
{
	/** Trace logger, set by {@link OrganizationSearchEntryExit}. */
	public static PDLogger traceLogger;

	// Join point descriptors used for entry/exit tracing
	private static final JoinPoint.StaticPart LOOKUP_PART;
	private static final JoinPoint.StaticPart SEARCH_BY_CONTEXT_PART;
	private static final JoinPoint.StaticPart SEARCH_BY_TENANT_PART;

	static
	{
		Factory factory = new Factory("OrganizationSearch.java", OrganizationSearch.class);
		// Each signature string lists modifiers, method name, declaring type, parameter types,
		// parameter names, thrown exceptions and return type, separated by dashes. It must match
		// the method it describes, or the trace records the wrong name.
		LOOKUP_PART = factory.makeSJP("method-execution",
			factory.makeMethodSig("1-lookup-com.ibm.itim.dataservices.model.domain.OrganizationSearch-com.ibm.itim.dataservices.model.DistinguishedName:-dn:-com.ibm.itim.dataservices.model.ObjectNotFoundException:com.ibm.itim.dataservices.model.ModelCommunicationException:-com.ibm.itim.dataservices.model.domain.OrganizationEntity-"),
			65);
		SEARCH_BY_CONTEXT_PART = factory.makeSJP("method-execution",
			factory.makeMethodSig("1-searchByFilter-com.ibm.itim.dataservices.model.domain.OrganizationSearch-com.ibm.itim.dataservices.model.CompoundDN:java.lang.String:com.ibm.itim.dataservices.model.SearchParameters:-searchContext:filter:params:-com.ibm.itim.dataservices.model.ObjectNotFoundException:com.ibm.itim.dataservices.model.ModelCommunicationException:-com.ibm.itim.dataservices.model.SearchResults-"),
			133);
		SEARCH_BY_TENANT_PART = factory.makeSJP("method-execution",
			factory.makeMethodSig("1-searchByFilter-com.ibm.itim.dataservices.model.domain.OrganizationSearch-com.ibm.itim.dataservices.model.DistinguishedName:java.lang.String:com.ibm.itim.dataservices.model.SearchParameters:-tenantDN:filter:params:-com.ibm.itim.dataservices.model.ObjectNotFoundException:com.ibm.itim.dataservices.model.ModelCommunicationException:-com.ibm.itim.dataservices.model.SearchResults-"),
			162);
		// This must run here so that traceLogger is set before any method runs. beforeEntry
		// dereferences the logger, so a null logger would make every call fail with
		// NullPointerException.
		OrganizationSearchEntryExit.initTraceLogger();
	}

	/**
	 * Load a persistent Organization object corresponding to the specified DN.
	 * 
	 * @param dn - The full {@link DistinguishedName DistinguishedName} of the requested organization entry.
	 * @return The requested organization object.
	 * @throws ObjectNotFoundException Thrown if an organization entry with the specified DN is not found
	 * in the data store.
	 * @throws ModelCommunicationException Thrown on a directory server error.
	 */
	public OrganizationEntity lookup( DistinguishedName dn )
	throws ObjectNotFoundException, ModelCommunicationException
	{
		JoinPoint point = Factory.makeJP(LOOKUP_PART, this, this, dn);
		// Besides tracing the entry, this refreshes the shared loggable flag that decides whether
		// the exit is traced below.
		OrganizationSearchEntryExit.aspectOf().beforeEntry(point);

		String cat = "Organization";
		LdapDao ldapDao = null;
		OrganizationEntity entity;
	
		try{
			ldapDao = new LdapDao();
			LDAPObject ldapObject = ldapDao.read(dn.getAsString());
			
			// - Verify object classes
			Collection objCol = ldapObject.getObjectClasses();
			String enRoleClass = LDAPSchemaHelper.getEnroleClassByCategory(cat);
				
			// The object class check ignores case. An entry of another category is reported as not
			// found, just like a missing DN.
			if(!LdapUtil.containsIgnoreCase(objCol, enRoleClass))
			{
				throw new ObjectNotFoundException(
					"INVALID OBJECT REQUESTED: "+dn+" : "+cat);
			}
			
			// - Get the tenant DN
			DITLayout ditLayout = DITLayoutManager.getInstance()
				.getLayout();
			NamingAuthority namer = ditLayout.getNamingAuthority();
			
			// The profile is looked up under the tenant that owns this DN, not under a fixed
			// tenant.
			DistinguishedName tenantDN = namer.getTenantDN(dn);
			
			// - Get the profile
			ObjectProfile objProfile =
				ProfileLocator.getProfileByClass(tenantDN,
					cat, objCol);
			String nameAttribute = objProfile.getNameAttribute();
			String name = ldapObject.getAttribute(nameAttribute).getString();
			Map mapAttrs = objProfile.getAttributeMap();
			String profileName = objProfile.getName();
				
			// - Create the Organization object
			Organization org = new Organization(dn, profileName, name, 
				ldapObject.getAttributeValues(), mapAttrs);
		
			entity = new OrganizationEntity(objProfile, org);
		}
		catch(NameNotFoundException nef)
		{
			// NameNotFoundException is a NamingException, so this clause must stay ahead of the
			// general NamingException clause.
			throw new ObjectNotFoundException( nef.getMessage() );
		}
		catch(LDAPServerException se)
		{
			throw new ModelCommunicationException(se.getMessage());
		}
		catch(NamingException ne)
		{
			// Any other naming failure is also reported as not found. Only LDAPServerException
			// becomes ModelCommunicationException.
			throw new ObjectNotFoundException( ne.getMessage() );
		}
		finally
		{
			try
			{
				if(ldapDao != null)
					ldapDao.close();
			}
			catch(Exception fex)
			{
				// Close failures are printed and swallowed, so they never replace the returned
				// entity or an exception already in flight.
				System.out.println("Exception: "+fex.getMessage());
			}
		}

		// An exception thrown above skips this, so a failed call leaves an entry trace with no
		// matching exit.
		if(OrganizationSearchEntryExit.isEntryLoggable0())
			OrganizationSearchEntryExit.aspectOf().exitWithObject(entity, LOOKUP_PART);
		return entity;
	}
		
	/**
	 * Search for entries in the specified organization part of the DN tree (the search scope attribute in the <i>params</i>
	 * parameter defines how far down the hierarchy the search reaches)
	 * 
	 * @param searchContext - The part of the organization part of the DN tree in which the filter search is performed; the
	 * search scope parameter determines the hierarchy level to search in.
	 * @param filter - The filter LDAP string used to do the search
	 * @param params - The search parameters.
	 * @return A collection of resulting organization entries as {@link OrganizationEntity OrganizationEntity} objects.
	 * @throws ObjectNotFoundException Thrown if the search base is not found or the search fails.
	 * @throws ModelCommunicationException Thrown on a directory server error.
	 * @throws IllegalArgumentException Thrown if the search context has no tenant DN.
	 */
	public SearchResults searchByFilter( CompoundDN searchContext, 
			String filter, SearchParameters params )
		throws ObjectNotFoundException, ModelCommunicationException {

		JoinPoint point = Factory.makeJP(SEARCH_BY_CONTEXT_PART, this, this,
			new Object[] { searchContext, filter, params });
		OrganizationSearchEntryExit.aspectOf().beforeEntry(point);
	
		// Passing tenantDN value, and ignoring the rest.
		SearchResults results = searchByFilter( searchContext.first(), filter, params );

		if(OrganizationSearchEntryExit.isEntryLoggable0())
			OrganizationSearchEntryExit.aspectOf().exitWithObject(results, SEARCH_BY_CONTEXT_PART);
		return results;
	}

	/**
	 * Search for entries in the specified tenant. The search is filtered by hierarchy level
	 * as defined by the search scope attribute in the <i>params</i> parameter.
	 * 
	 * @param tenantDN - The tenant DN in which the filter search is performed; the
	 * search scope parameter determines the hierarchy level to search in.
	 * @param filter - The filter LDAP string used to do the search
	 * @param params - The search parameters.
	 * @return A collection of resulting organization entries as {@link OrganizationEntity OrganizationEntity} objects.
	 * @throws ObjectNotFoundException Thrown if the search base is not found or the search fails.
	 * @throws ModelCommunicationException Thrown on a directory server error.
	 * @throws IllegalArgumentException Thrown if tenantDN is null.
	 */
	public SearchResults searchByFilter( DistinguishedName tenantDN, 
			String filter, SearchParameters params )
		throws ObjectNotFoundException, ModelCommunicationException {

		JoinPoint point = Factory.makeJP(SEARCH_BY_TENANT_PART, this, this,
			new Object[] { tenantDN, filter, params });
		OrganizationSearchEntryExit.aspectOf().beforeEntry(point);
		
		// The null check comes after the entry trace, so rejected calls are still traced on entry.
		if( tenantDN == null )
			throw new IllegalArgumentException( "com.ibm.itim.dataservices.INVALID_ARG" );
			
		String searchFilter      = "";
		LDAPSearchResults results = null;
			
		// The LDAP scope is always one level. params.getScope() is used only when building the
		// filter, so the hierarchy depth is expressed in the filter.
		int searchScope = SearchControls.ONELEVEL_SCOPE;
				
		
		ObjectProfile objProfile = null;
		String cat = "Organization";
		
		// Get the object profile
		Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, cat);
		// Only the first profile of the category is used. An empty collection throws
		// NoSuchElementException here.
		objProfile = (ObjectProfile) profiles.iterator().next();

		// Create the filter.
		searchFilter = FilterFactory.create(new CompoundDN(tenantDN), 
			filter, params.getScope(), "erOrganizationItem" );
			
		SystemLog.getInstance().logDebug( this, 
			"[OrganizationSearch]Search Filter: "+searchFilter);
		
		// Get the DIT layout object
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
			
		// Resolve the search base.
		DistinguishedName searchBase = 
			layout.getPhysicalContext(new CompoundDN(tenantDN), cat);
		
		// Perform the searches
		LdapDao ldapDao = null;
		
		try{
			ldapDao = new LdapDao();
			
			SearchControls cons = 
				SearchControlFactory.create( params, searchScope);
				
			// The search runs under the physical context that the layout resolves for the tenant,
			// not under tenantDN itself.
			NamingEnumeration ldapCol = 
				ldapDao.lazySearch(searchBase.toString(),
				searchFilter, cons);
	
			// - Create the Organization object factory
			OrganizationObjectFactory factory = 
				new OrganizationObjectFactory(tenantDN, objProfile);
			
			// Entries in the results are built by the factory with this tenant's DN and profile.
			results = new LDAPSearchResults(searchBase, ldapCol, 
				factory);
		}
		catch(NameNotFoundException nef){
			throw new ObjectNotFoundException( nef.getMessage() );
		}
		catch(LDAPServerException se){
			throw new ModelCommunicationException(se.getMessage());
		}
		catch(NamingException ne){
			throw new ObjectNotFoundException( ne.getMessage() );
		}
		finally{
			try{
				if(ldapDao != null)
					ldapDao.close();
			}
			catch(NamingException fex){
				// Only a NamingException from close is logged and swallowed. Any other exception
				// from close propagates and replaces the results.
				SystemLog.getInstance().logWarning( this, "Exception: "+fex.getMessage());
			}
		}

		if(OrganizationSearchEntryExit.isEntryLoggable0())
			OrganizationSearchEntryExit.aspectOf().exitWithObject(results, SEARCH_BY_TENANT_PART);
		return results;
	}

}
