/*
 * Stores a password policy as a new directory entry under an organizational context and wraps the
 * stored data in a PasswordPolicyEntity. The container form drops the first DN of the container's
 * logical name context and passes the rest to the CompoundDN form. That form adds a generated
 * global id, the object classes for erPasswordPolicy and the parent DN to the policy's attributes.
 * It then builds the entry DN from the id and the context, inserts the entry through LdapDao and
 * closes the DAO. LDAP server errors become ModelCommunicationException, and other naming errors
 * become ModelCreationException.
 */
package com.ibm.itim.dataservices.model.policy;


import com.ibm.log.PDLogger;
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
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

/**
 * This factory is used for creating instances of PasswordPolicyEntity in a context.
 */
public class PasswordPolicyFactory {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$__TRC;

    /**
     * Stores the password policy in the given container.
     */
    public PasswordPolicyEntity create(OrganizationalContainerEntity logicalContext,
            PasswordPolicy passwordPolicy) throws ModelCommunicationException, ModelCreationException {
        // Example: a context [A, B, C] becomes [B, C] after the removal, so createPolicyDN takes B
        // as the organization and C as the parent.
        CompoundDN organizationalNameContext = logicalContext.getLogicalNameContext();
        organizationalNameContext.remove(0);
        return create(organizationalNameContext, passwordPolicy);
    }

    /**
     * Stores the password policy under the given context; a newly generated global id is added
     * to it.
     */
    public PasswordPolicyEntity create(CompoundDN logicalContext, PasswordPolicy passwordPolicy)
            throws ModelCommunicationException, ModelCreationException {
        SystemLog.getInstance().logDebug(this,
            "[PasswordPolicyFactory.create()]Enter: " + passwordPolicy);
        // An empty context is rejected before any attribute is added, because first() and last()
        // are needed below.
        if (logicalContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }
        LdapDao ldapDao = null;
        PasswordPolicyEntity returnValue = null;
        try {
            // The same id is stored as erglobalid and used to name the entry.
            AttributeValue policyId = new AttributeValue("erglobalid",
                Long.toString(GUIDGenerator.gInstance().guid()));
            // The caller's policy object is changed. The id, object classes and parent stay on it
            // even if the insert later fails.
            passwordPolicy.addAttribute(policyId);
            Collection col = LDAPSchemaHelper.getClassForAdd("erPasswordPolicy", true);
            passwordPolicy.addAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
            // The parent is the last DN of the context, the container nearest the policy.
            passwordPolicy.addAttribute(new AttributeValue("erparent",
                logicalContext.last().getAsString()));
            // Read after all three additions, so the inserted entry and the returned entity both
            // include them.
            AttributeValues policyAttrs = passwordPolicy.getRawAttributes();
            // createPolicyDN may drop middle DNs of the context, so the entry's DN can be shorter
            // than the logical context.
            DistinguishedName dn = createPolicyDN(policyId, logicalContext);
            SystemLog.getInstance().logDebug(this, "dn: " + dn.getAsString());
            ldapDao = new LdapDao();
            ldapDao.insert(dn.getAsString(), policyAttrs.values());
            String name = passwordPolicy.getAttribute("erpolicyitemname").getString();
            // The entity wraps the inserted attributes together with the new DN and the policy's
            // item name.
            returnValue = new PasswordPolicyEntity(new PasswordPolicy(dn, name, policyAttrs));
        }
        catch (LDAPServerException se) {
            // Only the message is carried into the new exception.
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (InvalidAttributesException iaEx) {
            SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
            throw new ModelCreationException(iaEx.getMessage());
        }
        catch (NamingException ne) {
            SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            throw new ModelCreationException(ne.getMessage());
        }
        finally {
            // Runs on success and failure alike. A failing close only logs a warning, so it
            // neither replaces the result nor hides the exception already being thrown.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (NamingException ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }
        // Reached only when the try block completed, so the value is never null here.
        return returnValue;
    }

    /**
     * The DN is made under the tenant, the first DN of the context and, if there is more than
     * one, its last DN.
     */
    private DistinguishedName createPolicyDN(AttributeValue globalId, CompoundDN logicalContext) {
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        // Example: for a context [O, U1, U2] the adjusted context is [tenant of O, O, U2], and U1
        // is left out. For [O] it is [tenant of O, O].
        DistinguishedName orgDN = logicalContext.first();
        CompoundDN adjustedLogicalContext = new CompoundDN(namer.getTenantDN(orgDN));
        adjustedLogicalContext.append(orgDN);
        if (logicalContext.size() > 1) {
            adjustedLogicalContext.append(logicalContext.last());
        }
        return namer.createDN(globalId, adjustedLogicalContext, "PasswordPolicy");
    }
}
