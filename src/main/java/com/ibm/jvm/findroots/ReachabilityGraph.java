package com.ibm.jvm.findroots;

import com.ibm.jvm.util.BitSetArray;
import com.ibm.jvm.util.IntEnumeration;
import com.ibm.jvm.util.IntegerArray;
import com.ibm.jvm.util.IntegerStack;
import com.ibm.jvm.util.SvcdumpProperties;

import java.util.BitSet;
import java.util.Vector;

public final
class ReachabilityGraph extends SimpleGraph {

	int		dagIndex[];		// index in dag from this index
	int		reach[];       	// reachable count for each index
	StrongComponentsGraph 	dag;
	BitSet			visited;
	
	int		maxdepth = 50;	// max depth to print in printTree methods
	int		maxroots = 20;  // max roots to print in print()
	int		prune = 100;  	// prune tree if reachable count is below this value
	boolean		calculateReachability = true; // do calculations or only the tree walk?
	static int	logFreq = 4096;	// log message every this many nodes
	BitSetArray		domChildren;

	public ReachabilityGraph() {
		// Property values override the field defaults; prune defaults higher when sizes count
		// bytes instead of vertices.
		maxdepth = SvcdumpProperties.getIntProperty("findroots.depth", 1000);
		prune = SvcdumpProperties.getIntProperty("findroots.prune", (sizeMatters ? 10000 : 1000));
		maxroots = SvcdumpProperties.getIntProperty("findroots.maxroots", 20);
		calculateReachability = SvcdumpProperties.getBooleanProperty("findroots.calculate.reachability", true);
	}

	String className() {
		return "ReachabilityGraph";
	}

	/**
	 * set of things reachable from index
	 */
	public
	int reachFrom(int index) {
		if (visited == null) {
			visited = new BitSet();
		}
		return reachFrom(index, visited);
	}

	public
	int	reachFrom(Vertex vertex) {
		return reachFrom(vertex.id());
	}


	/**
	 * Whether more than limit vertices are reachable from this one
	 */
	public
	boolean reachGreaterThan(Vertex vertex, final int limit) {
		complete();

		class ReachVisitor extends Visitor {
			int	n;
			boolean greater;
			int target;
			ReachVisitor(int t) { this.n = 0; this.target = t; }

			public boolean continueSearch(int id, int depth) {
				return ! greater;
			}

			/**
			 * Counts the start vertex too, so the result is true once limit+1 vertices have been
			 * entered; the search stops early after that.
			 */
			public void enterNode(int id, int depth) {
				if (++n > target) {
					greater = true;
				}
			}

			public Object result() {
				return new Boolean(greater);
			}
		}

		return ((Boolean)dfs(new ReachVisitor(limit), vertex.index)).booleanValue();
	}

	
	/**
	 * @return number of vertex's reachable from index
	 */
	public
	int reachableVertices(int index) {
		Assert(false);
		return 0;
	}
	
	/**
	 *  returns number of bytes reachable from index (ignoring overlaps)
	 */
	public
	int reachableSize(int index) {
		Assert(false);
		return 0;
	}
	
	/**
	 * Reach counts are computed once, on first call, from the transitive closure of the component
	 * dag; all members of a component share its count. The dag and mapping are then dropped to
	 * free memory, so later calls to isRoot or dagIdToIds need findStrongComponents again.
	 */
	int reach(int index) {
		if (reach == null) {
			findStrongComponents();
			dag.transitiveClosure();
			reach = new int[size];
			for (int i = 0; i < size; i++) {
				reach[i] = dag.reach[dagIndex[i]];
			}
			dag = null;
			dagIndex = null;
		}
		return reach[index];
	}

	void printNode(int index, int depth, boolean isNewNode) {
		int obj = vertexIds.get(index);
		for (int i = 0; i < depth; i++) {
			System.out.print("   ");
		}
		if (reach == null) {
			System.out.println("0x"  + hex(obj) + " " +  client.getName(obj)  + (isNewNode ? "" : " (already visited)"));
		} else {
			System.out.println("" + reach[index] + " 0x"  + hex(obj) + " " +  client.getName(obj)  + (isNewNode ? "" : " (already visited)"));
		}
	}	
	
