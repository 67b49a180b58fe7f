package com.ibm.itim.dataservices.model;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import com.ibm.itim.common.AttributeChangeOperation;

public class ValueChangeTest {

	/** setData with no values clears the attribute with one replace of no values */
	@Test
	public void setDataWithNoValuesClearsTheAttribute() {
		Hashtable values = new Hashtable();
		values.put("1", "rule");
		ValueChange change = new ValueChange(values, false);
		change.setData(new Hashtable());
		AttributeChangeOperation op = (AttributeChangeOperation) change.getChanges("erRule").iterator().next();
		assertEquals(AttributeChangeOperation.REPLACE_ACTION, op.getModificationAction());
	}
}
