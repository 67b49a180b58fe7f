/*
 * Works out which objects one export-list entry depends on, and keeps the list in step as entries
 * are added or dropped. getDependencies finds the chosen object among the search results in the
 * HTTP session, wraps it as an SDO object by the entry's type and asks ExportManager for a
 * dependency graph. addDependencies walks that graph and adds a dependent ExportItem for each
 * named object it reaches. removeDependencies detaches or prunes the entry's descendants. Each
 * public method catches any exception and only writes it to the trace log.
 */
package com.ibm.itim.webclient.migration;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.migration.ExportManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.impl.BasicDataObject;
import com.ibm.itim.sdo.store.itim.model.ITIMAdoptionPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMContainedObject;
import com.ibm.itim.sdo.store.itim.model.ITIMHostSelectionPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMIdentityPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleOperation;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule;
import com.ibm.itim.sdo.store.itim.model.ITIMPasswordPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMProvisioningPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMRole;
import com.ibm.itim.sdo.store.itim.model.ITIMService;
import com.ibm.itim.sdo.store.itim.model.ITIMSystemRole;
import com.ibm.itim.sdo.store.itim.model.ITIMWorkflowDefinition;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

public class ExportDependenciesEvaluator {
	
	private HttpServletRequest req ;
	/**
	 * The entry this evaluator works on: it is matched against the session results, given the
	 * graph's container, and is the parent whose dependents are added or pruned.
	 */
	private ExportItem item ;
	/**
	 * Lowercase graph property names folded into one item type: these become "service",
	 * rolePropertyMapper's become "role" and profilePropertyMapper's become "profile". All three
	 * are filled once in the static block and only read afterwards.
	 */
	private static ArrayList servicePropertyMapper = new ArrayList();
	private static ArrayList rolePropertyMapper;
	private static ArrayList profilePropertyMapper ;
	private PlatformContext context;
	private Subject subject;
	
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ExportDependenciesEvaluator.class);
	
	static {
		servicePropertyMapper.add("servicetarget");
		rolePropertyMapper = new ArrayList();
		rolePropertyMapper.add("roleparticipant");
		rolePropertyMapper.add("dynamicrole");
		
		profilePropertyMapper = new ArrayList();
		profilePropertyMapper.add("serviceprofile");
		profilePropertyMapper.add("userprofile");
		profilePropertyMapper.add("serviceprofiletarget");
		profilePropertyMapper.add("objectprofile");
	}
	
	public ExportDependenciesEvaluator(HttpServletRequest req, ExportItem item, PlatformContext context, Subject subject) {
		this.req = req ;
		this.item = item;
		this.context = context;
		this.subject = subject;
	}
	
	/**
	 * Returns null when no session result matches the item, when the wrapped object is not an
	 * ITIMContainedObject, or when any step throws.
	 */
	public DataGraph getDependencies() {
		
		DataGraph dependencyGraph = null;

		try {
			Object itimObject = getSelectedObject(req);
			if (itimObject != null) {
				// converts the java object to SDO object
				if (item.getType().equals("provisioningpolicy")) {
					itimObject = new ITIMProvisioningPolicy((ProvisioningPolicy) itimObject);
				} else if (item.getType().equals("serviceselectionpolicy")) {
					itimObject = new ITIMHostSelectionPolicy((HostSelectionPolicy) itimObject);
				} else if (item.getType().equals("identitypolicy")) {
					itimObject = new ITIMIdentityPolicy((IdentityPolicy) itimObject);
				} else if (item.getType().equals("passwordpolicy")) {
					itimObject = new ITIMPasswordPolicy((PasswordPolicy) itimObject);
				} else if (item.getType().equals("service")) {
					itimObject = new ITIMService((Service) itimObject);
				} else if (item.getType().equals("workflowdesign")) {
					itimObject = new ITIMWorkflowDefinition((CustomProcess) itimObject);
				} else if (item.getType().equals("systemrole")) {
					itimObject = new ITIMSystemRole((SystemRole) itimObject);
				} else if (item.getType().equals("role")) {
					itimObject = new ITIMRole((Role) itimObject);
				} else if (item.getType().equals("ownerdiscoveryscripts")) {
					itimObject = new ITIMAdoptionPolicy((AdoptionPolicy) itimObject);
				} else if (item.getType().equals("lifecycleoperation")) {
					// Lifecycle rules and operations are already SDO objects in the results, so
					// they are only cast. A mismatch throws ClassCastException, which the catch
					// turns into a null result.
					itimObject = (ITIMLifecycleOperation) itimObject;
				} else if (item.getType().equals("lifecyclerule")) {
					itimObject = (ITIMLifecycleRule) itimObject;
				}

				if (itimObject instanceof ITIMContainedObject) {
					BasicDataObject dataObject = new BasicDataObject(itimObject);
					ExportManager manager = new ExportManager(context, subject);
						dependencyGraph = manager.getDependencies(dataObject);
				}
			}			
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getDependencies", e, e.getMessage());
		}

		return dependencyGraph;
	}
	
	/**
	 * Returns the first session result matching the item, or null if none matches. A
	 * DirectoryObject is matched by distinguished name against the global ID, a lifecycle rule by
	 * name and a lifecycle operation by description; any other entry is skipped.
	 */
	private Object getSelectedObject(HttpServletRequest req) throws SDOException {
		Object selected = null;
		Collection results = (Collection) req.getSession(false).getAttribute("AllSearchResults");
		Iterator itr = results.iterator();

		while (itr.hasNext()) {
			Object exportItem = itr.next();
			if (exportItem instanceof DirectoryObject) {
				DirectoryObject dirObj = (DirectoryObject) exportItem;
				if (!dirObj.getDistinguishedName().toString().equals(item.getGlobalID()))
					continue;
				selected = dirObj;
			} else if (exportItem instanceof ITIMLifecycleRule) {
				ITIMLifecycleRule rule = (ITIMLifecycleRule) exportItem;
				if (!rule.getName().equals(item.getName()))
					continue;
				selected = rule;
			} else if (exportItem instanceof ITIMLifecycleOperation) {
				ITIMLifecycleOperation operation = (ITIMLifecycleOperation) exportItem;
				if (!operation.getDescription().equals(item.getDescription()))
					continue;
				selected = operation;
			} else
				continue;
			// Reached only on a match, since every mismatch continues, so the scan stops at the
			// first hit.
			break;
		}
		return selected;
	}
	
	public void removeDependencies(Collection items) {

		try {
			// If we are adding this item as a dependent of some other item.
			// Then we need to remove it from its parent also.
			if (item.isDepdendent()) {
				removeDependenciesFromParent(items);
			}
			// else we need to remove all it's childrens at that time since it
			// is being removed from the list.
			else {
				removeChildrens(items);
			}
		}

		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "removeDependencies", e, e.getMessage());
		}

	}
	

	/**
	 * Detaches the item from every entry whose dependents include it. It then marks as helpers the
	 * item's descendants that no other top-level entry also reaches. For example, if top-level
	 * entry T also has the item's child C, C is not marked.
	 */
	private void removeDependenciesFromParent(Collection items) {
		Iterator itr = items.iterator();
		while (itr.hasNext()) {
			ExportItem exportItem = (ExportItem) itr.next();
			if (exportItem.isParent(item)) {
				exportItem.removeDependent(item);
			}
		}

		ArrayList childs = new ArrayList();
		findChildrens(childs, item);

		Iterator itrExportList = items.iterator();
		while (itrExportList.hasNext()) {
			ExportItem exportItem = (ExportItem) itrExportList.next();
			if (!exportItem.isDepdendent() && !exportItem.equals(item)) {
				ArrayList childrens = new ArrayList();
				findChildrens(childrens, exportItem);
				for (int i = 0; i < childrens.size(); i++) {
					ExportItem child = (ExportItem) childrens.get(i);
					if (childs.contains(child))
						childs.remove(child);
				}
			}

		}

		for (int i = 0; i < childs.size(); i++) {
			ExportItem child = (ExportItem) childs.get(i);
			child.SetIsHelper(true);
		}
	}

	/**
	 * Appends every descendant depth first, each child before its own children. With no visited
	 * check, an item reached by several paths is listed several times: if A has B and C, and B has
	 * C, the result for A is B, C, C.
	 */
	private void findChildrens(List itemToRemove, ExportItem parent) {
		List dependents = parent.getDependents();
		if (dependents != null) {
			for (int i = 0; i < dependents.size(); i++) {
				ExportItem child = (ExportItem) dependents.get(i);
				itemToRemove.add(child);
				findChildrens(itemToRemove, child);
			}
		}

	}

	/**
	 * Removes the item's descendants from items, except those that another top-level entry also
	 * reaches, so a shared dependency stays for its other parent. The item itself is not removed
	 * here.
	 */
	private void removeChildrens(Collection items) {

		ArrayList childs = new ArrayList();
		findChildrens(childs, item);
		Iterator itr = items.iterator();
		while (itr.hasNext()) {
			ExportItem exportItem = (ExportItem) itr.next();
			if (!exportItem.isDepdendent() && !exportItem.equals(item)) {
				ArrayList childrens = new ArrayList();
				findChildrens(childrens, exportItem);
				for (int i = 0; i < childrens.size(); i++) {
					ExportItem child = (ExportItem) childrens.get(i);
					// A loop rather than one remove, because findChildrens can list a descendant
					// several times and every copy must go for it to survive removeAll.
					while (childs.contains(child))
						childs.remove(child);
				}
			}

		}

		items.removeAll(childs);
	}

	/**
	 * The root's container is stored on the item before the walk starts. A null graph adds
	 * nothing.
	 */
	public void addDependencies(DataGraph graph, Collection items) {
		try {

			if (graph != null) {
				DataObject root = graph.getRootObject();// get root
				DataObject container = root.getDataObject("container");
				item.setContainer(container);
				addDependencies(root, items, item);
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "addDependencies", e, e.getMessage());
		}

	}

	/**
	 * Each related object with a non-null name becomes a dependent ExportItem of parent, typed by
	 * its property name. It is added to items unless an equal entry is already there, while parent
	 * records the new instance either way.
	 */
	private void addDependencies(DataObject dataObject, Collection items, ExportItem parent) {
		if (dataObject.get("") instanceof DataObject)
			addDependencies((DataObject) dataObject.get(""), items, parent);
		Type type = dataObject.getType();// get object type
		List properties = type.getProperties();// get a list of properties of the type
		for (int i = 0; i < properties.size(); i++) {
			Property prop = (Property) properties.get(i);
			// The nested findings of list elements hang directly off parent, not off the new item.
			if (prop.isMany()) {
				List objects = dataObject.getList(prop);
				for (int j = 0; j < objects.size(); j++) {
					DataObject dependent = (DataObject) objects.get(j);
					if (dependent.get("") instanceof DataObject)
						dependent = (DataObject) dependent.get("");
					ExportItem exportItem = null;
					if (dependent.getString("name") != null) {
						String name = dependent.getString("name");
						String description = dependent.getString("description");
						String guid = "";
						String itemType = prop.getName();
						// normalize the property name to an item type
						if (rolePropertyMapper.contains(itemType.toLowerCase()))
							itemType = "role";

						if (servicePropertyMapper.contains(itemType.toLowerCase()))
							itemType = "service";

						if (profilePropertyMapper.contains(itemType.toLowerCase()))
							itemType = "profile";

						DataObject container = dependent.getDataObject("container");

						// Once the name check has passed, lifecycle operations take their
						// actualName value as the name.
						if (itemType.equalsIgnoreCase("lifecycleoperation"))
							name = dependent.getString("actualName");

						// creates a new export item for this object
						exportItem = new ExportItem(guid, name, itemType, description, container, true);

						if (!items.contains(exportItem)) {
							items.add(exportItem);
						}

						parent.addDependent(exportItem);

					}
					addDependencies(dependent, items, parent);
				}
			} else if (!prop.getName().equals("container")) {
				Object value = dataObject.get(prop);
				if (value instanceof DataObject) {
					DataObject dependent = (DataObject) value;
					ExportItem exportItem = null;
					if (dependent.getString("name") != null) {
						String name = dependent.getString("name");
						String description = dependent.getString("description");
						String guid = "";
						String itemType = prop.getName();
						if (rolePropertyMapper.contains(itemType.toLowerCase()))
							itemType = "role";

						if (servicePropertyMapper.contains(itemType.toLowerCase()))
							itemType = "service";

						if (profilePropertyMapper.contains(itemType.toLowerCase()))
							itemType = "profile";

						DataObject container = dependent.getDataObject("container");

						if (itemType.equalsIgnoreCase("lifecycleoperation"))
							name = dependent.getString("actualName");

						// creates a new export item for this object
						exportItem = new ExportItem(guid, name, itemType, description, container, true);

						if (!items.contains(exportItem)) {
							items.add(exportItem);
						}
						parent.addDependent(exportItem);
					}

					// A named single-valued object becomes the parent of what lies beneath it. An
					// unnamed one is passed through, and its findings go to the current parent.
					if (exportItem != null) {
						addDependencies((DataObject) value, items, exportItem);
					} else {
						addDependencies((DataObject) value, items, parent);
					}
				}
			}
		}
	}
}
