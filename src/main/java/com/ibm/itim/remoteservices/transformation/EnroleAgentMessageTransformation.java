package com.ibm.itim.remoteservices.transformation;

import java.util.Properties;

/**
 * How one attribute or class of the service profile maps to the managed resource, as read from
 * an EnRoleAttribute or EnRoleClass element of the transformation (xforms) file: its remote name,
 * access and type, whether it is part of the remote RDN, which operations must always send it,
 * how replaces and empty values are converted, its code set and its enumerated values.
 */
public class EnroleAgentMessageTransformation {

	private String name;

	private String remoteName;

	/**
	 * remoteAccess, remoteType, codeSet and deleteSymbol stay null until they are set.
	 */
	private String remoteAccess;

	private String remoteType;

	/**
	 * Every flag starts false, so a conversion or a required send applies only after its setter is
	 * called with true.
	 */
	private boolean remoteRDN = false;

	private String codeSet;

	private boolean remoteRequiredModify = false;

	private boolean remoteRequiredDelete = false;

	private boolean remoteRequiredSuspend = false;

	private boolean remoteRequiredRestore = false;

	private boolean remoteRequiredChangePassword = false;

	private boolean remoteRequiredCompare = false;

	private boolean convertReplaceToAddDelete = false;

	private boolean convertEmptyToDelete = false;

	private String deleteSymbol;

	/**
	 * Starts empty and is never null; getEnumProperties returns this same instance, so changes
	 * made through it change the mapping.
	 */
	private Properties enumProperties = new Properties();

	public EnroleAgentMessageTransformation(String name, String remoteName) {
		// name is the profile-side name and remoteName the name on the resource; neither can
		// change after construction.
		this.name = name;
		this.remoteName = remoteName;
	}

	public String getName() {
		return name;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public String getRemoteAccess() {
		return remoteAccess;
	}

	public void setRemoteAccess(String remoteAccess) {
		this.remoteAccess = remoteAccess;
	}

	public String getRemoteType() {
		return remoteType;
	}

	public void setRemoteType(String remoteType) {
		this.remoteType = remoteType;
	}

	public boolean getRemoteRDN() {
		return remoteRDN;
	}

	public void setRemoteRDN(boolean remoteRDN) {
		this.remoteRDN = remoteRDN;
	}

	public String getCodeSet() {
		return codeSet;
	}

	public void setCodeSet(String codeSet) {
		this.codeSet = codeSet;
	}

	public boolean getRemoteRequiredModify() {
		return remoteRequiredModify;
	}

	public void setRemoteRequiredModify(boolean remoteRequiredModify) {
		this.remoteRequiredModify = remoteRequiredModify;
	}

	public boolean getRemoteRequiredDelete() {
		return remoteRequiredDelete;
	}

	public void setRemoteRequiredDelete(boolean remoteRequiredDelete) {
		this.remoteRequiredDelete = remoteRequiredDelete;
	}

	public boolean getRemoteRequiredSuspend() {
		return remoteRequiredSuspend;
	}

	public void setRemoteRequiredSuspend(boolean remoteRequiredSuspend) {
		this.remoteRequiredSuspend = remoteRequiredSuspend;
	}

	public boolean getRemoteRequiredRestore() {
		return remoteRequiredRestore;
	}

	public void setRemoteRequiredRestore(boolean remoteRequiredRestore) {
		this.remoteRequiredRestore = remoteRequiredRestore;
	}

	public boolean getRemoteRequiredChangePassword() {
		return remoteRequiredChangePassword;
	}

	public void setRemoteRequiredChangePassword(boolean remoteRequiredChangePassword) {
		this.remoteRequiredChangePassword = remoteRequiredChangePassword;
	}

	public boolean getRemoteRequiredCompare() {
		return remoteRequiredCompare;
	}

	public void setRemoteRequiredCompare(boolean remoteRequiredCompare) {
		this.remoteRequiredCompare = remoteRequiredCompare;
	}

	public boolean getConvertReplaceToAddDelete() {
		return convertReplaceToAddDelete;
	}

	public void setConvertReplaceToAddDelete(boolean convertReplaceToAddDelete) {
		this.convertReplaceToAddDelete = convertReplaceToAddDelete;
	}

	public boolean getConvertEmptyToDelete() {
		return convertEmptyToDelete;
	}

	public void setConvertEmptyToDelete(boolean convertEmptyToDelete) {
		this.convertEmptyToDelete = convertEmptyToDelete;
	}

	/**
	 * The value that stands for "delete this attribute" when an empty value is converted.
	 */
	public String getDeleteSymbol() {
		return deleteSymbol;
	}

	public void setDeleteSymbol(String deleteSymbol) {
		this.deleteSymbol = deleteSymbol;
	}

	/**
	 * Adds one enumerated value: the name as stored here and the value sent to the resource.
	 */
	public void addEnumProperties(String key, String value) {
		// A repeated key replaces the value that was added before.
		enumProperties.setProperty(key, value);
	}

	public Properties getEnumProperties() {
		return enumProperties;
	}
}
