/*
 * Reports the contents of a Kerberos credentials cache or, in key table mode, a key table on
 * standard output, chosen by a one-letter mode. main sets the mode: it is 'c' when there are no
 * arguments, and parseArgs sets it otherwise. main then opens the store from the given name or
 * from the default, and calls printCacheEntries or printKeyTab, which cast the shared store field
 * to the matching type. The options slots and showAddresses decide which extra lines each entry
 * gets, and all text comes from localized PropertyResource message keys.
 */
package com.ibm.security.krb5.internal.tools;

import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.HostAddresses;
import com.ibm.security.krb5.internal.RealmException;
import com.ibm.security.krb5.internal.ccache.Credentials;
import com.ibm.security.krb5.internal.ccache.CredentialsCache;
import com.ibm.security.krb5.internal.ktab.KeyTab;
import com.ibm.security.krb5.internal.ktab.KeyTabEntry;

import java.net.InetAddress;
import java.util.Date;

/**
 * Klist prints the entries of a credentials cache or, in key table mode,
 * the entries of a key table. If no name is given, the default credentials
 * cache or key table is used. The output format is dependent on the options.
 */
public class Klist {

    /**
     * Holds either a CredentialsCache or a KeyTab. Each print method casts it without checking, so
     * the object stored here must match the mode that main dispatches on.
     */
    Object store; // Credentials cache or key table
    /**
     * Set by parseArgs to 'c' or 'k'. Any other value, including the unset default char, falls to
     * the default branch in main, which lists the default cache.
     */
    char mode;
    /**
     * Slot 0 holds 'e' for key types. Slot 1 holds 'K' for key table keys or 'f' for ticket flags;
     * the two share that slot, so whichever of those options comes later wins. Slot 2 holds 't'
     * for key table timestamps.
     */
    char options[]= new char[3];
    /**
     * Name of the store to open. When it is null, main fills it with the default cache or key
     * table name so that headers and error messages can show it.
     */
    String storeName;

    /**
     * Set by the 'a' option and read only by printCacheEntries, which then adds client addresses
     * under each ticket.
     */
    private boolean showAddresses = false;

    /**
     * @param args the list of arguments.
     */
    public static void main(String[] args) {
        Klist klist = new Klist();
        if (args == null || args.length == 0) // default mode is cacheMode
            klist.mode = 'c';
        else
            klist.parseArgs(args);

        // Each branch opens its store and prints it when getInstance returns non-null. Otherwise
        // it prints an error message formatted with storeName.
        switch(klist.mode) {
            case 'c':
                if (klist.storeName == null) { // if no cache name is specified
                    klist.store = CredentialsCache.getInstance();
                    klist.storeName = CredentialsCache.getDefaultCacheName();
                } else // if cache name is specified
                    klist.store = CredentialsCache.getInstance(klist.storeName);
                if (klist.store != null) // if cache is found
                    klist.printCacheEntries();
                else
                    klist.printError(decode(""));
                break;
            case 'k':
                if (klist.storeName == null) { // if no keytab name is specified
                    klist.store = KeyTab.getInstance();
                    klist.storeName = KeyTab.tabName();
                } else // if keytab name is specified
                    klist.store = KeyTab.getInstance(klist.storeName);
                if (klist.store != null) // if keytab is found
                    klist.printKeyTab();
                else
                    klist.printError(decode(""));
                break;
            default:
                // With no mode letter, a given name is rejected with the usage text, since it is
                // unknown whether it is a cache or a key table. Without a name, the default cache
                // is listed exactly as in cache mode.
                if (klist.storeName != null) { // a name is given but neither
                    klist.printUsage();        // cache nor keytab mode
                    break;
                } else {            // if no mode is specified.
                    klist.store = CredentialsCache.getInstance();
                    klist.storeName = CredentialsCache.getDefaultCacheName();
                }

                if (klist.store != null) // if cache is found
                    klist.printCacheEntries();
                else
                    klist.printError(decode(""));
                break;
        }
    }

