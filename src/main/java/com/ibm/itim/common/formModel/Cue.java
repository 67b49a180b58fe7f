package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

/**
 * The Cue class represents a Cue tag in a form.
 * 
 *  
 */
public class Cue {

	private String cue;

	public Cue(String cue) {
		this.cue = cue;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();

		Tag cueTag = new Tag("cue");
		buff.append(cueTag.open());
		// A null cue still produces an empty cue element.
		if (cue != null) {
			buff.append(TextUtility.escapeSpecialCharacters(cue));
		}
		buff.append(cueTag.close());
		return buff.toString();
	}
}