	/** print tree rooted at id
	  * @param id of root node, use getRoots() to find them
	 */

	void printTree(int id) {
		complete();
		int rootIndex = idToIndex(id);

		log("begin printTree");

		printNode(rootIndex, 0, true);
		
		dfs(new Visitor() {
			int count = 0;
			public	void visitChild(int id, int child, boolean newNode, int depth) {
				// Children whose reach is below prune are not printed, and nodes with reach at or
				// below prune are not expanded; with no reach data every node is printed up to
				// maxdepth.
				if (reach == null || reach[child] >= prune) {
					printNode(child, depth, newNode);
				}
			}
			public	boolean continueSearch(int id, int depth) {
				return (depth < maxdepth && (reach == null || reach[id] > prune));
			}
			public	int getCount(int id) { return (reach == null ? 0 : reach[id]); }
			public	boolean sort() {
				return true;
			}
		}, rootIndex);

		log("end printTree");
	}
	
	//
	// Find roots and print reachable memory map
	//
	void printTree(PrintClient client, int id) {
		this.client = client;
		reach(0);
		printTree(id);
	}


	ReachabilityGraph findDominators(int id) {
		calculateImmediateDominators(id);
		ReachabilityGraph info = new ReachabilityGraph();
		// copy inputs
		for (int i = 0; i < size; i++) {
			info.idToIndex(vertexIds.get(i));
		}

		int idomindex = idToIndex(id);
		for (int i = 0; i < size; i++) {
			// The start vertex is the dominator tree's root and gets no incoming edge.
			if (i != idomindex) {
				info.addEdge(vertexIds.get(idom[i]), vertexIds.get(i));
				info.vertexSizes.put(i, vertexSizes.get(i));
			}
		}
		info.complete();
		return info;
	}

	BitSetArray	edges() {
		// Once dominator edges are built, the dfs follows the dominator tree instead of the object
		// graph.
		return (domChildren == null ? super.edges() : domChildren);
	}

	/**
	 * Walks the dominator tree: on entry reach holds the running count, on exit the difference is
	 * the subtree total. For example entering at count 5 and leaving at 12 gives reach 7, counting
	 * vertices or, when exact or sizeMatters, bytes.
	 */
	void treeReach(int id) {
		int index = idToIndex(id);
		if (reach == null) {
			reach = new int[size];
		}
		dfs(new Visitor() {
			int	cnt = 0;
		
			public	void enterNode(int id, int depth) {
				reach[id] = cnt; //save start cnt
				if (exact || sizeMatters) {
					cnt += vertexSizes.get(id);
				} else {
					cnt++;
				}
			}
			public	void exitNode(int id) {
				reach[id] = cnt - reach[id]; // reach = count in subtree
			}
		}, index);
	}

	void findDominatorEdges(int id) {
		log("begin findDominatorEdges");
		calculateImmediateDominators(id);
		domChildren = new BitSetArray(size, "Dominator children");
		for (int i = 0; i < size; i++) {
			// A vertex with idom -1 has no dominator and gets no parent in the tree.
			if (idom[i] != -1) {
		    		domChildren.set(idom[i], i);
			}
		}
		log("calculate tree reachability");
		treeReach(id);
		log("end findDominatorEdges");
	}

