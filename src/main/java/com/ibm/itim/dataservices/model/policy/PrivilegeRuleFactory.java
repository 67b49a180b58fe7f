/*
 * Writes a new privilege rule entry to the directory and returns it wrapped as an entity. create
 * first adds the schema object classes to the rule. It then has the layout's naming authority
 * build the entry DN from the rule's name under the given context. It inserts the raw attributes
 * through a fresh LdapDao, which is closed in every outcome once it has been created. Server
 * failures surface as ModelCommunicationException and other naming failures as
 * ModelCreationException.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;

import javax.naming.NamingException;

/**
 * Stores new privilege rules in the directory, under the PrivilegeRule container of the tenant.
 */
public class PrivilegeRuleFactory
{
    public PrivilegeRuleEntity create(CompoundDN orgTreeContext, PrivilegeRule valueObject) throws ModelCommunicationException, ModelCreationException
    {
        // An empty context is rejected with NullPointerException before the rule is changed or the
        // directory is contacted.
        if (orgTreeContext.getDNs().size() == 0)
        {
            throw new java.lang.NullPointerException();
        }
        LdapDao ldapDao = null;
        PrivilegeRuleEntity entity;
        try
        {
            // The name is read here because it is both the naming value of the DN and the name of
            // the returned rule.
            AttributeValue nameAttributeValue = valueObject.getAttribute(PrivilegeRule.PRIVILEGE_RULE_ATTR_NAME);
            Collection col = LDAPSchemaHelper.getClassForAdd(LdapMapping.PRIVILEGE_RULE_AUX_CLASS, true);
            // This changes the value object the caller passed in, and it must come before
            // getRawAttributes so the object classes are part of the inserted entry.
            valueObject.addAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
            AttributeValues rawAttributes = valueObject.getRawAttributes();
            NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            DistinguishedName dn = namer.createDN(nameAttributeValue, orgTreeContext, "PrivilegeRule");
            ldapDao = new LdapDao();
            ldapDao.insert(dn.getAsString(), rawAttributes.values());
            // The returned rule is built from the same attribute set that was written, object
            // classes included.
            entity = new PrivilegeRuleEntity(new PrivilegeRule(dn, nameAttributeValue.getString(), rawAttributes));
        }
        catch (LDAPServerException se)
        {
            // A server-side failure is passed on as a communication problem without being logged
            // here.
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (NamingException ne)
        {
            SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            throw new ModelCreationException(ne.getMessage());
        }
        finally
        {
            // A failure to close is only logged as a warning, so it neither hides the created
            // entity nor replaces an exception already thrown.
            try
            {
                if (ldapDao != null) { ldapDao.close(); }
            }
            catch (NamingException ex)
            {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }
        return entity;
    }
}
