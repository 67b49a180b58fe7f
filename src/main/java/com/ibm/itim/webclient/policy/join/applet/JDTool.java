/*
 * Holds the localized strings and helper routines shared by the join directive applet's panels.
 * create builds the single instance, storing locale, applet context and code base in static
 * fields, clearing the cached message bundles and then replacing each label key field with its
 * localized text. getInstance returns that instance or, if create was never called, a bare one
 * whose fields still hold the raw keys. The static factories build radio buttons and list widgets
 * captioned with these labels, and the getSelected methods map a selected button's action command
 * back to an integer code by comparing it with the same labels. Other helpers prefix or strip
 * custom script text, filter join directives by service type, derive the servlet URL from the code
 * base and redirect to logon on a timed-out session.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.ui.CustomJTextArea;
import com.ibm.itim.util.ui.PrecedenceSeqList;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.applet.ResultObj;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * Provides a central singleton object holding the localized labels and
 * helper methods used by the join directive applet.
 *
 */

public class JDTool {

	/**
	 * Replaced wholesale by each create call; getInstance fills it only while it is still null, so
	 * a later create takes over from an unlocalized instance.
	 */
	private static JDTool instance = null;

	/**
	 * Zero insets shared by every radio button built here, so none of the buttons carries an extra
	 * margin.
	 */
	private static final Insets RB_MARGIN = new Insets(0, 0, 0, 0);


	/*
	 * Label keys; replaced by the localized labels in loadLabels().
	 */
	String SERVICE_TYPE ="serviceType";
  String ALL_SERVICES ="allServices";

  String ATTRIBUTE_NAME = "attributeName";
  String LABEL = "label";
  String JOIN_DIRECTIVE = "joinDirective";
  String DESCRIPTION = "description";

  String SAVE = "save";
  String LABEL_MOVE_UP = "moveUp";
  String LABEL_MOVE_DOWN = "moveDown";
  String LABEL_ADD = "add";
  String LABEL_DELETE = "delete";

  String UNION = "union";
  String INTERSECTION = "intersection";
  String BITWISE_OR = "bitwiseOR";
  String BITWISE_AND = "bitwiseAND";
  String AND = "and";
  String OR = "or";
  String HIGHEST = "highest";
  String LOWEST = "lowest";
  String AVERAGE = "average";
  String PRECEDENCE_SEQUENCE = "precedenceSequence";
  String CUSTOM = "custom";
  String JAVA = "java";
  String JAVASCRIPT = "javascript";
  String PRIORITY = "priority";
  String APPEND = "append";
  /**
   * These four captions belong to the privilege policy buttons that getSelectedPrivilegeType reads
   * back.
   */
  String NUMERIC_ORDER_HIGHER  = "numericOrderHigher";
  String NUMERIC_ORDER_LOWER  = "numericOrderLower";
  String NEVER_GENERATE_ALERT  = "neverGenerateAlert";
  String ALWAYS_GENERATE_ALERT  = "alwaysGenerateAlert";
  String SESSION_TIMED_OUT = "sessionTimedOut";
  String LOGIN_AGAIN = "loginAgain";

	/** name of the web application */
	private static final String WEBAPP_PATH = "enrole";
	/** name of the logon page */
	private static final String LOGON = "logon";

  /** The codeBase of the applet */
	private static URL m_appletCodeBase = null;
	/** The URL to communicate with servlet. */
	private static URL m_servletCodeBase = null;
	/**
	 * This is applet context for JoinDirectiveApplet.
	 */
	private static AppletContext m_jdAppletContext = null;
	/**
	 * The locale and the three lazily built message bundles are static, so they are shared by
	 * every instance and outlive a later create; the constructor clears the bundles before loading
	 * labels.
	 */
	private static Locale     m_locale = null;
	private static I18NMessage     m_I18NErrorMessage = null;
	private static I18NMessage     m_I18NMessage = null;
	private static I18NMessage     m_I18NLables = null;

	private static String DELIMITER = "$";

	/**
	 * Constructor for JDTool.
	 */
	private JDTool(){

	}

