package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import javax.ejb.SessionBean;

/**
 * Session bean that holds one search strategy per client session and checks the caller's signature
 * before each call to that strategy.
 */
public class SearchAuthorityBean extends SessionBeanBase implements SessionBean, SearchAuthorityConstants
{
    /**
     * The system log. We need to get a new instance of the system log whenever this object
     * if re-activated in order to represent the correct application context.
     */
    private transient SystemLog log = SystemLog.getInstance();
    
    /**
     * The search strategy. The strategy encapsulates the algorithm used to perform the search.
     * The strategy is decoupled from the this class so that different strategies can be used.
     * @see com.ibm.itim.apps.ejb.search.EnumeratedSearch
     */
    private SearchStrategy strategy;
    
    /**
     * The search request.
     */
    private SearchRequest request;

    private static final String ENROLE_PROPERTIES = "enrole";
    private static final String SEARCH_STRATEGY_PROPERTY = "enrole.search.strategy";

    /**
     * Create a new instance of the search authority.
     */
    public void ejbCreate()
    {}
    

    public SearchAuthorityBean()
    {
        super();
    }

    /**
     * Remove the session bean.
     */
    public void ejbRemove()
    {
        log.logDebug(this, "Removing...");

        if (strategy != null) 
            strategy.close();
    }

    /**
     * Passivate the session bean. Delegate the passivation action to the currently assigned
     * strategy.
     */
    public void ejbPassivate()
    {
        log.logDebug(this, "Passivating...");
        
        if (strategy != null)
            strategy.passivate();
    }

    /**
     * Activate the session bean. Delegate the activation action to the currently assigned
     * strategy.
     */
    public void ejbActivate()
    {
        // Get a new instance of the system log
        this.log = SystemLog.getInstance();
        
        log.logDebug(this, "Activating...");
        
        if (strategy != null) 
            strategy.activate();
    }

    /**
     * Returns the current search strategy.
     * @return the current search strategy.
     */
    private SearchStrategy getStrategy()
    {
        // The strategy is made lazily from the enrole.search.strategy property. Any failure to
        // read or create it is logged and EnumeratedSearch is used instead. A class that is not a
        // SearchStrategy fails with a ClassCastException that is not caught here.
        if (strategy == null)
        {
            try
            {
                PropertiesManager propsMgr = PropertiesManager.gInstance();

                Properties props = propsMgr.getProperties(ENROLE_PROPERTIES);

                String strategyClassName = props.getProperty(SEARCH_STRATEGY_PROPERTY);

                if (strategyClassName != null && strategyClassName.length() > 0)
                {
                    // Attempt to create an instance of the class specified in the
                    // properties file.
                    Class strategyClass = Class.forName(strategyClassName);
                    // The configured class must have a public no-argument constructor.
                    strategy = (SearchStrategy) strategyClass.newInstance();
                }
                else
                {
                    // If not specified, use the class EnumeratedSearch.
                    strategy = new EnumeratedSearch();
                }
            }
            catch(IOException e)
            {
                log.logError(this, "Error reading properties", e);
                strategy = new EnumeratedSearch();
            }
            catch(ClassNotFoundException e)
            {
                log.logError(this, "Error creating strategy class", e);
                strategy = new EnumeratedSearch();
            }
            catch(InstantiationException e)
            {
                log.logError(this, "Error creating strategy instance", e);
                strategy = new EnumeratedSearch();
            }
            catch(IllegalAccessException e)
            {
                log.logError(this, "Error creating strategy instance", e);
                strategy = new EnumeratedSearch();
            }
        }
        return strategy;
    }

    /**
     * Closes the current search strategy and returns a new instance.
     * @return a new search strategy instance.
     */
    private SearchStrategy createStrategy()
    {
        // Closes the old strategy's results before replacing it, so each new search starts with a
        // fresh strategy.
        if (strategy != null)
        {
        	strategy.close();
        	strategy = null;
        }

        // Return a new instance
        return getStrategy();
    }

    /**
     * Execute the search.
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @param searchRequest the search parameters
     * @throws ApplicationException is there is a execution error
     */
    public Collection search(AuthenticationObject authentication, SearchRequest searchRequest) throws ApplicationException
    {
        log.logDebug(this, "search(" + authentication.getUserDN() + ")");
        getStrategy().verifySignature(authentication);

        // Copy the search request
        this.request = searchRequest;

        // The local variable shadows the field; createStrategy has already stored the same
        // instance in the field.
        SearchStrategy strategy = createStrategy();
        // Signature verification comes before any data access. Every public method here follows
        // this order.
        strategy.verifySignature(authentication);

        try
        {
            // Execute the search
            strategy.search(authentication.getUserDN(), searchRequest);

            // Return the data
            if (searchRequest.usePager())
            {
                return strategy.getPage(authentication.getUserDN(), new Integer(1));
            }
            else
            {   
                return strategy.getAll(authentication.getUserDN());
            }
        }
        catch (RuntimeException e)
        {
            log.logError(this, "Search error", e);
            throw e;
        }
    }

