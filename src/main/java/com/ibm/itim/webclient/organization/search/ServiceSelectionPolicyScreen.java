/*
 * Service selection policy search screen whose createScreen always returns an empty string, while
 * getForwardToServlet always answers true. Its response content comes from including the
 * /srv_sel_list servlet in redirectToServlet.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;

import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Wrapper for all operations on Service Selection Policy search page
*/

class ServiceSelectionPolicyScreen implements SearchResultScreen {
    private I18NMessage labels, messages;
	private String lang;
	private static final boolean FORWARD = true;
	
	ServiceSelectionPolicyScreen () { 
	}
	
	public ServiceSelectionPolicyScreen (String lang, I18NMessage labels, I18NMessage messages) {
	    this.labels = labels;
	    this.messages = messages;
	    this.lang = lang;
	}
	
	public boolean getForwardToServlet() {
	    return FORWARD;
	}
	/**
	 * The UTF-8 content type is set before the include, because an included servlet cannot change
	 * headers; results is not read.
	 */
	public void redirectToServlet (HttpServletRequest req, HttpServletResponse res, Collection results) {
	    BaseServlet.setUTF8ContentType(res);
	    RequestDispatcher dispatcher = req.getRequestDispatcher ("/srv_sel_list");
	    try {
	        dispatcher.include(req, res);
	    } catch (Exception e) {
	        // failures of the included servlet are ignored
	    }
	} 
	public String createScreen (ServletContext servletContext, HttpServletRequest req, Collection searchCollection) {
	    String xml = "";
	    return xml;
	}
}
