/*
 * Builds a DSML directory-schema DOM from LDAP schema entries for the given class names. The
 * constructor stores the names and runs init. init opens a pooled LDAP connection, reads each
 * class definition and every MUST and MAY attribute definition it lists from the cn=schema
 * context, and collects both without duplicates. It then writes the attribute-type elements and
 * after them the class elements, through add methods that share the dom field, and closes the
 * connection. getDSML returns the finished document; naming and parser failures surface as
 * SDOException.
 */
package com.ibm.itim.sdo.util;

import com.ibm.itim.dataservices.ldap.LdapConnectionPoolManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 *
 * Generates the DSML representation for the SDO Class Schema based on the list of SDO Class Names. 
 * 
 */
public class SchemaDSMLWriter{

	/**
	 * Each element's string form is looked up as ClassDefinition/<name> in the schema context.
	 */
	private ArrayList schemaClasses;
	private static final String DSML = "dsml";
	private static final String DIRSCHEMA = "directory-schema";
	/**
	 * Name of the schema context read from the LDAP connection.
	 */
	private static final String CNSCHEMA = "cn=schema";
	/**
	 * LDAP schema attribute ids holding a class's required and optional attribute names.
	 */
	private static final String REQUIRED = "MUST";
	private static final String OPTIONAL = "MAY";
	private static final String ATTRIBUTETYPE = "attribute-type";
	/**
	 * Used both as the LDAP attribute id that is read and as the XML attribute written on
	 * attribute-type.
	 */
	private static final String SINGLEVALUE = "single-value"; 
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	/**
	 * The numericoid value read from LDAP is written into the object-identifier element.
	 */
	private static final String NUMERICID = "numericoid";
	private static final String DESC = "desc";
	private static final String OID = "object-identifier";
	private static final String SYNTAX = "syntax";
	private static final String CLASS = "class";
	private static final String ATTRIBUTE = "attribute";
	private static final String REF = "ref";
	/**
	 * The sup value read from LDAP is written as the superior XML attribute of a class element.
	 */
	private static final String SUPERIOR = "superior";
	private static final String SUP = "sup";
	private static final String CLASSREQUIRED = "required";

    /**
     * Set once by init; the add methods create all their nodes through it, so it must exist before
     * they run.
     */
    private Document dom = null;

	static Class schemaDSMLWriterClass;

	/**
	 * The logger is keyed on this class, which is resolved through classForName when the static
	 * field is still null.
	 */
	private static PDLogger logger = JLogUtil.getTraceLogger(
	schemaDSMLWriterClass == null ? (schemaDSMLWriterClass=classForName("com.ibm.itim.sdo.util.SchemaDSMLWriter"))
			: schemaDSMLWriterClass);


    public SchemaDSMLWriter(ArrayList schemaClasses) throws SDOException{
    	this.schemaClasses = schemaClasses;
    	init();
    } 

	/**
	 * Generates the DSML result and constructs the dom document.  
	 * 1. Creates the dom document with the DSML and DirectorySchema elements.
	 * 2. Get the distinct attribute type and class type names for all the SDO data types passed to the constructor 
	 * 3. Constructs the Directory-Schema xml document with the above information by invoking the handler methods.
	 * 
	 */
    
