package com.ibm.itim.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a set of attribute values. It is a wrapper around a HashMap to store a set of
 * AttributeValue objects. The items in the map are the set of values that can be read/modified for an
 * attribute.
 * @see         com.ibm.itim.common.AttributeValue
 * @see         com.ibm.itim.common.AttributeValueIterator
 */
   public class AttributeValues implements Serializable
{
   /**
    * Keys are attribute names lowercased by put(), so lookups through get() are case-insensitive.
    */
   private Map attributeValueMap = new HashMap();


   /**
    * Creates an empty AttributeValues.
    */
   public AttributeValues()
   {
   }


   /**
    * Creates a copy of another AttributeValues. The AttributeValue objects themselves are shared.
    * @param   attributeValues     the population of values for this new instance
    */
   public AttributeValues(AttributeValues attributeValues)
   {
      // A new map is built, so adding or removing names here leaves the source unchanged, but both
      // share the same AttributeValue objects.
      attributeValueMap = new HashMap(attributeValues.getMap());
   }
   
   
   /**
    * Creates an AttributeValues with the given value population
    * @param   attributeValues     the population of values for this new instance
    */
   public AttributeValues(Map attributeValues)
   {
      // The given map is copied as is, so its keys are not lowercased and get() finds only keys
      // that are already lowercase.
      attributeValueMap = new HashMap(attributeValues);
   }


   /**
    * Creates an AttributeValues from a collection of AttributeValue's
    * @param attributeValueCollection the collection of AttributeValue's which 
    * this AttributeValues should represent.
    */
   public AttributeValues(Collection attributeValueCollection)
   {
      // A null collection yields an empty instance rather than an exception.
      if (attributeValueCollection == null)
         return;
      
      for (Iterator it = attributeValueCollection.iterator(); it.hasNext();)
      {
         AttributeValue attributeValue = (AttributeValue) it.next();
         // A later value whose name differs only in case replaces an earlier one, since both map
         // to the same lowercased key.
         put(attributeValue);
      }
   }

   /**
    * Put all of the AttributeValue objects from the specified AttributeValues into the
    * AttributeValues object.
    * @param attributeValues the values to add
    */
   public void combine(final AttributeValues attributeValues)
   {
      // Values from the argument overwrite any same-named values already held here.
      for (AttributeValueIterator iterator = attributeValues.iterator(); iterator.hasNext();)
         put(iterator.next());
   }

   /**
    * Adds an attribute value to the set, keyed by its lowercased name.
    * @param attributeValue   the new attribute value being added
    */
   public void put(AttributeValue attributeValue)
   {
      // Null values are ignored, so the map never holds a null value.
      if (attributeValue == null)
         return;

      // The name must be non-null or toLowerCase throws; for example "ErName" and "ername" land on
      // one key.
      attributeValueMap.put(attributeValue.getName().toLowerCase(), attributeValue);
   }


   /**
    * Returns the AttributeValue object for a name, looked up in lowercase.
    * @param name             the attribute name for the value to be returned
    * @return                 the AttributeValue object
    */
   public AttributeValue get(String name)
   {
      if (name == null)
         return null;

      return (AttributeValue)attributeValueMap.get(name.toLowerCase());
   }


   /**
    * Gets an iterator for the set of populated attribute names and values.
    * @return                 the iterator of the underlying map
    */
   public AttributeValueIterator iterator()
   {
      return new AttributeValueIterator(attributeValueMap);
   }


   /**
    * Determines if an attribute with the given name is in the values.
    * @param name             the attribute name to check for
    * @return                 true if is in the set, otherwise false
    */
   public boolean containsKey(String name)
   {
      // Like get(), the name is also looked up lowercased, so "ErName" is found whenever
      // get("ErName") finds it.
      return attributeValueMap.containsKey(name)
         || (name != null && attributeValueMap.containsKey(name.toLowerCase()));
   }


   /**
    * Removes the attribute from the set of values.
    * @param name             the attribute to be removed
    */
   public void remove(String name)
   {
      // Both the exact key and the lowercased key are removed, so a mixed-case name removes the
      // entry stored by put().
      attributeValueMap.remove(name);
      if (name != null)
         attributeValueMap.remove(name.toLowerCase());
   }


   /**
    * Gets the internal list of attribute values that are of type AttributeValue as a collection
    * Because the underlying structure is a Map and not a List return a copy of the values as a list
    * @return      A list of all the attribute values
    */
   public Collection values()
   {
      // A new list is returned, so changing it does not change this set.
      return new ArrayList(attributeValueMap.values());
   }


   /**
    * Returns the underlying java map of attribute values.
    * @return                 the map of attributes and values
    */
   public Map getMap()
   {
      // This is the live map; changes to it bypass the lowercasing that put() applies.
      return attributeValueMap;
   }


