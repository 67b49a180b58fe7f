/*
 * Wraps a directory object profile for the SDO store and moves its parts between the directory and
 * encoded strings. getAttributes loads and caches the profile's directory attributes, and
 * getXForms, getForm and getSchema all start from that cached set. getSchema calls getXForms to
 * collect EnRoleClass names and turns all collected classes into a DSML node. getLabel and
 * setLabel turn the profile's localized messages into XML and back. update puts back the lifecycle
 * rules that getAttributes held aside, writes the schema, reattaches the profile's operations and,
 * for a new profile, finds the stored profile by name. The attributes, xforms, form and schema
 * fields are lazy caches that are reloaded only while they are null.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.directory.Directory;
import com.ibm.directory.Schema;
import com.ibm.dsml.jndi.DSMLNamingException;
import com.ibm.dsml.xml.DSMLSAXParser;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.StoreUtils;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMTenantContainer;
import com.ibm.itim.sdo.util.SchemaDSMLWriter;
import com.ibm.itim.sdo.util.SchemaLDAPWriter;
import com.ibm.itim.util.I18NDatabaseUpdater;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.impl.dv.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 *  Concrete Object that implements the data for an object profile within our SDO store
 */
public class ITIMObjectProfile extends ITIMContainedObject {
	/**
	 * Filled on first use by classForName so that both static initializers below share one Class
	 * lookup.
	 */
	static Class itimObjectProfileClass;
	
	/**
	 * Static fields initialize in textual order, so this ternary runs first and stores the Class
	 * that CLASS_NAME then reuses.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(itimObjectProfileClass == null ? (itimObjectProfileClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMObjectProfile") ) : itimObjectProfileClass);
	/**
	 * Values of erlifecyclerule that getAttributes saves before removing that attribute from the
	 * cache; update puts them back before the profile is written.
	 */
	private Collection LifeCycleRules;      //To store the life cycle rules associated with the profile
	/**
	 * Lazy cache of the profile's attributes; null until getAttributes loads it or setAttributes
	 * assigns it.
	 */
	protected AttributeValues attributes;
	/**
	 * Null for an object made with the no-argument constructor until update finds the stored
	 * profile by name; getCategory, getCustomClass and getLabel dereference it without a check.
	 */
	protected ObjectProfile profile;
	/**
	 * Root element of the parsed xforms template, cached by getXForms or set from an encoded
	 * string by setXForms.
	 */
	private Node xforms;
	/**
	 * getForm caches the Base64-encoded page markup here, while setForm stores the decoded text of
	 * its argument.
	 */
	private String form;	
	private Properties properties;
	/**
	 * Root of the DSML schema document built by getSchema or inflated by setSchema; writeSchema
	 * writes it to the directory.
	 */
	private Node schema;
	/**
	 * Name used by getName and update while no profile object is wrapped.
	 */
	protected String name;
	protected String category;
	protected String customClass;
	protected String nameAttribute;
	protected String searchAttribute;
	/**
	 * Object class names collected by getSchema; cleared and refilled each time the schema is
	 * rebuilt.
	 */
	private ArrayList schemaClasses = new ArrayList();
	
	private static final String ENROLE_PROPERTIES = "enrole";	

