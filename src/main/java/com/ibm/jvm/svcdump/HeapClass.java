/*
 * Models a class found in a dump's Java heap by reading the JVM's class structure from an
 * AddressSpace when asked. Class-level words are read at address + 8 plus an offset looked up
 * through CType.offsetof. Field blocks are walked as a table of 24-byte entries, and method blocks
 * at the methodblock size. The superclass, Reference-subclass status, static references and object
 * offsets are read once and cached per instance. The java/lang/Class, java/lang/String and
 * primitive array classes are cached in static fields shared by all instances.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.CType;
import com.ibm.jvm.util.IntegerArray;

/**
 * Class that represents classes in the Java heap.  The JVM's internal data
 * structures for a class are represented using the instance data
 * in this class.
 */
public class HeapClass extends Base {
	Jvm jvm;		// can be null for primitive classes
	int address;
	String type;
	String name;
	/**
	 * Filled by staticReferences() and reused afterwards; an empty array, not null, marks a class
	 * with no valid static references.
	 */
	int[] staticReferences;
    AddressSpace space;
    static HeapClass javaLangClass, javaLangString;
    /**
     * Set before the check runs, so each result is computed only once, a false result included.
     */
    boolean doneReferenceCheck;
    boolean isInstanceOfReference;
    boolean doneSuperClassCheck;
    HeapClass superClass;
    Heap heap;
	int objectOffsets = -1;
    HeapClass arrayClass;
    boolean isArray;
    
	/**
	 * Indexed by the same type code as arrayName, 0 to 15; each entry is created on first request.
	 */
	static HeapClass[] primitiveArrayClasses = new HeapClass[16];

    /**
     * Needs a non-null jvm, since the space and heap are taken from it. The name is interned so
     * equals can compare names by identity.
     */
    HeapClass(Jvm jvm, int address, String name) {
        this.jvm = jvm;
        this.address = address;
        this.name = name.intern();
        this.space = jvm.space;
        this.heap = jvm.getHeap();
    }
    
    /**
     * Builds the array class for base with address left 0, named for example "array of
     * java/lang/String".
     */
    HeapClass(Jvm jvm, HeapClass base) {
		isArray = true;
		name = "array of " + base.getName();
        this.name = name.intern();
        this.jvm = jvm;
        this.space = jvm.space;
        this.heap = jvm.getHeap();
    }
    
    /**
     * Leaves jvm null, so these instances report isPrimitive() true and getAddress() 0.
     */
    HeapClass(String name) {
        this.name = name.intern();
    }

    public boolean isArray() {
    	return isArray;
    }
    
    /**
     * A type outside 0 to 15 fails with ArrayIndexOutOfBoundsException; repeated calls with one
     * type return the same instance.
     */
    static HeapClass getPrimitiveArrayClass(int type) {
        if (primitiveArrayClasses[type] == null) {
            primitiveArrayClasses[type] = new HeapClass(arrayName[type]);
        }
        return primitiveArrayClasses[type];
    }

    public boolean isPrimitive() {
        return jvm == null;
    }

    /**
     * Searches this class's declared instance fields, then recurses into the superclass. Failures
     * at each level are swallowed so the search continues up the chain, and an Error is thrown
     * only when no class in the chain declares the name.
     */
    public HeapField getField(String name) {
    	try {
			return new HeapField(this, getFieldPointer(name));
		} catch (Exception e) {
		}
		try {
			if (cbSuperclass() != null) return cbSuperclass().getField(name);
		} catch (Throwable x) {
		}
		throw new Error("field " + name + " not found in class " + this.name);
    }


	/**
	 * Validate the dump object to make sure that it seems reasonable.
	 */
	void check() throws Exception {
		if (jvm == null || isArray) return;
		if (!jvm.isLiveChunk(address-4)) {
		}
		int cmain_space = cbMainSpace();
		// The two words just below the main space pointer are read as a start/end pair; jvm.expect
		// is consulted only when start is positive and differs from end.
		int HANC_start = space.readInt(cmain_space - 8);
		int HANC_end = space.readInt(cmain_space - 4);
		if (HANC_start > 0) {
			if (HANC_end != HANC_start) {
				jvm.expect(HANC_start, "HANC", false);
			}
		}
	}
	
