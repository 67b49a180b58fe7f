package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EncryptionException;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * Utility methods for working with the LDAP data source
 *
 */
public class LdapUtil {
    
    /**
     * Trace Logger
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(LdapUtil.class);
    
    /** The 'enrole' property file */
    private static final String PASSWORD_ATTRS_PROPERTY_FILE = "enrole";
    
    /** The password attributes property key */
    private static final String PASSWORD_ATTRS_PROPERTY = "password.attributes";

    /**
     * These are the characters escaped by escapeJNDIChars.
     */
    private static final char QUOTE = '"';
    private static final char BACKSLASH = '\\';
    private static final char SLASH = '/';
    
    /**
     * The array of attributes that should be considered as passwords
     */
    private static String[] PASSWORD_ATTRS = null;
    
    static {
        
      // An IOException leaves PASSWORD_ATTRS null, and then isPasswordAttribute returns false for
      // every name.
      try
      {
          PropertiesManager mgr = PropertiesManager.gInstance();

          String properties = mgr.getProperty(PASSWORD_ATTRS_PROPERTY_FILE,
                                              PASSWORD_ATTRS_PROPERTY);

          if(properties != null && properties.length() > 0)
          {
              // Attribute names are split on whitespace, for example "userPassword erPassword"
              // gives two entries.
              StringTokenizer st = new StringTokenizer(properties);

              PASSWORD_ATTRS = new String[st.countTokens()];

              int ix = 0;

              while(st.hasMoreTokens())
              {
                  PASSWORD_ATTRS[ix++] = st.nextToken();
              }
          }
          else
          {
             traceLogger.text(Level.DEBUG_MIN,LdapUtil.class.getName(),"static","No password attributes specified");
          }     
      }
      catch(IOException ioex )
      {
          traceLogger.exception(Level.DEBUG_MIN,LdapUtil.class.getName(),"static",ioex,
                      "Failed to load the configuration information from enrole. No password attributes identified.");
      }
        
    }

    /**
     * Builds a list of AttributeValues from the specified Attributes
     * 
     * @param attrs the Attributes supplied by JNDI
     * @return An unordered collection of AttributeValue objects, one for each
     * element in attrs
     */
    public static Collection getObjectAttributes( Attributes attrs ) 
    throws NamingException {
        // Holds one AttributeValue per JNDI attribute, in the order the enumeration returns them.
        Vector erAttributes = new Vector();
        
        for( NamingEnumeration e = attrs.getAll(); e.hasMore(); ) {
            Attribute attr = (Attribute)e.next();

            // get the attribute name
            String nAttr = attr.getID().toLowerCase();

            boolean isPassword = isPasswordAttribute(nAttr);

            // create a collection of the values
            NamingEnumeration eValue = attr.getAll();
            Vector values = new Vector();
            

            while( eValue.hasMore() ) 
            {
                if( isPassword )
                {
                    Object v = eValue.next();
                    try
                    {
                        // If decryption fails, the stored value is kept as it is, so a value that
                        // was never encrypted still comes through.
                        Object decryptedValue = decryptPasswordAttribute(v);
                        values.add( decryptedValue );
                    }
                    catch(EncryptionException exp)
                    {
                        values.add( v );
                    }
                }       
                else
                {
                    values.add( eValue.next() );
                }
            }

            AttributeValue erAttr = new AttributeValue(nAttr, values);
            erAttributes.add(erAttr);
        }

        return erAttributes;
    }
    
    /**
     * Perform a case-insensitive search of a collection for a string value.
     *  
     * @param col the collection to search
     * @param obj the object to search for in col
     * @return boolean indicating whether an ignore-case match was found 
     */
    public static boolean containsIgnoreCase( Collection col, Object obj ) 
    {
        boolean ret         = false;
        // Compares toString forms, so obj and the elements of col must not be null. An empty
        // collection gives false.
        String  stObj       = obj.toString();
        Iterator it         = col.iterator();
        
        while( it.hasNext() ) {
            Object  colObj   = it.next();
            String  stCol    = colObj.toString();
            
            if (stCol.equalsIgnoreCase(stObj)) {
                ret = true;
                break;
            }
        }
                
        return ret;        
    }
    
    /**
     * Helper method to search for the index of the first RDN.
     * It tries to avoid escaped commas '\,'.
     * @param dn the search string
     * @return int the location of the first unescaped comma
     */    
    private static int getIndexOfFirstRDN(String dn)
    {
        // Returns -1 when there is no comma, and also when every comma is escaped.
        int index = dn.indexOf(',');

        // A comma at index 0 has nothing before it and is returned as it stands.
        while(index > 0 && dn.charAt(index - 1) == '\\')
        {
            int numBack = 0;
            for(int i = index - 1; i >= 0 && dn.charAt(i) == '\\'; i--)
                numBack++;

            // an even number of backslashes leaves the comma unescaped
            if(numBack - 2 * (numBack / 2) == 0)
                return index;

            index = dn.indexOf(',', index + 1);
        }

        return index;
    }

