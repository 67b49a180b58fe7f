package com.ibm.itim.policy.dynanalysis;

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

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 <code>
 <pre>
 This class is a container of a collection of roles and the Person
 entries belonging to those roles. It ensures that for any Person
 stored in this class only one copy is being held. It means that
 if the same person belongs to more than one role, he will be listed
 only for the first role.
 For example: if the roles "John Doe" and "Joan Smith" were added to
 the instance, and the people belonging to those roles were as follows:
 Role John Doe
 - Abel
 - Bill
 Role Joan Smith
 - Abel
 - July
 next() in a loop will return: Abel, Bill, July. No duplicates.

 Another example:
 Role John Doe
 - Joe1
 - Joe2
 Role Joan Smith
 - Joe3
 - Joe4
 The people that would be returned are: Joe1, Joe2, Joe3, Joe4.

 NT: search of the people in the role is executed upon constructor's
 call
 </pre>
 </code>
 */

public class CombinedRolesIterator implements IPartitionDataProvider {
    /**
     * Created on first use by traceException, so instances that never trace an exception never
     * fetch a logger.
     */
    private PDLogger m_traceLogger;

    // the array of roles that the data provider is to process
    private DistinguishedName[] m_rolesArray;

    // search results for the roles in m_rolesArray
    private SearchResults[] m_searchResultsArray;

    // the iterators for the results in m_searchResultsArray
    private SearchResultsIterator[] m_searchResultsIArray;

    // current iter (this is the index of the array the current iter is on)
    private int m_currentIteratorIndex;

    // next element that the next iterator.next() will return
    private DistinguishedName m_nextElement;


    /**
     * Constructor will accept as a parameter the set
     * of the roles that will be searched for the people
     * belonging to them
     *
     * @param roles Set of com.ibm.itim.dataservices.model.DistinguishedName
     *              of the roles that the object of this class will search.
     *              NOTE: the search is executed at the time of constructor
     * @throws PolicyAnalysisException
     */
    public CombinedRolesIterator(Set roles)
            throws PolicyAnalysisException {
        // Declared for symmetry with the other methods; the constructor itself never traces.
        String methodName = "Constructor";
        if (roles == null) {
            throw new IllegalArgumentException("roles is null");
        }
        if (roles.size() == 0) {
            throw new IllegalArgumentException("roles is empty set");
        }
        // create an array from the roles
        m_rolesArray = new DistinguishedName[roles.size()];
        m_searchResultsArray = new SearchResults[roles.size()];
        m_searchResultsIArray = new SearchResultsIterator[roles.size()];

        SearchResults sr;
        SearchResultsIterator sri;
        int counter = 0;
        // The set's iteration order fixes which role counts as "first" for a person. A person
        // shared by two roles is reported under whichever comes earlier here.
        Iterator i = roles.iterator();
        DistinguishedName roleDN;
        while (i.hasNext()) {
            roleDN = (DistinguishedName) i.next();
            // Runs one directory search per role immediately, so a failing search raises
            // PolicyAnalysisException from the constructor and no iterator is returned.
            sr = getSearchResultsByRole(roleDN);
            sri = sr.iterator();
            // add to the object's members
            m_rolesArray[counter] = roleDN;
            m_searchResultsArray[counter] = sr;
            m_searchResultsIArray[counter] = sri;

            counter++;

        }
        // Iteration starts at the first role; hasNext moves this index forward and never back.
        m_currentIteratorIndex = 0;
    }


