// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a place in a list of objects (a document's, a selection's, a port's links).
package com.nwoods.jgo;

import java.util.List;

public class JGoListPosition {

	final List list;
	final int index;

	JGoListPosition(List list, int index) {
		this.list = list;
		this.index = index;
	}

	static JGoListPosition at(List list, int index) {
		return index >= 0 && index < list.size() ? new JGoListPosition(list, index) : null;
	}

	JGoListPosition next() {
		return at(list, index + 1);
	}

	JGoListPosition prev() {
		return at(list, index - 1);
	}

	Object get() {
		return list.get(index);
	}
}
