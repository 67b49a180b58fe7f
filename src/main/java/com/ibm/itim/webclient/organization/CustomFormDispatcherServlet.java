package com.ibm.itim.webclient.organization;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * This servlet forwards the user to the formviewer page, setting the abort URL
 * for the target object type when called from the search context.
 */

public class CustomFormDispatcherServlet extends BaseServlet {

    /**
     * Sends every request to the formviewer page; only the search context with a known target type
     * also gets an abort URL set first.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      setUTF8ContentType(res);


      // Passing false means no new session is created, so an expired session shows up here as
      // null.
      HttpSession session=req.getSession(false);
      if(null==session) {

           I18NMessage mess;
		   Locale curLocale = getLocale(req);
		   mess = new I18NMessage(curLocale, "tmsMessages");

           String message = mess.getMessage("main.jsp.sessionTimeout");
           //forward user to logon page with the error message
           req.setAttribute("message", message);
           // An expired session goes to the logon page with the timeout message and the request
           // ends here.
           forwardPage(req,res,"logon");
           return;
      }

      String main_context = UIContext.getUIContext(req);
      if(null != main_context && main_context.equals("search")) {
      	String target = req.getParameter("target_type");
      	// A missing target_type parameter makes this call throw on null, since getCancelURL calls
      	// equals on it.
      	String cancelURL= getCancelURL(target);
      	if (null == cancelURL) {
      		forwardPage(req,res,"formviewer");
      	} else {
      		// The abort URL is set before forwarding so the formviewer page can send a cancel back
      		// to the list of that object type.
      		setAbortURL(req, cancelURL);
      		forwardPage(req, res, "formviewer");
      	}
      } else {
      	forwardPage(req,res,"formviewer");
      }
    }


  /**
    * Returns the cancel URL for the given target object type, or null if the
    * type has none.
  * @param target the target object type
  * @return the cancel URL, or null
  */
  private String getCancelURL(String target) {
    // Matching is exact and case-sensitive; any other type name returns null and no abort URL is
    // set.
    if (target.equals("Organization")) {
      return "org_list";
    } else if (target.equals("OrganizationUnit")) {
      return "orgunit_list";
    } else if (target.equals("Location")) {
      return "location_list";
    } else if (target.equals("BusinessPartnerOrganization")) {
      return "bp_list";
    } else if (target.equals("SecurityDomain"))
      return "sd_list";
    return null;
  }



  private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {

		try {
			// The page name becomes a context-relative path, so "formviewer" is forwarded as
			// "/formviewer".
			getServletContext().getRequestDispatcher(new StringBuffer().append("/").append(page).toString()).forward(req, res);
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, new StringBuffer().append("[CustomFormDispatcherServlet]-forwardPage() -- Error Msg: ").append(e.getMessage()).toString(), e);
			// The cause is only logged; the thrown ServletException carries neither message nor
			// cause.
			throw new ServletException();
		}
	}

}
