/*
 * Holds a thread's native frames in an array that can be given at construction or set later.
 */
package com.ibm.jvm.dump.format;

/**
 * The native frames of a thread.
 */
public class DvNativeStack {
	protected DvNativeFrame[] frames;

	public DvNativeStack() {
	}

	public DvNativeStack(DvNativeFrame[] frames) {
		this.frames = frames;
	}

	public void setFrames(DvNativeFrame[] frames) {
		this.frames = frames;
	}

	public int getNumFrames() {
		// An array that was never set counts as zero frames.
		return frames == null ? 0 : frames.length;
	}

	public DvNativeFrame getFrame(int index) {
		return frames[index];
	}
}
