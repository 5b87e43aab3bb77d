<?xml version="1.0" encoding="UTF-8"?>
<!-- Plain text notification mail for request, proposal and news events (input: <notification>). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text" encoding="UTF-8"/>

<xsl:template match="/notification">
	<xsl:variable name="ev" select="event"/>
	<xsl:variable name="item" select="$ev/request | $ev/proposal | $ev/news"/>
	<xsl:text>Dear </xsl:text><xsl:value-of select="sendTo/fullName"/><xsl:text>,

</xsl:text>
	<xsl:choose>
		<xsl:when test="$ev/request"><xsl:value-of select="$ev/supplier/requestLabel"/></xsl:when>
		<xsl:when test="$ev/proposal"><xsl:value-of select="$ev/supplier/proposalLabel"/></xsl:when>
		<xsl:otherwise><xsl:value-of select="$ev/supplier/newsLabel"/></xsl:otherwise>
	</xsl:choose>
	<xsl:text> #</xsl:text><xsl:value-of select="$item/no"/><xsl:text>: </xsl:text><xsl:value-of select="$item/title"/>
	<xsl:text>
Status: </xsl:text><xsl:value-of select="$item/status/name"/>
	<xsl:text>
</xsl:text><xsl:value-of select="$ev/supplier/categoryLabel"/><xsl:text>: </xsl:text><xsl:value-of select="$item/category/path"/>
	<xsl:if test="$ev/request/responsibleUser/login != ''">
		<xsl:text>
Responsible: </xsl:text><xsl:value-of select="$ev/request/responsibleUser/fullName"/>
	</xsl:if>
	<xsl:if test="$ev/request/requiredByDate != ''">
		<xsl:text>
Required by: </xsl:text><xsl:value-of select="$ev/request/requiredByDate"/>
	</xsl:if>
	<xsl:text>
By: </xsl:text><xsl:value-of select="$ev/actor/fullName"/>
	<xsl:text>

</xsl:text><xsl:value-of select="$item/description"/>
	<xsl:for-each select="$ev/comment | $ev/vote">
		<xsl:text>

Comment by </xsl:text><xsl:value-of select="author/fullName"/><xsl:text>:
</xsl:text><xsl:value-of select="comment"/>
	</xsl:for-each>
	<xsl:text>

-- 
</xsl:text><xsl:value-of select="$ev/supplier/name"/>
	<xsl:if test="string($ev/supplier/hostname)"><xsl:text> http://</xsl:text><xsl:value-of select="$ev/supplier/hostname"/><xsl:text>/</xsl:text></xsl:if>
	<xsl:text>
</xsl:text>
</xsl:template>

</xsl:stylesheet>
