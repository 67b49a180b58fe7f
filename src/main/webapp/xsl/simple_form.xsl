<?xml version="1.0" encoding="UTF-8"?>
<!--
  The simple form stylesheet (simple_form.xsl, StyleSheetLocator.SIMPLE_FORM_XSL): a page that is one form
  without menus: its cue, its fields with their labels and the buttons to submit it. Texts come resolved in
  the XML or as the parameters XslWrapper passes.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:param name="submitAlt" select="'Submit'"/>
	<xsl:param name="message"/>

	<xsl:template match="/">
		<html>
			<head>
				<script type="text/javascript" src="script_library.js"></script>
			</head>
			<body>
				<xsl:if test="$message != ''"><p id="message"><b><xsl:value-of select="$message"/></b></p></xsl:if>
				<xsl:apply-templates/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="*">
		<xsl:apply-templates/>
	</xsl:template>

	<xsl:template match="head"/>

	<xsl:template match="a|input|select|option|textarea|br|b|p|span|pre|table|tr|td">
		<xsl:copy>
			<xsl:copy-of select="@*"/>
			<xsl:apply-templates/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="cue">
		<p><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="form">
		<form name="body" method="post" action="{(@action | ancestor::body/@action)[1]}">
			<xsl:apply-templates/>
			<xsl:if test="not(@submitButton = 'false')"><p><input type="submit" value="{$submitAlt}"/></p></xsl:if>
		</form>
	</xsl:template>

	<xsl:template match="formElement">
		<div>
			<label><xsl:value-of select="@label"/></label>
			<xsl:text> </xsl:text>
			<xsl:apply-templates/>
		</div>
	</xsl:template>

	<xsl:template match="constraint"/>

	<xsl:template match="button">
		<xsl:choose>
			<xsl:when test="starts-with(url, 'javascript:')"><input type="button" value="{alt}" onclick="{substring-after(url, ':')}"/></xsl:when>
			<xsl:otherwise><button type="submit" formaction="{url}"><xsl:value-of select="alt"/></button></xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
