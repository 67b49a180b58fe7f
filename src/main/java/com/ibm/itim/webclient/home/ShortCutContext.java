package com.ibm.itim.webclient.home;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

	/**
	 * Static helpers that read and write the shortcut context and related navigation values kept
	 * in the HTTP session.
	 */
	public class ShortCutContext {
	
		public static final String SHORTCUT_CONTEXT = "shortcutContext";
	
		/**
		 * Gets the ShortCutContext from the request parameter. If that is not available, then retrieves the ShortCutContext attribute from session
		 * @param req
		 * @return
		 */
		public static String getShortCutContext(HttpServletRequest req){
	
			// returns the shortcutContext of the request or the shortuctContext of the session if it exists, else returns an empty string
	
			// if a new shortcut context was called we must update the session to indicate the new shortcut context
			String shortcutContext = req.getParameter(SHORTCUT_CONTEXT);
			// check if the shortcut context was passed in:
			if ((shortcutContext!=null) && (shortcutContext.length()>0)) {
				// A non-empty request parameter is copied into the session before returning, so
				// later requests without the parameter still see it. Nothing is stored when no
				// session exists yet.
				setShortCutContext(req);
				return shortcutContext;
			}
			
			// getSession(false) never creates a session. Without one the empty string is returned,
			// not null.
			HttpSession session = req.getSession(false);
			if ( session != null){
				// This can return null when the session exists but the attribute was never set, so
				// callers must handle both null and "".
				return (String) session.getAttribute(SHORTCUT_CONTEXT);
	
			}
			return "";
		}
		/**
		 * Sets the ShortCutContext to session
		 * @param req
		 */
		public static void setShortCutContext(HttpServletRequest req){
			
			// Re-reads the parameter. Empty or missing values leave any existing session value
			// unchanged.
			String shortcutContext = req.getParameter(SHORTCUT_CONTEXT);
			// check if the shortcut context was passed in:
			if ((shortcutContext!=null) && (shortcutContext.length()>0)) {
					HttpSession session = req.getSession(false);
					
					if ( session != null){
						// set the new shortcut context to the session
						session.setAttribute(SHORTCUT_CONTEXT, shortcutContext);   	
					}
			}
			
		}
		/**
		 * Sets the ShortCutContext to session
		 * @param req
		 * @param shortcutContext
		 */
		
		public static void setShortCutContext(HttpServletRequest req, String shortcutContext){
			

			// check if the shortcut context was passed in:
			if ((shortcutContext!=null) && (shortcutContext.length()>0)) {
					// Unlike the one-argument overload, this falls back to a request attribute
					// when there is no session, so the value lasts only for this request.
					HttpSession session = req.getSession(false);
					
					if ( session != null){
						// set the new shortcut context to the session
						session.setAttribute(SHORTCUT_CONTEXT, shortcutContext);   	
					}
					else{
						req.setAttribute(SHORTCUT_CONTEXT, shortcutContext);
					}
			}
			
		}
	    /**
	     * The getters below share one rule: "" when there is no session, and null (or the stored
	     * value) when there is one.
	     */
	    public static String getTargetDN(HttpServletRequest req){
			HttpSession session = req.getSession(false);
			if ( session != null){
				return (String) session.getAttribute("target_dn");
	
			}
			return "";
	    }

	    public static String getOperation(HttpServletRequest req){
			HttpSession session = req.getSession(false);
			if ( session != null){
				return (String) session.getAttribute("operation");
	
			}
			return "";
	    }

	    public static String getTargetType(HttpServletRequest req){
			HttpSession session = req.getSession(false);
			if ( session != null){
				return (String) session.getAttribute("target_type");
	
			}
			return "";
	    }

	    public static String getPath(HttpServletRequest req){
			HttpSession session = req.getSession(false);
			if ( session != null){
				return (String) session.getAttribute("path");
	
			}
			return "";
	    }

	    public static String getFinalPath(HttpServletRequest req){
			HttpSession session = req.getSession(false);
			if ( session != null){
				return (String) session.getAttribute("finalPath");
	
			}
			return "";
	    }
	
	} // end of class
