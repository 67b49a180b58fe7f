/*
 * Applies an SDO change summary to a target data graph. Each created object and then each deleted
 * object, except those typed Container, is placed under a container resolved in the graph and
 * passed to setProperties, which reuses or builds the matching target object, copies its
 * properties recursively and pushes ITIM contained objects to their container. Objects handled
 * once are cached in updatedObjects under a key built from erglobalid, lowercased name and type,
 * so later references reuse them instead of copying again. Role, dynamic role, provisioning policy
 * and host selection policy objects are also logged as created or deleted in a second change
 * summary, which getChangeSummary returns after update. A progress event goes to the listener
 * after each object not typed operations, and the listener can abort the run.
 */
package com.ibm.itim.sdo.store;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicySearch;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.impl.BasicDataObject;
import com.ibm.itim.sdo.impl.MutableChangeSummary;
import com.ibm.itim.sdo.store.itim.model.ITIMContainedObject;
import com.ibm.itim.sdo.store.itim.model.ITIMDynamicRole;
import com.ibm.itim.sdo.store.itim.model.ITIMHostSelectionPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMHostedService;
import com.ibm.itim.sdo.store.itim.model.ITIMIdentityPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMPasswordPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMProvisioningPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMRole;
import com.ibm.itim.sdo.store.itim.model.ITIMService;
import com.ibm.itim.sdo.store.itim.model.ITIMWorkflowDefinition;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMObjectContainer;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMOrganizationContainer;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMTenantContainer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateOperation {
	private StoreEventListener listener;
	/**
	 * Input summary of the current update call. It also serves as the lookup table for container
	 * and object DNs, and provisioning policy DNs are added to it during the run.
	 */
	private MutableChangeSummary changeSummary;
	/**
	 * Output summary of role and policy changes, holding maps with dn and type entries; nothing
	 * here resets it, so entries from several update calls on one instance accumulate.
	 */
	private MutableChangeSummary provisioningChangeSummary = new MutableChangeSummary();
	/**
	 * Message key for the SDOException thrown when setProperties fails; its arguments are the
	 * lowercased object name, its type and the container name.
	 */
	private static final String OBJECT_NOT_FOUND = "com.ibm.itim.sdo.store.OBJECT_NOT_FOUND";
	/**
	 * Wraps an object dump in a tag named after the object, e.g. name admin gives
	 * <admin>dump</admin> in the debug trace.
	 */
	private static final String TAG_FORMAT = "<{0}>{1}</{0}>";
	/**
	 * Classes treated as leaf values: setProperties copies properties of these instance classes
	 * directly and recurses into every other class as a nested data object.
	 */
	public static ArrayList primitiveTypes = new ArrayList();

	private static String CLASS_NAME = UpdateOperation.class.getName();
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(UpdateOperation.class);
	/**
	 * Maps a getDataObjectIdentifier key to the underlying object already written during the
	 * current update call; cleared when update finishes, and provisioning policies are kept out of
	 * it.
	 */
	private Map updatedObjects = new HashMap();
	/**
	 * Deleted object keys, fetched lazily at most once per update call and reset to null at its
	 * end so the next call reads them afresh.
	 */
	private Set deletedObjKeys = null;
	
	/**
	 * One event reused for every notification; its step counter is not reset, so it keeps counting
	 * across update calls on the same instance.
	 */
	private StoreProgressEvent event = new StoreProgressEvent();
	private DataGraph to;
	
	static {
		primitiveTypes.add(String.class);
		primitiveTypes.add(Boolean.class);
		primitiveTypes.add(Long.class);
		primitiveTypes.add(Float.class);
		primitiveTypes.add(Double.class);
		primitiveTypes.add(Short.class);
		primitiveTypes.add(Character.class);
		primitiveTypes.add(Integer.class);
		primitiveTypes.add(byte[].class);
		primitiveTypes.add(org.w3c.dom.Document.class);
		primitiveTypes.add(org.w3c.dom.Node.class);
		primitiveTypes.add(com.ibm.itim.common.AttributeValue.class);
	}

	public UpdateOperation(StoreEventListener listener) {
		this.listener = listener;
	}
	 
	/**
	 * Processes created objects first and deleted ones second, each in summary order; nested
	 * objects, including ones neither created nor deleted, are reached only through setProperties
	 * recursion. Returns the same graph it was given, now modified in place.
	 */
	@SuppressWarnings("unchecked")
	public DataGraph update(MutableChangeSummary changeSummary, DataGraph to)
			throws SDOException {
		final String METHOD_NAME = "update";
		this.changeSummary = changeSummary;
		// Started before any setProperties call, since addToUpdatedObjectsMap and storeOldValues
		// add entries to this summary.
		provisioningChangeSummary.beginLogging();
		
		List createdList = changeSummary.getCreated();
		List deletedList = changeSummary.getDeleted();
		this.to = to;
		
		int createdListSize = createdList.size();

		for (int i = 0; i < createdListSize; i++) {
			DataObject obj = (DataObject) createdList.get(i);
			String type = obj.getString("type");
			// Containers are not written themselves; getContainer resolves them when the objects
			// inside them are placed.
			if (!type.equalsIgnoreCase("Container")) {			
				String name = obj.getString("name");
				// Lowercased so the identifier matches the keys built in setProperties and
				// addToUpdatedObjectsMap, which also lowercase the name.
				name = name.toLowerCase();
				String dataObjectIdentifier = getDataObjectIdentifier(obj, name,type);
				DataObject container = getContainer(obj,dataObjectIdentifier);
				try {
					// The type doubles as the property name on the container, so a role goes into
					// the container's role property; null means no list is being shared yet.
					setProperties(obj, container, type,null);
				} catch (SDOException e) {
					// Rewraps the checked failure with the object name, its type and the container
					// name as message arguments.
					throw new SDOException(OBJECT_NOT_FOUND, new String[] {
							name, type, container.getString("name") }, e
							.getCause());
				} catch (RuntimeException e){
					// Before rethrowing, a BasicDataObject source is dumped to the trace inside a
					// tag named after the object.
					if (obj instanceof BasicDataObject){						
						String msg = MessageFormat.format(TAG_FORMAT, name, ((BasicDataObject)obj).dumpObj());
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, msg);
					} 
					traceLogger.exception(
							Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
					throw e;
				}					
				// Objects typed operations are written but do not advance the progress step.
				if (!type.equalsIgnoreCase("operations")) {
					event.setCurrentStep(event.getCurrentStep() + 1);
					event.setEventType(StoreProgressEvent.COMPLETED_EVENT_TYPE);
					notifyListeners(event);					
				}
			}
		}

		
		int deletedListSize = deletedList.size();

		// Deleted objects take the same path; setProperties recognises them through isDeleted and
		// records role and policy removals via storeOldValues.
		for (int i = 0; i < deletedListSize; i++) {
			DataObject obj = (DataObject) deletedList.get(i);
			String type = obj.getString("type");
			if (!type.equalsIgnoreCase("Container")) {
				String name = obj.getString("name");
				name = name.toLowerCase();
				String dataObjectIdentifier = getDataObjectIdentifier(obj, name,type);
				DataObject container = getContainer(obj,dataObjectIdentifier);
				try {
					setProperties(obj, container, type,null);
				} catch (SDOException e) {
					throw new SDOException(OBJECT_NOT_FOUND, new String[] {
						name, type, container.getString("name") }, e
								.getCause());
				}
			
				if (!type.equalsIgnoreCase("operations")) {
					event.setCurrentStep(event.getCurrentStep() + 1);
					event.setEventType(StoreProgressEvent.COMPLETED_EVENT_TYPE);
					notifyListeners(event);					
				}
			}
		}
		// Ends logging on the caller's summary and drops the per-call cache and deleted key set so
		// a later call starts clean.
		changeSummary.endLogging();
		updatedObjects.clear();
		if (deletedObjKeys != null)
			deletedObjKeys = null;
		return to;
	}

	private String getType(DataObject obj) {
		String type = obj.getString("type");
		return type;
	}
	
	/**
	 * Builds the cache and DN lookup key as erglobalid, then name, then type, with no separator:
	 * id g1, name admin, type role give g1adminrole. A missing attributes object, a null id or the
	 * literal text null leaves the id out, giving adminrole. Callers pass the name already
	 * lowercased, while type keeps its case.
	 */
	private String getDataObjectIdentifier(DataObject obj, String name,String type){		
		DataObject attributes = obj.getDataObject("attributes");		
		StringBuffer key = new StringBuffer();
		if (attributes != null){						
			String globalid = attributes.getString("erglobalid");
			if (globalid != null && !globalid.equals("null")){
				key.append(globalid);
			}
		}						
		key.append(name).append(type);
		return key.toString();
	}

	/**
	 * Finds the target-graph container for src. A container DN recorded in the change summary for
	 * the identifier wins: the container is read from the directory and wrapped as a tenant
	 * container when the DN has no erglobalid part, else as an object container. Otherwise the
	 * source container chain is mirrored in the graph. Any exception is logged and the container
	 * found so far, possibly null, is returned.
	 */
	private DataObject getContainer(DataObject src, String dataObjectIdentifier) {
		DataObject container = null;
		String DN = changeSummary.getContainerDN(dataObjectIdentifier);
		try {
			if (DN != null) {
				OrganizationalContainerSearch search = new OrganizationalContainerSearch();
				OrganizationalContainerEntity entity = search
						.lookup(new DistinguishedName(DN));
				Object obj = null;
				if (DN.indexOf("erglobalid") == -1) {
					obj = new ITIMTenantContainer((OrganizationalContainer) entity
							.getDirectoryObject());
				} else {
					obj = new ITIMObjectContainer((OrganizationalContainer) entity
							.getDirectoryObject());
				}
				container = new BasicDataObject(obj);
			} else {
				ArrayList srcContainers = new ArrayList();
				populateContainers(srcContainers, src);
				if (srcContainers.size() > 0) {
					// populateContainers gives the chain innermost first; reversing it lets the
					// walk go from the outermost container down.
					Collections.reverse(srcContainers);
					DataObject containerSrc = null, containerDest;
					for (int i = 0; i < srcContainers.size(); ++i) {
						containerSrc = ((DataObject) srcContainers.get(i));
						// The outermost source container always maps to the graph root, whatever
						// its name.
						if (container == null)
							container = to.getRootObject();
						else {
							List destContainers = container.getList("children");
							String srcContainerName = containerSrc
									.getString("name");
							// Children are matched by name ignoring case, and the loop does not
							// stop at a match, so the last equal name wins; with no match the walk
							// stays at the current level. E.g. chain org, ou1, ou2 gives root,
							// then root's child ou1, then that child's child ou2.
							for (int j = 0; j < destContainers.size(); j++) {
								containerDest = (DataObject) destContainers
										.get(j);
								if (srcContainerName.equalsIgnoreCase(containerDest.getString("name"))) {
									container = containerDest;
								}
							}
						}
					}
				} else {
					// A source with no container goes straight under the root.
					container = to.getRootObject();
				}				
			}			
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, this,
					"getContainer", e, e.getMessage());
		}
		return container;
	}

	/**
	 * Reads an existing directory object whose DN the change summary maps to the key and wraps it
	 * in the matching ITIM model class, chosen by type ignoring case. No DN, a type outside this
	 * list or any logged lookup failure yields null, and setProperties then falls back to the
	 * graph or to a new object.
	 */
	private Object lookupObject(String key, String type) {
		Object itimObject = null;
		DistinguishedName DN = (DistinguishedName) changeSummary.getObjectDN(key);
		try {
			if (DN != null) {
				if (type.equalsIgnoreCase("service")) {
					ServiceSearch search = new ServiceSearch();
					Service service = (Service) search.lookup(DN)
							.getDirectoryObject();
					itimObject = new ITIMService(service);
				} else if (type.equalsIgnoreCase("provisioningpolicy")) {
					ProvisioningPolicySearch search = new ProvisioningPolicySearch();
					ProvisioningPolicy policy = (ProvisioningPolicy) search
							.lookup(DN).getDirectoryObject();
					itimObject = new ITIMProvisioningPolicy(policy);
				} else if (type.equalsIgnoreCase("identitypolicy")) {
					IdentityPolicySearch search = new IdentityPolicySearch();
					IdentityPolicy policy = (IdentityPolicy) search.lookup(DN)
							.getDirectoryObject();
					itimObject = new ITIMIdentityPolicy(policy);
				} else if (type.equalsIgnoreCase("passwordpolicy")) {
					PasswordPolicySearch search = new PasswordPolicySearch();
					PasswordPolicy policy = (PasswordPolicy) search.lookup(DN)
							.getDirectoryObject();
					itimObject = new ITIMPasswordPolicy(policy);										
				} else if (type.equalsIgnoreCase("hostSelectionPolicy")) {
					HostSelectionPolicySearch search = new HostSelectionPolicySearch();
					HostSelectionPolicy policy = (HostSelectionPolicy) search.lookup(DN)
							.getDirectoryObject();
					itimObject = new ITIMHostSelectionPolicy(policy);
				}  else if (type.equalsIgnoreCase("dynamicrole")){
					DynamicRoleSearch search = new DynamicRoleSearch();					
					DynamicRole role = (DynamicRole)search.lookup(DN).getDirectoryObject();
					itimObject = new ITIMDynamicRole(role);
				} else if (type.equalsIgnoreCase("workflowDefinition")){
					CustomProcessSearch search = new CustomProcessSearch();
					CustomProcess process = (CustomProcess)search.lookup(DN).getDirectoryObject();					
					itimObject = new ITIMWorkflowDefinition(process);					
				} else if (type.equalsIgnoreCase("hostedservice")){
					// Hosted services are read through ServiceSearch and cast to HostedService.
					ServiceSearch search = new ServiceSearch();
					HostedService service = (HostedService) search.lookup(DN)
					.getDirectoryObject();
					itimObject = new ITIMHostedService(service);			
				} else if (type.equalsIgnoreCase("role")){
					RoleSearch search = new RoleSearch();
					Role role = (Role)search.lookup(DN).getDirectoryObject();
					itimObject = new ITIMRole(role);
				}
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, this,
					"lookupObject", e, e.getMessage());
		}
		return itimObject;
	}

	/**
	 * Appends src's container, then that container's container and so on, innermost first,
	 * stopping at the first object with no container.
	 */
	private void populateContainers(List list, DataObject obj) {
		DataObject container = obj.getDataObject("container");
		if (container != null) {
			list.add(container);
			populateContainers(list, container);
		}
	}

	/**
	 * Finds or makes the target object for src, links it into parent under strProperty, copies
	 * src's properties into it unless already handled, and pushes new ITIM contained objects to
	 * their container. A non-null listProperty is the list being built for a many-valued property,
	 * shared across sibling calls, so each call adds its object and sets the whole list again.
	 * alreadyUpdated is set for a cached object, a created object found in the directory and an
	 * updated object found in the graph; deleted objects found in the directory or graph still get
	 * their properties copied.
	 */
	@SuppressWarnings("unchecked")
	private void setProperties(DataObject src, DataObject parent,String strProperty, List listProperty) throws SDOException {
		DataObject objCreated = null;
		boolean alreadyUpdated = false;
		DataObject container = null;
		String dataObjectIdentifier = null;
		String srcName = src.getString("name");
		String srcType = src.getString("type");
		// If the object has not been created then create a temp obj of the
		// object type
		// to do create the necessary relationship or set the propertyvalue of
		// the parent obj

		if (srcName != null && srcType != null) {
			// Lowercased to match keys built elsewhere; a source lacking a name or type, such as a
			// wrapped list element, gets no identifier and skips the cache.
			srcName = srcName.toLowerCase();
			dataObjectIdentifier = getDataObjectIdentifier(src,srcName,srcType);
		}
				
		// For a created object, a cached object is reused first, then an existing directory object
		// with a recorded DN, and only otherwise a new data object is made under parent.
		if (changeSummary.isCreated(src)) {								
			objCreated = readFromUpdatedObjectsMap(src, srcName, srcType);
			if (objCreated != null){
				alreadyUpdated = true;
			} else {				 
				Object itimObject = lookupObject(dataObjectIdentifier, srcType);
				if (itimObject != null) {
					objCreated = new BasicDataObject(itimObject);
					alreadyUpdated = true;				
				} else {
					objCreated = parent.createDataObject(strProperty);
				}
			}
		} else if (changeSummary.isDeleted(src)) {
			objCreated = readFromUpdatedObjectsMap(src, srcName, srcType);
			if (objCreated != null)
				alreadyUpdated = true;
			if (objCreated == null) {
				// For a many-valued property, the parent's current list is taken so the deleted
				// object is added to what is already there instead of replacing it; organization
				// container parents are excluded.
				if ((listProperty == null)
						&& !(parent.get("") instanceof ITIMOrganizationContainer)
						&& parent.getType().getProperty(strProperty).isMany()) {
					listProperty = (List) parent.get(strProperty);
				}
				if (srcName != null && srcType != null) {
					//if deleted object is not present in the updatedObjects 
					//Lookup the object in ITIM and create the DataObject from it
					// Or Check if their is  a container for this type using the 
					// DataObjectIdentifier and if YES then find the DateObject of this Type with this name and 
					//assign it to objectCreated variable
					Object itimObject = lookupObject(dataObjectIdentifier, srcType);					
					if (itimObject != null) {						
						objCreated = new BasicDataObject(itimObject);
						storeOldValues(objCreated, srcType,dataObjectIdentifier);
					} else {						
						// Without a directory match, the object is sought by name, ignoring case,
						// in the container's list named after its type.
						container = getContainer(src,dataObjectIdentifier); 
						if (container != null) {
							List objects = container.getList(srcType);
							if (objects != null) {
								for (int i = 0; i < objects.size(); i++) {
									DataObject fromList = (DataObject) objects
											.get(i);
									if (fromList.getString("name")
											.equalsIgnoreCase(srcName)) {
										objCreated = fromList;
										storeOldValues(objCreated,srcType,dataObjectIdentifier);
										break;
									}
								}
							}
						} 
					}
				} 
			} 
		} else { // UPDATE
			// Reached only through recursion, for objects neither created nor deleted. Even after
			// a cache hit, the object is searched again in the graph, and a graph match is cached
			// and registered via addToUpdatedObjectsMap.
			objCreated = readFromUpdatedObjectsMap(src, srcName, srcType);
			if (objCreated != null)
				alreadyUpdated = true;
			if (srcName != null && srcType != null) {
				container = getContainer(src,dataObjectIdentifier);
				if (container != null) {
					List objects = container.getList(srcType);
					if (objects != null) {
						int noOfObjects = objects.size();
						for (int i = 0; i < noOfObjects; i++) {
							DataObject fromList = (DataObject) objects.get(i);
							if (fromList.getString("name")
									.equalsIgnoreCase(srcName)) {
								objCreated = fromList;								
								storeOldValues(objCreated,srcType,dataObjectIdentifier);
								alreadyUpdated = true;
								addToUpdatedObjectsMap(src, objCreated);
								break;
							}
						}
					}
				}
			}
			
			// With no match, the object is created new, and since alreadyUpdated stays false, its
			// properties are copied.
			if (objCreated == null) {
				objCreated = parent.createDataObject(strProperty);
			}
		}

		if (objCreated != null) {
			// The empty path yields the value the parent stores, which the cache and the
			// ITIMContainedObject checks work on.
			Object baseObject = objCreated.get("");

			if (parent.getType().getProperty(strProperty).isMany()) {
				if (listProperty == null) {
					listProperty = new ArrayList();
				}
				
				// contains keeps one entry per object when the same list is built over several
				// calls.
				if (!listProperty.contains(baseObject))
					listProperty.add(baseObject);
				
				parent.set(strProperty, listProperty);

			} else {
				parent.set(strProperty, baseObject);
			}

			if (!alreadyUpdated) {
				Type objCreatedType  = objCreated.getType();
				List properties = objCreatedType.getProperties();
				int noOfProperties = properties.size();
				// A target type with no properties falls back to the source type's list; the
				// target type is still used to look each property up, so prop may then be null.
				if (noOfProperties == 0){
					properties = src.getType().getProperties();
					noOfProperties = properties.size();
				}
				for (int i = 0; i < noOfProperties; i++) {
					Property property = (Property)properties.get(i);
					String propertyName = property.getName();
					// children and container are skipped so copying never walks into the container
					// tree.
					if (!propertyName.equalsIgnoreCase("children") && !propertyName.equalsIgnoreCase("container")) {
						Property prop = objCreatedType.getProperty(propertyName);												
						Class propertyClass = null;
						if (prop != null)
							propertyClass = prop.getType().getInstanceClass();
						
						// Non-leaf classes are copied by recursion, with objCreated as the new
						// parent.
						if (propertyClass != null && !primitiveTypes.contains(propertyClass)) {							
							DataObject objSrc = src.getDataObject(propertyName);
							if (objSrc != null){
								Object srcObject = objSrc.get("");
								if (property.isMany() && (srcObject instanceof List)){
									List objects = (List) srcObject;									
									ArrayList listHolder = new ArrayList();
																		
									int objectsSize = objects.size();
									for (int j = 0; j < objectsSize; j++) {										
										Object obj = objects.get(j);
										DataObject dataObject = null;
										// List elements that are not data objects are wrapped so
										// setProperties can read them; all share listHolder, so
										// the property ends up holding every element.
										if (!(obj instanceof DataObject))
											dataObject = new BasicDataObject(obj);
										else 
											dataObject = (DataObject) obj;
										setProperties(dataObject, objCreated, propertyName, listHolder);
									}
								} else {									
									setProperties(objSrc, objCreated, propertyName,null);
								}
							}
						} else if (propertyClass == null
								|| primitiveTypes.contains(propertyClass)){
							try {							
								if (property.isMany()) {									
									// A many-valued leaf in src is read as a list of data objects,
									// each holding the value under the same property name; null
									// values are dropped, and an all-null list leaves the target
									// untouched.
									List srcListValues = (List) src
											.get(property);
									List values = new ArrayList();
									int srcListValuesSize = srcListValues
											.size();
									for (int k = 0; k < srcListValuesSize; ++k) {
										DataObject value = (DataObject) srcListValues
												.get(k);
										Object propertyValue = value
												.get(propertyName);
										if (propertyValue != null)
											values.add(propertyValue);
									}
									if (values.size() > 0)
										objCreated.set(property, values);
								} else {																	
									objCreated.set(property, src.get(property));								
								}								
							} catch (Exception e) {
								// Any failure while copying, such as a failed cast, sets the
								// property to the empty string instead of aborting the update.
								objCreated.set(property, "");
							}
						} 
					}
				}				
			}

			// Only newly written objects whose source has isHelperObject exactly false are pushed
			// to a directory container; null or any other value skips both the push and the
			// caching.
			if ((baseObject instanceof ITIMContainedObject) && !alreadyUpdated) {
				String isHelperObject = src.getString("isHelperObject");
				if (isHelperObject != null && isHelperObject.equals("false")) {
					ITIMContainedObject updatableObject = (ITIMContainedObject) baseObject;
					Object parentObject = parent.get("");
					
					// A parent that is itself a container supplies the target; otherwise the
					// container is resolved from src when none was found earlier. A resolved
					// container is used as well, so both can apply.
					if (parentObject instanceof ITIMObjectContainer) {
						updatableObject
								.update(((ITIMObjectContainer) parentObject)
										.containerObject());	
					} else if (parentObject instanceof ITIMTenantContainer){	
						updatableObject.update(((ITIMTenantContainer)parentObject).containerObject());
					} else if (container == null){
						container = getContainer(src,dataObjectIdentifier);
					}
					if (container != null) {
						Object containerObject = container.get("");
						if (containerObject instanceof ITIMObjectContainer) {
							updatableObject
									.update(((ITIMObjectContainer) containerObject)
											.containerObject());
						} else if (containerObject instanceof ITIMTenantContainer){	
							updatableObject.update(((ITIMTenantContainer)containerObject).containerObject());
						}
					}					
					// Caching here makes later references to the same key skip copying.
					addToUpdatedObjectsMap(src, objCreated);
				}
			}
		}
	}

	/**
	 * For role, dynamic role, provisioning policy and host selection policy objects whose key is
	 * among the summary's deleted keys, records a map with the object's DN string and type as
	 * deleted in the provisioning summary. Other types and non-deleted keys add nothing.
	 */
	private void storeOldValues(DataObject obj,String strProperty, String key){		
		if (strProperty.equalsIgnoreCase("role") || strProperty.equalsIgnoreCase("dynamicrole") ||
				strProperty.equalsIgnoreCase("provisioningpolicy") || 
				strProperty.equalsIgnoreCase("hostSelectionPolicy")){
			HashMap map = new HashMap();
			if (deletedObjKeys == null)
				deletedObjKeys = changeSummary.getDeletedObjectKeys();
			if (deletedObjKeys.contains(key)){				
				String DN = ((ITIMContainedObject)obj.get("")).ObjectDN().getAsString();				
				map.put("dn", DN);
				map.put("type", strProperty);
				BasicDataObject newObj = new BasicDataObject(map);
				provisioningChangeSummary.setDeleted(newObj);
			}
		}		
	}
	
	/**
	 * Same four types as storeOldValues: when their key is not among the deleted keys, a map with
	 * DN string and type is recorded as created in the provisioning summary.
	 */
	private void addToUpdatedObjectsMap(DataObject src, DataObject objCreated) {
		String name = src.getString("name").toLowerCase();
		String type = src.getString("type");
		String key = getDataObjectIdentifier(src,name,type);
		if (type.equalsIgnoreCase("role") || type.equalsIgnoreCase("dynamicrole") ||
				type.equalsIgnoreCase("provisioningpolicy") || type.equalsIgnoreCase("hostSelectionPolicy")){
			if (deletedObjKeys == null)
				deletedObjKeys = changeSummary.getDeletedObjectKeys();
			if (!deletedObjKeys.contains(key)){
				HashMap map = new HashMap();				
				String DN = ((ITIMContainedObject)objCreated.get("")).ObjectDN().getAsString();
				map.put("dn", DN);
				map.put("type", type);
				BasicDataObject newObj = new BasicDataObject(map);
				provisioningChangeSummary.setCreated(newObj);
			} 
		}		
		// Provisioning policies are not cached; their DN is registered in the change summary under
		// the key that lookupObject passes to getObjectDN, so later references read them back from
		// the directory. Other types keep the first object cached for a key.
		if (!type.equalsIgnoreCase("ProvisioningPolicy") ){
			if (!updatedObjects.containsKey(key)){
				updatedObjects.put(key, objCreated.get(""));									
			}
		} else {
			DistinguishedName dn = ((ITIMContainedObject)objCreated.get("")).ObjectDN();
			changeSummary.addObject(key,dn);
		}
	}


	/**
	 * Returns a new BasicDataObject around the cached object for the key, or null when name or
	 * type is null or nothing is cached.
	 */
	private DataObject readFromUpdatedObjectsMap(DataObject src, String name,
			String type) {
		DataObject objCreated = null;
		if (name != null && type != null) {
			String key = getDataObjectIdentifier(src,name,type);
			Object obj = updatedObjects.get(key);
			if (obj != null)
				objCreated = new BasicDataObject(obj);
		}
		return objCreated;
	}

	/**
	 * Meaningful only after update; holds role and policy entries logged by every update call on
	 * this instance.
	 */
	public ChangeSummary getChangeSummary() {
		return provisioningChangeSummary;
	}

	/**
	 * A listener answering ABORT_EXCEPTION stops the whole update by throwing the exception
	 * carried by the event; with no listener nothing happens.
	 */
	private void notifyListeners(StoreEvent e) throws SDOException {
		if (listener != null) {
			if (listener.handleEvent(e) == StoreEventAction.ABORT_EXCEPTION)
				throw e.getException();
		}
	}
}