	/**
	 * Constructor for JDTool.
	 * @param locale the locale used for the labels
	 * @param appletContext the applet context
	 * @param appletCodeBase the codeBase of the applet
	 */
	private JDTool(
			Locale locale,
			AppletContext appletContext,
			URL appletCodeBase){

		// The locale must be stored before the bundles are rebuilt, because each getI18N lookup
		// reads getLocale() when it first builds its bundle.
		m_locale = locale;
		m_jdAppletContext = appletContext;
		m_appletCodeBase = appletCodeBase;

		// Reset after locale has been set.
		resetI18NMessage();
		// Must follow the reset; otherwise labels would be read from bundles built for the
		// previous locale.
		loadLabels();
	}

	/**
	 * Get a singleton object of JDTool.
	 * If create has not been called, an instance without
	 * localized labels is created.
	 *
	 * @return the singleton JDTool object.
	 */
	public static JDTool getInstance() {
		// When create has not run, the new instance skips loadLabels, so for example UNION still
		// reads "union" and buttons show the raw keys.
		if(instance == null){
			instance = new JDTool();
		}
		return instance;
	}

	/**
	 * Create a singleton JDTool.
	 * @param locale the locale used for the labels
	 * @param appletContext the applet context
	 * @param appletCodeBase the codeBase of the applet
	 */
  public static void create(
            Locale locale,
				AppletContext appletContext,
				URL appletCodeBase) {
  	// Always builds a fresh instance, so labels and static context are reloaded even if one
  	// already exists; components created before this call keep their old captions.
  	instance = new JDTool(locale, appletContext, appletCodeBase);
  }

	/**
	 * Load the localized labels from the property files.
	 */

  private void loadLabels(){

	  // Each assignment reads the key the field currently holds and overwrites it with the
	  // localized text, so the fields are keys before this runs and captions after; it is called
	  // only from the constructor.
	  SERVICE_TYPE = getI18NLabel(SERVICE_TYPE);
	  ALL_SERVICES = getI18NLabel(ALL_SERVICES);
	  ATTRIBUTE_NAME = getI18NLabel(ATTRIBUTE_NAME);
	  LABEL = getI18NLabel(LABEL);
	  JOIN_DIRECTIVE = getI18NLabel(JOIN_DIRECTIVE);
	  DESCRIPTION = getI18NLabel(DESCRIPTION);
	  SAVE = getI18NLabel(SAVE);
	  LABEL_MOVE_UP = getI18NLabel(LABEL_MOVE_UP);
	  LABEL_MOVE_DOWN = getI18NLabel(LABEL_MOVE_DOWN);
	  LABEL_ADD = getI18NLabel(LABEL_ADD);
	  LABEL_DELETE = getI18NLabel(LABEL_DELETE);
	  UNION = getI18NLabel(UNION);
	  INTERSECTION = getI18NLabel(INTERSECTION);
	  BITWISE_OR = getI18NLabel(BITWISE_OR);
	  BITWISE_AND = getI18NLabel(BITWISE_AND);
	  AND = getI18NLabel(AND);
	  OR = getI18NLabel(OR);
	  HIGHEST = getI18NLabel(HIGHEST);
	  LOWEST = getI18NLabel(LOWEST);
	  AVERAGE = getI18NLabel(AVERAGE);
	  PRECEDENCE_SEQUENCE = getI18NLabel(PRECEDENCE_SEQUENCE);
	  CUSTOM = getI18NLabel(CUSTOM);
	  JAVA = getI18NLabel(JAVA);
	  JAVASCRIPT = getI18NLabel(JAVASCRIPT);
	  PRIORITY = getI18NLabel(PRIORITY);
	  APPEND = getI18NLabel(APPEND);
	  SESSION_TIMED_OUT = getI18NErrorMessage(SESSION_TIMED_OUT); // note the prop key is ErrorMessage
	  LOGIN_AGAIN = getI18NErrorMessage(LOGIN_AGAIN);         // note the prop key is ErrorMessage

	  NUMERIC_ORDER_HIGHER = getI18NLabel(NUMERIC_ORDER_HIGHER);
	  NUMERIC_ORDER_LOWER = getI18NLabel(NUMERIC_ORDER_LOWER);
	  NEVER_GENERATE_ALERT = getI18NLabel(NEVER_GENERATE_ALERT);
	  ALWAYS_GENERATE_ALERT = getI18NLabel(ALWAYS_GENERATE_ALERT);

  }

