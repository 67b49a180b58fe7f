// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// is told of a view's changes.
package com.nwoods.jgo;

public interface JGoViewListener {

	void viewChanged(JGoViewEvent e);
}
