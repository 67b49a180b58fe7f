// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// an object drawn with a pen and a brush.
package com.nwoods.jgo;

import java.awt.Graphics2D;

public class JGoDrawable extends JGoObject {

	JGoPen pen = JGoPen.black;
	JGoBrush brush;

	public void setPen(JGoPen pen) {
		this.pen = pen;
		update();
	}

	public void setBrush(JGoBrush brush) {
		if (this.brush != brush) {
			this.brush = brush;
			update();
		}
	}

	/** A rectangle filled with the brush, with a raised or sunk edge. */
	public void draw3DRect(Graphics2D g, int x, int y, int width, int height, boolean raised) {
		if (brush != null) {
			g.setColor(brush.color);
			g.fill3DRect(x, y, width, height, raised);
		}
		pen.apply(g);
		g.drawRect(x, y, width - 1, height - 1);
	}
}
