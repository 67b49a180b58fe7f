/*
 * Sorts one-letter workflow state codes into groups and maps them to localized display names. The
 * predicates call state.equals, so a null state throws NullPointerException, and an unknown code
 * falls in no group. RUNNING and SUSPENDED are open, the other four non-start states are closed,
 * and NOTSTARTED is in neither group but counts as runnable.
 */
package com.ibm.itim.workflow.model.type;

import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class WorkflowState {
    /**
     * running
     */
    public static final String RUNNING = "R";

    /**
     * not started
     */
    public static final String NOTSTARTED = "I";

    /**
     * terminated
     */
    public static final String TERMINATED = "T";

    /**
     * aborted
     */
    public static final String ABORTED = "A";

    /**
     * suspended
     */
    public static final String SUSPENDED = "S";

    /**
     * complete
     */
    public static final String COMPLETED = "C";

    /**
     * bypassed
     */
    public static final String BYPASSED = "B";

    private static final String RESOURCE_BUNDLE = "Labels";

    public static boolean isClosedState(String state) {
        return state.equals(TERMINATED) || state.equals(ABORTED)
                || state.equals(COMPLETED) || state.equals(BYPASSED);
    }

    public static boolean isOpenState(String state) {
        return state.equals(RUNNING) || state.equals(SUSPENDED);
    }

    public static boolean isRunnableState(String state) {
        return isOpenState(state) || state.equals(NOTSTARTED);
    }

    public static boolean isRunningState(String state) {
        return state.equals(RUNNING);
    }

    /**
     * Each collection getter builds a new Vector on every call, so callers may modify the result
     * without affecting later calls.
     */
    public static Collection getOpenStates() {
        Vector openStates = new Vector();

        openStates.add(RUNNING);
        openStates.add(SUSPENDED);

        return openStates;
    }

    public static Collection getClosedStates() {
        Vector closedStates = new Vector();

        closedStates.add(TERMINATED);
        closedStates.add(COMPLETED);
        closedStates.add(ABORTED);
        closedStates.add(BYPASSED);

        return closedStates;
    }

    /**
     * Every state except RUNNING, including the open state SUSPENDED; getClosedStates instead
     * excludes both NOTSTARTED and SUSPENDED.
     */
    public static Collection getNotRunningStates() {
        Vector closedStates = new Vector();

        closedStates.add(NOTSTARTED);
        closedStates.add(TERMINATED);
        closedStates.add(COMPLETED);
        closedStates.add(ABORTED);
        closedStates.add(SUSPENDED);
        closedStates.add(BYPASSED);

        return closedStates;
    }

    public static String getFormattedName(String state, Locale locale) {
        // This call is outside the try, so if the Labels bundle is missing,
        // MissingResourceException reaches the caller instead of a fallback.
        ResourceBundle rb = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
        try {
            if (state.equals(ABORTED)) {
                return rb.getString("aborted");
            } else if (state.equals(COMPLETED)) {
                return rb.getString("completed");
            } else if (state.equals(NOTSTARTED)) {
                return rb.getString("notStarted");
            } else if (state.equals(RUNNING)) {
                return rb.getString("running");
            } else if (state.equals(SUSPENDED)) {
                return rb.getString("suspended");
            } else if (state.equals(TERMINATED)) {
                return rb.getString("terminated");
            } else if (state.equals(BYPASSED)) {
                return rb.getString("bypassed");
            } else {
                // A code outside the seven constants, such as "X", is returned unchanged.
                return state;
            }
        } catch (MissingResourceException e) {
            // When the bundle lacks the entry, the lookup key is returned, for example "aborted"
            // for state "A".
            return e.getKey().toString();
        }
    }

    /**
     * Only TERMINATED and ABORTED; COMPLETED and BYPASSED are closed but not aborted.
     */
    public static boolean isAborted(String state) {
        return state.equals(TERMINATED) || state.equals(ABORTED);
    }
}
