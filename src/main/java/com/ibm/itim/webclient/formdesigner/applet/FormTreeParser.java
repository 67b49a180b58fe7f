/*
 * Parses the XML documents returned by the applet into static lookup tables that the form tree and
 * the editor read. The tables hold the category list and labels, the class and profile names per
 * category, the attribute names and search attribute per profile, the type information per
 * attribute, and the constraints per profile and attribute. Every table is static, so all callers
 * share them and destroy leaves them intact, and most parses add or replace entries by key without
 * clearing the rest. parseClasses also fetches and parses each class's attributes as it goes.
 * Label lookups go through MessageLibrary and are inverted so that the display label becomes the
 * key.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.Constraint;
import com.ibm.itim.webclient.applet.I18NHashTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormTreeParser
{
  private static FormTreeParser instance = null;

  /**
   * Classpath folder from which getProperties loads CustomForms.properties.
   */
  public static final String PROPERTY_FOLDER    = "/com/ibm/itim/webclient/formdesigner/applet/";
  /**
   * Prepended to each category name to form its label key; retrieveCategoryNames strips everything
   * up to the first dot again.
   */
  public static final String CATEGORY_PREFIX    = "ObjectProfileCategory.";
  /**
   * Categories whose short name equals either of these, ignoring case, are left out of
   * shortCategoryLabels.
   */
  public static final String ROLE               = "Role";
  public static final String SYSTEM_ROLE        = "SystemRole";
  private static final String CUSTOM_FORMS      = "CustomForms";
  private static final String FORMDESIGNER      = "FormDesigner";

  private static HashMap optionMap       = new HashMap();
  /**
   * Keyed by "profile.attribute", for example "Person.cn", and holds an entry only when at least
   * one constraint was kept.
   */
  private static HashMap constraintMap   = new HashMap();
  /**
   * Keyed by attribute name alone, so an attribute with the same name in another profile
   * overwrites the earlier entry.
   */
  private static HashMap dataTypeMap     = new HashMap();
  private static HashMap uiMap           = new HashMap();
  private static Properties properties   = null;
  private static Document formTreeDoc    = null;
  /**
   * Category mapped to a Vector of class names; profileMap maps the same category to its profile
   * names in the same order.
   */
  private static HashMap formTreeMap     = new HashMap();
  private static HashMap profileMap      = new HashMap();  

  /**
   * Profile mapped to its attribute names in document order; searchAttrMap maps a profile to its
   * optional search attribute.
   */
  private static Hashtable attributeMap = new Hashtable();
  private static Hashtable searchAttrMap = new Hashtable();
  /**
   * Display label mapped to short category name; shortCategoryLabels holds the same pairs minus
   * Role and SystemRole.
   */
  private static Hashtable categoryLabels = new Hashtable();
  private static Hashtable shortCategoryLabels = new Hashtable();
  private static Hashtable profileLabels = new Hashtable();

  /**
   * Full label keys of the last parsed categories, for example "ObjectProfileCategory.Person". It
   * is replaced on each parseCategories call.
   */
  private static ArrayList categoryList = new ArrayList();

  //-------------------------------------------------------------------------------------------------------

  private FormTreeParser()
  {
  }
  
  //-------------------------------------------------------------------------------------------------------

  public static FormTreeParser getInstance()
  {
    if( instance == null )
      instance = new FormTreeParser();
    return instance;
  }

  //-------------------------------------------------------------------------------------------------------

  public static Document getFormTreeDoc()
  {
    return formTreeDoc;
  }

  //-------------------------------------------------------------------------------------------------------

  public void parseCategories( Document document )
  {
    // Only top-level "categories" elements and their "category" children are read, ignoring case.
    // A category element without a name attribute causes a NullPointerException.
    categoryList = new ArrayList();
    NodeList nodes = document.getChildNodes();
    for ( int i = 0; i < nodes.getLength(); i++ )
    {
      if ( nodes.item(i).getNodeName().equalsIgnoreCase( "categories" ) )
      {                                                               
        NodeList nodes1 = nodes.item(i).getChildNodes();
        for ( int j = 0; j < nodes1.getLength(); j++ )
        {                                                             
          if ( "category".equalsIgnoreCase( nodes1.item(j).getNodeName() ) )
          {                                                           
  	        NamedNodeMap categoryAttributes = nodes1.item(j).getAttributes();
  	        Node categoryNode = categoryAttributes.getNamedItem( "name" );
            String category = categoryNode.getNodeValue();
            categoryList.add( CATEGORY_PREFIX + category );
  	      }
        }
      }
    }
    // Resolves the display labels for the list just built, replacing both category label tables.
    retrieveCategoryNames();
  }

  //-------------------------------------------------------------------------------------------------------

  public void parseClasses( Document document )
  {
    // The two vectors are created once per call, so if one document has several customClasses
    // elements, they all add to the same pair and every category named points at it.
    Vector classes = new Vector();
    Vector profiles = new Vector();

    NodeList nodes = document.getChildNodes();
    for ( int i = 0; i < nodes.getLength(); i++ )
    {
      Node customClassesNode = nodes.item(i);
      if ( customClassesNode.getNodeName().equalsIgnoreCase( "customClasses" ) )
      {
        NamedNodeMap classesAttributes = customClassesNode.getAttributes();
        if ( classesAttributes != null )
        {
          // The category attribute is required, and so are the name and profile attributes of each
          // class; a missing one causes a NullPointerException.
          Node categoryNode = classesAttributes.getNamedItem( "category" );
          String category = categoryNode.getNodeValue();
          NodeList nodes1 = customClassesNode.getChildNodes();
          for ( int j = 0; j < nodes1.getLength(); j++ )
          {
            if ( nodes1.item(j).getNodeName().equalsIgnoreCase( "class" ) )
            {
              NamedNodeMap classAttributes = nodes1.item(j).getAttributes();
              Node classNode = classAttributes.getNamedItem( "name" );
              String className = classNode.getNodeValue();
              classes.add(className);

              Node profileNode = classAttributes.getNamedItem( "profile" );
              String profileName = profileNode.getNodeValue();
              profiles.add(profileName);

              // load the attributes for this class
              loadAttributes( profileName );

              Node searchAttrNode = classAttributes.getNamedItem( "searchAttribute" );
              // When searchAttribute is absent, any entry stored earlier for this profile stays in
              // place.
              if( searchAttrNode != null )
              {
                String searchAttribute = searchAttrNode.getNodeValue();
                searchAttrMap.put( profileName, searchAttribute );
              }
            }         
          }
          // Replaces any vectors stored earlier for this category.
          profileMap.put( category, profiles );
          formTreeMap.put( category, classes );
        }
      }
    }
  }

  //---------------------------------------------------------------------------------------------------

  public void loadAttributes( String profile )
  {
    // A null attributes document is skipped without any message.
    Document attributesDoc = FormDesignerPanel.getInstance().getParentApplet().getAttributes( profile );
    if ( attributesDoc != null )
    {
      parseAttributes( attributesDoc );
    }
  }

  //---------------------------------------------------------------------------------------------------
  
  public void parseAttributes( Document document )
  {
    // Any exception, such as a missing name, data_type or data_type_label attribute, is printed
    // and stops the rest of the parse. Entries already stored stay, but attributeMap is not
    // updated for that profile, because it is written only after the loop.
    try
    {
      NodeList nodes = document.getChildNodes();
      for ( int i = 0; i < nodes.getLength(); i++ )
      {
        Node attributesNode = nodes.item(i);
        if (attributesNode.getNodeName().equalsIgnoreCase( "attributes" ) )
        {
          NamedNodeMap attrsAttributes = attributesNode.getAttributes();
          if ( attrsAttributes != null  )
          {
            Node profileNode = attrsAttributes.getNamedItem( "profile" );
            // An attributes element without a profile attribute is skipped entirely.
            if ( profileNode != null )
            {
              String profile = profileNode.getNodeValue();
              Vector attributes = new Vector();
              NodeList nodes1 = attributesNode.getChildNodes();
              for ( int j  = 0; j < nodes1.getLength(); j++ )
              {
                Node attributeNode = nodes1.item(j);
                if ( attributeNode.getNodeName().equalsIgnoreCase( "attribute" ) )
                {
                  NamedNodeMap attrAttributes  = attributeNode.getAttributes();
                  Node nameNode = attrAttributes.getNamedItem( "name" );
                  String name = nameNode.getNodeValue();
                  Node dataTypeNode = attrAttributes.getNamedItem( "data_type" );
                  String dataType = dataTypeNode.getNodeValue();
                  Node dataTypeLabelNode = attrAttributes.getNamedItem( "data_type_label" );
                  String dataTypeLabel = dataTypeLabelNode.getNodeValue();
                  Attribute attribute = new Attribute( name, dataType, dataTypeLabel );
                  dataTypeMap.put( name, attribute );
                  attributes.add( name );
                  
                  ControlProperty properties = new ControlProperty();
                  NodeList nodes2 = nodes1.item(j).getChildNodes();
                  for ( int k = 0; k < nodes2.getLength(); k++ )
                  {
                    if ( nodes2.item(k).getNodeName().equalsIgnoreCase( "constraint" ) )
                    {
                      Constraint constraint =  new Constraint();
                      constraint.load( nodes2.item(k));
                      // Constraints whose type is -1 after loading are dropped.
                      if ( constraint.getType() != -1 )
                        properties.addConstraint( constraint );
                    }
                  }
                  // An attribute that now has no kept constraints does not remove an entry left
                  // over from an earlier parse.
                  if ( properties.getSize() > 0  )
                    constraintMap.put( profile + "." + name, properties );
                }
              }
              // Replaces the profile's attribute list with the names from this document.
              attributeMap.put( profile, attributes );
            }
          }
        }
      }
    }
    catch( Exception e )
    {
        e.printStackTrace();
    }
  }

  //---------------------------------------------------------------------------------------------------

  private void retrieveCategoryNames()
  {
    // The label table is keyed by the requested keys. Stripping up to the first dot turns
    // "ObjectProfileCategory.Person" into "Person", and a key with no dot is kept whole because
    // indexOf returns -1. Each pair is stored inverted, label to short name, so two categories
    // with the same label keep only one entry.
    I18NHashTable categoryLabels = MessageLibrary.getInstance().getLabelsFromServlet( "Labels", categoryList );
    Hashtable temp = new Hashtable();
    shortCategoryLabels = new Hashtable();
    Iterator itr = categoryLabels.keySet().iterator();
    while ( itr.hasNext() )
    {
      String key = (String)itr.next();
      String value = (String)categoryLabels.get( key );
      key = key.substring( key.indexOf( '.' ) + 1 );      
      temp.put( value, key );		
      if ( !(key.equalsIgnoreCase(ROLE)) && !(key.equalsIgnoreCase(SYSTEM_ROLE)) )
      {
      shortCategoryLabels.put( value, key );
      }    
    }
    // The local variable shadows the static field, so "this." is needed to replace the static
    // table.
    this.categoryLabels = temp;
  }

  //---------------------------------------------------------------------------------------------------
  
  public Hashtable getShortCategoryNames()
  {
    return shortCategoryLabels;
  }
  
  //---------------------------------------------------------------------------------------------------
  
  public Hashtable getCategoryNames()
  {
    return categoryLabels;
  }

  //---------------------------------------------------------------------------------------------------
  
  public Hashtable getClassNames( String category )
  {
    // Parses the category's classes on demand when profileMap has no entry for it. The profile
    // names are then resolved to labels and returned inverted as label to profile name, so
    // duplicate labels collapse into one entry.
    Vector classVec = (Vector)profileMap.get( category );
    // load the classes of this category if they have not been parsed yet
    if ( classVec == null )
    {
      Document doc = FormDesignerPanel.getInstance().getParentApplet().getClasses( category );
      if ( doc != null )
      {
        parseClasses( doc );
      }
    }

    Hashtable profileLabels = MessageLibrary.getInstance().getLabelsFromServlet( "Labels", (Vector)profileMap.get( category ) );
    Hashtable newLabels = new Hashtable();
    Iterator itr = profileLabels.keySet().iterator();
    while ( itr.hasNext() )
    {
      String key = (String) itr.next();
      newLabels.put( (String) profileLabels.get(key), key );
    }
    return newLabels;
  }

  //---------------------------------------------------------------------------------------------------
  
  public Vector getAttributeNames( String profile )
  {
    // Returns null for a profile whose attributes have not been parsed.
    return (Vector)attributeMap.get( profile );
  }
  
  //---------------------------------------------------------------------------------------------------
  
  public HashMap getProfileMap()
  {
    // These getters return the live static maps, so any change a caller makes is seen by every
    // other user.
    return profileMap;
  }

  //---------------------------------------------------------------------------------------------------
  
  public HashMap getFormTreeMap() 
  {
    return formTreeMap;
  }

  //---------------------------------------------------------------------------------------------------
  
  public HashMap getConstraintMap()
  {
    return constraintMap;
  }
  
  //-------------------------------------------------------------------------------------------------------
  // Accessor for the search attribute of a profile
  
  public String getSearchAttribute( String profileName )
  {
    // Returns null when the profile's class element had no searchAttribute.
    String attr = (String)searchAttrMap.get( profileName );
    return attr;
  }
  
  //-------------------------------------------------------------------------------------------------------
  
  public String getAttributeLabel( String name )
  {
    // Returns the data type label, or null when no attribute with this name has been parsed.
    Attribute attribute = (Attribute)dataTypeMap.get( name );
    if ( attribute != null )
      return attribute.getDataTypeLabel();
    return null;
  }

  //-------------------------------------------------------------------------------------------------------
  
  public boolean isAttributeRequired( String name )
  {
    // The key is built from the form currently open in EditPanel, so only that form's constraints
    // are checked; an attribute with no entry counts as not required.
    ControlProperty prop = (ControlProperty)constraintMap.get( EditPanel.getInstance().getFormName() + "." + name);
    if ( prop != null )
    {
      return prop.isRequired;
    }
    else
      return false;
  }
  
  //--------------------------------------------------------------------------------------------------
  
  private void getProperties()
  {
    // If the resource is missing or unreadable, the error is printed and the static properties
    // keep their previous value.
    try
    {
      Properties properties = new Properties();
      properties.load( getClass().getResourceAsStream(PROPERTY_FOLDER + CUSTOM_FORMS + ".properties") );
      this.properties = properties;
    }
    catch ( Exception e )
    {
      System.out.println("Error Loading properties " + CUSTOM_FORMS );
      e.printStackTrace(System.out);
    }
  }

  //-------------------------------------------------------------------------------------------------------
  
  public static void destroy()
  {
    // Clears only the singleton reference; the static tables keep their contents for the next
    // instance.
    instance = null;
  }
}
