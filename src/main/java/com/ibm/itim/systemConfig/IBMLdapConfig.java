/*
 * Adds attribute indexes to the schema of an LDAP directory. connect() creates a DirContext kept
 * in ctx and reused until disconnect() closes and clears it, and addIndex() throws NamingException
 * unless connect() succeeded first. addIndex reads the index file's ibmattributetypes lines, keyed
 * by attribute name. For each name it fetches the full attribute type definition from the schema
 * loader. It then replaces attributetypes and ibmattributetypes together on cn=schema.
 */
package com.ibm.itim.systemConfig;

import com.ibm.directory.AttributeTypeDefinition;
import com.ibm.itim.util.SchemaLoaderUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 *  IBMLdapConfig contains methods to add indexes to IBM Directory Server<br>
 */
public class IBMLdapConfig 
{
	/**
  	 * <b>Message:</b> A connection to LDAP server is required, use CONNECTION_TO_LDAP_REQUIRED key
  	 * to look up error message in external message file.
     */
  	private final static String CONNECTION_TO_LDAP_REQUIRED = "IBMLdapConfig.CONNECTION_TO_LDAP_REQUIRED";
  	
    private static String IBM_ATTR = "ibmattributetypes";
    
    private DirContext ctx = null;
    
    public boolean connect(Hashtable env)
    {	    
    	boolean ret = false;
    	
	    try
		{
			// An existing context is kept and env is ignored. Any failure while creating one is
			// swallowed, and the method returns false.
			if(ctx == null)
				ctx = new InitialDirContext(env);
			ret = true;
		}
		catch (Exception exc)
		{			
		}
		return ret;
    }
    
    public boolean disconnect()
    {
    	boolean ret = true;
    	
	    try
		{
			if(ctx != null)
				ctx.close();
		}
	    catch (NamingException e)
	    {
	    	ret = false;
	    }
	    // Cleared even when close failed, so the next connect() builds a fresh context.
	    ctx = null;
	    return ret;	    
    }
    
    public void addIndex(SchemaLoaderUtil schemaLoader, String indexFileName) 
    		 throws IOException, NamingException
    {
    	if(ctx == null)
    		throw new NamingException(Config.getErrorMessage(CONNECTION_TO_LDAP_REQUIRED));
    		
    	try
    	{
	    	/* Referrals throw while the schema is being modified */
		    ctx.addToEnvironment(Context.REFERRAL, "throw");
		    
    		// A HashMap, so attributes are applied in no set order, and a name listed twice keeps
    		// only its last line.
    		Map entries = getIBMAttrs(indexFileName);
    		for(Iterator itr = entries.keySet().iterator(); itr.hasNext();)
    		{
    			String attrName = (String)itr.next();
    			String ibmAttrStr = (String)entries.get(attrName);
    			String attrStr = getAttrStr(schemaLoader, attrName);

    			Attribute attr = new BasicAttribute("attributetypes", attrStr);
    			Attribute ibmAttr = new BasicAttribute(IBM_ATTR, ibmAttrStr);
    			BasicAttributes mods = new BasicAttributes();
    			mods.put(attr);
    			mods.put(ibmAttr);
    			
		    	System.out.println("IBMLdapConfig: Adding attr and ibmatttr: " + mods);

	    		try
	    		{
	    			// A failure here is printed and the loop goes on, so one bad attribute does
	    			// not stop the rest.
	    			ctx.modifyAttributes("cn=schema", DirContext.REPLACE_ATTRIBUTE, mods);
		    	}
	    		catch(NamingException e)
	    		{
	    			System.out.println(e);
	    		}
    		}
    	}
	    catch (AttributeModificationException ex)
	    {
	    	System.out.println("Fail to modify the schema: " + ex.getMessage());
	    }
    	finally
    	{
		    /* set referrals back to ignore */
		    ctx.addToEnvironment(Context.REFERRAL, "ignore");
    	}
	    
	    
    }

   private Map getIBMAttrs(String fileName) 
   		throws IOException, NamingException
   {
   		Map m = new HashMap();
   		BufferedReader f = new BufferedReader(new FileReader(fileName), 2048);

		String line;

		while(	(line = f.readLine()) != null)
		{
			if(line.startsWith(IBM_ATTR))
			{
				// Given "ibmattributetypes: ( oid NAME 'abc' ... )", the stored value is "( oid
				// NAME 'abc' ... )" and the key is abc. A matching line without two single quotes
				// makes substring throw.
				line = line.substring(IBM_ATTR.length() + 2); /* 2 for ": " */
				
				int quote1 = line.indexOf("'");
				int quote2 = line.indexOf("'", quote1 + 1);
				String attrName = line.substring(quote1 + 1, quote2);
				m.put(attrName, line);
			}
		}
   		
   		return m;   		
   }

   
   private String getAttrStr(SchemaLoaderUtil schemaLoader, String attrName) 
   		throws NamingException
   {
   		Collection attrList = schemaLoader.getSchema().getAttributeTypeDefinitions();
		Iterator e = attrList.iterator();
		while(e.hasNext())
		{
			AttributeTypeDefinition attrDef = (AttributeTypeDefinition) e.next();
			String aName = attrDef.getName();
			// The name match ignores case and stops at the first hit. When nothing matches,
			// getAttrStr returns null.
			if(aName.equalsIgnoreCase(attrName))
			{
				Attributes attrs = schemaLoader.getAttributes(attrDef);
				
				return schemaLoader.ATTRattr2LdifStr(attrs);
			}
		}
		return null;
   }
}
