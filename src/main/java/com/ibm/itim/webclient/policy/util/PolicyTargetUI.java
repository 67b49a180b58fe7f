/*
 * Renders the XML fragment for the target section of a password policy screen, deciding between a
 * summary list, a service type picker and a service instance picker. The map constructor reads the
 * request values into fields, fetches every service profile name through the entity manager bean
 * and, on the instances screen, the display names of the policy's target DNs through the service
 * manager bean. toXML then dispatches on the screen type and builds the markup from Tag objects.
 * Rendering mode comes from the attribute rights map: write access gives editable controls,
 * read-only access gives plain tables. The no-argument constructor sets none of these fields, so
 * toXML needs an instance built from a request map.
 */
package com.ibm.itim.webclient.policy.util;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManager;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.InnerTable;
import com.ibm.itim.common.formModel.SearchControl;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.policy.identity.IdentityPolicyConstants;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;

public class PolicyTargetUI implements PolicyConstants, IdentityPolicyConstants {

    private Locale locale;
    /**
     * Service profile names from getAllServiceProfiles, or null when that lookup fails; a non-null
     * value filters type options and is also required by colToMap before any instance is mapped.
     */
    private Collection serviceProfiles;
    /**
     * Service DN to service display name; stays an empty map unless the screen type is
     * "instances", in which case init replaces it with the looked-up names.
     */
    private Map hostNames = new HashMap();
    /**
     * "types" or "instances" selects a picker screen, null or empty selects the summary list, and
     * any other value produces only the apply and cancel buttons, and only when targets are both
     * readable and writeable.
     */
    private String serviceScreen;
    private String tabIndex;
    private String dn;
    private String searchDestination;
    private PasswordPolicy passwordPolicy;
    private UserAuthInfo userAuthInfo;
    private String destination;
    /**
     * Entries 0 and 1 supply the organization DN and business unit DN placed in the add-service
     * search link.
     */
    private CompoundDN compoundDN;
    /**
     * Attribute name to rights string; a rights string containing "r" or "w" grants read or write
     * access to the policy targets.
     */
    private Map attrRights;
    /**
     * Source of the authentication object passed to every bean call made while building the
     * screen.
     */
    private Subject subject;

    private static final String PASSWORD_POLICY_TARGETS = "passwordPolicyTargets";
    /**
     * Name of the hidden field that submits the policy scope on the instances screen.
     */
    private static final String SCOPE = "policy.data.erscope";
    public static final String REQUEST_TYPE = "request_type";

    // Cached classes for the EJB home lookups and logging.
    static Class serviceManagerHomeClass;
    static Class entityManagerHomeClass;
    static Class passwordPolicyManagerHomeClass;
    static Class policyTargetUIClass;

    /*
     * Constructor.
     */
    public PolicyTargetUI(Map screenRequest) {

        // All state is built here, including the remote lookups, so a constructed instance already
        // holds the profile names and host names toXML renders.
        init(screenRequest);
    }

    /**
     * Leaves every field unset except the empty hostNames map.
     */
    public PolicyTargetUI() {

    }

    /**
     * Get passed in parameters
     * 
     */
    @SuppressWarnings("unchecked")
    private void init(Map screenRequest) {

        this.locale = (Locale) screenRequest.get("locale");
        this.tabIndex = (String) screenRequest.get("tab_index");
        passwordPolicy = (PasswordPolicy) screenRequest.get("policy_info");
        serviceScreen = (String) screenRequest.get("screen_type");
        userAuthInfo = (UserAuthInfo) screenRequest.get("user_auth");

        destination = (String) screenRequest.get("destination");
        searchDestination = (String) screenRequest.get("search_destination");
        attrRights = (Map) screenRequest.get("policyAttributeRights");
        // The subject must be assigned before the next line, because getAllServiceProfiles reads
        // it to build its authentication token.
        subject = (Subject) screenRequest.get("subject");

        serviceProfiles = getAllServiceProfiles();

        // Initialize service names at creation.
        if (serviceScreen != null && serviceScreen.equals("instances")) {
            // Host names are only needed on the instances screen, so other screens skip this
            // remote call; the cast assumes getTargets returns an ArrayList, and passwordPolicy
            // must be non-null here.
            hostNames = getServiceHostNames(subject, (ArrayList) passwordPolicy.getTargets());
        }

        DistinguishedName distName = passwordPolicy.getDistinguishedName();
        if (distName != null) {
            // A policy with no distinguished name leaves dn null.
            this.dn = distName.toString();
        }
        compoundDN = (CompoundDN) screenRequest.get("pswdCompoundDN");
    }

    public String toXML() {

        return getServicesListScreenContent(passwordPolicy);

    }

