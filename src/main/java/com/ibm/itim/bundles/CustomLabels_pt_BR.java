/*
 * Labels bundle whose properties-file fallback is loaded for Portuguese in Brazil (pt_BR).
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels_pt_BR extends DatabaseResourceBundle {
    
    public CustomLabels_pt_BR() {
        super();
        loadPropertiesBundle(new Locale("pt", "BR"));
    }

}
