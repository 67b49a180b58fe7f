/*
 * Stores a stack frame's kind as one int code, set and read through setFrameType and getFrameType,
 * with boolean checks against four of the five FRAME_TYPE constants.
 */
package com.ibm.jvm.dump.frame;

public class StackFrame
{
	public static final int FRAME_TYPE_MMI = 0;
	public static final int FRAME_TYPE_JAVA = 1;
	public static final int FRAME_TYPE_JIT = 2;
	public static final int FRAME_TYPE_NATIVE = 3;
	public static final int FRAME_TYPE_JIT_INLINED = 4;
	
	/**
	 * Defaults to 0, so a frame never given a type reports isMmi() as true.
	 */
	int frameType;
	
	public boolean isJit()
	{
		if (frameType == FRAME_TYPE_JIT) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNative()
	{
		if (frameType == FRAME_TYPE_NATIVE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isMmi()
	{
		if (frameType == FRAME_TYPE_MMI) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isJava()
	{
		if (frameType == FRAME_TYPE_JAVA) {
			return true;
		} else {
			return false;
		}
	}
	
	public byte[] getMetadata()
	{
		return null;
	}

	/**
	 * Any int is stored unchecked; a code of 4 or 9 makes all four is-checks return false.
	 */
	public void setFrameType(int frameType)
	{
		this.frameType = frameType;
	}
	
	public int getFrameType()
	{
		return frameType;
	}
}
