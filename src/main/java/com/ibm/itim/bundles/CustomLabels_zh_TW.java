/*
 * Labels bundle whose properties-file fallback is loaded for Chinese in Taiwan (zh_TW).
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_zh_TW extends DatabaseResourceBundle {

    public CustomLabels_zh_TW() {
        super();
        loadPropertiesBundle(new Locale("zh", "TW"));
    }

}
