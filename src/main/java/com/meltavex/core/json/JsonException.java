package com.meltavex.core.json;

/**
 * A JSON value read as a kind it is not (e.g. getLong of a text). Unchecked, so parse and the
 * builders need no try.
 */
public class JsonException extends RuntimeException {
   public JsonException(String message) {
      super(message);
   }
}