    /**
     * Builds the service list in the password policy advanced screen.
     * 
     * @param passwordPolicy
     * @return String XML representation of XMLDocument.
     */
    @SuppressWarnings("unchecked")
    private String getServicesListScreenContent(PasswordPolicy passwordPolicy) {

        // Dispatches on the screen type and appends the chosen section to one buffer, which toXML
        // returns as the whole fragment.
        StringBuffer xmlList = new StringBuffer();

        // Rights are read once and passed down, so every section of one rendering uses the same
        // access decision.
        boolean arePolicyTargetsWriteable = policyTargetsAreWriteable();
        boolean arePolicyTargetsReadable = policyTargetsAreReadable();

        if (serviceScreen != null && !serviceScreen.equals("")) {
            if (serviceScreen.equals("types")) {
                xmlList.append(getServiceTypeSelectLists(
                        passwordPolicy,
                        arePolicyTargetsReadable,
                        arePolicyTargetsWriteable));
            }
            else if (serviceScreen.equals("instances")) {

                xmlList.append(getServiceInstanceSelectLists(
                        passwordPolicy,
                        arePolicyTargetsReadable,
                        arePolicyTargetsWriteable));
            }
            DistinguishedName distName = passwordPolicy.getDistinguishedName();
            String policyDN = "";
            if (distName != null) {
                policyDN = distName.toString();
            }
            // Apply and cancel buttons only make sense when the user can both see and change the
            // targets.
            if (arePolicyTargetsReadable && arePolicyTargetsWriteable) {
                xmlList.append(getServiceListButtons(policyDN, destination));
            }
        }
        else {
            // Summary layout: a header row with an icon column and a title, then three rows for
            // all services, service types and service instances.
            Tag list = new Tag("list");
            list.addAttribute("dataCols", "4");
            list.addAttribute("actionCols", "1");
            xmlList.append(list.open());

            Tag listHeader = new Tag("listHeader");
            listHeader.addAttribute("noAbort", "true");
            xmlList.append(listHeader.open());

            Tag colHeader = new Tag("colHeader");
            // Self-closed header that keeps the icon column aligned with the action cell of each
            // row.
            xmlList.append(colHeader.open(true)); //empty tag for icon columnn
            xmlList.append(colHeader.open());
            xmlList.append(getMessage(PASSWORD_POLICY_TARGETS));
            xmlList.append(colHeader.close());

            xmlList.append(listHeader.close());

            Tag listBody = new Tag("listBody");
            xmlList.append(listBody.open());

            xmlList.append(createHiddenField("fromservicelist", ""));

            // determine if admin selected All Services checkbox
            boolean checked = false;
            long serviceType;
            ArrayList allTargets = (ArrayList) passwordPolicy.getTargets();
            ListIterator listIt;
            ServiceTarget target;
            if (allTargets != null) {
                listIt = allTargets.listIterator();
                while (listIt.hasNext()) {
                    target = (ServiceTarget) listIt.next();
                    serviceType = target.getTargetType();
                    if (serviceType == ServiceTarget.TYPE_ALL) {
                        checked = true;
                        break;
                    }
                }
            }

            DistinguishedName distName = passwordPolicy.getDistinguishedName();
            String targetDN = "";
            if (distName != null) {
                targetDN = distName.toString();
            }
            // Only the all-services row can be checked; the other two rows show links to their
            // picker screens instead of a checkbox.
            xmlList.append(getListRow(
                    targetDN,
                    "policy.data.targets_all",
                    getMessage("idpAllServiceTypes"),
                    checked,
                    arePolicyTargetsReadable,
                    arePolicyTargetsWriteable));
            xmlList.append(getListRow(
                    targetDN,
                    "multiple.policy.data.targets_type",
                    getMessage("idpServiceTypes"),
                    false,
                    arePolicyTargetsReadable,
                    arePolicyTargetsWriteable));
            xmlList.append(getListRow(
                    targetDN,
                    "data.targets_name",
                    getMessage("idpServiceInstances"),
                    false,
                    arePolicyTargetsReadable,
                    arePolicyTargetsWriteable));

            xmlList.append(listBody.close());
            xmlList.append(list.close());
        }
        return xmlList.toString();
    }

