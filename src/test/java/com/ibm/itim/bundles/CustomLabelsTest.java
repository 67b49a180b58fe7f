package com.ibm.itim.bundles;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The custom labels bundles as the I18N messages look them up by locale.
 */
public class CustomLabelsTest {

	/** A Japanese user's labels come from the Japanese bundle, not from the default locale's or the base one. */
	@Test
	public void japaneseLocaleFindsTheJapaneseBundle() {
		assertEquals(Locale.JAPANESE, ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", Locale.JAPANESE).getLocale());
	}
}
