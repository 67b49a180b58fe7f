package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.workflow.HumanResourceMO;
import com.ibm.itim.apps.workflow.WorkflowAssignmentMO;
import com.ibm.itim.apps.workflow.WorkflowSearchResultsMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * This servlet handles lock, unlock and delegate request API calls. It
 * loops through the selected workItems and performs the necessary request API
 * call.
 *
 */
public class RequestLockUnlockDelegateServlet extends BaseServlet {

    //message key used when the work items selected for delegation have different owners
    private static final String DIFFERENT_OWNER_GROUPS = "com.ibm.itim.webclient.request.RequestLockUnlockDelegateServlet.DIFFERENT_OWNER_GROUPS";
    /**
     * This holds the same key that is written as a literal in the selectperson and delegate
     * branches. Change all of them together.
     */
    public static final String WORK_ITEMS_TO_DELEGATE = "workItemsToDelegate";
    //Tracing and Message Logging variables
    private static final String CLASS_NAME =
        classForName("com.ibm.itim.webclient.request.RequestLockUnlockDelegateServlet").getName();
    /**
     * The logger is keyed by this class, and its traces are written with Level.DEBUG_MIN when
     * exceptions occur.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(classForName("com.ibm.itim.webclient.request.RequestLockUnlockDelegateServlet"));
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Invoked whenever a lock, unlock and delegate request is submitted to the server.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // The content type is set before any forward so that the forwarded pages render as UTF-8.
        setUTF8ContentType(res);

        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);

        // getSession(false) never creates a session, so a null here means the user has no live
        // session. The request goes back to the logon page with the timeout text and no action is
        // run.
        if (session == null) {
            I18NMessage i18NMessage =
                new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }

        //Get the command that was passed in the request. (lock, unlock, delegate or selectperson)
        String action = req.getParameter("command");

        //We need to pass off to the request list servlet.  We'll simply create and return
        //an appropriate URL to pass off.
        boolean pageParameter = true;
        StringBuffer message = new StringBuffer();
        try {

            //Process the delegate
            if (action.equals("delegate")) {

                //This message is used to provide feedback to the end-user
                I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
                I18NMessage messages = new I18NMessage(getLocale(req), "Labels");

                //Platform Context and Subject
                PlatformContext platform = getPlatformContext();
                Subject subject = getSubject(req);

                //Create a single delegate user
                String personDN = req.getParameter("delegateto");
                PersonMO personMO = new PersonMO(platform, subject,
                                                 new DistinguishedName(personDN));

                // This collection is placed in the session by the "selectperson" branch of an
                // earlier request. The delegate step depends on that earlier call having run in
                // the same session.
                Collection workItemsToDelegate = (Collection) session.getAttribute("workItemsToDelegate");

                Iterator ite = workItemsToDelegate.iterator();
                //Perform the action that was selected against the list
                while (ite.hasNext()) {
                    Long assignmentId = (Long) ite.next();
                    WorkflowAssignmentMO wfaMO =
                        new WorkflowAssignmentMO(platform, subject, assignmentId);
                    // Each item is tried on its own. A failed delegation adds one line to the
                    // feedback message and the loop goes on with the remaining items.
                    try {
                        wfaMO.delegate(personMO);
                    } catch (ApplicationException e) {
                        message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
                        message.append("\n");
                        messageLogger.logError(CLASS_NAME, "service", e.getMessageId(),
                                               e.getTokens());
                    }
                }

            } else {

                //Get the multi-select String that was passed in
                //and atempt to parse through the string to get all the IDs
                //selected in the form.
                Object[] selectedWorkItems = MultiSelectUtility.getTotalSelection(req,"abortProcessCB");

                //Now that we have a list of all the processIds, we can proceed
                //with our lock or unlock request
                if (action.equals("lock")) {

                    //This message is used to provide feedback to the end-user
                    I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
                    I18NMessage messages = new I18NMessage(getLocale(req), "Labels");

                    //Get the workItems
                    Collection workItems = getWorkItems(req,selectedWorkItems);

                    //Platform Context and Subject
                    PlatformContext platform = getPlatformContext();
                    Subject subject = getSubject(req);

                    Iterator ite = workItems.iterator();
                    //Perform the action that was selected against the list
                    while (ite.hasNext()) {
                        Long assignmentId = (Long) ite.next();
                        WorkflowAssignmentMO wfaMO =
                            new WorkflowAssignmentMO(platform, subject, assignmentId);
                        // A failed lock is recorded in the message and does not stop the other
                        // selected items from being locked.
                        try {
                            wfaMO.lock();
                        } catch (ApplicationException e) {
                            message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
                            message.append("\n");
                            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(),
                                                   e.getTokens());
                        }
                    }

                } else if (action.equals("unlock")) {

                    //This message is used to provide feedback to the end-user
                    I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
                    I18NMessage messages = new I18NMessage(getLocale(req), "Labels");

                    //Get the workItems
                    Collection workItems = getWorkItems(req,selectedWorkItems);

                    //Platform Context and Subject
                    PlatformContext platform = getPlatformContext();
                    Subject subject = getSubject(req);

                    Iterator ite = workItems.iterator();
                    //Perform the action that was selected against the list
                    while (ite.hasNext()) {
                        Long assignmentId = (Long) ite.next();
                        WorkflowAssignmentMO wfaMO =
                            new WorkflowAssignmentMO(platform, subject, assignmentId);
                        // A failed unlock is recorded in the message and does not stop the other
                        // selected items from being unlocked.
                        try {
                            wfaMO.unlock();
                        } catch (ApplicationException e) {
                            message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
                            message.append("\n");
                            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(),
                                                   e.getTokens());
                        }
                    }

                } else if (action.equals("selectperson")) {
                    //The delegate to user was not selected.
                    //Forward to the user selection search page.

                    Collection potentialOwnerItems = new Vector();

                    //Get the workItems and the items that belong to the same group.
                    Collection workItems = getWorkItems(potentialOwnerItems,req,selectedWorkItems);

                    //Check if the items selected for delegation belong to the same owning group
                    boolean isSameOwners = isSameOwners(req, potentialOwnerItems);

                    // The forward is followed by a return so that the response is not forwarded a
                    // second time to the request list below.
                    if (isSameOwners) {
                        //Add the list of items to the session
                        SessionBinder.setAttribute(session, "workItemsToDelegate", workItems);
                        
                        //Forward to get the list of people to delegate to
                        getServletContext()
                             .getRequestDispatcher("/request_delegate_list")
                             .forward(req, res);
                         return;
                    } else {
                        //Change the action and add the message to be returned.
                        pageParameter = false;
                        I18NMessage i18NMessage =
                            new I18NMessage(getLocale(req), "tmsMessages");
                        message.append(i18NMessage.getMessage(DIFFERENT_OWNER_GROUPS));
                    }
                }
            }
        } catch (ApplicationException e) {
            // This catches failures raised outside the per-item loops, such as platform lookup or
            // group expansion. Any items not yet processed are skipped, and the message is still
            // shown on the list page.
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
            message.append("\n");
            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(),
                                   e.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
        }

        //Get back the entire request list or the limited sublist
        StringBuffer urlBuffer = new StringBuffer("request");

        urlBuffer.append("?");
        urlBuffer.append("Tab");
        urlBuffer.append("=");
        urlBuffer.append("ToDo");
        if (pageParameter) {
            urlBuffer.append("&Page=");
        }
        String target = urlBuffer.toString();

        String fromRequestList = req.getParameter("fromRequestList");

        // If "fromRequestList" is absent, the target is rebuilt for the sublist. With designId "7"
        // this gives "reqsublist?designId=7&Page=". If designId is absent, the text "null" is
        // appended instead.
        if (fromRequestList == null) {
            //Return to the sublist
            String designId = req.getParameter("designId");

            urlBuffer = new StringBuffer("reqsublist");

            urlBuffer.append("?");
            urlBuffer.append("designId");
            urlBuffer.append("=");
            urlBuffer.append(designId);
            if (pageParameter) {
                urlBuffer.append("&Page=");
            }

            target = urlBuffer.toString();
        }

        // The message is always set, and it is empty when every item succeeded.
        req.setAttribute("message", message.toString());
        //forward it back and display the message
        getServletContext()
            .getRequestDispatcher(new StringBuffer().append("/").append(target)
                                                    .toString())
            .forward(req, res);
    }
    
    /**
	 * Get the assignment IDs for the selected work items, expanding group IDs
	 * into the assignments they contain.
	 */
	private Collection getWorkItems(HttpServletRequest req, Object[] selectedWorkItems)
			throws ApplicationException {
		Collection workItems = new Vector();

		if (selectedWorkItems != null) {

			for (int i = 0; i < selectedWorkItems.length; i++) {
				Collection workItemsInGroup = new Vector();
				//get the next ID that may or may not be a group ID.
				String strID = (String) selectedWorkItems[i];

				//Try and tokenize the string.
				StringTokenizer sTokenizer = new StringTokenizer(strID, "~");

				//The group ID will have multiple tokens
				//so differentiate it from the standard assignment ID
				if (sTokenizer.hasMoreTokens()) {

					//Pull out the first token that will be the processDesignId.
					String processDesignId = sTokenizer.nextToken();
					// An ID with two "~"-separated tokens, such as "p~a", names a group and is
					// expanded to its assignments. Any tokens after the second are ignored. A
					// single token must be a plain assignment ID and is parsed as a Long, which
					// throws NumberFormatException if it is not numeric. An empty string has no
					// tokens and adds nothing.
					if (sTokenizer.hasMoreTokens()) {

						//Pull out the second token that will be the activityDesignId.
						String activityDesignId = sTokenizer.nextToken();

						//Get the Assignmentsids that belong to this group
						workItemsInGroup =
							getWorkItemsInGroup(
								req,
								processDesignId,
								activityDesignId);
					} else {
						//Create a Long from the assignment ID
						Long assignmentId = new Long(strID);
						// A plain ID becomes a one-element collection so that both kinds of ID are
						// merged in the same way below.
						workItemsInGroup.add(assignmentId);
					}
				}
				//Add the new items to the running collection of items to alter.
				workItems.addAll(workItemsInGroup);
			}
		}
		// The result is never null. Null or empty input gives an empty collection. An ID selected
		// twice appears twice.
		return workItems;
	}
	
