<%--
  Add or modify an entity (object profile): the entity list's (entity_list) add button and name links reach it
  through main.jsp with command=ADD or MODIFY (and profileName, URL-encoded). It posts the fields that
  EntityListServlet.getEntity reads back to entity_list with the same command.
--%><%@ page session="false" import="java.util.*,java.net.URLDecoder,javax.security.auth.Subject,com.ibm.itim.apps.ejb.domain.EntityManager,com.ibm.itim.apps.ejb.domain.EntityManagerHome,com.ibm.itim.apps.ejb.home.AuthenticationObject,com.ibm.itim.apps.AuthenticationObjectExtractor,com.ibm.itim.common.formModel.TextUtility,com.ibm.itim.dataservices.model.ObjectProfile,com.ibm.itim.util.EJBFactory,com.ibm.itim.util.I18NMessage,com.ibm.itim.webclient.util.LocaleUtil" %><%
	HttpSession s = request.getSession(false);
	if (s == null || s.getAttribute("subject") == null) {
		request.getRequestDispatcher("/logon").forward(request, response);
		return;
	}
	I18NMessage labels = new I18NMessage(LocaleUtil.getLocale(request), "Labels");
	AuthenticationObject auth = AuthenticationObjectExtractor.getAuthenticationObject((Subject) s.getAttribute("subject"));
	EntityManager manager = ((EntityManagerHome) EJBFactory.getHome("enroleejb.EntityManagerHome", EntityManagerHome.class)).create();
	boolean modify = "MODIFY".equalsIgnoreCase(request.getParameter("command"));
	ObjectProfile profile = null;
	String enroleMap = "", customMap = "", operationNames = null;
	if (modify) {
		profile = manager.getDetails(auth, URLDecoder.decode(request.getParameter("profileName"), "UTF-8"));
		for (Iterator it = profile.getAttributeMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			enroleMap += (enroleMap.length() == 0 ? "" : ",") + e.getKey();
			customMap += (customMap.length() == 0 ? "" : ",") + e.getValue();
		}
		Collection ops = profile.getOperationNames();
		if (ops != null && !ops.isEmpty()) {
			operationNames = "";
			for (Iterator it = ops.iterator(); it.hasNext();) {
				operationNames += (operationNames.length() == 0 ? "" : ",") + it.next();
			}
		}
	}
%><%!
	static String value(String v) {
		return v == null ? "" : TextUtility.escapeSpecialCharacters(v);
	}
%><html>
<head><title><%= labels.getMessage("ENTITY_CONFIGURATION") %></title></head>
<body>
<h3><%= labels.getMessage("ENTITY_CONFIGURATION") %></h3>
<form name="body" method="post" action="main.jsp">
<input type="hidden" name="target" value="entity_list">
<input type="hidden" name="command" value="<%= modify ? "MODIFY" : "ADD" %>">
<% if (operationNames != null) { %><input type="hidden" name="operationNames" value="<%= value(operationNames) %>"><% } %>
<table>
<tr><td><%= labels.getMessage("NAME") %></td><td><% if (modify) { %><input type="hidden" name="entityName" value="<%= value(profile.getName()) %>"><%= value(profile.getName()) %><% } else { %><input type="text" name="entityName"><% } %></td></tr>
<tr><td><%= labels.getMessage("CATEGORY") %></td><td><% if (modify) { %><input type="hidden" name="category" value="<%= value(profile.getCategory()) %>"><%= labels.getMessage("ObjectProfileCategory." + profile.getCategory()) %><% } else { %><select name="category"><%
	for (Iterator it = manager.getAllCategory(auth).iterator(); it.hasNext();) {
		String c = (String) it.next();
%><option value="<%= value(c) %>"><%= labels.getMessage("ObjectProfileCategory." + c) %></option><% } %></select><% } %></td></tr>
<tr><td><%= labels.getMessage("CUSTOM_CLASS") %></td><td><% if (modify) { %><input type="hidden" name="ldapname" value="<%= value(profile.getCustomClass()) %>"><%= value(profile.getCustomClass()) %><% } else { %><select name="ldapname"><%
	for (Iterator it = manager.getCustomClasses(auth).iterator(); it.hasNext();) {
		String c = (String) it.next();
%><option value="<%= value(c) %>"><%= value(c) %></option><% } %></select><% } %></td></tr>
<tr><td><%= labels.getMessage("rdnName") %></td><td><input type="text" name="rdnName" value="<%= modify ? value(profile.getNameAttribute()) : "" %>"></td></tr>
<tr><td><%= labels.getMessage("searchAttribute") %></td><td><input type="text" name="searchAttribute" value="<%= modify ? value(profile.getSearchAttribute()) : "" %>"></td></tr>
<tr><td><%= labels.getMessage("enroleMap") %></td><td><input type="text" name="enroleMap" value="<%= value(enroleMap) %>"></td></tr>
<tr><td><%= labels.getMessage("customMap") %></td><td><input type="text" name="customMap" value="<%= value(customMap) %>"></td></tr>
</table>
<input type="submit" value="<%= labels.getMessage("submitAlt") %>">
<a href="main.jsp?target=entity_list"><%= labels.getMessage("cancelAlt") %></a>
</form>
</body>
</html>
