package com.ibm.itim.sdo.store;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.impl.MutableChangeSummary;
import com.ibm.log.PDLogger;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Walks the source and destination container trees in step, delegating each matched pair to a
 * DifferenceEvaluator and collecting results in one change summary.
 */
public class DifferenceOperation
{

	private final static String NAME = "name";

	private final static String CHILDREN = "children";

	private MutableChangeSummary changeSummary;

	/**
	 * Common Logger
	 */
	private static PDLogger logger = JLogUtil
			.getTraceLogger(DifferenceOperation.class);

	/**
	 * Common Store Event
	 */
	private StoreProgressEvent event = new StoreProgressEvent();

	/**
	 * Reference to the Store Event Listener Objects
	 */
	private List listeners;

	/**
	 * Reference to the source DataGraph Object
	 */
	private DataGraph source;

	/**
	 * Reference to the destination DataGraph Object
	 */
	private DataGraph destination;

	/**
	 * Reference to the changed DataObjects in the Source Object ( of type
	 * Deleted and Created )
	 */
	private Map createObjectIdentifiers = new HashMap();

	/**
	 * Despite its name, this map holds the identifiers of objects recorded as deleted.
	 */
	private Map updateObjectIdentifiers = new HashMap();

	/**
	 * Reference to the boolean field indicating whether an event is cancelled
	 */
	private boolean eventCancelled = false;

	private FunctionalEvaluator functionalEvaluator = new FunctionalEvaluator();

	public ChangeSummary getDifferences(DataGraph source, DataGraph destination)
			throws SDOException
	{

		/* variable initialization */
		this.destination = destination;
		DataObject sourceRoot = source.getRootObject();
		DataObject destinationRoot = destination.getRootObject();
		// A new summary is created on every call, so the results of an earlier call are not
		// carried over.
		changeSummary = new MutableChangeSummary(destination);
		changeSummary.beginLogging();

		try
		{
			// The roots are compared first, then containers recursively; the tenant name
			// comparison result is ignored.
			validateTenants(sourceRoot, destinationRoot);
			validateContainers(sourceRoot, destinationRoot);
			// Reached only when both validations complete; a silent abort skips this and the
			// summary returned so far has no functional evaluator link.
			functionalEvaluator.setChangeSummary(changeSummary);
		}
		catch (SDOException e)
		{
			/*
			 * we abort silently no additional processing of created and deleted
			 * objects are done. We will just return a change summary indicating
			 * no updates
			 */
			if (!e.getMessage().equals("ABORT_SLIENT"))
			{
				throw e;
			}
		}
		return changeSummary;
	}

	private void validateContainers(DataObject source, DataObject destination)
			throws SDOException
	{
		List sourceContainers = new ArrayList(getChildren(source));
		int srcSize = sourceContainers.size();
		/* if no source containers then cut short comparison */
		if (srcSize <= 0)
		{
			sourceContainers = null;
			return;
		}

		DataObject srcObject = null;
		List destinationContainers = new ArrayList(getChildren(destination));
		Map destinationContainersHM = getMap(destinationContainers);
		destinationContainers.clear();
		destinationContainers = null;

		String sourceName = null;
		DataObject destObject = null;

		// The event type is read once before the loop, so a cancellation inside this loop is not
		// seen by the check after it.
		int eventType = event.getEventType();
		for (int i = 0; i < srcSize && !eventCancelled; i++)
		{
			srcObject = (DataObject) sourceContainers.get(i); // source object
			sourceName = srcObject.getString(NAME).toLowerCase();
			destObject = contains(destinationContainersHM, sourceName);
			// Every source container must exist in the destination; a missing one fails the whole
			// difference.
			if (destObject == null)
			{
				/*
				 * we abort if the corresponding destination container is not
				 * found
				 */
				String[] tokens = new String[1];
				tokens[0] = sourceName;
				throw new SDOException(
						"com.ibm.itim.sdo.store.xml.MISSING_CONTAINER", tokens);
			}
			/* difference the two nodes */
			difference(srcObject, destObject);

			/* recurse into the child containers */
			validateContainers(srcObject, destObject);
		}
		if (eventType == StoreProgressEvent.CANCEL_EVENT_TYPE)
		{
			event.setEventType(StoreProgressEvent.CANCEL_COMPLETED_EVENT_TYPE);
			notifyListeners(event);
		}
		else
		{
			sourceContainers.clear();
			sourceContainers = null;
			String[] keys = (String[]) destinationContainersHM.keySet().toArray(
					new String[1]);
			int length = keys.length;
			if (length > 0)
			{
				for (int i = 0; i < length; i++)
				{
					destinationContainersHM.remove(keys[i]);
				}
				destinationContainersHM.clear();
			}
			destinationContainersHM = null;
			keys = null;
		}
	} // end of validateContainers

	private List getChildren(DataObject parent)
	{
		List childrens = parent.getList(CHILDREN);
		if (childrens == null)
		{
			childrens = new ArrayList();
			DataObject child = parent.getDataObject(CHILDREN);
			if (child != null)
			{
				childrens.add(child);
			}
		}
		return childrens;
	}

