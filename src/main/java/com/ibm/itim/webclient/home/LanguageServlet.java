package com.ibm.itim.webclient.home;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Displays the language selection screen
 */

public class LanguageServlet extends BaseServlet {
    /**
     * Starting value in getLocale; both branches there overwrite it.
     */
    private static final String DEFAULT_LANGUAGE = "en";

    private static final Locale DEFAULT_LOCALE = Locale.US;

    private static final String CHOOSE_LANGUAGE = "chooseLanguage";

    private static final String LANGUAGE_PROPS = "enrole.language";

    private static final String HEADER_LANGUAGE_SELECTOR = "headerlanguageselector";

    private static final String HOME_KEY = "enrole.system.home";

    /**
     * Appended to a language directory name to form its image path, for example
     * "fr_FR/images/language".
     */
    private static final String IMAGE = "/images/language";
        
    private static final String UI_PROPERTIES = "enrole.ui";

    private static final String BUILD_VERSION = "enrole.build.version";

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String sourceXML = createScreen(req);
        toHtml(sourceXML, null, "logon.xsl", req, res);

    }

    /*
     * Splits a locale string such as "en_US" into language and country
     */
    private Locale getLocale(String localeString, HttpServletRequest request) {
                
        String language = DEFAULT_LANGUAGE;
        String country = "";

        // "en_US" has '_' at 2 and gives ("en", "US"); "fr" has none and gives ("fr", ""); "_US"
        // has '_' at 0, so the whole string becomes the language and the country is "".
        int index = localeString.indexOf('_');
        if (index <= 0) {
            language = localeString;
        } else {
            language = localeString.substring(0, index);
            country = localeString.substring(index + 1, localeString.length());
        }
        return new Locale(language, country);
    }


    /*
     * Builds the XML for the language selection screen
     */
    private String createScreen(HttpServletRequest req) throws IOException {

        Locale initLocale = getLocale(req);

        I18NMessage labels = new I18NMessage(initLocale, "Labels");
        I18NMessage messages = new I18NMessage(initLocale, "Messages");

        StringBuffer sb = new StringBuffer("");
        String frameTitle;

        // Root element; it is opened here and closed just before returning, so everything appended
        // in between nests inside it.
        Tag page = new Tag(HomeTag.LOGON_PAGE);
        sb.append(page.open());
        frameTitle = labels.getMessage(HomeResourceKey.LOGON_FRAME_TITLE);
        Tag title = new Tag(HomeTag.TITLE, frameTitle);
        sb.append(title.toString());
        
        // customer logo
        CustomerLogo customerLogo = new CustomerLogo();
        sb.append(customerLogo.toString());
        

        // add the header graphic for the language picker
        Tag headerImage = new Tag(HomeTag.HEADER_IMAGE,
                HEADER_LANGUAGE_SELECTOR);
        sb.append(headerImage.toString());
        
        Tag languageList = new Tag(HomeTag.LANGUAGE_LIST);
        // The list stays open until after the help link, so the cue, the language entries and the
        // help link all sit inside it.
        sb.append(languageList.open());
        Tag cueTag = new Tag("cue", messages.getMessage(CHOOSE_LANGUAGE));
        sb.append(cueTag.toString());

        // Add an entry for each installed language
        Vector languages = LanguageInfo.getInstalledLanguages(getServletContext());

        // Entries appear in the order LanguageInfo returns them.
        for (int i = 0; i < languages.size(); i++) {
            String localeString = (String) languages.elementAt(i);
            Locale locale = getLocale(localeString, req); 
            String language = locale.getLanguage();
            String country = locale.getCountry();

            // Each entry's alt text is read from the bundle of the language it stands for, so it
            // appears in that language.
            I18NMessage i18NMessage = new I18NMessage(locale, "Labels");
            String alt = i18NMessage.getMessage("languageAlt");

            Tag languageTag = new Tag(HomeTag.LANGUAGE);
            sb.append(languageTag.open());
            Tag localeStringTag = new Tag(HomeTag.LOCALE_STRING, language);
            sb.append(localeStringTag.toString());
            Tag countryTag = new Tag(HomeTag.COUNTRY, country);
            sb.append(countryTag.toString());
            // The image path uses the full directory name, not the parsed language and country.
            Tag imageTag = new Tag("image", localeString + IMAGE);
            sb.append(imageTag.toString());
            Tag altTag = new Tag("alt", alt);
            sb.append(altTag.toString());
            sb.append(languageTag.close());
        }
        // Add the help link
        String helpText = labels.getMessage(HomeResourceKey.HELP);
        Tag help = new Tag(HomeTag.HELP_LINK, helpText);
        help.addAttribute("align", "right");
        ServletConfig config = this.getServletConfig();
        ServletContext context = config.getServletContext();
        // The href is a JavaScript help call from HelpUtil for the LANGUAGE_SELECTOR key.
        String helpURL = HelpUtil.getJavaScriptHelpMethod(context, req,
                "LANGUAGE_SELECTOR");
        help.addAttribute("href", helpURL);
        sb.append(help.toString());
        sb.append(languageList.close());

        //Add the copyright with the build version
        String buildVersion = PropertiesManager.gInstance().getProperty(UI_PROPERTIES,
                BUILD_VERSION);
        String[] args = { buildVersion };

        String copyrightText = messages.getMessage(HomeResourceKey.COPYRIGHT, args);
        Tag copyright = new Tag(HomeTag.COPYRIGHT, TextUtility.escapeDirectionalCharacters(copyrightText));
        sb.append(copyright.toString());

        sb.append(page.close());
        return sb.toString();

    }
}
