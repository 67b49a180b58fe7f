// Stand-in for com.crystaldecisions.sdk.occa.report.application.ReportClientDocument of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.crystaldecisions.sdk.occa.report.data.DataDefinition;
import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.definition.ReportDefinition;
import com.crystaldecisions.sdk.occa.report.document.ISummaryInfo;
import com.crystaldecisions.sdk.occa.report.document.ReportDocument;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

/**
 * A report document: its data definition, tables, layout and summary. The stand-in keeps it
 * in its own serialized form, which is what the info store's report files and saveAs hold.
 */
public class ReportClientDocument extends SDKObject {

	DataDefinition dataDefinition = new DataDefinition();
	Database database = new Database();
	ReportDefinition reportDefinition = new ReportDefinition();
	private ReportDocument reportDocument = new ReportDocument();

	/** Reads a document from a report file's bytes, or an empty document where they hold none. */
	public static ReportClientDocument read(byte[] bytes) {
		try {
			return (ReportClientDocument)new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			return new ReportClientDocument();
		}
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		out.close();
		return bytes.toByteArray();
	}

	public DataDefController getDataDefController() {
		return new DataDefController(this);
	}

	public DatabaseController getDatabaseController() {
		return new DatabaseController(this);
	}

	public ReportDefController getReportDefController() {
		return new ReportDefController(this);
	}

	public ReportDocument getReportDocument() {
		return reportDocument;
	}

	public void modifySummaryInfo(ISummaryInfo summaryInfo) {
		reportDocument.setSummaryInfo(summaryInfo);
	}

	/** What a viewer shows: the document itself. */
	public Object getReportSource() {
		return this;
	}

	/** Writes the document as displayName into the folder the path names (rassdk://folder). */
	public void saveAs(String displayName, String folderPath, int options) throws ReportSDKException {
		String folder = folderPath.startsWith("rassdk://") ? folderPath.substring("rassdk://".length()) : folderPath;
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, displayName));
			out.write(toBytes());
			out.close();
		} catch (IOException e) {
			throw new ReportSDKException(e.toString());
		}
	}

	/**
	 * Does nothing in this stub, while the SDK releases the document it opened.
	 */
	public void close() {
	}
}
