<?xml version="1.0" encoding="UTF-8"?>
<!--
  The password retrieval stylesheet (passwordretrieval.xsl): the pages of getpassword (passwordretrievalPage)
  as plain HTML: the title, the help link, the form with its fields and buttons. Texts come resolved in the XML.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head>
				<title><xsl:value-of select="*/title"/></title>
				<script type="text/javascript" src="script_library.js"></script>
			</head>
			<body>
				<xsl:apply-templates/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="*">
		<xsl:apply-templates/>
	</xsl:template>

	<xsl:template match="a|input|select|option|textarea|br|b|p|span|pre">
		<xsl:copy>
			<xsl:copy-of select="@*"/>
			<xsl:apply-templates/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="title">
		<h2><xsl:value-of select="."/></h2>
	</xsl:template>

	<xsl:template match="helpIcon">
		<p><a href="javascript:submitHelp('{.}')"><xsl:value-of select="@alt"/></a></p>
	</xsl:template>

	<xsl:template match="form">
		<form name="body" method="post" action="{@action}">
			<xsl:apply-templates/>
		</form>
	</xsl:template>

	<xsl:template match="formElement">
		<div class="field">
			<label><xsl:value-of select="@label"/></label>
			<xsl:text> </xsl:text>
			<xsl:apply-templates/>
		</div>
	</xsl:template>

	<!-- a script call runs, a servlet address gets the form -->
	<xsl:template match="button">
		<xsl:choose>
			<xsl:when test="starts-with(url, 'javascript:')">
				<input type="button" value="{alt}" onclick="{substring-after(url, ':')}"/>
			</xsl:when>
			<xsl:otherwise>
				<button type="submit" formaction="{url}"><xsl:value-of select="alt"/></button>
			</xsl:otherwise>
		</xsl:choose>
		<xsl:text> </xsl:text>
	</xsl:template>

	<xsl:template match="copyright">
		<p><small><xsl:value-of select="."/></small></p>
	</xsl:template>
</xsl:stylesheet>
