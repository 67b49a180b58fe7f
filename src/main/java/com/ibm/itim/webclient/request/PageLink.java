package com.ibm.itim.webclient.request;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Extension of RequestManagerServlet for generating Page link code in xml format.
 */

public class PageLink extends RequestManagerServlet {

    /**
     * Class name
     */
    private static final String CLASS_NAME = PageLink.class.getName();
    /**
     * Trace logger reference.
     */
    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(CLASS_NAME);
    
    /**
     * Request reference.
     */
    private HttpServletRequest req;
    /**
     * Number of Pages.
     */
    private int pages;
    /**
     * URL.
     */
    private String href;
    /**
     * Max pages property.
     */
    private static final String PAGE_LINK_MAX = "enrole.ui.pageLinkMax";
    /**
     * Property file name.
     */
    private static final String ENROLE_UI = "enrole.ui";
    /**
     * Link for the next page.
     */
    private static final String NEXT = "next";
    /**
     * Link for the previous page.
     */
    private static final String PREVIOUS = "previous";
    
    /**
     * Constructor
     * @param req  Request information on the posted variables.
     * @param pages  Number of result pages.
     * @param href URL to the current page.
     */
    public PageLink(HttpServletRequest req, int pages, String href) {
    
        this.req = req;
        this.pages = pages;
        this.href = href;
    }

    /**
     * Formats a pageLink set extending from previous to next.
     * @param xml  The xml markup.
     * @exception IOException thrown if the page link properties cannot be read
     */
    public void append(StringBuffer xml) throws IOException {
    
        Hashtable params = new Hashtable();
        append(xml, params);
    }

    /**
     * Formats a pageLink set extending from previous to next.
     * @param xml  The xml markup.
     * @param params The parameters to be passed onward.
     * @exception IOException thrown if the page link properties cannot be read
     */
    public void append(StringBuffer xml, Hashtable params)
            throws IOException {

        // Paging links are only emitted when there are at least two pages; a single page produces
        // no pageLinks element at all.
        if (pages < 2)
            return;

        int currentPage = getCurrentPage();

        // A zero here makes the later division by maxLinks throw ArithmeticException, so the
        // property must be a positive integer.
        int maxLinks = getPageLinkMax();

        Tag pageLinks = new Tag("pageLinks");
        xml.append(pageLinks.open());
        
        // The Tab value is carried into every generated link so the target page keeps the same
        // tab; it defaults to "Pending" when absent.
        String strTab = req.getParameter("Tab");
        if (strTab == null)
            strTab = "Pending";
			
        params.put("Tab", strTab);
        
        Locale locale = LocaleUtil.getLocale(req);
        I18NMessage labels = new I18NMessage(locale,"Labels"); 

        /**
         * Add Previous to Page Links
         */

        if (currentPage > 1) {

            String previousLabel = labels.getMessage(PREVIOUS);

            Tag pageLinkPrev = new Tag("pageLink", previousLabel);
            // The same params table is reused for every link and Page is overwritten each time, so
            // each href must be built before the next put.
            params.put("Page", Integer.toString(currentPage - 1));
            String href = constructHref(req, this.href, params);
            pageLinkPrev.addAttribute("href", 
                    "javascript:submitAction(document.forms['body'],'" +
                    href + "')");
            xml.append(pageLinkPrev.toString());
        }

        /**
         * Add the bracketed page links.
         */

        /**
         * First determine the starting and ending links.
         */

        int start = ((currentPage - 1) / maxLinks) * maxLinks + 1;
        // Links are shown in fixed blocks of maxLinks. With maxLinks 10 and currentPage 13, the
        // block runs from 11 to 20, clipped to pages, so with 17 pages it ends at 17.
        int end = Math.min((((currentPage - 1) / maxLinks) + 1)
                * maxLinks, pages);

        /**
         * Loop through and generate appropriate links.
         */

        for (int i = start; i <= end; i++) {

            Tag pageLink = new Tag("pageLink", Integer.toString(i));

            // Only pages other than the current one get an href; the current page is rendered as
            // plain text.
            if (currentPage != i) {

                params.put("Page", Integer.toString(i));
                String href = constructHref(req, this.href, params);
                pageLink.addAttribute("href", 
                        "javascript:submitAction(document.forms['body'],'" +
                        href + "')");
            } else {

                pageLink.addAttribute("message", null);
            }
            xml.append(pageLink.toString());
        }

        /**
         * Add Next to Page Links.
         */

        if (currentPage < pages) {

            String nextLabel = labels.getMessage(NEXT);

            Tag pageLinkNext = new Tag("pageLink", nextLabel);
            params.put("Page", Integer.toString(currentPage + 1));

            String href = constructHref(req, this.href, params);
            pageLinkNext.addAttribute("href", 
                    "javascript:submitAction(document.forms['body'],'" +
                    href + "')");
            xml.append(pageLinkNext.toString());
        }

        xml.append(pageLinks.close());
    }

    /**
     * get the current page.
     * @return current page number
     */
    private int getCurrentPage() {

        String strCurrentPage;
        // A request attribute set by a forwarding servlet takes precedence over the Page request
        // parameter.
        if (req.getAttribute("Page") == null)
            strCurrentPage = req.getParameter("Page");
        else
            strCurrentPage = (String) req.getAttribute("Page");

        int currentPage;
        // A missing, blank or literal "null" value means page 1. Any other non-numeric text makes
        // parseInt throw NumberFormatException to the caller.
        if (strCurrentPage == null || strCurrentPage.trim().equals("null") || strCurrentPage.trim().length() == 0)
            currentPage = 1;
        else
            currentPage = Integer.parseInt(strCurrentPage);

        return currentPage;
    }

    /**
     * Returns number of pages to be displayed.
     * @return PageLinkMax Property
     * @throws IOException If property read errors occur
     */
    private static int getPageLinkMax() throws IOException {

        // A missing or unparseable property is logged and yields 0, which the caller then divides
        // by.
        PropertiesManager pm = PropertiesManager.gInstance();
        String maxLinkStr = pm.getProperty(ENROLE_UI, PAGE_LINK_MAX);
        int maxLinks = 0;
        try {
            maxLinks = Integer.parseInt(maxLinkStr);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getPageLinkMax", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getPageLinkMax", e);
        }
        return maxLinks;
    }
}
