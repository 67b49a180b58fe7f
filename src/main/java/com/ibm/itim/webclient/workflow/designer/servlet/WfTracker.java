package com.ibm.itim.webclient.workflow.designer.servlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The trackers are used to check if a CustomProcessInfo is opened by a user
 *
 */
public class WfTracker {
    /**
     * Shared by every session in the JVM. Each call is synchronized on its own, but the
     * contains-then-add and contains-then-remove pairs below are not atomic together.
     */
    private static List m_wfTrackerList = Collections.synchronizedList(new ArrayList());   //customprocessinfo dn list

    /**
     * Add a customProcessInfoDN to the tracker if not present
     *
     * @param customProcessInfoDN the dn of a custom process info
     * @return true  - If the customProcessInfoDN is not in the tracker list. Also the customProcessInfoDN IS added to the list.
     *         false - If the customProcessInfoDN is already in the tracker list. No action is taken.
     */
    public static boolean add(String customProcessInfoDN) {
        // The check and the add are separate steps, so two threads adding the same DN at once can
        // both get true and insert it twice.
        if (m_wfTrackerList.contains(customProcessInfoDN)) {
            return false;
        }else {
            m_wfTrackerList.add(customProcessInfoDN);
            return true;
        }
    }

    /**
     * Remove a customProcessInfoDN from the tracker list if present
     *
     * @param customProcessInfoDN the dn of a custom process info
     * @return true  - If the customProcessInfoDN IS in the tracker list. Also the customProcessInfoDN IS removed from the list.
     *         false - If the customProcessInfoDN is NOT in the tracker list. No action is taken.
     */
    public static boolean remove(String customProcessInfoDN) {
        if (!m_wfTrackerList.contains(customProcessInfoDN)) {
            return false;
        }else {
            // Removes only the first match, so a DN added twice stays listed after one remove.
            m_wfTrackerList.remove(m_wfTrackerList.indexOf(customProcessInfoDN));
            return true;
        }
    }
/**
 *
 * @param customProcessInfoDN the dn of a custom process info
 * @return   true  - If the customProcessInfoDN IS in the tracker list.
 *         false - If the customProcessInfoDN is NOT in the tracker list.
 */

    public static boolean isWfOpenedByOthers(String customProcessInfoDN){
        // True for any DN in the list, including one the caller itself added; the list does not
        // record who opened it.
        return m_wfTrackerList.contains(customProcessInfoDN);
    }


}
