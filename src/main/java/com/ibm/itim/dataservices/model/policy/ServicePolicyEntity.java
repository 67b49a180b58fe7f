/*
 * Decides whether a service policy's targets cover a given service, or refer to a given service
 * profile name. Each check first builds an AspectJ JoinPoint and calls the before method on the
 * ServicePolicyEntityEntryExit singleton. That call refreshes the shared isLoggable flag. The exit
 * trace runs only when ajc$if_601 reports that flag. Target types pick the rule: the "all" type
 * matches everything, the service-name type compares DNs, and the service-type and host-selection
 * types compare the target name with a profile name.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ServicePolicyEntity extends DirectoryObjectEntity {

	// trace logger, set by ServicePolicyEntityEntryExit
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$__TRC;

	/**
	 * Static signature descriptors, one per traced method: tjp_0 for the public containsService,
	 * tjp_1 for referencesServiceProfile, tjp_2 for the private containsService.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;

	private static final JoinPoint.StaticPart ajc$tjp_1;

	private static final JoinPoint.StaticPart ajc$tjp_2;

	static {
		// If anything thrown while building the descriptors or the logger is rethrown unchanged,
		// class initialisation fails.
		try {
			Factory factory = new Factory("ServicePolicyEntity.java",
					Class.forName("com.ibm.itim.dataservices.model.policy.ServicePolicyEntity"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-containsService-com.ibm.itim.dataservices.model.policy.ServicePolicyEntity-com.ibm.itim.dataservices.model.domain.Service:-service:--boolean-"),
					50);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-referencesServiceProfile-com.ibm.itim.dataservices.model.policy.ServicePolicyEntity-java.lang.String:-serviceProfileName:-com.ibm.itim.dataservices.model.ModelCommunicationException:-boolean-"),
					75);
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-containsService-com.ibm.itim.dataservices.model.policy.ServicePolicyEntity-com.ibm.itim.dataservices.model.policy.ServiceTarget:com.ibm.itim.dataservices.model.domain.Service:-serviceTarget:service:--boolean-"),
					113);
			// Stores the trace logger in the static field above. Without this step, the first
			// before call would read a null logger and fail with a NullPointerException.
			ServicePolicyEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	protected ServicePolicyEntity(ServicePolicy dirObject) {
		// No object profile is supplied on this path; the superclass receives null.
		super(null, dirObject);
	}

	protected ServicePolicyEntity(ObjectProfile profile,
			ServicePolicy dirObject) {
		super(profile, dirObject);
	}

	public boolean containsService(Service service) {
		// The JoinPoint carries this object and the argument, so the entry trace can log the
		// service being checked.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, service);
		ServicePolicyEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$1$cd102c33(point);
		boolean result = false;

		ServicePolicy servicePolicy = (ServicePolicy) getDirectoryObject();
		// Iterates over a copy of the target list, so the loop does not depend on the policy's own
		// collection staying unchanged.
		Collection targets = new ArrayList(servicePolicy.getTargets());
		for (Iterator ite = targets.iterator(); ite.hasNext();) {
			ServiceTarget target = (ServiceTarget) ite.next();
			// Stops at the first target that matches. An empty target list leaves the result
			// false.
			if (containsService(target, service)) {
				result = true;
				break;
			}
		}
		if (ServicePolicyEntityEntryExit.ajc$if_601()) {
			ServicePolicyEntityEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$3$8e3a0ceb(result,
							ajc$tjp_0);
		}
		return result;
	}

	/**
	 * 
	 * @param serviceProfileName name of the service profile
	 * @return true if the policy targets the service profile
	 * @throws ModelCommunicationException
	 */
	public boolean referencesServiceProfile(String serviceProfileName)
			throws ModelCommunicationException {
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, serviceProfileName);
		ServicePolicyEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$1$cd102c33(point);
		boolean result = false;

		// Requires the directory object to be a ProvisioningPolicy; any other ServicePolicy fails
		// this cast with a ClassCastException.
		Collection targets = ((ProvisioningPolicy) getDirectoryObject())
				.getTargets();
		for (Iterator iter = targets.iterator(); iter.hasNext();) {
			boolean tf;
			ServiceTarget serviceTarget = (ServiceTarget) iter.next();
			long targetType = serviceTarget.getTargetType();
			String targetName = serviceTarget.getTargetName();
			// An "all" target answers true for any profile name, without further lookups.
			if (targetType == ServiceTarget.TYPE_ALL) {
				result = true;
				break;
			}
			// Type 1 names a service DN; the service is looked up and its profile name compared
			// with the requested one, and a DN that no longer resolves is skipped instead of
			// failing the whole check.
			if (targetType == ServiceTarget.TYPE_SERVICE_NAME) {
				DistinguishedName serviceDN = new DistinguishedName(targetName);
				try {
					ServiceSearch serviceSearch = new ServiceSearch();
					// One directory lookup is made for each service-name target reached before a
					// match.
					ServiceEntity service = serviceSearch.lookup(serviceDN);
					tf = ((Service) service.getDirectoryObject())
							.getServiceProfileName().equals(serviceProfileName);
					if (!tf) {
						continue;
					}
					result = true;
					break;
				} catch (ObjectNotFoundException onfe) {
					continue;
				}
			}
			// Only service-type and host-selection targets fall through to the name comparison.
			// Any other type is skipped.
			if (targetType != ServiceTarget.TYPE_SERVICE_TYPE && targetType != ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
				continue;
			}
			// The comparison is case-sensitive: target "HrProfile" against request "hrprofile"
			// does not match.
			if (targetName.equals(serviceProfileName)) {
				result = true;
				break;
			}
		}

		if (ServicePolicyEntityEntryExit.ajc$if_601()) {
			ServicePolicyEntityEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$3$8e3a0ceb(result,
							ajc$tjp_1);
		}
		return result;
	}

	/**
	 * Tests one target against one service using literal type codes. tarDN is parsed from the
	 * target name even when the type will not use it.
	 */
	private boolean containsService(ServiceTarget serviceTarget, Service service) {
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, serviceTarget, service);
		ServicePolicyEntityEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$1$cd102c33(point);
		boolean result;
		long type = serviceTarget.getTargetType();
		String dn = serviceTarget.getTargetName();
		DistinguishedName tarDN = new DistinguishedName(dn);

		// Code 2 matches every service.
		if (type == 2L) {
			result = true;
		} else if (type == 1L) {
			// The service DN is converted to a string and parsed again, so both sides are compared
			// as DistinguishedName objects rather than raw strings.
			String serviceDN = service.getDistinguishedName().getAsString();
			DistinguishedName serDN = new DistinguishedName(serviceDN);
			if (tarDN.equals(serDN))
				result = true;
			else
				result = false;

		} else if (type == 0L || type == 3L) {
			String serviceType = service.getServiceProfileName();
			if (dn.equals(serviceType)) {
				result = true;
			} else {
				result = false;
			}
		} else
			result = false;
		if (ServicePolicyEntityEntryExit.ajc$if_601()) {
			ServicePolicyEntityEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$3$8e3a0ceb(result,
							ajc$tjp_2);
		}
		return result;
	}

	// rethrows any throwable unchanged, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
