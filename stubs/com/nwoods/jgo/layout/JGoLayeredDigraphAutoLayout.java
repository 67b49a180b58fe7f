// Stand-in for the diagram library's automatic layout (com.nwoods.jgo.layout) under the workflow designer applet:
// puts each node in the column of its longest path from a start node (links back ignored),
// columns running right (direction 3) or left (2), nodes stacked down each column.
package com.nwoods.jgo.layout;

import com.nwoods.jgo.JGoArea;
import com.nwoods.jgo.JGoDocument;
import com.nwoods.jgo.JGoLink;
import com.nwoods.jgo.JGoListPosition;
import com.nwoods.jgo.JGoObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JGoLayeredDigraphAutoLayout {

	private final JGoDocument doc;
	private final int layerSpacing;
	private final int columnSpacing;
	private final int direction;

	/** The last five settings (cycle removal, layering, initializing, iterations, aggressiveness) are kept to this one way. */
	public JGoLayeredDigraphAutoLayout(JGoDocument doc, int layerSpacing, int columnSpacing, int direction, int cycleRemove, int layering, int initialize, int iterations, int aggressive) {
		this.doc = doc;
		this.layerSpacing = layerSpacing;
		this.columnSpacing = columnSpacing;
		this.direction = direction;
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
		Map layer = new HashMap();
		Map onPath = new HashMap();
		for (int i = 0; i < nodes.size(); i++)
			place(nodes.get(i), 0, layer, onPath, links);
		int maxW = 0, maxH = 0, layers = 0;
		for (int i = 0; i < nodes.size(); i++) {
			JGoObject n = (JGoObject)nodes.get(i);
			maxW = Math.max(maxW, n.getWidth());
			maxH = Math.max(maxH, n.getHeight());
			layers = Math.max(layers, ((Integer)layer.get(n)).intValue() + 1);
		}
		int[] rows = new int[layers];
		for (int i = 0; i < nodes.size(); i++) {
			JGoObject n = (JGoObject)nodes.get(i);
			int l = ((Integer)layer.get(n)).intValue();
			int col = direction == 2 ? layers - 1 - l : l;
			n.setTopLeft(new java.awt.Point(layerSpacing + col * (maxW + 4 * layerSpacing), columnSpacing + rows[l]++ * (maxH + 2 * columnSpacing)));
		}
	}

	/** Gives node at least layer l and its successors the layers after it. */
	private void place(Object node, int l, Map layer, Map onPath, List links) {
		Integer old = (Integer)layer.get(node);
		if (onPath.get(node) != null || (old != null && old.intValue() >= l))
			return;
		layer.put(node, Integer.valueOf(l));
		onPath.put(node, Boolean.TRUE);
		for (int i = 0; i < links.size(); i++) {
			JGoLink link = (JGoLink)links.get(i);
			if (link.getFromPort().getParent() == node)
				place(link.getToPort().getParent(), l + 1, layer, onPath, links);
		}
		onPath.remove(node);
	}
}
