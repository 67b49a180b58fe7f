// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// an ellipse.
package com.nwoods.jgo;

import java.awt.Graphics2D;

public class JGoEllipse extends JGoDrawable {

	public void paint(Graphics2D g, JGoView view) {
		if (brush != null) {
			g.setColor(brush.color);
			g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		pen.apply(g);
		g.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
