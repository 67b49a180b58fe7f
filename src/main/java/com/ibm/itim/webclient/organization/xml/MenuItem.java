/*
 * Holds the settings of one menu entry and renders it as a menuItem XML fragment through toString.
 * The shorter constructors chain to the eleven-argument one and leave every value they do not take
 * as null. toString always writes the name, target, method and text children, with method fixed to
 * POST. It then adds each optional child only when its field is non-null, in a fixed order, and
 * all children sit between the opening and closing menuItem tags.
 */
package com.ibm.itim.webclient.organization.xml;

import com.ibm.itim.util.xml.Tag;

import java.util.Hashtable;

public class MenuItem
{

   /* Variables to hold 'MenuItem' attributes */
   private String   menuText;
   private String   name;

   /* Variables to hold 'submit' attributes */
   private String   target;

   /* `Optional' attributes of 'submit' */
   private String   destination;
   private String   context;
   private String   target_dn;
   private String   operation;
   private String   target_type;
   private String   path;
   private String   pathFinal;
   private String   quitURL;
   private Hashtable   params;

   /**
    * Every rendered item carries this method, so no constructor accepts one.
    */
   private static final String METHOD = "POST";

   public MenuItem(String name, String target, String menuText, 
	   String context, String target_dn)
   {
      // Leaves operation null, so toString writes no operation child for items built this way.
      this(name, target, menuText, context, target_dn, null);
   }

   public MenuItem(String name, String target, String menuText, 
	   String context, String target_dn, String operation)
   {
      // Passes null for the five trailing values, so target_type, path, finalPath, quitURL and
      // destination are all left out of the rendered fragment.
      this(name, target, menuText, context, target_dn, operation, 
	   null, null, null, null, null);
   }

   /**
    * The argument order differs from the field order: pathFinal comes before quitURL here, so
    * callers must pass them in this order.
    */
   public MenuItem(String name, String target, String menuText, 
	   String context, String target_dn, String operation, 
	   String target_type, String path, String pathFinal, 
	   String quitURL, String destination)
   {
      this.name        = name;
      this.target      = target;
      this.menuText    = menuText;
      this.context     = context;
      this.target_dn   = target_dn;
      this.operation   = operation;
      this.target_type = target_type;
      this.path        = path;
      this.quitURL     = quitURL;
      this.pathFinal   = pathFinal;
      this.destination = destination;
   }

   public String toString()
   {
     StringBuffer sb = new StringBuffer();

     Tag menuItem = new Tag("menuItem");
     sb.append(menuItem.open());
     
     Tag name = new Tag("name", this.name);
     sb.append(name.toString());
     
     Tag target = new Tag("target", this.target);
     sb.append(target.toString());

     Tag method = new Tag ("method", MenuItem.METHOD);
     sb.append(method.toString());

     Tag text = new Tag("text", this.menuText);
     sb.append(text.toString());

     if (this.context != null)
     {
        Tag context = new Tag("context", this.context);
        sb.append(context.toString());
     }

     if (this.target_dn != null)
     {
        Tag target_dn = new Tag("target_dn", this.target_dn);
        sb.append(target_dn.toString());
     }

     if (this.operation != null)
     {
        Tag operation = new Tag("operation", this.operation);
        sb.append(operation.toString());
     }

     if (this.target_type != null)
     {
        Tag target_type = new Tag("target_type", this.target_type);
        sb.append(target_type.toString());
     }

     if (this.path != null)
     {
        Tag path = new Tag("path", this.path);
        sb.append(path.toString());
     }

     if (this.pathFinal != null)
     {
        // The XML child is named finalPath even though the field is pathFinal; readers of the
        // fragment must expect that name.
        Tag finalPath = new Tag("finalPath", this.pathFinal);
        sb.append(finalPath.toString());
     }

     if (this.quitURL != null)
     {
        Tag quitURL = new Tag("quitURL", this.quitURL);
        sb.append(quitURL.toString());
     }

     if (this.destination != null)
     {
        Tag destination = new Tag("destination", this.destination);
        sb.append(destination.toString());
     }

     // Closing the menuItem tag last keeps every child inside the one menuItem element.
     sb.append(menuItem.close());

     return sb.toString();
   }

}
