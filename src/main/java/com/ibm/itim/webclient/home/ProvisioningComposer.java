package com.ibm.itim.webclient.home;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.UIContext;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The page composer class for the Provisioning page.
 */
public class ProvisioningComposer implements PageComposer
{

  // ICONS
  private static final String MANAGE_SERVICE_ICON  = "icon_ManageServices";          //service
  /**
   * Icon names given as the third argument of each ShortCutMenuItem built in createShortCutMenu.
   */
  private static final String MANAGE_SYSTEM_ROLE_ICON = "icon_ManageItimGroups";         //role
  private static final String PROVISIONING_POLICY_ICON  = "icon_DefineProvisioning";    //prov pol
  private static final String IDENTITY_POLICY_ICON= "icon_DefineIdentity";          //id pol
  private static final String PASSWORD_POLICY_ICON = "icon_DefinePassword";        //password
  private static final String WORKFLOW_DESIGN_ICON = "icon_DesignWorkflow";      //wf design
  private static final String ACCESS_CONTROL_ICON = "icon_ControlAccess";         //def access ctl
  private static final String SECURITY_DOMAINS_ICON= "icon_AdminDomains";        //security domains
  private static final String SERVICE_SELECTION_ICON = "icon_DefineServicePolicies";   //svc selection

  //defines label and alt for each menu item
  private static final String MANAGE_SERVICE_ALT = "manageService";
  /**
   * Keys looked up in the "Labels" bundle for the locale; the translated text becomes each
   * shortcut item's fourth argument.
   */
  private static final String MANAGE_SYSTEM_ROLE_ALT = "systemrole";
  private static final String PROVISIONING_POLICY_ALT = "manageProvisioningPolicies";
  private static final String IDENTITY_POLICY_ALT = "manageIdentityPolicies";
  private static final String PASSWORD_POLICY_ALT = "managePasswordPolicies";
  private static final String WORKFLOW_DESIGN_ALT = "manageWorkflowDesign";
  private static final String ACCESS_CONTROL_ALT = "manageAccessControl";
  private static final String SECURITY_DOMAINS_ALT = "manageSecurityDomains";
  private static final String SERVICE_SELECTION_POLICY_ALT = "manageServiceSelectionPolicies";

  /**
   * Session attribute that createShortCutMenu reads to get the user's Locale.
   */
  private static final String LOCALE = "locale";
  private static final String HAS_MORE = "hasMore";
  private static final String TRUE = "true";

  //defines actions per menu for use as path ends
  public  static final String MANAGE_SERVICE = "manageService";
  /**
   * Action names given as the first argument of each ShortCutMenuItem.
   */
  public  static final String MANAGE_SYS_ROLES = "manageSysRole";
  public  static final String PROVISIONING_POLICY = "provisioningPolicy";
  public  static final String IDENTITY_POLICY = "identityPolicy";
  public  static final String PASSWORD_POLICY = "PasswordPolicy";
  public  static final String WORKFLOW_DESIGN = "workflowDesign";
  public  static final String DEFINE_ACCESS_CONTROL ="manageAccessControl";
  public  static final String SECURITY_DOMAINS = "securityDomains";
  public  static final String SERVICE_SELECTION_POLICY = "hostSelectionPolicy";

  private MainMenu mainMenu;
  /**
   * Both are set again on every createShortCutMenu call, which getPage makes on each request, so
   * they hold the values of the latest call.
   */
  private Locale locale = null;
  private I18NMessage i18NLabel = null;

  private static final String MENU_LABEL = "menu";

  // key for request parameters
  private static final String OPERATION="operation";
  /**
   * Used both as the operation parameter value and as the target of the identity policy shortcut,
   * so the two always match.
   */
  private static final String ID_POLICY_LIST="id_policy_list";

  // session key for the cached data content XML
  public static final String PROV_DATA_STRING_KEY = "provisioning_data_string";

