/*
 * Builds the list of constraint types offered, by reflecting over the TYPE_ fields declared in
 * ConstraintCodes, turning each field name into a type code, and creating one instance per code in
 * ascending code order. Unknown names, BOOLEAN and BIT_STRING are left out.
 */
package com.ibm.itim.common.formModel.constraints;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Builds the list of constraint types, read from the TYPE_ fields of
 * ConstraintCodes and created through ConstraintFactory.
 */
public class ConstraintList {

	public static List getAll() {
		Map allTypes = new HashMap();
		String name = null;

		ConstraintFactory cf = new ConstraintFactory();
		ConstraintCodes cc = new ConstraintCodes();
		Class constraintClass = cc.getClass();
		// Only fields declared on ConstraintCodes itself are returned, and it is their names, not
		// their values, that are looked up.
		Field[] fields = constraintClass.getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			name = field.getName();
			String prefix = ConstraintCodes.TYPE_PREFIX;

			if (name.startsWith(prefix)) {
				name = name.substring(prefix.length(), name.length());
				int typeCode = cf.getTypeCode(name);
				// Keying the map by the code string keeps one entry per code even if two names map
				// to it.
				if (typeCode != 0 && typeCode != ConstraintCodes.BOOLEAN && typeCode != ConstraintCodes.BIT_STRING) {
					// boolean and bit_string constraints are not offered
					allTypes.put(new Integer(typeCode).toString(), name);
				}
			}
		}

		Set keys = allTypes.keySet();
		Iterator it = keys.iterator();

		Collection toSort = new Vector();

		while (it.hasNext()) {
			String key = (String) it.next();
			toSort.add(key);
		}

		// Keys are sorted as strings, which matches numeric order only because all codes have
		// three digits, from 100 to 119.
		Collections.sort((List) toSort);

		List result = new ArrayList();
		int typeCode;
		Iterator iterator = toSort.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			String typeCodeStr = (String) iterator.next();
			Integer tCode = new Integer(typeCodeStr);
			typeCode = tCode.intValue();
			result.add(index, ConstraintFactory.create(typeCode));
			index++;
		}
		return result;
	}
}