    private void init() throws SDOException{
    					
        DocumentBuilderFactory builderFactory;
        DirContext ctx = null;
        try{
            builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            dom = builder.newDocument();
            
	        // create the root element and its child directory-schema
     	    Element dsml = dom.createElement(DSML);
			Element dirSchema = dom.createElement(DIRSCHEMA);
			dom.appendChild(dsml);
			dsml.appendChild(dirSchema);

			// Closed in the finally block whatever the outcome; close errors are only logged, so
			// they never replace the exception already thrown.
			ctx = LdapConnectionPoolManager.getInstance().getConnection();
			DirContext context = ctx.getSchema(CNSCHEMA);

			ArrayList attrslist = new ArrayList(); // attribute type definitions
			ArrayList classeslist = new ArrayList(); // class definitions
			for(int i=0; i<schemaClasses.size();i++){
				// A class name with no entry in the schema context is skipped only when the lookup
				// returns null rather than throwing.
				Attributes attrs = context.getAttributes("ClassDefinition/"+schemaClasses.get(i));
				if(attrs != null){
					// contains relies on Attributes equality, so a class named twice in the list
					// is emitted once.
					if(!classeslist.contains(attrs)){
						classeslist.add(attrs);
					}
				
					Attribute requiredAttrs = attrs.get(REQUIRED);
					Attribute optionalAttrs = attrs.get(OPTIONAL);
								
					if(requiredAttrs!= null){
						NamingEnumeration requiredEnum = requiredAttrs.getAll();
						while(requiredEnum.hasMoreElements()){
							// Each required name maps to AttributeDefinition/<name>; an attribute
							// that two classes both require is stored once and yields one
							// attribute-type element.
							Attributes requiredAttrsDef = context.getAttributes("AttributeDefinition/" + requiredEnum.next());
							if(!attrslist.contains(requiredAttrsDef)){
								attrslist.add(requiredAttrsDef);
							}
						}					
					}
					if(optionalAttrs != null){
						NamingEnumeration optionalEnum = optionalAttrs.getAll();
						while(optionalEnum.hasMoreElements()){
							Attributes optionalAttrsDef = context.getAttributes("AttributeDefinition/" + optionalEnum.next());
							if(!attrslist.contains(optionalAttrsDef)){
								attrslist.add(optionalAttrsDef);
							}
						}
					}
				}
			}
						
			// All attribute-type elements precede all class elements under directory-schema, each
			// group in first-seen order.
			for(int i=0; i<attrslist.size(); i++){
				addAttributeDefinition(dirSchema, (Attributes) attrslist.get(i));				
			}

			for(int i=0; i<classeslist.size(); i++){
				addClassDefinition(dirSchema, (Attributes) classeslist.get(i));				
			}						
        }catch(ParserConfigurationException pce){
        	// Each failure is logged, then rethrown as SDOException carrying the same message and
        	// cause.
        	logger.exception(Level.DEBUG_MIN, this, "init", pce, pce.getMessage());
        	throw new SDOException(pce.getMessage(),pce);
        }catch(CommunicationException ce){
        	// CommunicationException is a subclass of NamingException, so it has to be caught
        	// before it.
        	logger.exception(Level.DEBUG_MIN, this, "init", ce, ce.getMessage());
        	throw new SDOException(ce.getMessage(), ce);
        }catch(NamingException ne){
        	logger.exception(Level.DEBUG_MIN, this, "init", ne, ne.getMessage());
        	throw new SDOException(ne.getMessage(), ne);
        }finally{
        	try{
				if(ctx != null){
					ctx.close();
				}
			}catch(NamingException e){
				logger.exception(Level.DEBUG_MIN, this, "init", e);
			}
		}
		
    }
			
	
	 /**
     * Adds the attribute type definition information to the dom document with the parent being directory-schema.
     * 
     */
	private void addAttributeDefinition(Element parent, Attributes attrs) throws NamingException{
		Element attributeType = dom.createElement(ATTRIBUTETYPE);

		// single-value defaults to "false" when the entry lacks it; otherwise the text of its
		// first value is copied.
		if(attrs.get(SINGLEVALUE) != null){
			attributeType.setAttribute(SINGLEVALUE,attrs.get(SINGLEVALUE).getAll().next().toString());
		}
		else{
			attributeType.setAttribute(SINGLEVALUE,"false");
		}

		Element name = dom.createElement(NAME);			
		// The entry must carry a name attribute, otherwise getAll is called on null; only the
		// first value is written.
		Text textName = dom.createTextNode(attrs.get(NAME).getAll().next().toString());
		name.appendChild(textName);
		attributeType.appendChild(name);
				
		// The description, object-identifier and syntax elements are always appended and stay
		// empty when the LDAP value is absent.
		Element desc = dom.createElement(DESCRIPTION);
		if(attrs.get(DESC)!= null){
			Text textdesc = dom.createTextNode(attrs.get(DESC).getAll().next().toString());
			desc.appendChild(textdesc);
		}
		attributeType.appendChild(desc);
				
		Element oid = dom.createElement(OID);
		if(attrs.get(NUMERICID)!= null){
			Text textoid = dom.createTextNode(attrs.get(NUMERICID).getAll().next().toString());
			oid.appendChild(textoid);
		}
		attributeType.appendChild(oid);
				
		Element syntax = dom.createElement(SYNTAX);
		if(attrs.get(SYNTAX) != null){
			Text textSyntax = dom.createTextNode(attrs.get(SYNTAX).getAll().next().toString());
			syntax.appendChild(textSyntax);
		}
		attributeType.appendChild(syntax);
		parent.appendChild(attributeType);
	}

    
	/**
	 * Adds the class definition inforamtion to the above constructed dom document.
	 */	
	private void addClassDefinition(Element parent, Attributes attrs) throws NamingException{
		Element classNode = dom.createElement(CLASS);
		// The node is attached before it is filled; its children follow in the order name,
		// description, object-identifier, then attribute refs.
		parent.appendChild(classNode);

		if(attrs.get(SUP) != null){
			classNode.setAttribute(SUPERIOR,attrs.get(SUP).getAll().next().toString());
		}
		Element name = dom.createElement(NAME);			
		Text textName = dom.createTextNode(attrs.get(NAME).getAll().next().toString());
		name.appendChild(textName);
		classNode.appendChild(name);				

		Element desc = dom.createElement(DESCRIPTION);
		if(attrs.get(DESC)!= null){
			Text textdesc = dom.createTextNode(attrs.get(DESC).getAll().next().toString());
			desc.appendChild(textdesc);
		}
		classNode.appendChild(desc);
		
		Element oid = dom.createElement(OID);
		if(attrs.get(NUMERICID)!= null){
			Text textoid = dom.createTextNode(attrs.get(NUMERICID).getAll().next().toString());
			oid.appendChild(textoid);
		}
		classNode.appendChild(oid);

		Attribute requiredAttrs = attrs.get(REQUIRED);
		Attribute optionalAttrs = attrs.get(OPTIONAL);
		// Required names come first with required="true", then optional ones with "false": MUST cn
		// and MAY mail give ref=cn required=true, then ref=mail required=false.
		if(requiredAttrs != null){
			NamingEnumeration requiredenum = requiredAttrs.getAll();
			while(requiredenum.hasMoreElements()){
				addClassAttributeDefinitions(classNode, requiredenum.next().toString(), "true");
			}
		}

		if(optionalAttrs != null){
			NamingEnumeration optionalenum = optionalAttrs.getAll();
			while(optionalenum.hasMoreElements()){
				addClassAttributeDefinitions(classNode, optionalenum.next().toString(), "false");
			}
		}
	}
				
    /**
     * Add the individual class attribute defintions to the dom docummnt 
     * 
     */
	private void addClassAttributeDefinitions(Element classNode, String attrName, String required){
		// The name goes into ref as given; it is not checked against the attribute-type elements.
		Element attribute = dom.createElement(ATTRIBUTE);
		attribute.setAttribute(REF,attrName);
		attribute.setAttribute(CLASSREQUIRED,required);
		classNode.appendChild(attribute);
	}
    
	/**
	 * get the dom document
	 */
  	public Document getDSML(){
		// Returns the single document built in the constructor, so every caller gets the same
		// instance.
		return dom;
  	}

	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so this method can run
	 * in the static logger initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	

}
