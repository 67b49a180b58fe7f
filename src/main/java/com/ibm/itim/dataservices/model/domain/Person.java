package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.xml.objectstream.Importable;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the domain model object for ITIM People
 *
 */

public class Person extends DirectoryObject implements Importable {

	/**
	 * ObjectProfile attribute name: &quot;cn&quot;
	 */
	public static String PERSON_ATTR_NAME = "cn";

	/**
	 * ObjectProfile attribute name: &quot;mail&quot;
	 */
	public static String PERSON_ATTR_EMAIL = "mail";

	/**
	 * ObjectProfile attribute name: &quot;erpersonstatus&quot;
	 */
	public static String PERSON_ATTR_STATUS = "erpersonstatus";

	/**
	 * ObjectProfile attribute name: &quot;ersupervisor&quot;
	 */
	public static String PERSON_ATTR_SUPERVISOR = "ersupervisor";

	/**
	 * ObjectProfile attribute name: &quot;erroles&quot;
	 */
	public static String PERSON_ATTR_ROLE = "erroles";

	/**
	 * ObjectProfile attribute name: &quot;eraliases&quot;.
	 *
	 * @see #getAliases()
	 * @see #setAliases(Collection)
	 */
	public static String PERSON_ATTR_ALIAS = "eraliases";

	/**
	 * ObjectProfile attribute name: &quot;ersponsor&quot;
	 */
	public static String PERSON_ATTR_SPONSOR = "ersponsor";

	/**
	 * ObjectProfile attribute name: &quot;ersharedsecret&quot;
	 */
	public static String PERSON_ATTR_SHAREDSECRET = "ersharedsecret";

	/**
	 * Person Active Status flag: &quot;0&quot;.
	 */
	public static int STATUS_ACTIVE = 0;

	/**
	 * Person Inactive Status flag: &quot;1&quot;.
	 */
	public static int STATUS_INACTIVE = 1;

	/**
	 * ObjectProfile attribute name: &quot;ercustomdisplay&quot;
	 */
	public static String PERSON_ATTR_DISPLAY = "ercustomdisplay";

	/**
	 * ObjectProfile attribute name: &quot;erLocale&quot;. A Person&apos;s
	 * preferred locale.
	 */
	public static String PERSON_ATTR_LOCALE = "erLocale";

	/**
	 * Flat LDAP Mapping attribute name: erlaststatuschangedate.
	 */
	public static final String PERSON_ATTR_STATUS_LAST_CHANGED_DATE = "erlaststatuschangedate";

	/**
	 * Flat LDAP Mapping attribute name: ercreatedate. Used to store the
	 * creation date.
	 *
	 * @see #getCreationDate()
	 */
	public final static String PERSON_ATTR_CREATION_DATE = "ercreatedate";

	/**
	 * Flat LDAP Mapping attribute name: &quot;ersynchpassword&quot;.
	 *
	 * @see #getSynchPassword()
	 * @see #setSynchPassword(byte[])
	 */
	protected static final String PERSON_ATTR_SYNCH_PASSWORD = "ersynchpassword";

	/**
	 * Flat LDAP Mapping attribute name: &quot;erpswdlastchanged&quot;
	 */
	public static final String PERSON_ATTR_PASSWORD_CHANGE_DATE = "erpswdlastchanged";

	/**
	 * Separates the parts of a stored locale string, for example "en_US", into language and
	 * country.
	 */
	private static String LOCALE_DELIMETER = "_";

	/**
	 * Set by checkForGlobalId in every constructor; it is either the stored erglobalid or a
	 * generated value.
	 */
	private String globalId = null;

	/**
	 * Creates a person whose globalId is populated automatically.
	 *
	 * @param objectDN
	 * @param profileName
	 * @param name
	 * @param attrs
	 * @param mapAttrNames
	 */
	protected Person(DistinguishedName objectDN, String profileName, String name, AttributeValues attrs,
			Map mapAttrNames) {
		super(objectDN, profileName, name, attrs, mapAttrNames);
		// The global ID is resolved after the superclass has loaded the attributes, so a stored
		// erglobalid takes priority over a generated one.
		checkForGlobalId();
	}

