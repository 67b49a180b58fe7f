// Stand-in for the directory SDK's com.ibm.directory.AttributeTypeDefinition: one attribute type
// of a directory schema (as read from a DSML directory-schema).
package com.ibm.directory;

import java.util.Properties;

public class AttributeTypeDefinition implements java.io.Serializable {

    private String name;
    private String oid;
    private String description;
    private String syntax;
    private String equality;
    private String substring;
    private boolean singleValue;
    private String codeSet;
    private Properties enumProperties = new Properties();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSyntax() { return syntax; }
    public void setSyntax(String syntax) { this.syntax = syntax; }
    public String getEquality() { return equality; }
    public void setEquality(String equality) { this.equality = equality; }
    public String getSubstring() { return substring; }
    public void setSubstring(String substring) { this.substring = substring; }
    public boolean getSingleValue() { return singleValue; }
    public void setSingleValue(boolean singleValue) { this.singleValue = singleValue; }
    /** Constraint code set of the attribute, or null. */
    public String getCodeSet() { return codeSet; }
    public void setCodeSet(String codeSet) { this.codeSet = codeSet; }
    /** Enumerated values of the attribute (key to value); empty when none. */
    public Properties getEnumProperties() { return enumProperties; }

    public String toString() {
        return "attribute-type " + name + " (" + oid + ") syntax " + syntax;
    }
}
