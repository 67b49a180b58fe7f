package com.ibm.itim.dataservices.model.domain;


import com.ibm.log.PDLogger;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Builds the logical context for searches below an organizational container: the tenant, then
 * the organization, then the container itself, each only when it differs from the one before.
 */
public class SubContainerSearchContextFactory {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$__TRC;

    public static CompoundDN create(DistinguishedName containerDN) {
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        CompoundDN context = new CompoundDN();
        DistinguishedName tenantDN = namer.getTenantDN(containerDN);
        DistinguishedName orgDN = namer.getOrganizationDN(containerDN);
        // The organization is added only when a tenant was added. For example, a unit under an
        // organization gives [tenant, org, unit], and a container equal to its tenant gives just
        // [container].
        if (tenantDN != null && !tenantDN.equals(containerDN)) {
            context.append(tenantDN);
            if (orgDN != null && !orgDN.equals(containerDN)) {
                context.append(orgDN);
            }
        }
        // The container itself is always the last DN.
        context.append(containerDN);
        return context;
    }
}
