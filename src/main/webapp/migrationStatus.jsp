<%--
  Status of a running export or import. ExportControlServlet (export_data) and ImportDisplayServlet (import_data)
  include it with tab=export or tab=Import while a run goes on; the import's
  conflict list posts its choices here with command=cmd_update, the apply step, which starts the update
  (ImportManager.executeUpdate) with the conflicts of the session as the user resolved them.
  The status itself is import_export_status_servlet's; this page reloads until that marks the run completed,
  then offers the step after it.
--%><%@ page session="false" import="java.util.*,com.ibm.itim.apps.migration.ImportManager,com.ibm.itim.migration.ImportConflict,com.ibm.itim.util.I18NMessage,com.ibm.itim.webclient.util.LocaleUtil" %><%
	HttpSession s = request.getSession(false);
	if (s == null || s.getAttribute("userAuthInfo") == null) {
		request.getRequestDispatcher("/popUpSessionTimedOut.jsp").forward(request, response);
		return;
	}
	String command = request.getParameter("command");
	String tab = request.getParameter("tab");
	if ("cmd_update".equals(command)) {
		tab = "Import";
		// once per conflict list: a reload of this page does not start the update again
		if (s.getAttribute("updateTriggered") == null) {
			HashMap conflicts = (HashMap) s.getAttribute("conflicts_hashmap");
			if (conflicts == null) {
				conflicts = new HashMap();
			}
			// the choices of the list's last page and the apply-for-all boxes, as the conflict list reads them
			boolean existingForAll = "on".equalsIgnoreCase(request.getParameter("applyforall"));
			boolean newForAll = "on".equalsIgnoreCase(request.getParameter("applyforall1"));
			for (Iterator it = conflicts.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				ImportConflict ic = (ImportConflict) e.getValue();
				String choice = request.getParameter("checkedConflict" + e.getKey());
				if ("0".equals(choice)) {
					ic.setResolution(true, false);
				} else if ("1".equals(choice)) {
					ic.setResolution(false, true);
				}
				if (existingForAll || newForAll) {
					ic.setResolution(existingForAll, !existingForAll);
				}
			}
			ImportManager imanager = (ImportManager) s.getAttribute("IMPORTMANAGER");
			s.setAttribute("updateTriggered", "true");
			s.setAttribute("operationtype", "update");
			s.removeAttribute("completed");
			s.removeAttribute("cancelled");
			s.removeAttribute("cancelling");
			s.setAttribute("importinprogress", new Object());
			imanager.executeUpdate(conflicts);
		}
	}
	boolean importTab = "import".equalsIgnoreCase(tab);
	if (!importTab) {
		tab = "export";
	}
	String target = importTab ? "import_data" : "export_data";
	boolean completed = s.getAttribute("completed") != null;
	// the end of an upload's difference run leads to its conflict list; of any other run, back to the start
	String next = importTab && "difference".equals(s.getAttribute("operationtype")) && s.getAttribute("cancelled") == null
			? "cmd_conflict" : "cmd_finish";
	I18NMessage labels = new I18NMessage(LocaleUtil.getLocale(request), "Labels");
%><html>
<head>
<title><%= labels.getMessage(importTab ? "IMPORTTAB" : "EXPORTTAB") %></title>
<% if (!completed) { %><meta http-equiv="refresh" content="3;url=main.jsp?target=<%= target %>&amp;tab=<%= tab %>"><% } %>
</head>
<body>
<h3><%= labels.getMessage(importTab ? "IMPORTTAB" : "EXPORTTAB") %></h3>
<p><%= labels.getMessage("EXPORTIMPORTCUE") %></p>
<iframe name="status" src="import_export_status_servlet?tab=<%= tab %>&amp;UIContext=configuration" width="100%" height="200"></iframe>
<form name="body" method="post" action="main.jsp">
<input type="hidden" name="target" value="<%= target %>">
<input type="hidden" name="tab" value="<%= tab %>">
<% if (completed) { %>
<input type="hidden" name="command" value="<%= next %>">
<input type="submit" value="<%= labels.getMessage("continueAlt") %>">
<% } else { %>
<input type="hidden" name="command" value="cmd_cancel">
<input type="submit" value="<%= labels.getMessage("cancelAlt") %>">
<% } %>
</form>
</body>
</html>
