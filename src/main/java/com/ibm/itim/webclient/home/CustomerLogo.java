/*
 * Builds an optional customerLogo element from the UI properties: an image and, when a URL is
 * configured, a JavaScript link that opens it.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.Tag;

public class CustomerLogo {
    private static final String IMAGE_FILE =
        "enrole.ui.customerLogo.image";

    private static final String URL = "enrole.ui.customerLogo.url";

    private static final String CUSTOMER_LOGO_TAG = "customerLogo";

    private static final String UI_PROPERTIES = "enrole.ui";

    private static final String LOGO_JS = "javascript:getLogoPage('";

    public static final String LOGO_WIN_NAME = "logo_win";

    public String toString() {
        StringBuffer sb = new StringBuffer();
        try {
            PropertiesManager pm = PropertiesManager.gInstance();
            String imageFile =
                pm.getProperty(UI_PROPERTIES, IMAGE_FILE);

            // With no image property there is no element at all, even if a URL is configured.
            if (imageFile == null) {
                return "";
            }

            // a logo image is defined
            String urlText = pm.getProperty(UI_PROPERTIES, URL);
            Tag customerLogo = new Tag(CUSTOMER_LOGO_TAG);
            sb.append(customerLogo.open());

            // add image tag - imageFile cannot be null at this point
            if ((imageFile != null) && (!imageFile.equals(""))) {
                Tag img = new Tag("img", imageFile);
                sb.append(img.toString());
            }

            // add url if supplied
            if ((urlText != null) && (!urlText.equals(""))) {
                StringBuffer logoBuf = new StringBuffer(LOGO_JS);
                if (urlText.indexOf("//") == -1) {
                    logoBuf.append("//");
                }
                logoBuf.append(urlText);
                logoBuf.append("')");
                Tag url = new Tag("url", logoBuf.toString());
                sb.append(url.toString());
            }
            sb.append(customerLogo.close());
        } catch (Exception e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        }
        return sb.toString();
    }
}
