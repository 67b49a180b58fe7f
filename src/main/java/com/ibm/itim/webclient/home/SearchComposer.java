package com.ibm.itim.webclient.home;

import com.ibm.itim.util.xml.Tag;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The page composer class for the search page
 */
public class SearchComposer implements PageComposer
{
  public static final String SEARCH = "search";

  /**
   * Returns the page XML
   * @param sourceXML the content XML
   * @param servletContext the servlet context
   * @param req the HttpServletRequest
   * @return the XML string for this page
   */
  public String getPage( String sourceXML,
                         ServletContext servletContext,
                         HttpServletRequest req )
  {
    String noMenuPopUp=(String)req.getAttribute("no_menus_page");
    if (noMenuPopUp!=null&&noMenuPopUp.equals("true"))
    {
      StringBuffer sb = new StringBuffer();

      Tag enRoleTag = new Tag( "enRole" );
      sb.append( enRoleTag.open() );

      sb.append( sourceXML );

      sb.append( enRoleTag.close() );
      return sb.toString();
    }
    else
    {
      StringBuffer sb = new StringBuffer();

      // The full page has an XML declaration and the main menu, but no shortcut menu.
      sb.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" );
      Tag enRoleTag = new Tag( "enRole" );
      sb.append( enRoleTag.open() );

      MainMenu mainMenu = new MainMenu( servletContext, req );
      sb.append( mainMenu.getMenu() );

      sb.append( sourceXML );

      Copyright copyright = new Copyright( req );
      sb.append( copyright.getXml() );

      sb.append( enRoleTag.close() );
      return sb.toString();
    }
  }
}
