package com.ibm.itim.dataservices.model.domain;


import com.ibm.log.PDLogger;
import com.ibm.itim.dataservices.model.ObjectProfile;

/**
 * Entity of a business unit: an organizational unit or a location within an organization.
 */
public class BusinessUnitEntity extends OrganizationalContainerEntity {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitEntityEntryExit$__TRC;

    /**
     * @param profile the profile describing the business unit data
     * @param businessUnit the organizational unit or location
     */
    public BusinessUnitEntity(ObjectProfile profile, BusinessUnit businessUnit) {
        // All state and behaviour come from OrganizationalContainerEntity. This class only narrows
        // the container type to BusinessUnit.
        super(profile, businessUnit);
    }
}
