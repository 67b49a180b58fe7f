<%--
  Result of a test, in a pop-up window (BaseServlet.TEST_MSG_JSP): the message that the servlet left in the
  session under agent_test_message (BaseServlet.TEST_AGENT_MESSAGE), markup as the servlet made it: a service's
  connection test, a service selection policy's or lifecycle rule's script test, a saved notification template.
--%><%@ page session="false" %><%
	HttpSession s = request.getSession(false);
	Object message = s == null ? null : s.getAttribute("agent_test_message");
%><html>
<head><title></title></head>
<body>
<%= message == null ? "" : message %>
</body>
</html>
