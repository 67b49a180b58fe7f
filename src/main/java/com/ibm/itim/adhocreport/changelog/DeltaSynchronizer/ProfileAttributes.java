/*
 * Collects a profile's attributes, keying each by its lowercased name for case-insensitive lookup
 * and also placing it in a single-valued or multi-valued list by its flag.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A container for profile attributes
 * 
 * 
 */
class ProfileAttributes {
   private HashMap m_attributes;
   private ArrayList m_multiValued;
   private ArrayList m_singleValued;

   public void add(ProfileAttribute attr) {
      if (attr.isMultiValued())
         m_multiValued.add(attr);
      else
         m_singleValued.add(attr);
      // The key is lowercased, so lookups ignore case; a second attribute whose name differs only
      // in case replaces the map entry while both stay in the lists, so size() counts map entries.
      m_attributes.put(attr.getName().toLowerCase(), attr); // collection containing all attributes.
   }

   public ProfileAttributes() {
      m_attributes = new HashMap(10);
      m_multiValued = new ArrayList(5);
      m_singleValued = new ArrayList(5);
   }

   public boolean contains(String name) {
      return m_attributes.containsKey(name.toLowerCase());
   }

   public ProfileAttribute getByName(String name) {
      return (ProfileAttribute) m_attributes.get(name.toLowerCase());
   }

   public Collection getAll() {
      return m_attributes.values();
   }

   public int size() {
      return m_attributes.size();
   }

   /**
    * Returns the internal list itself, so callers see later adds and clear().
    */
   public List getSingleValuedAttributeList() {
      return m_singleValued;
   }

   public List getMultiValuedAttributeList() {
      return m_multiValued;
   }

   public Iterator iterator() {
      return m_attributes.values().iterator();
   }

   public void clear() {
      m_attributes.clear();
      m_multiValued.clear();
      m_singleValued.clear();
   }
}
