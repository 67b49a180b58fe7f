<?xml version="1.0" encoding="UTF-8"?>
<!--
  The widget stylesheet (widget.xsl, WidgetControlServlet): the window of a form widget (login hours, umask, a stored password)
  as plain HTML: its cue, its fields with their labels (texts come resolved in the XML), its buttons, in
  a form named body as the page scripts expect (its id widget, as the search windows' buttons and lists address it).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:xslWrapper="xalan://com.ibm.itim.webclient.util.XslWrapper" exclude-result-prefixes="xslWrapper">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:param name="submitAlt" select="'Submit'"/>
	<xsl:param name="locale"/>
	<xsl:param name="title"/>
	<xsl:param name="message"/>

	<xsl:template match="/">
		<html>
			<head>
				<title><xsl:value-of select="$title"/></title>
				<script type="text/javascript" src="script_library.js"></script>
			</head>
			<body>
				<xsl:if test="$message != ''"><p id="message"><b><xsl:value-of select="$message"/></b></p></xsl:if>
				<xsl:choose>
					<xsl:when test="//form"><xsl:apply-templates/></xsl:when>
					<xsl:otherwise><form name="body" id="widget" method="post"><xsl:apply-templates/></form></xsl:otherwise>
				</xsl:choose>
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
		<form name="body" id="widget" method="post" action="{(@action | ancestor::body/@action)[1]}">
			<xsl:apply-templates/>
			<xsl:if test="not(@submitButton = 'false')"><p><input type="submit" value="{$submitAlt}"/></p></xsl:if>
		</form>
	</xsl:template>

	<!-- a field with its label (one that still names its custom label key, "$name", is left to the widget's own rows) -->
	<xsl:template match="formElement">
		<div>
			<xsl:if test="not(starts-with(@label, '$'))"><label><xsl:value-of select="@label"/></label></xsl:if>
			<xsl:text> </xsl:text>
			<xsl:apply-templates/>
		</div>
	</xsl:template>

	<xsl:template match="constraint"/>

	<xsl:template match="button">
		<!-- the search pop-ups' buttons have no text of their own: the label of their image's name (Labels) -->
		<xsl:variable name="text">
			<xsl:choose>
				<xsl:when test="string(alt) != ''"><xsl:value-of select="alt"/></xsl:when>
				<xsl:otherwise><xsl:value-of select="xslWrapper:getImageLabel(string($locale), string(image))"/></xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<xsl:choose>
			<xsl:when test="starts-with(url, 'javascript:')"><input type="button" value="{$text}" onclick="{substring-after(url, ':')}"/></xsl:when>
			<xsl:otherwise><button type="submit" formaction="{url}"><xsl:value-of select="$text"/></button></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- the search pop-ups' results: a table of rows, each with its choice (a radio button or check box) -->
	<xsl:template match="grid">
		<table><xsl:apply-templates/></table>
	</xsl:template>

	<xsl:template match="grid/row">
		<tr><xsl:apply-templates/></tr>
	</xsl:template>

	<xsl:template match="row/data">
		<td><xsl:apply-templates/></td>
	</xsl:template>

	<!-- a long list's page links (previous, the page numbers, next; in the results' table, a row of their own):
	     each runs its script; the page shown has none -->
	<xsl:template match="grid/pageLinks">
		<tr><td colspan="9"><xsl:apply-templates/></td></tr>
	</xsl:template>

	<xsl:template match="pageLink">
		<xsl:choose>
			<xsl:when test="@href"><a href="javascript:void(0)" onclick="{substring-after(@href, ':')} return false;"><xsl:value-of select="."/></a></xsl:when>
			<xsl:otherwise><b><xsl:value-of select="."/></b></xsl:otherwise>
		</xsl:choose>
		<xsl:text> </xsl:text>
	</xsl:template>

	<xsl:template match="radio|checkbox|hidden">
		<input type="{local-name()}" name="{@name}" value="{@value}">
			<xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
		</input>
	</xsl:template>

	<xsl:template match="buttonBar">
		<p><xsl:apply-templates/></p>
	</xsl:template>
</xsl:stylesheet>
