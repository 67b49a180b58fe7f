package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.organization.PagerWrapper;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis;
import com.ibm.itim.policy.dynanalysis.IPolicyAnalysisStatus;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * Stateful session bean that holds one preview session per instance: the preview id, the pager and
 * the last sort choice stay in fields between calls, so every method acts on whatever preview the
 * last generate call started.
 */
public class ProvisioningPolicyPreviewMgrBean extends SessionBeanBase {
   private static final String CLASS_NAME = ProvisioningPolicyPreviewMgrBean.class.getName();
   private static final PDLogger trace = JLogUtil.getTraceLogger(CLASS_NAME);
   private static final SystemLog messageLogger = SystemLog.getInstance();
   public static int ASCENDING_SORT = 0;
   public static int DESCENDING_SORT = 1; 
   public static final int DEFAULT_PAGE_SIZE = 10; 
   public static final int DEFAULT_PAGE_LINKS = 5; 
   public static final String UI_PROPERTIES = "enrole.ui";
   public static final String PAGE_SIZE = "enrole.ui.pageSize";
   public static final String PAGE_LINKS = "enrole.ui.pageLinkMax";
   public static final String SYSTEM_PROPERTY_UNAVAILABLE = "com.ibm.itim.apps.ejb.policy.simulation.SYSTEM_PROPERTY_UNAVAILABLE";
   public static final String UNABLE_TO_GENERATE_PREVIEW = "com.ibm.itim.apps.ejb.policy.simulation.UNABLE_TO_GENERATE_PREVIEW";

   /**
    * Empty string marks "no preview"; it is set on generation failure and after removePreview, and
    * callers get it back from the generate methods.
    */
   private String previewID = "";   
   //the following parameters are passed from presentation layer for multi-locale support
   private Locale loc = null;       
   private boolean usePager = false; 

   /**
    * Only set while a pager is active; getSummary, removePreview and an empty page reset it to
    * null, which makes the next getAccountResults build a fresh pager and sends
    * reSortAccountResults down the in-memory sorting branch.
    */
   private PPPreviewPager previewaccountHelper = null; 
   private PPPreviewPager pager = null;
   private Collection rawResults = null;
   private Collection sortedResults = null;
  
   /** stores the sort by criteria */
   private String sortBy = null;
   /** stores the sort order. values: ASCENDING_SORT,DESCENDING_SORT */
   private int sortOrder = -1;
 
   //invoked from the bean create method
   public void ejbCreate() throws java.rmi.RemoteException {
   }