	private static final String PROFILE_NOT_FOUND ="com.ibm.itim.sdo.store.PROFILE_NOT_FOUND";
	private static final String CLASS_NAME = (itimObjectProfileClass == null ? (itimObjectProfileClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMObjectProfile") ) : itimObjectProfileClass).getName();
	/**
	 * Separates the property elements that getLabel emits.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Wraps an existing profile; isNew keeps whatever default the superclass gives it.
	 */
	public ITIMObjectProfile(final ObjectProfile profile) {
		this.profile = profile;
		this.type = "objectProfile";
	}
	
	/**
	 * Starts a profile that does not exist yet; setName must be called before update, which
	 * matches the stored profile by that name.
	 */
	public ITIMObjectProfile() {
		super();
		this.isNew = true;
		this.type = "objectProfile";
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		// Once a profile is wrapped its own name wins over the name field.
		return profile == null ? name : profile.getName();
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		// Has an effect on getName only while no profile is wrapped.
		this.name = name;
	}
	
	/**
	 * @return Returns the category.
	 */
	public String getCategory() {
		// Reads from the wrapped profile, not from the field written by setCategory, so it needs a
		// non-null profile.
		return profile.getCategory();
	}
	/**
	 * @param category The category to set.
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * @return Returns the custom class.
	 */
	public String getCustomClass() {
		// Reads from the wrapped profile, not from the customClass field, and needs a non-null
		// profile.
		return profile.getCustomClass();
	}	
	/**
	 * @param customClass The custom class to set.
	 */
	public void setCustomClass(String customClass) {
		this.customClass = customClass;
	}

	
	/**
	 * get the attributes of the object profile
	 */
	public AttributeValues getAttributes() throws SDOException {
		// Loads the attributes once. With no profile it throws PROFILE_NOT_FOUND naming the name
		// field, a profile without a DN gets an empty set, and otherwise the entry is looked up by
		// DN.
		if (attributes == null) {
			try {
				if (profile == null) {
					throw new SDOException (PROFILE_NOT_FOUND, new String[] {name});
				} else if  (profile.getDistinguishedName() != null) {
					DirectoryObjectSearch search = new DirectoryObjectSearch();
					DirectoryObjectEntity entity = search.lookup(profile.getDistinguishedName()) ;
					// If the lookup returns no entity, attributes stays null and null is returned,
					// so the next call tries again.
					if (entity != null) {
						attributes = entity.getDirectoryObject().getAttributes();
						// The lifecycle rules and the ER_XML attribute are removed from the cached
						// set so callers never see them, but the rules are kept aside first so
						// update can restore them.
						if (attributes.get("erlifecyclerule")!=null) {
							LifeCycleRules = attributes.get("erlifecyclerule").getValues();
						}
						attributes.remove("erlifecyclerule");
						attributes.remove(ServiceProfile.ER_XML);
						
					}
				} else {
					attributes = new AttributeValues();
				}
			} catch (ObjectNotFoundException e) {
				// Lookup failures are logged and rethrown as SDOException with the same message
				// id.
				traceLogger.exception(Level.DEBUG_MIN,this, "getAttributes", e, e.getMessage());
				throw new SDOException(e.getMessageId(),e);
			} 
			 catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN,this, "getAttributes", e, e.getMessage());
				throw new SDOException(e.getMessageId(),e);
			}
		}
		return attributes;
	}
	/**
	 * set the extended attributes
	 */
	public void setAttributes (AttributeValues attrs) throws SDOException {
		// Replaces the cache outright; any lifecycle rules saved by an earlier load stay in
		// LifeCycleRules.
		this.attributes = attrs;
	}

	/**
	 * create the list of extended attributes
	 */
	public AttributeValues createAttributes() throws SDOException {
		// Returns a fresh empty set that is not attached to this profile until passed to
		// setAttributes.
		return new AttributeValues();
	}
	
