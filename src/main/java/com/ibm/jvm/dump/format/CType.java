/*
 * Builds and looks up C type descriptions parsed from stab strings, for reading structures out of
 * a dump. Every instance lives in the shared static declaredTypes list, and typeMap caches name
 * lookups over it. create(int) makes empty placeholders for types referenced before they are
 * declared, and the five-argument create later fills the same object in place, so earlier
 * references see the full type. Aliases are resolved by getType(), and the field getters always
 * answer from the resolved type. Enum constants from every parsed enum collect in one static
 * array, and deleteAll() resets all three static tables.
 */
package com.ibm.jvm.dump.format;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Describes a C type parsed from a stab type description.
 */

public class CType {
	
	public static final int TYPE_PRIMITIVE = 1;
	public static final int TYPE_STRUCT = 2;
	public static final int TYPE_UNION = 3;
	public static final int TYPE_ENUM = 4;
	public static final int TYPE_POINTER = 5;
	public static final int TYPE_ARRAY = 6;
	public static final int TYPE_FUNCTION = 7;
	public static final int TYPE_ALIAS = 8;
	public static final int TYPE_STRUCTTAG = 9;
	
	int typeNum;
	int size;
	int baseType;
	String name;
	String description;
	CType aliasType;
	int numFields;
	FieldInfo[] fields;
	CType derefType;
	ArrayInfo arrayInfo;
	/**
	 * Holds every type made by either create method, in creation order; find(int) and offsetof
	 * scan it linearly.
	 */
	static LinkedList declaredTypes = new LinkedList();
	static HashMap typeMap = new HashMap();
	/**
	 * Shared by all enum types, so getConstant returns the first constant with a matching name
	 * from whichever enum declared it first.
	 */
	static EnumValues[] enumValues;
	
	/**
	 * Parses the rest of the string from index as a type number and returns that type, creating a
	 * placeholder if it is not declared yet.
	 */
	private CType parseTypeNum(String s, int index) {
		int intTypeNum = Integer.parseInt(s.substring(index));
		CType type;
		if ((type = find(intTypeNum)) != null) {
			return type;
		}
		return create(intTypeNum);
	} 
	
	/**
	 * Reads one "name:type,offset,size;" entry starting at index and appends it to fields,
	 * returning the index after the ';'. For "next:12,64,32;" this gives name next, type 12,
	 * offset 64 and size 32. With no ':' left it returns the string length, which ends the loop in
	 * parseStruct.
	 */
	private int parseField(String s, int index) {
		FieldInfo fieldInfo = new FieldInfo();
		int o = s.indexOf(':', index);
		if (o < 0) {
			index = s.length();
			return index;
		}
		fieldInfo.name = s.substring(index, o);
		index = o + 1;
		
		// Get base type associated with field
		o = s.indexOf(',', index);
		int intTypeNum = Integer.parseInt(s.substring(index, o));
		if ((fieldInfo.type = find(intTypeNum)) == null) { 
		  fieldInfo.type = create(intTypeNum);
		}
		
		// now get facets (offset and size)
		index = o + 1;
		o = s.indexOf(',', index);
		fieldInfo.offset = Integer.parseInt(s.substring(index, o));
		
		index = o + 1;
		o = s.indexOf(';', index);
		fieldInfo.size = Integer.parseInt(s.substring(index, o));
		
		numFields += 1;
		FieldInfo[] f = this.fields;
		// The array grows by one per field, copying the existing entries, so fields.length always
		// equals numFields.
		this.fields = new FieldInfo[numFields];
		if (f != null) {
			System.arraycopy(f, 0, this.fields, 0, numFields -1);
		}
		this.fields[numFields-1] = fieldInfo;
		
		index = o + 1;
		return index;
	}
	