    /**
     * @see com.ibm.itim.partition.IPartitionDataProvider#hasNext()
     */
    public boolean hasNext() {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        CombinedRolesIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(point);
        String methodName = "hasNext";
        // A person already fetched and not yet taken by next() is still pending. Repeated hasNext
        // calls therefore return true without consuming more search results.
        if (m_nextElement != null) {
            if (CombinedRolesIteratorEntryExit.ajc$if_2451()) {
                CombinedRolesIteratorEntryExit.aspectOf()
                        .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$3$8e3a0ceb(true,
                        ajc$tjp_0);
            }
            return true;
        }

        boolean hasNext = false;

        try {
            // search for the first hasNext iterator, starting with current
            while (m_currentIteratorIndex < m_rolesArray.length) {
                SearchResultsIterator currentI = m_searchResultsIArray[m_currentIteratorIndex];
                hasNext = currentI.hasNext();
                while (hasNext) {
                    PersonEntity personEntity = (PersonEntity) currentI.next();
                    Person p = (Person) personEntity.getDirectoryObject();

                    //  for 0 index iterator just add
                    if (m_currentIteratorIndex == 0) { //first iterator
                        m_nextElement = p.getDistinguishedName();
                        if (CombinedRolesIteratorEntryExit.ajc$if_2451()) {
                            CombinedRolesIteratorEntryExit.aspectOf()
                                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$3$8e3a0ceb(true,
                                    ajc$tjp_0);
                        }
                        return true;
                    } else { // not in the first iterator

                        // Duplicates are found by asking the person which roles they hold, not by
                        // remembering returned names. A person listed twice under the same role is
                        // therefore returned twice.
                        if (!isMemberOfPreviousRoles(p)) {
                            //    not found in held roles members
                            m_nextElement = p.getDistinguishedName();
                            if (CombinedRolesIteratorEntryExit.ajc$if_2451()) {
                                CombinedRolesIteratorEntryExit.aspectOf()
                                        .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$3$8e3a0ceb(true,
                                        ajc$tjp_0);
                            }
                            return true;
                        } else {
                            // do not return this person, try to find next

                            traceText(methodName, "This person is already in the previous roles: " + p.getName());
                        }
                    }

                    // previous block not returned
                    hasNext = currentI.hasNext();
                } // finished elements in current iter, go to next

                // Moving past a role here is what makes that role count as "previous" for
                // isMemberOfPreviousRoles on later persons.
                m_currentIteratorIndex++;
            } // ended iterating in the array of roles
        } catch (PartialResultsException e) {
            // A partial search is logged and not rethrown; the rest of that role is skipped and
            // the search goes on with the next role.
            traceException(methodName, e, "While workfing with current iterator index: " + m_currentIteratorIndex);
            SystemLog.getInstance().logError(this, methodName,
                e.getMessageId(), e.getTokens());
            m_currentIteratorIndex++;
            hasNext = hasNext();
        }
        if (CombinedRolesIteratorEntryExit.ajc$if_2451()) {
            CombinedRolesIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$3$8e3a0ceb(hasNext,
                    ajc$tjp_0);
        }
        return hasNext;
    }