  /**
   * Creates the <code>shortCutMenu</code> for the page
   * @param req the HttpServletRequest
   * @return the ShortCutMenu 
   */
  public ShortCutMenu createShortCutMenu(  HttpServletRequest req  )
  {
    String personDN=null;
    HttpSession session = req.getSession( false );
    // getSession(false) returns the existing session without creating one; the locale comes from
    // the "locale" attribute.
    locale = (Locale)session.getAttribute(LOCALE);


   // A session without a stored locale gets US English labels.
   if( locale == null )
        locale = Locale.US;

    i18NLabel = new I18NMessage(locale, "Labels");
    String pathBase = UIContext.getPathBase( req );
    String dialogContext = UIContext.getUIContext( req );
    String pathFinalText = null;

    pathFinalText = i18NLabel.getMessage(MENU_LABEL);

    String container = UIContext.getUIContainer( req );

    // Indices 0 to 8 are each assigned below, so adding an item also means raising this size.
    ShortCutMenuItem[] shortcutMenuItems = new ShortCutMenuItem[9];

    // Only some items get an extra-parameter map; this one maps target_dn to personDN, which still
    // holds its initial null at this point.
    HashMap serviceParams = new HashMap();
    serviceParams.put("target_dn",personDN);
    // This is the only item built with true as its sixth argument; the other eight pass false.
    shortcutMenuItems[0]= new ShortCutMenuItem(MANAGE_SERVICE,
                                                      "my_orgtree",
                                                      MANAGE_SERVICE_ICON,
                                                      i18NLabel.getMessage(MANAGE_SERVICE_ALT),
                                                      "service_list",
                                                      true,
                                                      serviceParams);

    shortcutMenuItems[1]= new ShortCutMenuItem(MANAGE_SYS_ROLES,
                                                      "my_orgtree",
                                                      MANAGE_SYSTEM_ROLE_ICON,
                                                      i18NLabel.getMessage(MANAGE_SYSTEM_ROLE_ALT),
                                                      "system_role_list",
                                                      false);
    shortcutMenuItems[2]= new ShortCutMenuItem(PROVISIONING_POLICY,
                                                      "my_orgtree",
                                                      PROVISIONING_POLICY_ICON,
                                                      i18NLabel.getMessage(PROVISIONING_POLICY_ALT),
                                                      "provisioning_policy_list",
                                                      false);

    shortcutMenuItems[3]= new ShortCutMenuItem(WORKFLOW_DESIGN,
                                                      "my_orgtree",
                                                      WORKFLOW_DESIGN_ICON,
                                                      i18NLabel.getMessage(WORKFLOW_DESIGN_ALT),
                                                      "workflow_list",
                                                      false);

    shortcutMenuItems[4]= new ShortCutMenuItem(SERVICE_SELECTION_POLICY,
                                                      "my_orgtree",
                                                      SERVICE_SELECTION_ICON,
                                                      i18NLabel.getMessage(SERVICE_SELECTION_POLICY_ALT),
                                                      "srv_sel_list",
                                                      false);

    HashMap idPolicyParams = new HashMap();
    // Example: the identity policy shortcut carries operation=id_policy_list.
    idPolicyParams.put(OPERATION, ID_POLICY_LIST);
    shortcutMenuItems[5]= new ShortCutMenuItem(IDENTITY_POLICY,
                                                      "my_orgtree",
                                                      IDENTITY_POLICY_ICON,
                                                      i18NLabel.getMessage(IDENTITY_POLICY_ALT),
                                                      ID_POLICY_LIST,
                                                      false,
                                                      idPolicyParams);

    shortcutMenuItems[6]= new ShortCutMenuItem(PASSWORD_POLICY,
                                                      "my_orgtree",
                                                      PASSWORD_POLICY_ICON,
                                                      i18NLabel.getMessage(PASSWORD_POLICY_ALT),
                                                      "password_policy_list",
                                                      false);
    HashMap aciParams = new HashMap();
    // The access control shortcut carries operation=aciTab in its parameter map.
    aciParams.put(OPERATION, "aciTab");
    shortcutMenuItems[7]= new ShortCutMenuItem(DEFINE_ACCESS_CONTROL,
                                                      "my_orgtree",
                                                      ACCESS_CONTROL_ICON,
                                                      i18NLabel.getMessage(ACCESS_CONTROL_ALT),
                                                      "aci_list",
                                                      false,
                                                      aciParams);

    shortcutMenuItems[8]= new ShortCutMenuItem(SECURITY_DOMAINS,
                                                      "my_orgtree",
                                                      SECURITY_DOMAINS_ICON,
                                                      i18NLabel.getMessage(SECURITY_DOMAINS_ALT),
                                                      "sd_list",
                                                      false);




      ShortCutMenu shortcutMenu =
          new ShortCutMenu ( shortcutMenuItems );
    return shortcutMenu;

  }


