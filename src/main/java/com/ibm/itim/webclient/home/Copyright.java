package com.ibm.itim.webclient.home;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class Copyright extends BaseServlet {
    private static final String UI_PROPERTIES = "enrole.ui";

    private static final String BUILD_VERSION = "enrole.build.version";

    String copyrightText;

    public Copyright(HttpServletRequest req) {
        // Kept when reading the property throws an IOException, so the message is still formatted.
        String buildVersion = "0000";
        Locale locale = getLocale(req);
        I18NMessage messages = new I18NMessage(locale, "Messages");
        try {
            buildVersion = PropertiesManager.gInstance().getProperty(
                UI_PROPERTIES, BUILD_VERSION);
        } catch (IOException ioe) {
            // go ahead
        }

        // The build version is the message's only argument.
        String[] args = { buildVersion };
        copyrightText = messages.getMessage("copyright", args);
    }

    public String getXml() {
        StringBuffer sb = new StringBuffer();
        Tag copyright = new Tag("copyright", TextUtility
            .escapeDirectionalCharacters(copyrightText));
        sb.append(copyright.toString());
        return sb.toString();
    }

}
