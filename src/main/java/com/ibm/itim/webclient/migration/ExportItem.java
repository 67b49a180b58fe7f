/*
 * Holds one export-list entry: guid, name, type, description and SDO container, plus an ordered
 * list of dependent entries that links entries into a tree. The dependent flag is fixed at
 * construction. The helper flag starts false and changes only through SetIsHelper.
 */
package com.ibm.itim.webclient.migration;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExportItem implements Serializable {

	private String name;
	private String guid;
	private String type;
	private String description;
	private boolean dependent;
	private ArrayList dependents;
	private DataObject container;
	private boolean isHelper=false;
	public static String NAME = "name";
	public static String TYPE = "type";
	public static String DESCRIPTION = "description";
	public static String DEPENDENT = "dependent";

	public ExportItem(String guid, String name, String type, String description, DataObject container,
			boolean dependent) {
		this.name = name;
		this.guid = guid;
		this.type = type;
		this.description = description;
		this.dependent = dependent;
		this.container = container;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getGlobalID() {
		return guid;
	}

	public boolean isDepdendent() {
		return dependent;
	}

	public String getKey() {
		return guid + type + name + description;
	}

	/**
	 * Two items are equal when the joined name, description, type and guid strings match. The
	 * contains, remove and removeAll calls on the export list and on dependents rely on this.
	 */
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof ExportItem) {
			ExportItem item = (ExportItem) obj;
			String objKey = name + description + type + guid;
			String itemKey = item.getName() + item.getDescription() + item.getType() + item.getGlobalID();

			if (objKey.equals(itemKey))
				isEqual = true;
		}

		return isEqual;
	}

	/**
	 * The list is created on first use, so getDependents returns null until then. A null item is
	 * ignored, and duplicates are kept.
	 */
	public void addDependent(ExportItem item) {
		if (dependents == null)
			dependents = new ArrayList();

		if (item != null)
			dependents.add(item);
	}

	public List getDependents() {
		return dependents;
	}

	public DataObject getContainer() {
		return container;
	}

	public void setContainer(DataObject container) {
		this.container = container;
	}

	/**
	 * Removes only the first equal occurrence.
	 */
	public void removeDependent(ExportItem item) {

		if (dependents != null && dependents.contains(item))
			dependents.remove(item);

	}

	public boolean isParent(ExportItem item) {
		boolean isParent = false;

		if (dependents != null && dependents.contains(item))
			isParent = true;

		return isParent;
	}

	public boolean getIsHelper() {
		return isHelper;
	}

	public void SetIsHelper(boolean isHelper) {
		this.isHelper = isHelper;
	}
}
