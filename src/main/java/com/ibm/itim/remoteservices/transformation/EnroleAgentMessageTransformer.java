package com.ibm.itim.remoteservices.transformation;

import com.ibm.daml.model.AddRequest;
import com.ibm.daml.model.AggregateFilter;
import com.ibm.daml.model.AttributeValueAssertion;
import com.ibm.daml.model.DeleteRequest;
import com.ibm.daml.model.Filter;
import com.ibm.daml.model.FilterException;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.Modification;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.daml.model.Operation;
import com.ibm.directory.Attribute;
import com.ibm.directory.BitString;
import com.ibm.directory.Entry;
import com.ibm.directory.GeneralizedTime;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.StaticMethods;
import com.ibm.itimagent.logging.Logger;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the <code>MessageTransformer</code> interface.
 * It translates attribute names and values between the local and the remote
 * representation based on the transformation directives read by
 * <code>EnroleAgentTransformationSAXParser</code> (remote name, remote type,
 * remote RDN, convertReplaceToAddDelete, convertEmptyToDelete, remoteAccess,
 * remoteRequiredModify/Suspend/Restore/ChangePassword).
 */

class EnroleAgentMessageTransformer implements MessageTransformer {
	// Trace stuff
	private final static PDLogger traceLogger = JLogUtil
			.getTraceLogger(EnroleAgentMessageTransformer.class);
	private final static String CLASS_NAME = EnroleAgentMessageTransformer.class
			.getName();

	private Hashtable env = null;
	private EnroleAgentTransformationSAXParser parser = null;

	private static final String SUSPEND_RESTORE_ATTR_NAME = "erAccountStatus";
	private static final String RESTORE_ATTR_VALUE = "Restore";
	private static final String SUSPEND_ATTR_VALUE = "Suspend";
	private static final String ACCOUNT_CLASS_NAME = "user";

	private static final String LOCAL_TRUE = "TRUE";
	private static final String LOCAL_FALSE = "FALSE";

	private static final String REMOTE_BOOL_YN = "BooleanYN";
	private static final String REMOTE_BOOL_YESNO = "BooleanYesNo";
	private static final String REMOTE_BOOL_10 = "Boolean10";
	private static final String REMOTE_DATE_MMDDYY = "DateMMDDYY";
	private static final String REMOTE_DATE_YYYYMMDD = "DateYYYYMMDD";
	private static final String REMOTE_DATE_YYYYMMDD_HH_MM_SSSS = "DateYYYYMMDDhhmmssss";
	private static final String REMOTE_CSL = "CSL";
	private static final String REMOTE_LOGIN_TIMES = "LoginTimes";

	//
	// Implement methods from MessageTransformer
	//
	public void setContext(Hashtable env) {
		this.env = env;
	}

