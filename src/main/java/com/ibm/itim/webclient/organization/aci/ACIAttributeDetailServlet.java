/*
 * Renders the attribute-detail step of the ACI editor as page XML. It takes the access right kept
 * in the session under newACI and lists the attributes of that right's target class, each with a
 * Read and a Write dropdown preset to grant, deny or none. service first passes the request to
 * ACIControlServlet and ACIUpdateHelper, then builds the screen from the session state, so the
 * presets reflect whatever those calls left in the session. Attribute names come from an
 * ACIManager EJB, are replaced by CustomLabels text, sorted with the others label last, and mapped
 * back to LDAP names for the form field names.
 */
package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AttributeRight;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ACIUpdateHelper;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Reads all its state from session attributes shared with the other ACI servlets (newACI,
 * mainAction, entity_type, category and others). The code in this class sets none of them itself.
 * The finished XML string goes to the inherited toHtml together with the request and response.
 */
public class ACIAttributeDetailServlet extends ListRenderingServlet implements ACIConstants {

    Context ctx;
    /**
     * Identifier of this page, passed to ACIPathMaker.getFinalPath when the path header is built.
     */
    public static final String URL = "aci_attribute_detail";
    private static final String ACI_ATTRIBUTE_NAME_KEY = "attributeName";
    private static final String CONTINUE_ALT = "attrContinueAlt";
    private static final String BACK_ALT = "backAlt";
    private static final String BACK_BUTTON_IMG = "buttonback";
    private static final String CONTINUE_IMAGE = "continueButton";
    private static final String CONTINUE_URL = "aci_control";
    /**
     * aciURL repeats this value and CONTINUE_URL as literals, so the three must be changed
     * together.
     */
    protected static final String ATTRIBUTE_CONTINUE_ACTION = "ATTRIBUTE_CONTINUE_ACTION";
    public static final String READ_LABEL = "read";
    public static final String WRITE_LABEL = "write";
    /**
     * GRANT, DENY and NONE are compared with Permission.getAction() and are also the option values
     * of every dropdown, so the submitted form carries the same strings.
     */
    public static final String GRANT = "grant";
    public static final String DENY = "deny";
    public static final String NONE = "none";
    /**
     * WRITE, READWRITE and READ are compared with AttributeRight.getOperations(). A right with rw
     * counts for both the read and the write column.
     */
    public static final String WRITE = "w";
    public static final String READWRITE = "rw";
    public static final String READ = "r";
    private static final String CUE = "aciAttributeDetailCue";
    private static final String SELECT_ALL = "selectAll";
    private static final String GRANT_ALL = "grantAll";
    private static final String DENY_ALL = "denyAll";
    private static final String NONE_ALL = "noneAll";
    private static final String CONTINUE_BUTTON = "buttoncontinue";
    private static final String ACI_COMMAND = "command";
    private static final String ACI_TARGET = "target";
    public static final String ACI_ADD = "aci_add";
    public static final String ACI_MOD = "aci_mod";
    public static final String ATTRIBUTE_OPERATION = "attroperation";
    public static final String NEWACI = "newACI";
    public static final String OLDACI = "oldACI";
    public static final String MAIN_ACTION = "mainAction";
    public static final String CURRENT_OPERATION = "currentOp";
    /**
     * Names of the two select-all radio groups in the first list row. Each group has three
     * buttons, so only one choice per column can be checked.
     */
    private static final String READ_PERM = "readPerm";
    private static final String WRITE_PERM = "writePerm";
    /**
     * When the category is SystemUser, any attribute label containing ORGANIZATIONAL_ROLE is shown
     * with the CustomLabels text for SYSTEM_ROLE instead.
     */
    private static final String ORGANIZATIONAL_ROLE = "Organizational Role";
    private static final String SYSTEM_ROLE = "enRoleGroup";
    /**
     * Calls the page's submitInACI script with the form named body, the target aci_control and the
     * action ATTRIBUTE_CONTINUE_ACTION.
     */
    private static final String aciURL = "javascript:submitInACI(document.forms['body'],'aci_control','ATTRIBUTE_CONTINUE_ACTION')";
    private static final String ON_CLICK = "onClick";
    /**
     * Home interface class for the ACIManager EJB. It is loaded on the first call to
     * getAllAttributes and then reused by later requests.
     */
    static Class aciManagerHomeClass;

