/*
 * Wraps a directory dynamic role, with its definition exposed as Base64 text and its scope as a
 * string. Setters store the decoded definition and the scope text in pending fields. update copies
 * them onto the role through createDirectoryObject, then creates the role under an organization or
 * saves the existing one. Attributes, description and the trace logger are inherited from
 * ITIMRole.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleFactory;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;

import org.apache.xerces.impl.dv.util.Base64;

public class ITIMDynamicRole extends ITIMRole {
 
    /**
     * The wrapped role; it stays null for a new role until createDirectoryObject builds it from
     * the inherited attributes.
     */
    private DynamicRole role;
    /**
     * The pending definition in decoded form, trimmed before it is stored on the role.
     */
    private String definition;
	/**
	 * The pending scope as decimal text, parsed into an Integer on update.
	 */
	private String scope;

	public ITIMDynamicRole(DynamicRole role) throws SDOException {
        super(role);
        this.role = role;
        type = "dynamicRole";
    }

    public ITIMDynamicRole() {
        super();
        isNew = true;
        type = "dynamicRole";
    }

    public AttributeValues createAttributes() {
        return new AttributeValues();
    }

    public AttributeValues getAttributes() {
        AttributeValues attributes = super.getAttributes();
        attributes.remove("erscope");
        return attributes;
    }

    public String getDefinition() 
    {
        // Reads from the role, not from the pending field, and returns null when no role exists
        // yet. A non-empty value is Base64-encoded from the platform default charset bytes.
        String result = role != null ? role.getDefinition(): null;
        if ( result != null && result.length() > 0) {
            result = new String(Base64.encode(result.getBytes()));
        }
        return result;
    }

    public void setDefinition(String def) 
    {
        // Null or empty input is ignored and keeps the previous pending definition.
        if ( def != null && def.length() > 0) {
            definition = new String(Base64.decode(def));
        }
    }

	private void createDirectoryObject(){
		if ( role == null ){
			role = new DynamicRole(attributes);
		}
		// Runs on every update, so setDefinition and setScope must be called first. A scope that
		// is not decimal text makes new Integer throw NumberFormatException.
		role.setDefinition(definition.trim());
        role.setScope(new Integer(scope));
    }

	protected DynamicRole dynamicRoleObject(){
		return role;
	}

	public String getScope() {
		// String concatenation turns the role's scope into text, for example 2 becomes "2".
		return "" + role.getScope();
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void update(Object context) throws SDOException {
		try {
			createDirectoryObject();
			if ( isNew ) {
				DynamicRoleFactory factory = new DynamicRoleFactory();
                OrganizationalContainer org = (OrganizationalContainer) context;
                OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity(org);
				// The new role is created under the organization passed as context; afterwards the
				// stored object, its attributes and its DN replace the local values.
				DynamicRoleEntity entity = factory.create(orgEntity, role);
				role = (DynamicRole)entity.getDirectoryObject();
				attributes = role.getAttributes();
				DN = role.getDistinguishedName();
			} else {
				// The definition and inherited description are set again before the existing entry
				// is saved through a new entity.
				role.setDefinition(definition.trim());
        		role.setDescription(description);
				DynamicRoleEntity entity = new DynamicRoleEntity(role);
				entity.update();
				attributes = role.getAttributes();
			}
		} catch (ModelCreationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}
}