    /**
     * Builds service type select list element.
     * 
     * 
     * @param passwordPolicy
     * @return String XML representation of service type select lists
     */
    @SuppressWarnings("unchecked")
    private String getServiceTypeSelectLists(PasswordPolicy passwordPolicy, boolean arePolicyTargetsReadable, boolean arePolicyTargetsWriteable) {

        // The hidden field marks the submission as coming from the service type screen.
        StringBuffer buff = new StringBuffer();

        buff.append(createHiddenField("fromservicetypes", ""));

        Tag formElement = new Tag("formElement");
        String label = getMessage("idpAllServiceInstancesOfType");
        formElement.addAttribute("label", label);
        formElement.addAttribute("name", "multiple.policy.data.targets_type");

        buff.append(formElement.open() + "\n");

        // Targets are shown only when profile names were loaded and there is at least one;
        // otherwise an empty Vector yields an empty picker or table.
        Collection services = new Vector();
        if ((serviceProfiles != null) && (serviceProfiles.size() > 0) && passwordPolicy != null) {

            services = passwordPolicy.getTargets();
            if (services == null) {
                services = new Vector();
            }
        }

        // Writable rights give an editable pick list with add and remove buttons; read-only rights
        // give a table of matched type names; with neither right only the empty form element is
        // written.
        if (arePolicyTargetsWriteable) {
            Tag comboBox = new Tag("comboBox");
            buff.append(comboBox.open());
            buff.append(getMultipleSelectList("multiple.policy.data.targets_type", "idpAllServiceInstancesOfType", services, passwordPolicy));
            buff.append(comboBox.close());
        }
        else if (arePolicyTargetsReadable) {
            Collection col = getServiceTypeLabels(services);
            InnerTable innerTable = new InnerTable(col);
            buff.append(innerTable.toString());
        }

        buff.append(formElement.close() + "\n");

        return buff.toString();
    }

    /**
     * Builds service instances select list element.
     * 
     * 
     * @param passwordPolicy
     * @return String XML representation of XMLDocument.
     */
    @SuppressWarnings("unchecked")
    private String getServiceInstanceSelectLists(PasswordPolicy passwordPolicy, boolean arePolicyTargetsReadable, boolean arePolicyTargetsWriteable) {

        // Builds the service instance picker, whose hidden scope field and search control values
        // are submitted with the form.
        StringBuffer buff = new StringBuffer();

        // for javascript method to add/remove services.
        buff.append(createHiddenField("fromserviceinst", ""));

        // componentName to submit the policy scope.  Default to subtree if left undefined
        int scope = -1;
        if (passwordPolicy.getScope() == -1) {
            scope = PasswordPolicy.SUBTREE_SCOPE;
        }
        else {
            scope = passwordPolicy.getScope();
        }

        buff.append(createHiddenField(SCOPE, "" + scope));

        Tag formElement = new Tag("formElement");
        String label = getMessage("idpSpecificServiceInstances");
        formElement.addAttribute("label", label);
        formElement.addAttribute("name", "data.targets_name");

        buff.append(formElement.open() + "\n");

        Collection instances = null;
        if (passwordPolicy != null) {
            instances = passwordPolicy.getTargets();
        }

        if (instances == null) {
            instances = new Vector();
        }

        // Target DN to display name, the form both the search control and the read-only table
        // need.
        Map values = this.colToMap(instances);

        // service values
        if (arePolicyTargetsWriteable) {
            // These object classes are excluded from the service search shown by the control.
            String precludedClasses = "HostedService,DSMLInfo,DSML2Service";

            SearchControl sc = new SearchControl();
            sc.setName("data.targets_name");
            sc.setCategory("Service");
            sc.setPrecludedClasses(precludedClasses);
            sc.setMultiValued(true);
            sc.setOrgLevel("false");
            sc.setSize("8");
            sc.setType("select");
            sc.setValues(values);

            buff.append(sc.toString());
        }
        else if (arePolicyTargetsReadable) {
            // Read-only users see the display names only, with no search control.
            Collection col = getServiceInstanceLabels(values);
            InnerTable innerTable = new InnerTable(col);
            buff.append(innerTable.toString());
        }

        buff.append(formElement.close() + "\n");

        return buff.toString();
    }

