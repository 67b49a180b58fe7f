/*
 * Views one heap object by its address. Its class is resolved lazily through the Jvm, and field
 * values are read at address + 8 plus the field's offset, then boxed by the field's type
 * character. Reachability counts and depth-first walks are passed to the Heap. Equality and
 * hashing rest on the address alone.
 */
package com.ibm.jvm.svcdump;

import java.util.BitSet;

public class HeapObject extends Base {
    Heap heap;
    HeapClass cl;
    int address;
    
    HeapObject(Heap heap, int address) {
        this.heap = heap;
        this.address = address;
    }
    
    public int getAddress() {
        return address;
    }

    /**
     * The name is looked up through the class and its superclasses, so an unknown name ends in an
     * Error.
     */
    public Object getField(String name) {
    	return getField(getHeapClass().getField(name));
    }

    public int getIntField(HeapField field) {
    	try {
			return heap.space.readInt(address + 8 + field.offset);
		} catch (Exception e) {
			throw new Error("Problem reading object: " + e);
		}
    }

    public long getLongField(HeapField field) {
    	try {
			return heap.space.readLong(address + 8 + field.offset);
		} catch (Exception e) {
			throw new Error("Problem reading object: " + e);
		}
    }

    /**
     * Types up to 32 bits are read as one int and narrowed, so an int word of 0x0000FFFF read for
     * a short gives -1; J and D read 8 bytes. Reference handles are wrapped without checking.
     */
    public Object getField(HeapField field) {
        switch (field.type) {
        case 'B':	return new Byte((byte)getIntField(field));
        case 'S':   return new Short((short)getIntField(field));
        case 'C':	return new Character((char)getIntField(field));
        case 'I':	return new Integer(getIntField(field));
        case 'F':	return new Float(Float.intBitsToFloat(getIntField(field)));
        case 'J':	return new Long(getLongField(field));
        case 'D':	return new Double(Double.longBitsToDouble(getLongField(field)));
        case 'Z': 	return new Boolean(getIntField(field) != 0);
        case 'L':
        case '[':
        	return new HeapObject(heap, getIntField(field));
        default:
        	throw new Error("Cannot yet handle type: " + field.type);
        }
        
    }
    
    /**
     * Resolved once and cached; a lookup failure becomes an Error.
     */
    public HeapClass getHeapClass() {
        if (cl == null) {
			try {
				cl = heap.jvm.getObjectClass(address);
			} catch (Exception e) {
				throw new Error("Uh oh: " + e);
			}
        }
        return cl;        
    }
    
    public int numberOfReachableObjects() {
        return heap.numberOfReachableObjects(address);
    }
    public int numberOfReachableObjects(BitSet bits) {
        return heap.numberOfReachableObjects(address, bits);
    }
    
    public Object depthFirstSearch(HeapVisitor v) {
        return heap.depthFirstSearch(address, v);
    }
    
    HeapObject[] getChildren() {
        return null;
    }
    
	public boolean equals(Object x) {
	    if (!(x instanceof HeapObject)) return false;
	    return ((HeapObject)x).address == address;
	}
	
	public int hashCode() {
	    return address;
	}
	
	/**
	 * Strings print their contents and other objects print class name @ hex address; any read
	 * failure falls back to the superclass's toString.
	 */
	public String toString() {
		try {
			if (getHeapClass().isJavaLangString()) {
				return heap.space.readStringObject(address);
			} else {
				return getHeapClass().toString() + "@" + hex(address);
			}
		} catch (Exception e) {
			return super.toString();
		}
	}
	

}
