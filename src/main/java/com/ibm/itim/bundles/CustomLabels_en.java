/*
 * Labels bundle whose properties-file fallback is loaded for English, with no country.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_en extends DatabaseResourceBundle {

    public CustomLabels_en() {
        super();
        loadPropertiesBundle(Locale.ENGLISH);
    }

}
