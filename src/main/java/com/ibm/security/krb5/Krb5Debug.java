package com.ibm.security.krb5;

import com.ibm.misc.HexDumpEncoder;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * This class controls the output of debugging messages from Krb5.
 * Attach it to any class that needs to print debugging info that
 * may be turned on during runtime.
 *
 */
public class Krb5Debug {
   
    
	public static final int ALL = 1;

    public static final int OFF = 2;

    public static final int CCACHE = 3;

    public static final int AS = 4;

    public static final int CONFIG = 5;

    public static final int EXCEPTION = 6;

    public static final int CRYPTO = 7;

    public static final int KTAB = 8;

    public static final int KDC = 9;

    public static final int RCACHE = 10;

    public static final int TGS = 11;

    public static final int TOOL = 12;

    public static final int UTIL = 13;

    public static final int LAST = 13;

    private static final int ALL_LEVEL_SIZE = LAST + 1;

    private static BitSet enabledCategories = new BitSet(ALL_LEVEL_SIZE);

    private static String configValue;

    private static String exitMessage;

    private static String description;

    private static final String[] prefixes = { 
        decryptString(""), 
        decryptString(""), 
        decryptString(""),
        decryptString(""), 
        decryptString(""),
        decryptString(""),
        decryptString(""), 
        decryptString(""), 
        decryptString(""), 
        decryptString(""), 
        decryptString(""), 
        decryptString(""), 
        decryptString(""),
        decryptString("") 
    };

    private HexDumpEncoder hexEncoder = new HexDumpEncoder();

    private String prefix;

    static {
    	
        try {
        	
            exitMessage = decryptString("");
            configValue = (String) AccessController.doPrivileged(new GetDebugConfigAction());
            parseConfig();
            updateDescription();

        } catch (Exception e) {

            System.err.println(decryptString("") + e.toString());
            // if an exception occurs then allow the messages from the
            // kerberos servers only
            enabledCategories.set(KDC);
            configValue = null;
        }
    }

    public Krb5Debug() {
        this(null);
    }

    public Krb5Debug(String prepend) {
        if (prepend != null) {
            // set the string to be prepended to any messages
            // provided by each instance of Krb5Debug
            prefix = prepend;
        } else
            prefix = "";
    }

    public void out(int category, String message) {
        if ((category == ALL) || (category == Krb5Debug.OFF)) {
            return;
        }
        try {
            if (Krb5Debug.on(category)) {
                if (prefix != null)
                    System.out.println(prefixes[category] + prefix + message);

                else
                    System.out.println(prefixes[category] + message);

                System.out.flush();
            }
        } catch (Exception e) {
            System.out.println(decryptString("") + e.toString());
            // if an exception occurs then disable all the debugging output
            enabledCategories = new BitSet(ALL_LEVEL_SIZE);
            updateDescription();
        }
    }

    public void out(int category, byte message[]) {
        if ((category == ALL) || (category == Krb5Debug.OFF)) {
            return;
        }
        try {
            if (Krb5Debug.on(category)) {
                String buf;

                if (message == null)
                    if (prefix != null)
                        buf = prefixes[category] + prefix
                                + decryptString("");

                    else
                        buf = prefixes[category] + decryptString("");

                else {
                    buf = hexEncoder.encodeBuffer(message);

                    if (prefix != null)
                        // pass a message as a hex dump
                        buf = prefixes[category] + prefix + buf;

                    else
                        // pass a message as a hex dump
                        buf = prefixes[category] + buf;
                }
                System.out.println(buf);
                System.out.flush();
            }
        } catch (Exception e) {
            System.out.println(decryptString("") + e.toString());
            // if an exception occurs then disable all the debugging output
            enabledCategories = new BitSet(ALL_LEVEL_SIZE);
            updateDescription();

        }
    }

    void outBytes(int category, byte bytes[], String title) {
        out(category, bytes);
    }

    public static boolean on() {
        return enabledCategories.get(Krb5Debug.ALL) // is "all" bit set
        		|| enabledCategories.get(Krb5Debug.KDC)
                || enabledCategories.get(Krb5Debug.CCACHE)
                || enabledCategories.get(Krb5Debug.CONFIG)
                || enabledCategories.get(Krb5Debug.EXCEPTION)
                || enabledCategories.get(Krb5Debug.CRYPTO)
                || enabledCategories.get(Krb5Debug.AS)
                || enabledCategories.get(Krb5Debug.TGS)
                || enabledCategories.get(Krb5Debug.KTAB)
                || enabledCategories.get(Krb5Debug.RCACHE)
                || enabledCategories.get(Krb5Debug.UTIL)
                || enabledCategories.get(Krb5Debug.TOOL);
    }

