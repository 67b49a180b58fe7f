// Stand-in for FESI (Free EcmaScript Interpreter) FESI.jslib.JSUtil: makes a new interpreter (a
// Rhino global scope) and initialises the named JSExtension classes into it, in the given order.
package FESI.jslib;

import FESI.Data.JSGlobalWrapper;

import java.util.HashSet;
import java.util.Set;

public class JSUtil {

    public static JSGlobalObject makeEvaluator(String[] extensions) throws JSException {
        JSGlobalWrapper global = new JSGlobalWrapper();
        Set loaded = new HashSet();
        for (int i = 0; extensions != null && i < extensions.length; i++) {
            String name = extensions[i];
            // an extension is loaded once even when it is named twice
            if (name == null || !loaded.add(name)) {
                continue;
            }
            JSExtension extension;
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Class cls = loader != null ? Class.forName(name, true, loader) : Class.forName(name);
                extension = (JSExtension) cls.newInstance();
            } catch (Exception e) {
                throw new JSException("Cannot load extension " + name + ": " + e, e);
            }
            extension.initializeExtension(global);
        }
        return global;
    }
}
