package com.ibm.itim.dataservices.model;

import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @description This DefaultHandler is used to construct AccessRight objects from an XML
 *              representation.
 */
class AccessRightContentHandler extends DefaultHandler
{
	/**
	 * Holds the objects under construction, innermost element on top. An AccessRight sits at the
	 * bottom, then a Permission, then an AttributeRight, and end tags pop and re-push them in that
	 * order.
	 */
	Stack objectStack = new Stack();

	String status = "empty";

	long startTime = 0L; // time value: start time.

	/**
	 * When non-null, the first AccessRight element fills this object instead of creating a new
	 * one.
	 */
	AccessRight theAccessRight = null; // This is the AccessRight if one already exists.
                                   // In other words if we are updating and existing 
                                   // AccessRight or a created one not yet persisted then
                                   // this is it.

	AccessRight accessRight = null;

	/**
	 * Names of open elements, pushed on start and popped on end, so endElement can reject a close
	 * tag that does not match the innermost open one.
	 */
	private Stack elementNameStack = new Stack();

	/**
	 * Text content waiting for its end tag. Each text-bearing end handler pops it, and each start
	 * tag discards any text left over from an element that never pops it.
	 */
	private Stack pcDataStack = new Stack();

/**
 * @description Constructor sets 'theAccessRight' attribute to the AccessRight object 
 *              passed in or null if there is not one..
 * 
 * @parm AccessRight aRight - The AccessRight passed if there is one to be updated or null if
 *       none.
 */
	AccessRightContentHandler(AccessRight aRight)
	{
		theAccessRight = aRight;
	}

	/**
	 * Override to move from state to state and populate AccessRight objects and modify following state.
	 * 
	 * @description Override to move from state to state and populate AccessRight objects and
	 *              modify following states.
	 * @param FINAL
	 *            String namespaceURI - the URI of the type within the name space.
	 * @param FINAL
	 *            String elementName - the name of the element type within the namespace.
	 * @param FINAL
	 *            String qName - a qualified name.
	 * @param FINAL
	 *            Attributes atts - a list of Attribute objects, if any, that are associated with
	 *            this element (start tagged).
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception, like
	 *                NumberFormatException.
	 */
	public void startElement(final String namespaceURI, final String elementName, final String qName,
			final Attributes atts) throws SAXException
	{
		elementNameStack.push(elementName);
		pcDataStack.clear();

      // The permission element must carry exactly one attribute, and it must be named action.
      if (elementName.equals("permission"))
      {
         String name;
         Permission permission = new Permission();
         int totalAttributes = atts.getLength();
         if (totalAttributes != 1)
         {
            throw new SAXException("Permission requires 1 attribute.");
         }
         name = atts.getLocalName(0);
         if (!name.equals("action"))
         {
            throw new SAXException("Permission requires action attribute.");
         }
         permission.setAction(atts.getValue(0));
         objectStack.push(permission);
      }
      
      // The attributeRight element must carry exactly one attribute, and it must be named ops.
      if (elementName.equals("attributeRight"))
      {
         String name;
         AttributeRight attributeRight;
         attributeRight = new AttributeRight();
         int totalAttributes = atts.getLength();
         if (totalAttributes != 1)
         {
            throw new SAXException("AttributeRight requires 1 attribute.");
         }
         name = atts.getLocalName(0);
         if (!name.equals("ops"))
         {
            throw new SAXException("AttributeRight requires ops attribute.");
         }
         attributeRight.setOperations(atts.getValue(0));
         objectStack.push(attributeRight);
      }
      
		if (elementName.equals("AccessRight"))
		{
			String name;

			// If we are not updating an existing one then create one.
			if (theAccessRight == null)
			{
				accessRight = new AccessRight();
			}
			else
			{
				accessRight = theAccessRight;
			}

			// Set the name and scope from the element's two attributes,
			// addressed by zero based index.
			int totalAttributes = atts.getLength();
			// Exactly two attributes are required, and each must be name or scope. A duplicate
			// name, such as two scope attributes, passes this count and the later value wins.
			if (totalAttributes != 2)
			{
				throw new SAXException("AccessRight requires 2 attributes.");
			}
			for (int i = 0; i < totalAttributes; i++)
			{
				name = atts.getLocalName(i);
				if (name.equals("name"))
				{
					accessRight.setName(atts.getValue(i));
				}
				else if (name.equals("scope"))
				{
					try
					{
						accessRight.setScope(new String(atts.getValue(i)));
					}
					catch (NumberFormatException nex)
					{
						throw new SAXException(nex.getMessage());
					}
				}
				else
				{
					throw new SAXException("AccessRight attribute name error.");
				}
			}
			// The AccessRight stays on the stack after its end tag, because no end handler pops it
			// for good.
			objectStack.push(accessRight);
		}
	}

