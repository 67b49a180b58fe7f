package com.ibm.itim.webclient.home;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Composes the XML of a page of the web client from the XML a screen
 * produced, adding what the user interface context around it needs (menus,
 * short cuts). PageComposerFactory chooses the composer for the request's
 * context; the result is transformed with the page's style sheet.
 */
public interface PageComposer
{
  /**
   * Returns the XML of the whole page.
   * @param sourceXML the XML the screen produced
   * @param servletContext the servlet context
   * @param req the HttpServletRequest
   * @return the XML string for this page
   */
  public String getPage( String sourceXML,
                         ServletContext servletContext,
                         HttpServletRequest req );
}
