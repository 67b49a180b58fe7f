/*
 * Finds adoption policy entries in the LDAP directory and returns them as AdoptionPolicyEntity
 * objects. lookup reads one entry by its DN and checks its object classes. The three other lookups
 * build an erpolicytarget filter from a prefix and a value, and narrow it to the caller's logical
 * context. They resolve a physical search base from the DIT layout and pass everything to the
 * private search method, which returns results that wrap each entry through
 * AdoptionPolicyObjectFactory. Each call opens its own LdapDao and closes it in a finally block;
 * the only shared state is the static trace logger.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class AdoptionPolicySearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$__TRC;

	/**
	 * Logger for exceptions, filled once by the static block below; every handler logs at
	 * DEBUG_MIN before translating the exception into a model exception.
	 */
	private static PDLogger trace;

	static {
		// Looks the class up by name through loadClass, so a lookup failure surfaces as an Error
		// while the class is being initialized.
		trace = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch"));
	}

	/**
	 * Reads the entry at dn directly rather than searching, and builds an AdoptionPolicy from its
	 * erpolicyitemname value plus all of its attribute values.
	 */
	public AdoptionPolicyEntity lookup(DistinguishedName dn) throws ObjectNotFoundException, ModelCommunicationException
	{
		String thisMethod = "lookup";
		// Captured before the try block so the NameNotFoundException handler can put the requested
		// DN into its message tokens.
		String thisDN = dn.toString();
		LdapDao dao = null;

		try
		{
			dao = new LdapDao();
			LDAPObject ldapObject = dao.read(dn.getAsString());

			Collection objCol = ldapObject.getObjectClasses();

			String key = "erAdoptionPolicy";
			// The object class check ignores case, so an entry whose class reads
			// "eradoptionpolicy" is still accepted; any other entry is reported as not found
			// rather than returned with the wrong type.
			if (!LdapUtil.containsIgnoreCase(objCol, key))
			{
				throw new ObjectNotFoundException("INVALID OBJECT REQUESTED: " + dn);
			}
			String name = null;
			name = ldapObject.getAttribute("erpolicyitemname").getString();
			AdoptionPolicy policy = new AdoptionPolicy(dn, name, ldapObject.getAttributeValues());
			AdoptionPolicyEntity policyEntity = new AdoptionPolicyEntity(policy);
			return policyEntity;
		} catch (NameNotFoundException ne)
		{
			// A missing entry becomes ObjectNotFoundException carrying the DN, the explanation and
			// the root cause as tokens.
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
					new Object[]
					{ thisDN, ne.getExplanation(), ne.getRootCause() });
		} catch (LDAPServerException se)
		{
			// Server failures become ModelCommunicationException built from the root exception,
			// while any other NamingException below becomes ObjectNotFoundException.
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());

		} catch (NamingException ne)
		{
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
		} finally
		{
			// Errors from closing are only logged, so they never replace the returned entity or
			// the exception already being thrown.
			try
			{
				if (null != dao)
					dao.close();
			} catch (Exception fex)
			{
				trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
			}
		}

	}

	/**
	 * Returns null unless the search yields exactly one policy, and also when the search base is
	 * missing or the results are partial. For example, two matching policies give size 2, so null
	 * is returned.
	 */
	public AdoptionPolicyEntity lookupDefault(CompoundDN logicalContext) throws ModelCommunicationException,
			ObjectNotFoundException
	{
		AdoptionPolicyEntity policyEntity = null;
		final String cat = "AdoptionPolicy";
		// A null context or one with no DNs is rejected before any directory access.
		if ((logicalContext == null) || (logicalContext.getDNs().size() < 1))
		{
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		SearchResults sr = null;
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The physical base is resolved for the "AdoptionPolicy" category from the caller's
		// logical context.
		DistinguishedName searchBase = layout.getPhysicalContext(logicalContext, cat);
		int searchScope = 2;
		// The target value here is "2;" followed by "*". The service lookup uses the prefix "1;"
		// with a service DN, and the profile lookup uses "0;" with a profile name.
		StringBuffer searchFilter = new StringBuffer("2;");
		searchFilter.append("*");
		String filter = FilterFactory.create("erpolicytarget", searchFilter.toString());
		// Combines the erpolicytarget filter with the logical context and the erAdoptionPolicy
		// object class.
		String df = FilterFactory.create(logicalContext, filter, SearchParameters.ONELEVEL_SCOPE,
				"erAdoptionPolicy");

		try
		{
			sr = search(searchBase, df, searchScope);
			Collection col = sr.toCollection();
			int size = col.size();
			if (size == 1)
			{
				policyEntity = (AdoptionPolicyEntity) (col.iterator().next());
			}
		} catch (ObjectNotFoundException e1)
		{
			//if not found
		} catch (PartialResultsException pex)
		{
			// partial results are ignored
		} finally
		{
			// Results are closed in every path, including when the size check discards them.
			if (null != sr)
				sr.close();
		}

		return policyEntity;
	}

	/**
	 * Same flow as lookupDefault, but it matches "1;" plus the service DN and passes scope 1 to
	 * search instead of 2.
	 */
	public AdoptionPolicyEntity lookupByService(CompoundDN logicalContext, DistinguishedName service)
			throws ModelCommunicationException, ObjectNotFoundException
	{
		AdoptionPolicyEntity policyEntity = null;
		final String cat = "AdoptionPolicy";
		// A service lookup needs at least one DN in the logical context, like the default and
		// profile lookups.
		if ((logicalContext == null) || (logicalContext.getDNs().size() < 1))
		{
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		SearchResults sr = null;
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		DistinguishedName searchBase = layout.getPhysicalContext(logicalContext, cat);
		int searchScope = 1;
		StringBuffer searchFilter = new StringBuffer("1;");
		// A null service throws NullPointerException here, before any search runs.
		searchFilter.append(service.toString());
		String filter = FilterFactory.create("erpolicytarget", searchFilter.toString());
		String df = FilterFactory.create(logicalContext, filter, SearchParameters.ONELEVEL_SCOPE,
				"erAdoptionPolicy");

		try
		{
			sr = search(searchBase, df, searchScope);
			Collection col = sr.toCollection();
			int size = col.size();
			if (size == 1)
			{
				policyEntity = (AdoptionPolicyEntity) (col.iterator().next());
			}
		} catch (ObjectNotFoundException e1)
		{
			//if not found
		} catch (PartialResultsException pex)
		{
			// partial results are ignored
		} finally
		{
			if (null != sr)
				sr.close();
		}

		return policyEntity;
	}

	/**
	 * Matches "0;" plus profileName. A null profileName is appended by StringBuffer as the text
	 * "null", so it searches for "0;null" rather than failing.
	 */
	public AdoptionPolicyEntity lookupByServiceProfile(CompoundDN logicalContext, String profileName)
			throws ModelCommunicationException, ObjectNotFoundException
	{
		AdoptionPolicyEntity policyEntity = null;
		final String cat = "AdoptionPolicy";
		if ((logicalContext == null) || (logicalContext.getDNs().size() < 1))
		{
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		SearchResults sr = null;
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		DistinguishedName searchBase = layout.getPhysicalContext(logicalContext, cat);
		StringBuffer searchFilter = new StringBuffer("0;");
		searchFilter.append(profileName);
		int searchScope = 2;
		String filter = FilterFactory.create("erpolicytarget", searchFilter.toString());
		String df = FilterFactory.create(logicalContext, filter, SearchParameters.ONELEVEL_SCOPE,
				"erAdoptionPolicy");

		try
		{
			sr = search(searchBase, df, searchScope);
			Collection col = sr.toCollection();
			int size = col.size();
			if (size == 1)
			{
				policyEntity = (AdoptionPolicyEntity) (col.iterator().next());
			}
		} catch (ObjectNotFoundException e1)
		{
			//if not found
		} catch (PartialResultsException pex)
		{
		// partial results are ignored
		} finally
		{
			if (null != sr)
				sr.close();
		}

		return policyEntity;
}

	/**
	 * Runs a sorted lazy search under searchBase with the given scope. Directory exceptions are
	 * mapped the same way as in lookup: a missing base and other naming errors become
	 * ObjectNotFoundException, and server errors become ModelCommunicationException.
	 */
	private SearchResults search(DistinguishedName searchBase, String filter, int searchScope)
			throws ObjectNotFoundException, ModelCommunicationException

	{
		String thisMethod = "search()";
		String thisDN = searchBase.toString();
		// The complete filter is written to the debug log, which helps trace which target a lookup
		// actually sent.
		SystemLog.getInstance().logDebug(this, "[AdoptionPolicySearch]Search Filter: " + filter);

		SearchParameters aParams = new SearchParameters();

		aParams.setScope(searchScope);

		LdapDao dao = null;

		try
		{
			//Start the search from the given search base
			dao = new LdapDao();
			SearchResults results = dao.sortedLazySearch(searchBase.toString(), filter, aParams);

			AdoptionPolicyObjectFactory objectFactory = new AdoptionPolicyObjectFactory();
			// The lookups cast each element to AdoptionPolicyEntity, so they rely on the factory
			// to turn every raw entry into that type.
			FactorySearchResults finalResults = new FactorySearchResults(searchBase, results, objectFactory);
			return finalResults;

		} catch (NameNotFoundException ne)
		{
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
					new Object[]
					{ thisDN, ne.getExplanation(), ne.getRootCause() });
		} catch (LDAPServerException se)
		{
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());

		} catch (NamingException ne)
		{
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
		} finally
		{
			try
			{
				// Closing failures are only logged, so a successful search result is still
				// returned.
				if (null != dao)
					dao.close();
			} catch (NamingException fex)
			{
				// a failure while closing is only logged, not rethrown
				trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
			}
		}
	}

	/*
	 * Loads the named class, turning a missing class into a NoClassDefFoundError.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			// Wrapping the checked ClassNotFoundException in an Error lets loadClass be called
			// from the static initializer, which cannot throw checked exceptions.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
