// Stand-in for the integration engine's com.ibm.di.config.xml.MetamergeConfigXML: a
// configuration document (<MetamergeConfig> with <Folder name="AssemblyLines"> holding
// <AssemblyLine name=".."> elements), read through the JDK's DOM parser from the InputStream given
// as the environment's Context.PROVIDER_URL (none: an empty configuration). Assembly lines can be
// looked up, listed as JNDI Bindings, bound into another configuration and written out.
package com.ibm.di.config.xml;

import com.ibm.di.config.interfaces.AssemblyLineConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetamergeConfigXML {

    private static final String ASSEMBLY_LINES = "AssemblyLines";

    private final Document document;

    public MetamergeConfigXML(Hashtable env) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Object source = env == null ? null : env.get(Context.PROVIDER_URL);
        if (source instanceof InputStream) {
            document = factory.newDocumentBuilder().parse((InputStream) source);
        } else {
            document = factory.newDocumentBuilder().newDocument();
            document.appendChild(document.createElement("MetamergeConfig"));
        }
    }

    /** The Folder element of that name, made when asked to. */
    private Element folder(String name, boolean create) {
        NodeList folders = document.getDocumentElement().getElementsByTagName("Folder");
        for (int i = 0; i < folders.getLength(); i++) {
            Element f = (Element) folders.item(i);
            if (name.equals(f.getAttribute("name"))) {
                return f;
            }
        }
        if (!create) {
            return null;
        }
        Element f = document.createElement("Folder");
        f.setAttribute("name", name);
        document.getDocumentElement().appendChild(f);
        return f;
    }

    public AssemblyLineConfig getAssemblyLine(String name) throws NamingException {
        Element f = folder(ASSEMBLY_LINES, false);
        NodeList lines = f == null ? null : f.getElementsByTagName("AssemblyLine");
        for (int i = 0; lines != null && i < lines.getLength(); i++) {
            if (name.equals(((Element) lines.item(i)).getAttribute("name"))) {
                return new ALConfig((Element) lines.item(i));
            }
        }
        throw new NameNotFoundException("No assembly line " + name);
    }

    /** The elements of a folder (e.g. "AssemblyLines") as Bindings of their name. */
    public Enumeration list(String folderName) {
        Vector bindings = new Vector();
        Element f = folder(folderName, false);
        for (Node n = f == null ? null : f.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                bindings.add(new Binding(e.getAttribute("name"),
                        "AssemblyLine".equals(e.getTagName()) ? (Object) new ALConfig(e) : e));
            }
        }
        return bindings.elements();
    }

    /** Puts a copy of an assembly line of another configuration into this one under the name. */
    public void bind(String name, Object config) {
        Element copy = (Element) document.importNode(((ALConfig) config).element, true);
        copy.setAttribute("name", name);
        folder(ASSEMBLY_LINES, true).appendChild(copy);
    }

    /** Writes the configuration as XML. */
    public void commitChanges(OutputStream out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(document), new StreamResult(out));
    }

    private static class ALConfig implements AssemblyLineConfig {

        private final Element element;

        ALConfig(Element element) {
            this.element = element;
        }

        public String getName() {
            return element.getAttribute("name");
        }
    }
}
