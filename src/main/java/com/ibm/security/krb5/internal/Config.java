/*
 * Loads the Kerberos configuration once, under the class lock, into a table of sections, each
 * mapping a key to its string value. refresh builds a fresh instance in place of the old one. A
 * missing file is not an error: the table stays empty and every lookup returns null.
 * getDefaultRealm and defaultEtype sit on top of getDefault, and defaultEtype turns names into
 * numbers through EncryptedData.
 */
package com.ibm.security.krb5.internal;

import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.KrbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Kerberos configuration, read from the file the system property
 * java.security.krb5.conf names, or else /etc/krb5.conf. Values are kept by
 * section; a value inside a { } group is kept under "group.name".
 */
public class Config {

    /**
     * Null until the first getInstance. After refresh, callers that still hold the earlier
     * instance keep its old values.
     */
    private static Config singleton = null;

    private Hashtable sections = new Hashtable();

    private Config() throws KrbException {
        String fileName = System.getProperty("java.security.krb5.conf");
        if (fileName == null)
            fileName = "/etc/krb5.conf";
        File file = new File(fileName);
        // With no file, getDefaultRealm throws unless java.security.krb5.realm is set.
        if (!file.exists())
            return;
        try {
            read(file);
        } catch (IOException e) {
            throw new KrbException(e.toString(), true);
        }
    }

    public static synchronized Config getInstance() throws KrbException {
        if (singleton == null)
            singleton = new Config();
        return singleton;
    }

    /**
     * Reads the configuration file again.
     */
    public static synchronized void refresh() throws KrbException {
        singleton = new Config();
    }

    private void read(File file) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            Hashtable section = null;
            Stack groups = new Stack();
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with '#' or ';' are skipped.
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
                    continue;
                // A header starts a new table. A section named twice keeps only its last block,
                // because the later put replaces the earlier table. Clearing the stack keeps a
                // group left open from running into the next section.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new Hashtable();
                    sections.put(line.substring(1, line.length() - 1).trim(), section);
                    groups.clear();
                    continue;
                }
                // '}' closes the innermost group. An extra '}' with no open group is ignored.
                if (line.startsWith("}")) {
                    if (!groups.isEmpty())
                        groups.pop();
                    continue;
                }
                int eq = line.indexOf('=');
                // Lines without '=', or lines before the first section header, are dropped.
                if (eq < 0 || section == null)
                    continue;
                String name = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                // The innermost group already holds its full dotted path. For example, in
                // [realms], "EX.COM = {" followed by "kdc = host1" stores "EX.COM.kdc" → "host1".
                String prefix = groups.isEmpty() ? "" : groups.peek() + ".";
                // Only a value of exactly "{" opens a group; a "{" on a line of its own is dropped
                // by the '=' check above.
                if (value.equals("{")) {
                    groups.push(prefix + name);
                } else if (!section.containsKey(prefix + name)) {
                    section.put(prefix + name, value);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns the value of the name in the section, or null.
     */
    public String getDefault(String name, String section) {
        // Returns null for an unknown section as well as for an unknown key.
        Hashtable values = (Hashtable) sections.get(section);
        if (values == null)
            return null;
        return (String) values.get(name);
    }

    /**
     * Returns the default realm: the system property java.security.krb5.realm,
     * or else default_realm of [libdefaults].
     */
    public String getDefaultRealm() throws KrbException {
        String realm = System.getProperty("java.security.krb5.realm");
        if (realm == null)
            realm = getDefault("default_realm", "libdefaults");
        if (realm == null)
            throw new KrbException("default_realm", true);
        return realm;
    }

    /**
     * Returns the encryption types listed by the name in [libdefaults],
     * or null if it lists none.
     */
    public int[] defaultEtype(String name) {
        // A missing key gives null. A key whose tokens are all unknown gives an empty array
        // instead.
        String value = getDefault(name, "libdefaults");
        if (value == null)
            return null;
        Vector types = new Vector();
        // Tokens are split on spaces and commas. Unknown names (-1) are dropped, and so are
        // repeats, keeping first order. For example, "aes256-cts des3-cbc-sha1 des3-hmac-sha1 foo"
        // gives [18, 16].
        for (StringTokenizer st = new StringTokenizer(value, " ,"); st.hasMoreTokens(); ) {
            int type = EncryptedData.stringToEncType(st.nextToken());
            if (type >= 0 && !types.contains(new Integer(type)))
                types.add(new Integer(type));
        }
        int[] result = new int[types.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer) types.get(i)).intValue();
        return result;
    }
}
