/*
 * Sends JSON bodies by POST over HttpURLConnection, reading each reply through DataConvert before
 * the connection is dropped in the finally block.
 */
package com.oblenix.net.service;

import com.oblenix.other.service.DataConvert;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON bodies to the management server.
 */
public class NetworkTool {

    /**
     * POSTs json (UTF-8, application/json) to url and returns the reply body, or null when the
     * request fails or the reply is not 200.
     */
    public static String postDataClient(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream, or no request body can be written.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // Encoding as UTF-8 matches the charset named in the header, so non-ASCII names in
            // records arrive intact.
            os.write(json.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The body is read here, before disconnect runs in the finally block.
            return DataConvert.InputStreamTOString(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