    /**
     * Initialize the delegate using the already retrieved data set.
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @param entities data set to be used
     * @param searchRequest the search parameters
     * @throws ApplicationException is there is a execution error
     */
    public void setSearchResults(AuthenticationObject authentication, Collection entities, SearchRequest searchRequest)
            throws ApplicationException
    {
        SystemLog.getInstance().logDebug(this, "setSearchResults(" + authentication.getUserDN() + ")");
        getStrategy().verifySignature(authentication);

        // Copy the search request
        this.request = searchRequest;

        try
        {
            // Unlike search(), this reuses the existing strategy. The strategy's own
            // setSearchResults clears its earlier state anyway.
            SearchStrategy strategy = getStrategy();
            strategy.verifySignature(authentication);

            strategy.setSearchResults(authentication.getUserDN(), entities, searchRequest);
        }
        catch (RuntimeException e)
        {
            log.logError(this, "Error in setSearchResults", e);
            throw e;
        }
    }

    /**
     * Retrieve the page count.
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @return the number of pages available in the result set
     * @throws ApplicationException is there is a execution error
     */
    public Integer getPageCount(AuthenticationObject authentication) throws ApplicationException
    {
        log.logDebug(this, "getPageCount()");

        try
        {
            SearchStrategy strategy = getStrategy();
            strategy.verifySignature(authentication);

            return strategy.getPageCount(authentication.getUserDN());
        }
        catch (RuntimeException e)
        {
            log.logError(this, "Error in getPageCount", e);
            throw e;
        }
    }

    /**
     * Retrieve the page count - if the total page count is less than or equal to 
     * the value specified by the second parameter.
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @param lookAheadLimit  max number of pages to look ahead
     * @return the number of pages available in the result set, or if the page count is larger
     * than the limit, a count bounded by the look ahead limit
     * @throws ApplicationException is there is a execution error
     */
    public Integer getPageCount(AuthenticationObject authentication, Integer lookAheadLimit) throws ApplicationException
    {
        log.logDebug(this, "getPageCount(limit)");

        try
        {
            SearchStrategy strategy = getStrategy();
            strategy.verifySignature(authentication);

            return strategy.getPageCount(authentication.getUserDN(), lookAheadLimit);
        }
        catch (RuntimeException e)
        {
            log.logError(this, "Error in getPageCount(limit)", e);
            throw e;
        }
    }

    /**
     * Returns the data for the requested page
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @param pageNo page number to retrieve (1 based)
     * @return a Collection object representing all of the data on the requested page
     * @throws ApplicationException is there is a execution error
     */
    public Collection getPage(AuthenticationObject authentication, Integer pageNo) throws ApplicationException
    {
        SystemLog.getInstance().logDebug(this, "getPage(" + authentication.getUserDN() + ", " + pageNo + ")");

        try
        {
            SearchStrategy strategy = getStrategy();
            strategy.verifySignature(authentication);

            return strategy.getPage(authentication.getUserDN(), pageNo);
        }
        catch (RuntimeException e)
        {
            log.logError(this, "Error in getPage()", e);
            throw e;
        }
    }

    /**
     * Re-sort the search results by the attribute indicated by the first parameter
     * in the order specified by the second parameter.
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @param attribute the attribute used to sort the entries
     * @param order ascending/descending order: 0 - ascending, 1 - descending
     * @throws ApplicationException if there is an unrecoverable error.
     */
    public void reSort(AuthenticationObject authentication, String attribute, Integer order) throws ApplicationException
    {
        SystemLog.getInstance().logDebug(this, "reSort()");

        SearchStrategy strategy = getStrategy();
        strategy.verifySignature(authentication);

        strategy.reSort(authentication.getUserDN(), attribute, order);
    }

    /**
     * Reverse the searchResults sort order
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @throws ApplicationException if there is an unrecoverable error.
     */
    public void reverseSearchResults(AuthenticationObject authentication) throws ApplicationException
    {
        SystemLog.getInstance().logDebug(this, "reverseSearchResults()");

        SearchStrategy strategy = getStrategy();
        strategy.verifySignature(authentication);

        strategy.reverseSearchResults(authentication.getUserDN());
    }

    /**
     * Return the entire result set.
     * @param authentication the authentication information of the user for 
     * which the search is being done
     * @return the entire search results set
     * @throws ApplicationException if there is an unrecoverable error retrieving the data.
     */
    public Collection getAll(AuthenticationObject authentication) throws ApplicationException
    {
        SystemLog.getInstance().logDebug(this, "getAll()");

        SearchStrategy strategy = getStrategy();
        strategy.verifySignature(authentication);

        return strategy.getAll(authentication.getUserDN());
    }

    /**
     * Return the current search request. Normally the client holds the search request, but
     * it may have been lost or not constructed because it is beyond the lifecycle of the 
     * client to hold this object.
	 * @param authObj the authentication information of the user for 
	 * which the search is being done
     * @return the request
     * @throws ApplicationException if there is an unrecoverable error retrieving the data.
     */
    public SearchRequest getSearchRequest(AuthenticationObject authObj) throws ApplicationException
    {
        SearchStrategy strategy = getStrategy();
        strategy.verifySignature(authObj);
        
        // Returns the request that was last passed in, which was also changed in place by any
        // re-sort or reverse.
        return request;
    }

    /** 
     * A dummy test method
     */
    public void dummyTest()
    {}
}
