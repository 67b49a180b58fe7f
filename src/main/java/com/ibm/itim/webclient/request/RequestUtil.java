/*
 * Gives web client request pages access to workflow services on behalf of the signed-in user held
 * in the HTTP session. Most public methods read the Subject stored under the session attribute
 * "subject". They either turn it into an authentication token for a request or person service
 * bean, or pass it to managed objects, and they wrap naming, creation and remote failures as
 * ApplicationException after logging them. getAssignments, getPageCount and
 * searchAssignmentsByDesignId share one search results object kept in the session under
 * "REQUEST_SUBLIST_SEARCH_RESULTS", so paging and page counts read what the last search stored.
 * EJB home interface classes are resolved once through classForName and cached in static fields.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.workflow.HumanResourceMO;
import com.ibm.itim.apps.workflow.WorkflowAssignmentMO;
import com.ibm.itim.apps.workflow.WorkflowSearchResultsMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds no instance fields; the only fields are static constants and the lazily filled home
 * interface classes.
 */
public class RequestUtil {

    /**
     * Passed to every trace call so that log entries identify this helper.
     */
    private static final String CLASS_NAME = RequestUtil.class.getName();

    /** Initialize the trace logger */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( RequestUtil.class);

    /**
     * Session key under which getAssignments stores the constraints used for the latest listing,
     * including any sort order it flipped.
     */
    private static final String SEARCH_CONSTRAINTS = "searchConstraints";

    /**
     * Request attribute read by getAssignments: absent means plain paging, "true" means re-sort by
     * the constraints, and any other value means reverse the current order.
     */
    private static final String REDO_SEARCH = "RedoSearch";