	/**
	 * Get the assignment IDs for the selected work items, and add one
	 * assignment per group or single item to potentialOwnerItems.
	 */
	private Collection getWorkItems(
		Collection potentialOwnerItems,
		HttpServletRequest req,
		Object[] selectedWorkItems)
		throws ApplicationException {
		Collection workItems = new Vector();

		if (selectedWorkItems != null) {

			for (int i = 0; i < selectedWorkItems.length; i++) {
				Collection workItemsInGroup = new Vector();
				//get the next ID that may or may not be a group ID.
				String strID = (String) selectedWorkItems[i];

				//Try and tokenize the string.
				StringTokenizer sTokenizer = new StringTokenizer(strID, "~");

				//The group ID will have multiple tokens
				//so differentiate it from the standard assignment ID
				if (sTokenizer.hasMoreTokens()) {

					//Pull out the first token that will be the processDesignId.
					String processDesignId = sTokenizer.nextToken();
					// This tokenizing follows the same rules as the other getWorkItems, with one
					// difference: this version also records one representative per selection for
					// the owner check.
					if (sTokenizer.hasMoreTokens()) {

						//Pull out the second token that will be the activityDesignId.
						String activityDesignId = sTokenizer.nextToken();

						//Get the Assignmentsids that belong to this group
						workItemsInGroup =
							getWorkItemsInGroup(
								req,
								processDesignId,
								activityDesignId);

						//The workItems in the group will have the same owners
						//So get only a single workItem to add to the potentialOwnerItems
						Iterator ite = workItemsInGroup.iterator();
						// Only the first assignment of a group is kept for the owner check. An
						// empty group adds no representative, so it takes no part in that check.
						if (ite.hasNext()) {
							Long assignmentId = (Long) ite.next();
							potentialOwnerItems.add(assignmentId);
						}

					} else {
						//Create a Long from the assignment ID
						Long assignmentId = new Long(strID);
						workItemsInGroup.add(assignmentId);
						// A single selected assignment is its own representative.
						potentialOwnerItems.add(assignmentId);
					}
				}
				//Add the new items to the running collection of items to alter.
				workItems.addAll(workItemsInGroup);
			}
		}
		return workItems;
	}

