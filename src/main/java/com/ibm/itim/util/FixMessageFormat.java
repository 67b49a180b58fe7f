package com.ibm.itim.util;

import java.text.MessageFormat;

/**
 * Formats messages like java.text.MessageFormat, but lets message texts hold plain
 * apostrophes: a single quote is kept as written instead of starting a quoted section
 * (a doubled quote still stands for one quote).
 */
public class FixMessageFormat {

    public static String format(String pattern, Object[] arguments) {
        // A null pattern gives null instead of an exception.
        if (pattern == null)
            return null;
        StringBuffer fixed = new StringBuffer(pattern.length() + 8);
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // Every quote is written doubled so MessageFormat prints it, and a doubled quote is
            // read as one. For example "it's" and "it''s" both become "it''s" and print as it's.
            if (ch == '\'') {
                fixed.append("''");
                if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\'')
                    i++;
            } else {
                fixed.append(ch);
            }
        }
        return MessageFormat.format(fixed.toString(), arguments);
    }
}
