/*
 * Sends a form-encoded POST to App.sServer plus a page name and returns the reply body as UTF-8
 * text read by Common.readStream. Every failure becomes "", whether it is a bad URL, a timeout, an
 * error status or an encoding problem. Callers therefore cannot tell a failure from an empty
 * reply, and must treat "" as unusable; Login's task does this by letting the JSON parse fail.
 */
package com.zalmelix.ions_for_parents;

import android.content.ContentValues;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Talks to the school's server at App.sServer.
 */
public class API {
    /**
     * Posts the values form-encoded to App.sServer + sPage and returns the reply's body, or "" when
     * the request fails.
     */
    public static String POST(String sPage, ContentValues objValues) {
        try {
            StringBuilder sbForm = new StringBuilder();
            // Pairs are joined by '&' in the order valueSet yields them, with key and value
            // URL-encoded. For example, Username=parent and Password="a b" give
            // "Username=parent&Password=a+b". A null value is sent as the text "null".
            for (Map.Entry<String, Object> objValue : objValues.valueSet()) {
                if (sbForm.length() > 0) sbForm.append('&');
                sbForm.append(URLEncoder.encode(objValue.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(objValue.getValue()), "UTF-8"));
            }

            // The page is appended without a separator, so App.sServer must end with "/", as its
            // default does.
            HttpURLConnection objConnection = (HttpURLConnection) new URL(App.sServer + sPage).openConnection();
            objConnection.setConnectTimeout(15000);
            objConnection.setReadTimeout(30000);
            objConnection.setRequestMethod("POST");
            objConnection.setDoOutput(true);
            objConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the request stream before reading ends the body, which the server needs
            // before it replies.
            try (OutputStream osRequest = objConnection.getOutputStream()) {
                osRequest.write(sbForm.toString().getBytes("UTF-8"));
            }

            // getInputStream throws on error statuses, so those land in the catch and return "".
            try (InputStream isReply = objConnection.getInputStream()) {
                return Common.readStream(isReply);
            }
        } catch (Exception e) {
            return "";
        }
    }
}
