// Part of the stand-in for the report server's SDK (com.crystaldecisions; the server is not rebuilt): objects selected or added, and those deleted until commit.
package com.crystaldecisions.sdk.occa.infostore;

import java.util.ArrayList;
import java.util.List;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;

class InfoObjects extends ArrayList implements IInfoObjects {

	private final int ownerID;
	final List deleted = new ArrayList();

	InfoObjects(int ownerID) {
		this.ownerID = ownerID;
	}

	public IInfoObject add(IPluginInfo kind) {
		InfoObject object = new InfoObject(kind.getProgID(), ownerID);
		add(object);
		return object;
	}

	public void delete(IInfoObject object) {
		remove(object);
		deleted.add(object);
	}
}