    /**
     * Builds any multiple select list element with default values plus any policy targets already set.
     * 
     * @param name of list box eg multiple list.
     * @param labelKey used to get internationalized string
     * @param targets contains policy targets.
     * @param passwordPolicy
     * @return String XML representation of XMLDocument.
     */
    private String getMultipleSelectList(String name, String labelKey, Collection targets, PasswordPolicy passwordPolicy) {
        // Builds a comboItem holding an eight-row multiple select and the add and remove buttons
        // for the given list name.
        StringBuffer buff = new StringBuffer();

        // javascript add to, remove from button.
        Tag comboItem = new Tag("comboItem");
        String label = getMessage(labelKey);
        // The label falls back to the key itself when no message is returned.
        if (label != null) {
            comboItem.addAttribute("label", label);
        }
        else {
            comboItem.addAttribute("label", labelKey);
        }
        comboItem.addAttribute("name", name);
        buff.append(comboItem.open());

        Tag select = new Tag("select");
        select.addAttribute("size", "8");
        select.addAttribute("class", "picklist");
        select.addAttribute("multiple", "true");
        select.addAttribute("name", name);
        select.addAttribute("width", "392");
        select.addAttribute("id", "multiple");
        buff.append(select.open());

        // Only create options for the service type.
        if (serviceProfiles != null) {

            for (Iterator iterator = serviceProfiles.iterator(); iterator.hasNext();) {
                String optionValue = (String) iterator.next();

                Iterator it = targets.iterator();
                ServiceTarget pt;
                while (it.hasNext()) {
                    pt = (ServiceTarget) it.next();
                    String targetValue = pt.getTargetName();

                    if (optionValue.equalsIgnoreCase(targetValue)) {

                        Tag optionTag = new Tag("option");
                        optionTag.addAttribute("value", optionValue);
                        buff.append(optionTag.open());

                        buff.append(targetValue);

                        buff.append(optionTag.close());

                    }
                }
            }
        }
        else
        {
            // Case for service instances.

            Iterator it = targets.iterator();
            ServiceTarget pt;
            long type;
            while (it.hasNext()) {
                pt = (ServiceTarget) it.next();
                type = pt.getTargetType();
                if (type == ServiceTarget.TYPE_SERVICE_NAME) {

                    String instanceDN = pt.getTargetName();
                    String hostName = (String) hostNames.get(instanceDN);

                    Tag optionTag = new Tag("option");
                    optionTag.addAttribute("value", instanceDN);
                    buff.append(optionTag.open());
                    if (hostName != null && !hostName.equals("")) {
                        buff.append(hostName);
                    }
                    else {
                        buff.append(instanceDN);
                    }
                    buff.append(optionTag.close());

                }
            }
        }

        buff.append(select.close());

        String oDN = "";
        String ouDN = "";
        // An exception while reading either entry is logged, and whichever DN was not yet read
        // stays empty in the link.
        try {
            oDN = this.compoundDN.get(0).toString();
            ouDN = this.compoundDN.get(1).toString();
        }
        catch (Exception e) {
            logAndTraceException("getMultipleSelectList", e);
        }

        DistinguishedName distName = passwordPolicy.getDistinguishedName();
        String policyDN = "";
        if (distName != null) {
            policyDN = distName.toString();
        }
        // Both buttons receive this link, but getComboButton uses it only for the add button of
        // the instance list.
        String serviceLink = createAddServiceLink(oDN, ouDN, policyDN);

        buff.append(getComboButton(
                name,
                "buttonadd",
                "post",
                "add",
                serviceLink));
        buff.append(getComboButton(
                name,
                "buttondelete",
                "post",
                "remove",
                serviceLink));

        buff.append(comboItem.close());

        return buff.toString();
    }

    /**
     * Builds list row.
     * 
     * 
     * @param targetDN of current ServiceTarget (all, type, or instance)
     * @param fieldName of hidden field based on type - targets_all, targets_type, targets_name.
     * @param linkText to be used in service type and label links.
     * @param checked sets checkbox to checked when passed in as true
     * @param arePolicyTargetsReadable if true, the checkbox is rendered.
     * @param arePolicyTargetsWriteable if true, edit components are rendered, otherwise they are rendered as readonly.
     * @return String XML representation of list row
     */
    private String getListRow(String targetDN, String fieldName, String linkText, boolean checked, boolean arePolicyTargetsReadable, boolean arePolicyTargetsWriteable) {

        // Builds one summary row: an action cell (checkbox only in the all-services row) followed
        // by a data cell with a link or plain text.
        StringBuffer buff = new StringBuffer();

        // A disabled checkbox is not submitted by an HTML form, so a read-only checked state is
        // carried in this hidden field instead.
        if (fieldName.equals("policy.data.targets_all") && !arePolicyTargetsWriteable && checked) {
            buff.append(createHiddenField("policy.data.targets_all", fieldName));
        }

        Tag row = new Tag("row");
        buff.append(row.open());

        // Only the all-services row has a checkbox; the other rows get an empty cell so the
        // columns stay aligned.
        if (fieldName.equals("policy.data.targets_all")) {
            Tag action = new Tag("action");
            buff.append(action.open());

            // Without any rights no checkbox is written, leaving an empty action cell.
            if (arePolicyTargetsReadable || arePolicyTargetsWriteable) {
                Tag input = new Tag("input");
                input.addAttribute("type", "checkbox");
                input.addAttribute("name", fieldName);
                if (checked) {
                    input.addAttribute("checked", "true");
                    input.addAttribute("value", fieldName);
                    if (!arePolicyTargetsWriteable) {
                        input.addAttribute("disabled", "true");
                    }
                }
                else if (!arePolicyTargetsWriteable) {
                    input.addAttribute("disabled", "true");
                }
                buff.append(input.open(true));
            }
            buff.append(action.close());
        }
        else {
            Tag data = new Tag("data");
            buff.append(data.open(true));
        }

        Tag data = new Tag("data");
        buff.append(data.open());
        if (fieldName.equals("multiple.policy.data.targets_type")) {
            // Request type 12 is not 6, 8 or 9, so createLink emits a switchPolicyTabs call, for
            // example
            // Javascript:switchPolicyTabs(document.forms['body'],'','dest','dn','12','','','','dest','1','12');
            // with tab index 1 and the request type repeated as the redirect.
            String requestType = stringValueOf(12);
            String redirect = requestType;
            Tag anchor = new Tag("a");
            String url = createLink(
                    "",
                    destination,
                    targetDN,
                    requestType,
                    "",
                    "",
                    "",
                    destination,
                    stringValueOf(1),
                    redirect);
            anchor.addAttribute("href", url);

            buff.append(anchor.open());
            buff.append(linkText + "....." + getMessage("idpServiceTypeLink"));
            buff.append(anchor.close());
        }
        else if (fieldName.equals("data.targets_name")) {
            // Same link form as the types row, with request type 11 and redirect 11.
            String requestType = stringValueOf(11);
            String redirect = requestType;
            Tag anchor = new Tag("a");
            String url = createLink(
                    "",
                    destination,
                    targetDN,
                    requestType,
                    "",
                    "",
                    "",
                    destination,
                    stringValueOf(1),
                    redirect);
            anchor.addAttribute("href", url);

            buff.append(anchor.open());
            buff.append(linkText + "....." + getMessage("idpServiceInstanceLink"));
            buff.append(anchor.close());
        }
        else {
            // The all-services row shows plain text because its checkbox is the control.
            buff.append(linkText);
        }

        buff.append(data.close());
        buff.append(row.close());

        return buff.toString();
    }

