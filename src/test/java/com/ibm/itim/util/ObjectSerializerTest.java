package com.ibm.itim.util;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The XML object serializer that scheduled messages and pending requests are stored with reads the fields of
 * java.util classes and their time zones: the JVM opens those modules to it (surefire argLine, .mvn/jvm.config).
 */
public class ObjectSerializerTest {

	@Test
	public void calendarWithItsTimeZoneComesBack() {
		GregorianCalendar when = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
		when.setTimeInMillis(1700000000000L);
		GregorianCalendar back = (GregorianCalendar) ObjectSerializer.stringToObject(ObjectSerializer.objectToString(when));
		assertEquals(when.getTimeInMillis(), back.getTimeInMillis());
		assertEquals("America/New_York", back.getTimeZone().getID());
	}
}
