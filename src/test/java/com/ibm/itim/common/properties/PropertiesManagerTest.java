package com.ibm.itim.common.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class PropertiesManagerTest {

	@Test
	public void readsASettingFromTheDataDirectory() throws Exception {
		PropertiesManager pm = PropertiesManager.gInstance();
		assertNotNull(pm.findDataDir());
		assertEquals("PBEWithSHA1AndDESede", pm.getProperty("enrole", "enrole.encryption.algorithm"));
		assertNull(pm.getProperty("enrole", "no.such.setting"));
		assertEquals(new File(pm.findDataDir(), "enRole.properties").getAbsolutePath(),
				pm.getPropertyFilePath("enrole"));
	}
}
