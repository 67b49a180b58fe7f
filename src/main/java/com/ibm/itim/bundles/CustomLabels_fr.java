/*
 * Labels bundle whose properties-file fallback is loaded for French in France.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_fr extends DatabaseResourceBundle {

    public CustomLabels_fr() {
        super();
        loadPropertiesBundle(Locale.FRANCE);
    }

}
