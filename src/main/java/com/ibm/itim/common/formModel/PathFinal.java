/*
 * Wraps one final-path string and renders it as a finalPath element with its special characters
 * escaped; Page writes it inside the pathInfo head section.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

public class PathFinal
       {
    private String pathFinal;

    public PathFinal(String newPathFinal)
       {
        pathFinal = newPathFinal;
    }

    public String toString()
       {
        StringBuffer buff = new StringBuffer();
        Tag pathFinalTag = new Tag("finalPath");
        buff.append(pathFinalTag.open());
        buff.append(TextUtility.escapeSpecialCharacters(pathFinal));
        buff.append(pathFinalTag.close());
        return buff.toString();
    }
}
