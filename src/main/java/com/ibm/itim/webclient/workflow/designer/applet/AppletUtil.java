package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.nwoods.jgo.JGoBrush;
import com.nwoods.jgo.JGoPen;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Static holder for applet-wide state and helpers; most getters throw until the matching setter
 * has been called during start-up.
 */
public class AppletUtil {
    
    /**
     * Declared but not used by the URL building below, which leaves the port out when the code
     * base has none.
     */
    private static final int DEFAULT_PORT = 80;

    // jGo node types
    static final int OBJ_TYPE_NODE_START = 0;
    static final int OBJ_TYPE_NODE_END = 1;
    static final int OBJ_TYPE_NODE_APPROVAL = 2;
    static final int OBJ_TYPE_NODE_RFI = 3;
    static final int OBJ_TYPE_NODE_APPROVED = 4;
    static final int OBJ_TYPE_NODE_REJECTED = 5;
    static final int OBJ_TYPE_NODE_SUBPROCESS = 6;
    static final int OBJ_TYPE_NODE_LOOP = 7;
    static final int OBJ_TYPE_NODE_OPERATION = 8;
    static final int OBJ_TYPE_NODE_EXTENSION = 9;
    static final int OBJ_TYPE_NODE_SCRIPT = 10;
    static final int OBJ_TYPE_NODE_EMAIL = 11;
    /**
     * Node type constants run 0 to 12 and must stay distinct, since nodes are told apart by these
     * values.
     */
    static final int OBJ_TYPE_TRANSITION= 12;

    // object size
    static final Dimension NODE_DIMENSION = new Dimension(78, 40);
    static final Dimension NODE_SIZE_SMALL_SQUARE = new Dimension(23, 23);

    // INSET
    static final int OUTER_INSET_X = 8;

    static final String NODE_LABEL_APPROVAL = "approval";
    static final String NODE_LABEL_RFI = "rfi";
    static final String NODE_LABEL_SUBPROCESS = "subflow";
    static final String NODE_LABEL_OPERATION = "operation";
    static final String NODE_LABEL_EXTENSION = "extension";
    static final String NODE_LABEL_SCRIPT = "script";
    static final String NODE_LABEL_WORK_ORDER = "workOrder";

    // colors
    static final Color LIGHT_ORANGE = new Color(255,206,156);
    static final Color LIGHT_BLUE = new Color(156,206,255);
    static final Color LIGHT_GREEN = new Color(206,255,206);
    static final Color LIGHT_PURPLE = new Color(254,211,255);

    static final Color DARK_YELLOW = new Color(240,241,143);
    static final Color LIGHT_YELLOW = new Color(255,255,150);
    static final Color IVORY = new Color(244,245,225);
    static final Color BRIGHT_GREY = new Color(238, 238, 238);
    static final Color LIGHT_RED = new Color(255, 192, 192);

    static final Color NODE_COLOR_START = LIGHT_ORANGE;
    static final Color NODE_COLOR_END = NODE_COLOR_START;
    static final Color NODE_COLOR_APPROVAL = LIGHT_BLUE;
    static final Color NODE_COLOR_RFI = LIGHT_GREEN;
    static final Color NODE_COLOR_APPROVED = LIGHT_PURPLE;
    static final Color NODE_COLOR_REJECTED = NODE_COLOR_APPROVED;
    static final Color NODE_COLOR_SUBPROCESS = IVORY;
    static final Color NODE_COLOR_LOOP = LIGHT_RED;
    // color for WF node validation
    static final Color INVALID_COLOR = DARK_YELLOW;

    static final Color NODE_COLOR_OPERATION = new Color(247, 247, 231);
    static final Color NODE_COLOR_EXTENSION = new Color(255, 128, 0);
    static final Color NODE_COLOR_SCRIPT = new Color(255, 214, 255);
    static final Color NODE_COLOR_EMAIL =  new Color(255, 0, 0);

