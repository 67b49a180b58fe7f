/*
 * Labels bundle whose properties-file fallback is loaded for Italian, with no country.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_it extends DatabaseResourceBundle {

    public CustomLabels_it() {
        super();
        loadPropertiesBundle(Locale.ITALIAN);
    }

}
