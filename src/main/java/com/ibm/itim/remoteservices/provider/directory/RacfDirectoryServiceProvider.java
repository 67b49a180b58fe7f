package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.daml.model.Modification;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RacfDirectoryServiceProvider extends DirectoryServiceProvider {

	public static final String RACF_CONNECT_GROUP_ATTR_NAME = "erracfconnectentry";

	public static final String RACF_DEFAULT_GROUP_ATTR_NAME = "erracfdfltgrp";

	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(RacfDirectoryServiceProvider.class);

	/**
	 * Create a service provider for RACF.
	 * 
	 * @param serviceProviderInfo
	 */
	public RacfDirectoryServiceProvider(ServiceProviderInformation serviceProviderInfo) {
		super(serviceProviderInfo);
	}

	@Override
	public RequestStatus restore(String entityDN, byte[] newPassword, String requestID) {

		// There is an optional property "DUMMY_PASSWORD_ON_RESTORE" that can
		// be set (to true or false) to control if a dummy password is generated
		// when no password is supplied.
		// The empty string is also accepted as a synonym for "true."

		if (newPassword == null) {

			ServiceProviderInformation spInfo = getServiceProviderInfo();
			String dummyPassword = spInfo.getProperties().getProperty("DUMMY_PASSWORD_ON_RESTORE");
			// Unset gives false, "" gives true, and any case of "true" gives true. Any other text,
			// such as "yes", gives false.
			boolean generatePassword = (dummyPassword != null)
					&& ((dummyPassword.length() == 0) || Boolean.valueOf(dummyPassword));

			if (generatePassword) {

				traceLogger.text(Level.DEBUG_MAX, this, "restore", "adding dummy password attribute for DN: " + entityDN);

				// Use a random dummy password, encrypted like any other password value.
				newPassword = EncryptionManager.getInstance().encrypt(randomDummyPassword(8).getBytes());
			}
		}

		// A caller-supplied password, or a null one when generation is off, is passed on
		// unchanged.
		return super.restore(entityDN, newPassword, requestID);
	}

	/**
	 * Handles the complex ERRACFCONNECTENTRY attribute, whose XML data is bunched into
	 * single attribute values.
	 */
	@Override
	public RequestStatus modify(String entityDN, AttributeChanges attributeChangeCollection, String requestID) {

		traceLogger.text(Level.DEBUG_MAX, this, "modify", "DN \"" + entityDN + "\"");

		try {

			// All ordinary mods go here in arrival order. The default group mod and the connect
			// group deletes are appended at the end so they come last in the request.
			Collection modifications = new Vector(100);
			Collection connectGroupDelMods = new Vector(20);

			Modification defaultGroupMod = null;
			Modification mod;
			int opType;
			AttributeValue cdAV;
			AttributeChangeOperation aco;
			RequestStatus stat;

			// For each modification operation in the attributeChangeCollection,
			// for each attribute, process the changes. Replace mods on
			// ERRACFCONNECTENTRY are handed to addConnectGroupMods().
			// Op types: 1 = add, 2 = replace, 3 = delete.

			AttributeChangeIterator itor = attributeChangeCollection.iterator();
			while (itor.hasNext()) {

				aco = itor.next();
				mod = null;
				opType = aco.getModificationAction();

				// Loop over the change attribute values in the change.

				Iterator cdItor = aco.getChangeData().iterator();
				while (cdItor.hasNext()) {

					cdAV = (AttributeValue) cdItor.next();

					// Only a replace of ERRACFCONNECTENTRY is diffed against the account. An add
					// or delete of it goes through the generic path below.
					if (cdAV.getName().toLowerCase().equals(RACF_CONNECT_GROUP_ATTR_NAME)
							&& (opType == AttributeChangeOperation.REPLACE_ACTION)) {

						stat = addConnectGroupMods(modifications, connectGroupDelMods, cdAV, entityDN);
						// A non-null status aborts the whole modify, and no request is sent for
						// any attribute.
						if (stat != null) return stat;

					} else {

						// The password arrives encrypted and is sent as its decrypted UTF-8 text.
						if (cdAV.getName().toLowerCase().equals("erpassword")) {

							byte[] encrypted = cdAV.getBytes();
							byte[] unencrypted = EncryptionManager.getInstance().decrypt(encrypted);
                            
                            try {
    							cdAV = new AttributeValue (cdAV.getName(), new String(unencrypted, "UTF-8"));
                            }
                            catch (UnsupportedEncodingException e) {
                                traceLogger.exception(Level.DEBUG_MIN, this, "modify", e);                      
                            }
						}

						// Any op type other than 1, 2 or 3 leaves mod null, so that value produces
						// no modification.
						if (opType == AttributeChangeOperation.ADD_ACTION) {
							mod = new Modification("add", cdAV.getName(),
									cdAV.getValues());

						} else if (opType == AttributeChangeOperation.REPLACE_ACTION) {
							mod = new Modification("replace", cdAV.getName(),
									cdAV.getValues());

						} else if (opType == AttributeChangeOperation.REMOVE_ACTION) {

							// ERRACFCONNECTENTRY delete mods are held back and added
							// at the end of all mods.

							mod = new Modification("delete", cdAV.getName());

							// Connect group deletes are deferred so that they follow every add and
							// replace in the request.
							if (cdAV.getName().toLowerCase().equals(RACF_CONNECT_GROUP_ATTR_NAME)) {

								connectGroupDelMods.add(mod);
								mod = null;
							}

						}

						// This applies to any op type. If several default group values are seen,
						// only the last one is kept.
						if (cdAV.getName().toLowerCase().equals(RACF_DEFAULT_GROUP_ATTR_NAME)) {

							// The default group mod is saved and appended after
							// the other modifications.

							defaultGroupMod = mod;
							mod = null;
						}

						if (mod != null) modifications.add(mod);

					}

				} // END while (cdItor.hasNext())

			} // END while (itor.hasNext())

			// Add the default group mod after the other mods, before any
			// ERRACFCONNECTENTRY delete mods.

			if (defaultGroupMod != null) {

				traceLogger.text(Level.DEBUG_MAX, this, "modify", "adding default group mod to list");

				// The default group mod goes after all ordinary mods but before the connect group
				// deletes.
				modifications.add(defaultGroupMod);
			}

			// Add the collected ERRACFCONNECTENTRY delete mods at the end of the mods list,
			// after any ERRACFCONNECTENTRY add mods.

			if (!connectGroupDelMods.isEmpty()) {

				traceLogger.text(Level.DEBUG_MAX, this, "modify", "adding " + connectGroupDelMods.size()
						+ " connect group delete mods to list");

				modifications.addAll(connectGroupDelMods);
			}

			ModifyRequest modReq = new ModifyRequest(entityDN);
			modReq.setModification(modifications);

			// All collected mods are sent as one ModifyRequest for the DN.
			return getRequestHandler().executeRequest(modReq, requestID);

		} catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "modify", e);
			return getErrorStatus(e);
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "modify", e);
			return getErrorStatus(e);
		}
	}

	/**
	 * Splits a replace of ERRACFCONNECTENTRY (connect group) values into replace, add and
	 * delete mods by comparing them with the account's current values.
	 * Returns null on success, or an error status if the account can't be read.
	 */
	private RequestStatus addConnectGroupMods(Collection modifications, Collection connectGroupDelMods,
			AttributeValue cdAV, String accountDN) {

		// If the new list of connect groups only contains a single value
		// of length 0, treat it as a no-op.

		Collection newValues = cdAV.getValues();
		// An empty collection is not a no-op. Nothing is parsed as new, so every current local
		// connect group ends up deleted.
		if (newValues.size() == 1) {

			// The values are assumed to be Strings, and the cast fails otherwise.
			String newVal = ((String[]) newValues.toArray(new String[1]))[0];
			if (newVal.length() == 0) {
				traceLogger.text(Level.DEBUG_MID, this, "addConnectGroupMods",
						"new value is an empty string -- no change");
				return null;
			}
		}

		AttributeValue connectGroupAV = null;

		// Read the account's current ERRACFCONNECTENTRY values.

		try {
			AccountSearch accountSearch = new AccountSearch();
			// This lookup reads the account as currently stored, which is the baseline for the
			// diff.
			AccountEntity accountEntity = accountSearch.lookup(new DistinguishedName(accountDN));
			Account account = (Account) accountEntity.getDirectoryObject();

			// Returns null if the attribute isn't defined.

			connectGroupAV = account.getAttribute(RACF_CONNECT_GROUP_ATTR_NAME);

		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "addConnectGroupMods", e, "Error retrieving account \""
					+ accountDN + "\"");
			return getErrorStatus(e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "addConnectGroupMods", e, "Error retrieving account \""
					+ accountDN + "\"");
			return getErrorStatus(e);
		}

		// Maps of group name to a map of the group's attribute names and values.
		// Note: connectGroupAV can be null if there is no local group data

		Map localConnectGroupValues = (connectGroupAV != null) ? parseConnectGroupsValues(connectGroupAV.getValues())
				: new HashMap();
		// Values that are empty or fail to parse are dropped here, so they neither add nor keep a
		// group.
		Map newConnectGroupValues = parseConnectGroupsValues(cdAV.getValues());

		// After the loop below:
		// newConnectGroupValues holds the existing groups whose values changed (REPLACE),
		// addValues holds the groups that don't exist locally (ADD),
		// localConnectGroupValues holds the local groups not in the new value (DELETE).

		Set newgroupNames = newConnectGroupValues.keySet();
		Iterator newIt = newgroupNames.iterator();

		Map addValues = new TreeMap();

		while (newIt.hasNext()) {

			String groupName = (String) newIt.next();

			if (localConnectGroupValues.containsKey(groupName)) {

				// Group already exists locally, so drop it if nothing changed.

				if (calcGroupDiff(groupName, localConnectGroupValues, newConnectGroupValues)) {
					// Removing through the keySet iterator removes the entry from
					// newConnectGroupValues itself.
					newIt.remove();
				}

				// Every group still in localConnectGroupValues after the loop is treated as one to
				// delete.
				localConnectGroupValues.remove(groupName);

			} else { // Group name wasn't found in current local values

				traceLogger.text(Level.DEBUG_MAX, this, "addConnectGroupMods", "ConnectGroup -- new group "
						+ groupName);

				// Move the new group from the new values to the add values.

				Map newValue = (Map) newConnectGroupValues.get(groupName);
				newIt.remove();

				addValues.put(groupName, newValue);
			}

		} // END while (newIt.hasNext())

		// The replace carries only groups that differ, and within them only the changed
		// attributes, because calcGroupDiff strips unchanged ones.
		if (newConnectGroupValues.size() > 0) modifications.add(new Modification(
				"replace", cdAV.getName(), xmlFormatConnectGroups(
						newConnectGroupValues, "REPLACE")));

		// New groups are sent whole, with every attribute parsed from the new value.
		if (addValues.size() > 0) modifications.add(new Modification("add",
				cdAV.getName(), xmlFormatConnectGroups(addValues, "ADD")));

		// Anything left in the local values wasn't resubmitted and is deleted.

		if (localConnectGroupValues.size() > 0) {

			// Deleted groups are written with no attributes.

			Set localGroupNames = localConnectGroupValues.keySet();
			Iterator localIt = localGroupNames.iterator();

			// Each group maps to an empty attribute map, so xmlFormatConnectGroups writes it as a
			// self-closing CONNECT_ENTRY.
			Map deleteValues = new HashMap(localConnectGroupValues.size());

			while (localIt.hasNext()) {

				String name = (String) localIt.next();
				Map mods = new TreeMap();
				deleteValues.put(name, mods);

				traceLogger.text(Level.DEBUG_MAX, this, "addConnectGroupMods", "Delete ConnectGroup \"" + name + "\"");
			}

			// This is added to connectGroupDelMods rather than modifications, so modify() places
			// it after the adds and replaces.
			connectGroupDelMods.add(new Modification("delete", cdAV.getName(),
					xmlFormatConnectGroups(deleteValues, "DELETE")));
		}

		traceLogger.text(Level.DEBUG_MID, this, "addConnectGroupMods", "connect groups: new=" + addValues.size()
				+ ", modified=" + newConnectGroupValues.size() + ", deleted=" + localConnectGroupValues.size());

		return null; // Success
	}

	/**
	 * Compares the current local value of a single connect group with the new value for the same group.
	 * Attributes whose values are unchanged are removed from the new group's values.
	 * Returns true when no attribute differs, false when any differs or the group isn't found locally.
	 * <br><br>
	 * An empty value is treated as equal to FALSE, and for UACC an empty value is treated as equal to NONE.
	 */
	private boolean calcGroupDiff(String groupName, Map localConnectGroupValues, Map newConnectGroupValues) {

		// Only attributes present in the new value are compared. An attribute that exists only
		// locally never counts as a change.
		Map localSubValues = (Map) localConnectGroupValues.get(groupName);

		if (localSubValues == null) {

			traceLogger.text(Level.DEBUG_MAX, this, "calcGroupDiff", "ConnectGroup " + groupName
					+ " -- not found in current local Account");
			return false;
		}

		Map newSubValues = (Map) newConnectGroupValues.get(groupName);
		Set newAttrNames = newSubValues.keySet();
		Iterator attrIt = newAttrNames.iterator();

		boolean bDiffer = false; // Set to true if we find any difference

		while (attrIt.hasNext()) {

			String attrName = (String) attrIt.next();

			String newVal = (String) newSubValues.get(attrName);
			// A missing local attribute compares as "". A new "" therefore matches it, and in the
			// non-UACC branch the attribute is left unflagged and not removed.
			String localVal = localSubValues.containsKey(attrName) ? (String) localSubValues.get(attrName) : "";

			// For example, local "FALSE" with new "" is equal, and the attribute is removed. Local
			// "TRUE" with new "FALSE" differs.
			if (localVal.equals("FALSE") || newVal.equals("FALSE")) {

				// When either value is FALSE, blank and FALSE are treated as the same value

				if (!newVal.equals(localVal)
						&& !((newVal.length() == 0) && localVal.equals("FALSE"))
						&& !((localVal.length() == 0) && newVal.equals("FALSE"))) {

					traceLogger.text(Level.DEBUG_MAX, this, "calcGroupDiff", "Attribute " + attrName
							+ " value change: old \"" + localVal + "\", new \"" + newVal + "\"");
					bDiffer = true;
				} else {
					// Unchanged attributes are removed from the new map even when other attributes
					// differ, so only the changes are sent.
					attrIt.remove();
				}

			} else { // END (newVal.eq(FALSE || curVal.eq(FALSE)

				// For UACC, blank and NONE are treated as the same value

				if (attrName.equals("UACC")) {

					// For example, local "NONE" with new "" is equal. Local "READ" with new ""
					// differs.
					if (newVal.equals(localVal)
							|| ((newVal.length() == 0) && localVal.equals("NONE"))
							|| ((localVal.length() == 0) && newVal.equals("NONE"))) {

						attrIt.remove();
						continue;
					}
					traceLogger.text(Level.DEBUG_MAX, this, "calcGroupDiff", "Attribute " + attrName
							+ " value change: old \"" + localVal + "\", new \"" + newVal + "\"");
					bDiffer = true;
				} else {
					// Neither blank nor FALSE is involved, compare on values
					if (!newVal.equals(localVal)) {

						traceLogger.text(Level.DEBUG_MAX, this, "calcGroupDiff", "Attribute " + attrName
								+ " value change: old \"" + ((localSubValues.containsKey(attrName)) ? localVal : "<none>")
								+ "\", new \"" + newVal + "\"");
						bDiffer = true;
					}
				}

			} // END else, newVal and curVal both != FALSE

		} // END while attrIt.hasNext()

		traceLogger.text(Level.DEBUG_MAX, this, "calcGroupDiff", "ConnectGroup " + groupName
				+ (bDiffer ? " -- value changed" : " -- no change"));

		// The return value is true when the group is unchanged, which lets the caller drop it.
		return !bDiffer;
	}

	/**
	 * Returns a HashMap. Each key is a connect group name. Each value is a TreeMap of attribute names
	 * (keys)
	 * and their values in the connect group.
	 */
	private Map parseConnectGroupsValues(Collection attributeVals) {

		// The values must be Strings. If two values name the same group, the later one replaces
		// the earlier one.
		Map connectGroups = new HashMap(attributeVals.size());

		Iterator it = attributeVals.iterator();
		String nextVarSetValue;
		while (it.hasNext()) {

			nextVarSetValue = (String) it.next();

			if ((nextVarSetValue == null) || (nextVarSetValue.length() == 0)) {

				traceLogger.text(Level.DEBUG_MAX, this, "parseConnectGroupsValues", "Skipping empty value");
				continue;
			}

			traceLogger.text(Level.DEBUG_MAX, this, "parseConnectGroupsValues", "Parsing \"" + nextVarSetValue
					+ "\"");

			Document dom = createDOMDoc(nextVarSetValue);
			if (dom == null) {
				traceLogger.text(Level.DEBUG_MIN, this, "parseConnectGroupsValues",
						"XML DOM parse failed, skipping Value \"" + nextVarSetValue + "\"");
				continue;
			}

			Element element = dom.getDocumentElement();
			NamedNodeMap attributes = element.getAttributes();

			if (attributes == null) {
				traceLogger.text(Level.DEBUG_MAX, this, "parseConnectGroupsValues", "Root element "
						+ element.getNodeValue() + " Attributes null");
				continue;
			}

			Node nameNode = attributes.getNamedItem("name");
			if (nameNode == null) {
				traceLogger.text(Level.DEBUG_MAX, this, "parseConnectGroupsValues", "Root Node \"name\" attribute not found");
				continue;
			}

			String groupName = nameNode.getNodeValue();

			// "*" matches every descendant element, including nested ones. Keys are tag names, so
			// a repeated tag keeps its last value.
			NodeList nodes = element.getElementsByTagName("*");
			Map subAttrs = new TreeMap();

			for (int p = 0; p < nodes.getLength(); p++) {

				Node node = nodes.item(p);
				if (node == null) {
					continue;
				}

				String subVarName = node.getNodeName();
				// The value is the concatenated values of the node's direct children.
				String subVarValue = getTextValue(node);
				if (subVarValue == null) subVarValue = "";
				subAttrs.put(subVarName, subVarValue);
			}
			connectGroups.put(groupName, subAttrs);
		}

		return connectGroups;
	}

	/**
	 * Simple string builder for ERRACFCONNECTENTRY values.
	 * Applied to the replace, add, and delete mods.
	 * Returns one CONNECT_ENTRY XML string per connect group in connectGroupValues,
	 * holding the group's attribute names and values.
	 */
	private Collection /* String[] */xmlFormatConnectGroups(Map connectGroupValues, String action) {

		// One XML string is produced per group, in the map's key order. Attributes come out sorted
		// because the attribute maps are TreeMaps.
		Collection formattedGroupValues = new Vector(connectGroupValues.size());

		StringBuffer buf = new StringBuffer(256);

		// connectGroupValues maps each group name to a map of its attributes.

		Set groupNames = connectGroupValues.keySet();
		Iterator it = groupNames.iterator();
		String groupName;

		while (it.hasNext()) {

			groupName = (String) it.next();

			Map groupAttrs = (Map) connectGroupValues.get(groupName);

			// For example, group G1 with UACC=READ gives <CONNECT_ENTRY
			// name="G1"><UACC>READ</UACC></CONNECT_ENTRY>.
			buf.append("<CONNECT_ENTRY name=\"").append(escapeXml(groupName)).append('"');

			if (groupAttrs.size() == 0) {

				buf.append("/>");

			} else {

				buf.append('>');

				Set attrNames = groupAttrs.keySet();
				Iterator attrIt = attrNames.iterator();
				String attrName;
				String attrVal;

				// Entries with empty values are formatted as <attrname/>

				while (attrIt.hasNext()) {

					attrName = (String) attrIt.next();
					attrVal = (String) groupAttrs.get(attrName);

					if (attrVal == null || attrVal.length() == 0) {
						// Attribute names are written as tag names without escaping. An empty or
						// null value becomes a self-closing tag, such as <UACC/>.
						buf.append('<').append(attrName).append("/>");
					} else {
						buf.append('<').append(attrName).append('>').append(escapeXml(attrVal)).append("</").append(attrName).append('>');
					}

				} // while attrIt!done

				buf.append("</CONNECT_ENTRY>");
			}

			formattedGroupValues.add(buf.toString());

			traceLogger.text(Level.DEBUG_MAX, this, "parseConnectGroupsValues", action + ": " + buf.toString());

			// The buffer is reused, so it must be cleared before the next group.
			buf.setLength(0);
		}

		return formattedGroupValues;
	}

	/**
	 * Builds a random password of letters with the given length.
	 */
	private static String randomDummyPassword(int length) {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			sb.append(letters.charAt(random.nextInt(letters.length())));
		}
		return sb.toString();
	}

	/**
	 * Escapes the XML markup characters in a text or attribute value.
	 */
	private static String escapeXml(String value) {

		// For example, a&"b" becomes a&amp;&quot;b&quot;. Apostrophes are left as they are.
		StringBuffer sb = new StringBuffer(value.length());

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}

		return sb.toString();
	}

	private Document createDOMDoc(String xml) {

		// Parse failures are logged together with the XML value and yield null.

		Document document = null;

		try {

			// A new factory and builder are created for every value parsed.
			DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
			// A value containing a DOCTYPE declaration fails to parse, yields null and is skipped
			// by the caller.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Reader stringReader = new StringReader(xml);
			InputSource inputSource = new InputSource(stringReader);
			document = builder.parse(inputSource);

		} catch (Exception e) {

			traceLogger.exception(Level.DEBUG_MIN, this, "createDOMDoc", e, "Exception parsing \"" + xml + "\"");
		}

		return document;
	}

	private static String getTextValue(Node n) {

		if (n == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer(64);
		NodeList list = n.getChildNodes();

		for (int j = 0; j < list.getLength(); j++) {
			Node textNode = list.item(j);
			sb.append(textNode.getNodeValue());
		}

		return sb.toString();
	}

	/**
	 * Returns a request handler instance
	 * 
	 * @return RequestHandler instance
	 * @throws RemoteServicesException
	 */
	private RequestHandler getRequestHandler() throws RemoteServicesException {
		// A new handler is built from the provider information on each call.
		return new RequestHandler(getServiceProviderInfo());
	}
}
