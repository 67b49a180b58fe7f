/*
 * Builds and processes the challenge-response settings page for the signed-in user's tenant
 * directory system. Each request first checks for a session and system-admin rights, then, if the
 * applyChanges operation was posted, validates and possibly saves the form, and finally builds the
 * page XML and renders it through toHtml. The two private workers share state only through session
 * attributes and the msgId request attribute. applyChanges always leaves a message id behind,
 * which makes the form builder redisplay the session copy instead of reloading from the server.
 * The form builder must have run earlier in the same session, because applyChanges reads the
 * cached DirectorySystem and the locale-to-challenges map from there.
 */
package com.ibm.itim.webclient.challengeresponse;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.formModel.constraints.EMail;
import com.ibm.itim.dataservices.model.domain.Challenge;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.SessionBinder;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A servlet whose page state lives in the HttpSession between requests. The form builder writes
 * the loaded settings into the session, and applyChanges reads the submitted values back against
 * them.
 */
public class ChallengeResponseConfigServlet extends BaseServlet {
    /**
     * Reassigned to the shared SystemLog instance at the start of every form build and every
     * apply. Because it is an instance field, all requests to this servlet write to the same
     * field.
     */
    private com.ibm.itim.logging.SystemLog m_systemLog;
    private static final String SUBMIT_BUTTON = "submitButton";
    private static final String RESET_BUTTON = "no_reset";
    private static final String BUTTON_IMG_APPLY_CHANGES = "buttonapplychanges";
    private static final String BUTTON_IMG_RESET = "buttonreset";
    private static final String OP_NAME = "operation";
    private static final String OP_APPLY_CHANGES = "applyChanges";
    private static final String CONFIGURATION = "configuration";
    private static final String BUTTON_APPLY_CHANGE_ALT = "button_apply_changes_alt";
    private static final String BUTTON_RESET_ALT = "button_reset_alt";
    private static final String MAIN_JSP_SESSION_TIMEOUT = "main.jsp.sessionTimeout";
    private static final String TARGET = "target";
    /**
     * Client script for the Apply Changes button. Its second argument matches OP_APPLY_CHANGES,
     * which is the value service tests for before calling applyChanges.
     */
    private static final String JS_APPLY_CHANGES = "javascript:applyChangesForConfigChallenges(document.forms['body'],'applyChanges')";
    private static final String JS_RESET = "javascript:document.forms['body'].reset()";
    private static final String JS_DYNAMIC_DEFINITION_MODE = "javascript:dynamicDefinitionMode(document.forms['body'])";
    /**
     * Name of a hidden input the form always emits. The form builder treats its presence in the
     * request as a redisplay of edited values rather than a first load.
     */
    private static final String DYNAMIC_DEFINITION_MODE = "ddmHidden";
    /**
     * This and the following names up to NOT_SAME_NUMBER_OF_CHALLENGES_FOR_EACH_LOCALE_HID name
     * hidden inputs. Each input carries one localized validation message for the page's client
     * script.
     */
    private static final String RANDOM_GREATER_THAN_USER_HID = "rgtuHidden";
    private static final String USER_NUMBER_GREATER_THAN_CHALLENGES_1_HID = "ungtc1Hidden";
    private static final String CHALLENGE_LIST_MAX_HID = "clmHidden";
    private static final String ENTER_CHALLENGE_TEXT_HID = "ectHidden";
    private static final String SELECT_FROM_LIST_MODIFY_HID = "sflmHidden";
    private static final String SELECT_ONE_FROM_LIST_MODIFY_HID = "soflmHidden";
    private static final String SELECT_FROM_LIST_DELETE_HID = "sfldHidden";
    private static final String POSITIVE_INTEGERS_ONLY_USER_HID = "piouHidden";
    private static final String NUMBER_OF_CHALLENGES_EMPTY_HID = "noceHidden";
    private static final String POSITIVE_INTEGERS_ONLY_RANDOM_HID = "piorHidden";
    private static final String RANDOM_CHALLENGES_EMPTY_HID = "rceHidden";
    private static final String ATLEAST_ONE_CHALLENGE_HID = "aocHidden";
    private static final String PREDEFINED_NUMBER_LIMIT_HID = "pllHidden";
    private static final String USER_CHALLENGES_NUMBER_LIMIT_HID = "ucnlHidden";
    private static final String RANDOM_USER_CHALLENGES_NUMBER_LIMIT_HID = "rucnlHidden";
    private static final String RANDOM_NUMBER_LIMIT_HID = "rnlHidden";
    private static final String CHALLENGE_LENGTH_LIMIT_HID = "cllHidden";
    private static final String DUPLICATE_CHALLENGE_NOT_ALLOWED_HID = "dcnaHidden";
    private static final String PLEASE_ENABLE_CHALLENGE_RESPONSE_HID = "pecrHidden";
    private static final String NOT_SAME_NUMBER_OF_CHALLENGES_FOR_EACH_LOCALE_HID = "nsnocfelHidden";
    /**
     * Request attribute through which applyChanges hands its result or error message id to the
     * form builder within the same request.
     */
    private static final String MESSAGE_ID = "msgId";
    /**
     * Session key of the DirectorySystem cached at first load. applyChanges reads it back with the
     * literal "directorySystem", so the two must stay equal.
     */
    private static final String DIRECTORY_SYSTEM = "directorySystem";
    private static final String ENABLE_CHALLENGE_RESPONSE = "eChallengeResponse";
    private static final String ENABLE_RESPONSE_HASHING = "eResponseHashing";
    private static final String CHALLENGE_MODE = "challengeMode";
    private static final String CHALLENGE_DEFINITION_MODE = "challengeDefinitionMode";
    private static final String NUM_USER_MUST_DEFINE = "nUserMustDefine";
    private static final String RANDOM_GENERATION_NUM = "rGenerationNumber";
    /**
     * The next six names serve both as request parameter names and as session attribute keys.
     */
    private static final String TEXT_MESSAGE = "textMessage";
    private static final String EMAIL_ADDRESS = "emailAddress";
    /**
     * Also used as a prefix: each locale's hidden input is named "questionlist" followed by the
     * locale string, for example "questionlisten_US".
     */
    private static final String CHALLENGE_LIST = "questionlist";
    private static final String NUM_USER_MUST_ANSWER = "nUserMustAnswer";
    private static final String RANDOM_NUM = "nRandom";
    private static final String CHALLENGELIST_POPUP_CLOSE = "javascript:closeQuestionList()";
    private static final String CHALLENGELIST_POPUP_OPEN = "javascript:createQuestionList('challengeMode')";
    private static final String ON_UNLOAD = "onunload";
    /**
     * Message keys from here on are looked up in the "tmsMessages" bundle. Each is either stored
     * as msgId by applyChanges or put into a hidden input for the client script.
     */
    private static final String ADMIN_DEFINED_MODE_ONLY = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.ADMIN_DEFINED_MODE_ONLY";
    private static final String DEFINE_ATLEAST_ONE_CHALLENGE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.DEFINE_ATLEAST_ONE_CHALLENGE";
    private static final String MAX_FIVE_CHALLENGES = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.MAX_FIVE_CHALLENGES";
    private static final String NOT_SAME_NUMBER_OF_CHALLENGES = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.NOT_SAME_NUMBER_OF_CHALLENGES";
    private static final String NOT_SAME_NUMBER_OF_CHALLENGES_FOR_EACH_LOCALE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.NOT_SAME_NUMBER_OF_CHALLENGES_FOR_EACH_LOCALE";
    private static final String USER_SELECTION_MAX_FIVE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.USER_SELECTION_MAX_FIVE";
    private static final String USER_DEFINED_MAX_FIVE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.USER_DEFINED_MAX_FIVE";
    private static final String USER_SELECTION_MAX_TEN = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.USER_SELECTION_MAX_TEN";
    private static final String RANDOM_GENERATION_MAX_FIVE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.RANDOM_GENERATION_MAX_FIVE";
    private static final String RANDOM_SELECTION_MAX_FIVE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.RANDOM_SELECTION_MAX_FIVE";
    private static final String USER_NOT_AUTHORIZED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
    private static final String EMAIL_ADDRESS_NOT_WELL_FORMED = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.EMAIL_ADDRESS_NOT_WELL_FORMED";
    private static final String APPLIED_CHANGES_SUCCESSFULLY = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.APPLIED_CHANGES_SUCCESSFULLY";
    private static final String RANDOM_GREATER_THAN_USER = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.RANDOM_GREATER_THAN_USER";
    private static final String USER_NUMBER_GREATER_THAN_CHALLENGES_1 = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.USER_NUMBER_GREATER_THAN_CHALLENGES";
    private static final String CHALLENGE_LIST_MAX = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.CHALLENGE_LIST_MAX";
    private static final String ENTER_CHALLENGE_TEXT = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.ENTER_CHALLENGE_TEXT";
    private static final String SELECT_FROM_LIST_MODIFY = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.SELECT_FROM_LIST_MODIFY";
    private static final String SELECT_ONE_FROM_LIST_MODIFY = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.SELECT_ONE_FROM_LIST_MODIFY";
    private static final String SELECT_FROM_LIST_DELETE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.SELECT_FROM_LIST_DELETE";
    private static final String POSITIVE_INTEGERS_ONLY_USER = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.POSITIVE_INTEGERS_ONLY_USER";
    private static final String NUMBER_OF_CHALLENGES_EMPTY = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.NUMBER_OF_CHALLENGES_EMPTY";
    private static final String POSITIVE_INTEGERS_ONLY_RANDOM = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.POSITIVE_INTEGERS_ONLY_RANDOM";
    private static final String RANDOM_CHALLENGES_EMPTY = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.RANDOM_CHALLENGES_EMPTY";
    private static final String ATLEAST_ONE_CHALLENGE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.ATLEAST_ONE_CHALLENGE";
    private static final String PREDEFINED_NUMBER_LIMIT = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.PREDEFINED_NUMBER_LIMIT";
    private static final String USER_CHALLENGES_NUMBER_LIMIT = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.USER_CHALLENGES_NUMBER_LIMIT";
    private static final String RANDOM_USER_CHALLENGES_NUMBER_LIMIT = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.RANDOM_USER_CHALLENGES_NUMBER_LIMIT";
    private static final String RANDOM_NUMBER_LIMIT = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.RANDOM_NUMBER_LIMIT";
    private static final String CHALLENGE_LENGTH_LIMIT = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.CHALLENGE_LENGTH_LIMIT";
    private static final String DUPLICATE_CHALLENGE_NOT_ALLOWED = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.DUPLICATE_CHALLENGE_NOT_ALLOWED";
    private static final String PLEASE_ENABLE_CHALLENGE_RESPONSE = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseConfigServlet.PLEASE_ENABLE_CHALLENGE_RESPONSE";
    private static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";
    /**
     * Keys looked up in the "Labels" or "Messages" bundles for the page's visible text.
     */
    private static final String PRE_DEFINED = "crPreDefined";
    private static final String USER_SELECTED = "crUserSelected";
    private static final String RANDOM_SELECTED = "crRandomSelected";
    private static final String DEFINE_CHALLENGES = "crDefineChallenges";
    private static final String CHALLENGES_USER_MUST_DEFINE = "crChallengesUserMustDefine";
    private static final String RANDOM_CHALLENGES_GENERATION_NUMBER = "crRandomChallengesGenerationNumber";
    private static final String USER_DEFINED = "crUserDefined";
    private static final String ADMIN_DEFINED = "crAdminDefined";
    private static final String CHALLENGE_RESPONSE_PATH = "crChallengeResponsePath";
    private static final String CONFIGURE_CHALLENGE_CUE = "crConfigureChallengeCue";
    /**
     * Language code of the pseudo-locale that groups challenges with no locale. new
     * Locale(NO_LOCALE, "").toString() gives back this same string, which the form builder's
     * equality checks depend on.
     */
    private static final String NO_LOCALE = "no_locale";
    private static final String CLASS_NAME;
    private static final com.ibm.log.PDLogger traceLogger;
    private static final com.ibm.itim.logging.SystemLog messageLogger;
    
