package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;

import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Result screen that always forwards to the identity policy servlet and builds no XML of its own.
 */
public class IdentityPolicyScreen implements
        SearchResultScreen {
    private I18NMessage labels;

    private I18NMessage messages;

    private String lang;
    
    private static final boolean FORWARD = true;

    /**
     * This constructor is used to initialize the label texts.
     * 
     * @param labels resource bundle which contains the label text for web UI
     *            elements
     * @param messages resource bundle which contains the message text for web
     *            UI elements
     */
    public IdentityPolicyScreen(String lang, I18NMessage labels, I18NMessage messages) {
        this.labels = labels;
        this.messages = messages;
        this.lang = lang;
    }
    
    public boolean getForwardToServlet() {
    	return FORWARD;
    }

    public void redirectToServlet(HttpServletRequest req,
            HttpServletResponse res, Collection results) {
    	BaseServlet.setUTF8ContentType(res);
        RequestDispatcher dispatcher = req
                .getRequestDispatcher(new StringBuffer().append("/id_policy_main?name=").append(labels.getMessage("search")).append("&org_dn=search").toString());
        try {
        	dispatcher.include(req, res);
		} catch (Exception e) {
		}
    }

    /**
     * Returns null; callers must use the forward path given by getForwardToServlet.
     */
    public String createScreen(ServletContext servletContext,
            HttpServletRequest req, Collection searchCollection) {
    	return null;
    }

}