	/**
	 * Creates a new instance with values specified in <code>attrs</code>.
	 *
	 * @param profileName
	 *            the people profile name.
	 * @param attrs
	 *            the attributes for this object.
	 */
	public Person(String profileName, AttributeValues attrs) {
		super(profileName, attrs);
		// Must run after super so that an erglobalid already present in attrs is picked up rather
		// than replaced.
		checkForGlobalId();
		setNameAttribute(Person.PERSON_ATTR_NAME);
	}

	/**
	 * Creates a new empty Person instance with the given profile name. The
	 * caller must set all attributes required by the user&apos;s profile.
	 *
	 * @param profileName
	 *            existing Person profile name
	 * @see #Person(String, AttributeValues)
	 * @see Person#setAttribute(AttributeValue)
	 */
	public Person(String profileName) {
		// With no attributes, checkForGlobalId always generates a fresh ID for this instance.
		super(profileName, new AttributeValues());
		checkForGlobalId();
		setNameAttribute(Person.PERSON_ATTR_NAME);
	}

	/**
	 * Returns all aliases defined for this Person instance.
	 *
	 * @return all aliases defined for this Person instance
	 */
	public Collection getAliases() {
		// Returns null when eraliases is absent, and an empty Vector when the attribute exists but
		// has no values.
		return (Collection) this.getValueSafely(PERSON_ATTR_ALIAS, true);
	}

