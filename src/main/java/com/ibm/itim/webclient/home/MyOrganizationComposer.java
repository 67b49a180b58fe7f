package com.ibm.itim.webclient.home;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The page composer class for the My Organization page.
 */
public class MyOrganizationComposer implements PageComposer
{

  private MainMenu mainMenu;
  private ShortCutMenu shortcutMenu;

  private static final String DETAILED_INFO = "detailedInfo";
  public static final String TOGGLE_ORG_CHART = "hide_show_org_tree";
  public static final String SHOW_ORG_CHART = "show_tree";
  public static final String HIDE_ORG_CHART = "hide_tree";
  public static final String MY_ORG_XML_KEY = "my_org_xml";
  public static final String MANAGE_PEOPLE = "managePeople";
  public static final String DEFINE_ACCESS_CONTROL = "defineAccessControl";
  public static final String MANAGE_ORGANIZATIONS = "manageOrganization";
  public static final String MANAGE_LOCATIONS = "manageLocation";
  public static final String MANAGE_ORG_UNITS = "manageOrgUnit";
  public static final String MANAGE_BUS_PARTNERS = "manageBusPartner";
  public static final String MANAGE_ORG_ROLES = "manageOrgRole";
  public static final String ACCESS_DETAIL_INFO = "viewUnitInfo";

  public static final String SHOW_TREE_BUTTON = "<toggleTree>show</toggleTree>";
  public static final String HIDE_TREE_BUTTON = "<toggleTree>hide</toggleTree>";

  //Indicate user clicked on which component, used in getPage method.
  public static String ACTION_CONTEXT = "actionContext";
  public static String ORGTREE_ACTION = "Org_Tree";
  public static String DATA_CONTENT_ACTION = "Data_Content";
  public static String SHORTCUT_ACTION = "Shortcut_Content";

  public static final String MYORG_DATA_STRING_KEY = "my_org_data_string";

  /**
   * Constructor
   * @param req the HttpServletRequest
   * @exception NavigationException
   */
  public MyOrganizationComposer( HttpServletRequest req ) throws NavigationException
  {
    //initialize Labels and Menus
    Locale locale = LocaleUtil.getLocale(req);
    I18NMessage messages = new I18NMessage( locale, "Messages" );
    I18NMessage labels = new I18NMessage( locale, "Labels" );

    String returnFormviewerURL = null;
    String target_dn = null;
    String unit_Name = null;

    // Exactly seven shortcuts fit here, one per index, and they are passed to ShortCutMenu in
    // index order. Adding a shortcut means enlarging this array as well.
    ShortCutMenuItem[] shortcutList = new ShortCutMenuItem[7];

    //manage people
    ShortCutMenuItem managePeopleItem =
          new ShortCutMenuItem(MANAGE_PEOPLE,
                               "my_orgtree",
                               "icon_ManagePeople",
                               messages.getMessage("managePeopleAlt"),
                               "people_list",
                               true);
    // Only this first item passes true as the last argument; every other item passes false.
    shortcutList[0] = managePeopleItem;

    //manage org role
    ShortCutMenuItem manageOrgRoleItem =
          new ShortCutMenuItem(MANAGE_ORG_ROLES,
                               "my_orgtree",
                               "icon_ManageOrgRoles",
                               messages.getMessage("manageOrgRoleAlt"),
                               "org_role_list",
                               false);
    shortcutList[1] = manageOrgRoleItem;

    //defineAccessControl
    ShortCutMenuItem defineAccessControlItem =
          new ShortCutMenuItem(DEFINE_ACCESS_CONTROL,
                               "my_orgtree",
                               "icon_ControlAccess",
                               messages.getMessage("defineAccessControlAlt"),
                               "aci_list",
                               false);
    shortcutList[2] = defineAccessControlItem;

    // manage organizations
    ShortCutMenuItem manageOrgItem =
          new ShortCutMenuItem(MANAGE_ORGANIZATIONS,
                               "my_orgtree",
                               "icon_ManageOrganizations",
                               messages.getMessage("manageOrganizationAlt"),
                               "org_list",
                               false);
    shortcutList[3] = manageOrgItem;

    // manage locations
    ShortCutMenuItem manageLocationItem =
          new ShortCutMenuItem(MANAGE_LOCATIONS,
                               "my_orgtree",
                               "icon_ManageLocations",
                               messages.getMessage("manageLocationAlt"),
                               "location_list",
                               false);
    shortcutList[4] = manageLocationItem;

    // manage organizational units
    ShortCutMenuItem manageOrgUnitItem =
          new ShortCutMenuItem(MANAGE_ORG_UNITS,
                               "my_orgtree",
                               "icon_ManageOrgUnits",
                               messages.getMessage("manageOrgUnitAlt"),
                               "orgunit_list",
                               false);
    shortcutList[5] = manageOrgUnitItem;

    // manage Business Partners
    ShortCutMenuItem manageBizPartnerItem =
          new ShortCutMenuItem(MANAGE_BUS_PARTNERS,
                               "my_orgtree",
                               "icon_ManageBusinPartners",
                               messages.getMessage("manageBizPartnerAlt"),
                               "bp_list",
                               false);
    shortcutList[6] = manageBizPartnerItem;

    // The shortcut menu is built once per composer, with labels in the request locale. getPage
    // reuses it and only changes which item is selected.
    shortcutMenu = new ShortCutMenu ( shortcutList );

  }

