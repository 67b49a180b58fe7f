// Stand-in for com.crystaldecisions.report.web.viewer.CrystalReportViewer of the report server's SDK (the server is not rebuilt): the report viewer; writes the document's title and layout texts as an HTML page.
package com.crystaldecisions.report.web.viewer;

import java.io.IOException;
import java.io.Writer;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfos;
import com.crystaldecisions.sdk.occa.report.definition.Areas;
import com.crystaldecisions.sdk.occa.report.definition.FieldObject;
import com.crystaldecisions.sdk.occa.report.definition.ParagraphElements;
import com.crystaldecisions.sdk.occa.report.definition.ParagraphTextElement;
import com.crystaldecisions.sdk.occa.report.definition.Paragraphs;
import com.crystaldecisions.sdk.occa.report.definition.ReportObjects;
import com.crystaldecisions.sdk.occa.report.definition.Sections;
import com.crystaldecisions.sdk.occa.report.definition.TextObject;

public class CrystalReportViewer {

	private Object reportSource;
	private boolean ownPage;

	public void setReportSource(Object reportSource) {
		this.reportSource = reportSource;
	}

	/**
	 * The logon infos here, and the flags of the display and prompt setters below, are ignored in
	 * this stub; the real viewer uses them to log on to the database and to show or hide the page,
	 * group tree, toolbar and prompts.
	 */
	public void setDatabaseLogonInfos(ConnectionInfos databaseLogonInfos) {
	}

	public void setOwnPage(boolean ownPage) {
		this.ownPage = ownPage;
	}

	public void setDisplayPage(boolean display) {
	}

	public void setDisplayGroupTree(boolean display) {
	}

	public void setDisplayToolbar(boolean display) {
	}

	public void setEnableLogonPrompt(boolean enable) {
	}

	public void setEnableParameterPrompt(boolean enable) {
	}

	/** Writes the report to the response, or to out when given. */
	public void processHttpRequest(HttpServletRequest request, HttpServletResponse response, ServletContext context, Writer out) throws IOException {
		if (out == null) {
			response.setContentType("text/html; charset=UTF-8");
			out = response.getWriter();
		}
		ReportClientDocument document = (ReportClientDocument)reportSource;
		String title = document.getReportDocument().getSummaryInfo().getTitle();
		if (ownPage)
			out.write("<html><head><title>" + escape(title) + "</title></head><body>\n");
		out.write("<h1>" + escape(title) + "</h1>\n");
		// This stub writes only each section's texts and field names, with no record data, unlike
		// the real viewer, which renders the report's pages.
		Areas areas = document.getReportDefController().getReportDefinition().getAreas();
		for (int a = 0; a < areas.size(); a++) {
			Sections sections = areas.getArea(a).getSections();
			for (int s = 0; s < sections.size(); s++) {
				ReportObjects objects = sections.getSection(s).getReportObjects();
				out.write("<div>");
				for (int i = 0; i < objects.size(); i++)
					if (objects.get(i) instanceof TextObject)
						out.write("<span>" + escape(text((TextObject)objects.get(i))) + "</span> ");
					else if (objects.get(i) instanceof FieldObject)
						out.write("<span>" + escape(((FieldObject)objects.get(i)).getDataSourceName()) + "</span> ");
				out.write("</div>\n");
			}
		}
		if (ownPage)
			out.write("</body></html>\n");
		out.flush();
	}

	private static String text(TextObject object) {
		StringBuffer text = new StringBuffer();
		Paragraphs paragraphs = object.getParagraphs();
		for (int p = 0; p < paragraphs.size(); p++) {
			ParagraphElements elements = paragraphs.getParagraph(p).getParagraphElements();
			for (int e = 0; e < elements.size(); e++)
				if (elements.get(e) instanceof ParagraphTextElement)
					text.append(((ParagraphTextElement)elements.get(e)).getText());
		}
		return text.toString();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replaceAll("&", "&amp;").replaceAll("<", "&lt;");
	}
}
