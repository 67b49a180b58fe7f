package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_jp extends DatabaseResourceBundle {

    /**
     * The properties fallback uses Locale.JAPANESE.
     */
    public CustomLabels_jp() {
        super();
        loadPropertiesBundle(Locale.JAPANESE);
    }

}