	/**
	 * get the xforms template
	 */
	public String getXForms() throws SDOException {
      // if xforms is null, then search for it in attributes.
      String xml = null;
      // Parses the TRANSFORMS attribute only when no node is cached yet; if the attribute is
      // absent, xforms stays null.
      if (this.xforms == null) {
          AttributeValues attributes = this.getAttributes();
          AttributeValue xform = attributes.get(ServiceProfile.TRANSFORMS);
          if (xform != null) {
              // convert the data to xforms
              try {
                String xforms = xform.getString();
                StringReader reader = new StringReader(xforms);
	            InputSource inputsource = new InputSource( reader );
	            DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
	            // External general and parameter entities and external DTD loading are turned off
	            // before the template is parsed.
	            documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            documentbuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            Document document = documentbuilderfactory.newDocumentBuilder().parse( inputsource );
	            this.xforms = document.getDocumentElement();
              } catch (ParserConfigurationException e) {
                  traceLogger.exception(Level.DEBUG_MIN,this, "getXForms", e, e.getMessage());
                  throw new SDOException(e.getMessage(),e);
              } catch (SAXException e) {
                  traceLogger.exception(Level.DEBUG_MIN,this, "getXForms", e, e.getMessage());
                  throw new SDOException(e.getMessage(),e);
              } catch (IOException e) {
                  traceLogger.exception(Level.DEBUG_MIN,this, "getXForms", e, e.getMessage());
                  throw new SDOException(e.getMessage(),e);
              }
          }
      }
      try {
          // The cached node, whether just parsed or set by setXForms, is encoded with
          // StoreUtils.deflate, which setXForms reverses with inflate.
          xml = StoreUtils.deflate(this.xforms);
      } catch (IOException ie) {
        traceLogger.exception(Level.DEBUG_MIN,this, "getXForms", ie, ie.getMessage());
      throw new SDOException(ie.getMessage(),ie);
      }
      return xml;
	}
     /**
	  * get the form template
	  */
	 protected String getFormByClass(String className) throws SDOException {
	     String xml = null;
	     Node result = null;
	     try {
	         com.ibm.itim.dataservices.model.form.FormTemplateSearch search = new com.ibm.itim.dataservices.model.form.FormTemplateSearch();
	         com.ibm.itim.dataservices.model.form.FormTemplateEntity entity = null;
	         com.ibm.itim.dataservices.model.CompoundDN tenantDN = null;
	        // The template is searched under the profile's tenant DN, or under the logical name
	        // context of the default directory system when the profile or its tenant DN is
	        // missing.
	        if (this.profile != null && this.profile.getTenantDN() != null) {
	            tenantDN = new com.ibm.itim.dataservices.model.CompoundDN(this.profile.getTenantDN());	        	
	        } else {
	        	// ask the directory system search for the root
	        	tenantDN = new com.ibm.itim.dataservices.model.domain.DirectorySystemSearch().lookupDefault().getLogicalNameContext();	        	
	        }
	        try {
	        	// Any search failure is ignored and leaves entity null, so the method returns
	        	// null.
	        	entity = search.searchByName(tenantDN, className);
	        } catch (Exception e) {
	        	// no-op
	        }
	        if (entity != null) {
	    	    com.ibm.itim.dataservices.model.form.FormTemplate template = (com.ibm.itim.dataservices.model.form.FormTemplate) entity.getDirectoryObject();
	    	    // lastIndexOf plus 7, the length of "</page>", keeps the closing tag: from
	    	    // "<form><page>x</page></form>" the result is "<page>x</page>".
	    	    xml = template.getXML();
	    	    // keep only the part from the <page> tag through the closing </page> tag
	    	    xml = xml.substring(xml.indexOf("<page>"),xml.lastIndexOf("</page>") + 7);
	        }
	    } catch (ObjectNotFoundException e) {
	        traceLogger.exception(Level.DEBUG_MIN,this, "getFormByClass", e, e.getMessage());
	    } catch (ModelCommunicationException e) {
	        traceLogger.exception(Level.DEBUG_MIN,this, "getFormByClass", e, e.getMessage());
	    }
	    // Null when no template was found or a lookup exception was logged.
	    return xml;
	 }
	

	/**
	 * get the form template
	 */
	public String getForm() throws SDOException {
		// Form is cached only when a template with content was found, so a missing custom class
		// attribute or an empty template means later calls look again.
		if (form == null) {
			AttributeValues attributes = getAttributes();
	        AttributeValue customClass = attributes.get(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS);
	        if (customClass != null) {
	           String customClassName = customClass.getString();
	           if (customClassName != null ) {
                  String data = getFormByClass(customClassName);
                  if (data != null && data.length() > 0) {
                     // The page markup's bytes in the platform default charset are Base64-encoded.
                     this.form = new String (Base64.encode(data.getBytes()));
                  }

                  customClassName = null;
	           } 
	        }
		}
		return form;
	}
	/**
	 * set the form template
	 */
	public void setForm(String form) throws SDOException {
      if (form != null && form.length() > 0) {
	     // Null or empty input is ignored and leaves the current form unchanged.
	     this.form = new String(Base64.decode(form)); 
      }
	}	
	/**
	 * set the xforms template
	 */
	public void setXForms(String xforms) throws SDOException {
      
      // Null or empty input is ignored; otherwise the string must inflate to a Node, as produced
      // by getXForms.
      if (xforms != null && xforms.length() > 0) {
          try {
              this.xforms = (Node) StoreUtils.inflate(xforms);
          } catch (IOException ie) {
                traceLogger.exception(Level.DEBUG_MIN,this, "setXForms", ie, ie.getMessage());
                throw new SDOException(ie.getMessage(),ie);
        } catch (ClassNotFoundException ie) {
                traceLogger.exception(Level.DEBUG_MIN,this, "setXForms", ie, ie.getMessage());
            throw new SDOException(ie.getMessage(),ie);
        }
      }
	}
	
