// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a group of objects moved and shown as one; its bounds hold its children.
package com.nwoods.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class JGoArea extends JGoObject {

	List children = new ArrayList();
	boolean grabChildSelection;
	private boolean movingChildren;

	public void addObjectAtHead(JGoObject obj) {
		children.add(0, obj);
		adopt(obj);
	}

	public void addObjectAtTail(JGoObject obj) {
		if (!children.contains(obj)) {
			children.add(obj);
			adopt(obj);
		}
	}

	private void adopt(JGoObject obj) {
		obj.parent = this;
		geometryChangeChild(obj, obj.getBoundingRect());
	}

	public void setGrabChildSelection(boolean b) {
		grabChildSelection = b;
	}

	/** The stand-in's views do not resize objects, so show no resize handles. */
	public void set4ResizeHandles(boolean b) {
	}

	/** Places the children; called by subclasses when their geometry needs it. */
	public void layoutChildren() {
	}

	/** Moving the area moves its children along. */
	protected void geometryChange(Rectangle prevRect) {
		int dx = bounds.x - prevRect.x;
		int dy = bounds.y - prevRect.y;
		if (dx != 0 || dy != 0) {
			movingChildren = true;
			for (int i = 0; i < children.size(); i++) {
				JGoObject child = (JGoObject)children.get(i);
				child.setTopLeft(child.getLeft() + dx, child.getTop() + dy);
			}
			movingChildren = false;
		}
		super.geometryChange(prevRect);
	}

	/** A child's bounds changed: the area's bounds become those around all its children. */
	protected boolean geometryChangeChild(JGoObject child, Rectangle prevRect) {
		if (movingChildren)
			return false;
		Rectangle r = null;
		for (int i = 0; i < children.size(); i++) {
			JGoObject c = (JGoObject)children.get(i);
			r = r == null ? new Rectangle(c.getBoundingRect()) : r.union(c.getBoundingRect());
		}
		if (r != null)
			bounds = r;
		update();
		return true;
	}

	public void paint(Graphics2D g, JGoView view) {
		for (int i = 0; i < children.size(); i++) {
			JGoObject child = (JGoObject)children.get(i);
			if (child.isVisible())
				child.paint(g, view);
		}
	}

	/** The innermost child at p, or the area. */
	JGoObject pickChild(Point p) {
		for (int i = children.size() - 1; i >= 0; i--) {
			JGoObject child = (JGoObject)children.get(i);
			if (child.isPointInObj(p))
				return child instanceof JGoArea ? ((JGoArea)child).pickChild(p) : child;
		}
		return this;
	}

	public JGoObject copyObject(JGoCopyEnvironment env) {
		JGoArea copy = (JGoArea)super.copyObject(env);
		copy.children = new ArrayList();
		copyChildren(copy, env);
		return copy;
	}

	/** Adds copies of the children to the copy of the area. */
	public void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
		for (int i = 0; i < children.size(); i++)
			newarea.addObjectAtTail(((JGoObject)children.get(i)).copyObject(env));
	}
}
