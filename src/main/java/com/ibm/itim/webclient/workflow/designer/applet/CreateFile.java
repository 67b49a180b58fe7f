/*
 * Writes a fixed string to a file on the local machine as a Runnable, so a caller can hand it to a
 * thread. The constructor rejects a null text or path up front. run creates or overwrites the
 * file, prints any I/O failure rather than rethrowing it, and closes the stream in a finally
 * block.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Thread that writes a string to a file (on client's machine)
 */

class CreateFile implements Runnable {

    private String m_text;
    private String m_filePath;



    CreateFile(String text, String filePath) {

        if (text == null) {
            throw new IllegalArgumentException("text is null");
        } else if (filePath == null) {
            throw new IllegalArgumentException("filePath is null");
        }
        m_text = text;
        m_filePath = filePath;
    }



    @Override
    public void run() {

        File file = new File(m_filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // getBytes encodes with the platform default charset, so the file's bytes depend on
            // the machine it runs on.
            fos.write(m_text.getBytes());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
