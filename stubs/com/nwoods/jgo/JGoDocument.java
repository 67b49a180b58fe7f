// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// the objects of a diagram, in drawing order, and the views it tells of its changes.
package com.nwoods.jgo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class JGoDocument {

	final List objects = new ArrayList();
	final List views = new ArrayList();
	private boolean modifiable = true;
	private boolean suspendUpdates;
	private Color paperColor = Color.white;

	public void addObjectAtTail(JGoObject obj) {
		objects.add(obj);
		obj.document = this;
		fireUpdate(2, 0, obj);
	}

	/** Removes a top-level object, and with a node the links at its ports. */
	public void removeObject(JGoObject obj) {
		if (!objects.remove(obj))
			return;
		if (obj instanceof JGoLink)
			((JGoLink)obj).unlink();
		else if (obj instanceof JGoArea)
			removeLinks((JGoArea)obj);
		fireUpdate(4, 0, obj);
		obj.document = null;
	}

	private void removeLinks(JGoArea area) {
		for (int i = 0; i < area.children.size(); i++) {
			Object child = area.children.get(i);
			if (child instanceof JGoPort)
				((JGoPort)child).removeAllLinks();
			else if (child instanceof JGoArea)
				removeLinks((JGoArea)child);
		}
	}

	public JGoListPosition findObject(JGoObject obj) {
		return JGoListPosition.at(objects, objects.indexOf(obj));
	}

	public JGoListPosition getFirstObjectPos() {
		return JGoListPosition.at(objects, 0);
	}

	public JGoListPosition getLastObjectPos() {
		return JGoListPosition.at(objects, objects.size() - 1);
	}

	public JGoListPosition getNextObjectPosAtTop(JGoListPosition pos) {
		return pos.next();
	}

	public JGoListPosition getPrevObjectPos(JGoListPosition pos) {
		return pos.prev();
	}

	public JGoObject getObjectAtPos(JGoListPosition pos) {
		return pos == null ? null : (JGoObject)pos.get();
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean b) {
		modifiable = b;
		fireUpdate(8, 0, null);
	}

	public Color getPaperColor() {
		return paperColor;
	}

	public void setPaperColor(Color c) {
		paperColor = c;
		fireUpdate(6, 0, null);
	}

	/** While suspended, views are not told of changes. */
	public void setSuspendUpdates(boolean b) {
		suspendUpdates = b;
		if (!b)
			fireUpdate(6, 0, null);
	}

	public JGoCopyEnvironment createDefaultCopyEnvironment() {
		return new JGoCopyEnvironment();
	}

	/** Tells the views of a change (see JGoDocumentEvent for the hints). */
	public void fireUpdate(int hint, int flags, Object object) {
		if (suspendUpdates)
			return;
		JGoDocumentEvent evt = new JGoDocumentEvent(hint, flags, object);
		for (int i = 0; i < views.size(); i++)
			((JGoView)views.get(i)).documentChanged(evt);
	}
}