   /**
    * generate a preview for policy ADD
    * 
    * @return Preview analysis id.  Returns an empty string if unable to generate preview
    */
   public String generateAddPreview(AuthenticationObject signedToken, ProvisioningPolicy policy, CompoundDN container)
      throws EnroleAuthorizationException, ApplicationException{        
         
      //verify signed obj
      PlatformSigner signer = new PlatformSigner();
      // Verification comes before any work; a failed check leaves the bean's stored preview id
      // untouched.
      signer.verify(signedToken);
             
      // start the analysis; it returns the preview analysis id
      try{
          // Third argument selects the kind of change analysed: 0 here for add, 2 for change, 1
          // for delete and 3 for enforce in the sibling methods.
          previewID = AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policy, container, 0, 0, new PPPreviewAccountActionsHandler()); 
      }
      catch(PolicyAnalysisException pe){
         // Failure does not propagate; the caller must check for an empty id instead of an
         // exception.
         trace.exception(Level.DEBUG_MIN, this, "generateAddPreview", pe);
         StandardExceptionParameters.logException(this,"generateAddPreview", pe);
         //Catch the exception and return an empty preview ID to signal the failure
         previewID = "";                 
      }
      return previewID;   
   }

   /**
    * generate a preview of provisioning policy change.
    * @return Preview analysis id.  Returns an empty string if unable to generate preview
    */
   public String generateChangePreview(AuthenticationObject signedToken, ProvisioningPolicy policy, CompoundDN container)
      throws EnroleAuthorizationException, ApplicationException{        
         
      //verify signed obj
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
  
      try{
          // Same flow as generateAddPreview with change type 2.
          previewID = AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policy, container, 2, 0, new PPPreviewAccountActionsHandler()); 
      }
      catch(PolicyAnalysisException pe){
         trace.exception(Level.DEBUG_MIN, this, "generateChangePreview", pe);
         StandardExceptionParameters.logException(this,"generateChangePreview", pe);
        //Catch the exception and return an empty preview ID to signal the failure
         previewID = "";                  
      }
      return previewID; 
   }

   /**
    * generate a preview of provisioning policy delete.
    * @return Preview analysis id.  Returns an empty string if unable to generate preview
    */
   public String generateDeletePreview(AuthenticationObject signedToken, ProvisioningPolicy policy, CompoundDN container)
      throws EnroleAuthorizationException, ApplicationException{        
         
      //verify signed obj
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
         
      try{
          // Same flow as generateAddPreview with change type 1.
          previewID = AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policy, container, 1, 0, new PPPreviewAccountActionsHandler()); 
      }
      catch(PolicyAnalysisException pe){
         trace.exception(Level.DEBUG_MIN, this, "generateDeletePreview", pe);
         StandardExceptionParameters.logException(this,"generateDeletePreview", pe);
        //Catch the exception and return an empty preview ID to signal the failure
         previewID = "";                  
      }
      return previewID; 
   }

   /** generate an policy enforce preview
    *
    * @return Preview analysis id.  Returns an empty string if unable to generate preview
    */
    public String generateEnforcePolicyPreview(AuthenticationObject signedToken, ProvisioningPolicy policy, CompoundDN container)
      throws EnroleAuthorizationException, ApplicationException{        
         
      //verify signed obj
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
         
      // start the analysis; it returns the preview analysis id
      try{
          // Same flow as generateAddPreview with change type 3.
          previewID = AsynchronousPolicyEnforcementAnalysis.analyzePolicyChange(policy, container, 3, 0, new PPPreviewAccountActionsHandler()); 
      }
      catch(PolicyAnalysisException pe){
         trace.exception(Level.DEBUG_MIN, this, "generateEnforcePolicyPreview", pe);
         StandardExceptionParameters.logException(this,"generateEnforcePolicyPreview", pe);
        //Catch the exception and return an empty preview ID to signal the failure
         previewID = ""; 
      }
      return previewID;
    }       // end of generateEnforcePolicyPreview

   /**  Return a summary of the preview results.
   */
   public PPPreviewSummary getSummary(AuthenticationObject signedToken) throws EnroleAuthorizationException, ApplicationException
   {
      //verify signed obj
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
      
      // Kept as the return value when the lookup fails, so callers get an empty summary rather
      // than null or an exception.
      PPPreviewSummary previewSummary = new PPPreviewSummary();
      
      try{
          PPPreviewDAO policyPreviewDao = new PPPreviewDAO();
           previewSummary = policyPreviewDao.getSummary(previewID);          
      }
      catch (PolicySimulationException spee) {
          StandardExceptionParameters.logException(this, "getSummary", spee);
          trace.exception(Level.DEBUG_MIN, this, "getSummary", spee);
      }     
       
      // Reading the summary starts a new result view: the pager is rebuilt and the sort reverts to
      // the account uid on the next getAccountResults.
      previewaccountHelper = null;
      sortBy = null;
      return previewSummary;
   }

   /** Return the policy preview results.
   *
   * @param loc The locale used when sorting the results
   * @param changeType The operation type of the accounts to return
   * @param usePager If true, return only the first page of results, 
   *        otherwise return all the results.
   */

   public Collection getAccountResults(AuthenticationObject signedToken, Locale loc, int changeType, boolean usePager)
      throws EnroleAuthorizationException, ApplicationException
   {
      // verify the signed object
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);

      this.loc = loc;
      this.usePager = usePager;

      int pageSize = getPageSizeProperty();
      int pageLinks = getPageLinksProperty();

      // A new pager reuses the last sort column if one was chosen; an existing pager is retargeted
      // to the current preview id and change type, keeping its sort.
      if (previewaccountHelper == null) {
         if (sortBy != null) {
            previewaccountHelper = new PPPreviewPager(sortBy, pageSize, pageLinks, previewID, changeType);
         }
         else {
            previewaccountHelper = new PPPreviewPager("ACCT_UID", pageSize, pageLinks, previewID, changeType);
         }
         pager = previewaccountHelper;
     }
     else {
         previewaccountHelper.setPreviewID(previewID);
         previewaccountHelper.setOperationType(changeType);
         pager = previewaccountHelper;
     }

     // call the dao to get the results

      try{
         // On failure rawResults keeps its previous value, which may be null or results from an
         // earlier call.
         rawResults = pager.getResults();
      }  catch (AppProcessingException e) {
         StandardExceptionParameters.logException(this, "getAccountResults", e);
      }

      // Paged callers get page 1 only, through getAccountPage, which returns the page rather than
      // rawResults because usePager is now set.
      if (usePager) {
         // return messages in one page
         return getAccountPage(signedToken,1);
      }

      // return unmodified
      return rawResults;
   }         // end of getAccountResults

   /** Returns a collection of preview errors if any          
    * @param signedToken
    * @return A <code>Collection</code> of <code>
    * PPPreviewErrorDetails</code> objects.
   */
   public Collection getErrors(AuthenticationObject signedToken)
      throws EnroleAuthorizationException, com.ibm.itim.apps.ApplicationException
   {
      // verify the signed object
      PlatformSigner signer = new PlatformSigner();
     
      signer.verify(signedToken);
      
      try{
         
         PPPreviewDAO dao = new PPPreviewDAO();
         return dao.getPreviewAccountErrors(previewID);
      }
      catch(PolicySimulationException pe)
      {
          trace.exception(Level.DEBUG_MIN, this, "getErrors", pe);
          // log the this exception in system error log file
          StandardExceptionParameters.logException(this,"getErrors", pe);
          // Unlike most methods here, a lookup failure is rethrown, wrapped as an EJBException.
          throw new EJBException(pe);
      }
   } 

   /**
    * is the policy preview session completed?
    * 
    * @return Returns false if the policy preview is pending.  Returns true if completed.
    */
   public boolean getStatus(AuthenticationObject signedToken) throws EnroleAuthorizationException,
   ApplicationException
   {
      // verify the signed object
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
      try {
         PolicyAnalysisDAO analysisDAO = new PolicyAnalysisDAO(previewID);
         // Worker totals are refreshed before the summary is read, so the status reflects current
         // worker progress.
         analysisDAO.updateWorkerTotal();
         PPPreviewDAO dao = new PPPreviewDAO();
         PPPreviewSummary summary = dao.getSummary(previewID);
         int status = summary.getStatus();         
         // statuses in which the preview is no longer pending
         return status == IPolicyAnalysisStatus.COMPLETED || status == IPolicyAnalysisStatus.ABORTED || status == IPolicyAnalysisStatus.ERROR || status == IPolicyAnalysisStatus.INTERRUPTED;
      }  catch (PolicyAnalysisException e) {
          trace.exception(Level.DEBUG_MIN, this, "getStatus", e);
          // log the this exception in system error log file
          StandardExceptionParameters.logException(this,"getStatus", e);
      } catch (PolicySimulationException e) {
          trace.exception(Level.DEBUG_MIN, this, "getStatus", e);
          // log the this exception in system error log file
          StandardExceptionParameters.logException(this,"getStatus", e);
      }
      // Lookup errors are reported as still pending, so a poller keeps waiting rather than
      // failing.
      return false;
   }

   /**
    * Returns the preview id. 
    * @param signedToken
    * @return the current preview id
    */
   public String getPreviewID(AuthenticationObject signedToken)
      throws EnroleAuthorizationException, ApplicationException
   {
      // verify the signed object
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
      
      return previewID;
   }

   /**
    * get the provisioning policy preview account attributes for preview's account id
    * @param accountID is the id of the previewed account.   
    */
   public Collection getAttributes(AuthenticationObject signedToken, String accountID)
      throws EnroleAuthorizationException, ApplicationException
   {
      
      //verify signed obj
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
         
      PPPreviewDAO dao = new PPPreviewDAO();
      try{
         return dao.getPreviewAccountAttributes(previewID, accountID);
      }
      catch (PolicySimulationException pse) {
         trace.exception(Level.DEBUG_MIN, this, "getAttributes", pse);
         StandardExceptionParameters.logException(this, "getAttributes", pse);
         // A lookup failure gives an empty list, not an exception.
         return Collections.EMPTY_LIST;
      }
   }

   /**
    * Stop generating the policy preview by updating the status
    * of the preview session. 
    */
   public void stopGeneratePreview(AuthenticationObject signedToken) throws EnroleAuthorizationException,
   ApplicationException
   {
      // verify the signed object
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
      
      PolicyAnalysisDAO analysisDAO = new PolicyAnalysisDAO(previewID);

      try {
         // Status 5 is one of the finished states getStatus checks for; the running analysis is
         // expected to notice it and stop.
         analysisDAO.updateStatus(IPolicyAnalysisStatus.INTERRUPTED);
      }  catch (PolicyAnalysisException e) {
          trace.exception(Level.DEBUG_MIN, this, "stopGeneratePreview", e);
          // log the this exception in system error log file
          StandardExceptionParameters.logException(this,"stopGeneratePreview", e);
      }      
   }
   /**
    * Remove any data associated to the current preview.
    */
   public void removePreview(AuthenticationObject signedToken) throws EnroleAuthorizationException,
   ApplicationException {
      // verify the signed object
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken); 
      PolicyAnalysisDAO dao = new PolicyAnalysisDAO(previewID);  
      try {
         dao.removeSession();
      }  catch (PolicyAnalysisException e) {
          trace.exception(Level.DEBUG_MIN, this, "removePreview", e);
          // log the this exception in system error log file
          StandardExceptionParameters.logException(this,"removePreview", e);
          // State is cleared only when removal succeeds; on failure the id remains so removal can
          // be retried.
          throw new EJBException(e);
      }
      previewID = "";
      previewaccountHelper = null;
   }

   /** Provide information on result pages for a preview */
   public Integer getAccountPageCount(AuthenticationObject signedToken) throws EnroleAuthorizationException,
   ApplicationException {
      // verify the signed object
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken); 
      
      // Needs a pager, so getAccountResults must have run first. A size of 0 is swapped for the
      // default to avoid division by zero.
      int pageSize = pager.getPageSize();

      if (pageSize == 0) {
         pageSize = DEFAULT_PAGE_SIZE;
      }

      int totalAccessibleRecords = 0;

      PagerWrapper pw = pager;
      totalAccessibleRecords = pw.getResultsSize();

      if (trace.isLoggable(Level.DEBUG_MAX)) {
         trace.text(Level.DEBUG_MAX, this, "getAccountPageCount", new StringBuffer("PagerWrapper returned size of ").append(totalAccessibleRecords).toString());
      }

      // Ceiling division: 25 records with page size 10 gives 2, and the remainder bumps it to 3.
      int count = totalAccessibleRecords/pageSize;

      if ((totalAccessibleRecords % pageSize) > 0) count++;

       return new Integer(count);
   }

