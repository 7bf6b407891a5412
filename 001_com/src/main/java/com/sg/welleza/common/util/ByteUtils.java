package com.sg.welleza.common.util;

/**
 * 바이트 배열 변환 및 비교 (big-endian).
 */
public class ByteUtils {

  public static int bytesToInt(byte[] data, int offset) {
    return bytesToInt(data, offset, 4);
  }

  /**
   * Reads length bytes from offset as a big-endian number.
   */
  public static int bytesToInt(byte[] data, int offset, int length) {
    int value = 0;
    for (int i = 0; i < length; i++) {
      value = (value << 8) | (data[offset + i] & 0xFF);
    }
    return value;
  }

  public static byte[] intToBytes(int value) {
    return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
  }

  public static boolean equals(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }
}
