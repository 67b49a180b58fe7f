// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// an object of a diagram: its bounds, its place (a document at the top, or an area), flags,
// spots (0 center, 1 top left, then clockwise to 8 left center) and drawing.
package com.nwoods.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class JGoObject implements Cloneable {

	Rectangle bounds = new Rectangle();
	JGoArea parent;
	JGoDocument document;
	private boolean selectable = true;
	private boolean draggable = true;
	private boolean visible = true;

	public Rectangle getBoundingRect() {
		return bounds;
	}

	public void setBoundingRect(int left, int top, int width, int height) {
		Rectangle prev = new Rectangle(bounds);
		if (prev.equals(new Rectangle(left, top, width, height)))
			return;
		bounds = new Rectangle(left, top, width, height);
		geometryChange(prev);
	}

	public void setBoundingRect(Rectangle r) {
		setBoundingRect(r.x, r.y, r.width, r.height);
	}

	/** Called after the bounds changed; tells the area holding it, or the document. */
	protected void geometryChange(Rectangle prevRect) {
		if (parent != null)
			parent.geometryChangeChild(this, prevRect);
		else if (document != null)
			document.fireUpdate(3, 1, this);
	}

	public int getLeft() {
		return getBoundingRect().x;
	}

	public int getTop() {
		return getBoundingRect().y;
	}

	public int getWidth() {
		return getBoundingRect().width;
	}

	public int getHeight() {
		return getBoundingRect().height;
	}

	public Dimension getSize() {
		return getBoundingRect().getSize();
	}

	public void setSize(int width, int height) {
		setBoundingRect(bounds.x, bounds.y, width, height);
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	public void setTop(int top) {
		setBoundingRect(bounds.x, top, bounds.width, bounds.height);
	}

	public void setTopLeft(int left, int top) {
		setBoundingRect(left, top, bounds.width, bounds.height);
	}

	public void setTopLeft(Point p) {
		setTopLeft(p.x, p.y);
	}

	public Point getSpotLocation(int spot) {
		Rectangle r = getBoundingRect();
		int[] xs = { 1, 0, 1, 2, 2, 2, 1, 0, 0 };
		int[] ys = { 1, 0, 0, 0, 1, 2, 2, 2, 1 };
		int i = spot >= 0 && spot <= 8 ? spot : 0;
		return new Point(r.x + xs[i] * r.width / 2, r.y + ys[i] * r.height / 2);
	}

	/** Moves the object so that its spot lies on the other object's spot. */
	public void setSpotLocation(int spot, JGoObject other, int otherSpot) {
		Point to = other.getSpotLocation(otherSpot);
		Point at = getSpotLocation(spot);
		setTopLeft(bounds.x + to.x - at.x, bounds.y + to.y - at.y);
	}

	public JGoArea getParent() {
		return parent;
	}

	public JGoObject getTopLevelObject() {
		return parent == null ? this : parent.getTopLevelObject();
	}

	public boolean isTopLevel() {
		return parent == null;
	}

	public JGoDocument getDocument() {
		return getTopLevelObject().document;
	}

	/** The document holding the object: the stand-in's documents have one layer. */
	public JGoDocument getLayer() {
		return getDocument();
	}

	/** Objects are only shown through a document here, so none belongs to a view alone. */
	public JGoView getView() {
		return null;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean b) {
		selectable = b;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean b) {
		draggable = b;
	}

	/** The stand-in's views do not resize objects. */
	public void setResizable(boolean b) {
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		visible = b;
		update();
	}

	/** Asks the views to draw the object again. */
	public void update() {
		JGoDocument doc = getDocument();
		if (doc != null)
			doc.fireUpdate(6, 0, this);
	}

	/** Draws the object. */
	public void paint(Graphics2D g, JGoView view) {
	}

	boolean isPointInObj(Point p) {
		return isVisible() && getBoundingRect().contains(p);
	}

	/** The new bounds a drag of a resize handle gives; applied when the drag ends (event 2). */
	protected Rectangle handleResize(Graphics2D g, JGoView view, Rectangle prevRect, Point newPoint, int whichHandle, int event, int minWidth, int minHeight) {
		Rectangle r = new Rectangle(prevRect.x, prevRect.y, Math.max(minWidth, newPoint.x - prevRect.x), Math.max(minHeight, newPoint.y - prevRect.y));
		if (event == 2)
			setBoundingRect(r);
		return r;
	}

	/** A click on the object; true when it handled the click. */
	public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view) {
		return false;
	}

	public JGoObject copyObject(JGoCopyEnvironment env) {
		try {
			JGoObject copy = (JGoObject)clone();
			copy.bounds = new Rectangle(bounds);
			copy.parent = null;
			copy.document = null;
			env.put(this, copy);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
