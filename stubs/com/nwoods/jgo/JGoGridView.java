// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a view with a grid (style 0 none, 1 dots) that moved objects snap to.
package com.nwoods.jgo;

import java.awt.Graphics2D;

public class JGoGridView extends JGoView {

	private int gridWidth = 10;
	private int gridHeight = 10;
	private int gridStyle;
	private int snapMove;
	private JGoPen gridPen = JGoPen.black;

	public int getGridWidth() {
		return gridWidth;
	}

	public void setGridWidth(int w) {
		gridWidth = w;
		repaint();
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public void setGridHeight(int h) {
		gridHeight = h;
		repaint();
	}

	public int getGridStyle() {
		return gridStyle;
	}

	public void setGridStyle(int style) {
		gridStyle = style;
		repaint();
	}

	public void setGridPen(JGoPen pen) {
		gridPen = pen;
	}

	/** 0: moved objects stay where they are dropped; otherwise they snap to the grid. */
	public void setSnapMove(int snap) {
		snapMove = snap;
	}

	/** Which drag actions the view allows; the stand-in's views always move, link and copy. */
	public void setInternalMouseActions(int actions) {
	}

	public void snapObject(JGoObject obj) {
		if (snapMove != 0 && obj.isTopLevel() && !(obj instanceof JGoLink))
			obj.setTopLeft(Math.round(obj.getLeft() / (float)gridWidth) * gridWidth, Math.round(obj.getTop() / (float)gridHeight) * gridHeight);
	}

	void paintBackgroundDecoration(Graphics2D g) {
		if (gridStyle == 0)
			return;
		gridPen.apply(g);
		for (int x = 0; x < getWidth(); x += gridWidth)
			for (int y = 0; y < getHeight(); y += gridHeight)
				g.drawLine(x, y, x, y);
	}
}
