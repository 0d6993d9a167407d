/*
 * Sends requests to the management server through HttpURLConnection. executeGetRequest downloads a
 * reply fully into memory and hands back a byte stream, which PicUtil decodes into images;
 * uploadRecordData packs check records into one JSON body and posts it with
 * NetworkTool.postDataClient. Both turn every failure into a logged null, so callers only need a
 * null check.
 */
package com.oblenix.net.service;

import android.util.Log;

import com.oblenix.utils.domain.CheckRecrds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to the management server: GET calls of the task interface and the check-record upload.
 */
public class InternetService {

    /**
     * GETs the url and returns the whole reply body as a stream, or null when the request fails or
     * the reply is not 200. The body is read at once, so callers that ignore the result (status
     * reports) leave no connection open.
     */
    public static InputStream executeGetRequest(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The request gives up after 6 s without a connection or 20 s without data on a read,
            // and either case ends in the catch as null.
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestMethod("GET");
            // getResponseCode sends the request and waits for the status line, so a non-200 reply
            // returns here without its body being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i("InternetService", "GET " + url + " ResponseCode:" + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            // A copy is handed back because disconnect in the finally block ends the connection
            // before the caller gets to read.
            return new ByteArrayInputStream(bos.toByteArray());
        } catch (Exception e) {
            Log.i("InternetService", "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts the check records as {"Mac": mac, "RecordList": [{cardno, retime, name, depart}]} and
     * returns the reply body (null on failure).
     */
    public static String uploadRecordData(String mac, List<CheckRecrds> records, String url) {
        try {
            JSONObject json = new JSONObject();
            json.put("Mac", mac);
            JSONArray array = new JSONArray();
            // A null records list throws inside the try and yields null, with nothing posted.
            for (CheckRecrds record : records) {
                JSONObject item = new JSONObject();
                item.put("cardno", record.getCardno());
                item.put("retime", record.getRetime());
                item.put("name", record.getName());
                item.put("depart", record.getDepart());
                array.put(item);
            }
            json.put("RecordList", array);
            return NetworkTool.postDataClient(url, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
