package com.sg.welleza.common.util;

/**
 * Base64 인코딩/디코딩.
 */
public class Base64 {

  /**
   * Encodes with a line break after every 64 characters.
   */
  public static String encode(byte[] data) {
    return encode(data, true);
  }

  public static String encode(byte[] data, boolean lineBreak) {
    if (lineBreak) {
      return java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(data);
    }
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * Line breaks and other characters outside the Base64 alphabet are skipped.
   */
  public static byte[] decode(String data) {
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}
