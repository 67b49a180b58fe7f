/*
 * Labels bundle whose properties fallback uses the JVM default locale at construction.
 */
package com.ibm.itim.bundles;

import java.util.Locale;

public class CustomLabels extends DatabaseResourceBundle {   

    public CustomLabels() {
        super();
        loadPropertiesBundle(Locale.getDefault());
    }
    
}
