/*
 * Wraps one workflow configuration directory entry and runs LDAP operations on it and on the
 * notification template entries stored one level below it. Each public operation opens its own
 * LdapDao, makes a single directory call, and closes the connection in a finally block, where
 * close failures are only logged. JNDI naming exceptions are turned into model exceptions that
 * carry a message id and tokens, and LDAPServerException becomes ModelCommunicationException built
 * from its root exception. The held configuration supplies the search base, the parent DN for new
 * templates and the removal path, while setConfiguration writes the changes of the configuration
 * it is given.
 */
package com.ibm.itim.dataservices.model.domain;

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
 * Retrieves, add, remove configuration and notifications
 *
 */
public class WorkflowConfigurationEntity {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$__TRC;
    /**
     * Set once by the constructor and never reassigned; its DN anchors every template search,
     * insert and removal, and getConfiguration hands back this same reference.
     */
    private WorkflowConfiguration config;
    /**
     * One logger shared by all instances; every catch block logs the exception at DEBUG_MIN before
     * it throws the translated model exception.
     */
    private static PDLogger trace = JLogUtil.getTraceLogger(WorkflowConfigurationEntity.class);

    /**
     * Package-private, so instances are created only by code in this package, which supplies the
     * configuration the template operations are rooted at.
     */
    WorkflowConfigurationEntity(WorkflowConfiguration config) {
        this.config = config;
    }

    /**
     * Returns the workflow configuration
     */
    public WorkflowConfiguration getConfiguration() {
        return config;
    }