	/*
	 * Find strongly connected comonents in graph
	 *
	 * Tarjans algorithm
	 *
	 * Uses lemma that all vertices in path to a vertex v that are unnumbered
	 * are in same scc
	 */
	StrongComponentsGraph findStrongComponents() {
		log("begin findStrongComponents");

		class ScVisitor extends Visitor {
			IntegerStack s = new IntegerStack();
			IntegerStack path = new IntegerStack();
			/**
			 * pre holds the discovery order; sc stays -1 until a node's component is closed, which
			 * is how visitChild tells open nodes from finished ones.
			 */
			int[]	pre = new int[size];
			int	sc[] = new int[size];
			int	cnt0 = 0;
			/**
			 * Component numbers start at 1 because dag id 0 is reserved for the superroot that
			 * links all dag roots.
			 */
			int	cnt1 = 1;

			public	void init() {
				for (int i = 0; i < size; i++) {
					sc[i] = -1;
				}
			}

			public	void enterNode(int id, int depth) {
				pre[id] = cnt0++;
				s.push(id);
				path.push(id);
				trace("enter node " + id + " at depth " + depth);
			}

			public	void visitChild(int id, int child, boolean unvisited, int depth) {
				if (! unvisited && sc[child] == -1) {
					// Tarjan step: reaching an already-numbered child not yet assigned to a
					// component means every path vertex entered after that child lies in the
					// child's component, so they are popped off the path stack.
					while (pre[path.peek()] > pre[child])
							path.pop();
				}
			}

			/**
			 * A node still on top of the path stack when it exits heads a component; every node
			 * pushed on s since it was entered belongs to that component and gets the next
			 * component number.
			 */
			public	void exitNode(int id) {
				if (path.peek() == id) {
					int t;
					path.pop();
					do {
						t = s.pop();
						sc[t] = cnt1;
					} while (t != id);
					cnt1++;
				}
			}
			public	Object result() {
				return sc;
			}
		}

		int[] comps = (int[])dfs(new ScVisitor());

		log("create dag");

		int maxComp = 0;
		for (int i = 0; i < size; i++) {
			if (comps[i] > maxComp) {
				maxComp = comps[i];
			}
		}

		dag = new StrongComponentsGraph();
		dag.setRecordParents(true);

		dagIndex = new int[size];   // map[ id -> index ]

		// Dag id 0 is created first so it gets index 0, the superroot that every component with no
		// incoming edge is attached to.
		dag.idToIndex(0); // for root connections
		if (optinterval) {
			// With optinterval, component ids 1..maxComp are registered in order so dag indexes
			// follow component ids.
			for (int i = 1; i <= maxComp; i++) {
				dag.idToIndex(i);  // pre-allocate nodes so that optinterval will work
			}
		}

		// The superroot is marked as not a root so the loop below never adds an edge from 0 to
		// itself.
		dag.isNotRoot.set(0);

		IntEnumeration cache = edges.elements(0);

		for (int i = 0; i < size; i++) {
			if (deleted.get(i)) continue;
			trace("doing dag stuff for " + i);
			int t = dag.idToIndex(comps[i]);
			dagIndex[i] = t;
			dag.vertexSizes.put(t, dag.vertexSizes.get(t) + vertexSizes.get(i)); // size
			dag.dagSizes.put(t, dag.dagSizes.get(t) + 1); // unit
			IntEnumeration e = edges.elements(i, cache);
			while (e.hasMoreElements()) {
				int elem = e.nextInt();
				// The child's dag index is recorded here as well, so that dagIndex is filled even
				// for vertices whose own loop turn has not come yet.
				dagIndex[elem] = dag.idToIndex(comps[elem]); // this adds node if not present...
				// Edges inside one component are dropped so the dag has no cycles; only edges
				// between components become dag edges and mark the target as having a parent.
				if (comps[i] != comps[elem]) {
					dag.addEdge(comps[i], comps[elem]);
					dag.isNotRoot.set(dagIndex[elem]);
				}
			}
		}

		// Dumb root connection - just connect each node with no incoming edge
		// to zero (superroot).   Could be a smarter way.other than checking 
		// all edges

		for (int i = 1; i < dag.size; i++) {
			// Each component's size is lowered by one here; the comment treats this as removing
			// extra accounting added elsewhere.
			dag.vertexSizes.put(i, dag.vertexSizes.get(i)-1); // remove extra accounting
			// Every component without an incoming edge is joined to the superroot, so one walk
			// from index 0 covers the whole dag.
			if (!dag.isNotRoot.get(i)) {
				dag.addEdgeByIndex(0, i);
			}
		}

		dag.complete();
		
		log("end findStrongComponents");
		
		return dag;
	}
	