    /**
     * Returns the RDN off a DN.
     * Removes suffix, e.g will return ou=sales from ou=sales,o=example
     * @param dn the DN
     * @return String the RDN
     */
    public static String getRDN(String dn)
    {
        int index = getIndexOfFirstRDN(dn);
        // A DN with a single RDN is returned whole.
        if(index != -1)
            return dn.substring(0, index);
        else
            return dn;
    }

    /**
     * Removes the first element off the DN.
     * Removes the current entry and leaves the suffix, e.g will return o=example
     * from the input dn= ou=sales,o=example
     * 
     * @param dn
     * @return String the Suffix in the DN
     */
    public static String getSuffix(String dn)
    {
        int index = getIndexOfFirstRDN(dn);
        // A DN with a single RDN has no suffix, and the result is an empty string.
        if(index != -1)
            return dn.substring(index + 1);
        else
            return "";
    }

    /**
     * Explodes the DN into an array of RDNs
     * 
     * @param dn DN to explode
     * @param noTypes If true the type of the RDN is stripped.
     * @return RDN array of the RDNs
     */
    public static String[] explodeDN(String dn, boolean noTypes)
    {
    	// Null or empty input gives an empty array, not an array holding one empty RDN.
    	if (dn == null || dn.length() == 0) {
    		return new String[0];
    	}
    	String dnStr = dn;
       	Vector RDNs = new Vector();
        int index = getIndexOfFirstRDN(dnStr);
        while (index != -1) {
        	String rdn = dnStr.substring(0, index);
         	// Each RDN is trimmed, so "ou=a, o=b" gives "ou=a" and "o=b".
         	RDNs.add(rdn.trim());
        	dnStr = dnStr.substring(index + 1);
        	index = getIndexOfFirstRDN(dnStr);
        }
       	RDNs.add(dnStr.trim());
       
        String[] RDNStrs = (String[]) RDNs.toArray(new String[0]);
        
        if( noTypes ) {
	        // get rid of types
	        for (int i = 0; i < RDNStrs.length; i++ ) {
	            String rdn = RDNStrs[i];
	            // Splits at the first '='. An RDN with no '=' gives indexOf -1, so substring(0)
	            // keeps it whole.
	            index = rdn.indexOf("=");
	            RDNStrs[i] = rdn.substring(index + 1);
	        }
        }
        
        return RDNStrs;
    }

    public static boolean isPasswordAttribute(String attrName)
    {
        boolean isPasswordAttr = false;

        if(PASSWORD_ATTRS != null)
        {
            for(int i = 0; i < PASSWORD_ATTRS.length; i++)
            {
                if(PASSWORD_ATTRS[i].equalsIgnoreCase(attrName))
                {
                    isPasswordAttr = true;
                    break;
                }
            }
        }

        return isPasswordAttr;
    }

    public static Object encryptPasswordAttribute(Object attr)
    {
        EncryptionManager encryptMgr = EncryptionManager.getInstance();

        byte[] encryptedAttr = null;

        // Byte arrays are encrypted as bytes. Any other value is encrypted through its toString
        // form.
        if(attr instanceof byte[])
        {
           encryptedAttr =
              encryptMgr.encrypt((byte[]) attr);

           return encryptedAttr;
        }
        else
        {
           return encryptMgr.encrypt(attr.toString());
        }
    }

    public static Object decryptPasswordAttribute(Object attr)
    {
        EncryptionManager decryptMgr = EncryptionManager.getInstance();

        if(attr instanceof byte[])
        {
            return decryptMgr.decrypt((byte[]) attr);
        }
        else
        {
            return decryptMgr.decrypt(attr.toString());
        }
    }

    /**
     * Returns a new AttributeValue with the same name and every value encrypted. The argument is
     * not modified.
     */
    public static final AttributeValue encryptAttribute(AttributeValue attributeValue)
    {
      
       Collection values = attributeValue.getValues();
       ArrayList newValues = new ArrayList();
       Iterator i = values.iterator();
       while(i.hasNext())
       {
         Object nextValue = i.next();
         Object encryptedValue = encryptPasswordAttribute(nextValue);
         newValues.add(encryptedValue);
       }
       AttributeValue encryptedAttributeValue = new AttributeValue(attributeValue.getName(),newValues);
       return encryptedAttributeValue;  
    }

