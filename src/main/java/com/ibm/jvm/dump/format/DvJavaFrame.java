/*
 * Holds one stack frame's pointers (method block, program counter, stack pointer, arguments and
 * variables), its frame type code and its name. Values are copied from a JavaFrame or set one by
 * one through setters. The type code maps 0, 1, 2 and 3 to isMmi, isJava, isJit and isNative; a
 * zero method block marks a pseudo frame.
 */
package com.ibm.jvm.dump.format;

import com.ibm.jvm.dump.frame.JavaFrame;

import java.io.UnsupportedEncodingException;

public class DvJavaFrame {
	protected long mb;  	// Pointer. Also known as the method block.

	protected long pc;  	// Pointer. Program counter.
	protected long sp; 	// Pointer. Also known as the stack pointer. 
	protected long args;	// Pointer. The start of the calling arguments in the frame.
	protected long vars; // Pointer. The start of the variables in the frame.
	protected int frameType;
	/**
	 * Kept as the name when setName is never called or is given null.
	 */
	protected String name = "pseudo frame";
	
	/**
	 * The stack pointer doubles as the frame's identifier.
	 */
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
	
	public DvAddress argsAddress() {
		return new DvAddress(args);
	}
	
	public DvAddress varsAddress() {
		return new DvAddress(vars);
	}

	public DvJavaFrame(JavaFrame jf) {
		mb = jf.getMb();
		pc = jf.getPc();
		sp = jf.getSp();
		args = jf.getArgs();
		vars = jf.getVars();
		frameType = jf.getFrameType();
		setName(jf.getName());
	}

	public DvJavaFrame() {  // use setters to set values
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
		public boolean isJava() {
			if (frameType == 1) {
				return true;
			} else {
				return false;
			} 
		}	
	/**
	 * Depends only on mb, so any frame type with a zero method block counts as pseudo.
	 */
	public boolean isPseudo() {
		if (mb == 0) {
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
	
	public void setArgs(long args) {
			this.args = args;
		}	
	public void setVars(long vars) {
		this.vars = vars;
	}
	public void setFrameType(int frameType) {
		this.frameType = frameType;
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

	public long getArgs() {
		return this.args;
	}	
	public long getVars() {
		return this.vars;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getFrameType() {
		return this.frameType;
	}
	
	/**
	 * Decodes the bytes as ASCII and trims surrounding whitespace; a null array leaves the current
	 * name unchanged.
	 */
	public void setName(byte[] n) {
		if	( n != null ) {
			String jName = "";
		
			try {
				jName = new String(n, "ASCII");
			} catch (UnsupportedEncodingException e) {
				DvUtils.writetoTrace(" DvJavaFrame:toString() - ASCII encoding not found" );
				jName = new String(n);
			}
			jName = jName.trim();
			this.name = jName;	
		}
	}	

	public String toString() {  // just print the method name
		return name;
		
	}
}
