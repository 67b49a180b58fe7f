/*
 * Identifier made of a 64-bit time value plus a 16-bit clock sequence and a 48-bit node, packed
 * together in clockNode with the clock sequence in the top two bytes. It can be rebuilt from, or
 * written as, a hyphenated hex string with groups of 8, 4, 4, 4 and 12 digits. Equality, ordering
 * and hashing all work on these three parts.
 */
package com.ibm.di.utils;

public class UniversalOID {
  protected static final long MASK_LOWEST_3Nibbles = 0x0fff;
  protected static final long MASK_LOWER_SIX_BYTES =  0x0000ffffffffffffl;
  protected static final long MASK_UPPER_TWO_BYTE = 0xffff000000000000l;
  protected static final long MASK_THIRD_AND_FOUR_LSB = 0x00000000ffff0000l;
  protected static final long MASK_UPPER_FOUR_BYTES = 0xffffffff00000000l;
  protected static final long MASK_LOWER_FOUR_BYTES = 0x00000000ffffffffl;
  protected static final long MASK_LOWEST_BYTE = 0x000000000000ffff;
  //Fields
  private long time;
  private long clockNode;

  protected UniversalOID(long time, char clockSequence, long node) {
    this.time = 0;
    clockNode = 0;
    initialize(time, clockSequence, node);
  }

  /**
   * Reads hex fields at fixed positions, so the string needs at least 36 characters with one
   * separator between groups; the three time groups fill bits 32 and up, bits 16 to 31 and the low
   * bits of time.
   */
  protected UniversalOID(String oid) {
    String timeLowString = oid.substring(0, 8);
    long timeLow = Long.parseLong(timeLowString, 16);
    String timeMidString = oid.substring(9, 13);
    long timeMid = Long.parseLong(timeMidString, 16);
    String timeHighString = oid.substring(14, 18);
    long timeHigh = Long.parseLong(timeHighString, 16);
    long time = (timeLow << 32) | (timeMid << 16) | timeHigh;
    String clockSequenceString = oid.substring(19, 23);
    char clockSequence = (char) Integer.parseInt(clockSequenceString, 16);
    String nodeString = oid.substring(24, 36);
    long node = Long.parseLong(nodeString, 16);
    initialize(time, clockSequence, node);
  }

  /**
   * A UniversalOIDOwner compares equal when the OID returned by its getOID matches this one.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other instanceof UniversalOID) {
      UniversalOID otherOID = (UniversalOID) other;
      return getTime() == otherOID.getTime() && getClockSequence() == otherOID.getClockSequence() && getNode() == otherOID.getNode();
    } else if (other instanceof UniversalOIDOwner) {
      return equals(((UniversalOIDOwner) other).getOID());
    } else {
      return false;
    }
  }
  //Methods
  protected char getClockSequence() {
    return (char) ((clockNode & MASK_UPPER_TWO_BYTE) >> 48);
  }

  protected long getNode() {
    return clockNode & MASK_LOWER_SIX_BYTES;
  }

  protected long getTime() {
    return time;
  }

  public int hashCode() {
    int timeLow = (int) (getTime() & MASK_LOWER_FOUR_BYTES);
    int timeHigh = (int) ((getTime() & MASK_UPPER_FOUR_BYTES) >> 32);
    int nodeLow = (int) (clockNode & MASK_LOWER_FOUR_BYTES);
    int nodeHigh = (int) ((clockNode & MASK_UPPER_FOUR_BYTES) >> 32);
    return timeLow ^ timeHigh ^ nodeLow ^ nodeHigh;
  }

  /**
   * Order matters: setClockSequence keeps whatever node is already stored, and setNode then
   * replaces the low six bytes while keeping the clock sequence bits.
   */
  private synchronized void initialize(long time, char clockSequence, long node) {
    setTime(time);
    setClockSequence(clockSequence);
    setNode(node);
  }

  /**
   * Orders by time, then by clock sequence, then by node; equal identifiers give false.
   */
  public boolean lessThen(UniversalOID other) {
    if (this == other) {
      return false;
    } else if (getTime() < other.getTime()) {
      return true;
    } else if (getTime() == other.getTime() && getClockSequence() < other.getClockSequence()) {
      return true;
    } else if (getTime() == other.getTime() && getClockSequence() == other.getClockSequence() && getNode() < other.getNode()) {
      return true;
    } else {
      return false;
    }
  }

  private void setClockSequence(char newClockSequence) {
    // Places the 16-bit sequence in bits 48 to 63; for example 0x1234 becomes 0x1234000000000000
    // before the node bits are OR-ed in.
    long clockNode = (newClockSequence & MASK_LOWEST_BYTE) << 48;
    this.clockNode = clockNode | getNode();
  }

  private void setNode(long newNode) {
    long node = newNode & MASK_LOWER_SIX_BYTES;
    long clockSeq = clockNode & ~MASK_LOWER_SIX_BYTES;
    clockNode = clockSeq | node;
  }

  private void setTime(long newTime) {
    time = newTime;
  }

  public String toString() {
    long time = getTime();
    // The top 32 bits of time go to the first group; for example time 0x0000000100020003 yields
    // groups 1, 2 and 3, printed as 00000001-0002-0003.
    long timeLow = (time >> 32) & MASK_LOWER_FOUR_BYTES;
    String timeLowString = Long.toHexString(timeLow);
    long timeMid = (time & MASK_THIRD_AND_FOUR_LSB) >> 16;
    String timeMidString = Long.toHexString(timeMid);
    long timeHigh = time & MASK_LOWEST_BYTE;
    String timeHighString = Long.toHexString(timeHigh);
    String clockSequenceString = Long.toHexString(getClockSequence());
    String nodeString = Long.toHexString(getNode());
    // overWrite right-aligns each hex string so it ends just before the given position, keeping
    // the template's leading zeros; for example node 0xabc gives a last group of 000000000abc.
    StringBuffer results = new StringBuffer("00000000-0000-0000-0000-000000000000");
    StringUtils.overWrite(results,8,timeLowString);
    StringUtils.overWrite(results,13,timeMidString);
    StringUtils.overWrite(results,18,timeHighString);
    StringUtils.overWrite(results,23,clockSequenceString);
    StringUtils.overWrite(results,36,nodeString);
    return results.toString();
  }

}
