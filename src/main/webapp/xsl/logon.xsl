<?xml version="1.0" encoding="UTF-8"?>
<!--
  The logon stylesheet (logon.xsl): the logon page, its error page, the language list and the secret
  questions (loginPage) as plain HTML. The texts come resolved from the bundles in the XML.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head>
				<title><xsl:value-of select="loginPage/title"/></title>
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

	<xsl:template match="a|input|select|option|textarea|br|b|p|span|img">
		<xsl:copy>
			<xsl:copy-of select="@*"/>
			<xsl:apply-templates/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="title">
		<h2><xsl:value-of select="."/></h2>
	</xsl:template>

	<xsl:template match="form">
		<form name="body" method="post" action="{@action}">
			<script type="text/javascript">setTimezoneOffset(document.forms['body']);</script>
			<xsl:apply-templates/>
		</form>
	</xsl:template>

	<xsl:template match="welcome">
		<p><xsl:value-of select="@alt"/></p>
	</xsl:template>

	<xsl:template match="incorrectLoginMessage">
		<p class="message"><b><xsl:value-of select="."/></b></p>
	</xsl:template>

	<xsl:template match="cue">
		<p class="cue"><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="formElement">
		<div class="field">
			<label><xsl:value-of select="@label"/></label>
			<xsl:text> </xsl:text>
			<xsl:apply-templates/>
		</div>
	</xsl:template>

	<xsl:template match="button">
		<p><input type="submit" value="{alt}"/></p>
	</xsl:template>

	<!-- a link that sends the form (the logon id typed) to its address -->
	<xsl:template match="submitLink|submitLogonLink">
		<p><button type="submit" formaction="{@href}"><xsl:value-of select="."/></button></p>
	</xsl:template>

	<xsl:template match="helpLink">
		<p><a href="{@href}"><xsl:value-of select="."/></a></p>
	</xsl:template>

	<xsl:template match="headerImage"/>

	<!-- the languages: each one opens the logon page in its language -->
	<xsl:template match="languageList">
		<xsl:apply-templates select="cue"/>
		<ul>
			<xsl:for-each select="language">
				<li><a href="logon?language={localeString}&amp;country={country}"><img src="{image}.gif" alt=""/><xsl:text> </xsl:text><xsl:value-of select="alt"/> (<xsl:value-of select="localeString"/>)</a></li>
			</xsl:for-each>
		</ul>
	</xsl:template>

	<xsl:template match="detailedCopyright|copyright">
		<p><small><xsl:value-of select="."/></small></p>
	</xsl:template>
</xsl:stylesheet>
