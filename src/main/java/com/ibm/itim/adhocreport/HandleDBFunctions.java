package com.ibm.itim.adhocreport;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public final class HandleDBFunctions 
{
	private final static String DATABASE_FUNCTIONS_CONF = "DatabaseFunctions.conf";
	private final static String DATABASE_FUNCTIONS_CONF_NOT_FOUND_ERROR = "The DatabaseFunctions.conf file was not found in the CLASSPATH.";
	
	/** Name for this class */
	private static final String CLASS_NAME = "com.ibm.itim.adhocReport.HandleDBFunctions";

	/** trace logger */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger( HandleDBFunctions.class );

	/** the functions read from the DatabaseFunctions.conf file */
	private Vector m_Functions = new Vector();	


	/**
	 * HandleDBFunctions constructor; loads the functions from the conf file.
	 */
	public HandleDBFunctions() throws AdhocReportException
	{
		this.loadFunctions();		
	}

	
	/**
	 * 
	 * loadFunctions - load the Database Functions from the DatabaseFunctions.conf file. 
	 * 				   Each non-empty line not starting with '#' has the form:
	 * 
	 * 				   [{userDefinedName}:]{function} - {arguments}
	 * 
	 * 				   Each entry is stored as { function, arguments, userDefined }, where
	 * 				   userDefined is "true" if the line contains a ':' before the '-'.
	 * 				   Read errors are only logged.
	 * 
	 */
	private void loadFunctions() throws AdhocReportException
	{
		// A missing conf file or read error is only logged, leaving the function list empty rather
		// than failing construction.
		try {
			FileReader fileReader = new FileReader( getDatabaseFunctionsConfFile() );
			BufferedReader bufferedReader = new BufferedReader( fileReader );
			String buffer;		
			while ( ( buffer = bufferedReader.readLine() ) != null ) {
				// create only if text found which is not a comment
				if ( ( buffer.indexOf( '#' ) != 0 ) && buffer.trim().length() != 0 && buffer.indexOf( '-' ) >= 0 ) {
		            
					// the part before the '-'
					String temp = buffer.substring( 0 , buffer.indexOf('-') );
					
					StringTokenizer strtok = new StringTokenizer( temp, ":" );
					String userDefined = strtok.nextToken();
					String function = "";
			
					// With "name:func" the second token is the function; with only "func" the
					// single token is the function and userDefined is "false". Text after a second
					// ':' is ignored.
					if (strtok.hasMoreTokens()) {    
						// name:function
						userDefined = "true";
						function = strtok.nextToken();            
					} else {
						// function
						function = userDefined;
						userDefined = "false";
					}
			
					// the part after the '-'
					String noArguments = buffer.substring( buffer.indexOf('-')+1 );
					// Example: "MyAvg:AVG - 1" is stored as { "AVG", "1", "true" }.
					String funcAndArg[] = { function.trim(), noArguments.trim(), userDefined.trim() };
			
					m_Functions.add( funcAndArg );
				}
		    }
		} catch ( IOException ioe ) {
			StandardExceptionParameters params = new StandardExceptionParameters( ioe );
			AdhocReportException e = new AdhocReportException( "com.ibm.itim.adhocreport.DATABASE_FUNCTIONS_CONF_NOT_FOUND_ERROR", params.getTokens(), ioe );
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "loadFunctions", e, e.getMessage() );
		}
	}


	/**
	 * 
	 * @return vector containing the database functions. 
	 */
	public Vector getFunctions()
	{
		return m_Functions;
	}
	
				

	/**
	 * 
	 * @return the conf file, searched for in the class path directories
	 */
	private File getDatabaseFunctionsConfFile() throws IOException
	{
		// Searches only class path entries that are directories; a conf file inside a jar is not
		// found. The first match wins.
		String classPath = System.getProperty( "java.class.path" );
		StringTokenizer st = new StringTokenizer( classPath, File.pathSeparator );
		while( st.hasMoreTokens() ) {
		    String dirName = st.nextToken();
		    File file = new File( dirName, DATABASE_FUNCTIONS_CONF );
		    if( file.isFile() ) {
		        return file;		                               
		    }
	    }
        // otherwise the data directory of the settings; a miss is caught by loadFunctions as an IOException.
        return PropertiesManager.gInstance().findPropertiesFile( DATABASE_FUNCTIONS_CONF );
	}
	
}
