package com.ibm.itim.dataservices.model.system;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Generates an XML document to represent a collection of objects implementing
 * the
 * {@link com.ibm.itim.dataservices.model.system.ChallengeAndResponse
 * ChallengeAndResponse} interface.
 * <P>
 * This document is for internal use only and is used as a means for storing the
 * collection as a single entity in an attribute value.
 * <P>
 * The DTD of this XML document is:<BR>
 * <BR>
 * <TT>
 * <FONT COLOR="FF0000">
 * <B>&lt;ChallengeResponseSet&gt;</B><BR>
 * <quot>    &lt;!ELEMENT</quot>
 * <FONT COLOR="FF0000">
 * <B>ChallengeResponseSet (ChallengeResponse)*</B><BR>
 * <B>
 * <quot>    &gt;</quot>
 * </B>
 * </FONT>
 * <BR>
 * <B>
 * <quot>    &lt;!ELEMENT</quot>
 * </B>
 * <FONT COLOR="FF0000">
 * <B>ChallengeResponse</B>
 * </FONT>
 * <B>
 * <quot>EMPTY&gt;</quot>
 * </B><BR>
 * <B>
 * <quot>    &lt;!ATTLIST ChallengeResponse</quot>
 * </B><BR>
 * <FONT COLOR="FF0000">
 * <B>Challenge</B>
 * </FONT>
 * <quot>
 * CDATA
 * <FONT COLOR="0000FF">#REQUIRED</FONT>&gt;
 * </quot>
 * <BR>
 * <FONT COLOR="FF0000">
 * <B>Response</B>
 * </FONT>
 * <quot>
 * CDATA
 * <FONT COLOR="0000FF">#REQUIRED</FONT>&gt;
 * </quot>
 * <BR>
 * <B>&nbsp;&nbsp;&nbsp;&nbsp;&lt;/ChallengeResponseSet&gt;</B>
 * <BR>
 * </TT>
 * 
 */

class ChallengeResponseWriter extends OutputStreamWriter implements
    ChallengeResponseXMLTags
{
    /**
     * Creates a writer to generate the challenge response document to the
     * supplied output stream.
     * <p>
     * The stream has a
     * <code>UTF-8<code> character encoding.
     */
    ChallengeResponseWriter(OutputStream out)
        throws UnsupportedEncodingException
    {
        // The charset name is fixed so the bytes match the encoding declared in the XML header
        // that printXML writes.
        super(out, "UTF-8");
    }

    /**
     * The information in the supplied object is written to the output stream in
     * an XML document.
     */
    public void printXML(Collection challengeResponse)
    {
        // Any IOException is printed and swallowed, so the caller gets no signal and the stream
        // may hold a partial document without its closing tag.
        try
        {
            // XML header information
            write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            write("<ChallengeResponseSet>");

            // A null collection throws NullPointerException here, outside the catch; an empty
            // collection yields an empty ChallengeResponseSet element.
            Iterator ite = challengeResponse.iterator();
            while (ite.hasNext())
            {
                // Every element must implement ChallengeAndResponse or a ClassCastException
                // escapes this method.
                ChallengeAndResponse challengeAndResponse = (ChallengeAndResponse) ite
                    .next();
                String challenge = challengeAndResponse.getChallenge();
                String response = challengeAndResponse.getResponse();
                // Pairs with a null or empty challenge or response are dropped silently, so a
                // written set can hold fewer pairs than the input.
                if (challenge != null && !challenge.equals("") && response != null &&
                    !response.equals(""))
                {
                    write("<ChallengeResponse ");
                    // Both values sit inside double quotes, so escaping the quote character is
                    // what keeps an answer from ending the attribute early.
                    write("Challenge=\""
                        + attributeCharList(challenge) + "\"");
                    write(" Response=\""
                        + attributeCharList(response) + "\"");
                    write("/>");
                }
            }
            write("</ChallengeResponseSet>");
            // Flushing is needed because OutputStreamWriter buffers; without it the underlying
            // stream may not yet hold the document.
            flush();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

    }

    /**
     * Converts attribute values that must have <quot> &lt</quot>,
     * <quot> &gt</quot>, <quot> &amp</quot>, or &quot; in them into their
     * character code equivolants
     */
    private String attributeCharList(String charList)
    {
        // A null argument throws NullPointerException at the length call; printXML never passes
        // one.
        String returnCharList = new String();
        char[] charBuffer = new char[1];

        // Only the four listed characters are replaced; everything else, including control
        // characters, is copied as is. For example a&"b becomes a&amp;&quot;b.
        for (int i = 0; i < charList.length(); i++)
        {
            switch (charList.charAt(i))
            {
                case '"':
                    returnCharList = returnCharList
                        .concat(new String("&quot;"));
                    break;
                case '&':
                    returnCharList = returnCharList.concat(new String("&amp;"));
                    break;
                case '<':
                    returnCharList = returnCharList.concat(new String("&lt;"));
                    break;
                case '>':
                    returnCharList = returnCharList.concat(new String("&gt;"));
                    break;
                default:
                    charBuffer[0] = charList.charAt(i);
                    returnCharList = returnCharList.concat(new String(
                        charBuffer));
            }
        }
        return returnCharList;
    }
}
