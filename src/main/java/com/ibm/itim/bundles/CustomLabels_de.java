/*
 * Labels bundle whose properties-file fallback is loaded for German in Germany.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_de extends DatabaseResourceBundle {

    public CustomLabels_de() {
        super();
        loadPropertiesBundle(Locale.GERMANY);
    }

}
