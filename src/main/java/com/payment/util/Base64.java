/*
 * Standard Base64 coding with the '+' and '/' alphabet and '=' padding, built on two lookup tables
 * that the static block fills once. encode takes the input three bytes at a time, turns each
 * 24-bit group into four table characters and pads the tail. decode first strips whitespace in
 * place, then reverses the mapping four characters at a time and checks the padding and leftover
 * bits of the last group. Malformed input to decode yields null, not an exception, and null input
 * to either method returns null.
 */
package com.payment.util;

public final class Base64 {

    /**
     * 字节解码表
     */
    public static byte[] DECODE_TABLE = new byte[128];
    /**
     * 补码字符
     */
    public static char PAD_CHAR = '=';
    /**
     * 字节编码表
     **/
    public static char[] ENCODE_TABLE = new char[64];

    static {

        // Each slot starts as 0xff, which is -1 as a byte; isValidBase64Char treats -1 as outside
        // the alphabet, so '=' and every unlisted ASCII char stay invalid.
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = (byte) 0xff;
        }
        // Maps 'A'..'Z' to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61; for example, 'c'
        // gives 26 + 2 = 28.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (0 + (i - 'A'));
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (26 + (i - 'a'));
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (52 + (i - '0'));
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // The encode table is the exact inverse, so ENCODE_TABLE[DECODE_TABLE[c]] equals c for
        // each alphabet char.
        for (int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (char) ('A' + i);
        for (int i = 26, j = 0; i <= 51; i++, j++)
            ENCODE_TABLE[i] = (char) ('a' + j);

        for (int i = 52, j = 0; i <= 61; i++, j++)
            ENCODE_TABLE[i] = (char) ('0' + j);
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Moves the non-whitespace chars to the front of the same array and returns their count, so
     * chars past that count are leftovers. For example, "ab c" becomes "abcc" and 3 is returned.
     */
    public static int removeWhitespace(char[] data) {
        if (data == null)
            return 0;

        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    public static byte[] decode(String base64Data) {
        if (base64Data == null)
            return null;
        char[] base64Char = base64Data.toCharArray();
        int len = removeWhitespace(base64Char);
        // Padding counts toward the length, so the length after whitespace removal must be a
        // multiple of four; "TWE" returns null.
        if (len % 4 != 0) {
            return null;// should be divisible by four
        }
        int nBlock = len / 4;
        if (nBlock == 0)
            return new byte[0];
        byte[] decodeData = null;
        int i = 0, j = 0;
        // Room for three bytes per block; when the last block is padded, the result is copied into
        // a shorter array below.
        decodeData = new byte[nBlock * 3];
        // Every block but the last must hold four alphabet chars, so a '=' here fails
        // isValidBase64Char and null is returned.
        for (i = 0; i < nBlock - 1; i++) {
            if (!isValidBase64Char(base64Char[j++])
                    || !isValidBase64Char(base64Char[j++])
                    || !isValidBase64Char(base64Char[j++])
                    || !isValidBase64Char(base64Char[j++])) {
                return null;
            }
            byte b1 = DECODE_TABLE[base64Char[j - 4]];
            byte b2 = DECODE_TABLE[base64Char[j - 3]];
            byte b3 = DECODE_TABLE[base64Char[j - 2]];
            byte b4 = DECODE_TABLE[base64Char[j - 1]];
            // Rebuilds 24 bits: the 6 bits of b1 with the top 2 of b2, then the low 4 of b2 with
            // the top 4 of b3, then the low 2 of b3 with the 6 of b4. Table values are 0..63, so
            // the shifts see no sign bits, and the byte cast drops any bits above 8.
            decodeData[i * 3] = (byte) (b1 << 2 | b2 >> 4);
            decodeData[i * 3 + 1] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2) & 0x0f);
            decodeData[i * 3 + 2] = (byte) (b3 << 6 | b4);
        }
        char d3, d4;
        // The first two chars of the last block must be data; only the third and fourth may be
        // '='.
        if (!isValidBase64Char(base64Char[j++])
                || !isValidBase64Char(base64Char[j++]))
            return null;
        byte b1 = DECODE_TABLE[base64Char[j - 2]];
        byte b2 = DECODE_TABLE[base64Char[j - 1]];
        d3 = base64Char[j++];
        d4 = base64Char[j++];
        if (!isValidBase64Char(d3) || !isValidBase64Char(d4)) {
            // "xx==" carries one byte, so the low 4 bits of b2 must be zero, or null is returned.
            if (isPadChar(d3) && isPadChar(d4)) {
                if ((b2 & 0x0f) != 0)
                    return null;
                byte tmp[] = new byte[i * 3 + 1];
                System.arraycopy(decodeData, 0, tmp, 0, i * 3);
                tmp[i * 3] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            } else if (!isPadChar(d3) && isPadChar(d4)) {
                byte b3 = DECODE_TABLE[d3];
                if ((b3 & 0x03) != 0)
                    return null;
                byte tmp[] = new byte[i * 3 + 2];
                System.arraycopy(decodeData, 0, tmp, 0, i * 3);
                tmp[i * 3] = (byte) (b1 << 2 | b2 >> 4);
                tmp[i * 3 + 1] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2) & 0x0f);
                return tmp;
            } else {
                return null;
            }
        } else {
            // With no padding, the last block fills the final three slots, and decodeData is
            // returned at full size.
            byte b3 = DECODE_TABLE[d3];
            byte b4 = DECODE_TABLE[d4];
            decodeData[i * 3] = (byte) (b1 << 2 | b2 >> 4);
            decodeData[i * 3 + 1] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2) & 0x0f);
            decodeData[i * 3 + 2] = (byte) (b4 | b3 << 6);

        }
        return decodeData;
    }


    public static String encode(byte[] raw) {
        if (raw == null)
            return null;
        // A partial tail of 8 or 16 bits still gets a full four-char block; 4 bytes give 32 bits,
        // 1 triplet and a remainder of 8, so 2 blocks and 8 chars.
        int rawBits = raw.length * 8;
        if (rawBits == 0)
            return "";
        int fewerThan24bits = rawBits % 24;
        int numberTriplets = rawBits / 24;
        int rawBlock = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        char[] base64Data = new char[rawBlock * 4];
        int j = 0, h = 0;
        for (int i = 0; i < numberTriplets; i++) {
            byte d1 = raw[j++];
            byte d2 = raw[j++];
            byte d3 = raw[j++];
            byte l4 = (byte) (d2 & 0x0f);
            byte l3 = (byte) (d1 & 0x03);
            // Java bytes are signed, so >> copies the sign bit into the high bits, and for a
            // negative d1 the XOR clears the copies that land in the low byte. For d1 = -1, -1 >>
            // 2 is still -1, and XOR 0xc0 leaves 0x3f = 63 after the byte cast. h2 and h3 use the
            // same step with 0xf0 and 0xfc.
            byte h1 = (byte) ((d1 & 0xffffff80) == 0 ? d1 >> 2
                    : (d1 >> 2) ^ 0xc0);
            byte h2 = (byte) ((d2 & 0xffffff80) == 0 ? d2 >> 4
                    : (d2 >> 4) ^ 0xf0);
            byte h3 = (byte) ((d3 & 0xffffff80) == 0 ? d3 >> 6
                    : (d3 >> 6) ^ 0xfc);
            // The four indexes are the top 6 bits of d1; the low 2 of d1 with the top 4 of d2; the
            // low 4 of d2 with the top 2 of d3; and the low 6 of d3.
            base64Data[h++] = ENCODE_TABLE[h1];
            base64Data[h++] = ENCODE_TABLE[(l3 << 4 | h2)];
            base64Data[h++] = ENCODE_TABLE[(l4 << 2 | h3)];
            base64Data[h++] = ENCODE_TABLE[(d3 & 0x3f)];
        }
        // One leftover byte fills two chars, the second with its low 4 bits zero, followed by
        // "==".
        if (fewerThan24bits == 8) {
            byte d1 = raw[j];
            byte l3 = (byte) (d1 & 0x03);
            byte h1 = (byte) ((d1 & 0xffffff80) == 0 ? d1 >> 2
                    : (d1 >> 2) ^ 0xc0);
            base64Data[base64Data.length - 4] = ENCODE_TABLE[h1];
            base64Data[base64Data.length - 3] = ENCODE_TABLE[(l3 << 4)];
            base64Data[base64Data.length - 2] = PAD_CHAR;
            base64Data[base64Data.length - 1] = PAD_CHAR;
        } else if (fewerThan24bits == 16) {
            byte d1 = raw[j];
            byte d2 = raw[j + 1];
            byte l4 = (byte) (d2 & 0x0f);
            byte l3 = (byte) (d1 & 0x03);
            byte h1 = (byte) ((d1 & 0xffffff80) == 0 ? d1 >> 2
                    : (d1 >> 2) ^ 0xc0);
            byte h2 = (byte) ((d2 & 0xffffff80) == 0 ? d2 >> 4
                    : (d2 >> 4) ^ 0xf0);
            base64Data[base64Data.length - 4] = ENCODE_TABLE[h1];
            base64Data[base64Data.length - 3] = ENCODE_TABLE[(l3 << 4 | h2)];
            base64Data[base64Data.length - 2] = ENCODE_TABLE[(l4 << 2)];
            base64Data[base64Data.length - 1] = PAD_CHAR;
        }
        return new String(base64Data);
    }

    public static boolean isValidBase64Char(char c) {
        // Chars at or above 128 are rejected before they could index past the table.
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    public static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }

    public static boolean isWhitespace(char c) {
        // Only space, CR, LF and tab are stripped; any other control char makes decode fail.
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

}