	/**
	 * beginIndex points at the 's' or 'u'; the digits after it are the size, and the fields
	 * follow, e.g. "s16a:1,0,32;" gives size 16 and one field.
	 */
	private void parseStruct(String stab, int beginIndex) {
		int index = beginIndex+1;
		if (stab.equals("s0")) {
			if (this.name == null) {
				this.name = "void";
			}
			return;
		
		}
		while (stab.charAt(index) >= '0' && stab.charAt(index) <= '9') index++;
		// A size already supplied by the caller of create is kept; only a zero size is taken from
		// the stab.
		if (size == 0) {
			size = Integer.parseInt(stab.substring(beginIndex+1, index));
		}
		numFields = 0;
		
		// Parse each field in turn
		while (index < stab.length()) {
			index = parseField(stab, index);	
		}
	}
	
	/**
	 * Reads one dimension in the form "a...;start;end;type", e.g. "ar1;0;9;5" gives bounds 0 to 9
	 * with element type 5; the bounds start after the first ';' in the whole string.
	 */
	private void parseArray(String decl, int startIndex) {
		int i, index, end;
		arrayInfo = new ArrayInfo();
		i = decl.indexOf(';') + 1;
		// Assume LUBOUND is an INT for now
		arrayInfo.dimensions = 1; // Only 1 array dimension for now
		arrayInfo.start = new int[1];
		arrayInfo.end = new int[1];
		index = decl.indexOf(';', i);
		arrayInfo.start[0] = Integer.parseInt(decl.substring(i, index));
		// Now decl concerning the end of this collection..
		end = index+1;
		index = decl.indexOf(';', end);
		arrayInfo.end[0] = Integer.parseInt(decl.substring(end, index));
		
		// and the type of array this is.. We are going to allow for one array dimension for now
		end = index + 1;
		index = end;
		while (index < decl.length() && decl.charAt(index) != ';') index++;
		// The element type is read up to the next ';' or the end of the string, and create(int)
		// returns a placeholder if it is not yet declared.
		arrayInfo.type = create(Integer.parseInt(decl.substring(end, index)));
	}
	
	/**
	 * Skips the 'e', an optional '-' and the digits after it, then reads "name:value," pairs until
	 * no ':' is left or one appears right at the current position. For "e4red:0,green:1," it
	 * appends red=0 and green=1 to the shared enumValues.
	 */
	private void parseEnum(String stab, int beginIndex) {
		int o,i , index, end;
		o = enumValues != null ? enumValues.length : 0;
		index = beginIndex+1;
		if (stab.charAt(index) == '-') index++;
		while (stab.charAt(index) >= '0' && stab.charAt(index) <= '9') index += 1;
		end =index;
		
		i = end;
		while (i < stab.length()) {
			int equals = stab.indexOf(':', end);
			if (equals < 0 ||equals == end) {
				break;
			}
			String uname = stab.substring(end, equals);
			int value;
			int comma;
			end = equals + 1;
			i = end;
			comma = stab.indexOf(',', i);
			String strValue = stab.substring(end, comma);
			// 2147483648 is one past Integer.MAX_VALUE and would make parseInt throw, so it is
			// read as -2147483648, which has the same 32-bit pattern.
			if (strValue.equals("2147483648")) strValue = "-2147483648";
			value = Integer.parseInt(strValue);
			end = comma + 1;
			i = end;
			// add entry
			o++;
			EnumValues[] enumValuesTemp = new EnumValues[o];
			if (enumValues != null) {
				System.arraycopy(enumValues, 0, enumValuesTemp, 0, o-1);
			}
			enumValues = enumValuesTemp;
			enumValues[o-1] = new EnumValues();
			enumValues[o-1].name = uname;
			enumValues[o-1].value = value;
		}
		
	}
	
