/*
 * Checks the analysis table directly over JDBC after calling the code under test. The update
 * helper runs a statement whose second parameter is an analysis ID, and the count helper reports
 * how many rows carry a given ID. The cleanup test creates two sessions, backdates one and runs
 * the cleanup with 60. The staging test stages a deprovision action for an account without an
 * owner and then queries ACCT_CHANGE for that session.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Test;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.policy.dynanalysis.AccountDescription;
import com.ibm.itim.policy.dynanalysis.AccountEnforcementAction;
import com.ibm.itim.policy.dynanalysis.DeprovisionAccount;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;
import com.ibm.itim.util.DBConnectionManager;

/**
 * The analysis monitor's cleanup on the analysis table (needs MariaDB running): an analysis idle longer
 * than the timeout is deleted, a recent one stays; an action on an orphan account is staged.
 */
public class PolicyAnalysisDataManagerTest {

	/**
	 * Binds the first value and then the analysis ID, and returns the number of rows changed. The
	 * connection is closed in finally even when the statement throws.
	 */
	static int update(String sql, Object first, String id) throws Exception {
		Connection c = DBConnectionManager.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setObject(1, first);
			ps.setString(2, id);
			return ps.executeUpdate();
		} finally {
			c.close();
		}
	}

	static int count(String id) throws Exception {
		Connection c = DBConnectionManager.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM POLICY_ANALYSIS WHERE ANALYSIS_ID = ?");
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			// COUNT(*) always yields exactly one row, so next() is not checked before reading the
			// column.
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	@Test
	public void idleAnalysisIsCleanedUp() throws Exception {
		String idle = PolicyAnalysisDAO.createSession(2, 0, 0);
		String recent = PolicyAnalysisDAO.createSession(2, 0, 0);
		// Moves the idle session's LAST_ACCESSED back two hours (2 * 3600 * 1000 = 7,200,000 ms)
		// so it is older than the cleanup's timeout. The second session keeps the access time it
		// got when it was created.
		update("UPDATE POLICY_ANALYSIS SET LAST_ACCESSED = ? WHERE ANALYSIS_ID = ?",
				new Timestamp(System.currentTimeMillis() - 2 * 3600 * 1000L), idle);
		PolicyAnalysisDataManager.getInstance().cleanupPolicyAnalysis(60);
		assertEquals(0, count(idle));
		assertEquals(1, count(recent));
	}

	@Test
	public void orphanAccountActionIsStaged() throws Exception {
		// an account with no owner: the owner columns are stored empty and the action is staged
		String id = PolicyAnalysisDAO.createSession(2, 0, 0);
		AccountDescription desc = new AccountDescription();
		desc.setUid("orphan");
		desc.setServiceName("svc");
		desc.setServiceDN(new DistinguishedName("erglobalid=1,ou=services,erglobalid=00000000000000000000,ou=enrole,dc=com"));
		AccountEnforcementAction action = new AccountEnforcementAction();
		action.setAccountDescription(desc);
		action.setAccountAction(new DeprovisionAccount());
		new PolicyAnalysisStagingDAO(id).stageSingleAccountAction(action);
		Connection c = DBConnectionManager.getConnection();
		try {
			// The test passes only if exactly one row of this session has a null OWNER_IDENTIFIER,
			// meaning the ownerless account's action was stored once with empty owner columns.
			PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM ACCT_CHANGE WHERE POLICY_ANALYSIS_ID = ? AND OWNER_IDENTIFIER IS NULL");
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			c.close();
		}
	}
}
