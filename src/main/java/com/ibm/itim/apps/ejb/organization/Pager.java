package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * This class represents an application level pager that pulls all results into memory and enables
 * a portal/servlet client to display it in discrete pages.
 */
public class  Pager implements Serializable
{

  	/** Number of records per page */
   private int pageSize = getPageSize();

  	/** Number of pages to display per page set */
   private int pageLinks;

   /** Final total of items to display */
   private int totalPages;

   /** Final set of results  - accessed by derived classes */
   public List pageSetBase;

   /**
    * The list is kept as given, not copied, so later changes by the caller show through the pager.
    */
   public Pager(List searchResults){
		pageSetBase = searchResults;
   }

	/**
	 * Get a page of data for display in a custom tag.
	 * @param pageNo Page number requested (eg 1, 2, 3 ..).
	 * @return Page of data
	 */
	public Collection getPage(int pageNo)
	{
		Collection thisPage = new Vector();
		int fromIndex = getPageStart(pageNo);
		int toIndex = getPageEnd(pageNo);
        int pageSetSize= (pageSize * getPageLinks());

        // restrict set size
        if (pageSetSize > pageSetBase.size()) {
            pageSetSize = pageSetBase.size();
        }
        try {
            if ( inPageSetRange(toIndex) ) {
                // initialise caller for next page set
                if ( pageNo % getPageLinks() == 0 && ! inPageSetRange(toIndex + pageSize) ) {

                    Collection buffer = new Vector();
                    pageSetSize *= (pageNo / getPageLinks()) + 1;
                    // restrict set size
                    if (pageSetSize  > pageSetBase.size()) {
                        pageSetSize = pageSetBase.size();
                    }

                    buffer = pageSetBase.subList(fromIndex,pageSetSize);
                    // restrict range of records to end of matching set
                    if ( toIndex > (buffer.size() + fromIndex) ) {
                        toIndex = buffer.size() + fromIndex;
                    }

                }
                thisPage = pageSetBase.subList(fromIndex, toIndex);
            }
            else {

                if (pageSetSize > toIndex) {

                    Collection buffer = new Vector();

                    buffer = pageSetBase.subList(fromIndex, pageSetSize);

                    // restrict range of records to end of matching set
                    if (toIndex > (buffer.size() + fromIndex)) {
                        toIndex = buffer.size() + fromIndex;
                    }

                    thisPage = pageSetBase.subList(fromIndex, toIndex);

                }
                else {

                    // last page of a matching set of records
                    if (toIndex > pageSetBase.size()) {
                        toIndex = pageSetBase.size();
                    }

                    thisPage = pageSetBase.subList(fromIndex, toIndex);
                }

            }
        } catch (Exception e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        }
        // The page is copied into a new Vector, so callers never hold a subList view of
        // pageSetBase.
        return new Vector(thisPage);
	}

    /**
     *   returns true if toIndex is in the pageSetBase range
     *
     *  @param toIndex
     */
    private boolean inPageSetRange(int toIndex) {

        boolean result = true;
        int size = 0;

        // A CheckedCollection is bounded by accessibleCount() instead of size().
        if ( pageSetBase instanceof CheckedCollection) {
            CheckedCollection col = (CheckedCollection) pageSetBase;
            int accessible = col.accessibleCount();
            if ( toIndex > accessible) {
                result = false;
            }

        } else {
            size = pageSetBase.size();
            if ( toIndex > size ) {
                result = false;
            }
        }

        return result;
    }

   /** Allow the results to be reset */
   public void setPageSetBase(List searchResults)
   {
	   pageSetBase = searchResults;
   }

   /** Get the base results */
   public Collection getPageSetBase(){
       return pageSetBase;
   }


   /** Set page size - number of records per page */
   public void setPageSize(int pageSize){
		this.pageSize = pageSize;
   }

   /** Set page links - number of pages to display per page group */
   public void setPageLinks(int pageLinks){
		this.pageLinks = pageLinks;
   }

   /** Get page size */
   public int getPageSize(){
		return pageSize;
   }

   /** Get page links */
   public int getPageLinks(){
		return pageLinks;
   }

   /**
    * Clears the old list before swapping in a reversed copy, so the caller's list passed to the
    * constructor or setPageSetBase ends up empty.
    */
   public void reversePageSetBase(){
       Object[] objArray = pageSetBase.toArray();
       int len = objArray.length;
       pageSetBase.clear();
       Vector temp = new Vector(0);
       for (int i=0; i<len; i++)
           temp.add(objArray[len-1-i]);
       pageSetBase = temp;
       temp = null;
   }


    private int getPageStart(int pageNo) {
        // calculate start of data segment for this page
        return ((pageNo == 1) ? 0 : (pageNo - 1) * pageSize);
    }

    /**
     * The total size worked out here has no effect; only start plus pageSize is returned, and it
     * may lie past the end of the list.
     */
    private int getPageEnd(int pageNo) {

        // calculate the size of object searched
        int totalSize = 0;
        if ( pageSetBase instanceof CheckedCollection) {
            CheckedCollection col = (CheckedCollection) pageSetBase;
            totalSize = col.inAccessibleCount();
        }
        else {
            totalSize = pageSetBase.size();
        }

        // calculate candidate end of page index
        int pageEnd = getPageStart(pageNo) + pageSize;

        // extend total size if the page end lies beyond it
        if ( pageEnd > totalSize ) {
            totalSize = pageEnd;
        }
        return pageEnd;
    }

  /**
     * @return Gets the total number of records on the results list
     */
    public int getTotalRecordCount() {
        int count = 0;

        if ( pageSetBase instanceof CheckedCollection ) {
            CheckedCollection col = (CheckedCollection) pageSetBase;
            count = col.accessibleCount();
        } else {
            count = pageSetBase.size();
        }
        return count;
    }

}
