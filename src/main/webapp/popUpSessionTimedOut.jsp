<%--
  Shown in a pop-up window (search pop-ups, policy and form pop-ups) when its session has ended: the message,
  and a link that takes the window that opened it (else this one) to the logon screen.
--%><%@ page session="false" import="com.ibm.itim.util.I18NMessage,com.ibm.itim.webclient.util.LocaleUtil" %><%
	java.util.Locale locale = LocaleUtil.getLocale(request);
	I18NMessage messages = new I18NMessage(locale, "tmsMessages");
	I18NMessage labels = new I18NMessage(locale, "Labels");
%><html>
<head><title><%= labels.getMessage("logonAlt") %></title></head>
<body>
<p><%= messages.getMessage("main.jsp.sessionTimeout") %></p>
<p><a href="logon" onclick="if (window.opener &amp;&amp; !window.opener.closed) { window.opener.location.href = 'logon'; window.close(); return false; }"><%= labels.getMessage("logonAlt") %></a></p>
</body>
</html>
