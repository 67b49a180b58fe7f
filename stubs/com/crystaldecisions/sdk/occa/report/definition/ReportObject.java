// Stand-in for com.crystaldecisions.sdk.occa.report.definition.ReportObject of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;
import com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind;

public class ReportObject extends SDKObject implements IReportObject {

	private String name;
	private int left;
	private int top;
	private int width;
	private int height;
	private IBorder border = new Border();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public IBorder getBorder() {
		return border;
	}

	public void setBorder(IBorder border) {
		this.border = border;
	}

	/** The kind of object; a plain report object is a text. */
	public ReportObjectKind getKind() {
		return ReportObjectKind.text;
	}
}