    /**
     * @param p Person to search for in the held roles
     * @return false if the person does not belong to any of the
     * previous (left-to-current-index) roles, and true otherwise.
     * <br/>Examples:
     * <br/>1. Current index is 1 and the person is not found in the
     * list of roles at index 0.
     * <br/> This means it is the first entry, hence return false.
     * <br/>2. Current index is 2 and the person is not in the roles of
     * index 0 and 1, return false. Otherwise return true.
     */
    private boolean isMemberOfPreviousRoles(Person p) {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, p);
        CombinedRolesIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(point);
        // get the roles to which the person belongs
        Collection rolesDNCol = p.getRoles();
        // Checks only roles before the current index, because later roles have not yet been
        // reported. For example, with index 2 the person is tested against the roles at 0 and 1
        // only.
        for (int i = 0; i < m_currentIteratorIndex; i++) {
            // Relies on the collection from getRoles matching the role names by equals. A name
            // that denotes the same role but compares unequal would let the person through a
            // second time.
            if (rolesDNCol.contains(m_rolesArray[i])) {
                if (CombinedRolesIteratorEntryExit.ajc$if_2451()) {
                    CombinedRolesIteratorEntryExit.aspectOf()
                            .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$3$8e3a0ceb(true,
                            ajc$tjp_1);
                }
                return true;
            }
        }
        // went through the loop and no found
        if (CombinedRolesIteratorEntryExit.ajc$if_2451()) {
            CombinedRolesIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$3$8e3a0ceb(false,
                    ajc$tjp_1);
        }
        return false;
    }


    /**
     * @see com.ibm.itim.partition.IPartitionDataProvider#next()
     *      A copy of the next DistinguishedName is returned
     */
    public Object next() {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        CombinedRolesIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(point);
        // If next() is called without a true hasNext() first, nothing is pending and null is
        // returned; next() never starts a search itself.
        DistinguishedName nextDN = null;
        if (m_nextElement != null) {
            // Returns a new DistinguishedName built from the string form, so callers cannot change
            // the held element.
            nextDN = new DistinguishedName(m_nextElement.toString());

        }
        // Clearing the pending element makes the following hasNext fetch a new person.
        m_nextElement = null;
        if (CombinedRolesIteratorEntryExit.ajc$if_2450()) {
            CombinedRolesIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$2$c29bdfb4(nextDN,
                    ajc$tjp_2);
        }
        return nextDN;
    }


    /**
     * @see com.ibm.itim.partition.IPartitionDataProvider#close()
     */
    public void close() {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        CombinedRolesIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(point);
        // Closes every role's results, including ones never iterated, so close is needed even when
        // iteration stops early.
        for (int i = 0; i < m_rolesArray.length; i++) {
            m_searchResultsArray[i].close();
        }
        if (CombinedRolesIteratorEntryExit.ajc$if_2459()) {
            CombinedRolesIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$11$96b80ff(ajc$tjp_3);
        }
    }

    /**
     * @param roleDN The DistinguishedName of the role to search its members.
     * @return SearchResults of persons in the given role
     * @throws PolicyAnalysisException
     */
    private SearchResults getSearchResultsByRole(DistinguishedName roleDN)
            throws PolicyAnalysisException {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, roleDN);
        CombinedRolesIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(point);
        String methodName = "getSearchResultsByRole";
        PersonSearch search = new PersonSearch();

        SearchParameters parameters = new SearchParameters();
        // Subtree scope makes the role search include persons anywhere below the search base, not
        // just direct entries.
        parameters.setScope(SearchParameters.SUBTREE_SCOPE);

        SearchResults results = null;
        try {
            results = search.searchByRole(roleDN, parameters);
        } catch (ModelCommunicationException e) {
            traceException(methodName, e, null);
            // Both lookup failures are wrapped alike, keeping the message id, the tokens and the
            // cause.
            throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
        } catch (ObjectNotFoundException e) {
            traceException(methodName, e, null);
            throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
        }
        if (CombinedRolesIteratorEntryExit.ajc$if_2450()) {
            CombinedRolesIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$2$c29bdfb4(results,
                    ajc$tjp_4);
        }
        return results;
    }


    /**
     * Write exception to trace
     *
     * @param methodName
     * @param e
     * @param additionalInfo
     */
    private void traceException(String methodName, Exception e, String additionalInfo) {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, new Object[] {methodName, e, additionalInfo});
        CombinedRolesIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(point);
        if (m_traceLogger == null) {
            m_traceLogger = JLogUtil.getTraceLogger(this);
        }
        m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, additionalInfo);
        if (CombinedRolesIteratorEntryExit.ajc$if_2459()) {
            CombinedRolesIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$11$96b80ff(ajc$tjp_5);
        }
    }

    /**
     * Write text to trace
     *
     * @param methodName
     * @param debugText
     */
    private void traceText(String methodName, String debugText) {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, methodName, debugText);
        CombinedRolesIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(point);
        // The logger is fetched on every call here, unlike traceException. The text is built by
        // the caller even when DEBUG_MAX is off.
        PDLogger logger = JLogUtil.getTraceLogger(this);
        if (logger.isLoggable(Level.DEBUG_MAX)) {
            logger.text(Level.DEBUG_MAX, this, methodName, debugText);
        }
        if (CombinedRolesIteratorEntryExit.ajc$if_2459()) {
            CombinedRolesIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$11$96b80ff(ajc$tjp_6);
        }
    }


    // ---------------------- aspectj join point static parts

    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$__TRC;
	
    private static final JoinPoint.StaticPart ajc$tjp_0;
	
    private static final JoinPoint.StaticPart ajc$tjp_1;
	
    private static final JoinPoint.StaticPart ajc$tjp_2;
	
    private static final JoinPoint.StaticPart ajc$tjp_3;
	
    private static final JoinPoint.StaticPart ajc$tjp_4;
	
    private static final JoinPoint.StaticPart ajc$tjp_5;
	
    private static final JoinPoint.StaticPart ajc$tjp_6;
	
    static {
        try {
            // Static parts describing each method for the entry and exit trace hooks. They are
            // built once, when the class loads.
            Factory factory = new Factory("CombinedRolesIterator.java", Class.forName("com.ibm.itim.policy.dynanalysis.CombinedRolesIterator"));
            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1-hasNext-com.ibm.itim.policy.dynanalysis.CombinedRolesIterator----boolean-"), 93);
            ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("2-isMemberOfPreviousRoles-com.ibm.itim.policy.dynanalysis.CombinedRolesIterator-com.ibm.itim.dataservices.model.domain.Person:-person:--boolean-"), 148);
            ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1-next-com.ibm.itim.policy.dynanalysis.CombinedRolesIterator----java.lang.Object-"), 166);
            ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1-close-com.ibm.itim.policy.dynanalysis.CombinedRolesIterator----void-"), 182);
            ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("2-getSearchResultsByRole-com.ibm.itim.policy.dynanalysis.CombinedRolesIterator-com.ibm.itim.dataservices.model.DistinguishedName:-roleDN:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-com.ibm.itim.dataservices.model.SearchResults-"), 191);
            ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("2-traceException-com.ibm.itim.policy.dynanalysis.CombinedRolesIterator-java.lang.String:java.lang.Exception:java.lang.String:-methodName:e:additionalInfo:--void-"), 221);
            ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("2-traceText-com.ibm.itim.policy.dynanalysis.CombinedRolesIterator-java.lang.String:java.lang.String:-methodName:debugText:--void-"), 234);
            CombinedRolesIteratorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedRolesIterator$__TRC();
        } catch (Throwable throwable) {
            // Any failure while building these parts stops the class from loading.
            throw rethrow(throwable);
        }
    }

    // rethrows any throwable unchanged, checked ones included
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable pass through without being wrapped or
        // declared.
        throw (T) thrown;
    }
}
