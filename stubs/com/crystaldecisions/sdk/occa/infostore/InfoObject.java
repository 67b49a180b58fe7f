// Part of the stand-in for the report server's SDK (com.crystaldecisions; the server is not rebuilt): an object and its SI_ properties (SI_ID, SI_NAME, SI_PROGID, SI_OWNERID, SI_PARENT_FOLDER, SI_INSTANCE).
package com.crystaldecisions.sdk.occa.infostore;

import java.util.HashMap;
import java.util.Map;
import com.crystaldecisions.sdk.plugin.desktop.report.IReport;

public class InfoObject implements IReport {

	final Map properties = new HashMap();
	private byte[] fileBytes;

	InfoObject(String progID, int ownerID) {
		properties.put("SI_PROGID", progID);
		properties.put("SI_OWNERID", String.valueOf(ownerID));
		properties.put("SI_INSTANCE", "0");
		properties.put("SI_ID", "0");
	}

	public int getID() {
		return Integer.parseInt((String)properties.get("SI_ID"));
	}

	public void setTitle(String title) {
		properties.put("SI_NAME", title);
	}

	public void setParentID(int parentID) {
		properties.put("SI_PARENT_FOLDER", String.valueOf(parentID));
	}

	public IFiles getFiles() {
		return new IFiles() {
			public void addFile(byte[] content, Object source, String extension, String name, Object options) {
				fileBytes = content;
			}
		};
	}

	/** The object's file: for a report, the document. */
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void refreshProperties() {
	}
}
