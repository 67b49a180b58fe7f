// Stand-in for the logging toolkit's file output (not served by any registry): appends formatted
// events to the file named by the handler's "fileName" setting.
package com.ibm.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

public class FileHandler extends Handler {
    private String fileName;
    private Writer out;

    public FileHandler() {
    }

    public FileHandler(String fileName) {
        this.fileName = fileName;
    }

    public synchronized void setConfig(Properties props) {
        String name = props.getProperty("fileName");
        if (name != null && !name.equals(fileName)) {
            close();
            fileName = name;
        }
    }

    protected void write(String text) {
        try {
            if (out == null) {
                File f = new File(fileName).getAbsoluteFile();
                if (f.getParentFile() != null)
                    f.getParentFile().mkdirs();
                out = new FileWriter(f, true);
            }
            out.write(text);
            out.flush();
        } catch (IOException e) {
            System.err.println("Cannot write log file " + fileName + ": " + e.getMessage());
            System.err.print(text);
        }
    }

    public synchronized void close() {
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
        }
        out = null;
    }
}
