package com.ibm.itim.webclient.formdesigner.applet;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The form designer's panel: its menu bar and toolbar.
 */
public class FormDesignerPanelTest {

	/** A menu item that the panel made is enabled by its name. */
	@Test
	public void menuItemIsEnabledByItsName() throws Exception {
		WidgetSet.getInstance().load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<Widgets/>"))));
		FormDesignerPanel panel = FormDesignerPanel.getInstance();
		panel.setMenuEnabled("saveForm", true);
		assertTrue(ComponentLibrary.getInstance().getMenuItem("saveForm").isEnabled());
	}
}
