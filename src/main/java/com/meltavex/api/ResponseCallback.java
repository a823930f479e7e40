package com.meltavex.api;

import javax.microedition.lcdui.Image;

/**
 * Receives the answer of a Request. status 1 = success; any other value is a failure and still
 * arrives, so the receiver can clear its waiting state. Called on the worker thread.
 */
public interface ResponseCallback {
   boolean onResponse(Request request, int status, String text, Image image);
}
