/*
 * Adapts an ITIM role to the SDO layer. An existing role has its name, description and attributes
 * copied at construction, with any erJavaScript values Base64-encoded. A new role starts empty and
 * flagged new. Update builds a Role from the stored attributes when none exists, applies the name
 * and description, then either creates the role in the given OrganizationalContainer or saves it
 * in place.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Iterator;

import org.apache.xerces.impl.dv.util.Base64;

public class ITIMRole extends ITIMContainedObject {

    /**
     * For an existing role this is the role's attribute set with scripts encoded; setAttributes
     * replaces it.
     */
    protected AttributeValues attributes;
    protected String name;
    protected String description;
    /**
     * Null for a new role until createDirectoryObject builds it; ITIMProvisioningPolicy reads it
     * through roleObject to get the role DN.
     */
    private Role role;
    protected static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMRole.class);

    public ITIMRole(Role role) throws SDOException {
        super(role);

        name = role.getName();
        this.role = role;
        description = role.getDescription();
        attributes = getRoleAttributes(role);
        type = "role";
    }

    public ITIMRole() {
        super();
        isNew = true;
        type = "role";
    }

    public String getName() throws SDOException {

        return name;
    }

    public void setName(String name) throws SDOException {

        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String descr) {

        description = descr;

    }

    /**
     * Each erJavaScript value is encoded from its bytes in the platform default charset, e.g.
     * "abc" becomes "YWJj", and the encoded attribute replaces the original in the returned set.
     * Empty or absent scripts leave the set unchanged.
     */
    private AttributeValues getRoleAttributes(Role role) {
        AttributeValues attributes = role.getAttributes();

        AttributeValue incoming = attributes.get("erJavaScript");

        // Scripts are exposed Base64-encoded
        if (incoming != null && !incoming.isValueEmpty()) {
            AttributeValue outgoing = new AttributeValue();
            outgoing.setName("erJavaScript");
            Iterator it = incoming.getValues().iterator();
            while (it.hasNext()) {
                String script = (String) it.next();

                outgoing.addValue(new String(Base64.encode(script.getBytes())));
            }

            attributes.put(outgoing);
        }
        return attributes;

    }

    public AttributeValues getAttributes() {
        return attributes;

    }

    public void setAttributes(AttributeValues attrs) {
        attributes = attrs;
    }

    public AttributeValues createAttributes() {
        return new AttributeValues();


    }

    /**
     * The stored attributes only seed a newly built Role; for an existing role only a non-null
     * name and description are written onto it.
     */
    private void createDirectoryObject() {

        if (role == null) {
            role = new Role(attributes);
        }
        if (description != null) {
            role.setDescription(description);
        }
        if (name != null) {
            role.setAttribute(new AttributeValue(com.ibm.itim.dataservices.model.domain.Role.ROLE_ATTR_NAME, name));
        }
    }

    protected Role roleObject() {
        return role;
    }

    /**
     * For a new role, logicalContext must be the OrganizationalContainer to create it in;
     * afterwards the created object and its DN replace the local ones. Model exceptions are logged
     * and rethrown as SDOException.
     */
    public void update(Object logicalContext) throws SDOException {
        try {

            createDirectoryObject();
            if (isNew) {
                RoleFactory factory = new RoleFactory();
                OrganizationalContainer org = (OrganizationalContainer) logicalContext;
                OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity(org);
                RoleEntity entity = factory.create(orgEntity, role);

                role = (Role) entity.getDirectoryObject();
                DN = role.getDistinguishedName();

            }
            else {

                RoleEntity entity = new RoleEntity(role);

                entity.update();

            }

        }
        catch (ModelCreationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException(e.getMessage(), e);

        }
        catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException(e.getMessage(), e);

        }
        catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
            throw new SDOException(e.getMessage(), e);

        }

    }
}
