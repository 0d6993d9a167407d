/*
 * Turns a byte stream into a UTF-8 string by collecting every byte first; the stream is left open,
 * so closing it is up to the caller.
 */
package com.oblenix.other.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataConvert {

    /**
     * Reads the stream to its end as UTF-8 text. A null stream, or one that fails while being
     * read, gives null.
     */
    public static String InputStreamTOString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two
            // 4096-byte reads from being broken.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
