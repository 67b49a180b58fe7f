package com.ibm.jvm.dump.frame;

/**
 * A native frame found by a frame traverser: module base, program counter, stack pointer and the
 * function name in ASCII.
 */
public class NativeFrame extends StackFrame {
	/**
	 * Nothing here sets the fields. Unfilled frames read 0 and a null name.
	 */
	protected long mb;
	protected long pc;
	protected long sp;
	protected byte[] name;

	public long getMb() {
		return mb;
	}

	public long getPc() {
		return pc;
	}

	public long getSp() {
		return sp;
	}

	public byte[] getName() {
		// Returns the frame's own array, not a copy.
		return name;
	}
}
