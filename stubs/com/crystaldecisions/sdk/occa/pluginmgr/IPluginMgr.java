// Stand-in for com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr of the report server's SDK (the server is not rebuilt): looks up object kinds.
package com.crystaldecisions.sdk.occa.pluginmgr;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IPluginMgr {

	IPluginInfo getPluginInfo(String progID) throws SDKException;
}
