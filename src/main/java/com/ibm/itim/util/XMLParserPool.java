package com.ibm.itim.util;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.LinkedList;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Creates a pool of XMLReader instances.
 * 
 * @see org.xml.sax.XMLReader
 * 
 */
public class XMLParserPool {

	private static final PDLogger trace = JLogUtil.getTraceLogger(XMLParserPool.class);

	private static final String DEFAULT_READER_CLASS = "org.apache.xerces.parsers.SAXParser";

	private static final int DEFAULT_MAX_POOL_SIZE = 25;

	/**
	 * Readers waiting to be reused. Only readers that were tracked in activePool ever end up here.
	 */
	private LinkedList inactivePool = new LinkedList();

	private LinkedList activePool = new LinkedList();

	private int maxPoolSize = DEFAULT_MAX_POOL_SIZE;

	public XMLParserPool() {
		super();
	}

	/**
	 * Constructor which specifies the maximum pool size
	 * 
	 * @param maxSize
	 *            the maximum number of entries to keep active/inactive in the pool
	 */
	public XMLParserPool(int maxSize) {
		// The size is not validated. A value of 0 or less means no reader is ever tracked, so
		// every acquire creates a new one.
		this.maxPoolSize = maxSize;
	}

	/**
	 * Method to acquire an XMLReader usually for using SAX.
	 * 
	 * @return the XMLReader acquired by this class.
	 * @exception SAXException
	 *                if the parser class cannot be created.
	 */
	public synchronized XMLReader acquire() throws SAXException {
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax)
			trace.entry(Level.DEBUG_MAX, this, "acquire");

		XMLReader reader = null;

		int activeSize = activePool.size();
		int inactiveSize = inactivePool.size();

		if (traceMax) {
			StringBuffer sb = new StringBuffer("Current pool state - activeSize: ");
			sb.append(activeSize);
			sb.append(", inactiveSize: ");
			sb.append(inactiveSize);

			trace.text(Level.DEBUG_MAX, this, "acquire", sb.toString());
		}

		if (inactiveSize == 0) {
			// Pool is empty, create new reader
			reader = XMLReaderFactory.createXMLReader(DEFAULT_READER_CLASS);
		} else {
			// Pool has inactive entries, take the first one
			reader = (XMLReader) inactivePool.removeFirst();
			// This keeps the count current, so the size check below sees the pool as it is after
			// the removal.
			inactiveSize--;

			if (traceMax) {
				StringBuffer sb = new StringBuffer("Removed parser from inactive list: ");
				sb.append(reader);

				trace.text(Level.DEBUG_MAX, this, "acquire", sb.toString());
			}
		}

		// Only track the reader while the pool is below its maximum size
		if ((activeSize + inactiveSize) < maxPoolSize) {
			this.activePool.add(reader);

			if (traceMax) {
				StringBuffer sb = new StringBuffer("Added parser to active list: ");
				sb.append(reader);

				trace.text(Level.DEBUG_MAX, this, "acquire", sb.toString());
			}
		}

		if (traceMax)
			trace.exit(Level.DEBUG_MAX, this, "acquire", reader);

		return reader;
	}

	/**
	 * Releases the specified XMLReader object back to the pool.
	 * 
	 * @param reader
	 *            the previously acquired XMLReader
	 */
	public synchronized void release(XMLReader reader) {
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax)
			trace.entry(Level.DEBUG_MAX, this, "release", reader);

		if (reader != null) {
			// Reset event handlers
			reader.setContentHandler(null);
			reader.setErrorHandler(null);
			reader.setEntityResolver(null);
			reader.setDTDHandler(null);

			// Remove from active list, add to inactive list
			boolean found = activePool.remove(reader);
			if (found) {
				inactivePool.add(reader);

				if (traceMax) {
					StringBuffer sb = new StringBuffer(
							"Removed parser from active list, adding to inactive list: ");
					sb.append(reader);

					trace.text(Level.DEBUG_MAX, this, "release", sb.toString());
				}
			}
		}

		if (traceMax)
			trace.exit(Level.DEBUG_MAX, this, "release");
	}

	/**
	 * Removes all references to all parsers currently in the pool.
	 * 
	 */
	public synchronized void clear() {
		final boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
		if (traceMax)
			trace.entry(Level.DEBUG_MAX, this, "clear");

		// Readers that are still checked out are forgotten. A later release of one of them finds
		// nothing in activePool and discards it.
		activePool.clear();
		inactivePool.clear();

		if (traceMax)
			trace.exit(Level.DEBUG_MAX, this, "clear");
	}
}
