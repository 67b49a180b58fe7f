/*
 * Wraps a HostedService directory object as a ServiceEntity and resolves the profile and concrete
 * service it refers to. Class loading builds static join-point descriptors for both lookup
 * methods, initializes the trace logger and registers a "HostedService" service profile with
 * ProfileLocator. Both lookups resolve names against the tenant of the entity's distinguished
 * name. Each lookup always calls the entry advice, but calls the exit advice only when its guard
 * is true. A lookup that throws skips exit tracing.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.log.PDLogger;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Entity for the HostedService directory object.
 */
public class HostedServiceEntity extends ServiceEntity {
	/**
	 * Holds the trace logger that HostedServiceEntityEntryExit manages for this class; it is set
	 * when the static block calls that aspect's init method.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$__TRC;
	/**
	 * Static description of getHostedServiceProfile, built once and reused for every call's join
	 * point and exit trace.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	/**
	 * Static description of getConcreteService, used the same way.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_1;

	static {
		// join points traced by HostedServiceEntityEntryExit
		Factory factory = new Factory("HostedServiceEntity.java", HostedServiceEntity.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getHostedServiceProfile-com.ibm.itim.dataservices.model.domain.HostedServiceEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.ServiceProfile-"),
				80);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-getConcreteService-com.ibm.itim.dataservices.model.domain.HostedServiceEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.domain.ServiceEntity-"),
				108);
		// Sets up the trace logger field before registration, so later tracing can read it.
		HostedServiceEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC();
		// register service profile.
      ProfileLocator.registerProfile(new ServiceProfile("HostedService", "erHostedService", "erservicename", new HashMap(),
            "erservicename", "", ""));
	}

	/**
	 * The directory object's own DN gives the tenant and its profile name picks the profile, so a
	 * profile that is unregistered for that tenant reaches the superclass as whatever
	 * getProfileByName returns for it.
	 */
	public HostedServiceEntity(HostedService dir) {
		super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance().getLayout().getNamingAuthority().getTenantDN(
            dir.getDistinguishedName()), dir.getProfileName()), dir);
	}

	/**
	 * Gets the concrete service profile associated with this hosted service instance.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	public ServiceProfile getHostedServiceProfile() throws ModelCommunicationException, ObjectNotFoundException {
		// Pairs the static descriptor with this instance as both the executing object and the
		// target for the entry trace.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
		HostedServiceEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$1$cd102c33(point);
		// The profile name is stored as a directory attribute on the hosted service, and a missing
		// attribute is reported as ObjectNotFoundException.
		AttributeValue attr = getDirectoryObject().getAttribute(HostedService.HOSTED_ATTR_SERVICE_PROFILE);

		if (attr == null) {
			throw new ObjectNotFoundException("PROFILE NAME ATTRIBUTE NOT FOUND");
		}

		String profileName = attr.getString();

		NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		// Profiles are looked up per tenant, so the same name can resolve differently for entities
		// under different tenants.
		DistinguishedName tenantDN = namer.getTenantDN(getDistinguishedName());
		ServiceProfile profile = (ServiceProfile) ProfileLocator.getProfileByName(tenantDN, profileName);

		// A name with no matching profile in the tenant is also reported as
		// ObjectNotFoundException, with a different message from the missing-attribute case.
		if (profile == null) {
			throw new ObjectNotFoundException("PROFILE NOT FOUND");
		}

		// Exit tracing runs only when the guard returns true, and it is reached only on the
		// successful return path.
		if (HostedServiceEntityEntryExit.ajc$if_1140()) {
			HostedServiceEntityEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$2$c29bdfb4(profile,
					ajc$tjp_0);
		}
		return profile;
	}

	/**
	 * Gets the concrete service entity associated with this hosted service instance.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	public ServiceEntity getConcreteService() throws ModelCommunicationException, ObjectNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		HostedServiceEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$1$cd102c33(point);
		ServiceSearch objSearch = new ServiceSearch();
		// The cast assumes the directory object given at construction is a HostedService; the
		// constructor's parameter type makes that so.
		HostedService hostService = (HostedService) getDirectoryObject();
		DistinguishedName hostDN = hostService.getHostDN();
		DistinguishedName srvDN = hostService.getDistinguishedName();

		// A hosted service without a host DN has no concrete service; the message includes this
		// entry's DN so the failing entry can be identified.
		if (hostDN == null) {
			throw new ObjectNotFoundException("CONCRETE SERVICE DOES NOT EXIST FOR HOSTED SERVICE ["+srvDN.toString()+ "]");
		}
		// Whatever the lookup returns is traced and returned without a null check.
		ServiceEntity entity = objSearch.lookup(hostDN);
		if (HostedServiceEntityEntryExit.ajc$if_1140()) {
			HostedServiceEntityEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$2$c29bdfb4(entity,
					ajc$tjp_1);
		}
		return entity;
	}

}
