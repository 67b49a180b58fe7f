package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *	Wraps a list of segments in a "container" 
 *	that can be identified by a unique type.
 */
public abstract class ContainerSegment implements TemplateSegment {
	/**
	 *	A list of TemplateSegments added to this segment.
	 */
	protected final List segmentList = new ArrayList();
	
	/**
	 *	Holds the type of this segment.
	 */
	protected final String type;
	
	/** 
	 * Creates a new instance of ContainerSegment,
	 * a segment that wraps a List of segments.
	 * 
	 * @param type the type of this segment.  This will be stored in an instance
	 * 				variable.
	 */
	ContainerSegment(String type) {
		// Children are added later through addSegment; a new container starts empty.
		this.type = type;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.xttl.segments.TemplateSegment#execute(java.lang.StringBuffer, java.util.Map, boolean)
	 */
	public void execute(StringBuffer output, Map environment, boolean deferredLocale) throws TemplateExecuteException {
		executeContainer(output, environment, deferredLocale);
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.xttl.segments.TemplateSegment#validate()
	 */
	public void validate() throws TemplateParseException {
		validateContainer();
	}	
	
	/**
	 * Executes the segments contained by this container. This has been pulled 
	 * out of the execute method to enable sub-container segments to share the 
	 * same implementation, yet override this class' execute method.
	 * 
	 * @param output
	 * @param environment
	 * @param deferredLocale
	 */
	protected void executeContainer(StringBuffer output, Map environment, boolean deferredLocale) throws TemplateExecuteException {
		// Children run in insertion order and all write to the same output buffer.
		Iterator segmentIterator = segmentList.iterator();
		TemplateSegment currentSegment = null;
		while (segmentIterator.hasNext()) {
			currentSegment = (TemplateSegment) segmentIterator.next();
			currentSegment.execute(output, environment, deferredLocale);
		}
	}
	
	/**
	 * Validates that there are no syntax errors. This has been pulled 
	 * out of the validate method to enable sub-container segments to share the 
	 * same implementation, yet override this class' validate method.
	 */	
	protected boolean validateContainer() throws TemplateParseException {
		Iterator segmentIterator = segmentList.iterator();
		TemplateSegment currentSegment = null;
		
		while (segmentIterator.hasNext()) {
			currentSegment = (TemplateSegment) segmentIterator.next();
			// Validate each segment
			currentSegment.validate();
		}
		// Always returns true; a failing child signals by throwing instead.
		return true ;
	}	
	
	protected StringBuffer containerToXML() {
		StringBuffer xmlOutput = new StringBuffer();
		Iterator segmentIterator = segmentList.iterator();
		TemplateSegment currentSegment = null;
		
		synchronized (xmlOutput) {
			while (segmentIterator.hasNext()) {
				currentSegment = (TemplateSegment) segmentIterator.next();
				// Append the string of the current nested segment
				xmlOutput.append(currentSegment.toXML());
			}
		}
		
		return xmlOutput;
	}
	
	/**
	 *	Adds a child segment. Adjacent string segments with the same
	 *	locale dependence are merged into one.
	 */
	public void addSegment(TemplateSegment newSegment) {
	
		// Null children are rejected, which lets execute, validate and toXML call children without
		// null checks.
		if (newSegment == null)
			throw new IllegalArgumentException("Null not allowed");

		// If this is the second or more StringSegment added, simply append the 
		// second string to the first and clobber the reference to the second
		// string segment.
		if (segmentList.size() > 0) {
			// Get the last segment
			TemplateSegment previousSegment = (TemplateSegment)segmentList.get(segmentList.size()-1);
			
			// Adjacent StringSegments merge only when both have the same locale dependence, so
			// localized and literal text stay separate.
			if (newSegment instanceof StringSegment && 
				previousSegment instanceof StringSegment &&
				previousSegment.isLocaleDependent() == newSegment.isLocaleDependent()) 
			{
				// Remove the previous segment; a merged StringSegment replaces it
				segmentList.remove(segmentList.size()-1);

				// The merge joins the two segments' XML forms, so the text of the new segment is
				// the concatenated toXML output.
				StringBuffer buffer = new StringBuffer();
				
				buffer.append(previousSegment.toXML())
						  .append(newSegment.toXML());
							
				// Create a new StringSegment in place of the two removed.
				newSegment = new StringSegment(buffer.toString(), previousSegment.isLocaleDependent());
			}
		}

		// Add it to the list of segments
		segmentList.add(newSegment);
	}
	
	/**
	 *	Clears the list of child segments.
	 */
	public void clearContainer() {
		segmentList.clear();
	}
	
	/**
	 *	Returns a list of the segments contained in this container.
	 */
	public List getContents() {
		// The live list is returned, so changes made by callers skip the merging in addSegment.
		return segmentList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.xttl.segments.TemplateSegment#getType()
	 */
	public String getType() {
		return type;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer value = new StringBuffer();
		
		value.append(getType())
				 .append(segmentList);
				 
		return value.toString();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int hash = 1;
		
		for (final Iterator i = segmentList.iterator(); i.hasNext();) {
			final Object segment = i.next();
			// The hash follows child order, matching the order-sensitive List equality in equals.
			hash = 37 * hash + (segment == null ? 0 : segment.hashCode());
		}
		
		hash = (hash * 37) + getType().hashCode();
		
		return hash;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object that) {
		
		// Equality compares type and child list, not the concrete class, so two different
		// subclasses with the same type and children are equal.
		if (that != null && that instanceof ContainerSegment) {

			final ContainerSegment thatSegment = (ContainerSegment) that;
			return (getType().equals(thatSegment.getType())
					&& getContents().equals(thatSegment.getContents()));

		} else {

			return false;

		}
	}

}