    /**
     * Turns the numeric request types and tab index into the strings createLink compares and
     * embeds.
     */
    private static String stringValueOf(int param) {
        return Integer.toString(param);
    }

    /**
     * Builds list buttons.
     * 
     * @param String policyDN
     * @param String destination to be used in link.
     * @return String XML representation of XMLDocument.
     */
    private String getServiceListButtons(String policyDN, String destination) {

        // Builds an apply button whose command depends on the screen type, followed by a cancel
        // button that runs the page's goBack script.
        StringBuffer buff = new StringBuffer();

        Tag button = new Tag("button");
        buff.append(button.open());
        Tag url = new Tag("url");
        buff.append(url.open());
        // The apply button posts the page to the destination given at construction as its links
        // do (addServices: the pick list's options chosen), its command as the request type.
        String requestType = stringValueOf(serviceScreen.equals("types") ? 9 : 6);
        buff.append(createLink("", destination, policyDN, requestType, "", "", "", destination, stringValueOf(1), requestType));
        buff.append(url.close());
        Tag alt = new Tag("alt");
        buff.append(alt.open());
        buff.append(getMessage("idpApplyChanges"));
        buff.append(alt.close());
        Tag image = new Tag("image");
        buff.append(image.open());
        buff.append("buttonapplychanges");
        buff.append(image.close());
        Tag method = new Tag("method");
        buff.append(method.open());
        buff.append("post");
        buff.append(method.close());
        Tag command = new Tag("command");
        buff.append(command.open());
        // Screen types other than "types" and "instances" leave the command element empty even
        // though the link above uses request type 6.
        if (serviceScreen.equals("types")) {
            buff.append(9);
        }
        else if (serviceScreen.equals("instances")) {
            buff.append(6);
        }
        buff.append(command.close());
        buff.append(button.close());

        button = new Tag("button");
        buff.append(button.open());
        url = new Tag("url");
        buff.append(url.open());
        buff.append("javascript:goBack()");
        buff.append(url.close());
        alt = new Tag("alt");
        buff.append(alt.open());
        buff.append(getMessage("idpQuitWithoutSaving"));
        buff.append(alt.close());
        image = new Tag("image");
        buff.append(image.open());
        buff.append("buttoncancel");
        buff.append(image.close());
        method = new Tag("method");
        buff.append(method.open());
        buff.append("post");
        buff.append(method.close());
        command = new Tag("command");
        buff.append(command.open());
        buff.append("cancel");
        buff.append(command.close());
        buff.append(button.close());

        return buff.toString();
    }

    /**
     * Builds a combo button whose script, alt text, image, method and command depend on the list
     * name and on whether the command is "add" or "remove"; any other name or command leaves the
     * url and alt elements empty.
     */
    private String getComboButton(String name, String image, String method, String command, String addServiceLink) {

        StringBuffer buff = new StringBuffer();

        Tag comboButtonTag = new Tag("comboButton");
        buff.append(comboButtonTag.open());

        Tag buttonTag = new Tag("button");
        buff.append(buttonTag.open());

        Tag urlTag = new Tag("url");
        buff.append(urlTag.open());
        if (name.equals("data.targets_name")) {
            if (command.equals("remove")) {
                buff.append("javascript:removeServiceInstances()");
            }
            else if (command.equals("add")) {
                // Adding instances navigates to the service search page; adding types opens a
                // popup list instead.
                buff.append(addServiceLink);
            }
        }
        else if (name.equals("multiple.policy.data.targets_type")) {
            if (command.equals("remove")) {
                buff.append("javascript:removeServiceTypes()");
            }
            else if (command.equals("add")) {
                buff.append("javascript:showPopupList()");
            }
        }

        buff.append(urlTag.close());
        Tag altTag = new Tag("alt");
        buff.append(altTag.open());
        if (name.equals("data.targets_name")) {
            if (command.equals("remove")) {
                buff.append(getMessage("idpDeleteSelectedServiceInstances"));
            }
            else if (command.equals("add")) {
                buff.append(getMessage("idpAddNewServiceInstances"));
            }
        }
        else if (name.equals("multiple.policy.data.targets_type")) {
            if (command.equals("remove")) {
                buff.append(getMessage("idpDeleteSelectedServiceTypes"));
            }
            else if (command.equals("add")) {
                buff.append(getMessage("idpAddNewServiceTypes"));
            }
        }
        buff.append(altTag.close());
        Tag imageTag = new Tag("image");
        buff.append(imageTag.open());
        buff.append(image);
        buff.append(imageTag.close());
        Tag methodTag = new Tag("method");
        buff.append(methodTag.open());
        buff.append(method);
        buff.append(methodTag.close());
        Tag commandTag = new Tag("command");
        buff.append(commandTag.open());
        buff.append(command);
        buff.append(commandTag.close());
        buff.append(buttonTag.close());
        buff.append(comboButtonTag.close());

        return buff.toString();
    }

