package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The meta data is loaded from the model file and only needs to be loaded
 * once. This is a singleton class.
 */
public class ModelMetaData {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$__TRC;
	// XML file containing the data model definition
	public final static String modelFileName = "enRoleModel.xml";

	private static ModelMetaData gInstance;

	// The following hashtable is indexed by a Key of <class,
	// relationshipName>. It is used to map from relationship name to the
	// class of the related element.
	private Hashtable relationshipTable;

	// Maps from class name (String) to set of relationship names
	// (HashSet containing relationship names as strings).
	private Hashtable classTable;

	// Maps from auxiliary class name (String) to Entity.
	private Hashtable auxClassTable;

	// Maps from class name (String) to Class.
	private Hashtable entityClassTable;

	// Sequential list of auxiliary classes in the order they are loaded from the
	// model. Lookups scan this list from last to first.
	private Vector auxClassSet;

	// Resource bundle key for unsupported object class.
	private final static String METADATA_NOT_FOUND = "com.ibm.itim.dataservices.model.METADATA_NOT_FOUND"; //$NON-NLS-1$

	// Logging support
	private PDLogger trace = JLogUtil.getTraceLogger(this);

	private ModelMetaData()
	throws ModelIntegrityException {
		try {

			relationshipTable = new Hashtable();
			classTable = new Hashtable();
			auxClassTable = new Hashtable();
			entityClassTable = new Hashtable();
			auxClassSet = new Vector(15);

			loadTable();
		}
		catch (java.io.FileNotFoundException fe) {
			trace.exception(Level.DEBUG_MIN, this, "constructor", fe);
			StandardExceptionParameters sep = new StandardExceptionParameters(fe);
			throw new ModelIntegrityException(sep.getMessageId(), sep
								  .getTokens(), null);
		}
		catch (java.io.IOException ioe) {
			trace.exception(Level.DEBUG_MIN, this, "constructor", ioe);
			StandardExceptionParameters sep = new StandardExceptionParameters(ioe);
			throw new ModelIntegrityException(sep.getMessageId(), sep
								  .getTokens(), null);
		}
	}

	/*
	 * Returns the names of all defined classes.
	 */
	public Collection getClasses() {
		// A live key view of classTable; it reflects classes defined later.
		return classTable.keySet();
	}


	/**
	 * Returns class that corresponds to the specified relationship for the given
	 * 
	 * @param cl
	 *          class.
	 * @param relationshipName
	 *          the relationship name.
	 * @return the related class.
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
	 */
	public Class getRelationship(Class cl, String relationshipName)
	throws ObjectNotFoundException {
		Key key = new Key(cl.getName(), relationshipName);
		Object o = relationshipTable.get(key);
		Class rel = null;
		if (o != null) {
			rel = (Class) o;
		}
		else {
			Object[] tokens = { "Relationship " + relationshipName + " for " + cl.getName() + " not found in data model."};
			throw new ObjectNotFoundException(METADATA_NOT_FOUND, tokens);
		}
		return rel;
	}

	/**
	 * Returns a collection of supported relationshipNames for a specified
	 * class.
	 * 
	 * @param cl
	 *          class.
	 * @opt operations
	 * @return a collection of relationship names.
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
	 */
	public Collection getSupportedRelationships(Class cl)
	throws ObjectNotFoundException {
		Object o = classTable.get(cl.getName());
		if (o == null) {
			Object[] tokens = { cl.getName() + " not found in data model meta data" };
			throw new ObjectNotFoundException(METADATA_NOT_FOUND, tokens);
		}

		// This is the set stored in classTable, not a copy, so changes made by the caller alter
		// the model.
		return (Collection) o;
	}

