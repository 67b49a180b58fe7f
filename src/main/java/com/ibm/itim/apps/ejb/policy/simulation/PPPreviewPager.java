package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.apps.ejb.organization.PagerWrapper;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Extension of the PagerWrapper.  Provides the accounts for the result page (in
 * a manner appropriate of the overwritten PagerWrapper.getResults() method.
 * 
 */
public class PPPreviewPager extends PagerWrapper {
  
  private static final String CLASS_NAME = PPPreviewPager.class.getName();
  private static final PDLogger trace = JLogUtil.getTraceLogger( CLASS_NAME );
  
  /** 
   * The previewID and operationType of the accounts to be paged.
   */
  private String previewID;
  private int operationType;
  
  /**
   * Transient, so a deserialized pager has a null dao until it is rebuilt.
   */
  private transient PPPreviewAccountDAO dao = null;
  
  /** 
   * Creates a pager for the accounts of the given preview and operation type.
   */
  public PPPreviewPager (String sortBy, int pageSize, int pageLinks, String prvID, int opType) {
    // The superclass is built first so its page size and page links can be read below.
    super(sortBy, pageSize, pageLinks);
    dao = new PPPreviewAccountDAO();
    // sets the attributes sortColumn...
    dao.setSortColumn(sortBy);
    // Fetches one row more than the page links can show, which allows a further page to be
    // detected. For example, a page size of 10 and 5 links gives 51.
    int size = (super.getPageSize() * super.getPageLinks() + 1); 
    if (trace.isLoggable(Level.DEBUG_MAX)) { trace.text(Level.DEBUG_MAX, this, "constructor", "PPPreviewPager setSize = " + size); } 
    dao.setSetSize(size);

    previewID = prvID;
    operationType = opType;
  }
  
  /** 
   * Gets the results (accounts) identified by the previewID passed as parameter.
   * @param previewID
   * @return
   */
  public Collection getAccountByType(String previewID, int opType) throws AppProcessingException {
    Collection results = Collections.EMPTY_LIST;
    
    SystemLog.getInstance();
    
    // This overwrites the stored preview ID, but the opType argument is not stored.
    this.previewID = previewID;
    try {
      // The result must be a List; another Collection type throws ClassCastException.
      results = (List) dao.execute(previewID, opType);
    } catch (PolicySimulationException e) {
      trace.exception(Level.DEBUG_MIN, this, "getAccountByType", e);
      StandardExceptionParameters.logException(this, "getAccountByType", e);
      StandardExceptionParameters sep = new StandardExceptionParameters(e);
      throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
    }
    return results;
  }

  /** 
   * This method is a wrapper for the PPPreviewAccountDAO.execute() method.  It
   * overrides PagerWrapper.getResults().
   * @return
   */
  public Collection getResults() throws AppProcessingException {
    return (List) getAccountByType(previewID, operationType);
  }
  
  /** 
   * Set the startPoint to allow paging of results.  Two database fields are used
   * for this.  The database column (that is the sort column) and the accountID.
   * These are configured in the dao object via the method->setStartPoint().
   */
  protected void determineStartPoint(int pageNo) {      
    String startPoint = null;
    String id = null;
    PPPreviewAccount previewAccount = null;
    
    // With no current results, the DAO start point is left unchanged.
    if (currentResults != null && currentResults.size() > 0) {
      // Paging forward (not bound) continues after the last row, and paging backward continues
      // before the first row.
      if (!bound) {
        previewAccount = (PPPreviewAccount) currentResults.get(currentResults.size() -1);
      } else if (bound) {
        previewAccount = (PPPreviewAccount) currentResults.get(0);
      }
      // Set the correct value for the startPoint based on the sort column.
      if ( (sortBy.equals("ACCT_UID")) ) {
          startPoint = previewAccount.getAccountUID();
      } else if ( (sortBy.equals("OWNER_NAME")) ) {
          startPoint = previewAccount.getOwnerName();
      } else if ( (sortBy.equals("SERVICE_NAME")) ) {
          startPoint = previewAccount.getServiceName();
      }
      // Set the accountID or optional second startPoint field 
      id = previewAccount.getAccountID();
      dao.setStartPoint(startPoint, id);
      dao.setOperation(bound);
      sortOrder = 1;
    }
  }

  /**
   * Set the sort information for the DAO object. 
   */
  protected void setSortInfo(String sortBy, int sortOrder) {
    dao.setSortInfo(sortBy, sortOrder);
  }

  /**
   * Set the preview ID used for querying the preview accounts
   */
  protected void setPreviewID(String previewID) {
    this.previewID = previewID;
  }

  /**
   * Set operation type
   */
  protected void setOperationType(int opType) {
    this.operationType = opType;
  }

  /**
   * set the value of the bound variable - true/false
   */
  protected void setBound(boolean pageBound) {
    this.bound = pageBound;
  }
  
  /**
   * Setting the sort information results in removing the current startPoint, re-querying the database
   * and resetting the bound (forward/backward direction) information.
   */
  public void sort(String sortBy, int sortOrder) {
    // Set the startPoint to null, re-query, reset bound
    dao.setStartPoint(null, null);
    super.sort(sortBy, sortOrder);
    dao.reverse(bound);
  }
  
  /**
   * Handles switching from Previous page to Next page
   */
  protected void reverse() {
    // Set the startPoint to null and reset bound
    dao.setStartPoint(null, null);
    // Only the DAO direction is flipped here; the superclass state is not changed.
    dao.reverse(bound);
  }

}
