package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.util.FilterFactory;

import java.util.Iterator;

/**
 * Builds the LDAP filter parts that select policies by their targets ("erpolicytarget", values
 * "type;name") and by their membership ("erpolicymembership").
 */
public class PolicyFilterFactory {

    private static final String TARGET = ServicePolicy.POLICY_ATTR_POLICY_TARGET;

    private static final String MEMBERSHIP = ProvisioningPolicy.PROVISIONING_POLICY_ATTR_MEMBERSHIP;

    /**
     * Policies that target the given service.
     */
    public static String createServiceInstanceTargetFilter(String serviceDN) {
        // Target values have the form type;name. Here the name is the service DN.
        return FilterFactory.create(TARGET, ServiceTarget.TYPE_SERVICE_NAME + ";" + serviceDN);
    }

    /**
     * Policies that target every service of the given service profile.
     */
    public static String createServiceTypeTargetFilter(String serviceProfileName) {
        return FilterFactory.create(TARGET, ServiceTarget.TYPE_SERVICE_TYPE + ";" + serviceProfileName);
    }

    /**
     * Policies that target all services.
     */
    public static String createAllTargetFilter() {
        // The name part is a wildcard, so any value beginning with TYPE_ALL followed by ";"
        // matches.
        return "(" + TARGET + "=" + ServiceTarget.TYPE_ALL + ";*)";
    }

    /**
     * Policies with the given target; a target of type TYPE_ALL matches whatever its name.
     */
    public static String createServiceTargetFilter(ServiceTarget target) {
        // TYPE_ALL targets use the wildcard filter, so their stored name plays no part.
        if (target.getTargetType() == ServiceTarget.TYPE_ALL) {
            return createAllTargetFilter();
        }
        return FilterFactory.create(TARGET, target.getTargetType() + ";" + target.getTargetName());
    }

    /**
     * Policies that target any of the given services, their service type, or all services.
     */
    public static String createServiceTargetsFilter(ServiceTargets targets) {
        // The all-services and service-type terms are always present. For example, two services
        // give (|(all)(type)(svc1)(svc2)), and with no services the OR still holds the first two
        // terms.
        StringBuffer filter = new StringBuffer("(|");
        filter.append(createAllTargetFilter());
        filter.append(createServiceTypeTargetFilter(targets.getServiceType()));
        Iterator it = targets.getServices().iterator();
        while (it.hasNext()) {
            ServiceEntity service = (ServiceEntity) it.next();
            filter.append(createServiceInstanceTargetFilter(service.getDistinguishedName().getAsString()));
        }
        filter.append(")");
        return filter.toString();
    }

    /**
     * Policies whose membership takes in the person: all persons, other persons, or one of the
     * person's roles.
     */
    public static String createPersonFilter(Person person) {
        StringBuffer filter = new StringBuffer("(|");
        // These use the same wildcard form as createAllTargetFilter, matching any name after the
        // type.
        filter.append("(" + MEMBERSHIP + "=" + Membership.TYPE_ALL_PERSONS + ";*)");
        filter.append("(" + MEMBERSHIP + "=" + Membership.TYPE_OTHER_PERSONS + ";*)");
        // Each role adds one exact-match term. With no roles, only the two wildcard terms remain.
        Iterator it = person.getRoles().iterator();
        while (it.hasNext()) {
            DistinguishedName role = (DistinguishedName) it.next();
            filter.append(FilterFactory.create(MEMBERSHIP,
                    Membership.TYPE_ORGANIZATIONAL_ROLE + ";" + role.getAsString()));
        }
        filter.append(")");
        return filter.toString();
    }
}
