<?xml version="1.0" encoding="UTF-8"?>
<!-- The report stylesheet "standard" (AdhocReportGenerator.getPDF): the report's XML (AdHocReport: its
     ReportHeader, then Pages/Page with the column labels and the rows) as formatting objects for the PDF. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:template match="/AdHocReport">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-height="210mm" page-width="297mm" margin="10mm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body" font-family="{@font}" font-size="9pt">
					<fo:block font-size="14pt" font-weight="bold" space-after="4mm"><xsl:value-of select="ReportHeader/Title"/></fo:block>
					<fo:block><xsl:value-of select="ReportHeader/Time"/></fo:block>
					<fo:block space-after="4mm"><xsl:value-of select="ReportHeader/Author"/></fo:block>
					<xsl:apply-templates select="Pages/Page"/>
					<fo:block space-before="4mm"><xsl:value-of select="ReportFooter"/></fo:block>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>

	<xsl:template match="Page">
		<xsl:for-each select=".//UserInput|.//RowHeading">
			<fo:block><xsl:value-of select="."/></fo:block>
		</xsl:for-each>
		<xsl:if test=".//ColumnLabel">
			<fo:table table-layout="fixed" space-before="2mm">
				<xsl:for-each select=".//ColumnLabel">
					<fo:table-column column-width="{@Width * 4}mm"/>
				</xsl:for-each>
				<fo:table-header>
					<fo:table-row>
						<xsl:for-each select=".//ColumnLabel">
							<fo:table-cell border="0.5pt solid black" padding="1mm"><fo:block font-weight="bold"><xsl:value-of select="."/></fo:block></fo:table-cell>
						</xsl:for-each>
					</fo:table-row>
				</fo:table-header>
				<fo:table-body>
					<fo:table-row><fo:table-cell><fo:block/></fo:table-cell></fo:table-row>
					<xsl:for-each select=".//Row">
						<fo:table-row>
							<xsl:for-each select="ColumnValue|RowValue">
								<fo:table-cell border="0.5pt solid black" padding="1mm"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
							</xsl:for-each>
						</fo:table-row>
					</xsl:for-each>
				</fo:table-body>
			</fo:table>
		</xsl:if>
		<fo:block space-before="2mm" font-size="7pt"><xsl:value-of select="copyright"/></fo:block>
	</xsl:template>
</xsl:stylesheet>
