// Stand-in for the integration engine's com.ibm.di.entry.Attribute: a named attribute of an
// integrator Entry. Each value carries an operation code (1 add, 2 delete, 0 unchanged,
// -1 undefined) and the attribute an operation letter ('a' add, 'r' replace, 'd' delete,
// 'u' unchanged).
package com.ibm.di.entry;

import java.util.Vector;

public class Attribute implements java.io.Serializable {

    private final String name;
    private final Vector values = new Vector();
    private final Vector valueOpers = new Vector();
    private char oper = 'r';

    public Attribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public char getOper() {
        return oper;
    }

    public void setOper(char oper) {
        this.oper = oper;
    }

    /** The attribute operation by name: add, replace, delete or unchanged. */
    public String getOperation() {
        switch (oper) {
        case 'a': return "add";
        case 'd': return "delete";
        case 'u': return "unchanged";
        case 'r': return "replace";
        default: return String.valueOf(oper);
        }
    }

    /** Adds a value with the given value operation code. */
    public void addValue(Object value, int valueOper) {
        values.add(value);
        valueOpers.add(Integer.valueOf(valueOper));
    }

    /** Makes this the only value (operation undefined). */
    public void setValue(Object value) {
        values.clear();
        valueOpers.clear();
        addValue(value, -1);
    }

    /** The first value as text (bytes read as UTF-8), or null. */
    public String getValue() {
        if (values.isEmpty() || values.get(0) == null) {
            return null;
        }
        Object value = values.get(0);
        return value instanceof byte[] ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8) : value.toString();
    }

    public Object getValue(int index) {
        return values.get(index);
    }

    public Object getValueAV(int index) {
        return values.get(index);
    }

    public Object[] getValuesAV() {
        return values.toArray();
    }

    public int getValueOper(int index) {
        return ((Integer) valueOpers.get(index)).intValue();
    }

    /** The number of values. */
    public int size() {
        return values.size();
    }

    public Vector getValuesVector() {
        return new Vector(values);
    }

    public String toString() {
        return name + ":" + values;
    }
}
