// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// a link with a text at its middle.
package com.nwoods.jgo;

import java.awt.Graphics2D;
import java.awt.Point;

public class JGoLabeledLink extends JGoLink {

	private JGoText midLabel = new JGoText();

	public JGoLabeledLink() {
	}

	public JGoLabeledLink(JGoPort from, JGoPort to) {
		super(from, to);
	}

	public JGoObject getMidLabel() {
		return midLabel;
	}

	public void paint(Graphics2D g, JGoView view) {
		super.paint(g, view);
		Point a = getPoint(0);
		Point b = getPoint(getNumPoints() - 1);
		midLabel.setTopLeft((a.x + b.x - midLabel.getWidth()) / 2, (a.y + b.y) / 2 - midLabel.getHeight());
		midLabel.paint(g, view);
	}

	public JGoObject copyObject(JGoCopyEnvironment env) {
		JGoLabeledLink copy = (JGoLabeledLink)super.copyObject(env);
		copy.midLabel = (JGoText)midLabel.copyObject(env);
		return copy;
	}
}
