<?xml version="1.0" encoding="UTF-8"?>
<!-- Stored welcome page template (<page> of <text> and <rapx-PART/> elements) back to the
     editable page source. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text" encoding="UTF-8"/>

<xsl:template match="/page">
	<xsl:apply-templates select="*"/>
</xsl:template>

<xsl:template match="text">
	<xsl:value-of select="."/>
</xsl:template>

<xsl:template match="*">
	<xsl:text>&lt;</xsl:text><xsl:value-of select="name()"/>
	<xsl:for-each select="@*">
		<xsl:value-of select="concat(' ', name(), '=&quot;', ., '&quot;')"/>
	</xsl:for-each>
	<xsl:text>/&gt;</xsl:text>
</xsl:template>

</xsl:stylesheet>
