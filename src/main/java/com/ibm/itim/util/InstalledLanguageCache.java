/*
 * Lists the language directories installed under a web application and caches the list in one
 * shared instance, refreshing it at most every ten minutes. getInstance creates the singleton on
 * first use. getInstalledLanguages checks the age of the cache and, when it is stale, calls one of
 * two lookup helpers: one finds the web application root from JVM system properties, and the other
 * scans a path the caller gives. A language is any subdirectory of that root that itself contains
 * an "images" directory, and the list holds its bare directory name.
 */
package com.ibm.itim.util;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.util.Vector;

public class InstalledLanguageCache {
    private static final PDLogger trace = JLogUtil.getTraceLogger(InstalledLanguageCache.class);

    /**
     * The presence of a child directory with this name is what marks a sibling directory as a
     * language.
     */
    private static final String IMAGES_DIR = "images";

    // how frequently to check for installed languages
    private static final long INSTALLED_LANG_CHECK_INTERVAL = 600000;

    /**
     * Created on the first getInstance call, so every caller shares this object and its cached
     * list.
     */
    private static InstalledLanguageCache instance = null;

    /**
     * A refresh replaces this with a new Vector rather than changing it, so the class never alters
     * a Vector it returned earlier.
     */
    private Vector installedLangs = new Vector();

    /**
     * Starting at Long.MIN_VALUE makes the first call always do a lookup: MIN_VALUE plus the
     * interval is still far below any clock reading, and the sum cannot overflow.
     */
    private long installedLangCheckTime = Long.MIN_VALUE;

    /**
     * Constructor
     */
    private InstalledLanguageCache() {
    }

