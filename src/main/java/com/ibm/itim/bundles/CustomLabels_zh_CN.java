/*
 * Labels bundle whose properties-file fallback is loaded for Chinese in China (zh_CN).
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_zh_CN extends DatabaseResourceBundle {

    public CustomLabels_zh_CN() {
        super();
        loadPropertiesBundle(new Locale("zh", "CN"));
    }

}
