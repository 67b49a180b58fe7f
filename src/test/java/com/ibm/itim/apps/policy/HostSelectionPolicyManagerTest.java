package com.ibm.itim.apps.policy;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManager;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.util.InitialContextFactory;

/**
 * The service selection policies of the web client's policy screens, added through their session bean as the
 * administrator; each add runs the system process SA.
 */
public class HostSelectionPolicyManagerTest extends AdministratorSession {

	/**
	 * One session bean creates every add. A policy name is unique per loop pass ("select0",
	 * "select1").
	 */
	static final String ROOT_ORG = "erglobalid=00000000000000000000,ou=enrole,dc=com";

	/** Two policies for different service types: each add ends its process successfully. */
	@Test
	public void policiesForTwoServiceTypesAreAdded() throws Exception {
		HostSelectionPolicyManager manager = ((HostSelectionPolicyManagerHome) InitialContextFactory.getInitialContext()
				.lookup("enroleejb.HostSelectionPolicyManagerHome")).create();
		String[] types = {"ITIMService", "PosixLinuxProfile"};
		for (int i = 0; i < types.length; i++) {
			// The newest SA row is recorded before the add, so the loop below waits for a newer
			// one.
			String last = lastProcess();
			manager.addHostPolicy(AuthenticationObjectExtractor.getAuthenticationObject(subject), ROOT_ORG, null,
					new HostSelectionPolicy("select" + i, "select" + i, "", "", true, ScopedPolicy.SUBTREE_SCOPE, "Person",
							types[i], "return null;"), new Date());
			String state = null;
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
				state = lastProcess();
				// The row reads "ID STATE SUMMARY". " C " past index 0 matches a STATE of "C",
				// since the ID comes before the first space. After 30 s without a match, state may
				// still equal last, and the assertion then fails on it.
				if (!state.equals(last) && state.indexOf(" C ") > 0)
					break;
			}
			// Drops the ID and compares "STATE SUMMARY".
			assertEquals("C SS", state.substring(state.indexOf(" ") + 1));
		}
	}

	/** ID, STATE and RESULT_SUMMARY of the latest process SA. */
	static String lastProcess() throws Exception {
		Connection c = ((DataSource) InitialContextFactory.getInitialContext().lookup("enroleDataSource")).getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery(
					"SELECT ID, STATE, RESULT_SUMMARY FROM enrole.PROCESS WHERE TYPE = 'SA' ORDER BY ID DESC");
			// Returns "" when no SA process exists yet.
			return rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) : "";
		} finally {
			c.close();
		}
	}
}
