package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.List;

/**
 * Pages the activities of one process through RequestDetailDAO, using the set-based paging of
 * PagerWrapper.
 */
public class ActivityPager extends PagerWrapper {
   
   private long processId;
   RequestDetailDAO dao = null;

   /**
    * Create a new Activity pager
    * 
    * @param sortBy
    * @param pageSize
    * @param pageLinks
    * @param processId
    */
   public ActivityPager(String sortBy, int pageSize, int pageLinks, long processId) {
      super(sortBy, pageSize, pageLinks);
      dao = new RequestDetailDAO();
      // The set size is one larger than a full page set, so a fetch that returns that extra row
      // tells PagerWrapper that more results follow. With 10 per page and 5 links this asks for 51
      // rows.
      dao.setSetSize(super.getPageSize() * super.getPageLinks() + 1);
      this.processId = processId;
   }
   

   /* (non-Javadoc)
    * @see com.ibm.itim.apps.ejb.organization.PagerWrapper#setSortInfo(java.lang.String, int)
    */
   protected void setSortInfo(String sortBy, int sortOrder) {
      dao.setSortInfo(sortOrder);
   }
   
   /**
    * Also updates the stored processId, so later calls to getResults() fetch this process. Any
    * failure from the DAO is logged and rethrown as AppProcessingException, carrying only the
    * message.
    */
   public Collection getAllActivities(long processId) throws AppProcessingException {
      Collection results = null;
      SystemLog log = SystemLog.getInstance();
      
      this.processId = processId;
      
      try {
         results = (List)dao.execute(processId);
      } catch (Exception e){
         log.logError(this, "getAllActivities() -->" + e.getMessage(), e);
         throw new AppProcessingException(e.getMessage());
      }
      
      return results;
   }

   /* (non-Javadoc)
    * @see com.ibm.itim.apps.ejb.organization.PagerWrapper#determineStartPoint(int)
    */
   protected void determineStartPoint(int pageNo) {
      // Only the fetch direction in bound is passed on; the page number is not used here.
      dao.setOperation(bound);
   }

   /* (non-Javadoc)
    * @see com.ibm.itim.apps.ejb.organization.PagerWrapper#getResults()
    */
   public Collection getResults() throws Exception {
      // Will return a list that is sorted according to the setSortInfo() call above.
      currentResults = (List) getAllActivities(processId);
      return currentResults;
   }

   /* (non-Javadoc)
    * @see com.ibm.itim.apps.ejb.organization.PagerWrapper#reverse()
    */
   protected void reverse() {
      // Tell the DAO to reverse its sort order.
      dao.reverse();
   }
   
}
