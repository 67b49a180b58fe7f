/*
 * Signals template parse failures and records where in the source they happened. The full
 * constructor stores the SAX message and the document. When it gets both a locator and a document,
 * setExceptionInformation copies the parser position and appends it to the message values. The
 * getters return empty strings in place of null identifiers or a null SAX message.
 */
package com.ibm.itim.xttl.exception;

import org.xml.sax.Locator;

/**
 * Exception thrown while parsing the Template stylesheet.
 * 
 */
public class TemplateParseException extends TemplateException
    {
    public static final String ERROR_DURING_TEMPLATE_PARSING = PACKAGE_PREFIX_KEY + "ERROR_DURING_TEMPLATE_PARSING";

    public static final String ERROR_DURING_TEMPLATE_PARSING_UNKNOWN_ELEMENT = PACKAGE_PREFIX_KEY
        + "ERROR_DURING_TEMPLATE_PARSING_UNKNOWN_ELEMENT";

    public static final String ERROR_DURING_TEMPLATE_ROOT_TAG_PARSING = PACKAGE_PREFIX_KEY
        + "ERROR_DURING_TEMPLATE_ROOT_TAG_PARSING";

    /**
     * These keep -1 and empty values until setExceptionInformation runs.
     */
    private int lineNumber = -1;

    private int columnNumber = -1;

    private String systemId = "";

    private String publicId = "";

    private com.ibm.itim.xttl.TemplateDocument templateDocument = null;
    
    private String saxErrorMessage = null;

    public TemplateParseException(String stringKey)
        {
        super(stringKey);
        }

    public TemplateParseException(String stringKey, Object[] values)
        {
        super(stringKey, values);
        }

    public TemplateParseException(
                   String stringKey, 
                   java.lang.Object[] values, 
                   Throwable nestedException,
                   Locator locator,
                   com.ibm.itim.xttl.TemplateDocument document,
                   String saxErrorMessage)
        {
        super(stringKey, values, nestedException);
        this.saxErrorMessage = saxErrorMessage;
        this.templateDocument = document; 
        // Without both a locator and a document, no position is recorded and the defaults remain.
        if (locator != null && document != null)
            {
            setExceptionInformation(locator, document);
            }
        }

    public void setExceptionInformation(Locator locator, com.ibm.itim.xttl.TemplateDocument document)
        {
        lineNumber = locator.getLineNumber();
        columnNumber = locator.getColumnNumber();
        publicId = locator.getPublicId();
        systemId = locator.getSystemId();
        templateDocument = document;

        //for document type 0 on the first line, subtract the generated header length...
        if (0 == document.getType())
            {
            // A column at or below HEADER_LENGTH stays as reported. A larger one is shifted back,
            // so the adjusted column is at least 1.
            if (lineNumber == 1 && (columnNumber > com.ibm.itim.xttl.segments.TextRootSegment.HEADER_LENGTH))
                {
                columnNumber = columnNumber - com.ibm.itim.xttl.segments.TextRootSegment.HEADER_LENGTH;
                }
            }
        java.util.ArrayList tv = new java.util.ArrayList();
        if (tokenValues != null)
            {
            java.util.List objects = java.util.Arrays.asList(tokenValues);
            // An empty values array adds nothing, so the line number lands at index 0.
            if ((objects.size()) > 0)
                {
                tv.add(objects);
                }
            }

        // Goes through the getters so that null ids and a null message are stored as empty
        // strings.
        tv.add(new Integer(getLineNumber()));
        tv.add(new Integer(getColumnNumber()));
        tv.add(getPublicId());
        tv.add(getSystemId());
        tv.add(getSaxErrorMessage());

        tokenValues = tv.toArray();
        }

    public int getLineNumber()
        {
        return lineNumber;
        }

    public int getColumnNumber()
        {
        return columnNumber;
        }

    public String getPublicId()
        {
        return ((publicId == null) ? "" : publicId);
        }

    public String getSystemId()
        {
        return ((systemId == null) ? "" : systemId);
        }

    public com.ibm.itim.xttl.TemplateDocument getTemplateDocument()
        {
        return this.templateDocument;
        }
    public String getSaxErrorMessage()
        {
        return this.saxErrorMessage == null ? "":saxErrorMessage;
        }
    }
