package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.organization.Pager;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.Sorter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class CollectedSearch extends SearchStrategy
{
    private static SystemLog log =
        SystemLog.getInstance();
    private Collection sortedResults;
    private Pager pager;
    private SearchRequest sReq;
    private boolean accessChecked;

    /*
     * Performs the unit search as specified by the
     * search request and stores the result to the
     * internal pager object.
     */
    public void search(DistinguishedName userDN, SearchRequest searchRequest)
        throws ApplicationException
    {
        String category = searchRequest.getCategory();
        Object[] params = getParams(userDN, searchRequest);
        SearchResults results = null;
        Object searchObj = lookupSearchObject(category);

        if(searchObj != null)
        {
            try
            {
                if(searchObj instanceof DirectoryObjectSearch){
                    Method searchMethod =
                        SearchObjectLookupTable.getObjSearchMethod(searchObj,
                                                                   params);
                    // Results from a DirectoryObjectSearch are treated as already filtered for
                    // access, so the later CheckedCollection pass is turned off for this request.
                    results =
                        (SearchResults)searchMethod.invoke(searchObj, params);
                    // avoid double check
                    searchRequest.doAccessChecks(false);
                }
                else{
                Method searchMethod =
                    SearchObjectLookupTable.getSearchMethod(searchObj, params);
                results = (SearchResults)searchMethod.invoke(searchObj, params);
                }
            }
            catch (InvocationTargetException e)
            {
                Throwable targetException = e.getTargetException();

                SystemLog.getInstance().logError(this,
                                                 "com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR",
                                                 targetException);

                String msg = targetException.getMessage();

                throw new ApplicationException(msg);
            }
            catch(IllegalAccessException e)
            {
                SystemLog.getInstance().logError(this,
                                                 "com.ibm.itim.apps.ejb.search.METHOD_SECURITY_ERROR",
                                                 e);

                throw new ApplicationException(e.getMessage());
            }
            catch(IllegalArgumentException e)
            {
                SystemLog.getInstance().logError(this,
                                                 "com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR",
                                                 e);

                // An argument mismatch is reported as an invalid request rather than with the
                // underlying message.
                throw new ApplicationException("com.ibm.itim.apps.ejb.search.INVALID_SEARCH_REQUEST");
            }

            if(results != null)
            {
                SearchResultsStatus status = new SearchResultsStatus();

                // The status must be filled by toCollection before it is stored on the request, so
                // the size-limit state reflects the collected results.
                sortedResults = results.toCollection(status);
                // check for size limit exceeded and set the status on the results
                searchRequest.setSearchResultsStatus(status);
                // let's sort things up the way the user asked
                sortedResults = sortCollection(sortedResults, searchRequest.getSortAttribute(), searchRequest.getSortOrder());

                // let's see if we need to filter out any entity's that theuser can not access
                accessChecked = searchRequest.doAccessChecks();
                if(searchRequest.doAccessChecks()){
                    SystemUserEntity sysUser = lookupSystemUser(userDN);
                    String op = "search";
                    Permission permission = new Permission();
                    permission.getClassRights().add(op);
                    // Records the user may not search are filtered out through the checked
                    // collection; the pager then pages only over accessible entities.
                    CheckedCollection accessibleEntities = new CheckedCollection(sysUser, permission, sortedResults);
                    pager = new Pager(accessibleEntities);
                }else{
                    // Without access checks the sorted results are used directly, which requires
                    // them to be a List.
                    pager = new Pager((List)sortedResults);
                }

                // set the page size, and the number of page links. We get them from the
                // config file.
                pager.setPageSize(getPageSizeProperty());
                pager.setPageLinks(getPageLinksProperty());
                // This count is of the sorted results before access filtering, so it can exceed
                // what the pager exposes.
                log.logDebug(this,"SearchAuthorityBean record count: "+sortedResults.size());
                // The results are closed only after they have been copied into a collection, so
                // the pager does not depend on them staying open.
                results.close();
            }
        }
        else
        {
            // An unknown category has no search object and is rejected as an invalid request.
            throw new ApplicationException("com.ibm.itim.apps.ejb.search.INVALID_SEARCH_REQUEST");
        }
    }

    /*
     * For the case the caller already has results collected.
     * Stores the result collection to the internal pager object.
     */
    public void setSearchResults(DistinguishedName userDN, Collection entities, SearchRequest searchRequest)
        throws ApplicationException
    {
        sortedResults = entities;
        accessChecked = false;

        // determine whether this collection is of DirectoryObjectEntity's or their prototypes.
        if(!entities.isEmpty())
        {
            // Only the first element is inspected; the collection is assumed to be homogeneous.
            Object obj = entities.iterator().next();
            try
            {
                DirectoryObjectEntity dirObjEntity = (DirectoryObjectEntity)obj;

            }
            catch (ClassCastException cce)
            {
                // If we got here, this is definetly a different type of object. No access checks,
                // same ordering, set pager, and return.
                pager = new Pager((List)entities);
                // set the page size, and the number of page links. We get them from the
                // config file.
                pager.setPageSize(getPageSizeProperty());
                pager.setPageLinks(getPageLinksProperty());
                return;
            }
        }
        // if we got here this is a DirectoryObjectEntity instance, or a prototype.
        // Let's sort, check and set things up.
        sortCheckAndSet(userDN, searchRequest);
    }

    public Integer getPageCount(DistinguishedName userDN)
        throws ApplicationException{
        int pageSize = pager.getPageSize();
        int totalAccessibleRecords = 0;
        // we need to check if the user is a System Admin.
        // System Admins are exempt from additional checks regarding record access, but they don't get the
        // default getTotalRecordCount() method, because this method checks the user's record access.
        SystemUserEntity sysUser = lookupSystemUser(userDN);
        try{
            if(sysUser.isSystemAdmin()){
                // For System Admins the count is the raw size of the page set base, without the
                // per-record access checks that getTotalRecordCount applies.
                totalAccessibleRecords = pager.getPageSetBase().size();
            }else{
                totalAccessibleRecords = pager.getTotalRecordCount();
            }
        }catch(ModelIntegrityException e){
            SystemLog.getInstance().logError(this, e.getMessage(),e);
        }catch(ModelCommunicationException e){
            SystemLog.getInstance().logError(this, e.getMessage(),e);
        }


        // Integer division rounds down, so a partial last page is added below; e.g. 45 records at
        // a page size of 20 give 2 full pages plus 1, so 3. A page size of zero throws
        // ArithmeticException here.
        int count = totalAccessibleRecords/pageSize;
        if((totalAccessibleRecords%pageSize)>0)
        {
            count++;
        }

        return new Integer(count);
    }

    // The look-ahead limit is ignored here.
    public Integer getPageCount(DistinguishedName userDN, Integer lookAheadLimit)
        throws ApplicationException{
        return getPageCount(userDN);
    }


    public Collection getPage(DistinguishedName userDN, Integer pageNo)
        throws ApplicationException
    {
        boolean rawPage = false;
        // The vector is presized to the configured page size, which the pager is also given.
        Collection page = new Vector(getPageSizeProperty());
        Collection entities = pager.getPage(pageNo);
        Iterator it = entities.iterator();
        while(it.hasNext()){
          try
          {
              DirectoryObjectEntity dirObjEntity = (DirectoryObjectEntity)it.next();
              DirectoryObject dirObj = dirObjEntity.getDirectoryObject();
              {
                  page.add(dirObj);
              }
          }
          catch (ClassCastException cce)
          {
              // If any element is not an entity, the page is rebuilt from scratch with the raw
              // objects; the loop below adds every element again after those already added, so a
              // mixed page holds duplicates.
              rawPage = true;
              break;
          }
        }


        if(rawPage)
        {
          it = entities.iterator();
          while (it.hasNext()){
            Object obj = it.next();
            page.add(obj);
          }
        }
        return page;
    }

    public void reSort(DistinguishedName userDN, String attribute, Integer order)
        throws ApplicationException{

        // If the pager holds no records, fall back to the stored results.
       if(pager.getTotalRecordCount() == 0)
       {
           // With an empty pager the stored results become the base again, so a sort always has
           // data to work on.
           pager.setPageSetBase((List)sortedResults);
       }


        int sort = order.intValue();
        sortedResults =
            sortCollection(pager.getPageSetBase(), attribute, sort);

        pager.setPageSetBase((List)sortedResults);

        // The sorter only produces one direction; an order of 1 reverses the sorted list to get
        // the other.
        if(sort == 1)
        {
            pager.reversePageSetBase();
            sortedResults = pager.getPageSetBase();
        }

        // The attribute and order are kept so later sorts use the same locale and settings.
        if(sReq == null)
            sReq = new SearchRequest();

        sReq.setSortAttribute(attribute);
        sReq.setSortOrder(sort);
    }

    public void reverseSearchResults(DistinguishedName userDN)
        throws ApplicationException
    {
        try
        {
          // The same fallback as in reSort lets an empty pager be reversed over the stored
          // results.
          if(pager.getTotalRecordCount() == 0)
          {
              pager.setPageSetBase((List)sortedResults);
          }
            pager.reversePageSetBase();
        }
        catch(Exception e)
        {
            SystemLog.getInstance().logError(this,
                                             "com.ibm.itim.apps.ejb.search.RESORT_ERROR",
                                             e);

            throw new ApplicationException(e.getMessage(), e);
        }
    }

    public Collection getAll(DistinguishedName userDN)
        throws ApplicationException
    {
        Collection results = new Vector();
        Object object = null;
        // Entities are unwrapped to their directory objects and other objects are passed through
        // as they are; the first failure stops the loop and returns what was collected so far.
        Collection source = sortedResults;
        if(accessChecked){
            Permission permission = new Permission();
            permission.getClassRights().add("search");
            source = new CheckedCollection(lookupSystemUser(userDN), permission, sortedResults);
        }
        Iterator it = source.iterator();

        while(it.hasNext())
        {
            try
            {
                object = it.next();
                if(object instanceof DirectoryObjectEntity){
                    DirectoryObjectEntity dirObjEntity = (DirectoryObjectEntity)object;
                    DirectoryObject dirObj =
                        dirObjEntity.getDirectoryObject();
                        results.add(dirObj);
                } else {
                        results.add(object);
                }
            }
            catch(Exception e)
            {
                SystemLog.getInstance().logError(this, e.getMessage(), e);
                break;
            }
        }

        return results;
    }

    public void close(){}

    public void activate(){}

    public void passivate(){}

    private void sortCheckAndSet(DistinguishedName userDN, SearchRequest searchRequest){
        // The request is stored before sorting so that sortCollection picks up its locale.
        sReq = searchRequest;
        String attribute = searchRequest.getSortAttribute();
        int order = searchRequest.getSortOrder();
        // we haven't set sort stuff yet, let's do it here
        sortedResults = sortCollection(sortedResults, attribute, order);
        // let's see if we need to filter out any entity's that the user can not access
        accessChecked = searchRequest.doAccessChecks();
        if(searchRequest.doAccessChecks()){
            SystemUserEntity sysUser = lookupSystemUser(userDN);
            String op = "search";
            Permission permission = new Permission();
            permission.getClassRights().add(op);
            CheckedCollection accessibleEntities = new CheckedCollection(sysUser, permission, sortedResults);
            pager = new Pager(accessibleEntities);
        }else{
            pager = new Pager((List)sortedResults);
        }
        // set the page size, and the number of page links. We get them from the
        // config file.
        pager.setPageSize(getPageSizeProperty());
        pager.setPageLinks(getPageLinksProperty());
    }

    private Collection sortCollection(Collection results, String attrName, int order){
        // A null or empty attribute leaves the order unchanged.
        if(attrName != null && !attrName.equals(""))
        {
            Locale loc = Locale.getDefault();
            // The locale of the stored request wins over the JVM default; in search() sReq is not
            // yet assigned, so a first search sorts with the default locale unless an earlier call
            // set sReq.
            if(sReq != null)
                loc = sReq.getLocale();

            if(loc == null)
                loc = Locale.US;

            // The collection is sorted in place and the same reference is returned, so the
            // caller's collection is reordered as well.
            Collection temp = results;

            Sorter.sort(temp, attrName, loc);
            return temp;
        }

        return results;
    }

}
