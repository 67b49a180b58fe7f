/*
 * Prints the reference tree below one object chosen by -root in hex, or with -inverse the tree of
 * objects that refer to it. The whole dump is parsed into the graph first, and the tree is printed
 * only at the end of parsing.
 */
package com.ibm.jvm.findroots;

import com.ibm.jvm.util.SvcdumpProperties;

/**
 * Prints the tree of a root 
 */

public class PrintTree extends PrintBase {
	int root = -1;
	int maxdepth = 50;
	int prune = 100;
	boolean inverse; // generate the inverse tree
	
	public static void main(String args[]) {
		// The prune property defaults to 0 here, set before the object and its graph are
		// constructed, unless it is already given on the command line.
		if (System.getProperty("findroots.prune")==null) {
			System.setProperty("findroots.prune","0");
		}
		new PrintTree().start(args, "PrintTree");
	}

	public PrintTree() {
	}

	String[] options() {
		return new String[] { "-root <n>", "-inverse" };
	}

	String[] optionDescriptions() {
		return new String[] { 
				"\tSpecify which root to print (in hex)",
				"\tPrint the inverse tree (ie print the parents and their parents etc)"
		};
	}

	public boolean parseOption(String option, String value) {
		if ("-root".equals(option)) {
			try {
				root = SvcdumpProperties.parseInt(value, 16);
			} catch (Exception e) {
				System.err.println(value + " is not a valid number");
				usage();
			}
			return true;
		}
		if ("-inverse".equals(option)) {
			inverse = true;
			return true;
		}
		return super.parseOption(option, value);
	}

	protected void parseStart() {
		// start parses options before calling parseStart, so root still being -1 means no -root
		// option was given.
		if (root == -1) {
			usage();
		}
		log("begin parsing");
	}

	protected void parseEnd() {
		super.parseEnd();

		log("finished parsing");

		ReachabilityGraph printGraph = graph;
		if (inverse) {
			// The inverse graph is built as a new ReachabilityGraph, so the parsed graph itself is
			// left unchanged.
			printGraph = (ReachabilityGraph) graph.inverse(new ReachabilityGraph());
			log("finished inverse");
		}
		printGraph.print(this, root);
	}
}