	private void parseStab(String stab) {
		int i = 0;
		if (stab == null || stab.length() == 0) {
			return;
		}
		// A leading 'V' or 'k' is skipped, so the type letter after it decides the case.
		if (stab.charAt(i) == 'V' || stab.charAt(i) == 'k') {
			i += 1;
		}
		switch(stab.charAt(i)) {
			// An 'r' stab is ignored, so baseType keeps the value given to create.
			case 'r' : {
				break;
			}
			case 's' : {
				baseType = TYPE_STRUCT;
				parseStruct(stab, i);
				break;
			}
			case 'u' : {
				baseType = TYPE_UNION;
				parseStruct(stab, i);
				break;
			}
			case 'e' : {
				baseType = TYPE_ENUM;
				parseEnum(stab, i);
				break;
			}
			case 'a' : {
				baseType = TYPE_ARRAY;
				parseArray(stab, i);
				break;
			}
			// A leading '-' makes the whole rest of the string, as a negative number, the
			// baseType.
			case '-' : {
				baseType = Integer.parseInt(stab.substring(i));
				break;
			}
			case '*': baseType = TYPE_POINTER;
					  derefType = parseTypeNum(stab, i+1); //Deref the next type
					  break;
			case 'f':
				baseType = TYPE_FUNCTION;
				derefType = parseTypeNum(stab, i+1); // Deref the next type
				break;
			// Any other start is read as a bare type number, making this type an alias of that
			// one.
			default:
				baseType = TYPE_ALIAS;
				aliasType = parseTypeNum(stab, i);
				break;
		}
		
	}
	
	/* Returns the type with this number, creating an empty one if it is not declared yet */
	static CType create(int typeNum) {
		CType type;
		if ((type = find(typeNum)) == null) {
			type = new CType();
			type.typeNum = typeNum;
			declaredTypes.add(type);
		}
		return type;
		
	}
	/* Creates the type from stab string */
	public static CType create(int typeNum, int typeEnum, int size, String typeName, String stab) {
		CType type;
		if ((type = find(typeNum)) == null) {
			type = new CType();
			declaredTypes.add(type);
			
		}
		type.typeNum =typeNum;
		type.baseType = typeEnum;
		type.size = size;
		type.name = typeName;
		type.description = stab;
		
		if (stab != null && stab.length() > 0) {
			type.parseStab(stab);
		}
		
		return type;
	}
	
	/**
	 * The name map is filled only on a miss, and deleteAll() clears it along with the types.
	 */
	public static CType find(String name) {
		CType type = (CType)typeMap.get(name);
		if (type == null) {
			// Refresh the name map from the declared types
			Iterator i = declaredTypes.iterator();
			while (i.hasNext()) {
				CType t = (CType)i.next();
				if (t.name != null) {
					typeMap.put(t.name, t);
				}
			}
			type = (CType)typeMap.get(name);
		}
		return type;
	}
	
