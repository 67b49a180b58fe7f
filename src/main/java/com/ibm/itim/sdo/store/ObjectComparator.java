package com.ibm.itim.sdo.store;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Two DataObjects compare equal only by name and container chain; every other result is -1, so
 * this does not impose an ordering.
 */
public class ObjectComparator implements Comparator {
	
	public static final int EQUALS = 0;
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object to, Object with)
	{
		int result = -1;
		if (to instanceof DataObject && with instanceof DataObject)
		{
			DataObject objTo = (DataObject)to;
			DataObject objWith = (DataObject)with;
			if (compareName(objTo, objWith) && compareContainers(objTo, objWith))
			{
				result = EQUALS;
			}
		}
		return result;
	}
	
	private boolean compareName(DataObject objTo, DataObject objWith)
	{
		boolean valid = false;
		if (objTo.getString("name") != null && objWith.getString("name") != null)
		{
			if (objTo.getString("name").equals(objWith.getString("name")))
			{
				valid = true;
			}
		}
		return valid;
	} // end of compareName
	
	private boolean compareContainers(DataObject objTo, DataObject objWith) {
		boolean valid = false;
		ArrayList objToContainer = new ArrayList();
		populateContainers(objToContainer, objTo);
		ArrayList objWithContainer = new ArrayList();
		populateContainers(objWithContainer, objWith);
		// Chains of different length do not match; an object with no container (an export item
		// whose container is not known) matches on its name alone.
		if (objToContainer.size() != objWithContainer.size() || objToContainer.size() <= 0) {
			valid = objToContainer.size() <= 0 || objWithContainer.size() <= 0;
			return valid;
		}else {
			DataObject toContainer = null;
			DataObject withContainer = null;
			for (int i = 0; i < objToContainer.size(); i++) {
				toContainer = (DataObject)objToContainer.get(i);
				withContainer = (DataObject)objWithContainer.get(i);
				// Containers are compared level by level from the nearest parent upward; the first
				// differing name makes the objects unequal.
				if (!toContainer.getString("name").equals(withContainer.getString("name"))) {
					valid = false;
					return valid;
				}else {
					valid = true;
				}
			} // end of for loop
		} // end of else 
		return valid;
	} //end of compareContainer
	
	private void populateContainers(List list, DataObject obj) {
		DataObject container = null;
		
		// A "container" value that is a DataObject is used directly; otherwise the typed getter is
		// tried.
		if (obj.get("container") instanceof DataObject) {
			container = (DataObject)obj.get("container");
		}else {
			container = obj.getDataObject("container");
		}
		if (container != null) {
			list.add(container);
			populateContainers(list, container);
		}  // end of if block
	} // end of populate Containers method

}
