/*
 * Labels bundle whose properties-file fallback is loaded for Arabic, with no country.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_ar extends DatabaseResourceBundle {

    public CustomLabels_ar() {
        super();
        loadPropertiesBundle(new Locale("ar"));
    }

}
