/*
 * Wraps one 24-byte field block of a HeapClass. The type character and the word at fb + 20 are
 * read once, when the object is built; the name, signature and flags are read from the dump on
 * each call.
 */
package com.ibm.jvm.svcdump;

public class HeapField extends Base {
	HeapClass cl;
	char type;
	int offset;
	int fb;
	
	HeapField(HeapClass cl, int fb) {
		try {
			this.cl = cl;
			this.fb = fb;
			this.type = cl.fbFieldType(fb);
			// HeapObject uses this word as the value's offset from an object's address + 8; any
			// read failure becomes an Error.
			this.offset = cl.fbStaticValueAddress(fb);
		} catch (Exception e) {
			throw new Error("Unexpected exception: " + e);
		}
	}
	
	String fbName() throws Exception {
		int name = cl.space.readInt(fb + 8);
		return cl.space.readString(name);
	}
	
	String fbSignature() throws Exception {
		int signature = cl.space.readInt(fb + 4);
		return cl.space.readString(signature);
	}
	
	boolean fbIsStatic() throws Exception {
		return (cl.space.readUnsignedShort(fb+12) & 8) != 0;
	}

	boolean fbIsReference() throws Exception {
		return (cl.space.readUnsignedShort(fb+14) & 2) != 0;
	}

	boolean fbIsFinal() throws Exception {
		return (cl.space.readUnsignedShort(fb+12) & 0x0010) != 0;
	}

	// returns RAM address for static field value
	int fbStaticValueAddress() throws Exception {
		return cl.space.readInt(fb + 20);
	}
	
	public String toString() {
		try {
			String s = fbName() + " " + fbSignature();
			// Only static reference fields get their current value appended, read through the
			// address stored in the block.
			if (fbIsStatic() && fbIsReference()) {
				int valueAddress = fbStaticValueAddress();
				int value = cl.space.readInt(valueAddress);
				s += " (value = 0x" + hex(value) + ")";
			}
			return s;
		} catch (Exception e) {
			throw new Error("error getting fbName: " + e);
		}
	}
	
	
}
