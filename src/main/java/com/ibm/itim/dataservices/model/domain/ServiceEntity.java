/*
 * Wraps a service directory object as a model entity and resolves what it points to: its owner and
 * organization through named relationships, its prerequisite services from stored DN strings, and
 * its hosted services through directory searches scoped by the DIT layout. Setters change an
 * attribute on the wrapped DirectoryObject and then call update() to write the change back. Lookup
 * failures are logged and rethrown as model exceptions that carry a token array naming the
 * relationship and this entity's DN. The static create factories choose HostedServiceEntity
 * whenever the wrapped service is a HostedService, so callers should use them instead of the
 * package-private constructors.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class ServiceEntity extends DirectoryObjectEntity
{
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$__TRC;
    private static PDLogger trace;

    /**
     * Runs once when the class loads, before any instance exists: it registers a ServiceProfile
     * built from fixed names, a hook map sending "erpassword" to itself, and properties with LOCAL
     * set to TRUE, then assigns the trace logger that every error path below relies on.
     */
    static
    {
        {
            Map interfaceHooks = new Hashtable();
            interfaceHooks.put("erpassword", "erpassword");
            Properties props = new Properties();
            props.put(ServiceProfile.LOCAL, ServiceProfile.TRUE);
            ProfileLocator.registerProfile(new ServiceProfile(null, "ITIMService", 
                "erITIMService", "erservicename", interfaceHooks, "erservicename", "erSystemUser",
                SystemUser.PROFILE_NAME, null, props, null, null));
            trace =
                    JLogUtil.getTraceLogger(ServiceEntity.class);
        }
    }

    ServiceEntity(ObjectProfile o, DirectoryObject dob)
    {
        super(o, dob);
    }

    ServiceEntity(DirectoryObject dob)
    {
        super(dob);
    }

    /**
     * Dispatches on the runtime type of svc, so a HostedService always yields a
     * HostedServiceEntity and any other Service yields a plain ServiceEntity.
     */
    public static ServiceEntity create(Service svc)
    {
        return svc instanceof HostedService ? new HostedServiceEntity((HostedService)svc) : new ServiceEntity(svc);
    }

    public static ServiceEntity create(ObjectProfile prof, Service svc)
    {
        // The profile argument is only used for non-hosted services; a HostedService gets a
        // HostedServiceEntity built without it.
        return svc instanceof HostedService ? new HostedServiceEntity((HostedService)svc) : new ServiceEntity(prof, svc);
    }

    public PersonEntity getOwner() throws ModelCommunicationException, ModelIntegrityException
    {
        String thisMethod = "getOwner()";
        // The tokens are built before the lookup so both catch blocks can report which
        // relationship failed and on which entity.
        Object tokens[] =
            {
                "owner", this.getDistinguishedName().toString()
            };
        try
        {
            // get the relationship descriptor
            Relationship relationship = getRelationship("owner");

            // evaluate the relationship to retrieve the attribute value
            Collection c = relationship.evaluate();

            // first result
            Iterator it = c.iterator();
            PersonEntity ent = null;
            // Only the first evaluated result is returned; an empty result gives null rather than
            // an exception, unlike getOrganization.
            if (it.hasNext())
                ent = (PersonEntity)it.next();

            return ent;
        }
        catch (ObjectNotFoundException ie)
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ie);

            // A missing object is logged to the system log as well as traced, then surfaced as an
            // integrity error; an InstantiationException below is only traced.
            SystemLog.getInstance().logError(this, thisMethod, ie.getMessageId());

            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
        catch (InstantiationException ie)
        {
            // the related entity could not be created
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ie);
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
    }

    public void setOwner(PersonEntity person) throws ModelCommunicationException, ObjectNotFoundException
    {
        // A null person fails here with a NullPointerException before anything is changed.
        DistinguishedName dn = person.getDistinguishedName();
        // The owner is stored as the person's DN string, the form a relationship evaluation in
        // getOwner can resolve back to an entity.
        AttributeValue av = new AttributeValue("owner", dn.getAsString());
        DirectoryObject dob = this.getDirectoryObject();
        dob.setAttribute(av);
        // Without update() the change would stay only on the in-memory directory object.
        update();
    }

    public Collection getPrerequisites() throws ModelCommunicationException, ModelIntegrityException
    {
        String thisMethod = "getPrerequisites";
        Object tokens[] =
            {
                "Service Prerequisite(s)", this.getDistinguishedName().toString()
            };

        AttributeValue attr = getDirectoryObject().getAttribute(Service.SERVICE_ATTR_PREREQUISITE);

        Vector retCol = new Vector();

        // A missing attribute or one without values yields an empty Vector, never null.
        if (attr != null && attr.getValues() != null)
        {
            Iterator e = attr.getValues().iterator();
            ServiceSearch search = new ServiceSearch();
            try
            {
                while (e.hasNext())
                { // lookup each of the values
                    // Each stored value is treated as a DN string and looked up one by one; if any
                    // single DN cannot be found the whole call fails and the services already
                    // collected are discarded.
                    retCol.add(search.lookup(new DistinguishedName((String)e.next())));
                }
            }
            catch (ObjectNotFoundException ie)
            {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ie);
                SystemLog.getInstance().logError(this, thisMethod, ie.getMessageId());
                throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
            }
        }
        return retCol;
    }

    public void setPrerequisites(Collection services) throws ModelCommunicationException, ObjectNotFoundException
    {
        // Requires the wrapped object to be a Service, else a ClassCastException is thrown.
        Service svc = (Service)getDirectoryObject();
        // A null or empty collection removes the attribute outright instead of storing an empty
        // value list.
        if (services != null && services.size() > 0)
        {
            Iterator e = services.iterator();
            Vector v = new Vector();
            while (e.hasNext())
            {
                // Every element must be a ServiceEntity; only its DN string is stored, for example
                // two services give a two-value attribute.
                v.add(((ServiceEntity)e.next()).getDistinguishedName().getAsString());
            }

            AttributeValue attr = new AttributeValue(Service.SERVICE_ATTR_PREREQUISITE, v);
            svc.setAttribute(attr);
        }
        else
        {
            svc.removeAttribute(Service.SERVICE_ATTR_PREREQUISITE);
        }
        update();
    }

    public AccountTable getAccountTable()
    {
        // A new AccountTable bound to this entity is built on every call.
        return new AccountTable(this);
    }

    /**
     * Removes this service's hosted services
     * 
     * @exception ModelCommunicationException
     *                Thrown if communication to the directory server fails.
     * @exception ModelRemoveException
     * 
     * 
     */
    public void removeHostedServices() throws ModelCommunicationException, ModelRemoveException
    {
        try
        {
            DistinguishedName serviceDN = this.getDistinguishedName();
            // Matches objects whose erservice attribute equals this service's DN, which is how
            // hosted services refer to the service they belong to.
            String filter = FilterFactory.create("erservice", serviceDN.toString());

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(serviceDN);
            String cat = "Service";
            // The search context holds only the tenant, so hosted services in every organization
            // of the tenant are found and removed; hasHostedService adds the organization and so
            // searches a narrower scope.
            CompoundDN searchContext = new CompoundDN(tenantDN);

            DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);

            DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
            SearchParameters params = new SearchParameters();

            java.util.Collection col = dirSearch.search(searchBase, filter, params);
            Iterator it = col.iterator();

            // Removals happen one at a time, so a failure partway through leaves the earlier
            // hosted services already removed.
            while (it.hasNext() == true)
            {
                // remove each hosted service found
                DirectoryObjectEntity doEntity = (DirectoryObjectEntity)it.next();
                doEntity.remove();
            }
        }
        catch (ObjectNotFoundException ne)
        {
            SystemLog.getInstance().logError(this, "removeHostedServices()", ne.getMessageId());
            // The not-found error keeps its message id and tokens but is rethrown as a removal
            // failure.
            throw new ModelRemoveException(ne.getMessageId(), ne.getTokens(), null);
        }
    }

    /**
     * This function checks if the service contains any hosted services.
     * 
     * @return Returns true if this service contains hosted services that fall under the same organization,
     *                and otherwise returns false
     * @exception ModelCommunicationException
     *                Thrown if communication to the directory server fails.
     * 
     */
    public boolean hasHostedService() throws ModelCommunicationException
    {
        try
        {
            DistinguishedName serviceDN = this.getDistinguishedName();
            String filter = FilterFactory.create("erservice", serviceDN.toString());
            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(serviceDN);
            DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(serviceDN);

            String cat = "Service";
            CompoundDN searchContext = new CompoundDN(tenantDN);
            // Appending the organization DN restricts the search to the "Service" category under
            // this service's own organization.
            searchContext.append(orgDN);

            DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);

            DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
            // Only objectclass is requested because the method needs just whether any entry
            // matched, not its contents.
            java.util.Collection rtnAttrs = new java.util.Vector(2);
            rtnAttrs.add("objectclass");
            SearchParameters params = new SearchParameters();
            params.setAttributes(rtnAttrs);

            java.util.Collection col = dirSearch.search(searchBase, filter, params);
            // set the value to be returned
            if (col.isEmpty() == true)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (ObjectNotFoundException ne)
        {
            SystemLog.getInstance().logError(this, "hasHostedService()", ne.getMessageId());

            // A missing search base is treated as a directory tree configuration fault and escapes
            // as an unchecked exception, since the method declares only
            // ModelCommunicationException.
            throw new java.lang.RuntimeException("Internal directory tree configuration error.");
        }
    }

    public OrganizationEntity getOrganization() throws ModelCommunicationException, ModelIntegrityException
    {
        String thisMethod = "getOrganization()";
        Object tokens[] =
            {
                "organization", this.getDistinguishedName().toString()
            };
        try
        {
            // get the relationship descriptor
            Relationship relationship = getRelationship("organization");

            // evaluate the relationship to retrieve the attribute value
            Collection c = relationship.evaluate();

            // first result
            Iterator it = c.iterator();
            OrganizationEntity ent = null;
            // Unlike getOwner, an empty relationship result is an error here, because every
            // service is expected to belong to an organization.
            if (it.hasNext())
                ent = (OrganizationEntity)it.next();
            else
                throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);

            return ent;
        }
        catch (ObjectNotFoundException ie)
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ie);

            SystemLog.getInstance().logError(this, thisMethod, ie.getMessageId());

            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
        catch (InstantiationException ie)
        {
            // the related entity could not be created
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ie);
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
    }

    public ServiceProfile getConcreteServiceProfile() throws ModelCommunicationException, ObjectNotFoundException
    {
        String thisMethod = "getConcreteServiceProfile()";
        Object tokens[] =
            {
                ""
            };

        ServiceProfile profile = null;

        // A hosted service names its concrete profile in an attribute, and that name is resolved
        // within the tenant holding the service; any other service uses its own profile.
        if (this instanceof HostedServiceEntity)
        {
            AttributeValue value = getDirectoryObject().getAttribute(HostedService.HOSTED_ATTR_SERVICE_PROFILE);
            if (value != null)
            {
                String profileName = value.getString();

                DITLayout layout = DITLayoutManager.getInstance().getLayout();
                NamingAuthority namer = layout.getNamingAuthority();
                DistinguishedName tenantDN = namer.getTenantDN(this.getDistinguishedName());
                profile = (ServiceProfile)ProfileLocator.getProfileByName(tenantDN, profileName);
            }
            else
            {
                trace.message(Level.DEBUG_MIN, this, thisMethod, "Concrete Service Profile Not Found");
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", tokens, null);
            }
        }
        else
        {
            profile = (ServiceProfile)this.getProfile();
        }

        // A profile name that does not resolve and a null own profile both end in the same
        // ObjectNotFoundException, so callers never receive null.
        if (profile != null)
        {
            return profile;
        }
        else
        {
            trace.message(Level.DEBUG_MIN, this, thisMethod, "Concrete Service Profile Not Found");
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", tokens, null);
        }
    }
}