	HeapClass getArrayClass() {
		if (arrayClass == null) {
			arrayClass = new HeapClass(jvm, this);
		}
		return arrayClass;
	}

	public int getAddress() {
		if (jvm == null) return 0;
		Assert(address != 0);
		return address;
	}
	
	/**
	 * The first class named java/lang/Class that is seen is kept in a static field; after that
	 * only that instance matches, by identity.
	 */
	boolean isJavaLangClass() {
		if (javaLangClass != null) {
			return this == javaLangClass;
		} else {
			if (name.equals("java/lang/Class")) {
				javaLangClass = this;
				return true;
			} else return false;
		}
	}
	
	boolean isJavaLangString() {
		if (javaLangString != null) {
			return this == javaLangString;
		} else {
			if (name.equals("java/lang/String")) {
				javaLangString = this;
				return true;
			} else return false;
		}
	}
	
	public int mirrored_state() throws Exception {
		// Each of these accessors reads one int at address + 8 plus the offset CType reports for
		// the named member.
		return space.readInt(address + 8 + CType.offsetof("MirroredClassData", "mirrored_state", -1));
	}
	public int initial_static_variable_values() throws Exception {
		return space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "initial_static_variable_values", 0xd0));
	}
	public int shared_class_id() throws Exception {
		return space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "shared_class_id", 48));
	}
	public int attribute_flags() throws Exception {
		return space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "attribute_flags", 156));
	}
	
	static final int CCMS_IsInitialized				= 4;

	public boolean cbIsInitialized() {
		try {
			return cbMirroredStateIs(CCMS_IsInitialized);
		} catch (Exception e) {
			throw new Error("unexpected exception: " + e);
		}
	}
	
	/**
	 * Tests flag bits of mirrored_state; for example, CCMS_IsInitialized (4) is set when
	 * mirrored_state & 4 is non-zero.
	 */
	public boolean cbMirroredStateIs(int flag) throws Exception {
		if (cbIsShared()) throw new Error("to be completed");
		else return (mirrored_state() & flag) != 0;
	}
	
	public boolean cbIsShared() throws Exception {
		return shared_class_id() != 0;
	}
			
	/**
	 * Collects the non-zero handles in static reference fields that jvm.stIsValidHandle accepts.
	 * Bad handles and unreadable value addresses are reported through jvm.handler when one is set,
	 * then skipped, so one broken field doesn't stop the scan.
	 */
	int[] staticReferences() throws Exception {
		if (staticReferences != null) return staticReferences;
		int fields = cbDeclaredFields();
		int fields_count = cbFieldsCount();
		IntegerArray list = null;
		if (fields != 0 && fields_count > 0) {
			for (int index = 0; index < fields_count; index++) {
				// Entries lie 24 bytes apart, so entry 2 of a table at 0x1000 starts at 0x1030.
				int fb = fields + index*24;
				if (fbIsStatic(fb) && fbIsReference(fb)) {
					int valueAddress = fbStaticValueAddress(fb);
					try {
						int valueHandle = space.readInt(valueAddress);
						// CONSIDER: should we insist that valueHandle is also in Java heap?
						if (valueHandle != 0) {
							if (jvm.stIsValidHandle(valueHandle)) {
								if (list == null) list = new IntegerArray();
								list.add(valueHandle);
							} else if (jvm.handler != null) {
								jvm.handler.error("found bad reference " + hex(valueHandle) + " in class " + hex(address));
							}
						}
					} catch (Exception e) {
						if (jvm.handler != null) {
							jvm.handler.error("found bad static reference pointer " + hex(valueAddress) + " in class " + hex(address));
						}
					}
				}
			}
		}
		// Cached even when empty, so later calls return at once.
		staticReferences = list==null?new int[0]:list.toArray();
		return staticReferences;
	}
	
	/**
	 * Returns the first valid non-zero handle in a static reference field of this name, or -1.
	 * Unlike in staticReferences, a read failure propagates.
	 */
	public int getStaticField(String name) throws Exception {
		int fields = cbDeclaredFields();
		int fields_count = cbFieldsCount();
		if (fields != 0 && fields_count > 0) {
			for (int index = 0; index < fields_count; index++) {
				int fb = fields + index*24;
				if (fbIsStatic(fb) && fbIsReference(fb) && fbName(fb).equals(name)) {
					int valueAddress = fbStaticValueAddress(fb);
					int valueHandle = space.readInt(valueAddress);
					if (valueHandle != 0) {
						if (jvm.stIsValidHandle(valueHandle)) {
							return valueHandle;
						}
					}
				}
			}
		}
		return -1;
	}

				
	/**
	 * Only this class's instance fields match. The word at fb + 20 is returned, which HeapObject
	 * adds to an object's address + 8.
	 */
	int getFieldOffset(String name) throws Exception {
		int fields = cbDeclaredFields();
		int fields_count = cbFieldsCount();
		if (fields != 0 && fields_count > 0) {
			for (int index = 0; index < fields_count; index++) {
				int fb = fields + index*24;
				if (!fbIsStatic(fb) && fbName(fb).equals(name)) {
					return fbStaticValueAddress(fb);
				}
			}
		}
		throw new Exception("Field not found: " + name);
	}

	char getFieldType(String name) throws Exception {
		int fields = cbDeclaredFields();
		int fields_count = cbFieldsCount();
		if (fields != 0 && fields_count > 0) {
			for (int index = 0; index < fields_count; index++) {
				int fb = fields + index*24;
				if (!fbIsStatic(fb) && fbName(fb).equals(name)) {
					return fbFieldType(fb);
				}
			}
		}
		throw new Exception("Field not found: " + name);
	}

	int getFieldPointer(String name) throws Exception {
		int fields = cbDeclaredFields();
		int fields_count = cbFieldsCount();
		if (fields != 0 && fields_count > 0) {
			for (int index = 0; index < fields_count; index++) {
				int fb = fields + index*24;
				if (!fbIsStatic(fb) && fbName(fb).equals(name)) {
					return fb;
				}
			}
		}
		throw new Exception("Field not found: " + name);
	}

	/**
	 * Read once and cached; a dump word of -1 equals the unread marker and is reread on each call.
	 */
	int cbObjectOffsets() throws Exception {
		// CONSIDER: we might initialize a range
		// or list of ranges during dump load...
		if (objectOffsets == -1)
			objectOffsets = space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "object_offsets", 176));
		return objectOffsets;
	}
	
	int cbMainSpace() throws Exception {
		return space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "main", 180));
	}

	int cbDeclaredMethods() throws Exception {
		return space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "methods", 92));
	}

	int cbDeclaredFields() throws Exception {
		return space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "fields", 96));
	}
	
	/**
	 * Counts are unsigned 16-bit values, from 0 to 65535.
	 */
	int cbMethodsCount() throws Exception {
		return space.readUnsignedShort(address + 8 + CType.offsetof("Classjava_lang_Class", "methods_count", 138));
	}

	int cbFieldsCount() throws Exception {
		return space.readUnsignedShort(address + 8 + CType.offsetof("Classjava_lang_Class", "fields_count", 140));
	}
	
	/**
	 * The result is cached after the first call, null included when the superclass word is 0.
	 */
	public HeapClass cbSuperclass() throws Exception {
		if (doneSuperClassCheck) return superClass;
		doneSuperClassCheck = true;
		int superclassAddress = space.readInt(address + 8 + CType.offsetof("Classjava_lang_Class", "superclass", 0x44));
		if (superclassAddress != 0) {
			superClass = jvm.getClass(superclassAddress);
		}
		return superClass;
	}
	
	/**
	 * True for java/lang/ref/Reference and, by recursion up the superclass chain, for every class
	 * below it.
	 */
	boolean isInstanceOfReference() throws Exception {
		if (doneReferenceCheck) return isInstanceOfReference;
		doneReferenceCheck = true;
		if (name.equals("java/lang/ref/Reference")) {
			if (verbose()) System.out.println("found reference subclass: " + name);
			isInstanceOfReference = true;
		} else if (cbSuperclass() != null &&
			cbSuperclass().isInstanceOfReference()) {
			if (verbose()) System.out.println("found reference subclass: " + name);
			isInstanceOfReference = true;
		}
		return isInstanceOfReference;
		
	}
	
	boolean isInstanceOfString() throws Exception {
		return name.equals("java/lang/String");
	}
	
	/**
	 * Tests mask 8 of the unsigned short at fb + 12.
	 */
	boolean fbIsStatic(int fb) throws Exception {
		return (space.readUnsignedShort(fb+12) & 8) != 0;
	}

	boolean fbIsReference(int fb) throws Exception {
		return (space.readUnsignedShort(fb+14) & 2) != 0;
	}

	// returns RAM address for static field value
	int fbStaticValueAddress(int fb) throws Exception {
		return space.readInt(fb + 20);
	}
	
	/**
	 * An unreadable source string yields an empty string, but a failure reading the pointer itself
	 * is thrown.
	 */
	String cbSourceName() throws Exception {
		int source_name = CType.offsetof("Classjava_lang_Class", "source_name", -1);
		int sourceName = space.readInt(address + 8 + source_name);
		try {
			return space.readString(sourceName);
		} catch (Exception e) {
			return "";
		}
	}
	
	
	String fbSignature(int fb) throws Exception {
		int signature = space.readInt(fb + 4);
		return space.readString(signature);
	}
	
	/**
	 * The type is the signature's first character, for example 'I' for int or 'L' for an object
	 * reference.
	 */
	char fbFieldType(int fb) throws Exception {
		return fbSignature(fb).charAt(0);
	}
	
	
	String mbName(int mb) throws Exception {
		int name = space.readInt(mb + 8);
		return space.readString(name);
	}

	/**
	 * Field and method blocks both keep their name pointer at +8, so one reader serves both.
	 */
	String fbName(int fb) throws Exception {
		return mbName(fb);
	}
	
	public String toString() {
		return getName();
	}

	public String getName() {
		return name;
	}

	/**
	 * The stride is the CType size of methodblock, or 100 when that type is unknown. With that
	 * default, 3 methods at 0x2000 are read at 0x2000, 0x2064 and 0x20C8.
	 */
	public HeapMethod[] getMethods() throws Exception {
		int methods_count = cbMethodsCount();
		HeapMethod[] methods = new HeapMethod[methods_count];
		
		int mb = cbDeclaredMethods();
		
		int METHODBLOCK_SIZE = 100;
		CType ctype = CType.find("methodblock");
		if (ctype != null) {
			METHODBLOCK_SIZE = ctype.getSize();
		}
		
		for (int i = 0; i < methods_count; i++) {
			methods[i] = new HeapMethod(this, mb + i*METHODBLOCK_SIZE);
		}
		return methods;
	}

	public HeapField[] getFields() throws Exception {
		int fields_count = cbFieldsCount();
		HeapField[] fields = new HeapField[fields_count];
		
		int fb = cbDeclaredFields();
		
		for (int i = 0; i < fields_count; i++) {
			fields[i] = new HeapField(this, fb + i*24);
		}
		return fields;
	}


    /**
     * Compares interned names by identity, so classes with the same name are equal whatever their
     * addresses; hashCode also uses the name to stay consistent.
     */
    public boolean equals(Object x) {
        if (!(x instanceof HeapClass)) return false;
        // is it valid to compare just the names?
        return ((HeapClass)x).name == this.name;
    }
    
    public int hashCode() {
    	// is it valid to use just the name's hashcode?
    	return name.hashCode();
    }
    
    static String[]arrayName = {
    	"unknown array type",                       //   0
	    "unknown array type",                       //   1
	    "array of references",                      //   2
	    "unknown array type",                       //   3
	    "array of boolean",                         //   4
	    "array of char",                            //   5
	    "array of float",                           //   6
	    "array of double",                          //   7
	    "array of byte",                            //   8
	    "array of short",                           //   9
	    "array of int",                             //   10
	    "array of long",                            //   11
	    "array of unsigned byte",                   //   12
	    "array of unsigned char",                   //   13
	    "array of unsigned int",                    //   14
	    "array of unsigned long"                    //   15    
    };

}
