/*
 * Wraps an organization's directory object and adds two operations: building its logical name
 * context and removing it from the directory. getLogicalNameContext asks the DIT layout's naming
 * authority for the tenant DN above this entry's DN, then appends the entry's own DN after it.
 * remove copies the directory object to the recycle bin, deletes the entry by DN through an
 * LdapDao, and turns JNDI failures into the model's exception types. Both methods run entry and
 * exit tracing through singleton tracing aspects. The static block must set this class's trace
 * logger, because the aspects' before calls read it.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntityEntryExit;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.util.EntityHelper;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import javax.naming.ContextNotEmptyException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * An {@link OrganizationalContainerEntity} that represents an organization in
 * the directory.
 * 
 * @see OrganizationalContainerEntity
 * 
 */
public class OrganizationEntity extends OrganizationalContainerEntity
{
    /** for entry_exit tracing */
    static public PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$__TRC;

    /**
     * Static descriptions of the two traced method signatures, built once at class load. Each call
     * wraps one in a JoinPoint for the before calls, and the after-returning calls receive it
     * directly.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;

    /**
     * The join-point descriptions are built first, then the trace logger is installed. Any
     * Throwable is passed through rethrow unchanged, so class initialization fails instead of
     * leaving a null logger behind.
     */
    static
    {
        try
        {
            // The Factory is bound to this class itself, loaded by name, and the method signatures
            // below are described against it.
            Factory factory = new Factory("OrganizationEntity.java",
                    Class.forName("com.ibm.itim.dataservices.model.domain.OrganizationEntity"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getLogicalNameContext-com.ibm.itim.dataservices.model.domain.OrganizationEntity----com.ibm.itim.dataservices.model.CompoundDN-"),
                    60);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-remove-com.ibm.itim.dataservices.model.domain.OrganizationEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:com.ibm.itim.dataservices.model.ModelRemoveException:-void-"),
                    88);
            // Stores the trace logger in the public static field above via
            // OrganizationEntityEntryExit; the before calls in both methods read that field.
            OrganizationEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC();
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Constructs an Organization entity.
     * 
     * @param organization
     *            The existing Organization data object reference.
     */
    public OrganizationEntity(Organization organization)
    {
        super(organization);
    }

    /**
     * Constructs an Organization entity.
     * 
     * @param objectProfile
     *            The ObjectProfile reference.
     * @param organization
     *            The existing Organization data object reference.
     */
    public OrganizationEntity(ObjectProfile objectProfile,
            Organization organization)
    {
        super(objectProfile, organization);
    }

    /**
     * Gets the logical name context container.
     * 
     * @return the logical name context as compound DN reference.
     */
    public CompoundDN getLogicalNameContext()
    {
        // Builds a JoinPoint with this object as both this and target. Neither traced method takes
        // arguments, so no arguments are recorded.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        // The container aspect's before call runs first and the organization aspect's second; the
        // after-returning calls below run in reverse order, so the calls nest.
        OrganizationalContainerEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$1$cd102c33(point);
        OrganizationEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$1$cd102c33(point);

        // Tenant DN goes in first, then the entry's own DN. Example: if the entry's DN is D and
        // the naming authority returns T as its tenant DN, the result holds T followed by D.
        final CompoundDN logicalContext = new CompoundDN();
        final NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        final DistinguishedName dn = getDistinguishedName();
        logicalContext.append(namer.getTenantDN(dn));
        logicalContext.append(dn);

        // Exit is logged only if the guard is true; it returns the flag that the organization
        // aspect's before call just set from the logger level.
        if (OrganizationEntityEntryExit.ajc$if_940())
        {
            OrganizationEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$2$c29bdfb4(logicalContext,
                    ajc$tjp_0);
        }
        if (OrganizationalContainerEntityEntryExit.ajc$if_1150())
        {
            OrganizationalContainerEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$2$c29bdfb4(logicalContext,
                    ajc$tjp_0);
        }
        return logicalContext;
    }

    /**
     * Removes this Organization entity from the directory.
     * 
     * @throws <code>ModelCommunicationException</code>
     * @throws <code>ObjectNotFoundException</code>
     * @throws <code>ModelRemoveException</code>
     */
    public void remove() throws ModelCommunicationException,
            ObjectNotFoundException, ModelRemoveException
    {
        // remove is traced by three aspects, one more than getLogicalNameContext:
        // DirectoryObjectEntityEntryExit also runs before and after.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        OrganizationalContainerEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$1$cd102c33(point);
        OrganizationEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$1$cd102c33(point);
        DirectoryObjectEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$1$cd102c33(point);

        LdapDao dao = null;
        DirectoryObject doObj = getDirectoryObject();
        // The DN string is taken before anything is removed; the LDAP call below deletes by this
        // string.
        String dn = doObj.getDistinguishedName().getAsString();

        /* Copy the directory object to the Recycle Bin */
        EntityHelper.copyToRecycleBin(doObj);

        // The recycle-bin copy runs before this try, so an exception from it stops the removal,
        // skips the exception mapping below and opens no DAO.
        try
        {
            dao = new LdapDao();

            dao.removeAll(dn);

            // Pending changes are cleared only after removeAll succeeds; on failure the directory
            // object keeps its pending changes.
            doObj.clearChanges();
            doObj = null;
        }
        catch (NotContextException atEx)
        {
            // A NotContextException and a ContextNotEmptyException both become a
            // ModelRemoveException with the same REMOVE_ERROR key. These JNDI subclasses must be
            // caught before the NamingException catch below.
            throw new ModelRemoveException(
                    "com.ibm.itim.dataservices.REMOVE_ERROR", atEx);
        }
        catch (ContextNotEmptyException natEx)
        {
            throw new ModelRemoveException(
                    "com.ibm.itim.dataservices.REMOVE_ERROR", natEx);
        }
        catch (NameNotFoundException nef)
        {
            // An entry that is missing when removal runs is reported as ObjectNotFoundException
            // with the OBJECT_NOT_FOUND key.
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        }
        catch (LDAPServerException se)
        {
            throw new ModelCommunicationException(
                    "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE",
                    se);
        }
        catch (NamingException ne)
        {
            // Any other NamingException also becomes ObjectNotFoundException, but with the
            // JNDI_OPERATION_ERROR key, so callers can tell it from a missing entry.
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally
        {
            // dao stays null if its constructor failed, so close runs only on a created DAO. A
            // close failure is only logged as a warning, so it doesn't replace the removal's own
            // result or exception.
            try
            {
                if (dao != null)
                {
                    dao.close();
                }
            }
            catch (NamingException ex)
            {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }

        // Exit tracing runs only when remove completes normally. Each aspect logs only if its
        // guard flag, set during its before call, is true.
        if (DirectoryObjectEntityEntryExit.ajc$if_1459())
        {
            DirectoryObjectEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$11$96b80ff(ajc$tjp_1);
        }
        if (OrganizationEntityEntryExit.ajc$if_949())
        {
            OrganizationEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$11$96b80ff(ajc$tjp_1);
        }
        if (OrganizationalContainerEntityEntryExit.ajc$if_1159())
        {
            OrganizationalContainerEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$11$96b80ff(ajc$tjp_1);
        }
    }

    /** Rethrows any throwable unchanged, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Due to generic erasure, the cast to T does nothing when the code runs, so the original
        // object is thrown as is and a checked Throwable escapes without being declared. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
