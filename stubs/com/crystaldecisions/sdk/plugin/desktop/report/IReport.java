// Stand-in for com.crystaldecisions.sdk.plugin.desktop.report.IReport of the report server's SDK (the server is not rebuilt): a report object in the info store.
package com.crystaldecisions.sdk.plugin.desktop.report;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

public interface IReport extends IInfoObject {

	void refreshProperties();
}
