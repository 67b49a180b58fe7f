// Stand-in for the DSML v2 library's com.ibm.dsml2.net.DSML2Connection: the link to a DSML v2
// resource at a URL, through java.net.URLConnection. An http(s) URL takes a request (POST,
// text/xml, UTF-8, optional basic authentication) and answers it; any other URL (e.g. file:) is
// read-only and only supplies a DSML document (getDoOutput() is false).
package com.ibm.dsml2.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

public class DSML2Connection {

    private final URL url;
    private String authorization;
    private URLConnection connection;
    private Writer writer;
    private BufferedReader reader;

    public DSML2Connection(String url) throws IOException {
        this.url = new URL(url);
    }

    public void setBasicAuthentication(String user, String password) {
        authorization = user == null ? null : "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + (password == null ? "" : password)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public void openConnection() throws IOException {
        connection = url.openConnection();
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            if (authorization != null) {
                http.setRequestProperty("Authorization", authorization);
            }
        }
    }

    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    /** Where the request is written (http only). */
    public Writer getWriter() throws IOException {
        if (writer == null) {
            writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        }
        return writer;
    }

    /** The answer (or, for a read-only URL, the document). */
    public BufferedReader getReader() throws IOException {
        if (reader == null) {
            if (writer != null) {
                writer.flush();
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        }
        return reader;
    }

    public void close() {
        try {
            if (writer != null) {
                writer.close();
            }
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            // closing is best effort
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
