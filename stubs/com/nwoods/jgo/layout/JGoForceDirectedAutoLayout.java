// Stand-in for the diagram library's automatic layout (com.nwoods.jgo.layout) under the workflow designer applet:
// spreads the nodes by letting near nodes push each other away while links pull them together.
package com.nwoods.jgo.layout;

import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoDocument;
import com.nwoods.jgo.JGoLink;
import com.nwoods.jgo.JGoListPosition;
import com.nwoods.jgo.JGoObject;
import java.util.ArrayList;
import java.util.List;

public class JGoForceDirectedAutoLayout {

	private final JGoDocument doc;

	public JGoForceDirectedAutoLayout(JGoDocument doc) {
		this.doc = doc;
	}

	public void performLayout() {
		List nodes = new ArrayList();
		List links = new ArrayList();
		for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos)) {
			JGoObject obj = doc.getObjectAtPos(pos);
			if (obj instanceof JGoLink)
				links.add(obj);
			else if (obj instanceof JGoArea)
				nodes.add(obj);
		}
		int n = nodes.size();
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = ((JGoObject)nodes.get(i)).getLeft();
			y[i] = ((JGoObject)nodes.get(i)).getTop();
		}
		for (int step = 0; step < 100; step++) {
			double[] fx = new double[n], fy = new double[n];
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++) {
					double dx = x[i] - x[j], dy = y[i] - y[j], d2 = Math.max(dx * dx + dy * dy, 1);
					if (i != j && d2 < 40000) {
						fx[i] += 20000 * dx / d2;
						fy[i] += 20000 * dy / d2;
					}
				}
			for (int k = 0; k < links.size(); k++) {
				JGoLink link = (JGoLink)links.get(k);
				int a = nodes.indexOf(link.getFromPort().getParent()), b = nodes.indexOf(link.getToPort().getParent());
				if (a < 0 || b < 0)
					continue;
				double dx = x[b] - x[a], dy = y[b] - y[a];
				fx[a] += 0.05 * dx;
				fy[a] += 0.05 * dy;
				fx[b] -= 0.05 * dx;
				fy[b] -= 0.05 * dy;
			}
			for (int i = 0; i < n; i++) {
				x[i] = Math.max(0, x[i] + Math.max(-20, Math.min(20, fx[i])));
				y[i] = Math.max(0, y[i] + Math.max(-20, Math.min(20, fy[i])));
			}
		}
		for (int i = 0; i < n; i++)
			((JGoObject)nodes.get(i)).setTopLeft(new java.awt.Point((int)x[i], (int)y[i]));
	}
}
