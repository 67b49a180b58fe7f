/*
 * Creates role entries in the directory and returns them as RoleEntity objects, with entry and
 * exit tracing around each create call. The container overload drops the first DN of the
 * container's logical name context and delegates to the CompoundDN overload. That overload copies
 * the role's attributes, then adds a generated erglobalid, an erparent DN and the object classes.
 * It builds a tenant/organization compound name, gets a DN from the naming authority, and inserts
 * the entry through an LdapDao. Directory errors are logged and rethrown as model exceptions, and
 * the DAO is closed in every case. The static block builds the trace join-point descriptions and
 * installs the trace logger.
 */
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
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoleFactory {
    
    /**
     * Trace logger for this class, installed by the static block through RoleFactoryEntryExit's
     * field-init method.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$__TRC;

    /**
     * Delegates to the CompoundDN overload with the first DN removed. For example, a context [A,
     * B, C] becomes [B, C], so B is used as the organization and C as the parent.
     */
    public RoleEntity create(OrganizationalContainerEntity logicalContext, Role role) throws com.ibm.itim.dataservices.model.ModelCommunicationException, com.ibm.itim.dataservices.model.ModelCreationException {
    	JoinPoint thisJoinPoint_ = Factory.makeJP(ajc$tjp_0, this, this, logicalContext, role);
    	RoleFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$1$cd102c33(thisJoinPoint_);
        CompoundDN context = logicalContext.getLogicalNameContext();
        // This removes the element from the CompoundDN object returned by getLogicalNameContext.
        context.remove(0);
        RoleEntity tempVar = this.create(context, role);
        RoleEntity ajc$ret_0 = tempVar;
        // The exit trace is written only when the guard flag is true; if create throws, no exit
        // record is written at all.
        if (RoleFactoryEntryExit.ajc$if_1090()) {
            RoleFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$2$c29bdfb4(ajc$ret_0, ajc$tjp_0);
        }
        return ajc$ret_0;
    }

    /**
     * Static join-point descriptions built in the static block: index 0 describes the container
     * overload and index 1 the CompoundDN overload.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;

    /**
     * Creates a role entry under the given logical context and returns the new role entity.
     * The parent of the role is the last DN of the context, or the first one if there is no last.
     */
    public RoleEntity create(CompoundDN logicalContext, Role role) throws com.ibm.itim.dataservices.model.ModelCommunicationException, com.ibm.itim.dataservices.model.ModelCreationException {
        JoinPoint thisJoinPoint_ = Factory.makeJP(ajc$tjp_1, this, this, logicalContext, role);
        RoleFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$1$cd102c33(thisJoinPoint_);       
        // Stays null unless the insert succeeds; on any caught error an exception is thrown
        // instead, so null is never returned.
        RoleEntity ajc$ret_1 = null;
        LdapDao dao = null;
        try {
            // The entry starts from all of the role's raw attribute values; the generated
            // attributes below are added on top of them.
            AttributeValues atVals = new AttributeValues(role.getRawAttributes().values());
            // Create GUID attribute
            long uniqueID = GUIDGenerator.gInstance().guid();
            // The GUID is stored as a decimal string, for example 4711 becomes "4711"; the same
            // value names the entry through createDN below.
            AttributeValue guid = new AttributeValue("erglobalid", Long.toString(uniqueID));
            atVals.put(guid);
            String parentDN;
            try {
                // If first() also finds no DN, its NoSuchElementException is not among the
                // exceptions caught below and propagates to the caller.
                parentDN = logicalContext.last().getAsString();
            } catch (java.util.NoSuchElementException nsee) {
                parentDN = logicalContext.first().getAsString();
            }
            atVals.put(new AttributeValue("erparent", parentDN)); //$NON-NLS-1$
            Collection objectClasses = LDAPSchemaHelper.getClassForAdd("erRole", "Role", true);
            atVals.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, objectClasses));
            //name
            String rlname = role.getAttribute(Role.ROLE_ATTR_NAME).getValueString();
            
           // Build the logical context: tenant, organization and, if present, the parent container
          
            NamingAuthority namingAuth = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            // The first DN is treated as the organization, and the tenant is looked up from it.
            DistinguishedName orgDN = logicalContext.first();
            DistinguishedName tenantDN = namingAuth.getTenantDN(orgDN);
            CompoundDN tenantCompound = new CompoundDN(tenantDN);
            tenantCompound.append(orgDN);
            // The parent container is added only when the context holds exactly two DNs. One DN
            // gives tenant/org. Two DNs [org, c] give tenant/org/c. Three or more DNs add nothing
            // past the organization.
            if (logicalContext.getDNs().size() == 2){
                tenantCompound.append(logicalContext.last());
            }
            // Create the role entry
            String cat = "Role";
            // The naming authority builds the entry's DN from the GUID attribute, the compound
            // context and the "Role" category.
            DistinguishedName roleDN = namingAuth.createDN(guid, tenantCompound, cat);
            dao = new LdapDao();
            // The insert sends every collected value: the role's own attributes plus the GUID,
            // erparent and object class.
            dao.insert(roleDN.getAsString(),atVals.values());
            // The returned entity is built from the attributes held in memory, not read back from
            // the directory.
            ajc$ret_1 = new RoleEntity(new Role(roleDN, rlname, atVals));
        } catch (LDAPServerException lse) {
            SystemLog.getInstance().logError(this, lse.getMessage(), lse);
            throw new ModelCommunicationException(lse.getMessage());
        } catch (InvalidAttributesException iaEx) {
            SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
            throw new ModelCreationException(iaEx.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            throw new ModelCreationException(ne.getMessage());
        } finally {
            try {
                // dao is still null if a failure happened before it was constructed, so close is
                // skipped then.
                if (dao != null) {
                    dao.close();
                }
            } catch (NamingException ex) {
                // close failures are ignored
            }
        }
        // Same guarded exit trace as the other overload, passing this method's static part.
        if (RoleFactoryEntryExit.ajc$if_1090()) {
            RoleFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$2$c29bdfb4(ajc$ret_1, ajc$tjp_1);
        }
        return ajc$ret_1;
    }

    static {
        try {
            // The factory records the source file name and this class; both makeSJP calls below
            // use it.
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("RoleFactory.java", Class.forName("com.ibm.itim.dataservices.model.domain.RoleFactory")); //$NON-NLS-1$ //$NON-NLS-2$
            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.RoleFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.Role:-logicalContext:role:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.RoleEntity-"), 60); //$NON-NLS-1$ //$NON-NLS-2$
            ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.RoleFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.Role:-logicalContext:role:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.RoleEntity-"), 93); //$NON-NLS-1$ //$NON-NLS-2$
            // Installs this class's trace logger before any create call can run its advice.
            com.ibm.itim.dataservices.model.domain.RoleFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC();
        } catch (java.lang.Throwable ajc$initFailureCause) {
            // The throwable is rethrown unchanged; leaving a static initializer this way fails
            // class initialisation, and the JVM wraps non-Error throwables in
            // ExceptionInInitializerError.
            throw sneakyThrow(ajc$initFailureCause);
        }
    }

    // Rethrows the given throwable unchanged, without wrapping checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time; the RuntimeException return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