	/**
	 *  Convert dag/strong component node id to id in graph
	 *
	 * @param dagId
	 */
	int	dagIdToId(int dagId) {
		return dagIdToIds(dagId)[0];
	}	
	
	/** 
	 * get array of ids from dagid in strong connected components dag
	 */
	int[] dagIdToIds(int dagId) {
		IntegerArray a = new IntegerArray();
		int cId = dag.idToIndex(dagId);
		for (int i = 0; i < size; i++) {
			if (deleted.get(i)) continue;
			if (dagIndex[i] == cId) {
				a.add(vertexIds.get(i));
			}
		}
		return a.toArray();
	}
	
	boolean isRoot(int index) {
		return ! dag.isNotRoot.get(dagIndex[index]);
	}

	public void print(PrintClient pc) {
		complete();
		log("begin analysis");
		
		client = pc;
		
		log("number of vertexes = " + vertexIds.size());
		
		// Each pass picks the vertex with the largest reach, prints its tree, and deletes it so
		// the next pass finds the next biggest root; the components and closure are rebuilt every
		// pass because deletion changes them.
		for (int pass = 0; pass < maxroots; pass++) {
			int maxReach = 0;
			int maxi = 0;
			if (pass > 0) System.out.println("");
			System.out.println("*** doing root " + pass + " ***");
			System.out.println("");
			findStrongComponents();
			dag.transitiveClosure();
			reach = new int[size];
			for (int i = 0; i < size; i++) {
				reach[i] = dag.reach[dagIndex[i]];
			}
			dag = null;
			log("after trans closure");
			for (int i = 0; i < vertexIds.size(); i++) {
				int r = reach[i];
				if (r > maxReach ) {
					maxReach = r;
					maxi = i;
					log("new max " + r + " at " + i);
				}
			}
			// A maximum of 0 means no vertex reaches anything, so further passes could print
			// nothing.
			if (maxReach == 0) {
				log("no more roots!");
				break;
			}
			int id = vertexIds.get(maxi);
			log("max reach = " + maxReach + " for vertex " + hex(id) + " " + client.getName(id));
			printTree(id);
			deleteTree(maxi);
		}
	}

	/**
	 * print tree rooted at id
	 * @param client interrogation client
	 * @param id to root tree
	 */
	public
	void print(PrintClient pc, int id) {
		complete();
		client = pc;
		log("number of vertexes = " + vertexIds.size());
		if (calculateReachability) {
			findStrongComponents();
			dag.transitiveClosure();
			reach = new int[size];
			for (int i = 0; i < size; i++) {
				reach[i] = dag.reach[dagIndex[i]];
			}
			dag = null;
		}
		printTree(id);
	}

	//
	// Return the vertices that are roots of the
	// strongly connected component dag
	//
	public
	Vertex[] getRoots() {
		int rootFrom = 0;
		complete();
		findStrongComponents();
		dag.transitiveClosure();
		// As in reach(), the array is indexed by graph index, but dag
		// is kept so isRoot can use it.
		reach = new int[size];
		for (int i = 0; i < size; i++) {
			reach[i] = dag.reach[dagIndex[i]];
		}
		Vector v = new Vector(); // change to array for performance if needed
		// Graph indexes start at rootFrom; the superroot is only a dag index.
		for (int i = rootFrom; i < size; i++) {
			if (isRoot(i)) {
				v.add(new Vertex(this, i));
			}
		}
		return (Vertex[]) v.toArray(new Vertex[0]);
	}
	
	int getBiggestRoot() {
		int maxReach = 0;
		int maxi = -1;
		for (int i = 0; i < size; i++) {
			int r = reach(i);
			if (r > maxReach) {
				maxReach = r;
				maxi = i;
			}
		}
		
		// Returns -1 when no vertex reaches anything, for example in an empty graph.
		return maxi == -1 ? -1 : id(maxi);
	}
	

