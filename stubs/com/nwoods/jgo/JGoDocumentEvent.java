// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a change of a document: hint 2 inserted, 3 changed (flags 501: text), 4 removed,
// 6 redrawn only, 8 modifiable changed.
package com.nwoods.jgo;

public class JGoDocumentEvent {

	private final int hint;
	private final int flags;
	private final Object object;

	JGoDocumentEvent(int hint, int flags, Object object) {
		this.hint = hint;
		this.flags = flags;
		this.object = object;
	}

	public int getHint() {
		return hint;
	}

	public int getFlags() {
		return flags;
	}

	public JGoObject getJGoObject() {
		return object instanceof JGoObject ? (JGoObject)object : null;
	}
}
