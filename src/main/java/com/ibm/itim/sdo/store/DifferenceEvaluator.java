/*
 * Compares one source data object with its destination counterpart, property by property, and
 * records the differences through the DifferenceOperation passed in. evaluate walks the
 * destination type's properties, skips container, children and primitive or attribute properties,
 * and hands each remaining name to validateProperty. That method indexes the destination's values
 * by lower-cased name. For each named and typed source value not yet recorded, it marks the value
 * deleted or created, registers its identifier against the destination container's DN, and queues
 * identity policies by DN in the operation's FunctionalEvaluator. The operation must already hold
 * a change summary, because validateProperty calls getChangeSummary on it.
 */
package com.ibm.itim.sdo.store;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMContainedObject;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMOrganizationContainer;
import com.ibm.itim.sdo.util.TypeMapper;
import com.ibm.log.PDLogger;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DifferenceEvaluator
{
	private DataObject srcObj;

	/**
	 * Its type supplies the property list, its values form the lookup map, and its empty-path
	 * value gives the container DN.
	 */
	private DataObject destObj;

	private DataGraph destination;

	/**
	 * One operation is shared by every evaluator in a run and keeps the recorded identifiers, so a
	 * value recorded by an earlier evaluator is not recorded again here.
	 */
	private DifferenceOperation operation;

	/**
	 * Common Logger
	 */
	private static PDLogger logger = JLogUtil
			.getTraceLogger(DifferenceEvaluator.class);

	public DifferenceEvaluator(DataObject srcObj, DataObject destObj,
			DataGraph destination, DifferenceOperation operation)
	{
		this.srcObj = srcObj;
		this.destObj = destObj;
		this.destination = destination;
		this.operation = operation;
	}

	public void evaluate() throws SDOException
	{
		List properties = destObj.getType().getProperties();
		if (properties != null)
		{
			int size = properties.size();
			for (int i = 0; i < size; i++)
			{
				Property property = (Property) properties.get(i);
				String name = property.getName();
				// Container and children links are skipped because DifferenceOperation walks child
				// containers itself.
				if (!name.equalsIgnoreCase("container")
						&& !name.equalsIgnoreCase("children"))
				{
					Type type = property.getType();
					if (!isPrimitive(name, type))
					{
						validateProperty(name);
					}
				}
			}
		}
		properties = null;
	}

	private boolean isPrimitive(String name, Type type)
	{
		// attributes and accountAttributes count as primitive, so their values are never matched
		// as named objects.
		return (name.equals("attributes") || name.equals("accountAttributes"))
				|| TypeMapper.isPrimitive(type);
	}

	private void validateProperty(String propertyName) throws SDOException
	{
		FunctionalEvaluator functionalEvaluator = operation.getFunctionalEvaluator();
		// The copy is cleared at the end, which leaves the source object's own list untouched.
		List srcObjects = new ArrayList(getList(srcObj, propertyName));
		int srcSize = srcObjects.size();
		if (srcSize <= 0)
		{
			srcObjects = null;
			return;
		}

		List listDestObjects = new ArrayList(getList(destObj, propertyName));
		Map destObjectsHM = getMap(listDestObjects);
		// Clearing this list empties only a local copy, not the destination object's live
		// property list.
		listDestObjects.clear();
		listDestObjects = null;

		for (int i = 0; i < srcSize; i++)
		{
			DataObject object = (DataObject) srcObjects.get(i);
			// Lower-casing matches getMap's keys, so a source value named "Sales" matches a
			// destination value named "SALES".
			String srcName = object.getString("name");
			if (srcName != null)
			{
				srcName = srcName.toLowerCase();
			}
			String srcType = object.getString("type");
			DataObject identityPolicyDataObject = null;
			// A value with no name or no type is skipped entirely, including the container
			// registration below.
			if (srcName != null && srcType != null)
			{
				String doId = DifferenceOperation.getDataObjectIdentifier(
						object, srcName, srcType);
				// Already-recorded identifiers skip the create and delete step but still reach the
				// container registration.
				if (!operation.containsInChangeSummary(doId))
				{
					// A name found in the destination map is recorded as deleted, and the DN
					// stored for that name, if it is not null, is also added under the same
					// identifier.
					if (validateObject(destObjectsHM, srcName))
					{
						/* add to delete */
						operation.addToDeleted(object, doId);
						if (destObjectsHM.get(srcName) != null)
						{
							operation.getChangeSummary().addObject(doId,
									destObjectsHM.get(srcName));
						}
					}
					else
					{
						/* add to create */

						/*
						 * if the object is a helper object then and only then
						 * do we check for the presence of the associated
						 * object.
						 */
						String isHelperObject = object.getString("isHelperObject");
						// Only the exact string "true" marks a helper object; an unmatched one
						// aborts with OBJECT_NOT_FOUND, naming the object, its type and the
						// destination object.
						if (isHelperObject != null
								&& isHelperObject.equals("true"))
						{
							String[] tokens = new String[3];
							tokens[0] = srcName;
							tokens[1] = srcType;
							tokens[2] = destObj
									.getString("name");
							throw new SDOException(
									"com.ibm.itim.sdo.store.OBJECT_NOT_FOUND",
									tokens);
						}
						operation.addToCreated(object, doId);
					}
					// Identity policies are kept whether they were recorded as deleted or as
					// created.
					if (srcType.equalsIgnoreCase("identityPolicy"))
					{
						identityPolicyDataObject = object;
					}
				}
				// The destination's empty-path value must be an ITIMOrganizationContainer, or this
				// cast throws ClassCastException.
				ITIMOrganizationContainer container = (ITIMOrganizationContainer) destObj
						.get("");
				String DN = container.containerObject()
						.getDistinguishedName().getAsString();
				/*
				 * add the container object to the container aggregator
				 * container
				 */
				operation.getChangeSummary().addContainer(doId, DN);
				if (identityPolicyDataObject != null)
				{
					// Policies are grouped in the shared map under their container DN, and a
					// second policy for the same DN is appended to the existing list.
					if (functionalEvaluator.getToEvaluateMap().containsKey(DN))
					{
						List policyList = (List) functionalEvaluator.getToEvaluateMap().get(DN);
						policyList.add(identityPolicyDataObject);
					}
					else
					{
						List list = new ArrayList();
						list.add(identityPolicyDataObject);
						functionalEvaluator.getToEvaluateMap().put(DN, list);
					}
				}
			}
		}
		srcObjects.clear();
		srcObjects = null;
		destObjectsHM.clear();
		destObjectsHM = null;
	} // end of validateProperty

	private void diffChildrens(DataObject object) throws SDOException
	{
	}

	private void populateContainers(List list, DataObject obj)
	{
		DataObject container = obj.getDataObject("container");
		if (container != null)
		{
			list.add(container);
			populateContainers(list, container);
		}
	}

	private boolean validateObject(List destObjects, String objectName)
	{
		return destObjects != null && objectName != null ? (destObjects
				.indexOf(objectName) != -1) : false;
	}

	private boolean validateObject(Map destObjects, String objectName)
	{
		// Only key presence counts, so an entry whose stored DN is null still matches.
		return destObjects.containsKey(objectName);
	}

	/**
	 * Method getList.
	 * 
	 * @param parent
	 * @param propertyName
	 * @return List
	 */
	private List getList(DataObject parent, String propertyName)
	{
		List objects = parent.getList(propertyName);
		// A null list means a single value; that value is wrapped in a new list, and an empty list
		// is returned when it is absent.
		if (objects == null)
		{
			objects = new ArrayList();
			DataObject object = parent.getDataObject(propertyName);
			if (object != null)
			{
				objects.add(object);
			}
		}
		return objects;
	}

	private Map getMap(List listDestObjects)
	{
		Map hm = new HashMap();
		if (listDestObjects != null)
		{
			int size = listDestObjects.size();
			for (int i = 0; i < size; i++)
			{
				DataObject object = (DataObject) listDestObjects.get(i);
				Object obj = object.get("");
				/*
				 * objects are keyed by their lower-cased name; if the data
				 * object's pojo is a contained object its object DN is stored
				 * as the value, else null is stored
				 */
				Object DN = null;
				if (obj instanceof ITIMContainedObject)
				{
					DN = ((ITIMContainedObject) obj).ObjectDN();
				}
				// When two destination values share a name ignoring case, the later value's DN
				// replaces the earlier one.
				hm.put(object.getString("name").toLowerCase(),
						DN);
			}
		}
		return hm;
	}
}
