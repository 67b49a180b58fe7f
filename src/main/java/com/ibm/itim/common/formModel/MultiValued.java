/*
 * Models a form element holding several value/label pairs, with "select" as its default type.
 * setValues keeps the map after removing blank keys, and setType turns multi-valued mode off for
 * "input". getInnerTable renders through InnerTable either the whole map or only the current
 * value/label pair.
 */
package com.ibm.itim.common.formModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Base class for multivalued form elements.
 */
public class MultiValued extends FormContent {

	private String size;

	private String type = "select";

	private boolean multiValued = true;

	public void load(Node node) {

	}

	public boolean isMultiValued() {
		return multiValued;
	}

	/**
	 * @param multiple
	 *            The multiValued to set.
	 */
	public void setMultiValued(boolean multiple) {
		multiValued = multiple;
	}

	/**
	 * @param multiple
	 *            The multiple to set.
	 */
	public void setMultiValued(String multiple) {
		// Only the exact lowercase string "true" yields true, so "TRUE" or any other text gives
		// false.
		boolean result = false;
		if (multiple.equals("true"))
			result = true;

		this.setMultiValued(result);
	}

	public void setValues(Map values) {
		if (values != null) {
			// The same map object is kept, so blank keys removed below also disappear from the
			// caller's map.
			this.values = values;

			Set keys = values.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				// Keys and values are cast to String, so entries of other types throw
				// ClassCastException here.
				String key = (String) it.next();
				String value = (String) values.get(key);

				if (key == null || key.trim().equals(""))
					// drop blank keys through the iterator to keep iterating safely
					it.remove();
				else {
					this.setValue(key);
					this.setLabel(value);
				}
			}// end while
		}// end if values
	}

	public String getSize() {
		return size;
	}

	public void setSize(String string) {
		size = string;
	}

	public String getType() {
		return type;
	}

	public void setType(String aType) {
		type = aType;
		if (type != null) {
			// Only "input" changes the flag, and any other type leaves it as it was, even if it is
			// already false.
			if (type.equals("input")) {
				setMultiValued(false);
			}
		}
	}

	public String getInnerTable(String type) {
		StringBuffer buff = new StringBuffer();
		if (type.equals("input")) {
			Map singleVal = new HashMap();
			singleVal.put(this.getValue(), this.getLabel());
			InnerTable innerTable = new InnerTable(singleVal);
			buff.append(innerTable.toString());
		} else {
			InnerTable innerTable = new InnerTable(values);
			buff.append(innerTable.toString());
		}

		return buff.toString();
	}
}
