/*
 * Renders a paged list of reports as XML into a caller-supplied buffer. getXML appends three
 * column headers, then one row per report with a selection checkbox, a linked title and a type
 * label, and finally the page links from the ReportList. The request, labels, report collection
 * and buffer are all held from construction, so getXML appends to the same buffer it returns.
 * Checkbox state is rebuilt from the per-page selections that MultiSelectUtility keeps under the
 * reportCB name.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.MultiSelectUtility;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ReportListDisplay
{
    /**
     * Each href is built as prefix + report id + POST_MODIFY_FUNCTION, so for id 42 a Designer
     * report gets javascript:modifyReport('modifyReport',42);
     */
    public static String JAVASCRIPT_MODIFYREPORT_FUNCTION = "javascript:modifyReport('modifyReport',";
    public static String JAVASCRIPT_MODIFYCRYSTALREPORT_FUNCTION = "javascript:modifyCrystalReport(";
    public static String POST_MODIFY_FUNCTION = ");";
    /**
     * Used both as the name of every row checkbox and as the key under which their per-page
     * selections are kept.
     */
    public static final String REPORT_CHECKBOX = "reportCB";
    private static final String REPORT_NAME_LABEL = "reportName";
    private static final String REPORT_TYPE_LABEL = "reportType";
    private HttpServletRequest req = null;
    private Collection reports = null;
    private StringBuffer xml = null;
    private I18NMessage adhoclabels = null;
    private ReportList reportList = null;
    
    public ReportListDisplay(HttpServletRequest req, I18NMessage adhoclabels,
            ReportList reportList, Collection reports, StringBuffer xml)
    {
        this.req = req;
        this.adhoclabels = adhoclabels;
        this.reportList = reportList;
        this.reports = reports;
        this.xml = xml;
    }
    
    public StringBuffer getXML()
    {        
        // The first header has no label because it heads the checkbox column, which comes before
        // the title and type columns.
        Tag colHeader1 = new Tag("colHeader");
        xml.append(colHeader1.toString());
        
        String labelStr = adhoclabels.getMessage(REPORT_NAME_LABEL);
        Tag colHeader2 = new Tag("colHeader", labelStr);
        colHeader2.addAttribute("name", "report_title");
        xml.append(colHeader2.toString());
        
        labelStr = adhoclabels.getMessage(REPORT_TYPE_LABEL);
        Tag colHeader3 = new Tag("colHeader", labelStr);
        colHeader3.addAttribute("name", "report_type");
        xml.append(colHeader3.toString());
        
        Tag listHeader = new Tag("listHeader");
        listHeader.open();
        xml.append(listHeader.close());
        
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());
        int currentPage = SearchUtility.getRequestedPageNo(req);
        
        // A page number below 1 drops every stored checkbox selection and shows page 1, so that
        // view starts with nothing checked.
        if(currentPage < 1)
        {
            MultiSelectUtility.removeFromSession(req, REPORT_CHECKBOX);
            currentPage = 1;
        }
        
        // Selected values come back as strings, so they are later compared against the report id
        // rendered as a string.
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, REPORT_CHECKBOX, currentPage);
        Collection currentPageSelection = new Vector();
        
        if (currentPageSelectionArray != null)
        {
            for (int i = 0; i < currentPageSelectionArray.length; i++)
            {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }
        
        // With no reports the body stays empty, but it is still closed and the page links still
        // follow.
        if(reports != null)
        {
            Iterator itr = reports.iterator();
            while(itr.hasNext())
            {
                ReportWrapper rw = (ReportWrapper)itr.next();
                Tag row1 = new Tag("row");
                xml.append(row1.open());
                
                Tag checkBox = new Tag("input"); 
                checkBox.addAttribute("type", "checkbox");
                checkBox.addAttribute("name", REPORT_CHECKBOX);
                checkBox.addAttribute("value", ""+rw.getId());
                
                // Checks the box when this page's saved selection holds the same id text, for
                // example "42" for id 42.
                if (currentPageSelection.contains(Integer.toString(rw.getId())))
                {
                    checkBox.addAttribute("checked", "true");
                }
                
                Tag actionTag = new Tag("action", checkBox);
                xml.append(actionTag.toString());
                
                Tag cell2 = new Tag("data");
                
                // The report title is used as a message key, and the localized text is escaped
                // before it becomes the link text.
                Tag anchor = new Tag("a", TextUtility.escapeSpecialCharacters(adhoclabels.getMessage(rw.getTitle())));
                
                String url = "";
                // Only Designer and Crystal reports get a modify call, and any other type keeps an
                // empty href.
                if(rw.getType().equals("Designer") )
                {
                    url = JAVASCRIPT_MODIFYREPORT_FUNCTION +rw.getId()+POST_MODIFY_FUNCTION;
                }
                else if (rw.getType().equals("Crystal"))
                {
                    url = JAVASCRIPT_MODIFYCRYSTALREPORT_FUNCTION+rw.getId()+POST_MODIFY_FUNCTION;
                }
                anchor.addAttribute("href", url);
                
                cell2.setValue(anchor);
                xml.append(cell2.toString());
                
                // The type string is itself looked up as a message key, giving the localized label
                // for the third column.
                Tag cell3 = new Tag("data", (adhoclabels.getMessage(rw.getType())));
                xml.append(cell3.toString());
                
                xml.append(row1.close());
            }
        }
        
        xml.append(listBody.close());
        
        // page links
        xml.append(reportList.getPageLinks(req));
        
        Tag list = new Tag("list");
        list.open();
        xml.append(list.close());
        
        return xml;
    } 
}
