/*
 * Builds and edits an organization tree held as a DOM Document in the HTTP session, for display as
 * HTML and JavaScript. The root is an ENROLEHOME element, its ORGANIZATION children hold nested BU
 * elements, and each node carries its DN in target_dn, a twistie state, an optional level with a
 * derived spacer, and a selected flag. getOrgTreeHomeCollection builds attribute maps,
 * getOrgTreeXML turns them into XML, and getDomFromXMLString parses that XML into a Document. The
 * session keeps the Document under DOM and its serialized form under DOM_STRING. Later calls find
 * nodes by DN with getNodeByDN and change the same shared Document in place.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.AdminDomain;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg;
import com.ibm.itim.dataservices.model.domain.Location;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalUnit;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.UnicodeUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.transformer.TransformerIdentityImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provide tree manipulation methods.
 */
public class OrgTreeUtils extends BaseServlet {
    /**
     * Property key for the tree size limit
     */
    public static final String LIST_LIMIT_KEY = "enrole.ui.treeSize";

    // Root orgnode tag atttibutes
    public static final String ENROLE_HOME_NAME = "orgTreeEnroleHome";

    /* orgnode tag atttibutes */
    public static final String ATTR_NAME = "name";

    /**
     * JavaScript-escaped copy of the name attribute, written by addNodeToDomByTag next to the
     * plain name.
     */
    public static final String ATTR_JS_NAME = "jsname";

    public static final String ATTR_DN = "target_dn";

    /**
     * Holds one of the TWISTIE_* values below; toggle and the refresh and add methods switch nodes
     * between them.
     */
    public static final String ATTR_TWISTIE = "twistie";

    public static final String ATTR_SPACER = "spacer";

    /**
     * Spacer step per tree level: a node at level n gets a spacer attribute of SPACER times n.
     */
    private static final int SPACER = 15;

    public static final String TWISTIE_OPEN = "open";

    public static final String TWISTIE_CLOSE = "close";

    public static final String TWISTIE_DEFAULT = "default";

    public static final String TWISTIE_NO = "no";

    public static final String ATTR_TYPE = "type";

    public static final String ATTR_LEVEL = "level";

    public static final String ATTR_SELECTED = "selected";

    public static final String ATTR_ALL_CHILDREN = "children";

    // for business unit type.
    public static final String BU_OU_TYPE = "ou";

    public static final String BU_SRTY_DOMAIN_TYPE = "sd";

    public static final String BU_LOCATION_TYPE = "location";

    public static final String BU_BPO_TYPE = "bpo";

    /**
     * Session attribute key under which the tree Document is stored and shared by the
     * session-based methods.
     */
    public static final String DOM = "doc";

    /**
     * Session attribute key for the serialized tree string that romoveTreeNodeByDN refreshes.
     */
    public static final String DOM_STRING = "domString";

    /* contains current selected tree node */
    static final String CURRENT_SELECTED = "current_selected";

    /* tag name of business unit */
    public static final String BU_TAG = "BU";

    /* tag name of enrole home */
    public static final String ENROLE_HOME_TAG = "ENROLEHOME";

    /* tag name of organization */
    public static final String ORGANIZATION_TAG = "ORGANIZATION";

    /**
     * Create a node with the given tag and attributes and append it to the parent node
     */
    public static Node addNodeToDomByTag(Document dom,
	    Node parentNode,
	    String tagName,
	    String name,
	    String target_dn,
	    String twistie,
	    String level,
	    String type,
	    String selected
    ) {
	// Each attribute is set only when its argument is non-null, so callers pass null to leave it
	// off; organization nodes, for example, get no level or spacer.
	Element element = dom.createElement(tagName);
	if (name != null) {
	    // name is for HTML.
	    element.setAttribute(ATTR_NAME, name);
	    // jsname is for JavaScript.
	    String escSingleQName = BaseServlet.escapeSingleQuote(name);
	    String unicodeName = UnicodeUtil.escapeUnicode(escSingleQName);
	    element.setAttribute(ATTR_JS_NAME, unicodeName);
	}
	if (target_dn != null) {
	    element.setAttribute(ATTR_DN, target_dn);
	}
	if (twistie != null) {
	    element.setAttribute(ATTR_TWISTIE, twistie);
	}
	// deal with the spacer base on tag level
	if (level != null) {
	    // level must be a decimal integer string or this throws NumberFormatException; spacer is
	    // SPACER times level, so level "2" gives spacer "30" and level "1" gives "15".
	    int levelNum = new Integer(level).intValue();
	    int thisSpacer = SPACER * levelNum;
	    String spacer = (new Integer(thisSpacer)).toString();
	    element.setAttribute(ATTR_LEVEL, level);
	    element.setAttribute(ATTR_SPACER, spacer);
	}
	if (type != null) {
	    element.setAttribute(ATTR_TYPE, type);
	}
	if (selected != null) {
	    element.setAttribute(ATTR_SELECTED, selected);
	}
	Node addNode = element;
	// appendChild adds the node as the last child, so new nodes always follow their existing
	// siblings.
	Node addedNode = parentNode.appendChild(addNode);
	return addedNode;
    }

