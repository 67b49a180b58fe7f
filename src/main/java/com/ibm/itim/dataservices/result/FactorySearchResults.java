package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.logging.SystemLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * A SearchResults implementation which takes a SearchResult and maps it to an 
 * entity which is then returned based on a supplied Factory method.
 * 
 */
public class FactorySearchResults implements SearchResults 
{	
    private SystemLog log = SystemLog.getInstance();

    private SearchResults rawResults;
    private boolean closed;
    private ObjectFactory factory;
    private String searchBase;

    /**
     * FactorySearchResults
     *
     * Returns a new instance of FactorySearchResults
     *
     */
	public FactorySearchResults(DistinguishedName parent, 
								SearchResults rawResults,
								ObjectFactory factory) 
	{
        this.rawResults = rawResults;
        this.factory = factory;
        // The parent must not be null; its string form is the base for every built object.
        this.searchBase = parent.toString();
        this.closed = false;
	}

    /**
     * Clear the currently cached results
     */
	public void clear()
	{
        if (rawResults != null)
            rawResults.clear();
	}

    /**
     * Close the current search results
     */
	public void close()
	{
		log.logDebug(this, "Closing...");
        if (rawResults != null)
            rawResults.close();
        closed = true;
	}
	
    /**
     * Checks if the search results is empty. No iteration is done for this
     * check. This check is meant to be done just after the search phase.
     * @return boolean true if the search result is empty.
     * @throws PartialResultsException This exception thrown if the results
     * is partially returned.
     */
    public boolean isEmpty() throws PartialResultsException
	{
		log.logDebug(this, "isEmpty()");
		// Once closed, this reports empty without asking the raw results.
		return (closed || rawResults.isEmpty());
    }
	
    /**
     * Checks if the search result is sorted. If the search result is sorted
     * the PartialResultsException can be thrown if results is partially
     * returned after the search phase.
     * @return boolean true if the search result is sorted, otherwise false.
     * @throws PartialResultsException thrown if the results is
     * partially returned.
     */
    public boolean isSorted() throws PartialResultsException
	{
		log.logDebug(this, "isSorted()");
		return rawResults.isSorted();
    }
	
    /**
     * Following close() the results will be closed.
     * 
     * @return boolean true if the results are closed.
     */
    public boolean isClosed() throws PartialResultsException
	{
		return closed;
    }
	
    /**
     * Given a collection of SearchResult objects, generate a return 
     * Collection created by the given factory method.
     * 
     * @param source the Collection of SearchResult resources
     * @return the converted objects
     * @throws PartialResultsException if there is a problem converting the 
     * collection, this is most likely to be a NamingException as wrapped in the
     * partial result
     */
    private Collection convertCollection(Collection source) throws PartialResultsException
    {
		log.logDebug(this, "convertCollection()");
        Collection result = null;
        
		try 
		{
			if (source != null)
			{
				result = new ArrayList();
				Iterator it = source.iterator();
				while (it.hasNext())
				{
					Object obj = it.next();
					if (obj instanceof SearchResult)
					{
						// Every item must be a SearchResult; any other type stops the whole
						// conversion.
						result.add(createResultObject((SearchResult)obj));
					}
					else
					{
						// One bad item fails the whole collection, and no partial list is
						// returned.
						throw new PartialResultsException("Factory needs a SearchResult, not a "
							+ obj.getClass().getName());
					}
				}
			}
		} 
		catch (NamingException e) 
		{
            log.logError(this, "Error creating directory object", e);
			throw new PartialResultsException("Error creating directory object", e);
		}        
		return result;
    }
	
    public SearchResultsIterator iterator()
	{
		log.logDebug(this, "iterator()");
		// Iteration reads the raw results directly and does not check the closed flag.
		return new FactorySearchResultsIterator(rawResults.iterator());
	}

    /**
     * Returns the results count.
     *
     * @return int The search count.
     */
    public int size() throws PartialResultsException
    {
		log.logDebug(this, "size()");
		// Counts come from the raw results, which convert one to one; -1 means unknown.
		return rawResults.size();
    }

    /**
     * Returns the results count returned regardless of a PartialResultException.
     * This result is the total of what was previously returned.
     *
     * @param SearchResultsStatus status The status that is to hold any
     * exception that might occur during the count.
     *
     * @return int The total results returned. 
     */
    public int size(SearchResultsStatus status)
    {
		log.logDebug(this, "size(SearchResultsStatus)");
		return rawResults.size(status);
    }

    /**
     * Return the results as a Collection.
     */
    public Collection toCollection() throws PartialResultsException
    {
		log.logDebug(this, "toCollection()");
		
        Collection source = rawResults.toCollection();
        if (source != null)
        {
            return convertCollection(source);
        }
        // A null source gives null, not an empty collection.
        return null;
    }

    /**
     * Return all the results that are available as a Collection.
     *
     * This result is the total of what was previously returned as a Collection.
     */
    public Collection toCollection(SearchResultsStatus status)
    {
		log.logDebug(this, "toCollection(SearchResultsStatus)");
		
		Collection result = null;
        // The raw results fill in the caller's status first; a conversion failure then overwrites
        // it with code 2 and a null result.
        Collection source = rawResults.toCollection(status);
        if (source != null)
        {
            try
            {
                result = convertCollection(source);
            }
            catch (PartialResultsException e)
            {
                log.logError(this, "Could not convert the results", e);
                status.setException(e);
                status.setStatusCode(2);
            }
        }
        return result;
    }

    /**
     * Return the status of the search result.
     */
    public SearchResultsStatus getStatus() 
    {
		log.logDebug(this, "getStatus()");
		return rawResults.getStatus();
    }
    
    /**
     * Create a returned object out of a SearchResult.
     * 
     * @param result a JNDI search result
     * @return the newly constructed object
     * @throws NamingException if the conversion fails
     */
    private Object createResultObject (SearchResult result) throws NamingException
    {
        Attributes attributes = result.getAttributes();
        Collection erAttributes = LdapUtil.getObjectAttributes(attributes);
        // The name is used as returned by the search, relative to the search base.
        LDAPObject lo = new LDAPObject(searchBase,result.getName(), erAttributes);
        return factory.createObject(lo);
    }

    /**
     * Class FactorySearchResultsIterator implements a SearchResultsIterator
     */
    private class FactorySearchResultsIterator 
                                    implements SearchResultsIterator
    {
        SearchResultsIterator resultIterator;
        FactorySearchResultsIterator(SearchResultsIterator iterator)
        {
            resultIterator = iterator;               
        }
            
        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#hasNext()
         */
        public boolean hasNext() throws PartialResultsException
        {   
            // A null raw iterator behaves as an empty one.
            return ((resultIterator != null) && resultIterator.hasNext());
        }

        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#next()
         */
        public Object next() throws PartialResultsException
        {
            // A null from the raw iterator is passed through unconverted and taken as the end.
            Object result = (resultIterator != null) ? resultIterator.next() : null;
            if (result != null)
            {
                if(result instanceof SearchResult)
                {
                    try
                    {
                        result = createResultObject((SearchResult)result);
                    }
                    catch (NamingException e)
                    {
                        throw new PartialResultsException("Factory method failed", e);
                    }
                }
                else
                {
                    throw new PartialResultsException("Could not create an LDAPObject "
                        + "using " + result.getClass().getName());
                }
            }
            return result;
        }

        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#remove()
         */
        public void remove()
        {
			log.logDebug(this, "remove()");
			// Removal goes to the raw iterator; this fails if that iterator is null.
			resultIterator.remove();
        }    
    }
}