    public static boolean on(int category) {
        return enabledCategories.get(category)
                || enabledCategories.get(Krb5Debug.ALL);
    }

    public synchronized void set(int category) {
        if (category == Krb5Debug.OFF) {
            enabledCategories = new BitSet(ALL_LEVEL_SIZE);
            return;
        }
        if (isValidCategory(category))
            enabledCategories.set(category);
    }

    private boolean isValidCategory(int category) {
        if (category < ALL || category > LAST) {
            return false;
        }
        return true;
    }

    public void unset(int category) {
        if (category == Krb5Debug.OFF) {
            return;
        } else if (category == ALL) {
            enabledCategories = new BitSet(ALL_LEVEL_SIZE);
            return;
        } else if (isValidCategory(category)) {
            enabledCategories.clear(category);
        }
    }

    public String toString() {
        return description;
    }

    private static synchronized void updateDescription() {
        String str = decryptString("");

        if (enabledCategories.get(ALL)) {
            description = str + decryptString("");

        } else if (!on()) {
            description = str + decryptString("");

        } else { // add the categories

            StringBuffer sb = new StringBuffer(str);
            if (enabledCategories.get(KDC)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(CONFIG)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(EXCEPTION)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(CCACHE)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(AS)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(TGS)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(CRYPTO)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(KTAB)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(RCACHE)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(UTIL)) {
                sb.append(decryptString(""));
            }
            if (enabledCategories.get(TOOL)) {
                sb.append(decryptString(""));
            }
            int last = sb.length() - 1;
            if (sb.charAt(last) == ' ') {
                sb.setCharAt(last, ']');
            } else {
                sb.append("");
            }
            description = sb.toString();
        }

    }

    public void out(int category, Exception e) {
        if (e == null) {
            return;
        }
        try {
            if ((category != Krb5Debug.EXCEPTION) && !on(category)) {
                return;
            }
            String prepend;
            if (prefix != null)
                prepend = prefixes[category] + prefix;
            else
                prepend = prefixes[category];
            System.out.println(e.toString());
            System.out.flush();
        } catch (Exception err) {
            System.out.println(decryptString("") + err.toString());
            // something is wrong. Disable all the debugging output
            enabledCategories = new BitSet(ALL_LEVEL_SIZE);
            updateDescription();
        }
    }

    public void exception(int category, Exception e) {
        if (e == null) {
            return;
        }
        try {
            if ((category != Krb5Debug.EXCEPTION) && !on(category)) {
                return;
            }
            String prepend;
            if (prefix != null)
                prepend = prefixes[category] + prefix;
            else
                prepend = prefixes[category];
            System.out.println(prepend);
            e.printStackTrace();
            System.out.flush();

        } catch (Exception err) {
            System.out.println(decryptString("")
                    + err.toString());
            // something is wrong. Disable all the debugging output
            enabledCategories = new BitSet(ALL_LEVEL_SIZE);
            updateDescription();
        }
    }

    private static void parseConfig() {
        if (configValue == null) {
            enabledCategories.set(Krb5Debug.KDC);
            return;
        }

        String categoryToken = null;
        StringTokenizer token = new StringTokenizer(configValue,
                decryptString(""));
        while (token.hasMoreTokens()) {
            categoryToken = token.nextToken();

            if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                // disable all the debugging output
                enabledCategories = new BitSet(ALL_LEVEL_SIZE);
                break;
            }
            if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                // enable every category
                enabledCategories.set(Krb5Debug.ALL);
                break;
            }
            if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.KDC);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.CCACHE);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.AS);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.TGS);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.CRYPTO);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))
                    || categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.CONFIG);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.KTAB);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))
                    || categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.EXCEPTION);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.RCACHE);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.UTIL);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))
                    || categoryToken.equalsIgnoreCase(decryptString(""))) {
                enabledCategories.set(Krb5Debug.TOOL);

            } else if (categoryToken.equalsIgnoreCase(decryptString(""))
                    || categoryToken.equalsIgnoreCase(decryptString(""))
                    || categoryToken.equalsIgnoreCase("")
                    || categoryToken.equalsIgnoreCase(decryptString(""))) {
                // print the message and terminate
                System.out.println(exitMessage);
                System.out.flush();
                System.exit(0);
            }
        }
        if (enabledCategories.size() == 0) {
            // if the configured value is invalid
            enabledCategories.set(Krb5Debug.KDC);
        }
    }

    private static String decryptString(String encryptedString) {
        char[] s = encryptedString.toCharArray();
        for (int i = 0, bound = s.length; i < bound; i++) {
            s[i] ^= (char) ("\u0010\u004b" + "\u0063\u0016\u0004").charAt(i % 5);
        }
        return new String(s);
    }

}
