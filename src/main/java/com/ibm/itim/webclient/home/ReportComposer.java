package com.ibm.itim.webclient.home;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.report.ReportSubmenuServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The page composer class for the Report Menu
 */
public class ReportComposer implements PageComposer
{

  private static final String MENU_LABEL = "menu";

  // defines action per menu item for use as path end
  public static final String RUN_REPORT = "runReport";
  /**
   * Action names given as the first argument of each shortcut item.
   */
  public static final String DEFINE_ACCESS_CONTROL = "defineAccessControl";
  public static final String SYNC_DATA = "syncData";
  public static final String SCHEMA_DESIGNER = "schemaDesigner";
  public static final String REPORT_DESIGNER = "reportDesigner";

  // defines icons and alt labels per shortcut item
  private static final String RUN_REPORT_ICON = "icon_RunReport";
  private static final String RUN_REPORT_ALT = "runReport";

  private static final String ACCESS_CONTROL_ICON = "icon_ControlAccess";
  private static final String ACCESS_CONTROL_ALT = "manageAccessControl";

  private static final String SCHEMA_DESIGNER_ICON = "icon_SchemaDesigner";
  private static final String SCHEMA_DESIGNER_ALT = "schemaDesigner";

  private static final String REPORT_DESIGNER_ICON = "icon_ReportDesigner";
  private static final String REPORT_DESIGNER_ALT = "reportDesigner";

  private static final String SYNC_DATA_ICON = "icon_DataSynchronization";
  private static final String SYNC_DATA_ALT = "syncData";

  private MainMenu mainMenu;

  private Locale locale = null;
  private I18NMessage i18NLabel = null;
  private I18NMessage i18NAdhoc = null;

  /**
   * Constructor
   * @param req The HttpServletRequest
   */
  public ReportComposer( HttpServletRequest req )
  {
    // Stores the shortcut context so that getShortCutContext in getPage can read it back.
    ShortCutContext.setShortCutContext( req );
  }

  /**
   * Creates the ShortCutMenu
   * @param req The HttpServletRequest
   * @return the ShortCutMenu
   */
  public ShortCutMenu createShortCutMenu(  HttpServletRequest req  )
  {
    HttpSession session = req.getSession( false );
    // Uses the existing session's "locale" attribute and falls back to US English when it is
    // absent.
    locale = (Locale) session.getAttribute( "locale" );
    if ( locale == null )
      locale = Locale.US;

    i18NLabel = new I18NMessage(locale, "Labels");
    String pathBase = UIContext.getPathBase( req );
    String dialogContext = UIContext.getUIContext( req );
    String pathFinalText = null;

    pathFinalText = i18NLabel.getMessage( MENU_LABEL );
    String container = UIContext.getUIContainer( req );

    // system administrators get the full set of shortcuts
    int itemNum = 1;
    // If the check throws ServletException, the error is logged and itemNum stays 1, giving a
    // run-report-only menu.
    try
    {
      boolean isSysAdmin = ReportSubmenuServlet.isSysAdmin( req );
      if ( isSysAdmin == true )
      {
        itemNum = 5;
      }
    }
    catch ( ServletException se )
    {
      SystemLog.getInstance().logError( this, se.getMessage(), se );
    }
    // Sized by role: 1 slot, or 5 for a system administrator, so each index assigned below fits
    // the array.
    ShortCutMenuItem[] shortcutMenuItems = new ShortCutMenuItem[itemNum];

    // Run report is present for every user and is the only item built with true as its last
    // argument.
    shortcutMenuItems[0] = new ShortCutMenuItem(RUN_REPORT,
                                                   "report_submenu_servlet",
                                                   RUN_REPORT_ICON,
                                                   i18NLabel.getMessage(RUN_REPORT_ALT),
                                                   true);

   // Indices 1 to 4 are filled only when the array has five slots.
   if (itemNum>1)
   {
    shortcutMenuItems[1] = new ShortCutMenuItem(DEFINE_ACCESS_CONTROL,
                                                   "report_aci_list",
                                                   ACCESS_CONTROL_ICON,
                                                   i18NLabel.getMessage(ACCESS_CONTROL_ALT),
                                                   false);
    // The designer and sync labels come from a separate "reportingLabels" bundle, while the first
    // two items use "Labels".
    i18NAdhoc = new I18NMessage(locale, "reportingLabels");
    shortcutMenuItems[2] = new ShortCutMenuItem(SCHEMA_DESIGNER,
                                                   "adhoc_schema_designer",
                                                   SCHEMA_DESIGNER_ICON,
                                                   i18NAdhoc.getMessage(SCHEMA_DESIGNER_ALT),
                                                   false);

    shortcutMenuItems[3] = new ShortCutMenuItem(REPORT_DESIGNER,
                                                   "adhoc_report_list",
                                                   REPORT_DESIGNER_ICON,
                                                   i18NAdhoc.getMessage(REPORT_DESIGNER_ALT),
                                                   false);

    shortcutMenuItems[4] = new ShortCutMenuItem( SYNC_DATA,
                                                   "adhoc_syncsch_list",
                                                   SYNC_DATA_ICON,
                                                   i18NAdhoc.getMessage(SYNC_DATA_ALT),
                                                   false);
   }
    ShortCutMenu shortcutMenu =
          new ShortCutMenu ( shortcutMenuItems );
    return shortcutMenu;

  }

  /**
   * Returns the resulting XML string for this page.
   * @param sourceXML the content XML string
   * @param servletContext the ServletContext
   * @param req The HttpServletRequest
   * @return the page XML
   */
  public String getPage( String sourceXML,
                         ServletContext servletContext,
                         HttpServletRequest req )
  {
    StringBuffer sb = new StringBuffer();
    // Every response gets the XML declaration, and there is no popup branch as in the other
    // composers.
    sb.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" );
    Tag enRoleTag = new Tag( "enRole" );
    sb.append( enRoleTag.open() );

    MainMenu mainMenu = new MainMenu( servletContext, req );
    sb.append( mainMenu.getMenu() );
    ShortCutMenu shortcutMenu = createShortCutMenu( req );
    // Marks the item that matches the context stored by the constructor.
    shortcutMenu.setSelected( ShortCutContext.getShortCutContext( req ) );
    sb.append( shortcutMenu.getXml() );
    sb.append( sourceXML );

    Copyright copyright = new Copyright( req );
    sb.append( copyright.getXml() );
    sb.append( enRoleTag.close() );

    return sb.toString();
  }
}
