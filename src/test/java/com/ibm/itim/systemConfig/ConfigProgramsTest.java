/*
 * Runs the system configuration programs and checks what they leave behind: encrypted passwords, a
 * rewritten property file, a swept directory, version numbers read from message files, and the
 * settings the Database tab saves. Programs that end with System.exit go through run, which starts
 * a child JVM and returns its last output line; the rest are called in this JVM. Tests that change
 * the test directory, system properties or a static field reset them in finally.
 */
package com.ibm.itim.systemConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.EncryptionException;
import com.ibm.itim.test.TestDirectory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.LdapSweeper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class ConfigProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs a program's main in its own JVM (the programs end with System.exit); returns its last output line. */
	private String run(Class program, List props, String... args) throws Exception {
		// Raw lists: props are JVM options placed before the main class name, and args follow it.
		List cmd = new ArrayList();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// Headless mode lets programs that load AWT classes start without a display.
		cmd.add("-Djava.awt.headless=true");
		cmd.addAll(props);
		cmd.add(program.getName());
		cmd.addAll(Arrays.asList(args));
		File out = tmp.newFile();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		int rc = p.waitFor();
		// Trimming first keeps a trailing line break from making the last line empty. With no line
		// break, lastIndexOf gives -1, so the whole text is returned.
		String text = new String(Files.readAllBytes(out.toPath())).trim();
		// The whole output is the failure message, so a nonzero exit shows what the program
		// printed.
		assertEquals(text, 0, rc);
		return text.substring(text.lastIndexOf('\n') + 1);
	}

	/** the program's cipher is the encryption manager's with the key of the settings: it decrypts back, with no other key */
	@Test
	public void passwordEncryptorOutputDecryptsBack() throws Exception {
		String cipher = run(PasswordEncryptor.class, Arrays.asList(), "s3cret pw");
		// The cipher must not contain the plain text. It must decrypt with this JVM's encryption
		// manager and also through the program run with ACTION=decrypt.
		assertFalse(cipher, cipher.indexOf("s3cret") >= 0);
		EncryptionManager manager = EncryptionManager.getInstance();
		assertEquals("s3cret pw", manager.decrypt(cipher));
		assertEquals("s3cret pw", run(PasswordEncryptor.class, Arrays.asList("-DACTION=decrypt"), cipher));
		EncryptionManager other = EncryptionManager.getInstance("SHA-256", "PBEWithSHA1AndDESede", "anotherKey".toCharArray());
		// With a different key, decryption may either throw or give other text; both pass, and
		// only a result equal to the original fails.
		try {
			assertFalse("s3cret pw".equals(other.decrypt(cipher)));
		} catch (EncryptionException expected) {
		}
	}

	@Test
	public void updateAppServerUrlRewritesOnlyThatProperty() throws Exception {
		File home = tmp.newFolder();
		new File(home, "data").mkdirs();
		File props = new File(home, "data/enRole.properties");
		// The commented line and the indented line must come out unchanged, and only the live
		// property takes the new URL. Every line then ends with the platform separator, although
		// the file was written with \n.
		Files.write(props.toPath(),
				"#enrole.appServer.url=old\nenrole.appServer.url=iiop://old:2809\n  other = 1\n".getBytes());
		run(UpdateAppServerUrl.class, Arrays.asList("-DENROLE_HOME=" + home, "-DAPP_SERVER_URL=iiop://new:2810"));
		String sep = System.getProperty("line.separator");
		assertEquals("#enrole.appServer.url=old" + sep + "enrole.appServer.url=iiop://new:2810" + sep + "  other = 1" + sep,
				new String(Files.readAllBytes(props.toPath())));
	}

	@Test
	public void ldapSweeperDeletesRecycledEntriesModifiedBeforeTheDay() throws Exception {
		TestDirectory.reset();
		InMemoryDirectoryServer ds = TestDirectory.start();
		// Both entries sit in the recycle bin. With the day given as the second argument, the
		// entry stamped before it is deleted and the later one is kept.
		String bin = "ou=recycleBin,ou=itim,ou=enrole,dc=com";
		// stamped as the data layer stamps erlastmodifiedtime
		ds.add("dn: erformname=old," + bin, "objectClass: top", "objectClass: erFormTemplate", "objectClass: erManagedItem",
				"erformname: old", "erlastmodifiedtime: 202001151200Z");
		ds.add("dn: erformname=new," + bin, "objectClass: top", "objectClass: erFormTemplate", "objectClass: erManagedItem",
				"erformname: new", "erlastmodifiedtime: 202003011200Z");
		try {
			// The program's last output line reports that it finished.
			assertEquals("Execution Completed", run(LdapSweeper.class, Arrays.asList(), bin, "20200201"));
			assertNull(ds.getEntry("erformname=old," + bin));
			assertNotNull(ds.getEntry("erformname=new," + bin));
		} finally {
			TestDirectory.reset();
		}
	}

	/** the upgrade steps of the directory and database tabs read the new release's version from the shipped release line */
	@Test
	public void releaseVersionOfTheShippedMessages() throws Exception {
		String messages = PropertiesManager.gInstance().findDataDir() + File.separator + "Messages.properties";
		// A delta of 0 requires exactly the float parsed from the shipped release line.
		assertEquals(4.6f, GetEnroleReleaseVersion.getVersionAsNumber(messages), 0f);
	}

	/** a fix pack on the release line, which names no product, is read as the version is */
	@Test
	public void fixPackOfTheReleaseLine() throws Exception {
		File messages = tmp.newFile("Messages.properties");
		Files.write(messages.toPath(), "copyright=Release 4.6 FP2 Build 123\n".getBytes());
		// The number after FP in the release line is returned as the fix pack.
		assertEquals(2, GetEnroleReleaseVersion.getFixPackNumber(messages.getPath()));
	}

	/** OK takes every tab's fields: the Database tab, left as it is, saves the shipped type it does not list with its driver and URL */
	@Test
	public void databaseTabSavesTheShippedTypeAsItStands() throws Exception {
		// The private static data folder is set by reflection, so the tab reads the settings from
		// the folder the properties manager finds. Both this field and APP_SERVER_TYPE are cleared
		// in finally, so later tests start unchanged.
		Field dataDir = SystemConfig.class.getDeclaredField("sapphireDataDir");
		dataDir.setAccessible(true);
		System.setProperty("APP_SERVER_TYPE", "WEBSPHERE");
		try {
			dataDir.set(null, PropertiesManager.gInstance().findDataDir() + File.separator);
			SystemConfigProperty settings = new SystemConfigProperty(false);
			JPanelDatabaseConfig tab = new JPanelDatabaseConfig(null);
			// Filling the tab from the settings and reading it straight back must keep the MARIADB
			// type, the driver URL of the database settings and the MariaDB driver class.
			tab.setUiDefaultData(settings);
			tab.getUiData(settings);
			assertEquals("MARIADB", settings.getProperty("enRoleDatabase.properties", "database.db.type"));
			assertEquals(PropertiesManager.gInstance().getProperty("enrole.database", "database.jdbc.driverUrl"),
					settings.getProperty("enRoleDatabase.properties", "database.jdbc.driverUrl"));
			assertEquals("org.mariadb.jdbc.Driver", settings.getProperty("enRoleDatabase.properties", "database.jdbc.driver"));
		} finally {
			System.clearProperty("APP_SERVER_TYPE");
			dataDir.set(null, null);
		}
	}
}
