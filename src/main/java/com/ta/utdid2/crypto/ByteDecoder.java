package com.ta.utdid2.crypto;

/**
 * Callers get the same array instance back, not a copy.
 */
public class ByteDecoder
{
  // The identity: the bytes are handed back unchanged.
  public static byte[] decode(byte[] data)
  {
    return data;
  }
}