    /**
     * Depth-first, pre-order search starting at node itself; returns the first node whose
     * target_dn equals dn under DistinguishedName comparison rather than raw string comparison, or
     * null if none matches.
     */
    public static Node getNodeByDN(Node node, String dn) {
	// To check current node have attribute target_dn or not
	if ((node.getAttributes() != null) && (node.getAttributes().getNamedItem(ATTR_DN) != null)) {
	    String nodeDN = node.getAttributes().getNamedItem(ATTR_DN).getNodeValue();
	    if ((new DistinguishedName(nodeDN)).equals(new DistinguishedName(dn))) {
		return node;
	    }
	}
	// has child and no found until now
	if (node.hasChildNodes()) {
	    NodeList list = node.getChildNodes();
	    int numNode = list.getLength();
	    for (int i = 0; i < numNode; i++) {
		// Only children with an attribute map, that is elements, are descended into; text and
		// other nodes are passed over.
		NamedNodeMap nm = list.item(i).getAttributes();
		if (nm != null) {
		    Node selectNode = getNodeByDN(list.item(i), dn);
		    if (selectNode != null) {
			return selectNode;
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Retrieve attribute from node by name
     */
    public static String getNodeAttributeValue(Node node, String attrName) {
	// Returns null for a null node, a node without attributes, or a missing attribute, so callers
	// must null-check the result.
	if (node == null) {
	    return null;
	}
	String attrValue = null;
	NamedNodeMap nm = node.getAttributes();
	if (nm != null) {
	    Node attrNode = nm.getNamedItem(attrName);
	    if (attrNode != null) {
		attrValue = attrNode.getNodeValue();
	    }
	}
	return attrValue;
    }

    /**
     * Walks upward from the node holding userContainerDN, switching each parent's twistie from
     * close to open and recursing with that parent's DN. It stops at the first ancestor whose
     * twistie is missing or not close, or at the top where getParentNode returns null. The
     * Document is changed in place and returned.
     */
    public static Document openTreeToUserContainer(Document dom, String userContainerDN) {
	Node rootNode = (Node) dom;
	Node userContainerNode = getNodeByDN(rootNode, userContainerDN);
	Node parentNode = userContainerNode.getParentNode();
	if (parentNode != null) {
	    String twistie = getNodeAttributeValue(parentNode, ATTR_TWISTIE);
	    String parentDN = getNodeAttributeValue(parentNode, ATTR_DN);
	    if (twistie != null && twistie.equals(TWISTIE_CLOSE)) {
		setNodeAttributeValue(parentNode, ATTR_TWISTIE, TWISTIE_OPEN);
		return openTreeToUserContainer(dom, parentDN);
	    }
	} else {
	    return dom;
	}
	return dom;
    }

    /**
     * Moves the selected flag: the node for the DN stored under CURRENT_SELECTED is set to
     * "false", then the node for selectedDN is set to "true" and its DN is stored in the session.
     * Nothing happens without a DOM in the session.
     */
    public static Document setSelectedTreeItem(
	    HttpSession session,
	    String selectedDN
    ) {
	Document dom = (Document) session.getAttribute(DOM);
	if (dom != null) {
	    Node rootNode = (Node) dom;
	    String currentSelectedDN = (String) session.getAttribute(CURRENT_SELECTED);
	    Node currentSelectedNode = null;
	    if (currentSelectedDN != null && !currentSelectedDN.equals("")) {
		currentSelectedNode = getNodeByDN(rootNode, currentSelectedDN);
	    }
	    if (currentSelectedNode != null) {
		setNodeAttributeValue(currentSelectedNode, ATTR_SELECTED, "false");
	    }
	    Node newSelectedNode = getNodeByDN(rootNode, selectedDN);
	    // If selectedDN isn't in the tree, the old node has already been cleared but
	    // CURRENT_SELECTED still holds its DN, so no node is marked selected.
	    if (newSelectedNode == null) {
		return dom;
	    }
	    // setNodeAttributeValue only changes attributes that already exist, so this depends on
	    // nodes having been created with a selected attribute.
	    setNodeAttributeValue(newSelectedNode, ATTR_SELECTED, "true");
	    session.setAttribute(CURRENT_SELECTED, selectedDN);
	}
	return dom;
    }

    /**
     * Returns null when the session has no DOM or when no node matches the stored DN.
     */
    public static Node getCurrentSelectedNode(HttpSession session) {
	Node currentSelectedNode = null;
	String currentSelectedDN = (String) session.getAttribute(CURRENT_SELECTED);
	Document dom = (Document) session.getAttribute(DOM);
	if (dom != null) {
	    Node rootNode = (Node) dom;
	    currentSelectedNode = OrgTreeUtils.getNodeByDN(rootNode, currentSelectedDN);
	}
	return currentSelectedNode;
    }

    /**
     * Removes each node whose DN is in DNs from the session DOM; DNs that are not found are
     * skipped.
     */
    public static Document removeNodesByDN(HttpSession session, Collection DNs) throws SAXException, ServletException {
	Document dom = (Document) session.getAttribute(DOM);
	if (dom != null) {
	    Node rootNode = dom.getDocumentElement();

	    // Removes from DOM.
	    Iterator it = DNs.iterator();
	    Node parentNode = null;
	    while (it.hasNext()) {
		Node selectNode = getNodeByDN(rootNode, (String) it.next());
		if (selectNode != null) {
		    // Only the first removed node's parent is remembered, so only that parent gets the
		    // twistie update below; parents of later nodes keep theirs even if they become empty.
		    if (parentNode == null) {
			parentNode = selectNode.getParentNode();
		    }
		    removeNode(selectNode);
		}
	    }
	    // update the twistie
	    if (parentNode != null && !parentNode.hasChildNodes()) {
		// The emptied parent is marked as having nothing to expand; a parent without a twistie
		// attribute is left unchanged by setNodeAttributeValue.
		setNodeAttributeValue(parentNode, ATTR_TWISTIE, TWISTIE_NO);
	    }
	}
	return dom;
    }

    public static Document addNewOrgNodeToTree(HttpSession session, Organization org) throws SAXException, ServletException {
	Document dom = (Document) session.getAttribute(DOM);
	// The new organization is appended directly under the document element, closed to expansion
	// with twistie "no", with no level and selected "false".
	Node rootNode = dom.getDocumentElement();

	String orgName = org.getName();
	String orgDN = org.getDistinguishedName().getAsString();
	String twistie = TWISTIE_NO;
	addNodeToDomByTag(
		dom,
		rootNode,
		ORGANIZATION_TAG,
		orgName,
		orgDN,
		twistie,
		null,
		null,
		"false");
	return dom;
    }

    /**
     * Adds one business-unit node under parentNode, one level deeper than it; a null parentNode
     * makes this a no-op. type arrives as an entity type name and is mapped to the short tree
     * code; names not listed pass through unchanged.
     */
    public static void addNewBUNodeToTree(
	    HttpServletRequest req,
	    HttpSession session,
	    Document dom,
	    Node parentNode,
	    String parentDN,
	    DirectoryObject bu,
	    String type
    ) throws SAXException, ServletException {

	if (parentNode != null) {
	    String buName = bu.getName();
	    String buDN = bu.getDistinguishedName().getAsString();
	    // getNodeLevel returns the parent's level plus one, or "1" when the parent has no level
	    // attribute, as with an ORGANIZATION node.
	    String level = OrgTreeUtils.getNodeLevel(parentNode);

	    // map the entity type to the tree node type
	    if (type.equals("BusinessPartnerOrganization")) {
		type = BU_BPO_TYPE;
	    }
	    if (type.equals("Location")) {
		type = BU_LOCATION_TYPE;
	    }
	    if (type.equals("OrganizationUnit")) {
		type = BU_OU_TYPE;
	    }
	    if (type.equals("SecurityDomain")) {
		type = BU_SRTY_DOMAIN_TYPE;
	    }

	    addNodeToDomByTag(
		    dom,
		    parentNode,
		    BU_TAG,
		    buName,
		    buDN,
		    TWISTIE_NO,
		    level,
		    type,
		    "false");
	}
    }

    /**
     * Adds the units in bizUnits that are not already under parentNode, then marks parentNode
     * open.
     */
    public static void addAllBUNodeToTree(HttpServletRequest req,
	    HttpSession session,
	    UserAuthInfo userAuthInfo,
	    Collection bizUnits,
	    Document dom,
	    Node parentNode,
	    String orgDN,
	    String parentDN,
	    DirectoryObject newBU
    ) throws SAXException, ServletException {

	// add children of node.
	addBUToDom(
		bizUnits,
		userAuthInfo,
		dom,
		parentNode,
		orgDN,
		parentDN,
		newBU);
	// This runs after addBUToDom, so it replaces any "no" that addBUToDom set for an empty
	// collection, provided the twistie attribute exists.
	setNodeAttributeValue(parentNode, ATTR_TWISTIE, TWISTIE_OPEN);
    }

    /**
     *    Refresh the specified organization nodes in the tree according to the
     * collection of the all organization nodes under a specified root node.
     *
     */
    public static Document refreshOrgNodes(String tenantDN, Document dom, Collection orgs) {

	// orgs is the full current list and is consumed: matched entries are removed from it, so the
	// caller's collection is changed.
	Node homeNode = getNodeByDN(dom.getDocumentElement(), tenantDN);
	NodeList nodeList = homeNode.getChildNodes();

	if ((orgs != null) && !orgs.isEmpty()) {
	    // 1. Remove children that are not in the collection.
	    if (nodeList != null) {
		// A node is kept only if both its DN and its name match an organization; a renamed
		// organization loses its old node here and gets a new one appended at the end in step 2.
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
		    Node node = nodeList.item(i);

		    // the tree node info.
		    String dn = getNodeAttributeValue(node, ATTR_DN);
		    DistinguishedName dName = new DistinguishedName(dn);
		    String strNodeVal = OrgTreeUtils.getNodeAttributeValue(node, OrgTreeUtils.ATTR_NAME);

		    // If the curNode is in the orgCollection then remove it from the collection.
		    boolean existed = false;
		    Iterator it = orgs.iterator();
		    while (it.hasNext()) {
			Organization org = (Organization) it.next();

			// the organization info.
			DistinguishedName orgDName = org.getDistinguishedName();
			String strOrgName = org.getName();
			if (dName.equals(orgDName) &&
				((strNodeVal != null) && (strOrgName != null)) &&
				strNodeVal.equals(strOrgName)) {

			    existed = true;
			    // Removing the match leaves only organizations that have no node yet, and step 2
			    // adds exactly those.
			    it.remove();
			    break;
			}
		    }
		    if (!existed) {
			removeNode(node);
			// update the length and index because the node is removed.
			--length;
			// getChildNodes is live, so a removal shifts later siblings down one index;
			// decrementing i and length makes the loop read the same index again. For children A,
			// B, C with B removed at i=1, i goes back to 0 and then to 1, which now holds C.
			--i;
		    }
		}
	    }

	    // 2. Add new children* to homeNode.
	    if (!(orgs.isEmpty())) {
		Iterator it = orgs.iterator();
		while (it.hasNext()) {
		    Organization org = (Organization) it.next();
		    String orgName = org.getName();
		    String orgDN = org.getDistinguishedName().getAsString();
		    // New organization nodes start closed and unselected, with no level or type.
		    addNodeToDomByTag(dom,
			    homeNode,
			    OrgTreeUtils.ORGANIZATION_TAG,
			    orgName, orgDN,
			    OrgTreeUtils.TWISTIE_CLOSE,
			    null, null,
			    "false");
		}
	    }

	} else {
	    // All orgs are removed from Home.
	    if (nodeList != null) {
		// With a null or empty orgs collection every child of the home node is removed, using the
		// same live-list index adjustment.
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
		    Node node = nodeList.item(i);
		    homeNode.removeChild(node);
		    // update the length and index because the node is removed.
		    --length;
		    --i;
		}
	    }
	}
	return dom;
    }

    /**
     * Refresh the business unit nodes on the tree.
     */
    public static Document refreshBUNodes(String parentDN, Document dom, Collection bizUnits) {

	// The Document is returned unchanged when parentDN is not in the tree.
	Node parentNode = getNodeByDN(dom.getDocumentElement(), parentDN);
	if (parentNode == null) {
	    return dom;
	}
	NodeList nodeList = parentNode.getChildNodes();

	// Same two-step merge as refreshOrgNodes: children whose DN and name match are kept and their
	// entries are removed from bizUnits, which the caller sees; other children are removed, and
	// the remaining units are appended.
	if ((bizUnits != null) && !bizUnits.isEmpty()) {
	    // 1. Remove children that are not in the collection.
	    if (nodeList != null) {
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
		    Node node = nodeList.item(i);
		    String dn = getNodeAttributeValue(node, ATTR_DN);
		    DistinguishedName dName = new DistinguishedName(dn);
		    String strNodeVal = OrgTreeUtils.getNodeAttributeValue(node, OrgTreeUtils.ATTR_NAME);

		    boolean existed = false;
		    Iterator it = bizUnits.iterator();
		    while (it.hasNext()) {
			OrganizationalContainer bizUnit = (OrganizationalContainer) it.next();
			DistinguishedName bizDName = bizUnit.getDistinguishedName();
			String strName = bizUnit.getName();
			if (dName.equals(bizDName) &&
				((strNodeVal != null) && (strName != null)) &&
				strNodeVal.equals(strName)) {
			    existed = true;
			    it.remove();
			    break;
			}
		    }
		    if (!existed) {
			removeNode(node);
			// update the length and index because the node is removed.
			--length;
			--i;
		    }
		}
	    }

	    // 2. Add new children* to parentNode.
	    if (!(bizUnits.isEmpty())) {
		Iterator it = bizUnits.iterator();
		while (it.hasNext()) {
		    OrganizationalContainer bizUnit = (OrganizationalContainer) it.next();
		    String buName = bizUnit.getName();
		    String buDN = bizUnit.getDistinguishedName().getAsString();
		    // Each new unit gets the parent's level plus one, so its spacer grows by SPACER per
		    // depth.
		    String level = OrgTreeUtils.getNodeLevel(parentNode);
		    // mark the business unit type
		    String type = "";
		    // The checks run in order with no else, so an object matching several types ends with
		    // the last match, and one matching none keeps the empty type.
		    if (bizUnit instanceof BusinessPartnerOrg) {
			type = BU_BPO_TYPE;
		    }
		    if (bizUnit instanceof Location) {
			type = BU_LOCATION_TYPE;
		    }
		    if (bizUnit instanceof OrganizationalUnit) {
			type = BU_OU_TYPE;
		    }
		    if (bizUnit instanceof AdminDomain) {
			type = BU_SRTY_DOMAIN_TYPE;
		    }

		    String twistie = TWISTIE_CLOSE;

		    addNodeToDomByTag(dom, parentNode,
			    OrgTreeUtils.BU_TAG,
			    buName, buDN,
			    twistie,
			    level, type, "false");
		}
		// update parent node attribute twistie.
		String parentTwistie = getNodeAttributeValue(parentNode, OrgTreeUtils.ATTR_TWISTIE);
		// A parent that had twistie "no" becomes closed once it has children; an open or closed
		// parent keeps its state.
		if ((parentTwistie != null) && (parentTwistie.equals(OrgTreeUtils.TWISTIE_NO))) {
		    setNodeAttributeValue(parentNode, OrgTreeUtils.ATTR_TWISTIE, OrgTreeUtils.TWISTIE_CLOSE);
		}
	    }
	} else {
	    // All BUs are removed from its parent
	    if (nodeList != null) {
		// A null or empty bizUnits collection clears every child of the parent, and the parent's
		// twistie is left as it is.
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
		    Node node = nodeList.item(i);
		    parentNode.removeChild(node);
		    // update the length and index because the node is removed.
		    --length;
		    --i;
		}
	    }
	}
	return dom;
    }


    /**
     * get the selectedNode's organization's DN
     */
    public static String getSelectedNodeOrgDN(Node node) {
	// Climbs ancestors until an ORGANIZATION element and returns its target_dn; returns null after
	// passing the Document, whose parent is null.
	String nodeName = node.getNodeName();
	Node parentNode = node.getParentNode();
	if (nodeName.equals(ORGANIZATION_TAG)) {
	    String orgDN = node.getAttributes().getNamedItem(ATTR_DN).getNodeValue();
	    return orgDN;
	} else if (parentNode == null) {
	    return null;
	} else {
	    String orgDN = getSelectedNodeOrgDN(parentNode);
	    return orgDN;
	}
    }

    /**
     * calculate node's level
     */
    public static String getNodeLevel(Node node) {
	// Level defaults to 1; a node with level "3" gives "4". An existing level value must parse as
	// an integer.
	int level = 1;
	NamedNodeMap namedNodeMap = node.getAttributes();
	if ((namedNodeMap != null) && (namedNodeMap.getNamedItem(ATTR_LEVEL) != null)) {
	    String theLevel = namedNodeMap.getNamedItem(ATTR_LEVEL).getNodeValue();
	    level = (new Integer(theLevel)).intValue() + 1;
	}
	return String.valueOf(level);
    }


    /**
     * Cycles the twistie: close and default, in any letter case, become open; any other value,
     * including open and no, becomes close.
     */
    public static void toggle(Node selectNode) {
	if (selectNode != null) {
	    String twistie = getNodeAttributeValue(selectNode, ATTR_TWISTIE);
	    if (twistie.equalsIgnoreCase(TWISTIE_CLOSE)) {
		setNodeAttributeValue(selectNode, ATTR_TWISTIE, TWISTIE_OPEN);
	    } else if (twistie.equalsIgnoreCase(TWISTIE_DEFAULT)) {
		setNodeAttributeValue(selectNode, ATTR_TWISTIE, TWISTIE_OPEN);
	    } else {
		setNodeAttributeValue(selectNode, ATTR_TWISTIE, TWISTIE_CLOSE);
	    }
	}
    }

    /**
     * Only replaces an existing attribute's value; a missing attribute is not created, so a node
     * built without that attribute keeps none.
     */
    public static void setNodeAttributeValue(Node selectNode, String attrName, String attrValue) {
	NamedNodeMap namedNodeMap = selectNode.getAttributes();
	if (namedNodeMap != null && namedNodeMap.getNamedItem(attrName) != null) {
	    namedNodeMap.getNamedItem(attrName).setNodeValue(attrValue);
	}
    }

    /**
     *    Method domToString
     *
     *    This method will transform a dom object to string.
     *
     *    @param dom
     *    @return String
     *
     */
    public static String domToString(Document dom) {
	// Serializes the whole Document with an identity transform; transform errors are logged and
	// the text written so far is used.
	Node domNode = dom;
	StringWriter writer = new StringWriter();
	TransformerIdentityImpl identityTrans = new TransformerIdentityImpl();
	try {
	    Source xmlSource = new DOMSource(domNode);
	    identityTrans.transform(xmlSource, new StreamResult(writer));
	} catch (Exception e) {
	    SystemLog log = SystemLog.getInstance();
	    log.logError(OrgTreeUtils.class,
		    "[OrgTreeUtils]-domToString()-- Error Msg: " + e.getMessage(),
		    e);
	}

	String orgTreeXmlFat = writer.toString();

	// Drops everything before the first ENROLEHOME start tag, such as the XML declaration the
	// transformer writes, so the result begins with the tree root.
	int n = orgTreeXmlFat.indexOf("<" + ENROLE_HOME_TAG);
	String orgTreeXml = orgTreeXmlFat.substring(n);

	return orgTreeXml;
    }

    /**
     *    Method getDomFromXMLString
     *
     *    This method will transform xml string input to dom and return it.
     *
     *    @param XMLString
     *    @return Document
     *
     *
     */
    public static Document getDomFromXMLString(String XMLString) {

	// 1. translate a XML String into Dom.

	Document theDom = null;
	try {
	    // Any parse error is logged and null is returned, so callers must handle a null Document.
	    Reader stringReader = new StringReader(XMLString);
	    InputSource XMLSource = new InputSource(stringReader);
	    DOMParser parser = new DOMParser();
	    // the tree XML has no DOCTYPE; refuse one to keep external entities out
	    parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    parser.parse(XMLSource);
	    theDom = parser.getDocument();
	} catch (Exception e) {
	    SystemLog log = SystemLog.getInstance();
	    log.logError(OrgTreeUtils.class,
		    "[OrgTreeUtils]-getDomFromXMLString()-- Error Msg: " + e.getMessage(),
		    e);
	}
	return theDom;
    }

    /**
     * Reads with the platform default charset; readLine drops line terminators and the lines are
     * joined with nothing between them, so the lines "a" and "b" give "ab". On error the text read
     * so far, possibly empty, is returned.
     */
    public static String fileToString(String file) {
	String tempStr = "";
	StringBuffer strBuf = new StringBuffer();
	try {
	    BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	    while ((tempStr = bufReader.readLine()) != null) {
		strBuf.append(tempStr);
	    }
	    bufReader.close();
	} catch (Exception e) {
	    SystemLog log = SystemLog.getInstance();
	    log.logError(OrgTreeUtils.class,
		    "[OrgTreeUtils]-fileToString()-- Error Msg: " + e.getMessage(),
		    e);
	}
	return strBuf.toString();
    }

    /**
     * Writes with the platform default charset, replacing any existing file; an IOException is
     * logged and not rethrown.
     */
    public static void stringToFile(String fileName, String writeString) {
	File f = new File(fileName);

	try {
	    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
	    bw.write(writeString);
	    bw.flush();
	    bw.close();
	} catch (IOException e) {
	    SystemLog log = SystemLog.getInstance();
	    log.logError(OrgTreeUtils.class,
		    "[OrgTreeUtils]-stringToFile()-- Error Msg: " + e.getMessage(),
		    e);
	}
    }


    /**
     *    Removes the given node from its parent.
     *
     *    @param  removeNode
     *
     */
    static void removeNode(Node removeNode) {
	// The node must have a parent; otherwise getParentNode returns null and this throws
	// NullPointerException.
	removeNode.getParentNode().removeChild(removeNode);
    }


    /**
     * Removes the node for dn from the session Document in place and stores a fresh serialized
     * copy under DOM_STRING; an unknown dn changes nothing.
     */
    public static void romoveTreeNodeByDN(HttpServletRequest req, HttpSession session, String dn) {
	Document dom = (Document) session.getAttribute(DOM);
	Node rootNode = (Node) dom;
	Node selectNode = getNodeByDN(rootNode, dn);
	if (selectNode != null) {
	    removeNode(selectNode);
	    String treeXML = domToString(dom);
	    // new string
	    session.setAttribute(OrgTreeUtils.DOM_STRING, treeXML);
	}
    }


    /**
     *
     * This method will return a collection whose object are hashmap.
     *
     */
    static Collection getOrgTreeHomeCollection(Collection collection,
	    UserAuthInfo userAuthInfo,
	    String enroleRootDN,
	    int userCategory,
	    String userOrgDN,
	    String enroleHome) {
	// The first map is the home node, open and unselected; getOrgTreeXML reads the first entry as
	// the home and every later entry as an organization, so this order must hold.
	Collection orgHomeCollection = new Vector();
	// E-Role root info
	HashMap enHomeMap = new HashMap();
	enHomeMap.put(ATTR_NAME, enroleHome);
	enHomeMap.put(ATTR_DN, enroleRootDN);
	enHomeMap.put(ATTR_TWISTIE, OrgTreeUtils.TWISTIE_OPEN);
	enHomeMap.put(ATTR_SELECTED, "false");
	orgHomeCollection.add(enHomeMap);

	// collection loop
	Iterator it = collection.iterator();
	// Category 2 gets only the user's own organization, marked selected; category 3 gets every
	// organization with only the user's marked selected; any other category gets just the home
	// map.
	if (userCategory == 2) {
	    while (it.hasNext()) {
		HashMap orgMap = new HashMap();
		Organization org = (Organization) it.next();
		DistinguishedName orgDName = org.getDistinguishedName();
		String orgDN = orgDName.getAsString();
		if ((new DistinguishedName(userOrgDN)).equals(orgDName)) {
		    String orgName = org.getName();
		    // Special characters are escaped before the name is stored, and the JavaScript name is
		    // derived from the escaped text.
		    orgName = TextUtility.escapeSpecialCharacters(orgName);
		    // add the user's organization node
		    String twistie = TWISTIE_CLOSE;
		    orgMap.put(ATTR_NAME, orgName);
		    orgMap.put(ATTR_JS_NAME, escapeUnicodeInJS(orgName));
		    orgMap.put(ATTR_DN, orgDN);
		    orgMap.put(ATTR_TWISTIE, twistie);
		    orgMap.put(ATTR_SELECTED, "true");
		    orgHomeCollection.add(orgMap);
		    // Stops at the first organization whose DN equals userOrgDN; if none matches, only the
		    // home map is returned.
		    break;
		}
	    }
	} else if (userCategory == 3) {
	    while (it.hasNext()) {
		HashMap orgMap = new HashMap();
		Organization org = (Organization) it.next();
		DistinguishedName orgDName = org.getDistinguishedName();
		String orgDN = orgDName.getAsString();
		String orgName = org.getName();
		orgName = TextUtility.escapeSpecialCharacters(orgName);
		String twistie = TWISTIE_CLOSE;
		orgMap.put(ATTR_NAME, orgName);
		orgMap.put(ATTR_JS_NAME, escapeUnicodeInJS(orgName));
		orgMap.put(ATTR_DN, orgDN);
		orgMap.put(ATTR_TWISTIE, twistie);
		if (new DistinguishedName(userOrgDN).equals((new DistinguishedName(orgDN)))) {
		    orgMap.put(ATTR_SELECTED, "true");
		} else {
		    orgMap.put(ATTR_SELECTED, "false");
		}
		orgHomeCollection.add(orgMap);
	    }
	}
	return orgHomeCollection;
    }

    /**
     *    This method will add the organization nodes which are not existing to the Dom.
     *
     */
    static void addOrgToDom(Collection collection,
	    UserAuthInfo userAuthInfo,
	    Document dom,
	    Node selectNode
    ) {
	// Appends an ORGANIZATION node, closed, for each organization whose DN is not already on a
	// child of selectNode, compared with DistinguishedName.
	if ((collection != null) && !(collection.isEmpty())) {

	    // 1 Put other nodes than the existing into dom.
	    NodeList childNodeList = selectNode.getChildNodes();
	    // childLength is read once, so nodes added in this loop are not compared; two entries with
	    // the same DN in the collection are both added.
	    int childLength = childNodeList.getLength();
	    Iterator it = collection.iterator();
	    while (it.hasNext()) {
		HashMap orgMap = new HashMap();
		Organization org = (Organization) it.next();
		String orgDN = org.getDistinguishedName().getAsString();

		boolean toAdd = true;
		for (int i = 0; i < childLength; i++) {
		    Node childNode = childNodeList.item(i);
		    String childDN = getNodeAttributeValue(childNode, ATTR_DN);
		    if ((childDN != null) && !(childDN.equals(""))) {
			if ((new DistinguishedName(childDN)).equals(new DistinguishedName(orgDN))) {
			    toAdd = false;
			}
		    }
		}
		if (toAdd) {
		    addNodeToDomByTag(
			    dom,
			    selectNode,
			    ORGANIZATION_TAG,
			    org.getName(),
			    orgDN,
			    TWISTIE_CLOSE,
			    null,
			    null,
			    "false");
		}
	    }

	} else {
	    // 2 update twistie value
	    String twistie = getNodeAttributeValue(selectNode, ATTR_TWISTIE);
	    // With nothing to add, the twistie becomes "no" unless it was "default"; a node without a
	    // twistie attribute is left alone.
	    if ((twistie != null) && !(twistie.equals(TWISTIE_DEFAULT))) {
		setNodeAttributeValue(selectNode, ATTR_TWISTIE, TWISTIE_NO);
	    }
	}
    }


    /**
     *    This method will add the organization unit nodes which are not existing to the Dom.
     *
     */
    static void addBUToDom(Collection collection,
	    UserAuthInfo userAuthInfo,
	    Document dom,
	    Node selectNode,
	    String orgDN,
	    String containerBUDN,
	    DirectoryObject newBU
    ) {
	// Same merge as addOrgToDom, but for business units placed one level below selectNode, each
	// tagged with its unit type.
	if ((collection != null) && !(collection.isEmpty())) {
	    // 1.Put other nodes than the existing into dom.
	    NodeList childNodeList = selectNode.getChildNodes();
	    int childLength = childNodeList.getLength();
	    Iterator it = collection.iterator();

	    while (it.hasNext()) {
		HashMap orgMap = new HashMap();
		OrganizationalContainer bizUnit = (OrganizationalContainer) it.next();
		String buDN = bizUnit.getDistinguishedName().getAsString();
		boolean toAdd = true;
		for (int i = 0; i < childLength; i++) {
		    Node childNode = childNodeList.item(i);
		    String childDN = getNodeAttributeValue(childNode, ATTR_DN);
		    if ((childDN != null) && (!childDN.equals(""))) {
			if (new DistinguishedName(childDN).equals(new DistinguishedName(buDN))) {
			    toAdd = false;
			}
		    }
		}
		if (toAdd) {
		    String twistie = TWISTIE_CLOSE;
		    String buName = bizUnit.getName();
		    String level = OrgTreeUtils.getNodeLevel(selectNode);
		    String type = "";

		    // mark the business unit type
		    if (bizUnit instanceof BusinessPartnerOrg) {
			type = BU_BPO_TYPE;
		    }
		    if (bizUnit instanceof Location) {
			type = BU_LOCATION_TYPE;
		    }
		    if (bizUnit instanceof OrganizationalUnit) {
			type = BU_OU_TYPE;
		    }
		    if (bizUnit instanceof AdminDomain) {
			type = BU_SRTY_DOMAIN_TYPE;
		    }
		    // The unit whose name equals newBU's name gets twistie "no" instead of close; the
		    // match is by name, not by DN.
		    if ((newBU != null) && newBU.getName().equals(buName)) {
			twistie = TWISTIE_NO;
		    }
		    addNodeToDomByTag(dom,
			    selectNode,
			    BU_TAG,
			    buName,
			    buDN, twistie, level, type,
			    "false");
		}
	    }
	} else {
	    //update twistie
	    String twistie = getNodeAttributeValue(selectNode, ATTR_TWISTIE);
	    if ((twistie != null) && !(twistie.equals(TWISTIE_DEFAULT))) {
		setNodeAttributeValue(selectNode, ATTR_TWISTIE, TWISTIE_NO);
	    }
	}
    }

    /**
     * This method will get the organization model XML String.
     *
     */
    public static String getOrgTreeXML(Collection enroleHomeColection) {
	// The first map becomes the ENROLEHOME start tag and each later map an empty ORGANIZATION
	// element inside it. The collection must hold at least one map, or next() throws
	// NoSuchElementException.
	StringBuffer sb = new StringBuffer("");
	Iterator itHome = enroleHomeColection.iterator();

	// enrole home
	Tag enHomeTag = new Tag(ENROLE_HOME_TAG);
	HashMap enAttr = (HashMap) itHome.next();
	if (!enAttr.isEmpty()) {
	    Set keySet = enAttr.keySet();
	    // HashMap iteration order is unspecified, so the attribute order in the output can vary
	    // between runs.
	    for (Iterator it = keySet.iterator(); it.hasNext(); ) {
		String attrName = (String) it.next();
		String attrValue = (String) enAttr.get(attrName);
		enHomeTag.addAttribute(attrName, attrValue);
	    }
	}
	sb.append(enHomeTag.open());

	// organization
	while (itHome.hasNext()) {
	    HashMap orgMapAttri = (HashMap) itHome.next();
	    Tag orgTag = new Tag(ORGANIZATION_TAG);
	    if (!orgMapAttri.isEmpty()) {
		Set keySet = orgMapAttri.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext(); ) {
		    String attrName = (String) it.next();
		    String attrValue = (String) orgMapAttri.get(attrName);
		    orgTag.addAttribute(attrName, attrValue);
		}
		sb.append(orgTag.open());
		sb.append(orgTag.close());
	    } else {
		// Maps with no entries are skipped and reported on standard error rather than through
		// SystemLog.
		System.err.println("Organization has no attribute");
	    }
	}
	sb.append(enHomeTag.close());
	return sb.toString();
    }

}
