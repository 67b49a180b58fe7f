/*
 * Creates service entries in the directory. The container overload drops the first DN of the
 * container's logical name context and hands the rest to the CompoundDN overload. That overload
 * checks its input, finds the service profile for the tenant and builds the attributes: global id,
 * object classes and parent. It then inserts the entry through LdapDao and wraps the result in a
 * ServiceEntity. Both overloads report entry and exit to ServiceFactoryEntryExit through the
 * static join point parts, so the static initializer must succeed before any create call. Exit is
 * logged only on normal return and only when the shared loggable flag is set.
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
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.util.AttributeMapper;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ServiceFactory {
    /**
     * Set by ServiceFactoryEntryExit.setTraceLogger during static initialization; every logEntry
     * call dereferences it, so it must be non-null before the first create.
     */
    public static PDLogger traceLogger;
    private static final JoinPoint.StaticPart createInContainerPart;
    private static final JoinPoint.StaticPart createInContextPart;

    // Join point descriptions handed to the entry/exit tracing aspect
    static {
        try {
            // Each static part records one create overload's signature, parameter names and
            // declared exceptions, so the tracer can print the declaring type and method name.
            Factory factory = new Factory("ServiceFactory.java", Class.forName("com.ibm.itim.dataservices.model.domain.ServiceFactory"));
            createInContainerPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.ServiceFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.Service:-logicalContext:service:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.ServiceEntity-"), 67);
            createInContextPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.ServiceFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.Service:-logicalContext:service:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.ServiceEntity-"), 100);
            // Must run here, before any create call, because logEntry reads
            // ServiceFactory.traceLogger without a null check.
            ServiceFactoryEntryExit.initTraceLogger();
        } catch (Throwable th) {
            // The original throwable escapes unchanged; a non-Error then fails class
            // initialization as an ExceptionInInitializerError.
            throw sneakyThrow(th);
        }
    }

    public ServiceEntity create(OrganizationalContainerEntity logicalContext, Service service) throws ModelCommunicationException, ModelCreationException {
        JoinPoint point = Factory.makeJP(createInContainerPart, this, this, logicalContext, service);
        ServiceFactoryEntryExit.aspectOf().logEntry(point);
        CompoundDN context = logicalContext.getLogicalNameContext();
        // The first DN of the container's logical context is removed before delegating, so the
        // remaining DNs are what the CompoundDN overload reads as organization and optional
        // parent.
        context.remove(0);
        ServiceEntity rv = create(context, service);
        if (ServiceFactoryEntryExit.isLoggableCheck900()) {
            ServiceFactoryEntryExit.aspectOf().logExit(rv, createInContainerPart);
        }
        return rv;
    }

    public ServiceEntity create(CompoundDN logicalContext, Service service) throws ModelCommunicationException, ModelCreationException {
        JoinPoint point = Factory.makeJP(createInContextPart, this, this, logicalContext, service);
        ServiceFactoryEntryExit.aspectOf().logEntry(point);
        ServiceEntity rv;
        // Entry has already been logged, but a rejected argument exits without an exit trace.
        if (logicalContext == null || logicalContext.getDNs().size() < 1) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }
        String objectType = service.getProfileName();
        if (objectType == null || objectType.length() == 0) {
            SystemLog.getInstance().logError(this, "Profile Name Not Found.");
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }
        // The debug line shows the DN list, then "$", then the profile name.
        SystemLog.getInstance().logDebug(this, new StringBuffer().append("[ServiceFactory.create()]Enter: ").append(logicalContext.getDNs().toString()).append("$").append(objectType).toString());
        LdapDao ldapDao = null;
        try {
            DistinguishedName orgDN = logicalContext.first();
            DistinguishedName parentDN = null;
            // Exactly two DNs means the second is the parent container; with one DN, or with more
            // than two, the organization itself is the parent. For example, [org, container] gives
            // parent = container, and [org] gives parent = org.
            if (logicalContext.getDNs().size() == 2) {
                parentDN = logicalContext.get(1);
            } else {
                parentDN = orgDN;
            }
            NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            DistinguishedName tenantDN = namer.getTenantDN(orgDN);
            // The GUID is drawn before the profile lookup, so a failed lookup still consumes an
            // id.
            long id = GUIDGenerator.gInstance().guid();
            ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, objectType);
            if (objProfile == null) {
                throw new ModelCreationException("PROFILE NOT FOUND");
            }
            String cat = objProfile.getCategory();
            // Only profiles whose category is exactly "Service" are accepted; any other category
            // aborts before anything is written.
            if (!cat.equals("Service")) {
                throw new ModelCreationException("UNKNOWN CATEGORY");
            }
            boolean isEnroleService = false;
            // The "ITIMService" profile keeps the service's raw attributes as given; every other
            // profile has its attributes translated through the profile's attribute map.
            if (objectType.equals("ITIMService")) {
                isEnroleService = true;
            }
            AttributeValues atValues = null;
            if (!isEnroleService) {
                AttributeMapper mapper = new AttributeMapper(service.getRawAttributes().values(), objProfile.getAttributeMap());
                Collection rawAttributes = mapper.getRawAttributes();
                atValues = new AttributeValues(rawAttributes);
            } else {
                atValues = service.getRawAttributes();
            }
            // The GUID becomes the erglobalid attribute, and the same AttributeValue is later used
            // as the naming attribute of the new DN.
            AttributeValue globalid = new AttributeValue("erglobalid", Long.toString(id));
            atValues.put(globalid);
            Collection classesForAdd = LDAPSchemaHelper.getClassForAdd(objProfile.getCustomClass(), cat, true);
            // ITIMService is matched case-sensitively above, but DSMLInfo is matched ignoring
            // case. Neither of them gets the erRemoteServiceItem object class.
            if (!isEnroleService && !objectType.equalsIgnoreCase("DSMLInfo")) {
                classesForAdd.add("erRemoteServiceItem");
            }
            atValues.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, classesForAdd));
            if (parentDN != null) {
                atValues.put(new AttributeValue("erparent", parentDN.getAsString()));
            }
            // The new entry is named under tenant DN followed by organization DN; the parent
            // container only appears as the erparent attribute.
            CompoundDN newContext = new CompoundDN(tenantDN);
            newContext.append(orgDN);
            DistinguishedName dn = namer.createDN(globalid, newContext, cat);
            ldapDao = new LdapDao();
            // The entry is written before the Service object is built, so any later failure leaves
            // the directory entry in place.
            ldapDao.insert(dn.toString(), atValues.values());
            String nameAttr = objProfile.getNameAttribute();
            AttributeValue value = service.getAttribute(nameAttr);
            // A profile name attribute missing from the input service gives an empty name rather
            // than null.
            String name = value == null ? "" : value.getString();
            String profileName = objProfile.getName();
            Service srv = new Service(dn, profileName, name, atValues, objProfile.getAttributeMap());
            rv = new ServiceEntity(objProfile, srv);
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        } catch (InvalidAttributesException iaEx) {
            SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
            throw new ModelCreationException(iaEx.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            throw new ModelCreationException(ne.getMessage());
        } finally {
            // A close failure is only logged as a warning, so it neither replaces the created
            // entity nor masks an exception already in flight.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (NamingException ex) {
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }
        }
        // The flag read here is whatever the latest logEntry call stored; in the container path
        // that is the nested call's entry.
        if (ServiceFactoryEntryExit.isLoggableCheck900()) {
            ServiceFactoryEntryExit.aspectOf().logExit(rv, createInContextPart);
        }
        return rv;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is rethrown as-is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
