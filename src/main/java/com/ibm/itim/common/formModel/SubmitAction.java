/*
 * Holds the url taken from a submitAction element's url child and writes it back as submitAction
 * XML with a nested url element. Child names match case-insensitively, and with several url
 * children the last one is kept.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubmitAction
{
    private String tagName = "submitAction";

    private String url;

    /**
     * Children other than url are ignored; with none, url stays null and toString writes the empty
     * element.
     */
    public void load(Node n)
    {
        NodeList nodeList = n.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); ++i)
        {
            Node childNode = nodeList.item(i);

            if ("url".equalsIgnoreCase(childNode.getNodeName()))
            {
                url = XMLUtil.getTextValue(childNode);
            }
        }
    }

    /**
     * With no url the tag is written empty: close() on a tag not opened gives <submitAction/>.
     */
    public String toString()
    {
        Tag tag = new Tag(tagName);
        StringBuffer sb = new StringBuffer();

        if (url != null)
        {
            sb.append(tag.open());
            sb.append('\n');
            Tag urlTag = new Tag("url");
            sb.append(urlTag.open());
            sb.append(url);
            sb.append(urlTag.close());
            sb.append('\n');
        }
        sb.append(tag.close());
        sb.append('\n');

        return sb.toString();
    }

}
