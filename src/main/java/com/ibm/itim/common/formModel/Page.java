/*
 * Holds a form page split into head, body and footer, filled from a DOM document by load or set
 * directly, and renders it back as page markup. Rendering pushes the page's objectProfile and cue
 * into the body just before the body writes itself, so those setters must be called before
 * toString or getTemplateString for the values to take effect. The head markup written by toString
 * is built from languageDirection, path and pathFinal rather than from the loaded head object.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.io.Serializable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Page implements Serializable {

    private String tagName = "page";

    private Head head;

    private Body body;

    private Footer footer;

    private String objectProfile;

    private String cue;

    private String languageDirection;
    private String path;
    private String pathFinal;

    private static final String PAGE_MSG_ID1 = "Page.MSG_ID1";

    /**
     * Each section comes from the first matching element anywhere below the root, in document
     * order. A missing section leaves its field as it was, so loading into a reused Page can keep
     * an older section.
     */
    public void load(Document doc) {

        Node node = null;

        Element element = doc.getDocumentElement();

        NodeList list = element.getElementsByTagName("head");

        if ((list != null) && (list.getLength() > 0)) {
            node = list.item(0);
            head = new Head();
            head.load(node);
        }

        list = element.getElementsByTagName("body");

        if ((list != null) && (list.getLength() > 0)) {
            node = list.item(0);
            body = new Body();
            body.load(node);
        }

        list = element.getElementsByTagName("footer");

        if ((list != null) && (list.getLength() > 0)) {
            node = list.item(0);
            footer = new Footer();
            footer.load(node);
        }
    }

    public String getTemplateString() {
        return getTemplateString(Locale.US);
    }

    /**
     * Template output differs from toString only in leaving out the head section and asking the
     * body for its template form; the footer is written the same way in both.
     */
    public String getTemplateString(Locale locale) {
        Tag tag = new Tag(tagName);
        StringBuffer sb = new StringBuffer();

        if (body != null) {
            sb.append(tag.open());
            sb.append('\n');
        }

        if (body != null) {
            // These calls overwrite any objectProfile and cue the body carried, setting them to
            // null when the page has none.
            body.setObjectProfile(objectProfile);
            body.setCue(cue);
            sb.append(body.getTemplateString(locale));
        }

        if (footer != null) {
            sb.append(footer.toString());
        }

        sb.append(tag.close());
        sb.append('\n');

        return sb.toString();
    }

    public String toString() {
        return toString(Locale.US);
    }

    public String toString(Locale locale) {
        Tag tag = new Tag(tagName);
        StringBuffer sb = new StringBuffer();

        if (body != null) {
            sb.append(tag.open());
            sb.append('\n');
        }

        // head section carrying the navigation path information
        Tag head = new Tag("head");
        sb.append(head.open());
        // pathInfo is written when a final path is set, or when both a direction and a path are
        // set. For example, direction "rtl" with path set and pathFinal null gives pathInfo
        // holding only a path element, while a path with no direction writes just an empty head.
        if ((languageDirection != null && path != null) || (pathFinal != null)) {
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", languageDirection);
            sb.append(pathInfo.open());
            if (path != null) {
                Path pathObj = new Path(path);
                sb.append(pathObj.toString());
            }
            if (pathFinal != null) {
                PathFinal pathFinalObj = new PathFinal(pathFinal);
                sb.append(pathFinalObj.toString());
            }
            sb.append(pathInfo.close());
        }
        sb.append(head.close());

        if (body != null) {
            body.setObjectProfile(objectProfile);
            body.setCue(cue);
            sb.append(body.toString(locale));
        }

        if (footer != null) {
            sb.append(footer.toString());
        }

        sb.append(tag.close());
        sb.append('\n');

        return sb.toString();
    }


// getter & setter
    public Head getHead() {
        return head;
    }

    public Body getBody() {
        return body;
    }


    public void setBody(Body body) {
        this.body = body;
    }


    public Footer getFooter() {
        return footer;
    }


    public String getObjectProfile() {
        return objectProfile;
    }

    public void setObjectProfile(String objectProfile) {
        this.objectProfile = objectProfile;
    }

    public String getCue() {
        return cue;
    }

    public void setCue(String cue) {
        this.cue = cue;
    }

    public void setLanguageDirection(String languageDirection) {
        this.languageDirection = languageDirection;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathFinal(String pathFinal) {
        this.pathFinal = pathFinal;
    }

}
