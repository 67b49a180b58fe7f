package com.ibm.itim.logging;

/**
 * A logging back end that SystemLog hands its calls to.
 */
interface LogProvider
{
    /**
     * Log trace and error texts
     */
    public void logText(int priority, String category, Object src, String srcMethod, Object msg, Throwable e);

    /**
     * Place a localized message, found by key, in the message log
     */
    public void logMessage(int priority, String category, Object src, String srcMethod, String key, Object[] inserts);

    /**
     * Return the log priority level of the category
     */
    public int getPriorityLevel(String category, boolean isTrace);

    /**
     * Set the log priority of the category to the given level
     */
    public void setPriorityLevel(String category, int priority, boolean isTrace);

    /**
     * Returns the category that messages of the given source object are logged under
     */
    public String toCategory(Object src);
}
