<?xml version="1.0" encoding="UTF-8"?>
<!-- Welcome page: the stored page template (<page> of <text> and <rapx-PART/> elements) with each
     <rapx-PART/> replaced by the summary-data part of that name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8" omit-xml-declaration="yes"/>

<xsl:variable name="data" select="/template/summary-data"/>

<xsl:template match="/template">
	<div class="welcome"><xsl:apply-templates select="page/*"/></div>
</xsl:template>

<xsl:template match="page/text">
	<xsl:value-of select="." disable-output-escaping="yes"/>
</xsl:template>

<xsl:template match="page/*[starts-with(name(), 'rapx-')]">
	<xsl:apply-templates select="$data/*[name() = substring-after(name(current()), 'rapx-')]"/>
</xsl:template>

<xsl:template match="datetime">
	<xsl:value-of select="concat(date, ' ', time)"/>
</xsl:template>

<xsl:template match="latest-requests">
	<h3>Latest requests</h3>
	<ul><xsl:for-each select="request">
		<li><xsl:value-of select="title"/> (<xsl:apply-templates select="datetime"/>)</li>
	</xsl:for-each></ul>
</xsl:template>

<xsl:template match="latest-news">
	<h3>Latest news</h3>
	<ul><xsl:for-each select="news">
		<li><xsl:value-of select="title"/> (<xsl:apply-templates select="datetime"/>)</li>
	</xsl:for-each></ul>
</xsl:template>

<xsl:template match="popular-requests">
	<h3>Popular requests</h3>
	<ul><xsl:for-each select="request">
		<li><xsl:value-of select="title"/> (<xsl:value-of select="votes"/> votes)</li>
	</xsl:for-each></ul>
</xsl:template>

<xsl:template match="focused-proposals">
	<h3>Focused proposals</h3>
	<ul><xsl:for-each select="proposal">
		<li>#<xsl:value-of select="No"/><xsl:text> </xsl:text><xsl:value-of select="title"/>: <xsl:value-of select="votes"/> votes,
			<xsl:value-of select="commitment-count"/> commitments, <xsl:value-of select="comm_rec"/> of <xsl:value-of select="comm_req"/> (<xsl:value-of select="commitments"/>%)</li>
	</xsl:for-each></ul>
</xsl:template>

<xsl:template match="request-stats">
	<h3>Request statistics</h3>
	<table><tr><th></th><th>Total</th><th>Open</th></tr>
	<xsl:for-each select="line">
		<tr><td><xsl:value-of select="caption"/></td><td><xsl:value-of select="total"/></td><td><xsl:value-of select="open"/></td></tr>
	</xsl:for-each></table>
</xsl:template>

<xsl:template match="user-stats">
	<h3>User statistics</h3>
	<table><xsl:for-each select="line">
		<tr><td><xsl:value-of select="caption"/></td><td><xsl:value-of select="value"/></td></tr>
	</xsl:for-each></table>
</xsl:template>

<xsl:template match="events">
	<h3>Recent activity</h3>
	<ul><xsl:for-each select="event">
		<li><xsl:apply-templates select="datetime"/><xsl:text> </xsl:text><xsl:value-of select="user"/>: <xsl:value-of select="action"/></li>
	</xsl:for-each></ul>
</xsl:template>

<xsl:template match="latest-comments">
	<h3>Latest comments</h3>
	<ul><xsl:for-each select="comment">
		<li><xsl:value-of select="user"/> on #<xsl:value-of select="no"/><xsl:text> </xsl:text><xsl:value-of select="title"/>
			(<xsl:apply-templates select="datetime"/>): <xsl:value-of select="text"/></li>
	</xsl:for-each></ul>
</xsl:template>

</xsl:stylesheet>
