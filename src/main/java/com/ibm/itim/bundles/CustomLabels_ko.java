/*
 * Labels bundle whose properties-file fallback is loaded for Korean, with no country.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_ko extends DatabaseResourceBundle {

    public CustomLabels_ko() {
        super();
        loadPropertiesBundle(Locale.KOREAN);
    }

}
