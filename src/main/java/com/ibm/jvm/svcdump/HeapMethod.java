/*
 * Represents one method block in the dump, given either by its owning class or by a bare block
 * address whose first word points to the class. The name, signature, access flags, bytecode
 * pointer and line number table are read on each call; only the two full-name strings are cached.
 * pc2LineNumber maps an absolute pc to a source line through the bytecode start and the line
 * number table.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.CType;

public class HeapMethod extends Base {
	Jvm jvm;
	int mb;
	AddressSpace space;			
	HeapClass classclass;
	String fullname;
	String fullnameNoSig;
	
	HeapMethod(HeapClass cl, int mb) {
		this.jvm = cl.jvm;
		this.mb = mb;
		this.classclass = cl;
		this.space = jvm.space;
		
	}
	
	/**
	 * The class is resolved through jvm.getClass from the first word of the block.
	 */
	HeapMethod(Jvm jvm, int mb) throws Exception {
		this.space = jvm.space;
		int classAddress = space.readInt(mb);
		this.classclass = jvm.getClass(classAddress);
		this.jvm = jvm;
		this.mb = mb;
	}
	
	/**
	 * Formed as class name, ".", method name, a space and the signature, then cached.
	 */
	String fullname() throws Exception {
		if (fullname == null) {
			fullname = classclass + "." + this;
		}
		return fullname;
	}

	String fullnameNoSig() throws Exception {
		if (fullnameNoSig == null) {
			fullnameNoSig = classclass + "." + mbName();
		}
		return fullnameNoSig;
	}

	
	String mbName() throws Exception {
		int name = space.readInt(mb + 8);
		return space.readString(name);
	}

	String mbSignature() throws Exception {
		int signature = space.readInt(mb + 4);
		return space.readString(signature);
	}
	
	public String toString() {
		try {
			return mbName() + " " + mbSignature();
		} catch (Exception e) {
			throw new Error("error getting mbName: " + e);
		}
	}
	
	public int mbLocalVariableCount() throws Exception {
		return space.readUnsignedShort(mb + 68);
	}

	int mbByteCode() throws Exception {
		int code = CType.offsetof("methodblock", "code", 20);
		return space.readInt(mb + code);
	}

	/**
	 * Reads the access flags as an unsigned short inside the member block held in the method
	 * block.
	 */
	int mbAccess() throws Exception {
		int member = CType.offsetof("methodblock", "member", 0);
		int access = CType.offsetof("MemberBlock", "access", 12);
		return space.readUnsignedShort(mb + member + access);
	}

	// CONSIDER: pre-compute and store...
	boolean mbIsNative() throws Exception {
		return (mbAccess() & 0x100) != 0;
	}

	int pc2LineNumber(int pc) throws Exception {
		int pc_offset = pc - mbByteCode();
		LineNumberEntry[] line_number_table = mbLineNumberTable();
		int lnm = line_number_table.length;
		if (lnm > 0) {
			int lo = 0;
			int hi = lnm;
			if (pc_offset < line_number_table[lo].pc) throw new Exception("pc_offset " + pc_offset + " smaller than " + line_number_table[lo].pc + " pc " + hex(pc));
			else if (pc_offset >= line_number_table[hi-1].pc) return line_number_table[hi-1].line_number;
			else {
				while (lo < hi) {
					int mid = (lo + hi) >> 1;
					if (pc_offset < line_number_table[mid].pc) hi = mid;
					else {
						if (pc_offset < line_number_table[mid+1].pc) return line_number_table[mid].line_number;
						lo = mid;
					}
				}
			}
			throw new Error("pc_offset " + pc_offset + " not found in line number table");
		} else {
			throw new Exception("no line number table found in " + fullname());
		}
	}
		
	/**
	 * Rebuilt on each call. Each 4-byte entry is a 16-bit pc followed by a 16-bit line number,
	 * read for the length stored in the block.
	 */
	LineNumberEntry[] mbLineNumberTable() throws Exception {
		int line_number_table = CType.offsetof("methodblock", "line_number_table", 44);
		int lnt = space.readInt(mb + line_number_table);
		int line_number_table_length = CType.offsetof("methodblock", "line_number_table_length", 0x34);
		int tbl_length = space.readInt(mb + line_number_table_length);
		LineNumberEntry[] entries = new LineNumberEntry[tbl_length];
		CType LineNumberTable = CType.find("LineNumberEntry");
		Assert(LineNumberTable == null || LineNumberTable.getSize() == 4);
		for (int i = 0; i < tbl_length; i++) {
			// this is repeated in a method - figure out how to cache this
			int pc = space.readUnsignedShort(lnt+(i<<2));
			int line_number = space.readUnsignedShort(lnt+(i<<2)+2);
			entries[i] = new LineNumberEntry(pc, line_number);
		}
		return entries;
	}

	class LineNumberEntry {
		int pc;
		int line_number;
		
		LineNumberEntry(int pc, int line_number) {
			this.pc = pc;
			this.line_number = line_number;
		}
		
	}
}
