/*
 * Parses "comp/comp@REALM" into components and a realm, and prints it back by joining the
 * components with '/' and adding "@realm". A backslash escapes the next character. The realm is
 * cut at the last unescaped '@' and kept as written. The components are split at unescaped '/' and
 * lose their backslashes. Equality and hashing both go through toString.
 */
package com.ibm.security.krb5;

import com.ibm.security.krb5.internal.Krb5;
import com.ibm.security.krb5.internal.RealmException;

import java.util.Vector;

/**
 * A Kerberos principal name: its components, its name type and its realm,
 * written as "component/component@REALM".
 */
public class PrincipalName {

    private int nameType;
    private String[] nameStrings;
    private String realm;

    public PrincipalName(String name) throws RealmException {
        this(name, Krb5.KRB_NT_PRINCIPAL);
    }

    public PrincipalName(String name, int nameType) throws RealmException {
        if (name == null || name.length() == 0)
            throw new RealmException(Krb5.KRB_ERR_GENERIC, String.valueOf(name), true);
        this.nameType = nameType;
        // A backslash skips the character after it, so the last unescaped '@' wins. For example,
        // "a\@b@R" gives the realm "R" and the names "a\@b".
        int at = -1;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '\\')
                i++;
            else if (name.charAt(i) == '@')
                at = i;
        }
        String names = name;
        if (at >= 0) {
            // The realm keeps any backslashes; only the component part is unescaped below.
            realm = name.substring(at + 1);
            names = name.substring(0, at);
        }
        Vector components = new Vector();
        StringBuffer part = new StringBuffer();
        for (int i = 0; i < names.length(); i++) {
            char c = names.charAt(i);
            // A lone backslash at the very end has nothing to escape and is kept as a literal
            // character.
            if (c == '\\' && i + 1 < names.length()) {
                part.append(names.charAt(++i));
            } else if (c == '/') {
                components.add(part.toString());
                part = new StringBuffer();
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so "a/" gives ["a", ""] and "@R" gives one empty
        // component.
        components.add(part.toString());
        nameStrings = (String[]) components.toArray(new String[components.size()]);
    }

    public PrincipalName(String[] nameStrings, int nameType, String realm) {
        this.nameStrings = nameStrings;
        this.nameType = nameType;
        this.realm = realm;
    }

    public String getRealm() {
        return realm;
    }

    public String getRealmString() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public int getNameType() {
        return nameType;
    }

    public String[] getNameStrings() {
        return nameStrings;
    }

    /**
     * Returns the default salt: the realm followed by the components.
     */
    public String getSalt() {
        StringBuffer salt = new StringBuffer();
        // For the realm "EX.COM" and the components ["user", "admin"], the salt is
        // "EX.COMuseradmin". Without a realm, it is just the components.
        if (realm != null)
            salt.append(realm);
        for (int i = 0; i < nameStrings.length; i++)
            salt.append(nameStrings[i]);
        return salt.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof PrincipalName))
            return false;
        // Compares the printed forms, so the name type plays no part in equality.
        return toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nameStrings.length; i++) {
            if (i > 0)
                sb.append('/');
            sb.append(nameStrings[i]);
        }
        if (realm != null)
            sb.append('@').append(realm);
        return sb.toString();
    }
}
