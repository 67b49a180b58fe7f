/*
 * Holds one native stack frame's method block, program counter and stack pointer, its frame type
 * code and its name. Values come from a NativeFrame or through setters. The type code maps 0, 2
 * and 3 to isMmi, isJit and isNative.
 */
package com.ibm.jvm.dump.format;

import com.ibm.jvm.dump.frame.NativeFrame;

import java.io.UnsupportedEncodingException;

public class DvNativeFrame {
	long mb;  	// Pointer. Also known as the method block.
	
	long pc;  	// Pointer. Program counter.
	
	long sp; 	// Pointer. Also known as the stack pointer. 
	int frameType;
	/**
	 * Stays null, and so does toString, until setName is called.
	 */
	String name;
	
	public long frameid() {
		return sp;
	}

	public DvAddress spAddress() {
		return new DvAddress(sp);
	}
	
	public DvAddress mbAddress() {
		return new DvAddress(mb);
	}

	public DvAddress pcAddress() {
		return new DvAddress(pc);
	}
	
	public DvNativeFrame(NativeFrame jf) {
		mb = jf.getMb();
		pc = jf.getPc();
		sp = jf.getSp();
		frameType = jf.getFrameType();
		setName(jf.getName());  // need to strip blank characters
	}

	public DvNativeFrame() {  // use setters to set values
	}
	
	public boolean isJit() {
		if (frameType == 2) {
			return true;
		} else {
			return false;
		} 
	}	

	public boolean isNative() {
		if (frameType == 3) {
			return true;
		} else {
			return false;
		} 
	}	

		public boolean isMmi() {
			if (frameType == 0) {
				return true;
			} else {
				return false;
			} 
		}	
		
	public byte[] getMetadata() {
		return null;
	}
	
	public void setMb(long mb) {
		this.mb = mb;
	}
	
	public void setPc(long pc) {
		this.pc = pc;
	}
	
	public void setSp(long sp) {
		this.sp = sp;
	}
	public void setFrameType(int frameType) {
		this.frameType = frameType;
	}
	/**
	 * Decodes the bytes as ASCII and trims surrounding whitespace, falling back to the platform
	 * charset if ASCII is unavailable.
	 */
	public void setName(byte[] n) {
		
		String nName = "";
		try {
			nName = new String(n, "ASCII");
		} catch (UnsupportedEncodingException e) {
			DvUtils.writetoTrace(" DvNativeFrame:toString() - ASCII encoding not found" );
			nName = new String(n);
		}
		
		nName = nName.trim();
		
		this.name = nName;
		
	}
	public long getMb() {
		return this.mb;
	}
	
	public long getPc() {
		return this.pc;
	}
	
	public long getSp() {
		return this.sp;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getFrameType() {
		return this.frameType;
	}

	public String toString() {
		return this.name;
	}
	
}