    /**
     * Forwards to the logon page when no session exists, since getSession(false) never creates
     * one. Otherwise it updates the session from the request and renders the attribute screen.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        SystemLog systemLog = SystemLog.getInstance();
        String content = null;
        AccessRight oldACI = null;
        AccessRight newACI = null;

        HttpSession session = req.getSession(false);
        if (session == null) {
            forwardToLogonWhenSessionTimedOut(req, res);
        } else {
            oldACI = (AccessRight) session.getAttribute(OLDACI);
            newACI = (AccessRight) session.getAttribute(NEWACI);

            //get the relevant parameters
            req.getParameter("context");
            req.getParameter("aciSelf");

            // These calls run before createAciAttributeDetailScreen, so any session changes they
            // make from the request are already visible when the dropdowns are preset from newACI.
            ACIControlServlet.updateACINameScope(req);
            ACIUpdateHelper.updateACIClassRight(req);
            ACIUpdateHelper.setBooleanPrincipals(req);

            content = createAciAttributeDetailScreen(req);
            toHtml(content, req, res);
        }
    }

    /*---------------------------------------------------------------------------
                           Helper functions
    -----------------------------------------------------------------------------*/
    //------------------------------------------------------------------
    private String createAciAttributeDetailScreen(HttpServletRequest reqParam)
    throws ServletException {

    // Builds the page XML in a single pass: a head with the path, then a body with the cue and
    // help icon. After that comes a list whose header holds the continue and back buttons plus
    // three column headers, and whose body holds a select-all row followed by one row per
    // attribute.
    Locale locale = getLocale(reqParam);
    // Labels supplies button, header and option text; Messages supplies only the cue.
    I18NMessage labels =
        new I18NMessage(locale, "Labels");
    I18NMessage messages =
        new I18NMessage(locale, "Messages");

    //get local variables
    HttpSession session = reqParam.getSession(false);
    // newACI is the access right being edited. Its target names the object class whose attributes
    // are listed, and its permissions preset the dropdowns.
    AccessRight newACI = (AccessRight) session.getAttribute(NEWACI);
    String mainAction = (String) session.getAttribute(MAIN_ACTION);
    getUserAuthInfo(reqParam);
    String entityType = (String) session.getAttribute("entity_type");
    String entityDN = (String) session.getAttribute("ACIListServlet.ENTITY_DN");
    String entityName = (String) session.getAttribute("entity_name");

    // Each of these checks only logs at debug level; rendering continues regardless of the result.
    if (session == null) {
        log("ACIAttributeDetailServlet : In createAciAttributeDetailScreen () : session is NULL", null);
    }
        if (newACI == null) {
            log("ACIAttributeDetailServlet : In createAciAttributeDetailScreen () : newACI is NULL", null);
        }
        if (mainAction == null) {
            log("ACIAttributeDetailServlet : In createAciAttributeDetailScreen () : mainAction is NULL", null);
        }
        if (entityType == null) {
            log("ACIAttributeDetailServlet : In createAciAttributeDetailScreen () : entityType is NULL", null);
        }
        if (entityDN == null) {
            log("ACIAttributeDetailServlet : In createAciAttributeDetailScreen () : entityDN is NULL", null);
        }
        if (entityName == null) {
            log("ACIAttributeDetailServlet : In createAciAttributeDetailScreen () : entityName is NULL", null);
        }

        StringBuffer xml = new StringBuffer("");

        //page begin
        Tag page = new Tag("page");
        page.addAttribute("name", "url");
        xml.append(page.open());

        //head begin
        Tag head = new Tag("head");
        xml.append(head.open());
            Tag pathInfo = new Tag("pathInfo");
	        // The text direction for the locale, taken from the Labels bundle.
	        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open());
                //generate the path
                String pathText = ACIPathMaker.getPath(reqParam);
                Tag path = new Tag("path", pathText);
                xml.append(path.toString());
                String finalPath = ACIPathMaker.getFinalPath(reqParam, URL);
                Tag pathFinal = new Tag("finalPath", finalPath);
                xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        xml.append(head.close());//head end

