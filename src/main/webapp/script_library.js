// Scripts of the web client's pages (enrole.xsl and logon.xsl include this file): the functions
// that the screens' links and buttons call. The page's form is document.forms['body'].

// Sets a field of the form, adding it as a hidden field if the form has none of that name (a button
// of that name is sent only when it is clicked, so it does not count).
function setField(form, name, value) {
	if (value == null || value == 'null') {
		value = '';
	}
	var fields = form.elements[name];
	if (fields != null && fields.length == null || fields != null && fields.tagName == 'SELECT') {
		fields = [fields];
	}
	var field = null;
	for (var i = 0; fields != null && i < fields.length; i++) {
		if (fields[i].type != 'submit' && fields[i].type != 'button') {
			field = fields[i];
			break;
		}
	}
	if (field == null) {
		field = document.createElement('input');
		field.type = 'hidden';
		field.name = name;
		form.appendChild(field);
	}
	field.value = value;
}

// Posts the given fields (name, value, name, value, ...) to a servlet, into the named window when one is given.
function postTo(action, fields, target) {
	var form = document.createElement('form');
	form.method = 'post';
	form.action = action;
	if (target != null) {
		form.target = target;
	}
	for (var i = 0; i + 1 < fields.length; i += 2) {
		if (fields[i + 1] != null) {
			setField(form, fields[i], fields[i + 1]);
		}
	}
	document.body.appendChild(form);
	form.submit();
}

// The logon form: the browser's offset from GMT in hours (east positive), which the session keeps for
// the dates shown and entered.
function setTimezoneOffset(form) {
	setField(form, 'timezoneOffset', -new Date().getTimezoneOffset() / 60);
}

// Submits the page's form to a servlet, with the operation the button names; without a servlet, to the form's own
// address (the search window's lists).
function submitForm(form, action) {
	if (action != null) {
		form.action = action;
	}
	form.submit();
}

function submitInProvisioning(form, action, operation) {
	setField(form, 'operation', operation);
	submitForm(form, action);
}

