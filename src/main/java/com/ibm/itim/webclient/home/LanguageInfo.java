/*
 * Finds the installed UI languages by scanning one directory of the web application: each
 * subdirectory that itself contains an "images" directory counts, and its name is returned. The
 * directory comes from an "enrole" property resolved through the servlet context's real path.
 * Errors are logged and whatever was gathered up to that point is returned.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.io.File;
import java.util.Vector;

import javax.servlet.ServletContext;

public class LanguageInfo {

    /**
     * Key in the "enrole" properties whose value is the web path handed to getRealPath.
     */
    private static final String SERVLET_PATH_SEPARATOR = "enrole.servlet.path.separator";
    
    private static final String ENROLE_PROP = "enrole";

    private static final String FILE_SEPARATOR = "file.separator";
    
    private static final String IMAGES_DIR = "images";

    private LanguageInfo() {
    }

    /**
     * Returns directory names in the order File.list gives them; the Vector is empty when nothing
     * qualifies or the scan fails at once.
     */
    public static Vector getInstalledLanguages(ServletContext servletContext) {

        Vector languages = new Vector();

        try {
            PropertiesManager property = PropertiesManager.gInstance();
            String servletPathSep = property.getProperty(ENROLE_PROP,
                    SERVLET_PATH_SEPARATOR);
            // If no real path can be resolved, the File constructor below throws and the outer
            // catch returns an empty Vector.
            String webApp = servletContext.getRealPath(servletPathSep);
            String separator = System.getProperty(FILE_SEPARATOR);
            File webAppDir = new File(webApp);
            // list() returns null when the path is not a readable directory; the loop then throws
            // and the outer catch returns an empty Vector.
            String[] dirs = webAppDir.list();

            for (int i = 0; i < dirs.length; i++) {
                // With webApp "/app", separator "/" and entry "fr", this checks "/app/fr" and then
                // "/app/fr/images".
                String dirName = webApp + separator + dirs[i];
                File dir = new File(dirName);
                if (dir.isDirectory()) { // Make sure images subdirectory is
                    // present
                    try {
                        File imagesDir = new File(dirName
                                + separator + IMAGES_DIR);
                        if (imagesDir.isDirectory()) {
                            languages.add(dirs[i]);
                        }
                    } catch (Exception e) {
                        // An error on one entry is logged and the loop moves on to the next entry.
                        SystemLog.getInstance().logError(LanguageInfo.class,
                                "[LanguageInfo.getInstalledLanguages] "
                                        + e.getMessage(), e);
                    }
                }
            }

        } catch (Exception ex) {
            // An error here ends the scan, but languages already added are still returned.
            SystemLog.getInstance().logError(LanguageInfo.class,
                    "[LanguageInfo.getInstalledLanguages] " + ex.getMessage(),
                    ex);
        }
        return languages;
    }
}
