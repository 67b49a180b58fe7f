package com.ibm.itim.webclient.formviewer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet will render the form with HTML.
 */
public class FormRenderingServlet extends FormServletBase {

	/**
	 * Renders the source XML stored in the session as HTML.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Renders whatever form the last FormControlServlet request left in the session. Without
		// one, toHtml receives null.
		bindUserAuthInfoToSession(req);
		String sourceXML = (String) getObjectFromHttpSession("sourceXML", req);
		toHtml(sourceXML, getXSLParameters(req), req, res);
	}

}
