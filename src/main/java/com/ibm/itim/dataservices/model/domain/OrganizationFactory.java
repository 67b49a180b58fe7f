package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.util.AttributeMapper;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;

import java.util.Collection;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

/**
 * Organization domain object factory implementation.
 * 
 */
public class OrganizationFactory {

	/**
	 * <p>
	 * Create an Organization object.
	 * </p>
	 * <p>
	 * The 'erparent' attribute is set to the tenant DN.
	 * </p>
	 * <p>
	 * The 'erorgstatus' attribute is set to 0 when it has no value.
	 * </p>
	 * 
	 * @param tenantDN
	 *            parent distinguished name
	 * @param org
	 *            the organization entity to add
	 * 
	 * @return newly created entity
	 * 
	 * @throws ModelCommunicationException
	 *             the directory could not be reached
	 * @throws ModelCreationException
	 *             Organization creation has failed
	 */
	public OrganizationEntity create(DistinguishedName tenantDN, Organization org)
			throws ModelCommunicationException, ModelCreationException {
		// A tenant DN is required because it becomes the erparent value and the container for the
		// new DN.
		if (tenantDN == null || tenantDN.getAsString().length() == 0) {
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}

		String objectType = org.getProfileName();
		// find profile and check if category matched
		ObjectProfile objProfile = null;
		String cat = "";
		if (objectType == null || objectType.length() == 0) {
			Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, "Organization");
			// Takes the first profile in the "Organization" category. If the tenant has no such
			// profile, iterator().next() throws NoSuchElementException, which none of the catches
			// below handle.
			objProfile = ((ObjectProfile) profiles.iterator().next());
			cat = "Organization";
			org.setProfileName(objProfile.getName());
		} else {
			objProfile = ProfileLocator.getProfileByName(tenantDN, objectType);
			if (objProfile == null)
				throw new ModelCreationException("PROFILE NOT FOUND");

			cat = objProfile.getCategory();
			if (!cat.equals("Organization"))
				throw new ModelCreationException("UNKNOWN CATEGORY");
		}

		SystemLog.getInstance().logDebug(this, "[OrganizationFactory.create()]Enter: " + tenantDN + "$" + objectType);

