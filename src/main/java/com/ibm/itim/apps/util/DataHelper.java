/*
 * Flattens an AttributeChanges set into a map from attribute name to AttributeValue, walking every
 * change operation and then each value in its change data.
 */
package com.ibm.itim.apps.util;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Provide helper method
 */
public class DataHelper {
   public static Map getChangeAttributes(AttributeChanges atrChanges) {
        final AttributeChangeIterator it = atrChanges.iterator();
        Map results = new Hashtable();
        while (it.hasNext()) {
           AttributeChangeOperation atrOp = it.next();
           Collection col = atrOp.getChangeData();
           for (Iterator e = col.iterator(); e.hasNext();) {
               AttributeValue av = (AttributeValue)e.next();
               // A later value with the same name replaces an earlier one, so only the last change
               // of each attribute is kept; Hashtable throws on a null name or value.
               results.put(av.getName(), av);
           }
        }
        return results;
   }

}