	public static CType find (int typeNum) {
		Iterator i = declaredTypes.iterator();
		while (i.hasNext()) {
			CType type = (CType)i.next();
			if (type.typeNum == typeNum) {
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Returns the offset from the first declared type with this name that has the field; both
	 * names null also match. An ifMissing of -1 turns a miss into an Error, any other value is
	 * returned instead.
	 */
	public static int offsetof (String typeName, String fieldName, int ifMissing) { // Offset in bytes
		
		int offset;
		
		Iterator i = declaredTypes.iterator();
		while (i.hasNext()) {
			CType type = ((CType)i.next());
			if (type.name != null && type.name.equals(typeName) || type.name == typeName) {
				if ((offset = type.getFieldOffset(fieldName)) != -1)  {
					return offset;
				}
			}
		}
		
		if (ifMissing == -1) {
			throw new Error("Could not find field " + fieldName + " in type " + typeName);
		}
		
		
		return ifMissing;
		
	}
	
		
	/**
	 * Follows the alias chain to the first type that is not an alias; a type that names itself as
	 * its alias yields null.
	 */
	CType getType() {
		CType type, prev;
		prev = null;
		for(type = this; type.baseType == TYPE_ALIAS; type = type.aliasType) {
			if (type == prev) return null;
			prev = type;
		}
		return type;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getSize() {
		if (this.getType() != this) {
			return getType().size;
		}
		return size;
	}
	
	public int getNumFields() {
		// When the alias chain yields null, reading numFields from it throws and the method
		// returns 0.
		try {
			if (this.getType() != this) {
				return getType().numFields;
			}
		} catch (Exception e) {
			return 0;
		}
		return numFields;
	}
	
	public CType getFieldType(int n) {
		if (this.getType() != this) {
			return getType().getFieldType(n);
		}
		if (n < numFields && n >= 0) {
			return fields[n].type.getType();
		}
		return null;
	}
	
	public int getFieldOffset(int n) {
		if (this.getType() != this) {
			return getType().getFieldOffset(n);
		}
		if (n < numFields && n >= 0) {
			// The stored offset is divided by 8, so a stored 64 is reported as 8; toString uses
			// the same division.
			return fields[n].offset / 8;
		}
		return -1;
	}
	
	public int getFieldSize(int n) {
		if (this.getType() != this) {
			return getType().getFieldSize(n);
		}
		if (n < numFields && n >= 0) {
			return fields[n].size / 8;
		}
		return -1;
	}
	
	public String getFieldName(int n) {
		if (this.getType() != this) {
			return getType().getFieldName(n);
		}
		if (n < numFields && n >= 0) {
			return fields[n].name;
		}
		return null;
	}
	
	public CType getFieldType(String f) {
		return getFieldType(getFieldIndex(f));
	}
	
	public int getFieldOffset(String f) {
		return getFieldOffset(getFieldIndex(f));
	}
	
	public int getFieldSize(String f) {
		return getFieldSize(getFieldIndex(f));
	}
	
	/**
	 * Returns -1 when the name is absent, and the by-name getters pass that on, so they return
	 * null or -1.
	 */
	public int getFieldIndex(String name) {
		if (this.getType() != this) {
			return getType().getFieldIndex(name);
		}
		int i;
		for (i = 0; i < numFields; i++) {
			if (name.equals(fields[i].name)) {
				return i;
			}
		}
		return -1;
	}
	
	public static int getConstant(String name) {
		int i;
		for (i = 0; i < enumValues.length; i++) {
			if (name.equals(enumValues[i].name)) {
				return enumValues[i].value;
			}
		}
		return 0;
	}
	
	public static void list() {
		Iterator i = declaredTypes.iterator();
		while (i.hasNext()) {
			CType cType = (CType)i.next();
			System.out.println(cType);
		}
	}
	
	public static int listSize() {
		Iterator i = declaredTypes.iterator();
		int retVal = 0;
		
		while (i.hasNext()) {
			CType cType = (CType)i.next();
			retVal++;
		}
		return retVal;
	}
	
	class FieldInfo {
		CType type;
		int offset;
		int size;
		String name;
	}
	
	class ArrayInfo {
		int dimensions; // Only the primary dimension will be set
		int[] start;
		int[] end;
		CType type;
	}
	
	class EnumValues {
		String name;
		int value;
	}
	
	public String toString() {
		String s = "Typenum: " + this.typeNum + "\n" ;
		s += "name = " + name + " " + "baseType = " + baseType + "\n";
		if (baseType == TYPE_STRUCT || baseType == TYPE_UNION) {
			int i;
			for (i = 0; i < numFields; i++) {
				CType type = fields[i].type;
				int j = 0;
				// Counts derefType links to print one '*' per level after the innermost type's
				// name, e.g. a pointer to a pointer to int prints "int **".
				while(type.derefType != null) {
					j++;
					type = type.derefType; 
				}
				s += "\t" + type.name + " ";
				
				int k = 0;
				while (k < j) {
					s += "*";
					k++;
				}
				s += "\t" + fields[i].name + " : " + (fields[i].offset / 8) + "\n";
			}
		}
		return s;
	}
	
	public static void deleteAll() {
		declaredTypes = new LinkedList();
		typeMap = new HashMap();
		enumValues = null;
	}
	
	/**
	 * Types compare and hash by typeNum alone.
	 */
	public int hashCode() {
		return this.typeNum;
	}
	
	public boolean equals(Object o) {
		CType type = (CType)o;
		return typeNum == type.typeNum;
	}
	
	
}
