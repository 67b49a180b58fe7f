package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoEllipse;
import com.nwoods.jgo.JGoLink;
import com.nwoods.jgo.JGoListPosition;
import com.nwoods.jgo.JGoPort;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Vector;

/**
 * <code>EllipsePort</code> is used with shapes such as <code>JGoArc</code> and
 * <code>JGoEllipse</code>. A link from this port will start at the object's
 * exterior boundary, not from the port's boundary. For example, if this port is
 * on a JGoEllipse, a link from this port will start at a point on the
 * perimeter of the
 * ellipse.
 */

public class EllipsePort extends JGoPort {

    /**
     * Public field not set by either constructor here; link points use the parent's bounds
     * instead.
     */
    public JGoEllipse myEllipse = null;



    public EllipsePort() {

        super();
    }



    /**
     * Creates a new instance of <code>EllipsePort</code>.
     */
    public EllipsePort(JGoArea parentArea) {

        super();

        // The port is a small 15x10 marker; link endpoints come from the parent's bounds, not this
        // size.
        setSize(15, 10);
        setSelectable(false);
        setDraggable(false);
        setStyle(2);
        setFromSpot(-1);
        setToSpot(-1);
        setValidSource(true);
        setValidDestination(true);

        // The port attaches itself to the area, so constructing it with an area has the side
        // effect of adding it.
        parentArea.addObjectAtTail(this);
    }



    /**
     * Returns the perimeter point if there is a line running from the supplied
     * point to the center of this port, using the size of this port's parent.
     * Assumes the parent is an ellipse.
     * The return value is relative to the current matrix (usually document
     * coordinates).
     * 
     * @param x x-coord of supplied point.
     * @param y y-coord of supplied point.
     * @param p fill this Point with the result.
     * @return a Point with the perimeter point.
     */
    @Override
    public Point getLinkPointFromPoint(int x, int y, Point p) {

        // The ellipse radii come from the parent's bounding rectangle, while the centre is this
        // port's centre; both are assumed to coincide.
        Rectangle rect = getParent().getBoundingRect();
        int halfWidth = rect.width / 2;
        int halfHeight = rect.height / 2;
        int cx = getLeft() + (getWidth() / 2);
        int cy = getTop() + (getHeight() / 2);

        int dx = x - cx;
        int dy = y - cy;
        // Zero offsets are nudged to 1 to avoid dividing by zero in the slope; a point straight
        // above the centre therefore yields a point just off vertical.
        if (dx == 0)
            dx = 1;
        if (dy == 0)
            dy = 1;
        // atan only covers -90..90 degrees, so the dx sign test below flips the result into the
        // left half-plane.
        double angle = Math.atan((double)dy / (double)dx);
        if (p == null)
            p = new Point();
        if (dx < 0) {
            // Example: point to the left with dx=-10, dy=0→1: angle≈-0.1, so p.x≈cx-halfWidth and
            // p.y≈cy+small, on the left edge.
            p.x = cx - (int) Math.rint(halfWidth * Math.cos(angle));
            p.y = cy - (int) Math.rint(halfHeight * Math.sin(angle));
        } else {
            p.x = cx + (int) Math.rint(halfWidth * Math.cos(angle));
            p.y = cy + (int) Math.rint(halfHeight * Math.sin(angle));
        }

        return p;
    }



    @Override
    public boolean validLink(JGoPort to) {

        // Rejects links between ports of the same node and duplicate links to the same
        // destination.
        return getParent() != to.getParent()
        && isValidSource()
        && to.isValidDestination()
        && !alreadyLinked(to);
    }



    /**
     * Only outgoing links matter here: a link from dst back to this port does not count as already
     * linked.
     */
    public boolean alreadyLinked(JGoPort dst) {

        JGoListPosition pos = getFirstLinkPos();
        while (pos != null) {
            JGoLink link = getLinkAtPos(pos);
            // The position is advanced before the check so the loop never revisits the same link.
            pos = getNextLinkPos(pos);
            if (link.getToPort() == dst) {
                return true;
            }
        }
        return false;
    }



    /**
     * Returns a new Vector snapshot of all links attached to this port, sized to the current link
     * count.
     */
    Collection getTotalLinks() {

        Vector v = new Vector(getNumLinks());
        for (JGoListPosition pos = getFirstLinkPos(); pos != null;
            pos = getNextLinkPos(pos)) {
            JGoLink link = getLinkAtPos(pos);
            v.add(link);
        }
        return v;
    }
}
