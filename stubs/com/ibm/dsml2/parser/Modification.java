// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Modification: <modification name=".."
// operation="add|delete|replace"><value>..</value></modification>.
package com.ibm.dsml2.parser;

import com.ibm.dsml2.parser.types.DsmlModificationOperationType;

import java.util.Vector;

public class Modification {

    private String name;
    private DsmlModificationOperationType operation;
    private Vector value = new Vector();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public DsmlModificationOperationType getOperation() { return operation; }
    public void setOperation(DsmlModificationOperationType operation) { this.operation = operation; }
    public String[] getValue() { return (String[]) value.toArray(new String[value.size()]); }
    public String getValue(int index) { return (String) value.get(index); }
    public int getValueCount() { return value.size(); }
    public void setValue(String[] values) { value = new Vector(java.util.Arrays.asList(values)); }
    public void addValue(String v) { value.add(v); }
}
