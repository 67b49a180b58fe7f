/*
 * Splits a path string into string tokens for parsing, in one pass with one character of
 * look-behind and one of look-ahead. Quoted text becomes a single token without its quotes, and
 * whitespace ends a token. '/', ':' and '.' form one- or two-character tokens, and '=' and "!="
 * become operator tokens. '*', '[', ']', '@', '|', '(' and ')' each stand alone. For "a/b[@x='y']"
 * the tokens are a, /, b, [, @, x, =, y, ].
 */
package com.ibm.itim.sdo.xpath;

import java.util.ArrayList;
import java.util.List;

public class XPathTokens {

    private List tokens;
    
    /**
     * Empty buffers are never stored, so adjacent delimiters add nothing. The buffer is cleared
     * and returned for reuse.
     */
    private StringBuffer addToken(StringBuffer token) {
        if ( token.length() > 0 ) {
            tokens.add( token.toString() );
        }
        token.setLength(0);
        return token;
    }
    
    public XPathTokens(String path) {
        tokens = new ArrayList();
    
        char[] chars = path.toCharArray();
        int pathLength = chars.length;
    
        StringBuffer token = new StringBuffer();
        boolean stringConstant = false;
        char cPrev = 0, cNext = 0, c = 0;
        for (int pos = 0; pos < pathLength; pos++) {
            cPrev = c;
            c = chars[pos];
            cNext = ( pos < (pathLength - 1) ? chars[pos + 1] : 0 );
      
            if ( stringConstant ) {
                // Either quote character ends the constant, whichever one opened it. Whitespace
                // inside the quotes is kept as typed.
                if ( (c == '\'') || (c == '\"') ) {
                    token = addToken(token);
                    stringConstant = false;
                } else {
                    token.append(c);
                }
            } else {
      
                switch (c) {
                    case '\'' :
                    case '\"' :
                        token = addToken(token);
                        stringConstant = true;
                        break;
    
                    case '\r' :
                    case '\n' :
                    case '\t' :
                    case ' ' :
                        if ( cPrev != ' ' ) {
                            token = addToken(token);
                        }
                        // any whitespace counts as a blank, so a run of it ends only one token
                        c = ' ';
                        break;
            
                    case '!' :
                        token = addToken(token);
                        token.append(c);
                        break;
      
                    case '=' :
                        // After '!', '<' or '>', the '=' joins the pending token, so "!=" comes
                        // out as one token.
                        if ( (cPrev != '!') && (cPrev != '<') && (cPrev != '>') ) {
                            token = addToken(token);
                        }
                        token.append(c);
                        token = addToken(token);
                        break;
      
                    case '/' :
                    case ':' :
                    case '.' :
                        // For "//", the first '/' stays pending because the next character is also
                        // '/'. The second '/' joins it and flushes "//".
                        if ( cPrev != c ) {
                            token = addToken(token);
                        }
                        token.append(c);
                        if ( cNext != c ) {
                            token = addToken(token);
                        }
                        break;
      
                    case '*' :
                    case '[' :
                    case ']' :
                    case '@' :
                    case '|' :
                    case '(' : 
                    case ')' :
                        token = addToken(token);
                        tokens.add( String.valueOf(c) );
                        break;
        
                    default :
                        token.append(c);
                        break;
                }
            }
        }
        // Flushes the final token, including the text of an unclosed quote.
        token = addToken(token);
    }

    public String tokenAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to length() - 1.
        return (String)tokens.get(index);
    }
  
    public int length() {
        return tokens.size();
    }

}
