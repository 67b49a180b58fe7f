/*
 * Loads a WebLogic configuration whose root element is Domain and writes it back with
 * DOMSerializer. Both getConfiguration variants parse without validation, using this package's
 * name as the category. They return null when the parser yields no root and throw AssertionFailure
 * when the root is not a Domain. main is a command-line tool: when the ACTION system property is
 * DELETE_ELEMENT, it reads the file named by the first argument, removes the Domain children of
 * each element type named by the remaining arguments, and saves the result.
 */
package com.ibm.itim.systemConfig.weblogic;

import com.ibm.dom.wrappers.AssertionFailure;
import com.ibm.dom.wrappers.DOMElement;
import com.ibm.dom.wrappers.DOMParser;
import com.ibm.dom.wrappers.DOMSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class WeblogicConfig
{
	public static final String ROOT_ELEMENT_TAG = "Domain";
	
	/**
	 * The same package-name string that WeblogicComponent sets as its category.
	 */
	private static String configElementCategory = WeblogicConfig.class.getPackage().getName();
	
	private static String ACTION ="ACTION";
	
	private static String DELETE_ELEMENT ="DELETE_ELEMENT";
	
	public static void main (String[] args)
	{		
		String action = System.getProperty(WeblogicConfig.ACTION);
		// The property is compared ignoring case; when it is unset or has any other value, the
		// program exits with status 0 without reading any file.
		if ( action != null && action.equalsIgnoreCase(WeblogicConfig.DELETE_ELEMENT))
		{			
			// Check args:: should have more than one arg
			if ( args.length <= 1 )
			{
				// A file path and at least one tag name are required; args {"config.xml"} alone
				// prints this usage line and exits with -1.
				System.err.println ("Usage: java -D" + WeblogicConfig.ACTION +
						"=" + WeblogicConfig.DELETE_ELEMENT + 
						" " + WeblogicConfig.class.getName() + " configFileFullPath " + 
						"Tag1 Tag2 ...\n");
				System.exit(-1);				
			}

			String configFileName = args[0];
			try
			{
				// Read current configuration 
				Domain domain = getConfiguration ( new FileInputStream ( configFileName ));			
			
				// Remove all specified tags
				for ( int i = 1; i < args.length; i++ )
				{
					String elementType = args[i];
					
					// A null result means the domain has no elements of that type; each component
					// found is removed directly from the Domain.
					WeblogicComponent[] children = domain.getComponents(elementType);
					if ( children != null )
					{
						for ( int j = 0; j < children.length; j++ )
						{
							domain.removeChild (children[j]);
						}
					}
				}
				
				// Writes to the same path it was read from, replacing the input file.
				saveConfiguration( configFileName, domain);
			}
			catch (FileNotFoundException fe)
			{
				System.err.println( configFileName + " is not found.\n");
				System.exit(-1);				
			}
		}	
		// Reached after a successful delete, or when no action was requested.
		System.exit(0);
	}
	
	///////////////////////////////////////////////////////////

	public static Domain getConfiguration ( String inputDataUri )
	{								
		DOMParser parser = new DOMParser ( );
		parser.setValidation( false );
		
		DOMElement rootElement = parser.parse ( inputDataUri, configElementCategory, ROOT_ELEMENT_TAG );
		
		if ( rootElement == null )
		{
			return null;
		}		
		
		// Any other root type is rejected rather than returned, so callers can rely on a non-null
		// result being a Domain.
		if ( !(rootElement instanceof com.ibm.itim.systemConfig.weblogic.Domain))
		{
			throw new AssertionFailure ( "Domain is expected for the element " + ROOT_ELEMENT_TAG );
		}
		
		return(com.ibm.itim.systemConfig.weblogic.Domain)rootElement;		
	}
	
	public static Domain getConfiguration ( InputStream inputStream )
	{								
		DOMParser parser = new DOMParser ( );
		parser.setValidation( false );
		
		DOMElement rootElement = parser.parse ( inputStream, configElementCategory, ROOT_ELEMENT_TAG );
		
		if ( rootElement == null )
		{
			return null;
		}		
		
		if ( !(rootElement instanceof com.ibm.itim.systemConfig.weblogic.Domain))
		{
			throw new AssertionFailure ( "Domain is expected for the element " + ROOT_ELEMENT_TAG );
		}
		
		return(com.ibm.itim.systemConfig.weblogic.Domain)rootElement;		
	}

	///////////////////////////////////////////////////////////

	public static void saveConfiguration ( String outDataUri, Domain weblogicDomain )
	{								
		DOMSerializer serializer = new DOMSerializer ();
		serializer.serialize( weblogicDomain, outDataUri );
	}
}
