/*
 * Pads the UTF-8 bytes to whole 64-byte blocks and folds each block into the four-word state h,
 * using 64 steps in four rounds of sixteen, each with its own mixing function, word order and
 * shift. The state is then written out byte by byte as hex.
 */
package com.meltavex.core.util;

import java.io.UnsupportedEncodingException;

/**
 * MD5 (RFC 1321) of a string's UTF-8 bytes as lower-case hex: the form in which the servers take
 * passwords. CLDC has no MessageDigest, so it is done here.
 */
public final class Digest {
   private static final int[] SHIFT = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
   private static final int[] K = new int[64];

   static {
      for (int i = 0; i < 64; i++) {
         // The long cast keeps values at or above 2^31, which then wrap into the int's sign bit.
         K[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
      }
   }

   public static String hash(String text) {
      byte[] data;
      try {
         data = text.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e) {
         // Falls back to the platform's default encoding.
         data = text.getBytes();
      }
      // Padding: 0x80, zeros up to 56 mod 64, then the bit length, little-endian.
      int blocks = (data.length + 8 >> 6) + 1;
      // blocks is ((length + 8) >> 6) + 1, because + binds tighter than >>. So 55 bytes fit one
      // block, but 56 need two, since 0x80 and the 8 length bytes no longer fit.
      byte[] msg = new byte[blocks << 6];
      System.arraycopy(data, 0, msg, 0, data.length);
      msg[data.length] = (byte) 0x80;
      long bits = (long) data.length << 3;
      for (int i = 0; i < 8; i++) {
         msg[msg.length - 8 + i] = (byte) (bits >>> (i << 3));
      }
      int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
      int[] m = new int[16];
      for (int b = 0; b < blocks; b++) {
         for (int i = 0; i < 16; i++) {
            int p = (b << 6) + (i << 2);
            // Words are read little-endian.
            m[i] = (msg[p] & 0xff) | (msg[p + 1] & 0xff) << 8 | (msg[p + 2] & 0xff) << 16 | (msg[p + 3] & 0xff) << 24;
         }
         int a = h[0], bb = h[1], c = h[2], d = h[3];
         for (int i = 0; i < 64; i++) {
            int f, g;
            if (i < 16) {
               f = (bb & c) | (~bb & d);
               g = i;
            } else if (i < 32) {
               f = (d & bb) | (~d & c);
               g = (5 * i + 1) & 15;
            } else if (i < 48) {
               f = bb ^ c ^ d;
               g = (3 * i + 5) & 15;
            } else {
               f = c ^ (bb | ~d);
               g = (7 * i) & 15;
            }
            int t = d;
            d = c;
            c = bb;
            // Step 17 is round 1, slot 1, so it gives SHIFT[5] = 9.
            int s = SHIFT[(i >> 4 << 2) + (i & 3)];
            int x = a + f + K[i] + m[g];
            bb += x << s | x >>> (32 - s);
            a = t;
         }
         h[0] += a;
         h[1] += bb;
         h[2] += c;
         h[3] += d;
      }
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < 16; i++) {
         // Takes h[0] first, each word low byte first.
         int v = h[i >> 2] >>> ((i & 3) << 3) & 0xff;
         hex.append("0123456789abcdef".charAt(v >> 4)).append("0123456789abcdef".charAt(v & 15));
      }
      return hex.toString();
   }
}
