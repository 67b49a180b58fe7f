// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a line from one port to another, straight or in right angles, with an arrow at its end.
package com.nwoods.jgo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

public class JGoLink extends JGoDrawable {

	private JGoPort fromPort;
	private JGoPort toPort;
	private boolean orthogonal;
	private boolean arrowAtStart;
	private boolean arrowAtEnd = true;

	public JGoLink() {
	}

	public JGoLink(JGoPort from, JGoPort to) {
		fromPort = from;
		toPort = to;
		from.links.add(this);
		to.links.add(this);
	}

	void unlink() {
		if (fromPort != null)
			fromPort.links.remove(this);
		if (toPort != null)
			toPort.links.remove(this);
	}

	public JGoPort getFromPort() {
		return fromPort;
	}

	public JGoPort getToPort() {
		return toPort;
	}

	public void setOrthogonal(boolean b) {
		orthogonal = b;
		update();
	}

	public void setArrowHeads(boolean atStart, boolean atEnd) {
		arrowAtStart = atStart;
		arrowAtEnd = atEnd;
		update();
	}

	/**
	 * Points are worked out again from the two ports on every call, and none are kept. In JGo, a
	 * JGoLink is a JGoStroke that keeps its own list of points.
	 */
	private Point[] points() {
		if (fromPort == null || toPort == null)
			return new Point[] { new Point(), new Point() };
		Point a = fromPort.linkPoint(true, toPort.getSpotLocation(0));
		Point b = toPort.linkPoint(false, fromPort.getSpotLocation(0));
		if (!orthogonal)
			return new Point[] { a, b };
		int mx = (a.x + b.x) / 2;
		return new Point[] { a, new Point(mx, a.y), new Point(mx, b.y), b };
	}

	public int getNumPoints() {
		return points().length;
	}

	public Point getPoint(int i) {
		return points()[i];
	}

	/** The point the end arrow points at. */
	public Point getArrowToEndPoint() {
		return getPoint(getNumPoints() - 1);
	}

	/** The point the end arrow points from. */
	public Point getArrowToAnchorPoint() {
		return getPoint(getNumPoints() - 2);
	}

	public Rectangle getBoundingRect() {
		Point[] p = points();
		Rectangle r = new Rectangle(p[0]);
		for (int i = 1; i < p.length; i++)
			r.add(p[i]);
		return r;
	}

	boolean isPointInObj(Point q) {
		Point[] p = points();
		for (int i = 1; i < p.length; i++)
			if (Line2D.ptSegDist(p[i - 1].x, p[i - 1].y, p[i].x, p[i].y, q.x, q.y) <= 4)
				return true;
		return false;
	}

	public void paint(Graphics2D g, JGoView view) {
		Point[] p = points();
		pen.apply(g);
		for (int i = 1; i < p.length; i++)
			g.drawLine(p[i - 1].x, p[i - 1].y, p[i].x, p[i].y);
		if (arrowAtEnd)
			arrow(g, getArrowToAnchorPoint(), getArrowToEndPoint());
		if (arrowAtStart)
			arrow(g, p[1], p[0]);
	}

	private static void arrow(Graphics2D g, Point from, Point to) {
		double angle = Math.atan2(to.y - from.y, to.x - from.x);
		int[] xs = { to.x, (int)Math.round(to.x - 10 * Math.cos(angle - 0.4)), (int)Math.round(to.x - 10 * Math.cos(angle + 0.4)) };
		int[] ys = { to.y, (int)Math.round(to.y - 10 * Math.sin(angle - 0.4)), (int)Math.round(to.y - 10 * Math.sin(angle + 0.4)) };
		g.fillPolygon(xs, ys, 3);
	}
}
