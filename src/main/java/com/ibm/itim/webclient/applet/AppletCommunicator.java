/*
 * Sends requests from an applet to servlets resolved against a code base and reads back one
 * serialized ResultObj per call. getI18NHashTable puts the bundle name into the query string and
 * sends the key list as a serialized request body through sendObjectToServletAndGetObject.
 * connectToServletGetObject instead posts its parameters as a form-encoded UTF-8 body. Both build
 * the parameter text with createParamsString. On failure the object path returns an empty
 * ResultObj, while the form path returns null.
 */
package com.ibm.itim.webclient.applet;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * applet Communicator with server
 *
 */
 public class AppletCommunicator {

    private PDLogger traceLogger =
         JLogUtil.getTraceLogger(this);

	private static final String GET_I18N_HASHTABLE = "get_i18n_hashtable";
    public static final String BASE_RESOURCE_BUNDLE = "base_resource_bundle";

	public ResultObj getI18NHashTable (URL servletCodeBase, String baseResourceBundle, ArrayList keysList) {
		HashMap paramsMap = new HashMap ();
		paramsMap.put (BASE_RESOURCE_BUNDLE, baseResourceBundle);
		ResultObj resultObj = sendObjectToServletAndGetObject (servletCodeBase, GET_I18N_HASHTABLE, paramsMap, keysList);
		return resultObj;
	}

	/**
	 * Sends an object to servlet, collects a result object from the servlet and returns it...
	 *
	 */
	protected ResultObj sendObjectToServletAndGetObject (URL servletCodeBase, String targetServlet, Map paramsMap, Object object) {
			ResultObj resultObj = null;
			try {
				// The target is resolved relative to servletCodeBase, and the output of
				// createParamsString, including its trailing newline, is appended after "?". For
				// example, {base_resource_bundle=Labels} yields
				// "get_i18n_hashtable?base_resource_bundle=Labels" followed by a newline.
				URL url = new URL (servletCodeBase, targetServlet + ((paramsMap == null)?"":("?"+createParamsString (paramsMap))));
				URLConnection connection = url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);
				connection.setRequestProperty ("Content-Type", "application/x-java-serialized-object");
				// The serialized body is written, flushed and closed before the response stream is
				// requested, so the whole request body is complete before any reply is read.
				ObjectOutputStream out = new ObjectOutputStream (connection.getOutputStream () );
				out.writeObject (object);
				out.flush ();
				out.close ();
				InputStream inStream = connection.getInputStream ();
				ObjectInputStream in = new ObjectInputStream (inStream);
				// The server must reply with a serialized ResultObj; any other type raises
				// ClassCastException, which the catch below handles.
				resultObj = (ResultObj) in.readObject ();
				if (traceLogger.isLoggable(Level.DEBUG_MAX))
		traceLogger.text(Level.DEBUG_MAX,this,
			"sendObjectToServletAndGetObject()"
				,"resultObj.returnValue = " + String.valueOf (resultObj.getReturnValue ()));
				return resultObj;
			}
			catch (Exception e) {
				// Bad URL, I/O, deserialization and cast failures all end here; the caller
				// receives a default ResultObj whose isError is false and whose return value is
				// null.
				traceLogger.text(Level.DEBUG_MAX,this,
			"sendObjectToServletAndGetObject()"
				,"Caught exception.");
				e.printStackTrace ();
				return new ResultObj ();
			}
	}

	/**
	 * Connects to the servlet and returns a result object from the servlet...
	 *
	 */
	protected ResultObj connectToServletGetObject (URL servletCodeBase, String targetServlet, Map paramsMap) {
			ResultObj resultObj = null;
			try {
				// No query string is added here; the parameters travel in the request body
				// instead.
				URL url = new URL (servletCodeBase, targetServlet);
				URLConnection connection = url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);
				connection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
				String paramsString = createParamsString(paramsMap);
				// The parameter text is encoded as UTF-8 on the wire.
				Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF8");
				out.write (paramsString);
				out.close();
				ObjectInputStream os = new ObjectInputStream (connection.getInputStream () );
				resultObj = (ResultObj) os.readObject ();
			}
			catch (Exception e) {
				e.printStackTrace ();
			}
			// Stays null when any step above threw.
			return resultObj;
	}

	/**
	 * Creates "key1=val1&key2=val2&key3=val3..." string from the specified parameters hashmap...
	 *
	 */
	protected String createParamsString (Map paramsMap) {
		// Keys are written as given and values are URL-encoded. For example, {a="x y"} becomes
		// "a=x+y" followed by a newline. Pairs are joined by '&' in HashMap iteration order, the
		// last pair ends with '\n', and an empty map gives "".
		StringBuffer sb = new StringBuffer ();
		Set keySet = paramsMap.keySet ();
		Iterator i = keySet.iterator ();
		while (i.hasNext ()) {
			String key = (String) i.next ();
			String val = (String) paramsMap.get (key);
			char ch = i.hasNext ()?'&':'\n';
			sb.append (key + "=" + URLEncoder.encode(val) + ch);
		}
		return sb.toString ();
	}

}