	/**
	 * Converts object class(es) to the corresponding Class type.
	 * 
	 * @param objClasses
	 *          list of object class names
	 * @return the Class for the entity.
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
	 */
	public Class getEntity(Collection objClasses)
	throws ObjectNotFoundException {
		Class cl = null;

		//create a modified collection
		Hashtable ocs = new Hashtable();
		Iterator e = objClasses.iterator();
		while ( e.hasNext() ) {
			String oc = (String)e.next();
			ocs.put( oc.toLowerCase(), oc );
		}

		// Scan auxiliary class names until we find one in the list
		// of object classes and use it to find its corresponding
		// entity class. Scan from last to first.
		int i = auxClassSet.size();
		while ( i > 0 ) {
			String s = (String)auxClassSet.get(i - 1);
			if (ocs.containsKey(s.toLowerCase())) {
				cl = this.getEntity(s);
				break;
			}
			i = i - 1;
		}

		if (cl == null) {
			throw new ObjectNotFoundException(METADATA_NOT_FOUND, new Object[0]);
		}

		return cl;
	}

	private Class getEntity(String auxClassName)
	throws ObjectNotFoundException {
		Class cl = null;

		// Looked up by the exact name stored in the model, not the lower-cased one.
		Entity entity = (Entity)auxClassTable.get(auxClassName);
		if (entity == null) {
			Object[] tokens = { "Entity Class " + " for auxiliary class " + auxClassName + " not found in data model."};
			throw new ObjectNotFoundException(METADATA_NOT_FOUND, tokens);
		}

		String className = entity.getClassName();
		cl = (Class)entityClassTable.get(className);

		if (cl == null) {
			Object[] tokens = { "Entity Class " + " for auxiliary class " + auxClassName + " not found in data model."};
			throw new ObjectNotFoundException(METADATA_NOT_FOUND, tokens);
		}

		return cl;
	}

	/**
	 * Converts object class(es) to the corresponding entity category.
	 * 
	 * @param objClasses
	 *          list of object class names
	 * @return the string that is the category of an entity. 
	 */
	public String getEntityCategory(Collection objClasses) {
		String category = null;

		//create a modified collection
		Hashtable ocs = new Hashtable(); // helper collection for converting strings to lower case
		Iterator e = objClasses.iterator();
		while ( e.hasNext() ) {
			String oc = (String)e.next();
			ocs.put( oc.toLowerCase(), oc );
		}

		// Scan auxiliary class names until we find one in the list
		// of object classes and use it to find its corresponding
		// entity category. Scan from last to first.
		int i = auxClassSet.size();
		while ( i > 0 ) {
			String s = (String)auxClassSet.get(i - 1);
			if (ocs.containsKey(s.toLowerCase())) {
				category = this.getEntityCategory(s);
				break;
			}
			i = i - 1;
		}

		// Null when no auxiliary class matches, whereas getEntity throws in that case.
		return category;
	}

	private String getEntityCategory(String auxClassName) {
		String category = null;

		Entity entity = (Entity)auxClassTable.get(auxClassName);
		if (entity != null) {
			category = entity.getCategory();
		}
		return category;
	}

	/**
	 * Called to define a class.
	 */
	public void defineClass(Class cl) {
		// Replaces any existing set, dropping relationship names already recorded for this class,
		// though relationshipTable keeps its entries.
		classTable.put(cl.getName(), new HashSet());
	}

	/**
	 * Called to define a relationship.
	 */
	public void defineRelationship(Class cl, String relationshipName, Class rel) {
		defineRelationship(cl.getName(), relationshipName, rel);
	}

	/**
	 * Called to define a relationship
	 */
	public void defineRelationship(String cl, String relationshipName, Class rel) {
		// Create/get set of relationship names for the specified class.
		// and add the relationship name to the set.
		HashSet relationshipNames;
		Object o = classTable.get(cl);
		if (o != null) {
			relationshipNames = (HashSet)o;
			relationshipNames.add(relationshipName);
		}
		else {
			relationshipNames = new HashSet();
			relationshipNames.add(relationshipName);
			classTable.put(cl, relationshipNames);
		}

		Key key = new Key(cl, relationshipName);
		relationshipTable.put(key, rel);
	}

