/*
 * Rebuilds the work entry after an add. It is emptied first, then the status properties that the
 * connector entry carries are copied across. Any attributes saved under the unmodified-attributes
 * name are then put back, marked for update.
 */
package com.ibm.di.utils;

import com.ibm.di.entry.Attribute;
import com.ibm.di.entry.Entry;

import java.util.Vector;

public class PosixAdapterUtils {

    public static void handleAfterAddHook(Entry conn, Entry work) {

        // Clearing first means the only attributes work holds afterwards are the unmodified ones
        // added back below.
        work.removeAllAttributes();

        /* Set the statuscodes from connector to work */
        Integer code = (Integer) conn
                .getProperty("STATUSCODE");
        if (code != null) {
            work.setProperty("STATUSCODE", code);
        }

        // The reason code itself is copied whenever it is present, whatever its value.
        code = (Integer) conn
                .getProperty("REASONCODE");
        if (code != null) {
            int code_val = code.intValue();
            /* reason codes 101, 102 and 103 leave connector caching off */
            if (code_val != 101
                    && code_val != 102
                    && code_val != 103)
                work.setProperty(
                        "CACHE_CONNECTORS", "true");
            work.setProperty("REASONCODE",
                    code);
        }

        String msg = (String) conn
                .getProperty("REASON_MESSAGE");
        if (msg != null) {
            work
                    .setProperty("REASON_MESSAGE",
                            msg);
        }

        Vector args = (Vector) conn
                .getProperty("REASON_MESSAGE_ARGS");
        if (args != null) {
            work.setProperty(
                    "REASON_MESSAGE_ARGS", args);
        }

        /*
         * Now check if there are any UNMODIFIED attributes from the search and
         * add them back
         */
        Attribute uAttr = conn
                .getAttribute(AdapterUtils.UNMODIFIEDATTRIBUTES);

        if (uAttr != null) {
            // The first value of that attribute must be a Vector of Attribute objects; each one is
            // set on work with operation 'u'.
            Vector v_attrs = (Vector) uAttr.getValueAV(0);
            for (int i = 0; i < v_attrs.size(); i++) {
                Attribute attr = (Attribute) v_attrs.elementAt(i);
                attr.setOper('u');
                work.setAttribute(attr);
            }
        }

    }

    
    

}
