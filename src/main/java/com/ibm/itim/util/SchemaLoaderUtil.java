package com.ibm.itim.util;

import com.ibm.directory.AttributeTypeDefinition;
import com.ibm.directory.ClassDefinition;
import com.ibm.directory.Schema;
import com.ibm.dsml.xml.DSMLSAXParser;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Loads DSML schema definitions into an in-memory Schema and writes their attribute types and
 * object classes into an LDAP directory schema through JNDI.
 */
public class SchemaLoaderUtil {

    private DirContext ctx = null;
    private Properties syntaxTable = null;
    private Schema schema = new Schema();
    private final String CONST_STRING_DIR_IPLANET = "iplanet";
    private final String CONST_STRING_DIR_IBM ="ibm";


  /**
   * Private so that every instance has a directory context.
   */
  private SchemaLoaderUtil()
  {
  }

  /**
  * Construct a SchemaLoaderUtil object and load the schema from the given DSML input streams.
  */
  public SchemaLoaderUtil(Context cntx, Collection col) {
     // The context must be set before the streams are parsed, because it is used later when the
     // schema is written.
     this(cntx);

     processInputStreams(col);
  }

  public SchemaLoaderUtil(Context cntx) {
     // The cast fails with ClassCastException unless the given Context is a DirContext.
     ctx = (DirContext)cntx;
  }

  public Schema getSchema() {
     return schema;
  }

  /**
   * Attributes are written before object classes because the classes' MUST and MAY lists refer to
   * attribute names. Both timings are measured from the same start, so the second figure includes
   * the first.
   */
  public void writeSchemaToDirectory(Schema schema) throws NamingException {

    long start = System.currentTimeMillis();
    checkAndUpdateAttributes((DirContext)ctx.getSchema("").lookup("AttributeDefinition"),
                  schema.getAttributeTypeDefinitions() );
    long end = System.currentTimeMillis();
    long time = (end-start);
    System.out.println("\nTotal time (milliseconds) it takes to update enRole's attributes: " + time );

    updateObjectClasses(ctx, schema.getClassDefinitions());
    end = System.currentTimeMillis();
    time = (end-start);
    SystemLog.getInstance().logDebug(this,
        "\nTotal time (milliseconds) it takes to update enRole's attributes and objectclasses: " + time );
  }

  /** Create the Attributes object from an AttributeTypeDefinition
    * object.  Return the Attributes object.
    *
    * @param attrDef - AttributeTypeDefinition to use as a template
    * @returns Attributes object */
  public Attributes getAttributes(AttributeTypeDefinition attrDef)
  throws NamingException {

    // Passing true makes attribute IDs case-insensitive, so lookups such as get("syntax") match
    // "SYNTAX".
    BasicAttributes attrs = new BasicAttributes(true);

    String  syntax = attrDef.getSyntax();
    SystemLog.getInstance().logDebug(this,
        "Name: " + attrDef.getName() + ", Oid: " + attrDef.getOid() +
        ", Syntax: " +syntax);

    // NUMERICOID and NAME are always set; the other entries are added only when the definition has
    // a value for them.
    attrs.put("NUMERICOID", attrDef.getOid());
    attrs.put("NAME", attrDef.getName());


      String desc = attrDef.getDescription();
      if(desc != null && desc.length() != 0) {
       attrs.put("DESC", desc);
       SystemLog.getInstance().logDebug(this, "Desc: " + desc);
      }

     // Map the syntax to the one used by the directory vendor, if a mapping exists
     if (syntaxTable == null) {
       // The mapping table is loaded lazily, once per instance, on the first attribute converted.
       // getMapSyntax never returns null, so the lookup below is safe even when no mapping file
       // could be loaded.
       syntaxTable = getMapSyntax();
     }

     // A missing key returns null, which leaves the DSML syntax unchanged.
     String newSyntax = syntaxTable.getProperty( syntax);
     if (newSyntax != null)
     {
         SystemLog.getInstance().logDebug(this, "Convert syntax ["+syntax + "] to: " +newSyntax);
         syntax = newSyntax;
     }

      attrs.put("SYNTAX", syntax);

     // SINGLE-VALUE is added only when true, so its value is always "true". A multi-valued
     // attribute simply has no such entry.
     if ( attrDef.getSingleValue() ){
         SystemLog.getInstance().logDebug(this, "Single value: " + attrDef.getSingleValue());
         attrs.put("SINGLE-VALUE", String.valueOf(attrDef.getSingleValue()));
     }

     String eqStr = attrDef.getEquality();
     String subStr = attrDef.getSubstring();
     SystemLog.getInstance().logDebug(this, "EQUALITY: " + eqStr + ", SUBSTR: " + subStr);
     // Empty EQUALITY and SUBSTR strings are left out rather than sent to the directory as blank
     // matching rules.
     if ( eqStr != null && eqStr.length() > 0 )
       attrs.put("EQUALITY", eqStr);

     if ( subStr != null && subStr.length() > 0 )
       attrs.put("SUBSTR", subStr);

     return attrs;
  }


