/*
 * Runs work-item, process and activity searches for an authenticated caller and keeps the results
 * in the bean's fields so that later calls can page, re-sort, reverse or count them. Every public
 * search method verifies the signed token with PlatformSigner. The work-item and process searches
 * also require the caller to be the owner DN or to hold a system-administrator role. A find method
 * must run first: it fills rawResults and installs the current pager, which getPage, getAll,
 * reSort, reverseSearchResults and getPageCount then read. Work items are handed out as fresh
 * Assignment copies, and the by-design-id search drops compliance-alert items with no remaining
 * alerts and rewrites the description of the rest from their activity template.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.organization.ActivityPager;
import com.ibm.itim.apps.ejb.organization.Pager;
import com.ibm.itim.apps.ejb.organization.PagerWrapper;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.ComplianceIssue;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.model.system.WorkflowQuery;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualCA;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityEntity;
import com.ibm.itim.workflow.model.ActivityParticipant;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.AssignmentEntity;
import com.ibm.itim.workflow.model.HumanResourceEntity;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.provisioning.ProvisioningQueryStatement;
import com.ibm.itim.workflow.query.WorkflowQueryStatement;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.workflowextensions.ComplianceAlertRawItem;
import com.ibm.itim.workflowextensions.ComplianceAlertStore;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Search state lives in instance fields, so one client's find call and its later paging, sorting
 * and counting calls must reach the same bean instance.
 */
public class RequestSearchManagerBean extends SessionBeanBase {

    /* PRIVATE DATA ---------------------------------------------------------- */

    private Locale loc;

    /**
     * Results of the last in-memory works search. It is null after a process or activity search,
     * which leaves the data to the pager. Sorting works on this same collection object, so after
     * sortAndSet it is also the sorted list.
     */
    private Collection rawResults;

    /**
     * Refers to the same collection object as rawResults once sortCollection has run, because
     * sorting returns its input. reverseSearchResults reinstalls it as the page set base when the
     * pager reports no records.
     */
    private Collection sortedResults;

    /**
     * Pager installed by the most recent find call. Every paging, sorting and counting method
     * reads it, so those methods need a find call first. For works searches it is a plain Pager
     * over the sorted list; for process and activity searches it is the same object as
     * processHelper or activityHelper.
     */
    private Pager pager = null;

    /**
     * Set by findAllProcesses and kept after a later search replaces pager, which is why reSort
     * compares it to pager by identity before delegating to it.
     */
    private ProcessPager processHelper;

    /**
     * Set by findAllActivities; reSort uses it only while it is still the current pager.
     */
    private ActivityPager activityHelper = null;

