/*
 * Binds a FormTemplate to the FormTemplate object profile of the tenant that holds it. Loading the
 * class also sets the tracing logger and registers that profile once for all instances.
 */
package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.log.PDLogger;

import java.util.HashMap;

public class FormTemplateEntity extends DirectoryObjectEntity
{
    // trace logger, set by the entry/exit aspect
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$__TRC;

    /**
     * The DIT layout's naming authority derives the tenant DN from the template's distinguished
     * name. The profile is then looked up by that tenant and the FormTemplate profile name.
     */
    public FormTemplateEntity(FormTemplate formTemplate)
    {
        super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance()
                .getLayout().getNamingAuthority().getTenantDN(formTemplate
                        .getDistinguishedName()), FormTemplate.PROFILE_NAME),
                formTemplate);
    }

    /**
     * The trace logger field is filled first, so tracing has a logger before any instance exists.
     * The registered profile uses object class erFormTemplate, naming attribute erformname and an
     * empty map.
     */
    static
    {
        FormTemplateEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC();
        // instantiate the profile that is used by all
        // instances of this entity type
        ProfileLocator.registerProfile(new ObjectProfile("FormTemplate",
                FormTemplate.PROFILE_NAME, 
                "erFormTemplate", //$NON-NLS-1$
                FormTemplate.FORM_TEMPLATE_ATTR_NAME,
                new HashMap(), FormTemplate.FORM_TEMPLATE_ATTR_NAME));

    }
}