	/*
	 * testing only
	 */
	public static void main(String[] argv) {

		for (int i = 0; i < 3; i++) {
			System.out.println("doing " + i);
				
			ReachabilityGraph g = new ReachabilityGraph();
			g.setRecordParents(true);
			g.random(i, 100, 150);
			int biggest = g.getBiggestRoot();
			if (biggest == -1) {
				continue;
			}
			g = (ReachabilityGraph)g.getSubgraph(biggest);
			int startIndex = g.idToIndex(biggest);

			Integer last = (Integer)g.dfs(new Visitor() {
				int	n = -1;
				public	void enterNode(int index, int depth) { n = index; }
				public	Object result() { return new Integer(n); }
			}, startIndex);
			int lastId = g.vertexIds.get(last.intValue());

			// Test: two dominator algorithms must agree, or an Error is thrown.
			BitSetArray	bs = g.findDominators(biggest, lastId);
			BitSetArray bs1 =  g.getDominators(biggest, lastId);

			for (IntEnumeration e = bs.elements(); e.hasMoreElements();) {
				int index = e.nextInt();
				int id = g.vertexIds.get(index);
			}
			
			for (IntEnumeration e = bs1.elements(); e.hasMoreElements();) {
				int index = e.nextInt();
				int id = g.vertexIds.get(index);
			}

			if (! bs.equals(bs1)) {
				throw new Error("no match!");
			}
			System.out.println("done " + i);
		}

		// Endless benchmark: each closure variant is compared with the exact one, and any mismatch
		// except from the branches variant is fatal.
		for (int i = 1 ; ; i++) {
			ReachabilityGraph g = new ReachabilityGraph();

			int size = 10000;
			if (argv.length > 0) {
				try {
					size = Integer.parseInt(argv[0]);
				} catch (Exception e) {
					// ignore
				}
			}
			
			g.random(i, size, size * 3 / 2);

			g.findStrongComponents();

			g.dag.uselessmemory = false;
			g.dag.usebranches = false;
			g.dag.usecomplex = false;
			g.dag.onlymedium = false;
			g.dag.exact = true;
			long time1 = System.currentTimeMillis();
			g.dag.transitiveClosure();
			long time2 = System.currentTimeMillis();
			int[] exact = g.dag.reach;			

			g.dag.uselessmemory = true;
			g.dag.transitiveClosure();
			long time3 = System.currentTimeMillis();
			int[] slow = g.dag.reach;
			
			g.dag.uselessmemory = false;
			g.dag.usebranches = true;
			g.dag.transitiveClosure();
			long time4 = System.currentTimeMillis();
			int[] branches = g.dag.reach;

			g.dag.usebranches = false;
			g.dag.usecomplex = true;
			g.dag.transitiveClosure();
			long time5 = System.currentTimeMillis();
			int[] complex = g.dag.reach;

			g.dag.usecomplex = false;
			g.dag.onlymedium = true;
			g.dag.transitiveClosure();
			long time6 = System.currentTimeMillis();
			int[] medium = g.dag.reach;

			g.dag.onlymedium = false;
			
			for (int j = 0; j < g.dag.size; j++) {
				if (g.dag.ignoreNode(j)) continue;
				if (exact[j] != slow[j]) {
					throw new Error("mismatch at " + j + "! " + exact[j] + " compared with " + slow[j]);
				}
				if (exact[j] != branches[j]) {
				}
				if (exact[j] != complex[j]) {
					System.out.println("dag:");
					System.out.println(g.dag.toString());
					throw new Error("mismatch at " + j + "! " + exact[j] + " compared with " + complex[j]);
				}
				if (exact[j] != medium[j]) {
					System.out.println("dag:");
					System.out.println(g.dag.toString());
					throw new Error("mismatch at " + j + "! " + exact[j] + " compared with " + medium[j]);
				}
			}
			System.out.println("done " + i + " fast: " + (time2 - time1) + " ms, slow: " + (time3 - time2) + " ms, medium: " + (time6 - time5) + " ms, complex: " + (time5 - time4) + " ms, dag size " + g.dag.size);
		}
	}

}