    /**
     * Get the service names for the service DNs on the list. Return a Map from DN to service name.
     */
    private Map getServiceHostNames(Subject subject, ArrayList targets) {

        // Collects the DNs of every service-name target, skipping null and empty ones, then
        // resolves all of them with one remote call.
        Map hostNames = new HashMap();

        ServiceManager serviceManager = getServiceManager();

        if (targets != null) {
            ListIterator li = targets.listIterator();
            Collection serviceDNs = new Vector();

            ServiceTarget pt;
            long type;
            while (li.hasNext()) {
                pt = (ServiceTarget) li.next();
                type = pt.getTargetType();
                if (type == ServiceTarget.TYPE_SERVICE_NAME) {
                    String dn = pt.getTargetName();

                    if (dn != null && !dn.equals("")) {
                        serviceDNs.add(dn);
                    }
                }
            }

            try {
                // No remote call is made when no DN was collected, and a failed call is logged, so
                // the caller then gets an empty map.
                if (serviceDNs.size() > 0) {
                    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

                    hostNames = serviceManager.getServiceNames(signedToken, serviceDNs);

                }
            }
            catch (ApplicationException e) {
                logAndTraceException("getServiceHostNames", e);
            }
            catch (RemoteException re) {
                logAndTraceException("getServiceHostNames", re);
            }
        }

        return hostNames;

    }