  /** Add attributes to the LDAP directory schema.  Creates an Attributes
    * object for each AttributeTypeDefinition, deletes the existing
    * attribute and creates it again.
    *
    * @param ctx schema context for attribute definitions
    * @param attrList collection of AttributeTypeDefinition objects
    * @throws NamingException
    */
  private void updateAttributes(DirContext ctx, Collection attrList) throws NamingException {

    SystemLog.getInstance().logDebug(this,
         "updateAttributes: Total number of attributes to be added: " + attrList.size());
    Iterator e = attrList.iterator();
    while(e.hasNext()){
        AttributeTypeDefinition attrDef =(AttributeTypeDefinition)e.next();
        Attributes attrs = getAttributes(attrDef);

        try {
          SystemLog.getInstance().logDebug(this,
              "updateAttributes: Deleting Attribute " + attrDef.getName() );

          // Deletion is attempted unconditionally. It fails when the attribute does not yet exist,
          // and that failure is ignored so that creation still runs.
          ctx.destroySubcontext(attrDef.getName());
        }
        catch (NamingException ne1) {}  // fail silently

        try {

          SystemLog.getInstance().logDebug(this,
              "updateAttributes: Creating Attribute " +attrDef.getName() +
                " with " + attrs);
          ctx.createSubcontext(attrDef.getName(), attrs);
        } catch (NameAlreadyBoundException nex) {
          SystemLog.getInstance().logDebug(this,
              "updateAttributes: NameAlreadyBoundException, Attribute " +
              attrDef.getName() );
           // fail silently
        } catch (AttributeInUseException ne) {
          SystemLog.getInstance().logDebug(this,
              "updateAttributes: AttributeInUseException, Attribute " +
              attrDef.getName() );
        }catch (NamingException ne2) {
            SystemLog.getInstance().logError(this, "updateAttributes: ", ne2  );
        }
     }
  }
  /**
   * Checks if <code>newAttrs</code> is different from the schema enforced by
   * directory server. It always checks existence of <code>attrName</code> first.
   *
   * @return
   *            <ul>
   *            <li>2 : need to update it.
   *            <li>1 : need to add it because LDAP attribute does not exist.
   *            <li>-1 : no need to change attribute.
   *            </ul>
   */
  private int checkAttribute(DirContext ctx, String attrName,
      Attributes newAttrs) {
     // Returns 1 to create, 2 to delete and recreate, and -1 to leave the attribute alone. Any
     // NamingException during the comparison is treated as "does not exist" (1).
     String currentVal = null;
     String newVal = null;

     try {
        // Our schema and what LDAP has.
        Attributes currentAttrs = getAttribute(ctx, attrName);
        if (currentAttrs == null)
           return 1; // need to add it

        NamingEnumeration all = newAttrs.getAll();

        Attribute newAttr = null;
        Attribute currentAttr = null;
        // Every attribute we intend to write must be present in the directory with an equal value,
        // compared case-insensitively. The first difference decides the result as 2.
        while (all.hasMore()) {
           newAttr = (Attribute) all.next();
           currentAttr = currentAttrs.get(newAttr.getID());
           if (currentAttr == null) {
              return 2; // need to update it
           }else {
              // Both have the same attribute, compare values.
              currentVal = (String) currentAttr.get();
              newVal = (String) newAttr.get();
              if (currentVal == null && newVal == null)
                 continue;

              if (currentVal == null || newVal == null) {
                 // one of them is null still a mismatch.
                 return 2;  // need to update it
              }

              if (!(currentVal.equalsIgnoreCase(newVal)))
                return 2;  // need to update it
              // if the values match then we cannot conclude anything at
              // this point in time - we need to continue this loop
           }
        }

        // If the directory holds more entries than we send, the extra ones are checked. Entries
        // whose IDs start with "x-" are vendor extensions and are not counted. For example, 6
        // current entries with one x- entry against 5 new ones gives -1.
        int nCurrentAttrs = currentAttrs.size();
        if (nCurrentAttrs > newAttrs.size())
        {
          // LDAP attribute may contain more information.
          NamingEnumeration currEnum = currentAttrs.getAll();
          while (currEnum.hasMore())
          {
            currentAttr = (Attribute) currEnum.next();
            String currentName = currentAttr.getID().toLowerCase();
            if (currentName.startsWith("x-"))
            {
              nCurrentAttrs--;
              if (nCurrentAttrs == newAttrs.size())
                return -1; // do not update it.
            }
            else
            {
              // currentName is lower-cased, but the lookup still works because newAttrs was built
              // case-insensitive. A non-extension entry that we do not send, and that has a
              // non-empty value, forces an update.
              newAttr = newAttrs.get(currentName);
              currentVal = (String) currentAttr.get();
              if (newAttr == null && currentVal != null && currentVal.length() != 0) {
                  return 2; // need to update it
              }
            }
          }
          return -1; // Don't need to update it.
        }

        // Otherwise, nothing changed, do not do anything
        return -1; // Don't need to update it.

     } catch (NamingException ne) {
        return 1; // need to create it
     }
  }

