/*
 * Abstract base for the model wrappers in this package, which keeps each object's organizational
 * container wrapper, its DN, a read-only type tag and a helper flag. The constructors resolve the
 * container in different ways. The entity and directory-object forms look it up at the entry's
 * parent DN, while the DN form looks it up at the given DN. addRemoveAttributes brings a directory
 * object's attributes in line with a new set, and subclasses apply pending changes in update.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMOrganizationContainer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;

/**
 * This abstract class is the parent class for all other directory objects
 * in this package.
 */

public abstract class ITIMContainedObject implements Serializable {
	
    private static final PDLogger logger = JLogUtil.getTraceLogger(ITIMContainedObject.class);
    
	/**
	 * The wrapping organization container, built with false as its second argument by every
	 * constructor that resolves it here.
	 */
	protected ITIMOrganizationContainer container;
	/**
	 * Set by the subclasses' no-arg constructors shown here; their update methods then create the
	 * entry rather than save an existing one.
	 */
	protected boolean isNew = false;
	/**
	 * Overwritten by each subclass constructor ("adoptionPolicy", "dynamicRole"), and cannot be
	 * changed through setType.
	 */
	protected String type = "containedObject";
	/**
	 * Kept as a string rather than a boolean, and exposed through getIsHelperObject and
	 * setIsHelperObject.
	 */
	private String isHelper = "false";
	/**
	 * Remains null for objects built by the no-arg or container constructors.
	 */
	protected DistinguishedName DN = null;

	protected ITIMContainedObject() {
		// empty
	}

	protected ITIMContainedObject(OrganizationalContainer container)
			throws SDOException {
		this.container = new ITIMOrganizationContainer(container, false);
	}

	protected ITIMContainedObject(ITIMOrganizationContainer container) throws SDOException
    {
		this.container = container;
	}

	/**
	 * Both DN and the container are taken from dn itself: the container is looked up at dn, not at
	 * a parent.
	 */
	protected ITIMContainedObject(DistinguishedName dn)
			throws SDOException {
		DN = dn;
		OrganizationalContainer orgContainer = getContainer(dn);
		container = new ITIMOrganizationContainer(orgContainer, false);
	}

    /**
     * Wraps obj in an entity to read its DN and parent DN, and then works the same way as the
     * entity constructor.
     */
    protected ITIMContainedObject(final DirectoryObject obj) throws SDOException
    {
        DirectoryObjectEntity entity = new DirectoryObjectEntity(obj);
        DN = entity.getDistinguishedName();
        OrganizationalContainer orgContainer = getContainer(entity);

        container = new ITIMOrganizationContainer(orgContainer, false);
    }

	protected ITIMContainedObject(DirectoryObjectEntity entity)
			throws SDOException {
		DN = entity.getDistinguishedName();
		OrganizationalContainer orgContainer = getContainer(entity);
		container = new ITIMOrganizationContainer(orgContainer, false);
	}

	/**
	 * Resolves the container at the entity's parent DN. A failure to read that parent is logged
	 * and wrapped in SDOException.
	 */
	protected OrganizationalContainer getContainer(DirectoryObjectEntity entity)
			throws SDOException {
		try {
			return getContainer(entity.getParentDN());
		} catch (ModelCommunicationException e) {
			logger.exception(Level.DEBUG_MIN, this, "getContainer", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ModelIntegrityException e) {
			logger.exception(Level.DEBUG_MIN, this, "getContainer", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}

	/**
	 * The looked-up object is cast to OrganizationalContainer. A missing entry or a communication
	 * failure is logged at DEBUG_MIN and wrapped in SDOException.
	 */
	protected OrganizationalContainer getContainer(DistinguishedName containerDN)
			throws SDOException {
		try {
			OrganizationalContainerSearch search = new OrganizationalContainerSearch();
			return (OrganizationalContainer) search.lookup(containerDN)
					.getDirectoryObject();

		} catch (ObjectNotFoundException e) {
			logger.exception(Level.DEBUG_MIN, this, "getContainer", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ModelCommunicationException e) {
			logger.exception(Level.DEBUG_MIN, this, "getContainer", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}

    /**
     * Get the ITIMOrganizationContainer for this
     *
     * @returns the instantiated ITIMOrganizationContainer for this object
     */
	public ITIMOrganizationContainer getContainer() throws SDOException {
		return container;
	}

    /**
     * Get the DistinguishedName reference for this
     *
     * @returns the instantiated DistinguishedName for this object
     */
	public DistinguishedName ObjectDN() {
		return this.DN;
	}
    
	public void setContainer(ITIMOrganizationContainer container)
			throws SDOException {
		this.container = container;
	}

	public String getType() {
		return type;
	}

	/**
	 * Calls are ignored, so the type fixed by the subclass stays in place.
	 */
	public void setType(String type) {
		//do nothing, read only
	}
    
	public String getIsHelperObject() {
		return isHelper;
	}

	public void setIsHelperObject(String isHelper) {
		this.isHelper = isHelper;
	}
    
    /**
     * Values must be non-null, since values.get is called on it. For example, with old attributes
     * {cn, description, erparent} and values {cn}, description is removed, erparent is kept as a
     * system attribute, and cn is then set from values. Every entry in values is written, whether
     * or not it changed.
     */
    public void addRemoveAttributes(DirectoryObject object, AttributeValues values) {

        // Remove directory object attributes that are not in values, keeping
        // the system attributes
        AttributeValues oldAttribs = object.getAttributes();
        AttributeValueIterator oldAttribsItr = oldAttribs.iterator();
        while (oldAttribsItr.hasNext()) {
            AttributeValue value = oldAttribsItr.next();
            String valName = value.getName();
            // The five listed names are never removed, even when values omits them.
            if (values.get(valName) == null &&
                    !valName.equals("erparent") &&
                    !valName.equals("eracl") &&
                    !valName.equals("erlastmodifiedtime") &&
                    !valName.equals("erglobalid") &&
                    !valName.equals("objectclass")) {
                object.removeAttribute(valName);
            }
        }

        // Now set every attribute from values on the directory object.
        AttributeValueIterator itr = values.iterator();
        while (itr.hasNext()) {
            AttributeValue value = itr.next();
            object.setAttribute(value);
        }

    }
    
    public abstract void update(Object logicalContext) throws SDOException;
}