    /**
     * Creates a service manager bean, returning null after logging any exception raised by the
     * home lookup or by create.
     */
    private ServiceManager getServiceManager() {
        try {
            ServiceManagerHome serviceManagerHome = (ServiceManagerHome) EJBFactory.getHome(
                    "enroleejb.ServiceManagerHome",
                    serviceManagerHomeClass == null ? serviceManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.service.ServiceManagerHome") : serviceManagerHomeClass);
            return serviceManagerHome.create();
        }
        catch (Exception e) {
            logAndTraceException("getServiceManager", e);
            return null;
        }
    }

    /**
     * Builds the service search URL behind the instance add button.
     */
    private String createAddServiceLink(String oDN, String ouDN, String policyDN) {

        String link = "";

        // Parameters are joined with the "&amp;" entity because the link is embedded in XML
        // output. Values are appended without URL encoding.
        link += "search?";
        link += "category=Service&amp;";
        link += "destination_servlet=" + getSearchDestination() + "&amp;";
        link += "command=search&amp;";
        link += "org_dn=" + oDN + "&amp;";
        // For example, org "o=a" and unit "ou=b" give
        // search?category=Service&amp;destination_servlet=X?request_type=13&amp;command=search&amp;org_dn=o=a&amp;bu_dn=ou=b,
        // where X is the search destination.
        link += "bu_dn=" + ouDN;

        return link;
    }

    public String getSearchDestination() {

        // Appends request type 13 as a query parameter; a null search destination becomes the text
        // "null" through string concatenation.
        String destination = searchDestination + "?" + REQUEST_TYPE + "=" + 13;

        return destination;
    }

    /**
     * Create javascript link.
     */
    private String createLink(String action, String target, String target_dn, String requestType, String target_type, String path, String pathFinal, String quitURL, String tab_index, String redirect) {
        String comma = "','";
        String form = "document.forms['body']";
        String script = "Javascript:switchPolicyTabs(";

        // Request type 8 calls testIDPolicyRule, 6 and 9 call addServices, and every other type
        // calls switchPolicyTabs.
        if (requestType.equals(stringValueOf(8))) {
            script = "Javascript:testIDPolicyRule(";
        }
        else if (requestType.equals(stringValueOf(6)) || requestType.equals(stringValueOf(9))) {
            script = "Javascript:addServices(";
        }

        StringBuffer sb = new StringBuffer(script);
        sb.append(form);
        sb.append(",'");
        sb.append(action);
        sb.append(comma);
        sb.append(target);
        sb.append(comma);
        sb.append(target_dn);
        sb.append(comma);
        sb.append(requestType);
        sb.append(comma);
        sb.append(target_type);
        sb.append(comma);
        sb.append(path);
        sb.append(comma);
        sb.append(pathFinal);
        sb.append(comma);
        sb.append(quitURL);
        sb.append(comma);
        sb.append(tab_index);
        sb.append(comma);
        sb.append(redirect);
        sb.append("'");
        sb.append(");");

        return sb.toString();

    }

    /**
     * Given a name and value create a hidden input field.
     * 
     * @param name Name for hidden input field
     * @param value Value for hidden input field
     * @return String XML rep representation of hidden field
     */
    private String createHiddenField(String name, String value) {

        // The "$hidden" label marks the formElement as holding a hidden input rather than a
        // visible labelled field.
        StringBuffer buff = new StringBuffer();

        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", "$hidden");
        buff.append(formElement.open());
        buff.append(getInputField(name, value, "hidden"));
        buff.append(formElement.close());

        return buff.toString();
    }

    /**
     * Given a name and type create an input field.
     * 
     * @param name Name for hidden input field
     * @param value Value for hidden input field
     * @param type Type for hidden input field, i.e "hidden"
     * @return String XML rep representation of hidden field
     */
    private String getInputField(String name, String value, String type) {

        StringBuffer buff = new StringBuffer();
        Tag input = new Tag("input");
        input.addAttribute("name", name);
        input.addAttribute("type", type);
        input.addAttribute("size", "50");
        // Escaping runs before the value goes into the attribute, so special characters in the
        // value do not break the XML.
        value = TextUtility.escapeSpecialCharacters(value);
        input.addAttribute("value", value);
        buff.append(input.open(true));

        return buff.toString();
    }

    /**
     * Scans every key of the CustomLabels bundle for an exact match and returns the key itself
     * when none matches.
     */
    private String getLabel(String labelkey) {

        ResourceBundle labels = ResourceBundle.getBundle("CustomLabels", locale);
        for (Enumeration bundleKeys = labels.getKeys(); bundleKeys.hasMoreElements();) {
            String key = (String) bundleKeys.nextElement();
            String value = labels.getString(key);
            if (labelkey.equals(key)) {
                return value;
            }
        }

        return labelkey;
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown key rather than
     * returning null.
     */
    private String getMessage(String messageKey) {
        ResourceBundle messages = getMessageBundle(locale);
        String message = messages.getString(messageKey);
        return message;
    }

    /**
     * Formats the message from the Messages bundle with var as its single argument.
     */
    private String getMessage(String messageKey, String var) {
        I18NMessage i18nMessage = new I18NMessage("Messages");
        return i18nMessage.getMessage(locale, messageKey, new Object[] { var });
    }

    private ResourceBundle getMessageBundle(Locale locale) {
        // return the "Messages" ResourceBundle for the given locale
        ResourceBundle messages = ResourceBundle.getBundle("Messages", locale);
        return messages;
    }
    

    /**
     * A null array gives an empty set, and duplicate strings collapse into one element.
     */
    private Set convertStringArrayToSet(String[] stringArray) {

        Set set = new HashSet();

        if (stringArray != null) {
            for (int i = 0; i < stringArray.length; i++) {
                set.add(stringArray[i]);
            }
        }

        return set;
    }

    

    /**
     * Returns the profile names from the entity manager, or null when the call raises a remote or
     * application exception.
     */
    private Collection getAllServiceProfiles() {

        Collection col = null;
        EntityManager entityManager = getEntityManager();
        try {
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            col = entityManager.getAllServiceProfileNames(signedToken);

        }
        catch (RemoteException e) {
            logAndTraceException("getAllServiceProfiles", e);
        }
        catch (ApplicationException e) {
            logAndTraceException("getAllServiceProfiles", e);
        }
        return col;

    }

    /**
     * Creates an entity manager bean, returning null after logging any exception.
     */
    private EntityManager getEntityManager() {
        try {
            EntityManagerHome emh = (EntityManagerHome) EJBFactory.getHome("enroleejb.EntityManagerHome",
                    entityManagerHomeClass == null ? entityManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.domain.EntityManagerHome") : entityManagerHomeClass);
            return emh.create();
        }
        catch (Exception e) {
            logAndTraceException("getEntityManager", e);
            return null;
        }
    }

    /**
     * Creates a password policy manager bean, returning null after logging any exception.
     */
    private PasswordPolicyManager getPasswordPolicyManager() {
        try {
            PasswordPolicyManagerHome pPolicyManagerHome = (PasswordPolicyManagerHome) EJBFactory.getHome(
                    "enroleejb.PasswordPolicyManagerHome",
                    passwordPolicyManagerHomeClass==null?passwordPolicyManagerHomeClass=loadClass("com.ibm.itim.apps.ejb.policy.PasswordPolicyManagerHome"):passwordPolicyManagerHomeClass);
            return pPolicyManagerHome.create();
        }
        catch (Exception e) {
            logAndTraceException("getPasswordPolicyManager", e);
            return null;
        }
    }

    /**
     * Writes the exception to the trace logger of this class at DEBUG_MIN and also passes it to
     * StandardExceptionParameters.logException.
     */
    private void logAndTraceException(String methodName, Exception e) {
        final String CLASS_NAME = (policyTargetUIClass==null?policyTargetUIClass=loadClass("com.ibm.itim.webclient.policy.util.PolicyTargetUI"):policyTargetUIClass).getName();
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        SystemLog.getInstance();
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
        StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
    }

    /**
     * Tries the prefixed attribute name first and then its unprefixed form; for example
     * {"policy.data.erpolicytarget":"r"} is readable but not writeable, and a null rights map
     * denies both.
     */
    private boolean policyTargetsAreReadable() {

        String fieldName = "policy.data.erpolicytarget";

        boolean result = false;

        if (attrRights != null) {

            String accessRight = (String) attrRights.get(fieldName);
            if (accessRight == null) {
                fieldName = FieldName.unPrefix("policy.data.erpolicytarget");
                accessRight = (String) attrRights.get(fieldName);
            }
            if (accessRight != null && accessRight.indexOf("r") != -1)
                result = true;
        }
        return result;
    }

    /**
     * Same lookup as policyTargetsAreReadable, but it tests for "w" in the rights string.
     */
    private boolean policyTargetsAreWriteable() {

        String fieldName = "policy.data.erpolicytarget";

        boolean result = false;

        if (attrRights != null) {
            String accessRight = (String) attrRights.get(fieldName);
            if (accessRight == null) {
                fieldName = FieldName.unPrefix("policy.data.erpolicytarget");
                accessRight = (String) attrRights.get(fieldName);
            }
            if (accessRight != null && accessRight.indexOf("w") != -1)
                result = true;
        }
        return result;
    }

    /**
     * Extract and return all service profile names given the collection of targets.
     * 
     * 
     * @param targets
     *            of the password policy.
     * @return Collection of strings for the service profile names.
     */
    @SuppressWarnings("unchecked")
    private Collection getServiceTypeLabels(Collection targets) {
        Collection labels = new Vector();

        if ((serviceProfiles != null) && (targets != null)) {
            // go thru serviceTypes & targets and compare. Order of servie types returned from server matters in this case for the screen rendering.
            for (Iterator iterator = serviceProfiles.iterator(); iterator.hasNext();) {
                String optionValue = (String) iterator.next();
                Iterator it = targets.iterator();
                while (it.hasNext()) {
                    ServiceTarget pt = (ServiceTarget) it.next();
                    String targetValue = pt.getTargetName();

                    if (optionValue.equalsIgnoreCase(targetValue)) {
                        labels.add(targetValue);
                    }
                }
            }

        }
        return labels;
    }

    /**
     * Extract and return all service instance names given the map of service instances.
     * 
     * 
     * @param values
     *            Map of service instance DN to name as returned by colToMap()
     * @return Collection of strings for the service instance names.
     */
    @SuppressWarnings("unchecked")
    private Collection getServiceInstanceLabels(Map values) {
        // The labels follow the key iteration order of the map, which for a HashMap from colToMap
        // is not the target order.
        Collection labels = new Vector();

        if (values != null) {
            Set keys = values.keySet();
            for (Iterator it = keys.iterator(); it.hasNext();) {
                String key = (String) it.next();
                String label = (String) values.get(key);
                labels.add(label);
            }
        }

        return labels;
    }

    /**
     * Convert the colection type to a map type.
     * 
     * 
     * @param targets
     *            of the password policy.
     * @return Map of service instance DN to service name, or to the DN when no name is known.
     */
    @SuppressWarnings("unchecked")
    public Map colToMap(Collection targets) {

        Map newMap = new HashMap();

        // Only map the service instance targets.
        if ((serviceProfiles != null) && (targets != null)) {

            for (Iterator it = targets.iterator(); it.hasNext();) {
                ServiceTarget pt = (ServiceTarget) it.next();
                long type = pt.getTargetType();
                if (type == ServiceTarget.TYPE_SERVICE_NAME) {

                    String targetValue = pt.getTargetName();
                    if (hostNames != null) {
                        String serviceName = (String) hostNames.get(targetValue);

                        if (serviceName != null && !serviceName.equals(""))
                            newMap.put(targetValue, serviceName);
                        else
                            newMap.put(targetValue, targetValue);
                    }
                    else {
                        newMap.put(targetValue, targetValue);
                    }

                }
            }
        }

        return newMap;
    }

    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an Error, so it is not caught by the
            // catch (Exception) blocks in the bean lookups.
            return Class.forName(className);
        }
        catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
