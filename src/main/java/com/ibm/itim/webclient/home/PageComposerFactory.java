package com.ibm.itim.webclient.home;

import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.UIContext;

import javax.servlet.http.HttpServletRequest;

/**
 * A factory for the PageComposer.  This class is used to return the PageComposer that
 * should be used for the <code>UIContext</code>.
 */
public class PageComposerFactory
{

  /**
   * This class should not be instantiated
   */
  private PageComposerFactory()
  {

  }

  /**
   * Returns the page composer used for the specified context.
   * @param req the HttpServletRequest
   * @return the PageComposer
   * @exception NavigationException
   */
  public static PageComposer getPageComposer( HttpServletRequest req )
  throws NavigationException
  {

    // A missing context becomes empty, so the equals checks need no null guard. It falls through
    // to SimpleComposer.
    String uiContext = UIContext.getUIContext( req );
    if ( uiContext == null )
      uiContext = "";

    if ( uiContext.equals( "myEnrole" ) )
      return new MyEnroleComposer( req );

    if ( uiContext.equals( "myOrganization" ) )
      return new MyOrganizationComposer( req );

    if ( uiContext.equals( "provisioning" ) )
      return new ProvisioningComposer();

    if ( uiContext.equals( "search" ) )
      return new SearchComposer();

    if ( uiContext.equals( "report" ) )
      return new ReportComposer( req );

    // the configuration pages: the main menu over the page, no short cuts (as search)
    if ( uiContext.equals( "configuration" ) )
      return new SearchComposer();

    if ( uiContext.equals( "external" ) )
      return new ExternalPageComposer();

    // Any context not matched above, including an empty one, gets SimpleComposer.
    return new SimpleComposer();
  }
}
