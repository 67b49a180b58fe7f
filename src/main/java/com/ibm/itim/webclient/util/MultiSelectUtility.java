package com.ibm.itim.webclient.util;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility to provide common functionality for multi-select feature.
 * The multi-select feature is responsible for retaining the
 * entries that have been selected in the list views of the
 * pagination component.
 */
public class MultiSelectUtility {
    
    // session key for storing the check box name used across pages
    public static final String MULTI_SELECT_CHECK_BOX = "multiSelectCheckBox";
    
    // session key prefix for storing set of pages that have been accessed
    public static final String PAGES_ACCESSED = "pagesAccessed";
    
    // request param key for the multi-select UI context
    public static final String MULTI_SELECT_UI_CONTEXT = "multiSelectUIContext";
    
    // request param key for storing the page no 
    public static final String MULTI_SELECT_PAGE_NO = "multiSelectPageNo";
    
    /**
     * The constructor ignores both arguments and keeps no state; every operation is a static
     * method.
     */
    public MultiSelectUtility(HttpServletRequest req, 
                              String checkBoxName) {
    }
    
  
    /**
     * Records the page submitted with the request as accessed
     * and stores the entries checked on it in the session,
     * removing any stored selection for that page when nothing is checked.
     * @param req
     * @param checkBoxName
     */
    public static void addCurrentPageSelection(HttpServletRequest req, 
                                               String checkBoxName){
        SystemLog.getInstance().logDebug("MultiSelectUtility","getCurrentPageSelection: Entry");
        String context = ShortCutContext.getShortCutContext(req);
        HttpSession session = req.getSession(false);
        // Repeats the previous lookup. Neither call creates a session, so with no session the
        // first session access below throws NullPointerException whenever a page number is
        // present.
        session = req.getSession(false);
        // get the page no accessed
        String pageNoStr = req.getParameter(MULTI_SELECT_PAGE_NO);
        // Without a page number the request is treated as carrying no selection, and the session
        // is left unchanged.
        if(pageNoStr != null){
            String pagesAccessedKey = getPagesAccessedKey(context, checkBoxName);
            // Page numbers are stored as the raw request strings, so "2" and "02" count as
            // separate pages.
            Collection pagesAccessed = (Vector)session.getAttribute(pagesAccessedKey);
            if(pagesAccessed == null){
                pagesAccessed = new Vector();
            }
            // The list is deduplicated so each page is visited only once when selections are
            // gathered.
            if(!pagesAccessed.contains(pageNoStr)){
                pagesAccessed.add(pageNoStr);
            }
            
            // set it back in the session
            session.setAttribute(pagesAccessedKey, pagesAccessed);
            
            String[] checkedDNs = req.getParameterValues(checkBoxName);
            // Key example: check box "cb", context "ctx", page "3" gives "cbctx3". The parts are
            // joined with no separator, so different combinations can produce the same key.
            String cb_no = getSelectedPerPageKey(checkBoxName, context, pageNoStr);
            
            // The submitted values replace the whole earlier selection for this page rather than
            // merging with it.
            if(checkedDNs != null) {
                session.setAttribute(cb_no, checkedDNs);
                
            } else{
                // since nothing is selected, remove selection if any
                String[] sessionDNs = (String [])session.getAttribute(cb_no);
                if(sessionDNs != null)
                    session.removeAttribute(cb_no);
            }
            
            // Stored under the bare key with no context, so the last check box name submitted in
            // any context wins. isPreviousInListChecked reads it back from here.
            session.setAttribute(MULTI_SELECT_CHECK_BOX, checkBoxName);
        }
        SystemLog.getInstance().logDebug("MultiSelectUtility","getCurrentPageSelection: Exit");
    }
    
