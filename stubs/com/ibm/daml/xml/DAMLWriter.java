// Stand-in for the agent protocol library's com.ibm.daml.xml.DAMLWriter: writes a DAML message as
// XML (the form DAMLSAXParser reads); toString() gives the text written.
//   <damlMessage id=".."> <bindRequest name=".." password=".."/>
//     <addRequest dn=".."><objectclass>..</objectclass><attr name=".."><value>..</value></attr></addRequest>
//     <modifyRequest dn=".."><modification operation="replace" name=".."><value>..</value></modification></modifyRequest>
//     <deleteRequest dn=".."/>  <searchRequest dn=".." baseObject=".." scope=".." filter="(..)"><attribute name=".."/></searchRequest>
//     <response type=".." resultCode=".." errMessage=".."/> </damlMessage>
// A byte[] value is written as <value encoding="base64">.
package com.ibm.daml.xml;

import com.ibm.daml.model.AddRequest;
import com.ibm.daml.model.BindRequest;
import com.ibm.daml.model.DeleteRequest;
import com.ibm.daml.model.Filter;
import com.ibm.daml.model.FilterException;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.Modification;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.daml.model.Response;
import com.ibm.daml.model.SearchRequest;
import com.ibm.directory.Attribute;

import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;

public class DAMLWriter {

    private final StringBuffer out = new StringBuffer();

    public void write(Message message) {
        out.append("<damlMessage id=\"").append(escape(message.getId())).append("\">");
        for (Iterator i = message.getOperations().iterator(); i.hasNext();) {
            Object op = i.next();
            if (op instanceof BindRequest) {
                BindRequest bind = (BindRequest) op;
                out.append("<bindRequest name=\"").append(escape(bind.getName()))
                        .append("\" password=\"").append(escape(bind.getPassword())).append("\"/>");
            } else if (op instanceof AddRequest) {
                AddRequest add = (AddRequest) op;
                out.append("<addRequest dn=\"").append(escape(add.getEntry().getDN())).append("\">");
                for (Iterator oc = add.getEntry().getObjectClasses().iterator(); oc.hasNext();) {
                    out.append("<objectclass>").append(escape(String.valueOf(oc.next()))).append("</objectclass>");
                }
                for (Iterator a = add.getEntry().getAttributes().iterator(); a.hasNext();) {
                    Attribute attr = (Attribute) a.next();
                    out.append("<attr name=\"").append(escape(attr.getName())).append("\">");
                    writeValues(attr.getValues());
                    out.append("</attr>");
                }
                out.append("</addRequest>");
            } else if (op instanceof ModifyRequest) {
                ModifyRequest modify = (ModifyRequest) op;
                out.append("<modifyRequest dn=\"").append(escape(modify.getDN())).append("\">");
                for (Iterator m = modify.getModifications().iterator(); m.hasNext();) {
                    Modification mod = (Modification) m.next();
                    Attribute attr = mod.getAttribute();
                    out.append("<modification operation=\"").append(escape(mod.getOperation()))
                            .append("\" name=\"").append(escape(attr == null ? null : attr.getName())).append("\">");
                    if (attr != null) {
                        writeValues(attr.getValues());
                    }
                    out.append("</modification>");
                }
                out.append("</modifyRequest>");
            } else if (op instanceof DeleteRequest) {
                out.append("<deleteRequest dn=\"").append(escape(((DeleteRequest) op).getDN())).append("\"/>");
            } else if (op instanceof SearchRequest) {
                SearchRequest search = (SearchRequest) op;
                out.append("<searchRequest dn=\"").append(escape(search.getDn()))
                        .append("\" baseObject=\"").append(escape(search.getBaseObject()))
                        .append("\" scope=\"").append(escape(search.getScope())).append('"');
                if (search.getFilter() != null) {
                    try {
                        out.append(" filter=\"").append(escape(Filter.genStringFromFilter(search.getFilter()))).append('"');
                    } catch (FilterException e) {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                }
                out.append('>');
                if (search.getAttrName() != null) {
                    for (Iterator n = search.getAttrName().iterator(); n.hasNext();) {
                        out.append("<attribute name=\"").append(escape(String.valueOf(n.next()))).append("\"/>");
                    }
                }
                out.append("</searchRequest>");
            } else if (op instanceof Response) {
                Response response = (Response) op;
                out.append("<response type=\"").append(escape(response.getResponseType()))
                        .append("\" resultCode=\"").append(escape(response.getResultCode())).append('"');
                if (response.getErrMessage() != null) {
                    out.append(" errMessage=\"").append(escape(response.getErrMessage())).append('"');
                }
                out.append("/>");
            }
        }
        out.append("</damlMessage>");
    }

    private void writeValues(Collection values) {
        for (Iterator v = values.iterator(); v.hasNext();) {
            Object value = v.next();
            if (value instanceof byte[]) {
                out.append("<value encoding=\"base64\">").append(Base64.getEncoder().encodeToString((byte[]) value));
            } else {
                out.append("<value>").append(escape(String.valueOf(value)));
            }
            out.append("</value>");
        }
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String toString() {
        return out.toString();
    }
}