  /**
   * Return attributes with a 'dn'.
   */
  private Attributes getAttribute(DirContext ctx, String dn ) {
      try {
          // Any NamingException, not only a missing name, is reported as null, which
          // checkAttribute treats as "need to add".
          return ctx.getAttributes(dn);
      } catch (NamingException ne) {
          return null;
      }
  }

  /**
   * Set up the Syntax mapping table.
   * Only the ibm and iplanet mappings are available; ibm is used unless the
   * directory is iplanet.
   */
  private Properties getMapSyntax()
  {
      try
      {
          // The vendor string is compared with the lowercase "iplanet" constant. Any other vendor,
          // including an empty one, falls back to the ibm mapping.
          String ldapVendor = getLdapVendor();
          if ( ldapVendor.equals(CONST_STRING_DIR_IPLANET ) == true )
            return PropertiesManager.gInstance().getProperties("ldap.schema.iplanet");
          else
            return PropertiesManager.gInstance().getProperties("ldap.schema.ibm");

      }
      catch (FileNotFoundException e )
      {
        System.out.println("getMapSyntax: ldap schema mapping file nor found");
      }
      catch (IOException e )
      {
        System.out.println("getMapSyntax: error loading ldap schema mapping file");
      }
      catch (NamingException e )
      {
         System.out.println("getMapSyntax: ldap directory vendor unknown");
      }

      // On any load or lookup failure an empty table is returned, so no syntax is converted and
      // processing continues.
      return new Properties();

  }

  /**
  * Attempts to get the Ldap vendor from the rootDSE
  *
  * @return String - the vendor name
  * @throws  NamingException
  */
   private  String getLdapVendor()
   throws NamingException
  {
     String vendor="";

    // Read the root DSE only
    SearchControls ctls = new SearchControls();
    // An object-scope search on the empty name reads only the root DSE entry.
    ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
    ctls.setDerefLinkFlag(false);
    NamingEnumeration result = ctx.search("", "(objectclass=*)", ctls);
    // use DirContext ctx to get vendorname from the root DSE
    while (result.hasMore()) {
        SearchResult sr= (SearchResult)result.next();
        Attributes attrs=sr.getAttributes();
        Attribute a=attrs.get("vendorname");
        if (a == null) continue;
        vendor=((String)a.get()).trim().toUpperCase();
        // Values starting with "INTERNATIONAL" are normalised to "IBM" in upper case.
        if (vendor.startsWith("INTERNATIONAL"))  vendor = CONST_STRING_DIR_IBM.toUpperCase();
        break;
    }

    // Fallback for directories whose root DSE has no vendorname: the version attribute of
    // cn=monitor is checked for an iplanet prefix. Failures are printed and otherwise ignored.
    if ( vendor.length() == 0 )
    {
        try
        {
          Attributes attrs=ctx.getAttributes("cn=monitor");
          Attribute a=attrs.get("version");
          String ver  = (a==null) ? "" : (String)a.get();
          if ( ver.toUpperCase().startsWith(CONST_STRING_DIR_IPLANET.toUpperCase()))
          {
              vendor = CONST_STRING_DIR_IPLANET;
          }

        }
        catch ( NamingException e)
        {
          e.printStackTrace();
        }
    }

    if ( vendor.length() == 0 )
    {
        //simply return - processing can still continue
        System.out.println("getLdapVendor: Vendor not found in LDAP root DSE");
    }
    // May return an empty string; callers must not assume a recognised vendor.
    return vendor;
  }