    private static final String CLASS_NAME = RequestSearchManagerBean.class.getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestSearchManagerBean.class);

    private static final int ACCOUNT_RELEVANT_DATA = 0;

    private static final int COMPLIANCE_RELEVANT_DATA = 1;

    /**
     * Only DESCENDING_SORT is compared in this class, so for in-memory results reSort leaves any
     * other sortOrder value in the sorter's order.
     */
    public static int ASCENDING_SORT = 0;

    public static int DESCENDING_SORT = 1;

    /**
     * Used when the enrole.ui properties cannot be read, and by getPageCount when the pager
     * reports a page size of zero.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Fallback when the page-link property is missing, unreadable or not a number.
     */
    public static final int DEFAULT_PAGE_LINKS = 5;

    public static final String UI_PROPERTIES = "enrole.ui";

    public static final String PAGE_SIZE = "enrole.ui.pageSize";

    public static final String PAGE_LINKS = "enrole.ui.pageLinkMax";

    // Exception Message Ids

    public static final String SYSTEM_PROPERTY_UNAVAILABLE = "com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE";

    public static final String RESORT_ERROR = "com.ibm.itim.apps.ejb.search.RESORT_ERROR";

    public boolean searchProcesses = true;

    public boolean searchToDoList = false;

    public boolean searchActivities = false;

    public boolean searchActivitySubprocesses = false;

    /* EJB METHODS ------------------------------------------ */

    public void ejbCreate() throws RemoteException {
    }

    /**
     * Verifies the token, checks that the caller may see workOwnerDN's work, and returns the
     * owner's assignment count from HumanResourceEntity without loading or storing any results.
     * ApplicationException and WorkflowException are rewrapped as AppProcessingException with the
     * same message id and tokens; runtime exceptions are logged and rethrown.
     */
    public java.lang.Integer getNumWorks(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken, com.ibm.itim.dataservices.model.DistinguishedName workOwnerDN) throws java.rmi.RemoteException, AppProcessingException, com.ibm.itim.authorization.EnroleAuthorizationException {
        HumanResourceEntity hrEntity = new HumanResourceEntity(workOwnerDN);
        try {
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            // Passes when userDN equals the owner; otherwise the caller must hold a
            // system-administrator role, or EnroleAuthorizationException is thrown.
            checkUserAuthorizationByDN(userDN, workOwnerDN);

            return hrEntity.getNumAssignments();
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNumWorks", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNumWorks", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNumWorks", e);
            throw e;
        }
    }

    /**
     * Loads every work item of workOwnerDN, sorts the list by SUBMITTED and then reverses it, and
     * installs it in a new Pager. Returns page one when usePager is set, otherwise the whole list.
     * The locale is stored first because sortCollection passes it to the sorter.
     */
    public java.util.Collection findAllWorks(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken, com.ibm.itim.dataservices.model.DistinguishedName workOwnerDN, java.util.Locale loc, boolean usePager) throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
        this.loc = loc;
        String sortBy = "SUBMITTED";
        try {
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            checkUserAuthorizationByDN(userDN, workOwnerDN);

            rawResults = getAllWorksForUser(workOwnerDN);
            // A fresh Pager replaces any process or activity pager, so reSort and getPageCount
            // switch to their in-memory paths.
            pager = new Pager(new Vector());
            if (rawResults != null) {
                // The true argument reverses the sorted list and then applies the configured page
                // size and link count.
                sortAndSet(sortBy, true);
                // If pager set, then get page one, else get all works.
                //
                if (usePager) {
                    return getPage(1);
                } else {
                    return getAll();
                }
            }
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAllWorks", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAllWorks", e);
            throw e;
        }
        // Reached only when rawResults is null, giving the caller an empty collection instead of
        // null.
        return new Vector();
    }

    /**
     * Same flow as findAllWorks, but over the owner's assignment groups, sorted by TIME_DUE and
     * reversed. It returns nothing, so callers fetch the results afterwards with getPage or
     * getAll.
     */
    public void findAllGroupedWorks(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken, com.ibm.itim.dataservices.model.DistinguishedName workOwnerDN, java.util.Locale loc) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
        this.loc = loc;
        String sortBy = "TIME_DUE";
        try {
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            checkUserAuthorizationByDN(userDN, workOwnerDN);

            rawResults = getAllGroupedWorksForUser(workOwnerDN);
            pager = new Pager(new Vector());
            if (rawResults != null) {
                // sortAndSet casts the collection to List for the pager, so the grouped collection
                // must be a List.
                sortAndSet(sortBy, true);
            }
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAllGroupedWorks", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAllGroupedWorks", e);
            throw e;
        }
    }

    /**
     * Loads the owner's work items for one process design id and one activity design id, and
     * filters and rewrites the compliance-alert items. It then sorts by TIME_DUE, reverses the
     * list and stores it for later getPage or getAll calls.
     */
    public void findAssignmentsByDesignId(AuthenticationObject signedToken, DistinguishedName workOwnerDN, String processDesignId, String activityDesignId, Locale loc) throws RemoteException, ApplicationException, EnroleAuthorizationException {
        this.loc = loc;
        String sortBy = "TIME_DUE";
        try {
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            checkUserAuthorizationByDN(userDN, workOwnerDN);

            rawResults = getAssignmentsByDesignId(workOwnerDN, processDesignId, activityDesignId);
            pager = new Pager(new Vector());
            if (rawResults != null) {
                sortAndSet(sortBy, true);
            }
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAssignmentsByDesignId", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAssignmentsByDesignId", e);
            throw e;
        }
    }

    /**
     * Searches processes through a ProcessPager built from the request's query, sort attribute and
     * configured page size and link count. The authorization target is the DN built from the
     * query's submit-by search string, so a caller who is not a system administrator passes only
     * when that string names their own DN.
     */
    public Collection findAllProcesses(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken, WorkflowSearchRequest wfsRequest) throws com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException {
        try {
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            loc = wfsRequest.getLocale();

            WorkflowQueryStatement wfqStatement = wfsRequest.getWorkflowQueryStatement();
            String sortBy = wfsRequest.getSortAttribute();
            boolean usePager = wfsRequest.usePager();

            // The cast requires the request to carry a ProvisioningQueryStatement; any other
            // statement type fails with ClassCastException, which the RuntimeException handler
            // logs and rethrows.
            ProvisioningQueryStatement pqStatement = (ProvisioningQueryStatement) wfqStatement;
            WorkflowQuery wfQuery = pqStatement.getWorkflowQuery();

            DistinguishedName submitBy = new DistinguishedName(wfQuery.getSubmitByUserSearchString());
            checkUserAuthorizationByDN(userDN, submitBy);

            int pageSize = getPageSizeProperty();
            int pageLinks = getPageLinksProperty();

            processHelper = new ProcessPager(pqStatement, sortBy, pageSize, pageLinks);
            // rawResults is cleared so getPageCount and reSort do not fall back to an earlier
            // works search; the ProcessPager holds the data.
            rawResults = null;

            pager = processHelper;

            // Return page one
            if (usePager) {
                return getPage(1);
                // Return all processes
            } else {
                return getAll();
            }
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAllProcesses", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAllProcesses", e);
            throw e;
        }
    }

    /**
     * Lists the activities of one process through an ActivityPager sorted by STARTED. The token is
     * verified before the pager is built, and the method returns page one or all results as
     * findAllProcesses does.
     */
    public java.util.Collection findAllActivities(AuthenticationObject signedToken, long processId, java.util.Locale loc, boolean usePager) throws ApplicationException {

        String sortBy = "STARTED";
        this.loc = loc;
        try {
            int pageSize = getPageSizeProperty();
            int pageLinks = getPageLinksProperty();

            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            activityHelper = new ActivityPager(sortBy, pageSize, pageLinks, processId);
            rawResults = null;
            pager = activityHelper;

            if (usePager)
                return getPage(1);
            else
                return getAll();
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findAllActivities", e);
            throw e;
        }
    }

    /**
     * Re-sorts the current results by sortBy. Process and activity pagers sort themselves with the
     * given order. Works results are sorted in memory and reversed only when sortOrder is
     * DESCENDING_SORT.
     */
    public void reSort(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken, String sortBy, int sortOrder) throws com.ibm.itim.apps.ApplicationException {
        try {
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            // Comparing by identity with pager, not only checking for null, keeps a helper left
            // over from an earlier search from being used after a works search replaced the pager.
            if (processHelper != null && pager == processHelper)
                processHelper.sort(sortBy, sortOrder);
            else if (activityHelper != null && pager == activityHelper)
                activityHelper.sort(sortBy, sortOrder);
            else {
                // Without raw results of our own, take the pager's page set base.
                //
                if (rawResults == null || rawResults.size() == 0)
                    rawResults = pager.getPageSetBase();
                // When rawResults was empty, the pager's current page set base was taken instead,
                // so that list is what gets sorted. loc from the last find call is passed to the
                // sorter.
                sortedResults = sortCollection(rawResults, sortBy);
                pager.setPageSetBase((List) sortedResults);
                if (sortOrder == DESCENDING_SORT)
                    reverseSearchResults();
            }
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reSort", e);
            throw e;
        }
    }

    /**
     * Computes the page count as a ceiling division of the record total by the pager's page size,
     * using DEFAULT_PAGE_SIZE when that size is zero. For example, 23 records at size 10 give
     * 23/10 = 2 plus one for the remainder 3, so 3 pages; 20 records give exactly 2, and 0 records
     * give 0.
     */
    public Integer getPageCount(AuthenticationObject signedToken) throws ApplicationException {
        int count = 1;
        try {
            int pageSize = pager.getPageSize();
            if (pageSize == 0)
                pageSize = DEFAULT_PAGE_SIZE;

            int totalAccessibleRecords = 0;

            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            SystemUserEntity sysUser = getSystemUserEntityByDN(userDN);
            // System administrators count rawResults when present, falling back to the
            // PagerWrapper's result size or the page set base size. Other callers count the
            // PagerWrapper's result size or the pager's total record count.
            if (sysUser.isSystemAdmin()) {
                if (rawResults == null || rawResults.size() == 0) {
                    if (pager instanceof com.ibm.itim.apps.ejb.organization.PagerWrapper) {
                        PagerWrapper pw = (PagerWrapper) pager;
                        totalAccessibleRecords = pw.getResultsSize();
                    } else
                        totalAccessibleRecords = pager.getPageSetBase().size();
                } else
                    totalAccessibleRecords = rawResults.size();
            } else {
                if (pager instanceof com.ibm.itim.apps.ejb.organization.PagerWrapper) {
                    PagerWrapper pw = (PagerWrapper) pager;
                    totalAccessibleRecords = pw.getResultsSize();
                } else {

                    totalAccessibleRecords = pager.getTotalRecordCount();
                }
            }

            count = totalAccessibleRecords / pageSize;
            if ((totalAccessibleRecords % pageSize) > 0) {
                count++;
            }
        } catch (ModelIntegrityException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageCount", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageCount", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageCount", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageCount", e);
            throw e;
        }
        return new Integer(count);
    }

    /**
     * Verifies the token and reverses the current pager's page set base instead of sorting again.
     */
    public void reverseSearchResults(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken) throws com.ibm.itim.apps.ApplicationException {
        try {
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            reverseSearchResults();
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reverseSearchResults", e);
            throw e;
        }
    }

    /**
     * Returns a copy of page pageNo of the current results in a new Vector, or null when the pager
     * returns null for that page. A find method must have installed a pager first.
     */
    public Collection getPage(AuthenticationObject signedToken, int pageNo) throws ApplicationException {
        try {
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            return getPage(pageNo);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPage", e);
            throw e;
        }
    }

    /**
     * Returns the pager's whole page set base as the pager supplies it, or null when no find
     * method has run on this bean.
     */
    public Collection getAll(com.ibm.itim.apps.ejb.home.AuthenticationObject signedToken) throws com.ibm.itim.apps.ApplicationException {
        try {
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            return getAll();
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAll", e);
            throw e;
        }
    }

    //dummy test method
    public void dummyTest() throws java.rmi.RemoteException {
    }

    private Collection getAll() {
        Collection results = null;
        if (pager != null) {
            results = pager.getPageSetBase();
        }
        return results;
    }

    /**
     * When the pager reports a total record count of zero, the sorted list is first installed as
     * its page set base so there is something to reverse; the base is then reversed.
     */
    private void reverseSearchResults() {
        if (pager.getTotalRecordCount() == 0) {
            pager.setPageSetBase((List) sortedResults);
        }
        pager.reversePageSetBase();
    }

    private Collection getPage(int pageNo) {
        // Initial capacity comes from the page-size property, which rereads the properties on each
        // call and may throw NumberFormatException for a non-numeric value.
        Collection page = new Vector(getPageSizeProperty());

        Collection processes = pager.getPage(pageNo);

        if (processes == null) {
            page = null;
        } else {
            // Copying into a new Vector gives the caller a collection separate from the pager's
            // own list, though the elements are the same objects.
            for (Iterator it = processes.iterator(); it.hasNext();) {
                Object object = it.next();
                page.add(object);
            }
        }
        return page;
    }

    /**
     * Loads the owner's assignment entities and returns a Vector of fresh Assignment copies built
     * by getNewAssignment. A WorkflowException becomes an AppProcessingException with the same
     * message id and tokens.
     */
    private Collection getAllWorksForUser(DistinguishedName workOwnerDN) throws AppProcessingException {
        HumanResourceEntity hrEntity = new HumanResourceEntity(workOwnerDN);
        try {
            Collection assignmentEntities = hrEntity.getAssignments();
            Iterator ite = assignmentEntities.iterator();
            Collection assignments = new Vector();
            while (ite.hasNext()) {
                AssignmentEntity assignmentEntity = (AssignmentEntity) ite.next();
                Assignment tmpAssignment = assignmentEntity.getValueObject();
                assignments.add(getNewAssignment(tmpAssignment));
            }
            return assignments;
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllWorksForUser", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
    }

    /**
     * Returns the owner's assignment groups exactly as HumanResourceEntity supplies them, with no
     * copying or filtering.
     */
    private Collection getAllGroupedWorksForUser(DistinguishedName workOwnerDN) throws AppProcessingException {
        HumanResourceEntity hrEntity = new HumanResourceEntity(workOwnerDN);
        try {
            Collection assignmentGroups = hrEntity.getAssignmentGroups();
            return assignmentGroups;
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllGroupedWorksForUser", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
    }

    private Collection getAssignmentsByDesignId(DistinguishedName workOwnerDN, String processDesignId, String activityDesignId) throws AppProcessingException {
        HumanResourceEntity hrEntity = new HumanResourceEntity(workOwnerDN);
        try {
            Collection assignmentEntities = hrEntity.getAssignments(processDesignId, activityDesignId);
            Iterator ite = assignmentEntities.iterator();
            Collection assignments = new Vector();
            while (ite.hasNext()) {
                AssignmentEntity assignmentEntity = (AssignmentEntity) ite.next();
                Assignment tmpAssignment = assignmentEntity.getValueObject();
                Assignment assignment = getNewAssignment(tmpAssignment);
                // Compliance alert work items are only listed while they still have issues
                if (assignment.getActivitySubType().equals("CA")) {
                    boolean isComplianceIssuesExists = isComplianceIssuesExists(assignment.getActivityId());
                    if (isComplianceIssuesExists) {
                        assignment = getAssignmentWithUpdatedDescription(assignmentEntity);
                        assignments.add(assignment);
                    }
                } else {
                    assignments.add(assignment);
                }
            }
            return assignments;
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentsByDesignId", e);
            // ApplicationException is mapped with getErrorCode here, while the WorkflowException
            // branch uses getMessageId.
            throw new AppProcessingException(e.getErrorCode(), e.getTokens(), e);
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentsByDesignId", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
    }

    /**
     * True when ComplianceAlertStore holds at least one raw item for the activity; an
     * EntityFailure from the store becomes an ApplicationException.
     */
    private boolean isComplianceIssuesExists(long activityId) throws ApplicationException {
        Collection issues = new Vector();
        try {
            issues = ComplianceAlertStore.getInstance().getByActivity(activityId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isComplianceIssuesExists", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
        return issues.size() > 0;
    }

    /**
     * Looks up the system user entry for a DN; a missing entry or a directory communication
     * failure becomes an AppProcessingException.
     */
    private SystemUserEntity getSystemUserEntityByDN(DistinguishedName userDN) throws AppProcessingException {
        SystemUserEntity systemUserEntity = null;
        try {
            SystemUserSearch systemUserSearch = new SystemUserSearch();
            systemUserEntity = systemUserSearch.lookup(userDN);
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntityByDN", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntityByDN", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        return systemUserEntity;
    }

    /**
     * The cast assumes the entity's directory object is a SystemUser.
     */
    private SystemUser getSystemUserByDN(DistinguishedName userDN) throws AppProcessingException {
        SystemUserEntity suEntity = getSystemUserEntityByDN(userDN);
        SystemUser sUser = (SystemUser) suEntity.getDirectoryObject();
        return sUser;
    }

    /**
     * Returns true at the first role whose category is SYSTEMADMIN_CATEGORY; a user with no roles
     * yields false. Each role DN is looked up in turn, so a role that cannot be found before an
     * admin role is reached throws AppProcessingException instead of being skipped.
     */
    private boolean isSystemAdmin(SystemUser user) throws AppProcessingException {
        try {
            Collection systemRoles = user.getRoles();
            Iterator ite = systemRoles.iterator();
            while (ite.hasNext()) {
                DistinguishedName dn = (DistinguishedName) ite.next();
                SystemRoleSearch systemRoleSearch = new SystemRoleSearch();
                SystemRoleEntity systemRoleEntity = systemRoleSearch.lookup(dn);
                SystemRole systemRole = (SystemRole) systemRoleEntity.getDirectoryObject();
                if (systemRole.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY)
                    return true;
            }
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        return false;
    }

    /**
     * Authorization rule shared by the works and process searches. A null target means the caller
     * must be a system administrator. A target equal to the caller passes without any directory
     * lookup. Any other target also requires a system-administrator role.
     */
    private void checkUserAuthorizationByDN(DistinguishedName userDN, DistinguishedName targetUserDN) throws AppProcessingException, EnroleAuthorizationException {
        if (targetUserDN != null) {
            if (!userDN.equals(targetUserDN)) {
                SystemUser user = getSystemUserByDN(userDN);
                if (!isSystemAdmin(user)) {
                    throw new EnroleAuthorizationException();
                }
            }
        } else {
            SystemUser user = getSystemUserByDN(userDN);
            if (!isSystemAdmin(user)) {
                throw new EnroleAuthorizationException();
            }
        }
    }

    /**
     * Sorts rawResults, installs the result as the pager's page set base, reverses it if asked,
     * and then sets the page size and link count from the properties. Sorting must come before
     * setPageSetBase so the pager holds the sorted order, and reversing must come after it because
     * reversal acts on the pager's base.
     */
    private void sortAndSet(String sortBy, boolean reverseSearchResults) throws AppProcessingException {
        sortedResults = sortCollection(rawResults, sortBy);
        pager.setPageSetBase((List) sortedResults);
        if (reverseSearchResults)
            reverseSearchResults();
        pager.setPageSize(getPageSizeProperty());
        pager.setPageLinks(getPageLinksProperty());
    }

    /**
     * A null input is replaced by an empty Vector so the sorter always gets a collection. The
     * method passes its input object to the sorter and returns that same object, which is why
     * rawResults and sortedResults end up as one collection.
     */
    private Collection sortCollection(Collection rawResults, String sortBy) {
        if (rawResults == null)
            rawResults = new java.util.Vector(1);
        Collection temp = rawResults;
        Sorter.sort(temp, sortBy, loc);
        return temp;
    }

    /**
     * Reads enrole.ui.pageSize from the enrole.ui properties on every call. A missing or
     * unreadable properties file gives DEFAULT_PAGE_SIZE, but a value that is not a whole number
     * raises NumberFormatException, which is logged and rethrown.
     */
    public int getPageSizeProperty() {
        int size = 1;
        try {
            com.ibm.itim.common.properties.PropertiesManager propsMgr = PropertiesManager.gInstance();
            String prop = propsMgr.getProperty(UI_PROPERTIES, PAGE_SIZE);
            Integer propSize = new Integer(prop);
            size = propSize.intValue();
        } catch (FileNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageSizeProperty", e);
            size = DEFAULT_PAGE_SIZE;
        } catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageSizeProperty", e);
            size = DEFAULT_PAGE_SIZE;
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageSizeProperty", e);
            throw e;
        }
        return size;
    }

    /**
     * Unlike the page size, any failure here, including a non-numeric value, falls back to
     * DEFAULT_PAGE_LINKS.
     */
    private int getPageLinksProperty() {
        int links = 0;
        try {
            com.ibm.itim.common.properties.PropertiesManager propsMgr = PropertiesManager.gInstance();
            String prop = propsMgr.getProperty(UI_PROPERTIES, PAGE_LINKS);

            Integer propLinks = new Integer(prop);
            links = propLinks.intValue();
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageLinksProperty", e);
            links = DEFAULT_PAGE_LINKS;
        }
        return links;
    }

    /**
     * Rebuilds a compliance-alert work item's description. It loads the activity to get its design
     * id, fetches the process definition through a ProcessManager bean, and takes the matching
     * ActivityDefinitionManualCA's description as a template. It renders that template with the
     * assignment's input parameters and returns a copy of the work item carrying the rendered
     * text.
     */
    private Assignment getAssignmentWithUpdatedDescription(AssignmentEntity assignmentEntity) throws ApplicationException {
        Assignment assignment = null;
        ProcessManager pManager = null;
        try {
            Assignment workItem = assignmentEntity.getValueObject();
            long processId = workItem.getProcessId();
            long activityId = workItem.getActivityId();
            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);
            Activity activity = (Activity) aEntity.getValueObject();
            java.lang.String desId = activity.getDesignId();
            // The ProcessManager bean is created on each call and removed in the finally block
            // below.
            ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
            pManager = processManagerHome.create();
            ProcessDefinition pDef = pManager.getProcessDefinition(processId);
            ActivityDefinition activityDef = pDef.getActivity(desId);
            ActivityDefinitionManualCA caDefinition = null;
            if (activityDef instanceof ActivityDefinitionManualCA) {
                caDefinition = (ActivityDefinitionManualCA) activityDef;
            } else {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentWithUpdatedDescription", new StringBuffer().append(" Invalid activity definition:").append(activityDef.toString()).toString());
            }
            String actionText = caDefinition.getDescription();

            java.util.List reldata = assignmentEntity.getInputParameters();
            String description = processTemplate(activityId, actionText, reldata);
            assignment = getNewAssignment(workItem);
            assignment.setDescription(description);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentWithUpdatedDescription", e);
            // NamingException, CreateException and RemoteException are mapped through
            // StandardExceptionParameters, which supplies the message id and tokens for the
            // ApplicationException.
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentWithUpdatedDescription", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentWithUpdatedDescription", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (java.rmi.RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentWithUpdatedDescription", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            // Removal runs on every path, and its failures are only logged so they do not replace
            // an exception already in flight or the returned assignment.
            if (pManager != null) {
                try {
                    pManager.remove();
                } catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentWithUpdatedDescription", e);
                } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignmentWithUpdatedDescription", e);
                }
            }
        }
        return assignment;
    }

    /**
     * Renders a template with an environment holding the template type, the Account from the
     * relevant data under account, and, under compliance.issues, those compliance issues of that
     * account whose DN appears among the alert store's items for the activity.
     */
    private String processTemplate(long activityId, String actionText, java.util.List reldata) throws ApplicationException {
        String parsedText = "";
        try {
            TemplateDocument template = new TemplateDocument(actionText, 0);
            TemplateParser parser = TemplateParser.newInstance(new ManualActivitySegmentFactory());
            Map environment = new HashMap();
            environment.put("template.type", new Integer(template.getType()));
            Iterator i = reldata.iterator();
            while (i.hasNext()) {
                RelevantDataInfo info = (RelevantDataInfo) i.next();
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getAssignmentWithUpdatedDescription", new StringBuffer().append("relevantData\nname: ").append(info.getName()).append("\nvalue: ").append(info.getValue()).toString());
                }
                // The account is stored and the loop moves on. The ComplianceIssues branch below
                // reads it back from the environment, so it relies on Account coming before
                // ComplianceIssues in reldata.
                if (info.getName() != null && "Account".equals(info.getName())) {
                    environment.put("account", info.getValue());
                    continue;
                }
                if (info.getName() != null && "ComplianceIssues".equals(info.getName())) {
                    Vector complianceIssues = new Vector();
                    Account account = (Account) environment.get("account");
                    AccountEntity accountEntity = new AccountEntity(account);
                    Collection allComplianceIssues = null;
                    try {
                        allComplianceIssues = accountEntity.getComplianceIssues();
                        // For example, if the account has issues with DNs A, B and C and the
                        // store's items for this activity name B and C, only B and C go into the
                        // environment.
                        Collection complianceAlertRawItems = ComplianceAlertStore.getInstance().getByActivity(activityId);
                        Collection complianceIssueDNs = getComplianceIssueDNs(complianceAlertRawItems);
                        for (Iterator ite = allComplianceIssues.iterator(); ite.hasNext();) {
                            DirectoryObjectEntity dirObjectEntity = (DirectoryObjectEntity) ite.next();
                            ComplianceIssue complianceIssue = (ComplianceIssue) dirObjectEntity.getDirectoryObject();
                            DistinguishedName complianceIssueDN = complianceIssue.getDistinguishedName();
                            if (complianceIssueDNs.contains(complianceIssueDN)) {
                                complianceIssues.add(complianceIssue);
                            }
                        }
                    } catch (ObjectNotFoundException e) {
                        // A missing compliance issue is only traced; the issues gathered so far,
                        // possibly none, are still placed in the environment below, so the
                        // template still renders.
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processTemplate", new StringBuffer().append("compliance issue not found for account: ").append(account).toString());
                    } catch (ModelCommunicationException e) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processTemplate", new StringBuffer().append("model communication problem looking for compliance issue for account: ").append(account).toString());
                        throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
                    }
                    environment.put("compliance.issues", complianceIssues);
                }
            }
            // Template parse and execute failures, and an EntityFailure from the alert store,
            // become an ApplicationException with the same message id and tokens.
            parsedText = parser.parseAndExecuteTemplate(template, environment, true);
        } catch (TemplateParseException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processTemplate", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (TemplateExecuteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processTemplate", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processTemplate", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
        return parsedText;
    }

    /**
     * Collects the issue DN of every raw alert item in order, keeping duplicates; processTemplate
     * only tests membership with contains, which relies on DistinguishedName.equals.
     */
    private Collection getComplianceIssueDNs(Collection complianceAlertRawItems) {
        Collection complianceIssueDNs = new Vector();
        for (Iterator ite = complianceAlertRawItems.iterator(); ite.hasNext();) {
            ComplianceAlertRawItem caRawItem = (ComplianceAlertRawItem) ite.next();
            complianceIssueDNs.add(caRawItem.getIssueDN());
        }
        return complianceIssueDNs;
    }

    /**
     * Builds a new Assignment and copies the listed fields one by one. The participant, when
     * present, is rebuilt as a new ActivityParticipant from its DN, id and type, while the other
     * field values are passed to the setters as the getters return them. Fields not set here keep
     * whatever value a new Assignment starts with.
     */
    private Assignment getNewAssignment(Assignment tmpAssignment) {
        Assignment assignment = new Assignment();
        ActivityParticipant actParticipant = tmpAssignment.getActivityParticipant();

        assignment.setId(tmpAssignment.getId());
        assignment.setActivityDesignId(tmpAssignment.getActivityDesignId());
        assignment.setDescription(tmpAssignment.getDescription());
        if (actParticipant != null)
            assignment.setParticipant(new ActivityParticipant(actParticipant.getDistinguishedName(), actParticipant.getId(), actParticipant.getType()));
        assignment.setTimeCreated(tmpAssignment.getTimeCreated());
        assignment.setDueDate(tmpAssignment.getDueDate());
        assignment.setProcessId(tmpAssignment.getProcessId());
        assignment.setActivityId(tmpAssignment.getActivityId());
        assignment.setActivityType(tmpAssignment.getActivityType());
        assignment.setActivitySubType(tmpAssignment.getActivitySubType());
        assignment.setSubject(tmpAssignment.getSubject());
        assignment.setRequestee(tmpAssignment.getRequestee());
        assignment.setRequester(tmpAssignment.getRequester());
        assignment.setIsLocked(tmpAssignment.isLocked());
        assignment.setLockOwner(tmpAssignment.getLockOwner());
        assignment.setProcessDesignId(tmpAssignment.getProcessDesignId());

        return assignment;
    }
}
