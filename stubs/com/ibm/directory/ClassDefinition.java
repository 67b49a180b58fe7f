// Stand-in for the directory SDK's com.ibm.directory.ClassDefinition: one object class of a
// directory schema (as read from a DSML directory-schema).
package com.ibm.directory;

import java.util.Vector;

public class ClassDefinition implements java.io.Serializable {

    public static final int STRUCTURAL = 0;
    public static final int ABSTRACT = 1;
    public static final int AUXILIARY = 2;

    private String name;
    private String oid;
    private String description;
    private String superior = "top";
    private int type = STRUCTURAL;
    private Vector requiredAttributeNames = new Vector();
    private Vector allowedAttributeNames = new Vector();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSuperior() { return superior; }
    public void setSuperior(String superior) { this.superior = superior; }
    /** STRUCTURAL (0), ABSTRACT (1) or AUXILIARY (2). */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    /** Names of the attributes the class requires (MUST). */
    public Vector getRequiredAttributeNames() { return requiredAttributeNames; }
    /** Names of the attributes the class allows (MAY). */
    public Vector getAllowedAttributeNames() { return allowedAttributeNames; }

    public String toString() {
        return "class " + name + " (" + oid + ") sup " + superior;
    }
}
