/*
 * Keeps one tenant's settings on the client side and moves them to and from a remote tenant entity
 * bean, reached through a home interface obtained from EJBFactory. The static methods load,
 * attach, delete, activate and deactivate act on the entity whose key is built as ou=<id>,ROOT_DN.
 * Each instance carries a private state (new, draft, loaded, modified, deleted), and that state
 * decides what store and submit send. The setters only move a loaded tenant to modified. Remote,
 * naming, finder, create and remove failures are rethrown as TenantException with numeric codes.
 */
package com.ibm.tenant;

import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Representation of a tenant entity in the directory.
 */
public class Tenant implements Comparable
{
	private static final String EMPTY_STR = "";

	/**
	 * Local lifecycle states. isInstalled depends on this numeric order, because it treats LOADED,
	 * MODIFIED and DELETED all as installed.
	 */
	private static final int STATE_NEW = 0;
	private static final int STATE_DRAFT = 1;
	private static final int STATE_LOADED = 2;
	private static final int STATE_MODIFIED = 3;
	private static final int STATE_DELETED = 4;

	private int state;

	private String id;
	private String orgName;
	private String bucketCount;
	private String email;
	private String sharedSecret;

	private boolean lostPwdByMail;
	private boolean pwdEditAllowed;
	private boolean active;

	/**
	 * Custom attributes, which may be null. get and is then return "" and false instead of
	 * failing.
	 */
	private Hashtable attributes = null;

	/**
	 * These Class objects are resolved through classForName on first use and then reused by
	 * getTenantHome and attach.
	 */
	static Class tenantEntityHomeClass;
	static Class tenantEntityClass;

	private Tenant() {}

	/**
	 * Null strings become "" and a null bucket count becomes "1". The setters can then call equals
	 * on the current value, and validate can parse the bucket count.
	 */
	private Tenant(int state, String id, String orgName, String bucketCount, String email, String sharedSecret,
	        boolean lostPwdByMail, boolean pwdEditAllowed, boolean active, Hashtable attributes) {

		this.state = state;
		this.id = (id == null) ? EMPTY_STR : id;
		this.orgName = (orgName == null) ? EMPTY_STR : orgName;
		this.bucketCount = (bucketCount == null) ? "1" : bucketCount;
		this.email = (email == null) ? EMPTY_STR : email;
		this.sharedSecret = (sharedSecret == null) ? EMPTY_STR : sharedSecret;
		this.lostPwdByMail = lostPwdByMail;
		this.pwdEditAllowed = pwdEditAllowed;
		this.active = active;
		this.attributes = attributes;
	}

	/**
	 * The home is fetched again on every call. The interface class is passed so that EJBFactory
	 * can return an object of the right type for the cast.
	 */
	private static TenantEntityHome getTenantHome()
	        throws NamingException
	{
		return (TenantEntityHome)EJBFactory.getHome("tenantejb.TenantEntityHome",
		        (tenantEntityHomeClass == null) ? (tenantEntityHomeClass = classForName("com.ibm.tenant.TenantEntityHome"))
		                : tenantEntityHomeClass);
	}

	/**
	 * Wraps a remote reference that is already known, for example one from a finder. The reference
	 * is narrowed to TenantEntity and all of its fields are copied into a new Tenant.
	 */
	static Tenant attach(Object ref)
	        throws TenantException
	{
		try {
			TenantEntity entity = (TenantEntity)PortableRemoteObject.narrow(ref,
			        (tenantEntityClass == null) ? (tenantEntityClass = classForName("com.ibm.tenant.TenantEntity"))
			                : tenantEntityClass);

			// Entity CREATED maps to DRAFT, INSTALLED to LOADED and DELETED to DELETED. Any other
			// entity state leaves the tenant as NEW, so a later store would try home.create for
			// it.
			int state = STATE_NEW;
			switch (entity.getState()) {
			case TenantEntity.STATE_CREATED:
				state = STATE_DRAFT;
				break;
			case TenantEntity.STATE_INSTALLED:
				state = STATE_LOADED;
				break;
			case TenantEntity.STATE_DELETED:
				state = STATE_DELETED;
				break;
			}
			return new Tenant(state, entity.getId(), entity.getOrgName(), entity.getBucketCount(), entity.getEmail(),
			        entity.getSharedSecret(), entity.isLostPwdByMail(), entity.isPwdEditAllowed(), entity.isActive(),
			        entity.getCustomAttrs());
		}
		catch (RemoteException e) {
			// Only RemoteException is caught here. A failure inside classForName escapes as
			// NoClassDefFoundError.
			throw new TenantException(2, e.getMessage());
		}
	}

