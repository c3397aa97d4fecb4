<?xml version="1.0" encoding="UTF-8"?>
<!-- The HTML page of a form's help file (FORMHELP), for every language; parameter "field" marks one field -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="field" select="''"/>
  <xsl:template match="/FORMHELP">
    <html>
      <head><title><xsl:value-of select="@token"/> - <xsl:value-of select="TITLE"/></title></head>
      <body>
        <h1><xsl:value-of select="@token"/> - <xsl:value-of select="TITLE"/></h1>
        <p><xsl:value-of select="TEXT"/></p>
        <dl>
          <xsl:for-each select="FIELD">
            <dt>
              <xsl:if test="@name = $field"><xsl:attribute name="class">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@name"/>
            </dt>
            <dd><xsl:value-of select="."/></dd>
          </xsl:for-each>
        </dl>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
