/*
 * Tests ModifyItimProperties.install against a throwaway installation. The install helper writes
 * enRole.properties and an empty enroleStartup.properties under a temporary home's data folder,
 * sets the installer variables, runs install and returns the file's new text. The cases cover a
 * WebLogic server, other server types, and a file missing one of the start tags.
 */
package com.ibm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zerog.ia.api.pub.InstallerProxy;

public class ModifyItimPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rewritten files end each line with the platform separator, so expected text is built with
	 * it.
	 */
	private static final String SEP = System.getProperty("line.separator");

	private String install(String appServer, String... lines) throws Exception {
		File home = tmp.newFolder();
		File data = new File(home, "data");
		data.mkdirs();
		File props = new File(data, "enRole.properties");
		Files.write(props.toPath(), (String.join("\n", lines) + "\n").getBytes());
		new File(data, "enroleStartup.properties").createNewFile();
		// ENROLE_HOME is given as a reference to BASE rather than as a path, so install must
		// resolve it.
		InstallerProxy ip = new InstallerProxy(tmp.newFolder());
		ip.setVariable("APP_SERVER_TYPE", appServer);
		ip.setVariable("ENROLE_HOME", "$BASE$");
		ip.setVariable("BASE", home.getPath());
		new ModifyItimProperties().install(ip);
		return new String(Files.readAllBytes(props.toPath()));
	}

	@Test
	public void weblogicKeepsItsUncommentedBlockAndDropsTheWebSphereOne() throws Exception {
		// For WebLogic, the commented WLS block is uncommented, its tags are dropped, and the WAS
		// block is removed with its tags.
		assertEquals("a=1" + SEP + "wls=2" + SEP + "b=3" + SEP,
				install("weblogic", "a=1", "#%START_WLS%", "#wls=2", "#%END_WLS%", "%START_WAS%", "was=2", "%END_WAS%", "b=3"));
	}

	@Test
	public void otherServersKeepTheWebSphereBlockInEitherOrder() throws Exception {
		// The server type is matched regardless of case, and the WAS block is kept even when it
		// comes before the WLS block.
		assertEquals("a=1" + SEP + "was=2" + SEP + "b=3" + SEP,
				install("WEBSPHERE", "a=1", "%START_WAS%", "was=2", "%END_WAS%", "#%START_WLS%", "#wls=2", "#%END_WLS%", "b=3"));
	}

	@Test
	public void aFileWithoutBothStartTagsIsLeftAlone() throws Exception {
		// The expected text keeps plain newlines, which shows the file was not rewritten.
		assertEquals("a=1\n%START_WAS%\nwas=2\n%END_WAS%\n",
				install("WEBLOGIC", "a=1", "%START_WAS%", "was=2", "%END_WAS%"));
	}
}
