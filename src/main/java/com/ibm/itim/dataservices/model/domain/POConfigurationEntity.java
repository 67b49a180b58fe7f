/*
 * Reads and writes a person organization configuration entry in an LDAP directory, along with the
 * notification template entries stored directly beneath it. Each directory method opens its own
 * LdapDao and makes one change-attributes, search, insert or remove call. It then closes the DAO
 * in a finally block, tracing any failure to close instead of throwing it. JNDI naming exceptions
 * are traced and rethrown as model exceptions that carry a message key and tokens. The only state
 * is the configuration held from construction, and its DN is the parent entry for every template
 * search, creation and removal.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelModificationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.SearchControls;

/** 
 * LDAP operations on a person organization configuration entry,
 * and its associated subentries.
 */
public class POConfigurationEntity {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$__TRC;

	/**
	 * Shared trace logger. Every catch block logs the caught exception here at DEBUG_MIN before
	 * translating it, so the original JNDI exception appears only in trace output.
	 */
	private static PDLogger trace = JLogUtil.getTraceLogger(POConfigurationEntity.class);

	/**
	 * Package-private, so instances are created from code in this package. The config is stored as
	 * given, and the template methods read its DN, so it must carry a DN before those methods are
	 * called.
	 */
	POConfigurationEntity(final POConfiguration config) {
		this.config = config;
	}

	/**
	 * @return The person organization configuration data retrieved from the
	 *         directory.
	 */
	public POConfiguration getConfiguration() {
		// Returns the object given to the constructor. setConfiguration writes a passed-in object
		// to the directory without replacing this reference.
		return config;
	}

