package com.ibm.jvm.findroots;

import com.ibm.jvm.util.SvcdumpProperties;

/**
 * Prints just the dominator tree using simple indentation, from the biggest root unless -root is
 * given
 */

public class PrintDomTree extends PrintBase {
	/**
	 * 0 means no -root was given, and parseEnd then picks the biggest root.
	 */
	int rootId;
	boolean test; // just parse the dump and clear everything so it can be garbage collected
	
	public static void main(String args[]) {
		new PrintDomTree().start(args, "PrintDomTree");
	}

	public PrintDomTree() {
	}

	String[] options() {
		return new String[] { "-root <id>" };
	}

	String[] optionDescriptions() {
		return new String[] { "\tSpecify the id to use as the root" };
	}

	public boolean parseOption(String option, String value) {
		if ("-root".equals(option)) {
			try {
				rootId = SvcdumpProperties.parseInt(value, 16);
			} catch (Exception e) {
				System.err.println(value + " is not a valid number");
				usage();
			}
			return true;
		}
		if ("-test".equals(option)) {
			test = true;
			return true;
		}
		return super.parseOption(option, value);
	}

	protected void parseStart() {
		// force initialization of the lookup table
		graph.idToIndex(0);
	}

	void clear() {
	    dump = null;
	    strings = null;
	    printGraph = null;
	    ids = null;
	    indexes = null;
	    types = null;
	    sizes = null;
	    excludeObjects = null;
	    excludeClasses = null;
	    classTable = null;
	    classes = null;
	    btypes = null;
	}
	
	protected void parseEnd() {
		super.parseEnd();

		if (test) {
			// Releases everything except graph and rootId, so with -test the later steps have only
			// the graph to work from.
			clear();
		}
		if (rootId == 0) {
			log("go find the biggest root");
			rootId = graph.getBiggestRoot();
			log("biggest root = " + hex(rootId));
		}
		
		// The static flag chooses between marking dominator edges in the whole graph and computing
		// dominators on the subgraph reachable from rootId.
		if (ReachabilityGraph.nosubgraph) {
			graph.findDominatorEdges(rootId);
			graph.printTree(this, rootId);
		} else {
			ReachabilityGraph subgraph = (ReachabilityGraph) graph.getSubgraph(rootId);
			ReachabilityGraph domgraph = subgraph.findDominators(rootId);
			domgraph.print(this);	
		}
	}	
}
