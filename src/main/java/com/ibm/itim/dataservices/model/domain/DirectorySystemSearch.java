package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public class DirectorySystemSearch 
{
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$__TRC;
	private static final String PROPERTY_FILE = "enrole";
	private static final String DEFAULT_TENANT_PROPERTY = "enrole.defaulttenant.id";
    private static final String DEFAULT_TENANT = "enrole";

	// Trace logger.
	private static PDLogger trace = JLogUtil.getTraceLogger( DirectorySystemSearch.class );
	
	/**
	 * Default Constructor.
	 */
	public DirectorySystemSearch()
	{
		// further initialization is not currently required.
	}
	
	/**
	 * Method to find a DirectorySystemEntity based upon the fully qualified DN.
	 * @param dn fully qualified DN of the DirectoryService branch
     * @return DirectorySystemEntity object containing a DirectorySystem
     * @throws com.ibm.itim.dataservices.model.ObjectNotFoundException Thrown if directoryService is not found
     */
	public DirectorySystemEntity lookup( DistinguishedName dn ) throws ObjectNotFoundException, ModelCommunicationException
	{
        String thisMethod = "lookup";
		
		LdapDao ldapDao = null;
		LDAPObject dbo;
		DirectorySystem dirObj;
		DirectorySystemEntity directory;
		AttributeValue atr;
		String id;
		
		try
		{
			ldapDao = new LdapDao();
			
			dbo = ldapDao.read( dn.getAsString() );
			atr = dbo.getAttribute( "ou" );
			id = ( atr == null ) ? "" : atr.getString();
			
			dirObj = new DirectorySystem( dn, id, dbo.getAttributeValues() );
			directory = new DirectorySystemEntity( dirObj );
		}
		catch( NameNotFoundException nef )
		{
			// could not find entry in LDAP
			trace.exception( Level.DEBUG_MIN, this, thisMethod, nef );
			
			Object[] tokens = { dn.toString(), nef.getExplanation() };
			throw new ObjectNotFoundException( "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens );
		}
		catch( LDAPServerException se )
		{
			trace.exception( Level.DEBUG_MIN, this, thisMethod, se );
			
			StandardExceptionParameters sep = new StandardExceptionParameters( se.getRootException() );
			throw new ModelCommunicationException( sep.getMessageId(), sep.getTokens() );
		}
		catch( NamingException ne )
		{
			// object not found
			trace.exception( Level.DEBUG_MIN, this, thisMethod, ne );
			
			StandardExceptionParameters sep = new StandardExceptionParameters( ne );
			throw new ObjectNotFoundException( sep.getMessageId(), sep.getTokens() );
		}
		finally
		{
			try
			{
				if ( ldapDao != null )
				{
					ldapDao.close();
				}
			}
			catch( Exception fex )
			{
				trace.exception( Level.DEBUG_MIN, this, thisMethod, fex );
			}
		}
		
		
		return directory;
	}
	
	/**
	 * Finds a Tenant by organizational unit ou.
     * @return DirectorySystemEntity object containing a DirectorySystem
     * @throws com.ibm.itim.dataservices.model.ObjectNotFoundException Thrown if directoryService is not found
     * @throws com.ibm.itim.dataservices.model.ModelCommunicationException Thrown for communications errors with model
     */
	public DirectorySystemEntity searchById( String id ) throws ObjectNotFoundException, ModelCommunicationException
	{
		String filter = "ou=" + escapeFilterValue( id );
        
        SystemLog.getInstance().logDebug( this, "Filter: " + filter); 
        
        DistinguishedName rootDN = new DistinguishedName( LdapMapping.ROOT_DN );
        Collection col = findObjects( rootDN, filter );
        
        Iterator it;
        LDAPObject dbo;
        DistinguishedName dn;
        DirectorySystem dirObj;
        DirectorySystemEntity directory;
        
        if ( ( col == null ) || ( col.isEmpty() ) )
        {
        	throw new ObjectNotFoundException( "com.ibm.itim.dataservices.OBJECT_NOT_FOUND" );
        }
        else
        {
        	for ( it = col.iterator(); it.hasNext(); )
        	{
        		dbo = (LDAPObject) it.next();
        		
        		dn = new DistinguishedName( dbo.getDN() );
        		dirObj = new DirectorySystem( dn, id, dbo.getAttributeValues() );
        		
        		directory = new DirectorySystemEntity( dirObj );
        		
        		// only return the first one found
        		return directory;
        	}
        }
        
        throw new ObjectNotFoundException( "com.ibm.itim.dataservices.OBJECT_NOT_FOUND" );
	}
	
	/**
	 * Escapes the LDAP filter special characters in an assertion value.
	 */
	private static String escapeFilterValue( String value )
	{
		if ( value == null )
		{
			return value;
		}
		
		StringBuffer sb = new StringBuffer( value.length() );
		for ( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );
			switch ( c )
			{
				case '\\': sb.append( "\\5c" ); break;
				case '*': sb.append( "\\2a" ); break;
				case '(': sb.append( "\\28" ); break;
				case ')': sb.append( "\\29" ); break;
				case '\u0000': sb.append( "\\00" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Method used to return a collection of all DirectorySystem instances defined in the directory.
	 * @return Collection of DirectorySystemEntity objects
	 */
	public Collection getAll() throws ObjectNotFoundException, ModelCommunicationException
	{
		DistinguishedName rootDN = new DistinguishedName( LdapMapping.ROOT_DN );
	    String filter = "objectclass=ertenant";
	        
	    String id;
	    AttributeValue atr;
	    
	    Collection col = findObjects( rootDN, filter );
	        
	    Iterator it;
	    LDAPObject dbo;
	    DistinguishedName dn;
	    DirectorySystem dirObj;
	    Collection rtnCol;
	        
	    if ( col == null )
	    {
	    	rtnCol = new Vector( 0 );
	    }
	    else
	    {
	    	rtnCol = new Vector( col.size() );
	        	
	    	for ( it = col.iterator(); it.hasNext(); )
        	{
        		dbo = (LDAPObject) it.next();       		
        		        		
        		// get the organizational unit
        		atr = dbo.getAttribute( "ou" );
				id = ( atr == null ) ? "" : atr.getString();
				
        		dn = new DistinguishedName( dbo.getDN() );
        		dirObj = new DirectorySystem( dn, id, dbo.getAttributeValues() );
        		        		
        		rtnCol.add( new DirectorySystemEntity( dirObj ) );
        	}
	    }
	    
	    return rtnCol;
	}
	/**
	 * This method is used to find the "default" application tenant. The tenant
	 * id is read from the properties, falling back to "enrole" if it is not set.
	 * @throws com.ibm.itim.dataservices.model.ModelCommunicationException Thrown if there is a communication error with the model
	 */
	public DirectorySystemEntity lookupDefault()
		throws ObjectNotFoundException, ModelCommunicationException
	{		
        String thisMethod = "lookupDefault";
        
		try
		{
			String id;
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
		  
			id= propertiesManager.getProperty(PROPERTY_FILE, DEFAULT_TENANT_PROPERTY);
			if (id == null) {
				// use default
				id = DEFAULT_TENANT;
			}

			return searchById( id );
		}
		catch( IOException e )
		{
			// Could not read the properties.
			trace.exception( Level.DEBUG_MIN, this, thisMethod, e );
			
			StandardExceptionParameters sep = new StandardExceptionParameters( e );
			throw new ObjectNotFoundException( sep.getMessageId(), sep.getTokens() );
		}
	} 
	
	/**
	 * Method used internally to perform a one-level LDAP search from a given base
	 * with the given filter.
	 * @param base DistinguishedName representing the base DN  
	 * @param filter String representing a valid LDAP filter. 
	 * @throws ObjectNotFoundException Thrown if object is not found
	 * @throws ModelCommunicationException Thrown if model encounters a communications exception while interacting with LDAP
	 */
	private Collection findObjects( DistinguishedName base, String filter ) throws ObjectNotFoundException, ModelCommunicationException
	{
		LdapDao ldapDao = null;
		Collection col;
		SearchControls cons;
		
        String thisMethod = "findObjects";
                
		try
		{
			ldapDao = new LdapDao();
			cons = SearchControlFactory.create( SearchControls.ONELEVEL_SCOPE );
					        
	        col = ldapDao.search( base.getAsString(), filter, cons );
		}
		catch( NameNotFoundException nef )
		{
			// object not found
			trace.exception( Level.DEBUG_MIN, this, thisMethod, nef );
			
			Object[] tokens = { base.toString(), nef.getExplanation() };
			throw new ObjectNotFoundException( "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens );
		}
		catch( LDAPServerException se )
		{	
			// communication error
			trace.exception( Level.DEBUG_MIN, this, thisMethod, se );
			
			StandardExceptionParameters sep = new StandardExceptionParameters( se.getRootException() );
			throw new ModelCommunicationException( sep.getMessageId(), sep.getTokens() );
		}
		catch( NamingException ne )
		{
			// object not found
			trace.exception( Level.DEBUG_MIN, this, thisMethod, ne );
			
			StandardExceptionParameters sep = new StandardExceptionParameters( ne );
			throw new ObjectNotFoundException( sep.getMessageId(), sep.getTokens() );
		}
		finally
		{
			try
			{
				if ( ldapDao != null )
				{
					ldapDao.close();
				}
			}
			catch( Exception fex )
			{
				trace.exception( Level.DEBUG_MIN, this, thisMethod, fex );
			}
		}
		
		return col;
	}
}