  /*
   * Get the page
   * @param sourceXML the content XML
   * @param servletContext the servlet context
   * @param req the HttpServletRequest
   * @return the page XML
   */
  public String getPage( String sourceXML,
                         ServletContext servletContext,
                         HttpServletRequest req )
  {
    // The session is read and written in every non-popup branch below.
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
    String actionContext =
      req.getParameter( MyOrganizationComposer.ACTION_CONTEXT );
    String treeXML = null;
    String dataContentXML = null;

    String noMenuPopUp=( String )req.getAttribute("no_menus_page");
    if (noMenuPopUp!=null&&noMenuPopUp.equals("true"))
    {
      Tag enRoleTag = new Tag( "enRole" );
      sb.append( enRoleTag.open() );
      sb.append( sourceXML );
      sb.append( enRoleTag.close() );
    }
    else
    {
      // A null, empty or shortcut context means sourceXML is new data content. It is cached for
      // later tree-only requests, and the tree is taken from "domString".
      if ( actionContext == null ||
           actionContext.equals( "" ) ||
           actionContext.equals( MyOrganizationComposer.SHORTCUT_ACTION )
         )
      {
          treeXML = (String)session.getAttribute("domString");
          dataContentXML = sourceXML;
          session.setAttribute( PROV_DATA_STRING_KEY, dataContentXML );
      }
      else
      if ( actionContext.equals( MyOrganizationComposer.DATA_CONTENT_ACTION ) )
      {
          // Same handling as the shortcut case: the new content replaces the cached copy.
          dataContentXML = sourceXML;
          session.setAttribute( PROV_DATA_STRING_KEY, dataContentXML );
          treeXML = (String)session.getAttribute("domString");
      }
      else
      if ( actionContext.equals( MyOrganizationComposer.ORGTREE_ACTION ) )
      {
          // A tree request replaces only the tree; the data content shown is the copy cached by an
          // earlier request. If the context matches none of the three values, both parts stay
          // null, and StringBuffer.append writes each as the text "null".
          treeXML = sourceXML;
          dataContentXML =
            (String) session.getAttribute( PROV_DATA_STRING_KEY );
      }
      Tag enRoleTag = new Tag( "enRole" );
      sb.append( enRoleTag.open() );

      MainMenu mainMenu = new MainMenu( servletContext, req );
      sb.append( mainMenu.getMenu() );
      // The shortcut menu is rebuilt on every request, which also refreshes the locale and label
      // fields.
      ShortCutMenu shortcutMenu=this.createShortCutMenu( req );
      // The highlighted item is whatever ShortCutContext holds for this request.
      shortcutMenu.setSelected( ShortCutContext.getShortCutContext( req ) );
      sb.append( shortcutMenu.getXml() );

      //If request operation exist, that means user clicked on toggle tree button
      //need to toggle the Org Tree
      if ( operation != null && ( !operation.equals("") ) )
      {
        // An explicit show shows the tree under a hide button and stores show_tree in the session
        // for later requests.
        if ( operation.equals( MyOrganizationComposer.SHOW_ORG_CHART ) )
        {
          //construct a buffer contains XML for org chart button
          sb.append( MyOrganizationComposer.HIDE_TREE_BUTTON );
          sb.append( treeXML );
          session.setAttribute( MyOrganizationComposer.TOGGLE_ORG_CHART,
                                operation );
        }
        else if ( operation.equals( MyOrganizationComposer.HIDE_ORG_CHART ) )
        {
          // An explicit hide shows only the show button, leaves the tree out and stores hide_tree
          // in the session.
          sb.append( MyOrganizationComposer.SHOW_TREE_BUTTON );
          session.setAttribute( MyOrganizationComposer.TOGGLE_ORG_CHART,
                                operation );
        }
        else
        {
          // Any other non-empty value is ignored, and the stored session state decides instead;
          // nothing new is stored.
          operation = (String) session.getAttribute( MyOrganizationComposer.TOGGLE_ORG_CHART );
          //make sure the operation is not null
          if ( operation != null && ( !operation.equals("") ) )
          {
            // Any stored value other than show_tree, including hide_tree, hides the tree.
            if ( operation.equals( MyOrganizationComposer.SHOW_ORG_CHART ) )
            {
              sb.append( MyOrganizationComposer.HIDE_TREE_BUTTON );
              sb.append( treeXML );
            }
            else
            {
              sb.append( MyOrganizationComposer.SHOW_TREE_BUTTON );
            }
          }
          else
          {
            // With no stored state the tree is shown by default.
            sb.append( MyOrganizationComposer.HIDE_TREE_BUTTON );
            sb.append( treeXML );
          }
        }
      }
      else
      {
        // Example: after one hide_tree click, later requests without tree_operation read
        // "hide_tree" here and append only the show button.
        operation =
          (String) session.getAttribute( MyOrganizationComposer.TOGGLE_ORG_CHART );
        if ( operation != null && ( !operation.equals("") ) )
        {
          if ( operation.equals( MyOrganizationComposer.SHOW_ORG_CHART ) )
          {
            sb.append( MyOrganizationComposer.HIDE_TREE_BUTTON );
            sb.append( treeXML );
          }
          else
          {
            sb.append( MyOrganizationComposer.SHOW_TREE_BUTTON );
          }
        }
        else
        {
          sb.append( MyOrganizationComposer.HIDE_TREE_BUTTON );
          sb.append( treeXML );
        }
      }
      // The data content always follows the tree section, whether or not the tree was included.
      sb.append( dataContentXML );
      Copyright copyright = new Copyright(req);
      sb.append(copyright.getXml());
      sb.append( enRoleTag.close() );
    }
    return sb.toString();
  }
}
