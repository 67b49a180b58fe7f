// Stand-in for the agent protocol library's com.ibm.daml.model.AddRequest: a request to add one
// directory entry.
package com.ibm.daml.model;

import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;

import java.util.Iterator;
import java.util.Vector;

public class AddRequest extends Operation {

    private Entry entry;

    public AddRequest() {
        entry = new Entry();
    }

    public AddRequest(Entry entry) {
        this.entry = entry;
    }

    /** An entry with this DN, object classes (String) and attributes (com.ibm.directory.Attribute). */
    public AddRequest(String dn, Vector objectClasses, Vector attributes) {
        entry = new Entry(dn, objectClasses);
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            entry.addAttribute((Attribute) i.next());
        }
    }

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public String toString() {
        return "AddRequest " + entry;
    }
}
