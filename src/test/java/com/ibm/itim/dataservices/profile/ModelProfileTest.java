package com.ibm.itim.dataservices.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.test.TestDirectory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import org.junit.Test;

/** The object profiles' cache, as ProfileLocator reads it, on the test directory. */
public class ModelProfileTest {
	private static final String PROFILES = ",ou=objectProfile,ou=itim,ou=enrole,dc=com";

	/** A profile removed from the directory while cached stays as cached, and the refresh after the interval reads the rest anew. */
	@Test
	public void refreshKeepsARemovedProfileAndReadsTheRest() throws Exception {
		// Starting the test directory gives the in-memory server that the test edits directly.
		InMemoryDirectoryServer directory = TestDirectory.start();
		DistinguishedName location = new DistinguishedName("erobjectprofilename=Location" + PROFILES);
		DistinguishedName person = new DistinguishedName("erobjectprofilename=Person" + PROFILES);
		try {
			ObjectProfile removed = ModelProfile.getInstance().getProfile(location);
			// Both profiles are read once so the cache holds them before the directory changes.
			ModelProfile.getInstance().getProfile(person);
			directory.delete(location.toString());
			directory.modify(person.toString(), new Modification(ModificationType.REPLACE, "ersearchattr", "sn"));
			// the cache's interval has passed
			ModelProfile.getInstance().setLastRefreshTime(0);
			// The same instance is returned, not a copy, though the entry is gone.
			assertSame(removed, ModelProfile.getInstance().getProfile(location));
			assertEquals("sn", ModelProfile.getInstance().getProfile(person).getSearchAttribute());
		} finally {
			TestDirectory.reset();
			// Zeroed again after the directory is restored, so the next read refreshes from the
			// restored entries rather than keeping the changed Person profile.
			ModelProfile.getInstance().setLastRefreshTime(0);
			ModelProfile.getInstance();
		}
	}
}
