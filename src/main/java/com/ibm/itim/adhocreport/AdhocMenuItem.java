package com.ibm.itim.adhocreport;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.xml.Tag;

/**
 * Simple class to simplify building adhocMenItems
 */
public class AdhocMenuItem
{
  /**
   * The ADI account name. Its used to make sure that the user is authentication to the targeted
   * ADI.
   */
  private String m_Name;

  /**
   * The name of the properties file which part includes connection properties for the targeted ADI
   * and the ADI type (RACF, NT, ...).
   */
  private String m_Target;

  /** The label of the menu item */
  private String m_MenuText;

  /**
   * The context for display (service, supervisor, self). When the menu is displayed, the Selected
   * entity determines the correct context for filtering.
   */
  private String m_Context;

  /** The target DN of the menuItem */
  private String m_Target_DN;

  /** The operation (add,modify,delete,GUI,...) */
  private String m_Operation;

  /** The type of this AdhocMenuItem (account, person, etc) */
  private String m_Target_Type;

  /**
   * the path of the menuItem
   */
  private String m_Path;

  /**
   * the final path of the menuItem
   */
  private String m_PathFinal;

  /**
   * the quit URL of the menuItem
   */
  private String m_QuitURL;

  /**
   * A destination used to render an adhoc form when the operation=render or target=script
   */
  private String m_Destination;

  /**
   * The operation method (Always POST for now)
   */
  private final static String m_Method = "POST";

  /**
   * Uses the name as the menu text too, with no context or target DN.
   */
  public AdhocMenuItem(String name, String target, String operation)
  {
    // Name doubles as menu text, so the label shown equals the account name.
    this(name, target, name, null, null, operation);
  }

  /**
   * Construct a new AdhocMenuItem with the specified properties.
   * 
   * @param name ADI account
   * @param target The name of the properties file which part includes connection properties for the
   *          targeted ADI and the ADI type (RACF, NT, ...).
   * @param menuText label of the menu item
   * @param context context for display
   * @param target_dn target DN of the menuItem
   */
  public AdhocMenuItem(String name, String target, String menuText, String context, String target_dn)
  {
    this(name, target, menuText, context, target_dn, null);
  }

  /**
   * Leaves target type, paths, quit URL and destination null, so their tags are omitted.
   */
  public AdhocMenuItem(String name, String target, String menuText, String context, String target_dn, String operation)
  {
    this(name, target, menuText, context, target_dn, operation, null, null, null, null, null);
  }

  public AdhocMenuItem(String name, String target, String menuText, String context, String target_dn,
      String operation, String target_type, String path, String pathFinal, String quitURL, String destination)
  {
    m_Name = name;
    m_Target = target;
    m_MenuText = menuText;
    m_Context = context;
    m_Target_DN = target_dn;
    m_Operation = operation;
    m_Target_Type = target_type;
    m_Path = path;
    m_PathFinal = pathFinal;
    m_QuitURL = quitURL;
    m_Destination = destination;
  }

  /**
   * Convert to XML string for AdhocMenulItem.
   * 
   * @returns XML string to build the destination URL.
   * @see Tag
   */
  public String toString()
  {
    // Target, method and operation tags are always written, even when null; every later tag
    // appears only when its field is non-null.
    StringBuffer sb = new StringBuffer();
    Tag menuItem = new Tag("adhocmenuItem");
    sb.append(menuItem.open());
    Tag targetTag = new Tag("target", m_Target);
    sb.append(targetTag.toString());
    Tag methodTag = new Tag("method", m_Method);
    sb.append(methodTag.toString());
    Tag operationTag = new Tag("operation", m_Operation);
    sb.append(operationTag.toString());
    
    String tempStr = "";
    if (m_Name != null)
    {
      // Single quotes are stripped from the name after special characters are escaped, so the name
      // never carries a quote.
      tempStr = TextUtility.escapeSpecialCharacters(m_Name);
      tempStr = TextUtility.escapeCharacter(tempStr, "'", "");
      Tag nameTag = new Tag("name", tempStr);
      sb.append(nameTag.toString());
    }
    if (m_MenuText != null)
    {
      tempStr = TextUtility.escapeSpecialCharacters(m_MenuText);
      // Unlike the name, a quote in the menu text is passed to escapeCharacter with a quote as its
      // replacement rather than being removed.
      tempStr = TextUtility.escapeCharacter(tempStr, "'", "'");
      Tag text = new Tag("text", tempStr);
      sb.append(text.toString());
    }
    if (m_Context != null)
    {
      Tag contextTag = new Tag("context", m_Context);
      sb.append(contextTag.toString());
    }
    if (m_Target_DN != null)
    {
      Tag target_dnTag = new Tag("target_dn", m_Target_DN);
      sb.append(target_dnTag.toString());
    }
    if (m_Target_Type != null)
    {
      Tag targetTypeTag = new Tag("target_type", m_Target_Type);
      sb.append(targetTypeTag.toString());
    }
    if (m_Path != null)
    {
      Tag pathTag = new Tag("path", m_Path);
      sb.append(pathTag.toString());
    }
    if (m_PathFinal != null)
    {
      Tag pathFinalTag = new Tag("finalPath", m_PathFinal);
      sb.append(pathFinalTag.toString());
    }
    if (m_QuitURL != null)
    {
      Tag quitURLTag = new Tag("quitURL", m_QuitURL);
      sb.append(quitURLTag.toString());
    }
    if (m_Destination != null)
    {
      Tag destinationTag = new Tag("destination", m_Destination);
      sb.append(destinationTag.toString());
    }
    // The closing tag pairs with the open tag written first; every child tag must be appended
    // between the two.
    sb.append(menuItem.close());
    return sb.toString();
  }
}