	/**
	 * Tries to load an existing tenant from the directory.
	 * 
	 * @param id
	 *            whose tenant representation is to be loaded.
	 * @return a tenant object representation of the fetched tenant.
	 * @throws TenantException
	 */
	public static Tenant load(String id)
	        throws TenantException
	{
		try {
			TenantEntityHome home = getTenantHome();
			// For id "acme" the key is "ou=acme," followed by LdapMapping.ROOT_DN. The id is
			// inserted as it stands, with no escaping.
			TenantEntity entity = home.findByPrimaryKey(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));

			int state = STATE_NEW;
			switch (entity.getState()) {
			case TenantEntity.STATE_CREATED:
				state = STATE_DRAFT;
				break;
			case TenantEntity.STATE_INSTALLED:
				state = STATE_LOADED;
				break;
			case TenantEntity.STATE_DELETED:
				state = STATE_DELETED;
				break;
			}
			// Keeps the caller's id instead of entity.getId(), so the id's letter case comes from
			// the caller.
			return new Tenant(state, id, entity.getOrgName(), entity.getBucketCount(), entity.getEmail(),
			        entity.getSharedSecret(), entity.isLostPwdByMail(), entity.isPwdEditAllowed(), entity.isActive(),
			        entity.getCustomAttrs());
		}
		catch (NamingException e) {
			throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
		}
		catch (RemoteException e) {
			throw new TenantException(2, e.getMessage());
		}
		catch (FinderException e) {
			// A missing tenant gives code 258 together with the id. Naming and remote failures
			// share code 2.
			throw new TenantException(258, id, e.getMessage());
		}
	}

	/**
	 * Creates a new tenant representation.
	 * 
	 * @param id
	 *            assigned tenant name.
	 * @param orgName
	 *            assigned organization's name.
	 * @param bucketCount
	 *            assigned number of buckets.
	 * @param email
	 *            assigned tenant administrator's email address.
	 * @param sharedSecret
	 *            assigned tenant administrator's shared secret.
	 * @param attributes
	 *            additional custom attributes.
	 * @return the new tenant representation.
	 */
	public static Tenant create(String id, String orgName, String bucketCount, String email, String sharedSecret,
	        Hashtable attributes)
	{
		// Nothing is written here. The tenant exists only in memory, in state NEW, until store or
		// submit runs. All three flags start as true.
		return new Tenant(STATE_NEW, id, orgName, bucketCount, email, sharedSecret, true, true, true, attributes);
	}

	/**
	 * Removes a tenant identified by its id from the directory.
	 * 
	 * @param id
	 *            of the tenant to be removed.
	 * @throws TenantException
	 */
	public static void delete(String id)
	        throws TenantException
	{
		try {
			TenantEntityHome home = getTenantHome();
			home.remove(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));
		}
		catch (NamingException e) {
			throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
		}
		catch (RemoteException e) {
			throw new TenantException(2, e.getMessage());
		}
		catch (RemoveException e) {
			// A failed removal gives code 259. Naming and remote failures give code 2, as in the
			// other static methods.
			throw new TenantException(259, e.getMessage());
		}
	}

	/**
	 * Activates a tenant identified by its id.
	 * 
	 * @param id
	 *            of the tenant to be activated.
	 * @throws TenantException
	 */
	public static void activate(String id)
	        throws TenantException
	{
		try {
			TenantEntityHome home = getTenantHome();
			TenantEntity entity = home.findByPrimaryKey(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));
			// Works on the remote entity directly. Any Tenant object already in memory keeps its
			// old active flag until it is loaded again.
			entity.activate();
		}
		catch (NamingException e) {
			throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
		}
		catch (RemoteException e) {
			throw new TenantException(2, e.getMessage());
		}
		catch (FinderException e) {
			throw new TenantException(260, id, e.getMessage());
		}
	}

	/**
	 * Deactivates a tenant identified by its id.
	 * 
	 * @param id
	 *            of the tenant to be deactivated.
	 * @throws TenantException
	 */
	public static void deactivate(String id)
	        throws TenantException
	{
		try {
			TenantEntityHome home = getTenantHome();
			TenantEntity entity = home.findByPrimaryKey(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));
			// Same lookup and error codes as activate. A missing tenant also gives 260 here.
			entity.deactivate();
		}
		catch (NamingException e) {
			throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
		}
		catch (RemoteException e) {
			throw new TenantException(2, e.getMessage());
		}
		catch (FinderException e) {
			throw new TenantException(260, id, e.getMessage());
		}
	}

	/**
	 * Runs first in both store and submit, so invalid data never reaches the home or the entity.
	 */
	private void validate()
	        throws TenantException
	{
		if (id.length() == 0)
			throw new TenantException(512, "Tenant name must not be blank.");

		// The id must come back unchanged from URL encoding. "acme_1" passes, but "a b" becomes
		// "a+b" and "x/y" becomes "x%2Fy", so both are rejected with code 512.
		if (!id.equals(URLEncoder.encode(id)))
			throw new TenantException(512,
			        "Tenant name must not contain URL reserved characters.");

		// Email, organization name and shared secret are checked only before install. Once
		// installed, the tenant no longer needs them, because store and submit send only flags and
		// attributes.
		if ((state == STATE_NEW) || (state == STATE_DRAFT)) {
			if ((email == null) || (email.length() == 0))
				throw new TenantException(517, "Administrator email must not be blank.");

			if ((orgName == null) || (orgName.length() == 0))
				throw new TenantException(514, "Organization name must not be blank.");

			if ((sharedSecret == null) || (sharedSecret.length() == 0))
				throw new TenantException(513, "Shared secret must not be blank.");
		}
		try {
			// The bucket count is checked in every state. "0" fails with "at least 1" and "abc"
			// fails with the integer message, both under code 516.
			int buckets = Integer.parseInt(bucketCount);

			if (buckets < 1)
				throw new TenantException(516,
				        "Bucket count must be at least 1.");
		}
		catch (NumberFormatException e) {
			throw new TenantException(516,
			        "Bucket count must be an integer value.");
		}
	}

	/**
	 * Stores the current representation in the directory.
	 * 
	 * @throws TenantException
	 */
	public void store()
	        throws TenantException
	{
		// Saves without installing. NEW becomes DRAFT through home.create, DRAFT keeps its state
		// and rewrites all fields, and MODIFIED becomes LOADED with an update. LOADED and DELETED
		// have no case, so nothing is sent for them.
		validate();
		switch (state) {
		case STATE_NEW:
			try {
				TenantEntityHome home = getTenantHome();
				home.create(id, orgName, bucketCount, email, sharedSecret, lostPwdByMail, pwdEditAllowed, active,
				        attributes);
				// This line is reached only after create returns. If create fails, the tenant
				// stays NEW and a retry calls create again.
				state = STATE_DRAFT;

				SystemLog.getInstance().logInformation(this,
				        "Created new tenant: " + "id = " + id);
			}
			catch (CreateException e) {
				// A failed create is logged at information level, not fatal, and is reported as
				// code 261.
				SystemLog.getInstance().logInformation(this,
				        "CreateException while creating: " + "id = " + id, e);
				throw new TenantException(261, e.getMessage());
			}
			catch (NamingException e) {
				SystemLog.getInstance().logFatal(this,
				        "NamingException while creating: " + "id = " + id, e);
				throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
			}
			catch (RemoteException e) {
				SystemLog.getInstance().logFatal(this,
				        "RemoteException while creating: " + "id = " + id, e);
				throw new TenantException(2, e.getMessage());
			}
			break;
		case STATE_DRAFT:
			try {
				TenantEntityHome home = getTenantHome();
				// The draft entity must already exist under its key. If it does not, the
				// FinderException is reported as code 256.
				TenantEntity entity = home.findByPrimaryKey(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));

				entity.store(orgName, bucketCount, email, sharedSecret, lostPwdByMail, pwdEditAllowed, active,
				        attributes);

				SystemLog.getInstance().logInformation(this,
				        "Stored tenant: " + "id = " + id);
			}
			catch (NamingException e) {
				SystemLog.getInstance().logFatal(this,
				        "NamingException while storing: " + "id = " + id, e);
				throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
			}
			catch (RemoteException e) {
				SystemLog.getInstance().logFatal(this,
				        "RemoteException while storing: " + "id = " + id, e);
				throw new TenantException(2, e.getMessage());
			}
			catch (FinderException e) {
				SystemLog.getInstance().logError(this,
				        "FinderException while storing: " + "id = " + id, e);
				throw new TenantException(256, e.getMessage());
			}
			break;
		case STATE_MODIFIED:
			try {
				TenantEntityHome home = getTenantHome();
				TenantEntity entity = home.findByPrimaryKey(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));

				// Only the three flags and the attributes reach the entity. Changes made to
				// organization name, email or shared secret after install are kept locally but are
				// not written.
				entity.update(lostPwdByMail, pwdEditAllowed, active, attributes);
				state = STATE_LOADED;
			}
			catch (NamingException e) {
				SystemLog.getInstance().logFatal(this,
				        "NamingException while updating: " + "id = " + id, e);
				throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
			}
			catch (RemoteException e) {
				SystemLog.getInstance().logFatal(this,
				        "RemoteException while updating: " + "id = " + id, e);
				throw new TenantException(2, e.getMessage());
			}
			catch (FinderException e) {
				SystemLog.getInstance().logError(this,
				        "FinderException while updating: " + "id = " + id, e);
				throw new TenantException(256, e.getMessage());
			}
			break;
		}
	}

	/**
	 * Stores the tenant in the directory and installs it.
	 * 
	 * @throws TenantException
	 */
	public void submit()
	        throws TenantException
	{
		// Like store, but it also installs the tenant. NEW is created and then installed, DRAFT is
		// fully stored and then installed, and both end in LOADED. MODIFIED is handled exactly as
		// in store.
		validate();
		switch (state) {
		case STATE_NEW:
			try {
				TenantEntityHome home = getTenantHome();
				TenantEntity entity = home.create(id, orgName, bucketCount, email, sharedSecret, lostPwdByMail,
				        pwdEditAllowed, active, attributes);
				// install runs on the entity that create just returned. If install throws
				// RemoteException, the entity already exists but the state stays NEW.
				entity.install();
				state = STATE_LOADED;

				SystemLog.getInstance().logInformation(this,
				        "Installed new tenant: " + "id = " + id);
			}
			catch (CreateException e) {
				SystemLog.getInstance().logInformation(this,
				        "CreateException while creating: " + "id = " + id, e);
				throw new TenantException(261, e.getMessage());
			}
			catch (NamingException e) {
				SystemLog.getInstance().logFatal(this,
				        "NamingException while creating: " + "id = " + id, e);
				throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
			}
			catch (RemoteException e) {
				SystemLog.getInstance().logFatal(this,
				        "RemoteException while creating: " + "id = " + id, e);
				throw new TenantException(2, e.getMessage());
			}
			break;
		case STATE_DRAFT:
			try {
				TenantEntityHome home = getTenantHome();
				TenantEntity entity = home.findByPrimaryKey(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));

				entity.store(orgName, bucketCount, email, sharedSecret, lostPwdByMail, pwdEditAllowed, active,
				        attributes);
				// The fields are stored before install, so the install uses the latest draft
				// values.
				entity.install();
				state = STATE_LOADED;

				SystemLog.getInstance().logInformation(this,
				        "Installed new tenant: " + "id = " + id);
			}
			catch (NamingException e) {
				SystemLog.getInstance().logFatal(this,
				        "NamingException while installing: " + "id = " + id, e);
				throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
			}
			catch (RemoteException e) {
				SystemLog.getInstance().logFatal(this,
				        "RemoteException while installing: " + "id = " + id, e);
				throw new TenantException(2, e.getMessage());
			}
			catch (FinderException e) {
				SystemLog.getInstance().logError(this,
				        "FinderException while installing: " + "id = " + id, e);
				throw new TenantException(256, e.getMessage());
			}
			break;
		case STATE_MODIFIED:
			try {
				TenantEntityHome home = getTenantHome();
				TenantEntity entity = home.findByPrimaryKey(new DistinguishedName("ou="+id + "," + LdapMapping.ROOT_DN));

				entity.update(lostPwdByMail, pwdEditAllowed, active, attributes);
				// The state goes back to LOADED only after the update succeeds, so a failed update
				// can be retried.
				state = STATE_LOADED;
			}
			catch (NamingException e) {
				SystemLog.getInstance().logFatal(this,
				        "NamingException while updating: " + "id = " + id, e);
				throw new TenantException(2, e.getClass().getName() + " : " + e.getMessage());
			}
			catch (RemoteException e) {
				SystemLog.getInstance().logFatal(this,
				        "RemoteException while updating: " + "id = " + id, e);
				throw new TenantException(2, e.getMessage());
			}
			catch (FinderException e) {
				SystemLog.getInstance().logError(this,
				        "FinderException while updating: " + "id = " + id, e);
				throw new TenantException(256, e.getMessage());
			}
			break;
		}
	}

	/**
	 * Only LOADED moves to MODIFIED. In NEW or DRAFT the changed fields are sent in full anyway by
	 * the next store or submit, and in MODIFIED or DELETED the state is left as it is.
	 */
	private void setModified() {
		if (state == STATE_LOADED)
			state = STATE_MODIFIED;
	}

	/**
	 * A missing key or missing table gives "", never null. The cast assumes that attribute values
	 * are Strings.
	 */
	public String get(String key) {
		if (attributes != null) {
			String result = (String)attributes.get(key);
			return ((result == null) ? EMPTY_STR : result);
		}
		return EMPTY_STR;
	}

	public String getId() {
		return id;
	}

	/**
	 * Throws IllegalStateException once isInstalled is true. getEMail and getSharedSecret follow
	 * the same rule.
	 */
	public String getOrgName() {
		if (isInstalled())
			throw new IllegalStateException("Organization name is only used to create new tenants");

		return orgName;
	}

	public String getEMail() {
		if (isInstalled())
			throw new IllegalStateException("Administrator EMail attribute is only used to create new tenants");

		return email;
	}

	public String getSharedSecret() {
		if (isInstalled())
			throw new IllegalStateException("Administrator's shared secret attribute is only used to create new tenants");

		return sharedSecret;
	}

	/**
	 * Case-insensitive test for the text "true". "TRUE" gives true, while "yes", "1" or a missing
	 * key give false.
	 */
	public boolean is(String key) {
		if (attributes != null) {
			String result = (String)attributes.get(key);
			return (result == null) ? false : result.equalsIgnoreCase("true");
		}
		return false;
	}

	/**
	 * True for LOADED, MODIFIED and DELETED, and false for NEW and DRAFT.
	 */
	public boolean isInstalled() {
		return (state >= Tenant.STATE_LOADED);
	}

	public boolean isLostPwdByMail() {
		return lostPwdByMail;
	}

	public boolean isPwdEditAllowed() {
		return pwdEditAllowed;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Applies each setter in turn, so the state changes to MODIFIED only if at least one value
	 * differs. The bucket count and id cannot be changed here.
	 */
	public void update(String orgName, String email, String sharedSecret, boolean lostPwdByMail,
	        boolean pwdEditAllowed, boolean active, Hashtable attributes)
	{
		setOrgName(orgName);
		setEmail(email);
		setSharedSecret(sharedSecret);
		setLostPwdByMail(lostPwdByMail);
		setPwdEditAllowed(pwdEditAllowed);
		setActive(active);
		setAttributes(attributes);
	}

	public void setOrgName(String orgName) {
		// Compares against the stored value, which the constructor made non-null. Passing null
		// while the current value is "x" stores null and marks the tenant modified.
		if (!(this.orgName.equals(orgName))) {
			setModified();
			this.orgName = orgName;
		}
	}

	public void setEmail(String email) {
		if (!this.email.equals(email)) {
			setModified();
			this.email = email;
		}
	}

	public void setSharedSecret(String sharedSecret) {
		if (!this.sharedSecret.equals(sharedSecret)) {
			setModified();
			this.sharedSecret = sharedSecret;
		}
	}

	public void setLostPwdByMail(boolean lostPwdByMail) {
		if (this.lostPwdByMail != lostPwdByMail) {
			setModified();
			this.lostPwdByMail = lostPwdByMail;
		}
	}

	public void setPwdEditAllowed(boolean pwdEditAllowed) {
		if (this.pwdEditAllowed != pwdEditAllowed) {
			setModified();
			this.pwdEditAllowed = pwdEditAllowed;
		}
	}

	public void setActive(boolean active) {
		if (this.active != active) {
			setModified();
			this.active = active;
		}
	}

	/**
	 * Both null: nothing changes. Old null and new non-null: the new table is taken.
	 */
	public void setAttributes(Hashtable attributes) {
		if ((this.attributes == null) && (attributes != null)) {
			setModified();
			this.attributes = attributes;
			return;
		}
		// Hashtable.equals(null) is false, so replacing a non-null table with null also counts as
		// a change.
		if ((this.attributes != null) && !this.attributes.equals(attributes)) {
			setModified();
			this.attributes = attributes;
		}
	}

	/**
	 * Equality is decided by compareTo alone, so two tenants whose ids differ only in letter case
	 * are equal. For example, "Acme" equals "acme".
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Tenant))
			return false;

		return (compareTo(obj) == 0);
	}

	/**
	 * Orders tenants by their lower-cased id. A non-Tenant argument causes a ClassCastException
	 * from the cast.
	 */
	public int compareTo(Object obj) {
		Tenant target = (Tenant)obj;
		return id.toLowerCase().compareTo(target.getId().toLowerCase());
	}

	/**
	 * Email and shared secret are not included. The custom attributes follow in the Hashtable's
	 * enumeration order, which is not fixed.
	 */
	public String toString() {
		String result = "";
		result = result + "<id=" + id + "> ";
		result = result + "<orgName=" + orgName + "> ";
		result = result + "<bucketCount=" + bucketCount + "> ";
		result = result + "<lostPwdByMail=" + (lostPwdByMail ? "true" : "false") + "> ";
		result = result + "<pwdEditAllowed=" + (pwdEditAllowed ? "true" : "false") + "> ";
		result = result + "<active=" + (active ? "true" : "false") + "> ";

		if (attributes != null) {
			for (Enumeration keys = attributes.keys(); keys.hasMoreElements();) {
				String key = (String)keys.nextElement();
				String value = (String)attributes.get(key);

				result = result + "<" + key + "=" + value + "> ";
			}
		}
		return result;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so the lazy class lookups need no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