	/**
	 * Called to define an entity
	 */
	public void defineEntity(String cl, String auxClassName, String category)
	throws ClassNotFoundException {

		// Class.forName runs once per entity class name; later AUXCLASS elements for the same
		// class reuse the cached Class.
		Class entityClass = (Class)entityClassTable.get(cl);
		if (entityClass == null) {
			entityClass = Class.forName(cl);
			entityClassTable.put(cl, entityClass);
		}

		Entity entity = new Entity(category, cl);
		// The list keeps duplicates while the table keeps only the last Entity per name, so a
		// repeated auxiliary class resolves to its latest definition.
		auxClassSet.add(auxClassName);
		auxClassTable.put(auxClassName, entity);
	}

	/**
	 * Called to load the data model.
	 */
	public void loadTable()
	throws IOException, FileNotFoundException, ModelIntegrityException {
		File modelFile = PropertiesManager.gInstance().findPropertiesFile(modelFileName);
		ModelParser p = new ModelParser(this);
		p.parse(modelFile);
	}

	/**
	 * Returns instance of the singleton.
	 * 
	 * @return the ModelMetaData object.
	 */
	static public ModelMetaData getInstance()
	throws ModelIntegrityException {
		// A failed construction leaves gInstance null, so the next call tries to load the model
		// again.
		if (gInstance == null) {
			gInstance = new ModelMetaData();
		}

		return gInstance;
	}

	private void loadClass(String name)
	throws ClassNotFoundException {
		// Create the set of relationship names for the specified class.
		HashSet relationshipNames = new HashSet();
		// The set goes in before Class.forName, so a class that fails to load still appears in
		// getClasses with no relationships.
		classTable.put(name, relationshipNames);
		Class cl = Class.forName(name);
		entityClassTable.put(name, cl);

		// At this point the class's own set is still empty, so every relationship of the direct
		// superclass is copied; RELATIONSHIP elements parsed afterwards overwrite copies with the
		// same name.
		loadSuperClassRelationships(cl);
	}

	/**
	 * Relies on the file listing a superclass's CLASS element before its subclasses; otherwise the
	 * superclass has no set in classTable yet and nothing is inherited.
	 */
	private void loadRelationship(String className, String relationshipName,
				      String rel)
	throws ClassNotFoundException {
		Class relClass = Class.forName(rel);

		defineRelationship(className, relationshipName, relClass);
	}

	/**
	 * Only the direct superclass is consulted; grandparent relationships arrive only if the
	 * superclass itself inherited them when it was loaded.
	 */
	private void loadSuperClassRelationships(Class cl)
	throws ClassNotFoundException {
		// Copy the relationships of the direct superclass that the class
		// does not define itself.
		Class superClass = cl.getSuperclass();
		if (superClass != null) {
			// Registers the superclass by name even when the model file never declares it.
			entityClassTable.put(superClass.getName(), superClass);

			Object superClassRelObj = classTable.get(superClass.getName());
			if (superClassRelObj != null) {
				HashSet superClassRels = (HashSet)superClassRelObj;
				Iterator iter = superClassRels.iterator();
				HashSet classRels = (HashSet)classTable.get(cl.getName());
				while (iter.hasNext()) {
					String relName = (String)iter.next();
					if (!classRels.contains(relName)) {
						Key key = new Key(superClass.getName(), relName);
						Class relClass = (Class) relationshipTable.get(key);
						defineRelationship(cl, relName, relClass);
					}
				}
			}
		}
	}

	///////////////
	// Private class used for indexing.
	///////////////
	private class Key {
		public Key(String className, String relationshipName) {
			this.className = className;
			this.relationshipName = relationshipName;
		}


		/**
		 * Hashes only the class name, so all relationships of one class share a bucket; this stays
		 * consistent with equals, because equal keys always have equal class names.
		 */
		public int hashCode() {
			return className.hashCode();
		}


		public boolean equals(Object o) {
			boolean isEqual = false;
			if (o instanceof Key) {
				Key otherKey = (Key)o;
				if (otherKey.className.equals(className)
					&& otherKey.relationshipName.equals(relationshipName)) {
					isEqual = true;
				}
			}

			return isEqual;
		}

		public String className;
		public String relationshipName;
	}

	//////////////
	// Parser for the XML file defining the model.
	//////////////
	private static class ModelParser extends DefaultHandler {
		private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser"; //$NON-NLS-1$

