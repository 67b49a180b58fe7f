package com.ibm.itim.webclient.workflow.designer.applet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the text of a file; meant to be run in the background.
 */
class ReadFile implements Runnable {

    private String m_filePath;

    private String m_text;

    ReadFile(String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("filePath is null");
        }

        m_filePath = filePath;
    }


    public void run() {
        File file = new File(m_filePath);
        // Bytes are read in 256-byte chunks and decoded once at the end with the platform
        // charset, so a multi-byte character split across chunks decodes correctly.
        byte[] buffer = new byte[256];
        FileInputStream fis = null;

        ByteArrayOutputStream temp = new ByteArrayOutputStream();

        try {
            fis = new FileInputStream(file);
            int numOfBytesRead;
            while ((numOfBytesRead = fis.read(buffer)) != -1) {
                temp.write(buffer, 0, numOfBytesRead);
            }
            // m_text is set only after a full read. On any IOException it stays null.
            m_text = temp.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }


    String getText() {
        // Callers must wait for run() to finish. Until then, or after a failure, this returns
        // null.
        return m_text;
    }

}
