package com.ibm.itim.webclient.report;

/**
 * A simple data object that holds data about a report obtained from an xml file
 */
public class Report {
    /**
     * The report name; the content handler only ever builds a Report with a non-null name.
     */
    public String name;
    public String action;
    public String url;

    /**
    constructor
    */
    public Report(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * A null action leaves the field null, so callers fall back to the url.
     */
    public Report(String name, String url, String action) {
        this.name = name;
        this.url = url;
        if (action != null) {
            this.action = action;
        }
    }
}
