/*
 * Manages a lifecycle operation whose behaviour is a custom workflow process, attaching it to one
 * owner: a service profile, an object profile or a category, checked in that order. The
 * constructor for an existing operation loads its workflow by definition DN and takes the workflow
 * name and in-parameters. The no-arg constructor marks a new operation built through setters.
 * update saves the workflow through the superclass under actualName, fills the operation through
 * operationObject, then adds it to or replaces it in the owner and writes the owner back.
 * In-parameters cross the SDO boundary as strings through StoreUtils deflate and inflate.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.ObjectProfileOperationFactory;
import com.ibm.itim.dataservices.model.OperationParameter;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.StoreUtils;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

/**
 * Workflow definition of a lifecycle operation attached to an object profile, a service profile or a category.
 */
public class ITIMLifecycleOperation extends ITIMWorkflowDefinition {
	private ObjectProfileOperation operation;
	/**
	 * Flag strings parsed with Boolean.valueOf in operationObject; the getters report the
	 * operation's own flags, not these.
	 */
	private String isSystem = "true";
	private String isStatic = "false";
	private ITIMServiceProfile serviceProfile;
	private ITIMObjectProfile objectProfile;
	/**
	 * Real workflow name; super.name holds the display name built by init.
	 */
	private String actualName;

	private String name;
	private String category;
	private String description;
	/**
	 * Carried into the operation on every operationObject call and again before a category write.
	 */
	private OperationParameter[] inParameters = null;

