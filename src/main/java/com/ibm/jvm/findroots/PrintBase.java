package com.ibm.jvm.findroots;

import com.ibm.jvm.util.IntegerArray;
import com.ibm.jvm.util.SortListener;
import com.ibm.jvm.util.SvcdumpProperties;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Receives the heap dump parser callbacks. Each kept object is added to the reachability graph and
 * to the parallel arrays ids, indexes, types and sizes, which stay aligned by position.
 */
public class PrintBase extends Base implements HeapdumpListener, PrintClient {
	/** name of generator of this class */
	String className;

	/** the dump */
	Heapdump dump = new Heapdump();

	/** strings parsed from the heap dump */
	Vector strings = new Vector();

	/** the reachability analyser */
	ReachabilityGraph graph = new ReachabilityGraph();

	/** do the printing from this graph */
	SimpleGraph printGraph;

	/** id */
	IntegerArray ids = new IntegerArray();

	/** index into strings for name */
	IntegerArray indexes = new IntegerArray();

	/**
	 * type of each object (1 normal, 2 class, 3 primitive array, 4 reference array), collected in an
	 * IntegerArray while parsing and squeezed into btypes at the end
	 */
	IntegerArray types = new IntegerArray();

	/** size of object */
	IntegerArray sizes = new IntegerArray();

	/** exclusion attributes */
	IntegerArray excludeObjects = new IntegerArray();
	Vector excludeClasses = new Vector();

	/**
	 * hashtable of class names onto VertexClass, each VertexClass populated with the ids of all its
	 * objects
	 */
	Hashtable classTable = new Hashtable();
	VertexClass classes[];

	/** dump we are working on */
	String filename;

	/** statistics */
	int totalSize = 0;
	int totalCount = 0;

	/* compressed type of each object id, same codes as types */
	byte btypes[];

	/** the classname to use in usage */
	String className() {
		return className;
	}

	/** information on how to get more information */
	void printInfo() {
		System.out.println("For more information on FindRoots visit http://findroots.example/findroots.html");
		System.out.println("");
		System.out.println("Properties:");
		System.out.println("findroots.maxroots = " + graph.maxroots);
		System.out.println("findroots.depth = " + graph.maxdepth);
		System.out.println("findroots.prune = " + graph.prune);
		System.out.println("findroots.sizematters = " + graph.sizeMatters);
		System.out.println("");
	}

	public ReachabilityGraph getReachabilityGraph() {
		return graph;
	}

	public void setReachabilityGraph(ReachabilityGraph graph) {
		this.graph = graph;
	}

	/** start the application */
	public void start(String args[], String className) {
		this.className = className;

		// usage
		if (args.length == 0) {
			usage();
		}

		// options
		parseOptions(args);

		// file
		filename = args[args.length - 1];
		if (!new File(filename).canRead()) {
			System.err.println("Could not open: " + filename);
			usage();
		}

		// parseStart runs before the dump is read, so a subclass can validate options or exit
		// there; parseEnd runs only after every callback has been made.
		printInfo();
		parseStart();

		// parse the dump
		dump.parse(filename, this);
		parseEnd();
	}

	public boolean parseOption(String args, String nextarg) {
		// excludeObjects
		if ("-excludeobject".equals(args)) {
			try {
				// The id is hex, and the option can be given more than once.
				int id = SvcdumpProperties.parseInt(nextarg, 16);
				excludeObjects.add(id);
			} catch (Exception e) {
				System.err.println(nextarg + " is not a valid number");
				usage();
			}
			return true;
		}

		// excludeClasses
		if ("-excludeclass".equals(args)) {
			excludeClasses.add(nextarg);
			return true;
		}

		return false;
	}

	/** called at the start of parsing */
	protected void parseStart() {
	}

	/** create the Vertexclass table */
	protected void createClasses() {
		// One slot per object: classes[i] is the entry for the object at position i of the sorted
		// ids.
		classes = new VertexClass[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			int type = type(i);
			int id = ids.get(i);
			int size = sizes.get(i);
			String className = getName(id);
			VertexClass v = (VertexClass) classTable.get(className);
			if (v == null) {
				v = new VertexClass(className, type, size);
				classTable.put(className, v);
			} else if (v.instanceSize == 0) {
				if (type == 1) {
					v.instanceSize = size;
				}
			}
			// Every object is added, including the one that created the entry.
			v.add(id, size);

			classes[i] = v;
		}
	}

	/** called at the end, sorts the id array together with its parallel arrays */
	protected void parseEnd() {
		// Each swap of ids is mirrored in indexes, types and sizes, so position i still describes
		// the same object after the sort.
		ids.sort(new SortListener() {
			public void swap(int index1, int index2) {
				indexes.swap(index1, index2);
				types.swap(index1, index2);
				sizes.swap(index1, index2);
			}
		});

		// squeeze down the types into a byte array
		btypes = new byte[ids.size()];

		for (int i = 0; i < ids.size(); i++) {
			// The codes 1-4 fit in a byte. From here on type() reads only btypes.
			btypes[i] = (byte) types.get(i);
		}
		// Anything that reads types after parseEnd gets a NullPointerException.
		types = null;

		// Called only once all vertices have been added by the callbacks.
		graph.complete();
	}

	/** find the given string */
	String getString(int index) {
		return (String) strings.elementAt(index);
	}

	/** add an object to the global id table for analysis later */
	void addObject(int id, int classIndex, int size, int type) {
		ids.add(id);
		indexes.add(classIndex);
		types.add(type);
		sizes.add(size);

		totalSize += size;
		totalCount++;

		// progress report when doing lots of objects
		if (totalCount % (256 * 1024) == 0) {
			log("done " + totalCount + " objects");
		}
	}