  /** Add or modify attributes in the LDAP directory schema.  Creates an Attributes
    * object for each AttributeTypeDefinition and only recreates the attribute
    * when it is missing or differs from the directory.
    *
    * @param ctx schema context for attribute definitions
    * @param attrList collection of AttributeTypeDefinition objects
    *
    */
  private void checkAndUpdateAttributes(DirContext ctx, Collection attrList) throws NamingException {

    SystemLog.getInstance().logDebug(this,
         "Total number of attributes to be added/modified: " + attrList.size() );
    Attributes attrs = null;
    AttributeTypeDefinition attrDef = null;
    Iterator e = attrList.iterator();
    while(e.hasNext()){
        attrDef = (AttributeTypeDefinition)e.next();
        String attrName = attrDef.getName();
        attrs = getAttributes(attrDef);

        // Attribute types are recreated only when they are missing (1) or different (2). Unchanged
        // ones are never touched.
        int op = checkAttribute(ctx, attrName, attrs);
        if(op == 2){
          try {
             SystemLog.getInstance().logDebug(this,
                   "Deleting Attribute " + attrName );

             // The delete failure is ignored so that the create below is still attempted.
             ctx.destroySubcontext(attrName);
          }
          catch (NamingException ne1) {}  // fail silently
        }

        if(op == 1 || op == 2){
          try {

            SystemLog.getInstance().logDebug(this,
                    "Creating Attribute " +attrName +
                      " with " + attrs);
            // Already-bound and in-use errors are swallowed. The existing definition then stays as
            // it is, and the loop moves on.
            ctx.createSubcontext(attrName, attrs);
          } catch (NameAlreadyBoundException nex) {
              // fail silently
          } catch (AttributeInUseException ne) {
            // fail silently
          }catch (NamingException ne2) {
            SystemLog.getInstance().logError(this, "", ne2  );
          }
        }else{
          SystemLog.getInstance().logDebug(this, "No need to change attribute " + attrName );

        }
        attrs = null;
     }
  }
  /** Add objectclasses to the LDAP directory schema.  Creates an Attributes
    * object for each ClassDefinition.
    *
    * @param ctx directory context
    * @param classList collection of ClassDefinition objects
    *
    */
  private void updateObjectClasses(DirContext ctx, Collection classList) throws NamingException {

    SystemLog.getInstance().logDebug(this,
         "Total number of objectclasses to be added: " + classList.size() );

    // Object class definitions live under the ClassDefinition node of the schema root, not under
    // ctx itself.
    DirContext schemaContext = (DirContext)ctx.getSchema("").lookup("ClassDefinition");

    Attributes attrs = null;
    ClassDefinition classDef = null;
    Iterator e = classList.iterator();
    HashMap ldapParentClasses = new HashMap(classList.size());
    Vector sortedList = new Vector();

    while(e.hasNext()){
        classDef =(ClassDefinition)e.next();

        attrs = new BasicAttributes(true);
        attrs.put("NUMERICOID", classDef.getOid());
        // Class names and superior names are lower-cased so that the indexOf lookups into
        // sortedList match regardless of the case used in the DSML.
        String ocName = classDef.getName().toLowerCase();
        attrs.put("NAME", ocName );

        // getSuperior() must not return null, or toLowerCase throws a NullPointerException.
        String superOcName = classDef.getSuperior().toLowerCase();
        attrs.put("SUP", superOcName);
        SystemLog.getInstance().logDebug(this, "Oid: " + classDef.getOid()+ ",Name="+ocName+",Superior="+superOcName);

        // type 2 is auxiliary, type 1 is abstract
        if(classDef.getType() == ClassDefinition.AUXILIARY)
            attrs.put(new BasicAttribute("AUXILIARY"));
        else if(classDef.getType() == ClassDefinition.ABSTRACT){
            attrs.put(new BasicAttribute("ABSTRACT"));
        }

        if((classDef.getRequiredAttributeNames()).size() > 0){
           Attribute must = new BasicAttribute("MUST");
           for(Iterator ee = (classDef.getRequiredAttributeNames()).iterator(); ee.hasNext(); )
              must.add(ee.next());
            attrs.put(must);
        }

        if((classDef.getAllowedAttributeNames()).size() > 0){
          Attribute may = new BasicAttribute("MAY");
          for(Iterator ee = (classDef.getAllowedAttributeNames()).iterator(); ee.hasNext(); )
             may.add(ee.next());
           attrs.put(may);
        }

        try {
            // Classes directly under top have no parent in this batch, so they can be deleted and
            // recreated immediately. All others are deferred so that they can be handled in
            // dependency order.
            if(superOcName.equals("top")) {
                // Delete ObjectClass
                schemaContext.destroySubcontext(ocName);
                SystemLog.getInstance().logDebug(this,
                    "Class " + ocName + " is deleted successfully.");

                // Add object class if it doesn't exist in directory schema,
                // otherwise update it
                if ( isClassExist(schemaContext, ocName) != true) {
                    SystemLog.getInstance().logDebug(this,
                        "1. " + "Creating " + ocName + " with " + attrs);
                    schemaContext.createSubcontext(ocName, attrs);
                    SystemLog.getInstance().logDebug(this,
                        "objectclass " + ocName +
                        " is added successfully.");
                }else{
                  SystemLog.getInstance().logInformation(this, "objectclass " + ocName + " already exists.");
                  updateObjectClass(ctx, ocName, attrs );
                }

             }else{
                        // Save it for later creation
                ldapParentClasses.put( ocName, attrs );
                // A subclass is inserted before its superior when the superior is already listed,
                // so that subclasses come earlier in the list. Superiors that are not yet listed
                // put the class at the end.
                int superOcIndex = sortedList.indexOf(superOcName);
                if (superOcIndex == -1) {
                    sortedList.add(ocName);
                } else {
                    sortedList.add(superOcIndex, ocName);
                }
            }
        } catch (NamingException ne) {
          // Deletion or creation failed; handle it later with the dependent classes

             SystemLog.getInstance().logDebug(this, "Attempting ObjectClass deletion failed.  Trying update... " + ne.getMessage() );

             // When deletion or creation of a top-level class fails, the class joins the deferred
             // list and is retried in the passes below.
             ldapParentClasses.put( ocName, attrs );
             int superOcIndex = sortedList.indexOf(superOcName);
             if (superOcIndex == -1) {
                  sortedList.add(ocName);
             } else {
                  sortedList.add(superOcIndex, ocName);
             }

         }
         attrs = null;
     }

     SystemLog.getInstance().logDebug(this, "Following classes are still to be deleted:"+ldapParentClasses.keySet());
     SystemLog.getInstance().logDebug(this,"Sorted list:"+sortedList);

     // Now remove objectclasses one by one.
     // Lets remove them first
     if (sortedList.size() > 0)
     {
        SystemLog.getInstance().logDebug(this,
            "Removing dependent objectclasses:" + ldapParentClasses.size());
        // First pass, front to back: subclasses are deleted before their superiors, because a
        // directory rejects deleting a class that others still extend. Failures mean the class is
        // absent and are ignored.
        for (int i = 0; i < sortedList.size(); i++)
        {
            String className = (String)sortedList.get(i);
            try
            {
               SystemLog.getInstance().logDebug(this, "trying to delete "+ className);
               // Delete ObjectClass
               schemaContext.destroySubcontext( className );
               SystemLog.getInstance().logDebug(this,
                       "Class " + className + " is deleted successfully.");
            }
            catch (NamingException ne)
            {
              // Class does not exist yet.
            }
        }

        // Now put them back.
        SystemLog.getInstance().logDebug(this,
            "adding dependent objectclasses:" + ldapParentClasses.size());
        // Second pass, back to front: superiors are recreated before their subclasses. A class
        // that still exists is updated in place through cn=schema instead.
        for (int i = sortedList.size() - 1; i >= 0; i--)
        {
            String className = (String)sortedList.get(i);
            try
            {
              try
              {
                if ( isClassExist(schemaContext, className) != true )
                {
                    SystemLog.getInstance().logDebug(this,
                        "2. " + "Creating " + className + " with " + ldapParentClasses.get( className ));
                    schemaContext.createSubcontext(className, (Attributes)ldapParentClasses.get( className ) );
                    SystemLog.getInstance().logDebug(this,
                        "2. " + "objectclass " + className +
                        " is added successfully.");
                }else{
                    SystemLog.getInstance().logDebug(this, "Class "+className+" already exist");
                    updateObjectClass(ctx, className, (Attributes)ldapParentClasses.get( className ));

                }
              } catch(AttributeInUseException nex){
                // An in-use class could not be recreated, so it is replaced through an
                // updateObjectClass call instead.
                updateObjectClass(ctx, className, (Attributes)ldapParentClasses.get( className ));
              }
            }catch (OperationNotSupportedException onse)
            {
                // Only OperationNotSupportedException is logged here. Other NamingExceptions
                // propagate out of writeSchemaToDirectory.
                SystemLog.getInstance().logError(this, null,  onse);
            }
        }

     }
  }
  /**
   * Determine if a class or attribute has been added to the directory schema.
   *
   * @return true if the class found.
   */
  private boolean isClassExist(DirContext schema, String objClassName) {
    try {
       // Any NamingException, not only "not found", is reported as false.
       schema.getAttributes(objClassName);
       return true;
    } catch (NamingException nef) {
       return false;
    }
  }
  /**
   * Update an objectclass in the directory server.
   * Objectclass Attribute objects in the JNDI schema can't be modified, so the
   * attributes are converted to an ldif String and written to the
   * "objectclasses" attribute of cn=schema with a replace modification.
   *
   * @param ctx DirContext
   * @param objClassName -- objectclass name
   * @param attrs -- Attributes
   */
  private void updateObjectClass(DirContext ctx, String objClassName, Attributes attrs) throws NamingException {
        String ldifStr=null; //OCattr2LdifStr based on the current objectclass attributes

        ldifStr = OCattr2LdifStr(attrs);
        SystemLog.getInstance().logDebug(this, "updating ObjectClass "+objClassName+" with " +ldifStr );

        Attribute newOBJclass = new BasicAttribute("objectclasses", ldifStr);
        BasicAttributes mods = new BasicAttributes();
        mods.put( newOBJclass);
        // do a modifyAttributes of type REPLACE
        ctx.addToEnvironment( "java.naming.referral", "throw");
             // REPLACE on the objectclasses attribute of cn=schema is sent with a single value,
             // the LDIF description of this class.
             ctx.modifyAttributes( "cn=schema", DirContext.REPLACE_ATTRIBUTE, mods);
        ctx.addToEnvironment( "java.naming.referral", "ignore");
        SystemLog.getInstance().logDebug(this, "Objectclass "+objClassName+" updated");
  }

