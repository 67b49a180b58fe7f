/*
 * Reads a protocol, host and path from the first three child nodes of a DOM element and writes
 * them back as nested elements inside a resourceLocation tag. load matches each child by both
 * position and name, so a child fills a field only when it sits at its expected index. toString
 * then emits each non-null field as its own element, passing the text through XMLUtil.normalize.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceLocation extends FormContent
{
    /**
     * These fields stay null unless load found the matching child, and toString skips any that are
     * null.
     */
    private String protocol;
    private String host;
    private String path;

    public ResourceLocation()
    {
        super();
        tagName = "resourceLocation";
    }

    public void load(Node node)
    {
        System.out.println("ResourceLocation.load()");
        
        NodeList nodeList = node.getChildNodes();
        
        // item returns null when there are fewer than three children, and the
        // corresponding field is then left unset.
        Node n = nodeList.item(0);

        // A protocol element at any index other than 0 is ignored, and protocol is then left
        // unset.
        if (n != null && "protocol".equalsIgnoreCase(n.getNodeName()))
        {
            protocol = XMLUtil.getTextValue(n);
        }
        n = nodeList.item(1);
        if (n != null && "host".equalsIgnoreCase(n.getNodeName()))
        {
            host = XMLUtil.getTextValue(n);
        }
        n = nodeList.item(2);
        if (n != null && "path".equalsIgnoreCase(n.getNodeName()))
        {
            path = XMLUtil.getTextValue(n);
        }
    }

    public String toString()
    {
        Tag tag = new Tag(tagName);
        
        // The opening tag is always written, so a location with no fields still gives a matched
        // open and close pair.
        StringBuffer sb = new StringBuffer(tag.open());
        sb.append('\n');

        if (protocol != null)
        {
            Tag protocolTag = new Tag("protocol");
            sb.append(protocolTag.open());
            // The text goes through XMLUtil.normalize with false before it is placed between the
            // tags; host and path use the same call.
            sb.append(XMLUtil.normalize(protocol, false));
            sb.append(protocolTag.close());
            sb.append('\n');
        }
        if (host != null)
        {
            Tag hostTag = new Tag("host");
            sb.append(hostTag.open());
            sb.append(XMLUtil.normalize(host, false));
            sb.append(hostTag.close());
            sb.append('\n');
        }
        if (path != null)
        {
            Tag pathTag = new Tag("path");
            sb.append(pathTag.open());
            sb.append(XMLUtil.normalize(path, false));
            sb.append(pathTag.close());
            sb.append('\n');
        }
        
        sb.append(tag.close());
        sb.append('\n');
        return sb.toString();
    }    
}
