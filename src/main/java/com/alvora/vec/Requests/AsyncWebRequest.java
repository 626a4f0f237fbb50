/*
 * Writes params as the body of a form-encoded POST in doInBackground and returns the decoded
 * reply. AsyncTask hands that reply to onPostExecute, which passes it to delegate.
 */
package com.alvora.vec.Requests;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs form-encoded params off the main thread and hands the reply body, or the error's text, to
 * delegate on the main thread.
 */
public class AsyncWebRequest extends AsyncTask<Void, Void, String> {

    /**
     * Must be set before execute; when it is null the result is dropped.
     */
    public CallBackWebRequest delegate;
    String url, params;

    public AsyncWebRequest(Context context, String url, String params) {
        this.url = url;
        // params must already be form-encoded, since it is written as-is in UTF-8.
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            // Codes below 400 read the normal stream and all others the error stream, so a server
            // error's body still reaches the delegate. getErrorStream can return null, which the
            // loop checks.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns the exception's text as the result, so the delegate receives it
            // in place of a body.
            return String.valueOf(e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            delegate.done(result);
        }
    }
}