   /**
    * Determines if the same values exist within another AttributeValues.
    * Null/empty entries that exist in one but not the other are ignored.
    * @param attributeValues  an AttributeValues instance to be compared
    * @return                 whether this instance has the same identical content as
    *                         <code>attributeValues</code>.
    */
   public boolean equals(Object attributeValues)
   {
      // The null test is covered by instanceof, which is false for null.
      if (attributeValues == null || !(attributeValues instanceof AttributeValues))
         return false;

      //test for all values in this.values are equal to other.values
      Set keys = attributeValueMap.keySet();
      for (Iterator it = keys.iterator(); it.hasNext();)
      {
         String name = (String) it.next();
         AttributeValue thisAttribute = get(name);
         AttributeValue compareToAttribute = ((AttributeValues) attributeValues).get(name);
         // An empty value that is absent on the other side counts as equal, so {a:""} equals {}.
         if (compareToAttribute == null && thisAttribute.isValueEmpty())
            continue;
         if (compareToAttribute == null)
            return false;
         else if (!thisAttribute.equals(compareToAttribute))
         {
            return false;
         }
      }
      //test for other all values in other are equal to this.values
      for (AttributeValueIterator itCompare = ((AttributeValues) attributeValues)
            .iterator(); itCompare.hasNext();)
      {
         AttributeValue compareAttribute = itCompare.next();
         String name = compareAttribute.getName();
         AttributeValue thisAttribute = get(name);
         // This pass catches names that exist only in the other set, which the first pass cannot
         // see.
         if (thisAttribute == null && compareAttribute.isValueEmpty())
            continue;
         if (thisAttribute == null)
            return false;
         else
            if (!thisAttribute.equals(compareAttribute))
            {
               return false;
            }
      }
      return true;
   }


   /**
    * Describes the differences between this and another AttributeValues.
    * Null/empty entries that exist in one but not the other are ignored.
    * @param attributeValues  an AttributeValues instance to be compared
    * @return  differnce between two objects
    */
   public StringBuffer getDifferences(Object attributeValues)
   {
      StringBuffer buf = new StringBuffer(250);
      // With a null argument the message builder calls getClass() on null, which throws.
      if (attributeValues == null || !(attributeValues instanceof AttributeValues))
         return buf.append("[compare class not AttributeValues: ").append(attributeValues.getClass().getName()).append("]\n");

      //test for all values in this.values are equal to other.values
      Set keys = attributeValueMap.keySet();
      for (Iterator it = keys.iterator(); it.hasNext();)
      {
         String name = (String) it.next();
         AttributeValue thisAttribute = get(name);
         AttributeValue compareToAttribute = ((AttributeValues) attributeValues).get(name);
         // Output lines start with '-' for names only here, '#' for changed values shown as "<"
         // this and ">" other, and '+' for names only in the other set.
         if (compareToAttribute == null)
         {
            if (thisAttribute.isValueEmpty())
               continue;
            buf.append('-').append(name).append('\n');
         }
         else if (!thisAttribute.equals(compareToAttribute))
         {
            buf.append('#').append(name).append(":\n < ").append(thisAttribute.getValueString()).append('\n');
            buf.append(" > ").append(compareToAttribute.getValueString()).append('\n');
         }
      }
      //report values that exist only in other
      for (AttributeValueIterator itCompare = ((AttributeValues) attributeValues)
            .iterator(); itCompare.hasNext();)
      {
         AttributeValue compareAttribute = itCompare.next();
         String name = compareAttribute.getName();
         AttributeValue thisAttribute = get(name);
         if (thisAttribute == null)
         {
            if (compareAttribute.isValueEmpty())
               continue;
            buf.append('+').append(name).append('\n');
         }
      }
      return buf;
   }


   /**
    * a faux hash method for use in hashing attribute values, based on the values object's value
    * @return the int value of the sum of all the hashed values of the attributeValue objects within this values object
    */
   public int hashCode()
   {
      // The values are summed, so the order does not matter and overflow wraps around.
      int value = 0;
      for (AttributeValueIterator iterator = iterator(); iterator.hasNext();)
         value += iterator.next().hashCode();

      return value;
   }


   /**
    * Indicates whether any attribute values have been stored.
    * @return whether the object contains any attributes
    */
   public boolean isEmpty()
   {
      return attributeValueMap.isEmpty();
   }


   /**
    * Gets a readable description for attribute values.
    * @return                 the readable form of the attribute values
    */
   public String toString()
   {
      Iterator it = attributeValueMap.values().iterator();
      StringBuffer buff = new StringBuffer();
      while (it.hasNext())
      {
         AttributeValue attributeValue = (AttributeValue)it.next();
         buff.append("\n" + attributeValue.toString());
      }
      String str = buff.toString();
      return str;
   }


   /**
    * Gets the size of the attribute value map.
    * @return                 the number of attributes in the map
    */
   public int size()
   {
      return attributeValueMap.size();
   }


   /**
    * Gets a clone of this object.
    * @return                 the cloned object
    */
   public Object clone()
   {
      AttributeValues avs = new AttributeValues();
      // Each value is cloned, so unlike the copy constructor the clone shares no AttributeValue
      // objects.
      Map newAttributeValueMap = new HashMap(attributeValueMap.size());
      Iterator iter = attributeValueMap.keySet().iterator();
      while (iter.hasNext())
      {
         Object key = iter.next();
         Object value = ((AttributeValue)attributeValueMap.get(key)).clone();
         newAttributeValueMap.put(key, value);
         // This assignment sits inside the loop, so cloning an empty set keeps the fresh empty map
         // from the constructor.
         avs.attributeValueMap = newAttributeValueMap;
      }
      return avs;
   }


   /**
    * Removes all of the stored AttributeValue objects.
    */
   public void clear()
   {
      attributeValueMap.clear();
   }
}
