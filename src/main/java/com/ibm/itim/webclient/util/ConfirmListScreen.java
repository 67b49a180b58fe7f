package com.ibm.itim.webclient.util;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>This utility class provides a means to construct on the appropriate screens to confirm
 * actions. For example, rather than submit Approve for multiple items with no confirmation,
 * the user is presented with a list of approvals that will be completed upon submittal.</p>
 */
public class ConfirmListScreen {

	private StringBuffer m_xml;
	private Collection m_listItems;
	private boolean m_scheduled = false;
	private ServletContext m_servletContext;
	private HttpServletRequest m_req;
	private String m_cueKey;
	private String m_pathKey;
	private String m_pathFinalKey;
	private String m_helpTopic;
	private String m_postAction;
	private String m_cancelURL;
	private String m_message;

	/**
	 * <p>Construct a utility for generating confirmation lists</p>
	 * @param servletContext the servlet context
	 * @param req the servlet request
	 * @param cueKey the top level description for the title bar
	 * @param pathKey the description in the operation path
	 * @param pathFinalKey the final description in the operation path
	 * @param helpTopic the operation help topic
	 * @param postAction the workflow operation action
	 * @param cancelURL the cancel URL
	 * @param listItems the names of the items in the list
	 */
	public ConfirmListScreen(ServletContext servletContext, HttpServletRequest req,
			String cueKey, String pathKey, String pathFinalKey, 
			String helpTopic, String postAction, String cancelURL, Collection listItems)
	{		
		m_servletContext = servletContext;
		m_req = req;
		m_cueKey = cueKey;
		m_pathKey = pathKey;
		m_pathFinalKey = pathFinalKey;
		m_helpTopic = helpTopic;
		m_postAction = postAction;
		m_cancelURL = cancelURL;
		m_listItems = listItems;	
	}	
	
	/** Set whether data entry for an effective date is required */
	public void setScheduled(boolean scheduled) {
		m_scheduled = scheduled;
	}
	public boolean isScheduled() {
		return m_scheduled;
	}
	
	/** Set the notified users message */
  public void setMessage(String message) {
  	m_message = message;
  }
  public String getMessage() {
  	return m_message;
  }

	/** Initialize the generated XML */
	private void init() {
		// Building starts from an empty buffer; getXML calls this only once, so later setter
		// changes are not reflected.
		m_xml = new StringBuffer("");
		Locale locale = LocaleUtil.getLocale(m_req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

		Tag page = new Tag("page");						
		m_xml.append(page.open());
	
		Tag head = new Tag("head");
		m_xml.append(head.open());
	  	
		String pathText = messages.getMessage(m_pathKey);
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		m_xml.append(pathInfo.open());
	  	  	
		// The path element holds the operation path built from the request's path base and the
		// localized path text.
		Tag path = new Tag("path", Path.getPath(labels, true, UIContext.getPathBase(m_req), pathText));
		m_xml.append(path.toString());
			
		// The final path text is read from the Labels bundle, while the path and cue keys are read
		// from Messages.
		String finalPathText = labels.getMessage(m_pathFinalKey);
		Tag pathFinal = new Tag("finalPath", finalPathText);
		m_xml.append(pathFinal.toString());
		m_xml.append(pathInfo.close());
			
		m_xml.append(head.close());
	  
		Tag body = new Tag("body");
		m_xml.append(body.open());  
	  
		String cueMessage = messages.getMessage(m_cueKey);
		Tag cue = new Tag("cue", cueMessage);
		m_xml.append(cue.toString());
		
	  m_xml.append(HelpUtil.constructHelpIcon(m_servletContext, m_req, m_helpTopic));

		Tag form = new Tag("form");
		form.addAttribute("action", m_postAction);
		form.addAttribute("submitButton", "false");
		form.addAttribute("no_reset", "true");
		m_xml.append(form.open());		
				
    // A message also adds a hidden gotoprev=Y input, so the form submit carries the go-back flag
    // with it.
    if (m_message != null) {
		  Tag msgTag = new Tag("message", m_message);
	    m_xml.append(msgTag.toString());
	    Input goBackInput = new Input("hidden", "gotoprev", "Y");
	    m_xml.append(goBackInput.toString());
    }
		
  	// The effective date picker starts at the client's current time, derived from the request's
  	// timezone offset.
  	if (m_scheduled){
  		// collect the effective date from the user
 		ClientDateInput dateInput = new ClientDateInput(locale, m_req);
 		dateInput.setIsScheduleRequired(true);
			
  		Tag effectiveDate = new Tag("formElement", dateInput);
  		String effectiveDateLabel = labels.getMessage(DisplayConstants.EFFECTIVE_DATE);
  		effectiveDate.addAttribute("label", effectiveDateLabel);
  		// The name is set after the tag is created but before toString, so the rendered element
  		// carries it.
  		dateInput.setName("effectiveDate");
  		m_xml.append(effectiveDate.toString());
  	}
		
		// build the list headers
		Tag list = new Tag("list");
		m_xml.append(list.open());
		
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		m_xml.append(listHeader.open());
		
			// build the list column headers
			String nameLabel = labels.getMessage(DisplayConstants.NAME);
			Tag colHeader1 = new Tag("colHeader", nameLabel);
			m_xml.append(colHeader1.toString());
		
      // build the list buttons			
			String submitButtonUrl = new StringBuffer()
				.append(DisplayConstants.SUBMIT_BUTTON_URL)
				.append(m_postAction).append("')").toString();
			
			Button newButton = new Button(submitButtonUrl, 
					labels.getMessage(DisplayConstants.SUBMIT_ALT), DisplayConstants.BUTTON_SUBMIT);
			m_xml.append(newButton.toString());
			
			Button buttonCancel = new Button(m_cancelURL, 
					labels.getMessage(DisplayConstants.CANCEL_ALT), DisplayConstants.BUTTON_CANCEL);
			m_xml.append(buttonCancel.toString());
			
		m_xml.append(listHeader.close());		

		// add the selected items for the confirmation
		Tag listBody = new Tag("listBody");
		m_xml.append(listBody.open());

			// build the rows of data
			Iterator ite = m_listItems.iterator();
			while (ite.hasNext()) {
				String listItem = (String)ite.next();
				// keep a CDATA terminator inside the item from closing the section early
				String safeItem = (listItem == null) ? null : listItem.replace("]]>", "]]]]><![CDATA[>");
				// Item text goes into CDATA, so markup characters in names are not parsed as XML.
				String name = new StringBuffer().append("<![CDATA[")
					.append(safeItem).append("]]>").toString();
				
				Tag row = new Tag("row");
				m_xml.append(row.open());					
				Tag cell1 = new Tag("data", name);
				m_xml.append(cell1.toString());						
				m_xml.append(row.close());
			}
		
			Tag submit = new Tag("submitAction");
			m_xml.append(submit.open());
					
				Tag url = new Tag("url");
				m_xml.append(url.toString());	
			m_xml.append(submit.close());
		m_xml.append(listBody.close());
				
		// close all tags
		m_xml.append(list.close());
  	m_xml.append(form.close());
  	m_xml.append(body.close());
  	m_xml.append(page.close());
	}
	
	/** Get the confirmation screen XML */
	public String getXML() {
		// The XML is built lazily on first call and then cached for later calls.
		if (m_xml == null) {
			init();
		}
		return m_xml.toString();
	}
}
