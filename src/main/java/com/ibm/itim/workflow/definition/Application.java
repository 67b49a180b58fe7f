/*
 * Describes an application by an ID, class and method names, a description and a tool name, and
 * maps these to and from the attributes of an APPLICATION element. The node constructor and
 * createElement read and write the same five attributes, so a parsed object written back keeps its
 * values. isSystemApplication picks out system applications by that tool name alone.
 */
package com.ibm.itim.workflow.definition;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class   Application
implements Serializable
{
   /**
    * Default serialization ID
    */
   private static final long serialVersionUID = 1584264165271648639L;
   // ****************** Parsing and Builder helpers ************
   public static final String IMPLEMENTATION =
      "APPLICATION"; //$NON-NLS-1$

   // special tool name
   static final String TOOLNAME_SYSTEM =
      "SYSTEM"; //$NON-NLS-1$

   /**
    * package constructor
    */
   Application( final String id, final String className, final String methodName, final String description,
      final String toolName )
   {
      this.id = id;
      this.className = className;
      this.methodName = methodName;
      this.description = description;
      this.toolName = toolName;
   }


   /**
    * Builds an application from its DOM node
    */
   Application( final Node node )
   {
      // A missing attribute leaves its field null, since getAttrString returns null for an absent
      // node.
      final NamedNodeMap attrs = node.getAttributes();
      id = DOMHelper.getAttrString( attrs.getNamedItem( "APPLICATIONID" ) ); //$NON-NLS-1$
      className = DOMHelper.getAttrString( attrs.getNamedItem( "CLASS_NAME" ) ); //$NON-NLS-1$
      methodName = DOMHelper.getAttrString( attrs.getNamedItem( "METHOD_NAME" ) ); //$NON-NLS-1$
      description = DOMHelper.getAttrString( attrs.getNamedItem( "DESCRIPTION" ) ); //$NON-NLS-1$
      toolName = DOMHelper.getAttrString( attrs.getNamedItem( "TOOLNAME" ) ); //$NON-NLS-1$
   }


   /**
    * Build DOM node for an application element
    */
   Element createElement( final Document doc )
   {
      final Element impl = doc.createElement( IMPLEMENTATION );

      // Null fields produce no attribute, so they come back as null when this element is parsed
      // again.
      DOMHelper.setAttrString( impl, "APPLICATIONID", id ); //$NON-NLS-1$
      DOMHelper.setAttrString( impl, "CLASS_NAME", className ); //$NON-NLS-1$
      DOMHelper.setAttrString( impl, "METHOD_NAME", methodName ); //$NON-NLS-1$
      DOMHelper.setAttrString( impl, "DESCRIPTION", description ); //$NON-NLS-1$
      DOMHelper.setAttrString( impl, "TOOLNAME", toolName ); //$NON-NLS-1$
      return impl;
   }


   /**
    * return true if this application is a system app.
    */
   boolean isSystemApplication()
   {
      // The match ignores case, so a tool name of "system" also counts, and a null tool name gives
      // false.
      return ( toolName != null ) && toolName.equalsIgnoreCase( TOOLNAME_SYSTEM );
   }


   // public interface -

   /**
    * Individual get/set accessors for the application definition
    */
   public String getID()
   {
      return id;
   }


   /**
    * Protected, unlike the other setters, so only subclasses and classes in this package can
    * change the ID.
    */
   protected void setID( final String id )
   {
      this.id = id;
   }


   public String getClassName()
   {
      return className;
   }


   public void setClassName( final String className )
   {
      this.className = className;
   }


   public String getMethodName()
   {
      return methodName;
   }


   public void setMethodName( final String methodName )
   {
      this.methodName = methodName;
   }


   public String getDescription()
   {
      return description;
   }


   public void setDescription( final String description )
   {
      this.description = description;
   }


   public String getToolName()
   {
      return toolName;
   }


   public void setToolName( final String toolName )
   {
      this.toolName = toolName;
   }


   // internal data
   private String id;
   private String className;
   private String methodName;
   private String description;
   private String toolName;
}