    /**
     * Get an instance of InstalledLanguageCache.
     */
    public static synchronized InstalledLanguageCache getInstance() {
        // The trace level is read once so the entry and exit records stay paired.
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, InstalledLanguageCache.class, "getInstance");
        }

        // The method is synchronized on the class, so two first callers cannot each build their
        // own instance.
        if (instance == null) {
            instance = new InstalledLanguageCache();
        }

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, InstalledLanguageCache.class, "getInstance", instance);
        }
        return instance;
    }

    /**
     * Returns a list of the installed languages.
     *
     * @return Vector - a list of strings of the installed languages
     */
    public synchronized Vector getInstalledLanguages(String webAppPath) {
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, this, "getInstalledLanguages", webAppPath);
        }

        // Example: with the 600000 ms interval, a lookup at time T is reused until a call after
        // T+600000; because the test uses a strict less-than, a call at exactly T+600000 still
        // gets the cached list.
        long currentTime = System.currentTimeMillis();
        if ((installedLangCheckTime + INSTALLED_LANG_CHECK_INTERVAL) < currentTime) {
            // A null path means the web application is located from JVM properties. The cache does
            // not record which path was used, so within the interval a call with a different path
            // gets the list built from the earlier path.
            if (webAppPath == null) {
                installedLangs = lookupInstalledLanguages();
            }
            else {
                installedLangs = lookupInstalledLanguages(webAppPath);
            }
            // The timestamp is set even when the lookup found nothing, so an empty list is also
            // kept for the whole interval.
            installedLangCheckTime = currentTime;
        }

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, this, "getInstalledLanguages", installedLangs);
        }
        return installedLangs;
    }

    /**
     * Determine the languages installed.
     *
     * @return Vector - a list of strings of the installed languages
     */
    private static Vector lookupInstalledLanguages() {
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, InstalledLanguageCache.class,
                    "lookupInstalledLanguages");
        }

        Vector languages = new Vector();
        try {
            // Determine where enrole is installed, unclustered or clustered.
            String webAppHome = null;
            // A non-blank user.install.root is treated as the clustered layout; otherwise the code
            // falls back to user.dir.
            String path = System.getProperty("user.install.root");

            if ((path == null) || (path.trim().length() == 0)) {
                // Not clustered. Use "user.dir"
                path = System.getProperty("user.dir");
                // Example: a user.dir of /opt/srv gives /opt/srv/applications/enrole, using the
                // platform separator.
                webAppHome = path + File.separator + "applications"
                        + File.separator + "enrole";
            }
            else {
                // It is clustered. Use "user.install.root"
                if ((path != null) && (path.trim().length() > 0)) {
                	// Each directory under installedApps is checked for an enRole.ear child, and
                	// the first match in File.list order (which is unspecified) gives app_web.war
                	// inside it. If nothing matches, webAppHome stays null, new File(null) throws
                	// NullPointerException, and the outer catch returns an empty list.
                	File f = new File(path+File.separator+"installedApps");
                	String[] dirs = f.list();
                	for (int i = 0; i < dirs.length; i++) {
                		File newPath = new File(f.getAbsolutePath()+File.separator+dirs[i]+File.separator+"enRole.ear");
                		if (newPath.exists()){
                			webAppHome = newPath.getAbsolutePath()+File.separator+"app_web.war";
                			break;
                		}
                	}
                }
            }

            // Iterate thru the subdirectories and check for the
            // images dir. If found, add the subdir to the
            // languages vector.
            File webAppDir = new File(webAppHome);
            // list() returns null when the root is not a readable directory; dirs.length then
            // throws and the outer catch handles it.
            String dirs[] = webAppDir.list();
            for (int i = 0; i < dirs.length; i++) {
                String dirName = webAppHome + File.separator + dirs[i];
                File d = new File(dirName);
                // Plain files are skipped; only directories can be languages.
                if (d.isDirectory()) {
                    try {
                        File imagesDir = new File(dirName + File.separator
                                + IMAGES_DIR);
                        if (imagesDir.isDirectory()) {
                            // Only the directory name is stored, such as "en", not the full path.
                            languages.add(dirs[i]);
                        }
                    }
                    catch (Exception e) {
                        // A failure on one entry is logged and skipped, so the other entries are
                        // still checked.
                        trace.exception(Level.DEBUG_MIN, InstalledLanguageCache.class,
                                "lookupInstalledLanguages", e);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure while finding or listing the root is logged at DEBUG_MIN rather than
            // thrown, and the method returns the languages gathered so far.
            trace.exception(Level.DEBUG_MIN, InstalledLanguageCache.class,
                    "lookupInstalledLanguages", e);
        }

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, InstalledLanguageCache.class,
                    "lookupInstalledLanguages", languages);
        }
        return languages;
    }

    /**
     * Determine the languages installed.
     *
     * @return Vector - a list of strings of the installed languages
     */
    private static Vector lookupInstalledLanguages(String webAppPath) {
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, InstalledLanguageCache.class,
                    "lookupInstalledLanguages", webAppPath);
        }

        Vector languages = new Vector();
        // Iterate thru the subdirectories and check for the
        // images dir. If found, add the subdir to the
        // languages vector.
        File webAppDir = new File(webAppPath);
        // This variant has no outer catch. If webAppPath is not a readable directory, list()
        // returns null and the NullPointerException passes up through getInstalledLanguages before
        // the check time is updated, so the next call tries again.
        String dirs[] = webAppDir.list();
        for (int i = 0; i < dirs.length; i++) {
            String dirName = webAppPath + File.separator + dirs[i];
            File d = new File(dirName);
            if (d.isDirectory()) {
                try {
                    File imagesDir = new File(dirName + File.separator + IMAGES_DIR);
                    if (imagesDir.isDirectory()) {
                        languages.add(dirs[i]);
                    }
                }
                catch (Exception e) {
                    trace.exception(Level.DEBUG_MIN, InstalledLanguageCache.class,
                            "lookupInstalledLanguages", e);
                }
            }
        }

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, InstalledLanguageCache.class,
                    "lookupInstalledLanguages", languages);
        }
        return languages;
    }
}
