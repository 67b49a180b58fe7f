<?xml version="1.0" encoding="UTF-8"?>
<!--
  The menu stylesheet (menu.xsl): the main menu (main_menu) as a line of links, each opening its part of
  the web client in the whole window, the user logged on and the log off link. Texts come resolved in the XML.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:param name="userID"/>

	<xsl:template match="/">
		<html>
			<head>
				<script type="text/javascript" src="script_library.js"></script>
			</head>
			<body>
				<xsl:apply-templates select="(//mainMenu)[1]"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="mainMenu">
		<xsl:for-each select="menuItem">
			<a href="{@action}?UIContext={@uiContext}&amp;shortcutContext={@shortcutContext}&amp;target={@target}" target="_top">
				<xsl:choose>
					<xsl:when test="@selected = 'true'"><b><xsl:value-of select="@alt"/></b></xsl:when>
					<xsl:otherwise><xsl:value-of select="@alt"/></xsl:otherwise>
				</xsl:choose>
			</a>
			<xsl:text> | </xsl:text>
		</xsl:for-each>
		<xsl:for-each select="helpMenuItem">
			<a href="javascript:submitHelp('{@target}')"><xsl:value-of select="@alt"/></a>
			<xsl:text> | </xsl:text>
		</xsl:for-each>
		<a href="{logout}" target="_top"><xsl:value-of select="logout/@alt"/></a>
		<xsl:text> </xsl:text>
		<xsl:value-of select="$userID"/>
		<xsl:text> </xsl:text>
		<xsl:value-of select="header/loginID"/>
	</xsl:template>
</xsl:stylesheet>