	// Declare trace logger
	private static final String CLASS_NAME = (ITIMLifecycleOperation.itimLifecycleOperationClass == null ? (ITIMLifecycleOperation.itimLifecycleOperationClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMLifecycleOperation")) : ITIMLifecycleOperation.itimLifecycleOperationClass).getName();
	protected static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMLifecycleOperation.itimLifecycleRuleClass == null ? (ITIMLifecycleOperation.itimLifecycleRuleClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule")) : ITIMLifecycleOperation.itimLifecycleRuleClass);

	/**
	 * Failures are rethrown unchecked because this constructor declares no exceptions.
	 */
	public ITIMLifecycleOperation(ObjectProfileOperation operation) {
		this.operation = operation;
		try {
			CustomProcessSearch search = new CustomProcessSearch();
			CustomProcessEntity entity = search.lookup(operation.getDefinitionDN());
			this.workflow = (CustomProcess) entity.getDirectoryObject();
			this.type = "lifecycleOperation";
			this.isNew = false;
			this.actualName = this.workflow.getName();
			inParameters = operation.getInParameters();
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "<init>", e);
			throw new RuntimeException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "<init>", e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the display name after the owner setters have run; a category overrides the profile
	 * form because it is checked last. For example, "Suspend" with object profile "Person" gives
	 * "Suspend - Person-profile", and with category "Account" it gives "Suspend -Account". With no
	 * owner, the name is unchanged.
	 */
	public void init() {
		if (objectProfile != null) {
			super.name = actualName + " - " + objectProfile.getName() + "-profile";
		} else if (serviceProfile != null) {
			super.name = actualName + " - " + serviceProfile.getName() + "-serviceprofile";
		}
		if (category != null)
			super.name = actualName + " -" + category;
	}

	public ITIMLifecycleOperation() {
		this.isNew = true;
		this.type = "lifecycleOperation";
	}

	public AttributeValues createAttributes() {
		AttributeValues attributes = new AttributeValues();
		return attributes;
	}

	public ITIMActivityParticipant createParticipants() throws SDOException {
		return new ITIMActivityParticipant();
	}

	/**
	 * Null for a new operation, since it has no ObjectProfileOperation until update.
	 */
	public String getIsSystemDefined() {
		String result = null;
		if (operation != null) {
			result = operation.isSystem() ? "true" : "false";
		}
		return result;
	}

	public String getIsStatic() {
		String result = null;
		if (operation != null) {
			result = operation.isStatic() ? "true" : "false";

		}
		return result;
	}

	public void setIsStatic(String isStatic) {
		this.isStatic = isStatic;
	}

	public void setIsSystemDefined(String isSystem) {
		this.isSystem = isSystem;
	}

	public ITIMObjectProfile getObjectProfile() throws SDOException {
		return objectProfile;
	}

	public void setObjectProfile(ITIMObjectProfile oObjectProfile) throws SDOException {
		objectProfile = oObjectProfile;
	}

	public ITIMServiceProfile getServiceProfile() throws SDOException {
		return serviceProfile;
	}

	public String getCategory() throws SDOException {
		return category;
	}

	public void setCategory(String category) throws SDOException {
		this.category = category;
	}

	public String getName() throws SDOException {
		return super.name;
	}

	public String getDescription() throws SDOException {
		return super.name;
	}

	public void setDescription(String description) throws SDOException {
		this.description = description;

	}

	public String getActualName() throws SDOException {
		return actualName;
	}

	public void setActualName(String actualName) throws SDOException {
		this.actualName = actualName;

	}

	public void setServiceProfile(ITIMServiceProfile oServiceProfile) throws SDOException {
		serviceProfile = oServiceProfile;
	}

	public ITIMServiceProfile createServiceProfile() throws SDOException {
		return new ITIMServiceProfile();
	}

	public ITIMObjectProfile createObjectProfile() throws SDOException {
		return new ITIMObjectProfile();
	}

	/**
	 * For a new operation, parses the operation from the definition XML attribute. It then copies
	 * in the workflow DN, the unescaped name, both flags and the in-parameters, so it must run
	 * after the workflow is saved, and it relies on the workflow being set.
	 */
	protected ObjectProfileOperation operationObject() {
		if (operation == null && attributes != null) {
			AttributeValue xml = attributes.get(CustomProcess.CUSTOM_PROCESS_ATTR_DEFINITION);
			if (xml != null) {
				operation = ObjectProfileOperationFactory.create(xml.getValueString());
			}
		}
		operation.setDefinitionDN(workflow.getDistinguishedName());
		operation.setName(TextUtility.unEscapeSpecialCharacters(actualName));
		operation.setIsSystem(Boolean.valueOf(isSystem.trim()));
		operation.setStatic(Boolean.valueOf(isStatic.trim()));
		operation.setInParameters(inParameters);
		return operation;
	}

	public void update(Object logicalContext) throws SDOException {
		// Saves the workflow under its real name rather than the display name from init.
		super.name = actualName;
		super.update(logicalContext);
		// Called for its side effect of filling the operation field, which the branches below use.
		operationObject();
		try {
			if (isNew) {
				// The first non-null owner wins; with no owner set, only the workflow is saved.
				if (serviceProfile != null) {
					ObjectProfile profile = serviceProfile.accountProfileObject();
					profile.addOperation(operation);
					ObjectProfileEntity entity = new ObjectProfileEntity(profile);
					entity.update();
				} else if (objectProfile != null) {
					ObjectProfile profile = objectProfile.profileObject();
					profile.addOperation(operation);
					ObjectProfileEntity entity = new ObjectProfileEntity(profile);
					entity.update();
				} else if (category != null) {
					// Categories are read from the category table of the default directory
					// system's tenant.
					String tenantDN = new DirectorySystemSearch().lookupDefault().getDistinguishedName().getAsString();
					CategoryTable table = CategoryTable.getInstance(new DistinguishedName(tenantDN));
					ObjectProfileCategory category = table.getCategory(this.category);
					operation.setInParameters(inParameters);
					category.addOperation(operation);
					table.updateCategory(category);
				}
			} else {
				// Existing operation: setOperation replaces the owner's matching entry instead of
				// adding one.
				if (serviceProfile != null) {
					ObjectProfile profile = serviceProfile.accountProfileObject();
					profile.setOperation(operation);
					ObjectProfileEntity entity = new ObjectProfileEntity(profile);
					entity.update();
				} else if (objectProfile != null) {
					ObjectProfile profile = objectProfile.profileObject();
					profile.setOperation(operation);
					ObjectProfileEntity entity = new ObjectProfileEntity(profile);
					entity.update();
				} else if (category != null) {
					String tenantDN = new DirectorySystemSearch().lookupDefault().getDistinguishedName().getAsString();
					CategoryTable table = CategoryTable.getInstance(new DistinguishedName(tenantDN));
					ObjectProfileCategory category = table.getCategory(this.category);
					operation.setInParameters(inParameters);
					category.setOperation(operation);
					table.updateCategory(category);
				}
			}
		} catch (ModelIntegrityException e) {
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

	/**
	 * Serializes the in-parameter array to a string for the SDO layer.
	 */
	public String getInParameters() throws SDOException {
		try {
			return StoreUtils.deflate(inParameters);
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getInParameters", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}

	/**
	 * Inverse of getInParameters; the string must inflate to an OperationParameter array, or the
	 * cast fails.
	 */
	public void setInParameters(String inParameters) throws SDOException {
		try {
			this.inParameters = (OperationParameter[]) StoreUtils.inflate(inParameters);
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "setInParameters", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "setInParameters", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError for use in the static field initializers.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class itimLifecycleOperationClass;
	static Class itimLifecycleRuleClass;
}
