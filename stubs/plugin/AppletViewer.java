// Example that plays the browser's Java plug-in (browsers no longer host applets): logs on to the
// web client, opens the pages given (the last one embeds the applet), loads the applet's class from
// the archives that page names (served from the web application's root), hands it the page's
// parameters, code base, document base and session cookie through an AppletStub and AppletContext,
// and runs init and start in a window.
// java -cp target/classes plugin.AppletViewer http://localhost:8080/enrole/ USER PASSWORD PAGE...
package plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class AppletViewer implements AppletStub, AppletContext {

	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern ENTITY = Pattern.compile("&(lt|gt|quot|apos|amp|#[0-9]+);");
	private static final Map ENTITIES = Map.of("lt", "<", "gt", ">", "quot", "\"", "apos", "'", "amp", "&");
	private static final Pattern PARAM = Pattern.compile("<PARAM NAME=\"([^\"]*)\" VALUE=\"([^\"]*)\">", Pattern.CASE_INSENSITIVE);

	private final URL codeBase;
	private final URL documentBase;
	private final Map parameters = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	private final Map streams = new HashMap();
	private Class appletClass;
	private Applet applet;
	private JFrame frame;

	AppletViewer(URL codeBase, URL documentBase) {
		this.codeBase = codeBase;
		this.documentBase = documentBase;
	}

	public static void main(String[] args) throws Exception {
		String[] pages = new String[args.length - 3];
		System.arraycopy(args, 3, pages, 0, pages.length);
		AppletViewer viewer = open(new URL(args[0]), args[1], args[2], pages);
		viewer.applet = (Applet)viewer.appletClass.getDeclaredConstructor().newInstance();
		viewer.applet.setStub(viewer);

		viewer.frame = new JFrame(viewer.appletClass.getName() + " - " + viewer.documentBase);
		viewer.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		viewer.frame.getContentPane().add(viewer.applet);
		viewer.frame.setSize(size(viewer.getParameter("WIDTH"), 1100), size(viewer.getParameter("HEIGHT"), 700));
		viewer.frame.setVisible(true);
		Thread.currentThread().setContextClassLoader(viewer.appletClass.getClassLoader());
		viewer.applet.init();
		viewer.applet.start();
		viewer.applet.validate();
	}

	/**
	 * Logs on, opens the pages in turn and loads the class of the applet on the last one from the
	 * archives it names, with the page's parameters.
	 */
	public static AppletViewer open(URL base, String user, String password, String[] pages) throws Exception {
		// the session cookie the logon sets goes with every request, the applet's own included
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		get(new URL(base, "logon"), null);
		get(new URL(base, "logon"), "logonID=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		String page = null;
		URL pageUrl = null;
		for (int i = 0; i < pages.length; i++)
			page = get(pageUrl = new URL(base, pages[i]), null);
		// the page's character references read once, as the browser reads the applet's markup
		page = unescape(page);
		Matcher applet = Pattern.compile("<APPLET\\s", Pattern.CASE_INSENSITIVE).matcher(page);
		if (!applet.find())
			throw new IllegalArgumentException("no applet on " + pageUrl + ":\n" + page);
		int start = applet.start();
		int end = page.toUpperCase().indexOf("</APPLET>", start);
		String tag = page.substring(start, page.indexOf('>', start));
		Map attributes = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		for (Matcher m = ATTRIBUTE.matcher(tag); m.find();)
			attributes.put(m.group(1), unescape(m.group(2)));

		AppletViewer viewer = new AppletViewer(new URL(pageUrl, attributes.containsKey("CODEBASE") ? (String)attributes.get("CODEBASE") : "."), pageUrl);
		for (Matcher m = PARAM.matcher(page.substring(start, end)); m.find();)
			viewer.parameters.put(m.group(1), unescape(m.group(2)));
		viewer.parameters.putAll(attributes);

		String[] archives = ((String)attributes.get("ARCHIVE")).split(",");
		URL[] urls = new URL[archives.length];
		for (int i = 0; i < archives.length; i++)
			urls[i] = new URL(viewer.codeBase, archives[i].trim());
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		viewer.appletClass = loader.loadClass(((String)attributes.get("CODE")).replaceAll("\\.class$", ""));
		return viewer;
	}

	/** The applet's class, loaded from the archives its page names. */
	public Class getAppletClass() {
		return appletClass;
	}

	/** Sends a request (a form post when form is given) and returns the page. */
	private static String get(URL url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection)url.openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String page = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
		System.out.println(c.getResponseCode() + " " + url);
		return page;
	}

	/** Replaces the character references of the text once, as a browser reads a page. */
	private static String unescape(String text) {
		StringBuffer out = new StringBuffer();
		Matcher m = ENTITY.matcher(text);
		while (m.find()) {
			String name = m.group(1);
			String c = name.startsWith("#") ? String.valueOf((char)Integer.parseInt(name.substring(1))) : (String)ENTITIES.get(name);
			m.appendReplacement(out, Matcher.quoteReplacement(c));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** A size in pixels; a percentage of the window is taken of the window's default. */
	private static int size(String value, int window) {
		if (value == null)
			return window;
		if (value.endsWith("%"))
			return window * Integer.parseInt(value.substring(0, value.length() - 1)) / 100;
		return Integer.parseInt(value);
	}

	// AppletStub

	public boolean isActive() {
		// Always true, unlike a browser, where an applet is active only from just before start
		// until just before stop.
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String)parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		// The size is the whole window's, title bar and borders included, so the applet gets less
		// than it asked for.
		frame.setSize(width, height);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// Only this one applet can be found; a browser searches every applet on the document by
		// its NAME attribute.
		return name.equals(parameters.get("name")) ? applet : null;
	}

	public Enumeration getApplets() {
		return Collections.enumeration(Collections.singleton(applet));
	}

	/** The browser would leave the applet's page for this one. */
	public void showDocument(URL url) {
		System.out.println("showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " in " + target);
	}

	public void showStatus(String status) {
		// Status text goes to standard output, as there is no status line.
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream)streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}
}
