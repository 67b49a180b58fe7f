package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Extension of the DirectoryObjectEntity class that also models containment relationships between
 * {@link com.ibm.itim.dataservices.model.domain.OrganizationalContainer}s.
 * 
 * <p>
 * OrganizationalContainerEntity supports both parent and sub-container containment relationships.
 * The class also provides a behavior for determining if an entity has any dependent
 * {@link com.ibm.itim.dataservices.model.DirectoryObjectEntity}s
 * 
 * @ibm-api
 */

public class OrganizationalContainerEntity
    extends DirectoryObjectEntity
{
	/** A string representing an invalid parent object class */
	private static final String PARENT_NOT_CONTAINER = "com.ibm.itim.dataservices.model.domain.PARENT_NOT_CONTAINER"; //$NON-NLS-1$

	/** Trace logger, set by the entry/exit tracing aspect. */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$__TRC;

	/**
	 * Static join point descriptors, one per traced method, built once in the static initializer
	 * and reused on every call so tracing does not rebuild signatures.
	 */
	private static final JoinPoint.StaticPart HAS_DEPENDENCIES_SJP;
	private static final JoinPoint.StaticPart GET_PARENT_CONTAINER_SJP;
	private static final JoinPoint.StaticPart GET_LOGICAL_NAME_CONTEXT_SJP;

	static
	{
	    try
	    {
	        // The Factory and the descriptors below must be created before the trace logger is
	        // set, and any failure here aborts class loading with the original exception.
	        Factory factory = new Factory("OrganizationalContainerEntity.java", //$NON-NLS-1$
	                Class.forName("com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity")); //$NON-NLS-1$
	        // The signature string encodes modifiers, name, declaring type, parameters, thrown
	        // exceptions and return type, and the trailing number is the source line recorded for
	        // the join point.
	        HAS_DEPENDENCIES_SJP = factory.makeSJP("method-execution", //$NON-NLS-1$
	                factory.makeMethodSig("1-hasDependencies-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:-boolean-"), //$NON-NLS-1$
	                71);
	        GET_PARENT_CONTAINER_SJP = factory.makeSJP("method-execution", //$NON-NLS-1$
	                factory.makeMethodSig("1-getParentContainer-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity-"), //$NON-NLS-1$
	                123);
	        GET_LOGICAL_NAME_CONTEXT_SJP = factory.makeSJP("method-execution", //$NON-NLS-1$
	                factory.makeMethodSig("1-getLogicalNameContext-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity----com.ibm.itim.dataservices.model.CompoundDN-"), //$NON-NLS-1$
	                144);
	        // Sets the static trace logger field on this class. Entry advice reads it through the
	        // get dispatch, so a method traced before this line runs would find it null.
	        OrganizationalContainerEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC();
	    }
	    catch (Throwable thrown)
	    {
	        // Rethrows the checked or unchecked cause unchanged; the throw statement only
	        // satisfies the compiler, since sneakyThrow never returns.
	        throw sneakyThrow(thrown);
	    }
	}

	/**
	 * Constructs a OrganizationalContainerEntity object.
	 * 
	 * @param oc an OrganizationalContainer object representing an organization
	 */

	public OrganizationalContainerEntity(OrganizationalContainer oc)
	{
	    super(oc);
	}

    /**
     * Constructs a OrganizationalContainerEntity object with the given profile.
     * 
     * @param profile an ObjectProfile object describing the entity data
     * @param container an OrganizationalContainer object representing an organization
     */
    public OrganizationalContainerEntity(ObjectProfile profile, OrganizationalContainer container)
    {
        super(profile, container);
    }

    /**
     * Determines if this organization container has any dependents. A DirectorySystemEntity is
     * always considered to have dependents; otherwise the organization subtree is searched for
     * entries whose parent is this entity. A search base that is not found is treated as having
     * no dependents.
     * 
     * @return true if this organization has any dependents
     */
	public boolean hasDependencies()
        throws ModelCommunicationException
    {
        // Entry tracing runs first, so an exception anywhere below still leaves the entry logged
        // but never logs an exit.
        JoinPoint jp = Factory.makeJP(HAS_DEPENDENCIES_SJP, this, this);
        OrganizationalContainerEntityEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$1$cd102c33(jp);

        // Defaults to true so a DirectorySystemEntity, which skips the search, always reports
        // dependents.
        boolean bool = true;

        if (!(this instanceof DirectorySystemEntity))
        {
            /* Search the organization subtree for entries whose parent
             * is this entity.
             */
            DistinguishedName dn = getDistinguishedName();
            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            // The search base is the whole organization containing this entity, not the entity
            // itself, because dependents are found through their erparent attribute and may sit
            // anywhere in that subtree.
            final DistinguishedName org = layout.getNamingAuthority().getOrganizationDN(dn);

            // Matches entries whose erparent value is this entity's DN string, so it relies on the
            // stored value having the same string form as dn.toString().
            String filter = FilterFactory.create("erparent", dn.toString()); //$NON-NLS-1$
            LdapDao ldapDao = null;
            try
            {
                ldapDao = new LdapDao();
                final SearchControls sc = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);
                // Any single match means dependents exist; bool stays true unless the result is
                // empty.
                if (ldapDao.search(org.toString(), filter, sc).isEmpty())
                {
                    bool = false;
                }
            }
            catch (NameNotFoundException namex)
            {
                // don't care
                bool = false;
            }
            catch (LDAPServerException se)
            {
                // Only the message is carried over; the server exception's cause and stack are not
                // kept. This catch must come before NamingException if LDAPServerException is its
                // subtype.
                throw new ModelCommunicationException(se.getMessage());
            }
            catch (NamingException e1)
            {
                // Any other naming failure is reported as a communication failure, so a caller can
                // tell a failed search from an empty result.
                throw new ModelCommunicationException(e1.getMessage());
            }
            finally
            {
                // Close failures are logged and swallowed so they cannot replace the result or an
                // exception already in flight.
                try
                {
                    if (ldapDao != null)
                        ldapDao.close();
                }
                catch (NamingException e)
                {
                    SystemLog.getInstance().logWarning(this, ("Exception: " + e.getMessage())); //$NON-NLS-1$
                }
            }
        }

        // Exit tracing uses the isLoggable flag set by the entry advice on this call, so entry and
        // exit are logged together or not at all.
        if (OrganizationalContainerEntityEntryExit.ajc$if_1151())
        {
            OrganizationalContainerEntityEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$3$8e3a0ceb(bool, HAS_DEPENDENCIES_SJP);
        }
        return bool;
    }

    /**
     * Gets the parent organization container.
     * 
     * @return the parent of the given OrganizationalContainerEntity object or null if this
     *         organization is the single root of the tree.
     * @throws ModelIntegrityException if the parent is not an organization container
     */
    public OrganizationalContainerEntity getParentContainer()
    throws ModelCommunicationException, ModelIntegrityException
    {
        JoinPoint jp = Factory.makeJP(GET_PARENT_CONTAINER_SJP, this, this);
        OrganizationalContainerEntityEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$1$cd102c33(jp);

        // A null parent means this is the tree root and null is returned with no check.
        DirectoryObjectEntity pm = getParent();
        OrganizationalContainerEntity org = null;

        if (pm != null)
        {
            // Any non-null parent that is not a container is treated as a broken model and not
            // just skipped.
            if (!(pm instanceof OrganizationalContainerEntity))
            {
                throw new ModelIntegrityException
                    (PARENT_NOT_CONTAINER);
            }
            org = ((OrganizationalContainerEntity) pm);
        }

        if (OrganizationalContainerEntityEntryExit.ajc$if_1150())
        {
            OrganizationalContainerEntityEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$2$c29bdfb4(org, GET_PARENT_CONTAINER_SJP);
        }
        return org;
    }

    /**
     * Returns the context corresponding to this organizational container for use in searching
     * for subordinate objects.
     * 
     * @return the CompoundDN at which searches within this organization should start
     */
    public CompoundDN getLogicalNameContext()
    {
        JoinPoint jp = Factory.makeJP(GET_LOGICAL_NAME_CONTEXT_SJP, this, this);
        OrganizationalContainerEntityEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$1$cd102c33(jp);

        CompoundDN cdn =
            SubContainerSearchContextFactory.create(getDistinguishedName());

        // Exit is traced with the CompoundDN passed as an Object through the generic exit advice.
        if (OrganizationalContainerEntityEntryExit.ajc$if_1150())
        {
            OrganizationalContainerEntityEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$2$c29bdfb4(cdn, GET_LOGICAL_NAME_CONTEXT_SJP);
        }
        return cdn;
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased at runtime, so checked exceptions escape without a
        // throws clause and are not wrapped.
        throw (T) thrown;
    }
}
