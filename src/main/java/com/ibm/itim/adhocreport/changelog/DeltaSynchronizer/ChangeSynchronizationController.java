/*
 * Drives incremental synchronization from an LDAP change log into the database. The last
 * synchronized change number is read from the database. The code then repeatedly searches one
 * level below the base DN for higher change numbers, and ChangeAnalyzer fills a shared
 * EntityUpdates buffer from each page. Once the analysis threshold, the fetch cap or the end of
 * the logs is reached, each buffered entity goes to every synchronizer that needs it, each
 * synchronizer runs, and the new change number is stored. Synchronizers are prepared before the
 * loop and completed in a finally block.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

public class ChangeSynchronizationController
{
  public static final byte STATUS_IDLE         = 0x1;
  public static final byte STATUS_RETRIEVING   = 0x2;
  public static final byte STATUS_SYNCRONIZING = 0x3;
  /**
   * This is static and overwritten by every constructor, so getSyncCount reports the count of the
   * most recently built controller.
   */
  protected static byte m_syncCount;
  
  protected int m_status;
  protected ChangeSynchronizer[] m_syncs;
  /**
   * Holds the highest change number treated as processed; the next search asks for numbers above
   * it.
   */
  protected int m_syncdCLog;
  
  /**
   * A non-positive value makes the synchronizers run after every fetched page.
   */
  protected int m_syncThreshold;
  /**
   * Page size for one LDAP search; it also sizes the update buffers.
   */
  protected long m_fetchLimit;
  /**
   * Cap on change logs fetched in one run; a negative value means no cap.
   */
  protected long m_maximumFetches;
  
  protected String m_fetchFilter;
  
  protected AuthenticationObject m_signedToken;
  protected Locale m_locale;
  
  protected Object m_writer;
  protected String m_baseDN;
  
  protected I18NMessage adhoclabels;
  
  protected ChangeAnalyzer analyzer;
  
  public ChangeSynchronizationController(
    AuthenticationObject signedToken, Locale locale, Object writer, String changeLogBaseDN
  ) {
    String thisMethod = "ChangeSynchronizationController";
    
    m_signedToken = signedToken;
    m_locale = locale;
    m_writer = writer;
    m_baseDN = changeLogBaseDN;
    adhoclabels = new I18NMessage(locale,I18NMessage.ADHOC_BUNDLE);
    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Initializing Synchronizers ...");
    m_syncs = SynchronizerFactory.getChangeSynchronizers(m_signedToken, m_locale);
    // Stored as a byte, so the count keeps its value only up to 127 synchronizers.
    m_syncCount = (byte)m_syncs.length;
    
    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Initializing Change Analyzer ...");
    analyzer = new ChangeAnalyzer();
    
    try
    {
      m_maximumFetches = Long.parseLong(PropertiesManager.gInstance()
                                        .getProperty("adhoc.properties","maximumChangeLogsToSynchronize"));
      m_syncThreshold = Integer.parseInt(PropertiesManager.gInstance()
                                         .getProperty("adhoc.properties","changeLogsToAnalyzeBeforeSynchronization"));
      m_fetchLimit = Integer.parseInt(PropertiesManager.gInstance()
                                      .getProperty("adhoc.properties","changeLogFetchSize"));
    }
    catch(IOException e)
    {
      traceLogger.exception(  
      		Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() + " - Error retrieving properties"
      );
      // With all three set to -1 there is no search count limit and no cap, and the synchronizers
      // run after every page.
      m_maximumFetches  = -1;
      m_syncThreshold   = -1;
      m_fetchLimit      = -1;
    }
  }
  
  public static byte getSyncCount() {
  	return m_syncCount;
  }
  
  public boolean startSynchronization()
  throws
         SQLException,
         LdapException,
         NamingException,
         InvalidOperationException,
         AttributeParsingException,
         MissingChangeLogException,
         FilterConversionSQLException 
  {
    String thisMethod = "startSynchronization";
    
    // initialize the Updated Entity arrays
    
    EntityUpdates[] updatesForSync = new EntityUpdates[m_syncCount];
    byte syncIndex;
    
    for(syncIndex=0;syncIndex<m_syncCount;syncIndex++)
    {
      // The cast applies before the division, so a fetch size of 300 gives 150, and -1 gives 0
      // through integer division.
      updatesForSync[syncIndex] = new EntityUpdates((int)m_fetchLimit/2);
    }
    
    // A fetch size of 300 gives 2*300/3 = 200; -1 gives -2/3 = 0.
    EntityUpdates updates = new EntityUpdates((int)(2*m_fetchLimit/3));
    
    DirContext dc = null;
    
    try
    {
    	dc = Helper.getDirContext();
    }
    catch(IOException e)
    {
      traceLogger.exception(
      		Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() + " - Error getting dir context"
      );
      
      // Without a directory context the run stops before the database is touched or any
      // synchronizer is prepared.
      return false;
    }
    
    Connection connect = DatabaseUtility.createJdbcConnection();  
    
    // retrieve the last synced change log number
    try 
    {
      m_syncdCLog = Helper.getChangeNumber(connect);
    }
   
    catch (Exception e) 
    {
      traceLogger.exception(
      		Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() + " - Failed to retrieve change number"
      );

      // The connection is used only to read the checkpoint; it is closed in the finally, and any
      // failure is rethrown as SQLException.
      throw new SQLException(e.getMessage());
    }
    finally 
    {
      DatabaseUtility.closeJdbcConnection(connect);
    }

    traceLogger.text(
    		Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Last Change Log synchronized: " + m_syncdCLog
    );
    
    SearchControls sControl = new SearchControls();
    sControl.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    sControl.setReturningAttributes(DirectoryUtility.changeLogFields);
    sControl.setDerefLinkFlag(false);
    
    // Otherwise the SearchControls default of 0, meaning no count limit, stays in place.
    if (m_fetchLimit>0)
      sControl.setCountLimit(m_fetchLimit);
    long totalFetchedCLs = 0;
    long totalAnalyzedCLs = 0;
    boolean fetchLimitReached = false;
    int analyzedCLs = 0;
    
    // get change-logs till either all are fetched or the max change-log limit is reached
    
    try {
    	
    	// initialize
    	for(syncIndex=0; syncIndex<m_syncCount; syncIndex++)
          m_syncs[syncIndex].prepareForSynchronization();
    	
    	boolean moreLogsToFetch;
    	do 
    	{
	    	traceLogger.text(
	    			Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Fetching change logs from change number: " + (m_syncdCLog+1)
	        	);
	    	
	        String searchFilter;
	      	// For m_syncdCLog 100 the plain filter is "changeNumber>=101". With a fetch filter,
	      	// the built string opens "(&" and leaves it unclosed, so m_fetchFilter must supply the
	      	// closing parenthesis.
	      	if(m_fetchFilter != null && !m_fetchFilter.equalsIgnoreCase(""))
	            searchFilter = "(&(changeNumber>="+String.valueOf(m_syncdCLog+1)+")"+m_fetchFilter;
	        else
	            searchFilter = "changeNumber>="+String.valueOf(m_syncdCLog+1);
	    	
          NamingEnumeration nEnum = null;
          
          try
          {
            nEnum = dc.search(m_baseDN, searchFilter, sControl);
            
            // analyze the change logs fetched in the last query
        	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Analyzing change logs ...");
            int bufferedChangeNumber = m_syncdCLog+1;
            	
            // The analyzer gets the first expected change number and the tenant DN, records
            // entities into updates, and returns how many logs it consumed.
            analyzedCLs = analyzer.analyzeChangeLogs(nEnum, m_syncs, updates, bufferedChangeNumber, m_signedToken.getTenantDN().toString());
            	
            nEnum.close();
          } 
          catch (NamingException e) 
          {
           	 System.out.println("naming exception  : "+ e);
           	 traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());

            	// Any directory failure during the search or analysis is logged and wrapped under
            	// the change-log error key.
            	throw new LdapException(
            			"com.ibm.itim.adhocreport.changelog.CHANGELOG_ERROR", e);
          }
        
          // check if more change-logs are available
          moreLogsToFetch = analyzer.hasMoreChangeLogs();
        	// The checkpoint advances by the count analyzed; for example, from 100 with 50
        	// analyzed it becomes 150.
        	m_syncdCLog = m_syncdCLog + analyzedCLs;
        	totalFetchedCLs = totalFetchedCLs + analyzedCLs;
        	
        	totalAnalyzedCLs = totalAnalyzedCLs + analyzedCLs;
        	
        	// With a cap of 1000 and pages of 300, the fourth page brings the total to 1200 and
        	// ends the loop after this round.
        	if(m_maximumFetches >= 0L && totalFetchedCLs >= m_maximumFetches)
        		fetchLimitReached = true;
        	
        	System.gc();
        	
          	// start synchronization if more change-logs are not available or the 
          	//   synchronization threshold is reached
          	
          	if((!moreLogsToFetch) || fetchLimitReached || m_syncThreshold <= 0 ||
        		totalAnalyzedCLs >= m_syncThreshold)
        	{
          	// reset the threshold count
          	totalAnalyzedCLs = 0;
          	
            // analyze the change logs and perform the required tasks using the synchronizers
            
          	UpdatedEntity uEntry;
          	Iterator itr = updates.iterator();
          	// separate the changes for each synchronizers
          	
          	while(itr.hasNext())
          	{
          		uEntry = (UpdatedEntity)itr.next();
          		// UNMAPPED and DROPPED entities are never handed to any synchronizer.
          		if(uEntry.getOperation() == EntityOperation.UNMAPPED || uEntry.getOperation() == EntityOperation.DROPPED)
          			continue;
          		
          		// One entity can be added to several synchronizers' buffers when more than one
          		// requires it.
          		for(syncIndex=0; syncIndex<m_syncCount; syncIndex++)
          			if(uEntry.isRequiredForSync(syncIndex))
          				updatesForSync[syncIndex].add(uEntry);
          	}
          	// Cleared after routing so the next page starts with an empty buffer.
          	updates.clear();
          	
          	// have the synchronizers perform synchronization for the changes
          	
          	for(syncIndex=0; syncIndex<m_syncCount; syncIndex++)
              {
            	m_syncs[syncIndex].synchronizeChanges(updatesForSync[syncIndex]);
            	// Each buffer is cleared right after its synchronizer runs, so no change is passed
            	// twice.
            	updatesForSync[syncIndex].clear();
              }
          	
        // set the synchronized change log number
        	
			connect = DatabaseUtility.createJdbcConnection();  
		         	
		    try 
		    {
		      // The checkpoint is written only after every synchronizer has finished; if one
		      // throws first, the stored number stays at the previous value and those logs are
		      // fetched again on the next run.
		      Helper.setChangeNumber(m_syncdCLog,connect);
		    }
		         
		    catch (Exception e) 
		    {
                traceLogger.exception(
                		Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() + " - Failed to set change number in DB"
                );
                
		    	throw new SQLException(e.getMessage());
		    }
		    
		    finally 
		    {
		      DatabaseUtility.closeJdbcConnection(connect);
		    }
		    
        	traceLogger.text(
        			Level.DEBUG_MAX, CLASS_NAME, thisMethod, "synchronized Upto changeNumber: " + m_syncdCLog
                );
                
        	System.gc();
        	}
          
    	}while(moreLogsToFetch && !fetchLimitReached);  // end of do-while
    }  //end of try

    finally 
    {
      // Runs on success and failure alike, so each synchronizer's synchronizationComplete is
      // reached even when synchronization ends in an exception.
      dc.close();
      
     // complete synchronization

      for(syncIndex=0; syncIndex<m_syncCount; syncIndex++)
      {
        m_syncs[syncIndex].synchronizationComplete();
      }
      DirectoryUtility.closeDirectoryConnection();
    }
    
    traceLogger.text(
    		Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append(adhoclabels.getMessage("syncComplete")).append(" ").append(m_syncdCLog).toString()
    );

    return true;
  }
  
  private static Class controllerClass;
  /**
   * Static initializers run in textual order, so this one loads and caches controllerClass and the
   * logger below reuses it; both are ready before any constructor runs.
   */
  private static final String  CLASS_NAME =(controllerClass == null ? (controllerClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.ChangeSynchronizationController")) : controllerClass).getName();
  private static final PDLogger  traceLogger = JLogUtil.getTraceLogger(controllerClass == null ? (controllerClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.ChangeSynchronizationController")) : controllerClass);

  static Class loadClass(String className) 
  {
	try 
	{
	  return Class.forName(className);
	}
	catch (ClassNotFoundException e){
	  // used from static initializers, so fail with an error
	  throw new NoClassDefFoundError (e.getMessage());
	}
  }
}
