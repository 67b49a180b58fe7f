// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a change in a view: hint 5 an object was selected.
package com.nwoods.jgo;

import java.util.EventObject;

public class JGoViewEvent extends EventObject {

	private final int hint;
	private final Object object;

	JGoViewEvent(JGoView view, int hint, Object object) {
		super(view);
		this.hint = hint;
		this.object = object;
	}

	public int getHint() {
		return hint;
	}

	public JGoObject getJGoObject() {
		return object instanceof JGoObject ? (JGoObject)object : null;
	}
}
