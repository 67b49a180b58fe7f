/*
 * Rewrites a text file into an output file in one of two ways, chosen by main from its arguments:
 * option 1 replaces a literal string throughout the file content, and option 2 sets the value on
 * each line that starts with item=. Text replacement reads the file as one string and edits it in
 * a StringBuffer. Property editing reads the file into a Vector of per-line StringBuffers, edits
 * them in place and writes them back with the platform line separator. In both paths the input is
 * read completely before the output is opened, so input and output may be the same path. The
 * public entry points report failures in a Swing dialog titled through Config.getLabel instead of
 * throwing them to the caller.
 */
package com.ibm.itim.systemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.Vector;

import javax.swing.JOptionPane;

public class UpdateFile
{

    private static final int CONST_INT_MINUS_1 = -1;

    private static final int CONST_INT_0 = 0;

    private static final int CONST_INT_1 = 1;

    private static final String CONST_STRING_EQUAL = "=";

    private static final String CONST_STRING_POUND = "#";

    private static final String CONST_STRING_LINE_SEPARATOR = "line.separator";

    /**
     * Resolved once at class load. writeFile appends it after every line, so property output uses
     * this platform's line ending whatever the input used.
     */
    private static String strLineSeparator =  System.getProperty(CONST_STRING_LINE_SEPARATOR);

    private final static String MESSAGE_TITLE = "MESSAGE_TITLE";



    /**
     *
     * Method main.
     * @param args
     */
    public static void main(String[] args)
    {
        // FIRST_OCCURANCE is read as a JVM system property (set with -D), not as an argument. Only
        // YES or TRUE, in any letter case, limits option 1 to the first match; any other value, or
        // no value, leaves every match replaced.
        String firstOccurance = System.getProperty("FIRST_OCCURANCE");
        boolean isFirstOccuranceOnly = false;
        if (firstOccurance == null){
            isFirstOccuranceOnly= false;
        } else if (firstOccurance.equalsIgnoreCase("YES") || firstOccurance.equalsIgnoreCase("TRUE")){
            isFirstOccuranceOnly = true;
        }


        try
        {
            // Only exactly five arguments are acted on: option, input path, output path and two
            // strings. Any other count goes straight to exit. For example, 1 in.txt out.txt foo
            // bar replaces foo with bar, while 2 in.txt out.txt port 9080 sets port=9080.
            switch (args.length)
            {
                case 5:
                    System.out.println( "args.length: " +   args.length  + "\n" +  "args[0]: " +  args[0] + "\n" +  "args[1]: " +  args[1] + "\n" +  "args[2]: " +  args[2]+ "\n" +  "args[3]: " +  args[3] + "\n" +  "args[4]: " +  args[4] + "\n");
                    // A non-numeric option throws NumberFormatException, which the catch below
                    // shows in a dialog. Numbers other than 1 and 2 match no case and do nothing.
                    Integer optionInteger = new Integer(args[0]);
                    switch (optionInteger.intValue())
                    {
                        case 1:
                            replaceTextInFile(args[1], args[2], args[3], args[4], isFirstOccuranceOnly);
                            break;
                        case 2:
                            setPropertyValueInFile(args[1], args[2], args[3], args[4]);
                            break;
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e.getMessage(), strTitle, JOptionPane.INFORMATION_MESSAGE);
        }

        // Reached after success and after the error dialog alike, so the exit status is 0 in every
        // case.
        System.exit(0);
    }


    /**
     * Reads all of strFileIn into memory and only then opens strFileOut, so the two may name the
     * same file. With isFirstOccurance true, only the first match is replaced.
     */
    public static void replaceTextInFile(String strFileIn, String strFileOut,
                                          String strTextOld, String strTextNew, boolean isFirstOccurance)
    {
        try
        {

            String updatedString = updateTextInFile(strFileIn, strTextOld, strTextNew, isFirstOccurance);
            final FileWriter fw = new FileWriter(strFileOut);
            fw.write(updatedString);
            fw.close();

        }
        catch (Exception e)
        {
            final String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);

        }


    }


