// Stand-in for the directory SDK's com.ibm.directory.Directory: a schema and a list of entries,
// as read from one DSML document.
package com.ibm.directory;

import java.util.Collection;
import java.util.Vector;

public class Directory implements java.io.Serializable {

    private Schema schema = new Schema();

    private Vector entries = new Vector();

    public Schema getSchema() {
        return schema;
    }

    /** The entries (com.ibm.directory.Entry) in document order. */
    public Collection getEntries() {
        return entries;
    }
}
