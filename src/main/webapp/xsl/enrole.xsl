<?xml version="1.0" encoding="UTF-8"?>
<!--
  The page stylesheet (enrole.xsl): turns the XML that the screens write (menus, the organization tree,
  the page with its cue, form, fields, lists and buttons) into plain HTML. The texts come resolved from
  the bundles in the XML (the screens look them up) or as the parameters XslWrapper passes (submitAlt,
  abortAlt, ...); an image without a text of its own gets the label of its name (XslWrapper.getImageLabel).
  The form is named "body", as the page scripts (script_library.js) expect, and carries
  the navigation parameters of the screen as hidden fields.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:xslWrapper="xalan://com.ibm.itim.webclient.util.XslWrapper" xmlns:url="xalan://java.net.URLEncoder" xmlns:str="xalan://java.lang.String" exclude-result-prefixes="xslWrapper url str">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:param name="UIContext"/>
	<xsl:param name="shortcutContext"/>
	<xsl:param name="treeContext"/>
	<xsl:param name="operation"/>
	<xsl:param name="command"/>
	<xsl:param name="destination"/>
	<xsl:param name="container_dn"/>
	<xsl:param name="container_type"/>
	<xsl:param name="target_dn"/>
	<xsl:param name="target_type"/>
	<xsl:param name="org_dn"/>
	<xsl:param name="object_profile"/>
	<xsl:param name="target"/>
	<xsl:param name="path"/>
	<xsl:param name="finalPath"/>
	<xsl:param name="collectData"/>
	<xsl:param name="quitURL"/>
	<xsl:param name="message"/>
	<xsl:param name="focusField"/>
	<xsl:param name="onLoadJS"/>
	<xsl:param name="useBack"/>
	<xsl:param name="useContinue"/>
	<xsl:param name="backAlt" select="'Back'"/>
	<xsl:param name="continueAlt" select="'Continue'"/>
	<xsl:param name="submitAlt" select="'Submit'"/>
	<xsl:param name="resetAlt" select="'Reset'"/>
	<xsl:param name="abortAlt" select="'Cancel'"/>
	<xsl:param name="helpAlt" select="'Help'"/>
	<xsl:param name="helpLink"/>
	<xsl:param name="userID"/>
	<xsl:param name="frameTitle"/>
	<xsl:param name="locale"/>

	<!-- the page's message: the one XslWrapper passes, else the one the screen keeps in its hidden "message" field -->
	<xsl:variable name="pageMessage">
		<xsl:value-of select="$message"/>
		<xsl:if test="$message = ''"><xsl:value-of select="(//input[@name = 'message' and @type = 'hidden' and @value != ''])[1]/@value"/></xsl:if>
	</xsl:variable>

	<xsl:template match="/">
		<html>
			<head>
				<title><xsl:value-of select="(//head/title | //loginPage/title)[1]"/><xsl:if test="not(//head/title | //loginPage/title)"><xsl:value-of select="$frameTitle"/></xsl:if></title>
				<script type="text/javascript" src="script_library.js"></script>
				<!-- a screen that reloads itself (the provisioning policy preview while it runs) -->
				<xsl:copy-of select="//meta[@HTTP-EQUIV]"/>
			</head>
			<body>
				<xsl:attribute name="onload">
					<xsl:value-of select="(//page/body/@onload | //page/body/@onLoad)[1]"/>
					<xsl:if test="$onLoadJS != ''">;<xsl:value-of select="$onLoadJS"/></xsl:if>
					<xsl:if test="$focusField != ''">;if (document.forms['body'] &amp;&amp; document.forms['body'].elements['<xsl:value-of select="$focusField"/>']) document.forms['body'].elements['<xsl:value-of select="$focusField"/>'].focus()</xsl:if>
				</xsl:attribute>
				<xsl:if test="$pageMessage != '' and not(//pathInfo)">
					<p id="message" class="message"><b><xsl:value-of select="$pageMessage"/></b></p>
				</xsl:if>
				<!-- the help link comes with its separators escaped (HelpUtil.getHelpURL), which the attribute would escape again -->
				<xsl:if test="$helpLink != '' and not(//helpIcon)">
					<p><a href="javascript:submitHelp('{str:replaceAll(string($helpLink), '&amp;amp;', '&amp;')}')"><xsl:value-of select="$helpAlt"/></a></p>
				</xsl:if>
				<xsl:apply-templates/>
			</body>
		</html>
	</xsl:template>

	<!-- elements that only group others -->
	<xsl:template match="*">
		<xsl:apply-templates/>
	</xsl:template>

	<!-- HTML the screens write as it is -->
	<xsl:template match="a|input|select|option|optgroup|textarea|br|b|i|u|p|div|span|font|table|tr|td|th|ul|ol|li|img|hr|label|pre|center|strong|em|h1|h2|h3|h4|script|iframe|applet|param|object|embed|small|big|nobr">
		<xsl:copy>
			<xsl:copy-of select="@*"/>
			<xsl:apply-templates/>
		</xsl:copy>
	</xsl:template>

	<!-- an applet's markup (OBJECT and EMBED for the plug-in), which the screens keep as text: written as markup -->
	<xsl:template match="applet[not(*)]">
		<xsl:value-of select="." disable-output-escaping="yes"/>
	</xsl:template>

	<!-- main menu: a link for each menu item, the user and the log off link -->
	<xsl:template match="mainMenu">
		<div class="mainMenu">
			<xsl:for-each select="menuItem|helpMenuItem">
				<xsl:choose>
					<xsl:when test="self::helpMenuItem">
						<a href="javascript:submitHelp('{@target}')"><xsl:value-of select="@alt"/></a>
					</xsl:when>
					<xsl:when test="@selected = 'true'">
						<b><a href="{@action}?UIContext={@uiContext}&amp;shortcutContext={@shortcutContext}&amp;target={@target}"><xsl:value-of select="@alt"/></a></b>
					</xsl:when>
					<xsl:otherwise>
						<a href="{@action}?UIContext={@uiContext}&amp;shortcutContext={@shortcutContext}&amp;target={@target}"><xsl:value-of select="@alt"/></a>
					</xsl:otherwise>
				</xsl:choose>
				<xsl:text> | </xsl:text>
			</xsl:for-each>
			<xsl:apply-templates select="logout"/>
			<xsl:apply-templates select="header"/>
		</div>
		<hr/>
	</xsl:template>

	<xsl:template match="logout">
		<a href="{.}" target="_top"><xsl:value-of select="@alt"/></a>
	</xsl:template>

	<xsl:template match="header">
		<xsl:text> </xsl:text>
		<span class="user"><xsl:value-of select="$userID"/><xsl:text> </xsl:text><xsl:value-of select="loginID"/></span>
	</xsl:template>

	<!-- short cuts of the context: each one a link that submits its parameters -->
	<xsl:template match="shortcutMenu">
		<div class="shortcutMenu">
			<xsl:for-each select="shortcutMenuItem">
				<form method="post" style="display:inline">
					<xsl:attribute name="action">
						<xsl:value-of select="@action"/>
					</xsl:attribute>
					<input type="hidden" name="UIContext" value="{$UIContext}"/>
					<input type="hidden" name="actionContext" value="Shortcut_Content"/>
					<xsl:for-each select="@*[not(name() = 'action' or name() = 'image' or name() = 'alt' or name() = 'selected' or name() = 'name')]">
						<input type="hidden" name="{name()}" value="{.}"/>
					</xsl:for-each>
					<a href="javascript:void(0)" onclick="this.parentNode.submit();return false;">
						<xsl:choose>
							<xsl:when test="@selected = 'true'"><b><xsl:value-of select="@alt"/></b></xsl:when>
							<xsl:otherwise><xsl:value-of select="@alt"/></xsl:otherwise>
						</xsl:choose>
					</a>
				</form>
				<xsl:text> | </xsl:text>
			</xsl:for-each>
		</div>
		<hr/>
	</xsl:template>

	<!-- the organization tree: each unit selects the unit for the current list, its twistie opens it -->
	<xsl:template match="toggleTree"/>
	<xsl:template match="*[@target_dn and @twistie]">
		<!-- the root, an organization or unit also names itself (encoded) and its kind, an organization or unit its organization too (MyOrgTreeServlet.setNavHelperParams) -->
		<xsl:variable name="nav"><xsl:if test="ancestor-or-self::ORGANIZATION or self::ENROLEHOME">&amp;name=<xsl:value-of select="url:encode(string(@name), 'UTF-8')"/><xsl:if test="ancestor-or-self::ORGANIZATION">&amp;org_dn=<xsl:value-of select="ancestor-or-self::ORGANIZATION/@target_dn"/></xsl:if>&amp;target_type=<xsl:choose>
			<xsl:when test="self::ORGANIZATION or self::ENROLEHOME">Organization</xsl:when>
			<xsl:when test="@type = 'location'">Location</xsl:when>
			<xsl:when test="@type = 'bpo'">BusinessPartnerOrganization</xsl:when>
			<xsl:when test="@type = 'sd'">SecurityDomain</xsl:when>
			<xsl:otherwise>OrganizationUnit</xsl:otherwise>
		</xsl:choose></xsl:if></xsl:variable>
		<ul class="tree">
			<li>
				<a href="my_orgtree?actionContext=Org_Tree&amp;target_dn={@target_dn}">[<xsl:choose><xsl:when test="@twistie = 'open' and *[@twistie]">-</xsl:when><xsl:otherwise>+</xsl:otherwise></xsl:choose>]</a>
				<xsl:text> </xsl:text>
				<a href="my_orgtree?actionContext=Data_Content&amp;target_dn={@target_dn}&amp;target={$treeContext}{$nav}">
					<xsl:choose>
						<xsl:when test="@selected = 'true'"><b><xsl:value-of select="@name"/></b></xsl:when>
						<xsl:otherwise><xsl:value-of select="@name"/></xsl:otherwise>
					</xsl:choose>
				</a>
				<xsl:apply-templates select="*[@twistie and ../@twistie != 'close']"/>
			</li>
		</ul>
	</xsl:template>

	<!-- the page: its path, then the form named "body" around its content -->
	<xsl:template match="page|submenu">
		<xsl:choose>
			<xsl:when test="body|self::submenu">
				<xsl:apply-templates/>
			</xsl:when>
			<xsl:otherwise>
				<xsl:call-template name="form"/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="head">
		<xsl:apply-templates select="pathInfo"/>
	</xsl:template>

	<xsl:template match="pathInfo">
		<p class="path"><xsl:value-of select="path"/><xsl:if test="string(finalPath)"> &gt; <b><xsl:value-of select="finalPath"/></b></xsl:if></p>
		<xsl:if test="$pageMessage != ''">
			<p id="message" class="message"><b><xsl:value-of select="$pageMessage"/></b></p>
		</xsl:if>
	</xsl:template>

	<!-- the whole body is the form (a list after the screen's form posts its fields too), with the action of the body or else of its form -->
	<xsl:template match="page/body">
		<xsl:call-template name="form">
			<xsl:with-param name="action" select="(@action | .//form/@action)[1]"/>
			<xsl:with-param name="enctype" select="(@enctype | .//form/@enctype)[1]"/>
		</xsl:call-template>
	</xsl:template>

	<!-- a screen's form inside the page's form: its content and its buttons -->
	<xsl:template match="page//form">
		<xsl:apply-templates/>
		<xsl:if test="not(@submitButton = 'false')">
			<p>
				<xsl:if test="$useBack = 'true'"><input type="button" value="{$backAlt}" onclick="goBack()"/><xsl:text> </xsl:text></xsl:if>
				<xsl:choose>
					<xsl:when test="$useContinue = 'true'"><input type="submit" value="{$continueAlt}"/></xsl:when>
					<xsl:otherwise><input type="submit" value="{$submitAlt}"/></xsl:otherwise>
				</xsl:choose>
				<xsl:if test="not(@no_reset = 'true')"><xsl:text> </xsl:text><input type="reset" value="{$resetAlt}"/></xsl:if>
				<xsl:if test="not(@noAbort = 'true')"><xsl:text> </xsl:text><input type="button" value="{$abortAlt}" onclick="abort(this.form,'{$quitURL}')"/></xsl:if>
			</p>
		</xsl:if>
	</xsl:template>

	<xsl:template name="form">
		<xsl:param name="action" select="@action"/>
		<xsl:param name="enctype" select="@enctype"/>
		<form name="body" method="post" action="{$action}">
			<xsl:if test="$enctype"><xsl:attribute name="enctype"><xsl:value-of select="$enctype"/></xsl:attribute></xsl:if>
			<xsl:variable name="page" select="."/>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'operation'"/><xsl:with-param name="value" select="$operation"/></xsl:call-template>
			<!-- the command the page's buttons and scripts set (the servlets read it on every post) -->
			<xsl:if test="not(.//input[@name = 'command'])"><input type="hidden" name="command" value="{$command}"/></xsl:if>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'destination'"/><xsl:with-param name="value" select="$destination"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'container_dn'"/><xsl:with-param name="value" select="$container_dn"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'container_type'"/><xsl:with-param name="value" select="$container_type"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'target_dn'"/><xsl:with-param name="value" select="$target_dn"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'target_type'"/><xsl:with-param name="value" select="$target_type"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'org_dn'"/><xsl:with-param name="value" select="$org_dn"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'object_profile'"/><xsl:with-param name="value" select="$object_profile"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'target'"/><xsl:with-param name="value" select="$target"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'path'"/><xsl:with-param name="value" select="$path"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'finalPath'"/><xsl:with-param name="value" select="$finalPath"/></xsl:call-template>
			<xsl:call-template name="hidden"><xsl:with-param name="name" select="'collectData'"/><xsl:with-param name="value" select="$collectData"/></xsl:call-template>
			<xsl:apply-templates/>
		</form>
	</xsl:template>

	<!-- a navigation parameter as a hidden field, unless the page has a field of that name -->
	<xsl:template name="hidden">
		<xsl:param name="name"/>
		<xsl:param name="value"/>
		<xsl:if test="string($value) != '' and not(.//input[@name = $name])">
			<input type="hidden" name="{$name}" value="{$value}"/>
		</xsl:if>
	</xsl:template>

	<xsl:template match="cue">
		<p class="cue"><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="cue/text">
		<xsl:value-of select="."/><xsl:text> </xsl:text>
	</xsl:template>

	<xsl:template match="helpIcon">
		<p><a href="javascript:submitHelp('{.}')"><xsl:value-of select="@alt"/></a></p>
	</xsl:template>

	<xsl:template match="message|validationSummary|incorrectLoginMessage">
		<p class="message"><b><xsl:apply-templates/></b></p>
	</xsl:template>

	<!-- a field with its label -->
	<xsl:template match="formElement|formElementFree">
		<div class="field">
			<label>
				<xsl:call-template name="label"><xsl:with-param name="text" select="@label"/></xsl:call-template>
				<xsl:if test="@required = 'true'">*</xsl:if>
			</label>
			<xsl:text> </xsl:text>
			<xsl:apply-templates/>
		</div>
	</xsl:template>

	<!-- a field the user may not see (FormElement labels it "$hidden"): only its hidden inputs -->
	<xsl:template match="formElement[@label = '$hidden']|formElementFree[@label = '$hidden']">
		<xsl:apply-templates/>
	</xsl:template>

	<!-- a label still naming its custom label key ("$name") shows the key -->
	<xsl:template name="label">
		<xsl:param name="text"/>
		<xsl:choose>
			<xsl:when test="starts-with($text, '$')"><xsl:value-of select="substring($text, 2)"/></xsl:when>
			<xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="constraint|constraints"/>

	<!-- a stored password (passwordPopup): the hidden field that posts the stored one back, and the button of the
	     widget's window (its anchor), whose password and confirmation rows and buttons are the window's own -->
	<xsl:template match="passwordPopup">
		<input type="button" value="{xslWrapper:getImageLabel(string($locale), 'buttonchangepassword')}" onclick="{substring-after(@anchor, ':')}"/>
		<xsl:copy-of select="input[@type = 'hidden']"/>
	</xsl:template>

	<xsl:template match="quote|subtitle|text">
		<xsl:text> </xsl:text><xsl:apply-templates/><xsl:text> </xsl:text>
	</xsl:template>

	<xsl:template match="subHeader|title">
		<h3><xsl:apply-templates/></h3>
	</xsl:template>

	<!-- buttons: a script call runs, a servlet address submits the form there with the button's command (the
	     operation stays the page's: the identity policy's servlet reads a number there, the search its operator) -->
	<xsl:template match="button|moverButton">
		<xsl:call-template name="button">
			<xsl:with-param name="url" select="url"/>
			<!-- the buttons of a list box (ComboButton) have no text of their own: their image's -->
			<xsl:with-param name="text"><xsl:call-template name="imageText"/></xsl:with-param>
			<xsl:with-param name="method" select="method"/>
			<xsl:with-param name="command" select="command"/>
		</xsl:call-template>
	</xsl:template>

	<!-- the text of an image: its alt, else the label of the image's name (Labels) -->
	<xsl:template name="imageText">
		<xsl:choose>
			<xsl:when test="string(alt) != ''"><xsl:value-of select="alt"/></xsl:when>
			<xsl:when test="string(image) != ''"><xsl:value-of select="xslWrapper:getImageLabel(string($locale), string(image))"/></xsl:when>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="linkText">
		<xsl:call-template name="button">
			<xsl:with-param name="url" select="@url"/>
			<xsl:with-param name="text" select="."/>
			<xsl:with-param name="method" select="@method"/>
		</xsl:call-template>
	</xsl:template>

	<xsl:template name="button">
		<xsl:param name="url"/>
		<xsl:param name="text"/>
		<xsl:param name="method"/>
		<xsl:param name="command"/>
		<xsl:choose>
			<xsl:when test="starts-with(translate($url, 'JAVSCRIPT', 'javscript'), 'javascript:')">
				<!-- the call as the page's scripts name it (with window: not a form field of the same name, e.g. modifyReport, cancel) -->
				<input type="button" value="{$text}" onclick="with (window) {{ {substring-after($url, ':')} }}"/>
			</xsl:when>
			<xsl:when test="string($command) != ''">
				<button type="submit" name="command" value="{$command}" formaction="{$url}" formmethod="post" onclick="setField(this.form,'command','{$command}')"><xsl:value-of select="$text"/></button>
			</xsl:when>
			<xsl:otherwise>
				<button type="submit" formaction="{$url}" formmethod="post"><xsl:value-of select="$text"/></button>
			</xsl:otherwise>
		</xsl:choose>
		<xsl:text> </xsl:text>
	</xsl:template>

	<!-- lists: the buttons above, then a table of the column headers and rows -->
	<xsl:template match="list">
		<xsl:apply-templates select="listHeader/subtitle|listHeader/footNote|listHeader/button|listHeader/linkText"/>
		<xsl:if test="listHeader and not(listHeader/@noAbort = 'true') and $quitURL != ''">
			<input type="button" value="{$abortAlt}" onclick="abort(this.form,'{$quitURL}')"/>
		</xsl:if>
		<xsl:apply-templates select="listBody/input"/>
		<table border="1" cellspacing="0" cellpadding="3">
			<xsl:if test="listHeader/colHeader">
				<tr><xsl:apply-templates select="listHeader/colHeader"/></tr>
			</xsl:if>
			<xsl:apply-templates select="listBody"/>
		</table>
		<xsl:apply-templates select="*[not(self::listHeader or self::listBody)]"/>
	</xsl:template>

	<xsl:template match="colHeader">
		<th>
			<xsl:choose>
				<xsl:when test="@input = 'checkbox'">
					<input type="checkbox" name="{@name}" onclick="checkAll(this.form,'{@checkbox}',this.checked)">
						<xsl:if test="@checked = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
					</input>
				</xsl:when>
				<xsl:otherwise><xsl:value-of select="."/><xsl:value-of select="@alt"/></xsl:otherwise>
			</xsl:choose>
		</th>
	</xsl:template>

	<xsl:template match="listBody">
		<xsl:apply-templates select="*[not(self::input)]"/>
	</xsl:template>

	<xsl:template match="row|innerRow">
		<tr><xsl:apply-templates/></tr>
	</xsl:template>

	<!-- a cell: its content, or the link its address and text make -->
	<xsl:template match="row/*|innerRow/*">
		<td>
			<xsl:choose>
				<xsl:when test="url"><a href="{url}"><xsl:call-template name="imageText"/></a></xsl:when>
				<xsl:when test="self::input"><xsl:copy-of select="."/></xsl:when>
				<xsl:when test="self::columnIcon"><xsl:call-template name="imageText"/></xsl:when>
				<xsl:otherwise><xsl:apply-templates/></xsl:otherwise>
			</xsl:choose>
		</td>
	</xsl:template>

	<!-- a hidden field of a row: kept in the form, no cell -->
	<xsl:template match="row/input[@type = 'hidden']|innerRow/input[@type = 'hidden']" priority="1">
		<xsl:copy-of select="."/>
	</xsl:template>

	<!-- a long list's page links (previous, the page numbers, next): each runs its script; the page shown has none -->
	<xsl:template match="pageLinks">
		<p><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="pageLink">
		<xsl:choose>
			<xsl:when test="@href"><a href="javascript:void(0)" onclick="with (window) {{ {substring-after(@href, ':')} }} return false;"><xsl:value-of select="."/></a></xsl:when>
			<xsl:otherwise><b><xsl:value-of select="."/></b></xsl:otherwise>
		</xsl:choose>
		<xsl:text> </xsl:text>
	</xsl:template>

	<xsl:template match="innerTable">
		<table border="1" cellspacing="0" cellpadding="3"><xsl:apply-templates/></table>
	</xsl:template>

	<!-- a list's note above it, and a grid in a cell (the provisioning policy preview's status and categories) -->
	<xsl:template match="listHeader/footNote">
		<p><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="grid">
		<table><xsl:apply-templates/></table>
	</xsl:template>

	<xsl:template match="grid/boxRow">
		<tr><xsl:apply-templates/></tr>
	</xsl:template>

	<xsl:template match="boxRow/gridCell">
		<td><xsl:apply-templates/></td>
	</xsl:template>

	<!-- the items of a menu of one object: each one submits its parameters (its target among them) to its servlet, the context -->
	<xsl:template match="submenu/menuItem|reportcategory/menuItem">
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
	</xsl:template>

	<xsl:template match="submenu/input"/>

	<!-- the report menu: each category's name and its reports; a designed report goes to its viewer with its id as the operation -->
	<xsl:template match="reportcategory">
		<h4><xsl:value-of select="name"/></h4>
		<xsl:apply-templates select="*[not(self::name)]"/>
	</xsl:template>

	<xsl:template match="adhocmenuItem">
		<form method="post" action="{target}">
			<input type="hidden" name="UIContext" value="{$UIContext}"/>
			<input type="hidden" name="operation" value="{operation}"/>
			<a href="javascript:void(0)" onclick="this.parentNode.submit();return false;"><xsl:value-of select="text"/></a>
		</form>
	</xsl:template>

	<xsl:template match="submenu_back">
		<p><a href="{@href}"><xsl:value-of select="."/></a></p>
	</xsl:template>

	<!-- tabs: a link for each tab above the selected tab's form -->
	<xsl:template match="tabSystem|tabbedForm">
		<div class="tabs"><xsl:apply-templates select="tab"/></div>
		<xsl:apply-templates select="*[not(self::tab)]"/>
	</xsl:template>

	<!-- the selected tab has no address (the screens leave it empty): its title only -->
	<xsl:template match="tab">
		<xsl:choose>
			<xsl:when test="string(url) = ''"><b><xsl:value-of select="title"/></b></xsl:when>
			<xsl:otherwise>
				<a href="{url}">
					<xsl:choose>
						<xsl:when test="@selected = 'true'"><b><xsl:value-of select="title"/></b></xsl:when>
						<xsl:otherwise><xsl:value-of select="title"/></xsl:otherwise>
					</xsl:choose>
				</a>
			</xsl:otherwise>
		</xsl:choose>
		<xsl:text> | </xsl:text>
	</xsl:template>

	<!-- the status of a running export or import (import_export_status_servlet, the frame of migrationStatus.jsp):
	     each status row's message; it reloads itself while the run goes on, and the page around it (as a GET of its
	     target and tab) when the run's state changed; a report being made asks its own address again -->
	<xsl:template match="iestatus">
		<xsl:for-each select="statusRow">
			<p><xsl:value-of select="@statusMessage"/></p>
		</xsl:for-each>
		<xsl:if test="@refreshParent = 'true'">
			<script type="text/javascript">var f = parent.document.forms['body']; parent.location.replace('main.jsp?target=' + f.elements['target'].value + '&amp;tab=' + f.elements['tab'].value);</script>
		</xsl:if>
		<xsl:if test="@refreshSelf = 'true' and not(@refreshParent = 'true') and not(@url)">
			<script type="text/javascript">setTimeout(function () { location.reload(); }, 3000);</script>
		</xsl:if>
		<!-- a report being made (AdhocReportUtility): its address to ask again, after the milliseconds given -->
		<xsl:if test="@refreshSelf = 'true' and @url">
			<script type="text/javascript">setTimeout(function () { location.replace('<xsl:value-of select="@url"/>'); }, <xsl:value-of select="@secs"/>);</script>
		</xsl:if>
	</xsl:template>

	<!-- the import card's upload: its heading, the file to upload and the link that sends it (uploadImportJar) -->
	<xsl:template match="uploadImportJar">
		<h3><xsl:value-of select="@importHeading"/></h3>
		<input type="file" name="jarFile"/>
		<xsl:text> </xsl:text>
		<xsl:apply-templates/>
	</xsl:template>

	<!-- a report template's upload (upload_crystal_template): the title, the template file and the category, each
	     with its label, then the page's hidden fields and buttons (uploadReport sends it as a file upload) -->
	<xsl:template match="uploadCrystalReport">
		<div class="field"><label><xsl:value-of select="@reportTitleVar"/></label><xsl:text> </xsl:text><xsl:apply-templates select="input[@name = 'title']"/></div>
		<div class="field"><label><xsl:value-of select="@reportTemplateVar"/></label><xsl:text> </xsl:text><input type="file" name="template"/></div>
		<div class="field"><label><xsl:value-of select="@reportCategVar"/></label><xsl:text> </xsl:text><xsl:apply-templates select="select"/></div>
		<xsl:apply-templates select="*[not(self::select or @name = 'title')]"/>
	</xsl:template>

	<!-- the report designer's report (AdhocReportDesignerServlet): its header with the title, the page header's
	     check boxes (time, author), the columns and their buttons, the added columns, the page footer's paging box -->
	<xsl:template match="tableStructure">
		<h4><xsl:value-of select="@reportHeaderVar"/></h4>
		<div class="field"><label><xsl:value-of select="@reportTitleVar"/></label><xsl:text> </xsl:text><xsl:apply-templates select="input"/></div>
		<h4><xsl:value-of select="@pageHeaderVar"/></h4>
		<div class="field"><label><xsl:apply-templates select="firstInput"/><xsl:text> </xsl:text><xsl:value-of select="@reportTimeVar"/></label></div>
		<div class="field"><label><xsl:apply-templates select="secondInput"/><xsl:text> </xsl:text><xsl:value-of select="@reportAuthorVar"/></label></div>
		<xsl:apply-templates select="thirdInput|listOne|button"/>
		<h4><xsl:value-of select="@addedColumnsVar"/></h4>
		<xsl:apply-templates select="listTwo"/>
		<h4><xsl:value-of select="@pageFooter"/></h4>
		<div class="field"><xsl:value-of select="@pageInfoVar"/><xsl:text>: </xsl:text><label><xsl:apply-templates select="fourthInput"/><xsl:text> </xsl:text><xsl:value-of select="@pagingVar"/></label></div>
	</xsl:template>

	<xsl:template match="link">
		<a href="{@href}"><xsl:value-of select="."/></a>
	</xsl:template>

	<xsl:template match="copyright">
		<hr/>
		<small><xsl:value-of select="."/></small>
	</xsl:template>
</xsl:stylesheet>
