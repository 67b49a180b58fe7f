package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Abstract wrapper class for all objects that need to pull out last known set when calculating more data.
 */
public abstract class PagerWrapper extends Pager implements Serializable {
    
    public static final boolean LOWER = true;
    public static final boolean HIGHER = false;
    
    public static final int DESC = 1;
    public static final int ASC = 0; 
    
    protected boolean bound = false;
    
    // These attributes are available for child classes to check for on their reverse and setSortInfo functions
    protected String sortBy;
 
    protected List currentResults; // List of search results
    
    protected int setNum = 0;
    
    protected boolean endOfResults = false;

    protected int sortOrder = DESC;
    
    
    /**
     * Create a new pager wrapper
     * @param sortBy
     * @param pageSize
     * @param pageLinks
     */
    public PagerWrapper(String sortBy, int pageSize, int pageLinks)  {
        // Starts with an empty placeholder list; the real results are loaded on the first getPage
        // call.
        super(new Vector(1) );
        SystemLog.getInstance().logDebug(this, "EntryExit>PageWrapper Initializing" );
        super.setPageSize(pageSize);
        super.setPageLinks(pageLinks);
        
        if ( sortBy == null ) {
            this.sortBy = "ID";
        } else {
            this.sortBy= sortBy;
        }
        
    }
    
    /**
     * Check if a page request is in the range of the current result set
     * @param pageNo
     * @return true if in the range of the current result set.
     */
    private boolean isPageInRange(int pageNo){
        SystemLog.getInstance().logDebug(this, "Entry>isPageInRange pageNo: " + pageNo );
        boolean fits = false;
        
        int lowerBound =  (setNum * super.getPageLinks() );
        int upperBound = lowerBound+super.getPageLinks();
        
        if (pageNo <= lowerBound) {
            setNum--;
            bound = LOWER;
            endOfResults = false;
            SystemLog.getInstance().logDebug(this, "Page is lower than the current set");
        } else if (pageNo > upperBound){
            setNum++;
            bound = HIGHER;
            SystemLog.getInstance().logDebug(this, "Page is higher than the current set");
        } else {
            fits = true;
        }
        SystemLog.getInstance().logDebug(this, "Exit>isPageInRange fits: " + fits );
        return fits;
    }
    
    /**
     * Returns a page of results
     * @return Collection
     */
    public Collection getPage(int pageNo)   {
        SystemLog.getInstance().logDebug(this, "Entry>getPage pageNo:" + pageNo ); 
        int fromIndex = 0;
        int toIndex = 0;
        Collection pageResults = null;
        boolean reCalc = false;

        // check if we don't already hold the results
        if ( currentResults == null || !isPageInRange(pageNo)){
            try {
            	
            	// Determine the start point of the next page by child
            	determineStartPoint(pageNo);
            	
                // Calls the abstract method for an implementing class
                currentResults = (List)getResults();
                
                // Deal with the updating of the end of results
                updateEnd();
                
                // Adjust our list and potential members
                adjustList();

                SystemLog.getInstance().logDebug(this, "Debug>Executed query and got:"+
                        currentResults.size() +" entries");
                SystemLog.getInstance().logDebug(this, "Debug>Bound is "+bound);
                if (bound && ((currentResults.size() < getSetSize()) || (currentResults.size() == 0))){
                   endOfResults = false;
                   currentResults = null;
                   setNum = 0;
                   bound = HIGHER;
                   SystemLog.getInstance().logDebug(this, "Exit>getPage, heading back thru getPage(1)");
                   reCalc = true;
                }
                    
                super.setPageSetBase(currentResults);
            } catch (Throwable e) {
                SystemLog.getInstance().logDebug(this, "Debug>Picked up an error!" + e.getMessage() );
                e.printStackTrace();
            }
        }
        if (reCalc){
            pageResults = getPage(1);
        } else {
            int normPage = normalizePage(pageNo);
        
            // Get the start and the end on the page based on current state
            fromIndex = getFromIndex(normPage);
            toIndex = getToIndex(normPage);
        
            SystemLog.getInstance().logDebug(this, "Exit>getPage" );
        
            // Indexes are relative to the current set, using normalizePage. With 5 links and
            // setNum 1, page 7 is local page 2.
            pageResults = currentResults.subList(fromIndex,toIndex);
        }
        return pageResults;

     }
    
    /**
     * Adjusts the current result. All result adjustments based on SortOrder and Reverse order must be placed here.
     */
    private void adjustList(){
       if (currentResults.size() != 0){
           if (bound){
               // Reverse the stupid list
               Collections.reverse(currentResults);
           }
           
           // The extra row lies beyond the set: last when going forward, first once reversed
           if ( bound != true && (currentResults.size() - getSetSize()) == 1){
               SystemLog.getInstance().logDebug(this, "More pages identified. Removing first item" );
               currentResults.remove( (currentResults.size()-1) );
           } else if ((currentResults.size() - getSetSize()) == 1) {
               SystemLog.getInstance().logDebug(this, "More pages identified. Removing last item" );
               currentResults.remove(0);
           }
       }
   }
   
