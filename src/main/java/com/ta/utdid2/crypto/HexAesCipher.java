/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and carries the ciphertext as uppercase
 * hex text. encrypt turns text into bytes with the platform default charset, encrypts them under
 * the key from getKey, then hex-encodes. decrypt runs the same steps backwards, so both sides need
 * the same charset and key. Both string methods swallow every exception and return null instead.
 */
package com.ta.utdid2.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HexAesCipher
{
  public static String encrypt(String text)
  {
    byte[] userBuffer = null;
    try
    {
      byte[] key = getKey();
      userBuffer = text.getBytes();
      userBuffer = encryptBytes(key, userBuffer);
    }
    catch (Exception e)
    {
    }
    if (userBuffer != null) {
      return bytesToHex(userBuffer);
    }
    return null;
  }
  
  public static String decrypt(String encryptedUserData)
  {
    try
    {
      byte[] key = getKey();
      byte[] userBuffer = hexToBytes(encryptedUserData);
      userBuffer = decryptBytes(key, userBuffer);
      return new String(userBuffer);
    }
    catch (Exception e) {}
    return null;
  }
  
  public static byte[] getKey()
    throws Exception
  {
    // key material placeholder
    return ByteDecoder.decode(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
  }
  
  public static byte[] decryptBytes(byte[] key, byte[] encrypted)
    throws Exception
  {
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
    // doFinal checks and strips the padding, so a wrong key or corrupted input throws here, which
    // decrypt turns into null.
    encrypted = cipher.doFinal(encrypted);
    
    return encrypted;
  }
  
  public static byte[] encryptBytes(byte[] key, byte[] data)
    throws Exception
  {
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
    data = cipher.doFinal(data);
    
    return data;
  }
  
  public static byte[] hexToBytes(String str)
  {
    // Integer division drops a trailing odd character: "ABC" yields one byte from "AB". Each pair
    // is parsed base 16, so "FF" gives 255, which byteValue narrows to -1; a non-hex pair throws
    // NumberFormatException.
    int length = str.length() / 2;
    byte[] buffer = new byte[length];
    for (int i = 0; i < length; i++) {
      buffer[i] = Integer.valueOf(str.substring(i * 2, i * 2 + 2), 16).byteValue();
    }
    return buffer;
  }
  
  public static String bytesToHex(byte[] bytes)
  {
    // Null yields an empty string; encrypt never passes null here because it checks first.
    if (bytes == null) {
      return "";
    }
    StringBuffer hex = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++) {
      appendHexPair(hex, bytes[i]);
    }
    return hex.toString();
  }
  
  public static void appendHexPair(StringBuffer sb, byte bt)
  {
    char[] HEX_DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
      'A', 'B', 'C', 'D', 'E', 'F' };
    // Masking before the shift avoids sign extension: for byte -1 (0xFF) the high index is 0xF0 >>
    // 4 = 15 and the low index is 15, giving "FF".
    char highChar = HEX_DIGITS[((bt & 0xF0) >> 4)];
    char lowChar = HEX_DIGITS[(bt & 0xF)];
    sb.append(highChar);
    sb.append(lowChar);
  }
}
