// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// the objects selected in a view.
package com.nwoods.jgo;

import java.util.ArrayList;
import java.util.List;

public class JGoSelection {

	private final List objects = new ArrayList();
	private final JGoView view;

	JGoSelection(JGoView view) {
		this.view = view;
	}

	/** Makes obj the only selected object. */
	public void selectObject(JGoObject obj) {
		objects.clear();
		if (obj != null) {
			objects.add(obj);
			view.fireUpdate(5, 0, obj);
		}
		view.repaint();
	}

	public void clearSelection(JGoObject obj) {
		objects.remove(obj);
		view.repaint();
	}

	void clearSelection() {
		objects.clear();
		view.repaint();
	}

	boolean isSelected(JGoObject obj) {
		return objects.contains(obj);
	}

	public boolean isEmpty() {
		return objects.isEmpty();
	}

	public int getNumObjects() {
		return objects.size();
	}

	public JGoListPosition getFirstObjectPos() {
		return JGoListPosition.at(objects, 0);
	}

	public JGoListPosition getNextObjectPos(JGoListPosition pos) {
		return pos.next();
	}

	public JGoObject getObjectAtPos(JGoListPosition pos) {
		return (JGoObject)pos.get();
	}
}
