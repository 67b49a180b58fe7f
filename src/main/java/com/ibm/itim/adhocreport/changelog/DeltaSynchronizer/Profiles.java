/*
 * Holds profiles in insertion order and indexes each by its name and by its custom class, so
 * either key gives a direct lookup. add writes all three structures and clear empties them
 * together. A later profile with the same name or class replaces the earlier map entry, but both
 * stay in the list that size, getIterator and toArray use.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A container for profiles.
 * 
 * 
 */
class Profiles {
   private Map m_profilesByClass;
   private Map m_profilesByName;
   private ArrayList m_profiles;

   public Profiles() {
      m_profilesByClass = new HashMap();
      m_profilesByName = new HashMap();
      m_profiles = new ArrayList();
   }

   public Profile getByName(String name) {
      return (Profile) m_profilesByName.get(name);
   }

   public Profile getByClass(String customClass) {
      return (Profile) m_profilesByClass.get(customClass);
   }

   /**
    * Tries each class in the collection's iteration order and returns the profile of the first one
    * that has an entry; returns null when none match or the collection is empty.
    */
   public Profile getByClass(Collection customClasses) {
      Object pObj;
      for (Iterator itr = customClasses.iterator(); itr.hasNext();) {
         pObj = m_profilesByClass.get(itr.next());
         if (pObj != null) { return (Profile) pObj; }
      }
      return null;
   }

   /**
    * Builds a new list on each call from the by-name map, so order follows the map; a profile
    * whose getCategory returns null throws NullPointerException.
    */
   public Collection getProfilesOfCategory(String categoryName) {
      ArrayList pList = new ArrayList();
      Profile p;
      for (Iterator itr = m_profilesByName.values().iterator(); itr.hasNext();) {
         p = (Profile) itr.next();
         if (p.getCategory().equals(categoryName))
            pList.add(p);
      }
      return pList;
   }

   public boolean containsProfileOf(String customClass) {
      return m_profilesByClass.containsKey(customClass);
   }

   public boolean contains(String name) {
      return m_profilesByName.containsKey(name);
   }

   public void add(Profile p) {
      m_profilesByName.put(p.getName(), p);
      m_profilesByClass.put(p.getCustomClass(), p);
      m_profiles.add(p);
   }

   public Iterator getIterator() {
      return m_profiles.iterator();
   }

   public void clear() {
      m_profilesByName.clear();
      m_profilesByClass.clear();
      m_profiles.clear();
   }

   public int size() {
      return m_profiles.size();
   }

   public Profile[] toArray() {
      Profile[] pArr = new Profile[m_profiles.size()];
      pArr = (Profile[]) m_profiles.toArray(pArr);
      return pArr;
   }

   public Object[] toArray(Object[] pArr) {
      return m_profiles.toArray(pArr);
   }
}
