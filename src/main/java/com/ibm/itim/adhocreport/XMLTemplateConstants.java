/*
 * Holds the string constants for writing an ad hoc report as XML. These are a UTF-8 declaration
 * header, element names, attribute names, two attribute values, and the punctuation from which
 * start tags, end tags and attributes are put together. The class is final and every member is a
 * static constant, so code uses it by naming the fields.
 */
package com.ibm.itim.adhocreport;

public final class XMLTemplateConstants
{
    //Common XML Constants...
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    //XML Tags...
    public static final String AD_HOC_REPORT        = "AdHocReport";
    /**
     * Element names are written exactly as spelled here; XML names are case-sensitive, so changing
     * the capitalization of any of them changes which element a reader of the report finds.
     */
    public static final String CREATED              = "Created";
    public static final String TIME                 = "Time";
    public static final String TIME_ZONE            = "TimeZone";
    public static final String NAME                 = "Name";
    public static final String LAST_UPDATE          = "LastUpdate";
    public static final String STYLE                = "Style";
    public static final String REPORT_HEADER        = "ReportHeader";
    public static final String TITLE                = "Title";
    public static final String PAGES                = "Pages";
    public static final String PAGE                 = "Page";
    public static final String PAGE_HEADER          = "PageHeader";
    public static final String TIME_STAMP           = "TimeStamp";
    public static final String USER                 = "User";
    public static final String LOGO                 = "Logo";
    public static final String BODY                 = "Body";
    public static final String QUERY                = "Query";
    public static final String COLUMNS              = "Columns";
    public static final String COLUMN               = "Column";
    public static final String COLUMN_VALUE         = "ColumnValue";
    public static final String ROW                  = "Row";
    public static final String NUMBER_OF_ROWS       = "NumberOfRows";
    public static final String COLUMN_LABEL         = "ColumnLabel";
    public static final String TABLES               = "Tables";
    public static final String TABLE                = "Table";
    public static final String FILTER               = "Filter";
    public static final String SORT                 = "Sort";
    public static final String SORT_ELEMENT         = "SortElement";
    public static final String PAGE_FOOTER          = "PageFooter";
    public static final String PAGE_NUMBER          = "PageNumber";
    public static final String HEADER               = "Header";
    public static final String SOURCE               = "Source";
    public static final String LINES                = "Lines";

    //XML Attributes...
    public static final String SHOW                 = "show";
    /**
     * Attribute names mix case: show and id are lowercase while the rest start with a capital, and
     * each must stay as spelled for the same case-sensitive matching.
     */
    public static final String ID                   = "id";
    public static final String WIDTH                = "Width";
    public static final String ORDER                = "Order";
    public static final String TYPE                 = "Type";
    public static final String VERSION              = "Version";
    public static final String FORMAT               = "Format";
    
    //Tag Attribute Values...
    public static final String YES                  = "YES";
    /**
     * Both values are plain strings meant to sit inside the quote pair built from DOUBLE_QUOTE
     * below.
     */
    public static final String VERSION_NUMBER       = "1.0";
    
    /**
     * Combined with a name these give tags: TAG_OPEN_START + TITLE + TAG_CLOSE is <Title>, and
     * TAG_OPEN_END + TITLE + TAG_CLOSE is </Title>.
     */
    public static final String TAG_OPEN_START       = "<";
    public static final String TAG_OPEN_END         = "</";
    public static final String TAG_CLOSE            = ">";
    /**
     * An attribute is built as SPACE_SEPERATOR + WIDTH + EQUALS + DOUBLE_QUOTE + value +
     * DOUBLE_QUOTE, giving  Width="value" inside a start tag.
     */
    public static final String SPACE_SEPERATOR      = " ";
    /**
     * These pieces do no escaping, so a value placed between the quotes must not itself contain a
     * raw double quote, < or &.
     */
    public static final String DOUBLE_QUOTE         = "\"";
    public static final String EQUALS               = "=";
}
