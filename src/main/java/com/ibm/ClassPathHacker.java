package com.ibm;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds a jar to the system class path at run time, so that Class.forName finds its classes.
 * A system class loader that is no URLClassLoader (Java 9 and later) takes the jar through its
 * instrumentation hook, which needs --add-opens java.base/jdk.internal.loader=ALL-UNNAMED.
 */
public class ClassPathHacker {

    /**
     * Any reflection failure, such as a missing method or a refused setAccessible, is reported as
     * an IOException that names the file.
     */
    public static void addFile(File f) throws IOException {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try {
            Method m;
            if (loader instanceof URLClassLoader) {
                m = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] {URL.class});
                m.setAccessible(true);
                m.invoke(loader, new Object[] {f.toURI().toURL()});
            } else {
                m = loader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", new Class[] {String.class});
                m.setAccessible(true);
                // The instrumentation hook takes a path string, not a URL, so the plain file path
                // is passed here.
                m.invoke(loader, new Object[] {f.getPath()});
            }
        } catch (Exception e) {
            throw new IOException("Could not add " + f + " to the system class path: " + e);
        }
    }
}