    /**
     * Parses arguments.
     * @param args command line argument list.
     */
    void parseArgs(String [] args) {
        // An argument of at least two characters that passes the startsWith test is read as an
        // option, keyed by its second character. Any other argument is kept as storeName only when
        // it is the last one. Unknown option letters and misplaced arguments print usage and end
        // the process with status 0.
        for (int i = 0; i < args.length; i++) {
            Character c = null;

            if (args[i].length() >= 2 && args[i].startsWith(""))
                c = new Character(args[i].charAt(1));

            if (c != null)
                switch (c.charValue()) {
                    case 'K':
                        options[1] = 'K';
                        break;
                    case 'a':
                        showAddresses = true;
                        break;
                    case 'c':
                        mode = 'c';
                        break;
                    case 'e':
                        options[0] = 'e';
                        break;
                    case 'f' :
                        options[1] = 'f';
                        break;
                    case 'k':
                        mode = 'k';
                        break;
                    case 't':
                        options[2] = 't';
                        break;
                    default :
                        printUsage();
                        System.exit(0);
                }
            else if (!args[i].startsWith("") && i == args.length - 1) {
                storeName = args[i];
                String defaultName = null;
            } else {
                printUsage();
                System.exit(0);
            }
        }
    }

    /**
     * Prints keytab entries. The output format is dependent on the options.
     */
    void printKeyTab() {
        // Prints a header with the store name and entry count. Each entry then gets a 1-based
        // numbered line with its service principal and key version, followed by optional type, key
        // and timestamp lines chosen by the options slots.
        KeyTabEntry[] entries = ((KeyTab)store).getEntries();
        PropertyResource resource = PropertyResource.getGeneralInstance();
        String description = null;

        System.out.println(resource.getFormattedString(
                decode(""),
                new Object[]{storeName, new Integer(entries.length)}));

        // An empty key table prints only the header.
        if (entries.length == 0)
            return;

        for (int i = 0; i < entries.length; i++) {

            System.out.println(resource.getFormattedString(
                    decode(""),
                    new Object[]{new Integer(i+1),
                                 entries[i].getService().toString(),
                                 new Integer(entries[i].getKeyVersion()) }));

            if (options[0] == 'e') {
                String type = keyTypeName(entries[i].getKeyType());
                System.out.println(resource.getFormattedString(
                        decode(""), new Object[]{type}));
            }

            // Slot 1 is tested for 'K' here and for 'f' in printCacheEntries, so each of those
            // options only affects its own mode.
            if (options[1] == 'K') {
                System.out.println(resource.getFormattedString
                                      (decode(""),
                                       new String[]{entries[i].getKeyString()}));
            }

            if (options[2] == 't') {
                System.out.println(resource.getFormattedString
                                      (decode(""),
                                       new Date[]{entries[i].getTimeStamp().toDate()}));
            }
        }
    }

    /**
     * Prints the Ticket entries in the Credential Cache. The output format is
     * dependent on the options.
     */
    void printCacheEntries() {
        // Prints a header with the store name, the primary principal and the ticket count, then
        // one numbered line per ticket with its server and its start and end times. Optional key
        // type, flags and address lines follow each ticket line.
        CredentialsCache cache = (CredentialsCache)store;
        Credentials[] entries = cache.getCredentialsList();

        String principal = cache.getPrimaryPrincipal().toString();
        int numEntries = 0;

        // A null credentials list counts as zero tickets, so only the header is printed.
        if (entries != null) {
            numEntries = entries.length;
        }

        PropertyResource resource = PropertyResource.getGeneralInstance();
        System.out.println(resource.getFormattedString(
                decode(""),
                new Object[]{storeName,
                             principal,
                             new Integer(numEntries) } ));

        if (numEntries == 0)
            return;

        String server = null;
        int keyType = -1;
        Date startTime = null;
        Date endTime = null;

        for (int i = 0; i < numEntries; i++) {
            startTime = entries[i].getStartTime().toDate();
            endTime = entries[i].getEndTime().toDate();
            // A ticket whose service principal throws RealmException is skipped without any
            // output, but i still advances. The remaining tickets therefore keep their original
            // numbers; for example, if ticket 2 fails, the output jumps from 1 to 3.
            try {
                server = entries[i].getServicePrincipal().toString();
            } catch (RealmException refuseToPrint) {
                continue;
            }

            System.out.println(resource.getFormattedString(
                    decode(""),
                    new Object[]{new Integer(i + 1),
                                 server,
                                 startTime,
                                 endTime}));

            if (options[0] == 'e') {
                String type = keyTypeName(entries[i].getKeyType());
                System.out.println(resource.getFormattedString(
                        decode(""), new Object[]{type}));
            }

            if (options[1] == 'f') {
                String tktFlags =  entries[i].getTicketFlags().toString();
                System.out.println(resource.getFormattedString(
                        decode(""), new Object[]{tktFlags}));
            }

            // When showAddresses is set, a count line is always printed. A missing HostAddresses
            // or a null address array counts as zero, and the continue then moves on to the next
            // ticket.
            if (showAddresses) {

                HostAddresses addr = null;
                InetAddress [] inetAddrs = null;
                int numAddr = 0;
                String addrName = null;

                if ((addr = entries[i].getClientAddresses()) != null &&
                    (inetAddrs = addr.getInetAddresses()) != null) {
                    numAddr = inetAddrs.length;
                }

                System.out.println(resource.getFormattedString
                                      (decode(""),
                                       new Object[]{new Integer(numAddr)}));

                if (numAddr == 0)
                    continue;

                for (int idx = 0; idx < numAddr; idx++) {
                    // A failed host name lookup is swallowed so that one address cannot end the
                    // listing. When addrName is still null, the address's toString form is printed
                    // instead.
                    try {
                        addrName = inetAddrs[idx].getHostName();
                    } catch (Exception e) {
                    }
                    if (addrName == null)
                        addrName = inetAddrs[idx].toString();
                    System.out.println(resource.getFormattedString
                                          (decode(""),
                                           new Object[]{addrName}));
                }
            }
        }
    }


