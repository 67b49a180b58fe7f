package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.util.TypeMapper;

import commonj.sdo.Type;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.util.Date;

/**
 * Picks the writer for a property from the Java class of its type: byte arrays are written as
 * Base64 text, DOM documents and nodes as imported copies, and simple values (primitives,
 * strings, numbers, booleans, characters, dates) as text. For any other type, a data object
 * that the graph writers walk themselves, it returns null.
 */
public class XMLPropertyWriterFactory {

	/**
	 * Created once. Its writers are built once and shared by every caller.
	 */
	private static final XMLPropertyWriterFactory instance = new XMLPropertyWriterFactory();

	private final XMLPropertyWriter base64Writer = new XMLBase64PropertyWriter();

	private final XMLPropertyWriter domWriter = new XMLDomPropertyWriter();

	private final XMLPropertyWriter nodeWriter = new XMLNodePropertyWriter();

	private final XMLPropertyWriter stringWriter = new XMLStringPropertyWriter();

	private XMLPropertyWriterFactory() {
	}

	public static XMLPropertyWriterFactory getInstance() {
		return instance;
	}

	public XMLPropertyWriter createWriter(Type type) {
		if (type == null || type.getInstanceClass() == null) {
			return null;
		}
		Class clazz = type.getInstanceClass();
		if (clazz.equals(byte[].class)) {
			return base64Writer;
		}
		// Document is tested before Node because every Document is also a Node. In the other
		// order, documents would go to the node writer.
		if (Document.class.isAssignableFrom(clazz)) {
			return domWriter;
		}
		if (Node.class.isAssignableFrom(clazz)) {
			return nodeWriter;
		}
		// Subclasses of Number and Date count as simple values too. For example,
		// java.sql.Timestamp gets the string writer.
		if (TypeMapper.isPrimitive(type) || String.class.equals(clazz)
				|| Number.class.isAssignableFrom(clazz) || Boolean.class.equals(clazz)
				|| Character.class.equals(clazz) || Date.class.isAssignableFrom(clazz)) {
			return stringWriter;
		}
		return null;
	}
}
