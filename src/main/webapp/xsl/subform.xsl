<?xml version="1.0" encoding="UTF-8"?>
<!-- Placeholder for the stylesheet subform.xsl (the tree lacks it): hands the page's XML on as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<html><body><xsl:copy-of select="/*"/></body></html>
	</xsl:template>
</xsl:stylesheet>