	/**
	 * Sets the aliases attribute.
	 *
	 * @param aliases
	 *            set of strings.
	 */
	public void setAliases(Collection aliases) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_ALIAS, aliases));
	}

	/**
	 * @return the main e-mail address, or <code>null</code> if none is defined.
	 */
	public String getMail() {
		// Returns only the single string form of the mail attribute; use getMails for every value.
		return (String) this.getValueSafely(PERSON_ATTR_EMAIL, false);
	}

	/**
	 * Sets the main e-mail address value.
	 *
	 * @param email
	 *            the main e-mail address.
	 */
	public void setMail(String email) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_EMAIL, email));
	}

	/**
	 * @return all e-mail addresses.
	 */
	public Collection getMails() {
		return (Collection) this.getValueSafely(PERSON_ATTR_EMAIL, true);
	}

	/**
	 * Sets the value for the e-mail attribute. This will overwrite all previous
	 * contents.
	 *
	 * @param mails
	 *            a set of Strings.
	 */
	public void setMails(Collection mails) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_EMAIL, mails));
	}

	/**
	 * Returns the preferred locale of this user or <code>null</code> if one has
	 * not been set.
	 *
	 * @return the preferred locale of this user
	 */
	public Locale getLocale() {
		Object localeAttrValue = this.getValueSafely(PERSON_ATTR_LOCALE, false);

		// An absent attribute and an empty string both give null.
		if (localeAttrValue == null) {
			return null;
		}

		String strLocale = (String) localeAttrValue;
		if (strLocale.length() > 0) {
			// For example, "en_US_WIN" becomes the locale en, US, WIN, and "fr" becomes language
			// fr with no country.
			return stringToLocale(strLocale);
		}

		return null;
	}

	/**
	 * Sets the preferred locale of this user.
	 *
	 * @param loc
	 *            the locale; a <code>null</code> value is ignored
	 */
	public void setLocale(Locale loc) {
		// A null locale leaves any stored locale in place; this setter cannot clear it.
		if (null != loc) {
			// Locale.toString joins the parts with "_", which is the same format stringToLocale
			// parses.
			setAttribute(new AttributeValue(PERSON_ATTR_LOCALE, loc.toString()));
		}
	}

	/**
	 * Returns this person's immediate supervisor DN, or <code>null</code> if
	 * none is set.
	 *
	 * @return the DN of the user&apos;s direct supervisor
	 */
	public DistinguishedName getImmediateSupervisor() {
		String supervisorStr = (String) this.getValueSafely(PERSON_ATTR_SUPERVISOR, false);
		if (supervisorStr != null) {
			return new DistinguishedName(supervisorStr);
		}
		return null;
	}

	/**
	 * Sets this user&apos;s supervisor.
	 *
	 * @param supervisor
	 *            the supervisor&apos;s DN, may be <code>null</code>, in this
	 *            case the supervisor attribute is removed.
	 */
	public void setImmediateSupervisor(DistinguishedName supervisor) {
		if (supervisor != null) {
			this.setAttribute(
					new AttributeValue(PERSON_ATTR_SUPERVISOR, supervisor.getAsString()));
		}
		else {
			// A null supervisor removes the attribute instead of storing an empty value.
			this.removeAttribute(PERSON_ATTR_SUPERVISOR);
		}
	}

	/**
	 * Returns the user&apos;s operating status. A user can be active or
	 * suspended.
	 *
	 * @return possible values {@link #STATUS_ACTIVE} or
	 *         {@link #STATUS_INACTIVE}.
	 */
	public int getStatus() {
		String status = (String) this.getValueSafely(PERSON_ATTR_STATUS, false);
		if (status != null) {
			// The stored status string is parsed as an integer; a non-numeric value throws
			// NumberFormatException.
			return new Integer(status).intValue();
		}
		else {
			// A person with no stored status counts as active.
			return STATUS_ACTIVE;
		}
	}

	/**
	 * Sets the user&apos;s status to &quot;active&quot; and updates the last
	 * status change date. This does not update the data source.
	 *
	 * @see #suspend()
	 */
	public void restore() {
		this.setAttribute(new AttributeValue(PERSON_ATTR_STATUS, STATUS_ACTIVE));
		// The status and the change date are updated together, so getLastStatusChangeDate shows
		// the latest restore or suspend.
		this.setLastStatusChangeDate(new Date());
	}

	/**
	 * Sets the user&apos;s status to &quot;suspended&quot; and updates the last
	 * status change date. This does not update the data source.
	 *
	 * @see #restore()
	 */
	public void suspend() {
		this.setAttribute(new AttributeValue(PERSON_ATTR_STATUS, STATUS_INACTIVE));
		this.setLastStatusChangeDate(new Date());
	}

	/**
	 * Returns the user&apos;s shared secret.
	 *
	 * @return a value (which may be <code>null</code>) representing the user&apos;s shared secret
	 *         value
	 * @see #setSharedSecret(String)
	 */
	public String getSharedSecret() {
		return (String) this.getValueSafely(PERSON_ATTR_SHAREDSECRET, false);
	}

	/**
	 * Sets the user&apos;s shared secret.
	 *
	 * @param sharedSecret
	 *            the value
	 * @see #getSharedSecret()
	 */
	public void setSharedSecret(String sharedSecret) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_SHAREDSECRET, sharedSecret));
	}

	/**
	 * Returns the value of the attribute mapped to the custom display name, or
	 * an empty string if no such mapping exists.
	 *
	 * @return the value of the custom display attribute
	 */
	public String getCustomAttribute() {
		Map attrMap = this.getMapAttributeNames();
		// Looks up the actual attribute name mapped to ercustomdisplay; with no mapping the result
		// is "".
		String attrName = (String) attrMap.get(Person.PERSON_ATTR_DISPLAY);
		if (attrName == null) {
			return "";
		}
		// May return null when the mapped attribute has no value on this person.
		return (String) this.getValueSafely(attrName, false);
	}

	/**
	 * Sets the custom display attribute.
	 *
	 * @param customAttribute
	 *            the display attribute
	 */
	public void setCustomAttribute(String customAttribute) {
		// Writes to ercustomdisplay itself, not to the mapped attribute that getCustomAttribute
		// reads.
		this.setAttribute(new AttributeValue(PERSON_ATTR_DISPLAY, customAttribute));
	}

	/**
	 * @return a collection of {@link DistinguishedName DistinguishedNames}.
	 */
	public Collection getRoles() {
		AttributeValue av = getAttribute(PERSON_ATTR_ROLE);

		if (av == null) {
			// A person with no roles gets an empty, new Vector, never null.
			return new Vector(0);
		}

		Collection roleStrs = av.getValues();
		Iterator iter = roleStrs.iterator();
		Vector roleDNs = new Vector(roleStrs.size());

		while (iter.hasNext()) {
			// Each stored role is a DN string and is wrapped in a new DistinguishedName.
			roleDNs.add(new DistinguishedName((String) iter.next()));
		}

		return roleDNs;
	}

	/**
	 * Sets the collection of roles for this people object. This call will
	 * overwrite all previous roles assigned.
	 *
	 * @param roles
	 *            the collection of roles dns associated with this person
	 */
	public void setRoles(Collection roles) {
		// The roles argument must not be null, and each element must be a DistinguishedName or a
		// ClassCastException is thrown.
		Iterator it = roles.iterator();
		Collection dns = new Vector(roles.size());
		while (it.hasNext()) {
			DistinguishedName roleDN = (DistinguishedName) it.next();
			dns.add(roleDN.toString());
		}
		setAttribute(new AttributeValue(PERSON_ATTR_ROLE, dns));
	}

	/**
	 * Adds a static role to the person. The person cannot have duplicate role
	 * membership.
	 *
	 * @param roleDN
	 *            the roles dn to be added to this person
	 */
	public void addRole(DistinguishedName roleDN) {
		// Checks the current roles so that the same DN is never stored twice.
		Collection col = getRoles();
		Iterator it = col.iterator();
		DistinguishedName dn;
		boolean isAlreadyExist = false;
		while (it.hasNext()) {
			dn = (DistinguishedName) it.next();
			if (dn.equals(roleDN)) {
				isAlreadyExist = true;
				break;
			}
		}
		if (!isAlreadyExist) {
			// addAttribute appends one value and keeps the existing roles.
			addAttribute(new AttributeValue(PERSON_ATTR_ROLE, roleDN.toString()));
		}

	}

	/**
	 * Removes a role from the person.
	 *
	 * @param roleDN
	 *            the roles dn to be removed from this person
	 */
	public void removeRole(DistinguishedName roleDN) {
		// Removes the value only when the role is present; otherwise the call changes nothing.
		Collection col = getRoles();
		Iterator it = col.iterator();
		DistinguishedName dn;
		boolean isAlreadyExist = false;
		while (it.hasNext()) {
			dn = (DistinguishedName) it.next();
			if (dn.equals(roleDN)) {
				isAlreadyExist = true;
				break;
			}
		}
		if (isAlreadyExist) {
			removeAttribute(new AttributeValue(PERSON_ATTR_ROLE, roleDN.toString()));
		}

	}

	/**
	 *
	 * @return the synch password bytes or zero length byte array if no password is set.
	 */
	public byte[] getSynchPassword() {
		byte[] password = null;
		AttributeValue av = this.getAttribute(PERSON_ATTR_SYNCH_PASSWORD);
		if (av != null) {
			// An empty array rather than null is returned when no synch password is stored.
			password = av.getBytes();
		}
		else {
			password = new byte[0];
		}
		return password;
	}

	/**
	 * Sets the synch password assigned to this Person and updates the password
	 * change date.
	 *
	 * @param pwd
	 *            the password bytes
	 */
	public void setSynchPassword(byte[] pwd) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_SYNCH_PASSWORD, pwd));
		// Any new synch password also stamps the password change date with the current time.
		this.updatePasswordChangeDate();
	}

	/**
	 * Removes the synch password assigned to this Person together with the
	 * password change date.
	 *
	 * @see #setSynchPassword(byte[])
	 */
	public void removeSynchPassword() {
		this.removeAttribute(PERSON_ATTR_SYNCH_PASSWORD);
		// The change date is removed together with the password so that no date is left without a
		// password.
		this.removePasswordChangeDate();
	}

	/**
	 *
	 * @return the creation date or <code>null</code> if none is set.
	 */
	public Date getCreationDate() {
		AttributeValue av = this.getAttribute(PERSON_ATTR_CREATION_DATE);
		if (av != null) {
			return av.getDate();
		}
		return null;
	}

	/**
	 * Sets the creation date.
	 *
	 * @param creationDate
	 */
	protected void setCreationDate(Date creationDate) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_CREATION_DATE, creationDate));
	}

	/**
	 * Sets the password change date. This method does not update the directory server.
	 *
	 * @param date
	 */
	public void setPasswordChangeDate(Date date) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_PASSWORD_CHANGE_DATE, date));
	}

	/**
	 * Returns the password change date as stored in the attribute erpswdlastchanged.
	 *
	 * @return the password change date or <code>null</code> if none is set.
	 */
	public Date getPasswordChangeDate() {
		AttributeValue av = this.getAttribute(PERSON_ATTR_PASSWORD_CHANGE_DATE);
		if (av != null) {
			return av.getDate();
		}
		return null;
	}

	/**
	 * Updates the password change date with the current time.
	 * <p>
	 * This method will <i>not</i> update the directory - the person object needs to be persisted
	 * in order for the change to take effect.
	 */
	public void updatePasswordChangeDate() {
		this.setAttribute(new AttributeValue(PERSON_ATTR_PASSWORD_CHANGE_DATE, new Date()));
	}

	/**
	 * Removes the password change date so that it will no longer be stored in the directory.
	 * <p>
	 * This method will <i>not</i> update the directory - the person object needs to be persisted
	 * in order for the change to take effect.
	 */
	public void removePasswordChangeDate() {
		this.removeAttribute(PERSON_ATTR_PASSWORD_CHANGE_DATE);
	}

	/**
	 *
	 * @return the date of last status update operation of this user (activation or suspension)
	 * @see #suspend()
	 * @see #restore()
	 */
	public Date getLastStatusChangeDate() {
		AttributeValue av = this.getAttribute(PERSON_ATTR_STATUS_LAST_CHANGED_DATE);
		if (av != null) {
			return av.getDate();
		}
		return null;
	}

	/**
	 * Sets the last status change date attribute. This does not update the
	 * data source.
	 *
	 * @param changeDate
	 */
	public void setLastStatusChangeDate(Date changeDate) {
		this.setAttribute(new AttributeValue(PERSON_ATTR_STATUS_LAST_CHANGED_DATE, changeDate));
	}

	/**
	 * Returns null when the attribute is absent. A multi-valued read never yields null values for
	 * a present attribute, and a single read returns the value string.
	 */
	private Object getValueSafely(String attributeName, boolean multiValued) {
		Object result = null;
		AttributeValue av = this.getAttribute(attributeName);

		if (av != null) {
			if (multiValued) {
				if (av.getValues() != null) {
					result = av.getValues();
				}
				else {
					// A present attribute with null values gives an empty Vector, so callers can
					// still iterate.
					result = new Vector();
				}
			}
			else {
				result = av.getValueString();
			}
		}

		return result;
	}

	private Locale stringToLocale(String strLoc) {
		StringTokenizer tokens = new StringTokenizer(strLoc, LOCALE_DELIMETER);
		int i = 0;
		String lang = "";
		String country = "";
		String variant = "";
		// Reads at most three tokens: language, country and variant. Any further tokens are
		// ignored.
		while (i < 3 && tokens.hasMoreElements()) {
			if (i == 0) {
				lang = tokens.nextToken();
			}
			else if (i == 1) {
				country = tokens.nextToken();
			}
			else if (i == 2) {
				variant = tokens.nextToken();
			}
			i++;
		}
		// The two-argument form is used when there is no variant, so "en_US" gives the same Locale
		// as new Locale("en","US").
		if (variant.length() > 0) {
			return new Locale(lang, country, variant);
		}
		return new Locale(lang, country);
	}

	String getGlobalId() {
		return this.globalId;
	}

	protected void checkForGlobalId() {
		// prefer the stored erglobalid; otherwise generate one if none is set yet
		AttributeValue attrGlobalid = this.getAttribute("erglobalid");
		// A missing, null or empty erglobalid counts as absent.
		if (attrGlobalid == null || attrGlobalid.getString() == null || attrGlobalid.getString().length() == 0) {
			// A global ID already generated is kept, so calling this again does not change the ID.
			if (this.globalId == null || this.globalId.length() == 0) {
				this.globalId = Long.toString(GUIDGenerator.gInstance().guid());
			}
		}
		else {
			// A stored erglobalid always overrides any ID generated earlier.
			this.globalId = attrGlobalid.getString();
		}
	}

}