    /**
     * Home interface class for RequestManager lookups, set through classForName the first time a
     * lookup finds it null and reused by every later lookup.
     */
    static Class requestManagerHomeClass;
    /**
     * The same lazy cache for the person manager home class, used by getPersonName.
     */
    static Class personManagerHomeClass;
    /**
     * Returns the action text of the given manual activity.
     */
    public Map getActionText(HttpServletRequest req, String designIds)
        throws ApplicationException
    {
        // Replaced by the service's map on success; every failure path throws, so callers never
        // see this empty default after an error.
        Map actionTextMap = new HashMap();

        // Declared outside the try so the finally block can remove the bean; it stays null if
        // creation never happened, and then nothing is removed.
        RequestManager requestManager = null;

        try {
            // designIds packs the process and activity design ids separated by '~': "P1~A7" yields
            // process "P1" and activity "A7", "P1" leaves the activity empty, and an empty string
            // leaves both empty. StringTokenizer skips empty tokens, so "~A7" puts "A7" in the
            // process slot, and tokens after the second are ignored.
            StringTokenizer sTokenizer = new StringTokenizer(designIds, "~");
            String processDesignId = "";
            String activityDesignId = "";
            if (sTokenizer.hasMoreTokens()) {
                processDesignId = sTokenizer.nextToken();
                if (sTokenizer.hasMoreTokens())
                    activityDesignId = sTokenizer.nextToken();
            }
            // getSession(false) does not create a session, so the caller must already be logged in
            // with a Subject bound under "subject".
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");

            // The signed token derived from the Subject is what the service call below receives as
            // the caller's identity.
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                .getAuthenticationObject(subject);

            // Looks up the request manager home by its JNDI name; the home class is resolved only
            // on the first lookup and then read from the static field.
            RequestManagerHome requestManagerHome =
                 (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome",requestManagerHomeClass == null ? requestManagerHomeClass = classForName("com.ibm.itim.apps.ejb.request.RequestManagerHome"):requestManagerHomeClass);
            requestManager = requestManagerHome
                .create();
            // Looks up the activity definition by the two design ids rather than by a running
            // assignment.
            actionTextMap = requestManager.getActionTextFromActivityDefinition(signedToken, processDesignId, activityDesignId);
        } catch (NamingException e) {
            // Each checked failure is logged at DEBUG_MIN and rethrown as ApplicationException,
            // with the message id and tokens taken from the cause so the page can show a matching
            // message.
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            // Removal errors are only logged, so they never replace the map being returned or an
            // exception already in flight.
            try {
                if (requestManager != null) {
                    requestManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            }
        }
        return actionTextMap;
    }

    /**
     * Returns the action text of the manual activity of the given assignment.
     */
    public Map getActionText(HttpServletRequest req, long assignmentId)
        throws ApplicationException {
        // Same session, lookup, bean lifecycle and error handling as the design-id variant; only
        // the service call differs.
        Map actionTextMap = new HashMap();
        RequestManager requestManager = null;

        try {
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");

            AuthenticationObject signedToken = AuthenticationObjectExtractor
                .getAuthenticationObject(subject);

            RequestManagerHome requestManagerHome =
                (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome",requestManagerHomeClass == null ? requestManagerHomeClass = classForName("com.ibm.itim.apps.ejb.request.RequestManagerHome"):requestManagerHomeClass);
            // This bean is removed in the finally block, as in the other methods.
            requestManager = requestManagerHome
                .create();
            // Here the service finds the activity definition through the assignment id, so no
            // design ids are parsed.
            actionTextMap = requestManager.getActionTextFromActivityDefinition(signedToken, assignmentId);
        } catch (NamingException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            try {
                if (requestManager != null) {
                    requestManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActionText", e);
            }
        }
        return actionTextMap;
    }

    public String parseXTTLWithLocale(String actionText, Locale locale)
        throws ApplicationException {
        String parsedText = "";
        try {
            TemplateDocument template = new TemplateDocument(actionText,0);
            TemplateParser parser = TemplateParser.newInstance(new ManualActivitySegmentFactory());

            HashMap environment = new HashMap();
            // The environment handed to the template holds only the caller's locale, under the key
            // "locale".
            environment.put("locale", locale);

            parsedText = parser.parseAndExecuteTemplate(template, environment, false);

        }catch(TemplateParseException e)
        {
            // Template exceptions carry their own message id and tokens, so these are copied
            // directly instead of going through StandardExceptionParameters.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "parseXTTLWithLocale", e);
            throw new ApplicationException(e.getMessageId(),e.getTokens(),e);
        }
        catch (TemplateExecuteException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "parseXTTLWithLocale", e);
            throw new ApplicationException(e.getMessageId(),e.getTokens(),e);
        }
        return parsedText;
    }
/**
  * Retrieve the name of person from DN.
  *
  **/
 public String getPersonName(Subject subject, DistinguishedName personDN)
        throws ApplicationException
 {
        String personName = "";

        PersonManager personManager= null;
        try {
            // The service takes a collection of DN strings; a single-element collection asks for
            // just this person.
            Collection personDNs = new Vector();
            personDNs.add(personDN.toString());
            PersonManagerHome personManagerHome = (PersonManagerHome) EJBFactory
                    .getHome("enroleejb.PersonManagerHome", personManagerHomeClass == null ? personManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.PersonManagerHome"): personManagerHomeClass);
            personManager = personManagerHome.create();
           AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // The name is read back with the same DN string that went into the request collection;
            // if the map has no such key, the lookup's null is returned instead of the empty
            // default.
            Map personNames = personManager.getPersonNames(signedToken, personDNs);
            personName = (String) (personNames.get(personDN.toString()));

        } catch (NamingException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonName", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonName", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonName", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            try {
                if (personManager != null) {
                    // Removal runs even when the name lookup throws, and its own failures are only
                    // logged.
                    personManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonName", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonName", e);
            }
        }
        return personName;
 }

    /**
     * Returns the current owner of the request.
     */
    public DistinguishedName getOwner(HttpServletRequest req)
        throws ApplicationException {
        // Stays null only if the service returns null; every failure throws instead.
        DistinguishedName personDN = null;
        RequestManager requestManager = null;

        try {
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");

            AuthenticationObject signedToken = AuthenticationObjectExtractor
                .getAuthenticationObject(subject);

            RequestManagerHome requestManagerHome =
                (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome",requestManagerHomeClass == null ? requestManagerHomeClass = classForName("com.ibm.itim.apps.ejb.request.RequestManagerHome"):requestManagerHomeClass);
            requestManager = requestManagerHome
                .create();
            // Only the signed token is passed, so the owner is resolved from the session's
            // identity; nothing else in the HTTP request is read.
            personDN = requestManager.getOwner(signedToken);
        } catch (NamingException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOwner", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOwner", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOwner", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            try {
                if (requestManager != null) {
                    requestManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOwner", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOwner", e);
            }
        }
        return personDN;
    }

    /**
     * Returns the assignments of the requested page.
     */
    public Collection getAssignments(HttpServletRequest req, SearchConstraints constraints, String userDN, Locale loc, String designIds, int page)
        throws ApplicationException {
        HttpSession session = req.getSession(false);

        Collection assignments = new Vector();
        // A missing attribute means ordinary paging; see REDO_SEARCH for the other values.
        String redosearch = ( String )req.getAttribute( REDO_SEARCH );

        try {

            // Results cached by an earlier call; null before the first search in this session.
            WorkflowSearchResultsMO wfsrMO = ( WorkflowSearchResultsMO ) session.getAttribute( "REQUEST_SUBLIST_SEARCH_RESULTS" );

            // Check if this is not a redo search.
            // If it is not a redo search and this is the first time to access this page it should redo the search against this data store.
            // or the bean does not exist any more then it should redo the search against this data store.
            if ( ( ( redosearch == null ) && ( page == -1 ) ) || ( ( wfsrMO != null ) && ( !wfsrMO.beanExists() ) ) ) {
                // searchAssignmentsByDesignId refills the cached results object when one is in the
                // session, so the session keeps the same instance.
                wfsrMO = searchAssignmentsByDesignId(req,loc,userDN,designIds);
            }
            if ( wfsrMO != null ) {
                // Check the first search result; search again if it is empty or not an assignment.
        	boolean search = false;
                // Page 1 is fetched only to inspect its first element; the page actually returned
                // is chosen further down.
                assignments = wfsrMO.getPage( 1 );
                Iterator ite = assignments.iterator();
                if ( assignments.size() > 0 ) {
                    Object assignment = ite.next();
                    if ( !(assignment instanceof Assignment) ) {
                        search = true;
                    }
                    if ( search ) {
                        // After this re-search a page of -1 becomes 1; an explicit page number is
                        // kept.
                        wfsrMO = searchAssignmentsByDesignId( req, loc, userDN, designIds );
                        if ( page == -1 ) {
                            page = 1;
                        }
                    }
                }
                else {
                    // An empty first page forces a fresh search as well, with the same page
                    // adjustment.
                    wfsrMO = searchAssignmentsByDesignId( req, loc, userDN, designIds );
                    if ( page == -1 )
                        page = 1;
                }
            }

            // Without a redo search, get the requested page (the first page by default);
            // otherwise sort by the search constraints or reverse the current order, and get the first page
            if ( redosearch == null ) {
                // Example: page -1 returns page 1 and page 3 returns page 3.
                if ( page == -1 ) {
                    assignments = wfsrMO.getPage( 1 );
                } else {
                    assignments = wfsrMO.getPage( page );
                }
            } else if ( redosearch.equals( "true" ) ) {
                // Re-sorting by the constraints' attribute and order always restarts the listing
                // at page 1, whatever page was requested.
                wfsrMO.sortResults( constraints.getSortAttribute(), constraints.getSortOrder() );
                assignments = wfsrMO.getPage( 1 );
            } else {
                // Reversing the stored order and then flipping the constraints keeps the saved
                // sort order in step with what is shown: ASCENDING_SORT becomes DESCENDING_SORT,
                // and any other value becomes ASCENDING_SORT.
                wfsrMO.reverseSortResults();
                assignments = wfsrMO.getPage( 1 );
                if ( constraints.getSortOrder() == SearchConstraints.ASCENDING_SORT ) {
                    constraints.setSortOrder( SearchConstraints.DESCENDING_SORT );
                } else {
                    constraints.setSortOrder( SearchConstraints.ASCENDING_SORT );
                }
            }

            // Both are written back so that the next call, and getPageCount, see the same
            // constraints and results object.
            SessionBinder.setAttribute( session, SEARCH_CONSTRAINTS, constraints );
            SessionBinder.setAttribute( session, "REQUEST_SUBLIST_SEARCH_RESULTS", wfsrMO );

        }
        catch ( RemoteException e ) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getAssignments", e );
            throw new ApplicationException( sep.getMessageId(), sep.getTokens(), e );
        }

        return assignments;
    }

    /**
     * Return representation of the assignment.
     */
    public Assignment getAssignment(HttpServletRequest req, String assignmentId)
        throws ApplicationException {
        Assignment assignment = null;

        try {
            HttpSession session = req.getSession(false);
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            // new Long(String) throws NumberFormatException for a non-numeric id; that exception
            // is unchecked, so it passes the RemoteException handler and reaches the caller as is.
            WorkflowAssignmentMO wfaMO =
                new WorkflowAssignmentMO(platform, subject, new Long(assignmentId));
            // Loads the assignment's data with the session's Subject as the acting identity.
            assignment = wfaMO.getData();
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignment", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
        return assignment;
    }

    /**
     * Return the pages of search result.
     */
    public int getPageCount(HttpServletRequest req)
        throws ApplicationException {
        // Defaults to 1 when no search has been cached yet, so a page with no listing still
        // reports one page.
        int pages = 1;

        try {
            HttpSession session = req.getSession(false);

            WorkflowSearchResultsMO wfsrMO = (WorkflowSearchResultsMO) session.getAttribute("REQUEST_SUBLIST_SEARCH_RESULTS");
            // Reads the count from the results object that getAssignments last stored in the
            // session.
            if (wfsrMO != null)
                pages = wfsrMO.getPageCount();
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageCount", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
        return pages;
    }

    /**
     * Searches for matching assignments.
     */
    private WorkflowSearchResultsMO searchAssignmentsByDesignId(HttpServletRequest req, Locale loc, String userDN, String designIds)
        throws ApplicationException {
        try {
            // Same '~' splitting as getActionText: process design id first, activity design id
            // second, and empty strings where a token is absent.
            StringTokenizer sTokenizer = new StringTokenizer(designIds, "~");
            String processDesignId = "";
            String activityDesignId = "";
            if (sTokenizer.hasMoreTokens()) {
                processDesignId = sTokenizer.nextToken();
                if (sTokenizer.hasMoreTokens())
                    activityDesignId = sTokenizer.nextToken();
            }
            HttpSession session = req.getSession(false);
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");

            // userDN is wrapped as an account, and the human resource object built from it runs
            // the assignment search for that user.
            AccountMO acctMO =
            new AccountMO(platform, subject, new DistinguishedName(userDN));
            HumanResourceMO hrMO =
                new HumanResourceMO(platform, subject, acctMO);

            // Reuses the session's results object when present, so the search writes into the
            // instance other methods already hold; a new one is created only when none is cached,
            // and getAssignments, not this method, stores it in the session.
            WorkflowSearchResultsMO wfsrMO = (WorkflowSearchResultsMO)session.getAttribute("REQUEST_SUBLIST_SEARCH_RESULTS");
            if (wfsrMO == null)
                wfsrMO = new WorkflowSearchResultsMO(platform, subject);

            // Fills wfsrMO with the matching assignments for the given design ids and locale; an
            // empty activity id is passed on unchanged when only a process id was given.
            hrMO.getAssignments( wfsrMO, processDesignId, activityDesignId, loc);
            return wfsrMO;
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "searchAssignmentsByDesignId", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    static Class classForName(String className) {
         try {
             // A missing class becomes NoClassDefFoundError, an Error, so the checked-exception
             // handlers in the callers do not catch it.
             return Class.forName(className);
         } catch(ClassNotFoundException exc) {
             throw new NoClassDefFoundError(exc.getMessage());
         }
    }


}