	/** exclude a particular object id */
	boolean excludeObject(int id) {
		// Linear scan, so each object costs time in proportion to the number of -excludeobject
		// options.
		for (int i = 0; i < excludeObjects.size(); i++) {
			if (excludeObjects.get(i) == id) {
				System.out.println("exclude object match found for " + hex(id));
				return true;
			}
		}
		return false;
	}

	/** exclude a particular class */
	boolean excludeClass(int id, String className) {
		for (int i = 0; i < excludeClasses.size(); i++) {
			String exclude = (String) excludeClasses.elementAt(i);
			if (exclude.equals(className)) {
				System.out.println("exclude class match found for " + hex(id));
				return true;
			}
		}
		return false;
	}

	/* stuff to visit a graph */

	/** stuff for printing the graph */
	int maxroots() {
		return graph.maxroots;
	}

	int maxdepth() {
		return graph.maxdepth;
	}

	int prune() {
		return graph.prune;
	}

	int reachability(int index) {
		return 0;
	}

	/** print one node of the tree, indented by its depth */
	void printNode(int index, int depth, boolean first) {
		// reachability
		int id = printGraph.vertexIds.get(index);
		// Always 0 here, so with a positive prune every child is skipped; subclasses supply real
		// counts.
		int reachability = reachability(index);

		for (int i = 0; i < depth; i++) {
			System.out.print("   ");
		}
		System.out.println(reachability + " " + getName(id) + (first ? "" : " (already visited)"));
	}

	/** print the tree for this graph */
	void printTree(SimpleGraph g, int rootId) {
		this.printGraph = g;

		// need to complete the graph
		g.complete();

		log("begin printTree");
		printNode(rootId, 0, true);

		g.dfs(new Visitor() {
			int count = 0;

			public void visitChild(int parent, int child, boolean first, int depth) {
				// reachability cut-off
				if (reachability(child) < prune()) {
					return;
				}

				printNode(child, depth, first);
			}

			public boolean continueSearch(int child, int depth) {
				return (depth < maxdepth() && reachability(child) > prune());
			}

			public int getCount(int child) {
				return reachability(child);
			}

			public boolean sort() {
				return true;
			}
		}, rootId);
		log("end printTree");
	}

	/* callback from the heapdump parser */

	/** called when they find a string in the dump */
	public void stringDump(String string) {
		strings.add(string);
	}

	/** see HeapdumpListener */
	public void objectDump(int id, int classIndex, int stackSerial, int size, int refs[]) {
		if (excludeObject(id)) {
			return;
		}
		// Only plain objects are matched against -excludeclass, using the bare class string; the
		// other kinds can be excluded only by id.
		if (excludeClass(id, getString(classIndex))) {
			return;
		}

		graph.addVertex(id, refs, size);
		addObject(id, classIndex, size, 1);
	}

	/** see HeapdumpListener */
	public void classDump(int id, int classIndex, int stackSerial, int size, int refs[]) {
		if (excludeObject(id)) {
			return;
		}

		graph.addVertex(id, refs, size);
		addObject(id, classIndex, size, 2);
	}

	/** see HeapdumpListener */
	public void primitiveArrayDump(int id, int type, int stackSerial, int size) {
		if (excludeObject(id)) {
			return;
		}

		graph.addVertex(id, size);
		// For primitive arrays the index slot holds the primitive type code, which getName uses as
		// a position in arrayName rather than in strings.
		addObject(id, type, size, 3);
	}

	/** see HeapdumpListener */
	public void objectArrayDump(int id, int classIndex, int stackSerial, int size, int refs[]) {
		if (excludeObject(id)) {
			return;
		}

		graph.addVertex(id, refs, size);
		addObject(id, classIndex, size, 4);
	}

	/** get the class id of an item: string index shifted left by 3, or'ed with the type */
	public int classId(int index) {
		// The type takes the low 3 bits. For example, string index 5 with type 4 gives 5 << 3 | 4
		// = 44, and getClassName(44) decodes it to getName(5, 4).
		return (indexes.get(index) << 3) | type(index);
	}

	/** get the classname from a class id, see classId() */
	public String getClassName(int classid) {
		return getName(classid >> 3, classid & 7);
	}

	/* special name retrieval for print, handles array types */

	/** get the name of an id in the list using class table */
	public String getName(int id) {
		// Ids that were excluded or never dumped get a placeholder name instead.
		int index = ids.indexOf(id);
		if (index == -1) {
			return "(unknown id " + hex(id) + ")";
		}
		return getName(indexes.get(index), type(index));
	}

	/** get the name using a string index and a type */
	public String getName(int stringIndex, int type) {
		switch (type) {
		case 1:
			return getString(stringIndex);
		case 2:
			return "class " + getString(stringIndex);
		case 3:
			// Here stringIndex is a primitive type code and must be in 0-15.
			return arrayName[stringIndex];
		case 4:
			return "array of " + getString(stringIndex);
		}
		// Reached only for a type code outside 1-4.
		Assert(false);
		return null;
	}

	/** array names */
	String arrayName[] = {
			"unknown array type",
			"primitive array",
			"array of references",
			"unknown array type",
			"array of boolean",
			"array of char",
			"array of float",
			"array of double",
			"array of byte",
			"array of short",
			"array of int",
			"array of long",
			"unknown array type",
			"unknown array type",
			"unknown array type",
			"unknown array type" };

	/**
	 * returns the type of an object, index - index into our global table of parsed objects
	 */
	int type(int index) {
		// Valid only after parseEnd has built btypes; index is a position in the sorted ids, not
		// an object id.
		return btypes[index];
	}
}