    static final Color BUTTON_COLOR = IVORY;

    // transition
    static final JGoPen TRANS_PEN_VALID = JGoPen.make(65535, 2, Color.black);
    static final JGoPen TRANS_PEN_INVALID = JGoPen.make(65535, 2, INVALID_COLOR);
    static final JGoPen TRANS_PEN_LOOP = JGoPen.make(65535, 2, NODE_COLOR_LOOP);

    // brush for drawing invalid node
    static final JGoBrush INVALID_NODE_BRUSH = JGoBrush.makeStockBrush(INVALID_COLOR);

    // join types of the ports of a loop node
    static final int PORT_JOIN_TYPE_AND = 0;
    static final int PORT_JOIN_TYPE_XOR = 1;

    // The minimum margin constants for buttons
    static final Insets SMALL_BUTTON_MARGIN = new Insets(0, 3, 0, 3);
    static final Insets BIG_BUTTON_MARGIN = new Insets(2, 12, 2, 12);

    // empty border of 5 pixels
    static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    static final String IMG_LOCATION = "/com/ibm/itim/webclient/workflow/designer/applet/images/";

    /**
     * Values accepted by AddModifyRButtons.setType and returned by getType.
     */
    static final int ADD = 1;
    static final int MODIFY = 2;

    // data related
    private static URL m_codeBase;
    private static Locale m_locale;
    private static String m_sessionID;
    private static AppletContext m_wfAppletContext;

    // itim web app path
    private static final String WEBAPP_PATH = "enrole";

    // localized strings related
    private static I18NMessage m_I18NErrorMessage;
    private static I18NMessage m_I18NMessage;
    private static I18NMessage m_I18NLables;

    static String REQUIRED = "* ";
    static String DAGGER = "\u2020 ";

    // tenantDN
    private static String m_tenantDN;

    // wf type
    private static String m_wfType; // entitlementWf | operationWf

    // The global process definition
    private static ProcessDefinition m_pd;

    // The applet
    private static WfDesignerApplet m_applet;

    static void setTenantDN(String tenantDN) {
        m_tenantDN = tenantDN;
    }

    static String getTenantDN() {
        if (m_tenantDN == null)
            throw new RuntimeException("m_tenantDN is not set yet");
        return m_tenantDN;
    }

    static void setWfType(String wfType) {
        m_wfType = wfType;
    }

    /**
     * Throws rather than guessing when the type was never set.
     */
    static boolean isOperationWf() {
        if (m_wfType == null)
            throw new RuntimeException("m_wfType is not set yet");
        return m_wfType.equals("operationWf");
    }

    static boolean isEntitlementWf() {
        return !isOperationWf();
    }

    static void setPD(ProcessDefinition pd) {
        m_pd = pd;
    }

    static ProcessDefinition getPD() {
        if (m_pd == null)
            throw new RuntimeException("m_pd is not set yet");
        return m_pd;
    }

    static void setApplet(WfDesignerApplet applet) {
        m_applet = applet;
    }

    static WfDesignerApplet getApplet() {
        if (m_applet == null)
            throw new RuntimeException("m_applet is not set yet");
        return m_applet;
    }

    /**
     * Set the codeBase member variable
     */
    static void setCodeBase(URL codeBase) {
        m_codeBase = codeBase;
    }

    /**
     * Get the codeBase member variable
     */
    static URL getCodeBase() {
        return m_codeBase;
    }

    /**
     * Get the codeBase for the servlets to present data
     */
    static URL getServletCodeBase() {
        // Without a code base, as when not run as an applet, there is no servlet base and null is
        // returned.
        URL appletCodeBase = getCodeBase();
        if (appletCodeBase == null) {
        	return null;
        }
        int port = appletCodeBase.getPort();

        String servletCodeBaseString =
        		appletCodeBase.getProtocol()
        		+ "://"
        		+ appletCodeBase.getHost()
        		+ (port == -1
            		? ""
            		: ":" + port)
        		+ "/" + WEBAPP_PATH + "/";

        URL servletCodeBase = null;
        try {
        	servletCodeBase = new URL(servletCodeBaseString);
        } catch (MalformedURLException e) {
        	// no servlet code base available
        	servletCodeBase = null;
		}
        return servletCodeBase;
    }

