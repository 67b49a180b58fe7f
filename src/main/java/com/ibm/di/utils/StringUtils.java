package com.ibm.di.utils;

/**
 * This is a utility class to manipulate Strings.
 */
public class StringUtils {

  /**
   * $Revision: 1.2 $
   */
  private final static String BI = "$Revision: 1.2 $";

  /**
   * Insert, overwriting characters, the value of source into target
   * The overwrite begins at the character designated by offset.  The size of the
   * target is unchanged.
   * @param target the target of the overwrite
   * @param source the source of the overwrite
   * @param offset the left offset, in x, where the insertion point is target[x-source.length].
   */
  public static void overWrite( StringBuffer target, int offset, String source ){
    // offset is where the source ends: overWrite(sb, 8, "ab") writes positions 6 and 7. A source
    // longer than offset throws.
    int targetOffset = offset - source.length();
    int targetLength = source.length();
    for(int sourcePtr=0; sourcePtr<targetLength; sourcePtr++){
      target.setCharAt(sourcePtr+targetOffset, source.charAt(sourcePtr));
    }
  }

  /**
   * Create a String using 8859_1 coding.
   * @param data the bytes to decode
   * @param start the offset of the first byte
   * @param count the number of bytes to include in the string
   */
  public static String createString(byte[] data, int start, int count){
    try{
      // ISO 8859-1 maps each byte to one character; any failure returns null.
      return new String( data, start, count, "8859_1" );
    }catch( Exception ex ){
      return null;
    }
  }

}
