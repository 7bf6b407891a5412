/*
 * Converts between bytes and lowercase hex text, and between an int and a four-byte big-endian
 * array.
 */
package com.sg.welleza.api.util;

public class Hex {
    public static String encode(byte[] bytes) {
        String s = "";

        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i];

            // Maps the signed byte onto 0..255, e.g. -1 becomes 255 and encodes as "ff".
            if (b < 0) {
                b = 256 + b;
            }

            // Pads single digits so every byte takes two characters, e.g. 10 gives "0a".
            if (b < 16) {
                s += "0" + Integer.toHexString(b);
            } else {
                s += Integer.toHexString(b);
            }
        }
        return s;
    }

    public static byte[] decode(String chars) {
        // Odd-length input is read as if led by a zero, e.g. "abc" becomes "0abc" and decodes to
        // 0x0a, 0xbc.
        if (chars.length() % 2 != 0) {
            // 길이가 홀수이면 앞에 0을 추가
            chars = "0" + chars;
        }

        byte[] bytes = new byte[chars.length() / 2];
        String s;
        int b;

        for (int i = 0; i < bytes.length; i++) {
            s = chars.substring(i * 2, i * 2 + 2);
            // Characters that are not hex digits make parseInt throw NumberFormatException.
            b = Integer.parseInt(s, 16);
            bytes[i] = (byte) b;
        }

        return bytes;
    }
 
    public static String encodeOne(byte data) {
        String s = "";
        int b = data;

        if (b < 0) {
            b = 256 + b;
        }

        if (b < 16) {
            s += "0" + Integer.toHexString(b);
        } else {
            s += Integer.toHexString(b);
        }
        return s;
    }
 
    public static byte decodeOne(String chars) {
        // Null input prints a message and returns 0.
        if (chars == null) {
            System.out.println("\ufffd\u0537\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0534\u03f4\ufffd.!!");
            return 0;
        }

        if (chars.length() % 2 != 0) {
            // 길이가 홀수이면 앞에 0을 추가
            chars = "0" + chars;
        }
        // Input longer than two digits keeps only the low eight bits, e.g. "1ff" parses to 511 and
        // casts to -1.
        return (byte) Integer.parseInt(chars, 16);
    }
 
    /**
	 * int primitive(32 bit) 값을 big endian 순서의 byte[]로 변환
	 * @param   value   int primitive(32 bit)
	 * @return  4자리 byte[]
 	 */    
	public static final byte[] intToByteArray(int value) {
		// Most significant byte first, e.g. 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] {
			(byte)(value >>> 24),
			(byte)(value >>> 16),
			(byte)(value >>> 8),
			(byte)value
		};
	}


	/**
	 * 4자리 byte[] 값을 big endian 순서로 읽어 int primitive(32bit)로 return
	 * @param   b   4자리 byte[]
	 * @return  int primitive(32bit)    
	 */
	public static final int byteArrayToInt(byte[] b) {
		// Only b[0] is left unmasked because shifting by 24 puts its sign into bit 31; the other
		// bytes are masked to stop sign extension, so {ff, ff, ff, fe} gives -2; at least four
		// elements are required.
		return (b[0] << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
	}
 
	public static void main(String args[] ) {
		String str = "0ff2456312e";
		System.out.println("\ufffd\u0537\u00b0\ufffd: " + str);

		// The 11-character sample is padded on decode, so the round trip prints "00ff2456312e".
		byte[] hex = decode(str);
		System.out.println("\ufffd\ufffd\ufffd\u06bf\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u01ae\ufffd\ufffd: " + encode(hex));

		String tmp = encode(hex);
		System.out.println("\ufffd\ufffd\ufffd\ufffd\u01ae\ufffd\ufffd \ufffd\ufffd\ufffd\u06bf\ufffd\ufffd\ufffd: " + tmp);
	}
}
