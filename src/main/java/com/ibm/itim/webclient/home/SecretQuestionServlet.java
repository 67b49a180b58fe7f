/*
 * Runs the two-step secret-question logon: the first request, which has no qList parameter, looks
 * up the user's challenges and renders a question form, and the posted form comes back with qList
 * and the answers. getSecretQuestion stores a PlatformCallbackHandler in the HTTP session, and
 * authenticate later takes that same handler, adds the answers, and runs a JAAS login with it, so
 * the two requests must share one session. On success, redirectToHomePage binds the challenge
 * settings into the session and redirects, or service forwards to /reset_password when the token
 * asks for a password reset. Screens are built as XML by createQuestionScreen and rendered through
 * logon.xsl. Any handled failure forwards to /logon with a "message" request attribute.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.HomeHome;
import com.ibm.itim.apps.ejb.home.SecretAnswerResponse;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.ChallengeResponseManager;
import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.challengeresponse.ChallengeResponseConstants;
import com.ibm.itim.webclient.logon.LogonException;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * This servlet handles the challenge and reponse process.
 * 
 * 
 */
public class SecretQuestionServlet extends BaseServlet implements
		ChallengeResponseConstants {

	private static final String JS_SUBMIT_UNIT = "javascript:submitBackToLogin(document.forms['body'],'";

	/* Submit answer action */
	private static final String ANSWER = "answer";

	/* Logout action */
	private static final String LOGOUT = "logout";

	/**
	 * Image name written into the submit button's "image" element of the question form.
	 */
	private static final String SUBMIT_IMAGE = "buttonsubmit";

	/* String resource keys */
	private static final String NO_USER_ID = "com.ibm.itim.webclient.home.SecretQuestionServlet.NO_USER_ID";

	/**
	 * Message id thrown by getSecretQuestion when the handler returns no challenges for the user.
	 */
	private static final String NO_SECRET_QUESTION = "com.ibm.itim.webclient.home.SecretQuestionServlet.NO_SECRET_QUESTION";

	private static final String CHALLENGE_RESPONSE_CONFIG_CHANGE = "com.ibm.itim.webclient.home.SecretQuestionServlet.CHALLENGE_RESPONSE_CONFIG_CHANGE";

	/* JSP variables */
	private static final String CUE = "secretQuestionCue";

	private static final String MAIL_SENT = "mailSent";

	private static final String ANSWER_INCORRECT = "answerWasIncorrect";

	/**
	 * Cue key shown when the form is redisplayed because at least one answer was blank.
	 */
	private static final String ANSWER_EMPTY = "answerWasEmpty";

	private static final String FROM_QUESTION = "from_question";

	/**
	 * Request parameter whose presence picks the answer branch in service; it must match the
	 * literal "qList" hidden field that createQuestionScreen writes.
	 */
	private static final String CHALLENGE_LIST = "qList";

	/* Login JSP parameters */
	private static final String PASSWORD_SIZE = "30";

	private static final String LDAP_SERVER_NOT_AVAILABLE_ERROR_KEY = "com.ibm.itim.authentication.DIRECTORY_UNAVAILABLE";

	/* Resource key for the general login error */
	private static final String GENERAL_LOGIN_ERROR = "com.ibm.itim.webclient.LogonServlet.GENERAL_LOGIN_ERROR";

	/**
	 * When a login fails with this id, service shows the exception's first token as the message if
	 * it is non-blank, otherwise the localized text for this key.
	 */
	private static final String LOGON_TIMES_EXCEEDED = "com.ibm.itim.apps.ejb.home.HomeBean.LOGON_TIMES_EXCEEDED";

	/**
	 * authenticate turns this id into INVALID_ANSWERS_ATTEMPTS when the handler can report a
	 * remaining attempt count.
	 */
	private static final String INVALID_ANSWERS = "com.ibm.itim.apps.ejb.home.HomeBean.INVALID_ANSWERS";

	/**
	 * Carries the remaining attempt count as its single token; service redisplays the question
	 * form for this id and for INVALID_ANSWERS.
	 */
	private static final String INVALID_ANSWERS_ATTEMPTS = "com.ibm.itim.apps.ejb.home.HomeBean.INVALID_ANSWERS_ATTEMPTS";

	/**
	 * Security-log message ids, written only when the security logger's logChoice setting allows
	 * them.
	 */
	private static final String CHALLENGES_AUTHENTICATION_SUCCESSFUL = "com.ibm.itim.security.CHALLENGES_AUTHENTICATION_SUCCESSFUL";

	private static final String CHALLENGES_AUTHENTICATION_FAILED = "com.ibm.itim.security.CHALLENGES_AUTHENTICATION_FAILED";

	/* Properties for Security Logging */
	private static final String ENROLE_LOGGING_PROPERTIES = "enrole.logging";

	private static final String SECURITY_LOGGING = "logger.msg.com.ibm.itim.security.logChoice";

	// login module constants
	private static final String ITIM_LOGIN_MODULE = "ITIM";

	/**
	 * Session key where authenticate binds the Subject; redirectToHomePage reads the literal
	 * "subject", so the two must stay equal.
	 */
	private static final String SUBJECT = "subject";

	/**
	 * Session key that links the handler bound by getSecretQuestion to the one read back by
	 * authenticate.
	 */
	private static final String PLATFORM_CALLBACK_HANDLER = "platformCallbackHandler";

	/** property name for the UI properties file */
	private static final String UI_PROPERTIES = "enrole.ui";

	/** property name for the build version */
	private static final String BUILD_VERSION = "enrole.build.version";

	/**
	 * Values compared case-insensitively with the logChoice property; "both" enables both the
	 * success and the failure records.
	 */
	private static final String SUCCESS = "success";

	private static final String FAILURE = "failure";

	private static final String BOTH = "both";

	/**
	 * Used as the trace logger name and as the source class in every log call.
	 */
	private static final String CLASS_NAME = SecretQuestionServlet.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Filled by loadClass the first time a HomeHome is looked up, then reused for later requests.
	 */
	private static Class homeHomeClass;

	/**
	 * Filled by loadClass on the first home-page redirect that needs a
	 * TenantPropertiesManagerHome, then reused.
	 */
	private static Class tenantPropertiesManagerHomeClass;

	/**
	 * Handles the challenges and reponses process. Without a challenge list
	 * the user's challenges are looked up and shown; with one, the submitted
	 * answers are authenticated and the user is sent to the home page or to
	 * the password reset. Errors forward back to the logon page.
	 */
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// Response encoding and request logging come from BaseServlet and happen before any
		// branch.
		setUTF8ContentType(res);
		logRequest(req);

		// Only the first-visit branch creates this bean; the finally block removes it when it is
		// non-null.
		Home home = null;

		// disable caching
		res.setHeader("cache-control", "no-cache");
		res.setHeader("pragma", "no-cache");
		// An Expires of 0 marks the page as already expired, so the answer form is not served from
		// a cache.
		res.setDateHeader("Expires", 0);

		/* A collection of the user's list of challenges */
		Collection challenges = new Vector();
		/* The XML content retrieved from the logon JSP template */
		String content = "";

		// Branches that render a screen end at displayScreen and return; each caught exception
		// instead falls through to the forward to /logon at the end.
		try {

			// A missing qList means the user has not yet seen the question form.
			String qList = req.getParameter(CHALLENGE_LIST);
			/* Empty challenge list: case when user first launch change password */
			if (qList == null) {
				String userID = req.getParameter("logonID");
				// A blank logon id fails with NO_USER_ID, which the ITIMFailedLoginException
				// handler below turns into a /logon message.
				if (userID == null || userID.trim().length() == 0) {
					throw new ITIMFailedLoginException(NO_USER_ID);
				}

				// On the first visit the tenant comes from getUserAuthInfo; on later posts it is
				// read back from the hidden tenantID field.
				UserAuthInfo info = getUserAuthInfo(req);
				String tenantID = info.getTenantID();

				// The home interface class is loaded lazily through loadClass and cached in
				// homeHomeClass.
				HomeHome homeHome = (HomeHome) EJBFactory
						.getHome(
								"enroleejb.HomeHome",
								homeHomeClass == null ? (homeHomeClass = loadClass("com.ibm.itim.apps.ejb.home.HomeHome"))
										: homeHomeClass);
				home = homeHome.create();

				Locale locale = getLocale(req);
				I18NMessage messages = new I18NMessage(locale, "Messages");

				// Besides returning the challenges, this binds the callback handler into the
				// session, which the answer post depends on.
				challenges = getSecretQuestion(req, tenantID, userID);

				// The first screen uses the CUE message as its prompt.
				content = createQuestionScreen(req, userID, tenantID,
						challenges, messages.getMessage(CUE));

			}

			else {
				/* One or more challenges */
				if (qList != null) {
					// The list comes back from the hidden field built by createQuestionScreen:
					// challenges joined by "~", with any literal "~" inside a challenge written as
					// "&#126". Each token is unescaped only after splitting, so a "~" inside a
					// challenge never splits it. For example, "a&#126b~c~" gives "a~b" and "c".
					StringTokenizer sTokenizer = new StringTokenizer(qList, "~");
					while (sTokenizer.hasMoreTokens()) {
						String token = sTokenizer.nextToken();
						token = TextUtility.unEscapeCharacter(token, "&#126",
								"~");
						// Tokens made only of spaces are dropped, so they never become parameter
						// names looked up for answers.
						if (token != null && token.trim().length() > 0)
							challenges.add(token);
					}
				}

				/* A map that stores challenges and the associated answers */
				Map challengesAndresponses = new HashMap();
				/* Used to indicate that one or more answers are not provided */
				boolean isEmptyResponse = false;

				// With no challenges parsed, the map stays empty and isEmptyResponse stays false,
				// so authenticate runs with no answers at all.
				if (challenges.size() > 0) {
					for (Iterator ite = challenges.iterator(); ite.hasNext();) {
						String challenge = (String) ite.next();
						// Each challenge text serves as the request parameter name of its answer
						// field.
						String response = req.getParameter(challenge);
						if (response == null || response.trim().length() == 0) {
							// The first blank answer stops the loop; the answers collected so far
							// are not used.
							isEmptyResponse = true;
							break;
						}
						challengesAndresponses.put(challenge, response);
					}
				}
				// A blank answer redisplays the form with the ANSWER_EMPTY cue, and no login is
				// attempted.
				if (isEmptyResponse) {
					Locale locale = getLocale(req);
					I18NMessage messages = new I18NMessage(locale, "Messages");
					// Both ids come from the hidden fields written by createQuestionScreen.
					String userID = req.getParameter("logonID");
					String tenantID = req.getParameter("tenantID");
					content = createQuestionScreen(req, userID, tenantID,
							challenges, messages.getMessage(ANSWER_EMPTY));
				}
				/* All the answers are provided */
				else {
					String userID = req.getParameter("logonID");
					String tenantID = req.getParameter("tenantID");
					Locale locale = getLocale(req);
					I18NMessage messages = new I18NMessage(locale, "tmsMessages");
					AuthenticationObject signedToken = null;
					try {

						// On success this has already created the web session and bound the
						// Subject; failures arrive as exceptions.
						signedToken = authenticate(req, res, tenantID, userID,
								challengesAndresponses, locale);
						int response = -1;

						// The token's is_reset_password flag picks the next page: true gives
						// response 2 (reset password), false gives 1 (home page).
						if ((Boolean) signedToken.getProperty("is_reset_password")) {
							// password need to change
							response = 2;
						}

						else {
							// no need to change password
							response = 1;
						}

						if (response == 1) {
							/* Response is successful, redirection to the main page is needed */
							redirectToHomePage(req, res, signedToken);
							// Returning here keeps displayScreen and the /logon forward from
							// writing to a response that has already been redirected.
							return;
						}

						else if (response == 2) {
							/* Redirect to RESET_PASSWORD servlet */
							RequestDispatcher dispatcher = this
									.getServletContext()
									.getRequestDispatcher("/reset_password");
							// A forward keeps the same request, so /reset_password sees the
							// submitted parameters.
							dispatcher.forward(req, res);
							return;
						}

					} catch (ITIMFailedLoginException le) {
						// Every login failure on the answer post is logged here, including the
						// ones that are only redisplayed.
						messageLogger.logError(CLASS_NAME, "service", le
								.getMessageId(), le.getTokens());

						// Only wrong-answer codes redisplay the questions; any other id is
						// rethrown to the outer handler and ends at /logon.
						String errorCode = le.getMessageId();
						/** check if the answers were wrong **/
						if (errorCode != null
								&& (errorCode.equals(INVALID_ANSWERS) || errorCode
										.equals(INVALID_ANSWERS_ATTEMPTS))) {
							/** log and event: user failed to provide correct answers ***/
							challengesFailureLogging(req, userID);

							// The localized text includes any tokens, for example the remaining
							// attempt count "2" carried by INVALID_ANSWERS_ATTEMPTS.
							String message = le.getMessage(locale);

							/** reset the screen and display error message **/
							content = createQuestionScreen(req, userID,
									tenantID, challenges, message);
						} else {
							/* rethrow to the logon error handling */
							throw le;
						}
					}
				}
			}
			// This is reached by the first-visit screen and the redisplay screens.
			displayScreen(req, res, content);
			return;

		} catch (NamingException e) {
			// NamingException and CreateException come from the EJB lookup and creation on the
			// first visit; the message id is taken through StandardExceptionParameters.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			String msg = getErrorMessage(req, sep.getMessageId());
			req.setAttribute("message", msg);
		} catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			String msg = getErrorMessage(req, sep.getMessageId());
			req.setAttribute("message", msg);
		} catch (ITIMFailedLoginException e) {
			// Covers NO_USER_ID, NO_SECRET_QUESTION, LOGON_TIMES_EXCEEDED and the failure ids
			// rethrown from the answer branch.
			messageLogger.logError(CLASS_NAME, "service", e.getMessage());

			String message = "";

			String errorCode = e.getMessageId();
			if (errorCode != null && errorCode.equals(LOGON_TIMES_EXCEEDED)) {
				/** get the retry period **/
				Object[] tokens = e.getTokens();
				// The first token can carry ready-made text such as the retry period, which is
				// shown in place of the keyed message.
				if (tokens != null && tokens[0].toString().trim().length() > 0) {
					message = tokens[0].toString();
				} else {
					message = getErrorMessage(req, LOGON_TIMES_EXCEEDED);
				}
			} else {
				message = getErrorMessage(req, e.getMessageId());
			}

			// /logon reads this attribute to show the error.
			req.setAttribute("message", message);
		} catch (LogonException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			// The exception's message is used as a resource key, for example
			// "main.jsp.sessionTimeout" thrown by authenticate.
			String msg = getErrorMessage(req, e.getMessage());
			req.setAttribute("message", msg);
		} catch (AppProcessingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);

			// Logged with its id and tokens before the message key is resolved.
			messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e
					.getTokens());

			String msg = getErrorMessage(req, e.getMessageId());
			req.setAttribute("message", msg);
		} finally {
			try {
				// Runs on success paths too, so the bean created on the first visit is removed
				// once the screen is rendered.
				if (home != null)
					home.remove();
			} catch (RemoveException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			}
		}

		/* Back to the logon page with the error message */
		RequestDispatcher dispatcher = this.getServletContext()
				.getRequestDispatcher("/logon");
		// Reached only after a caught exception; ServletException and IOException thrown inside
		// the try propagate out of service instead.
		dispatcher.forward(req, res);
	}

	/**
	 * Hands the XML from createQuestionScreen to BaseServlet.toHtml with the logon.xsl stylesheet.
	 */
	private void displayScreen(HttpServletRequest req,
			HttpServletResponse res, String content) throws ServletException {
		toHtml(content, null, "logon.xsl", req, res);
	}

	/**
	 * This method gets the challenge a collection of the user's list of
	 * challenges.
	 * 
	 * @throws IOException
	 */
	private Collection getSecretQuestion(HttpServletRequest req,
			String tenantID, String userID) throws LogonException,
			ITIMFailedLoginException, IOException {

		// Holds the key set of the handler's challenge map, so the caller receives the challenge
		// texts without the expected answers.
		Collection questions = null;

		try {
			Locale locale = getLocale(req);

			/* Create a PlatformCallbackHandler instance */
			PlatformCallbackHandler handler = new PlatformCallbackHandler(
					tenantID, userID, locale);

			/* Set up platform context */
			PlatformContext platform = ITIMPlatformContext.getInstance();
			// The platform context has to be set before getUserChallenges is called on the
			// handler.
			handler.setPlatformContext(platform);
			/* Get the challenges */
			questions = handler.getUserChallenges().keySet();

			/* Challenges not found */
			if (questions == null || questions.size() == 0) {
				// An empty or missing challenge set fails here, before anything is bound to the
				// session.
				throw new ITIMFailedLoginException(NO_SECRET_QUESTION);
			}

			/* Bind the handler so to be used by authenticate() */
			HttpSession session = req.getSession(true);
			// A new session is created if needed, and the handler is stored so that the answer
			// post reuses the same handler instance.
			SessionBinder.setAttribute(session, PLATFORM_CALLBACK_HANDLER,
					handler);

		} catch (FailedLoginException fle) {
			// Cast and rethrown so that callers see the failure as an ITIMFailedLoginException
			// with its message id.
			throw (ITIMFailedLoginException) fle;
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getSecretQuestion", e);
			// Application errors become a LogonException keyed by their message id, which service
			// resolves for /logon.
			throw new LogonException(e.getMessageId());
		}

		return questions;
	}

	/**
	 * Authenticate the anwsers of challenges
	 */
	private AuthenticationObject authenticate(HttpServletRequest req,
			HttpServletResponse res, String tenantID, String userID,
			Map challengesAndResponses, Locale locale) throws LogonException,
			ITIMFailedLoginException, IOException {

		PlatformCallbackHandler handler = null;

		SecretAnswerResponse secAnsResp = null;

		AuthenticationObject signedToken = null;

		try {
			// A missing session means the handler from the first visit is gone, so the post is
			// treated as a session timeout.
			HttpSession session = req.getSession(false);

			if (session == null) {
				throw new LogonException("main.jsp.sessionTimeout");
			}

			/* Retrieve the handler stored by getSecretQuestion() */
			handler = (PlatformCallbackHandler) session
					.getAttribute(PLATFORM_CALLBACK_HANDLER);

			// The answers are set on the stored handler, which is then passed to the JAAS
			// LoginContext.
			handler.setResponses(challengesAndResponses);

			/* Start the login, the subject is returned after */
			/* successful login */
			LoginContext lc = new LoginContext(ITIM_LOGIN_MODULE, handler);
			// The login is configured by the "ITIM" entry; wrong answers surface as an
			// ITIMFailedLoginException in the catch below.
			lc.login();

			// Success is logged right after login, before the web session is created.
			successfulAuthenticationLogging(req, userID);

			Subject subject = lc.getSubject();
			PlatformPrincipal.getPrincipal(subject).getName();
			EnroleSessionFactory sessionFactory = new EnroleSessionFactory(req,
					res);
			// The signed token is pulled from the Subject and both creates the web session and is
			// returned to service.
			signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			sessionFactory.createSession(signedToken);

			// The session is fetched again after createSession, so the Subject is bound to
			// whichever session is current at that point.
			session = req.getSession(false);
			// redirectToHomePage reads this Subject back to build its ChallengeResponseManager.
			SessionBinder.setAttribute(session, SUBJECT, subject);
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate",
					e);
			throw new LogonException(e.getMessageId());
		} catch (ITIMFailedLoginException e) {

			// Only INVALID_ANSWERS is enriched; every other login failure id is rethrown
			// unchanged.
			String errorCode = e.getMessageId();

			if (errorCode != null && errorCode.equals(INVALID_ANSWERS)) {
				// retrun the remaining attempts to authentication
				int remainingAttempts = -1;
				try {
					// A failure while reading the count becomes a LogonException, so the user ends
					// at /logon rather than on the question form.
					remainingAttempts = handler.getRemainingAttempts();
				} catch (ApplicationException ex) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"authenticate", ex);
					throw new LogonException(ex.getMessageId());
				}

				// A count of 0 or more is passed as the token, for example 2 gives
				// INVALID_ANSWERS_ATTEMPTS with "2"; -1 means no count, and the original exception
				// is kept.
				if (remainingAttempts > -1) {
					/*
					 * retry chances available, display # of chances remaining
					 */
					throw new ITIMFailedLoginException(INVALID_ANSWERS_ATTEMPTS,
							new Object[] { Integer.toString(remainingAttempts) });

				} else {
					/* no remaining attempt count available */
					throw e;
				}
			} else {
				/* just rethrow */
				throw e;
			}
		} catch (LoginException e) {
			// Login failures that are not ITIMFailedLoginException become a LogonException keyed
			// by their message.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate",
					e);
			throw new LogonException(e.getMessage());
		} catch (ServletException e) {
			// EnroleSessionFactory.createSession error
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate",
					e);
			// Errors from session creation are mapped to a message id through
			// StandardExceptionParameters.
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new LogonException(sep.getMessageId());
		}

		return signedToken;
	}

	/**
	 * This method creates the secret question screen
	 * 
	 * @throws AppProcessingException
	 * @throws ServletException
	 */
	private String createQuestionScreen(HttpServletRequest req, String userID,
			String tenantID, Collection challenges, String cue)
			throws AppProcessingException, ServletException {

		Locale locale = getLocale(req);
		I18NMessage messages = new I18NMessage(locale, "Messages");

		I18NMessage labels = new I18NMessage(locale, "Labels");

		StringBuffer sb = new StringBuffer("");

		Tag loginPage = new Tag("loginPage");
		sb.append(loginPage.open());

		String logonFrameTitle = labels.getMessage("logonFrameTitle");
		Tag title = new Tag("title", logonFrameTitle);
		sb.append(title.toString());

		CustomerLogo customerLogo = new CustomerLogo();
		sb.append(customerLogo.toString());

		/* Form header */
		Tag form = new Tag("form");
		String reqURI = req.getRequestURI();
		// The form posts back to this servlet's own URI, so the submit carries qList and enters
		// the answer branch.
		form.addAttribute("action", reqURI);
		sb.append(form.open());

		// The logonID and tenantID hidden fields are what the answer branch reads back, because
		// the first-visit tenant lookup is not repeated.
		Input userIDTag = new Input("hidden", "logonID", userID);
		sb.append(userIDTag.toString());

		Input tenantIDTag = new Input("hidden", "tenantID", tenantID);
		sb.append(tenantIDTag.toString());

		Input firstTimeTag = new Input("hidden", "firstTime", "true");
		sb.append(firstTimeTag.toString());

		Input targetTag = new Input("hidden", "target", "change_password");
		sb.append(targetTag.toString());

		Input contextTag = new Input("hidden", "UIContext", "");
		sb.append(contextTag.toString());

		// Language and country are carried forward so the next request resolves the same locale.
		Input languageInput = new Input("hidden", "language", getLanguage(req));
		sb.append(languageInput.toString());

		Input countryInput = new Input("hidden", "country", req
				.getParameter("country"));
		sb.append(countryInput.toString());

		Input fromSecretQA = new Input("hidden", "fromSecretQA", "true");
		sb.append(fromSecretQA.toString());

		/* display challenge cue */
		Tag cueTag = new Tag("cue", cue);
		sb.append(cueTag.toString());

		/* Sort challenges */
		Object[] objCh = challenges.toArray();
		List chList = Arrays.asList(objCh);
		Collections.sort(chList);
		Iterator ite = chList.iterator();

		StringBuffer qList = new StringBuffer();
		/* Display challenges and a field for each with user specific answers */
		while (ite.hasNext()) {
			String challenge = (String) ite.next();
			// The escaped text is used both as the visible label and as the input name.
			String escapedChallenge = TextUtility
					.escapeSpecialCharacters(challenge);

			Tag formElement = new Tag("formElement");
			formElement.addAttribute("nowrap", "false");
			formElement.addAttribute("label", escapedChallenge);

			Tag input = new Tag("input");

			sb.append(formElement.open());

			// The password type masks the answers as they are typed.
			input.addAttribute("type", "password");
			input.addAttribute("name", escapedChallenge);
			input.addAttribute("size", PASSWORD_SIZE);
			// The value is always empty, so earlier answers are never written back into the page.
			input.addAttribute("value", "");

			sb.append(input.open(true));
			sb.append(formElement.close());

			/* Replace ~ in each challenge with &#126 for later parsing */
			challenge = TextUtility.escapeCharacter(challenge, "~", "&#126");
			qList.append(challenge + "~");
		}

		/* Stores all challenges that were used for the last authentication */
		Input qListHidden = new Input("hidden", "qList", qList.toString());
		// Holds the challenge texts (not answers) for the answer post.
		sb.append(qListHidden.toString());

		/* Submit button */
		Tag submit = new Tag("button");

		// The button element carries only alt text and an image name; the stylesheet renders it.
		sb.append(submit.open());

		String submitAlt = labels.getMessage("submitAnswerAlt");
		Tag alt = new Tag("alt", submitAlt);
		sb.append(alt.toString());

		Tag image = new Tag("image", SUBMIT_IMAGE);
		sb.append(image.toString());

		sb.append(submit.close());

		/* Back to the logon screen */
		String loginBack = labels.getMessage("logonBack");

		Tag loginBackLink = new Tag("submitLink", loginBack);
		// The back link sends action=from_question to the logon servlet.
		loginBackLink.addAttribute("href", "logon?action=from_question");
		sb.append(loginBackLink.toString());

		/* Help link */
		String helpText = labels.getMessage("help");

		Tag help = new Tag("helpLink", helpText);
		// The help link is a JavaScript call built by HelpUtil for the FORGOT_PASSWD topic.
		String helpURL = HelpUtil.getJavaScriptHelpMethod(this
				.getServletConfig().getServletContext(), req, "FORGOT_PASSWD");
		help.addAttribute("href", helpURL);
		sb.append(help.toString());

		/* Closing form */
		sb.append(form.close());

		/* Copyright */
		String buildVersion = "0000";

		// Get the build version string
		try {
			// If the UI properties cannot be read, the default "0000" stays in place and the page
			// still renders.
			buildVersion = PropertiesManager.gInstance().getProperty(
					UI_PROPERTIES, BUILD_VERSION);
		} catch (IOException ioe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createQuestionScreen", ioe);
		}

		String[] args = { buildVersion };

		String copyrightText = messages.getMessage("copyright", args);
		Tag copyright = new Tag("copyright", TextUtility
				.escapeDirectionalCharacters(copyrightText));
		sb.append(copyright.toString());

		sb.append(loginPage.close());

		return sb.toString();
	}

	/**
	 * Redirects to the home page
	 * 
	 */
	private void redirectToHomePage(HttpServletRequest req,
			HttpServletResponse res, AuthenticationObject signedToken)
			throws ServletException, IOException {

		// The session is expected to exist here, because authenticate has just created it and
		// bound the Subject.
		HttpSession session = req.getSession(false);

		// The token's person_dn property is expected to be a DistinguishedName; its string form
		// becomes the selected person.
		String personDN = ((DistinguishedName) signedToken
				.getProperty("person_dn")).toString();
		NavigationHelper.setSelectedPerson(req, personDN);

		try {

			// Uses the same lazily cached class lookup as the HomeHome in service.
			TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory
					.getHome(
							"enroleejb.TenantPropertiesManagerHome",
							tenantPropertiesManagerHomeClass == null ? (tenantPropertiesManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome"))
									: tenantPropertiesManagerHomeClass);
			TenantPropertiesManager tenantPropsManager = tenantPropsManagerHome
					.create();

			/* Determine the challenges and responses */

			DirectorySystem dirSystem = tenantPropsManager.getDirectorySystem(
					signedToken, signedToken.getTenantDN().toString());

			// In user-defined mode only the flag is bound; otherwise the tenant's fixed challenge
			// list is bound as well.
			if (dirSystem.getChallengeDefinitionMode() == DirectorySystem.USER_DEFINED) {
				SessionBinder.setAttribute(session, "userDefintionMode",
						new Boolean(true));
			} else {
				SessionBinder.setAttribute(session, "userDefintionMode",
						new Boolean(false));
				// bind the list of challenges to the session
				Collection challenges = tenantPropsManager.getChallenges(
						signedToken, signedToken.getTenantDN().toString());
				SessionBinder.setAttribute(session, "challenges", challenges);
			}

			PlatformContext platform = ITIMPlatformContext.getInstance();

			// create a ChallengeResponseManager to retrieve user challenges and
			// responses
			Subject subject = (Subject) session.getAttribute("subject");
			// Built from the Subject that authenticate bound under SUBJECT, so authenticate must
			// run first in the same session.
			ChallengeResponseManager challengeResponseManager = new ChallengeResponseManager(
					platform, subject);
			ChallengesAndResponses challengesAndResponses = challengeResponseManager
					.getChallengesAndResponses();
			// The user's current challenges and responses are bound to the session for later
			// pages.
			SessionBinder.setAttribute(session, "challengeAndResponse",
					challengesAndResponses);

			// Challenge mode and the number of challenges the user must answer are bound alongside
			// it.
			SessionBinder.setAttribute(session, "challengeMode", dirSystem
					.getChallengeMode());
			SessionBinder.setAttribute(session, "numUserMustAnswer",
					new Integer(dirSystem.getNumberOfRequiredChallenges()));

		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"redirectToHomePage", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			// Every failure here becomes a ServletException, which service does not catch, so it
			// propagates to the container instead of forwarding to /logon.
			throw new ServletException(sep.getMessageId());
		} catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"redirectToHomePage", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ServletException(sep.getMessageId());
		} catch (AppProcessingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"redirectToHomePage", e);
			throw new ServletException(e.getMessageId());
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"redirectToHomePage", e);
			throw new ServletException(e.getMessageId());
		}

		/* Redirect to homeDesktop */
		HomePageUtil.redirectToHomePage(req, res, false);
	}

	/**
	 * Logging for failure in challenges module
	 */
	private void challengesFailureLogging(HttpServletRequest req, String userId) {
		// Failure records are written only when logChoice is "failure" or "both"; each one carries
		// the user id, the client address and the server port.
		String securityLogging = getSecurityLoggingProperty();
		if (securityLogging.equalsIgnoreCase(FAILURE)
				|| securityLogging.equalsIgnoreCase(BOTH)) {
			String remoteAddress = req.getRemoteAddr();
			String serverPort = Integer.toString(req.getServerPort());
			messageLogger.logInformation("com.ibm.itim.security", "", "",
					CHALLENGES_AUTHENTICATION_FAILED, new Object[] { userId,
							remoteAddress, serverPort });
		}
	}

	/**
	 * Logging for successful challenges module
	 */
	private void successfulAuthenticationLogging(HttpServletRequest req,
			String userId) {
		// Success records are written only when logChoice is "success" or "both", with the same
		// three values as the failure record.
		String securityLogging = getSecurityLoggingProperty();
		if (securityLogging.equalsIgnoreCase(SUCCESS)
				|| securityLogging.equalsIgnoreCase(BOTH)) {
			String remoteAddress = req.getRemoteAddr();
			String serverPort = Integer.toString(req.getServerPort());
			messageLogger.logInformation("com.ibm.itim.security", "", "",
					CHALLENGES_AUTHENTICATION_SUCCESSFUL, new Object[] {
							userId, remoteAddress, serverPort });
		}
	}

	private String getSecurityLoggingProperty() {
		PDLogger securityLogger = JLogUtil.getSecurityLogger();
		PDLogger logger = securityLogger;
		// Reads the "logChoice" setting from the security logger's configuration.
		return JLogUtil.getConfigProperty(logger, "logChoice");
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error that none of service's exception
	 * handlers catch.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