    /**
     * Behaves like the five-argument form with every occurrence replaced.
     */
    public static void replaceTextInFile(String strFileIn, String strFileOut,
                                          String strTextOld, String strTextNew)
     {
            try
            {

                String updatedString = updateTextInFile(strFileIn, strTextOld, strTextNew, false);
                final FileWriter fw = new FileWriter(strFileOut);
                fw.write(updatedString);
                fw.close();

            }
            catch (Exception e)
            {
                final String strTitle = Config.getLabel(MESSAGE_TITLE);
                JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);

            }

     }

    /**
     * Method setPropertyValueInFile.
     * @param strFileIn
     * @param strFileOut
     * @param strPropertyItem
     * @param strPropertyValue
     */
    private static void setPropertyValueInFile (String strFileIn,
                                                String strFileOut,
                                                String strPropertyItem,
                                                String strPropertyValue)
    {
        // If reading fails, readFile returns null and the output file is left untouched.
        Vector vectorFileBuffer = readFile(strFileIn);
        if (vectorFileBuffer == null)
        {
            return;
        }
        updatePropertyValueInFile(vectorFileBuffer,strPropertyItem, strPropertyValue);
        writeFile(strFileOut, vectorFileBuffer);
    }


    /**
     * Method readFile.
     * @param strFileIn
     * @return Vector
     */
    private static Vector readFile(String strFileIn)
    {
        LineNumberReader lr;
        FileReader fr;
        // Each line is stored without its terminator as its own StringBuffer, so later steps can
        // swap single lines. An empty file yields an empty Vector. Any read failure sets the
        // result to null after the dialog, and setPropertyValueInFile uses that null to skip
        // writing.
        Vector vectorFileBuffer = new Vector();
        try
        {
            fr = new FileReader(strFileIn);
            lr = new LineNumberReader(fr);

            String line = null;
            while ((line = lr.readLine()) != null)
            {
                vectorFileBuffer.addElement(new StringBuffer(line));
            }
            lr.close();
            fr.close();
        }
        catch (FileNotFoundException e)
        {
            vectorFileBuffer = null;
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e, strTitle,
                JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            vectorFileBuffer = null;
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
        }

        return vectorFileBuffer;
    }


    /**
     * Method writeFile.
     * @param strFileOut
     * @param vectorFileBuffer
     */
    private static void writeFile(String strFileOut, Vector vectorFileBuffer)
    {
        try
        {
            StringBuffer strBuf;
            final FileWriter fw = new FileWriter(strFileOut);
            for (int i = 0; i < vectorFileBuffer.size(); i++)
            {
                strBuf = ((StringBuffer)vectorFileBuffer.elementAt(i));
                // A separator follows every line, including the last, so the output always ends
                // with one even if the input did not.
                String strBufOut = strBuf.toString() + strLineSeparator;
                fw.write(strBufOut, CONST_INT_0, strBufOut.length());
            }

            fw.close();
        }
        catch (Exception e)
        {
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e, strTitle,
                JOptionPane.INFORMATION_MESSAGE);
        }
    }


    /**
     * Returns the whole file content with strTextOld replaced by newString, matched as plain text
     * and not as a pattern. I/O errors are thrown to the caller, which reports them.
     */
    private static String updateTextInFile(String inFile,String strTextOld, final String newString, final boolean isFirstOccuranceOnly) throws Exception {
        System.out.println("Old text: " + strTextOld);
        final FileInputStream is = new FileInputStream(new File(inFile));
        int bytes = is.available();
        final byte[] inputBlock = new byte[bytes + 1];
        bytes = is.read(inputBlock);
        is.close();
        // The bytes are decoded with the platform default charset, and FileWriter in the callers
        // encodes the result with the same default.
        String input = new String(inputBlock, 0, bytes);
        final StringBuffer inputBuffer = new StringBuffer(input);
        int startIdx = input.indexOf(strTextOld);
        final int oldTextLen = strTextOld.length();
        while(startIdx >= 0){
            System.out.println("found: " + strTextOld);
            final int endIdx = startIdx + oldTextLen;
            inputBuffer.replace(startIdx, endIdx, newString);
            if (isFirstOccuranceOnly){
                break;
            }
            // input is refreshed from the buffer after each replacement so that indexes for the
            // next search line up with the edited text. Example: old a, new aa, content xa. The
            // match at 1 becomes xaa, and the next search starts at 1 + 2 = 3, past the inserted
            // aa, so the loop ends instead of matching the new text again.
            input = inputBuffer.toString();
            // Continue searching right after the inserted text
            startIdx = input.indexOf(strTextOld, startIdx + newString.length()) ;
        }
        return inputBuffer.toString();
    }


    /**
     * Method updateTextInFile.
     * @param vectorFileBuffer
     * @param strTextOld
     * @param strTextNew
     */
    private static void updateTextInFile(Vector vectorFileBuffer,
                                                  String strTextOld,
                                                  String strTextNew)
    {
        try
        {

            // Only the first occurrence in each line is replaced. For example, line a-a with old a
            // and new b becomes b-a. Each changed line is replaced in the Vector by a new
            // StringBuffer.
            for (int i = 0; i < vectorFileBuffer.size(); i++)
            {
                StringBuffer strBuf = ((StringBuffer)vectorFileBuffer.elementAt(i));
                String strBufStr = strBuf.toString();
                int iIndexStart = strBufStr.indexOf(strTextOld);
                if (iIndexStart > CONST_INT_MINUS_1)
                {
                    String strLeading = strBufStr.substring(0, iIndexStart);
                    String strEnding = strBufStr.substring(iIndexStart + strTextOld.length());
                    strBufStr = strLeading + strTextNew + strEnding;
                    vectorFileBuffer.setElementAt(new StringBuffer(strBufStr), i);
                }
            }
        }
        catch (Exception e)
        {
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
        }
    }


     /**
     * Method updatePropertyValueInFile.
     * @param vectorFileBuffer
     * @param strPropertyItem
     * @param strPropertyValue
     */
    private static void updatePropertyValueInFile(Vector vectorFileBuffer,
                                                  String strPropertyItem,
                                                  String strPropertyValue)
    {
        try
        {
            StringBuffer strBuf = null;
            String strBufStrOriginal = null;
            String strBufStr = null;
            String strLeadingPropertyItem = null;
            int iIndexStart = CONST_INT_0;
            for (int i = 0; i < vectorFileBuffer.size(); i++)
            {
                strBuf = ((StringBuffer)vectorFileBuffer.elementAt(i));
                strBufStrOriginal = strBuf.toString();
                strBufStr = strBuf.toString();
                // Matching uses the trimmed line, so leading indentation is allowed, but the line
                // must start with the item name followed directly by =. A line such as item = v,
                // with a space before =, does not match, and neither does a line starting with #.
                strBufStr= strBufStr.trim();
                iIndexStart = strBufStr.indexOf(strPropertyItem +
                                                CONST_STRING_EQUAL);
                if (iIndexStart == CONST_INT_0)
                {
                    // The item is located again in the untrimmed line to keep its indentation.
                    // Everything after the item name, including the old value and any trailing
                    // text, is dropped. Example: line '  port=80', item port, value 9080. The
                    // trimmed index of port= is 0 and the untrimmed index of port is 2, so the
                    // prefix is '  port' and the result is '  port=9080'.
                    iIndexStart = strBufStrOriginal.indexOf(strPropertyItem);
                    strLeadingPropertyItem = strBufStrOriginal.substring(CONST_INT_0,
                        iIndexStart + strPropertyItem.length());
                    // Written with no space around the equal sign.
                    strBufStr = strLeadingPropertyItem + CONST_STRING_EQUAL +
                        strPropertyValue;
                    // The loop does not stop at a match, so every matching line gets the new
                    // value.
                    vectorFileBuffer.setElementAt(new StringBuffer(strBufStr), i);
                }
            }
        }
        catch (Exception e)
        {
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
        }
    }

}
