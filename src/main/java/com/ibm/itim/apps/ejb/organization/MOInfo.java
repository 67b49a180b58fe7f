package com.ibm.itim.apps.ejb.organization;

import java.io.Serializable;

/**
 * A little class that encapuslates a managed object's name, DN and category.
 */
public class MOInfo implements Serializable
{
   /**
    * A plain value holder with no validation, so any field may be null.
    */
   private String name;
   private String dn;
   private String category;
   
   /**
    * Constructor of the class
    * @param dn Object dn
    * @param name Object name
    * @param cat Category of the object
    */
   public MOInfo(String dn, String name, String cat){
      this.name = name;
      this.dn = dn;
      this.category = cat;
   }
   
   /**
    * @return Returns the name of the object.
    */
   public String getName(){
      return name;
   }
   
   /**
    * @return Returns the dn of the object.
    */
   public String getDN(){
      return dn;
   }
   
   /**
    * @return Returns the category of the object.
    */
   public String getCategory(){
      return category;
   }
}