	/**
	 * Each factory below captions a button with the current instance's label, and
	 * getSelectedDirectiveType compares action commands against those same label fields.
	 */
	static JRadioButton createUnionRB() {
		return UIUtil.createJRadioButton(
				getInstance().UNION,
				RB_MARGIN);
	}

	static JRadioButton createBitWiseOrRB() {
		return UIUtil.createJRadioButton(
				getInstance().BITWISE_OR,
				RB_MARGIN);
	}

	static JRadioButton createBitWiseAndRB() {
		return UIUtil.createJRadioButton(
				getInstance().BITWISE_AND,
				RB_MARGIN);
	}

	static JRadioButton createAndRB() {
		return UIUtil.createJRadioButton(
			 getInstance().AND,
			 RB_MARGIN);
  }

  static JRadioButton createOrRB() {
		return UIUtil.createJRadioButton(
			 getInstance().OR,
			 RB_MARGIN);
  }

  static JRadioButton createHighestRB() {
  	return UIUtil.createJRadioButton(
  		getInstance().HIGHEST,
  		RB_MARGIN);
  }

  static JRadioButton createLowestRB() {
  	return UIUtil.createJRadioButton(
  		getInstance().LOWEST,
  		RB_MARGIN);
  }

  static JRadioButton createAverageRB() {
  	return UIUtil.createJRadioButton(
  		getInstance().AVERAGE,
  		RB_MARGIN);
  }

  static JRadioButton createPrecedenceSeqRB() {
  	return UIUtil.createJRadioButton(
      getInstance().PRECEDENCE_SEQUENCE,
      RB_MARGIN);
  }

  static JRadioButton createAppendRB() {
  	return UIUtil.createJRadioButton(
      getInstance().APPEND,
      RB_MARGIN);
  }

  static JRadioButton createJavaRB() {
  	return UIUtil.createJRadioButton(
      getInstance().JAVA,
      RB_MARGIN);
  }

  static JRadioButton createJavascriptRB() {
  	return UIUtil.createJRadioButton(
      getInstance().JAVASCRIPT,
      RB_MARGIN);
  }

  static JRadioButton createPriorityRB() {
  	return UIUtil.createJRadioButton(
      getInstance().PRIORITY,
      RB_MARGIN);
  }

  static JRadioButton createIntersectionRB() {
  	return UIUtil.createJRadioButton(
      getInstance().INTERSECTION,
      RB_MARGIN);
  }


  /**
   * Five rows by twenty columns, using JoinDirectiveApplet.COLOR_PAGE as its colour.
   */
  static CustomJTextArea createCustomTA() {
  	return new CustomJTextArea(5, 20, JoinDirectiveApplet.COLOR_PAGE);
  }

  /**
   * Passes the four localized button captions in the order move up, move down, add, delete.
   */
  static PrecedenceSeqList createPrecedenceSeqList(JoinDirectiveApplet applet) {
    return new PrecedenceSeqList(applet,
  		getInstance().LABEL_MOVE_UP,
  		getInstance().LABEL_MOVE_DOWN,
  		getInstance().LABEL_ADD,
  		getInstance().LABEL_DELETE
  	);
  }

  /**
   * Privilege policy buttons; their captions are matched again in getSelectedPrivilegeType.
   */
  static JRadioButton createCaNumericOrderHigherRB() {
		return UIUtil.createJRadioButton(
				getInstance().NUMERIC_ORDER_HIGHER,
				RB_MARGIN);
	}

  static JRadioButton createCaNumericOrderLowerRB() {
		return UIUtil.createJRadioButton(
      getInstance().NUMERIC_ORDER_LOWER,
			RB_MARGIN);
	}

  static JRadioButton createCaNeverGenerateAlertRB() {
		return UIUtil.createJRadioButton(
      getInstance().NEVER_GENERATE_ALERT,
			RB_MARGIN);
	}

  static JRadioButton createCaAlwaysGenerateAlertRB() {
		return UIUtil.createJRadioButton(
      getInstance().ALWAYS_GENERATE_ALERT,
			RB_MARGIN);
	}

