// Stand-in for com.crystaldecisions.sdk.occa.infostore.IInfoObject of the report server's SDK (the server is not rebuilt): an object (folder, report) in the info store.
package com.crystaldecisions.sdk.occa.infostore;

public interface IInfoObject {

	int getID();

	void setTitle(String title);

	void setParentID(int parentID);

	IFiles getFiles();
}
