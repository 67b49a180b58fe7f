/*
 * Builds, as one XML string, the identity policy edit page: a head with the breadcrumb path, then
 * a body with three tabs (general, services, definition) and one form. The caller sets this
 * processor's state through the setters first, then calls createPolicyTabScreen. That method
 * resolves the tab index and hands off to createTabScreen, which writes the head, help icon, tab
 * links and form, then picks the content for the selected tab. Policy fields come from
 * IdentityPolicyDataCollector, and each is shown, shown read-only or carried hidden according to
 * the tab and the attribute rights map. Services content comes from IdentityPolicyTargetScreen,
 * and all labels and messages are read from resource bundles for the stored locale.
 */
package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.policy.util.PolicyConstants;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class IdentityPolicyScreenProcessor implements IdentityPolicyConstants, PolicyConstants
{
  /**
   * The class object is loaded once through classForName and cached in screenProcessorClass, and
   * its name is used as the trace logger name and in every exception log. screenProcessorClass has
   * no initializer, so the value stored here is not reset when static initialization reaches its
   * declaration.
   */
  private static final String CLASS_NAME = (IdentityPolicyScreenProcessor.screenProcessorClass == null ? (IdentityPolicyScreenProcessor.screenProcessorClass = classForName("com.ibm.itim.webclient.policy.identity.IdentityPolicyScreenProcessor")) : IdentityPolicyScreenProcessor.screenProcessorClass).getName(); //$NON-NLS-1$

  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

  /**
   * getMessage and getLabel read this locale rather than the request's, so setLocale must be
   * called before any rendering; a null locale makes ResourceBundle.getBundle throw
   * NullPointerException.
   */
  public Locale locale;

  public Subject subject;

  public UserAuthInfo userAuthInfo;

  /**
   * Held for callers; no rendering code here reads it.
   */
  public Collection serviceProfiles;

  /**
   * Profile names offered by getSelectList for the user class field; null or empty yields a select
   * with no options.
   */
  public Collection personProfiles;

  public Map hostNames = new HashMap();

  // access rights of the policy attributes
  public Map attrRights = null;

  /**
   * Compared with "6" in getTab; when it matches, every tab link carries a redirect value.
   */
  public String request = ""; //$NON-NLS-1$

  /**
   * A numeric string parsed by createPolicyTabScreen; null or empty means the general tab, 0.
   */
  public String tabIndex;

  /**
   * Rendered as a hidden "message" field on the definition tab only when non-empty.
   */
  public String message = ""; //$NON-NLS-1$

  /**
   * getTextArea shows this instead of the field value whenever it is non-null, so with the default
   * empty string the script area starts blank unless setRule supplies a rule or null.
   */
  public String rule = ""; //$NON-NLS-1$

  /**
   * "types" or "instances" turns off the form's submit button; the value is also passed to the
   * services screen as screen_type.
   */
  public String serviceScreen;

  /**
   * Both are assigned explicitly, so a fresh processor renders tab 0 with no services sub-screen
   * unless the setters change them.
   */
  public IdentityPolicyScreenProcessor()
  {
    tabIndex = null;
    serviceScreen = null;
  }

  /**
   * Tab titles come from the request's locale, while field labels and messages later use the
   * locale field, so the two can differ if setLocale was given another locale.
   */
  public String createPolicyTabScreen(ServletContext servletContext, HttpServletRequest req, IdentityPolicy ipo)
  {
    I18NMessage labels = new I18NMessage(LocaleUtil.getLocale(req), "Labels");

    // The list position of each title is its tab index, and the rest of the class relies on 0
    // general, 1 services, 2 definition.
    List tabs = new ArrayList();
    tabs.add(0, labels.getMessage("generalTab"));
    tabs.add(1, labels.getMessage("servicesTab"));
    tabs.add(2, labels.getMessage("definitionTab"));

    if (tabIndex == null || tabIndex.equals(""))
    {
      tabIndex = stringValueOf(0);
    }
    // A non-numeric tabIndex throws NumberFormatException here, and it is not caught. A number
    // outside 0–2, such as "5", selects no tab, picks no help topic and renders an empty form.
    int index = new Integer(tabIndex).intValue();
    String xmlScreen = createTabScreen(servletContext, req, ipo, tabs, index);

    return xmlScreen;
  }

  /**
   * Writes page, head and body in order, closing each tag in reverse order, so the returned string
   * is a single well-nested page element.
   */
  public String createTabScreen(ServletContext servletContext, HttpServletRequest req, IdentityPolicy ipo, List tabs,
      int tabIndex)
  {
    StringBuffer buff = new StringBuffer();
    Tag page = new Tag("page");
    buff.append(page.open());

    Tag head = new Tag("head");
    buff.append(head.open());

    // A policy without a DN is a new one (Apply changes and the services screens keep it new), as
    // the tab links and the submit's request type below take it
    boolean isItForAdding = ipo == null || ipo.getDistinguishedName() == null;

    String path = ""; //$NON-NLS-1$
    try
    {
      // The business unit name wins; the organization name is used only when that comes back null
      // or empty. If either lookup throws, the exception is logged and path keeps whatever it held
      // before the failing call.
      path = NavigationHelper.getSelectedBusinessUnitName(req);
      if (path == null || path.equals(""))
      {
        path = NavigationHelper.getSelectedOrganizationName(req);
      }
    }
    catch (NavigationException ne)
    {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createTabScreen", ne);
      StandardExceptionParameters.logException(CLASS_NAME, "createTabScreen", ne);
    }
    Locale locale = LocaleUtil.getLocale(req);
    Tag pathInfoTag = new Tag("pathInfo");
    pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(locale));
    buff.append(pathInfoTag.open());

    Tag pathTag = new Tag("path");
    buff.append(pathTag.open());
    // The breadcrumb path starts with the context's base, as the list's does; it comes from request
    // data, and Path.getPath escapes it before it is placed in the markup.
    buff.append(Path.getPath(locale, UIContext.getPathBase(req), path));
    buff.append(pathTag.close());

    Tag finalPath = new Tag("finalPath");
    buff.append(finalPath.open());
    // The path variable is reused for the final breadcrumb segment, which is the add or edit
    // message plus the policy name when the policy has one.
    if (isItForAdding)
    {
      path = getMessage("idpAdd");
    }
    else
    {
      path = getMessage("idpEdit");
    }
    if (ipo != null && !ipo.getName().equals(""))
    {
      path = Path.getPath(locale, path, ipo.getName());
    }
    buff.append(path);
    buff.append(finalPath.close());

    buff.append(pathInfoTag.close());
    buff.append(head.close());

    // Create body
    Tag body = new Tag("body");

    body.addAttribute("action", "id_policy_main");
    buff.append(body.open());

    Tag cue = new Tag("cue");
    buff.append(cue.open());
    buff.append(getMessage("idpDefineEdit"));
    buff.append(cue.close());

    // Associate the contextual help icon with the appropriate help topic
    String helpTopic = "";
    // The help topic depends on both the tab and whether the policy is new; for example, tab 2 on
    // a policy with a DN gives PROVISIONING_IDENTITY_MODIFY_DEFINITION, and a tab outside 0–2
    // leaves the topic empty.
    if (tabIndex == 0)
    {
      if (isItForAdding)
      {
        helpTopic = "PROVISIONING_IDENTITY_ADD_POLICY";
      }
      else
      {
        helpTopic = "PROVISIONING_IDENTITY_MODIFY_POLICY";
      }
    }
    else if (tabIndex == 1)
    {
      if (isItForAdding)
      {
        helpTopic = "PROVISIONING_IDENTITY_ADD_SERVICES";
      }
      else
      {
        helpTopic = "PROVISIONING_IDENTITY_MODIFY_SERVICES";
      }
    }
    else if (tabIndex == 2)
    {
      if (isItForAdding)
      {
        helpTopic = "PROVISIONING_IDENTITY_ADD_DEFINITION";
      }
      else
      {
        helpTopic = "PROVISIONING_IDENTITY_MODIFY_DEFINITION";
      }
    }
    buff.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic));

    Tag tabSystem = new Tag("tabSystem");
    buff.append(tabSystem.open());

    // An empty targetDN marks a new policy both in the tab links and in the request_type chosen
    // for the form below.
    String targetDN = ""; //$NON-NLS-1$
    if (ipo != null && ipo.getDistinguishedName() != null)
    {
      targetDN = ipo.getDistinguishedName().toString();
    }
    // A ListIterator is used so each title's position can be read with nextIndex before next
    // advances, giving the tab index passed to getTab.
    Iterator iter = tabs.listIterator();
    ListIterator listIt = (ListIterator) iter;
    while (iter.hasNext())
    {
      int index = listIt.nextIndex();
      String tabName = (String) listIt.next();

      boolean isSelected = activeTab(index, tabIndex);
      buff.append(getTab(tabName, index, isSelected, targetDN));
    }

    // Create form
    Tag formTag = new Tag("form");
    formTag.addAttribute("action", "id_policy_main");
    formTag.addAttribute("name", "body");

    // Only these two sub-screens suppress the submit button; any other value, or none, leaves the
    // form's default.
    if (serviceScreen != null && !serviceScreen.equals(""))
    {
      if (serviceScreen.equals("types") || serviceScreen.equals("instances"))
      {
        formTag.addAttribute("submitButton", "false");
      }
    }
    buff.append(formTag.open());

    // A marker the form always posts, so the receiving side can tell a submitted form from a plain
    // navigation.
    Input formPresentField = new Input("hidden", "formPresent", "true");
    buff.append(formPresentField.toString());
    // what the form's submit asks of the dispatcher (save the new policy, one without a DN as the tab
    // links tell it, or modify this one) and its tab
    buff.append(new Input("hidden", "request_type", stringValueOf(targetDN.equals("") ? SAVE_POLICY : MODIFY_POLICY)).toString());
    buff.append(new Input("hidden", TAB_INDEX, stringValueOf(tabIndex)).toString());

    // Tabs 0 and 2 carry the policy fields and all target types as hidden data, while tab 1 is
    // rendered entirely by the services screen.
    if (tabIndex == 0)
    {
      buff.append(getPolicyScreenContent(ipo, tabIndex));
      buff.append(getAllTargetTypeHiddenField(ipo));
    }
    else if (tabIndex == 1)
    {
      buff.append(getServicesListScreenContent(ipo, tabIndex));
    }
    else if (tabIndex == 2)
    {
      buff.append(getDefinitionScreenContent(ipo, tabIndex));
      buff.append(getAllTargetTypeHiddenField(ipo));
    }

    buff.append(formTag.close());
    buff.append(tabSystem.close());
    buff.append(body.close());
    buff.append(page.close());

    return buff.toString();
  }

  /**
   * Builds a new IdentityPolicyTargetScreen from the parameter map each time and returns its XML
   * as is.
   */
  public String getServicesListScreenContent(IdentityPolicy ipo, int tabIndex)
  {
    IdentityPolicyTargetScreen policyTargetScreen = new IdentityPolicyTargetScreen(getTargetScreenParams(ipo, tabIndex));
    return policyTargetScreen.toXML();
  }

  /**
   * Passes this processor's state under fixed keys. Values such as screen_type, user_auth or
   * policyAttributeRights can be null here, which HashMap accepts, so the receiving screen must
   * handle missing entries.
   */
  public Map getTargetScreenParams(IdentityPolicy ipo, int tabIndex)
  {

    Map screenRequest = new HashMap();
    screenRequest.put("tab_index", stringValueOf(tabIndex));
    screenRequest.put("policy_info", ipo);
    screenRequest.put("screen_type", serviceScreen);
    screenRequest.put("user_auth", userAuthInfo);
    screenRequest.put("locale", locale);
    screenRequest.put("destination", "id_policy_main");
    screenRequest.put("policy_type", "Identity");
    screenRequest.put("policyAttributeRights", this.attrRights);
    screenRequest.put("subject", this.subject);

    return screenRequest;
  }

  /**
   * Each tab is a tab element with its index, an optional selected flag, a title and a JavaScript
   * URL. With targetDN "D", request "6" and index 1, the URL is
   * Javascript:switchPolicyTabs(document.forms['body'],'','id_policy_main','D','2','','','','id_policy_main','1','2');
   */
  public String getTab(String tabTitle, int tabIndex, boolean isSelected, String targetDN)
  {
    StringBuffer buff = new StringBuffer();
    Tag tabTag = new Tag("tab");
    tabTag.addAttribute("index", stringValueOf(tabIndex));
    if (isSelected)
    {
      tabTag.addAttribute("selected", "true");
    }
    buff.append(tabTag.open());

    Tag titleTag = new Tag("title");
    buff.append(titleTag.open());
    buff.append(tabTitle);
    buff.append(titleTag.close());

    Tag urlTag = new Tag("url");
    buff.append(urlTag.open());

    String requestType = new String();
    // A non-empty DN gives request type "2", and no DN gives "1" with targetDN forced to "" so a
    // null never reaches the link.
    if (targetDN != null && !targetDN.equals(""))
    {
      requestType = stringValueOf(2);
    }
    else
    {
      targetDN = "";
      requestType = stringValueOf(1);
    }
    String redirect = "";
    // The redirect reuses the same "2" or "1" code as the request type, and it is left empty
    // unless the stored request type is "6".
    if (request != null && request.equals(stringValueOf(6)))
    {
      if (!targetDN.equals(""))
      {
        redirect = stringValueOf(2);
      }
      else
      {
        redirect = stringValueOf(1);
      }
    }
    String url = createLink("", "id_policy_main", targetDN, requestType, "", "", "", "id_policy_main", stringValueOf(tabIndex),
        redirect);
    buff.append(url);

    buff.append(urlTag.close());

    buff.append(tabTag.close());
    buff.append('\n');
    return buff.toString();
  }

  /**
   * The position of each value in the collector's list is the field index createField switches on:
   * 0 name, 1 label, 2 scope, 3 description, 4 enabled, 5 user class, 6 keywords, 7 script.
   */
  public String getPolicyScreenContent(IdentityPolicy ipo, int tabIndex)
  {
    StringBuffer buff = new StringBuffer();
    List fields = IdentityPolicyDataCollector.getFields(ipo);

    Iterator iter = fields.listIterator();
    ListIterator listIt = (ListIterator) iter;
    while (iter.hasNext())
    {
      int index = listIt.nextIndex();
      String value = (String) listIt.next();

      // Values are trimmed before rendering, so surrounding whitespace is dropped from every
      // field, hidden ones included.
      value = value.trim();
      buff.append(createField(index, value, tabIndex));
    }
    // The policy targets are added as hidden fields for every tab but 1; within createTabScreen
    // this method is reached only for tabs 0 and 2.
    if (tabIndex != 1)
    {
      buff.append(getPolicyTargetsAsHiddenFields(ipo));
    }
    return buff.toString();
  }

  /**
   * The definition tab gets the same field pass as the general tab, with tab index 2 choosing
   * hidden fields plus the script editor, and then the optional message.
   */
  public String getDefinitionScreenContent(IdentityPolicy ipo, int tabIndex)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(getPolicyScreenContent(ipo, tabIndex));
    if (message != null && !message.equals(""))
    {
      Tag formElement = new Tag("formElement");
      formElement.addAttribute("label", "$hidden");
      buff.append(formElement.open());
      buff.append(getInputField("message", message, "hidden"));
      buff.append(formElement.close());
    }
    return buff.toString();
  }

  /**
   * Wraps createField and adds nothing to its output.
   */
  public String getFormElement(int fieldIndex, String value, int tabIndex)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(createField(fieldIndex, value, tabIndex));
    return buff.toString();
  }

  /**
   * On tab 0, fields 0–6 are shown through getContent, so the attribute rights decide between
   * editable, read-only or nothing, and field 7 renders nothing. On tabs 1 and 2, fields 0–6
   * become hidden inputs whatever the rights, so their values still post with the form. Field 7 is
   * shown only on tab 2, and any index above 7 renders nothing on every tab.
   */
  public String createField(int fieldIndex, String value, int tabIndex)
  {
    StringBuffer buff = new StringBuffer();
    Tag formElement = new Tag("formElement");

    if (activeTab(tabIndex, 0))
    {
      switch (fieldIndex)
      {
        case 0:
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          formElement.addAttribute("required", "true");
          buff.append(formElement.open());
          buff.append(getContent("policy.data.erpolicyitemname", value, "text")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 1:
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          buff.append(formElement.open());
          buff.append(getContent("policy.data.erlabel", value, "text")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 2:
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          buff.append(formElement.open());
          buff.append(getContent("policy.data.erscope", value, "radio")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 3:
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          buff.append(formElement.open());
          buff.append(getContent("policy.data.description", value, "textarea")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 4:
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          buff.append(formElement.open());
          buff.append(getContent("policy.data.erenabled", value, "radio")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 5:
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          buff.append(formElement.open());
          buff.append(getContent("policy.data.eruserclass", value, "select")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 6:
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          buff.append(formElement.open());
          buff.append(getContent("policy.data.erkeywords", value, "text")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
      }
    }
    else if (activeTab(tabIndex, 1))
    {
      switch (fieldIndex)
      {
        case 0:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erpolicyitemname", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 1:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erlabel", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 2:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erscope", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 3:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.description", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 4:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erenabled", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 5:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.eruserclass", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 6:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erkeywords", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        default:
          break;
      }
    }
    else if (activeTab(tabIndex, 2))
    {
      switch (fieldIndex)
      {
        case 0:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erpolicyitemname", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 1:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erlabel", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 2:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erscope", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 3:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.description", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 4:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erenabled", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 5:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.eruserclass", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 6:
          formElement.addAttribute("label", "$hidden");
          buff.append(formElement.open());
          buff.append(getInputField("policy.data.erkeywords", value, "hidden")); //$NON-NLS-1$
          buff.append(formElement.close());
          break;
        case 7:
          // The script is the one field shown on the definition tab, and it is marked required
          // there, as the name is on the general tab.
          formElement.addAttribute("label", getFieldLabel(fieldIndex));
          formElement.addAttribute("required", "true");
          buff.append(formElement.open());
          buff.append(getContent("policy.data.erjavascript", value, "textarea")); //$NON-NLS-1$
          buff.append(formElement.close());
          // After the script element, an empty self-closing formElement is appended.
          formElement = new Tag("formElement");
          buff.append(formElement.open(true));
          break;
      }
    }
    return buff.toString();
  }

  /**
   * Read-only is tested first, so a field with right "r" gets text plus a hidden copy of its
   * value. A right containing "w", such as "rw", gets an input of the given type. A radio field
   * other than enabled or scope gets nothing.
   */
  private String getContent(String fieldName, String value, String fieldType)
  {
    StringBuffer buff = new StringBuffer();

    if (fieldIsReadOnly(fieldName))
    {
      buff.append(getReadOnlyContent(fieldName, value));
    }
    else if (fieldIsWriteable(fieldName))
    {
      if (fieldType.equals("text"))
      {
        buff.append(getInputField(fieldName, value, fieldType));
      }
      else if (fieldType.equals("radio"))
      {
        if (fieldName.equals("policy.data.erenabled"))
        {
          buff.append(getRadioButtons(fieldName, value));
        }
        else if (fieldName.equals("policy.data.erscope"))
        {
          buff.append(getScopeButtons(fieldName, value));
        }
      }
      else if (fieldType.equals("select"))
      {
        buff.append(getSelectList(fieldName, value));
      }
      else if (fieldType.equals("textarea"))
      {
        buff.append(getTextArea(fieldName, value));
      }
    }
    // Fields that are neither readable nor writeable produce no content
    return buff.toString();
  }

  /**
   * True only when the right is exactly "r". Lookup tries the full name and then the name
   * FieldName.unPrefix returns, and with no rights map every field counts as not read-only.
   */
  private boolean fieldIsReadOnly(String fieldName)
  {
    boolean result = false;
    if (attrRights != null)
    {
      String accessRight = (String) attrRights.get(fieldName);
      if (accessRight == null)
      {
        fieldName = FieldName.unPrefix(fieldName);
        accessRight = (String) attrRights.get(fieldName);
      }
      if (accessRight != null)
      {
        if (accessRight.equals("r"))
        {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Any right containing "w" counts, so "w" and "rw" both give true, while a missing entry or a
   * null map gives false.
   */
  private boolean fieldIsWriteable(String fieldName)
  {
    boolean result = false;
    if (attrRights != null)
    {
      String accessRight = (String) attrRights.get(fieldName);
      if (accessRight == null)
      {
        fieldName = FieldName.unPrefix(fieldName);
        accessRight = (String) attrRights.get(fieldName);
      }
      if (accessRight != null)
      {
        if (accessRight.indexOf("w") != -1)
        {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * True when the rights map holds an entry under either the full or the unprefixed name. It is
   * false when the map is null, has neither name, or the lookup throws, for example on a
   * non-String value.
   */
  private boolean fieldIsVisible(String fieldName)
  {
    boolean result = true;
    try
    {
      if (attrRights != null)
      {
        // look up the prefixed name first, then the unprefixed one
        String accessRight = (String) attrRights.get(fieldName);
        if (accessRight == null)
        {
          fieldName = FieldName.unPrefix(fieldName);
          accessRight = (String) attrRights.get(fieldName);
          if (accessRight == null)
          {
            result = false;
          }
        }
      }
      else
      {
        result = false;
      }
    }
    catch (Exception e)
    {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "fieldIsVisible", e);
      StandardExceptionParameters.logException(CLASS_NAME, "fieldIsVisible", e);
      result = false;
    }
    return result;
  }

  /**
   * storedValue keeps the raw value, so the hidden input posts "true" or a profile name while the
   * user sees localized text.
   */
  private String getReadOnlyContent(String fieldName, String fieldValue)
  {
    String storedValue = fieldValue;
    StringBuffer buff = new StringBuffer();
    if (fieldName.equals("policy.data.erjavascript"))
    {
      Tag preTag = new Tag("pre");
      // The script is escaped and wrapped in pre, which keeps its line breaks visible.
      buff.append(preTag.open() + TextUtility.escapeSpecialCharacters(fieldValue) + preTag.close());
    }
    else
    {
      Tag dataTag = new Tag("data");
      buff.append(dataTag.open());
      if (fieldName.equals("policy.data.erenabled"))
      {
        // Only the exact string "true" shows as enabled; empty and every other value show as
        // disabled.
        if (fieldValue.equals(""))
        {
          fieldValue = getMessage("idpDisabled");
        }
        else if (fieldValue.equals("true"))
        {
          fieldValue = getMessage("idpEnabled");
        }
        else
        {
          fieldValue = getMessage("idpDisabled");
        }
      }
      // The user class value is treated as a label key, and getLabel returns the value itself when
      // no bundle defines it.
      if (fieldName.equals("policy.data.eruserclass"))
      {
        fieldValue = getLabel(fieldValue);
      }
      buff.append(TextUtility.escapeSpecialCharacters(fieldValue));
      buff.append(dataTag.close());
    }
    // the script is not passed as a hidden field
    if (!fieldName.equals("policy.data.erjavascript"))
    {
      Input input = new Input("hidden", fieldName, storedValue);
      buff.append(input.toString());
    }
    return buff.toString();
  }

  private String getInvisibleContent(String fieldName, String fieldValue)
  {
    // Renders the field as a hidden input only
    StringBuffer buff = new StringBuffer();
    Input input = new Input("hidden", fieldName, fieldValue);
    buff.append(input.toString());
    return buff.toString();
  }

  /**
   * Both cells are appended without escaping, so callers must pass markup-safe text.
   */
  private String getListRow(String colA, String colB)
  {
    StringBuffer buff = new StringBuffer();
    Tag row = new Tag("row");
    buff.append(row.open());

    Tag data = new Tag("data");
    buff.append(data.open());
    buff.append(colA);
    buff.append(data.close());

    data = new Tag("data");
    buff.append(data.open());
    buff.append(colB);
    buff.append(data.close());

    buff.append(row.close());
    return buff.toString();
  }

  /**
   * Each option's value is the trimmed profile name. The selected option is the one equal to value
   * ignoring case, and its text is the label for "ObjectProfileCategory." plus the name, or that
   * key itself when no label exists.
   */
  public String getSelectList(String name, String value)
  {
    StringBuffer buff = new StringBuffer();
    Tag select = new Tag("select");
    select.addAttribute("name", name);
    select.addAttribute("class", "picklist");
    buff.append(select.open());
    if (personProfiles != null && personProfiles.size() > 0)
    {
      Iterator iterator = personProfiles.iterator();
      while (iterator.hasNext())
      {
        // profile names may contain leading/trailing whitespace
        String personProfile = (String) iterator.next();
        personProfile = personProfile.trim();
        Tag option = new Tag("option");
        option.addAttribute("value", personProfile);
        if (value.equalsIgnoreCase(personProfile))
        {
          option.addAttribute("selected", "true");
        }
        buff.append(option.open());
        buff.append(getLabel("ObjectProfileCategory." + personProfile));
        buff.append(option.close());
      }
    }
    buff.append(select.close());
    return buff.toString();
  }

  /**
   * The value is placed inside the data tag without escaping.
   */
  public String createDataField(String value)
  {
    StringBuffer buff = new StringBuffer();
    Tag data = new Tag("data");
    buff.append(data.open());
    buff.append(value);
    buff.append(data.close());
    return buff.toString();
  }

  public String createDataLinkField(String anchor, String link)
  {
    StringBuffer buff = new StringBuffer();
    Tag dataLink = new Tag("dataLink");
    dataLink.addAttribute("anchor", anchor);
    buff.append(dataLink.open());
    buff.append(link);
    buff.append(dataLink.close());
    return buff.toString();
  }

  /**
   * Only the description and script names produce a text area, so other names give an empty combo
   * item. The button sits inside the combo item, since comboItem closes after comboButton.
   */
  public String getComboBox(String name, String value)
  {
    StringBuffer buff = new StringBuffer();
    Tag comboBox = new Tag("comboBox");
    buff.append(comboBox.open());

    // add the combo box item (i.e. the text field)
    Tag comboItem = new Tag("comboItem");
    buff.append(comboItem.open());

    buff.append(getTextArea(name, value));

    // add the combo box button
    Tag comboButton = new Tag("comboButton");
    buff.append(comboButton.open());
    Button button = new Button(getTestRuleURL(), getMessage("idpTestRule"), "buttontestrule");
    buff.append(button.toString());
    buff.append(comboButton.close());

    buff.append(comboItem.close());

    buff.append(comboBox.close());

    return buff.toString();
  }

  /**
   * Request type "8" makes createLink choose testIDPolicyRule, and the link targets the definition
   * tab with no DN and no redirect.
   */
  public String getTestRuleURL()
  {
    String requestType = stringValueOf(8);
    String tabIndex = stringValueOf(2);
    String anchor = createLink("", "id_policy_main", "", requestType, "", "", "", "id_policy_main", tabIndex, "");
    return anchor;
  }

  /**
   * Scope "1" means single and "2" means subtree. An empty value checks subtree, and any other
   * value checks neither button.
   */
  public String getScopeButtons(String name, String value)
  {
    StringBuffer buff = new StringBuffer();

    // Create the 'Single' radio button
    Tag input = new Tag("input");
    input.addAttribute("name", name);
    input.addAttribute("type", "radio");
    if (!value.equals(""))
    {
      if (value.equals("1"))
      {
        input.addAttribute("checked", "true");
      }
    }
    input.addAttribute("value", "1");
    buff.append(input.open(true));

    Tag quote = new Tag("quote");
    buff.append(quote.open());
    buff.append(getMessage("idpSingle"));
    buff.append(quote.close());

    // Create the 'Subtree' radio button, checked by default
    input = new Tag("input");
    input.addAttribute("name", name);
    input.addAttribute("type", "radio");
    if (value.equals("") || value.equals("2"))
    {
      input.addAttribute("checked", "true");
    }
    input.addAttribute("value", "2");
    buff.append(input.open(true));

    quote = new Tag("quote");
    buff.append(quote.open());
    buff.append(getMessage("idpSubtree"));
    buff.append(quote.close());

    return buff.toString();
  }

  // Creates both "enabled" and "disabled" buttons
  public String getRadioButtons(String name, String value)
  {
    StringBuffer buff = new StringBuffer();

    // Create the 'Enabled' radio button
    Tag input = new Tag("input");
    input.addAttribute("name", name);
    input.addAttribute("type", "radio");
    // Unlike the scope buttons, an empty value or anything other than "true" and "false" leaves
    // both buttons unchecked.
    if (!value.equals(""))
    {
      if (value.equals("true"))
      {
        input.addAttribute("checked", "true");
      }
    }
    input.addAttribute("value", "true");
    buff.append(input.open(true));

    Tag quote = new Tag("quote");
    buff.append(quote.open());
    buff.append(getMessage("idpEnabled"));
    buff.append(quote.close());

    // Create the 'Disabled' radio button
    input = new Tag("input");
    input.addAttribute("name", name);
    input.addAttribute("type", "radio");
    if (!value.equals(""))
    {
      if (value.equals("false"))
      {
        input.addAttribute("checked", "true");
      }
    }
    input.addAttribute("value", "false");
    buff.append(input.open(true));

    quote = new Tag("quote");
    buff.append(quote.open());
    buff.append(getMessage("idpDisabled"));
    buff.append(quote.close());

    return buff.toString();
  }

  public String getFormElement(String label, String value)
  {
    // This is used to create read only fields
    StringBuffer buff = new StringBuffer();
    Tag formElement = new Tag("formElement");
    formElement.addAttribute("label", label);
    buff.append(formElement.open());
    // The value reaches the data tag unescaped through createDataField.
    buff.append(createDataField(value));
    buff.append(formElement.close());
    return buff.toString();
  }

  /**
   * Every input gets size 50 whatever its type. The value passes through escapeSpecialCharacters
   * before it is set as an attribute.
   */
  public String getInputField(String name, String value, String type)
  {
    StringBuffer buff = new StringBuffer();
    Tag input = new Tag("input");
    input.addAttribute("name", name);
    input.addAttribute("type", type);
    input.addAttribute("size", "50");
    value = TextUtility.escapeSpecialCharacters(value);
    input.addAttribute("value", value);
    buff.append(input.open(true));

    return buff.toString();
  }

  /**
   * This is the same hidden wrapper createField writes on tabs 1 and 2, with "$hidden" as the
   * label.
   */
  public String createHiddenField(String name, String value)
  {
    StringBuffer buff = new StringBuffer();
    Tag formElement = new Tag("formElement");
    formElement.addAttribute("label", "$hidden");
    buff.append(formElement.open());
    buff.append(getInputField(name, value, "hidden"));
    buff.append(formElement.close());
    return buff.toString();
  }

  /**
   * Only the description and script names produce output; any other name returns an empty string.
   */
  public String getTextArea(String name, String value)
  {
    StringBuffer buff = new StringBuffer();
    Tag textarea = new Tag("textarea");
    textarea.addAttribute("name", name);
    textarea.addAttribute("nowrap", "true");

    if (name.equals("policy.data.description"))
    {
      textarea.addAttribute("rows", "5");
      textarea.addAttribute("cols", "43");
      buff.append(textarea.open());
      // value may contain markup
      value = TextUtility.escapeSpecialCharacters(value);
      buff.append(value);
      buff.append(textarea.close());
    }
    else if (name.equals("policy.data.erjavascript"))
    {
      textarea.addAttribute("rows", "20");
      textarea.addAttribute("cols", "70");
      // The script is always laid out left to right, even when the page direction for the locale
      // is right to left.
      textarea.addAttribute("dir", "ltr");
      textarea.addAttribute("nowrap", "true");
      buff.append(textarea.open());
      // the rule set on this processor takes precedence over the field value
      if (rule != null)
      {
        value = TextUtility.escapeSpecialCharacters(rule);
      }
      else
      {
        value = TextUtility.escapeSpecialCharacters(value);
      }
      buff.append(value);
      buff.append(textarea.close());
      Tag quote = new Tag("quote");
      // The quote holds seven &#xa0; entities, giving fixed non-breaking spacing after the script
      // area.
      buff.append(quote.open() + getSpaces(7) + quote.close());
    }

    return buff.toString();
  }

  /**
   * Returns n copies of the non-breaking space entity, and an empty string for zero or a negative
   * count.
   */
  private String getSpaces(int spaces)
  {
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < spaces; i++)
    {
      buff.append("&#xa0;");
    }
    return buff.toString();
  }

  /**
   * Uses a target screen built without parameters, so none of this processor's state reaches it;
   * only the policy passed in matters.
   */
  public String getPolicyTargetsAsHiddenFields(IdentityPolicy ipo)
  {
    IdentityPolicyTargetScreen pts = new IdentityPolicyTargetScreen();
    StringBuffer buff = new StringBuffer(pts.getPolicyTargetsAsHiddenFields(ipo));

    return buff.toString();

  }

  public String getAllTargetTypeHiddenField(IdentityPolicy ipo)
  {
    StringBuffer buff = new StringBuffer();

    IdentityPolicyTargetScreen pts = new IdentityPolicyTargetScreen();
    buff.append(pts.getAllTargetTypeHiddenField(ipo));

    return buff.toString();
  }

  /**
   * Gives the same result as index == tabIndex. The two arguments are interchangeable, which is
   * why createField can call it with the tab number first.
   */
  public boolean activeTab(int index, int tabIndex)
  {
    if ((new Integer(index)).compareTo(new Integer(tabIndex)) == 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Request types and tab indices are compared as strings throughout, so they must match this
   * decimal form exactly, for example "2" and not "02".
   */
  public static String stringValueOf(int param)
  {
    return Integer.toString(param);
  }

  public String getTabAltText(String tabName)
  {
    return getLabel(tabName);
  }

  /**
   * These indices match createField's switch and the order of the values from
   * IdentityPolicyDataCollector; any other index gives an empty label.
   */
  public String getFieldLabel(int fieldIndex)
  {
    switch (fieldIndex)
    {
      case 0:
        return getLabel("policy.data.erpolicyitemname");
      case 1:
        return getLabel("policy.data.erlabel");
      case 2:
        return getLabel("policy.data.erscope");
      case 3:
        return getLabel("policy.data.description");
      case 4:
        return getLabel("policy.data.erenabled");
      case 5:
        return getLabel("policy.data.eruserclass");
      case 6:
        return getLabel("policy.data.erkeywords");
      case 7:
        return getLabel("policy.data.erjavascript");
      default:
        return ""; //$NON-NLS-1$
    }
  }

  /**
   * CustomLabels is searched before Labels, so a custom entry overrides a standard one, and a key
   * found in neither comes back unchanged. Each search walks every key linearly, and a missing
   * bundle makes getBundle throw MissingResourceException, which is not caught here.
   */
  public String getLabel(String labelkey)
  {
    ResourceBundle labels = ResourceBundle.getBundle("CustomLabels", locale);
    Enumeration bundleKeys = labels.getKeys();
    while (bundleKeys.hasMoreElements())
    {
      String key = (String) bundleKeys.nextElement();
      String value = labels.getString(key);
      if (labelkey.equals(key))
      {
        return value;
      }
    }
    labels = ResourceBundle.getBundle("Labels", locale);
    Enumeration labelBundleKeys = labels.getKeys();
    while (labelBundleKeys.hasMoreElements())
    {
      String key = (String) labelBundleKeys.nextElement();
      String value = labels.getString(key);
      if (labelkey.equals(key))
      {
        return value;
      }
    }
    return labelkey;
  }

  /**
   * An empty message or a missing key returns the key itself; the missing key is logged first. The
   * bundle is fetched outside the try, so a missing Messages bundle still propagates.
   */
  public String getMessage(String messageKey)
  {
    ResourceBundle messages = getMessageBundle(locale);
    try
    {
      String message = messages.getString(messageKey);
      if (message != null && !message.equals("")) //$NON-NLS-1$
      {
        return (message);
      }
      else
      {
        return (messageKey);
      }
    }
    catch (Exception e)
    {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getMessage", e);
      StandardExceptionParameters.logException(CLASS_NAME, "getMessage", e);
    }
    return (messageKey);
  }

  /**
   * Get the default resource bundle class based on the locale
   * passed.
   *
   * @param locale A valid locale
   * @return The resource bundle for the given locale.
   */
  public ResourceBundle getMessageBundle(Locale locale)
  {
    ResourceBundle messages = ResourceBundle.getBundle("Messages", locale);
    return messages;
  }

  /**
   * The script is chosen from the request type: "8" gives testIDPolicyRule, "6" or "9" gives
   * addServices, and every other type gives switchPolicyTabs. The call passes the body form
   * followed by the ten arguments, each as a single-quoted string in the order of the parameters.
   */
  public String createLink(String action, String target, String target_dn, String requestType, String target_type, String path,
      String pathFinal, String quitURL, String tab_index, String redirect)
  {
    // argument separator
    String comma = "','"; //$NON-NLS-1$
    String form = "document.forms['body']"; //$NON-NLS-1$
    String script = "Javascript:switchPolicyTabs("; //$NON-NLS-1$
    if (requestType.equals(stringValueOf(8)))
    {
      script = "Javascript:testIDPolicyRule(";
    }

    else if (requestType.equals(stringValueOf(6)) || requestType.equals(
        stringValueOf(9)))
    {
      script = "Javascript:addServices(";
    }

    StringBuffer sb = new StringBuffer(script);
    sb.append(form);
    sb.append(",'"); //$NON-NLS-1$
    sb.append(action);
    sb.append(comma);
    sb.append(target);
    sb.append(comma);
    sb.append(target_dn);
    sb.append(comma);
    sb.append(requestType);
    sb.append(comma);
    sb.append(target_type);
    sb.append(comma);
    sb.append(path);
    sb.append(comma);
    sb.append(pathFinal);
    sb.append(comma);
    sb.append(quitURL);
    sb.append(comma);
    sb.append(tab_index);
    sb.append(comma);
    sb.append(redirect);
    sb.append("'"); //$NON-NLS-1$
    sb.append(");"); //$NON-NLS-1$

    return (sb.toString());
  }

  public void setHostNames(Map hostNames)
  {
    this.hostNames = hostNames;
  }

  /**
   * Parsed lazily by createPolicyTabScreen, so an invalid value fails only at render time.
   */
  public void setTabIndex(String tabIndex)
  {
    this.tabIndex = tabIndex;
  }

  /**
   * Stored as the request field that getTab checks against "6".
   */
  public void setRequestType(String requestType)
  {
    this.request = requestType;
  }

  public void setServiceProfiles(Collection serviceProfiles)
  {
    this.serviceProfiles = serviceProfiles;
  }

  public void setPersonProfiles(Collection personProfiles)
  {
    this.personProfiles = personProfiles;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  /**
   * Sets the locale every bundle lookup here uses; call this before rendering.
   */
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  public void setSubject(Subject subject)
  {
    this.subject = subject;
  }

  public void setServiceScreen(String serviceScreen)
  {
    this.serviceScreen = serviceScreen;
  }

  public void setUserAuthInfo(UserAuthInfo userAuthInfo)
  {
    this.userAuthInfo = userAuthInfo;
  }

  public void setRule(String rule)
  {
    this.rule = rule;
  }

  /**
   * Keys are field names with or without their prefix, and values are right strings read by
   * fieldIsReadOnly and fieldIsWriteable. Without a map, the general tab shows no field content.
   */
  public void setAttributeRights(Map attrRights)
  {
    this.attrRights = attrRights;
  }

  /**
   * Filled on first use by the CLASS_NAME initializer.
   */
  static Class screenProcessorClass;

  /**
   * A class that cannot be found becomes a NoClassDefFoundError carrying the original message.
   * During static initialization this Error propagates without being wrapped.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