  static boolean isJava(String customData) {

  	// Null or empty text counts as Java, so a directive with no custom data defaults to the Java
  	// option.
  	if (customData == null || customData.equals("")) return true;

    // Only the prefix at the very start counts; leading whitespace makes the text read as
    // JavaScript.
    if(customData.startsWith(JoinDirectiveInfo.PREFIX_JAVA)) return true;

    return false;
  }

  static String attachPrefix(String customData, boolean isJava) {
    // Blank input is rejected rather than turned into a bare prefix; getCustomData filters empty
    // text before calling here.
    if (customData == null || customData.equals("")) {
    	throw new IllegalArgumentException("customData is null or empty string");
    }

    StringBuffer sb = new StringBuffer();

    if(isJava) {
      sb.append(JoinDirectiveInfo.PREFIX_JAVA);
    } else {
      sb.append(JoinDirectiveInfo.PREFIX_JAVASCRIPT);
    }
    // Only the script body is trimmed, so the result starts directly with the chosen prefix.
    sb.append(customData.trim());

    return sb.toString();
  }

  static String removePrefix(String customData) {

    // Null and blank strings come back unchanged.
    if(customData == null || customData.trim().equals("")) return customData;

    int index;
    // Any text without the Java prefix is taken to carry the JavaScript prefix, and that prefix's
    // length is cut off.
    if (isJava(customData)) {
    	index = JoinDirectiveInfo.PREFIX_JAVA.length();
    } else {
      index = JoinDirectiveInfo.PREFIX_JAVASCRIPT.length();
    }

    // Trimming happens after the prefix test, so the cut is counted from the first non-blank
    // character.
    customData = customData.trim();

    // Text shorter than the assumed prefix makes substring throw StringIndexOutOfBoundsException.
    String retVal = customData.substring(index);

    return retVal;
  }


   /**
    * <p>Gets the join directives that belong to the target service type.</p>
    *
    * @param serviceType the service type, must not be <code>null</code>
    *
    * @return the map of attribute names to JoinDirectiveInfo's of the service type,
    *         or <code>null</code> if the input map is null or empty
    */
  static Map getJoinDirectives(Map joinDirectives, String serviceType) {

      // Null or empty input yields null, while a non-empty input with no matching entry yields an
      // empty map.
      if (joinDirectives == null || joinDirectives.size() == 0) return null;

  		Map joinDirectivesMap = new HashMap();

      Set attributeSet = joinDirectives.keySet();

      Iterator i = attributeSet.iterator();
      while(i.hasNext()) {
          String attributeName = (String)i.next();
          JoinDirectiveInfo jdInfo = (JoinDirectiveInfo)joinDirectives.get(attributeName);
          String jdServiceType = jdInfo.getServiceProfileName();
          // Matches on the service profile name; a null serviceType argument matches nothing,
          // since String.equals(null) is false.
          if (!jdServiceType.equals(serviceType)) continue;

          // Keys are kept, so the result is a subset of the input still keyed by attribute name.
          joinDirectivesMap.put(attributeName, jdInfo);
      }

      return joinDirectivesMap;
  }

  static void setPrecedenceSeqList(
      PrecedenceSeqList precedenceSeqList,
      JoinDirectiveInfo jdInfo) {

  	if (precedenceSeqList == null) {
  		throw new IllegalArgumentException("precedenceSeqList is null");
  	}

  	if (jdInfo == null) {
  		throw new IllegalArgumentException("jdInfo is null");
  	}

    List list = (List)jdInfo.getPrecedenceSequence();
    // An empty sequence is turned into null so the list widget receives null for both the missing
    // and the empty case.
    if (list!= null && list.size() == 0) {
      list = null;
    }

    precedenceSeqList.setList(list);
  }


