/*
 * Serves read requests from an in-memory tree assembled from the "enrole" properties. Each read
 * clears the cached root so that getRoot rebuilds it. The build reads the list of root names under
 * ROOTS. For each name it creates the configured ITIMStoreFactory by reflection and stores that
 * factory's result in a map under the configured path. The Properties passed to init are handed to
 * every factory when the tree is built, not when init runs.
 */
package com.ibm.itim.sdo.store.itim;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.ConfigurationException;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;
import com.ibm.itim.sdo.impl.BasicDataGraph;
import com.ibm.itim.sdo.impl.BasicDataObject;
import com.ibm.itim.sdo.store.Store;
import com.ibm.itim.sdo.store.StoreEventListener;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class ITIMStore implements Store {

	private PDLogger logger;
	/**
	 * Built lazily by getRoot; read and close set it back to null, so the next getRoot rebuilds
	 * it.
	 */
	private DataObject root;
	
	private static final String ENROLE_PROPERTIES = "enrole";
	public static final String ROOTS = "enrole.sdo.roots";
	public static final String TENANT = "com.ibm.itim.sdo.store.itim.tenant";
	
	private Properties props;
	
	/**
	 * The factories receive an empty but non-null Properties. An SDOException from init is only
	 * logged.
	 */
	public ITIMStore () {
		logger = JLogUtil.getTraceLogger(this);
		try {
			init(new Properties());
		} catch (SDOException e) {
			logger.exception(Level.DEBUG_MIN, this, "<init>", e);
		}
	}
	
	public ITIMStore (Properties props) {
		logger = JLogUtil.getTraceLogger(this);
		try {
			init(props);
		} catch (SDOException e) {
			logger.exception(Level.DEBUG_MIN, this, "<init>", e);
		}
	}
		
	public void addEventListener(StoreEventListener listener) 
	throws SDOException {
	}

	/**
	 * Dropping the cached root makes the next getRoot rebuild the tree from the properties.
	 */
	public void close() {
		if (root != null) {
			root = null;
		}
	}

	public DataGraph create() throws SDOException {
		return null;
	}

	public DataGraph create(String selector, DataGraph graph)
	throws SDOException {
		return null;
	}

	public DataGraph create(String selector, DataGraph graph,
			TraversalCriteria criteria) throws SDOException {
		return null;
	}
	
	
	/**
	 * Runs under the store's lock, so one caller builds the root and the others see the finished
	 * result.
	 */
	private synchronized DataObject getRoot() throws SDOException {
		if (root == null) {
			try {
				Map roots = new HashMap();
				PropertiesManager manager = PropertiesManager
						.gInstance();
				Properties enrole = manager.getProperties(ITIMStore.ENROLE_PROPERTIES);
				String rootString = enrole.getProperty(ROOTS);
				if (rootString == null) {
					throw new ConfigurationException("No roots defined");
				}
				// Names may be separated by spaces, commas or both, and empty tokens are skipped.
				// For example, "a, b" yields the names "a" and "b".
				StringTokenizer tokens = new StringTokenizer(rootString, " ,");
				while (tokens.hasMoreTokens()) {
					try {
						String rootName = tokens.nextToken();
						StringBuffer buffer = new StringBuffer();
						
						// For the name "a" this looks up enrole.sdo.roots.a.path, and the next
						// lookup uses enrole.sdo.roots.a.factory.
						String path = enrole.getProperty(buffer.append(ROOTS).append('.').append(rootName).append(".path").toString());
                        // The buffer must be cleared here; otherwise the next key would be
                        // appended to the previous one.
                        buffer.setLength(0);
						String factoryName = enrole.getProperty(buffer.append(ROOTS).append('.').append(rootName).append(".factory").toString());
                        buffer.setLength(0);
						// This exception is not caught by the handlers below, so the whole build
						// stops and root stays null.
						if (path == null || factoryName == null) {
							throw new ConfigurationException(
									buffer.append("Bad path or factory specified for ").append(rootName).toString());
						}
						ITIMStoreFactory factory = (ITIMStoreFactory) Class.forName(factoryName).newInstance();
						Object root = factory.create(props);
						// A factory that returns null contributes no path to the map.
						if (root != null) {
							roots.put(path, root);
						}
						else
						{
							logger.text(Level.DEBUG_MIN, this, "getRoot()", "Null root node");
						}
					}
					catch (ClassNotFoundException e) {
						logger.exception(Level.DEBUG_MIN, this, "getRoot()", e);
					}
					catch (IllegalAccessException e) {
						logger.exception(Level.DEBUG_MIN, this, "getRoot()", e);
					}
					catch (InstantiationException e) {
						logger.exception(Level.DEBUG_MIN, this, "getRoot()", e);
					}
				}
				root = new BasicDataObject(roots);			
			}
			catch (IOException e) {
				// A failure to read the properties is reported as a configuration problem.
				throw new ConfigurationException ("Could not read properties", e);
			}
		}
		return root;
	}

	public void init(Properties props) throws SDOException {
		this.props = props;
	}

	public DataGraph read(String selector) throws SDOException {
		// Must reset the root otherwise we will get stale data
        root = null;
		// The selector is resolved against the rebuilt map-backed root, and the result is wrapped
		// in a new graph.
		return new BasicDataGraph(getRoot().getDataObject(selector));
	}

	public DataGraph update(String selector, DataGraph graph)
	throws SDOException {
		return null;
	}

	public DataGraph traverse(String selector, TraversalCriteria criteria)
	throws SDOException {
		return null;
	}

	public void removeEventListener(StoreEventListener listener)
	throws SDOException {
	}

}