	/**
	 * Override to move from state to state and populate AccessRight objects and modify following state.
	 * 
	 * @description Override to move from state to state and populate AccessRight objects and
	 *              modify following states.
	 * @param FINAL
	 *            String namespaceURI - the URI of the type within the name space.
	 * @param FINAL
	 *            String elementName - the name of the element type within the namespace.
	 * @param FINAL
	 *            String qName - a qualified name.
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception.
	 */
	public void endElement(final String namespaceURI, final String elementName, final String qName)
			throws SAXException
	{
		// An end tag with no matching start tag empties this stack, and pop then throws
		// EmptyStackException rather than SAXException.
		String currentElementName = (String)elementNameStack.pop();

		if (!currentElementName.equals(elementName))
		{
			throw new SAXException("Improper nesting encountered.");
		}

		if (elementName.equals("target"))
		{
         String errMsg = "Target empty.";
			try
			{
				// The message is reassigned before each pop, so the catch can tell an empty
				// element from a missing AccessRight.
				String target = (String)pcDataStack.pop();
            errMsg = "No associated accessRight.";
				AccessRight accessRight = (AccessRight)objectStack.pop();
				// Only the first target is kept. A target already set, for example by an earlier
				// objectclass element, is not overwritten.
				if (accessRight.getTarget() == null) accessRight.setTarget(target);
				objectStack.push(accessRight);
			}
			catch (EmptyStackException ese)
			{
				// an empty target or a missing AccessRight is ignored
			}
		}

		if (elementName.equals("objectclass"))
      {
         String errMsg = "ObjectClass empty.";
         try
         {   
            String objectClass = (String)pcDataStack.pop();
            errMsg = "No associated accessRight.";
            AccessRight accessRight = (AccessRight)objectStack.pop();
            // Unlike target, objectclass always overwrites any target already set.
            accessRight.setTarget(objectClass);
            objectStack.push(accessRight);
         }
         catch (EmptyStackException ese)
         {
            throw new SAXException(errMsg);
         }
      }
     
      if (elementName.equals("filter"))
      {
         String errMsg = "Filter empty.";
         try
         {   
            String filter = (String)pcDataStack.pop();
            errMsg = "No associated accessRight.";
            AccessRight accessRight = (AccessRight)objectStack.pop();
            accessRight.setFilter(filter);
            objectStack.push(accessRight);
         }
         catch (EmptyStackException ese)
         {   
            throw new SAXException(errMsg);
         }
      }
      
		if (elementName.equals("systemRole"))
		{
			String errMsg = "Empty systemRole element.";
			try
			{
				String systemRoleName = (String)pcDataStack.pop();
				errMsg = "No associated AccessRight.";
				AccessRight accessRight = (AccessRight)objectStack.pop();
				accessRight.getRoles().add(systemRoleName);
				objectStack.push(accessRight);
			}
			catch (EmptyStackException ese)
			{
				throw new SAXException(errMsg);
			}
		}

		if (elementName.equals("relationship"))
		{
			try
			{
				String relationship = (String)pcDataStack.pop();
				AccessRight accessRight = (AccessRight)objectStack.pop();
            // The relationship text "domainAdmin" is stored under the principal "administrator",
            // the same mapping the domainAdmin element uses.
            if (relationship.equals("domainAdmin"))
            {
               accessRight.getPrincipals().add("administrator");               
            }
            else
            {
               accessRight.getPrincipals().add(relationship);
            }
				objectStack.push(accessRight);
			}
			catch (EmptyStackException ese)
			{
				throw new SAXException("No associated Relationship.");
			}
		}

		if (elementName.equals("self"))
		{
			try
			{
				AccessRight accessRight = (AccessRight)objectStack.pop();
				accessRight.getPrincipals().add(elementName);
				objectStack.push(accessRight);
			}
			catch (EmptyStackException ese)
			{
				throw new SAXException("No associated AccessRight.");
			}
		}

		if (elementName.equals("supervisor"))
		{
			try
			{
				AccessRight accessRight = (AccessRight)objectStack.pop();
				accessRight.getPrincipals().add(elementName);
				objectStack.push(accessRight);
			}
			catch (EmptyStackException ese)
			{
				throw new SAXException("No associated AccessRight.");
			}
		}

      if (elementName.equals("domainAdmin"))
      {
         try
         {
            AccessRight accessRight = (AccessRight)objectStack.pop();
            // Any literal "domainAdmin" principal is replaced by "administrator".
            if (accessRight.getPrincipals().contains("domainAdmin"))
            {
               accessRight.getPrincipals().remove("domainAdmin");
            }
            accessRight.getPrincipals().add("administrator");
            objectStack.push(accessRight);
         }
         catch (EmptyStackException ese)
         {
            throw new SAXException("No associated AccessRight.");
         }
      }

		if (elementName.equals("administrator"))
		{
			try
			{
				AccessRight accessRight = (AccessRight)objectStack.pop();
				accessRight.getPrincipals().add(elementName);
				objectStack.push(accessRight);
			}
			catch (EmptyStackException ese)
			{
				throw new SAXException("No associated AccessRight.");
			}
		}
      
      if (elementName.equals("permission"))
      {
         try
         {
            // Pop order matters: the Permission is on top of the AccessRight it belongs to. A
            // wrong object type here throws ClassCastException, not SAXException.
            Permission permission = (Permission)objectStack.pop();
            AccessRight accessRight = (AccessRight)objectStack.pop();
            accessRight.getPermissions().add(permission);
            objectStack.push(accessRight);
         }
         catch (EmptyStackException ese)
         {
            throw new SAXException("No associated Permission or AccessRight.");
         }
      }

      if (elementName.equals("attributeRight"))
      {
         try
         {
            // The AttributeRight is on top and its Permission sits beneath it. The Permission is
            // pushed back so it can take further children.
            AttributeRight attributeRight = (AttributeRight)objectStack.pop();
            Permission permission = (Permission)objectStack.pop();
            permission.getAttributeRights().add(attributeRight);
            objectStack.push(permission);
         }
         catch (EmptyStackException ese)
         {
            throw new SAXException("No associated AttributeRight or Permission.");
         }
      }
      
      if (elementName.equals("attribute"))
      {
         String errMsg = "Empty attribute element.";
         try
         {
            String attributeName = (String)pcDataStack.pop();
            errMsg = "No associated attributeRight.";
            AttributeRight attributeRight = (AttributeRight)objectStack.pop();
            attributeRight.getAttributes().add(attributeName);
            objectStack.push(attributeRight);
         }
         catch (EmptyStackException ese)
         {
            throw new SAXException(errMsg);
         }
      }

      if (elementName.equals("classRight"))
      {
         String errMsg = "Empty classRight element.";
         try
         {
            String classRightName = (String)pcDataStack.pop();
            errMsg = "No associated Permission.";
            Permission permission = (Permission)objectStack.pop();
            permission.getClassRights().add(classRightName);
            objectStack.push(permission);
         }
         catch (EmptyStackException ese)
         {
            throw new SAXException(errMsg);
         }
      }
      
      if (elementName.equals("all"))
      {
         try
         {
            AttributeRight attributeRight = (AttributeRight)objectStack.pop();
            attributeRight.setForAllAttributes(true);
            objectStack.push(attributeRight);
         }
         catch (EmptyStackException ese)
         {
            // possibly an <all> element with no associated 
            // AttributeRight
            throw new SAXException("No associated AttributeRight.");
         }         
      }

		// Need to set this to null for processing more than one
		// AccessRight in the same InputSource object.
		if (elementName.equals("AccessRight"))
		{
			theAccessRight = null;
		}
	}

