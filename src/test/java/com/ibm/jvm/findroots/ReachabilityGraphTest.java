package com.ibm.jvm.findroots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReachabilityGraphTest {

	/**
	 * reach counts bytes (a chain 1 -> 2 -> 3 of sizes 10, 20, 30); the iterative and the Lengauer-Tarjan
	 * dominator calculations agree (as main checks); every transitive closure variant gives the same reach
	 * as the exact one
	 */
	@Test
	public void reachDominatorsAndClosuresAgree() {
		ReachabilityGraph g = new ReachabilityGraph();
		g.addVertex(1, new int[] { 2 }, 10);
		g.addVertex(2, new int[] { 3 }, 20);
		// Vertex 3 is added with no refs.
		g.addVertex(3, 30);
		// All queries below follow complete().
		g.complete();
		assertEquals(1, g.getBiggestRoot());
		// reach takes an index, not an id, hence idToIndex. 10 + 20 + 30 = 60.
		assertEquals(60, g.reach(g.idToIndex(1)));
		assertEquals(30, g.reach(g.idToIndex(3)));

		for (int seed = 0; seed < 3; seed++) {
			g = new ReachabilityGraph();
			g.setRecordParents(true);
			g.random(seed, 100, 150);
			int biggest = g.getBiggestRoot();
			// Taking the subgraph of what the biggest root reaches makes the last vertex reachable
			// from that root.
			g = (ReachabilityGraph) g.getSubgraph(biggest);
			int last = g.id(g.size() - 1);
			assertEquals(g.findDominators(biggest, last), g.getDominators(biggest, last));
		}

		g = new ReachabilityGraph();
		g.random(7, 400, 600);
		g.findStrongComponents();
		StrongComponentsGraph dag = g.dag;
		// The exact closure is the reference. Each later flag is switched on alone, after the
		// previous one is reset.
		dag.exact = true;
		dag.transitiveClosure();
		int[] exact = dag.reach;
		dag.uselessmemory = true;
		dag.transitiveClosure();
		assertArrayEquals(exact, dag.reach);
		dag.uselessmemory = false;
		dag.usecomplex = true;
		dag.transitiveClosure();
		assertArrayEquals(exact, dag.reach);
		dag.usecomplex = false;
		dag.onlymedium = true;
		dag.transitiveClosure();
		assertArrayEquals(exact, dag.reach);
	}

	/** a parent that the root does not reach (3 -> 2) does not take the root (1 -> 2) out of 2's dominators */
	@Test
	public void dominatorsIgnoreParentsNotReachedFromRoot() {
		ReachabilityGraph g = new ReachabilityGraph();
		g.setRecordParents(true);
		g.addVertex(1, new int[] { 2 }, 10);
		g.addVertex(3, new int[] { 2 }, 10);
		g.addVertex(2, 10);
		g.complete();
		// Only 1 reaches 2 from root 1, so 1 stays a dominator of 2 despite 3 -> 2.
		assertEquals(g.findDominators(1, 2), g.getDominators(1, 2));
	}

	/** counting vertices (sizes ignored), the complex-vertex closure counts as many as a full search */
	@Test
	public void complexClosureCountsVertices() {
		ReachabilityGraph g = new ReachabilityGraph();
		g.random(7, 400, 600);
		g.findStrongComponents();
		StrongComponentsGraph dag = g.dag;
		dag.sizeMatters = false;
		dag.uselessmemory = true;
		dag.transitiveClosure();
		int[] counted = dag.reach;
		dag.uselessmemory = false;
		dag.usecomplex = true;
		dag.transitiveClosure();
		assertArrayEquals(counted, dag.reach);
	}
}
