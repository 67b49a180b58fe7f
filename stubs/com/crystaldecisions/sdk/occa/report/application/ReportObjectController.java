// Stand-in for com.crystaldecisions.sdk.occa.report.application.ReportObjectController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.definition.Areas;
import com.crystaldecisions.sdk.occa.report.definition.ISection;
import com.crystaldecisions.sdk.occa.report.definition.ReportObject;
import com.crystaldecisions.sdk.occa.report.definition.ReportObjects;
import com.crystaldecisions.sdk.occa.report.definition.Sections;
import com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind;

public class ReportObjectController {

	private final ReportClientDocument document;

	ReportObjectController(ReportClientDocument document) {
		this.document = document;
	}

	/** Adds the object to the section at index; -1 adds it last. */
	public void add(ReportObject object, ISection section, int index) {
		// Unlike the SDK, whose add declares ReportSDKException, this stub throws nothing checked;
		// a bad index fails with IndexOutOfBoundsException instead.
		ReportObjects objects = section.getReportObjects();
		objects.add(index < 0 ? objects.size() : index, object);
	}

	/** Puts newObject in oldObject's place. */
	public void modify(ReportObject oldObject, ReportObject newObject) {
		ReportObjects objects = sectionObjects(oldObject);
		if (objects != null)
			objects.set(objects.indexOf(oldObject), newObject);
	}

	public void remove(ReportObject object) {
		ReportObjects objects = sectionObjects(object);
		if (objects != null)
			objects.remove(object);
	}

	public ReportObjects getReportObjectsByKind(ReportObjectKind kind) {
		ReportObjects found = new ReportObjects();
		Areas areas = document.reportDefinition.getAreas();
		for (int a = 0; a < areas.size(); a++) {
			Sections sections = areas.getArea(a).getSections();
			for (int s = 0; s < sections.size(); s++) {
				ReportObjects objects = sections.getSection(s).getReportObjects();
				for (int i = 0; i < objects.size(); i++)
					if (objects.getReportObject(i).getKind() == kind)
						found.add(objects.get(i));
			}
		}
		return found;
	}

	private ReportObjects sectionObjects(ReportObject object) {
		Areas areas = document.reportDefinition.getAreas();
		for (int a = 0; a < areas.size(); a++) {
			Sections sections = areas.getArea(a).getSections();
			for (int s = 0; s < sections.size(); s++)
				if (sections.getSection(s).getReportObjects().contains(object))
					return sections.getSection(s).getReportObjects();
		}
		return null;
	}
}
