package com.ibm.jvm.util.html;

/**
 * Report output on standard out, as plain text or as HTML. Each line and table is written as it
 * is added.
 */
public class Document {
	boolean plainText;

	/** an HTML document */
	public Document() {
		this(false);
	}

	public Document(boolean plainText) {
		this.plainText = plainText;
	}

	public void setPlainText(boolean plainText) {
		this.plainText = plainText;
	}

	public void println(String s) {
		if (plainText) {
			System.out.println(s);
		} else {
			// Escaped so the text is not read as markup; the <br> keeps each line on its own line
			// in HTML.
			System.out.println(escape(s) + "<br>");
		}
	}

	public void addElement(Table table) {
		if (plainText) {
			table.printText(System.out);
		} else {
			table.printHtml(System.out);
		}
		// Flushed so a table is out before whatever is printed next.
		System.out.flush();
	}

	/**
	 * Replaces <, > and & with entities; for example "a<b" becomes "a&lt;b".
	 */
	static String escape(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else if (c == '&') {
				b.append("&amp;");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