    /*
     * get the labels for this profile as XML
     */
    public String getLabel() throws SDOException {
    	
	    // Each key of the profile's resource bundle maps to a HashMap of message keys to messages,
	    // and every pair becomes one property element.
	    String profileName = profile.getName();
	    com.ibm.itim.util.I18NDatabaseLoader i18NDBLoader = new com.ibm.itim.util.I18NDatabaseLoader();

	    java.util.ResourceBundle rb = i18NDBLoader.loadProfileResourceBundle(profileName, null);
	    java.util.HashMap hash = null;	
	    String name = null;
	    String escapeStrMessage = null;
	    String key = null;
	    String message = null;	    
	    Enumeration entries = rb.getKeys();
	    
	    // Put the messages into the XML document
	    StringBuffer labelXML = new StringBuffer("");	
	    // Output looks like <profile name="P"><property name="N" messagekey="K"
	    // message="M"/>...</profile>, with each message escaped by TextUtility so setLabel can
	    // reverse it.
	    labelXML.append("<profile name=\"").append(profileName).append("\">");
	    while ( entries.hasMoreElements()) {
	    	name = (String)entries.nextElement();
	    	
	    	// Each name entry may contain multiple key messages
	    	hash = (java.util.HashMap) rb.getObject(name);
    		// Each entry's message is cast to String, so every value in the inner map must be a
    		// String.
    		java.util.Iterator i = hash.keySet().iterator();
	        while (i.hasNext()) {
	        	key= (String) i.next();	        	
	        	message=(String)hash.get(key);
	        	labelXML.append("<property name=\"").append(name).append("\"");
	        	labelXML.append(" messagekey=\"").append(key).append("\"");
	            escapeStrMessage = com.ibm.itim.common.formModel.TextUtility.escapeSpecialCharacters(message);
	        	labelXML.append(" message=\"").append(escapeStrMessage).append("\"");
	        	labelXML.append("/>");
	        	labelXML.append(NEWLINE);
	        }	
	    }
		labelXML.append("</profile>");
		entries = null;
		hash = null;
		name = null;
	    escapeStrMessage = null;
	    key = null;
	    message = null;	
        
        return labelXML.toString();
    }