  static int getSelectedDirectiveType(ButtonGroup buttonGroup) {

    ButtonModel selectedButtonModel = buttonGroup.getSelection();
    // No selection returns -1, distinct from the 0 used for priority and for unmatched commands.
    if (selectedButtonModel == null) {
    	return -1;
    }

    String actionCommand = selectedButtonModel.getActionCommand();

    int directiveType = -1;
    // Matching is by localized caption: a selected button whose command equals getInstance().UNION
    // yields 3, one equal to INTERSECTION yields 4.
    if(actionCommand.equals(getInstance().UNION)) {

      directiveType = 3;

    } else if(actionCommand.equals(getInstance().INTERSECTION)) {

      directiveType = 4;

    } else if(actionCommand.equals(getInstance().BITWISE_OR)) {

      directiveType = 9;

    } else if(actionCommand.equals(getInstance().BITWISE_AND)) {

      directiveType = 10;

    } else if(actionCommand.equals(getInstance().AND)) {

      directiveType = 2;

    } else if(actionCommand.equals(getInstance().OR)) {

      directiveType = 1;

    } else if(actionCommand.equals(getInstance().HIGHEST)) {

      directiveType = 5;

    } else if(actionCommand.equals(getInstance().LOWEST)) {

      directiveType = 6;

    } else if(actionCommand.equals(getInstance().AVERAGE)) {

      directiveType = 7;

    } else if(actionCommand.equals(getInstance().PRECEDENCE_SEQUENCE)) {

      directiveType = 8;

    } else if(actionCommand.equals(getInstance().JAVA)) {

      // Java and JavaScript both give 12; the language is carried by the prefix getCustomData
      // attaches to the script text.
      directiveType = 12;

    } else if(actionCommand.equals(getInstance().JAVASCRIPT)) {

      directiveType = 12;

    } else if(actionCommand.equals(getInstance().PRIORITY)) {

      directiveType = 0;

    } else if(actionCommand.equals(getInstance().APPEND)) {

      directiveType = 11;

    } else {

      // Any unmatched command falls back to 0, the same code as PRIORITY.
      directiveType = 0;

    }

    return directiveType;

  }
  
  /**
   * Get the selected type of the Corresponding Privilege Policy
   * 
   * @param buttonGroup the group of privilege radio buttons
   * @return the selected privilege type, or -1 if nothing is selected
   */
  static int getSelectedPrivilegeType(ButtonGroup buttonGroup) {

    ButtonModel selectedButtonModel = buttonGroup.getSelection();
    // -1 again marks that no button is selected.
    if (selectedButtonModel == null) {
    	return -1;
    }

    String actionCommand = selectedButtonModel.getActionCommand();

    int privilegeType = -1;
    // A command equal to the NUMERIC_ORDER_HIGHER caption yields 2; PRECEDENCE_SEQUENCE is shared
    // with the directive buttons and yields 4 here.
    if(actionCommand.equals(getInstance().NUMERIC_ORDER_HIGHER)) {

      privilegeType = 2;

    } else if(actionCommand.equals(getInstance().NUMERIC_ORDER_LOWER)) {

      privilegeType = 3;

    } else if(actionCommand.equals(getInstance().NEVER_GENERATE_ALERT)) {

      privilegeType = 0;

    } else if(actionCommand.equals(getInstance().ALWAYS_GENERATE_ALERT)) {

      privilegeType = 1;
      
    } else if(actionCommand.equals(getInstance().PRECEDENCE_SEQUENCE)) {

        privilegeType = 4;
        
    } else {

      // Unmatched commands fall back to 1, the same code as ALWAYS_GENERATE_ALERT.
      privilegeType = 1;

    }

    return privilegeType;

  }
  
  static String getCustomData(JTextArea customTA, boolean isJava) {

    // Whitespace-only text becomes null, meaning no custom data; otherwise the trimmed text gets
    // the Java or JavaScript prefix.
    String customData = customTA.getText();

    customData = customData.trim();

    return customData.equals("")? null : attachPrefix(customData, isJava);

  }

	static void setAppletCodeBase(URL appletCodeBase) {

		// The cached servlet URL is left in place, so once getServletCodeBase has built it, it
		// keeps the value derived from the earlier code base.
		m_appletCodeBase = appletCodeBase;

	}

	static URL getAppletCodeBase() {

		return m_appletCodeBase;
	}