		LdapDao ldapDao = null;
		DistinguishedName dn = null;
		OrganizationEntity entity = null;
		try {
			long id = GUIDGenerator.gInstance().guid();
			AttributeMapper mapper = new AttributeMapper(org.getRawAttributes().values(),
					objProfile.getAttributeMap());

			Collection rawAttributes = mapper.getRawAttributes();
			AttributeValues atValues = new AttributeValues(rawAttributes);
			// The generated id is both stored as erglobalid and handed to the naming authority, so
			// the entry's DN and its global id come from the same value.
			AttributeValue globalid = new AttributeValue("erglobalid", Long.toString(id));
			atValues.put(globalid);

			// add the organization object classes and custom class
			Collection classesForAdd = LDAPSchemaHelper.getClassForAdd(objProfile.getCustomClass(), cat, true);
			// Replaces any objectclass value taken from the mapped attributes with the classes for
			// the profile's category and custom class.
			atValues.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, classesForAdd));
			// store erparent
			atValues.put(new AttributeValue("erparent", tenantDN.getAsString()));
			// store erorgstatus
			if (atValues.get("erorgstatus") == null)
				atValues.put(new AttributeValue("erorgstatus", 0));

			// logical container
			CompoundDN container = new CompoundDN(tenantDN);
			// get naming authority
			NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			// create DN
			dn = namer.createDN(globalid, container, cat);

			// persist to LDAP
			ldapDao = new LdapDao();
			// delegate to dao
			ldapDao.insert(dn.toString(), atValues.values());

			// create entity
			String nameAttr = objProfile.getNameAttribute();
			// The name attribute may be absent from the mapped attributes, in which case the
			// entity is built with an empty name rather than failing.
			AttributeValue attr = atValues.get(nameAttr);
			String name = (attr == null) ? "" : attr.getString(); // to be safe.
			// profile name
			String profileName = objProfile.getName();
			// create default folders
			try {
				createDefaultFolders(dn.toString());
			} catch (IllegalStateException ise) {
				throw new ModelCreationException(ise.getMessage());
			}
			// clear changes
			org.clearChanges();
			// create new org holder
			Organization newOrg = new Organization(dn, profileName, name, atValues, objProfile.getAttributeMap());

			entity = new OrganizationEntity(objProfile, newOrg);
		} catch (LDAPServerException se) {
			// Directory server errors are reported as communication failures. Every other naming
			// error is treated as a creation failure.
			throw new ModelCommunicationException(se.getMessage());
		} catch (InvalidAttributesException iaEx) {
			SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
			throw new ModelCreationException(iaEx.getMessage());
		} catch (NamingException ne) {
			SystemLog.getInstance().logError(this, ne.getMessage(), ne);
			throw new ModelCreationException(ne.getMessage());
		} finally {
			// clean up
			try {
				// ldapDao stays null if the failure happened before the DAO was created, for
				// example while building the DN. A failure while closing is only logged, so it
				// never replaces the result or the exception in flight.
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (NamingException ex) {
				SystemLog.getInstance().logWarning(this, ex.getMessage());
			}
		}
		return entity;
	}

	/**
	 * create the default folders for the new organization
	 * 
	 */
	private void createDefaultFolders(String orgDN) {
		SystemLog.getInstance().logDebug(this, "[OrganizationBean.createDefaultFolders()");

		LdapDao ldapDao = null;
		DN suffix = null;
		try {
			// get naming authority
			NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			// parser for the directory's DN structure
			DNParserInterface dnParser = DNParserFactory.getDNParser();

			// get tenant dn
			DistinguishedName tenantDN = namer.getTenantDN(new DistinguishedName(orgDN));

			DirectorySystemSearch sysHome = new DirectorySystemSearch();
			DirectorySystemEntity systemObj = sysHome.lookup(tenantDN);
			DirectorySystem dirSystem = (DirectorySystem) systemObj.getDirectoryObject();

			ldapDao = new LdapDao();
			suffix = dnParser.createDN(orgDN); // create suffix object
			// Every organization gets one numbered bucket per unit of this count under "ou=people"
			// and "ou=accounts", named "ou=0" up to "ou=<count-1>". A count of 3 gives ou=0, ou=1
			// and ou=2 under each. A non-numeric value throws, which lands in the catch below and
			// removes the organization's subtree.
			int numBuckets = Integer.parseInt(dirSystem.getBucketCount());
			Object[] folders = getFolderList();
			for (int i = 0; i < folders.length; i++) {
				String folderName = (String) folders[i];
				RDN folderRDN = new RDN();
				folderRDN.setRDN(folderName);

				DN dn = dnParser.addRDNtoDN(folderRDN, suffix);

				ldapDao.insert(dn.toString(), makeDefaultObject(folderName));

				// special case - we need to create buckets under 'people' and 'accounts'
				if (folderName.equals("ou=people") || folderName.equals("ou=accounts")) {
					// The suffix is rebuilt from the organization DN and extended with this
					// folder's RDN, so each bucket lands under its own folder and not directly
					// under the organization.
					DN newSuffix = dnParser.createDN(orgDN); // create suffix object
					newSuffix = dnParser.addRDNtoDN(folderRDN, newSuffix);

					for (int j = 0; j < numBuckets; j++) {
						String rdn = "ou=" + String.valueOf(j);

						RDN newRDN = new RDN();
						newRDN.setRDN(rdn);

						dn = dnParser.addRDNtoDN(newRDN, newSuffix);

						ldapDao.insert(dn.toString(), makeDefaultObject(rdn));
					}
				}
			}
		} catch (Exception ne) {

			try {
				// problem creating default folders, clean up
				SystemLog.getInstance().logWarning(this, "Error in create default folders.. " + ne.getMessage());

				if (ldapDao != null) {

					// Removes everything at and under the organization DN, so the organization
					// entry created by create() is removed as well, not just the partial folders.
					// The failure is then rethrown, so create() fails instead of returning an
					// entity for a removed entry.
					ldapDao.removeAll(orgDN);
				} else {
					ldapDao = new LdapDao();
					ldapDao.removeAll(orgDN);
				}
			} catch (Exception re) {
				SystemLog.getInstance().logWarning(this, "Error in remove all default folders.. " + re.getMessage());
			}
			throw new IllegalStateException(ne.getMessage(), ne);
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (Exception e) {
				SystemLog.getInstance().logWarning(this, e.getMessage());
			}
		}
	}

	/**
	 * helper method that creates attributes for a default folder
	 * 
	 * @param rdn
	 *            relative name of the folder
	 * 
	 * @return attributes of the default ou
	 */
	private Collection makeDefaultObject(String rdn) {
		// create @objectclass and set value to "top" and "organizationalunit".
		Collection col = new Vector(2);
		col.add("top");
		col.add("organizationalunit");

		// create ou attribute from the value after '=' in the rdn
		int ouIndex = rdn.indexOf("=");
		// Keeps the text after the first '='. For "ou=people" this gives "people", and for a
		// bucket RDN "ou=2" it gives "2". An RDN with no '=' is kept whole, because indexOf
		// returns -1.
		String ouRDN = rdn.substring(ouIndex + 1);

		// create collection to hold attributes
		Collection attrs = new Vector(2);
		attrs.add(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
		attrs.add(new AttributeValue("ou", ouRDN));

		return attrs;
	}

	/**
	 * get the list of default folders
	 * 
	 * @return rdns of the default folders
	 */
	private Object[] getFolderList() {
		// add folders to this list
		String[] folders = { "ou=accounts", "ou=orgChart",
				"ou=orphans", "ou=people", "ou=policies",
				"ou=roles", "ou=services", "ou=sysRoles",
				"ou=workflow" };
		return (Object[]) folders;
	}
}
