// Stand-in for com.crystaldecisions.report.web.viewer.CrystalReportInteractiveViewer of the report server's SDK (the server is not rebuilt): the interactive viewer, shown like the plain one.
package com.crystaldecisions.report.web.viewer;

public class CrystalReportInteractiveViewer extends CrystalReportViewer {
}
