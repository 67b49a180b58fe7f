<?xml version="1.0" encoding="UTF-8"?>
<!--
  The stylesheet of a menu of one object (submenu.xsl, StyleSheetLocator.SUB_MENU_XSL): its path, cue and
  help link, each item a link that posts the item's parameters to its servlet (the item's context), and
  the link back. Texts come resolved in the XML.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:param name="UIContext"/>

	<xsl:template match="/">
		<html>
			<head>
				<script type="text/javascript" src="script_library.js"></script>
			</head>
			<body>
				<xsl:apply-templates select="//submenu"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="submenu">
		<p><xsl:value-of select="head/pathInfo/path"/> &gt; <b><xsl:value-of select="head/pathInfo/finalPath"/></b></p>
		<p><xsl:value-of select="cue"/></p>
		<xsl:for-each select="helpIcon">
			<p><a href="javascript:submitHelp('{.}')"><xsl:value-of select="@alt"/></a></p>
		</xsl:for-each>
		<xsl:for-each select="menuItem">
			<form method="post" action="{context}">
				<input type="hidden" name="UIContext" value="{$UIContext}"/>
				<xsl:for-each select="*[not(self::name or self::context or self::method or self::text)]">
					<input type="hidden" name="{name()}" value="{.}"/>
				</xsl:for-each>
				<xsl:for-each select="../input">
					<input type="hidden" name="{@name}" value="{@value}"/>
				</xsl:for-each>
				<a href="javascript:void(0)" onclick="this.parentNode.submit();return false;"><xsl:value-of select="text"/></a>
			</form>
		</xsl:for-each>
		<xsl:for-each select="submenu_back">
			<p><a href="{@href}"><xsl:value-of select="."/></a></p>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
