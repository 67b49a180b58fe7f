/*
 * Runs a virtual list view search through JNDI against the test directory and checks that the
 * entries come back in ascending order of the sort attribute. The context binds with the
 * directory's bind DN and password and reads the erprocessname of each entry under ou=workflow.
 * The returned names are compared in lower case with a sorted copy of themselves.
 */
package com.ibm.itim.dataservices.result;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.junit.Test;

import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.test.TestDirectory;

/** A virtual list view search on the test directory, which it starts. */
public class VirtualListViewResultsTest {

	/** The page is sorted by the sort attribute of the search parameters. */
	@Test
	public void pageIsSortedByTheSortAttribute() throws Exception {
		// The directory must be running before the InitialLdapContext below connects to
		// TestDirectory.PORT.
		TestDirectory.start();
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://localhost:" + TestDirectory.PORT);
		env.put(Context.SECURITY_PRINCIPAL, TestDirectory.BIND_DN);
		env.put(Context.SECURITY_CREDENTIALS, TestDirectory.PASSWORD);
		SearchParameters params = new SearchParameters();
		params.setSortAttribute("erprocessname");
		params.setAttributes(Arrays.asList(new String[] { "erprocessname" }));
		VirtualListViewResults results = new VirtualListViewResults("ou=workflow,erglobalid=00000000000000000000,ou=enrole,dc=com",
				params, "(erprocessname=*)", new InitialLdapContext(env, null));
		// The names are lowercased, so the comparison below ignores case, and the sorted copy
		// equals the list only if it arrived in order.
		List names = new ArrayList();
		for (SearchResultsIterator i = results.iterator(); i.hasNext();)
			names.add(((SearchResult) i.next()).getAttributes().get("erprocessname").get().toString().toLowerCase());
		results.close();
		List sorted = new ArrayList(names);
		Collections.sort(sorted);
		assertEquals(sorted, names);
	}
}
