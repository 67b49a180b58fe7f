/*
 * Holds a thread's Java frames in an array that can be given at construction or set later.
 */
package com.ibm.jvm.dump.format;

/**
 * The Java frames of a thread.
 */
public class DvJavaStack {
	protected DvJavaFrame[] frames;

	public DvJavaStack() {
	}

	public DvJavaStack(DvJavaFrame[] frames) {
		this.frames = frames;
	}

	public void setFrames(DvJavaFrame[] frames) {
		this.frames = frames;
	}

	public int getNumFrames() {
		// An array that was never set counts as zero frames.
		return frames == null ? 0 : frames.length;
	}

	public DvJavaFrame getFrame(int index) {
		return frames[index];
	}
}
