package com.ibm.itim.adhocreport;

import com.ibm.itim.adhocreport.util.Helper;

import java.io.Serializable;
import java.util.Locale;

/**
 * Summary of a stored report for listing; unlike ReportColumn no setter validates, so any field
 * may be null or negative.
 */
public class ReportWrapper implements Serializable {
    /**
     * Attribute keys under which report title and type are exchanged.
     */
    public static final String REPORT_TITLE = "report_title";
    public static final String REPORT_TYPE = "report_type";

    private int m_id;	
    private String m_title;
    private String m_type;
    private String m_author;
    private int m_templateSize;
    private String m_stylesheetName;
    private String m_reportCategory;
    private String m_reportSubtype;
    private boolean m_isEditable;
    /**
     * When null, a locale is chosen lazily by getLocalizedTitle.
     */
    private Locale m_locale;
 
    public ReportWrapper() {
        super();
    }
    
    /**
     * 
     * @param id
     * @param title
     * @param author
     * @param reportCategory
     * @param reportType
     * @param reportSubtype
     * @param isEditable
     * @param templateSize
     * @param stylesheetObjectProfileName
     */
    public ReportWrapper(int id, String title, String author, String reportCategory, String reportType, String reportSubtype, boolean isEditable, int templateSize, String stylesheetObjectProfileName) {
        super();
        this.m_id = id;
        this.m_title = title;
        this.m_author = author;
        this.m_reportCategory = reportCategory;
        this.m_type = reportType;
        this.m_reportSubtype = reportSubtype;
        this.m_isEditable = isEditable;
        this.m_templateSize = templateSize;
        this.m_stylesheetName = stylesheetObjectProfileName;        
    }
    
    /**
     * @return Returns the id.
     */
    public int getId() {
        return m_id;
    }
	
    public void setId(int id) {
        m_id = id;
    }
        /**
     * @return Returns the title.
     */
    public String getTitle() {
        return m_title;
    }
    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        m_title = title;
    }
    
    /**
     * @return Returns the type.
     */
    public String getType() {
        return m_type;
    }
    /**
     * @param type The type to set.
     */
    public void setType(String type) {
        m_type = type;
    }
    /**
     * @return Returns the author.
     */
    public String getAuthor() {
        return m_author;
    }
    /**
     * @param author The author to set.
     */
    public void setAuthor(String author) {
        m_author = author;
    }
    /**
     * @return Returns the isEditable.
     */
    public boolean getIsTemplateEditable() {
        return m_isEditable;
    }
    /**
     * @param isEditable The isEditable to set.
     */
    public void setIsTemplateEditable(boolean isEditable) {
        m_isEditable = isEditable;
    }
    /**
     * @return Returns the reportCategory.
     */
    public String getReportCategory() {
        return m_reportCategory;
    }
    /**
     * @param reportCategory The reportCategory to set.
     */
    public void setReportCategory(String reportCategory) {
        m_reportCategory = reportCategory;
    }
    /**
     * @return Returns the reportSubtype.
     */
    public String getReportSubtype() {
        return m_reportSubtype;
    }
    /**
     * @param reportSubtype The reportSubtype to set.
     */
    public void setReportSubtype(String reportSubtype) {
        m_reportSubtype = reportSubtype;
    }
    /**
     * @return Returns the stylesheetName.
     */
    public String getStylesheetName() {
        return m_stylesheetName;
    }
    /**
     * @param stylesheetObjectProfileName The stylesheetObjectProfileName to set.
     */
    public void setStylesheetName(String stylesheetObjectProfileName) {
        m_stylesheetName = stylesheetObjectProfileName;
    }
    /**
     * @return Returns the templateSize.
     */
    public int getTemplateSize() {
        return m_templateSize;
    }
    /**
     * @param templateSize The templateSize to set.
     */
    public void setTemplateSize(int templateSize) {
        m_templateSize = templateSize;
    }
    
	/**
	 *  The locale to use when customizing the report title
	 */
	public void setLocale(Locale locale) {
        m_locale =locale;	
	}
    
	/**
	 * The title is treated as a label key and looked up for the locale. The first call without a
	 * locale stores the JVM default, so later default-locale changes do not affect this object.
	 */
	public String getLocalizedTitle() {
		if (m_locale==null) {
			m_locale=Locale.getDefault();			
		}
		return Helper.getLabel(m_title, m_locale);
	}
}
