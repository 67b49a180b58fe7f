/*
 * Creates hosted service entries in the LDAP directory and returns them wrapped as
 * HostedServiceEntity objects. The overload taking an organizational container drops the first DN
 * of the container's logical name context and hands the rest to the CompoundDN overload. That
 * overload builds the tenant and organization context and fills in the global id, object class,
 * parent and service profile attributes. It then derives the entry's DN from the naming authority,
 * inserts it through LdapDao and closes the DAO afterwards. Both overloads report entry to
 * HostedServiceFactoryEntryExit and report the result only when its ajc$if_860 check allows;
 * directory and naming failures surface as ModelCommunicationException or ModelCreationException.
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
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class HostedServiceFactory
{
    
    
   /**
    * One logger field shared by every instance. The static initializer calls
    * HostedServiceFactoryEntryExit's init method last, after both join points are built.
    */
   public static  PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$__TRC;
    
     /**
      * Static descriptors of the two create overloads, built once when the class loads and reused
      * for every call. The exit report receives these rather than the per-call join point.
      */
     private static final org.aspectj.lang.JoinPoint.StaticPart ajc$createOrganizationalContainerJoinPoint;
private static final org.aspectj.lang.JoinPoint.StaticPart ajc$createCompoundDnJoinPoint;

    static
    {
        try
        {
            // The Factory is bound to this class by name. The signature strings it parses give
            // each overload's parameter types, parameter names, declared exceptions and return
            // type.
            Factory factory = new Factory("HostedServiceFactory.java",
                    Class.forName("com.ibm.itim.dataservices.model.domain.HostedServiceFactory"));
            ajc$createOrganizationalContainerJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.HostedServiceFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.HostedService:-logicalContext:service:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.HostedServiceEntity-"),
                    68);
            ajc$createCompoundDnJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.HostedServiceFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.HostedService:-logicalContext:service:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.HostedServiceEntity-"),
                    103);
            HostedServiceFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC();
        }
        catch (Throwable undeclared)
        {
            // Static initializers cannot declare checked exceptions, so rethrow passes the
            // throwable on unchanged, and the JVM then reports any non-Error as
            // ExceptionInInitializerError. The throw keyword tells the compiler the block ends
            // here, which the final join point fields need.
            throw rethrow(undeclared);
        }
    }
   
    public HostedServiceEntity create(
            OrganizationalContainerEntity logicalContext, HostedService service)
            throws ModelCommunicationException, ModelCreationException
    {
    	
    	
    	// The join point carries this as both this and target, plus the two arguments, so the
    	// entry trace can show them.
    	JoinPoint ajc$tjp_0 = Factory.makeJP(ajc$createOrganizationalContainerJoinPoint  , this, this, logicalContext, service);
       
        
        
        HostedServiceFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$1$cd102c33(ajc$tjp_0);

        
        CompoundDN context = logicalContext.getLogicalNameContext();

        // Example: a context of [A, B, C] becomes [B, C], so B is treated as the organization DN
        // by the overload called next.
        context.remove(0); // drop the first DN of the context

   
        HostedServiceEntity entity = create(context, service);
        // No exit trace is made if the nested create throws. The nested call also makes its own
        // entry and exit traces.
        if (HostedServiceFactoryEntryExit.ajc$if_860())
        {
            HostedServiceFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$2$c29bdfb4(entity, ajc$createOrganizationalContainerJoinPoint);
        }
        return entity;
       
    }

    /**
     * Requires at least one DN. The first is the organization, and the second is the parent
     * container, but only when exactly two are given.
     */
    public HostedServiceEntity create(
            com.ibm.itim.dataservices.model.CompoundDN logicalContext,
            HostedService service) throws ModelCommunicationException,
            ModelCreationException
    {
       JoinPoint ajc$tjp_0 =  Factory.makeJP(ajc$createCompoundDnJoinPoint  , this, this, logicalContext, service);
       
       // Entry is traced before the argument check, so an invalid context still shows an entry
       // with no exit.
       HostedServiceFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$1$cd102c33(ajc$tjp_0);
    	
        // An empty context fails here, before any directory work.
        if (logicalContext.getDNs().size() < 1)
        {
            throw new IllegalArgumentException(
                    "com.ibm.itim.dataservices.INVALID_ARG");
        }
        
        SystemLog.getInstance().logDebug(this, 
        		"[HostedServiceFactory.create()]Enter: " + logicalContext.getDNs().toString());

        // Stays null until just before the insert, so the finally block closes a DAO only when one
        // was opened; earlier failures need no close.
        LdapDao ldapDao = null;
        HostedServiceEntity entity;
        
        try
        {
        DistinguishedName orgDN = logicalContext.first();

        /* Build the logical context below the organization */
        DistinguishedName parentDN = null;
        // Replaced by the looked-up service's profile name before the entity is built; an
        // ObjectNotFoundException ends the call before then.
        String hostProfileName = ""; // hosted service profile name
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout()
                .getNamingAuthority();

        DistinguishedName tenantDN = namer.getTenantDN(orgDN);

        // The new context starts with the tenant DN for the organization, followed by the
        // organization itself.
        CompoundDN newContext = new CompoundDN(tenantDN);

        newContext.append(orgDN);

        int size = logicalContext.getDNs().size();

        // Example: [org, ou] gives newContext [tenant, org, ou] with ou as parent, and [org] gives
        // [tenant, org] with org as parent. Three or more DNs also take the else branch, so every
        // DN after the first is ignored.
        if (size == 2)
        {
            // add parent DN
            parentDN = logicalContext.get(1);
            newContext.append(logicalContext.get(1));
        }
        else
        {
            parentDN = orgDN;
        }

        // The generated id goes into erglobalid and, through globalid, into the DN built by the
        // naming authority.
        long id = GUIDGenerator.gInstance().guid();

        /* Create the attributes */
        AttributeValues atValues = service.getRawAttributes();

        AttributeValue globalid = new AttributeValue(
                "erglobalid", Long.toString(id));

        atValues.put(globalid);

        // The object classes come from the schema helper for erServiceItem, with erHostedService
        // added to that collection.
        Collection classesForAdd = LDAPSchemaHelper.getClassForAdd(
                "erServiceItem", true);
        classesForAdd.add("erHostedService");
        AttributeValue objClassAttr = new AttributeValue(
                LdapDao.ATTRDEF_OBJCLASS, classesForAdd);
        atValues.put(objClassAttr);

        AttributeValue value;

        // The parent is stored under erparent in its string form.
        if (parentDN != null)
        {
            value = new AttributeValue(
                    "erparent", parentDN
                            .getAsString());
            atValues.put(value);
        }

        // erservice must hold the DN of the concrete service; without it, creation fails before
        // any lookup or insert.
        value = atValues.get("erservice");

        if (value == null)
        {
            throw new ModelCreationException("MISSING CONCRETE SERVICE DN");
        }
        final String dnHostedService = value.getString();
        /* find the profile related with the Service entity */
        try
        {
            ServiceSearch srvSearch = new ServiceSearch();
            // The lookup of the concrete service supplies the profile name stored under
            // HOSTED_ATTR_SERVICE_PROFILE.
            ServiceEntity hostedService = srvSearch
                    .lookup(new DistinguishedName(dnHostedService));

            hostProfileName = hostedService.getProfile().getName();

            AttributeValue av = new AttributeValue(
                    HostedService.HOSTED_ATTR_SERVICE_PROFILE, hostProfileName);
            atValues.put(av);

        }
        catch (ObjectNotFoundException e1)
        {
           
            // A missing concrete service becomes a ModelCreationException carrying only the
            // original message.
            throw  new ModelCreationException(e1.getMessage());
        }

        String cat = "Service";
       
       // The category "Service", the global id and the new context together decide the entry's DN.
       DistinguishedName dn = namer.createDN(globalid, newContext, cat);
          
            ldapDao = new LdapDao();
            // Writes every collected attribute value; errors are translated by the catch blocks
            // below.
            ldapDao.insert(dn.toString(), atValues.values());
            
            
           
            // erservicename is optional; the entity gets an empty name when it is absent.
            value = atValues.get("erservicename");
            String name = "";
            if (value != null)
            {
                name = value.getString();
            }
            // Built from the same DN and attribute values that were written, so it matches the
            // inserted entry without reading it back.
            HostedService hostedService = new HostedService(dn,hostProfileName,name,atValues,
					null);
			HostedServiceEntity hse= new HostedServiceEntity(
                hostedService);
           entity = hse;
            
            
        }
        catch (LDAPServerException ldapEx)
        {
            // Directory server errors become ModelCommunicationException and are not logged here,
            // unlike the two cases below.
            throw new ModelCommunicationException(ldapEx.getMessage());

        }
        catch (InvalidAttributesException iaEx)
        {

            // InvalidAttributesException extends NamingException, so this catch must come before
            // the NamingException one to be reachable.
            SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);

            throw  new ModelCreationException(iaEx.getMessage());
        }
        catch (NamingException ne)
        {
            SystemLog.getInstance().logError(this, ne.getMessage(), ne);
           
            throw  new ModelCreationException(ne.getMessage());

        }
        finally
        {
            // A failure to close is only logged as a warning, so it neither hides an exception
            // already thrown nor discards a created entity.
            try
            {
                if (ldapDao != null)
                {
                    ldapDao.close();
                }
            }
            catch (NamingException ex)
            {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
               
            }

        }

        // Reached only on normal return, so a failed creation gets no exit trace.
        if (HostedServiceFactoryEntryExit.ajc$if_860())
        {
            HostedServiceFactoryEntryExit.aspectOf().
            ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$2$c29bdfb4(entity,  ajc$createCompoundDnJoinPoint);
        }
        return entity;
        
    }

    // rethrows a checked throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the throwable leaves as it is, while callers
        // see a RuntimeException return type. No value is ever returned.
        throw (T) thrown;
    }

}
