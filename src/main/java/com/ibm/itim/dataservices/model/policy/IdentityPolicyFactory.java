package com.ibm.itim.dataservices.model.policy;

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
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 
 * This factory is used for creating instances of IdentityPolicyEntity in a context.
 */

public class IdentityPolicyFactory {

    /** Trace logger, set by IdentityPolicyFactoryEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$__TRC;

    /**
     * Static join point descriptions built once for the traced methods of this class.
     */
    private static final JoinPoint.StaticPart createInContainerJoinPoint;

    private static final JoinPoint.StaticPart createInContextJoinPoint;

    private static final JoinPoint.StaticPart createPolicyDNJoinPoint;

    /**
     * Sets up the trace join points and the trace logger.
     */
    static {
        // Any failure in setting up tracing is rethrown unchanged, so loading this class fails
        // with the original throwable.
        try {
            Factory factory = new Factory("IdentityPolicyFactory.java",
                Class.forName("com.ibm.itim.dataservices.model.policy.IdentityPolicyFactory"));
            createInContainerJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.policy.IdentityPolicyFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.policy.IdentityPolicy:-logicalContext:policy:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity-"),
                61);
            createInContextJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.policy.IdentityPolicyFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.policy.IdentityPolicy:-logicalContext:policy:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity-"),
                90);
            createPolicyDNJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-createPolicyDN-com.ibm.itim.dataservices.model.policy.IdentityPolicyFactory-com.ibm.itim.common.AttributeValue:com.ibm.itim.dataservices.model.CompoundDN:-globalid:logicalContext:--com.ibm.itim.dataservices.model.DistinguishedName-"),
                145);
            IdentityPolicyFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC();
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Instantiates an IdentityPolicy entity with a newly created DN. Also creates a customized
     * instance of IdentityPolicyEntity that represents the newly created DN.
     * 
     * @param logicalContext DN of the container to store created object
     * @param identityPolicy policy to store; a newly generated global id is added to it
     * @return returns the Entity instance.
     * @throws ModelCommunicationException if LDAP is not available.
     * @throws ModelCreationException
     */
    public IdentityPolicyEntity create(OrganizationalContainerEntity logicalContext,
            IdentityPolicy identityPolicy) throws ModelCommunicationException, ModelCreationException {
        JoinPoint point = Factory.makeJP(createInContainerJoinPoint, this, this, logicalContext,
            identityPolicy);
        IdentityPolicyFactoryEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$1$cd102c33(point);

        CompoundDN organizationalNameContext = logicalContext.getLogicalNameContext();
        // Drops the first DN of the container's context; note this changes the CompoundDN returned
        // by the container, which may be shared.
        organizationalNameContext.remove(0);

        IdentityPolicyEntity returnValue = create(organizationalNameContext, identityPolicy);

        if (IdentityPolicyFactoryEntryExit.ajc$if_780()) {
            IdentityPolicyFactoryEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$2$c29bdfb4(returnValue,
                createInContainerJoinPoint);
        }
        return returnValue;
    }

    /**
     * Instantiates an IdentityPolicy entity with a newly created DN. Also creates a customized
     * instance of IdentityPolicyEntity that represents the newly created DN.
     * 
     * @param logicalContext DN of the container to store created object
     * @param identityPolicy policy to store; a newly generated global id is added to it
     * @return returns the Entity instance.
     * @throws ModelCommunicationException
     * @throws ModelCreationException
     */
    public IdentityPolicyEntity create(CompoundDN logicalContext, IdentityPolicy identityPolicy)
            throws ModelCommunicationException, ModelCreationException {
        JoinPoint point = Factory.makeJP(createInContextJoinPoint, this, this, logicalContext,
            identityPolicy);
        IdentityPolicyFactoryEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$1$cd102c33(point);

        SystemLog.getInstance().logDebug(this,
            "[IdentityPolicyFactory.create()]Enter: " + identityPolicy);

        // An empty context is rejected before any global id is generated or anything is written.
        if (logicalContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }

        LdapDao ldapDao = null;
        IdentityPolicyEntity returnValue = null;
        try {
            // create a guid and cast it as a string
            long guidForIdentityPolicyId = GUIDGenerator.gInstance().guid();
            AttributeValue identityPolicyId = new AttributeValue("erglobalid", Long
                .toString(guidForIdentityPolicyId));

            // The policy object passed in is changed: it gains the global id, object classes and
            // parent, even if the insert later fails.
            identityPolicy.addAttribute(identityPolicyId);

            // object classes needed for an 'erIdentityPolicy' entry
            Collection col = LDAPSchemaHelper.getClassForAdd("erIdentityPolicy",
                true);
            identityPolicy.addAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
            // The parent attribute is the last DN of the context.
            identityPolicy.addAttribute(new AttributeValue("erparent",
                logicalContext.last().getAsString()));

            // set up the custom attributes
            AttributeValues identityPolicyAttrs = identityPolicy.getRawAttributes();

            // create and set the DN in the attributes
            DistinguishedName dn = createPolicyDN(identityPolicyId, logicalContext);
            SystemLog.getInstance().logDebug(this, "dn: " + dn.getAsString());

            // create the entry
            ldapDao = new LdapDao();
            // Writes every raw attribute of the policy, including the ones just added.
            ldapDao.insert(dn.getAsString(), identityPolicyAttrs.values());

            // The entity is built from the inserted attributes without reading the entry back.
            String name = identityPolicy.getAttribute("erpolicyitemname")
                .getString();
            // Requires "erpolicyitemname" to be set on the policy; otherwise getAttribute's result
            // is dereferenced here after the entry was already inserted.
            IdentityPolicy newInternalPolicy = new IdentityPolicy(dn, name, identityPolicyAttrs);
            returnValue = new IdentityPolicyEntity(newInternalPolicy);
        }
        catch (LDAPServerException se) {
            // LDAPServerException is caught before NamingException, so server faults become
            // ModelCommunicationException and other naming failures become ModelCreationException.
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (InvalidAttributesException iaEx) {
            SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
            throw new ModelCreationException(iaEx.getMessage()); // new instance will not be usable
        }
        catch (NamingException ne) {
            SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            throw new ModelCreationException(ne.getMessage()); // new instance will not be usable
        }
        finally {
            // A failure while closing is only logged, so it never hides the result or the original
            // exception.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (NamingException ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }

        // Exit trace runs only on normal return; exceptions skip it.
        if (IdentityPolicyFactoryEntryExit.ajc$if_780()) {
            IdentityPolicyFactoryEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$2$c29bdfb4(returnValue,
                createInContextJoinPoint);
        }
        return returnValue;
    }

    /**
     * Construct a DistinguishedName based on a naming context and a globalid.
     * 
     * @return the DN created.
     */
    private DistinguishedName createPolicyDN(AttributeValue globalId, CompoundDN logicalContext) {
        JoinPoint point = Factory.makeJP(createPolicyDNJoinPoint, this, this, globalId,
            logicalContext);
        IdentityPolicyFactoryEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$1$cd102c33(point);

        DistinguishedName dn;
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();

        // The context is built from the tenant DN, the first DN of the logicalContext
        // and, if there is more than one, its last DN.
        DistinguishedName orgDN = logicalContext.first();
        // The tenant is derived from the first DN of the context.
        DistinguishedName tenantDN = namer.getTenantDN(orgDN);
        CompoundDN adjustedLogicalContext = new CompoundDN(tenantDN);
        adjustedLogicalContext.append(orgDN);

        // Only the first and last DNs are kept: for a context of three DNs, the middle one is left
        // out; a context of one DN gives tenant plus that DN.
        if (logicalContext.size() > 1) {
            adjustedLogicalContext.append(logicalContext.last());
        }

        String objProfileCategory = "IdentityPolicy";

        dn = namer.createDN(globalId, adjustedLogicalContext, objProfileCategory);

        if (IdentityPolicyFactoryEntryExit.ajc$if_780()) {
            IdentityPolicyFactoryEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$2$c29bdfb4(dn,
                createPolicyDNJoinPoint);
        }
        return dn;
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so a checked exception passes through as is; the RuntimeException
        // return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
