/*
 * Merges the members of several roles into one stream of person distinguished names in which each
 * person appears once. The constructor opens one subtree person search per role up front. hasNext
 * walks those results role by role, skips anyone who holds a role scanned earlier, and parks the
 * person it finds in m_nextElement. next hands out a copy of that name and clears the slot, so
 * hasNext must be called before each next, and close releases every search.
 */
package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class CombinedRolesIterator implements IPartitionDataProvider
{
    private PDLogger m_traceLogger;
    /**
     * These three arrays run in parallel: one index holds a role, its search results and their
     * iterator, in the order the set gave.
     */
    private DistinguishedName[] m_rolesArray;
    private SearchResults[] m_searchResultsArray;
    private SearchResultsIterator[] m_searchResultsIArray;
    /**
     * Index of the role now being scanned; it only grows, and every role below it is finished,
     * which isMemberOfPreviousRoles relies on.
     */
    private int m_currentIteratorIndex;
    /**
     * Lookahead slot: hasNext sets it when it finds a person and next clears it; while it is
     * non-null, hasNext returns true without reading further.
     */
    private DistinguishedName m_nextElement;

    /**
     * CombinedRolesIterator constructor
     * @param roles : Set containing role DistinguishedName's whose members should be returned by this iterator.
     * @throws IllegalArgumentException if roles is null or size is zero.
    */
    public CombinedRolesIterator(Set roles) throws ImportException
    {
        if(roles == null)
            throw new IllegalArgumentException("roles is null");
        if(roles.size() == 0)
            throw new IllegalArgumentException("roles is empty set");
        // The set's iteration order decides which role claims a shared person: with roles A then
        // B, someone in both is returned under A and skipped in B.
        m_rolesArray = new DistinguishedName[roles.size()];
        m_searchResultsArray = new SearchResults[roles.size()];
        m_searchResultsIArray = new SearchResultsIterator[roles.size()];

        int counter = 0;
        Iterator iterator = roles.iterator();
        while(iterator.hasNext())
        {
            DistinguishedName roleDN = (DistinguishedName)iterator.next();
            // Every role search runs here, before any iteration, so a failing search surfaces as
            // an ImportException from the constructor.
            SearchResults sr = getSearchResultsByRole(roleDN);
            SearchResultsIterator sri = sr.iterator();
            m_rolesArray[counter] = roleDN;
            m_searchResultsArray[counter] = sr;
            m_searchResultsIArray[counter] = sri;
            counter++;
        }
        m_currentIteratorIndex = 0;
    }


    /**
     * Returns <tt>true</tt> if the iteration has more elements. (In other words,
     * returns <tt>true</tt> if <tt>next</tt> would return an element
     * rather than <tt>null</tt>.)
     *
     * @return <tt>true</tt> if the iterator has more elements.
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
        String methodName = "hasNext";
        // Calling hasNext again without next keeps the same cached person instead of advancing.
        if(m_nextElement != null)
            return true;
        boolean hasNext = false;
        try
        {
            while(m_currentIteratorIndex < m_rolesArray.length)
            {
                SearchResultsIterator currentI = m_searchResultsIArray[m_currentIteratorIndex];
                hasNext = currentI.hasNext();
                while(hasNext)
                {
                    PersonEntity personEntity = (PersonEntity)currentI.next();
                    Person person = (Person)personEntity.getDirectoryObject();
                    // Members of the first role are never filtered, because no earlier role exists
                    // under which they could have been returned.
                    if(m_currentIteratorIndex == 0)
                    {
                        m_nextElement = person.getDistinguishedName();
                        return true;
                    }
                    else
                    {
                        // A person who holds any lower-indexed role was already returned during
                        // that role's scan, so that person is skipped here.
                        if(!isMemberOfPreviousRoles(person))
                        {
                            m_nextElement = person.getDistinguishedName();
                            return true;
                        }
                        else
                            traceText(methodName, "This person is already in the previous roles: " + person.getName());
                    }
                    hasNext = currentI.hasNext();
                }
                // This role's results are used up, so the scan moves on to the next role.
                m_currentIteratorIndex++;
            }

        }
        catch (PartialResultsException e)
        {
            // On a partial-results failure the rest of that role is skipped and the search goes
            // on with the next role.
            traceException(methodName, e, "While workfing with current iterator index: "+
                    m_currentIteratorIndex);
            SystemLog.getInstance().logError(this, methodName, e.getMessageId(), e.getTokens());
            m_currentIteratorIndex++;
            // The recursive call resumes at the next role; each failure raises the index by one,
            // so the recursion depth is bounded by the number of roles.
            hasNext = hasNext();
        }
        // Reaching here after the loop means every role is exhausted and hasNext holds false.
        return hasNext;
    }


    /**
     * Checks the person's roles against roles 0 through m_currentIteratorIndex - 1, so at index 2
     * it checks roles 0 and 1, relying on DistinguishedName equality in contains.
     */
    private boolean isMemberOfPreviousRoles(Person person)
    {
        Collection rolesDNCol = person.getRoles();
        for (int i = 0; i < m_currentIteratorIndex; i++)
        {
            if(rolesDNCol.contains(m_rolesArray[i]))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the element found by the last call to <tt>hasNext</tt>, or
     * <tt>null</tt> if there is none.
     *
     * @return The next element in the iteration, or <tt>null</tt>.
     * @see java.util.Iterator#next()
     */
    public Object next()
    {
        DistinguishedName nextDN = null;
        // Builds a fresh DistinguishedName from the cached name's string form; without a prior
        // successful hasNext this returns null.
        if(m_nextElement != null)
            nextDN = new DistinguishedName(m_nextElement.toString());
        m_nextElement = null;
        return nextDN;
    }


    /**
     * closes the session and releases all resources that might have been associated with it.
     *
     */
    public void close()
    {
        // Closes the results of every role, including roles that were never scanned.
        for(int i = 0; i < m_rolesArray.length; i++)
        {
            m_searchResultsArray[i].close();
        }
    }


    private SearchResults getSearchResultsByRole(DistinguishedName roleDN) throws ImportException
    {
        String methodName = "getSearchResultsByRole";
        PersonSearch search = new PersonSearch();
        SearchParameters params = new SearchParameters();
        params.setScope(SearchParameters.SUBTREE_SCOPE);
        try
        {
            SearchResults searchResults = search.searchByRole(roleDN, params);
            return searchResults;
        }
        catch (ModelCommunicationException e)
        {
            traceException(methodName, e, null);
            throw new ImportException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ObjectNotFoundException e)
        {
            traceException(methodName, e, null);
            throw new ImportException(e.getMessageId(), e.getTokens(), e);
        }

    }

    // -----------------
    // Log an exception
    // -----------------
    private void traceException(String methodName, Exception e, String additionalInfo)
    {
        if (m_traceLogger==null) m_traceLogger = JLogUtil.getTraceLogger(this);
        m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, additionalInfo);
    }

    // -----------------
    // Log trace info
    // -----------------
    private void traceText(String methodName, String debugText)
    {
        PDLogger traceLogger = JLogUtil.getTraceLogger(this);
        // The message is written only when DEBUG_MAX tracing is enabled.
        if(traceLogger.isLoggable(Level.DEBUG_MAX))
            traceLogger.text(Level.DEBUG_MAX, this, methodName, debugText);
    }



} // End of CombinedRolesIterator class
