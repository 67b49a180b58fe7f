/*
 * Produces report search results. It loads every report through Helper, drops those whose template
 * is not editable, sets the caller's locale on each loaded report and wraps the rest in a
 * ReportSearchResults.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.naming.NamingException;

public class ReportSearch
{
    private static String CLASS_NAME = ReportSearch.class.getName();
    private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    public static final String REPORT_SEARCH_CATEGORY = "Report";
    
    /**
     * Search all the Reports whose template is editable
     * 
     * @param srchCtx
     * @param filter
     * @param srchParams
     * @return the matching reports
     */
    @SuppressWarnings("unchecked")
    public SearchResults searchByFilter(CompoundDN srchCtx, String filter, SearchParameters srchParams)
    {
       // A naming or SQL failure while loading is logged at debug level and turns into an empty
       // result rather than an exception, so callers cannot tell it apart from a search with no
       // matches.
       try
       {            
           Vector reports = Helper.getReportList();
           
           // Set the user's Locale on the reports
           Locale userLocale = srchParams.getLocale();
            Iterator reportsItr = reports.iterator();
			while (reportsItr.hasNext())
			{
				ReportWrapper rw = (ReportWrapper) reportsItr.next();
				// keep only reports with an editable template
				if ( !rw.getIsTemplateEditable() )
				{
					// Removing through the iterator rather than the Vector keeps the loop from
					// failing with ConcurrentModificationException.
					reportsItr.remove();
				}
				rw.setLocale(userLocale);
			}
            
           return new ReportSearchResults(reports);
       }
       catch (NamingException ne)
       {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "searchByFilter",ne,ne.getMessage());
            return new ReportSearchResults(new Vector());
       }
       catch (SQLException se)
       {
           traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "searchByFilter",se,se.getMessage());
           return new ReportSearchResults(new Vector());
       }
    }
}
