/*
 * Renders the query tab of a reconciliation unit's editing screen as an XML page string, which the
 * inherited toHtml turns into the response. service chooses the selected tab, builds breadcrumb
 * text from the unit name and service label, and stores both as request attributes. It then
 * dispatches on query_action (or operation) to one of four builders: add form, delete
 * confirmation, modify form, or the default view of the unit's first query. Each builder nests
 * page, head, body and tabSystem tags, calls RenderTabs, and emits one form. The unit, the
 * security subject and the service DN come from the HTTP session, and attribute lists come from
 * the ReconManager EJB.
 */
package com.ibm.itim.webclient.recon;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.recon.ReconManager;
import com.ibm.itim.apps.ejb.recon.ReconManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Mover;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributeIterator;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ReconQueryDisplayServlet
    extends BaseServlet
{
    /**
     * Message keys, form element names and script URLs for the pages; the third argument of each
     * submitQuery URL names the action (add, delete or modify) attached to the button.
     */
    private static final String ADD_BUTTON_URL = "javascript:submitQuery(document.forms['body'],'recon_query_control','add')";
    private static final String ADD_QUERY_PATH = "addQueryPath";
    private static final String ADD_QUERY_CUE = "addQueryCue";
    private static final String ABORT_ALT = "abortAlt";
    private static final String BASE = "queryBase";
    private static final String BUTTON_CONTINUE = "buttoncontinue";
    private static final String BUTTON_CANCEL = "buttoncancel";
    private static final String CANCEL_BUTTON_URL = "javascript:abort(document.forms['body'],'recon_display')";
    private static final String DELETE_QUERY_PATH = "deleteQueryPath";
    private static final String DATA_COLS = "1";
    private static final String DELETE_BUTTON_URL = "javascript:submitQuery(document.forms['body'],'recon_query_control','delete')";
    private static final String DELETE_BUTTON_ALT = "continueDeleteAlt";
    private static final String DELETE_BUTTON_IMAGE = "buttondelete";
    private static final String DELETE_QUERY_CUE = "deleteQueryCue";
    private static final String FILTER = "queryFilter";
    private static final String INDEX = "index";
    private static final String MODIFY_BUTTON_URL = "javascript:submitQuery(document.forms['body'],'recon_query_control','modify')";
    private static final String MODIFY_QUERY_PATH = "modifyQueryPath";
    private static final String MODIFY_QUERY_CUE = "modifyQueryCue";
    private static final String MODIFY_RECON_CUE = "modifyReconCue";
    private static final String RECON_KEY = "reconManagement";
    private static final String RECON_DN = "recon_dn";
    private static final String QUERY_CHKBOX = "query_checkbox";
    private static final String QUERY_NAME = "Query Name";
    private static final String RECON_JNDI = "enroleejb.ReconManagerHome";
    private static final String RECON_QUERY_DN = "recon_query_dn";
    private static final String RESET_BUTTON = "no_reset";
    private static final String SUBMIT_BUTTON = "submitButton";
    private static final String SUBMIT_QUERY = "submitQuery";
    private static final String SWITCH_TABS = "javascript:switchToSelectedTabs('";
    protected static final String TAB_SELECTED = "tabselected";
    protected static final String DELETE_QUERY = "delete_query";
    protected static final String QUERY = "query";
    public static final String RECON_ATTRIBUTES = "reconAttributes";
    public static final String INCL_ATTRIBUTES = "inclAttributes";
    public static final String EXCL_ATTRIBUTES = "exclAttributes";
	/**
	 * Cache for the ReconManagerHome Class object, filled lazily by the ternary in
	 * isFilterSupported and getAllAttributes through classForName; concurrent first calls may both
	 * load it, which only repeats the lookup.
	 */
	static Class class$com$ibm$itim$apps$ejb$recon$ReconManagerHome;

    /**
     * Resolves tab, breadcrumb and action for this request, then renders the page produced by
     * exactly one builder; the builders read reconQueryTab and reconQueryPathText from the
     * request, so both must be set before dispatch.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // The tab comes from the request parameter first, then from a request attribute; an empty
        // parameter counts as absent, so tabselected= with no attribute ends as "query".
        String strTab = req.getParameter("tabselected");
        if(strTab == null || strTab.equals(""))
            strTab = (String)req.getAttribute("tabselected");
        if(strTab == null)
            strTab = "query";
        // RenderTabs reads this attribute to decide which tab is marked selected and which gets a
        // switch link.
        req.setAttribute("reconQueryTab", strTab);
        // Passed to toHtml with every page; it always carries operation=save regardless of the
        // chosen action.
        Map params = new HashMap();
        params.put("operation", "save");
        HttpSession session = req.getSession(false);
        String unitName = req.getParameter("name");
        // An empty or missing name parameter falls back to the unit name kept in the session from
        // an earlier request.
        if(unitName == null || unitName.equalsIgnoreCase(""))
            unitName = (String)session.getAttribute("name");
        ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");
        String serviceLabel = (String)session.getAttribute("service_session_name");
        Locale locale = req.getLocale();
        // The breadcrumb is computed once here and reused by every builder through the request
        // attribute, so a builder called without service first would emit a null path.
        String pathText = Path.getPath(locale, UIContext.getPathBase(req), unitName, serviceLabel);
        req.setAttribute("reconQueryPathText", pathText);
        // Cancel actions on the rendered page return to recon_display.
        setAbortURL(req, "recon_display");
        // The service DN selects which service's reconciliation attributes and filter support the
        // EJB calls report.
        String srvDN = (String)session.getAttribute("service_session_dn");
        String action = req.getParameter("query_action");
        // query_action takes priority; operation is consulted only when query_action is absent
        // entirely, not when it is empty.
        if(action == null)
            action = req.getParameter("operation");
        String queryDisplayString = "";
        // Any value other than add, delete or modify, such as "save", falls through to
        // getReconQuery and shows the unit's current query.
        if(action.equals("add"))
            queryDisplayString = addReconQuery(req, srvDN);
        else
        if(action.equals("delete"))
            queryDisplayString = deleteReconQuery(req);
        else
        if(action.equals("modify"))
            queryDisplayString = modifyReconQuery(req, srvDN);
        else
            queryDisplayString = getReconQuery(req, srvDN);
        // The builders return only markup text; conversion to the HTTP response happens here.
        toHtml(queryDisplayString, params, req, res);
    }

    /**
     * Builds a blank add form: an empty filter box when the service supports filters, and a Mover
     * with every available attribute on the included side and none excluded.
     */
    private String addReconQuery(HttpServletRequest req, String serviceDN)
        throws ServletException, IOException
    {
        HttpSession session = req.getSession(false);
        // getAllAttributes returns an empty map when the EJB lookup fails with a checked
        // exception, so the page still renders with an empty Mover.
        TreeMap allAttributes = getAllAttributes(session, getUserAuthInfo(req).getTenantDN(), serviceDN);
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        // The final breadcrumb segment comes from the Messages bundle while cue and labels come
        // from the Labels bundle; keys must exist in the right bundle.
        String pathFinalText = messages.getMessage("addQueryPath");
        Tag pathInfo = new Tag("pathInfo");
        // The dir attribute carries the label bundle's text direction so right-to-left locales
        // render the path correctly.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", (String)req.getAttribute("reconQueryPathText"));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());
        Tag body = new Tag("body");
        sb.append(body.open());
        Tag tabs = new Tag("tabSystem");
        sb.append(tabs.open());
        // Tabs are written inside tabSystem before the cue, so the tab bar appears above this
        // page's content.
        RenderTabs(req, sb);
        Tag cue = new Tag("cue", labels.getMessage("addQueryCue"));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_ADD_QUERY_ADD"));
        Tag form = new Tag("form");
        // The form posts to recon_query_control; submitButton=false and no_reset=true suppress the
        // default buttons, since explicit buttons are added below.
        form.addAttribute("action", "recon_query_control");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        sb.append(form.open());
        // Keeps the queries tab selected when the form comes back through service.
        Tag tabselected = new Tag("input");
        tabselected.addAttribute("type", "hidden");
        tabselected.addAttribute("name", "tabselected");
        tabselected.addAttribute("value", "query");
        sb.append(tabselected.open(true));
        String submit_query = labels.getMessage("submitQuery");
        // The 'add' action reaches the page only as the third argument of this script call; the
        // hidden query_action input written at the end has no value.
        Button newButton = new Button("javascript:submitQuery(document.forms['body'],'recon_query_control','add')", submit_query, "buttoncontinue");
        sb.append(newButton.toString());
        String abort_alt = labels.getMessage("abortAlt");
        Button cancelButton = new Button("javascript:abort(document.forms['body'],'recon_display')", abort_alt, "buttoncancel");
        sb.append(cancelButton.toString());
        // isFilterSupported throws ServletException on any lookup failure, so an unreachable EJB
        // aborts this page, unlike the attribute lookup which is tolerated.
        if(isFilterSupported(req, serviceDN))
        {
            String filter = labels.getMessage("queryFilter");
            Tag formElement1 = new Tag("formElement");
            sb.append(formElement1.open());
            Tag filter_add = new Tag("data", filter);
            sb.append(filter_add.toString());
            sb.append(formElement1.close());
            Tag formElement2 = new Tag("formElement");
            sb.append(formElement2.open());
            // The new filter text is submitted under the name addQuery.
            Tag add = new Tag("input");
            add.addAttribute("name", "addQuery");
            add.addAttribute("type", "text");
            sb.append(add.open());
            sb.append(add.close());
            sb.append(formElement2.close());
        }
        Tag reconAttrLabel = new Tag("formElement");
        sb.append(reconAttrLabel.open());
        Tag attrData = new Tag("data", labels.getMessage("reconAttributes"));
        sb.append(attrData.toString());
        sb.append(reconAttrLabel.close());
        Tag formElement5 = new Tag("formElement");
        sb.append(formElement5.open());
        // Second argument is the excluded (source) side and third the included (target) side,
        // matching the labels set below; here all attributes start included.
        Mover mover = new Mover("reconAttributes", new HashMap(), allAttributes);
        mover.setSourceLabel(labels.getMessage("exclAttributes"));
        mover.setTargetLabel(labels.getMessage("inclAttributes"));
        sb.append(mover.toString());
        sb.append(formElement5.close());
        Tag queryActionTag = new Tag("input");
        queryActionTag.addAttribute("type", "hidden");
        queryActionTag.addAttribute("name", "query_action");
        sb.append(queryActionTag.toString());
        sb.append(form.close());
        sb.append(tabs.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Default view: shows the unit's first query with its filter prefilled and its attributes
     * split into included and excluded lists, or, when the unit has no query, every available
     * attribute as included.
     */
    private String getReconQuery(HttpServletRequest req, String serviceDN)
        throws ServletException, IOException
    {
        HttpSession session = req.getSession(false);
        TreeMap allAttributes = getAllAttributes(session, getUserAuthInfo(req).getTenantDN(), serviceDN);
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        // This view reuses the add page's breadcrumb text, cue and help key, so it reads as the
        // add screen.
        String pathFinalText = messages.getMessage("addQueryPath");
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", (String)req.getAttribute("reconQueryPathText"));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());
        Tag body = new Tag("body");
        sb.append(body.open());
        Tag tabs = new Tag("tabSystem");
        sb.append(tabs.open());
        RenderTabs(req, sb);
        // The reconciliation unit must already be in the session; only the first element of
        // getReconQueries in iteration order is shown, and a null or empty collection leaves
        // ruQuery null.
        ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");
        Collection col = ru.getReconQueries();
        ReconciliationQuery ruQuery = null;
        if(col != null)
        {
            Iterator it = col.iterator();
            if(it.hasNext())
                ruQuery = (ReconciliationQuery)it.next();
        }
        Tag cue = new Tag("cue", labels.getMessage("addQueryCue"));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_ADD_QUERY_ADD"));
        Tag form = new Tag("form");
        // This form carries operation=save instead of an action attribute, and the hidden
        // query_action below is "save"; if that reaches service it hits the default branch and
        // rebuilds this view.
        form.addAttribute("operation", "save");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        sb.append(form.open());
        // Unlike the other pages this hidden tabselected input is written without a value.
        Tag tabselected = new Tag("input");
        tabselected.addAttribute("type", "hidden");
        tabselected.addAttribute("name", "tabselected");
        sb.append(tabselected.open(true));
        
        if(isFilterSupported(req, serviceDN))
        {
            String filter = labels.getMessage("queryFilter");
            Tag formElement1 = new Tag("formElement");
            sb.append(formElement1.open());
            Tag filter_add = new Tag("data", filter);
            sb.append(filter_add.toString());
            sb.append(formElement1.close());
            Tag formElement2 = new Tag("formElement");
            sb.append(formElement2.open());
            Tag add = new Tag("input");
            add.addAttribute("name", "addQuery");
            add.addAttribute("type", "text");
            // The stored filter is escaped before it goes into the value attribute, so quotes or
            // angle brackets in an LDAP filter cannot break the markup.
            if(ruQuery != null)
            {
                String reconFilter = ruQuery.getFilter();
                if(reconFilter != null)
                {
                    add.addAttribute("value", TextUtility.escapeSpecialCharacters(reconFilter));
                    SystemLog.getInstance().logError(this, (new StringBuffer()).append("\n\n#### reconFilter: ").append(reconFilter).toString());
                }
            }
            sb.append(add.open());
            sb.append(add.close());
            sb.append(formElement2.close());
        }
        Tag reconAttrLabel = new Tag("formElement");
        sb.append(reconAttrLabel.open());
        Tag attrData = new Tag("data", labels.getMessage("reconAttributes"));
        sb.append(attrData.toString());
        sb.append(reconAttrLabel.close());
        Tag formElement5 = new Tag("formElement");
        sb.append(formElement5.open());
        // Both sides start empty and sorted; they are filled differently depending on whether a
        // query exists.
        TreeMap selectedAttrs = new TreeMap();
        Map unSelectedAtrs = new TreeMap();
        if(ruQuery != null)
        {
            // The included side holds exactly the query's own attributes, each mapped to itself.
            ReconciliationAttributes reconAttrs = ruQuery.getAttributes();
            ReconciliationAttributeIterator itr = reconAttrs.iterator();
            while(itr.hasNext())
            {
                String attr = itr.next();
                selectedAttrs.put(attr, attr);
            }

            // The excluded side is every available attribute not already included; for example,
            // available {cn, mail, uid} and query {uid} give included {uid} and excluded {cn,
            // mail}. A query attribute no longer available still stays included.
            unSelectedAtrs = getUnSelectedAttributes(selectedAttrs, allAttributes);
            Collection temp = unSelectedAtrs.values();
            Iterator tIt = temp.iterator();
            while(tIt.hasNext())
            {
                String item = (String)tIt.next();
            }

        } else
        {
            // With no existing query the included side is the whole available map, and the
            // excluded side stays the empty TreeMap created above.
            selectedAttrs = allAttributes;
        }
        // The excluded map returned by getUnSelectedAttributes is a HashMap, so unlike the modify
        // page its entries are not re-sorted here.
        Mover mover = new Mover("reconAttributes", unSelectedAtrs, selectedAttrs);
        mover.setSourceLabel(labels.getMessage("exclAttributes"));
        mover.setTargetLabel(labels.getMessage("inclAttributes"));
        sb.append(mover.toString());
        sb.append(formElement5.close());
        Tag queryActionTag = new Tag("input");
        queryActionTag.addAttribute("type", "hidden");
        queryActionTag.addAttribute("name", "query_action");
        queryActionTag.addAttribute("value", "save");
        sb.append(queryActionTag.toString());
        sb.append(form.close());
        // Submit and cancel buttons are written after the form closes; submit sends the 'modify'
        // action, and cancel aborts to recon_list rather than the recon_display used elsewhere.
        String submit_alt = labels.getMessage("submitQuery");
        Button submitButton = new Button("javascript:submitQuery(document.forms['body'],'recon_query_control','modify')", submit_alt, "buttonsubmit");
        sb.append(submitButton.toString());
        String abortAlt = labels.getMessage("abortAlt");
        String cancel_button_url = "javascript:abort(document.forms['body'],'recon_list')";
        Button canclButton = new Button(cancel_button_url, abortAlt, "buttoncancel");
        sb.append(canclButton.toString());
        sb.append(tabs.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Returns every key of allAtrs that selectAtrs lacks, each mapped to itself; keys only in
     * selectAtrs are ignored, an empty selection yields all keys, and result order is unspecified
     * because it is a HashMap.
     */
    private HashMap getUnSelectedAttributes(Map selectAtrs, Map allAtrs)
    {
        // Sized to allAtrs because the result can never hold more entries than that map.
        HashMap map = new HashMap(allAtrs.size());
        Collection col = allAtrs.keySet();
        for(Iterator it = col.iterator(); it.hasNext();)
        {
            Object key = it.next();
            if(!selectAtrs.containsKey(key))
                map.put(key, key);
        }

        return map;
    }

    /**
     * Builds a confirmation page listing each checked query name, each carried forward in a hidden
     * delete_query input. With no query_checkbox value the list is empty.
     */
    private String deleteReconQuery(HttpServletRequest req)
        throws ServletException, IOException
    {
        // Builds the confirmation page from the checked boxes of the submitted list; nothing is
        // deleted while this page is built.
        getLanguage(req);
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        req.getSession(false);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", (String)req.getAttribute("reconQueryPathText"));
        sb.append(path.toString());
        String pathFinalText = messages.getMessage("deleteQueryPath");
        Tag pathFinal = new Tag("finalPath", pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());
        Tag body = new Tag("body");
        sb.append(body.open());
        Tag tabs = new Tag("tabSystem");
        sb.append(tabs.open());
        RenderTabs(req, sb);
        Tag cue = new Tag("cue", labels.getMessage("deleteQueryCue"));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_ADD_QUERY_DELETE"));
        Tag form = new Tag("form");
        form.addAttribute("action", "recon_query_control");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        sb.append(form.open());
        Tag list = new Tag("list");
        // A single column is declared, matching the one data cell each row emits.
        list.addAttribute("columns", "1");
        sb.append(list.open());
        Tag header = new Tag("listHeader");
        sb.append(header.open());
        String altDelete = labels.getMessage("continueDeleteAlt");
        // The 'delete' action is sent by this button's script call; the hidden query_action input
        // below carries no value.
        Button deleteButton = new Button("javascript:submitQuery(document.forms['body'],'recon_query_control','delete')", altDelete, "buttondelete");
        sb.append(deleteButton.toString());
        Tag colHeader = new Tag("colHeader");
        colHeader.addAttribute("name", "name");
        sb.append(colHeader.open());
        // The column header text is this fixed string, not a bundle lookup, so it is not
        // localized.
        sb.append((new StringBuffer()).append("Query Name").append(colHeader.close()).toString());
        sb.append(header.close());
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
        // getParameterValues returns null when nothing was checked, which the loop condition
        // treats as zero rows; two checked boxes give two rows.
        String queries[] = req.getParameterValues("query_checkbox");
        for(int i = 0; queries != null && i < queries.length; i++)
        {
            Tag row = new Tag("row");
            sb.append(row.open());
            Tag column1 = new Tag("data");
            sb.append(column1.open());
            Tag input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", "delete_query");
            input.addAttribute("value", TextUtility.escapeSpecialCharacters(queries[i]));
            // The same escaped name is used as the hidden value and as the visible text, so the
            // confirmed list matches what is resubmitted.
            sb.append((new StringBuffer()).append(input.open()).append(TextUtility.escapeSpecialCharacters(queries[i])).append(input.close()).toString());
            sb.append(column1.close());
            sb.append(row.close());
        }

        sb.append(listBody.close());
        sb.append(list.close());
        Tag queryActionTag = new Tag("input");
        queryActionTag.addAttribute("type", "hidden");
        queryActionTag.addAttribute("name", "query_action");
        sb.append(queryActionTag.toString());
        // Keeps the queries tab selected when the confirmation is submitted.
        Tag tabselected = new Tag("input");
        tabselected.addAttribute("type", "hidden");
        tabselected.addAttribute("name", "tabselected");
        tabselected.addAttribute("value", "query");
        sb.append(tabselected.open(true));
        sb.append(form.close());
        sb.append(tabs.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Builds an edit form for one query chosen by the index parameter, prefilling filter, search
     * base and the included and excluded attribute lists.
     */
    private String modifyReconQuery(HttpServletRequest req, String serviceDN)
        throws ServletException, IOException
    {
        HttpSession session = req.getSession(false);
        TreeMap allAttributes = getAllAttributes(session, getUserAuthInfo(req).getTenantDN(), serviceDN);
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", (String)req.getAttribute("reconQueryPathText"));
        sb.append(path.toString());
        String pathFinalText = messages.getMessage("modifyQueryPath");
        Tag pathFinal = new Tag("finalPath", pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());
        Tag body = new Tag("body");
        sb.append(body.open());
        Tag tabs = new Tag("tabSystem");
        sb.append(tabs.open());
        RenderTabs(req, sb);
        Tag cue = new Tag("cue", labels.getMessage("modifyQueryCue"));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_ADD_QUERY_MODIFY"));
        Tag form = new Tag("form");
        form.addAttribute("action", "recon_query_control");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        sb.append(form.open());
        Tag tabselected = new Tag("input");
        tabselected.addAttribute("type", "hidden");
        tabselected.addAttribute("name", "tabselected");
        tabselected.addAttribute("value", "query");
        sb.append(tabselected.open(true));
        String submit_query = labels.getMessage("submitQuery");
        Button newButton = new Button("javascript:submitQuery(document.forms['body'],'recon_query_control','modify')", submit_query, "buttoncontinue");
        sb.append(newButton.toString());
        String abort_alt = labels.getMessage("abortAlt");
        Button cancelButton = new Button("javascript:abort(document.forms['body'],'recon_display')", abort_alt, "buttoncancel");
        sb.append(cancelButton.toString());
        // index is 1-based: index=2 selects elementAt(1), the second query in getReconQueries
        // iteration order; a missing or non-numeric value throws NumberFormatException and an
        // out-of-range one ArrayIndexOutOfBoundsException.
        String index_string = req.getParameter("index");
        int req_index = (new Integer(index_string)).intValue();
        ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");
        Collection reconQueryList = ru.getReconQueries();
        // Copied into a Vector only for positional access; positions follow the collection's
        // iteration order, which must match the order used when the index was produced.
        Vector reconQueryVector = new Vector(reconQueryList);
        ReconciliationQuery selectedRQ = (ReconciliationQuery)reconQueryVector.elementAt(req_index - 1);
        ReconciliationAttributes attributes = selectedRQ.getAttributes();
        ReconciliationAttributeIterator itr = attributes.iterator();
        // The query's current attributes become the included side, each name mapped to itself.
        HashMap attributeMap = new HashMap();
        while(itr.hasNext())
        {
            String val = itr.next();
            attributeMap.put(val, val);
        }

        // The edited filter is submitted under query_to_modify, a different name from the add
        // page's addQuery.
        if(isFilterSupported(req, serviceDN))
        {
            String filter = labels.getMessage("queryFilter");
            Tag formElement1 = new Tag("formElement");
            sb.append(formElement1.open());
            Tag filter_modify = new Tag("data", filter);
            sb.append(filter_modify.toString());
            sb.append(formElement1.close());
            Tag formElement2 = new Tag("formElement");
            sb.append(formElement2.open());
            Tag add = new Tag("input");
            add.addAttribute("name", "query_to_modify");
            add.addAttribute("type", "text");
            if(selectedRQ.getFilter() != null)
                add.addAttribute("value", TextUtility.escapeSpecialCharacters(selectedRQ.getFilter()));
            sb.append(add.toString());
            sb.append(formElement2.close());
        }
        // The search base field is shown whether or not filters are supported, and is submitted as
        // base_to_modify.
        String base = labels.getMessage("queryBase");
        Tag formElement3 = new Tag("formElement");
        sb.append(formElement3.open());
        Tag base_modify = new Tag("data", base);
        sb.append(base_modify.toString());
        sb.append(formElement3.close());
        Tag formElement4 = new Tag("formElement");
        sb.append(formElement4.open());
        Tag baseDN = new Tag("input");
        baseDN.addAttribute("name", "base_to_modify");
        baseDN.addAttribute("type", "text");
        if(selectedRQ.getBase() != null)
            baseDN.addAttribute("value", TextUtility.escapeSpecialCharacters(selectedRQ.getBase()));
        sb.append(baseDN.toString());
        sb.append(formElement4.close());
        Tag reconAttrLabel = new Tag("formElement");
        sb.append(reconAttrLabel.open());
        Tag attrData = new Tag("data", labels.getMessage("reconAttributes"));
        sb.append(attrData.toString());
        sb.append(reconAttrLabel.close());
        Tag formElement5 = new Tag("formElement");
        sb.append(formElement5.open());
        // The excluded side is the available set minus the included names, so each name appears
        // on one side only.
        Mover mover = new Mover("reconAttributes", new TreeMap(getUnSelectedAttributes(attributeMap, allAttributes)), attributeMap);
        mover.setSourceLabel(labels.getMessage("exclAttributes"));
        mover.setTargetLabel(labels.getMessage("inclAttributes"));
        sb.append(mover.toString());
        sb.append(formElement5.close());
        // The raw index string is echoed back as index_to_modify so the submitted changes target
        // the same query.
        Tag indexTag = new Tag("input");
        indexTag.addAttribute("type", "hidden");
        indexTag.addAttribute("name", "index_to_modify");
        indexTag.addAttribute("value", index_string);
        sb.append(indexTag.toString());
        Tag queryActionTag = new Tag("input");
        queryActionTag.addAttribute("type", "hidden");
        queryActionTag.addAttribute("name", "query_action");
        sb.append(queryActionTag.toString());
        sb.append(form.close());
        sb.append(tabs.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Writes two tabs, schedule ("recon") and queries ("query"); the selected tab gets
     * selected=true, and the other gets a script URL that switches to it.
     */
    private void RenderTabs(HttpServletRequest req, StringBuffer sb)
    {
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        // Reads the value service stored; any value other than recon or query, such as "x", leaves
        // both tabs unselected and gives both a switch URL.
        String strTab = (String)req.getAttribute("reconQueryTab");
        if(strTab == null)
            strTab = "query";
        new Hashtable();
        Tag tabRecon = new Tag("tab");
        if(strTab.equals("recon"))
            tabRecon.addAttribute("selected", "true");
        sb.append(tabRecon.open());
        Tag title = new Tag("title");
        sb.append(title.open());
        sb.append(labels.getMessage("tab_schedule"));
        sb.append(title.close());
        String reconHref = null;
        // The schedule tab switches through recon_query_control, while the queries tab below
        // switches through recon_control.
        if(!strTab.equals("recon"))
            reconHref = "javascript:switchToSelectedTabs('recon_query_control','recon')";
        Tag url = new Tag("url");
        sb.append(url.open());
        sb.append(reconHref);
        sb.append(url.close());
        sb.append(tabRecon.close());
        // The title Tag object from the first tab is reused here; it holds no per-tab state, so
        // opening and closing it again is enough.
        Tag tabQuery = new Tag("tab");
        if(strTab.equals("query"))
            tabQuery.addAttribute("selected", "true");
        sb.append(tabQuery.open());
        sb.append(title.open());
        sb.append(labels.getMessage("tab_queries"));
        sb.append(title.close());
        String queryHref = null;
        if(!strTab.equals("query"))
            queryHref = "javascript:switchToSelectedTabs('recon_control','query')";
        sb.append(url.open());
        sb.append(queryHref);
        sb.append(url.close());
        sb.append(tabQuery.close());
    }

    /**
     * Asks the ReconManager EJB whether the service supports query filters, using the session
     * subject's authentication token; called once per page that offers a filter field.
     */
    private boolean isFilterSupported(HttpServletRequest req, String serviceDN)
        throws ServletException, IOException
    {
        boolean filterSupported = false;
        SystemLog log = SystemLog.getInstance();
        try
        {
        	getUserAuthInfo(req);
            // A fresh home lookup and bean creation happen on every call; nothing is cached
            // between pages except the Class object.
            ReconManagerHome home = (ReconManagerHome)EJBFactory.getHome("enroleejb.ReconManagerHome", class$com$ibm$itim$apps$ejb$recon$ReconManagerHome == null ? class$com$ibm$itim$apps$ejb$recon$ReconManagerHome = classForName("com.ibm.itim.apps.ejb.recon.ReconManagerHome") : class$com$ibm$itim$apps$ejb$recon$ReconManagerHome);
            ReconManager rm = home.create();
            HttpSession session = req.getSession(false);
            // The session must hold the subject stored under "subject"; it is turned into the
            // token the EJB uses to authorize the call.
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            filterSupported = rm.isFilterSupported(signedToken, serviceDN);
        }
        catch(Exception e)
        {
            // Any checked or runtime failure is logged with its stack and rethrown as
            // ServletException carrying only the message, which stops page generation.
            log.logError(this, "Exception: ", e);
            throw new ServletException(e.getMessage());
        }
        return filterSupported;
    }

    /**
     * Lists the attributes the service can reconcile as a TreeMap of name to itself, so Mover
     * lists come out sorted by name.
     */
    private TreeMap getAllAttributes(HttpSession session, String tenantDN, String serviceDN)
    {
        TreeMap attributes = new TreeMap();
        try
        {
            ReconManagerHome home = (ReconManagerHome)EJBFactory.getHome("enroleejb.ReconManagerHome", class$com$ibm$itim$apps$ejb$recon$ReconManagerHome == null ? class$com$ibm$itim$apps$ejb$recon$ReconManagerHome = classForName("com.ibm.itim.apps.ejb.recon.ReconManagerHome") : class$com$ibm$itim$apps$ejb$recon$ReconManagerHome);
            ReconManager rm = home.create();
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // The service DN string is wrapped as a DistinguishedName for the EJB call; the result
            // is walked with its own iterator type rather than java.util.Iterator.
            ReconciliationAttributes searchResult = rm.getAvailableReconciliationAttributes(signedToken, new DistinguishedName(serviceDN));
            ReconciliationAttributeIterator itr = searchResult.iterator();
            while(itr.hasNext())
            {
                String attr = itr.next();
                attributes.put(attr, attr);
            }

        }
        catch(NamingException ne)
        {
            // Each listed checked exception is logged by message only and the method returns
            // whatever was collected, often an empty map; unchecked exceptions still propagate to
            // the caller.
            SystemLog.getInstance().logError(this, (new StringBuffer()).append("ReconQueryDisplayServlet.getAllAttributes exception: ").append(ne.getMessage()).toString());
        }
        catch(CreateException ce)
        {
            SystemLog.getInstance().logError(this, (new StringBuffer()).append("ReconQueryDisplayServlet.getAllAttributes exception: ").append(ce.getMessage()).toString());
        }
        catch(RemoteException re)
        {
            SystemLog.getInstance().logError(this, (new StringBuffer()).append("ReconQueryDisplayServlet.getAllAttributes exception: ").append(re.getMessage()).toString());
        }
        catch(AppProcessingException ape)
        {
            SystemLog.getInstance().logError(this, (new StringBuffer()).append("ReconQueryDisplayServlet.getAllAttributes exception: ").append(ape.getMessage()).toString());
        }
        catch(ApplicationException ae)
        {
            SystemLog.getInstance().logError(this, (new StringBuffer()).append("ReconQueryDisplayServlet.getAllAttributes exception: ").append(ae.getMessage()).toString());
        }
        return attributes;
    }

    // Loads a class by name for the EJB home lookup.
    static Class classForName(String className)
    {
        try
        {
            // Fetches the class through the current class loader.
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes NoClassDefFoundError, an Error, so
            // callers need no catch; in isFilterSupported it also escapes the catch of Exception
            // and is not wrapped in ServletException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
