package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.log.PDLogger;

import java.util.HashMap;

/**
 * DynamicRoleEntity is the Entity used to manage roles.  
 */
public class DynamicRoleEntity extends RoleEntity {


    /**
     * The logger used to log tracing/debugging information.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$__TRC;

    static {
        // Must run before anything in this class logs, because it fills the trace logger field
        // that the entry and exit advice read.
        DynamicRoleEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC();

        // Registers the DynamicRole profile once, when this class is loaded. Role.ROLE_ATTR_NAME
        // is passed twice and the map starts empty.
        ObjectProfile profile = new ObjectProfile("DynamicRole",
                DynamicRole.PROFILE_NAME, "erDynamicRole",
                Role.ROLE_ATTR_NAME, new HashMap(),
                Role.ROLE_ATTR_NAME);
        ProfileLocator.registerProfile(profile);
    }

    /**
     * Constructor
     * 
     * @param role
     *            the DynamicRole that represents the role
     */
    public DynamicRoleEntity(DynamicRole role) {
        super(role);
    }
    
}
