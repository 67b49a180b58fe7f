// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// how lines are drawn.
package com.nwoods.jgo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class JGoPen {

	public static final JGoPen black = make(65535, 1, Color.black);
	public static final JGoPen darkGray = make(65535, 1, Color.darkGray);

	private final int width;
	private final Color color;

	private JGoPen(int width, Color color) {
		this.width = width;
		this.color = color;
	}

	/** A pen of the given style (solid lines only here), width and color. */
	public static JGoPen make(int style, int width, Color color) {
		// Unlike the library, dashed styles draw solid.
		return new JGoPen(width, color);
	}

	void apply(Graphics2D g) {
		g.setColor(color);
		g.setStroke(new BasicStroke(width));
	}
}