	static URL getServletCodeBase() {

		// The servlet URL is derived from the applet code base, so create or setAppletCodeBase
		// must run first.
		if (m_appletCodeBase == null) {
			throw new RuntimeException("m_appletCodeBase is not set yet.");
		}

		if (m_servletCodeBase == null) {

			// getPort returns -1 when the code base names no explicit port, and the port part is
			// then left out.
			int port = m_appletCodeBase.getPort();

			String servletCodeBaseString  = new StringBuffer()
			.append(m_appletCodeBase.getProtocol())
			.append("://")
			.append(m_appletCodeBase.getHost())
			.append(port == -1? "" : new StringBuffer().append(":").append(port).toString())
			.append("/")
			.append(WEBAPP_PATH)
			.append("/")
			.toString();

			try {
			  m_servletCodeBase = new URL(servletCodeBaseString);
			} catch (MalformedURLException e) {
				// A malformed string leaves the cache null, so the build is retried on the next
				// call and the caller may receive null.
				m_servletCodeBase = null;
			}
		}

		return m_servletCodeBase;
	}

	static void setJDAppletContext(AppletContext appletContext) {

		m_jdAppletContext = appletContext;

	}

	/*package private*/
	static AppletContext getJDAppletContext() {

		return m_jdAppletContext;

	}

	static void showDocument(String requestURL) {

		URL url;
		try {
			url = new URL(getServletCodeBase(), requestURL);
			getJDAppletContext().showDocument(url);

		} catch (MalformedURLException e) {
			// A malformed URL only prints the stack trace; no page is shown and the caller is not
			// told.
			e.printStackTrace();
		}
	}


	 static boolean isSessionTimedOut(Component parentComponent, ResultObj resultObj) {

	 	boolean sessionTimedOut = false;

	 	// The timeout is recognized by the literal key "sessionTimedOut" in the error message, not
	 	// by the localized SESSION_TIMED_OUT field.
	 	sessionTimedOut = resultObj.isError() && resultObj.getMessage().equals("sessionTimedOut");


	 	if (sessionTimedOut) {

        // Two error lines are joined with a newline and indent into one dialog text, shown before
        // the browser is sent away.
        UIUtil.showErrorMsgDialog(
            parentComponent,
            new StringBuffer()
              .append(getI18NErrorMessage(getInstance().SESSION_TIMED_OUT))
              .append("\n    ")
              .append(getI18NErrorMessage(getInstance().LOGIN_AGAIN))
              .toString(),
            getLocale()
        );

	 		// Sends the browser to the logon page under the servlet URL.
	 		showDocument(LOGON);
	 	}

	 	return sessionTimedOut;
	 }

  /**
   * Get the I18N error message from property files.
   */
  static String getI18NErrorMessage(String key) {
  	// Each bundle is built on first use with the locale current at that moment; later setLocale
  	// calls have no effect on it until resetI18NMessage clears it.
  	if (m_I18NErrorMessage == null) {
      m_I18NErrorMessage =
        new I18NMessage(getLocale(), "AppletErrorMessages");
    }

    return  m_I18NErrorMessage.getMessage(key);
  }

  /**
   * Get the I18N message from property files.
   */
  static String getI18NMessage(String key) {
      if (m_I18NMessage == null) {
        m_I18NMessage =
          new I18NMessage(getLocale(), "AppletMessages");
      }

      return  m_I18NMessage.getMessage(key);
  }

  /**
   * Get the I18N label from the property files.
   */
  static String getI18NLabel(String key) {
      // Bundle for caption text; loadLabels uses it for every label field except the two session
      // timeout messages.
      if (m_I18NLables == null) {
        m_I18NLables =
          new I18NMessage(getLocale(), "AppletLabels");
      }

      return  m_I18NLables.getMessage(key);
  }

  /**
   * Reset m_I18NErrorMessage, m_I18NMessage and
   * m_I18NLables to null, so that they are created again
   * with the current locale when they are next used.
   *
   */
  static void resetI18NMessage() {
  	m_I18NErrorMessage = null;
    m_I18NMessage = null;
    m_I18NLables = null;
  }

  static void setLocale(Locale locale) {

		// Bundles and labels are not reset here; resetI18NMessage must also run for lookups to
		// follow the new locale, and existing captions keep their text.
		m_locale = locale;
	}

	public static Locale getLocale() {

		return m_locale;
	}


  static void verbose(Object msg) {
  	// Writes straight to standard output.
  	System.out.println(msg);
  }

}
