package com.ibm.itim.apps.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Searches through SearchMO as an API client runs them, logged in as the administrator.
 */
public class SearchMOTest extends AdministratorSession {

	/** Accounts searched without naming a profile: the administrator's account of the shipped data is found. */
	@Test
	public void accountsWithoutProfile() throws Exception {
		SearchMO search = new SearchMO(platform, subject);
		// No profile is named, so the search covers accounts of every profile.
		search.setCategory("Account");
		// the tenant: the system users' accounts stand beside the organization
		search.setContext(new CompoundDN(new DistinguishedName("ou=enrole,dc=com")));
		// The filter picks the administrator's account, so exactly one result is expected.
		search.setFilter("(eruid=itim manager)");
		assertEquals(1, search.execute().getResults().size());
	}
}