        //body begin
        Tag body = new Tag("body");
        xml.append(body.open());

        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());

	    //Help Icon
	    String uiContext = UIContext.getUIContext(reqParam);
	    String helpTopic = "";
	    // Only the myOrganization and provisioning contexts get a help topic; any other context
	    // passes an empty topic to HelpUtil.
	    if (uiContext.equals("myOrganization"))
	        helpTopic = "ORG_ACI_LISTTAB_ADD_aciDetail_attributeDetail";
	    else if (uiContext.equals("provisioning"))
	        helpTopic = "PROVISIONING_ACI_LISTTAB_ADD_aciDetail_attributeDetail";

	    //calling get help topic for adding help Icon at the right of page
	    xml.append(HelpUtil.constructHelpIcon(getServletContext(), reqParam, helpTopic));

        //List begin - to add the radio buttons
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "1");
        list.addAttribute("style", "colorHeader");
        xml.append(list.open());

            //listHeader begin
            Tag listHeader = new Tag("listHeader");
            listHeader.addAttribute("noAbort", "true");
            xml.append(listHeader.open());

                //BUTTON BEGIN
                Tag button = new Tag("button");
                xml.append(button.open());

                //add the URL
                Tag url = new Tag("url", aciURL);
                xml.append(url.toString());

                //add the ALT text
		String continueAltText = labels.getMessage(CONTINUE_ALT);
		Tag alt = new Tag("alt", continueAltText);
		xml.append(alt.toString());

		//add the image
		Tag image = new Tag("image", CONTINUE_BUTTON);
		xml.append(image.toString());

		//end BUTTON
		xml.append(button.close());

            //back button
            Button backButton = new Button("javascript:window.history.back()", labels.getMessage(BACK_ALT), BACK_BUTTON_IMG);
            xml.append(backButton.toString());

                //Add the colHeaders -
		String aciAttributeLabel = labels.getMessage(ACI_ATTRIBUTE_NAME_KEY);
                Tag colHeader2 = new Tag("colHeader", aciAttributeLabel);
                xml.append(colHeader2.toString());
                String readLabel = labels.getMessage(READ_LABEL);
                Tag colHeader6 = new Tag("colHeader", readLabel);
                xml.append(colHeader6.toString());
                String writeLabel = labels.getMessage(WRITE_LABEL);
                Tag colHeader7 = new Tag("colHeader", writeLabel);
                xml.append(colHeader7.toString());

            xml.append(listHeader.close());
            //listHeader end

            //listBody begin
            Tag listBody = new Tag("listBody");
            xml.append(listBody.open());

            // hidden field just to check if the form is processed or not
            Input hiddenField1 = new Input("hidden", "formPresent", "true");
            xml.append(hiddenField1.toString());

            //create a row to add dropdowns by default for selecting All
            Collection permCol = null;
    Permission perm = null;
            String action = null;
    Collection attrRtCol = null;
    String operation=null;
    Collection attrCol = null;
    String attrName = null;
    String attrNameLDAP = null;
            boolean ALL = false;

            // The code each radio passes to the page's selectAll script pairs the column, r or w,
            // with the choice of the button's label, g, d or n. For example, the deny button in
            // the write group passes wd.
            Tag row = new Tag("row");
            xml.append(row.open());
                Tag c1r1 = new Tag("data", labels.getMessage(SELECT_ALL));
                xml.append(c1r1.toString());
                Tag c2r1 = new Tag("data");
                xml.append(c2r1.open());
                    //active input radio 1
                    Tag activeInput1 = new Tag("input");
                    activeInput1.addAttribute("name", READ_PERM);
                    activeInput1.addAttribute("type", "radio");
                    activeInput1.addAttribute("onClick", "javascript:selectAll(document.forms['body'],'rg')");
                    xml.append(activeInput1.open() + labels.getMessage(GRANT_ALL)+activeInput1.close());
                    //end radio 1
                    //active input radio 2
                    Tag activeInput2 = new Tag("input");
                    activeInput2.addAttribute("name",READ_PERM);
                    activeInput2.addAttribute("type", "radio");
                    activeInput2.addAttribute("onClick", "javascript:selectAll(document.forms['body'],'rd')");
                    xml.append(activeInput2.open() + labels.getMessage(DENY_ALL) + activeInput2.close());
                    //end radio 2
                    //active input radio 3
                    Tag activeInput3 = new Tag("input");
                    activeInput3.addAttribute("name",READ_PERM);
                    activeInput3.addAttribute("type", "radio");
                    activeInput3.addAttribute("onClick", "javascript:selectAll(document.forms['body'],'rn')");
                    xml.append(activeInput3.open() + labels.getMessage(NONE_ALL) + activeInput3.close());
                    //end radio 3
                xml.append(c2r1.close());

                // Mirrors the read cell for the write column, using the WRITE_PERM group and codes
                // that start with w.
                Tag c3r1 = new Tag("data");
                xml.append(c3r1.open());
                    //active input radio 1
                    activeInput1 = new Tag("input");
                    activeInput1.addAttribute("name",WRITE_PERM);
                    activeInput1.addAttribute("type", "radio");
                    activeInput1.addAttribute("onClick", "javascript:selectAll(document.forms['body'],'wg')");
                    xml.append(activeInput1.open() + labels.getMessage(GRANT_ALL)+activeInput1.close());
                    //end radio 1
                    //active input radio 2
                    activeInput2 = new Tag("input");
                    activeInput2.addAttribute("name",WRITE_PERM);
                    activeInput2.addAttribute("type", "radio");
                    activeInput2.addAttribute("onClick", "javascript:selectAll(document.forms['body'],'wd')");
                    xml.append(activeInput2.open() + labels.getMessage(DENY_ALL) + activeInput2.close());
                    //end radio 2
                    //active input radio 3
                    activeInput3 = new Tag("input");
                    activeInput3.addAttribute("name",WRITE_PERM);
                    activeInput3.addAttribute("type", "radio");
                    activeInput3.addAttribute("onClick", "javascript:selectAll(document.forms['body'],'wn')");
                    xml.append(activeInput3.open() + labels.getMessage(NONE_ALL) + activeInput3.close());
                    //end radio 3
                xml.append(c3r1.close());
            xml.append(row.close());

            /**
             * add the rows
             */

	    //get all the attributes and then set the attributes values
	    String customClass = newACI.getTarget();
            Collection totalAttrCol = getAllAttributes(reqParam, customClass);

	    // The category from ACIAddModServlet wins; the session's category attribute is used only
	    // when that returns null or an empty string.
	    String category = ACIAddModServlet.getCategory(reqParam, customClass);
	    if(category == null || category.equals(""))
	    	category = (String)session.getAttribute("category");

    	// A failed lookup returns null. Replacing it with an empty Vector lets the rest of the
    	// method run, so the page then shows only the select-all row.
    	if(totalAttrCol == null)
        {
        	log("ACIAttributeDetailServlet : In createAciAttributeDetailScreen () : Attributes for the given entity is NUll  _ ENtity Type : " + entityType + "EntityDN :" + entityDN,null);
        	totalAttrCol = new Vector();
        }

	// Attribute labels come from the CustomLabels bundle, not Labels; an attribute with no entry
	// there keeps its LDAP name as its label.
	I18NMessage labels1 = new I18NMessage(locale, "CustomLabels");
	Collection labelsForAttributes = getLabelsForAttributes(totalAttrCol,labels1);
    // Maps each label to its LDAP name. When two attributes share a label, the map keeps only the
    // one iterated last, so both rows with that label use its field names.
    Map labelAttrMap = getLabelAttributeMap(totalAttrCol,labels1);
	// getLabelsForAttributes returns a Vector, so the cast holds. The sort is natural String
	// order, which is case-sensitive: for example, Zip sorts before address.
	Collections.sort((List)labelsForAttributes);
	String othersLabel = labels1.getMessage(locale,"others");
	// Moves the others label to the end: Vector.remove takes out its first occurrence and add
	// appends it, so [Address, others, Phone] becomes [Address, Phone, others]. temp is the same
	// list object, so labelsForAttributes is changed in place.
	if(labelsForAttributes.contains(othersLabel))
	{
		Collection temp = labelsForAttributes;
		temp.remove(othersLabel);
		temp.add(othersLabel);
		labelsForAttributes = temp;
		temp = null;
		othersLabel = null;
	}
	Iterator iTotalLabels = labelsForAttributes.iterator();

        while(iTotalLabels.hasNext())
        {
            		attrName = (String) iTotalLabels.next();
	    // The LDAP name is looked up before the SystemUser relabelling below, so a relabelled row
	    // still uses the original attribute's field names and permission match.
	    attrNameLDAP = (String) labelAttrMap.get(attrName);
            if ( category.equals("SystemUser") && attrName.indexOf(ORGANIZATIONAL_ROLE) > -1)
        	attrName = labels1.getMessage(SYSTEM_ROLE);

            /**********************************************************************************
		    compare the current attribute with the ACI values to check out if the
		    attribute is present in the acis.. & then display the label & the dropdowns
            displayed as per the values in the perm table
            ***********************************************************************************/
		    boolean grFlag = false;
		    boolean drFlag = false;
		    boolean nrFlag = false;
		    boolean gwFlag = false;
		    boolean dwFlag = false;
		    boolean nwFlag = false;
		    boolean contains = false;
		    permCol = newACI.getPermissions();
		    Iterator iPermCol = permCol.iterator();
                    String displayGrant = labels.getMessage(GRANT);
                    String displayDeny = labels.getMessage(DENY);
                    String displayNone = labels.getMessage(NONE);

                    while(iPermCol.hasNext()) {
                        perm = (Permission) iPermCol.next();
                        action = perm.getAction();
                        attrRtCol = perm.getAttributeRights();
			Iterator iAttrRtCol = attrRtCol.iterator();

                        //also set the current value of the dropdowns here
                        while(iAttrRtCol.hasNext()) {
                            AttributeRight attrRt = (AttributeRight)iAttrRtCol.next();
                            operation = attrRt.getOperations();
                            //check for forAllAttributes
                            ALL = attrRt.isForAllAttributes();
                            attrCol = attrRt.getAttributes();
			    // Matching uses the LDAP name, not the displayed label, since attribute rights
			    // list LDAP names.
			    contains = attrCol.contains(attrNameLDAP);
                            if(contains || ALL)
                                contains = true;
                            if(contains)
                            {
                            	if(action.equals(GRANT) && (operation.equals(READ) || operation.equals(READWRITE)))
                            	{
                                    grFlag = true;
				    drFlag = false;
				    nrFlag = false;
				}
				if(action.equals(DENY) && (operation.equals(READ) || operation.equals(READWRITE)))
                            	{
                                    grFlag = false;
				    drFlag = true;
				    nrFlag = false;
				}
				if(action.equals(NONE) && (operation.equals(READ) || operation.equals(READWRITE)))
                            	{
                                    grFlag = false;
				    drFlag = false;
				    nrFlag = true;
				}
				if(action.equals(GRANT) && (operation.equals(WRITE) || operation.equals(READWRITE)))
                            	{
                                    gwFlag = true;
				    dwFlag = false;
				    nwFlag = false;
				}
				if(action.equals(DENY) && (operation.equals(WRITE) || operation.equals(READWRITE)))
                            	{
                                    gwFlag = false;
				    dwFlag = true;
				    nwFlag = false;
				}
				if(action.equals(NONE) && (operation.equals(WRITE) || operation.equals(READWRITE)))
                            	{
                                    gwFlag = false;
				    dwFlag = false;
				    nwFlag = true;
				}
			    }//end if present
			}//end itREC
		    }//end while itPERM

		    // Every assignment above sets all three flags of a column, so at most one is true.
		    // Defaulting to none when neither grant nor deny was set leaves exactly one option
		    // preselected per column.
		    if(!grFlag && !drFlag)
			nrFlag = true;
		    if(!gwFlag && !dwFlag)
			nwFlag = true;

		    //now just draw the label & Read/Write as per the booleans
        	   if (!attrName.equals("aci")) {
			   //Skip the aci
			   row = new Tag("row");
			   xml.append(row.open());
			   // The label is escaped before being placed as element text in the XML.
			   c1r1 = new Tag("data", TextUtility.escapeSpecialCharacters(attrName));
 			   xml.append(c1r1.toString());

                            Tag c2r2 = new Tag("data");
                            xml.append(c2r2.open());
                            //drop down 1
                            Tag cell9 = new Tag("select");
                            // The field name is r or w followed by the LDAP attribute name, so cn
                            // gives rcn and wcn. The id is the same plain r or w on every row.
                            cell9.addAttribute("id","r");
                            cell9.addAttribute("name","r"+attrNameLDAP);
                            xml.append(cell9.open());

                                Tag option15 = new Tag("option", displayGrant);
                                option15.addAttribute("value",GRANT);
                                // Read options use an empty selected value and write options use
                                // SELECTED; for an HTML option only the presence of the selected
                                // attribute matters.
                                if(grFlag)
                                        option15.addAttribute("selected","");
                                xml.append(option15.toString());

                                Tag option16 = new Tag("option", displayDeny);
                                option16.addAttribute("value",DENY);
                                if(drFlag)
                                        option16.addAttribute("selected","");
                                xml.append(option16.toString());

                                Tag option17 = new Tag("option", displayNone);
                                option17.addAttribute("value",NONE);
                                if(nrFlag)
                                        option17.addAttribute("selected","");
                                xml.append(option17.toString());

                            xml.append(cell9.close());
                            xml.append(c2r2.close());
                            //drop down 1 ends


                            Tag c2r21 = new Tag("data");
                            xml.append(c2r21.open());
                            //drop down 2
                            Tag cell91 = new Tag("select");
                            cell91.addAttribute("id","w");
                            cell91.addAttribute("name","w"+attrNameLDAP);
                            xml.append(cell91.open());

                                Tag option151 = new Tag("option", displayGrant);
                                option151.addAttribute("value",GRANT);
                                if(gwFlag)
                                        option151.addAttribute("selected","SELECTED");
                                xml.append(option151.toString());

                                Tag option161 = new Tag("option", displayDeny);
                                option161.addAttribute("value",DENY);
                                if(dwFlag)
                                        option161.addAttribute("selected","SELECTED");
                                xml.append(option161.toString());

                                Tag option171 = new Tag("option", displayNone);
                                option171.addAttribute("value",NONE);
                                if(nwFlag)
                                        option171.addAttribute("selected","SELECTED");
                                xml.append(option171.toString());

                            xml.append(cell91.close());
                            xml.append(c2r21.close());

                            //drop down 2 ends


			   xml.append(row.close());
                }//if aci.
        }//end itAttr
        //end while iAtt

            xml.append(listBody.close());
            //listBody end

        xml.append(list.close());
        //end list

        xml.append(body.close());
        //end body

        xml.append(page.close());
        //end page

        return xml.toString();
    }

    /**
     * Returns labels in the same order as attributeNames, falling back to the name itself when the
     * message is null or empty. Duplicates are kept, so two attributes sharing a label produce two
     * rows with that label. The result is a Vector, which the caller's List cast relies on.
     */
    private Collection getLabelsForAttributes(Collection attributeNames, I18NMessage labels)
    {
    	Collection result = new Vector();
    	Iterator it = attributeNames.iterator();

    	while(it.hasNext())
    	{
    		String attrName = (String)it.next();
    		String label = labels.getMessage(attrName);
    		if(label != null && !label.equals(""))
    			result.add(label);
    		else
    			result.add(attrName);
    	}
    	return result;
    }

    /**
     * Uses the same fallback as getLabelsForAttributes, so every label that method produces is a
     * key here, pointing back to an LDAP name.
     */
    private Map getLabelAttributeMap(Collection attributeNames, I18NMessage labels)
    {
        Map result = new HashMap();
        Iterator it = attributeNames.iterator();

        while(it.hasNext()) {
            String attrName = (String)it.next();
            String label = labels.getMessage(attrName);
            if(label != null && !label.equals(""))
                result.put(label, attrName);
            else
                result.put(attrName, attrName);
        }
        return result;
    }



    /*-----------------------------------------------------------------------------
              get All the attributes for the Class selected.
    ------------------------------------------------------------------------------*/
    //get all the attributes for the given entity; null if the lookup fails
    private Collection getAllAttributes(HttpServletRequest reqParam,String customClass) {
        // Obtains an ACIManager through EJBFactory and asks it for the attribute names of
        // customClass on behalf of the session's subject. The bean is removed afterwards whatever
        // the outcome.
        ACIManagerHome aciManagerHome = null;
        ACIManager aciManager = null;
        Collection attrCol = null;
        try {
            // Loads the home class into the static field only while it is still null. classForName
            // throws NoClassDefFoundError, which is an Error, so the catch (Exception) below does
            // not absorb it.
            aciManagerHome = (ACIManagerHome) EJBFactory.getHome("enroleejb.ACIManagerHome", aciManagerHomeClass == null ? (aciManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.ACIManagerHome")) : aciManagerHomeClass);
            aciManager = aciManagerHome.create();

            // getSession() without false creates a session if none exists; the subject stored
            // under subject supplies the authentication object for the EJB call.
            Subject subject = (Subject) reqParam.getSession().getAttribute("subject");
            AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	    attrCol = aciManager.getAllAttributeNames(authObj,customClass);

	} catch	(Exception e) {
            // failure leaves attrCol as it is
        }
        finally {
            // The bean is released even after a failure. If create never returned, aciManager is
            // still null and the resulting exception is swallowed here as well.
            try {
                aciManager.remove();
            } catch(Exception e) {}
        }
        return attrCol;
    }

  /***********************************************************************************************

                            L  O  G
    **********************************************************************************************/
    private void log(String message, Exception e) {
        // Writes at debug level through the shared SystemLog instance; callers in this class pass
        // null for the exception.
        SystemLog systemLog=SystemLog.getInstance();
        systemLog.logDebug(this,message,e);
    }

	/**
	* Loads the class given by className using the default classloader.
	* @param		className
	* @return		Class
	* @exception 		NoClassDefFoundError
	*/
	static Class classForName( String className ) {
	    // Because the checked ClassNotFoundException becomes an Error, callers need neither a
	    // throws clause nor a catch.
	    try {
		return Class.forName( className );
	    } catch( ClassNotFoundException e ) {
		throw new NoClassDefFoundError( e.getMessage() );
	    }
	}


}
