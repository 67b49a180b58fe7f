/*
 * Lists, adds or deletes entries of a Kerberos key table from the command line. main sets a mode
 * letter, which is 'l' when no arguments are given, and parseArgs also fills principal, an
 * optional password and keyTabName. main then opens the named or default key table into the shared
 * keyTab field and dispatches to listKeyTab, addKeyTabEntry or deleteKeyTabEntry. Add mode may
 * create a missing table, and a named existing file is created afresh when getInstance returns
 * null. Runtime failures print a localized message and exit with status 1, while usage errors exit
 * with 0.
 */
package com.ibm.security.krb5.internal.tools;

import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.Config;
import com.ibm.security.krb5.internal.RealmException;
import com.ibm.security.krb5.internal.crypto.KrbCryptoException;
import com.ibm.security.krb5.internal.ktab.KeyTab;
import com.ibm.security.krb5.internal.ktab.KeyTabEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Ktab {

    /**
     * Assigned in main before dispatch. Each mode method dereferences it and relies on main having
     * set it.
     */
    KeyTab keyTab = null;
    char mode;
    String keyTabName;
    /**
     * Filled by the 'a' or 'd' option; addKeyTabEntry and deleteKeyTabEntry both parse it into a
     * PrincipalName.
     */
    String principal;
    /**
     * Set only in add mode. A null value makes addKeyTabEntry prompt for the password on standard
     * input.
     */
    String password;

    /**
     * @param args the list of arguments.
     */
    public static void main(String[] args) {
        Ktab ktab = new Ktab();

        if (args == null || args.length == 0) // default mode is list mode
            ktab.mode ='l';
        else
            ktab.parseArgs(args);

        PropertyResource resource = PropertyResource.getGeneralInstance();
        try {
            // Without a name the default key table is used. If it is missing, add mode creates
            // one, and any other mode prints a message and exits with status 0.
            if (ktab.keyTabName == null) {
                ktab.keyTab = KeyTab.getInstance();
                if (ktab.keyTab == null)
                    if (ktab.mode == 'a')
                        ktab.keyTab = KeyTab.create();
                    else {
                        System.out.println(resource.getString(
                                decode("")));
                        System.exit(0);
                    }
            }
            else {
                // With a name, only add mode may continue when the file does not exist.
                if (ktab.mode != 'a' && !new File(ktab.keyTabName).exists()) {
                    System.out.println(resource.getFormattedString(
                            decode(""),
                            new String[]{ktab.keyTabName}));
                    System.exit(0);
                }
                else
                    ktab.keyTab = KeyTab.getInstance(ktab.keyTabName);

                if (ktab.keyTab == null)
                    ktab.keyTab = KeyTab.create(ktab.keyTabName);
            }
        } catch (RealmException re) {
            System.out.println(resource.getFormattedString(
                    decode(""),
                    new String[]{re.toString()}));
            System.exit(1);
        } catch (IOException ioe) {
            System.out.println(resource.getFormattedString(
                    decode(""),
                    new String[]{ioe.toString()}));
            System.exit(1);
        }

        // An unset mode letter reaches the default branch and shows usage.
        switch (ktab.mode) {
            case 'l': ktab.listKeyTab(); break;
            case 'a': ktab.addKeyTabEntry();  break;
            case 'd': ktab.deleteKeyTabEntry(); break;
            default : ktab.printUsage();
                System.exit(0);
        }

    }

    /**
     * Parses arguments.
     * @param args command line argument list.
     */
    void parseArgs(String [] args) {
        PropertyResource resource = PropertyResource.getGeneralInstance();
        // Only arguments of exactly two characters are read as options, and the second letter is
        // matched in either case. Options that take a value consume the next argument by advancing
        // i. Arguments that are neither options nor consumed values are ignored.
        for (int i = 0; i < args.length; i++) {
            Character c = null;

            if (args[i].length() == 2 && args[i].startsWith(""))
                c = new Character(args[i].charAt(1));

            if (c != null)
                switch (c.charValue()) {
                    case 'l':
                    case 'L':
                        mode = 'l';
                        break;
                    case 'a':
                    case 'A':
                        mode = 'a';
                        i++;
                        if (i < args.length && !args[i].startsWith(""))
                            principal = args[i];
                        else {
                            System.out.println(resource.getString
                                                  (decode("")));
                            printUsage();
                            System.exit(0);
                        }

                        // The password is optional. A further argument is taken as the password
                        // only when it exists and passes the startsWith test, and i then skips
                        // past it; otherwise password is null and addKeyTabEntry will prompt.
                        if (i+1 < args.length && !args[i+1].startsWith("")) {
                            password = args[i+1];
                            i++;
                        } else
                            password = null;
                        break;
                    case 'd':
                    case 'D':
                        mode ='d';
                        i++;
                        if (i < args.length && !args[i].startsWith(""))
                            principal = args[i];
                        else {
                            System.out.println(resource.getString
                                                  (decode("")));
                            printUsage();
                            System.exit(0);
                        }
                        break;
                    case 'k':
                    case 'K':
                        i++;
                        // regionMatches with ignoreCase compares the first five characters with a
                        // decoded prefix. On a match, substring(5) keeps only the rest of the
                        // argument as the name.
                        if (i < args.length && !args[i].startsWith(""))
                            if (args[i]
                                .regionMatches(true, 0, decode(""), 0, 5))
                                keyTabName = args[i].substring(5);
                            else
                                keyTabName = args[i];
                        else {
                            System.out.println(resource.getString
                                                  (decode("")));
                            printUsage();
                            System.exit(0);
                        }
                        break;
                    default :
                        printUsage();
                        System.exit(0);
                }
        }
    }

    void addKeyTabEntry() {
        PrincipalName key = null;
        PropertyResource resource = PropertyResource.getGeneralInstance();
        try {
            // Fills in the default realm from Config when the principal has none. A name that
            // fails to parse exits with status 1 before any prompt.
            key = new PrincipalName(principal);
            if (key.getRealm() == null)
                key.setRealm(Config.getInstance().getDefaultRealm());
        } catch (KrbException e) {
            System.out.println(resource.getFormattedString(
                    decode(""),
                    new String[]{principal}));
            System.exit(1);
        }

        // The prompt names the full principal, including its realm. The flush makes the prompt
        // appear before readLine blocks for one line of input.
        if (password == null) {
            try {
                BufferedReader clp =
                    new BufferedReader(new InputStreamReader(System.in));
                System.out.println(resource.getFormattedString(
                        decode(""),
                        new String[]{key.toString()}));
                System.out.flush();
                password = clp.readLine();
            } catch (IOException ioe) {
                System.out.println(resource.getString
                                      (decode("")));
                System.exit(1);
            }
        }

        // The confirmation lines print only after both addEntry and save return. A crypto or I/O
        // failure instead prints a message naming the principal and exits with status 1.
        try {
            keyTab.addEntry(key, password);
            keyTab.save();
            System.out.println(resource.getString
                                  (decode("")));
            System.out.println(resource.getFormattedString(
                    decode(""),
                    new String[]{principal}));
        } catch (KrbCryptoException kce) {
            System.out.println(resource.getFormattedString(
                    decode(""),
                    new String[]{principal}));
            System.exit(1);
        } catch (IOException ioe) {
            System.out.println(resource.getFormattedString(
                    decode(""), new String[]{principal}));
            System.exit(1);
        }
    }

    void listKeyTab() {
        PropertyResource resource = PropertyResource.getGeneralInstance();

        // A null or empty entry array prints a single message naming the table instead of the
        // header and list.
        KeyTabEntry[] keyTabEntries = keyTab.getEntries();
        if (keyTabEntries != null && keyTabEntries.length > 0) {
            String name;
            System.out.println(resource.getFormattedString(
                    decode(""),
                    new Object[]{new Integer(keyTabEntries.length),
                                 KeyTab.tabName() }));
            for (int i = 0; i < keyTabEntries.length; i++) {
                int keyVer;
                // Uses the version number held on the entry's key object, and falls back to the
                // entry's own key version only when getKey returns null.
                if (keyTabEntries[i].getKey() != null)
                    keyVer = keyTabEntries[i].getKey().getKeyVersionNumber();
                else
                    keyVer = keyTabEntries[i].getKeyVersion();
                name = keyTabEntries[i].getService().toString();
                System.out.println(resource.getFormattedString(
                        decode(""),
                        new Object[]{new Integer(keyVer), name}));
            }
        }
        else
            System.out.println(resource.getFormattedString(
                    decode(""), new String[]{KeyTab.tabName()}));
    }

    void deleteKeyTabEntry() {
        PrincipalName principalName = null;
        PropertyResource resource = PropertyResource.getGeneralInstance();

        try {
            // The prompt shows the realm-qualified principal and the table name. Any answer other
            // than the two accepted strings, compared ignoring case, ends the process with status
            // 0 and leaves the table unchanged.
            principalName = new PrincipalName(principal);
            if (principalName.getRealm() == null)
                principalName.setRealm(Config.getInstance().getDefaultRealm());
            BufferedReader clp =
                new BufferedReader(new InputStreamReader(System.in));
            System.out.println(resource.getFormattedString(
                    decode(""),
                    new String[]{principalName.toString(), KeyTab.tabName(),
                                 decode("") }));
            System.out.flush();

            String answer = clp.readLine();
            if (!answer.equalsIgnoreCase("") &&
                !answer.equalsIgnoreCase(decode("")))
                System.exit(0);
        } catch (KrbException e) {
            System.out.println(resource.getFormattedString(
                    decode(""), new String[]{e.toString()}));
            System.exit(1);
        } catch (IOException ioe) {
            System.out.println(resource.getFormattedString(
                    decode(""), new String[]{ioe.toString()}));
            System.exit(1);
        }
        // Deletion runs only after confirmation. save then writes the table, and a save failure
        // exits with status 1 before the success message.
        keyTab.deleteEntry(principalName);

        try {
            keyTab.save();
        } catch (IOException ioe) {
            System.out.println(resource.getFormattedString(
                    decode(""), new String[]{ioe.toString()}));
            System.exit(1);
        }

        System.out.println(resource.getString(
                decode("")));
    }

    /**
     * Print command line usage information.
     */
    void printUsage() {
        // Formats one message whose placeholders take the command name and five option strings.
        PropertyResource resource = PropertyResource.getGeneralInstance();

        String command = decode("");
        String output = resource.getFormattedString(
                decode(""),
                new String[]{command, decode(""), decode(""),
                             decode(""), decode(""), decode("")});

        System.out.println(output);
    }


    /**
     * XORs each character with a key that cycles through '\023', 'v', 't', 'A' and '\003' by
     * position modulo 5, so the transform reverses itself. For example, position 3 uses 'A', and
     * position 5 wraps back to '\023'.
     */
    private static String decode(String source) {
        char[] value = source.toCharArray();
        int length = value.length;
        int i = 0;
        do
        {
            int key;
            switch(i % 5) {
                case 0: key = '\023'; break;
                case 1: key = 'v';  break;
                case 2: key = 't'; break;
                case 3: key = 'A'; break;
                default: key = '\003'; break;
            }
            char c = value[i];
            value[i] = (char)(c ^ key);
            i++;
        } while(i < length);
        return new String(value);
    }
}
