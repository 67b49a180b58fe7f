// Stand-in for com.crystaldecisions.sdk.occa.infostore.IInfoObjects of the report server's SDK (the server is not rebuilt): a collection of info store objects, to add to and delete from.
package com.crystaldecisions.sdk.occa.infostore;

import java.util.List;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;

public interface IInfoObjects extends List {

	IInfoObject add(IPluginInfo kind);

	void delete(IInfoObject object);
}
