// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.types.DsmlModificationOperationType: the values of one
// enumerated DSML v2 attribute (toString is the XML text, valueOf reads it).
package com.ibm.dsml2.parser.types;

public class DsmlModificationOperationType {

    public static final DsmlModificationOperationType ADD = new DsmlModificationOperationType(0, "add");
    public static final DsmlModificationOperationType DELETE = new DsmlModificationOperationType(1, "delete");
    public static final DsmlModificationOperationType REPLACE = new DsmlModificationOperationType(2, "replace");

    private static final DsmlModificationOperationType[] VALUES = {ADD, DELETE, REPLACE};

    private final int type;
    private final String value;

    private DsmlModificationOperationType(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return value;
    }

    public static DsmlModificationOperationType valueOf(String text) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].value.equals(text)) {
                return VALUES[i];
            }
        }
        throw new IllegalArgumentException(text + " is not a valid DsmlModificationOperationType");
    }
}
