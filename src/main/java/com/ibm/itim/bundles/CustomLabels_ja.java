/*
 * Japanese custom labels: a DatabaseResourceBundle whose properties fallback is loaded for
 * Locale.JAPANESE.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_ja extends DatabaseResourceBundle {

    /**
     * The properties fallback uses Locale.JAPANESE.
     */
    public CustomLabels_ja() {
        super();
        loadPropertiesBundle(Locale.JAPANESE);
    }

}
