/*
 * Describes who a membership covers by a numeric type plus a name. For TYPE_ORGANIZATIONAL_ROLE
 * the name is a role DN, and for the all-persons and other-persons types it is forced to "*" at
 * construction. equals delegates to compare, which requires equal types and compares
 * organizational-role names as parsed DistinguishedName values. toXML resolves the role through
 * RoleSearch to write its directory name into an XML fragment.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;

import java.io.Serializable;

/**
 *  Membership is a definition of one or more members of an entity (usually a role).
 * A membership can have different types to identify its context such as: an id
 * of the entity or a filter type.
 */
public class Membership implements Serializable
{
    public static final long TYPE_ALL_PERSONS = 2;
    public static final long TYPE_ORGANIZATIONAL_ROLE = 3;
    public static final long TYPE_OTHER_PERSONS = 4;
    
    private long membershipType = TYPE_ORGANIZATIONAL_ROLE;
    private String membershipName= "";
    
    public Membership(long membershipScope, String membershipName) {
        this.membershipType = membershipScope;
        // For example, new Membership(TYPE_ALL_PERSONS, "cn=x") stores "*" and discards "cn=x".
        // setMembershipName can still replace the name later.
        if (membershipScope == TYPE_ALL_PERSONS || membershipScope == TYPE_OTHER_PERSONS)
            this.membershipName = "*";
        else
            this.membershipName = membershipName;
    }

    public long getMembershipType() {
        return this.membershipType;
    }
    
    public void setMembershipType(long type) {
        this.membershipType = type;
    }
    
    public void setMembershipName(String name) {
        this.membershipName = name;
    }

    public String  getMembershipName() {
        return this.membershipName;
    }

    public boolean equals( Object pt )
    {
        if ( pt instanceof Membership )
        {
            return compare( (Membership)pt );
        }
        else
        {
            return false;
        }
         
    }
    
    @Override
    public int hashCode() {
        // Hashes on the type only; compare requires equal types but matches names as DNs, so
        // names that differ in case or spacing can still be equal.
        return (int) (this.membershipType ^ (this.membershipType >>> 32));
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        
        String strMembershipType = null;
        switch ((int)membershipType)
        {
        case (int)TYPE_ALL_PERSONS:
            strMembershipType = "ALL PERSONS";
            break;
        case (int)TYPE_ORGANIZATIONAL_ROLE:
            strMembershipType = "ORGANIZATIONAL ROLE";
            break;
        case (int)TYPE_OTHER_PERSONS:
            strMembershipType = "OTHERS";
            break;
        }

        buff.append("\nmembership type: ");
        buff.append(membershipType);
        // Wildcard types print only the numeric type, since their name is always "*" from the
        // constructor.
        if (membershipType == TYPE_ALL_PERSONS || membershipType == TYPE_OTHER_PERSONS){}
        else {
            buff.append("\nmembership name: ");
            buff.append(membershipName);
        }

        return buff.toString();
    }

    String toXML()
    {
        StringBuffer buff = new StringBuffer();
        
        buff.append("<Object name = \"provisioningPolicyMember\">");
        buff.append("<Attribute name = \"provisioningPolicyMemberType\" " +
		      "type = \"int\"><Scalar>organizationalrole</Scalar>" +
		      "</Attribute>");

        // A null name writes the wildcard message key instead of looking up a role.
        if (membershipName!=null){
          String name = "";
          try {
             // The name is looked up as a role DN and the role's directory name is written. If the
             // lookup throws ModelException, name stays "" and the value element gets an empty
             // scalar.
             RoleEntity role = (new RoleSearch()).lookup(new DistinguishedName(membershipName));
             name = role.getDirectoryObject().getName();
          } catch (ModelException me) {}
          buff.append("<Attribute name = \"ProvisioningPolicyMemberValue\" " +
          "type = \"String\"><Scalar>" + name + "</Scalar>" +
          "</Attribute>");
        }
        else 
           buff.append("<Attribute name = \"ProvisioningPolicyMemberValue\" " +
           "type = \"String\"><Scalar>policy.provisioning.membership.wildcard</Scalar>" +
           "</Attribute>");
        buff.append("</Object>");

        return buff.toString();
    }

    public boolean compare( Membership pm )
    {
        boolean result = false;
        
        long type = pm.getMembershipType();
        // Different types never match, whatever the names are.
        if ( type != this.membershipType )
        {
            return false;
        }
        
        String dn = pm.getMembershipName();
        DistinguishedName memberDN = new DistinguishedName(dn);
        // For the two wildcard types the names are ignored, so any two all-persons memberships are
        // equal.
        if ( type == TYPE_ALL_PERSONS || type == TYPE_OTHER_PERSONS)
        {
            result = true;
        }
        else if ( type == TYPE_ORGANIZATIONAL_ROLE )
        {
            // Both names are parsed as DNs and compared with DistinguishedName.equals rather than
            // as plain strings.
            DistinguishedName member2DN = new DistinguishedName(this.getMembershipName());
            if ( memberDN.equals( member2DN ) ) {
                result = true;
            }
        }

        // A type other than the three constants leaves result false, so two memberships of type 5
        // compare unequal.
        return result;
    }
}