	/**
	 * For each profile element, groups the property elements by name and writes each group to the
	 * I18N tables for that profile; null input does nothing.
	 */
	public void setLabel(String labelXML) throws SDOException {
	      I18NDatabaseUpdater i18NDBUpdater = null;
	      try {
            if (labelXML != null ) {
		          // parse the labels out of the labelXML
	        	  DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	        	  builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	  builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        	  builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                  Document parameterDef = builderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(labelXML)));    	  
                  
                  NodeList profileNodes = parameterDef.getElementsByTagName("profile");
		          int length = profileNodes.getLength();

                  // Properties are read from the whole document, not only from under the current
                  // profile element, so with several profile elements each one receives every
                  // property.
                  for (int j = 0; j < length; j++) {
                        Node profileNode = profileNodes.item(j);
                        String profileName = profileNode.getAttributes().getNamedItem("name").getNodeValue();

                        NodeList labels = parameterDef.getElementsByTagName("property");
                        java.util.Map nameKeyMessageMap = new java.util.HashMap();
                        java.util.Properties keyMessageProp = null;

            		    for (int i = 0; i< labels.getLength(); i++) {
            		    	Node property =  labels.item(i);

            		    	NamedNodeMap attributesMap = property.getAttributes();
            	            // The name, messagekey and message attributes are required; a missing
            	            // one makes getNamedItem return null and the read fails.
            	            String name = attributesMap.getNamedItem("name").getNodeValue();
            	            String key = attributesMap.getNamedItem("messagekey").getNodeValue();
            	            String message = attributesMap.getNamedItem("message").getNodeValue();
            	            attributesMap = null;

            	            String unEscapeStrMessage = com.ibm.itim.common.formModel.TextUtility.unEscapeSpecialCharacters(message);
            	            // Messages are grouped into one Properties object per property name; a
            	            // repeated key under the same name keeps the last message.
            	            if (nameKeyMessageMap.containsKey(name)) {
            	            	keyMessageProp = (java.util.Properties) nameKeyMessageMap.get(name);
            	            	keyMessageProp.put(key,unEscapeStrMessage);
            	            } else {
            	            	keyMessageProp = new java.util.Properties();
            	            	keyMessageProp.put(key,unEscapeStrMessage);	            	
            	            }
            	            nameKeyMessageMap.put(name,keyMessageProp);
            	            
            		    } // end for loop for labels.getLength()

            		    // update I18N table
                	    java.util.Set set = nameKeyMessageMap.entrySet();
                	    java.util.Iterator iterator = set.iterator();
                        set = null;
                	    while (iterator.hasNext()) {
                	        java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                	        String name = (String)entry.getKey();
                	        java.util.Properties prop = (java.util.Properties)entry.getValue();

                	        // The property name holds a resource name and a locale joined by
                	        // underscores, so "Acct_en_US" gives resource "Acct" and Locale("en",
                	        // "US"), while "Acct_fr" gives Locale("fr"); at least one underscore
                	        // is required.
                	        String[] str = name.split("_");
                	        name = str[0];
                	        i18NDBUpdater = new I18NDatabaseUpdater(name);
                	        
                	        java.util.Locale aLocale;
                	        if (str.length > 2) {
                	        	aLocale = new java.util.Locale(str[1],str[2]);
                	        } else {
                	        	aLocale = new java.util.Locale(str[1]);
                	        	
                	        }
                	        try {
								// Each name group is written as a separate update, so an
								// SQLException stops the loop after earlier groups have already
								// been written.
								i18NDBUpdater.updateMessages(prop, aLocale, profileName);
							} catch (SQLException e) {
								throw new SDOException(e.getMessage(),e);
							}
                	    }  
                        nameKeyMessageMap = null;
                        keyMessageProp = null;
                        Properties prop = null;
                        iterator = null;
                        profileName = null;
                        String name = null;
                        String key = null;
                        String message = null;
                        String unEscapeStrMessage = null;                        
                        
                  } // end for loop for profileNodes.getLength()                 
          	}
        } catch (ParserConfigurationException pce) {
    	   // Parser failures are rethrown as SDOException with the same message.
    	   throw new SDOException(pce.getMessage(),pce);
 	    } catch (IOException oie) {
    	   throw new SDOException(oie.getMessage(),oie);        	
 	    } catch (SAXException se) {
    	   throw new SDOException(se.getMessage(),se);        	        	
 	    }
	}	
	
	
	/**
	 * get the schema
	 */
	public String getSchema() throws SDOException {
		String schemaXML = null;
		// The schema is rebuilt only while none is cached; setSchema or an earlier call stops the
		// rebuild.
		if (schema == null) {
		   schemaClasses.clear();
		   AttributeValues attributes = getAttributes();
		   AttributeValue erservicesupportclass  = attributes.get("erservicesupportclass");        
		   if (erservicesupportclass != null) {
			   // Classes are collected in order: every erservicesupportclass value, the account
			   // class, the custom class, then every EnRoleClass name from the xforms, with
			   // duplicates kept.
			   schemaClasses.addAll(erservicesupportclass.getValues());
		   }
		   AttributeValue customClass = attributes.get(ObjectProfile.OBJ_PROFILE_ATTR_CUSTOM_CLASS);
		   AttributeValue accountClass  = attributes.get(ServiceProfile.ACCOUNTCLASS);
		   if (accountClass != null) {
		       schemaClasses.add(accountClass.getValueString());
		   }
		   if (customClass != null) {
		       schemaClasses.add(customClass.getValueString());
		   }

		   // now get the classes referenced by the xforms
		   this.getXForms();
		   if (xforms != null) {
		       schemaClasses.addAll(parseXforms(xforms));
		   }
		   // With no classes collected, schema stays null and nothing is written by writeSchema.
		   if (schemaClasses.size() > 0) {
		       SchemaDSMLWriter dsmlWriter = new SchemaDSMLWriter(schemaClasses);
		       schema = dsmlWriter.getDSML().getDocumentElement();
		   }
		}
		try {
			// Encoded the same way as the xforms, and setSchema reverses it with inflate.
			schemaXML = StoreUtils.deflate(schema);
		} catch (IOException ie) {
			traceLogger.exception(Level.DEBUG_MIN,this, "getSchema", ie, ie.getMessage());
			throw new SDOException(ie.getMessage(),ie);
		}
		return schemaXML;
	}
	/**
	 * set the schema
	 */
	public void setSchema(String encodedschema) throws SDOException {
		// Null or empty input is ignored; otherwise the string must inflate to a Node.
		if (encodedschema != null  && encodedschema.length() > 0) {
			try {
				this.schema = (Node) StoreUtils.inflate(encodedschema);
			} catch (IOException ie) {
				traceLogger.exception(Level.DEBUG_MIN,this, "setSchema", ie, ie.getMessage());
				throw new SDOException(ie.getMessage(),ie);
			} catch (ClassNotFoundException ae) {
				traceLogger.exception(Level.DEBUG_MIN,this, "setSchema", ae, ae.getMessage());
				throw new SDOException(ae.getMessage(),ae);
			}
		}
	}
	
	
	
	/*
	 * parse the dom schema and write it out to the directory
	 */
	protected void writeSchema() throws SDOException {
	    // add any schema changes
		String schemaStr;
		// The DOM schema is serialized back to text so the DSML parser can read it, then its
		// syntaxes are processed and the result is written through a new LDAP context.
		try {
			schemaStr = convertDOMNodeToXMLStr(this.schema);
			// A null schema or a failed serialization gives null, and then nothing is written.
			if (schemaStr != null)
		    {
			    DSMLSAXParser schemaParser = new DSMLSAXParser(new StringReader(schemaStr));
			    schemaParser.parse();
			    Directory directory = schemaParser.getDirectory();
				DirContext dirContext = getDirectoryContext();
				SchemaLDAPWriter schemaloader = new SchemaLDAPWriter(dirContext);
				Schema dirschema = schemaloader.processSyntaxInSchema(directory.getSchema());
            	schemaloader.writeSchemaToDirectory(dirschema);	
		    }
		} catch (DSMLNamingException se) {
			traceLogger.exception(Level.DEBUG_MIN,this, "setSchema", se, se.getMessage());
			throw new SDOException(se.getMessage(),se);
		} catch (NamingException ne) {
			 traceLogger.exception(Level.DEBUG_MIN,this, "setSchema", ne, ne.getMessage());
			throw new SDOException(ne.getMessage(),ne);
		} catch (ApplicationException ae) {
			 traceLogger.exception(Level.DEBUG_MIN,this, "setSchema", ae, ae.getMessage());
			throw new SDOException(ae.getMessage(),ae);
		}
	}
	
	/**
	 * Get the object profile object
	 * return ObjectProfile object
	 */
	public ObjectProfile profileObject() {
		// Null for a new profile until update has found the stored profile.
		return profile;
	}
	/**
	 * update the object profile
	 */
	public void update(Object logicalContext) throws SDOException {
		// Order matters: the lifecycle rules go back into the attributes, the operations are read
		// before anything is rewritten, the schema is written, and then a new profile is found and
		// its operations are saved.
		try {
		    if (LifeCycleRules != null)
			{
				// LifeCycleRules is set only inside getAttributes after attributes has been
				// assigned, so the set is present here.
				attributes.put(new AttributeValue("erlifecyclerule", LifeCycleRules));
			}		    

			// Get the operations before the profile is rewritten
			Collection collOperations = null;
			// Operations are collected only when a profile already existed, so collOperations is
			// non-null only while profile is non-null.
			if (profile != null) {
			   	collOperations = profile.getOperations();	        	
			}       		    
		    
	        // The default directory system's DN is used as the tenant DN for ITIMProfileUtils.
	        String tenantDN = new DirectorySystemSearch().lookupDefault().getDistinguishedName().getAsString();	    	    
            // any schema additions/changes
    	    writeSchema();

    	    
  	        ITIMProfileUtils profileUtils  = new ITIMProfileUtils(this, tenantDN);

            // A new profile is found by comparing the name field with each profile in the
            // container, so setName must have been called.
            if (profile == null) {  // check if the newly created profile is available
				ITIMTenantContainer container = new ITIMTenantContainer(
						(OrganizationalContainer) logicalContext);
				container.setObjectProfile(null);
    			List objectProfiles = container.getObjectProfile();
    			if (objectProfiles != null) {
           			for (int i =0; i < objectProfiles.size(); i++) {
           				ITIMObjectProfile objectProfile = (ITIMObjectProfile)objectProfiles.get(i);
           				if (name.equals(objectProfile.getName())) {           						
           					profile = objectProfile.profileObject();
           					break;
           				}
           			}
				}    			
            }

			// Reattaches the operations read before the rewrite and saves the profile through
			// ObjectProfileEntity.
			if (collOperations != null) {
			   	profile.setOperations(collOperations);
             	ObjectProfileEntity profileEntity = new ObjectProfileEntity(profile);
            	profileEntity.update();
			}	        	    
            
	    	
        } catch (ModelCommunicationException e ) {
  	        // Directory failures are logged and rethrown as SDOException.
  	        traceLogger.exception(Level.DEBUG_MIN,ITIMObjectProfile.CLASS_NAME, "update", e, e.getMessage());
  	      throw new SDOException(e.getMessage(),e);	    	  
        } catch (ObjectNotFoundException e ) { 
    	    traceLogger.exception(Level.DEBUG_MIN,ITIMObjectProfile.CLASS_NAME, "update", e, e.getMessage());
          throw new SDOException(e.getMessage(),e);
        }		
    }
	

	/**
	 * parse the xforms for the EnRoleClass elements and return their names
	 *
	 * @return list of class names
	 */
	  private List parseXforms(Node xforms) {
	    // Collects the Name attribute of every EnRoleClass element at any depth under the given
	    // element; a node that is not an element gives an empty list.
	    ArrayList result = new ArrayList();
	    if (xforms.getNodeType() ==Node.ELEMENT_NODE) {
    		Element element = (Element) xforms;
	        NodeList classes =element.getElementsByTagName("EnRoleClass");
	        if (classes!= null && classes.getLength() > 0) {
	           for (int i = 0; i< classes.getLength(); i++) {
	        	  Element specnode =  (Element)classes.item(i);
	    
	              // now get the object class name
	              String className = specnode.getAttribute("Name");
	              if (className!= null) {
	                  result.add(className);
	              }
	           }
	        }
	    }
	    return result;
	  }

	  /**
	   * Two profiles are equal when their names match; the other object's name must be non-null.
	   */
	  public boolean equals(Object obj) {
		  if (obj instanceof ITIMObjectProfile) {
		      return ((ITIMObjectProfile)obj).getName().equals(this.getName());
		  }
		  return false;
	  }

	  	  
	  private  DirContext getDirectoryContext() throws ApplicationException {
		try {
			// The JNDI environment comes from LdapConfig, and each call opens a new
			// InitialDirContext.
			Hashtable env = (Hashtable) LdapConfig.getEnvironment();  
		    DirContext ctx = new InitialDirContext(env);
		    return ctx;
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN,ITIMObjectProfile.CLASS_NAME, "getDirectoryContext", e, e.getMessage());
			// A naming failure becomes an ApplicationException with the DIR_CONTEXT_NOT_FOUND
			// message id.
			throw new ApplicationException("com.ibm.itim.sdo.store.DIR_CONTEXT_NOT_FOUND", e);
		}
	  }

	  /**
	   * Uses an identity transformer to turn a DOM node into XML text; returns null for a null
	   * node or a transformer failure.
	   */
	  private String convertDOMNodeToXMLStr(Node node) {
		  if (node != null) {
		      StringWriter stringwriter = new StringWriter();
		      TransformerFactory transformerfactory = TransformerFactory.newInstance();
		      Transformer transformer;
			try {
				transformer = transformerfactory.newTransformer();
				transformer.transform(new DOMSource(node), new StreamResult(stringwriter));
			    return stringwriter.toString();
			} catch (TransformerConfigurationException e) {
			    traceLogger.exception(Level.DEBUG_MIN,ITIMObjectProfile.CLASS_NAME, "convertDOMNodeToXMLStr", e, e.getMessage());
				return null;
			} catch (TransformerException e) {
			    traceLogger.exception(Level.DEBUG_MIN,ITIMObjectProfile.CLASS_NAME, "convertDOMNodeToXMLStr", e, e.getMessage());
				return null;
			}
		  } else {
			  return null;
		  }
	  }

	  /**
	   * Parses XML text and returns its root element, or null after logging any failure.
	   */
	  private Node convertXMLStrToDOMNode(String xml) {
		  Node node = null;
	      try {
		      	StringReader reader = new StringReader(xml);
	            InputSource inputsource = new InputSource( reader );
	            DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
	            Document document = documentbuilderfactory.newDocumentBuilder().parse( inputsource );
	            node = document.getDocumentElement();
	      } catch (Exception e) {
	    	  traceLogger.exception(Level.DEBUG_MIN,ITIMObjectProfile.CLASS_NAME, "convertXMLStrToDOMNode", e, e.getMessage());
	      } 
	      return node;
	  }
	  
	  /**
	   * Turns the checked ClassNotFoundException into NoClassDefFoundError so the call can be used
	   * in static field initializers.
	   */
	  static Class classForName(String class_name) {
			try {
				return   Class.forName(class_name);
			} catch (ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
	  }	  	        
}
