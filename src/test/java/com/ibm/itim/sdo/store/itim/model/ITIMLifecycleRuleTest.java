package com.ibm.itim.sdo.store.itim.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.itim.apps.AdministratorSession;
import com.ibm.itim.dataservices.ldap.LdapConnectionPoolManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyFactory;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.profile.ProfileTable;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.scheduling.Schedulable;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.ObjectSerializer;

/**
 * Updates of the store's objects: a lifecycle rule's, with the schedules given as its export writes them (scheduler
 * bean, MariaDB expected running), an adoption policy's and a profile's.
 */
public class ITIMLifecycleRuleTest extends AdministratorSession {

	static boolean made;

	/** A schedule of a class that no lifecycle rule's schedules hold. */
	public static class Note implements Schedulable {
		public Note() {
			made = true;
		}

		public long schedule(long current) {
			return current;
		}
	}

	/** A schedule of another class is refused before any object of it is made. */
	@Test
	public void scheduleOfAnotherClassIsNotRead() throws Exception {
		LifecycleRule rule = new LifecycleRule(new LifecycleRule("note", "").toString().replace("id=\"-1\"", "id=\"660066\""));
		ITIMLifecycleRule itimRule = new ITIMLifecycleRule(rule);
		itimRule.setSchedules("<XML><schedule>" + ObjectSerializer.objectToString(new ScheduledMessage(new Note(), new MessageObject()))
				+ "</schedule></XML>");
		made = false;
		try {
			itimRule.update(null);
			fail();
		} catch (SDOException e) {
			assertFalse(made);
		} finally {
			// no schedules: the update removes the rule's schedules
			ITIMLifecycleRule cleared = new ITIMLifecycleRule(rule);
			cleared.update(null);
		}
	}

	/** A name set on an adoption policy that the directory holds is saved by its update. */
	@Test
	public void adoptionPolicyUpdateSavesItsName() throws Exception {
		AdoptionPolicyEntity entity = new AdoptionPolicyFactory().create(new CompoundDN(new DistinguishedName("erglobalid=00000000000000000000,ou=enrole,dc=com")),
				new AdoptionPolicy("Before", new ServiceTarget(ServiceTarget.TYPE_ALL, "*"), "return null;"));
		ITIMAdoptionPolicy policy = new ITIMAdoptionPolicy((AdoptionPolicy) entity.getDirectoryObject());
		policy.setName("After");
		policy.update(null);
		assertEquals("After", new AdoptionPolicySearch().lookup(entity.getDistinguishedName()).getDirectoryObject().getName());
	}

	/** Writing an object profile gives the directory connection that it took back to the pool. */
	@Test
	public void profileWriteReturnsItsConnection() throws Exception {
		DistinguishedName tenant = new DirectorySystemSearch().lookupDefault().getDistinguishedName();
		int used = LdapConnectionPoolManager.getInstance().getUsedCount();
		try {
			new ITIMProfileUtils(new ITIMObjectProfile(ProfileLocator.getProfileByName(tenant, "Location")), tenant.getAsString());
			assertEquals(used, LdapConnectionPoolManager.getInstance().getUsedCount());
		} finally {
			TestDirectory.reset();
			ProfileTable.getInstance(tenant).refresh();
		}
	}
}
