<%--
  The web client's container page (UIContext.getUIContainer, RequestURL.MAIN_URL): main.jsp?target=T&name=value...
  shows the page T, a servlet or page of the web application that may carry its own query
  (main.jsp?target=export_data?command=SORT); T sees all the parameters. Without a target: the user's home page.
--%><%@ page session="false" import="com.ibm.itim.webclient.home.HomePageUtil" %><%
	String target = request.getParameter("target");
	if (target == null || target.trim().length() == 0) {
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("userAuthInfo") != null) {
			HomePageUtil.redirectToHomePage(request, response);
		} else {
			response.sendRedirect("logon");
		}
		return;
	}
	// a target named by its absolute path (the help menu item's: /enrole/en/wwhelp/wwhelp.htm)
	if (target.startsWith(request.getContextPath() + "/")) {
		target = target.substring(request.getContextPath().length() + 1);
	}
	// only the pages the client may reach (as ApplicationProcessor, app_processor, allows)
	String path = target.split("[?]")[0].toLowerCase();
	if (path.indexOf("web-inf") >= 0 || path.indexOf("meta-inf") >= 0 || path.indexOf("..") >= 0) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	application.getRequestDispatcher("/" + target).forward(request, response);
%>