    /**
     * Updates the end variable
     */
   private void updateEnd(){
        // Check to see if there were no more pages for regular order
        if (bound != true && ((currentResults.size() - getSetSize()) != 1)){
            endOfResults = true;
            SystemLog.getInstance().logDebug(this, "Set end of results to true" );
        }
   }
   
   /**
    * An estimate: once the end is known it is the exact count. Before that it is one more than the
    * sets seen so far, so callers show a further page. With a set size of 50 and setNum 0 it
    * reports 51.
    */
   public int getResultsSize(){
       int size = 0;
       if (endOfResults == true && currentResults != null){
           size = (getSetSize() * setNum)+currentResults.size();
       } else if (endOfResults == false && currentResults != null && currentResults.size() > 0){
           size = ((setNum+1) * getSetSize())+1;
           SystemLog.getInstance().logDebug(this, "getResultsSize: Saw end of results was not met.  adding 1 to size" );
       }
       return size;
   }
   
    /**
     * Returns the number of records in a page set
     */
    private int getSetSize() {
        int size = super.getPageLinks() * super.getPageSize();
        return size;
    }
    
    /**
     * Non instantaneous page results offset. Used by the page, not part of the current search results.
     * @param pageNo - Current page requested
     * @return Normalized page of results
     */
     private int normalizePage(int pageNo){
        int pageResult = 0;
        pageResult = pageNo - (setNum * super.getPageLinks());
        return pageResult;
     }

     /**
      * Determines the start index of a page
      * @param pageNo - Current Page requested
      * @return the start index of the page
      */
    private int getFromIndex(int pageNo)    {
        int from = 0;
        // If our list is zero then there are no results.
        if (currentResults.size() != 0){
            // With pageSize 10, page 3 starts at index 20.
            from = (super.getPageSize() * pageNo) - super.getPageSize();
        }
        SystemLog.getInstance().logDebug(this, "getFromIndex from: " + from ); 
         return from;
    }
    
    
    /**
     * Determines the end index of a page
     * @param pageNo - Current Page requested
     * @return the end index of the page
     */
    private int getToIndex(int pageNo)    {
        int expectedRows = super.getPageSize() * pageNo;
        int to = 0;
        // Check to see if the expected number of rows is smaller than the result size.
        // If it is not then set the to field to the result size.  Also catches zero case.
        if ( expectedRows > currentResults.size() && currentResults.size() != 0){
            SystemLog.getInstance().logDebug(this, "expected number of rows is greater than or equal to results size of " + currentResults.size() + ".  Setting to value to results size");
            to = currentResults.size();
        } else if (currentResults.size() != 0){
            to = expectedRows;
        }
        SystemLog.getInstance().logDebug(this, "getToIndex to: " + to ); 
        return to;     
    }
    
    /**
     * @return Gets the total number of records on the results list
     */
    public int getTotalRecordCount() {
        SystemLog.getInstance().logDebug(this, "EntryExit>getTotalRecordCount:" + currentResults.size() );
        return currentResults.size();
    }

   /** 
     * Get ALL the matching items of the search
     * @return Collection All results 
     */
    public Collection getAll(){
         return currentResults;
    }
    
    /**
     * Refreshes the currentResults by removing the structure and setting it back to defaults.
     * @param sortBy
     * @param sortOrder
     */
    public void sort(String sortBy, int sortOrder){
        setSortInfo(sortBy, sortOrder);
         
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
        
        endOfResults = false;
        setNum = 0;
        currentResults = null;
        
        // every order starts at its first set, going forward
        bound = HIGHER;
        
    }
    
    /**
     * Reverses the order of all information currently in the currentResults.
     * This method guarantees that the next result offset starts at page 1
    */
    public void reversePageSetBase(){
        reverse();
        
        endOfResults = false;
        setNum = 0;
        currentResults = null;
        bound=HIGHER;
    }
    
    /**
     * Determine the start point of the next page request. This details which 
     * page the user is on and which direction (next / prev) they're trying to go.
     * @param page
     */
    protected abstract void determineStartPoint(int page);
    
    /**
     * Called on a reverse. DAO method that needs the request of an implementing object. 
     */
    protected abstract void reverse();
    
    /**
     * Called to get results.
     * @return Collection of all results
     * @throws Exception
     */
    protected abstract Collection getResults() throws Exception;
    
    /**
     * Sort the internal dao with this sort column and order. 
     * @param sortBy
     * @param sortOrder
     */
    protected abstract void setSortInfo(String sortBy, int sortOrder);
}