    /**
     * Get the current page selection
     * @param req
     * @param checkBoxName
     * @param pageNo
     * @return
     */
    public static String[] getCurrentPageSelection(HttpServletRequest req, 
                                                   String checkBoxName,
                                                   int pageNo){
        SystemLog.getInstance().logDebug("MultiSelectUtility","getCurrentPageSelection: Entry");
        HttpSession session = req.getSession(false);
        String context = ShortCutContext.getShortCutContext(req);
        // construct key for query
        String cb_no = new StringBuffer().append(checkBoxName).append(context).append(pageNo).toString();
        // Returns null when that page has no stored selection.
        String[] checkedDNs = (String [])session.getAttribute(cb_no);

        SystemLog.getInstance().logDebug("MultiSelectUtility","getCurrentPageSelection: Exit");
        return checkedDNs;
    }
    
    

    /**
     * Get the multi select DN's
     * @param req
     * @param checkBoxName
     * @return
     */
    public static Object[] getTotalSelection(HttpServletRequest req, 
                                       String checkBoxName){
        
        SystemLog.getInstance().logDebug("MultiSelectUtility","getTotalSelection: Entry");
        
        HttpSession session = req.getSession(false);
        Collection totalSelection = new Vector();
        String context = ShortCutContext.getShortCutContext(req);
        
        // get all those pages that have been accessed so far
        // based on shortcutcontext and the check box name
        String pagesAccessedKey = getPagesAccessedKey(context, checkBoxName);   
        
        // first add the current page selection,
        // just in case it is not added
        addCurrentPageSelection(req, checkBoxName);
        
        Collection pagesAccessed = (Vector)session.getAttribute(pagesAccessedKey);
        if(pagesAccessed != null){
        	Iterator iPagesAccessed = pagesAccessed.iterator();
        	while(iPagesAccessed.hasNext()){
        		String pageNoStr = (String)iPagesAccessed.next();
        	   
        		// get the DN's for the pages visited
        		String cb_no = getSelectedPerPageKey(checkBoxName, context, pageNoStr);
        		String[] checkedDNs = (String [])session.getAttribute(cb_no);
        		if (checkedDNs != null){
        			for (int i=0; i<checkedDNs.length; i++) {
                                // Values checked on more than one page are kept once. The result
                                // follows page access order, then the order within each page.
                                if (!totalSelection.contains(checkedDNs[i])) {
                                    totalSelection.add(checkedDNs[i]);
                        }
                    }
                }
        	}
        }
                
        SystemLog.getInstance().logDebug("MultiSelectUtility","getTotalSelection: Exit");
        // Returns an empty array, never null, when nothing is selected.
        return totalSelection.toArray();
    }
    
    
    /**
     * Determine if the previous selection
     * for the check box name stored in the session is not empty
     * @param req
     * @return
     */
    public static boolean isPreviousInListChecked(HttpServletRequest req){
        SystemLog.getInstance().logDebug("MultiSelectUtility","isPreviousInListChecked: Entry");
        
        boolean checked = false;
        HttpSession session = req.getSession(false);
        
        if(session != null){
            Collection prevCheckCol = new Vector();
            // If no check box name has been stored, null is added to the keys as the text "null".
            String checkBoxName = (String)session.getAttribute(MULTI_SELECT_CHECK_BOX);
            String context = ShortCutContext.getShortCutContext(req);
            
            // get all those pages that have been accessed so far
            // based on shortcutcontext and the check box name
            String pagesAccessedKey = getPagesAccessedKey(context, checkBoxName);
        	Collection pagesAccessed = (Vector)session.getAttribute(pagesAccessedKey);
        	if(pagesAccessed != null){
        		Iterator iPagesAccessed = pagesAccessed.iterator();
        		while(iPagesAccessed.hasNext()){
        			String pageNoStr = (String)iPagesAccessed.next();
        			
        			// get the DN's for the pages visited
        			String cb_no = getSelectedPerPageKey(checkBoxName, context, pageNoStr);
        			String[] checkedDNs = (String [])session.getAttribute(cb_no);
        			if (checkedDNs != null) {
        				for (int i=0; i<checkedDNs.length; i++) 
                            if (!prevCheckCol.contains(checkedDNs[i]))
                                prevCheckCol.add(checkedDNs[i]);
        			}
        		}
        	}
        	
            // True as soon as any page holds at least one value.
            if(!prevCheckCol.isEmpty())
                checked = true;
            else
                checked = false;
            
        }
        
        SystemLog.getInstance().logDebug("MultiSelectUtility","isPreviousInListChecked: Exit");
        
        return checked;
    }
    
    
    /**
     * removes the check box selection
     * from the session
     * @param req
     * @param checkBoxName
     */
    public static void removeFromSession(HttpServletRequest req, 
                                      String checkBoxName){
        SystemLog.getInstance().logDebug("MultiSelectUtility","removeFromSession: Entry");
        
        HttpSession session = req.getSession(false);
        String context = ShortCutContext.getShortCutContext(req);
        String pagesAccessedKey = getPagesAccessedKey(context, checkBoxName);
        
        // The key removed here is the bare name plus the context, but addCurrentPageSelection
        // stores the check box name under the bare name. The bare entry therefore stays in the
        // session.
        String multiSelectCBContext = new StringBuffer().append(MultiSelectUtility.MULTI_SELECT_CHECK_BOX).append(context).toString();
        
        Collection pagesAccessed = (Vector)session.getAttribute(pagesAccessedKey);
        if(pagesAccessed != null){
        	Iterator iPagesAccessed = pagesAccessed.iterator();
        	while(iPagesAccessed.hasNext()){
        		String pageNoStr = (String)iPagesAccessed.next();
        		String cb_no = getSelectedPerPageKey(checkBoxName, context, pageNoStr);
        		session.removeAttribute(cb_no);
        	}
        }
        // Removed after the loop because the list is needed to find every per-page key.
        session.removeAttribute(pagesAccessedKey);
        session.removeAttribute(multiSelectCBContext);
        
        SystemLog.getInstance().logDebug("MultiSelectUtility","removeFromSession: Exit");
    }
    
    
    /**
     * Add hidden variables to html
     * for the current page number
     * and a flag telling whether any entries are selected,
     * for preserving multi-select information
     * @param req
     * @param sb
     * @param checkBoxName
     * @param currentPageNo
     * @return
     */
    public static StringBuffer addHidden(HttpServletRequest req, StringBuffer sb, 
                                         String checkBoxName, int currentPageNo){
        
        SystemLog.getInstance().logDebug("MultiSelectUtility","addHidden: Entry");
        // Page numbers below 1 are clamped to 1, so the field always names a valid first page.
        if(currentPageNo < 1)
            currentPageNo = 1;
        
        Tag pageNo = new Tag("input");
        pageNo.addAttribute("type","hidden");
        pageNo.addAttribute("name",MULTI_SELECT_PAGE_NO);
        pageNo.addAttribute("value",Integer.toString(currentPageNo));
        sb.append(pageNo.toString());
        
        // flag telling the page whether anything is selected
        Tag msFlag = new Tag("input");
        msFlag.addAttribute("type","hidden");
        msFlag.addAttribute("name","msFlag");
        
        // get the multiselect selection dn's
        Object[] totalSelection = getTotalSelection(req, checkBoxName);
        if(totalSelection == null || totalSelection.length == 0)
        	msFlag.addAttribute("value","false");				
        else
        	msFlag.addAttribute("value","true");
        
        sb.append(msFlag.toString());
        
        SystemLog.getInstance().logDebug("MultiSelectUtility","addHidden: Exit");
        return sb;
    }
    
    /**
     * Example: context "ctx", check box "cb" gives "pagesAccessedctxcb".
     */
    private static String getPagesAccessedKey(String context, String checkBoxName){
        return new StringBuffer().append(MultiSelectUtility.PAGES_ACCESSED).append(context).append(checkBoxName).toString();
    }
    
    
    private static String getSelectedPerPageKey(String checkBoxName, String context, String pageNoStr){
        return new StringBuffer().append(checkBoxName).append(context).append(pageNoStr).toString();
    }
}