	/**
	 * Override to remember character data. Receive notification of character data inside an
	 * element.
	 * 
	 * @description Override to remember character data. Receive notification of character data
	 *              inside an element.
	 * @param FINAL
	 *            char [] charValue - this character array may contain many characters and we only
	 *            use those at the index passed and of the length indicated.
	 * @param FINAL
	 *            int start - an index into charValue containing the first useful character.
	 * @param FINAL
	 *            int length - the total number of useful characters in charValues.
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void characters(final char[] charValue, final int start, final int length)
			throws SAXException
	{
		// Builds a String from the whole buffer and takes only the slice from start to start +
		// length, since the parser may pass a shared buffer that holds other characters.
		final String newValue = new String(charValue);
		StringBuffer oldValue = new StringBuffer();

		// Check to see if there is already a value on the stack.
		// It is possible that there may be multiple calls to characters
		// for a single call to startElement characters.
		if (!pcDataStack.empty())
		{
			oldValue.append(pcDataStack.pop());
		}
		oldValue.append(newValue.substring(start, start + length));
		pcDataStack.push(oldValue.toString());
	}

	/**
	 * Receive notification of the end of a document.
	 * 
	 * @description Receive notification of the end of a document.
	 * @param NONE
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void endDocument() throws SAXException
	{
		// status moves from "empty" to "filling" at startDocument and to "full" here.
		status = "full";
	}

	/**
	 * @description Receive notification of ignorable whitespace in element content.
	 * @param FINAL
	 *            char[] charValue - this character array may contain many characters and we only
	 *            use those at the index passed and of the length indicated.
	 * @param FINAL
	 *            int start - an index into charValue containing the first useful character.
	 * @param FINAL
	 *            int length - the total number of useful characters in charValues.
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void ignorableWhitespace(final char[] charValue, final int start, final int length)
			throws SAXException
	{
	}

	/**
	 * @description Receive notification of a processing instruction.
	 * @param FINAL
	 *            String target - the processing instruction target.
	 * @param FINAL
	 *            String data - the processing instruction data, or null if none is supplied.
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void processingInstruction(final String target, final String data) throws SAXException
	{
	}

	/**
	 * @description Receive an object for locating the origin of SAX document events.
	 * @param FINAL
	 *            Locator locator - an object that can return the location of any SAX document
	 *            event.
	 * @return void
	 * @exception NONE
	 */
	public void setDocumentLocator(final Locator locator)
	{
	}

	/**
	 * @description Receive notification of the beginning of a document.
	 * @param NONE
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void startDocument() throws SAXException
	{
		status = "filling";
		startTime = System.currentTimeMillis();
	}

	/**
	 * @description Handle namespaces.
	 * @param final
	 *            String prefix - the namespace prefix being declared.
	 * @param final
	 *            String uri - the namespace URI the prefix is mapped to.
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void startPrefixMapping(final String prefix, final String uri) throws SAXException
	{
	}

	/**
	 * @description Handle namespaces.
	 * @param final
	 *            String prefix - the namespace prefix being declared.
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void endPrefixMapping(final String prefix) throws SAXException
	{
	}

	/**
	 * @description Receive notification of a skipped entity. the Parser will invoke this method
	 *              once for each entity skipped.
	 * @param final
	 *            String name - the name of the skipped entity. If it is a parameter entity, the
	 *            name will begin with '%', and if it is the external DTD subset, it will be the
	 *            string "[dtd]".
	 * @return void
	 * @exception SAXException -
	 *                Any SAX exception, possibly wrapping another exception.
	 */
	public void skippedEntity(final String name) throws SAXException
	{
	}
}
