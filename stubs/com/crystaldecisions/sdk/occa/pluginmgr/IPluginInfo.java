// Stand-in for com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo of the report server's SDK (the server is not rebuilt): the kind of object to create.
package com.crystaldecisions.sdk.occa.pluginmgr;

public interface IPluginInfo {

	String getProgID();
}
