/*
 * Creates workflow definition entries in the directory. Both other create methods end in the
 * CompoundDN variant. That variant stamps the process with a fresh global id, its object classes
 * and an erparent pointing at the context's last DN. It then inserts the raw attributes through an
 * LdapDao that is closed in every outcome and returns an entity over the stored attributes.
 * createProcessDN names the entry by the global id under a context rebuilt from the tenant.
 */
package com.ibm.itim.dataservices.model.workflow;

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
 * This factory is used for creating instances of CustomProcessEntity (workflow definitions) in
 * a context.
 */
public class CustomProcessFactory {

    /**
     * Stores the process in the given container.
     */
    public CustomProcessEntity create(OrganizationalContainerEntity logicalContext,
            CustomProcess customProcess) throws ModelCommunicationException, ModelCreationException {
        // The first logical DN of the container is removed before the rest is used, and the
        // removal acts on the CompoundDN returned by getLogicalNameContext.
        CompoundDN organizationalNameContext = logicalContext.getLogicalNameContext();
        organizationalNameContext.remove(0);
        return create(organizationalNameContext, customProcess);
    }

    /**
     * Stores the process at tenant level.
     */
    public CustomProcessEntity create(DistinguishedName tenantDN, CustomProcess customProcess)
            throws ModelCommunicationException, ModelCreationException {
        // A lone tenant DN becomes a one-element context, so the entry's erparent is that tenant
        // DN.
        return create(new CompoundDN(tenantDN), customProcess);
    }

    /**
     * Stores the process under the given context; a newly generated global id is added to it.
     */
    public CustomProcessEntity create(CompoundDN logicalContext, CustomProcess customProcess)
            throws ModelCommunicationException, ModelCreationException {
        SystemLog.getInstance().logDebug(this,
            "[CustomProcessFactory.create()]Enter: " + customProcess);
        // An empty context is rejected before any attribute is added to the process.
        if (logicalContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }
        LdapDao ldapDao = null;
        CustomProcessEntity returnValue = null;
        try {
            // The generated id is both stored as erglobalid and passed to createProcessDN to name
            // the entry.
            AttributeValue processId = new AttributeValue("erglobalid",
                Long.toString(GUIDGenerator.gInstance().guid()));
            customProcess.addAttribute(processId);
            Collection col = LDAPSchemaHelper.getClassForAdd("erWorkflowDefinition", true);
            customProcess.addAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
            // For example, the context [org, unit] gives erparent = unit, and a one-element
            // context [org] gives erparent = org.
            customProcess.addAttribute(new AttributeValue("erparent",
                logicalContext.last().getAsString()));
            // This is taken after all three additions so the inserted entry carries them.
            AttributeValues processAttrs = customProcess.getRawAttributes();
            DistinguishedName dn = createProcessDN(processId, logicalContext);
            SystemLog.getInstance().logDebug(this, "dn: " + dn.getAsString());
            ldapDao = new LdapDao();
            ldapDao.insert(dn.getAsString(), processAttrs.values());
            returnValue = new CustomProcessEntity(new CustomProcess(dn, processAttrs));
        }
        catch (LDAPServerException se) {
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
            // A close error is only warned about, so it does not replace the result or an
            // exception already thrown.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (NamingException ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * The DN is made under the tenant, the first DN of the context and, if there is more than
     * one, its last DN.
     */
    private DistinguishedName createProcessDN(AttributeValue globalId, CompoundDN logicalContext) {
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName orgDN = logicalContext.first();
        // Example: the context [org, unit, team] becomes [tenant of org, org, team], so any DNs
        // between the first and the last are dropped.
        CompoundDN adjustedLogicalContext = new CompoundDN(namer.getTenantDN(orgDN));
        adjustedLogicalContext.append(orgDN);
        if (logicalContext.size() > 1) {
            adjustedLogicalContext.append(logicalContext.last());
        }
        return namer.createDN(globalId, adjustedLogicalContext, "CustomProcess");
    }
}
