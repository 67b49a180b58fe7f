package com.ibm.itim.dataservices.util;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapConnectionPoolManager;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

public class EntityHelper {

	/**
	 * One schema instance is shared by all callers for the attribute syntax lookups in
	 * isRetouchRequire.
	 */
	private static LDAPSchema schema = new LDAPSchema();

	/**
	 * The class reference is loaded by name and cached in entityHelperClass, and the same
	 * conditional is repeated at every trace call that needs it.
	 */
	private static PDLogger trace = JLogUtil.getTraceLogger(EntityHelper.entityHelperClass == null ? (EntityHelper.entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
			: EntityHelper.entityHelperClass);

	static Class entityHelperClass;

	/**
	 * Copies the target directory object into the recycle bin, marked as deleted.
	 * @param directoryObject directory object
	 * @exception ModelCommunicationException if an communication error occurs.
	 * @exception ModelRemoveException if an Remove error occurs.
	 */
	public static void copyToRecycleBin(DirectoryObject directoryObject) throws ModelCommunicationException,
			ModelRemoveException {
		String thisMethod = "copyToRecycleBin()";
		trace.text(Level.DEBUG_MAX,
				entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper")) : entityHelperClass, thisMethod,
				"Enters copyToRecycleBin()...");

		String entityDN = null;
		LdapDao ldapDao = null;

		try {
			String rdn = LdapUtil.getRDN(directoryObject.getDistinguishedName().getAsString());

			// Use the tenantDN so that each tenant has it's own recycle bin.
			DistinguishedName tenantDN = directoryObject.getTenantDN();

			// The recycle bin sits under the tenant's own root. For example, RDN "cn=a" with
			// tenant "o=t" gives "cn=a,ou=recycleBin," followed by ENROLE_ROOT and ",o=t".
			String recycleBin = "ou=recycleBin," + LdapMapping.ENROLE_ROOT + "," + tenantDN.getAsString();
			entityDN = rdn + "," + recycleBin;

			Collection col = directoryObject.getRawAttributes().values();
			// Sized for the original attributes plus the deleted flag and the timestamp added
			// below.
			Collection attrs = new Vector(col.size() + 2);
			// Original attributes go in first, so the deleted flag and timestamp come after any
			// values the object already has for those names.
			attrs.addAll(col); // add the orginal attributes first
			attrs.add(new AttributeValue("erisdeleted", "Y")); // add mark delete flag
			attrs.add(getLastModifiedTime()); //add last modified time

			ldapDao = new LdapDao();
			// An entry with the same RDN already in this tenant's recycle bin raises
			// NameAlreadyBoundException, which is handled below as an update.
			ldapDao.insert(entityDN, attrs);
		} catch (NameAlreadyBoundException nabe) {
			trace.text(Level.DEBUG_MAX,
					entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper")) : entityHelperClass, thisMethod,
					"Failed to create object in recycle bin, do update instead");

			try {
				// entityDN is set once the DN is built, so the update is only attempted when it
				// is non-null.
				if (entityDN != null)
					ldapDao.changeAttributes(entityDN, directoryObject.getChanges().values());
			} catch (NamingException ue) {
				trace.text(Level.DEBUG_MAX, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod,
						"Failed to update existing object: " + entityDN);
				trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod,
						ue);

				StandardExceptionParameters sp = new StandardExceptionParameters(ue);
				throw new ModelRemoveException(sp.getMessageId(), sp.getTokens(), null);
			} catch (LDAPServerException se) {
				throw new ModelCommunicationException(se.getMessage());
			}
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
					: entityHelperClass, thisMethod, ne);
			StandardExceptionParameters sp = new StandardExceptionParameters(ne);
			throw new ModelRemoveException(sp.getMessageId(), sp.getTokens(), null);
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
					: entityHelperClass, thisMethod, se);
			// The message id and tokens come from the root cause, not from the wrapping server
			// exception.
			StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				// The DAO is created just before the insert, so it can still be null here when
				// building the DN or the attribute list throws.
				if (ldapDao != null)
					ldapDao.close();
			} catch (NamingException ex) {
				trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod, ex);
			}
		}
	}

	/**
	 * Copies the target object into the recycle bin, marked as deleted.
	 * The LDAPObject instance is read from LDAP using the dn.
	 * 
	 * @param dn dn of the object
	 * @exception ModelCommunicationException if an communication error occurs.
	 * @exception ModelRemoveException if an Remove error occurs.
	 */
	public static void copyToRecycleBin(DistinguishedName dn) throws ModelCommunicationException, ModelRemoveException {
		String thisMethod = "copyToRecycleBin(DistinguishedName)";
		trace.text(Level.DEBUG_MAX,
				entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper")) : entityHelperClass, thisMethod,
				"Enters copyToRecycleBin()...");

		LDAPObject ldapObject = null;
		LdapDao ldapDao = null;
		Collection attrs = null;
		String entityDN = null;

		String s_dn = dn.toString();

		try {
			ldapDao = new LdapDao();
			// The attributes copied to the bin are the ones stored in the directory under this DN,
			// not an in-memory object's. The read must succeed before anything is inserted.
			ldapObject = ldapDao.read(s_dn);

			String rdn = LdapUtil.getRDN(s_dn);

			// Use the tenantDN so that each tenant has it's own recycle bin.
			DistinguishedName tenantDN = DITLayoutManager.getInstance().getLayout().getNamingAuthority().getTenantDN(dn);

			String recycleBin = "ou=recycleBin," + LdapMapping.ENROLE_ROOT + "," + tenantDN.getAsString();
			entityDN = rdn + "," + recycleBin;

			Collection col = ldapObject.getAttributes().values();
			attrs = new Vector(col.size() + 2);
			attrs.addAll(col); // add the orginal attributes first
			attrs.add(new AttributeValue("erisdeleted", "Y")); // add mark delete flag
			attrs.add(getLastModifiedTime()); //add last modified time

			ldapDao.insert(entityDN, attrs);

		} catch (NameAlreadyBoundException nabe) {
			trace.text(Level.DEBUG_MAX,
					entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper")) : entityHelperClass, thisMethod,
					"Failed to create object in recycle bin, do update instead");

			try {
				// attrs and entityDN are set only once the read and DN building have succeeded, so
				// an exception raised before that point is not followed by a change.
				if (attrs != null && entityDN != null) {
					AttributeChangeOperation op = new AttributeChangeOperation();
					// Action 2 replaces the existing bin entry's attributes with the freshly read
					// ones, including the new deleted flag and timestamp.
					op.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
					op.setChangeData(attrs);
					Collection newValues = new Vector(1);
					newValues.add(op);

					ldapDao.changeAttributes(entityDN, newValues);
				}
			} catch (NamingException ue) {
				trace.text(Level.DEBUG_MAX, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod,
						"Failed to update existing object: " + ldapObject.getDN());
				
				trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod,
						ue);

				StandardExceptionParameters sp = new StandardExceptionParameters(ue);
				throw new ModelRemoveException(sp.getMessageId(), sp.getTokens(), null);
			} catch (LDAPServerException se) {
				throw new ModelCommunicationException(se.getMessage());
			}
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
					: entityHelperClass, thisMethod, ne);
			StandardExceptionParameters sp = new StandardExceptionParameters(ne);
			throw new ModelRemoveException(sp.getMessageId(), sp.getTokens(), null);
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
					: entityHelperClass, thisMethod, se);
			StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				if (ldapDao != null)
					ldapDao.close();
			} catch (NamingException ex) {
				trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod, ex);
			}
		}
	}

	/**
	 * Place a copy of the specified DirectoryObject into the recycle bin
	 * under the given rdn.
	 * 
	 * @param rdn the rdn of the object
	 * @param directoryObject the object to copy
	 * @exception ModelCommunicationException thrown if an communications error occurs.
	 * @exception ModelRemoveException if an Remove error occurs.
	 */
	public static void copyToRecycleBin(String rdn, DirectoryObject directoryObject) throws ModelCommunicationException,
			ModelRemoveException {
		String thisMethod = "copyToRecycleBin(String,DirectoryObject)";

		String entityDN = null;
		LdapDao ldapDao = null;

		try {
			// Use the tenantDN so that each tenant has it's own recycle bin.
			DistinguishedName tenantDN = directoryObject.getTenantDN();

			String recycleBin = "ou=recycleBin," + LdapMapping.ENROLE_ROOT + "," + tenantDN.getAsString();
			// The caller chooses the RDN, so the bin entry may be named differently from the
			// original entry.
			entityDN = rdn + "," + recycleBin;

			Collection col = directoryObject.getRawAttributes().values();
			Collection attrs = new Vector(col.size() + 2);
			attrs.addAll(col); // add the orginal attributes first
			attrs.add(new AttributeValue("erisdeleted", "Y")); // add mark delete flag
			attrs.add(getLastModifiedTime()); //add last modified time

			ldapDao = new LdapDao();
			ldapDao.insert(entityDN, attrs);
		} catch (NameAlreadyBoundException nabe) {
			trace.text(Level.DEBUG_MAX,
					entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper")) : entityHelperClass, thisMethod,
					"Failed to create object in recycle bin, do update instead");
			try {
				// entityDN is set once the DN is built, so the update is only attempted when it
				// is non-null.
				if (entityDN != null)
					ldapDao.changeAttributes(entityDN, directoryObject.getChanges().values());
			} catch (NamingException ue) {
				trace.text(Level.DEBUG_MAX, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod,
						"Failed to update existing object: " + entityDN);
				trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod,
						ue);

				StandardExceptionParameters sp = new StandardExceptionParameters(ue);
				throw new ModelRemoveException(sp.getMessageId(), sp.getTokens(), null);
			} catch (LDAPServerException se) {
				StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
				throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
			}
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
					: entityHelperClass, thisMethod, ne);
			StandardExceptionParameters sp = new StandardExceptionParameters(ne);
			throw new ModelRemoveException(sp.getMessageId(), sp.getTokens(), null);
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
					: entityHelperClass, thisMethod, se);
			StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				if (ldapDao != null)
					ldapDao.close();
			} catch (NamingException ex) {
				trace.exception(Level.DEBUG_MIN, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
						: entityHelperClass, thisMethod, ex);
			}
		}
	}

	/**
	 * Rebuilds the directory object changes for the IBM directory server.
	 * Value removals of attributes that need retouching are turned into a replace
	 * with the attribute's current value from the directory object; other removals
	 * are kept as removals. All replace changes are merged into one replace operation,
	 * and all other operations are kept as they are. For other vendors the original
	 * changes are returned.
	 * 
	 * @param dirObj orginal directory object
	 * @return the retouched directory object changes
	 */
	public static AttributeChanges retouchChanges(DirectoryObject dirObj) {
		
		// get LDAP Vendor, if is not IBM, do nothing
		LdapConnectionPoolManager pool = LdapConnectionPoolManager.getInstance();
		String ldapVendor = pool.getLDAPVendor();
		AttributeChanges atrChanges = dirObj.getChanges();
		
		// Only the vendor string "IBM" is retouched. A null vendor, or any other value, returns
		// the object's own change set unchanged rather than a copy.
		if (ldapVendor==null || !ldapVendor.equals("IBM")) {
			//retouch is required only for IBM's Directory Server. 
			String msg = "Retouch of Directory Object changes is not required.";
			trace.text(Level.DEBUG_MAX, entityHelperClass == null ? (entityHelperClass = loadClass("com.ibm.itim.dataservices.util.EntityHelper"))
					: entityHelperClass, "retouchChanges()", 
					msg);
			return atrChanges;
		}
		
		// If vendor is IBM, do retouching
		AttributeChanges newChanges = new AttributeChanges();
		Collection replaceList = new Vector();
		Collection removeList = new Vector();
		
		for ( Iterator it = atrChanges.values().iterator(); it.hasNext(); ) {
			AttributeChangeOperation op = (AttributeChangeOperation)it.next();
			// Action 3 is a removal. Each value is routed on its own, so one removal operation can
			// be split between the merged replace and the merged removal.
			if (op.getModificationAction()==AttributeChangeOperation.REMOVE_ACTION) {
				Collection col = op.getChangeData();
				for(Iterator e = col.iterator(); e.hasNext(); ) {
					AttributeValue av = (AttributeValue)e.next();
					String atrName = av.getName();
					// A removal with an empty value drops the whole attribute, so it stays a
					// removal whatever the attribute's syntax.
					if(av.isValueEmpty()) {
						removeList.add(av);
					} else if(isRetouchRequire(atrName)) {
						// The replace carries the attribute's current value held by the directory
						// object, not the value named in the removal. Two removals on the same
						// attribute add that value twice.
						AttributeValue newAV = dirObj.getAttribute(atrName);
						replaceList.add(newAV);
					} else {
						// only attributes of the syntaxes checked in isRetouchRequire
						// need to be retouched.
						removeList.add(av);
					}
				}		
			} else if (op.getModificationAction()==AttributeChangeOperation.REPLACE_ACTION) {
				replaceList.addAll(op.getChangeData());
			} else {
				// Operations other than replace and removal keep their place and are added before
				// the merged replace and removal, which always come last.
				newChanges.add(op);
			}
		}
		
		// Add retouched attribute changes to newChanges
		if(!replaceList.isEmpty()) {
			AttributeChangeOperation changeOP = new AttributeChangeOperation();
			changeOP.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
			changeOP.setChangeData(replaceList);
			newChanges.add(changeOP);
		}
		
		if(!removeList.isEmpty()) {
			AttributeChangeOperation changeOP = new AttributeChangeOperation();
			changeOP.setModificationAction(AttributeChangeOperation.REMOVE_ACTION);
			changeOP.setChangeData(removeList);
			newChanges.add(changeOP);
		}
		return newChanges;
	}

	private static AttributeValue getLastModifiedTime() {
		// The timestamp is taken when the copy is built, adjusted to GMT by DateFactory.
		AttributeValue av = new AttributeValue("erlastmodifiedtime", DateFactory.getDateAdjustedForGMT());
		return av;
	}

	/**
	 * @param atrName
	 * @return true or false whether retouch is required for the attribute value.
	 */
	private static boolean isRetouchRequire ( String atrName ) {
		boolean needRetouch = false;
		// A failed schema lookup counts as needing retouch, so an unknown attribute's value
		// removal becomes a replace rather than a removal.
		try{
			SchemaAttribute atrSchema = schema.getAttributeSchema(atrName);
			String syntax = atrSchema.getSyntax();
			// A syntax match on either of these two identifiers is what marks an attribute as
			// needing its removals turned into replaces.
			if (syntax.equals("1.3.6.1.4.1.1466.115.121.1.5")) {
				needRetouch = true;
			} else if (syntax.equals("1.3.6.1.4.1.1466.115.121.1.27")) {
				needRetouch = true;
			}
		} catch (SchemaException ex) {
			// schema lookup failed: treat the attribute as needing retouch.
			needRetouch = true;
		}
		return needRetouch;
	}

	static Class loadClass(String className) {
		try {
			// A missing class is rethrown as an Error, not a checked exception, so the static
			// logger setup fails loudly at class initialisation.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
