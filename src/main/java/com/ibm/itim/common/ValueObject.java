package com.ibm.itim.common;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Defines a clonable value object.
 */
public class ValueObject implements Cloneable, Serializable
{
   /**
    * Gets a readable description of this ValueObject including parameters and values.
    * @return                 string representation of this ValueObject.
    */
   public String toString()
   {
      Hashtable h = new Hashtable();
      Class cls = getClass();
      // Only fields declared on the runtime class are listed; inherited fields are not walked
      // here, unlike equals() and hashCode().
      Field[] f = cls.getDeclaredFields();
      if (f != null)
      {
         try
         {
            // Access checks are lifted so private fields can be read; a failure ends the listing
            // early and the fields read so far are kept.
            AccessibleObject.setAccessible(f, true);
            for (int i = 0; i < f.length; i++)
            {
               Object value = f[i].get(this);
               if(value!=null)
                  h.put(f[i].getName(), f[i].get(this));
            }
         }
         catch (java.lang.SecurityException e)
         {
         }
         catch (IllegalAccessException ie)
         {
         }
      }
      // Every class has a superclass, so this always holds; super.toString() here runs Object's
      // version.
      if (cls.getSuperclass() != null)
         h.put("super", super.toString());
        

      return new StringBuffer().append(cls.getName()).append(h).toString();
   }


   /**
    * Determines if one ValueObject is equivalent to another, field by field.
    * @param obj              the object thought to be a ValueObject to compare to
    * @return                 true if these ValueObjects are equal (contents and values)
    */
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      Class cls = getClass();
      // The exact runtime class must match, so a subclass never equals its parent, even with the
      // same fields.
      if (cls != obj.getClass())
         return false;
      boolean isEqual = true;
      
      try
      {
         // Fields are compared from the runtime class up through each superclass to Object.
         for (; cls != null; cls = cls.getSuperclass())
         {
            Field f[] = cls.getDeclaredFields();
            if (f != null)
            {
               AccessibleObject.setAccessible(f, true);
               for (int i = 0; i < f.length; i++)
               {
                  Object objFieldValue = f[i].get(obj);
                  Object fieldValue = f[i].get(this);
                  
                  // match if both null or equal otherwise not equal
                  if (!((objFieldValue == null && fieldValue == null) || 
                        (objFieldValue != null && fieldValue != null && objFieldValue.equals(fieldValue))))
                  {
                     isEqual = false;
                     // The break leaves only the current class; superclasses are still compared,
                     // although the result stays false.
                     break;
                  }
               }
            }
         }
      }
      catch (SecurityException e)
      {
         // Any failure to read a field makes the objects unequal.
         isEqual = false;
      }      
      catch (IllegalAccessException e)
      {
         isEqual = false;
      }
      return isEqual;
   }


   /**
    * Gets a hashcode for the ValueObject based on its contents.
    * @return                 the hash code value for this ValueObject
    */
   public int hashCode()
   {
      // The String equivalent of the field values
      StringBuffer str = new StringBuffer("");

      Class cls = getClass();
      try
      {
         for (; cls != null; cls = cls.getSuperclass())
         {
            Field f[] = cls.getDeclaredFields();
            if (f != null)
            {
               AccessibleObject.setAccessible(f, true);
               for (int i = 0; i < f.length; i++)
               {
                  Object fieldValue = f[i].get(this);
                  // Each field is written as its text or "null" followed by ':', so a field
                  // holding "a" hashes differently from one holding null.
                  if (fieldValue == null)
                     str.append("null");
                  else
                     str.append(fieldValue.toString());
                  str.append(":");
               }
            }
         }
      }
      catch (IllegalAccessException e)
      {
      }
      // The hash depends on each field's toString(), so equal fields must give equal strings for
      // the hash to agree with equals().
      return str.toString().hashCode();
   }

   /**
    * Creates a copy of this ValueObject.
    * @return                 clone of this ValueObject
    */
   public Object clone()
   {
      try
      {
         // This is a shallow copy: the fields of the clone refer to the same objects as the
         // original.
         return super.clone();
      }
      catch (Exception e)
      {
         // Any failure to clone returns null instead of throwing.
         return null;
      }
   }
}
