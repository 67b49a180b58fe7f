<%--
  The configuration's entity type tab (ConfigurationTabs, RequestURL.ENTITY_TYPE): the entity types
  (EntityManager.getAllCategory), each leading to its lifecycle rules (rule_list with its category) in a pop-up window.
--%><%@ page session="false" import="java.util.*,javax.security.auth.Subject,com.ibm.itim.apps.ejb.domain.EntityManagerHome,com.ibm.itim.apps.AuthenticationObjectExtractor,com.ibm.itim.util.EJBFactory,com.ibm.itim.util.I18NMessage,com.ibm.itim.webclient.util.LocaleUtil" %><%
	HttpSession s = request.getSession(false);
	if (s == null || s.getAttribute("subject") == null) {
		request.getRequestDispatcher("/logon").forward(request, response);
		return;
	}
	I18NMessage labels = new I18NMessage(LocaleUtil.getLocale(request), "Labels");
	Collection categories = ((EntityManagerHome) EJBFactory.getHome("enroleejb.EntityManagerHome", EntityManagerHome.class)).create()
			.getAllCategory(AuthenticationObjectExtractor.getAuthenticationObject((Subject) s.getAttribute("subject")));
%><html>
<head><title><%= labels.getMessage("lifecycleRule.entityTypePath") %></title></head>
<body>
<h3><%= labels.getMessage("lifecycleRule.entityTypePath") %></h3>
<p><a href="main.jsp?target=service_profiles_servlet&amp;UIContext=configuration"><%= labels.getMessage("configuration") %></a></p>
<table>
<tr><th><%= labels.getMessage("CATEGORY") %></th><th><%= labels.getMessage("lifecycleRule.lifecycleRules") %></th></tr>
<% for (Iterator it = categories.iterator(); it.hasNext();) {
	String category = (String) it.next(); %>
<tr><td><%= labels.getMessage("ObjectProfileCategory." + category) %></td>
<td><a href="main.jsp?target=rule_list&amp;UIContext=configuration&amp;category=<%= category %>" onclick="window.open(this.href, 'ruleList', 'width=750,height=600,resizable=yes,scrollbars=yes'); return false;"><%= labels.getMessage("lifecycleRule.lifecycleRules") %></a></td></tr>
<% } %>
</table>
</body>
</html>