    /**
     * Prints an error message.
     *
     * @param msgKey Error message key
     */
    void printError(String msgKey) {
        // msgKey is a message key with one placeholder. It receives storeName, or a localized
        // default label when storeName is null.
        PropertyResource resource = PropertyResource.getGeneralInstance();
        String fileName = storeName;
        if (fileName == null)
            fileName = resource.getString(decode(""));
        System.out.println
                (resource.getFormattedString(msgKey,
                                             new String[] { fileName }));
    }

    /**
     * Format Kerberos time.
     *
     * @param c Kerberos time to format
     * @return formatted time string
     */
    String formatTime(String c) {
        // Cuts fixed character ranges from a string laid out like Date.toString: indexes 4 to 6
        // give the month, 8 to 9 the day, 24 onward the year, and 11 to 15 the hours and minutes.
        // Because it relies on these positions, a string shorter than 24 characters throws
        // StringIndexOutOfBoundsException.
        return c.substring(4, 7) + " " + c.substring(8, 10) + // day
                          decode("") + c.substring(24) + // year
                          " " +
(c.substring(11, 16)); // time
    }

    /**
     * Print command line usage information.
     */
    void printUsage() {
        // Builds the usage text from two formatted messages, each filled with option strings, and
        // prints them together as one block.
        PropertyResource resource = PropertyResource.getGeneralInstance();

        String command = decode("");
        String output = resource.getFormattedString(
                decode(""),
                new String[]{command,
                             decode(""),
                             decode(""),
                             decode(""),
                             decode(""),
                             decode(""),
                             decode(""),
                             decode("")});

        output += resource.getFormattedString(
                decode(""),
                new String[]{"",
                             decode(""),
                             decode(""),
                             decode(""),
                             decode(""),
                             decode(""),
                             decode(""),
                             decode(""),
                             decode("")});

        System.out.println(output);
    }

    /**
     * @param keyType key type
     * @return name of the key type
     */
    String keyTypeName(int keyType) {
        // Maps numeric key type codes to display names. Codes 4 and 6 return literal strings, and
        // any unlisted code falls back to a localized message.
        switch(keyType) {
            case 1: return decode("");
            case 3: return decode("");
            case 2: return decode("");
            case 5: return decode("");
            case 7: return decode("");
            case 16: return decode("");
            case 17: return decode("");
            case 23: return decode("");
            case 24: return decode("");
            case 0: return decode("");
            case 14: return decode("");
            case 18: return decode("");
            case 15: return decode("");
            case 13: return decode("");
            case 12: return decode("");
            case 10: return decode("");
            case 11: return decode("");
            case 9: return decode("");
            case 4: return "";
            case 6: return "";
            default: return PropertyResource.getGeneralInstance().getString(decode(""));
        }
    }

    /**
     * XORs each character with a key that cycles through 21, 39, 20, 120 and 5 by position modulo
     * 5, so running the result through again restores the input. For example, position 6 uses 39
     * because 6 % 5 is 1.
     */
    private static String decode(String source) {
        char[] value = source.toCharArray();
        int length = value.length;
        int i = 0;
        do
        {
            int key;
            switch(i % 5) {
                case 0: key = 21; break;
                case 1: key = 39; break;
                case 2: key = 20; break;
                case 3: key = 120; break;
                default: key = 5; break;
            }
            value[i] = (char)(value[i] ^ key);
            i++;
        } while(i < length);
        return new String(value);
    }
}
