/*
 * Drives SelfPasswordManager with only the platform context, with no administrator subject, and
 * confirms each outcome by logging in through PlatformLoginTest.login. The reset test first writes
 * directory entries: the challenge settings on ou=enrole,dc=com, a person, and a system account
 * whose password is stored hashed. It then stores that person's answers while logged in as the
 * account, logs in a second time by answering the questions instead of giving a password, and
 * resets the password with the resulting subject.
 */
package com.ibm.itim.apps.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.apps.PlatformLoginTest;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.test.TestDirectory;

/**
 * A user changes the password of his own account through SelfPasswordManager, as the login page does,
 * and a person who forgot it has it reset after answering the own challenge questions.
 * Starts the test directory; needs MariaDB running.
 */
public class SelfPasswordManagerTest extends AdministratorSession {

	@Test
	public void changedPasswordLogsIn() throws Exception {
		// The change returns a request. Its final status must be SUCCEEDED before the login with
		// the new password is attempted.
		assertEquals(Request.SUCCEEDED, waitFor(new SelfPasswordManager(platform).changePassword("itim manager", "secret", "n3wSecret")));
		assertNotNull(PlatformLoginTest.login(platform, "itim manager", "n3wSecret"));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		try {
			// An old password that does not match must end in FailedLoginException; reaching fail
			// means the change was accepted.
			new SelfPasswordManager(platform).changePassword("itim manager", "wrong", "n3wSecret");
			fail("changed a password without the old one");
		} catch (FailedLoginException e) {
		}
	}

	@Test
	public void forgottenPasswordIsResetThroughTheChallengeAnswers() throws Exception {
		String org = "erglobalid=00000000000000000000,ou=enrole,dc=com";
		String person = "erglobalid=00000000000000000900,ou=0,ou=people," + org;
		// the administrator lets users define their challenge questions; a person with an ITIM account
		TestDirectory.start().modify("dn: ou=enrole,dc=com", "changetype: modify", "replace: erresponseenable", "erresponseenable: true",
				"-", "replace: erchallengedefmode", "erchallengedefmode: 1", "-", "replace: erchallengemode", "erchallengemode: 0",
				"-", "replace: errequiredchallenges", "errequiredchallenges: 2", "-", "replace: errandomchallenges", "errandomchallenges: 2");
		TestDirectory.start().add("dn: " + person, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
				"objectClass: inetOrgPerson", "objectClass: erPersonItem", "objectClass: erManagedItem", "erglobalid: 00000000000000000900",
				"erparent: " + org, "cn: Ann Example", "sn: Example", "erpersonstatus: 0");
		// The account owns the person above and stores the hash of "initial1" as UTF-8 text in
		// erpassword. The login with initial1 further down depends on this.
		TestDirectory.start().add("dn: eruid=ann,ou=systemUser,ou=itim,ou=enrole,dc=com", "objectClass: top", "objectClass: erAccountItem",
				"objectClass: erSystemUser", "eruid: ann", "owner: " + person, "eraccountstatus: 0",
				"erservice: erglobalid=00000000000000000011,ou=services," + org,
				"erpassword: " + new String(EncryptionManager.getInstance().hash("initial1"), "UTF-8"));
		// These keys and answers must match the ones stored below one for one. The handler's
		// question set is compared with this key set, and the same map is then sent as the
		// responses.
		Map answers = new HashMap();
		answers.put("First pet?", "Rex");
		answers.put("Home town?", "Paris");
		// the person's own challenge questions page
		ChallengesAndResponses own = new ChallengesAndResponses(new HashMap());
		own.addChallengeResponse("First pet?", "Rex");
		own.addChallengeResponse("Home town?", "Paris");
		// Stores the questions and answers as ann, logged in with the initial password. The
		// forgotten-password handler below reads the person's questions from what is stored here.
		new ChallengeResponseManager(platform, PlatformLoginTest.login(platform, "ann", "initial1")).setChallengesAndResponses(own);

		// the forgotten-password page: the person's questions, the answers, then the reset
		PlatformCallbackHandler handler = new PlatformCallbackHandler("ann", Locale.ENGLISH);
		handler.setPlatformContext(platform);
		// Compares only the question sets. Two required and two random challenges are configured
		// above, so both stored questions are expected.
		assertEquals(answers.keySet(), handler.getUserChallenges().keySet());
		handler.setResponses(answers);
		// The handler was built with a user ID and a locale but no password, so this login rests
		// on the responses set on it.
		LoginContext lc = new LoginContext("ITIM", handler);
		lc.login();
		// The subject from the challenge login identifies ann to resetPassword, and the request it
		// returns must end SUCCEEDED.
		assertEquals(Request.SUCCEEDED, waitFor(new SelfPasswordManager(platform).resetPassword(lc.getSubject())));
	}
}