    public String OCattr2LdifStr(Attributes attrs) throws NamingException {
          String mayStr = "";

          Attribute attr = attrs.get("MAY");
          if (attr != null) {
             // attr.toString() yields "MAY: name1, name2, ...";
             // strip the prefix and separate the names with '$'
             mayStr = attr.toString().substring(5);
             mayStr = mayStr .replace(',', '$');
          }

          attr = attrs.get("NUMERICOID");
          // NUMERICOID and NAME are assumed present; a missing one throws NullPointerException.
          String oid = (String)attr.get(0);
          StringBuffer ldifStr= new StringBuffer("( "+oid);

          attr = attrs.get("NAME");
          ldifStr.append(" NAME '"+attr.get(0)+"'");

          attr = attrs.get("DESC");
          if(attr != null) ldifStr.append(" DESC '"+attr.get(0)+"'");

          attr = attrs.get("SUP");
          if(attr != null) ldifStr.append(" SUP "+attr.get(0));

          attr = attrs.get("STRUCTURAL");
          if (attr != null) ldifStr.append(" STRUCTURAL");

          attr = attrs.get("AUXILIARY");
          if (attr != null) ldifStr.append(" AUXILIARY");

          attr = attrs.get("ABSTRACT");
          if (attr != null) ldifStr.append(" ABSTRACT");

          // Any remaining IDs, such as MUST or NOT, are appended in enumeration order. MAY is
          // held back and always written last.
          for (Enumeration ids = attrs.getIDs(); ids.hasMoreElements();) {
             // skip NUMERICOID, NAME, DESC, SUP, STRUCTURAL, AUXILIARY, ABSTRACT, MAY
             String id = (String)ids.nextElement();
             if (!(id.equals("NUMERICOID") || id.equals("NAME") ||
                   id.equals("DESC") || id.equals("SUP") ||
                   id.equals("STRUCTURAL") || id.equals("AUXILIARY") ||
                   id.equals("ABSTRACT") || id.equals("MAY"))){
                if(id.equals("MUST") || id.equals("NOT")) {
                  // Strips "ID: " using the ID length plus 2. For example, "MUST: a, b" becomes "
                  // ( a$ b )" after the ID.
                  String tmpStr = attrs.get(id).toString().substring(id.length() +2);
                  tmpStr = tmpStr.replace(',', '$');
                  ldifStr.append(" "+id+" ( "+tmpStr+" )");
                }else
                  ldifStr.append(" "+id+" '"+attrs.get(id).
                      toString().substring(id.length()+2)+"'");
             }
          }

          if (!mayStr .equals(""))
            ldifStr.append(" MAY ( " + mayStr + " )");

          ldifStr.append(" )");
          return ldifStr.toString();
    }

