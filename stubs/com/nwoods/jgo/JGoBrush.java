// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// how shapes are filled.
package com.nwoods.jgo;

import java.awt.Color;

public class JGoBrush {

	public static final JGoBrush lightGray = makeStockBrush(Color.lightGray);

	final Color color;

	private JGoBrush(Color color) {
		this.color = color;
	}

	public static JGoBrush makeStockBrush(Color color) {
		return new JGoBrush(color);
	}
}
