/*
 * Lists each object parsed from a heap dump as a row, then appends a summary of heap usage by
 * class and a list of the biggest objects, all collected in one Document. With -totals it prints
 * only the counts stored in the dump and exits before any parsing. With -summary it still parses
 * every object but keeps no per-object rows. Each dump callback first lets PrintBase record the
 * object, then adds its own row and link count.
 */
package com.ibm.jvm.findroots;

import com.ibm.jvm.util.IntegerArray;
import com.ibm.jvm.util.SvcdumpProperties;
import com.ibm.jvm.util.html.Document;
import com.ibm.jvm.util.html.Table;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Prints every object in the heap dump followed by a summary of heap usage by class and by object
 * size, or just the totals of the heap dump
 */

public class Print extends PrintBase {
	/**
	 * doc collects all output; table first holds the current chunk of per-object rows and is later
	 * replaced by the two summary tables.
	 */
	Document doc = new Document(true);
	Table table = new Table(new String[] { "Type", "Address", "Size", "Class" });
	/**
	 * rows counts the rows in the current chunk; totalLinks sums refs.length over objects, classes
	 * and object arrays.
	 */
	int rows;
	int totalLinks;

	boolean summary; // -summary: just print the classes summary
	boolean totals; // -totals: just print the totals

	public static void main(String args[]) {
		new Print().start(args, "Print");
	}

	public Print() {
	}

	String[] options() {
		return new String[] {
				"-summary",
				"-totals" };
	}

	String[] optionDescriptions() {
		return new String[] {
				"\tJust print the summary of classes",
				"\tJust print the totals of objects, sizes and refs" };

	}

	public boolean parseOption(String option, String value) {
		if ("-summary".equals(option)) {
			summary = true;
			return true;
		}
		if ("-totals".equals(option)) {
			totals = true;
			return true;
		}

		return super.parseOption(option, value);
	}

	void printInfo() {
		if (!totals) {
			super.printInfo();
		}
	}

	protected void parseStart() {
		// In totals mode only the stored totals are read, then System.exit stops the program so
		// start never reaches dump.parse or parseEnd.
		if (totals) {
			try {
				dump = new Heapdump(filename, false);
				// A version of 0 marks an old-style .phd file that carries no totals to print.
				if (dump.version == 0) {
					System.out.println("");
					System.out.println("this is an old-style .phd file, please re-run Convert");
					System.out.println("");
				} else {
					System.out.println("");
					System.out.println("total objects = " + dump.totalObjects);
					System.out.println("total size = " + dump.totalSize);
					System.out.println("total refs = " + dump.totalRefs);
					System.out.println("");
				}
			} catch (Exception e) {
				System.out.println("Unexpected error: " + e);
			}
			System.exit(0);
		}
		super.parseStart();
	}

	protected void parseEnd() {
		// super.parseEnd must run first: it sorts ids and fills btypes, which createClasses and
		// getName read through type().
		super.parseEnd();

		if (!summary) {
			doc.addElement(table);
		}
		doc.println("");
		doc.println("total count " + totalCount + " total links " + totalLinks + " total size " + totalSize);
		doc.println("");
		doc.println("Summary of heap usage by class");
		doc.println("");

		createClasses();
		// classes is overwritten, turning the per-object array from createClasses into one entry
		// per distinct class name.
		classes = (VertexClass[]) classTable.values().toArray(new VertexClass[0]);

		// Sorts by descending totalSize: for sizes 200 and 500 the result is 500 - 200 = 300, so
		// the 500 class comes first.
		Arrays.sort(classes, new Comparator() {
			public int compare(Object vco1, Object vco2) {
				VertexClass v1 = (VertexClass) vco1;
				VertexClass v2 = (VertexClass) vco2;
				return v2.totalSize - v1.totalSize;
			}
		});

		table = new Table(new String[] { "Total size", "Instance size", "Count", "Class" });
		for (int i = 0; i < classes.length; i++) {
			VertexClass v = classes[i];

			String instance;

			// 1 = normal object, 2 = class
			if (v.type == 1 || v.type == 2) {
				instance = "" + v.instanceSize;
			} else {
				instance = "varies";
			}

			table.addRow(new String[] { "" + v.totalSize, instance, "" + v.ids.size(), "" + v });
		}
		doc.addElement(table);

		doc.println("");
		doc.println("Summary of heap usage by object size");
		doc.println("");

		table = new Table(new String[] { "Size", "Id", "Class" });
		IntegerArray ids = graph.biggestIds();
		// The property findroots.maxbigobjects caps the list, 30 by default; the loop also stops
		// at ids.size() when fewer objects exist.
		int max = SvcdumpProperties.getIntProperty("findroots.maxbigobjects", 30);
		// biggestIds is in ascending order of size, so the biggest are taken from the end
		for (int i = 0; i < max && i < ids.size(); i++) {
			int id = ids.get(ids.size() - 1 - i);
			table.addRow(new String[] { "" + graph.getSize(id), "" + id, getName(id) });
		}
		doc.addElement(table);
	}

	void addRow(String[] data) {
		if (summary) {
			return;
		}

		table.addRow(data);

		// rows is compared before it is incremented, so a chunk is flushed after its 10002nd row
		// and a new headerless Table takes the following rows.
		if (rows++ > 10000) {
			doc.addElement(table);
			table = new Table();
			rows = 0;
		}
	}

	public void objectDump(int id, int classIndex, int stackSerial, int size, int[] refs) {
		super.objectDump(id, classIndex, stackSerial, size, refs);
		addRow(new String[] { "object", hex(id), "" + size, getString(classIndex) });
		totalLinks += refs.length;
	}

	public void classDump(int id, int classIndex, int stackSerial, int size, int[] refs) {
		super.classDump(id, classIndex, stackSerial, size, refs);
		addRow(new String[] { "class", hex(id), "" + size, getString(classIndex) });
		totalLinks += refs.length;
	}

	public void primitiveArrayDump(int id, int type, int stackSerial, int size) {
		super.primitiveArrayDump(id, type, stackSerial, size);
		// Primitive arrays carry no refs, so no links are added and the Class column shows the raw
		// type number.
		addRow(new String[] { "primarray", hex(id), "" + size, "" + type });
	}

	public void objectArrayDump(int id, int classIndex, int stackSerial, int size, int[] refs) {
		super.objectArrayDump(id, classIndex, stackSerial, size, refs);
		addRow(new String[] { "objarray", hex(id), "" + size, getString(classIndex) });
		totalLinks += refs.length;
	}
}
