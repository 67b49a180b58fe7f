package com.ibm.itim.workflow.apphelper;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.role.RoleError;
import com.ibm.itim.workflow.util.NameResolution;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * data type class that records the addition and removal of dynamic roles.
 * Produces XML for the changes to a person corresponding to the
 * addition and removal of dynamic roles.
 * 
 * 
 */
public class PersonRoleChanges implements Cloneable, Serializable {

    /** DN of the person of interest */
    private DistinguishedName personDN;

    /** DNs of the roles (as Strings) to be added to the person */
    private ArrayList roleAdds = null;

    /** DNs of the roles (as Strings) to be removed from the person */
    private ArrayList roleRemoves = null;

    /** Errors encountered during role evaluation */
    private ArrayList errors = null;

    /**
     * Construction for this data type class
     * 
     * @param personDN
     */
    public PersonRoleChanges(DistinguishedName personDN) {
        // The role and error lists start null and are created on the first add. getRoleChanges
        // treats null as "nothing recorded".
        this.personDN = personDN;

    }

    /**
     * Build the AttributeChanges that will add and/or remove role DNs
     * from the person DN
     * 
     * @return
     */
    public AttributeChanges getRoleChanges() {
        // Unless there are some added or removed roles, there were no changes
        if (roleAdds == null && roleRemoves == null) {
            // Callers get null rather than an empty AttributeChanges when no role was ever added
            // or removed. The lists are never emptied, so this matches isRoleChanged returning
            // false.
            return null;
        }

        // Add and/or remove roles as appropriate.
       AttributeChanges changes= new AttributeChanges();
        if (roleAdds != null) {
            // Action 1 adds and action 3 removes. The add operation is always placed ahead of the
            // remove operation.
            changes.add(generateRoleChangeOperation(roleAdds,
                    1));
        }
        if (roleRemoves != null) {
            changes.add(generateRoleChangeOperation(roleRemoves,
                    3));
        }
        return changes;
    }

    /**
     * Determine if any roles were added or removed.
     * 
     * @return
     */
    public boolean isRoleChanged() {
        // The size checks also keep an empty list from counting as a change.
        if ((roleAdds != null && roleAdds.size() > 0)
                || (roleRemoves != null && roleRemoves.size() > 0))
            return true;
        return false;
    }

    /**
     * Build the person role change operation
     * 
     * @param roles
     *            a list of role DN Strings
     * @param action
     *            the modification action: 1 to add, 3 to remove
     * @return the configured AttributeChangeOperation object
     */
    private AttributeChangeOperation generateRoleChangeOperation(
            Collection roles, int action) {
        // add the list of role changes
        AttributeChangeOperation change = new AttributeChangeOperation();
        change.setModificationAction(action);
        // All roles for one action go into a single AttributeValue, so each action produces
        // exactly one operation. The field list itself is passed, not a copy.
        AttributeValue roleChange = new AttributeValue(
                Person.PERSON_ATTR_ROLE, roles);
        ArrayList attrList= new ArrayList();
        attrList.add(roleChange);
        change.setChangeData(attrList);
        return change;
    }

    public DistinguishedName getPerson() {
        return personDN;
    }

    /**
     * Records a role to be added
     * 
     * @param roleDN
     *            the role being added
     */
    public void addRole(DistinguishedName roleDN) {
        if (roleAdds == null) {
            roleAdds = new ArrayList();
        }
        // Stored in string form and rebuilt as a DistinguishedName in toXML. Duplicates are not
        // filtered, so adding a role twice records it twice.
        roleAdds.add(roleDN.getAsString());
    }

    /**
     * Records a role to be removed
     * 
     * @param roleDN
     *            the role being removed
     */
    public void removeRole(DistinguishedName roleDN) {
        if (roleRemoves == null) {
            roleRemoves = new ArrayList();
        }
        roleRemoves.add(roleDN.getAsString());
    }

    /**
     * Records errors encountered during role evaluation
     * 
     * @param err
     *            a RoleError object containing the role DN and exception
     */
    public void addError(RoleError err) {
        if (errors == null) {
            errors = new ArrayList();
        }
        errors.add(err);
    }

    /**
     * Describes the role changes that would be made, and the errors recorded
     * during role evaluation, as XML
     */
    public String toString() {
        // Builds the XML on every call, including a name lookup for the person and each role.
        return toXML();
    }

    /**
     * Represent the role change object status as an XML string
     * 
     * @return the XML representation
     */
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        // Names are resolved when the XML is built, not when roles are recorded. They are escaped
        // so that quotes or angle brackets in a name cannot break the markup.
        String personName = NameResolution.getPersonName(personDN);
        xml.append("<Object name=\""
                + TextUtility.escapeSpecialCharacters(personName) + "\">");
        // new roles assigned
        if (roleAdds != null && roleAdds.size() > 0) {
            Iterator i = roleAdds.iterator();
            xml.append("<Attribute name=\"new.dynamic.roles.assigned\" " + "type=\"String\">");
            while (i.hasNext()) {
                String roleDN = (String) i.next();
                String roleName = NameResolution
                        .getDynamicRoleName(new DistinguishedName(roleDN));
                xml.append("<Scalar>"
                        + TextUtility.escapeSpecialCharacters(roleName)
                        + "</Scalar>");
            }
            xml.append("</Attribute>");
        }

        // roles removed
        if (roleRemoves != null && roleRemoves.size() > 0) {
            Iterator i = roleRemoves.iterator();
            xml.append("<Attribute name=\"dynamic.roles.removed\" "
                    + "type=\"String\">");
            while (i.hasNext()) {
                String roleDN = (String) i.next();
                String roleName = NameResolution
                        .getDynamicRoleName(new DistinguishedName(roleDN));
                xml.append("<Scalar>"
                        + TextUtility.escapeSpecialCharacters(roleName)
                        + "</Scalar>");
            }
            xml.append("</Attribute>");
        }

        // errors
        if (errors != null && errors.size() > 0) {
            Iterator i = errors.iterator();
            xml.append("<Attribute name=\"failed.to.evaluate.roles\" "
                    + "type=\"String\">");
            while (i.hasNext()) {
                RoleError error = (RoleError) i.next();
                String roleName = NameResolution.getDynamicRoleName(error
                        .getRoleDN());
                // Each error becomes "roleName:message", with both parts escaped.
                xml.append("<Scalar>"
                        + TextUtility.escapeSpecialCharacters(roleName) + ":"
                        + TextUtility.escapeSpecialCharacters(error.getException().getMessage())
                        + "</Scalar>");
            }
            xml.append("</Attribute>");
        }

        xml.append("</Object>");
        return xml.toString();
    }

}