    /**
     * Get the Assignment IDs contained within a GROUP using the processDesignID
     * and the activityDesignId.
     */
    private Collection getWorkItemsInGroup(HttpServletRequest req,
                                    String processDesignId, String activityDesignId)
            throws ApplicationException {

        try {
            HttpSession session = req.getSession(false);
            Locale loc = getLocale(req);
            PlatformContext platform = getPlatformContext();
            Subject subject = getSubject(req);
            HumanResourceMO hrMO = getHumanResourceMO(req);
            // Search results cached in the session are reused when present. Otherwise a new result
            // holder is created. In both cases the holder is filled and then stored back under the
            // same key.
            WorkflowSearchResultsMO wfsrMO =
                (WorkflowSearchResultsMO) session.getAttribute("REQUEST_SUBLIST_SEARCH_RESULTS");

            if (wfsrMO == null)
                wfsrMO =
                        new WorkflowSearchResultsMO(platform, subject);

            //Get the assignments in the group
            hrMO.getAssignments(wfsrMO, processDesignId, activityDesignId, loc);

            //Get the ids from the assignments
            SessionBinder.setAttribute(session, "REQUEST_SUBLIST_SEARCH_RESULTS", wfsrMO);
            Collection assignmentIds = new Vector();
            // wfsrMO has already been assigned above, so this test always passes.
            if (wfsrMO != null) {
                Collection workItemsInGroup = wfsrMO.getResults();

                Iterator ite = workItemsInGroup.iterator();
                while (ite.hasNext()) {
                    // Assignment IDs are boxed to Long because the callers cast the elements back
                    // to Long.
                    long assignmentId = ((Assignment) ite.next()).getId();
                    assignmentIds.add(new Long(assignmentId));
                }
            }

            return assignmentIds;

        } catch (RemoteException e) {
            // RemoteException is turned into ApplicationException so that callers handle a single
            // exception type with a message ID and tokens.
            StandardExceptionParameters sep =
                new StandardExceptionParameters(e);

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                                  "getWorkItemsInGroup", e);
            throw new ApplicationException(sep.getMessageId(),
                                           sep.getTokens(), e);
        }
    }
    
    /**
     * Check to see if all assignments have the same owners.
     */
    private boolean isSameOwners(HttpServletRequest req, Collection workItems)
        throws ApplicationException {
        // With zero or one representative there is nothing to compare, so the result stays true.
        boolean isSameOwners = true;

        try {
            PlatformContext platform = getPlatformContext();
            Subject subject = getSubject(req);

            Collection owners = new Vector();
            Collection prevItemOwners = null;

            Iterator ite = workItems.iterator();
            //Compare the potential owners of each assignment with the previous one
            while (ite.hasNext()) {
                Long assignmentId = (Long) ite.next();
                WorkflowAssignmentMO wfaMO =
                    new WorkflowAssignmentMO(platform, subject, assignmentId);

                owners = wfaMO.getPotentialOwners();

                // The first assignment has no predecessor. Each later one is compared only with
                // the one just before it, and the check passes when the previous owner set
                // contains every owner of the current one.
                if (prevItemOwners != null) {
                    //Do they contain the same members
                    isSameOwners = prevItemOwners.containsAll(owners);
                    // Once a mismatch is found, the remaining assignments are not fetched.
                    if (!isSameOwners) {
                        break;
                    }
                }

                prevItemOwners = owners;
            }
        } catch (RemoteException e) {
            StandardExceptionParameters sep =
                new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSameOwners", e);
            throw new ApplicationException(sep.getMessageId(),
                                           sep.getTokens(), e);
        }

        return isSameOwners;
    }

    /**
     * Get the HumanResourceMO for the logged in user.
     */
    private HumanResourceMO getHumanResourceMO(HttpServletRequest req)
            throws ApplicationException {

        HttpSession session = req.getSession(false);

        int systemRoleCategory = getSystemRoleCategory(req);
        String userDN = null;

        // For any category other than 3, the logged-in user's DN is used. For category 3, a
        // "workOwnerDN" stored in the session takes priority, and the user's own DN is used only
        // when none is stored.
        if (systemRoleCategory != 3) {

            // Get the logged in user's DN
            userDN = getUserDN(req);
        } else if (userDN==null) {

            // This is a super user, so obtain work owners DN
            // if already stored.
            userDN = (String) session.getAttribute("workOwnerDN");

            // Get the logged in user's DN
            if (userDN == null)
                userDN = getUserDN(req);
        }

        PlatformContext platform = getPlatformContext();
        Subject subject = getSubject(req);
        // The HumanResourceMO is built on the account for the chosen DN, so group assignments are
        // searched as that owner.
        AccountMO acctMO =
            new AccountMO(platform, subject, new DistinguishedName(userDN));

        HumanResourceMO hrMO =
            new HumanResourceMO(platform, subject, acctMO);

        return hrMO;
    }

    /**
     * Get the PlatformContext
     */
    private PlatformContext getPlatformContext() throws ApplicationException {

        PlatformContext platform = null;

        try {
            platform = ITIMPlatformContext.getInstance();
        } catch (RemoteException e) {
            // A failure to obtain the platform context is rethrown as ApplicationException, which
            // service reports through the message.
            StandardExceptionParameters sep =
                new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                                  "getPlatformContext", e);
            throw new ApplicationException(sep.getMessageId(),
                                           sep.getTokens(), e);
        }
        return platform;
    }

    /**
     * Get the Subject that is stored in the current session
     * 
     * @return Subject current subject
     */
    private Subject getSubject(HttpServletRequest req) {

        HttpSession session = req.getSession(false);
        // This returns whatever "subject" holds in the session and may be null if it was never
        // stored. It assumes a session exists, since a null session here would throw.
        Subject subject = (Subject) session.getAttribute("subject");

        return subject;
    }

    /**
     * ClassNotFoundException is rethrown as NoClassDefFoundError so that this method can be called
     * from static field initializers, which cannot throw checked exceptions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