/** Function that calls the reverse search results method */
    public void reverseAccountSearchResults(AuthenticationObject signedToken)
    throws EnroleAuthorizationException, ApplicationException
    {
// verify the signed object
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        reverseSearchResults();
    } // end of reverseAccountSearchResults

    /** This method reverses a collection of search results for search requests */
    private void reverseSearchResults()
    {
         // Only with an empty record count is the pager reloaded from sortedResults; the reversal
         // itself always happens.
         if (pager.getTotalRecordCount() == 0)
         pager.setPageSetBase((List) sortedResults);
         pager.reversePageSetBase();
    }

/** Function to return a particular page of results */
   public Collection getAccountPage(AuthenticationObject signedToken, int pageNo)
      throws EnroleAuthorizationException, ApplicationException {
    // verify the signed object
     
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
      
      // Only the configured size is used, as the initial capacity of the page holder.
      Collection page = new Vector(this.getPageSizeProperty());
      
      Collection accounts = pager.getPage(pageNo);
     
      this.getPageSizeProperty();
 
      // A null page also discards the pager, so the next getAccountResults builds a new one.
      if (accounts == null) {
         previewaccountHelper = null;
         return Collections.EMPTY_LIST;
      }
      
      if (trace.isLoggable(Level.DEBUG_MAX)) {
         trace.text(Level.DEBUG_MAX, this, "getAccountPage", new StringBuffer("get ").append(accounts.size()).append(" of accounts in page ").append(pageNo).toString());
      }
      
      page.addAll(accounts);
      
      if (usePager) return page;
      
      // Without paging the whole raw result set is returned, not the requested page.
      return rawResults;
   }

   /**
    * Action method that calls the sortCollection method
    */
   public void reSortAccountResults(AuthenticationObject signedToken, String sortBy, int sortOrder)
         throws EnroleAuthorizationException, ApplicationException {
    // verify the signed object
      PlatformSigner signer = new PlatformSigner();
      signer.verify(signedToken);
      
    // With a live pager the sort is delegated and remembered for later pager rebuilds; otherwise
    // the sort runs in memory and sortBy and sortOrder are not stored.
    if (previewaccountHelper != null) {
        if (trace.isLoggable(Level.DEBUG_MAX)) {
           trace.text(Level.DEBUG_MAX, this, "reSortAccountResults", new StringBuffer("sorting with previewaccountHelper. sort by column [").append(sortBy).append("] sort order [").append(sortOrder).append("]").toString());
        }
       
       this.sortBy = sortBy;
       this.sortOrder = sortOrder;
        previewaccountHelper.sort(sortBy, sortOrder);
    }
     else {
        if (trace.isLoggable(Level.DEBUG_MAX)) {
           trace.text(Level.DEBUG_MAX, this, "reSortAccountResults", new StringBuffer("sorting without previewaccountHelper. sort by column [").append(sortBy).append("] sort order [").append(sortOrder).append("]").toString());
        }
        
        // Empty or missing raw results fall back to the pager's full set before sorting.
        if (rawResults== null || rawResults.size() == 0 ) {
           rawResults = pager.getPageSetBase();
        }
        sortedResults = sortCollection(rawResults,sortBy);
        
       if (trace.isLoggable(Level.DEBUG_MAX)) {
          trace.text(Level.DEBUG_MAX, this, "reSortAccountResults", new StringBuffer("sortResult size is ").append(sortedResults.size()).toString());
       }
       
       pager.setPageSetBase((List) sortedResults);

       // Descending order is produced by reversing the ascending sort result.
       if (sortOrder == DESCENDING_SORT) {
          reverseAccountSearchResults(signedToken);
        }
     }
  }

   /**
    * get the page size enrole.ui.pageSize property from the enrole.ui properties.
    * If an IOException occurs, give a default pageSize to caller page
    * and log an error message to system log file to indicate the 
    * system property unavailable.  
    */
   private int getPageSizeProperty() {
      // Starts at 1 and is kept if the value is not a number, since NumberFormatException is not
      // caught; only read failures fall back to DEFAULT_PAGE_SIZE.
      int size = 1;
      try{
         PropertiesManager propsMgr = PropertiesManager.gInstance();
         String prop = propsMgr.getProperty(UI_PROPERTIES,PAGE_SIZE);
         Integer propSize = new Integer(prop);
         size = propSize.intValue();
      }
      catch(FileNotFoundException e){
         trace.exception(Level.DEBUG_MIN, this, "getPageSizeProperty", e);
         if(trace.isLoggable(Level.DEBUG_MIN)) {
            trace.exception(Level.DEBUG_MIN, this, "getPageSizeProperty", e);
         }
         // log the this exception in system error log file
         messageLogger.logError(this,"getPageSizeProperty",SYSTEM_PROPERTY_UNAVAILABLE);
         //set default value of 10
         size = DEFAULT_PAGE_SIZE;        
      }
      catch(IOException ie){
         trace.exception(Level.DEBUG_MIN, this, "getPageSizeProperty", ie);
         if(trace.isLoggable(Level.DEBUG_MIN)) {
            trace.exception(Level.DEBUG_MIN, this, "getPageSizeProperty", ie);
         }
         // log the this exception in system error log file
         messageLogger.logError(this,"getPageSizeProperty",SYSTEM_PROPERTY_UNAVAILABLE);
         //set default value of 10
         size = DEFAULT_PAGE_SIZE; 
      }
      return size;
   }

   /**
    * get the page links enrole.ui.pageLinkMax property from the enrole.ui properties.
    * If an IOException occurs, return 0
    * and log an error message to system log file to indicate the 
    * system property unavailable.
    */
    private int getPageLinksProperty() {
      // Read failures give 0 page links rather than DEFAULT_PAGE_LINKS.
      int links = 0;
      try{
         PropertiesManager propsMgr = PropertiesManager.gInstance();
         String prop = propsMgr.getProperty(UI_PROPERTIES,PAGE_LINKS);
         Integer propLinks = new Integer(prop);
         links = propLinks.intValue();
      }
      catch(FileNotFoundException e){
         trace.exception(Level.DEBUG_MIN, this, "getPageLinksProperty", e);

         // log the this exception in system error log file
         messageLogger.logError(this,"getPageLinksProperty",SYSTEM_PROPERTY_UNAVAILABLE);
      }
      catch(IOException ie){
         trace.exception(Level.DEBUG_MIN, this, "getPageLinksProperty", ie );

         // log the this exception in system error log file
         messageLogger.logError(this,"getPageLinksProperty",SYSTEM_PROPERTY_UNAVAILABLE);
      }
      return links;
   }
   /**
    * returns the contents of the collection, sorted as requested by the user.
    * @param rawResults a collection of un sorted objects
    * @param sortBy user input specifying how he would like the result to be sorted.
    * @return a colleciton of accounts, correctly sorted
    */
    private Collection sortCollection(Collection rawResults, String sortBy) {
       // Sorting happens in place on the given collection, so the returned collection is the
       // caller's rawResults. A null input is replaced with an empty Vector.
       RuleBasedCollator localeCollator = (RuleBasedCollator)Collator.getInstance(loc);
       if (rawResults == null) rawResults = new Vector(1);
       Collection temp = rawResults;
       
       Sorter.sort(temp, sortBy, loc);
       return temp;
    }

   /**
    * @return the complete policy account set for this preview session.    
    */
   private Collection getAll() {
      Collection results = null;
      if (pager != null) {
         results = pager.getPageSetBase();
      }
      return results;
   }
}
