package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.ldap.filter.TIMEvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;
import com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory;
import com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.role.RoleAuthorityException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Turns a set of changed dynamic roles into add/remove filter pairs and applies each to every
 * person the filter finds, writing the new memberships back to the directory.
 */
class ImportDynamicRoleEnforcement {

	// trace logging conventions
	private static final PDLogger trace = JLogUtil.getTraceLogger(ImportDynamicRoleEnforcement.class);

	/**
	 * Set of Dynamic role changes
	 */
	@SuppressWarnings("unchecked")
	private Set dynamicRoleChanges = new HashSet(10);

	/**
	 * Constructor taking the set of changed dynamic roles.
	 * 
	 * @param dynamicRoleChanges
	 *            set of changed dynamic roles
	 */

	@SuppressWarnings("unchecked")
	public ImportDynamicRoleEnforcement(Set dynamicRoleChanges) {
		this.dynamicRoleChanges = dynamicRoleChanges;
	}

	/**
	 * Runs the dynamic role evaluation of all the users in the specific
	 * tenant/organization based on the dynamic roles changed.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void evaluateDynamicRoles() throws ImportException {
		final String methodName = "evaluateDyanamicRoles";
		// Entries come in pairs per role: even index is the add set, odd index the remove set, so
		// a role's two entries sit at 2k and 2k+1.
		ArrayList filters = getDynRoleFilters();

		try {
			int filterSize = filters.size();
			for (int i = 0; i < filterSize; i++) {
				PersonSearch search = new PersonSearch();
				SearchResults results = null;
				// Get all the people in a Tenant/organization based on which
				// dynamic role was changed.
				results = search.searchByFilter(((RoleMembershipSearchInfo) filters.get(i)).getContext(),
						((RoleMembershipSearchInfo) filters.get(i)).getFilter(), new SearchParameters());
				try {
				SearchResultsIterator resultsIterator = results.iterator();

				while (resultsIterator.hasNext()) {

					PersonEntity personEntity = (PersonEntity) resultsIterator.next();
					Person person = (Person) personEntity.getDirectoryObject();

					/*
					 * Check if this person need to have dynamic role memberships updated or not
					 */
					if (!matchesAnyFilter(person, filters, 0, i)) {
						// Set of dynamic roles this person need to be associated with
						ArrayList matchingFilters = getMatchingFilters(person, filters, i, filters.size());

						// Add/Remove the dynamic role membership
						int matchingFilterSize = matchingFilters.size();
						if (matchingFilterSize > 0) {
							int searchInfoIndex = 0;
							for (int j = 0; matchingFilterSize > j; j++) {
								searchInfoIndex = ((Integer) matchingFilters.get(j)).intValue();

								// Get the dynamic role
								DistinguishedName roleDN = ((RoleMembershipSearchInfo) filters.get(searchInfoIndex))
										.getDn();

								// operation 1 adds the role, operation 0 removes it
								if (((RoleMembershipSearchInfo) filters.get(searchInfoIndex))
										.getOperation() == RoleMembershipSearchInfo.ADD) {
									// Each add or remove writes to the directory at once, so a
									// person matching three filters gets three updates.
									person.addRole(roleDN);
									// update the directory
									personEntity.update();

									if (trace.isLoggable(Level.DEBUG_MID))
										trace.text(Level.DEBUG_MID, this, methodName,
												"Added role " + roleDN.getAsString() + " to " + person.getName());
								} else {
									// Any operation value other than 1 or 0 is ignored and leaves
									// the membership unchanged.
									if (((RoleMembershipSearchInfo) filters.get(searchInfoIndex))
											.getOperation() == RoleMembershipSearchInfo.REMOVE) {
										person.removeRole(roleDN);
										// update the directory
										personEntity.update();

										if (trace.isLoggable(Level.DEBUG_MID))
											trace.text(Level.DEBUG_MID, this, methodName,
													"removing role  " + roleDN.getAsString() + " from "
															+ person.getName());
									}
								}
							}
						}
					}
				}
				} finally {
					results.close();
				}
			}
		} catch (PartialResultsException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			// The cause is logged but not attached, so callers see only the method name as
			// message.
			throw new ImportException(methodName, null);
		} catch (ModelCommunicationException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw new ImportException(methodName, null);
		} catch (ObjectNotFoundException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw new ImportException(methodName, null);
		}
	}

	/**
	 * Returns whether the given Person matches any of the filters in the given
	 * ArrayList from index <code>startIndex</code> in the list to
	 * <code>endIndex</code>.
	 * 
	 * @param p
	 *            is the Person to be matched
	 * @param filters
	 *            ArrayList that contains the filters
	 * @param startIndex
	 *            where to start matching from
	 * @param endIndex
	 *            where to finish matching at
	 * @return true if given person matches any of the filters from startIndex to
	 *         endIndex
	 */
	boolean matchesAnyFilter(Person p, ArrayList filters, int startIndex, int endIndex) {
		// The range is half open: startIndex is checked, endIndex is not. With startIndex equal to
		// endIndex, as for the first filter, the result is false.
		for (int i = startIndex; i < endIndex; i++) {
			if (matchesFilter(p, ((RoleMembershipSearchInfo) filters.get(i)).getFilter()))
				return true;
		}
		return false;
	}

	/**
	 * Returns the indexes of all matching filters in the given ArrayList from index
	 * <code>startIndex</code> in the list to <code>endIndex</code>, if any exist.
	 * 
	 * @param p
	 *            is the Person to be matched
	 * @param filters
	 *            ArrayList that contains the filters
	 * @param startIndex
	 *            where to start matching from
	 * @param endIndex
	 *            where to finish matching at
	 * @return list of the indexes of the filters from startIndex to endIndex that
	 *         the given person matches
	 */
	ArrayList getMatchingFilters(Person p, ArrayList filters, int startIndex, int endIndex) {
		ArrayList matchingFilterIndex = new ArrayList(10);
		for (int i = startIndex; i < endIndex; i++) {
			if (matchesFilter(p, ((RoleMembershipSearchInfo) filters.get(i)).getFilter()))
				matchingFilterIndex.add(new Integer(i));
		}
		return matchingFilterIndex;
	}

	/**
	 * Checks whether this person matches the filter. This filter represents the
	 * membership criteria of a role.
	 * 
	 * @return true if the person matches the filter
	 */
	boolean matchesFilter(Person p, String filter) {
		// A filter that cannot be parsed or evaluated counts as no match, so a bad role filter
		// silently changes nobody.
		final String methodName = "matchesFilter";
		boolean result = false;

		try {

			// The interpreter evaluates against an in-memory entity wrapping the person, so it
			// sees the person's current attributes, including roles added earlier in the same
			// loop.
			PersonEntity personEntity = new PersonEntity(p);

			LdapFilterInterpreter interpreter = new LdapFilterInterpreter(filter);

			TIMEvaluationContext context = new TIMEvaluationContext(personEntity);
			ComparableFactory factory = new TIMComparableFactory();
			context.setComparableFactory(factory);

			result = interpreter.match(context);
		} catch (LdapFilterRecognitionException fre) {
			trace.exception(Level.DEBUG_MIN, this, methodName, fre);
		} catch (FilterEvaluationException fee) {
			trace.exception(Level.DEBUG_MIN, this, methodName, fee);

		}
		return result;
	}

	/**
	 * Returns filters for dynamic roles of the tenant being imported
	 * 
	 * @return list of filters
	 */
	ArrayList getDynRoleFilters() throws ImportException {
		final String methodName = "getDynRoleFilters";
		ArrayList filterList = new ArrayList(10);
		RoleAuthorityForImport rafi = new RoleAuthorityForImport();
		// Null roles are skipped and add no entries, keeping the add/remove pairing intact.
		Iterator drcIt = dynamicRoleChanges.iterator();
		int i = 0;
		// A failure on one role stops the loop and is thrown as an ImportException, so the
		// enforcement fails instead of leaving that role and the later ones out.
		try {
			while (drcIt.hasNext()) {
				DynamicRole role = (DynamicRole) drcIt.next();
				if (role != null) {
					DynamicRoleEntity newRole = new DynamicRoleEntity(role);
					filterList.add(i++, rafi.calculateAddSet(newRole));
					filterList.add(i++, rafi.calculateRemoveSet(newRole));
				}
			}
		} catch (RoleAuthorityException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		}
		return filterList;
	}

}
