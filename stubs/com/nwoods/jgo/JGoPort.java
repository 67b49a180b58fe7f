// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a place on a node where links start or end; style 2 is drawn as an ellipse,
// 3 as a triangle, others as a rectangle.
package com.nwoods.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class JGoPort extends JGoDrawable {

	List links = new ArrayList();
	private int style;
	private int fromSpot = 0;
	private int toSpot = 0;
	private boolean validSource = true;
	private boolean validDestination = true;

	public JGoPort() {
		bounds = new Rectangle(0, 0, 8, 8);
	}

	public JGoPort(Rectangle rect) {
		bounds = new Rectangle(rect);
	}

	public void setStyle(int style) {
		this.style = style;
		update();
	}

	public void setFromSpot(int spot) {
		fromSpot = spot;
	}

	public void setToSpot(int spot) {
		toSpot = spot;
	}

	public boolean isValidSource() {
		return validSource;
	}

	public void setValidSource(boolean b) {
		validSource = b;
	}

	public boolean isValidDestination() {
		return validDestination;
	}

	public void setValidDestination(boolean b) {
		validDestination = b;
	}

	/** Whether a link may go from this port to the other. */
	public boolean validLink(JGoPort to) {
		return to != this && isValidSource() && to.isValidDestination();
	}

	/** Where a link toward (x, y) meets the port: its center. */
	public Point getLinkPointFromPoint(int x, int y, Point p) {
		Point c = getSpotLocation(0);
		if (p == null)
			return c;
		p.setLocation(c);
		return p;
	}

	/** Where a link leaving (from) or reaching the port meets it, coming from or going to other. */
	Point linkPoint(boolean from, Point other) {
		int spot = from ? fromSpot : toSpot;
		return spot < 0 ? getLinkPointFromPoint(other.x, other.y, null) : getSpotLocation(spot);
	}

	public int getNumLinks() {
		return links.size();
	}

	public boolean hasNoLinks() {
		return links.isEmpty();
	}

	public JGoListPosition getFirstLinkPos() {
		return JGoListPosition.at(links, 0);
	}

	public JGoListPosition getNextLinkPos(JGoListPosition pos) {
		return pos.next();
	}

	public JGoLink getLinkAtPos(JGoListPosition pos) {
		return (JGoLink)pos.get();
	}

	/** Removes the links of the port from their document. */
	public void removeAllLinks() {
		while (!links.isEmpty()) {
			JGoLink link = (JGoLink)links.get(0);
			if (link.getDocument() != null)
				link.getDocument().removeObject(link);
			else
				link.unlink();
		}
	}

	public void paint(Graphics2D g, JGoView view) {
		Rectangle r = bounds;
		java.awt.Shape shape;
		if (style == 2)
			shape = new java.awt.geom.Ellipse2D.Double(r.x, r.y, r.width, r.height);
		else if (style == 3)
			shape = new Polygon(new int[] { r.x, r.x + r.width, r.x }, new int[] { r.y, r.y + r.height / 2, r.y + r.height }, 3);
		else
			shape = r;
		if (brush != null) {
			g.setColor(brush.color);
			g.fill(shape);
		}
		pen.apply(g);
		g.draw(shape);
	}

	public JGoObject copyObject(JGoCopyEnvironment env) {
		JGoPort copy = (JGoPort)super.copyObject(env);
		copy.links = new ArrayList();
		return copy;
	}
}