	/**
	 * Modifies the configuration data on the directory. If the <code>config</code> appears not
	 * to have changed then this operation does nothing.
	 * 
	 * @param config The configuration data to set on the directory.
	 * @throws ModelCommunicationException
	 * @throws ModelModificationException Thrown if there is a problem modifying the entry's
	 *   data.
	 * @throws ObjectNotFoundException Thrown if the <code>config</code> can not be
	 *   found on the directory.
	 *   
	 * @see POConfiguration#getChanges 
	 */
	public void setConfiguration(final POConfiguration config) throws ModelCommunicationException, ModelModificationException,
			ObjectNotFoundException {

		final String thisMethod = "setConfiguration";
		LdapDao ldapDao = null;
		String ldapDN = "";
		// A config without a DN is rejected with IllegalArgumentException before any connection is
		// opened.
		DistinguishedName dn = config.getDistinguishedName();
		if (dn == null) {
			throw new IllegalArgumentException();
		}
		StandardExceptionParameters sep;
		try {
			// Only pending attribute changes are sent, not the full attribute set. An empty change
			// set means no DAO is created and nothing is written.
			AttributeChanges attrChanges = config.getChanges();
			if (attrChanges.values().size() > 0) {
				ldapDao = new LdapDao();
				ldapDN = dn.toString();
				ldapDao.changeAttributes(dn.getAsString(), attrChanges.values());
				// Clearing runs only after the write succeeded. If changeAttributes throws, the
				// changes stay pending and a retry resends them. Clearing also keeps a later call
				// from resending the same modifications.
				config.clearChanges();
			}
		} catch (AttributeModificationException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			final Object[] tokens = { ldapDN, ex.getExplanation() };
			throw new ModelModificationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		} catch (NameNotFoundException nef) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
			final Object[] tokens = { ldapDN };
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
		} catch (AttributeInUseException aiuEx) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, aiuEx);
			final Object[] tokens = { ldapDN, aiuEx.getExplanation() };
			throw new ModelModificationException("com.ibm.itim.dataservices.ATTRIBUTE_IN_USE", tokens, null);
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			sep = new StandardExceptionParameters(ne);
			throw new ModelModificationException(sep.getMessageId(), sep.getTokens());
		} finally {
			// A failure while closing is only traced. It never replaces an exception already being
			// thrown, and it never turns a successful write into an error.
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (Exception ex) {
				trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			}
		}
	}

	/**
	 * Retrieves the notification templates which belong to this person organization
	 * configuration.
	 * 
	 * @return A <code>Collection</code> of <code>NotificationTemplate</code>
	 *   objects associated with this person organization configuration.  Empty
	 *   if none.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException Thrown if the search base can not be
	 *   found on the directory.
	 * @see NotificationTemplate
	 */
	public Collection getNotificationTemplates() throws ModelCommunicationException, ObjectNotFoundException {

		// Templates are read from the direct children of the configuration entry, so the
		// configuration's DN is the search base.
		final DistinguishedName searchBase = config.getDistinguishedName();
		LdapDao ldapDao = null;
		Collection templates = null;
		final String thisMethod = "getNotificationTemplates";
		String ldapDN = "";
		// The filter is built on erEnabled with the value *. Only child entries matched by it are
		// turned into templates.
		final String filter = FilterFactory.create("erEnabled", "*");
		StandardExceptionParameters sep;
		try {
			// One-level scope limits results to immediate children of the base. The configuration
			// entry itself and anything deeper are excluded.
			final SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
			ldapDao = new LdapDao();
			ldapDN = searchBase.toString();
			final Collection col = ldapDao.search(searchBase.toString(), filter, ctls);
			// Sized to the result count. Each LDAPObject becomes a NotificationTemplate carrying
			// its DN and the attribute values the search returned.
			templates = new Vector(col.size());
			Iterator e = col.iterator();
			while (e.hasNext()) {
				LDAPObject dirObj = (LDAPObject) e.next();
				DistinguishedName dn = new DistinguishedName(dirObj.getDN());
				NotificationTemplate template = new NotificationTemplate(dn, dirObj
						.getAttributeValues());
				templates.add(template);
			}
		} catch (NameNotFoundException nef) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
			// When the search base is missing, the tokens also include the exception's explanation
			// and root cause, not just the DN.
			Object[] tokens = { ldapDN, nef.getExplanation(), nef.getRootCause() };
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			sep = new StandardExceptionParameters(ne);
			// Other naming errors during the search are reported as ObjectNotFoundException, using
			// tokens derived from the exception.
			throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (NamingException fex) {
				trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
			}
		}
		// Callers get an empty Vector instead of null when templates was never assigned.
		return (templates == null ? new Vector(0) : templates);
	}

	/**
	 * Adds a notification template which belongs to this person organization
	 * configuration.
	 * 
	 * @param template The new notification template to be added.
	 * @throws ModelCommunicationException
	 * @throws ModelCreationException Thrown if there is a problem creating the entry's
	 *   data.
	 * @see NotificationTemplate
	 */
	public void addNotificationTemplate(NotificationTemplate template) throws ModelCommunicationException,
			ModelCreationException {

		// Only new templates are accepted. One that already has a DN throws
		// IllegalArgumentException, because the DN is computed here from the template's cn.
		DistinguishedName templateDN = template.getDistinguishedName();
		if (templateDN != null) {
			throw new IllegalArgumentException();
		}
		LdapDao ldapDao = null;
		final String thisMethod = "addNotificationTemplate";
		final Vector exceptionTokens = new Vector(4);
		DistinguishedName configDN = config.getDistinguishedName();
		// The cn value alone forms the naming attributes. The naming authority builds the new DN
		// from them, with the configuration's DN as the parent.
		final AttributeValue av = template.getAttribute("cn");
		final NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		final AttributeValues name = new AttributeValues();
		name.put(av);
		final DistinguishedName dn = namer.createDN(name, configDN);
		final AttributeValues avs = template.getAttributes();
		// The object classes needed to add an erTemplate entry are looked up from the schema
		// helper. They are put into the template's attribute values under the object class
		// attribute before insertion.
		final Collection classesForAdd = LDAPSchemaHelper.getClassForAdd("erTemplate", false);
		avs.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, classesForAdd));
		StandardExceptionParameters sep;
		try {
			ldapDao = new LdapDao();
			// All attribute values, including the added object classes, are sent in one insert.
			// The DN is computed before the try, so every catch below can put it in its tokens.
			ldapDao.insert(dn.toString(), avs.values());
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (InvalidAttributesException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			final Object[] tokens = { dn.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		} catch (NameAlreadyBoundException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			final Object[] tokens = { dn.toString() };
			throw new ModelCreationException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, null);
		} catch (AttributeInUseException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			final Object[] tokens = { dn.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			sep = new StandardExceptionParameters(ne);
			throw new ModelCreationException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (NamingException ex) {
				trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			}
		}
	}

	/**
	 * Modifies the attribute data on the directory associated with a
	 * NotificationTemplate belonging to this person organization configuration.
	 * 
	 * @param template The NotificationTemplate entry on the directory and its
	 *   data to be updated.
	 * @throws ModelCommunicationException
	 * @throws ModelModificationException Thrown if there is a problem modifying the entry's
	 *   data.
	 * @throws ObjectNotFoundException Thrown if the <code>template</code> data can not be
	 *   found on the directory.
	 * @see NotificationTemplate
	 */
	public void setNotificationTemplate(NotificationTemplate template) throws ModelCommunicationException,
			ModelModificationException, ObjectNotFoundException {

		final String thisMethod = "setNotificationTemplate";
		// The template must already exist in the directory. One without a DN throws
		// IllegalArgumentException before any connection is opened.
		DistinguishedName dn = template.getDistinguishedName();
		if (dn == null) {
			throw new IllegalArgumentException();
		}
		String ldapDN = dn.toString();
		LdapDao ldapDao = null;
		StandardExceptionParameters sep;
		try {
			// The template's pending changes are sent as they are. This method neither skips an
			// empty change set nor clears the changes after writing, unlike setConfiguration.
			AttributeChanges atrChanges = template.getChanges();
			ldapDao = new LdapDao();
			ldapDao.changeAttributes(dn.toString(), atrChanges.values());
		} catch (AttributeModificationException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			final Object[] tokens = { ldapDN, ex.getExplanation() };
			throw new ModelModificationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		} catch (NameNotFoundException nef) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
			final Object[] tokens = { ldapDN };
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
		} catch (AttributeInUseException aiuEx) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, aiuEx);
			final Object[] tokens = { ldapDN, aiuEx.getExplanation() };
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.ATTRIBUTE_IN_USE", tokens, null);
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			sep = new StandardExceptionParameters(ne);
			throw new ModelModificationException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (Exception ex) {
				trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			}
		}
	}

	/**
	 * Removes the specified NotificationTemplate from this person organization
	 * configuration.
	 * 
	 * @param templateName Name of the NotificationTemplate.
	 * @throws ModelCommunicationException
	 * @throws ModelRemoveException Thrown if there is a problem remove the entry's
	 *   data.
	 * @see NotificationTemplate
	 */
	public void removeNotificationTemplate(String templateName) throws ModelCommunicationException,
			ModelRemoveException {

		final String thisMethod = "removeNotificationTemplate";
		String ldapDN = "";
		DistinguishedName configDN = config.getDistinguishedName();
		// templateName is joined to the configuration DN with a comma, so it must be a relative
		// name. For example, cn=Welcome with a configuration DN of ou=config,o=org gives
		// cn=Welcome,ou=config,o=org.
		DistinguishedName dn = new DistinguishedName(templateName + "," + configDN.toString());
		LdapDao ldapDao = null;
		StandardExceptionParameters sep;
		try {
			ldapDao = new LdapDao();
			ldapDN = dn.toString();
			ldapDao.remove(dn.toString());
		} catch (NotContextException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			final Object[] tokens = { ldapDN, ex.getExplanation() };
			throw new ModelRemoveException("com.ibm.itim.dataservices.REMOVE_ERROR", tokens, null);
		} catch (ContextNotEmptyException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			final Object[] tokens = { ldapDN, ex.getExplanation() };
			throw new ModelRemoveException("com.ibm.itim.dataservices.REMOVE_ERROR", tokens, null);
		} catch (NameNotFoundException nef) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
			final Object[] tokens = { ldapDN };
			throw new ModelRemoveException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
		} catch (LDAPServerException se) {
			// Connectivity failures during removal become ModelCommunicationException. Any other
			// naming error becomes ModelRemoveException with tokens derived from the exception.
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			sep = new StandardExceptionParameters(ne);
			throw new ModelRemoveException(sep.getMessageId(), sep.getTokens(), null);
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (NamingException ex) {
				trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			}
		}
	}

	/**
	 * Builds the change list for a template's message content: a single REPLACE operation that
	 * sets erSubject, erText and erXHTML from the template's subject, text body and HTML body. The
	 * returned collection holds only that one operation.
	 */
	protected static Collection getTemplateAttributes(NotificationTemplate template) {
		final Collection col = new Vector(1);
		final String subject = template.getSubject();
		final String text = template.getTextBody();
		final String xhtml = template.getHTMLBody();
		final AttributeChangeOperation opAtr = new AttributeChangeOperation();
		// 2 = replace the attribute values
		opAtr.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
		final Collection values = new Vector(3);
		values.add(new AttributeValue("erSubject", subject));
		values.add(new AttributeValue("erText", text));
		values.add(new AttributeValue("erXHTML", xhtml));
		opAtr.setChangeData(values);
		col.add(opAtr);
		return col;
	}

	/**
	 * Set once in the constructor and never reassigned in this class.
	 */
	private POConfiguration config;

	/**
	 * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError
	 * carrying the same message.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