    /**
     * Inserts an escaped quote after the first '=' and escapes all other quotes
     */
    public static String convertQuote2(String rdn)
    {
        StringBuffer ret =new StringBuffer();
        boolean isFirst = true;
        for(int i=0; i < rdn.length(); i++)
        {
            char nextChar = rdn.charAt(i);
            // Only the first '=' gets an escaped quote after it. For example, cn=a"b becomes
            // cn=\"a\"b.
            if(nextChar == '='){
                if(isFirst)
                {   
                    isFirst = false;
                    ret.append(nextChar);
                    ret.append("\\\"");
                }
                else
                {
                   ret.append(nextChar);
                }
            }
            else
            {
                if(nextChar == '"')
                {
                    ret.append("\\");
                    ret.append(nextChar);
                }
                else
                {
                    ret.append(nextChar);
                }
            }
            
        }
        return ret.toString();        
    }

    
    public static String escapeQuote(String rdn)
    {
        if(rdn.indexOf("\"") == -1)
        {
          // Contains no quotes, just return
          return rdn;
        } 
        
        StringBuffer ret =new StringBuffer();
        for(int i=0; i < rdn.length(); i++)
        {
            char nextChar = rdn.charAt(i);           
            if(nextChar == '"')
            {
                ret.append("\\");
                ret.append(nextChar);
            }
            else
            {
                ret.append(nextChar);
            }
            
        }
        return ret.toString();
    }

    public static String unescapeQuote(String rdn)
    {
        if(rdn.indexOf("\"") == -1)
        {
            // There are no quotes, so just return
            return rdn;
        }

        StringBuffer sb = new StringBuffer();
        for(int i = 0, len = rdn.length(); i < len; i++)
        {
            char currChar = rdn.charAt(i);
            if (i + 1 < len )
            {
                char nextChar = rdn.charAt(i+1); 
                if( nextChar == '"')
                    continue;
            }
            sb.append(currChar);
        }

        return sb.toString();
    }

    public static String escapeJNDIChars( String st )
    {
        // Null is returned unchanged. So is a string with none of the three characters, which
        // skips the copy.
        if( st == null || (st.indexOf('/') < 0 && st.indexOf('"') < 0 && st.indexOf('\\') < 0) ) {
            return st;
        }

        StringBuffer sb = new StringBuffer();

        for( int i = 0; i < st.length(); ++i )
        {
            char c = st.charAt( i );

            // Backslash is itself escaped, so the escaped form can be read back without ambiguity.
            if( c == SLASH || c == QUOTE || c == BACKSLASH )
            {
                sb.append( BACKSLASH );
            }

            sb.append( c );
        }

        return sb.toString();
    }

    /**
     * Unescape RDN string retrieved from JNDI
     * @param st the escaped RDN String
     * @return the unescaped RDN String
     */     
    public static String unescapeJNDIChars( String st )
    {
        if( st == null || (st.indexOf('/') < 0 && st.indexOf('"') < 0 && st.indexOf('\\') < 0) ) {
            return st;
        }

        StringBuffer sb = new StringBuffer();

        // Ignore first and the last quotes if they are present
        if (st.length() > 1 && st.charAt(0) == '"' && st.charAt(st.length() - 1) == '"') {
            st = st.substring(1, st.length() - 1);
            for( int i = 0; i < st.length(); ++i )
            {
                char c = st.charAt( i );
                // Skip the escaped quotes ('\"')
                if (c == BACKSLASH && i < st.length() - 1 && st.charAt(i + 1) == '"') ++i; 
                sb.append(st.charAt(i));
            }
        }
        else {
          for( int i = 0; i < st.length(); ++i )
          {
            char c = st.charAt( i );
            // Skip the backslash of escaped quotes and backslashes
            if (c == BACKSLASH && i < st.length() - 1 && (st.charAt(i + 1) == '"' || st.charAt(i + 1) == BACKSLASH)) ++i;
            sb.append(st.charAt(i));
          }
        }
        return sb.toString();
    }

    /**
     * Escapes backslashes, quotes, commas and semicolons with a backslash.
     */
    public static String escapeSpecialLdapChars( String st )
	{
        // Null, or a string with no special characters, is returned unchanged without being
        // copied.
        if( st == null || (st.indexOf('\\') < 0 && st.indexOf('"') < 0 && st.indexOf(',') < 0 && st.indexOf(';') < 0) ) {
            return st;
        }

        StringBuffer sb = new StringBuffer();

        for( int i = 0; i < st.length(); ++i )
        {
            char c = st.charAt( i );

            if( c == '\\' || c == '"' || c == ',' || c == ';')
            {
                sb.append( BACKSLASH );
            }

            sb.append( c );
        }

        return sb.toString();
    }
    
}