	private boolean validateTenants(DataObject srcContainer,
			DataObject destContainer) throws SDOException
	{
		boolean valid = false;
		if (srcContainer != null && destContainer != null)
		{
			valid = srcContainer.getString(NAME).equalsIgnoreCase(
					destContainer.getString(NAME));
		}
		DifferenceEvaluator evaluator = new DifferenceEvaluator(srcContainer,
				destContainer, destination, this);
		evaluator.evaluate();
		return valid;
	}

	private DataObject contains(Map destContainer, String objectName)
	{
		return (DataObject) destContainer.get(objectName);
	}

	/**
	 * 
	 * This method compares corresponding objects in source and destination
	 * and records the differences in the change summary.
	 * 
	 * @param DataObject -
	 *            Reference to source object
	 * @param DataObject -
	 *            Reference to destination object
	 * 
	 */
	private void difference(DataObject srcContainer, DataObject destContainer)
			throws SDOException
	{
		DifferenceEvaluator evaluator = new DifferenceEvaluator(srcContainer,
				destContainer, destination, this);
		evaluator.evaluate();
	}

	/**
	 * This method is used to return the change summary on the DataGraph.
	 */
	public MutableChangeSummary getChangeSummary()
	{
		return changeSummary;
	} /* end of getChangeSummary method */

	/**
	 * This method creates a Delete Entry , appending the same in the change
	 * summary object. Also the same is added to list of Deleted object
	 */
	public void addToDeleted(DataObject obj, String key) throws SDOException
	{
		// Each identifier is recorded and reported at most once; every new entry advances the
		// progress step by one and may abort through a listener.
		if (!containsInDeletedList(key))
		{
			event.setCurrentStep(event.getCurrentStep() + 1);
			notifyListeners(event);
			changeSummary.setDeleted(obj);
			updateObjectIdentifiers.put(key, null);
		}
	} /* end of addToDeleted() */

	/**
	 * This method creates a Created Entry , ie addition of an object , appending
	 * the same in the change summary object. Also the same is added to list of
	 * Created objects.
	 */
	public void addToCreated(DataObject obj, String key) throws SDOException
	{
		if (!containsInCreatedList(key))
		{
			event.setCurrentStep(event.getCurrentStep() + 1);
			notifyListeners(event);
			changeSummary.setCreated(obj);
			createObjectIdentifiers.put(key, null);
		}
	} // end of addtoCreated

	private boolean containsInDeletedList(String key)
	{
		return updateObjectIdentifiers.containsKey(key);
	} // end of containsInDeletedList

	public boolean containsInChangeSummary(String key) throws SDOException
	{
		return containsInCreatedList(key) || containsInDeletedList(key);
	} // end of containsInChangeSummary

	private boolean containsInCreatedList(String key)
	{
		return createObjectIdentifiers.containsKey(key);
	} // end of containsInCreatedList

	/**
	 * This method describes the object identifier.
	 * 
	 * @param DataObject -
	 *            Reference to an object
	 * @param String -
	 *            Name of the object
	 * @param String -
	 *            Type of the object.
	 */
	public static String getDataObjectIdentifier(DataObject obj, String name,
			String type)
	{
		DataObject attributes = obj.getDataObject("attributes");
		StringBuffer key = new StringBuffer();
		if (attributes != null)
		{
			/*
			 * if an erglobalid attribute is present it is prefixed to the
			 * identifier
			 */
			String erglobalid = attributes.getString("erglobalid");
			// The literal string "null" is treated like a missing erglobalid.
			if (erglobalid != null && !erglobalid.equals("null"))
			{
				key.append(erglobalid);
			}
		}
		// Example: erglobalid "123", name "admin", type "role" gives "123adminrole"; with no
		// erglobalid it is "adminrole".
		key.append(name).append(type);
		return key.toString();
	}

	public void addEventListener(StoreEventListener listener)
			throws SDOException
	{
		if (listeners == null)
		{
			listeners = new ArrayList();
		}
		listeners.add(listener);
	} /* end of addEventListener method */

	public void removeEventListener(StoreEventListener listener)
			throws SDOException
	{
		if (listeners != null)
		{
			listeners.remove(listener);
		}
	} /* end of removeEventListener method */

	/**
	 * This method notifies all the events registered with the Object of change
	 * in the Form event.
	 */
	private void notifyListeners(StoreEvent e) throws SDOException
	{
		if (listeners != null)
		{
			StoreEventListener listener = null;
			StoreEventAction action = null;
			Iterator it = listeners.iterator();
			while (it.hasNext())
			{
				listener = (StoreEventListener) it.next();
				action = listener.handleEvent(e);
				// Throws whatever exception the event carries, which may be null.
				if (action == StoreEventAction.ABORT_EXCEPTION)
				{
					throw e.getException();
				}
				else if (action == StoreEventAction.ABORT_SILENT)
				{
					event.setEventType(StoreProgressEvent.CANCEL_EVENT_TYPE);
					eventCancelled = true;
					// The message is the marker that getDifferences uses to recognise a silent
					// abort.
					throw new SDOException("ABORT_SLIENT");
				}
			}
		}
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
				// Containers are keyed by lower-cased name; a later container with the same name
				// replaces an earlier one.
				hm.put(object.getString(NAME).toLowerCase(), object);
			}
		}
		return hm;
	}

	public FunctionalEvaluator getFunctionalEvaluator()
	{
		return functionalEvaluator;
	}
}
