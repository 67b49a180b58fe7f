// Stand-in for com.crystaldecisions.sdk.occa.infostore.IInfoStore of the report server's SDK (the server is not rebuilt): the server's store of folders and reports.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;

public interface IInfoStore {

	IInfoObjects query(String query) throws SDKException;

	void commit(IInfoObjects objects) throws SDKException;

	IInfoObjects newInfoObjectCollection();

	IPluginMgr getPluginMgr() throws SDKException;
}
