package com.ibm.itim.webclient.organization.search;

import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Represents the screen displayed for search results. This interface is
 * implemented by each of the search screen classes, which present the search
 * results in a form appropriate for the specific type of object.
 */
public interface SearchResultScreen {

    /**
     * The message key used if nothing is selected
     */
    public final static String SELECT_SOMETHING = "noselection";

    /**
     * @return whether to direct the search results to a servlet.
     */
    public boolean getForwardToServlet();

    /**
     * Creates an XML string representing the search results.
     * 
     * @param servletContext the servlet that currently holding the bulk of
     * search servlet state
     * @param req the servlet's HTTP request
     * @param searchCollection the <code>Collection</code> containing
     * the results for the current page
     * @return a String object containing the XML produced.
     */

    public String createScreen(
        ServletContext servletContext,
        HttpServletRequest req,
        Collection searchCollection);

    /**
     * Called when this is the response of a search request and search
     * was called from a servlet
     */
    public void redirectToServlet(
        HttpServletRequest req,
        HttpServletResponse res,
        Collection results);

}
