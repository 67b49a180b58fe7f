/*
 * Holds an optional header row and data rows of text cells, and prints them as aligned plain text
 * or as an HTML table. printText makes two passes: one finds the column count and each column's
 * widest cell, and the next prints each line padded to those widths. printHtml writes each row
 * directly and escapes every cell through Document.escape.
 */
package com.ibm.jvm.util.html;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A table of text cells with an optional header row, printed by a Document.
 */
public class Table {
	String[] headers;
	Vector rows = new Vector();

	public Table() {
	}

	public Table(String[] headers) {
		this.headers = headers;
	}

	public void addRow(String[] cells) {
		rows.addElement(cells);
	}

	/** columns padded to their widest cell and separated by two spaces */
	void printText(PrintStream out) {
		// The column count is the longest of the header and all rows, so rows of unequal length
		// share one width array. A null cell is measured and printed as "null" through
		// String.valueOf.
		int columns = headers == null ? 0 : headers.length;
		for (int i = 0; i < rows.size(); i++) {
			columns = Math.max(columns, ((String[]) rows.elementAt(i)).length);
		}
		int[] widths = new int[columns];
		if (headers != null) {
			measure(headers, widths);
		}
		for (int i = 0; i < rows.size(); i++) {
			measure((String[]) rows.elementAt(i), widths);
		}
		if (headers != null) {
			printLine(out, headers, widths);
		}
		for (int i = 0; i < rows.size(); i++) {
			printLine(out, (String[]) rows.elementAt(i), widths);
		}
	}

	static void measure(String[] cells, int[] widths) {
		for (int i = 0; i < cells.length; i++) {
			widths[i] = Math.max(widths[i], String.valueOf(cells[i]).length());
		}
	}

	static void printLine(PrintStream out, String[] cells, int[] widths) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < cells.length; i++) {
			String cell = String.valueOf(cells[i]);
			b.append(cell);
			// The last cell of a line is not padded, so lines end without spaces; with widths
			// {5,3} and cells {"ab","x"}, "ab" gets 7-2=5 spaces before "x".
			if (i < cells.length - 1) {
				for (int j = cell.length(); j < widths[i] + 2; j++) {
					b.append(' ');
				}
			}
		}
		out.println(b.toString());
	}

	void printHtml(PrintStream out) {
		out.println("<table border=\"1\">");
		if (headers != null) {
			printHtmlRow(out, headers, "th");
		}
		for (int i = 0; i < rows.size(); i++) {
			printHtmlRow(out, (String[]) rows.elementAt(i), "td");
		}
		out.println("</table>");
	}

	static void printHtmlRow(PrintStream out, String[] cells, String tag) {
		StringBuffer b = new StringBuffer("<tr>");
		for (int i = 0; i < cells.length; i++) {
			b.append("<" + tag + ">" + Document.escape(String.valueOf(cells[i])) + "</" + tag + ">");
		}
		out.println(b.append("</tr>").toString());
	}
}
