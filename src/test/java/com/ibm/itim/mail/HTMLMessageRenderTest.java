package com.ibm.itim.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.ibm.itim.mail.itim.HTMLMessageRender;

/**
 * The HTML part of a notification mail: the body set into the mail template of the data directory
 * (workflow_systemprocess/notifytemplate.html) with the base URL of the mail settings.
 */
public class HTMLMessageRenderTest {

    @Test
    public void bodyComposedIntoMailTemplateWithItsDefaults() {
        // The tenant "acme" goes into the link, and $LOGON_PARM stays in the HTML for the caller.
        String html = HTMLMessageRender.generateHTML("notifytemplate.html", "Your account is ready.", "acme",
            Locale.FRENCH);
        // The locale gives the page's lang attribute.
        assertTrue(html, html.startsWith("<html lang=\"fr\">"));
        assertTrue(html, html.indexOf("<div>Your account is ready.</div>") > 0);
        // The link starts with the base URL of the mail settings.
        assertTrue(html, html.indexOf("href=\"http://localhost:8080/enrole/acme$LOGON_PARM\"") > 0);

        // no locale: US; no tenant: the placeholder stays for the caller
        html = HTMLMessageRender.generateHTML("notifytemplate.html", "Hi");
        // With no locale given, en_US is used.
        assertTrue(html, html.startsWith("<html lang=\"en_US\">"));
        assertTrue(html, html.indexOf("/enrole$TENANT_ID") > 0);
        // a template that cannot be read leaves the plain body
        assertEquals("Hi", HTMLMessageRender.generateHTML("nosuchtemplate.html", "Hi"));
    }
}
