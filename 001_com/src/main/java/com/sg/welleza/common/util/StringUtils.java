/*
 * Stateless helpers for text and bytes: hex rendering and a hex dump of byte arrays, two-digit
 * padding, literal replacement with CRLF stripping built on it, text between markers, and
 * byte-array equality. bin2str and bin2printstr share the HEX table, so both print upper-case
 * digits.
 */
package com.sg.welleza.common.util;

/**
 * 문자열 관련 유틸리티.
 */
public class StringUtils {

  /**
   * Indexed by a 4-bit value from 0 to 15.
   */
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /**
   * Upper-case hex digits, two per byte; "" for null.
   */
  public static String bin2str(byte[] data) {
    if (data == null) return "";
    StringBuffer buffer = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      // Java bytes are signed and >> keeps the sign, so the mask is needed: 0xAB gives 0xFFFFFFFA,
      // masked to 0xA, then 0xB, so the output is "AB".
      buffer.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
    }
    return buffer.toString();
  }

  /**
   * Hex dump, 16 bytes a line, with the printable ASCII characters beside them.
   */
  public static String bin2printstr(byte[] data) {
    StringBuffer buffer = new StringBuffer();
    for (int line = 0; line < data.length; line += 16) {
      StringBuffer text = new StringBuffer();
      // Every line covers 16 positions; past the end of the data, three spaces per position keep
      // the ASCII column lined up on the last line.
      for (int i = line; i < line + 16; i++) {
        if (i < data.length) {
          buffer.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]).append(' ');
          // Signed bytes of 0x80 and above are negative, so they show as '.' just like control
          // characters.
          text.append(data[i] >= 0x20 && data[i] < 0x7F ? (char) data[i] : '.');
        } else {
          buffer.append("   ");
        }
      }
      buffer.append(' ').append(text).append('\n');
    }
    return buffer.toString();
  }

  /**
   * Two digits, zero-padded: 5 gives "05".
   */
  public static String d00(int value) {
    return value < 10 ? "0" + value : String.valueOf(value);
  }

  public static String delCRLF(String value) {
    return replace(replace(value, "\r", ""), "\n", "");
  }

  public static String replace(String value, String from, String to) {
    StringBuffer buffer = new StringBuffer();
    int start = 0;
    int idx;
    // The search resumes after each match, so replaced text is never scanned again: replace("aaa",
    // "aa", "b") gives "ba".
    while ((idx = value.indexOf(from, start)) > -1) {
      buffer.append(value.substring(start, idx)).append(to);
      start = idx + from.length();
    }
    return buffer.append(value.substring(start)).toString();
  }

  /**
   * The text between the first begin marker and the end marker after it.
   */
  public static String substring(String value, String begin, String end) {
    int from = value.indexOf(begin) + begin.length();
    // The end marker is looked for only after the begin marker, so an identical end marker that
    // comes earlier is skipped.
    return value.substring(from, value.indexOf(end, from));
  }

  public static boolean equalsBinData(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }
}
