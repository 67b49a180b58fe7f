package com.ibm.jvm.dump.frame;

/**
 * A Java frame found by a frame traverser: method block, program counter, stack pointer,
 * argument and variable pointers, and the method name in ASCII.
 */
public class JavaFrame extends StackFrame {
	/**
	 * Nothing in this class sets the fields. Until they are filled in, they are 0 and the name is
	 * null.
	 */
	protected long mb;
	protected long pc;
	protected long sp;
	protected long args;
	protected long vars;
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

	public long getArgs() {
		return args;
	}

	public long getVars() {
		return vars;
	}

	public byte[] getName() {
		// The array itself is returned, not a copy, so a caller's changes show in the frame.
		return name;
	}
}
