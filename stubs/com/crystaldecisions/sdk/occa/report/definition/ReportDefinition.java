// Stand-in for com.crystaldecisions.sdk.occa.report.definition.ReportDefinition of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

/** The report's areas, in order: report header, page header, details, report footer, page footer. */
public class ReportDefinition extends SDKObject implements IReportDefinition {

	private Areas areas = new Areas();

	public ReportDefinition() {
		for (int i = 0; i < 5; i++) {
			Area area = new Area();
			area.getSections().add(new Section());
			areas.add(area);
		}
	}

	public Areas getAreas() {
		return areas;
	}

	public IArea getReportHeaderArea() {
		return areas.getArea(0);
	}

	public IArea getPageHeaderArea() {
		return areas.getArea(1);
	}

	public IArea getDetailArea() {
		return areas.getArea(2);
	}
}
