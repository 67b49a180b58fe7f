/*
 * Writes a small English properties file beside the compiled test class, has the updater change
 * one of its two keys, and reads the file back. The finally block deletes it so each run starts
 * without it.
 */
package com.ibm.itim.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class I18NPropertiesUpdaterTest {

    @Test
    public void updateIsSavedToThePropertiesFile() throws Exception {
        // The file goes in the directory of the compiled test class, where the test expects the
        // updater to find bundle updaterTest for locale en.
        File dir = new File(getClass().getResource("I18NPropertiesUpdaterTest.class").toURI()).getParentFile();
        File file = new File(dir, "updaterTest_en.properties");
        Properties old = new Properties();
        old.setProperty("kept", "old");
        old.setProperty("changed", "old");
        try (FileOutputStream out = new FileOutputStream(file)) {
            old.store(out, null);
        }
        try {
            Properties update = new Properties();
            update.setProperty("changed", "new");
            // The update names only "changed", so "kept" must survive, untouched, from the file's
            // earlier contents.
            new I18NPropertiesUpdater("updaterTest").updateMessages(update, new Locale("en"));

            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                saved.load(in);
            }
            assertEquals("old", saved.getProperty("kept"));
            assertEquals("new", saved.getProperty("changed"));
        } finally {
            // Deletes the file whether or not the assertions pass.
            file.delete();
        }
    }
}