		private static final String CLASS_ELEMENT = "CLASS"; //$NON-NLS-1$
		private static final String REL_ELEMENT = "RELATIONSHIP"; //$NON-NLS-1$
		private static final String AUX_ELEMENT = "AUXCLASS"; //$NON-NLS-1$
		private static final String NAME_ATTR = "name"; //$NON-NLS-1$
		private static final String CLASS_ATTR = "class"; //$NON-NLS-1$
		private static final String CAT_ATTR = "category"; //$NON-NLS-1$

		private String currentClass;

		private static final String SAX_EXCEPTION = "standardException.saxException"; //$NON-NLS-1$

		private final ModelMetaData outer;

		private ModelParser(ModelMetaData outer) {
			this.outer = outer;
		}

		public void parse(File xmlFile)
		throws ModelIntegrityException, FileNotFoundException {
			final Object[] tokens = { DEFAULT_PARSER_NAME };
			try {
				XMLReader parser = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();
				// Do not resolve external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setContentHandler(this);
				parser.setErrorHandler(this);
				// FileReader decodes with the platform default charset.
				parser.parse(new InputSource(new FileReader(xmlFile)));
			} catch (ClassNotFoundException cnf) {
				throw new ModelIntegrityException(SAX_EXCEPTION, tokens, cnf);
			} catch (InstantiationException ie) {
				throw new ModelIntegrityException(SAX_EXCEPTION, tokens, ie);
			} catch (IllegalAccessException iae) {
				throw new ModelIntegrityException(SAX_EXCEPTION, tokens, iae);
			} catch (java.io.IOException ioe) {
				throw new ModelIntegrityException(SAX_EXCEPTION, tokens, ioe);
			} catch (org.xml.sax.SAXException se) {
				throw new ModelIntegrityException(SAX_EXCEPTION, tokens, se);
			}
		}

		public void startDocument() {
		}


		public void startElement(String uri, String local, String raw, org.xml.sax.Attributes attrs) {
			// Element names are matched on the local name, ignoring case.
			if (local.compareToIgnoreCase(CLASS_ELEMENT) == 0) {
				String name = attrs.getValue(NAME_ATTR);

				try {
					outer.loadClass(name);
					currentClass = name;
				} catch (java.lang.ClassNotFoundException ce) {
					Object[] tokens = { name + " not found in classpath."};
					SystemLog.getInstance().logError(this, "[startElement()]", METADATA_NOT_FOUND, tokens);
					// An empty current class makes the following RELATIONSHIP and AUXCLASS
					// elements be skipped until the next CLASS element loads successfully.
					currentClass = "";
				}
			}
			else if (local.compareToIgnoreCase(REL_ELEMENT) == 0) {
				if (currentClass.length() != 0) {
					String name = attrs.getValue(NAME_ATTR);
					String className = attrs.getValue(CLASS_ATTR);

					try {
						outer.loadRelationship(currentClass, name, className);
					} catch (java.lang.ClassNotFoundException ce) {
						Object[] tokens = { name + " not found in classpath."};
						SystemLog.getInstance().logError(this, "[startElement()]", METADATA_NOT_FOUND, tokens);
					}
				}
			}
			else if (local.compareToIgnoreCase(AUX_ELEMENT) == 0) {
				if (currentClass.length() != 0) {
					String name = attrs.getValue(NAME_ATTR);
					String category = attrs.getValue(CAT_ATTR);

					try {
						outer.defineEntity(this.currentClass, name, category);
					} catch (java.lang.ClassNotFoundException ce) {
						Object[] tokens = { name + " not found in classpath."};
						SystemLog.getInstance().logError(this, "[startElement()]", METADATA_NOT_FOUND, tokens);
					}
				}
			}
		}

		public void endElement(String uri, String local, String raw) {
		}
		
	}

	class Entity {
		private String category;
		private String className;
		Entity(String category, String className) {
			this.className = className;
			this.category = category;
		}
		public String getCategory() {
			return this.category;
		}
		public String getClassName() {
			return this.className;
		}
	}
}
