package com.ibm.itim.webclient;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.itim.webclient.WebClientTest.Browser;

/**
 * The import card's upload (import_data) as a browser sends it to the running web application
 * ({@link com.ibm.itim.test.TestWebApp}; MariaDB is expected running), logged on as the administrator.
 */
public class ImportUploadTest {

	@BeforeClass
	public static void start() throws Exception {
		WebClientTest.start();
	}

	/** A file that is not a jar is reported, and the import card offers the upload again instead of a run's status. */
	@Test
	public void uploadOfAFileThatIsNoJarIsReported() throws Exception {
		Browser b = WebClientTest.newAdmin();
		HttpURLConnection c = (HttpURLConnection) new URL(WebClientTest.base + "import_data?command=cmd_upload&fileName=notes.txt").openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + b.cookies.get("JSESSIONID"));
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		c.setDoOutput(true);
		c.getOutputStream().write("--XyZ\r\nContent-Disposition: form-data; name=\"jarFile\"; filename=\"notes.txt\"\r\n\r\nnotes\r\n--XyZ--\r\n".getBytes("UTF-8"));
		String page = new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
		assertTrue(page, page.indexOf("Invalid jar file.") > 0);
		page = b.get("main.jsp?target=import_data&tab=Import");
		assertTrue(page, page.indexOf("cmd_cancel") < 0);
	}
}
