/*
 * Labels bundle whose properties-file fallback is loaded for Spanish, with no country.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_es extends DatabaseResourceBundle {

    public CustomLabels_es() {
        super();
        loadPropertiesBundle(new Locale("es"));
    }

}