    /**
     * Builds the schema string for an attribute type from the entries that getAttributes produces.
     * SINGLE-VALUE is emitted as a bare keyword.
     */
    public String ATTRattr2LdifStr(Attributes attrs) throws NamingException{
          Attribute attr = attrs.get("NUMERICOID");
          StringBuffer ldifStr= new StringBuffer("( "+attr.get(0));

          attr = attrs.get("NAME");
          ldifStr.append(" NAME '"+attr.get(0)+"'");

          attr = attrs.get("DESC");
          if(attr != null) ldifStr.append(" DESC '"+attr.get(0)+"'");

          attr = attrs.get("SYNTAX");
          if(attr != null) ldifStr.append(" SYNTAX "+attr.get(0));

          attr = attrs.get("EQUALITY");
          if(attr != null) ldifStr.append(" EQUALITY "+attr.get(0));

          attr = attrs.get("SUBSTR");
          if(attr != null) ldifStr.append(" SUBSTR "+attr.get(0));

          attr = attrs.get("SINGLE-VALUE");
          if(attr != null) ldifStr.append(" SINGLE-VALUE ");

          ldifStr.append(" )");
          return ldifStr.toString();
    }

    /**
     * Every element must be a FileInputStream; any other type causes a ClassCastException, which
     * is logged, and parsing stops. Definitions from earlier streams are kept in schema.
     */
    private void processInputStreams(Collection col)
    {
        FileInputStream fis = null;
         try
         {
                // parse each DSML schema stream and merge it into our schema
                Iterator iter = col.iterator();

             while (iter.hasNext())
             {
                fis = (FileInputStream)iter.next();
                DSMLSAXParser schemaParser = new DSMLSAXParser( fis );

                                schemaParser.parse();


                Schema schm = schemaParser.getDirectory().getSchema();
                Iterator attrItor = (schm.getAttributeTypeDefinitions()).iterator();
                while(attrItor.hasNext()){
                   schema.add( (AttributeTypeDefinition)attrItor.next() );
                }
                Iterator classItor = (schm.getClassDefinitions()).iterator();
                while(classItor.hasNext()){
                   schema.add( (ClassDefinition)classItor.next() );
                }
            }
         }
            catch(NullPointerException e)
            {
                SystemLog.getInstance().logError(this, null,  e);
                throw e;
            }
            catch (Exception e)
            {
                SystemLog.getInstance().logError(this, null,  e);
            }
     }
}
