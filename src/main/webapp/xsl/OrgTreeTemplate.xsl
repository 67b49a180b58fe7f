<?xml version="1.0" encoding="UTF-8"?>
<!--
  The organization tree stylesheet (OrgTreeTemplate.xsl, StyleSheetLocator.ORGTREE_TEMPLATE_XSL): each unit of
  the tree (an element with target_dn and twistie) as a list item: its twistie opens or closes it, its name
  shows the current list (treeContext) of that unit.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:param name="treeContext"/>

	<xsl:template match="/">
		<html>
			<body>
				<xsl:apply-templates select="(//*[@target_dn and @twistie])[1]"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="*">
		<ul>
			<li>
				<a href="my_orgtree?actionContext=Org_Tree&amp;target_dn={@target_dn}">[<xsl:choose><xsl:when test="@twistie = 'open' and *[@twistie]">-</xsl:when><xsl:otherwise>+</xsl:otherwise></xsl:choose>]</a>
				<xsl:text> </xsl:text>
				<a href="my_orgtree?actionContext=Data_Content&amp;target_dn={@target_dn}&amp;target={$treeContext}">
					<xsl:choose>
						<xsl:when test="@selected = 'true'"><b><xsl:value-of select="@name"/></b></xsl:when>
						<xsl:otherwise><xsl:value-of select="@name"/></xsl:otherwise>
					</xsl:choose>
				</a>
				<xsl:apply-templates select="*[@target_dn and @twistie and ../@twistie != 'close']"/>
			</li>
		</ul>
	</xsl:template>
</xsl:stylesheet>