    /**
     * Updates the configuration. This update only applies to the attributes that
     * are changed in the given config instance
     *
     *
     * <p>Pseudocode:
     * <pre>
     * Let A = attributes changed
     *
     * If Size(A) > 0
     *      attempt modification of the directory object specified by the configuration
     *      clear the changes of the configuration
     * }
     * </pre>
     *
     * @param config the configuration holding the changed attributes
     *
     * @throws ModelCommunicationException
     * @throws ModelModificationException
     * @throws ObjectNotFoundException
     */
    public void setConfiguration(WorkflowConfiguration config) throws ModelCommunicationException,
        ModelModificationException,
        ObjectNotFoundException {
        // Stays null unless there are changes to write, so the finally block closes a connection
        // only when one was opened.
        LdapDao connection = null;
        String thisMethod = "setConfiguration()";
        // Used only as an error token, filled in just before the directory call so that failures
        // report the entry's DN.
        String ldapDN = "";
        try {

            // Reads the changes of the argument, which shadows the field, so the entry written is
            // whichever configuration the caller passes in.
            AttributeChanges attrChanges = config.getChanges();

            // With an empty change set no connection is opened, no server call is made and the
            // recorded changes are left as they are.
            if (attrChanges.values().size() > 0) {
                connection = new LdapDao();
                ldapDN = config.getDistinguishedName().getAsString();
                // clearChanges runs only after changeAttributes returns normally; if the server
                // call throws, the recorded changes remain and a retry sends them again.
                connection.changeAttributes(ldapDN, attrChanges.values());

                // clear the attribute changes since they have been synced
                // with the server.
                config.clearChanges();
            }
        } catch (AttributeModificationException ex) {
            // A rejected modification maps to INVALID_ATTRIBUTES, with the DN and the server's
            // explanation as tokens.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = {ldapDN, ex.getExplanation()};
            throw new ModelModificationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
        } catch (NameNotFoundException nef) {
            // A missing configuration entry is reported as ObjectNotFoundException with the DN as
            // the only token.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens = {ldapDN};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        } catch (AttributeInUseException aiuEx) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, aiuEx);
            Object[] tokens = {ldapDN, aiuEx.getExplanation()};
            throw new ModelModificationException("com.ibm.itim.dataservices.ATTRIBUTE_IN_USE", tokens, null);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            // The message id and tokens come from the wrapped root exception rather than the
            // LDAPServerException itself.
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            // This generic handler comes last because the JNDI exceptions caught above are
            // subclasses of NamingException and would otherwise be unreachable.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelModificationException(sep.getMessageId(),
                sep.getTokens());
        } finally {
            // Close errors are logged and dropped, so they never replace an exception already
            // thrown from the try block.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception fex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
        }
    }


    /**
     * Retrieve a collection of the notification templates of the configuration.
     *
     *
     * <p>Pseudocode:
     * <pre>
     * Compose a search returning every object with erEnabled set.
     *
     * For each such object one level below the configuration
     *      Add it as a notification template to the list
     * }
     *
     * Return the list
     * </pre>
     *
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    public Collection getNotificationTemplates() throws ModelCommunicationException, ObjectNotFoundException {
        // Templates are searched for under the held configuration's DN, not under any
        // configuration passed to setConfiguration.
        DistinguishedName searchBase = config.getDistinguishedName();
        LdapDao connection = null;
        Collection templates = null;
        String thisMethod = "getNotificationTemplates()";
        String ldapDN = "";
        // A presence filter: "*" matches any value of erEnabled, so only entries that carry the
        // attribute are returned, whatever their value.
        String filter = FilterFactory.create("erEnabled", "*");

        try {
            /*
             * The templates are directly under each config profile.
             * We will start 1 level from the config profile.
             */
            SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);

            // Opened after the search controls are built; from here on the finally block is
            // responsible for closing it.
            connection = new LdapDao();
            ldapDN = searchBase.toString();


            // The search returns LDAPObject entries, which the loop below converts one by one.
            Collection col = connection.search(searchBase
                                                   .toString(), filter,
                                               ctls);
            // Presized to the hit count, so for three matching entries the Vector starts with
            // capacity 3 and does not grow.
            templates = new Vector(col.size());

            for (Iterator iterator = col
                                         .iterator(); iterator.hasNext();) {
                LDAPObject dirObj = (LDAPObject) iterator.next();
                // Each template keeps the DN and the attribute values exactly as the directory
                // returned them.
                DistinguishedName dn = new DistinguishedName(dirObj.getDN());
                NotificationTemplate template = new NotificationTemplate(dn,
                                                                         dirObj
                                                                               .getAttributeValues());

                templates.add(template);
            }

        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            // Unlike the update methods, the not-found tokens here also carry the explanation and
            // the root cause.
            Object[] tokens = {ldapDN, nef.getExplanation(), nef.getRootCause()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            // In this read-only method any other naming failure is reported as
            // ObjectNotFoundException rather than as a modification error.
            throw new ObjectNotFoundException(sep.getMessageId(),
                sep.getTokens());
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (NamingException fex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
        }

        // A search with no hits yields an empty Vector, never null.
        Collection result = templates;
        if (templates == null) {
            result = new Vector(0);
        }

        return result;
    }

    /**
     * Add the given notification template to the configuration.
     *
     * @param template new mail template.
     * @throws IllegalArgumentException if the template already has a distinguished name
     * @throws ModelCreationException if the template cannot be created
     * @throws ModelCommunicationException In case of communication errors.
     */
    public void addNotificationTemplate(NotificationTemplate template) throws ModelCommunicationException,
        ModelCreationException {
        // validate template
        DistinguishedName templateDN = template.getDistinguishedName();
        // A template that already has a DN is rejected, because the DN of the new entry is derived
        // below and must not be chosen by the caller.
        if (templateDN != null) {
            // the template must not exist yet
            throw new IllegalArgumentException();
        }
        LdapDao connection = null;
        String thisMethod = "addNotificationTemplate()";
        // Get the Distinguished name of the target container
        DistinguishedName configDN = config.getDistinguishedName();
        // Get the CN value
        AttributeValue av = template.getAttribute("cn");
        // Get the layout
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout()
                                                .getNamingAuthority();
        // The naming attributes hold only the template's cn value, so the naming authority builds
        // the new DN from that value with the configuration DN as parent.
        AttributeValues name = new AttributeValues();

        name.put(av);

        DistinguishedName dn = namer.createDN(name, configDN);

        // The template's attribute set, with the object classes added to it, becomes the full
        // attribute list of the new entry.
        AttributeValues avs = template.getAttributes();

        // The object classes required to add an erTemplate entry come from the schema helper
        // rather than being listed here.
        Collection classesForAdd
                     = LDAPSchemaHelper.getClassForAdd("erTemplate",
                                                       false);
        avs.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, classesForAdd));

        try {
            connection = new LdapDao();
            // If an entry with the derived DN already exists, the insert fails with
            // NameAlreadyBoundException, which is reported as ENTRY_ALREADY_EXIST.
            connection.insert(dn.toString(), avs.values());

        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (InvalidAttributesException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            // Schema violations in the supplied attributes map to INVALID_ATTRIBUTES with the
            // computed DN and the explanation.
            Object[] tokens = {dn.toString(), ex.getExplanation()};
            throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
        } catch (NameAlreadyBoundException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = {dn.toString()};
            throw new ModelCreationException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, null);
        } catch (AttributeInUseException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            // A conflicting attribute value is reported with the same INVALID_ATTRIBUTES id as a
            // schema violation.
            Object[] tokens = {dn.toString(), ex.getExplanation()};
            throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelCreationException(sep.getMessageId(),
                sep.getTokens());
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (NamingException ex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            }
        }
    }

    /**
     * Updates the given notification template. This update only applies to the attributes
     * that are changed in the given template instance
     *
     * @param template changed mail template.
     * @throws IllegalArgumentException if the template has no distinguished name
     * @throws ModelModificationException if the template cannot be modified
     * @throws ObjectNotFoundException if the template does not exist
     * @throws ModelCommunicationException In case of communication errors.
     */
    public void setNotificationTemplate(NotificationTemplate template) throws ModelCommunicationException,
        ModelModificationException,
        ObjectNotFoundException {

        DistinguishedName dn = template.getDistinguishedName();
        // An update addresses the existing entry by its DN, so a template that was never stored or
        // read has none and is refused.
        if (dn == null) {
            // the template must already exist
            throw new IllegalArgumentException();
        }
        LdapDao connection = null;
        String thisMethod = "setNotificationTemplate";
        String ldapDN = dn.toString();
        try {
            connection = new LdapDao();
            // There is no empty-change check here and the template's changes are not cleared
            // afterwards, so a later call sends the same changes again unless the caller clears
            // them.
            AttributeChanges atrChanges = template.getChanges();

            connection.changeAttributes(dn.toString(), atrChanges.values());
        } catch (AttributeModificationException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = {ldapDN, ex.getExplanation()};
            throw new ModelModificationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            // A template entry that no longer exists surfaces as ObjectNotFoundException with its
            // DN as the token.
            Object[] tokens = {ldapDN};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        } catch (AttributeInUseException aiuEx) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, aiuEx);
            Object[] tokens = {ldapDN, aiuEx.getExplanation()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.ATTRIBUTE_IN_USE", tokens, null);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            // Any other naming failure during the update becomes ModelModificationException with
            // parameters derived from the exception.
            throw new ModelModificationException(sep.getMessageId(),
                sep.getTokens());
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            }
        }
    }


    /**
     * Remove the given notification template from the configuration.
     *
     * @param templateName The cn of the template to remove.
     * @throws ModelRemoveException if the template cannot be removed
     * @throws ModelCommunicationException In case of communication errors.
     */
    public void removeNotificationTemplate(String templateName) throws ModelCommunicationException,
        ModelRemoveException {
        String thisMethod = "removeNotificationTemplate";
        String ldapDN = "";
        DistinguishedName configDN = config.getDistinguishedName();

        // The DN is built by joining text, for example templateName "welcome" under configuration
        // DN D gives "cn=welcome," followed by D, so the name is used exactly as given.
        DistinguishedName dn = new DistinguishedName("cn=" + templateName
                                                     + "," + configDN.toString());
        LdapDao connection = null;

        // Kept separately so that every error message below reports the DN that was targeted.
        ldapDN = dn.toString();

        try {
            connection = new LdapDao();
            // A single remove call deletes the one entry; it does not search first to confirm that
            // the entry is a template.
            connection.remove(dn.toString());
        } catch (NotContextException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = {ldapDN, ex.getExplanation()};
            throw new ModelRemoveException("com.ibm.itim.dataservices.REMOVE_ERROR",
                                           tokens, null);
        } catch (ContextNotEmptyException ex) {
            // JNDI raises ContextNotEmptyException when the target still has subordinate entries;
            // it is reported with the same REMOVE_ERROR id as NotContextException.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = {ldapDN, ex.getExplanation()};
            throw new ModelRemoveException("com.ibm.itim.dataservices.REMOVE_ERROR",
                                           tokens, null);
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            // A missing entry is reported as ModelRemoveException with the OBJECT_NOT_FOUND id,
            // because this method declares no ObjectNotFoundException.
            Object[] tokens = {ldapDN};
            throw new ModelRemoveException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
                                           tokens, null);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            // Server failures are the only case here that is not wrapped as a
            // ModelRemoveException.
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelRemoveException(sep.getMessageId(),
                                           sep.getTokens(), null);
        } finally {
            // Only NamingException from close is caught and logged here, matching the other
            // template methods that use this narrower catch.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (NamingException ex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            }
        }

    }
}