    /**
     * Set the wfAppletContext member variable
     */
    static void setWfAppletContext(AppletContext appletContext) {
        m_wfAppletContext = appletContext;
    }

    /**
     * Get AppletContext
     */
    static AppletContext getWfAppletContext() {
        return m_wfAppletContext;
    }

    static void showDocument(String requestURL) {
        // Page navigation needs an applet context, so outside an applet this does nothing.
        if (isApplet() == false)
            return;

        try {
            // A relative request such as "logon" resolves against the servlet base, giving
            // .../enrole/logon.
            URL url = new URL(getServletCodeBase(), requestURL);
            getWfAppletContext().showDocument(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
    }

    static boolean checkSessionTimedOut(Component parentComponent, ErrorObject errObj) {
        // Exact, case-sensitive match on the error key; takeCareWfAppletException ignores case
        // instead.
        boolean sessionTimedOut = errObj.getErrorMsg().equals("sessionTimedOut");

        if (sessionTimedOut) {
            UIUtil.showErrorMsgDialog(parentComponent, getI18NErrorMessage("sessionTimedOut") + "\n    "+
                                            getI18NErrorMessage("loginAgain"), getLocale());

              // only do this when it is ran from applet
            showDocument("logon");
		}

        return sessionTimedOut;
    }

    /**
     * Shows the localized message for the exception's error key, and on a session time-out also
     * sends the browser to the logon page.
     */
    static void takeCareWfAppletException(Component parentComponent, WfAppletException e) {
        String errorKey = e.getErrorKey();
        boolean sessionTimedOut = errorKey.equalsIgnoreCase("sessionTimedOut");

        if (sessionTimedOut) {
            UIUtil.showErrorMsgDialog(parentComponent, getI18NErrorMessage("sessionTimedOut") + "\n    "+
                                            getI18NErrorMessage("loginAgain"), getLocale());
            showDocument("logon");
        } else
            UIUtil.showErrorMsgDialog(parentComponent, getI18NErrorMessage(errorKey), getLocale());
    }

    /**
     * Set the locale
     */
    static void setLocale(Locale locale) {
        m_locale = locale;
    }

    /**
     * Get locale
     */
    public static Locale getLocale() {
        return m_locale;
    }

    /**
     * Set the sessionID
     */
    static void setSessionID(String sessionID) {
        m_sessionID = sessionID;
    }

    /**
     * Get the sessionID
     */
    static String getSessionID() {
        return m_sessionID;
    }

    /**
     * Check whether the current workflow designer is a WEB applet
     */
    static boolean isApplet() {
        // A set code base is the only sign of running as an applet; a stand-alone run never sets
        // it.
        return m_codeBase != null;
    }

    /**
     * Utility to print to the console
     */
    static void println(Object msg) {
        System.out.println(msg);
    }

    public static String collectionToString(Collection collection) {
        if (collection == null)
            return null;

        if (collection.size() == 0)
            return "Empty collection: collection with the size 0";

        StringBuffer sb = new StringBuffer("{");

        for (Iterator i=collection.iterator(); i.hasNext(); ) {
            Object item = i.next();
            sb.append("[");
            sb.append(item==null ? "null" : item.toString());
            sb.append("]\n");
        }
        sb.append("}");

        return sb.toString();
    }

    public static String mapToString(Map map) {
        if (map == null)
            return null;

        if (map.size() == 0)
            return "Empty Map: map with the size 0";

        StringBuffer sb = new StringBuffer("{");

        Set keySet = map.keySet();

        for (Iterator i=keySet.iterator(); i.hasNext(); ) {
            Object key = i.next();
            Object value = map.get(key);
            sb.append("[");
            sb.append(key.toString());
            sb.append("=");
            sb.append(value==null ? "null" : value.toString());
            sb.append("]\n");
        }
        sb.append("}");

        return sb.toString();
    }

    public static String arrayToString(Object[] objArray) {
        if (objArray == null)
            return null;

        if (objArray.length == 0)
            return "Empty array";

        StringBuffer sb = new StringBuffer("{");

        for (int i=0; i<objArray.length; i++) {
            sb.append("[");
            // Unlike the collection and map versions, a null element throws NullPointerException
            // here.
            sb.append(objArray[i].toString());
            sb.append("]\n");
        }
        sb.append("}");

        return sb.toString();
    }

    public static void verbose(Object msg) {
        System.out.println("\n\n" + msg+"\n\n");
    }

    /**
     * Utility used to indicate a method is not yet implemented
     */
    static void NYI(String msg) {
        System.out.println("NYI: " + msg);
    }

    static void printStackTrace() {
        (new Throwable()).printStackTrace();
    }

    /**
     * Utility to sleep
     */
    static void sleep(long miliSec) {
        // An interrupt just ends the sleep early and the interrupt status is dropped.
        try {
            Thread.sleep(miliSec);
        } catch (InterruptedException e) {
            ;
        }
    }

    // Utility methods related to getting localized strings
    /**
     * Get the localized error string of the specified key
     */
    static String getI18NErrorMessage(String key) {
        // Bundles load lazily with the locale current at first use; resetI18NMessage must be
        // called after changing locale so they reload.
        if (m_I18NErrorMessage == null)
            m_I18NErrorMessage = new I18NMessage(getLocale(), "AppletErrorMessages");

        return m_I18NErrorMessage.getMessage(key);
    }

    static String getI18NErrorMessage(String key, Object[] tokens) {
        if (m_I18NErrorMessage == null)
            m_I18NErrorMessage = new I18NMessage(getLocale(), "AppletErrorMessages");

        return m_I18NErrorMessage.getMessage(key, tokens);
    }

    static String getI18NMessage(String key) {
        if (m_I18NMessage == null)
            m_I18NMessage = new I18NMessage(getLocale(), "AppletMessages");

        return m_I18NMessage.getMessage(key);
    }

    static String getI18NLabel(String key) {
        if (m_I18NLables == null)
            m_I18NLables = new I18NMessage(getLocale(), "AppletLabels");
        return m_I18NLables.getMessage(key);
    }

    /**
     * Get "*" and the label
     */
    static String getI18NLabelRequired(String key) {
        return REQUIRED + getI18NLabel(key);
    }

    static String getI18NTextTemplate(String key) {
        return DAGGER + getI18NLabel(key);
    }

    /**
     * This method is used to reset the i18n message to null for the case
     * the applet is being used in a different locale
     */
    static void resetI18NMessage(){
        m_I18NErrorMessage = null;
        m_I18NMessage = null;
        m_I18NLables = null;
    }

    static boolean isWin2000() {
        String osName = System.getProperty("os.name");
        // Any OS name containing "2000" matches, e.g. "Windows 2000".
        return osName != null && osName.indexOf("2000") != -1;
    }

    /**
     * Given a Map and selected values, return the Collection of selected keys
     * The Map keys cannot be key collections, that is, it can be a Map between
     * <String, String>, but it cannot be a Map between <String, ArrayList>
     */
    static List getKeys(Map map, Collection values) {
        // A null values collection, or one matching nothing, returns null rather than an empty
        // list.
        if (values == null)
            return null;

        Collection allKeys = map.keySet();

        ArrayList selectedKeys = new ArrayList();

        Iterator i = allKeys.iterator();
        while (i.hasNext()) {
            // Keys and values are cast to String, so a map holding other types throws
            // ClassCastException.
            String key = (String) i.next();
            String val = (String) map.get(key);

            Iterator j = values.iterator();
            while (j.hasNext()) {
                // Keys are compared case-insensitively and a key is added once per matching value,
                // so duplicate values give duplicate keys.
                if (val.equalsIgnoreCase((String) j.next()))
                    selectedKeys.add(key);
            }
        }

        return selectedKeys.size() == 0 ? null : selectedKeys;
    }

    /**
     * Given a Map and a Collection of keys to get, return values
     */
    static List getValues(Map map, Collection keys) {
        ArrayList values = new ArrayList();

        Iterator i = keys.iterator();
        while (i.hasNext()) {
            Object key = i.next();
            Object val = map.get(key);
            // Keys without a value are skipped and only logged, so the result can be shorter than
            // the keys given.
            if (val != null) {
                values.add(val);
            } else {
                println("NO val for: "+key);
            }

        }
        return values;
    }

    /**
     * Returns the first word of the text, followed by " ..." if more words follow
     */
    static String getFirstWord(String txt) {
        // Splits on whitespace; blank text gives "", and "Send the mail" gives "Send ...".
        StringTokenizer st = new StringTokenizer(txt);
        String retVal = "";

        if (st.hasMoreTokens()) {
            retVal = st.nextToken();

            if (st.hasMoreTokens())
                retVal += " ...";
        }

        return retVal;
    }

    /**
     * Utility method to check whether an ID is a relevantData ID
     */
    static boolean isRelDataId(ProcessDefinition pd, String id) {
        RelevantDataDefinition relData = pd.getRelevantData(id);
        return relData != null;
    }

    /**
     * Rules to validate a variable name:
     *    1. it has to start with a letter
     *    2. other than the first one, all other must be alphanumeric or "_"
     */
    static boolean isJavaScriptVariable(String id) {
        // Checks only the characters; reserved words such as "var" still pass, and a null id
        // throws.
        char[] idChars = id.toCharArray();
        Character _char = new Character('_');

        if (idChars.length == 0)
            return false;

        // Character.isLetter accepts any Unicode letter, not only ASCII.
        if (!Character.isLetter(idChars[0]))
            return false;

        for (int i=1; i<idChars.length; i++) {
            if (!Character.isLetterOrDigit(idChars[i]) && !(new Character(idChars[i])).equals(_char))
                return false;
        }
        return true;
    }

    /**
     * If this method is used, a thread is started to read the requested file,
     * and the main thread waits so the file can be read fully
     */
    public static String readFile(String filePath) {
        ReadFile readFile = new ReadFile(filePath);
        Thread thread = new Thread(readFile, "ReadFileThread");
        thread.start();

        try{
            // The worker thread is joined at once, so the caller blocks exactly as if the file
            // were read inline.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait returns null, the same as a read that yields no text.
            return null;
        }

        return readFile.getText();
    }

    /**
     * If this method is used, a thread is started to create a requested file,
     * and the main thread waits so the file can be created fully
     */
    public static void createFile(String text, String filePath) {

        Thread thread = new Thread(new CreateFile(text, filePath));

        thread.start();
        try {
            // An interrupted wait is only logged; the caller cannot tell whether the file was
            // fully written.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a copy of the passed in object
     */
    public static Object cloneObject(Object obj) {
        // Deep copy by serializing to memory; obj and everything it references must be
        // Serializable.
        ByteArrayOutputStream baOut;
        ObjectOutputStream out;
        ByteArrayInputStream baIn;
        ObjectInputStream in;

        try {
            baOut = new ByteArrayOutputStream(4096);
            out = new ObjectOutputStream(baOut);
            out.writeObject(obj);
            baIn = new ByteArrayInputStream(baOut.toByteArray());
            in = new ObjectInputStream(baIn);

            return in.readObject();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Any serialization failure is logged and gives null, so callers must expect null for a
        // non-null input.
        return null;
    }
}
