/*
 * Orders two objects for sorting. Schema attributes are ordered by their lower-cased label from
 * customLabels, or by their raw names if a label is missing. Work item display info objects are
 * ordered case-insensitively on the column chosen through setColName, falling back to the process
 * id. Any other pair, including schema attributes compared before setLabels has been called,
 * compares as equal.
 */
package com.ibm.itim.util;

import com.ibm.itim.apps.type.WorkItemDisplayInfo;
import com.ibm.itim.dataservices.schema.SchemaAttribute;

import java.util.Comparator;
import java.util.MissingResourceException;

public class SortLabelUtil implements Comparator {

    /**
     * While this is null, two SchemaAttribute objects skip the label branch and compare as 0.
     */
    private com.ibm.itim.util.I18NMessage customLabels;

    /**
     * "ID" and any name not matched in compare both sort work items by process id.
     */
    private String colName = "ID";

    public void setLabels(com.ibm.itim.util.I18NMessage cl) {
        this.customLabels = cl;
    }


    public void setColName(String colName) {
        this.colName = colName;
    }

    /* 
     * Compare two given objects.
     * @param obj1 the first object
     * @param obj2 the second object
     * @see java.util.Comparator#compare(java.lang.Object,java.lang.Object)
     */
    public int compare(Object obj1, Object obj2) {
    	String val1; 
    	String val2;
        if ((obj1 instanceof SchemaAttribute) && (obj2 instanceof SchemaAttribute) && (this.customLabels != null)) {
            String str1 = null;
            String str2 = null;
            // If either lookup throws MissingResourceException, both sides switch to raw names, so
            // the pair is never compared label-against-name.
            try {
                str1 = ((this.customLabels.getMessage(((SchemaAttribute) obj1).getName())).toLowerCase());
                str2 =  ((this.customLabels.getMessage(((SchemaAttribute) obj2).getName())).toLowerCase());
            }
            catch (MissingResourceException e) {
                str1 = ((SchemaAttribute) obj1).getName().toLowerCase();
                str2 = ((SchemaAttribute) obj2).getName().toLowerCase();
            }
            // Both strings are lower-cased, so case is ignored, but the order is by character code
            // rather than by locale.
            return (str1.compareTo(str2) );
        } else if (obj1 instanceof WorkItemDisplayInfo && obj2 instanceof WorkItemDisplayInfo) {
        	
        	try {
        		if ( colName.equals("REQUESTEE")) {
        			val1 = ((WorkItemDisplayInfo) obj1).getRequestedFor();
        			val2 = ((WorkItemDisplayInfo) obj2).getRequestedFor();
        		} else if ( colName.equals("STATE")) {
        			val1 = ((WorkItemDisplayInfo) obj1).getStatus();
        			val2 = ((WorkItemDisplayInfo) obj2).getStatus();
        		} else if ( colName.equals("SUBJECT")) {
        			val1 = ((WorkItemDisplayInfo) obj1).getSubject();
        			val2 = ((WorkItemDisplayInfo) obj2).getSubject();
        		} else if ( colName.equals("ID")) {
        			// The id becomes a decimal string and is compared as text, so "10" sorts
        			// before "9".
        			val1 = ((WorkItemDisplayInfo) obj1).getProcessId()+ "";
        			val2 = ((WorkItemDisplayInfo) obj2).getProcessId()+ "";
        		} else if ( colName.equals("dateSubmitted")) {
        			// Milliseconds since the epoch, compared as text like the id.
        			val1 = (((WorkItemDisplayInfo) obj1).getTimeCreated().getTime() + "");
        			val2 = (((WorkItemDisplayInfo) obj2).getTimeCreated().getTime() + "");
        		} else if ( colName.equals("action")) {
        			val1 = ((WorkItemDisplayInfo) obj1).getActivityType();
        			val2 = ((WorkItemDisplayInfo) obj2).getActivityType();
        		} else {
        			val1 = ((WorkItemDisplayInfo) obj1).getProcessId()+ "";
        			val2 = ((WorkItemDisplayInfo) obj2).getProcessId()+ "";
        		}
        	} catch(NullPointerException e) {
        		val1 = ((WorkItemDisplayInfo) obj1).getProcessId()+ "";
        		val2 = ((WorkItemDisplayInfo) obj2).getProcessId()+ "";
        	}
        	// A getter that returns null on either side switches both values to the process id, so
        	// the pair is always compared on the same column.
        	if (val1 == null || val2 == null) {
        		val1 = ((WorkItemDisplayInfo) obj1).getProcessId()+ "";
        		val2 = ((WorkItemDisplayInfo) obj2).getProcessId()+ "";
        	}
        	return val1.compareToIgnoreCase(val2);
        } else {
            // Mixed or unsupported types are treated as equal, so a stable sort leaves them in
            // their input order.
            return 0;
        }
    }

}
