// Stand-in for com.crystaldecisions.sdk.occa.report.application.GroupController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.Group;
import com.crystaldecisions.sdk.occa.report.data.Groups;

public class GroupController {

	private final ReportClientDocument document;

	GroupController(ReportClientDocument document) {
		this.document = document;
	}

	/** Adds the group at index; -1 adds it last. */
	public void add(int index, Group group) {
		Groups groups = document.dataDefinition.getGroups();
		groups.add(index < 0 ? groups.size() : index, group);
	}

	public void remove(Group group) {
		document.dataDefinition.getGroups().remove(group);
	}
}
