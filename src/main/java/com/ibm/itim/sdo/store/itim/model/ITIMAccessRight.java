/*
 * Exposes one access right (ACI) of an organizational container, together with its target,
 * principals, permissions and system roles. Reads convert the right into two cached forms.
 * getRoles resolves the right's role DNs to ITIMSystemRole objects. getDefinition renders the
 * right as XML and parses it into a DOM. setRoles and setDefinition replace these caches, and
 * update turns them back into an AccessRight through accessRightObject. update then rewrites the
 * container's access-right list so that the new right replaces any existing entry with the same
 * name.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.AttributeRight;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.ConfigurationException;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMOrganizationContainer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ITIMAccessRight extends ITIMContainedObject 
{
	
	/**
	 * The Class is resolved once through loadClass and cached in accessRightClass.
	 */
	private static PDLogger logger = JLogUtil.getTraceLogger(ITIMAccessRight.accessRightClass == null ? (accessRightClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMAccessRight")) : ITIMAccessRight.accessRightClass);
    private AccessRight accessRight;
    private String name;
    private String target;
    private String scope;
    private String filter;
    private Collection permissions;
    private Collection principals;
    private Collection roles;
    /**
     * This holds the whole Document, whose first child is the AccessRight element;
     * accessRightObject serializes that child.
     */
    private Document definition;
	private OrganizationalContainer container;
	
	
    static Class accessRightClass;

	/**
	 * Used for a new ACI; accessRight stays null until accessRightObject builds it, so a
	 * definition must be supplied through setDefinition before update.
	 */
	public ITIMAccessRight()
	{
		type = "ACI";
	}

    /**
     * Wraps an existing right together with the container that holds it, which getContainer
     * exposes.
     */
    public ITIMAccessRight(AccessRight accRight, OrganizationalContainer container) 
	{
		super();
		accessRight = accRight;
		type = "ACI";
		this.container = container;
	}
	
	
	public String getName () throws SDOException {
		return accessRight.getName();
	}
	

    public ITIMOrganizationContainer getContainer() throws SDOException 
    {
    	// Each call returns a new wrapper around the same container.
    	ITIMOrganizationContainer orgContainer = new ITIMOrganizationContainer(container, false);
    	
    	return orgContainer;
    }
    
   public void setName(String name) 
    {
		this.name = name;
	} 

    /**
     * Loaded once and cached; setRoles replaces the cache. A role that cannot be found is logged
     * and skipped.
     */
    public Collection getRoles() throws SDOException 
    {
    	if (roles == null)
    	{
	    	roles = new ArrayList(); 
	    	Iterator it = accessRight.getRoles().iterator();
	    	while (it.hasNext())
	    	{
		    	try
		    	{
		    		// Each entry of the right's role list is a DN string, which is looked up as a
		    		// system role.
		    		DistinguishedName dn = new DistinguishedName((String)it.next());
		    		SystemRoleSearch search = new SystemRoleSearch();
		    		SystemRoleEntity entity = search.lookup(dn);
		    		roles.add(new ITIMSystemRole((SystemRole) entity.getDirectoryObject()));
		    	} 
		    	catch (ModelCommunicationException e) {
		    		// A communication failure aborts the lookup; only a missing role is tolerated.
		    		throw new SDOException(e.getMessage(), e);
		    	}
		    	catch (ObjectNotFoundException e) {
		    		// a role of the AccessRight that can't be looked up is only logged
		    		logger.message(Level.WARN, this, "getRoles", "Identified system role: not found");
		    	}
	    	}
    	}
		return roles;
	}

    public void setRoles(Collection roles) throws SDOException 
    {
		this.roles = roles;
	}
	
	public ITIMSystemRole createRoles() throws SDOException 
	{
		return new ITIMSystemRole();
	}
	
 	public Node getDefinition() throws SDOException 
 	{
		Node def = null;
		// The XML is built and parsed only once; later calls reuse the cached document until
		// setDefinition replaces it.
		if (definition == null)
		{
			StringBuffer xmlsb = new StringBuffer();
			// For a right named "Admins" with scope 1, this writes <AccessRight name="Admins"
			// scope="1">; only the name is escaped.
			xmlsb.append("<AccessRight name=\"").append(TextUtility.escapeSpecialCharacters(accessRight.getName()))
				.append("\" scope=\"").append(String.valueOf(accessRight.getScope())).append("\">");
			xmlsb.append("<target>");
            xmlsb.append("<objectclass>").append(accessRight.getTarget()).append("</objectclass>");
            if (accessRight.getFilter() != null)
            { 
                // The filter goes inside CDATA, so characters such as & or < in an LDAP filter do
                // not break the parse.
                xmlsb.append("<filter><![CDATA[").append(accessRight.getFilter()).append("]]></filter>"); 
            }
            xmlsb.append("</target>");
            // The principals element is always written, even when it is empty, so the element is
            // present in every definition.
            xmlsb.append("<principals>");
			if (accessRight.getPrincipals() != null)
			{
	            Iterator iprincipals = accessRight.getPrincipals().iterator();
	            while (iprincipals.hasNext()) 
	            {
					xmlsb.append("<relationship>").append((String)iprincipals.next()).append("</relationship>");
	            }
			}
            xmlsb.append("</principals>");

            if (accessRight.getPermissions() != null)
            {
	            Iterator ipermissions = accessRight.getPermissions().iterator();
	            while (ipermissions.hasNext()) 
	            {
	            	Permission p = (Permission)ipermissions.next();
					int attRightSize =p.getAttributeRights().size();
					int classRightSize =p.getClassRights().size();
					// A permission that has neither attribute rights nor class rights is left out
					// entirely.
					if ((attRightSize+classRightSize) >0) { 					
						xmlsb.append("<permission action=\"").append(p.getAction()).append("\">");
			         	xmlsb.append("<attributeRights>");		
						Iterator iattrib = p.getAttributeRights().iterator();
			            while (iattrib.hasNext()) 
			            {
			            	AttributeRight at =(AttributeRight)iattrib.next();
			            	Collection attributes = at.getAttributes();
			            	Iterator it = attributes.iterator();
			            	xmlsb.append("<attributeRight ops=\"").append(at.getOperations()).append("\">");
			            	while(it.hasNext())
			            	{
			            		xmlsb.append("<attribute>").append((String)it.next()).append("</attribute>");
			            	}
			            	// The <all/> marker follows any attributes that are listed explicitly.
			            	if (at.isForAllAttributes())
			            	{
			            		xmlsb.append("<all/>");
			            	}
			            	xmlsb.append("</attributeRight>");
			            }
	            	xmlsb.append("</attributeRights>");
	            	xmlsb.append("<classRights>");
			         Iterator iclass = p.getClassRights().iterator();
			            while (iclass.hasNext()) 
			            {
			            	String sclass = (String)iclass.next();
			            	xmlsb.append("<classRight>").append(sclass).append("</classRight>"); 
			            }
					xmlsb.append("</classRights>");
					xmlsb.append("</permission>");
					}
	            }
            } 
            xmlsb.append("</AccessRight>");
                    
            try 
            {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // A parse failure becomes an SDOException, while a parser setup failure becomes a
                // ConfigurationException.
                definition = builderFactory.newDocumentBuilder().parse(
                            new InputSource (new StringReader(xmlsb.toString())));
                // The caller receives the root element, not the Document that is cached.
                def = definition.getDocumentElement();
            }  catch (ParserConfigurationException e) {
            		throw new ConfigurationException(e.getMessage(), e);
            } catch (SAXException e) {
                throw new SDOException(e.getMessage(), e);
            } catch (IOException e) {
                throw new SDOException(e.getMessage(), e);
            }
        } else {
        	def = definition.getDocumentElement();
        }

        return def;
	}
	
 	
 	/**
 	 * Only the first child of the given node is kept, so the caller passes a parent such as a
 	 * Document whose first child is the AccessRight element. Serializing and then reparsing the
 	 * node produces a Document that is not linked to the caller's nodes.
 	 */
 	public void setDefinition(Node definition) throws SDOException 
        {
                // Keep defensive copies of the data passed in.

                try 
                {
	       		StringWriter stringwriter = new StringWriter(); 
		        TransformerFactory transformerfactory = TransformerFactory.newInstance(); 
		        Transformer transformer = transformerfactory.newTransformer(); 
		        transformer.transform(new DOMSource(definition.getFirstChild()),new StreamResult(stringwriter)); 

                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    this.definition = builderFactory.newDocumentBuilder().parse(
                                new InputSource (new StringReader(stringwriter.toString())));
                }
                catch(final ParserConfigurationException pce)
                {
                	throw new SDOException(pce.getMessage(), pce);
                }
                catch (final TransformerConfigurationException tce) 
                {
                	throw new SDOException(tce.getMessage(), tce);
			}
                catch (final TransformerException te) 
                {
                	throw new SDOException(te.getMessage(), te);
			}
                catch (final IOException oie) 
                {
                	throw new SDOException(oie.getMessage(), oie);
                }
                catch (final SAXException se)
                {
                	throw new SDOException(se.getMessage(), se);
                }
        }
 	
 	/**
 	 * Builds a fresh AccessRight from the cached definition and replaces the field with it. It
 	 * then adds the DN of each cached role that is not already listed, so a role is never added
 	 * twice.
 	 */
 	protected AccessRight accessRightObject()
 	{
 		try 
 		{
   			// Serialise the definition to text so we can pass it on to AccessRightFactory
  			Document dom = definition;
  			DOMSource domSource = new DOMSource(dom.getFirstChild());
  			StringWriter writer = new StringWriter();
  			StreamResult result = new StreamResult(writer);
  			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			String aci = writer.toString();
			// The XML rendered by getDefinition carries no roles, so every role of the rebuilt
			// right comes from the cache below.
			accessRight = AccessRightFactory.create(aci);
				
			if (roles != null)
			{
				Iterator iroles = roles.iterator();
		    	while (iroles.hasNext())
		    	{
		    		ITIMSystemRole itimrole = (ITIMSystemRole) iroles.next();
		    		SystemRole role = itimrole.systemRoleObject();
		    		String roledn = role.getDistinguishedName().toString();
		    		if (!accessRight.getRoles().contains(roledn))
		    		{
			    		accessRight.getRoles().add(roledn);
		    		}
		    	}
				
			}
		} catch (TransformerException e) {
			// If serialization fails, the error is only logged and the previous accessRight is
			// returned.
			logger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage()); 
		}
 		return accessRight;
 	}

    /**
     * logicalContext must be the OrganizationalContainer that holds this right, because it is cast
     * to that type.
     */
    public void update(Object logicalContext) throws SDOException {
    	try {
    		// a new ACI (made by createACI) has no stored roles to keep
    		if (accessRight != null)
    		{
    			// Roles must be cached before accessRightObject replaces accessRight; otherwise
    			// the existing roles of the right would be lost.
    			getRoles();
    		}
    		if (definition == null)
    		{
    			// When no new definition has been set, the current right is rendered so that
    			// accessRightObject has a DOM to serialize.
    			getDefinition();
    		}
    		AccessRight newACI = accessRightObject();
    		OrganizationalContainer org = (OrganizationalContainer) logicalContext;
    		
    		OrganizationalContainerEntity orgEntity = new OrganizationalContainerEntity(org);
    		DirectoryObject valueObj = orgEntity.getDirectoryObject(); 
    		
			Collection acl = valueObj.getAccessRights();
			// Every stored ACI is parsed and kept unless its name matches the new one. For
			// example, stored entries "A" and "B" with a new "B" give the list A followed by the
			// new B.
			Collection accessRightList = new Vector(acl.size());

			Iterator it = acl.iterator();
			while (it.hasNext()) {
				String xmlAci = (String) it.next();
				AccessRight aci = AccessRightFactory.create(xmlAci);

				// an existing ACI with the same name is replaced by the new one
				if (!aci.getName().equals(newACI.getName())) {
					accessRightList.add(aci);
				}
			}
    		// The new right is always appended at the end of the list.
    		accessRightList.add(newACI);
  			valueObj.setAccessRights(accessRightList);

			// The whole list is written back, replacing the container's previous access rights.
			orgEntity.update(valueObj);
    	} catch (ModelCommunicationException mce) {
			logger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
    		throw new SDOException(mce.getMessage(), mce);
    	} catch (ObjectNotFoundException onfe) {
			logger.exception(Level.DEBUG_MIN, this, "update", onfe, onfe.getMessage());
    		throw new SDOException(onfe.getMessage(), onfe);
    	}
    }
    
    /**
     * The checked ClassNotFoundException is turned into an Error, so the call can run inside the
     * static logger initializer.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
