package com.ibm.security.krb5.internal.ccache;

import java.io.File;

/**
 * Finds the default credentials cache: the file KRB5CCNAME names, or else
 * /tmp/krb5cc_(uid) on Unix and (home)/krb5cc_(user) elsewhere.
 */
public class CacheLocator {

    public static String getDefaultCachePath() {
        String name = System.getenv("KRB5CCNAME");
        if (name != null) {
            // The "FILE:" prefix is stripped. Any other kind of name is returned as it is.
            if (name.startsWith("FILE:"))
                name = name.substring(5);
            return name;
        }
        if (File.separatorChar == '/') {
            try {
                // Any failure of UnixSystem, such as a missing class or native library, falls back
                // to the path in the home directory.
                return "/tmp/krb5cc_" + new com.sun.security.auth.module.UnixSystem().getUid();
            } catch (Throwable notUnix) {
            }
        }
        return System.getProperty("user.home") + File.separator + "krb5cc_" + System.getProperty("user.name");
    }
}