  /**
   * Returns the resulting XML string for this page.
   * @param sourceXML the content XML as a String
   * @param servletContext the ServletContext
   * @param req the HttpServletRequest
   * @return the page XML as a String
   */
  public String getPage( String sourceXML, 
                         ServletContext servletContext,
                         HttpServletRequest req )
  {
    // getSession(false) never creates a session. Every branch except the no-menu one reads and
    // writes session attributes, so a session must already exist.
    HttpSession session = req.getSession( false );
    //the org tree has being control by icon
    String operation = req.getParameter( "tree_operation" );
    StringBuffer sb = new StringBuffer();

    // check the source which trigger the request to determine which component
    // the XML comes from
    // 1. if the source is from shortcut or null, create org tree and data
    //    content section XML as new
    // 2. if the source is from org tree, get org tree as new and use data content
    //    session XML
    // 3. if the source is from data content, use org tree session XML and
    //    create data content XML as new.
    String actionContext = req.getParameter( ACTION_CONTEXT );
    String treeXML = null;
    String dataContentXML = null;

    String noMenuPopUp = (String) req.getAttribute("no_menus_page");

    if ( (noMenuPopUp != null) && noMenuPopUp.equals("true") )
    {
      Tag enRoleTag = new Tag( "enRole" );
      sb.append( enRoleTag.open() );
      sb.append( sourceXML );
      sb.append( enRoleTag.close() );
    }
    else
    {
      // A null, empty or shortcut context is handled the same way. The new content is cached under
      // MYORG_DATA_STRING_KEY, and the tree comes from the session attribute "domString".
      if ( actionContext == null ||
           actionContext.equals( "" ) ||
           actionContext.equals( SHORTCUT_ACTION )
         )
      {
          treeXML = (String)session.getAttribute("domString");
          dataContentXML = sourceXML;
          session.setAttribute( MYORG_DATA_STRING_KEY, dataContentXML );
      }
      else
      if ( actionContext.equals( DATA_CONTENT_ACTION ) )
      {
          dataContentXML = sourceXML;
          session.setAttribute( MYORG_DATA_STRING_KEY, dataContentXML );
          treeXML = (String)session.getAttribute("domString");
      }
      else
      if ( actionContext.equals( ORGTREE_ACTION ) )
      {
          // On a tree click the source XML is the tree itself. The content is taken from the cache
          // written by an earlier shortcut or data-content request, and is null if no such request
          // has run.
          treeXML = sourceXML;
          dataContentXML =
            (String) session.getAttribute( MYORG_DATA_STRING_KEY );
      }
      // A context matching none of the three cases leaves both treeXML and dataContentXML null.
      Tag enRoleTag = new Tag( "enRole" );
      sb.append( enRoleTag.open() );

      MainMenu mainMenu = new MainMenu( servletContext, req );
      sb.append( mainMenu.getMenu() );

      // The selection is reset on every call, so the shared menu reflects this request's shortcut
      // context.
      shortcutMenu.setSelected( ShortCutContext.getShortCutContext( req ) );
      sb.append( shortcutMenu.getXml() );

    //If request operation exist, that means user clicked on toggle tree button
      //need to toggle the Org Tree
      if ( operation != null && ( !operation.equals("") ) )
      {
        if ( operation.equals( SHOW_ORG_CHART ) )
        {
          //construct a buffer contains XML for org chart button
          sb.append( HIDE_TREE_BUTTON );
          sb.append( treeXML );
          session.setAttribute( TOGGLE_ORG_CHART, operation );
        }
        else if ( operation.equals( HIDE_ORG_CHART ) )
        {
          sb.append( SHOW_TREE_BUTTON );
          session.setAttribute( TOGGLE_ORG_CHART, operation );
        }
        else
        {
          // Any other parameter value is ignored, and the stored state decides, as if no parameter
          // had been sent.
          operation = (String) session.getAttribute( TOGGLE_ORG_CHART );
          //make sure the operation is not null
          if ( operation != null && ( !operation.equals("") ) )
          {
            if ( operation.equals( SHOW_ORG_CHART ) )
            {
              sb.append( HIDE_TREE_BUTTON );
              sb.append( treeXML );
            }
            else
            {
              sb.append( SHOW_TREE_BUTTON );
            }
          }
          else
          {
            // With no stored state, the tree is shown by default.
            sb.append( HIDE_TREE_BUTTON );
            sb.append( treeXML );
          }
        }
      }
      else
      {
        operation = (String) session.getAttribute( TOGGLE_ORG_CHART );
        if ( operation != null && (!operation.equals("")) )
        {
          if ( operation.equals( SHOW_ORG_CHART ) )
          {
            sb.append( HIDE_TREE_BUTTON );
            sb.append( treeXML );
          }
          else
          {
            sb.append( SHOW_TREE_BUTTON );
          }
        }
        else
        {
          sb.append( HIDE_TREE_BUTTON );
          sb.append( treeXML );
        }
      }
      sb.append( dataContentXML );
      Copyright copyright = new Copyright( req );
      sb.append( copyright.getXml() );
      sb.append( enRoleTag.close() );
    }
    return sb.toString();
  }
}