	public void setTransforms(Reader reader) {

		try {
			parser = new EnroleAgentTransformationSAXParser(reader);
		}
		// catch common exceptions
		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setTransforms", e);
		}

	} // end

	/**
	 * Builds a new Message in which each AddRequest is rebuilt for the remote side, and every
	 * other operation is copied across unchanged. The message id is carried over, and operation
	 * order is kept. A null operations collection means the input message itself is returned as it
	 * is.
	 */
	public Message transformAddRequest(Message addMsg)
			throws TransformationException {
		// if passthrough or no changes.
		if (addMsg.getOperations() == null) {
			return addMsg;
		}

		Message transformedMessage = new Message();

		// get iterator for Operations collection in message
		Iterator msgItor = addMsg.getOperations().iterator();
		while (msgItor.hasNext()) {
			Operation operation = (Operation) msgItor.next();
			if (!(operation instanceof AddRequest)) {
				// If this is not an AddRequest, just add the operation
				transformedMessage.addOperation(operation);
			} else {
				// transform the AddRequest Operation
				AddRequest addReq = (AddRequest) operation;
				// create remote DN
				String newDN = createAccountDN(addReq.getEntry().getAttributes());
				// Attributes are read from the original entry. Each one that is kept is copied
				// before updateAttribute renames it, so the caller's entry keeps its local names
				// and values.
				Collection attrList = addReq.getEntry().getAttributes();
				Vector newAttributes = new Vector();
				// the entry's object classes go as they are
				Vector newOCs = new Vector(addReq.getEntry().getObjectClasses());

				Iterator attrListItor = attrList.iterator();
				while (attrListItor.hasNext()) {  
					Attribute attribute = (Attribute) attrListItor.next();

					// we don't process uid or remote RDN attributes
					if (attribute.getName().toLowerCase().equals(
							"eruid".toLowerCase())
						|| parser.getRemoteRDN(attribute.getName())) {
						continue;
					}
					// create new attribute
					Attribute newAttribute = new Attribute(attribute);
					// An attribute is kept only if it has more than one value, or a single value
					// that is not the empty string. Attributes with no values, or with a lone ""
					// value, are dropped from the remote add.
					if ((newAttribute.getValues().size() > 0)
						&& ((newAttribute.getValues().size() > 1)
							|| !newAttribute.getSingleValue()
								.equals(""))) {
						// convert the attribute name and value
						updateAttribute(newAttribute);
						// add the attribute into the new list
						newAttributes.addElement(newAttribute);
					}
				}

				// Additional Rdn
				Collection additionalRDNAttributes =
					getAdditionalRDNAttributes();
				Iterator rdnAttrItor = additionalRDNAttributes.iterator();
				while (rdnAttrItor.hasNext()) {
					Attribute additionalRDNAttribute =
						(Attribute) rdnAttrItor.next();
					// Environment RDN attributes are appended only when no attribute of the same
					// name, compared case-insensitively and after renaming, is already in the
					// list. Attributes from the request therefore win over values from the
					// environment.
					if (!doesAttrExist(
						newAttributes,
						additionalRDNAttribute.getName())) {
						newAttributes.addElement(additionalRDNAttribute);
					}
				}

				// create the new AddRequest and add it to the Message
				AddRequest newAddReq =
					new AddRequest(newDN, newOCs, newAttributes);
				transformedMessage.addOperation(newAddReq);
			}
		}
		// and finally transaction id
		transformedMessage.setID(addMsg.getId());

		return transformedMessage;
	}

	/*
	 * Transforms modify request. This method traverses message and processes   
	 * ModifyRequest operations. For each ModifyRequest it produces transformed
	 * modifications: - getAdditionalModifyAttributes - for attributes with    
	 *                  "remoteRequiredModify = true" no matter if they were   
	 *                  modified or not;                                       
	 *             - total separate modification per attribute is appended to  
	 *               the same collection of modifications;                     
	 * 											     
	 * @param modifyMsg 
	 * @return Message. The result message holds one transformed ModifyRequest
	 *                  for every ModifyRequest of modifyMsg; all other
	 *                  operations are copied unchanged.
	 */
	public Message transformModifyRequest(Message modifyMsg)
			throws TransformationException {
		// if no changes, just return same message
		if (modifyMsg.getOperations() == null) {
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"transformModifyRequest",
				"Empty request, noop");
			return modifyMsg;
		}

		StringWriter strWrt = null;
		PrintWriter prtWrt = null;
		// The log buffer is only allocated when DEBUG_MAX is on. Every prtWrt use below is guarded
		// by isLogDebugEnabled so that prtWrt is never dereferenced while null.
		boolean isLogDebugEnabled = traceLogger.isLoggable(Level.DEBUG_MAX);
		if (isLogDebugEnabled) {
			strWrt =
				new StringWriter(1000);
			prtWrt = new PrintWriter(strWrt);
		}

		// transformed message that will hold all modifications
		Message transformedMessage = new Message();

		// transform operations in original message - should be only modifies
		Iterator msgItor = modifyMsg.getOperations().iterator();
		while (msgItor.hasNext()) {
			Operation operation = (Operation) msgItor.next();
			// if not a ModifyRequest just add it
			if (!(operation instanceof ModifyRequest)) {
				transformedMessage.addOperation(operation);
			}
			// else process
			else {

				// cast to modify request
				ModifyRequest modReq = (ModifyRequest) operation;

				// get a list of modifications to add to modifyRequest
				// based on "remoteRequiredModify=true" property in schema
				Collection reqModAttributes =
					getAdditionalModifyAttributes(modReq.getDN());
				if (isLogDebugEnabled && reqModAttributes.size() != 0) {
					prtWrt.println(
						reqModAttributes.size()
							+ " additional attributes added");
				}

				// The remote DN is built from the stored account (eruid plus remote RDN
				// attributes), not from the text of modReq.getDN().
				String newDN = createAccountDN(modReq.getDN());

				if (isLogDebugEnabled && (newDN == null || !newDN.equals(modReq.getDN())))
				{
					prtWrt.println(
						"request DN \""
							+ modReq.getDN()
							+ "\" transformed to DN: "
							+ newDN);
				}

				Collection modifications = modReq.getModifications();
				Vector newModifications = new Vector();

				// this map holds pool values of add/delete modifications 
				// that are on the same attribute
				Map convertAddDeleteToReplaceMap = new HashMap(10);

				Iterator modItor = modifications.iterator();

				while (modItor.hasNext()) {
					Modification modification = (Modification) modItor.next();
					Attribute attr = modification.getAttribute();
					String modOperation =
						modification.getOperation().toLowerCase();
					String attrName = attr.getName();
					EnroleAgentMessageTransformation xform =
						parser.getTransformation(attrName);
					// check if attribute was added/removed a not atomic attribute
					// and skip the rest of run
					if (xform != null
						&& xform.getConvertReplaceToAddDelete()) {

						Collection values = attr.getValues();

						if ((modOperation.equals("replace"))
							|| ((modOperation.equals("delete"))
								&& (values == null || values.isEmpty()))) {
							if (isLogDebugEnabled) {
								if (values != null && !values.isEmpty()) {
									prtWrt.println(
										"ConvertReplaceToAddDelete : Converting attr: "
											+ attrName
											+ " to ADD | Delete");
								} else {
									prtWrt.println(
										"ConvertReplaceToAddDelete : Converting DELETE attr: "
											+ attrName
											+ " with empty value to Delete with all existing values");
								}
							}

							Collection convertedModifications =
								convertReplaceToAddDelete(
									modReq.getDN(),
									modification);
							newModifications.addAll(convertedModifications);
						} // end if REPLACE
						else {
							if (isLogDebugEnabled) {
								prtWrt.println(
									"ConvertReplaceToAddDelete : Attribute "
										+ attrName
										+ " is in ADD | Delete, no convert");
							}
							updateAttribute(attr);
							newModifications.addElement(modification);
						}
						// The continue keeps this modification out of the add/delete pooling
						// branch below.
						continue;
					} // end if convertReplaceToAddDelete
					else if (
						modOperation.equals("add")
							|| modOperation.equals("delete")) {
						if (isLogDebugEnabled) {
							prtWrt.println(
								"ConvertAddDeleteToReplace : pooling modification for attr "
									+ attrName
									+ " to convert to Replace");
						}
						Collection collection =
							(Collection) convertAddDeleteToReplaceMap.get(
								attrName);
						// A HashSet does not keep order. Pooled adds and deletes on one attribute
						// are replayed in an unspecified order, so an add and a delete of the same
						// value may resolve either way.
						if (collection == null) {
							collection = new HashSet();
						}
						collection.add(modification);
						// The map key is the local attribute name as given in the request,
						// including its case. Modifications that differ only in case are pooled
						// under separate keys.
						convertAddDeleteToReplaceMap.put(attrName, collection);
					} // end if ADD or DELETE
					else if (modOperation.equals("replace")) {
						// else process replace modification and add it to this method result
						if (xform != null
							&& xform.getConvertEmptyToDelete()) {
							// process convertEmptyToDelete
							if (isLogDebugEnabled) {
								prtWrt.println(
									"ConvertEmptyToDelete : Processing if attr "
										+ attrName
										+ " has empty value to convert");
							}

							// convert empty to delete returns a new 
							// replace modification carrying the delete
							// symbol if property is set and original
							// modification has empty value. Otherwise
							// it returns the original modification
							// with updated name and values
							Modification convertedModification =
								processConvertEmptyToDelete(
									modification,
									xform);

							newModifications.addElement(convertedModification);
						}
						// else just update attributes names and values
						else {
							updateAttribute(attr);
							newModifications.addElement(modification);
						}
					}
				}

				// check if there are add/delete operations to convert to replace
				if (!convertAddDeleteToReplaceMap.isEmpty()) {
					newModifications.addAll(
						convertAddDeleteToReplace(
							modReq.getDN(),
							convertAddDeleteToReplaceMap));
				}

				Iterator attrItor = reqModAttributes.iterator();
				while (attrItor.hasNext()) {
					Attribute reqModAttribute = (Attribute) attrItor.next();
					// doesModExist compares against the already-transformed remote names in
					// newModifications, while reqModAttribute has also been renamed by
					// updateAttribute. So the dedupe happens in remote-name space.
					if (!doesModExist(
						newModifications,
						reqModAttribute.getName())) {
						Modification modification =
							new Modification("replace");
						modification.setAttribute(reqModAttribute);
						newModifications.addElement(modification);
					}
				}

				// create the new ModifyRequest and add it to the Message
				ModifyRequest newModReq = new ModifyRequest(newDN);
				newModReq.setModification(newModifications);
				transformedMessage.addOperation(newModReq);
			}
		}

		transformedMessage.setID(modifyMsg.getId());

		// The dump iterates over modifyMsg, the input. The input's modifications were partly
		// mutated in place by updateAttribute, so it shows a mix of local and remote names.
		if (isLogDebugEnabled) {
			prtWrt.println("Transformed modify request message:");
			Iterator msgItor1 = modifyMsg.getOperations().iterator();
			while (msgItor1.hasNext()) {
				Operation operation = (Operation) msgItor1.next();
				if (operation instanceof ModifyRequest) {
					ModifyRequest modReq = (ModifyRequest) operation;
					prtWrt.println(" DN = " + modReq.getDN());

					Iterator modItor = modReq.getModifications().iterator();

					while (modItor.hasNext()) {
						Modification modification =
							(Modification) modItor.next();
						Attribute attr = modification.getAttribute();
						prtWrt.print(
							" "
								+ modification.getOperation()
								+ attr.getName());
						// Protected attribute values are masked in the trace so that secrets such
						// as passwords do not reach the log.
						String localName = parser.getAttributeName(attr.getName().toLowerCase());
						if (StaticMethods.isProtectedAttribute(attr.getName())
							|| (localName != null && StaticMethods.isProtectedAttribute(localName))) {
							prtWrt.println(" *******");
						} else {
							prtWrt.println(" " + attr.getValues());
						}
					}
				}
			}

			prtWrt.flush();
			Logger.getInstance().logText(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"transformModifyRequest",
				strWrt.toString());
		}

		return transformedMessage;
	}

	// this method should be called if modification of "replace" operation found
	// if the parameters set to convert empty values to deletes the method
	// will return a new modification carrying the delete symbol if orig value is empty or null
	// in other case it will process modification in standard way
	private Modification processConvertEmptyToDelete(
		Modification modification,
		EnroleAgentMessageTransformation xform) {

		boolean isLogDebugEnabled = traceLogger.isLoggable(Level.DEBUG_MAX);

		// The check here is containsKey, while updateAttribute checks get(...) != null. The two
		// differ only if the key maps to null, which a Hashtable cannot hold, so they agree.
		if (env.containsKey("com.ibm.itim.remoteservices.ResourceProperties.TRANSFORM_NAMES_AND_VALUES")
			&& xform != null) {
			Attribute attr = modification.getAttribute();
			String attrName = attr.getName();

			// Only the single value is inspected. A multi-valued attribute whose first value is
			// non-empty is never converted, whatever its other values are.
			Object value = attr.getSingleValue();

			if (value == null) {
				traceLogger.text(
					Level.DEBUG_MAX,
					CLASS_NAME,
					"[processConvertEmptyToDelete]",
					" Converting attribute "
						+ attrName
						+ " with NULL value to a Delete");

				Modification delMod = convertEmptyToDelete(xform);
				return delMod;

			} else if (
				(value instanceof String)
					&& ((String) value).length() == 0) {

				traceLogger.text(
					Level.DEBUG_MAX,
					CLASS_NAME,
					"[processConvertEmptyToDelete]",
					" Converting attribute "
						+ attrName
						+ " with EMPTY value to a Delete");

				Modification delMod = convertEmptyToDelete(xform);
				return delMod;
			}
		}
		// just modify name and value and return original modification
		updateAttribute(modification.getAttribute());
		return modification;
	}
	/**
	 * Case-insensitive name lookup. It is linear in the size of the collection.
	 */
	private boolean doesAttrExist(Collection attrs, String attrName) {
		Iterator attrItor = attrs.iterator();

		while (attrItor.hasNext()) {
			Attribute attr = (Attribute) attrItor.next();
			if (attr.getName().equalsIgnoreCase(attrName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Every modification must have a non-null attribute here; otherwise getAttribute().getName()
	 * throws.
	 */
	private boolean doesModExist(Collection mods, String attrName) {
		Iterator modItor = mods.iterator();
		while (modItor.hasNext()) {
			Modification modification = (Modification) modItor.next();
			if (modification
				.getAttribute()
				.getName()
				.equalsIgnoreCase(attrName)) {
				return true;
			}
		}
		return false;
	}

	public Message transformSearchRequest(Message searchReqMsg) {
		return searchReqMsg;
	}

	/**
	 * Maps a remote search result entry back to local form. With transformation on, the DN is
	 * rebuilt as "eruid=<remote DN>" plus remote RDN values; with it off, the DN and classes are
	 * copied unchanged.
	 */
	public Entry transformSearchResponseEntry(Entry entry)
			throws TransformationException {
		boolean xFormNames = xformNamesAndValues();
		// caller expects class name and dn to be set
		// initialize the dn to ""
		Entry xformedEntry = new Entry();
		if (xFormNames) {
			xformedEntry.setDN("");
		} else {
			xformedEntry.setDN(entry.getDN());
			xformedEntry.setObjectClasses(entry.getObjectClasses());
		}

		// Do name translation
		Iterator itor = entry.getObjectClasses().iterator();
		while (itor.hasNext()) {
			String ocClassName = (String) itor.next();

			// Handle the class name
			if (xFormNames) {
				if (ocClassName.equalsIgnoreCase(ACCOUNT_CLASS_NAME)) {
					// The remote DN of a "user" entry becomes the local eruid value. For example,
					// a remote DN "jsmith" gives the local DN "eruid=jsmith" and the attribute
					// eruid=jsmith.
					String newDN =
						"eruid=" + entry.getDN();
					Vector newClasses = new Vector();
					newClasses.addElement("erAccountItem");
					xformedEntry.setDN(newDN);
					xformedEntry.addObjectClass("erAccountItem");
					xformedEntry.addAttribute(
						new Attribute("eruid", entry.getDN()));
				} else {
					EnroleAgentMessageTransformation xformation =
						parser.getClassTransformationFromRemoteName(
							ocClassName);
					// Remote classes with no class transformation are dropped when names are
					// transformed.
					if (xformation != null) {
						xformedEntry.addObjectClass(xformation.getName());
					}
				}
			} else {
				if (ocClassName.equalsIgnoreCase(ACCOUNT_CLASS_NAME)) {
					// setObjectClass replaces the classes copied above, so the entry ends up with
					// erAccountItem as its only class.
					xformedEntry.setObjectClass("erAccountItem");
				}
			}
		}

		// Handle the attributes
		Iterator attrsItor = entry.getAttributes().iterator();
		while (attrsItor.hasNext()) {
			Attribute attr = (Attribute) attrsItor.next();

			EnroleAgentMessageTransformation xformation = null;

			// TODO: Change here so that we don't lose the original attr...
			// Handle the attribute if we are transforming names/vals
			if (xFormNames) {
				xformation =
					parser.getTransformationFromRemoteName(attr.getName());
				if (xformation != null) {
					updateAttributeReverse(attr);
				}
			}
			// Put the attribute back into the Entry if its name is not null or empty
			if ((attr.getName() != null) && !(attr.getName().equals( ""))) {
				xformedEntry.addAttribute(attr);
				// check to see if the attribute is a remote RDN attribute
				// if so then add its value to the dn
				if (xformation != null && xformation.getRemoteRDN()
					&& xFormNames) {
					String newDN = xformedEntry.getDN();
					if (!newDN.equals("")) {
						newDN = newDN + ", ";
					}

					String attrVal = (String) attr.getSingleValue();
					xformedEntry.setDN(
						newDN
							+ attr.getName()
							+ "="
							+ escapeSpecialChar(attrVal));
				}
			}
		} // end process entry attributes

		// Process eruid eraccount attribute record.
		if (xformedEntry.hasObjectClass("erAccountItem")) {
			Collection deltaAttrs = getDelta(entry);

			if (deltaAttrs.size() > 0) {
				Iterator deltaItor = deltaAttrs.iterator();
				while (deltaItor.hasNext()) {
					Attribute deltaAtr = (Attribute) deltaItor.next();
					xformedEntry.addAttribute(deltaAtr);
				}
			}
		}

		return xformedEntry;
	}

	/**
	*
	* Builds the delta for eruid object from resources. The properties like
	* eruid and erpassword are not added to the collection.
	* For every transformed attribute which was not returned from the remote
	* resource an attribute with an empty value is added, unless its remote
	* access is write-only ("W").
	*
	* @param entry
	* @return Collection of empty valued attributes
	*/
	private Collection getDelta(Entry entry) {
		boolean remoteAccessStatus = false;
		Vector deltaAttrs = new Vector();
		Hashtable hashtbl =
			(Hashtable) parser.getAttributeTransforms();
		Enumeration keys = hashtbl.keys();
		String name = new String();
		while (keys.hasMoreElements()) {
			name = (String) keys.nextElement();
			remoteAccessStatus = true;
			if (entry.getAttribute(name) == null
				&& !(name.equals("eruid"))
				&& !(name.equals("erpassword"))) {
				String remoteAccess = parser.getRemoteAccess(name);
				// Write-only attributes are never read back, so an absent value is not reported as
				// empty.
				if (remoteAccess != null && remoteAccess.equals("W"))
					remoteAccessStatus = false;
				if (remoteAccessStatus) {
					Attribute newAttr = new Attribute(name, "");
					deltaAttrs.add(newAttr);
				}
			}
		}
		return deltaAttrs;
	}

	/**
	 * Builds a single replace of the status attribute. When transforming, it is
	 * erAccountStatus=Suspend; otherwise it is eraccountstatus=1. This is followed by a replace
	 * for each remoteRequiredSuspend attribute of the stored account. Duplicates are not removed.
	 */
	public Message createSuspendRequest(
		String accountDN,
		String messageId)
		throws TransformationException {
		traceLogger.text(
			Level.DEBUG_MAX,
			CLASS_NAME,
			"createSuspendRequest",
			"messageId = " + messageId);
		Message message = new Message();
		String dn = createAccountDN(accountDN);
		// TODO do we need to refactor create DN so that it passes all the attributes
		// (similar to what was done with transformX)
		Attribute userStatusAttribute;

		// check to see if we are transforming names and values
		if (xformNamesAndValues()) {
			userStatusAttribute =
				new Attribute(SUSPEND_RESTORE_ATTR_NAME, SUSPEND_ATTR_VALUE);
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"createSuspendRequest",
				"Transforming suspend attribute "
					+ SUSPEND_RESTORE_ATTR_NAME);
		} else {
			String suspendStr = Integer.toString(Account.INACTIVE_STATUS);
			userStatusAttribute =
				new Attribute("eraccountstatus", suspendStr);
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"createSuspendRequest",
				"Using standard suspend attribute eraccountstatus");
		}

		updateAttribute(userStatusAttribute);
		ModifyRequest modReq = new ModifyRequest(dn);
		Modification modification = new Modification("replace");
		modification.setAttribute(userStatusAttribute);
		modReq.addModification(modification);

		// process additional attributes
		Collection suspendAttributes =
			getAdditionalSuspendAttributes(accountDN);
		Iterator itor = suspendAttributes.iterator();
		while (itor.hasNext()) {
			Attribute suspendAttribute = (Attribute) itor.next();
			Modification suspendMod = new Modification("replace");
			suspendMod.setAttribute(suspendAttribute);
			modReq.addModification(suspendMod);
		}
		message.setID(messageId);
		message.addOperation(modReq);

		return message;
	}

	public Message createRestoreRequest(
		String accountDN,
		byte[] newPassword,
		String messageId)
		throws TransformationException {
		Message message = new Message();
		String dn = createAccountDN(accountDN);
		// This first value is always overwritten by one of the branches below.
		Attribute userStatusAttribute =
			new Attribute(SUSPEND_RESTORE_ATTR_NAME, RESTORE_ATTR_VALUE);
		// check to see if we are transforming names and values
		if (xformNamesAndValues()) {
			userStatusAttribute =
				new Attribute(SUSPEND_RESTORE_ATTR_NAME, RESTORE_ATTR_VALUE);
		} else {
			// 0 means restore in the untransformed status encoding, matching 1 for suspend above.
			String restoreStr = Integer.toString(Account.ACTIVE_STATUS);
			userStatusAttribute =
				new Attribute("eraccountstatus", restoreStr);
		}
		updateAttribute(userStatusAttribute);
		ModifyRequest modReq = new ModifyRequest(dn);
		Modification modification = new Modification("replace");
		modification.setAttribute(userStatusAttribute);
		modReq.addModification(modification);

		//	if we have a password, add that
		if (newPassword != null) {
			Attribute passwordAttribute =
				new Attribute(
					"erpassword",
					new String(newPassword));
			updateAttribute(passwordAttribute);
			Modification pwmod = new Modification("replace");
			pwmod.setAttribute(passwordAttribute);
			modReq.addModification(pwmod);
		}

		// process additional attributes
		Collection restoreAttributes =
			getAdditionalRestoreAttributes(accountDN);
		Iterator itor = restoreAttributes.iterator();
		while (itor.hasNext()) {
			Attribute restoreAttribute = (Attribute) itor.next();
			// When an explicit new password is given, the stored erpassword from the restore list
			// is skipped so the request does not carry two password replaces. The comparison uses
			// the local name, but that name was already renamed by updateAttribute, so it only
			// matches when no remote name is configured.
			if (newPassword == null
				|| !restoreAttribute.getName().toLowerCase().equals(
					"erpassword".toLowerCase())) {

				Modification restoreMod =
					new Modification("replace");
				restoreMod.setAttribute(restoreAttribute);
				modReq.addModification(restoreMod);
			}
		}

		message.setID(messageId);
		message.addOperation(modReq);

		return message;
	}

	public Message createChangePasswordRequest(
		String accountDN,
		String newPassword,
		String messageId)
		throws TransformationException {
		Message message = new Message();
		String dn = createAccountDN(accountDN);
		Attribute passwordAttribute =
			new Attribute("erpassword", newPassword);
		updateAttribute(passwordAttribute);
		ModifyRequest modReq = new ModifyRequest(dn);
		Modification modification = new Modification("replace");
		modification.setAttribute(passwordAttribute);
		modReq.addModification(modification);

		Collection reqModAttributes =
			getAddtionalChangePasswordAttributes(accountDN);

		Iterator attrItor = reqModAttributes.iterator();
		while (attrItor.hasNext()) {
			Attribute reqAttribute = (Attribute) attrItor.next();
			// check to see if we have a duplicate password
			if (!(reqAttribute.getName().toLowerCase().equals(
				"erpassword".toLowerCase()))) {
				modification = new Modification("replace");
				modification.setAttribute(reqAttribute);
				modReq.addModification(modification);
			}
		}

		message.setID(messageId);
		message.addOperation(modReq);

		return message;
	}

	public String transformCompareDN(String accountDN)
			throws TransformationException {
		return createAccountDN(accountDN);
	}

	public Message createDeleteRequest(String accountDN, String messageId)
			throws TransformationException {

		Message message = new Message();
		String dn = createAccountDN(accountDN);
		DeleteRequest delReq = new DeleteRequest(dn);

		message.setID(messageId);
		message.addOperation(delReq);

		return message;
	}

	/**
	 * This method returns the filter string with transformed names/values.
	 * Local attributes will be translated to remote.
	 * @param filterStr
	 * @return the transformed filter string, or the original one on failure
	 */
	public String transformFilter(String filterStr) {
		// A null or empty filter becomes "", never null.
		if (filterStr == null || filterStr.equals("")) {
			return "";
		}

		// Any parse or transform failure leaves the caller with the untransformed filter, and the
		// error is only traced.
		String xformedFilterStr = filterStr; // in case we fail make sure to fall back on
		// non-transformed value
		try {
			// convert string to filter
			Filter filter = Filter.genFilterFromString(filterStr);

			// walk filter tree converting
			transformFilterElement(filter);

			// reset filter string
			xformedFilterStr = Filter.genStringFromFilter(filter);
		} catch (Exception e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"transformFilter",
				e,
				"filter \"" + filterStr + "\"");
		}
		return xformedFilterStr;
	}

	// Recursively walk filter tree and convert values/names
	private void transformFilterElement(Filter filter)
			throws FilterException {
		if (filter instanceof AggregateFilter) {
			// if this is an aggregate filter, then recurse through its children
			Iterator itor = ((AggregateFilter) filter).getFilter().iterator();
			while (itor.hasNext()) {
				transformFilterElement((Filter) itor.next());
			}

		} else {
			// if this is an Attribute Value Assertion, then convert it
			if (filter instanceof AttributeValueAssertion) {

				AttributeValueAssertion ava =
					(AttributeValueAssertion) filter;
				String attrName = ava.getAttributeName();
				String attrValue = ava.getAssertionValue();

				// just put this in a dummy attribute and use updateAttribute
				Attribute dummyAttribute =
					new Attribute(attrName, attrValue);
				updateAttribute(dummyAttribute);
				attrName = dummyAttribute.getName();
				attrValue = (String) dummyAttribute.getSingleValue();

				// now reset the ava properties
				ava.setAttributeName(attrName);
				ava.setAssertionValue(attrValue);
			}
		}
	}

	/*
	
	 * In account DN every attribute value should be followed by RDN       
	 * delimiter 'comma'                                                  
	 *                                                                    
	 * Hub put attribute values into account DN in same case as were    
	 * given                                                            
	 *                                                                    
	 * Examples: erRacfPassphrase="Racf Passphrase",erRacfMaster=RacfMasterName
	 * 
	 * Returns the DN for the remote system.  
	 * A given DN is split into its RDNs which are joined again.
	 * An empty DN is constructed from the additional attributes
	 * in the environment marked as remote RDN.
	 * 
	 * Ex. 
	 * eruidB=user1, cn=sample, mail=null
	 */
	public String transformDN(String DN) throws TransformationException {

		traceLogger.text(
			Level.DEBUG_MAX,
			CLASS_NAME,
			"transformDN",
			"Input DN = \"" + DN + "\"");

		// With no DN, the DN is built only from environment remote RDN attributes. For example,
		// the env entries cn="a,b" and ou=x give "cn=a\,b, ou=x". Only commas are escaped in this
		// path.
		if (DN == null || DN.length() == 0) {
			String defaultDN = "";
			Iterator rdnAttrItor = getAdditionalRDNAttributes().iterator();
			while (rdnAttrItor.hasNext()) {
				Attribute rdnAttribute = (Attribute) rdnAttrItor.next();

				traceLogger.text(
					Level.DEBUG_MAX,
					CLASS_NAME,
					"transformDN",
					"rdnAttribute = " + rdnAttribute);

				Object val = rdnAttribute.getSingleValue();
				String avaValueString = "";
				// in case of attribute with binary values e.g. erCertificate 
				// the getSingleValue returns byte array, which can not be 
				// converted to string using toString() method
				if (val instanceof byte[]) {
					try {
						// UTF-8 is always supported, so this catch is not expected to run; if it
						// did, avaValueString would stay "" and the RDN would be skipped.
						avaValueString = new String((byte[]) val, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						traceLogger.exception( Level.DEBUG_MIN,
						CLASS_NAME,"transformDN",
						e, e.getMessage());
					}
					traceLogger.text(Level.DEBUG_MAX, 
					CLASS_NAME, 
					"transformDN",
					"Binary attribute value for rdnAttribute " 
						+ rdnAttribute.getName() 
						+ " mapped to \"" + avaValueString + "\"");
				}
				else {
					avaValueString = (val == null)? "" : val.toString();
				}

				if (avaValueString.length() != 0) {
					StringBuffer avaValueEscapedComma =
						new StringBuffer(avaValueString.length());
					for (int i = 0; i < avaValueString.length(); i++) {
						if (avaValueString.charAt(i) == ',') {
							avaValueEscapedComma.append('\\');
						}
						avaValueEscapedComma.append(
							avaValueString.charAt(i));
					}
					avaValueString = avaValueEscapedComma.toString();

					if (defaultDN.length() != 0) {
						defaultDN += ", ";
					}

					defaultDN += rdnAttribute.getName()
						+ "=" + avaValueString;
				}
			}
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"transformDN",
				"constructed DN from RDN components = \"" + defaultDN + "\"");

			return defaultDN;
		}
		// index DN from 0 here!
		String xformedDN = "";

		// DN should aready be in escaped format
		//	      cn= CN2\,cn=\(extended\),ou=\+unit
		//        0 1  23              231234  12  
		// DN         AVA                AVA    AVA
		String[] avas = LdapUtil.explodeDN(DN, false);

		for (int i = 0; i < avas.length; i++) {
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"transformDN",
				"avas[" + i + "] = " + avas[i]);
			RDN rdn = new RDN();
			rdn.setRDN(avas[i]);
			String name = rdn.getAttributeType();
			String value = rdn.getAttributeValue();
			if (!(name.equals(""))) {
				Attribute attr = new Attribute(name, value);
				// newRDN is built from the name and value as changed by updateAttribute, and the
				// RDNs are rejoined with ",".
				updateAttribute(attr);
				if (!xformedDN.equals("")) {
					xformedDN += ",";
				}
				RDN newRDN = new RDN(attr.getName(), (String) attr.getSingleValue());
				xformedDN += newRDN.toString();
			}
		}

		traceLogger.text(
			Level.DEBUG_MAX,
			CLASS_NAME,
			"transformDN",
			"transformed DN = \"" + xformedDN + "\"");

		return xformedDN;
	}

	/**
	 * Returns the DN translated back to the local system. 
	 * Every RDN of the DN is split into name and value, which are
	 * translated back to the local name and value.
	 * 
	 * Ex. 
	 * eruidB=user1 
	 * cn=sample
	 */
	public String transformDNReverse(String DN) throws TransformationException {
		// index DN from 0 here!
		String xformedDN = "";
		// First cut up the dn into its multi part
		String[] avas = LdapUtil.explodeDN(DN, false);
		if (avas == null) {
			return xformedDN;
		}
		for (int i = 0; i < avas.length; i++) {
			// Splitting on "=" loses everything after a second "=" and ignores escaping. For
			// example, "cn=a\=b" gives the value "a\". Values containing "=" are cut short.
			StringTokenizer st =
				new StringTokenizer(avas[i], "=");
			String name = "";
			String value = "";
			if (st.hasMoreTokens()) {
				name = st.nextToken();
			}
			if (st.hasMoreTokens()) {
				value = st.nextToken();
			}

			if (!(name.equals(""))) {
				Attribute attr = new Attribute(name, value);
				try {
					// Failures in reverse transformation are printed, and the untransformed name
					// and value are kept.
					updateAttributeReverse(attr);
				} catch (Exception re) {
					re.printStackTrace();
				}
				name = attr.getName();
				value = attr.getSingleValue().toString();

				// The separator depends on i, not on whether an earlier RDN was written. An RDN
				// with an empty name at index 0 would leave a leading comma.
				if (i > 0) {
					xformedDN += ",";
				}
				xformedDN +=
					attr.getName()
						+ "="
						+ attr.getSingleValue().toString();
			}
		}
		return xformedDN;
	}

	/** 
	 * This method returns an <code>AddRequest</code> with transformed
	 * names/values.  Remote attributes will be translated to local.
	 * @param addRequest
	 * @return AddRequest
	 * @throws TransformationException
	 */
	public AddRequest transformAddNotification(AddRequest addRequest)
			throws TransformationException {

		AddRequest xFormedAddRequest = new AddRequest();

		xFormedAddRequest.setEntry(
			transformSearchResponseEntry(addRequest.getEntry()));

		return xFormedAddRequest;
	}

	/** 
	 * This method returns an <code>ModifyRequest</code> with the DN
	 * translated back to local and the modification attributes passed
	 * through updateAttributeReverse.
	 * @param modRequest
	 * @return ModifyRequest
	 * @throws TransformationException
	 */
	public ModifyRequest transformModifyNotification(ModifyRequest modRequest)
			throws TransformationException {

		// transform the DN
		String xFormedDN = transformDNReverse(modRequest.getDN());
		// The DN is mapped back to local. The modifications go through updateAttributeReverse, which
		// maps remote to local, and their attributes are changed in place on the incoming request.
		ModifyRequest xFormedModRequest = new ModifyRequest(xFormedDN);

		// add the modifications
		Iterator itor = modRequest.getModifications().iterator();
		while (itor.hasNext()) {
			Modification mod = (Modification) itor.next();
			if (mod.getAttribute() != null) {
				Attribute attr = mod.getAttribute();
				updateAttributeReverse(attr);
				Modification xFormedMod =
					new Modification(mod.getOperation());
				xFormedMod.setAttribute(attr);
				xFormedModRequest.addModification(xFormedMod);
			}
		}
		return xFormedModRequest;
	}

	/** 
	 * This method returns an <code>DeleteRequest</code> with the DN
	 * translated back to local.
	 * @param delRequest
	 * @return DeleteRequest
	 * @throws TransformationException
	 */
	public DeleteRequest transformDelNotification(DeleteRequest delRequest)
			throws TransformationException {

		DeleteRequest xFormedDelRequest =
			new DeleteRequest(transformDNReverse(delRequest.getDN()));

		return xFormedDelRequest;
	}
	//
	// Private methods for transformation
	//

	/**
	 * A local method that will update the name an values in the attribute
	 * according to any transformation information that we ahve.
	 *
	 * @param attribute Attribute to transform
	 */
	private void updateAttribute(Attribute attribute) {
		// if no changes just return,
		// some methods call more often than needed
		// need optimization
		if (env.get("com.ibm.itim.remoteservices.ResourceProperties.TRANSFORM_NAMES_AND_VALUES") == null) {
			return;
		}
		// Everything below works on the lower-cased name, so parser lookups are expected to be
		// keyed in lower case.
		String attrName = attribute.getName().toLowerCase();
		if (attrName.toLowerCase().equals("eruid")) {
			// eruid is renamed to the remote account name "user" without any value conversion.
			attribute.setName(ACCOUNT_CLASS_NAME);
			return;
		}
		// update name and value
		if (attrName == null || attrName.equals("")) {
			// short circuit if attr name is null
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"updateAttribute",
				attrName + " does not exist in map table");
			return;
		}

		Collection attrValues = attribute.getValues();
		String remoteType = parser.getRemoteType(attrName);
		Vector newAttrValues = null;

		if (remoteType != null && !remoteType.equals("")) {
			// CSL joins all values into one trimmed, comma-separated value. For example, [" a", "b
			// "] becomes ["a,b"]. Commas inside values are not escaped, so the reverse split would
			// yield extra values.
			if (remoteType.equals(REMOTE_CSL)) {

				newAttrValues = new Vector(1);
				// optimize to minimize memory reallocations
				StringBuffer cslAttrValue = new StringBuffer(256);

				Iterator attrValuesIter = attrValues.iterator();
				while (attrValuesIter.hasNext()) {
					// Non-String values, such as binary ones, throw ClassCastException here and in
					// the branch below.
					String nextVal = (String) attrValuesIter.next();
					cslAttrValue.append(nextVal.trim());
					if (attrValuesIter.hasNext()) {
						cslAttrValue.append(',');
					}
				}

				traceLogger.text(
					Level.DEBUG_MAX,
					CLASS_NAME,
					"updateAttribute",
					"Transforming attribute "
						+ attrName
						+ " to CSL, new attribute value is: "
						+ cslAttrValue.toString());
				//	init the attribute value for 
				//	attr and add the csl string as attr value
				//	this would be thr inly value of attr values
				newAttrValues.addElement(cslAttrValue.toString());

			} else {

				newAttrValues = new Vector(attrValues.size());
				Iterator attrValuesIter = attrValues.iterator();

				while (attrValuesIter.hasNext()) {
					String attrValue = (String) attrValuesIter.next();
					newAttrValues.addElement(
						convertAttributeValue(attrValue, remoteType));
				}
			}
		} else {
			newAttrValues = new Vector(attrValues);
		}

		// assign values and name
		attribute.setValues(newAttrValues);
		// When no remote name is configured, the attribute keeps its original name (not
		// lower-cased), with the values possibly converted.
		String remoteName = parser.getRemoteName(attrName);
		if (remoteName != null && !remoteName.equals("")) {

			attribute.setName(remoteName);
		} else {
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"updateAttribute",
				"Transforming attribute "
					+ attrName
					+ ", remote name is null");
		}
	}

	private void updateAttributeReverse(Attribute attribute) {
		// if no changes just return, 
		// some methods call more often than needed
		// need optimization
		if (env.get("com.ibm.itim.remoteservices.ResourceProperties.TRANSFORM_NAMES_AND_VALUES") == null) {
			return;
		}

		String remoteName = attribute.getName().toLowerCase();
		if (remoteName
			.toLowerCase()
			.equals(ACCOUNT_CLASS_NAME.toLowerCase())) {
			attribute.setName("eruid");
			return;
		}
		// Unknown remote names are left exactly as they are, with no value conversion.
		String attrName = parser.getAttributeName(remoteName);
		if (attrName == null || attrName.equals("")) {
			// short circuit if attr name is null
			// preserve current value and return
			return;
		}

		// still perform name transformation
		// even if there is no remote type

		String remoteType = parser.getRemoteType(attrName);
		if (remoteType != null) {
			// if there is a remote type transform the value
			if (!remoteType.equals("")) {
				Collection attrValues = attribute.getValues();
				Vector newAttrValues =
					new Vector(attrValues.size());

				if (remoteType.equals(REMOTE_CSL)) {
					String remoteValue =
						(String) attribute.getSingleValue();
					// The reverse CSL split drops empty tokens. For example, "a,,b" becomes
					// ["a","b"], and "" yields no values.
					if (remoteValue != null) {
						StringTokenizer st =
							new StringTokenizer(remoteValue, ",");
						while (st.hasMoreTokens()) {
							newAttrValues.addElement(
								st.nextToken());
						}
					}
				} else {
					Iterator attrValuesIter = attrValues.iterator();
					while (attrValuesIter.hasNext()) {
						String remoteValue =
							(String) attrValuesIter.next();
						newAttrValues.addElement(
							convertAttributeValueReverse(
								remoteValue,
								remoteType));
					}
				}
				attribute.setValues(newAttrValues);
			}
		}

		// always set name even if no remote type
		// was found
		attribute.setName(attrName);
	}

	private String convertAttributeValue(
		String localValue,
		String remoteType) {

		String remoteValue = localValue;

		// Any local value other than a case-insensitive "TRUE" maps to the false form, including
		// "" and any misspelled value.
		if (remoteType.equals(REMOTE_BOOL_YN)) {
			if (localValue.toLowerCase().equals(LOCAL_TRUE.toLowerCase())) {
				remoteValue = "Y";
			} else {
				remoteValue = "N";
			}
		} else if (remoteType.equals(REMOTE_BOOL_YESNO)) {
			if (localValue.toLowerCase().equals(LOCAL_TRUE.toLowerCase())) {
				remoteValue = "Yes";
			} else {
				remoteValue = "No";
			}
		} else if (remoteType.equals(REMOTE_BOOL_10)) {
			if (localValue.toLowerCase().equals(LOCAL_TRUE.toLowerCase())) {
				remoteValue = "1";
			} else {
				remoteValue = "0";
			}
		}

		else if (remoteType.equals(REMOTE_DATE_MMDDYY)) {
			// Month Day Year 020298 = 02/02/98
			try {
				GeneralizedTime gt = new GeneralizedTime(localValue);
				// Each date conversion keeps the original local value when parsing fails.
				remoteValue = gt.getMM() + gt.getDD() + gt.getYY();
			} catch (Exception e) {
				traceLogger.exception(
					Level.DEBUG_MIN,
					CLASS_NAME,
					"convertAttributeValue",
					e,
					"Type " + REMOTE_DATE_MMDDYY + ": " + localValue);
			}
		} else if (remoteType.equals(REMOTE_DATE_YYYYMMDD)) {
			// YYYY/MM/DD format 19980202 = 02/02/98
			try {
				GeneralizedTime gt = new GeneralizedTime(localValue);
				remoteValue = gt.getYYYY() + gt.getMM() + gt.getDD();
			} catch (Exception e) {
				traceLogger.exception(
					Level.DEBUG_MIN,
					CLASS_NAME,
					"convertAttributeValue",
					e,
					"Type " + REMOTE_DATE_YYYYMMDD + ": " + localValue);
			}
		} else if (remoteType.equals(REMOTE_DATE_YYYYMMDD_HH_MM_SSSS)) {
			// date with hours, minutes and seconds set to zero
			try {
				GeneralizedTime gt = new GeneralizedTime(localValue);
				// Minutes and seconds become "000000" rather than "0000". For example, 1998-02-02
				// 13:xx gives "1998020213000000", which is six digits longer than the type name
				// suggests.
				remoteValue =
					gt.getYYYY()
						+ gt.getMM()
						+ gt.getDD()
						+ gt.gethh()
						+ "000000";
			} catch (Exception e) {
				traceLogger.exception(
					Level.DEBUG_MIN,
					CLASS_NAME,
					"convertAttributeValue",
					e,
					"Type "
						+ REMOTE_DATE_YYYYMMDD_HH_MM_SSSS
						+ ": "
						+ localValue);
			}
		} else if (remoteType.equals(REMOTE_LOGIN_TIMES)) {
			// local value is a bit string like
			// '1111000000000000000000000000011111111111111111111111000000'B
			// every set bit becomes '*', every other bit a space
			remoteValue = "";
			// Every bit becomes one character: '*' when set, ' ' when clear. The remote string
			// length equals the bit count.
			BitString bs = new BitString(localValue);
			boolean[] bitValues = bs.getValues();
			for (int i = 0; i < bitValues.length; i++) {
				if (bitValues[i]) {
					remoteValue = remoteValue + "*";
				} else {
					remoteValue = remoteValue + " ";
				}
			}
		}
		return remoteValue;
	}

	private String convertAttributeValueReverse(
		String remoteValue,
		String remoteType) {

		String localValue = remoteValue;

		if (remoteType.equals(REMOTE_BOOL_YN)) {
			if (remoteValue.toLowerCase().equals("y")) {
				localValue = LOCAL_TRUE;
			} else {
				localValue = LOCAL_FALSE;
			}
		} else if (remoteType.equals(REMOTE_BOOL_YESNO)) {
			if (localValue.toLowerCase().equals("yes")) {
				localValue = LOCAL_TRUE;
			} else {
				localValue = LOCAL_FALSE;
			}
		} else if (remoteType.equals(REMOTE_BOOL_10)) {
			if (localValue.equals("1")) {
				localValue = LOCAL_TRUE;
			} else {
				localValue = LOCAL_FALSE;
			}
		}

		else if (remoteType.equals(REMOTE_DATE_MMDDYY)) {
			// Month Day Year 020298 = 02/02/98
			String month = remoteValue.substring(0, 2);
			String day = remoteValue.substring(2, 4);
			String year = remoteValue.substring(4, 6);
			GeneralizedTime gt =
				new GeneralizedTime(
					Integer.parseInt(year),
					Integer.parseInt(month),
					Integer.parseInt(day),
					0,
					0,
					0);
			localValue = gt.toString();

		} else if (remoteType.equals(REMOTE_DATE_YYYYMMDD)) {
			// YYYY/MM/DD
			String year = remoteValue.substring(0, 4);
			String month = remoteValue.substring(4, 6);
			String day = remoteValue.substring(6, 8);

			GeneralizedTime gt =
				new GeneralizedTime(
					Integer.parseInt(year),
					Integer.parseInt(month),
					Integer.parseInt(day),
					0,
					0,
					0);
			localValue = gt.toString();

		} else if (remoteType.equals(REMOTE_DATE_YYYYMMDD_HH_MM_SSSS)) {
			// date with hours, remaining digits are ignored
			String year = remoteValue.substring(0, 4);
			String month = remoteValue.substring(4, 6);
			String day = remoteValue.substring(6, 8);
			String hour = remoteValue.substring(8, 10);

			GeneralizedTime gt =
				new GeneralizedTime(
					Integer.parseInt(year),
					Integer.parseInt(month),
					Integer.parseInt(day),
					Integer.parseInt(hour),
					0,
					0);
			localValue = gt.toString();

		} else if (remoteType.equals(REMOTE_LOGIN_TIMES)) {
			char[] remoteChars = remoteValue.toCharArray();
			// This rebuilds the quoted bit-string form. For example, "** " becomes "'110'B". Any
			// character other than '*' counts as a 0 bit.
			localValue = "'";
			for (int i = 0; i < remoteChars.length; i++) {
				if (remoteChars[i] == '*') {
					localValue = localValue + "1";
				} else {
					localValue = localValue + "0";
				}
			}
			localValue = localValue + "'B";
		}
		return localValue;
	}
	
	
	/* This method is called from transformAddRequest only
	 * In account DN every attribute value should be followed by RDN       
	 * delimiter 'comma'                                                  
	 *                                                                    
	 * Hub put attribute values into account DN in same case as were    
	 * given                                                            
	 *                                                                    
	 * Examples: erRacfPassphrase="Racf Passphrase",erRacfMaster=RacfMasterName

	 */
	private String createAccountDN(Collection attrList)
			throws TransformationException {
		// The account DN starts with "eruid=<remote uid>". When no eruid attribute is present, the
		// result starts with ", " followed by the first RDN, or is empty.
		StringBuffer dn = new StringBuffer(256); 

		// first, look for UID attribute

		Attribute uidAttribute = getUIDAttribute(attrList);
		if( uidAttribute != null )
		{
			Attribute newUIDAttribute = new Attribute( uidAttribute );
			updateAttribute( newUIDAttribute );
			dn.append("eruid")
				.append('=')
				.append(escapeDN(newUIDAttribute.getSingleValue().toString()));
		}

		// second, look for other RDN attributes and add them to the dn
		Map xforms = parser.getAttributeTransforms();
		// The RDN order follows the iteration order of the transform map, which the code here does
		// not fix.
		Iterator xformItor = xforms.values().iterator();
		while (xformItor.hasNext()) {
			EnroleAgentMessageTransformation xform =
				(EnroleAgentMessageTransformation) xformItor.next();
			if (xform.getRemoteRDN()) {
				Attribute attr = getAttribute(attrList, xform.getName());
				if (attr != null) {
					// we have the attribute, insert its value into the dn
					Collection values = attr.getValues();
					Iterator valueIt = values.iterator();
					// A multi-valued RDN attribute contributes one "name=value" component per
					// non-empty value.
					while (valueIt.hasNext()) {
						String dnValue = (String) valueIt.next();
						if (dnValue.length() > 0) {
							dn
							.append(", ")
							.append(xform.getName())
							.append('=')
							.append(escapeDN(dnValue));
						}
					}
				} else {
					// we don't have the attribute, but maybe it is in the env
					Object envObj = env.get(xform.getName());
					if (envObj != null) {
						String dnValue = envObj.toString();
						if (dnValue.length() > 0) {
							dn
								.append(", ")
								.append(xform.getName())
								.append('=')
								.append(escapeDN(dnValue));
						}
					}
				}
			}
		}

		return dn.toString();
	}
	/* This method is called from the create*Request, transformModifyRequest
	 * and transformCompareDN methods
	 * In account DN every attribute value should be followed by RDN       
	 * delimiter 'comma'                                                  
	 *                                                                    
	 * Hub put attribute values into account DN in same case as were    
	 * given                                                            
	 *                                                                    
	 * Examples: erRacfPassphrase="Racf Passphrase",erRacfMaster=RacfMasterName 

	 * This method returns the DN translated to the remote system. 
	 * The DN consists of the following: 
	 *    1) UID attribute translated to remote UID
	 *       <RDN>
	 *	 2) Additional attributes marked as remote RDN 
	 *		appended to the dn. 
	 * 
	 * Ex. 
	 * eruidB=user1, cn=sample, mail=null
	 */
	private String createAccountDN(String internalAccountDN)
			throws TransformationException {
		StringBuffer dn = new StringBuffer(256); 

		// first, look for UID attribute

		try {
			AccountSearch accountSearch = new AccountSearch();
			// Both lookup failures are rethrown as TransformationException. Other runtime errors,
			// such as a null uid value, propagate as they are.
			AccountEntity accountEntity = accountSearch.lookup(
					new DistinguishedName(internalAccountDN));
			Account existingAccount = (Account) accountEntity.getDirectoryObject();
			AttributeValues attributes = existingAccount.getAttributes();

			AttributeValue uidAV = attributes.get("eruid");
			if( uidAV != null )
			{
				Attribute newUIDAttribute =
				new Attribute(
							"eruid",
							uidAV.getSingleValue().toString());
				updateAttribute(newUIDAttribute);
				dn.append("eruid").append('=').append(
						escapeDN(newUIDAttribute.getSingleValue().toString()) );
			}
			

			// second, look for other RDN attributes and add them to the dn
			Map xforms = parser.getAttributeTransforms();
			Iterator xformItor = xforms.values().iterator();
			while (xformItor.hasNext()) {
				EnroleAgentMessageTransformation xform =
					(EnroleAgentMessageTransformation) xformItor.next();
				if (xform.getRemoteRDN()) {
					// Attribute names are matched case-insensitively against the stored account's
					// map.
					Attribute attr = getAttribute(attributes.getMap(), xform.getName());
					if (attr != null) {
						// we have the attribute, insert its value into the dn
						Collection values = attr.getValues();
						Iterator valueIt = values.iterator();
						while (valueIt.hasNext()) {
							String dnValue = (String) valueIt.next();
							if (dnValue.length() > 0) {
								dn
								.append(", ")
								.append(xform.getName())
								.append('=')
								.append(escapeDN(dnValue));
							}
						}
					} else {
						// we don't have the attribute, but maybe it is in the env
						Object envObj = env.get(xform.getName());
						if (envObj != null) {
							String dnValue = envObj.toString();
							if (dnValue.length() > 0) {
								dn
									.append(", ")
									.append(xform.getName())
									.append('=')
									.append(escapeDN(dnValue));
							}
						}
					}
				}
			}

			traceLogger.text(Level.DEBUG_MAX, 
					CLASS_NAME, 
					"createAccountDN", 
					"DN: " + dn);
			return dn.toString();
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME, 
					"createAccountDN", e);
			throw new TransformationException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME, 
					"createAccountDN", e);
			throw new TransformationException(e.getMessage(), e);
		}
	}

	// escape separators:
	// - comma
	// - equal sign
	// - backslash 
	private String escapeDN(String dn) {
		// Only backslash, "=" and "," are escaped. For example, "a,b=c" becomes "a\,b\=c". Other
		// DN special characters pass through unchanged.
		StringBuffer escapedDN = new StringBuffer(dn.length());
		for (int i = 0; i < dn.length(); i++) {
			switch (dn.charAt(i)) {
				case '\\' :
				case '=' :
				case ',' :
					escapedDN.append('\\');
					break;
			}
			escapedDN.append(dn.charAt(i));
		}
		return escapedDN.toString();
	}

	/**
	 * This escapes the DN special characters , < > \ " ; + #. For example, "a+b" becomes "a\+b".
	 * Spaces at either end and '=' are not escaped.
	 */
	private String escapeSpecialChar(String attrVal) {
		StringBuffer escapedAttrVal = new StringBuffer(attrVal.length());
		for (int i = 0; i < attrVal.length(); i++) {
			switch (attrVal.charAt(i)) {
				case ',' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				case '<' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				case '>' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				case '\\' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				case '"' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				case ';' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				case '+' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				case '#' :
					escapedAttrVal.append('\\').append(attrVal.charAt(i));
					break;
				default :
					escapedAttrVal.append(attrVal.charAt(i));
					break;
			}
		}
		return escapedAttrVal.toString();
	}

	private Modification convertEmptyToDelete(
		EnroleAgentMessageTransformation xform) {
		String remoteAttributeName = xform.getRemoteName();
		// The remote delete symbol is sent as the value of a replace, under the remote name. No
		// value conversion is applied.
		return new Modification(
			"replace",
			remoteAttributeName,
			xform.getDeleteSymbol());
	}

	private Collection convertReplaceToAddDelete(String internalAccountDN, Modification mod)
			throws TransformationException {

		Vector mods = new Vector(2);
		try {

			// shortcut for a delete operation that carries values
			String modOperation = mod.getOperation();
			// such a modification is passed on unchanged
			if ((modOperation.toLowerCase().equals("delete"))
				&& (!mod.getAttribute().getValues().isEmpty())) {
				mods.add(mod);
				return mods;
			}
			// get the current values of the attribute from the internal account
			AccountSearch accountSearch = new AccountSearch();
			AccountEntity accountEntity = accountSearch.lookup(
					new DistinguishedName(internalAccountDN));
			Account existingAccount = (Account) accountEntity.getDirectoryObject();
			Map attributes = existingAccount.getAttributes().getMap();
			AttributeValue av = 
				(AttributeValue) attributes.get(
						mod.getAttribute().getName().toLowerCase());
			if (av == null) { 
				av = new AttributeValue(mod.getAttribute().getName(), new Vector());
			}			
			
			// convert replace to add delete
			String replaceAVName = mod.getAttribute().getName();
			Collection localValues = av.getValues();
			Collection replaceValues = mod.getAttribute().getValues();
			Vector deleteValues = new Vector();
			Vector addValues = new Vector();

			// check for values to delete
			Iterator localItor = localValues.iterator();
			while (localItor.hasNext()) {
				Object localValue = localItor.next();
				// Values are compared with equals() before any conversion. Local and stored values
				// must therefore use the same representation. Deletes are emitted before adds.
				if (!(replaceValues.contains(localValue))) {
					deleteValues.addElement(localValue);
				}
			}

			// check that we have delete values
			if (deleteValues.size() > 0) {
				Attribute remoteDelAttr = new Attribute(replaceAVName);
				remoteDelAttr.setValues(deleteValues);
				updateAttribute(remoteDelAttr);
				mods.addElement(
					new Modification(
						"delete",
						remoteDelAttr.getName(),
						remoteDelAttr.getValues()));
			}

			// check for values to add
			Iterator replaceItor = replaceValues.iterator();
			while (replaceItor.hasNext()) {
				Object replaceValue = replaceItor.next();
				if (!(localValues.contains(replaceValue))) {
					addValues.addElement(replaceValue);
				}
			}

			// check that we have values to add
			if (addValues.size() > 0) {
				Attribute remoteAddAttr = new Attribute(replaceAVName);
				remoteAddAttr.setValues(addValues);
				updateAttribute(remoteAddAttr);
				Collection values = new Vector();
				Iterator it = remoteAddAttr.getValues().iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					if (obj instanceof String) {
						String value = (String) obj;
						// Adds whose converted values are all empty are dropped. The emitted
						// modification, however, carries all converted values, including empty
						// ones.
						if (value.length() > 0) {
							values.add(value);
						}
					}
				}
				if (!values.isEmpty()) {
					traceLogger.text(
						Level.DEBUG_MAX,
						CLASS_NAME,
						"convertReplaceToAddDelete",
						"Adding "
							+ remoteAddAttr.getName()
							+ ", values: "
							+ values);
					mods.addElement(
						new Modification(
							"add",
							remoteAddAttr.getName(),
							remoteAddAttr.getValues()));
				}
			}

		} catch (Exception e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"convertReplaceToAddDelete",
				e);
			throw new TransformationException(e.getMessage());
		}
		return mods;
	}

	/*
	 * Transforms modifications existing in convertAddDeleteToReplaceMap. Every
	 * Modification in pool has operation add or delete. For every attribute the
	 * pooled Modifications are applied one after the other to the attribute
	 * values of the internal account, and a single "replace" Modification with
	 * the resulting values is created.
	 *                                                                         
	 * Internal system DN is in escaped form and case in it is preserved.
	 *                                                                         
	 * @param internalAccountDN DN of the internal account
	 * @param convertAddDeleteToReplaceMap                                      
	 *                   container where Modifications with "add | delete"      
	 *                   operations are pooled by attribute name to get them    
	 *                   later converted to "replace" operation.                 
	 * @return Collection with all result modifications created per attribute.   
	 */

	private Collection convertAddDeleteToReplace(
		String internalAccountDN,
		Map convertAddDeleteToReplaceMap)
			throws TransformationException {
		try {
			boolean isLogDebugEnabled = traceLogger.isLoggable(Level.DEBUG_MAX);
				
			Set keySet = convertAddDeleteToReplaceMap.keySet();
			Collection replaceModifications = 
				new Vector( keySet.size() );
			// The account is looked up once and then changed only in memory, as pooled mods are
			// replayed. Each attribute's final value set comes from that working copy.
			AccountSearch accountSearch = new AccountSearch();
			AccountEntity accountEntity = accountSearch.lookup(
					new DistinguishedName(internalAccountDN));
			Account existingAccount = (Account) accountEntity.getDirectoryObject();

			// variables in use
			String operation = "";
			Attribute attr = null;
			AttributeValue replaceAttrVal = null;
			
			Iterator keyIterator = keySet.iterator();
			while (keyIterator.hasNext()) {
				String attrName = (String) keyIterator.next();

				traceLogger.text(
					Level.DEBUG_MAX,
					CLASS_NAME,
					"[convertAddDeleteToReplace]",
					" Converting attribute: " 
						+ attrName + " "
						+ "ADD|DELETE to REPLACE");

				Collection modifications =
					(Collection) convertAddDeleteToReplaceMap.get(attrName);

				Iterator it = modifications.iterator();
				while (it.hasNext()) {
					Modification mod = (Modification) it.next();
					attr = mod.getAttribute();
					operation = mod.getOperation();
					Collection values = attr.getValues();
					// in case of delete we will remove value from avList
					if (operation.toLowerCase().equals("delete")) {
				
						// A delete with no values is replayed with an empty collection. Whether
						// that clears the attribute depends on removeAttribute.
						existingAccount.removeAttribute(
								new AttributeValue(attrName, values));
						
						traceLogger.text(
							Level.DEBUG_MAX,
							CLASS_NAME,
							"[convertAddDeleteToReplace]",
							" Applying changes to attribute: " 
								+ attrName + " "
								+ "DELETE operation with values: "
								+ values);
					} else {
						// in case of add we just add these values
						existingAccount.addAttribute(
								new AttributeValue(attrName, values));
				
						traceLogger.text(
							Level.DEBUG_MAX,
							CLASS_NAME,
							"[convertAddDeleteToReplace]",
							" Applying changes to attribute: " 
								+ attrName + " "
								+ "ADD operation with values: "
								+ values );
					}
				} // END while (it.hasNext())

				// check if we should convert "empty" to "delete" for replace 
				// operation 
				replaceAttrVal = existingAccount.getAttribute(attrName);

				Modification replaceMod = null;
				
				// if the attribute still has values
				// we use standard procedure
				if (replaceAttrVal != null
					&& !replaceAttrVal.isValueEmpty()) {
					replaceMod = 
						new Modification( "replace",
								attrName, 
								replaceAttrVal.getValues() );
					updateAttribute( replaceMod.getAttribute() );
				} else {
					replaceMod = 
						new Modification( "replace",
								attrName, 
								new Vector(0) );
					EnroleAgentMessageTransformation xform =
						parser.getTransformation(attrName);
					traceLogger.text(
						Level.DEBUG_MAX,
						CLASS_NAME,
						"[convertAddDeleteToReplace]",
						" Processing if attr "
							+ attrName
							+ " has empty value to convert");
					// With an empty vector, getSingleValue is expected to give null, which
					// triggers the delete symbol only when convertEmptyToDelete would apply.
					// Without xform, the empty replace is sent.
					replaceMod = processConvertEmptyToDelete( replaceMod, xform );
				}

				replaceModifications.add( replaceMod );
			} // END while (keyIterator.hasNext())	
			return replaceModifications;
		} catch (Exception e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
					"[convertAddDeleteToReplace]"
						+ "  "
						+ "internalAccountDN: "
						+ internalAccountDN,
				e);
			throw new TransformationException(e.getMessage());
		}
	}

	/**
	 * 
	 * Attempts to retrieve the UID attribute
	 * 
	 * @param Collection of Attributes to be searched for an attribute named
	 *         eruid
	 * 
	 * @return Attribute named eruid if it exists, otherwise null.
	 */
	Attribute getUIDAttribute(Collection attrList ) {
		
		return getAttribute( attrList, "eruid" );
	}
	 
	/**
	 * 
	 * Attempts to retrieve the an attribute by name
	 * 
	 * @param Collection of Attributes to be searched for anattribute named attrName
	 *         
	 * @return Attribute named <attrName> if it exists, otherwise null.
	 */
	Attribute getAttribute(Collection attrList, String attrName) {
		Iterator attrListItor = attrList.iterator();

		while (attrListItor.hasNext()) {
			Attribute attribute = (Attribute) attrListItor.next();
			// This returns the first case-insensitive match, so duplicate names after the first
			// are ignored.
			if (attribute.getName().equalsIgnoreCase(attrName)) {
				return attribute;
			}
		}

		return null;
		
	}
	
	/**
	 * 
	 * Attempts to retrieve an attribute from the given Map
	 * 
	 * @param Map of AttributeValues to be searched for an attribute named attrName
	 *         
	 * @return Attribute named <attrName> if it exists, otherwise null.
	 */
	Attribute getAttribute( Map map, String attrName) {
		Attribute attribute = null;
		Iterator keyItor = map.keySet().iterator();
		while (keyItor.hasNext()) {
			// Matching walks every key because stored keys may differ in case from transformation
			// names. The attribute returned shares the value collection of the AttributeValue.
			String keyName = keyItor.next().toString();
			if (keyName.equalsIgnoreCase(attrName)) {
				AttributeValue av = (AttributeValue)map.get(keyName); 
				attribute = new Attribute(av.getName());
				attribute.setValues(av.getValues());
				return attribute;
			}
		}
		return attribute;
	}
	
	/**
	 * Returns a collection of Attributes that contain the additional remote RDN
	 * attributes found in the environment properties.
	 * 
	 * @return Collection containing additional Attributes
	 * @throws TransformationException
	 */
	private Collection getAdditionalRDNAttributes() throws TransformationException {
		
		Vector addAttributes = new Vector(40);

		try {

			// Environment keys that match a remote-RDN transformation (lower-cased) become
			// attributes. The key's original case is kept as the attribute name before
			// updateAttribute. Failures are traced, and a partial list is returned.
			Iterator itor = env.keySet().iterator();
			while (itor.hasNext()) {
				String attrName = (String)itor.next();
				EnroleAgentMessageTransformation xFormation  =
					parser.getTransformation(attrName.toLowerCase());
				if (xFormation != null
					&& xFormation.getRemoteRDN()) {
						Object envObj = env.get(attrName);
						if ((envObj != null) && !(envObj.toString()).equals("")) {
							Attribute addAttribute = 
								new Attribute(attrName, envObj.toString());
							updateAttribute(addAttribute);
							addAttributes.addElement(addAttribute);
						}
				}
			}

		} catch (Exception e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"getAdditionalRDNAttributes",
				e);
		}

		return addAttributes;
	}
	
	/**
	 * Returns a collection of Attributes that contain the additional attributes to 
	 * be used by the modify method. These are the account attributes whose
	 * transformation is marked as remoteRequiredModify.
	 * 
	 * @param internalAccountDN The DN of the account for which the operation is being performed
	 * @return Collection containing additional Attributes
	 * @throws TransformationException
	 */
	private Collection getAdditionalModifyAttributes(String internalAccountDN)
			throws TransformationException {
		
		Collection modifyAttributes = new Vector(40);

		try {
			DistinguishedName accountDN = new DistinguishedName(internalAccountDN);
			AccountSearch	accountSearch = new AccountSearch();
			AccountEntity	accountEntity = accountSearch.lookup(accountDN);
			Account	account = (Account) accountEntity.getDirectoryObject();
			AttributeValues attributes = account.getAttributes();
			
			AttributeValueIterator itor = attributes.iterator(); 
			while( itor.hasNext() ){
				AttributeValue av = itor.next();
				String attrName = av.getName(); 
				EnroleAgentMessageTransformation xFormation  =
					parser.getTransformation(attrName.toLowerCase());
				if (xFormation != null
					&& xFormation.getRemoteRequiredModify()) {
					String attrValue = null; 
					// erpassword is stored encrypted and is decrypted to UTF-8 so the remote side
					// gets the clear value. Binary values are decoded as UTF-8, and only the first
					// value is used.
					if( av.getName().toLowerCase().equals( "erpassword" ) ) {
						byte[] encrypted = av.getBytes();
						byte[] unencrypted = EncryptionManager.getInstance().decrypt( encrypted );
						attrValue = new String( unencrypted, "UTF-8" );
					}
					else {
						Object attrVal = av.getSingleValue();
						attrValue = attrVal instanceof byte[]? new String( (byte[]) attrVal, "UTF-8" ) : attrVal.toString();
					}
					Attribute modifyAttribute = 
						new Attribute(attrName, attrValue);
					updateAttribute(modifyAttribute);
					modifyAttributes.add(modifyAttribute);
				}
			}
		} catch (UnsupportedEncodingException e) {
			traceLogger.exception(
					Level.DEBUG_MIN,
					CLASS_NAME,
					"getAdditionalModifyAttributes",
					e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(
					Level.DEBUG_MIN,
					CLASS_NAME,
					"getAdditionalModifyAttributes",
					e);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(
					Level.DEBUG_MIN,
					CLASS_NAME,
					"getAdditionalModifyAttributes",
					e);
		}

		return modifyAttributes;
	}
	
	/**
	 * Returns a Collection of Attributes that contain the additional suspend attributes to 
	 * be used by the suspend request.
	 * 
	 * @param internalAccountDN The DN of the account which is being suspended
	 * 
	 * @return Collection containing additional suspend Attributes
	 * @throws TransformationException
	 */
	private Collection getAdditionalSuspendAttributes(
		String internalAccountDN)
			throws TransformationException {
		
		Vector suspendAttributes = new Vector(40);

		try {
			// Get the account attributes
			AccountSearch accountSearch = new AccountSearch();
			AccountEntity accountEntity = accountSearch.lookup(
					new DistinguishedName(internalAccountDN));
			Account existingAccount = (Account) accountEntity.getDirectoryObject();
			Map attributes = existingAccount.getAttributes().getMap();
			
			Iterator itor = attributes.keySet().iterator();
			while (itor.hasNext()) {
				String attrName = (String)itor.next();
				EnroleAgentMessageTransformation xFormation  =
					parser.getTransformation(attrName.toLowerCase());
				if (xFormation != null
					&& xFormation.getRemoteRequiredSuspend()) {
					AttributeValue av = (AttributeValue) attributes.get(attrName);
					// Despite the variable names, these are the suspend attributes.
					String attrValue = "";
					if( av.getName().toLowerCase().equals( "erpassword" ) ) {
						byte[] encrypted = av.getBytes();
						byte[] unencrypted = EncryptionManager.getInstance().decrypt( encrypted );
						attrValue = new String( unencrypted, "UTF-8" );
					}
					else {
						Object attrVal = av.getSingleValue();
						attrValue = attrVal instanceof byte[]? new String( (byte[]) attrVal, "UTF-8" ) : attrVal.toString();
					}
					Attribute restoreAttribute = 
						new Attribute(attrName, attrValue);					
					updateAttribute(restoreAttribute);
					suspendAttributes.addElement(restoreAttribute);
				}
			}
		} catch (Exception e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"getAdditionalSuspendAttributes",
				e);
		}
		if (suspendAttributes.size() > 0) {
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"getAdditionalSuspendAttributes",
				"Number of additional attributes = " + suspendAttributes.size());
		}
		return suspendAttributes;
	}
	
	/**
	 * Returns a collection of Attributes that contain the additional restore attributes to 
	 * be used by the restore request.
	 * 
	 * @param internalAccountDN The DN of the account which is being restored
	 * @return Collection containing additional restore Attributes
	 * @throws TransformationException
	 */
	private Collection getAdditionalRestoreAttributes(
		String internalAccountDN)
			throws TransformationException {
		
		Vector restoreAttributes = new Vector(40);

		try {
			// Get the account attributes
			AccountSearch accountSearch = new AccountSearch();
			AccountEntity accountEntity = accountSearch.lookup(
					new DistinguishedName(internalAccountDN));
			Account existingAccount = (Account) accountEntity.getDirectoryObject();
			Map attributes = existingAccount.getAttributes().getMap();

			Iterator itor =	attributes.keySet().iterator();
			while (itor.hasNext()) {
				String attrName = (String)itor.next();
				EnroleAgentMessageTransformation xFormation  =
					parser.getTransformation( attrName.toLowerCase() );
				if (xFormation != null
					&& xFormation.getRemoteRequiredRestore()) {
					AttributeValue av = 
						(AttributeValue) attributes.get(attrName);
					if (av != null) {
						String attrValue = "";
						if( av.getName().toLowerCase().equals( "erpassword" ) ) {
							byte[] encrypted = av.getBytes();
							byte[] unencrypted = EncryptionManager.getInstance().decrypt( encrypted );
							attrValue = new String( unencrypted, "UTF-8" );
						}
						else {
							Object attrVal = av.getSingleValue();
							attrValue = attrVal instanceof byte[]? new String( (byte[]) attrVal, "UTF-8" ) : attrVal.toString();
						}
						Attribute restoreAttribute = 
							new Attribute(attrName, attrValue);
						updateAttribute(restoreAttribute);					
						restoreAttributes.addElement(restoreAttribute);
					}
				}
			}
		} catch (Exception e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"getAdditionalRestoreAttributes",
				e);
		}
		if (restoreAttributes.size() > 0) {
			traceLogger.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"getAdditionalRestoreAttributes",
				"Number of additional attributes = " + restoreAttributes.size());
		}
		return restoreAttributes;
	}
	
	/**
	 * Returns a collection of Attributes that contain the additional change password 
	 * attributes.
	 * 
	 * @param internalAccountDN The DN of the account whose password is being changed
	 * @return Collection containing additional password Attributes
	 * @throws TransformationException
	 */
	private Collection getAddtionalChangePasswordAttributes(
		String internalAccountDN)
			throws TransformationException {

		Vector changePasswordeAttributes = new Vector(4);

		try {
			// Get the account attributes
			AccountSearch search = new AccountSearch();
			AccountEntity accountEntity = search.lookup(
					new DistinguishedName(internalAccountDN));
			Account existingAccount = (Account) accountEntity.getDirectoryObject();
			Map attributes = existingAccount.getAttributes().getMap();
			Iterator itor =	attributes.keySet().iterator();
			while (itor.hasNext()) {
				String attrName = (String)itor.next();
				EnroleAgentMessageTransformation xFormation  =
					parser.getTransformation(attrName.toLowerCase());
				if (xFormation != null
					&& xFormation.getRemoteRequiredChangePassword()) {
					AttributeValue av = 
						(AttributeValue)attributes.get(attrName);
					if( av != null ) {
						// Unlike the other gatherers, there is no password decryption or byte[]
						// handling here. The value is sent as the object's toString().
						String attrValue = (av.getSingleValue()).toString();
						Attribute restoreAttribute = 
							new Attribute(attrName, attrValue);
						updateAttribute(restoreAttribute);					
						changePasswordeAttributes.addElement(restoreAttribute);
					}
				}
			}	
		} catch (Exception e) {
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"getAddtionalChangePasswordAttributes",
				e);
		}

		return changePasswordeAttributes;
	}
	
	/**
	 * Returns true if ResourceProperties.TRANSFORM_NAMES_AND_VALUES is set.  This means that
	 * attribute name and value transformation has been requested.
	 * 
	 * @return
	 */
	private boolean xformNamesAndValues() {
		return env.get("com.ibm.itim.remoteservices.ResourceProperties.TRANSFORM_NAMES_AND_VALUES") != null;
	}

} // end class
