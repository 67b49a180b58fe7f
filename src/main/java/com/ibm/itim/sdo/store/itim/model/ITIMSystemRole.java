/*
 * Wraps a SystemRole so its name, description and attributes can be read and edited through plain
 * fields, then written back by update. The SystemRole constructor copies those values from an
 * existing role, while the no-argument constructor marks the object as new. update first builds or
 * refreshes the SystemRole from the held fields, then creates it under a container or updates the
 * stored entry.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * The ITIM systemRole Object implementation.
 */
public class ITIMSystemRole extends ITIMContainedObject
{
	private AttributeValues attributes;
	private String name;
	private String description;
	private int category;
	private SystemRole systemRole;

	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMRole.class);
	/**
	 * Constructs an ITIMSystemRole object based on a SystemRole object.
	 */
	public ITIMSystemRole( SystemRole role ) throws SDOException
	{
		super(role);
		this.name = role.getName();
		this.systemRole = role;
		this.description = role.getDescription();
		// Holds the role's own attribute object; edits made to it before update reach the
		// directory through createDirectoryObject.
		this.attributes = getRoleAttributes(role);
		type = "systemRole";
	}

	/**
	 * Constructs an empty ITIMSystemRole object.
	 */
	public ITIMSystemRole()
	{
		super();
		isNew = true;
		type = "systemRole";
	}

	public String getName() throws SDOException
	{
		return name;
	}
	
	public void setName(String name) throws SDOException
	{
		this.name = name;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String descr)
	{
		this.description = descr;
	}

	/**
	 * Returns the role's attribute set unchanged, so a role with no attributes gives null.
	 */
	private AttributeValues getRoleAttributes(SystemRole role)
	{
		AttributeValues retval = null;
		AttributeValues attributes = role.getAttributes();
		if (attributes != null)
		{
			retval = attributes;	
		} 
		return retval;
	}

	public AttributeValues getAttributes()
	{
		return attributes;
	}

	public void setAttributes(AttributeValues attrs)
	{
		this.attributes = attrs;
	}

	public AttributeValues createAttributes()
	{
		return new AttributeValues();
	}

	private void createDirectoryObject()
	{		
		// With no role yet, a new one is built from the held attributes; otherwise the held
		// attributes are applied to the existing role.
		if (systemRole == null)
			this.systemRole = new SystemRole( attributes );
		else
			super.addRemoveAttributes( systemRole, attributes );
		// Null name or description is skipped, so it never clears a value the role already has.
		if (description != null)
			systemRole.setDescription(description);
		if (name != null)
			systemRole.setName(name);

	}

	protected SystemRole systemRoleObject()
	{
		return this.systemRole;
	}

	public void update(Object logicalContext) throws SDOException
	{
		try
		{
			createDirectoryObject();

			if ( this.isNew )
			{
				// A new role needs the logical context to be an OrganizationalContainer; any other
				// type fails the cast.
				OrganizationalContainer org = (OrganizationalContainer) logicalContext;
				OrganizationalContainerEntity ent = new OrganizationalContainerEntity(org);
				SystemRoleFactory factory = new SystemRoleFactory();
				SystemRoleEntity roleEntity = factory.create(ent, systemRole);
				// The stored object replaces the local one and isNew is cleared, so the next
				// update takes the update branch.
				this.systemRole = (SystemRole) roleEntity.getDirectoryObject();
				this.isNew = false;
			}
			else
			{
				SystemRoleEntity roleEntity = new SystemRoleEntity(this.systemRole);
				roleEntity.update();
			}
		}
		catch(ModelCreationException e)
		{
			// Each model exception is traced and rethrown as an SDOException with the same message
			// and cause.
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
		catch(ModelCommunicationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} 
	}
}
