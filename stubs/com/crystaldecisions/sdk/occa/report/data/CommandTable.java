// Stand-in for com.crystaldecisions.sdk.occa.report.data.CommandTable of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class CommandTable extends Table implements ICommandTable {

	private String commandText;

	public void setCommandText(String commandText) {
		this.commandText = commandText;
	}
}
