/*
 * Finds the default Kerberos principal for a realm. It reads the principal stored in the default
 * credentials cache when that file exists, and keeps it only if its realm is absent or matches.
 * Otherwise it builds one from the user name plus the realm.
 */
package com.ibm.security.krb5.internal.ccache;

import com.ibm.security.krb5.Krb5Debug;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.Config;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;

public class DefaultPrincipal {

  public static PrincipalName getDefaultPrincipal(String realm) throws KrbException {
    PrincipalName defaultPrincipal = null;
    try {
      if (realm == null) {
        realm = Config.getInstance().getDefaultRealm();
      }

      String ccacheName = CacheLocator.getDefaultCachePath();
      if (ccacheName != null && new File(ccacheName).exists()) {
        CredentialsCacheReader ccache = new CredentialsCacheReader(new FileInputStream(ccacheName));
        int version = ccache.readVersion();
        // Only this cache version has a header that must be skipped before the principal can be
        // read.
        if (version == 1284) ccache.skipHeader();
        defaultPrincipal = ccache.readPrincipal();

        String defRealm = defaultPrincipal.getRealmString();
        // A cached principal from another realm is dropped, so the user-name fallback below builds
        // one in the requested realm.
        if (defRealm == null) defaultPrincipal.setRealm(realm);
        else if (!defRealm.equals(realm)) defaultPrincipal = null;
      }

      if (defaultPrincipal == null) {
        // Runs privileged so the caller's permissions do not block the user-name lookup; a null
        // user leaves the result null.
        String user = (String)AccessController.doPrivileged(new UserNameAction());
        if (user != null) {
          defaultPrincipal = new PrincipalName(user + "@" + realm);
        }
      }

      if (Krb5Debug.on(Krb5Debug.CCACHE))
        (new Krb5Debug(xorChars("") + Thread.currentThread().getName() + xorChars(""))).out(Krb5Debug.CCACHE, xorChars("") + defaultPrincipal);
    } catch (Exception e) {
      // Errors such as an unreadable cache or missing configuration are swallowed, so callers get
      // null rather than an exception.
      defaultPrincipal = null;
    }

    return defaultPrincipal;
  }

  // Decodes a string masked with a repeating five-value XOR key; the first character is always processed.
  private static String xorChars(String s) {
    char[] c = s.toCharArray();
    int ci = c.length;
    int i = 0;
    do {
      int j = 0;
      switch (i % 5) {
        case 0: j = 50; break;
        case 1: j = 33; break;
        case 2: j = 60; break;
        case 3: j = 23; break;
        case 4: j = 120;
      }
      c[i] = (char)(c[i] ^ j);
      i++;
    } while (i < ci);
    return new String(c);
  }
}
