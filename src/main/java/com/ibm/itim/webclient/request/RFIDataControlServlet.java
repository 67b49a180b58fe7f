/*
 * Handles a request-for-information form in one of two ways, chosen by which parameters were
 * posted. It either saves the posted changes in the session map "storedMap", keyed by assignment
 * id, and returns to the rfi_list page, or it submits them through a RequestManager bean for one
 * or more assignments. getPostedData keeps only the fields whose posted values differ from the
 * originals held in the session under "attributeValuesMap", limited to the names in
 * "rfiFieldNames". A list submission uses values stored by earlier save requests, so saves must
 * come first; any assignment with nothing stored is submitted with an empty map.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RFIDataControlServlet extends BaseServlet {
	
	private static final String CLASS_NAME = RFIDataControlServlet.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RFIDataControlServlet.class);
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Stores or submits the request for information form.
	 * @param req HTTP servlet request.
	 * @param res HTTP servlet response.
	 * @throws ServletException If invalid state exists.
	 * @throws IOException If IO errors occur.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		setUTF8ContentType(res);
		HttpSession session = req.getSession(false);
	    
        Locale locale=getLocale(req);
        
		// getSession(false) does not create a session, so an expired session leads here: a timeout
		// message is set as a request attribute and the user is forwarded to /logon.
		if (session == null) {
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String  message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
		    getServletContext().getRequestDispatcher("/logon").forward(req, res);
		    return;
		}
		
		String fromRequestList = req.getParameter("fromRequestList");
		String fromRFIList = req.getParameter("fromRFIList");
		
		// When neither origin parameter is present, the form is only saved. When either is
		// present, it is submitted.
		if( fromRequestList==null && fromRFIList==null){
			storeRFIForm(req,res);
		}else{
			submitRFIForm(req,res);
		}
		 
	}
	
	
	/**
	 * Stores the request for information.
	 * @param req HTTP servlet request.
	 * @param res HTTP servlet response.
	 * @throws ServletException If invalid state exists.
	 * @throws IOException If IO errors occur.
	 */
	private void storeRFIForm(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		HttpSession session = req.getSession(false);
		String assignmentId = req.getParameter("assignmentId");
		// The map lives across requests. put replaces any earlier entry for the same assignmentId,
		// so only the latest save per assignment is kept.
		Map storedMap = (Map) session.getAttribute("storedMap");
		
		if(storedMap==null)
			storedMap = new HashMap();
	      
		Map rfiAttributeValueMap = getPostedData(req);
		storedMap.put(assignmentId, rfiAttributeValueMap);
		session.setAttribute("storedMap",storedMap);
			
		String designId = req.getParameter("designId");
		String oldPage = req.getParameter("oldPage");
			
		// For designId=D1 and oldPage=2 this builds "rfi_list?designId=D1&Page=2". A missing
		// parameter is appended as the text "null".
		StringBuffer urlBuffer = new StringBuffer("rfi_list");
		urlBuffer.append("?");
		urlBuffer.append("designId");
		urlBuffer.append("=");
		urlBuffer.append(designId);
		urlBuffer.append("&");
		urlBuffer.append("Page");
		urlBuffer.append("=");
		urlBuffer.append(oldPage);
		
		String target = urlBuffer.toString();
		
		getServletContext().getRequestDispatcher("/" + target).forward(req, res);
	}
	
	
	/**
	 * submit the rfi data form to the request.
	 * @param req HTTP servlet request.
	 * @param res HTTP servlet response.
	 * @throws ServletException If invalid state exists.
	 * @throws IOException If IO errors occur.
	 */
	private void submitRFIForm(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		Object[] selectedWorkItems;	
		
		HttpSession session = req.getSession(false);	
		StringBuffer message = new StringBuffer();
			
		String fromRFIList = req.getParameter("fromRFIList");
	      
		RequestManager requestManager = null;
		I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
	      
		try {
			Map storedMap = new HashMap();
	           
			/**
			 * If request for information approval is done from request list page. 
			 */
			if(fromRFIList == null){

				// Submission from the request list covers a single assignment, whose values come
				// from this post rather than from the session.
				String assignmentId = req.getParameter("assignmentId");   
				selectedWorkItems = new Object[]{assignmentId};		  
				Map rfiAttributeValueMap = getPostedData(req);
			
				storedMap.put(assignmentId,rfiAttributeValueMap);
			}else{
				// Submission from the RFI list takes the ids from the "rfiListCB" checkboxes and
				// their values from the session map. That map may be null, which is handled below.
				selectedWorkItems = MultiSelectUtility.getTotalSelection(req,"rfiListCB");
				storedMap = (Map) session.getAttribute("storedMap");
			}
		     		
			Subject subject = (Subject) session.getAttribute("subject");  			
			// With no selection, nothing is submitted, the stored map stays in the session and the
			// message stays empty.
			if (selectedWorkItems != null ){
			
				I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
				RequestManagerHome requestManagerHome = (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome", RequestManagerHome.class);
				// The bean created here is released in the finally block, whatever the outcome.
				requestManager = requestManagerHome.create();
				
				DistinguishedName userDN = new DistinguishedName(getUserDN(req));
				String workOwnerDN = (String) session.getAttribute("workOwnerDN");
				// With no work owner in the session, the signed-in user's DN is used.
				if (workOwnerDN == null)
					workOwnerDN = userDN.toString();
				
				if(storedMap == null)
					storedMap = new HashMap();
					
				for (int i=0; i < selectedWorkItems.length; ++i) {
						
					String id = (String) selectedWorkItems[i];
					Map  rfiAttributeValueMap = (Map) storedMap.get(id);
								
					// A selected item that was never saved is submitted with no attribute changes.
					if(rfiAttributeValueMap == null)
						rfiAttributeValueMap = new HashMap();		
								
					// Each id must parse as a long. A NumberFormatException is not caught by any
					// handler here.
					Long assignmentId = new Long(id);
					AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			
					// An ApplicationException for one item is recorded and the loop goes on, so
					// the remaining items are still submitted.
					try{
						requestManager.submitRFIForm(signedToken,workOwnerDN,assignmentId,rfiAttributeValueMap);
					}catch(ApplicationException e){					
						message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
						message.append("\n");
							
						messageLogger.logError(CLASS_NAME, "submitRFIForm", e.getMessageId(), e.getTokens());
					 }				
				}	
				// The stored values are discarded after the loop, even when some items failed.
				session.removeAttribute("storedMap");
			}
		 } catch (NamingException e) {
			
			// A lookup, create or remote failure ends the whole submission. Its localized message
			// is added to the text shown to the user.
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			message.append(i18NMessage.getMessage(sep.getMessageId(), sep.getTokens()));
			message.append("\n");
			
			messageLogger.logError(CLASS_NAME, "submitRFIForm", sep.getMessageId(), sep.getTokens());
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRFIForm", e);
			
		 } catch (CreateException e) {
			
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			message.append(i18NMessage.getMessage(sep.getMessageId(), sep.getTokens()));
			message.append("\n");
			
			messageLogger.logError(CLASS_NAME, "submitRFIForm", sep.getMessageId(), sep.getTokens());
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRFIForm", e);
			    
		 } catch (ApplicationException e) {
			
			// This catches an ApplicationException raised in the try block outside the per-item
			// submission call.
			message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
			message.append("\n");
			
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRFIForm", e);
			messageLogger.logError(CLASS_NAME, "submitRFIForm", e.getMessageId(), e.getTokens());
			    
		 } catch (RemoteException e) {
			
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			message.append(i18NMessage.getMessage(sep.getMessageId(), sep.getTokens()));
			message.append("\n");
			
			messageLogger.logError(CLASS_NAME, "submitRFIForm", sep.getMessageId(), sep.getTokens());
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRFIForm", e);
		 } finally{			
			try {
	            	// The bean is removed even after a failure. An error during removal is only
	            	// traced.
	            	if (requestManager != null) requestManager.remove();
	            } catch (RemoveException e) {
	            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRFIForm", e);
	            } catch (RemoteException e) {
	            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRFIForm", e);
	         }
		}	
		
		StringBuffer urlBuffer = new StringBuffer("request");
		urlBuffer.append("?");
		urlBuffer.append("Tab");
		urlBuffer.append("=");
		urlBuffer.append("ToDo");
		
		urlBuffer.append("&");	
		urlBuffer.append("Page");
		urlBuffer.append("=");
			
		String target = urlBuffer.toString();	
			
		/**
	 	 * request form goes from request for information page.
	 	 */
		if(fromRFIList != null){
			
			// Submissions from the RFI list go back to that list for the same designId, again with
			// an empty Page value.
			String designId = req.getParameter("designId");
				
			urlBuffer = new StringBuffer("rfi_list");
			urlBuffer.append("?");
			urlBuffer.append("designId");
			urlBuffer.append("=");
			urlBuffer.append(designId);
				
			urlBuffer.append("&");		
			urlBuffer.append("Page");
			urlBuffer.append("=");
			
			target = urlBuffer.toString();	
		}
		    
		// The message is set even when empty. Each failure adds one line.
		req.setAttribute("message", message.toString());
		getServletContext().getRequestDispatcher("/" + target).forward(req, res);
	}
	
	

	/**
	 * Converts form posted data into Map.
	 * @param req HTTP servlet request.
	 * @return Posted data as Map.
	 */
	private Map getPostedData(HttpServletRequest req){		
			
		// This requires an existing session that holds both "rfiFieldNames" and
		// "attributeValuesMap". Each field name also needs an entry in the latter.
		HttpSession session = req.getSession(false);
		Map postedData = FormData.getAttributeMapFromRequest(req);
			
		Collection rfiFieldNames = (Collection)session.getAttribute("rfiFieldNames");
		Map attrValuesMap = (Map)session.getAttribute("attributeValuesMap");	
			
		Map rfiAttributeValueMap = new HashMap();		
			
		for( Iterator ite = rfiFieldNames.iterator(); ite.hasNext(); ){
			
			String attrName = (String)ite.next();
			Object postedValue = postedData.get(attrName);
			
			Collection rfiPostedData = new Vector();	
			
			// The posted value becomes a collection of strings. A String becomes one element, a
			// Date becomes its AttributeDateValue text, and a Collection is used as it is. Null or
			// any other type leaves the collection empty.
			if( postedValue != null){
				if( postedValue instanceof String){
					String rfiString = (String)postedValue;
					rfiPostedData.add(rfiString);
				}else if( postedValue instanceof Date){
							
					Date date = (Date)postedValue;						
					AttributeDateValue attrDateValue = new AttributeDateValue(date);
					String rfiDate = attrDateValue.toString();
					
					rfiPostedData.add(rfiDate);
						
				}else if( postedValue instanceof Collection){
					rfiPostedData = (Collection)postedValue;
				}
			}
				
			AttributeValue attrValue = (AttributeValue)attrValuesMap.get(attrName);
			Collection rfiData = attrValue.getValues();
			boolean changed = false;
			
			// When the original values are null, the field counts as unchanged.
			if(rfiData==null || rfiPostedData==null){
				// no values to compare
			}else{
					
				// The comparison runs both ways. For originals ["a","b"] and posted ["a"], "b" is
				// missing, so the field changed. For originals ["a"] and posted ["a","c"], the
				// first loop finds nothing, but the second finds "c".
				if(rfiData.size() > 0){
					
					for( Iterator rfiIte = rfiData.iterator(); rfiIte.hasNext(); ){
							
						String data = (String) rfiIte.next();
							
						if(data == null)
							data = "";
						
						// The guard makes an empty or null original against an empty post count as
						// no change. Originals [""] and posted [] give size 0 and length 0, so the
						// check is skipped.
						if( (rfiPostedData.size() > 0 || data.length() > 0) && !rfiPostedData.contains(data)){
							changed = true;
							break;
						}
					}
						
					if(!changed){
						
						if(rfiPostedData.size()>0){
											
							for( Iterator rfiPostedIte = rfiPostedData.iterator(); rfiPostedIte.hasNext(); ){
								
								String data = (String) rfiPostedIte.next();
						
								if(data == null)
									data = "";
							
								if( (rfiData.size() > 0 || data.length() > 0) && !rfiData.contains(data)){
									changed = true;
									break;
								}
							}
						}
					}
					
				}else if (rfiPostedData.size()>0){
					// When there are no original values, any posted value counts as a change.
					changed = true;
				}					
			}
				
			// Only changed fields are returned. A cleared field, with nothing posted, is stored as
			// an empty Vector.
			if(changed){
				if(postedValue == null)
					postedValue = new Vector (0);
						
				// A Date is stored as its AttributeDateValue string. A String or Collection is
				// passed to AttributeValue unchanged.
				if(postedValue instanceof Date){
					AttributeDateValue attr_DateValue = new AttributeDateValue((Date)postedValue);
					rfiAttributeValueMap.put(attrName, new AttributeValue(attrName, attr_DateValue.toString()));
				}else
					rfiAttributeValueMap.put(attrName, new AttributeValue(attrName, postedValue));
			}
		}		
		// The result maps attribute names to AttributeValue objects. It is empty when nothing
		// changed.
		return rfiAttributeValueMap;
	}
	
}
