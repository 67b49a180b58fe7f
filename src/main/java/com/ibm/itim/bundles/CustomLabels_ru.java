/*
 * Labels bundle whose properties-file fallback is loaded for Russian in Russia.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_ru extends DatabaseResourceBundle {

    public CustomLabels_ru() {
        super();
        loadPropertiesBundle(new Locale("ru", "RU"));
    }

}