    static {
        // The class name identifies the source in every trace and message-log call below.
        CLASS_NAME = ChallengeResponseConfigServlet.class.getName();
        traceLogger = com.ibm.itim.logging.JLogUtil.getTraceLogger(CLASS_NAME);
        messageLogger = com.ibm.itim.logging.SystemLog.getInstance();
    }
    
    public ChallengeResponseConfigServlet() {
        super();
    }
    
    /**
     * Handles every HTTP method. An expired session or a non-admin caller is forwarded to logon
     * with a localized message and gets no page. Otherwise an optional apply runs, and the form is
     * built afterwards so that it sees the msgId attribute that applyChanges set.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
                        throws javax.servlet.ServletException, java.io.IOException
    {
        // Set before any forward or output, so the logon page and the rendered form both use
        // UTF-8.
        setUTF8ContentType(res);
        // false means a missing session is reported as null instead of a new, empty session being
        // created. The page needs the existing session's "subject" and cached form state.
        HttpSession session = req.getSession(false);
        java.util.Locale locale = getLocale(req);
        // Timeout and access-denied texts come from the "tmsMessages" bundle in the request's
        // locale.
        I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
        if (session == null)
        {
            String message = i18NMessage.getMessage(MAIN_JSP_SESSION_TIMEOUT);
            forwardToLogon(req, res, message);
            return;
        }
        if (!isSystemAdmin(req))
        {
            String message = i18NMessage.getMessage(ACCESS_DENIED);
            forwardToLogon(req, res, message);
            return;
        }
        String operation = req.getParameter(OP_NAME);
        // The operation name is trimmed and compared without regard to case, so " ApplyChanges "
        // also triggers a save. Any other value, or none, only redisplays the form.
        if ((operation != null) && (operation.trim().equalsIgnoreCase(OP_APPLY_CHANGES)))
        {
            applyChanges(req);
        }
        String xml = getChallengeResponseConfigForm(req);
        Map param = new HashMap();
        // The target name is passed to toHtml together with the XML.
        param.put(TARGET, "challenge_response_config");
        toHtml(xml, param, req, res);
    }
    
    /**
     * Returns the page XML. The source of the values depends on the request. With no msgId and no
     * ddmHidden parameter, settings and challenges are loaded from the server and cached in the
     * session. With ddmHidden but no msgId, the definition-mode radio, checkbox and text fields
     * come from the request, and the rest comes from the session. When applyChanges left a msgId,
     * everything is taken from the session.
     */
    private String getChallengeResponseConfigForm(HttpServletRequest req)
                    throws javax.servlet.ServletException, java.io.IOException
    {
        HttpSession session = req.getSession(false);
        java.util.Locale locale = getLocale(req);
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String tenantDN = userAuthInfo.getTenantDN();
        // msgId is set only by applyChanges. getSafeString turns its absence into "", so the
        // checks below never see null.
        String msgId = getSafeString((String) req.getAttribute(MESSAGE_ID));
        m_systemLog = com.ibm.itim.logging.SystemLog.getInstance();
        boolean enableChallengeResponse = false;
        
        String textMessage = "";
        String emailAddress = "";
        String challengeMode = "";
        // "0" selects the admin-defined layout. It is the default whenever a stored or posted mode
        // is missing.
        String challengeDefinitionMode = "0";
        // Maps each Locale to a collection of question strings. On the first load a locale with no
        // questions keeps a null value.
        Map localeChallenges = new HashMap();
        int nMustAnswer = 0;
        int nRandom = 0;
        if (msgId.trim().length() <= 0)
        {
            // Declared outside the try so the finally block can remove the bean on every path.
            TenantPropertiesManager tenantPropsManager = null;
            try
            {
                if (req.getParameter(DYNAMIC_DEFINITION_MODE) == null)
                {
                    
                    // Looks up the bean's home by its JNDI name and creates a session bean
                    // instance. That instance is released by remove() in the finally block below.
                    TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);
                    tenantPropsManager = tenantPropsManagerHome.create();
                    // The JAAS Subject stored in the session at logon becomes the signed
                    // AuthenticationObject that every bean call requires.
                    javax.security.auth.Subject subject = (javax.security.auth.Subject) session.getAttribute("subject");
                    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
                    DirectorySystem dirSystem = tenantPropsManager.getDirectorySystem(signedToken, tenantDN);
                    // Seeds the map with one key per installed language so that each locale gets a
                    // list input, even one with no questions yet.
                    java.util.Collection installedLocales = LocaleUtil.getInstalledLanguages(req);
                    java.util.Iterator ite = installedLocales.iterator();
                    while (ite.hasNext())
                    {
                        String localeStr = (String) ite.next();
                        // Splits strings such as "pt_BR" into language "pt" and country "BR". A
                        // plain "fr" gives Locale("fr", ""). Any third token is ignored.
                        java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(localeStr, "_");
                        if (tokenizer.hasMoreTokens())
                        {
                            String language = tokenizer.nextToken();
                            String country = "";
                            if (tokenizer.hasMoreTokens())
                            {
                                country = tokenizer.nextToken();
                            }
                            localeChallenges.put(new java.util.Locale(language, country), null);
                        }
                        else
                        {
                            // Reached only when the string yields no tokens, for example one made
                            // only of underscores. The whole string is then used as the language.
                            localeChallenges.put(new java.util.Locale(localeStr, ""), null);
                        }
                    }
                    // The no-locale bucket is always present, so questions without a locale have
                    // somewhere to go.
                    localeChallenges.put(new java.util.Locale(NO_LOCALE, ""), null);
                    // Groups every stored challenge under its locale. A challenge whose locale is
                    // not an installed language gets a key of its own, because Locale equality
                    // must match exactly.
                    java.util.Collection totalChallenges = tenantPropsManager.getChallenges(signedToken, tenantDN);
                    ite = totalChallenges.iterator();
                    while (ite.hasNext())
                    {
                        Challenge challengeObject = (Challenge) ite.next();
                        java.util.Locale cLocale = challengeObject.getLocale();
                        if (cLocale == null)
                        {
                            cLocale = new java.util.Locale(NO_LOCALE, "");
                        }
                        String cQuestion = challengeObject.getQuestion();
                        java.util.Collection challenges = (java.util.Collection) localeChallenges.get(cLocale);
                        // The first question for a seeded locale replaces its null placeholder
                        // with a new Vector. Later questions are appended to that Vector.
                        if (challenges == null)
                        {
                            challenges = new java.util.Vector();
                        }
                        challenges.add(cQuestion);
                        localeChallenges.put(cLocale, challenges);
                    }
                    // Reads every field of the form from the directory system just loaded. The
                    // counts may come back as -1, which getSafeInt later shows as 0.
                    enableChallengeResponse = dirSystem.isChallengeResponseEnabled();
                    challengeMode = dirSystem.getChallengeMode();
                    challengeDefinitionMode = Integer.toString(dirSystem.getChallengeDefinitionMode());
                    textMessage = dirSystem.getSuspendMessage();
                    emailAddress = dirSystem.getChallengeResponseEmail();
                    nMustAnswer = dirSystem.getNumberOfRequiredChallenges();
                    nRandom = dirSystem.getNumberOfRandomChallenges();
                    // Caches the loaded values in the session. Redisplays and applyChanges read
                    // them from there. The counts are stored as strings and parsed again on each
                    // read.
                    SessionBinder.setAttribute(session, DIRECTORY_SYSTEM, dirSystem);
                    SessionBinder.setAttribute(session, ENABLE_CHALLENGE_RESPONSE, new Boolean(enableChallengeResponse));
                    SessionBinder.setAttribute(session, CHALLENGE_MODE, challengeMode);
                    SessionBinder.setAttribute(session, TEXT_MESSAGE, textMessage);
                    SessionBinder.setAttribute(session, EMAIL_ADDRESS, emailAddress);
                    SessionBinder.setAttribute(session, CHALLENGE_LIST, localeChallenges);
                    SessionBinder.setAttribute(session, NUM_USER_MUST_ANSWER, Integer.toString(nMustAnswer));
                    SessionBinder.setAttribute(session, RANDOM_NUM, Integer.toString(nRandom));
                    SessionBinder.setAttribute(session, CHALLENGE_DEFINITION_MODE, challengeDefinitionMode);
                }
                else
                {
                    // The user just changed the definition-mode radio. The new mode comes from the
                    // request and defaults to "0" when the radio was not posted.
                    challengeDefinitionMode = req.getParameter(CHALLENGE_DEFINITION_MODE);
                    if (challengeDefinitionMode == null)
                    {
                        challengeDefinitionMode = "0";
                    }
                    // The mode last stored in the session is compared below to decide whether the
                    // saved counts still apply.
                    String definitionMode = (String) session.getAttribute(CHALLENGE_DEFINITION_MODE);
                    // A checkbox is posted only when it is checked, so its presence alone means
                    // enabled. Its value is ignored.
                    String eChallengeResponse = req.getParameter(ENABLE_CHALLENGE_RESPONSE);
                    if (eChallengeResponse != null)
                    {
                        enableChallengeResponse = true;
                    }
                    textMessage = getSafeString(req.getParameter(TEXT_MESSAGE));
                    emailAddress = getSafeString(req.getParameter(EMAIL_ADDRESS));
                    // Challenge mode and the challenge lists are not posted for a mode switch.
                    // They are taken from the session as last loaded or applied.
                    challengeMode = (String) session.getAttribute(CHALLENGE_MODE);
                    localeChallenges = (Map) session.getAttribute(CHALLENGE_LIST);
                    // Counts carry over only while the mode is unchanged. For example, switching
                    // from stored "0" to posted "1" leaves both counts at 0 on the redrawn form.
                    if (definitionMode.equals(challengeDefinitionMode))
                    {
                        try
                        {
                            // If the first value does not parse, neither count is set. If only the
                            // second fails, nMustAnswer keeps its parsed value and nRandom stays
                            // 0.
                            nMustAnswer = Integer.parseInt((String) session.getAttribute(NUM_USER_MUST_ANSWER));
                            nRandom = Integer.parseInt((String) session.getAttribute(RANDOM_NUM));
                        }
                        catch (NumberFormatException e)
                        {
                        }
                    }
                }
            }
            catch (NamingException e)
            {
                // Each checked failure is written to the trace log and the message log and then
                // rethrown as a ServletException, so the caller gets no page.
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getChallengeResponseConfigForm", e);
                StandardExceptionParameters sep = new StandardExceptionParameters(e);
                messageLogger.logError(CLASS_NAME, "getChallengeResponseConfigForm", sep.getMessageId(), sep.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (CreateException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getChallengeResponseConfigForm", e);
                StandardExceptionParameters sep = new StandardExceptionParameters(e);
                messageLogger.logError(CLASS_NAME, "getChallengeResponseConfigForm", sep.getMessageId(), sep.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (AppProcessingException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getChallengeResponseConfigForm", e);
                // These two exception types carry their own message id and tokens. The others are
                // wrapped in StandardExceptionParameters to obtain them.
                messageLogger.logError(CLASS_NAME, "getChallengeResponseConfigForm", e.getMessageId(), e.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (ApplicationException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getChallengeResponseConfigForm", e);
                messageLogger.logError(CLASS_NAME, "getChallengeResponseConfigForm", e.getMessageId(), e.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (RemoteException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getChallengeResponseConfigForm", e);
                StandardExceptionParameters sep = new StandardExceptionParameters(e);
                messageLogger.logError(CLASS_NAME, "getChallengeResponseConfigForm", sep.getMessageId(), sep.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            finally
            {
                // A failed remove is only traced. It neither masks the page result nor replaces an
                // exception already propagating.
                try
                {
                    if (tenantPropsManager != null)
                    {
                        tenantPropsManager.remove();
                    }
                }
                catch (RemoveException e)
                {
                    traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getChallengeResponseConfigForm", e);
                }
            }
        }
        else
        {
            // a message is pending, so redisplay the form data already in the session
            enableChallengeResponse = ((Boolean) session.getAttribute(ENABLE_CHALLENGE_RESPONSE)).booleanValue();
            // These values are what applyChanges stored in the session, so a rejected submission
            // is shown again exactly as the user entered it.
            challengeMode = (String) session.getAttribute(CHALLENGE_MODE);
            textMessage = (String) session.getAttribute(TEXT_MESSAGE);
            emailAddress = (String) session.getAttribute(EMAIL_ADDRESS);
            localeChallenges = (Map) session.getAttribute(CHALLENGE_LIST);
            challengeDefinitionMode = (String) session.getAttribute(CHALLENGE_DEFINITION_MODE);
            // A count that does not parse leaves that count, and any count after it, at 0.
            try
            {
                nMustAnswer = Integer.parseInt((String) session.getAttribute(NUM_USER_MUST_ANSWER));
                nRandom = Integer.parseInt((String) session.getAttribute(RANDOM_NUM));
            }
            catch (NumberFormatException e)
            {
            }
        }
        // Empty or missing modes become "0", so exactly one radio button in each group can match
        // and be checked.
        challengeMode = getSafeString(challengeMode);
        if (challengeMode.length() == 0)
        {
            challengeMode = "0";
        }
        challengeDefinitionMode = getSafeString(challengeDefinitionMode);
        if (challengeDefinitionMode.length() == 0)
        {
            challengeDefinitionMode = "0";
        }
        // Only -1 is mapped, to 0. For example, a stored -1 is shown as 0, while other negative
        // values pass through unchanged.
        nMustAnswer = getSafeInt(nMustAnswer);
        nRandom = getSafeInt(nRandom);
        textMessage = getSafeString(textMessage);
        emailAddress = getSafeString(emailAddress);
        // Visible texts use the "Messages" and "Labels" bundles. Validation texts below use
        // "tmsMessages".
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage labels = new I18NMessage(locale, "Labels");
        String message = "";
        String label = "";
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("UIContext", CONFIGURATION);
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        Tag pathInfo = new Tag("pathInfo");
        // The path block carries the text direction of the labels bundle's language for the
        // renderer.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        String pathText = labels.getMessage(CONFIGURATION);
        Tag path = new Tag("path", pathText);
        sb.append(path.toString());
        String pathFinalText = messages.getMessage(CHALLENGE_RESPONSE_PATH);
        Tag pathFinal = new Tag("finalPath", pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());
        Tag body = new Tag("body");
        body.addAttribute("action", "main.jsp");
        // Unloading the page runs closeQuestionList, so the challenge-list popup does not outlive
        // the form.
        body.addAttribute(ON_UNLOAD, CHALLENGELIST_POPUP_CLOSE);
        sb.append(body.open());
        // Opens the configuration tab markup. getCloseTabsXML closes it just before the body ends.
        sb.append(ConfigurationTabs.getXML(req, 6));
        String cueText = messages.getMessage(CONFIGURE_CHALLENGE_CUE);
        Tag cue = new Tag("cue", cueText);
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "CONFIGURATION_PASSWDCHALLENGE_RESPONSE"));
        Tag form = new Tag("form");
        // Both form attributes are fixed strings. The page's real buttons are appended as button
        // tags at the end of the form.
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());
        
        Tag input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "message");
        String errorMsg = "";
        // msgId is never null here, so a lookup always runs, even for "". Only a non-blank id puts
        // its escaped text into the "message" input.
        if (msgId != null)
        {
            errorMsg = I18NMessage.getMessage(locale, "tmsMessages", msgId, null);
        }
        if ((msgId != null) && (msgId.trim().length() > 0))
        {
            input.addAttribute("value", TextUtility.escapeSpecialCharacters(errorMsg));
        }
        else
        {
            input.addAttribute("value", "");
        }
        sb.append(input.open(true));
        
        // The field the form builder tests for on the next request. It is emitted with no value,
        // because only its presence matters.
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", DYNAMIC_DEFINITION_MODE);
        sb.append(input.open(true));
        
        // Each of the following hidden inputs carries one localized message from "tmsMessages".
        // The page's script can show these without another request.
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", RANDOM_GREATER_THAN_USER_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", RANDOM_GREATER_THAN_USER, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", USER_NUMBER_GREATER_THAN_CHALLENGES_1_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", USER_NUMBER_GREATER_THAN_CHALLENGES_1, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", CHALLENGE_LIST_MAX_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", CHALLENGE_LIST_MAX, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", ENTER_CHALLENGE_TEXT_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", ENTER_CHALLENGE_TEXT, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", SELECT_FROM_LIST_MODIFY_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", SELECT_FROM_LIST_MODIFY, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", SELECT_ONE_FROM_LIST_MODIFY_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", SELECT_ONE_FROM_LIST_MODIFY, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", SELECT_FROM_LIST_DELETE_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", SELECT_FROM_LIST_DELETE, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", POSITIVE_INTEGERS_ONLY_USER_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", POSITIVE_INTEGERS_ONLY_USER, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", NUMBER_OF_CHALLENGES_EMPTY_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", NUMBER_OF_CHALLENGES_EMPTY, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", POSITIVE_INTEGERS_ONLY_RANDOM_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", POSITIVE_INTEGERS_ONLY_RANDOM, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", RANDOM_CHALLENGES_EMPTY_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", RANDOM_CHALLENGES_EMPTY, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", ATLEAST_ONE_CHALLENGE_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", ATLEAST_ONE_CHALLENGE, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", PREDEFINED_NUMBER_LIMIT_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", PREDEFINED_NUMBER_LIMIT, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", RANDOM_NUMBER_LIMIT_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", RANDOM_NUMBER_LIMIT, null);
        // This input and the next three pass their text through escapeSpecialCharacters. The
        // surrounding inputs add the raw text.
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(errorMsg));
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", USER_CHALLENGES_NUMBER_LIMIT_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", USER_CHALLENGES_NUMBER_LIMIT, null);
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(errorMsg));
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", RANDOM_USER_CHALLENGES_NUMBER_LIMIT_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", RANDOM_USER_CHALLENGES_NUMBER_LIMIT, null);
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(errorMsg));
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", CHALLENGE_LENGTH_LIMIT_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", CHALLENGE_LENGTH_LIMIT, null);
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(errorMsg));
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", DUPLICATE_CHALLENGE_NOT_ALLOWED_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", DUPLICATE_CHALLENGE_NOT_ALLOWED, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", PLEASE_ENABLE_CHALLENGE_RESPONSE_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", PLEASE_ENABLE_CHALLENGE_RESPONSE, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", NOT_SAME_NUMBER_OF_CHALLENGES_FOR_EACH_LOCALE_HID);
        errorMsg = I18NMessage.getMessage(locale, "tmsMessages", NOT_SAME_NUMBER_OF_CHALLENGES_FOR_EACH_LOCALE, null);
        input.addAttribute("value", errorMsg);
        sb.append(input.open(true));
        
        // A single quote tag is reused to wrap the text after each radio button.
        Tag quote = new Tag("quote");
        Tag formElement = null;
        // Parallel maps, keyed by list-input name and by locale string. They are stored in the
        // session below and are not read back by this class.
        Map challengesHashMap = new HashMap();
        Map localeHashMap = new HashMap();
        // The iteration order of the HashMap decides the order of the locale inputs and of
        // all_locales, so that order is not fixed.
        Set localeKeys = localeChallenges.keySet();
        java.util.Iterator ite = localeKeys.iterator();
        String allLocaleString = "";
        while (ite.hasNext())
        {
            java.util.Locale localeKey = (java.util.Locale) ite.next();
            String localeString = localeKey.toString();
            // A locale whose string form is empty is treated as the no-locale bucket.
            if (localeString.length() == 0)
            {
                localeString = NO_LOCALE;
            }
            input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", CHALLENGE_LIST + localeString);
            java.util.Collection challenges = (java.util.Collection) localeChallenges.get(localeKey);
            String challengeList = "";
            if (challenges != null)
            {
                // Sorts a copy made with toArray, so the questions appear in natural String order
                // on the page while the collection held in the session keeps its order.
                Object[] objCh = challenges.toArray();
                java.util.List chList = java.util.Arrays.asList(objCh);
                java.util.Collections.sort(chList);
                java.util.Iterator chIte = chList.iterator();
                // challenges are sent as a '~'-separated list, with '~' inside a challenge escaped
                while (chIte.hasNext())
                {
                    String challenge = (String) chIte.next();
                    // For example, the challenges "a~b" and "c" encode as "a&#126b~c~".
                    // applyChanges splits on "~" and then restores "&#126". An empty collection
                    // gives "".
                    challenge = TextUtility.escapeCharacter(challenge, "~", "&#126");
                    // Every question, including the last, is followed by "~". A null collection
                    // yields "" just as an empty one does.
                    challengeList = challengeList + challenge + "~";
                }
            }
            input.addAttribute("value", TextUtility.escapeSpecialCharacters(challengeList));
            sb.append(input.open(true));
            input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", localeString);
            String localeName = "";
            // The pseudo-locale takes its name from the labels bundle. Real locales are named in
            // the viewer's locale, for example Locale("fr","") shows as "French" to an English
            // viewer.
            if (localeString.equals(NO_LOCALE))
            {
                localeName = labels.getMessage(NO_LOCALE);
            }
            else
            {
                localeName = localeKey.getDisplayName(locale);
            }
            input.addAttribute("value", TextUtility.escapeSpecialCharacters(localeName));
            challengesHashMap.put(CHALLENGE_LIST + localeString, challengeList);
            localeHashMap.put(localeString, localeName);
            // Builds a "~"-terminated list of locale strings for the client, for example
            // "en_US~no_locale~".
            allLocaleString = allLocaleString + localeString + "~";
            sb.append(input.open(true));
        }
        SessionBinder.setAttribute(session, "challengesHashMap", challengesHashMap);
        SessionBinder.setAttribute(session, "localeHashMap", localeHashMap);
        SessionBinder.setAttribute(session, "userLocale", locale.toString());
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "user_locale");
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(locale.toString()));
        sb.append(input.open(true));
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "all_locales");
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(allLocaleString));
        sb.append(input.open(true));
        // Both counts are always sent as hidden fields. In admin-defined mode applyChanges reads
        // them under these names.
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", NUM_USER_MUST_ANSWER);
        input.addAttribute("value", Integer.toString(nMustAnswer));
        sb.append(input.open(true));
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", RANDOM_NUM);
        input.addAttribute("value", Integer.toString(nRandom));
        sb.append(input.open(true));
        
        formElement = new Tag("formElement");
        label = labels.getMessage(ENABLE_CHALLENGE_RESPONSE);
        formElement.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
        sb.append(formElement.open());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", ENABLE_CHALLENGE_RESPONSE);
        // The checkbox value is never read. applyChanges only tests whether the parameter is
        // present.
        input.addAttribute("value", "0");
        if (enableChallengeResponse)
        {
            input.addAttribute("checked", "true");
        }
        sb.append(input.open(true));
        sb.append(formElement.close());
        
        formElement = new Tag("formElement");
        label = labels.getMessage(TEXT_MESSAGE);
        formElement.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
        sb.append(formElement.open());
        input = new Tag("input");
        input.addAttribute("type", "text");
        input.addAttribute("name", TEXT_MESSAGE);
        input.addAttribute("size", "75");
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(textMessage));
        sb.append(input.open(true));
        sb.append(formElement.close());
        
        formElement = new Tag("formElement");
        label = labels.getMessage(EMAIL_ADDRESS);
        formElement.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
        sb.append(formElement.open());
        input = new Tag("input");
        input.addAttribute("type", "text");
        input.addAttribute("name", EMAIL_ADDRESS);
        input.addAttribute("size", "40");
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(emailAddress));
        sb.append(input.open(true));
        sb.append(formElement.close());
        
        // Definition-mode radios: "0" is admin-defined and "1" is user-defined. Clicking either
        // runs dynamicDefinitionMode, whose repost is recognized by the ddmHidden field.
        formElement = new Tag("formElement");
        label = labels.getMessage(CHALLENGE_DEFINITION_MODE);
        formElement.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
        sb.append(formElement.open());
        input = new Tag("input");
        input.addAttribute("type", "radio");
        input.addAttribute("name", CHALLENGE_DEFINITION_MODE);
        
        input.addAttribute("value", "0");
        if (challengeDefinitionMode.equals("0"))
        {
            input.addAttribute("checked", "true");
        }
        input.addAttribute("onClick", JS_DYNAMIC_DEFINITION_MODE);
        sb.append(input.open(true));
        sb.append(quote.open());
        label = labels.getMessage(ADMIN_DEFINED);
        sb.append(TextUtility.escapeSpecialCharacters(label) + "&#160;&#160;&#160;&#160;&#160;&#160;");
        sb.append(quote.close());
        
        input = new Tag("input");
        input.addAttribute("type", "radio");
        input.addAttribute("name", CHALLENGE_DEFINITION_MODE);
        
        input.addAttribute("value", "1");
        if (challengeDefinitionMode.equals("1"))
        {
            input.addAttribute("checked", "true");
        }
        input.addAttribute("onClick", JS_DYNAMIC_DEFINITION_MODE);
        sb.append(input.open(true));
        sb.append(quote.open());
        label = labels.getMessage(USER_DEFINED);
        sb.append(TextUtility.escapeSpecialCharacters(label) + "&#160;&#160;&#160;&#160;&#160;&#160;");
        sb.append(quote.close());
        sb.append(formElement.close());
        // In user-defined mode, editable count fields replace the challenge-mode radios and the
        // list link. They are prefilled with the same counts as the hidden fields.
        if (!challengeDefinitionMode.equals("0"))
        {
            formElement = new Tag("formElement");
            
            label = labels.getMessage(CHALLENGES_USER_MUST_DEFINE);
            formElement.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
            sb.append(formElement.open());
            input = new Tag("input");
            input.addAttribute("type", "text");
            // Posted as nUserMustDefine. applyChanges reads the user-defined count under this
            // name, not under nUserMustAnswer.
            input.addAttribute("name", NUM_USER_MUST_DEFINE);
            input.addAttribute("value", Integer.toString(nMustAnswer));
            sb.append(input.open(true));
            sb.append(formElement.close());
            
            formElement = new Tag("formElement");
            
            label = labels.getMessage(RANDOM_CHALLENGES_GENERATION_NUMBER);
            formElement.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
            sb.append(formElement.open());
            input = new Tag("input");
            input.addAttribute("type", "text");
            input.addAttribute("name", RANDOM_GENERATION_NUM);
            input.addAttribute("value", Integer.toString(nRandom));
            sb.append(input.open(true));
            sb.append(formElement.close());
        }
        else
        {
            // Admin-defined mode offers three challenge modes. applyChanges checks them by value:
            // "0" predefined, "1" user-selected, "2" random.
            formElement = new Tag("formElement");
            label = labels.getMessage(CHALLENGE_MODE);
            formElement.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
            sb.append(formElement.open());
            input = new Tag("input");
            input.addAttribute("type", "radio");
            input.addAttribute("name", CHALLENGE_MODE);
            input.addAttribute("value", "0");
            if (challengeMode.equals("0"))
            {
                input.addAttribute("checked", "true");
            }
            sb.append(input.open(true));
            sb.append(quote.open());
            label = labels.getMessage(PRE_DEFINED);
            sb.append(TextUtility.escapeSpecialCharacters(label) + "&#160;&#160;&#160;&#160;&#160;&#160;");
            sb.append(quote.close());
            input = new Tag("input");
            input.addAttribute("type", "radio");
            input.addAttribute("name", CHALLENGE_MODE);
            input.addAttribute("value", "1");
            if (challengeMode.equals("1"))
            {
                input.addAttribute("checked", "true");
            }
            sb.append(input.open(true));
            sb.append(quote.open());
            label = labels.getMessage(USER_SELECTED);
            sb.append(TextUtility.escapeSpecialCharacters(label) + "&#160;&#160;&#160;&#160;&#160;&#160;");
            sb.append(quote.close());
            input = new Tag("input");
            input.addAttribute("type", "radio");
            input.addAttribute("name", CHALLENGE_MODE);
            input.addAttribute("value", "2");
            if (challengeMode.equals("2"))
            {
                input.addAttribute("checked", "true");
            }
            sb.append(input.open(true));
            sb.append(quote.open());
            label = labels.getMessage(RANDOM_SELECTED);
            sb.append(TextUtility.escapeSpecialCharacters(label) + "&#160;&#160;&#160;&#160;&#160;&#160;");
            sb.append(quote.close());
            sb.append(formElement.close());
            formElement = new Tag("formElement");
            
            sb.append(formElement.open());
            Tag nameTag = new Tag("a");
            // The link opens the challenge-list popup through script. That popup closes again when
            // the page unloads.
            nameTag.addAttribute("href", CHALLENGELIST_POPUP_OPEN);
            label = labels.getMessage(DEFINE_CHALLENGES);
            sb.append(nameTag.open() + TextUtility.escapeSpecialCharacters(label) + nameTag.close());
            sb.append(formElement.close());
        }
        // The Apply button posts operation=applyChanges through script. The Reset button only
        // resets the form in the browser and sends no request.
        Tag button = new Tag("button");
        Tag buttonURL = new Tag("url", JS_APPLY_CHANGES);
        Tag buttonAlt = new Tag("alt", messages.getMessage(BUTTON_APPLY_CHANGE_ALT));
        Tag buttonImg = new Tag("image", BUTTON_IMG_APPLY_CHANGES);
        sb.append(button.open());
        sb.append(buttonURL.toString());
        sb.append(buttonAlt.toString());
        sb.append(buttonImg.toString());
        sb.append(button.close());
        button = new Tag("button");
        buttonURL = new Tag("url", JS_RESET);
        buttonAlt = new Tag("alt", messages.getMessage(BUTTON_RESET_ALT));
        buttonImg = new Tag("image", BUTTON_IMG_RESET);
        sb.append(button.open());
        sb.append(buttonURL.toString());
        sb.append(buttonAlt.toString());
        sb.append(buttonImg.toString());
        sb.append(button.close());
        // Tags are closed in the reverse order of opening: form, tabs, body, page.
        sb.append(form.close());
        sb.append(ConfigurationTabs.getCloseTabsXML());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }
    
    /**
     * Reads the posted form and validates it for the selected definition and challenge mode. Every
     * value is written to the session whether or not it is valid. Only when no message id was set
     * are the values copied onto the cached DirectorySystem and saved through the bean. The
     * outcome is always left in the msgId request attribute.
     */
    private void applyChanges(HttpServletRequest req)
                    throws javax.servlet.ServletException, java.io.IOException
    {
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String tenantDN = userAuthInfo.getTenantDN();
        java.util.Locale locale = getLocale(req);
        new I18NMessage(locale, "Messages");
        m_systemLog = com.ibm.itim.logging.SystemLog.getInstance();
        // "" means no error so far. Each later check runs only while msgId is still empty, so the
        // first failed check decides the message.
        String msgId = "";
        HttpSession session = req.getSession(false);
        boolean enableChallengeResponse = false;
        
        String textMessage = "";
        String emailAddress = "";
        String challengeMode = "0";
        String challengeDefinitionMode = "0";
        Map localeChallenges = new HashMap();
        
        int numMustAnswer = 0;
        int numRandom = 0;
        String eChallengeResponse = req.getParameter(ENABLE_CHALLENGE_RESPONSE);
        // An unchecked checkbox is not posted, so a missing parameter means disabled.
        if (eChallengeResponse != null)
        {
            enableChallengeResponse = true;
        }
        textMessage = getSafeString(req.getParameter(TEXT_MESSAGE));
        emailAddress = getSafeString(req.getParameter(EMAIL_ADDRESS));
        challengeDefinitionMode = req.getParameter(CHALLENGE_DEFINITION_MODE);
        if (challengeDefinitionMode == null)
        {
            challengeDefinitionMode = "0";
        }
        // User-defined mode uses the nUserMustDefine and rGenerationNumber fields. These checks
        // run even when challenge response is disabled, and the challenge lists are neither read
        // nor saved.
        if (challengeDefinitionMode.equals("1"))
        {
            String nMustAnswer = getSafeString(req.getParameter(NUM_USER_MUST_DEFINE));
            String nRandom = getSafeString(req.getParameter(RANDOM_GENERATION_NUM));
            try
            {
                // An unparsable value leaves its count at 0, which then fails the range check
                // below.
                numMustAnswer = Integer.parseInt(nMustAnswer);
                numRandom = Integer.parseInt(nRandom);
            }
            catch (NumberFormatException e)
            {
            }
            // Users must define 1 to 5 challenges, and the random count must lie between 1 and
            // that number. For example, 3 and 4 fail with RANDOM_GENERATION_MAX_FIVE, while 3 and
            // 2 pass.
            if ((numMustAnswer < 1) || (numMustAnswer > 5))
            {
                msgId = USER_DEFINED_MAX_FIVE;
            }
            if ((msgId.length() == 0) && ((numRandom < 1) || (numRandom > numMustAnswer)))
            {
                msgId = RANDOM_GENERATION_MAX_FIVE;
            }
        }
        else
        {
            // Only locales already in the session map are read. This map is filled when the form
            // is built, so a list posted for any other locale is ignored.
            localeChallenges = (Map) session.getAttribute(CHALLENGE_LIST);
            Set localeKeys = localeChallenges.keySet();
            Iterator ite = localeKeys.iterator();
            while (ite.hasNext())
            {
                java.util.Locale localeKey = (java.util.Locale) ite.next();
                String localeString = localeKey.toString();
                if (localeString.length() == 0)
                {
                    localeString = NO_LOCALE;
                }
                String challengeList = getSafeString(req.getParameter(CHALLENGE_LIST + localeString));
                // This is the reverse of the encoding in the form: split on "~", unescape "&#126",
                // trim, and drop blank entries. For example, "a&#126b~ ~c~" becomes ["a~b","c"].
                java.util.StringTokenizer sTokenizer = new java.util.StringTokenizer(challengeList, "~");
                // The initial capacity of 5 is only a sizing hint. Duplicates are kept as posted.
                java.util.Collection challenges = new java.util.Vector(5);
                while (sTokenizer.hasMoreTokens())
                {
                    String token = sTokenizer.nextToken();
                    token = TextUtility.unEscapeCharacter(token, "&#126", "~");
                    if ((token != null) && (token.trim().length() > 0))
                    {
                        challenges.add(token.trim());
                    }
                }
                // Replaces the value for an existing key in the session's own map. This is not a
                // structural change, so the keySet iterator stays valid. Every key ends up with a
                // non-null collection.
                localeChallenges.put(localeKey, challenges);
            }
            // When enabled, every real locale needs at least one question. The no-locale bucket
            // may stay empty.
            if ((enableChallengeResponse) && (!isChallengeExists(localeChallenges)))
            {
                msgId = DEFINE_ATLEAST_ONE_CHALLENGE;
            }
            challengeMode = req.getParameter(CHALLENGE_MODE);
            if (challengeMode == null)
            {
                challengeMode = "0";
            }
            // Predefined mode reads nUserMustAnswer but does not range-check it. When enabled, it
            // requires at most 5 questions per locale and the same count in each locale.
            if ((msgId.length() == 0) && (challengeMode.equals("0")))
            {
                String nMustAnswer = getSafeString(req.getParameter(NUM_USER_MUST_ANSWER));
                try
                {
                    numMustAnswer = Integer.parseInt(nMustAnswer);
                }
                catch (NumberFormatException e)
                {
                }
                if (enableChallengeResponse)
                {
                    if (isMaximumChallengesExceeded(localeChallenges))
                    {
                        msgId = MAX_FIVE_CHALLENGES;
                    }
                    if ((msgId.length() == 0) && (!isSameNumberOfChallenges(localeChallenges)))
                    {
                        msgId = NOT_SAME_NUMBER_OF_CHALLENGES;
                    }
                }
            }
            if ((msgId.length() == 0) && (challengeMode.equals("1")))
            {
                String nMustAnswer = getSafeString(req.getParameter(NUM_USER_MUST_ANSWER));
                try
                {
                    numMustAnswer = Integer.parseInt(nMustAnswer);
                }
                catch (NumberFormatException e)
                {
                }
                // In user-selected mode, users must answer 1 to 5 questions, checked only when
                // enabled.
                if ((enableChallengeResponse) && ((numMustAnswer < 1) || (numMustAnswer > 5)))
                {
                    msgId = USER_SELECTION_MAX_FIVE;
                }
            }
            if ((msgId.length() == 0) && (challengeMode.equals("2")))
            {
                String nMustAnswer = getSafeString(req.getParameter(NUM_USER_MUST_ANSWER));
                String nRandom = getSafeString(req.getParameter(RANDOM_NUM));
                try
                {
                    numMustAnswer = Integer.parseInt(nMustAnswer);
                    numRandom = Integer.parseInt(nRandom);
                }
                catch (NumberFormatException e)
                {
                }
                if (enableChallengeResponse)
                {
                    // In random mode, 1 to 10 answers and 1 to 5 random questions are required
                    // when enabled. The random count is not compared with the answer count here,
                    // so 8 and 3 pass while 8 and 6 fail.
                    if ((numMustAnswer < 1) || (numMustAnswer > 10))
                    {
                        msgId = USER_SELECTION_MAX_TEN;
                    }
                    if ((msgId.length() == 0) && ((numRandom < 1) || (numRandom > 5)))
                    {
                        msgId = RANDOM_SELECTION_MAX_FIVE;
                    }
                }
            }
            // Stored even when validation failed, so the redisplay shows the lists as submitted
            // rather than as saved.
            SessionBinder.setAttribute(session, CHALLENGE_LIST, localeChallenges);
        }
        // An empty e-mail is allowed. A non-empty one is checked only if no earlier check failed.
        if ((msgId.length() == 0) && (emailAddress.length() > 0) && (!new EMail().isValid(emailAddress, "true")))
        {
            msgId = EMAIL_ADDRESS_NOT_WELL_FORMED;
        }
        // These values are stored in the session before the save decision, so a failed check
        // redisplays the user's own input.
        SessionBinder.setAttribute(session, ENABLE_CHALLENGE_RESPONSE, new Boolean(enableChallengeResponse));
        SessionBinder.setAttribute(session, CHALLENGE_MODE, challengeMode);
        SessionBinder.setAttribute(session, CHALLENGE_DEFINITION_MODE, challengeDefinitionMode);
        SessionBinder.setAttribute(session, TEXT_MESSAGE, textMessage);
        SessionBinder.setAttribute(session, EMAIL_ADDRESS, emailAddress);
        SessionBinder.setAttribute(session, NUM_USER_MUST_ANSWER, Integer.toString(numMustAnswer));
        SessionBinder.setAttribute(session, RANDOM_NUM, Integer.toString(numRandom));
        // Saving happens only when every check passed.
        if ((msgId == null) || (msgId.trim().length() == 0))
        {
            // Mutates the DirectorySystem instance cached in the session, so its new values stay
            // on that object even if a later save call fails.
            DirectorySystem dirSystem = (DirectorySystem) session.getAttribute("directorySystem");
            dirSystem.setChallengeResponseEnabled(enableChallengeResponse);
            dirSystem.setChallengeMode(challengeMode);
            try
            {
                // A non-numeric mode leaves the stored definition mode unchanged and does not stop
                // the save.
                dirSystem.setChallengeDefinitionMode(new Integer(challengeDefinitionMode));
            }
            catch (NumberFormatException e)
            {
            }
            dirSystem.setSuspendMessage(textMessage);
            dirSystem.setChallengeResponseEmail(emailAddress);
            dirSystem.setNumberOfRequiredChallenges(numMustAnswer);
            dirSystem.setNumberOfRandomChallenges(numRandom);
            dirSystem.updateResponseLastChange();
            TenantPropertiesManager tenantPropsManager = null;
            try
            {
                TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);
                tenantPropsManager = tenantPropsManagerHome.create();
                javax.security.auth.Subject subject = (javax.security.auth.Subject) session.getAttribute("subject");
                AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
                // The directory system is saved first. Challenges are replaced only in
                // admin-defined mode, so in user-defined mode the stored challenges are left
                // untouched.
                tenantPropsManager.setDirectorySystem(signedToken, dirSystem);
                if (challengeDefinitionMode.equals("0"))
                {
                    java.util.Collection totalChallenges = getChallengesForAllLocales(localeChallenges);
                    tenantPropsManager.setChallenges(signedToken, tenantDN, totalChallenges);
                }
                // Set only after every bean call has returned.
                msgId = APPLIED_CHANGES_SUCCESSFULLY;
            }
            catch (NamingException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "applyChanges", e);
                StandardExceptionParameters sep = new StandardExceptionParameters(e);
                messageLogger.logError(CLASS_NAME, "applyChanges", sep.getMessageId(), sep.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (CreateException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "applyChanges", e);
                StandardExceptionParameters sep = new StandardExceptionParameters(e);
                messageLogger.logError(CLASS_NAME, "applyChanges", sep.getMessageId(), sep.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (AppProcessingException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "applyChanges", e);
                messageLogger.logError(CLASS_NAME, "applyChanges", e.getMessageId(), e.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (ApplicationException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "applyChanges", e);
                messageLogger.logError(CLASS_NAME, "applyChanges", e.getMessageId(), e.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            catch (EnroleAuthorizationException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "applyChanges", e);
                // An authorization failure does not end the request. It becomes a message on the
                // redisplayed form.
                msgId = USER_NOT_AUTHORIZED;
            }
            catch (RemoteException e)
            {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "applyChanges", e);
                StandardExceptionParameters sep = new StandardExceptionParameters(e);
                messageLogger.logError(CLASS_NAME, "applyChanges", sep.getMessageId(), sep.getTokens());
                throw new ServletException(e.getMessage(), e);
            }
            finally
            {
                // Unlike the form builder, a failed remove here is logged and thrown as a
                // ServletException. Because it is thrown from finally, it replaces any exception
                // already propagating.
                try
                {
                    if (tenantPropsManager != null)
                    {
                        tenantPropsManager.remove();
                    }
                }
                catch (RemoveException e)
                {
                    traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "applyChanges", e);
                    StandardExceptionParameters sep = new StandardExceptionParameters(e);
                    messageLogger.logError(CLASS_NAME, "applyChanges", sep.getMessageId(), sep.getTokens());
                    throw new ServletException(e.getMessage(), e);
                }
            }
        }
        // Always set, even on success, so the form builder that runs next in service takes its
        // values from the session.
        req.setAttribute(MESSAGE_ID, msgId);
    }
    
    /**
     * Turns null into "" so callers can call length() and trim() without null checks. Other
     * strings are returned as given.
     */
    private String getSafeString(String object)
    {
        if (object == null)
        {
            return "";
        }
        return object;
    }
    
    /**
     * Only -1 becomes 0. Every other value, including other negatives, is returned unchanged.
     */
    private int getSafeInt(int value)
    {
        if (value == -1)
        {
            return 0;
        }
        return value;
    }
    
    /**
     * Returns false as soon as any locale other than no_locale has no questions, with null treated
     * as empty. For example, {en:[q], fr:[]} gives false. A map holding only the no-locale key
     * gives true.
     */
    private boolean isChallengeExists(Map localeChallenges)
    {
        java.util.Locale noLocale = new java.util.Locale(NO_LOCALE, "");
        Set localeKeys = localeChallenges.keySet();
        java.util.Iterator ite = localeKeys.iterator();
        boolean challengeExists = true;
        while (ite.hasNext())
        {
            java.util.Locale localeKey = (java.util.Locale) ite.next();
            if (localeKey.equals(noLocale))
            {
                continue;
            }
            java.util.Collection lChallenges = (java.util.Collection) localeChallenges.get(localeKey);
            if (lChallenges == null)
            {
                lChallenges = new java.util.Vector();
            }
            if (lChallenges.size() == 0)
            {
                challengeExists = false;
                break;
            }
        }
        return challengeExists;
    }
    
    /**
     * Returns true when any real locale holds more than five questions; the no-locale bucket has
     * no limit. For example, six English questions give true.
     */
    private boolean isMaximumChallengesExceeded(Map localeChallenges)
    {
        java.util.Locale noLocale = new java.util.Locale(NO_LOCALE, "");
        Set localeKeys = localeChallenges.keySet();
        java.util.Iterator ite = localeKeys.iterator();
        boolean maxChallengesExceeded = false;
        while (ite.hasNext())
        {
            java.util.Locale localeKey = (java.util.Locale) ite.next();
            if (localeKey.equals(noLocale))
            {
                continue;
            }
            java.util.Collection lChallenges = (java.util.Collection) localeChallenges.get(localeKey);
            if (lChallenges == null)
            {
                lChallenges = new java.util.Vector();
            }
            if (lChallenges.size() > 5)
            {
                maxChallengesExceeded = true;
                break;
            }
        }
        return maxChallengesExceeded;
    }
    
    /**
     * Compares each locale's count with the locale visited just before it. An empty predecessor
     * skips the comparison, so the result depends on iteration order when a locale is empty.
     * applyChanges calls this only after isChallengeExists has passed, so every real locale is
     * non-empty then. For example, counts 3, 3, 2 give false at the third locale.
     */
    private boolean isSameNumberOfChallenges(Map localeChallenges)
    {
        java.util.Locale noLocale = new java.util.Locale(NO_LOCALE, "");
        Set localeKeys = localeChallenges.keySet();
        java.util.Iterator ite = localeKeys.iterator();
        boolean isSameNumberOfChallenges = true;
        java.util.Collection prevChallenges = new java.util.Vector();
        while (ite.hasNext())
        {
            java.util.Locale localeKey = (java.util.Locale) ite.next();
            if (localeKey.equals(noLocale))
            {
                continue;
            }
            java.util.Collection lChallenges = (java.util.Collection) localeChallenges.get(localeKey);
            if (lChallenges == null)
            {
                lChallenges = new java.util.Vector();
            }
            if ((prevChallenges.size() > 0) && (lChallenges.size() != prevChallenges.size()))
            {
                isSameNumberOfChallenges = false;
                break;
            }
            prevChallenges = lChallenges;
        }
        return isSameNumberOfChallenges;
    }
    
    /**
     * Flattens the map into Challenge objects for setChallenges. Questions in the no-locale bucket
     * get a null locale, the reverse of the mapping made on load. After applyChanges every key
     * maps to a non-null collection, so the iterators below do not meet null.
     */
    private java.util.Collection getChallengesForAllLocales(Map localeChallenges)
    {
        java.util.Locale noLocale = new java.util.Locale(NO_LOCALE, "");
        Set localeKeys = localeChallenges.keySet();
        java.util.Iterator ite = localeKeys.iterator();
        boolean maxChallengesExceeded = false;
        java.util.Collection totalChallenges = new java.util.Vector();
        while (ite.hasNext())
        {
            java.util.Locale localeKey = (java.util.Locale) ite.next();
            if (localeKey.equals(noLocale))
            {
                java.util.Collection nlChallenges = (java.util.Collection) localeChallenges.get(noLocale);
                java.util.Iterator nlIte = nlChallenges.iterator();
                while (nlIte.hasNext())
                {
                    String question = (String) nlIte.next();
                    Challenge challengeObject = new Challenge(question, null);
                    totalChallenges.add(challengeObject);
                }
            }
            else
            {
                java.util.Collection lChallenges = (java.util.Collection) localeChallenges.get(localeKey);
                java.util.Iterator lIte = lChallenges.iterator();
                while (lIte.hasNext())
                {
                    String question = (String) lIte.next();
                    Challenge challengeObject = new Challenge(question, localeKey);
                    totalChallenges.add(challengeObject);
                }
            }
        }
        return totalChallenges;
    }
    
}
