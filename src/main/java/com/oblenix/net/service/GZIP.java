/*
 * Decompresses a whole gzip byte array in memory, reading up to 1024 bytes at a time into a
 * growing buffer. Any failure, such as input that is not gzip data or a null array, is printed,
 * and unGZip returns null.
 */
package com.oblenix.net.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GZIP {
    // 解压缩gzip
    public static byte[] unGZip(byte[] data) {
        byte[] buff = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, num);
            }
            buff = baos.toByteArray();
            baos.flush();
            baos.close();
            gzip.close();
            bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buff;
    }
}
