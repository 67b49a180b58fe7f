package com.ibm.itim.adhocreport;

import java.io.Serializable;

/**
 * An XSL stylesheet a report can be shown with: its name (the file name without ".xsl") and
 * its file name.
 */
public class StylesheetWrapper implements Serializable {

    private String name;

    private String fileName;

    /**
     * Neither value is checked. Nothing here derives the name from the file name.
     */
    public StylesheetWrapper(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }
}