function submitFormInProvisioning(form, action, operation) {
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// The person form's profile choice: the kind of person to add.
function setTargetType(form) {
	setField(form, 'target_type', form.elements['object_profile'].value);
}

function submitTarget(form, action, operation) {
	submitInProvisioning(form, action, operation);
}

function submitAction(form, action, command) {
	setField(form, 'command', command);
	submitForm(form, action);
}

// The schedule page of a policy change: the change goes to its servlet.
function submitToModify(form, action, operation) {
	setField(form, 'operation', operation);
	submitForm(form, action);
}

function submitScheduleForm(form, action) {
	submitForm(form, action);
}

// the account list and the service choice post the action as the command (account_suspend_schedule, account_form_manager)
function submitAccountAction(form, action, command) {
	setField(form, 'command', command);
	submitForm(form, action);
}

function submitAccountProvisionAction(form, action, command) {
	setField(form, 'command', command);
	submitForm(form, action);
}

// A link to an object: its servlet with the object and the navigation around it.
function submitLinkInProvisioning(action, targetDN, operation, targetType, objectProfile, path, finalPath, quitURL, destination) {
	postTo(action, ['target_dn', targetDN, 'operation', operation, 'target_type', targetType,
		'object_profile', objectProfile, 'path', path, 'finalPath', finalPath, 'quitURL', quitURL,
		'destination', destination]);
}

// A list's link to an object to modify: the list's form (its modify_dn the object) to the object's servlet.
function submitLinkModify(action, targetDN, operation) {
	var form = document.forms['body'];
	setField(form, 'modify_dn', targetDN);
	setField(form, 'operation', operation);
	submitForm(form, action);
}

function submitModifyAccount(action, targetDN, operation, targetType, path, finalPath, quitURL, destination) {
	postTo(action, ['target_dn', targetDN, 'operation', operation, 'target_type', targetType,
		'path', path, 'finalPath', finalPath, 'quitURL', quitURL, 'destination', destination]);
}

function submitServiceSubMenu(form, action, serviceName, serviceDN, serviceType) {
	setField(form, 'service_name', serviceName);
	setField(form, 'service_dn', serviceDN);
	setField(form, 'service_type', serviceType);
	setField(form, 'target_dn', serviceDN);
	submitForm(form, action);
}

function submitInACI(form, action, operation) {
	submitInProvisioning(form, action, operation);
}

function addWorkFlow(form, action, operation) {
	submitInProvisioning(form, action, operation);
}

// The workflow list's link to a workflow: the designer's page of that workflow (its list form's fields).
function submitWorkflow(action, processName, processDN, processType) {
	var form = document.forms['body'];
	setField(form, 'processname', processName);
	setField(form, 'processDN', processDN);
	setField(form, 'processtype', processType);
	submitForm(form, action);
}

function submitSystemRole(form, action, operation, path, finalPath) {
	setField(form, 'operation', operation);
	if (path != null) {
		setField(form, 'path', path);
		setField(form, 'finalPath', finalPath);
	}
	submitForm(form, action);
}

// The person restore's schedule: with the accounts restored too, their new password is typed twice (unless
// generated); the page's messages say what is missing.
function submitRestorePersonSchedule(form, action, operation) {
	var restoreAccounts = form.elements['chxchangeaccounts'];
	var password = form.elements['acctPassword'];
	var generate = form.elements['generatecheckbox'];
	if (restoreAccounts != null && restoreAccounts.checked && password != null && !(generate != null && generate.checked)) {
		if (password.value == '') {
			alert(form.elements['pwdReqMsg'].value);
			return;
		}
		if (password.value != form.elements['confAcctPassword'].value) {
			alert(form.elements['confPwdMatchMsg'].value);
			return;
		}
	}
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// A schedule page whose message warns (delegates of the chosen people): on, or back to the list.
function confirmOrGoBack(doc) {
	var form = doc.forms['body'];
	if (form != null && form.elements['message'] != null && !confirm(form.elements['message'].value)) {
		goBack();
	}
}

// Organization lists: a new unit's form (the profile, the servlet the validated form goes to next: its
// destination), an action on the checked units, a unit's details.
function addUnit(form, action, objectProfile, target, path, finalPath) {
	setField(form, 'operation', 'add');
	setField(form, 'object_profile', objectProfile);
	setField(form, 'target', target);
	setField(form, 'destination', target);
	setField(form, 'path', path);
	setField(form, 'finalPath', finalPath);
	submitForm(form, action);
}

function submitUnit(form, action, operation, path, finalPath) {
	if (operation != null) {
		setField(form, 'operation', operation);
	}
	if (path != null) {
		setField(form, 'path', path);
		setField(form, 'finalPath', finalPath);
	}
	submitForm(form, action);
}

function getDetail(action, targetDN, targetType, operation, target, path, finalPath) {
	postTo(action, ['target_dn', targetDN, 'target_type', targetType, 'operation', operation,
		'target', target, 'destination', target, 'path', path, 'finalPath', finalPath]);
}

// Access control item: the category chosen shows the page again for it (aci_class); the attribute
// permissions link shows the permissions of the category's attributes (aci_attr).
function aciClassAction(form, action) {
	submitForm(form, action);
}

function submitACI(form, action) {
	submitForm(form, action);
}

function switchACITabs(form, action, tab, targetDN, containerType) {
	setField(form, 'Tab', tab);
	setField(form, 'target_dn', targetDN);
	setField(form, 'container_type', containerType);
	submitForm(form, action);
}

// The role type chosen (orgRoleType): the role manager's add shows that type's form.
function addOrgRole(form, action) {
	setField(form, 'operation', 'add');
	submitForm(form, action);
}

// The dynamic role's pages (its form, tabs and schedule): the form to the servlet with what to do.
function submitDynamicRole(form, action, operation) {
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// The role list's link to a role: the role's page (its DN and name).
function getRoleDetail(action, roleDN, operation, roleName, path, finalPath) {
	postTo(action, ['role_dn', roleDN, 'operation', operation, 'role_name', roleName, 'path', path,
		'finalPath', finalPath]);
}

// Tabs of a screen: the servlet shows the chosen tab of the form's data (with the operation, if named); the tab
// goes as tabselected and as tab_index (the post office's properties).
// A page with no request type of its own posts -1 (none: the password policy's pages read it on each post).
function switchToSelectedTabs(action, tab, operation) {
	var form = document.forms['body'];
	if (form == null) {
		postTo(action, ['tabselected', tab, 'tab_index', tab, 'operation', operation, 'request_type', '-1']);
		return;
	}
	setField(form, 'tabselected', tab);
	setField(form, 'tab_index', tab);
	setField(form, 'operation', operation);
	if (form.elements['request_type'] == null) {
		setField(form, 'request_type', '-1');
	}
	selectPicklists(form);
	submitForm(form, action);
}

// A policy's chosen targets (the options of its multiple pick lists and of its value lists, id multiple, such as the
// services chosen through the search window) are posted all, chosen or not; a single pick list keeps the user's choice.
function selectPicklists(form) {
	var lists = form.getElementsByTagName('select');
	for (var i = 0; i < lists.length; i++) {
		if ((lists[i].className == 'picklist' || lists[i].id == 'multiple') && lists[i].multiple) {
			for (var j = 0; j < lists[i].options.length; j++) {
				lists[i].options[j].selected = true;
			}
		}
	}
}

// The identity policy's target lists: the chosen service types or services are taken off.
function removeSelectedOptions(name) {
	var list = document.forms['body'].elements[name];
	for (var i = list.options.length - 1; i >= 0; i--) {
		if (list.options[i].selected) {
			list.remove(i);
		}
	}
}

function removeServiceInstances() {
	removeSelectedOptions('data.targets_name');
}

function removeServiceTypes() {
	removeSelectedOptions('multiple.policy.data.targets_type');
}

// Provisioning policy entitlements: the entitlement's page in a window of its own (the policy's form, with what
// to do, posted there); its buttons post that page's form; once the entitlement is kept, the policy's page shows
// its entitlements again and the window closes.
function entDetailPopup(form, action, entNo, dn, operation) {
	window.open('', 'entitlement', 'width=750,height=600,resizable=yes,scrollbars=yes');
	var target = form.target;
	form.target = 'entitlement';
	setField(form, 'operation', operation);
	submitForm(form, action);
	form.target = target;
}

function entModifyDetailPopup(action, entNo, operation) {
	var form = document.forms['body'];
	setField(form, 'role_dn', entNo);
	entDetailPopup(form, action, entNo, '', operation);
}

function submitEntitlement(form, action, operation, path, finalPath) {
	setField(form, 'operation', operation);
	setField(form, 'path', path);
	setField(form, 'finalPath', finalPath);
	submitForm(form, action);
}

function getWorkflowList(form, action) {
	submitForm(form, action);
}

function clearWorkflow(form, action, operation) {
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// A member of a policy or role: the kind of member chosen, the servlet goes on to its search (or adds it).
function addMember(form, action, category, destination, operation) {
	setField(form, 'category', category);
	setField(form, 'destination_servlet', destination);
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// The policy list's link to a policy: the policy's page (its DN and name) from the list's form.
function getPolicy(form, action, policyDN, name, path, finalPath, operation) {
	setField(form, 'policy_dn', policyDN);
	setField(form, 'name', name);
	setField(form, 'path', path);
	setField(form, 'finalPath', finalPath);
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// The entitlement's workflow list: the chosen workflow goes back to the entitlement's page (which reads
// the operation).
function addWorkflow(form, action, operation) {
	setField(form, 'command', operation);
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// The entitlement's target type was changed: the page is shown again for that type (its service profile
// or service to choose); parameters set for the type before are dropped, so that is asked first.
function entitlementOnChange(form, action, operation, message, path, finalPath, paramExist) {
	var type = form.elements['ent_target_type'];
	if (paramExist == 'true' && !confirm(message)) {
		for (var i = 0; type != null && i < type.options.length; i++) {
			type.options[i].selected = type.options[i].defaultSelected;
		}
		return;
	}
	setField(form, 'operation', operation);
	setField(form, 'command', operation);
	setField(form, 'path', path);
	setField(form, 'finalPath', finalPath);
	submitForm(form, action);
}

// The entitlement's parameters (entitlement_constraint): the list of attributes to add one from, the checked
// attributes taken off (or the chosen ones added) with what to do.
function addAttribute(form, action) {
	submitForm(form, action);
}

function changeAttributeToList(form, action, operation) {
	setField(form, 'operation', operation);
	setField(form, 'command', operation);
	submitForm(form, action);
}

// A parameter's enforcement: a default or mandatory value is given by a script, a regular expression only
// tells allowed or excluded values.
function validateOptions(enforcementName, expressionName) {
	var form = document.forms['body'];
	var enforcement = form.elements[enforcementName].value;
	var expression = form.elements[expressionName];
	if ((enforcement == '2' || enforcement == '3') && expression != null && expression.value == '20') {
		expression.value = '10';
	}
}

// The entitlement's access parameters: their page (the entitlement's number, the tab to show).
function getAccessDef(action, entitlementNo, operation, entitlementName, tab, destination) {
	var form = document.forms['body'];
	setField(form, 'role_dn', entitlementNo);
	setField(form, 'operation', operation);
	setField(form, 'command', operation);
	setField(form, 'tabselected', tab);
	if (destination != null) {
		setField(form, 'destination', destination);
	}
	submitForm(form, action);
}

// Returns whether a check box or radio button of the page's list is checked (the list's select all box
// aside).
function isChecked(form) {
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if ((e.type == 'checkbox' || e.type == 'radio') && e.checked && e.onclick == null) {
			return true;
		}
	}
	return false;
}

// A search's results: the chosen entries to the servlet that asked for them, with what to do (as the
// operation and the command); with none chosen the message says so (a search of its own has none).
function submitSearch(form, action, operation, message) {
	if (message != null && message != '' && !isChecked(form)) {
		alert(message);
		return;
	}
	setField(form, 'operation', operation);
	setField(form, 'command', operation);
	submitForm(form, action);
}

// The checked members or entitlements of a policy: to their servlet with what to do.
function deleteMember(form, action, operation, path, finalPath) {
	submitUnit(form, action, operation, path, finalPath);
}

function refreshPolicyParent(message) {
	alert(message);
	if (window.opener != null && !window.opener.closed) {
		window.opener.switchToSelectedTabs('provisioning_policy_mgr', 'entitlements');
	}
	window.close();
}

function invalidEntitlementMsgDisplay(message) {
	alert(message);
}

// The identity policy's tabs and buttons: its servlet (IdentityPolicyServletDispatcher) reads the command, then
// the operation, then the request type, so only the request type is posted.
function switchPolicyTabs(form, action, target, targetDN, requestType, targetType, path, finalPath, quitURL, tabIndex, redirect) {
	setField(form, 'command', '');
	setField(form, 'operation', '');
	selectPicklists(form);
	setField(form, 'target', target);
	setField(form, 'target_dn', targetDN);
	setField(form, 'request_type', requestType);
	setField(form, 'target_type', targetType);
	setField(form, 'path', path);
	setField(form, 'finalPath', finalPath);
	setField(form, 'quitURL', quitURL);
	setField(form, 'tab_index', tabIndex);
	setField(form, 'redirect', redirect);
	// the identity policy's links name no servlet of their own: the target is it
	submitForm(form, action != '' ? action : target);
}

function testIDPolicyRule(form, action, target, targetDN, requestType, targetType, path, finalPath, quitURL, tabIndex, redirect) {
	switchPolicyTabs(form, action, target, targetDN, requestType, targetType, path, finalPath, quitURL, tabIndex, redirect);
}

function addServices(form, action, target, targetDN, requestType, targetType, path, finalPath, quitURL, tabIndex, redirect) {
	switchPolicyTabs(form, action, target, targetDN, requestType, targetType, path, finalPath, quitURL, tabIndex, redirect);
}

// A list's link to an object (BaseServlet.constructLink): the object's servlet, with what to do as the operation.
function submitLink(action, targetDN, operation, targetType, path, finalPath, quitURL, destination) {
	postTo(action, ['target_dn', targetDN, 'operation', operation, 'target_type', targetType, 'path', path,
		'finalPath', finalPath, 'quitURL', quitURL, 'destination', destination]);
}

function submitPPForm() {
	var form = document.forms['body'];
	if (form.elements['request_type'] == null) {
		setField(form, 'request_type', '-1');
	}
	selectPicklists(form);
	form.submit();
}

// Provisioning policy: a changed policy's message asked on load; on, the change goes to its schedule.
function confirmMessage(form, action) {
	var message = document.getElementById('message');
	var text = message != null ? message.innerText : '';
	var shown = document.getElementsByTagName('p');
	for (var i = 0; text == '' && i < shown.length; i++) {
		if (shown[i].className == 'message') {
			text = shown[i].innerText;
		}
	}
	if (text != '' && confirm(text)) {
		submitFormInProvisioning(form, action, 'submit_to_schedule');
	}
}

// The policy's Save as draft over a draft it has: asked first.
function confirmAndSubmit(form, action, message, operation) {
	if (confirm(message)) {
		submitFormInProvisioning(form, action, operation);
	}
}

function submitFormInProvisioningPreview(form, action, operation) {
	submitFormInProvisioning(form, action, operation);
}

// A test's result (TestMessage.jsp) in a window of its own.
function resultPopUp(url) {
	window.open(url, 'testResult', 'width=500,height=300,resizable=yes,scrollbars=yes');
}

// Configuration screens: each one posts its form back to its servlet with what to do.
function submitEntityConfig(form, action, command) {
	submitAction(form, action, command);
}

function submitExportObjects(form, action, command) {
	submitAction(form, action, command);
}

function applyChangesProperties(form, operation) {
	setField(form, 'operation', operation);
	form.submit();
}

function applyChangesForConfigChallenges(form, operation) {
	setPredefinedAnswerCount(form);
	setField(form, 'operation', operation);
	form.submit();
}

// Predefined questions (challenge mode 0): the user answers each question of the list, so the number to
// answer (nUserMustAnswer) is the number of questions (each language has as many).
function setPredefinedAnswerCount(form) {
	var modes = form.elements['challengeMode'];
	if (modes != null && modes.length == null) {
		modes = [modes];
	}
	for (var i = 0; modes != null && i < modes.length; i++) {
		if (modes[i].checked && modes[i].value != '0') {
			return;
		}
	}
	var locales = form.elements['all_locales'].value.split('~');
	var list = form.elements['questionlist' + locales[0]].value.split('~');
	var count = 0;
	for (var j = 0; j < list.length; j++) {
		if (list[j].replace(/\s/g, '') != '') {
			count++;
		}
	}
	setField(form, 'nUserMustAnswer', count);
}

// The challenge definition mode was changed: the screen is shown again for that mode.
function dynamicDefinitionMode(form) {
	setField(form, 'ddmHidden', 'true');
	form.submit();
}

// The import card's upload: the chosen archive, with its name, to import_data's upload step.
function uploadImportJar() {
	var form = document.forms['body'];
	var path = form.elements['jarFile'].value;
	form.enctype = 'multipart/form-data';
	submitForm(form, 'import_data?command=cmd_upload&fileName=' + encodeURIComponent(path.substring(path.lastIndexOf('\\') + 1)));
}

// The import's conflict list: keeping the existing entry for all and taking the new one for all exclude
// each other; a choice in a row clears both.
function dynamicMigrationDefinitionMode(form) {
	if (form.elements['applyforall'].checked) {
		form.elements['applyforall1'].checked = false;
	}
}

function dynamicMigrationDefinitionMode1(form) {
	if (form.elements['applyforall1'].checked) {
		form.elements['applyforall'].checked = false;
	}
}

function onImportConflictRadioClicked(form) {
	form.elements['applyforall'].checked = false;
	form.elements['applyforall1'].checked = false;
}

// The import's conflict list: its choices go to the apply step (migrationStatus.jsp?command=cmd_update).
function submitMigrationUpdate(form, action, command, params) {
	submitForm(form, action + 'command=' + command + params);
}

// The challenge configuration's question list: a window with a box for each language of the form
// (all_locales), one question a line; its OK button writes the lists back into the form's
// questionlist fields ('~' after each question, a '~' in a question as &#126).
var questionListWindow = null;
function createQuestionList(modeName) {
	var form = document.forms['body'];
	var locales = form.elements['all_locales'].value.split('~');
	questionListWindow = window.open('', 'questionList', 'width=500,height=500,resizable=yes,scrollbars=yes');
	var doc = questionListWindow.document;
	doc.open();
	doc.write('<html><head><title></title></head><body><form name="questions">');
	for (var i = 0; i < locales.length; i++) {
		if (locales[i] != '') {
			var list = form.elements['questionlist' + locales[i]].value.split('~');
			var text = '';
			for (var j = 0; j < list.length; j++) {
				if (list[j] != '') {
					text += list[j].replace(/&#126/g, '~') + '\n';
				}
			}
			doc.write('<p>' + form.elements[locales[i]].value + '<br><textarea name="' + locales[i] + '" rows="6" cols="50"></textarea></p>');
			doc.forms['questions'].elements[locales[i]].value = text;
		}
	}
	doc.write('<input type="button" name="ok" value="OK"></form></body></html>');
	doc.close();
	doc.forms['questions'].elements['ok'].onclick = function () {
		for (var i = 0; i < locales.length; i++) {
			if (locales[i] != '') {
				var lines = doc.forms['questions'].elements[locales[i]].value.split('\n');
				var list = '';
				for (var j = 0; j < lines.length; j++) {
					if (lines[j].replace(/\s/g, '') != '') {
						list += lines[j].replace(/~/g, '&#126') + '~';
					}
				}
				form.elements['questionlist' + locales[i]].value = list;
			}
		}
		setPredefinedAnswerCount(form);
		closeQuestionList();
	};
}

function closeQuestionList() {
	if (questionListWindow != null && !questionListWindow.closed) {
		questionListWindow.close();
	}
	questionListWindow = null;
}

// The policy enforcement of the system properties: its page in a window of its own, which its Cancel and its Submit
// close (the properties' form is left as it is).
function createEnforcePolicyScreen(form, action, target, operation, uiContext) {
	window.open('', 'enforcePolicy', 'width=750,height=600,resizable=yes,scrollbars=yes');
	var popup = document.createElement('form');
	popup.method = 'post';
	popup.action = action;
	popup.target = 'enforcePolicy';
	setField(popup, 'target', target);
	setField(popup, 'operation', operation);
	setField(popup, 'UIContext', uiContext);
	document.body.appendChild(popup);
	popup.submit();
}

// Shows the list again from the servlet that made it.
function refreshList(form, action, targetDN, orgDN, path, finalPath, quitURL) {
	postTo(action, ['target_dn', targetDN, 'org_dn', orgDN, 'path', path, 'finalPath', finalPath,
		'quitURL', quitURL]);
}

// A long list's page links (SearchUtility.getPageLinks): the page asked for (pageNo), with the list's form (its rows
// checked on this page, multiSelectPageNo), to the servlet that made the list.
function goPageNo(url, page) {
	var form = document.forms['body'];
	setField(form, 'pageNo', page);
	submitForm(form, url);
}

// The to do list and its items: the work item chosen and what to do with it.
function submitRequestAction(form, action, command) {
	setField(form, 'command', command);
	submitForm(form, action);
}

function getRequestItem(form, action) {
	submitForm(form, action);
}

// The request filter's Filter (filter_preprocess_servlet, command applychanges) and its Search by (searchuser: the user
// the requests were submitted by, or the person they were submitted for, as the choice checked names). Requests
// submitted by or for someone are filtered once that one is chosen: until then the form's search message says so.
function submitFilterRequests(form, url) {
	var type = '';
	for (var i = 0; i < form.elements.length; i++) {
		if (form.elements[i].name == 'workflow_operation' && form.elements[i].checked) {
			type = form.elements[i].value;
		}
	}
	var chosen = form.elements[type == 'submittedby' ? 'submittedByDN' : 'submittedForDN'];
	if (url.indexOf('command=applychanges') >= 0 && (type == 'submittedby' || type == 'submittedfor') && (chosen == null || chosen.value == '')) {
		alert(form.elements['search_message'].value);
		return;
	}
	submitForm(form, url);
}

// Delegation: a delegate of the list (its row) or the search for one; the work items handed to the chosen person.
function getDelegate(form, action, command, index) {
	setField(form, 'command', command);
	if (index != null) {
		setField(form, 'delegate_index', index);
	}
	submitForm(form, action);
}

function delegateTo(form, action, command) {
	submitRequestAction(form, action, command);
}

// The policy enforcement's confirmation: the change goes on with the operation.
function submitEnforcePolicyConfirmed(form, action, operation) {
	submitInProvisioning(form, action, operation);
}

// Compliance: an alert's issues (its detail page), an account's compliance in a window of its own, an
// account's attributes (preview) in a window of its own.
function showComplianceIssues(url) {
	window.location.href = url;
}

function showCompliancePopup(accountDN) {
	window.open('account_compliance?account_dn=' + encodeURIComponent(accountDN), 'compliance', 'width=750,height=600,resizable=yes,scrollbars=yes');
}

function showPopup(url) {
	window.open(url, 'preview', 'width=750,height=600,resizable=yes,scrollbars=yes');
}

// A box the user may not clear (the account compliance's mandatory choice).
function forceCheckBoxChecked() {
	if (window.event != null && window.event.target != null) {
		window.event.target.checked = true;
	}
}

// Empties a field of the page (a rule or a search value).
function clearField(name) {
	setField(document.forms['body'], name, '');
}

// The search page: the backspace key outside a field does not leave the page.
function disableBackSpace() {
	var e = window.event;
	if (e != null && e.keyCode == 8 && e.target != null && e.target.tagName != 'INPUT' && e.target.tagName != 'TEXTAREA') {
		e.preventDefault();
	}
}

// The expired password's page: its form (pwdAction names the step); once changed, the page's message is
// shown and the form goes on to the home page.
function submitExpiredPassword() {
	document.forms['body'].submit();
}

function confirmMessageAndSubmitForm() {
	var form = document.forms['body'];
	var message = document.getElementById('message');
	var text = message != null ? message.innerText : (form.elements['message'] != null ? form.elements['message'].value : '');
	if (text != '') {
		alert(text);
	}
	form.submit();
}

// Life cycle rules: the form to the rule's servlets with what to do (a list's action needs a checked rule);
// the rule's tabs; a rule of the list, or a new one.
function generalSubmit(form, action, operation, checkSelection) {
	if (checkSelection == 'true' && !isChecked(form)) {
		alert(form.elements['checkboxMessage'].value);
		return;
	}
	if (operation != null) {
		setField(form, 'operation', operation);
	}
	submitForm(form, action);
}

function generalSwitchTabs(form, action, tab, operation) {
	setField(form, 'tabselected', tab);
	setField(form, 'operation', operation);
	submitForm(form, action);
}

function requestRule(form, action, operation, path, finalPath, ruleID) {
	setField(form, 'operation', operation);
	setField(form, 'path', path);
	setField(form, 'finalPath', finalPath);
	if (ruleID != null) {
		setField(form, 'rule_ID', ruleID);
	}
	submitForm(form, action);
}

// The policy enforcement's configuration: its tabs, its submit (the command), a change of the compliance
// action (the page shown again), a value cleared.
function switchEnforcePolicyScreenTabs(action, tab) {
	var form = document.forms['body'];
	setField(form, 'tabselected', tab);
	submitForm(form, action);
}

function submitServicePolicy(form, action, command) {
	var compliance = form.elements['complianceaction'];
	if (compliance != null && form.elements['oldcomplianceaction'] != null && compliance.value != form.elements['oldcomplianceaction'].value
			&& form.elements['confirm_msg'] != null && !confirm(form.elements['confirm_msg'].value)) {
		return;
	}
	setField(form, 'command', command);
	setField(form, 'operation', command);
	submitForm(form, action);
}

function changeComplianceAction(form, action, operation) {
	setField(form, 'operation', operation);
	submitForm(form, action);
}

function clearInputField(name) {
	clearField(name);
}

// Workflow notification properties: a template's page in a window of its own (the servlet reads the template's name
// as quitURL), which its Cancel closes and where its save shows its message (the properties' form is left as it is);
// and its save.
function createNotificationTemplateScreen(form, action, target, operation, templateName) {
	window.open('', 'notificationTemplate', 'width=750,height=600,resizable=yes,scrollbars=yes');
	postTo(action, ['target', target, 'operation', operation, 'quitURL', templateName], 'notificationTemplate');
}

function submitNotificationTemplate(form, action, operation) {
	setField(form, 'operation', operation);
	submitForm(form, action);
}

// A script field's editor (js_popup) in a window of its own: it shows the field's script and writes the edited
// one back into the page's field.
function showJSPopup(form, action, target, field, path, finalPath) {
	window.open('', 'jsPopup', 'width=700,height=500,resizable=yes,scrollbars=yes');
	var popup = document.createElement('form');
	popup.method = 'post';
	popup.action = action;
	popup.target = 'jsPopup';
	setField(popup, 'updateField', field);
	setField(popup, 'js', form.elements[field] != null ? form.elements[field].value : '');
	setField(popup, 'pathText', path);
	setField(popup, 'fPathText', finalPath);
	document.body.appendChild(popup);
	popup.submit();
}

function populateJSPopup(form, jsName, field) {
	if (window.opener != null && window.opener.document.forms['body'].elements[field] != null && form.elements[jsName].value == '') {
		form.elements[jsName].value = window.opener.document.forms['body'].elements[field].value;
	}
}

function getJS(form, jsName, field) {
	if (window.opener != null && !window.opener.closed) {
		setField(window.opener.document.forms['body'], field, form.elements[jsName].value);
	}
	window.close();
}

// A form widget (the field data.NAME of the form shown) in a window of its own (widget): a stored password's window
// shows the password and its confirmation.
function showWidget(name) {
	window.open('widget?fieldname=' + encodeURIComponent('data.' + name), 'widget',
		'width=500,height=300,resizable=yes,scrollbars=yes');
}

// The password window's Done: the password, when its confirmation matches, goes into the page's field that holds
// the stored one; else the window says that they differ.
function setValue(name) {
	var form = document.forms['body'];
	var password = null;
	for (var i = 0; i < form.elements.length; i++) {
		if (form.elements[i].name == name && form.elements[i].type == 'password') {
			password = form.elements[i];
		}
	}
	if (password.value != form.elements['confirm.' + name].value) {
		alert(form.elements['mismatchMsg'].value);
		return;
	}
	if (window.opener != null && !window.opener.closed) {
		setField(window.opener.document.forms['body'], name, password.value);
	}
	window.close();
}

// A pop-up window's Done or Cancel, and its way back to its search.
function done() {
	window.close();
}

function goBackFromSearchPopupResults(form) {
	goBack();
}

function goBackFromSearchFilterResults(form) {
	goBack();
}

function resetForm() {
	document.forms['body'].reset();
}

// Leaves the screen for the address it should return to. The entitlement's workflow list (its form carries the
// entitlement's fields) and the pages of an entitlement's parameters (their way back add_entitlement, or
// provisioning_policy_entitlement for a stored policy's entitlement) return to the entitlement's page, which is shown
// again for an operation it has no step for; the confirmations of a role's new or removed members (their way back
// org_role_mod) return to the role's page, which its servlet shows for operation cancel.
function abort(form, url) {
	if (form != null && (form.elements['ent_type'] != null || url == 'add_entitlement' || url == 'provisioning_policy_entitlement' || url == 'org_role_mod')) {
		setField(form, 'operation', url == 'org_role_mod' ? 'cancel' : 'cancel_add_entitlement');
		setField(form, 'command', '');
		submitForm(form, url);
		return;
	}
	window.location.href = url;
}

function abortProcess(form, url) {
	abort(form, url);
}

function goBack() {
	window.history.back();
}

// Opens the help page in a window of its own.
function submitHelp(url) {
	window.open(url, 'help');
}

// Brings the page's message into view: the one shown above the form, else the one its form carries
// (a hidden field "message"), shown at the top of the page.
function displayMessage(doc) {
	var message = doc.getElementById('message');
	var form = doc.forms['body'];
	if (message == null && form != null && form.elements['message'] != null && form.elements['message'].value != '') {
		message = doc.createElement('p');
		message.id = 'message';
		message.className = 'message';
		message.appendChild(doc.createTextNode(form.elements['message'].value));
		doc.body.insertBefore(message, doc.body.firstChild);
	}
	if (message != null) {
		message.scrollIntoView();
	}
}

// Checks or clears every check box of the given name.
function checkAll(form, name, checked) {
	var boxes = form.elements[name];
	if (boxes == null) {
		return;
	}
	if (boxes.length == null) {
		boxes = [boxes];
	}
	for (var i = 0; i < boxes.length; i++) {
		boxes[i].checked = (checked == null) ? true : checked;
	}
}

// Access control item's attribute permissions: every select of the column (its id r or w, the code's first
// letter) takes the choice of the code's second letter (g, d or n: grant, deny or none).
function selectAll(form, code) {
	for (var i = 0; i < form.elements.length; i++) {
		if (form.elements[i].id == code.charAt(0)) {
			form.elements[i].value = {g: 'grant', d: 'deny', n: 'none'}[code.charAt(1)];
		}
	}
}

// A row's check box was clicked: the "select all" box stays checked only while all rows are.
function toggleSelectAll(form, selectAllName, name) {
	var all = form.elements[selectAllName];
	var boxes = form.elements[name];
	if (all == null || boxes == null) {
		return;
	}
	if (boxes.length == null) {
		boxes = [boxes];
	}
	var checked = true;
	for (var i = 0; i < boxes.length; i++) {
		checked = checked && boxes[i].checked;
	}
	all.checked = checked;
}

// Password change page and its rules page: the form (its typed values kept) to the servlet with what to show.
function submitLinks(action, target, index) {
	var form = document.forms['body'];
	setField(form, 'pwdAction', action);
	setField(form, 'index', index);
	submitForm(form, target);
}

// The user's answers to the challenge questions: the servlet checks each answer and its confirmation.
function crStrengthCheck() {
	document.forms['body'].submit();
}

// Password change: a generated password leaves the password fields empty and read only.
function togglePasswordFields(form) {
	var generate = form.elements['generatecheckbox'].checked;
	var names = ['newPassword', 'newpasswordverify', 'acctPassword', 'confAcctPassword'];
	for (var i = 0; i < names.length; i++) {
		var field = form.elements[names[i]];
		if (field != null) {
			if (generate) {
				field.value = '';
			}
			field.readOnly = generate;
		}
	}
}

function doReadonly(form, name) {
	var generate = form.elements['generatecheckbox'];
	if (generate != null && generate.checked) {
		form.elements[name].blur();
	}
}

// Date fields: the day list holds the days of the chosen month. Schedules name no year (this year's month),
// and their month list also holds choices before January (ignore, monthly: 31 days), their day list
// choices before day 1, which stay.
function populateDays(yearName, monthName, dayName) {
	var form = document.forms['body'];
	var year = yearName != null ? parseInt(form.elements[yearName].value, 10) : new Date().getFullYear();
	var month = parseInt(form.elements[monthName].value, 10);
	var day = form.elements[dayName];
	var days = month < 1 ? 31 : new Date(year, month, 0).getDate();
	var selected = day.value;
	var first = 0;
	while (first < day.options.length && parseInt(day.options[first].value, 10) < 1) {
		first++;
	}
	day.options.length = first;
	for (var i = 1; i <= days; i++) {
		day.options[day.options.length] = new Option(i, i);
	}
	day.value = selected;
	if (day.selectedIndex < 0) {
		day.selectedIndex = day.options.length - 1;
	}
}

// Report list and report designer (adhoc_report_list, adhoc_report_designer): the page's form, with what to
// do as its pageAction, to the designer; cancel ends the design and shows the report list again.
function takeAction(pageAction) {
	var form = document.forms['body'];
	if (pageAction == 'cancel') {
		window.location.href = 'adhoc_report_list';
		return;
	}
	setField(form, 'pageAction', pageAction);
	submitForm(form, 'adhoc_report_designer');
}

// A report of the list (or the designer's way back to its columns): the designer with that report.
function modifyReport(pageAction, reportId) {
	var form = document.forms['body'];
	if (reportId != null) {
		setField(form, 'modifyReportId', reportId);
	}
	takeAction(pageAction);
}

// The report list's import of a report template, and a template report of the list to change: the upload page.
function importReport(pageAction) {
	var form = document.forms['body'];
	setField(form, 'pageAction', pageAction);
	submitForm(form, 'upload_crystal_template');
}

function modifyCrystalReport(reportId) {
	setField(document.forms['body'], 'modifyReportId', reportId);
	importReport('modifyReport');
}

// The upload page: its title, template file and category to the save (the page's action); with no title the
// page's message says so. Cancel shows the report list again.
function uploadReport() {
	var form = document.forms['body'];
	if (form.elements['title'].value == '') {
		alert(form.elements['errorString'].value);
		return;
	}
	form.enctype = 'multipart/form-data';
	// a modified report's template replaces the one it has; a new one is saved as a new report
	if (form.elements['pageAction'] != null && form.elements['pageAction'].value == 'modifyReport') {
		form.action = 'update_crystal_template';
	}
	form.submit();
}

function cancelUploadReport() {
	window.location.href = 'adhoc_report_list';
}

// The checked reports of the list are deleted; with none checked the page's message says so.
function deleteReport(pageAction) {
	var form = document.forms['body'];
	var boxes = form.elements['reportCB'];
	if (boxes != null && boxes.length == null) {
		boxes = [boxes];
	}
	var checked = false;
	for (var i = 0; boxes != null && i < boxes.length; i++) {
		checked = checked || boxes[i].checked;
	}
	if (!checked) {
		alert(form.elements['checkboxMessage'].value);
		return;
	}
	setField(form, 'pageAction', pageAction);
	submitForm(form, 'adhoc_report_list');
}

// The designed report as a PDF, in a window of its own.
function previewReport() {
	var form = document.forms['body'];
	var pageAction = form.elements['pageAction'].value;
	window.open('', 'preview', 'width=800,height=600,resizable=yes,scrollbars=yes');
	var target = form.target;
	form.target = 'preview';
	takeAction('preview');
	form.target = target;
	setField(form, 'pageAction', pageAction);
}

// Synchronization schedules: the run screen needs no checked schedule; a schedule's link opens it.
function submitNoCheckInProvisioning(form, action, operation) {
	submitInProvisioning(form, action, operation);
}

function submitTargetDN(form, action, targetDN, operation) {
	setField(form, 'target_dn', targetDN);
	submitInProvisioning(form, action, operation);
}

// Reconciliation screens: the unit's queries are added, modified (the one at index, counted from 1 in the
// list) or deleted by the query servlets, which read what to do from query_action (the unit's page from
// operation); the reconciliation parameters and the adoption rule of a service go with their operation.
function modifyQuery(form, index, action, queryAction) {
	setField(form, 'index', index);
	submitQuery(form, action, queryAction);
}

function submitQuery(form, action, queryAction) {
	setField(form, 'query_action', queryAction);
	submitInProvisioning(form, action, queryAction);
}

function submitReconParams(form, action, operation) {
	submitInProvisioning(form, action, operation);
}

// Schema designer (adhoc_schema_designer): attributes moved between the unmapped and the mapped list are
// written, ':' separated, into the form's mapped/unmapped fields (the multi-valued ones also into
// mappedmv/unmappedmv); an attribute moved back takes itself off the other list. A mapped attribute that a
// report or access control filter uses, or the owner of an account, stays mapped.
function moveAttributes(all, fromName, toName, listName, otherName) {
	var form = document.forms['body'];
	var from = form.elements[fromName];
	var to = form.elements[toName];
	var moved = false;
	for (var i = 0; i < from.options.length; i++) {
		var option = from.options[i];
		if (!all && !option.selected) {
			continue;
		}
		if (listName == 'unmapped' && option.getAttribute('inuse') == 'true') {
			alert(form.elements['cannotDeleteMessage'].value);
			continue;
		}
		if (listName == 'unmapped' && form.elements['isAccountEntity'].value == 'Y' && option.value.toLowerCase() == 'owner') {
			alert(form.elements['cannotUnmapOwnerMsg'].value);
			continue;
		}
		var mv = option.getAttribute('mv') == 'true';
		if (!removeAttribute(form, otherName, option.value, mv)) {
			form.elements[listName].value += option.value + ':';
			if (mv) {
				form.elements[listName + 'mv'].value += option.value + ':';
			}
		}
		option.selected = false;
		to.appendChild(option);
		i--;
		moved = true;
	}
	if (!moved && !all) {
		alert(form.elements['alertMessage'].value);
	}
}

function removeAttribute(form, listName, attr, mv) {
	var names = mv ? [listName, listName + 'mv'] : [listName];
	var found = false;
	for (var i = 0; i < names.length; i++) {
		var list = ':' + form.elements[names[i]].value;
		if (list.indexOf(':' + attr + ':') >= 0) {
			form.elements[names[i]].value = list.replace(':' + attr + ':', ':').substring(1);
			found = true;
		}
	}
	return found;
}

function map() {
	moveAttributes(false, 'unmappedattribute', 'mappedattribute', 'mapped', 'unmapped');
}

function mapall() {
	moveAttributes(true, 'unmappedattribute', 'mappedattribute', 'mapped', 'unmapped');
}

function unmap() {
	moveAttributes(false, 'mappedattribute', 'unmappedattribute', 'unmapped', 'mapped');
}

function unmapall() {
	moveAttributes(true, 'mappedattribute', 'unmappedattribute', 'unmapped', 'mapped');
}

// The entity choice (the moves so far are kept for the entity shown before) or the save of all moves.
function saveSchema(module) {
	var form = document.forms['body'];
	setField(form, 'module', module);
	submitForm(form, 'adhoc_schema_designer');
}

// The schema designer's cancel: the moves not saved are dropped.
function cancel() {
	var form = document.forms['body'];
	setField(form, 'cancel', 'true');
	submitForm(form, 'adhoc_schema_designer');
}

// A report's run page (adhoc_report_viewer, crystal_report_viewer): the report is made in a window of its own
// (the report servlet's page reloads itself there until the report is ready); a user input left at its
// "none" choice is asked for first.
function validateUserInput(form, action) {
	var count = form.elements['userInputCount'] != null ? parseInt(form.elements['userInputCount'].value, 10) : 0;
	for (var i = 1; i <= count; i++) {
		var input = form.elements['UserInput' + i];
		if (input != null && input.value == form.elements['NONE'].value) {
			alert(form.elements['userInputNoneErrorMessage'].value);
			return;
		}
	}
	window.open('', 'report', 'width=800,height=600,resizable=yes,scrollbars=yes');
	var target = form.target;
	form.target = 'report';
	submitForm(form, action);
	form.target = target;
}

function viewReportCancel(form, action) {
	abort(form, action);
}

// A report's user inputs: the clear button puts back the value (and its shown name) that the page came with;
// a category choice of the audit event or access control report shows the run page again for that category.
function setDefaultInputFieldValue(fieldName) {
	var form = document.forms['body'];
	form.elements[fieldName].value = form.elements['defaultValue.' + fieldName].value;
	form.elements['display.' + fieldName].value = form.elements['display.' + fieldName].defaultValue;
}

function updateActionDropdown(form, reportId) {
	setField(form, 'populateActionDropdown', 'true');
	updateACITargetDropdown(form, reportId);
}

function updateACITargetDropdown(form, reportId) {
	setField(form, 'operation', reportId);
	submitForm(form, 'adhoc_report_viewer');
}

// Lists of values a form keeps in a list box (multiple.NAME, every option posted): the editable list's text box
// (display.NAME) adds its text, the chosen options are taken off; a mover's buttons move the chosen (or all)
// options of its source box (sourceBox.NAME) to that list and back.
function addTextListItem(name) {
	var form = document.forms['body'];
	var text = form.elements['display.' + name];
	var list = form.elements['multiple.' + name];
	var value = text.value.replace(/^\s+|\s+$/g, '');
	for (var i = 0; i < list.options.length; i++) {
		if (list.options[i].value == value) {
			value = '';
		}
	}
	if (value != '') {
		list.options[list.options.length] = new Option(value, value);
	}
	text.value = '';
	text.focus();
}

function removeComboBoxItems(name) {
	removeSelectedOptions('multiple.' + name);
}

function moveOptions(from, to, all) {
	var form = document.forms['body'];
	var source = form.elements[from];
	var target = form.elements[to];
	for (var i = 0; i < source.options.length; i++) {
		if (all || source.options[i].selected) {
			target.options[target.options.length] = new Option(source.options[i].text, source.options[i].value);
			source.remove(i--);
		}
	}
}

function move(name) {
	moveOptions('sourceBox.' + name, 'multiple.' + name, false);
}

function moveAll(name) {
	moveOptions('sourceBox.' + name, 'multiple.' + name, true);
}

function remove(name) {
	moveOptions('multiple.' + name, 'sourceBox.' + name, false);
}

function removeAll(name) {
	moveOptions('multiple.' + name, 'sourceBox.' + name, true);
}

function moveOnDblClick(name) {
	move(name);
}

function removeOnDblClick(name) {
	remove(name);
}

// The challenge questions chosen or written by the user (multiple.data.move): all of them to the page's servlet,
// which asks for their answers next.
function continueWithSelectedList() {
	var form = document.forms['body'];
	var list = form.elements['multiple.data.move'];
	for (var i = 0; list != null && i < list.options.length; i++) {
		list.options[i].selected = true;
	}
	form.submit();
}

// The search pop-ups of a form's field (its settings in the hidden fields filter.NAME, base.NAME, ...): a window of
// the search's results; the entries chosen there (value: DN~name) go back to the field of the page that opened it.
function showSearchFilterPopup(name) {
	var form = document.forms['body'];
	var url = 'searchfilter?request_type=0&fieldname=' + encodeURIComponent(name);
	var params = ['typename', 'type', 'search_filter', 'filter', 'base', 'base', 'attributeName', 'attribute',
		'sourceAttribute', 'sourceAttribute', 'objectClass', 'objectClass', 'delimiter', 'delimiter',
		'showQueryUI', 'showQueryUI', 'paginateResults', 'paginateResults'];
	for (var i = 0; i < params.length; i += 2) {
		var field = form.elements[params[i + 1] + '.' + name];
		if (field != null) {
			url += '&' + params[i] + '=' + encodeURIComponent(field.value);
		}
	}
	if (form.elements['container_dn'] != null) {
		url += '&container_dn=' + encodeURIComponent(form.elements['container_dn'].value);
	}
	window.open(url, 'searchFilter', 'width=600,height=500,resizable=yes,scrollbars=yes');
}

function getDNandName(form, field, type) {
	if (form == null) {
		form = document.forms['body'];
	}
	var target = window.opener.document.forms['body'];
	var entries = form.elements['entry'];
	if (entries != null && entries.length == null) {
		entries = [entries];
	}
	for (var i = 0; entries != null && i < entries.length; i++) {
		if (entries[i].checked) {
			var value = entries[i].value;
			var dn = value.substring(0, value.indexOf('~'));
			var name = value.substring(value.indexOf('~') + 1);
			if (type == 'select') {
				var list = target.elements['multiple.' + field];
				list.options[list.options.length] = new Option(name, dn);
			} else {
				target.elements[field].value = dn;
				target.elements['display.' + field].value = name;
			}
		}
	}
	window.close();
}

// The search pop-up of a person or other entry (its settings in the hidden fields category.NAME, class.NAME, ...):
// the search screen in a window of its own, whose Search posts it with its step (request_type, 1 unless named).
function showSearchPopup(name) {
	var form = document.forms['body'];
	var url = 'searchpopup?fieldname=' + encodeURIComponent(name);
	var params = ['typename', 'type', 'category', 'category', 'precludedClasses', 'precludedClasses', 'class', 'class',
		'categorySearch', 'categorySearch', 'orgSubTreeSearch', 'orgSubTreeSearch'];
	for (var i = 0; i < params.length; i += 2) {
		var field = form.elements[params[i + 1] + '.' + name];
		if (field != null) {
			url += '&' + params[i] + '=' + encodeURIComponent(field.value);
		}
	}
	window.open(url, 'searchPopup', 'width=600,height=500,resizable=yes,scrollbars=yes');
}

function submitSearchPopup(form, requestType) {
	if (form == null) {
		form = document.forms['body'];
	}
	setField(form, 'request_type', requestType != null ? requestType : '1');
	form.submit();
}

// The post office's aggregate message: its Test opens a window of the test (postoffice_test) with the message
// as the form has it; there the test mails it to the address given.
function testPostOffice() {
	var form = document.forms['body'];
	window.open('', 'postOfficeTest', 'width=700,height=600,resizable=yes,scrollbars=yes');
	var target = form.target;
	var action = form.action;
	form.target = 'postOfficeTest';
	submitForm(form, 'postoffice_test');
	form.target = target;
	form.action = action;
}

function submitPostOfficeTest() {
	var form = document.forms['body'];
	setField(form, 'operation', 'submitTest');
	submitForm(form, 'postoffice_test');
}

// An orphaned account of the service's list: its details (orphan_detail_servlet shows them for any operation but
// the search for an owner).
function submitOrphanAccount(form, action, userId, accountDN) {
	setField(form, 'user_id', userId);
	setField(form, 'account_dn', accountDN);
	submitInProvisioning(form, action, '');
}

// The password rules of the account's service (view_password_rules reads its service_dn) in a window of their own;
// without a service, those of the accounts that the servlet named handles (its operation password_rules).
function showPasswordRulesPopup(serviceDN, action) {
	window.open(serviceDN != null ? 'view_password_rules?service_dn=' + encodeURIComponent(serviceDN)
		: action + '?operation=password_rules', 'passwordRules',
		'width=600,height=500,resizable=yes,scrollbars=yes');
}

// The search pop-up's own query (a field whose search shows it): the query's fields to the search, which reads
// its step among them (the window's address keeps the first step).
function submitSearchFilterPopup(form) {
	if (form == null) {
		form = document.forms['body'];
	}
	submitForm(form, 'searchfilter');
}

// A policy's service types: the service types (service_profiles_servlet's pick list of the page's list) in a window
// of their own; the ones chosen there go into the list (getDNandName).
function showPopupList() {
	window.open('service_profiles_servlet?fieldname=policy.data.targets_type', 'popupList',
		'width=600,height=500,resizable=yes,scrollbars=yes');
}
