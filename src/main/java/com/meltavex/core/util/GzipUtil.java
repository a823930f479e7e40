package com.meltavex.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.jcraft.jzlib.GZIPInputStream;

/**
 * Unpacks a gzip-encoded response body (asked for with Accept-encoding: gzip).
 */
public final class GzipUtil {
   /** The inflated bytes when data starts with the gzip magic 1f 8b; any other data as it is. */
   public static byte[] decompress(byte[] data) throws IOException {
      if (data == null || data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
         return data;
      }
      GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int length;
      while ((length = in.read(buffer)) > 0) {
         out.write(buffer, 0, length);
      }
      in.close();
      return out.toByteArray();
   }
}
