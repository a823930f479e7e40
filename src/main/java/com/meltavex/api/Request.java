package com.meltavex.api;

import com.meltavex.base.LoginScreen;
import com.meltavex.core.util.Digest;

/**
 * One request for RequestManager: a form text POST, a multipart photo upload, or an image GET by
 * absolute URL or by id key. The answer goes to the listener.
 */
public final class Request {
   /** submit() modes. Routing goes by the kind of request, not by these. */
   public static final int MODE_CROP_SMALL = 1;
   public static final int DEFAULT_PRIORITY = 2;
   public static final int IMAGE_QUEUE = 3;
   public static final int MODE_RESIZE_LARGE = 4;

   /** Image sizes asked of the server (0 = the default head image size). */
   public static final int SIZE_SMALL_ALT = 1;
   public static final int SIZE_LARGE = 3;

   static final int TEXT = 0;
   static final int UPLOAD = 1;
   static final int IMAGE = 2;

   final int kind;
   final String url;
   final String body;
   final byte[] data;
   private ResponseCallback listener;

   public Request(String url, String body) {
      this.kind = TEXT;
      this.url = url;
      this.body = body;
      this.data = null;
   }

   public Request(String url, byte[] data) {
      this.kind = UPLOAD;
      this.url = url;
      this.body = null;
      this.data = data;
   }

   /**
    * An image: isUrl says whether urlOrKey is an absolute URL or an id key. A key K of size N is
    * fetched from the REST server's address with the last path segment replaced by
    * "getimage.do?key=K&size=N".
    */
   public Request(String urlOrKey, int size, boolean isUrl) {
      this.kind = IMAGE;
      if (isUrl) {
         this.url = urlOrKey;
      } else {
         String rest = LoginScreen.restServerUrl;
         this.url = rest.substring(0, rest.lastIndexOf('/') + 1) + "getimage.do?key=" + urlOrKey
               + "&size=" + size;
      }
      this.body = null;
      this.data = null;
   }

   public final void setListener(ResponseCallback listener) {
      this.listener = listener;
   }

   final ResponseCallback getListener() {
      return listener;
   }

   /** The upload's sig: the hex digest of the "k=v" pairs (given in key order) and the sign key. */
   public static String sign(String[] params) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < params.length; i++) {
         sb.append(params[i]);
      }
      sb.append(LoginScreen.signKey);
      return Digest.hash(sb.toString()).toLowerCase();
   }
}
