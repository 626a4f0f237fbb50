/*
 * Receives the text an AsyncWebRequest produced, on the main thread.
 */
package com.alvora.vec.Requests;

public interface CallBackWebRequest {
    void done(String result);
}
