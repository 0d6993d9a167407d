/*
 * Static helpers that fetch content over HTTP and keep it on external storage. They handle a
 * members XML file that is also copied to a backup folder, and zip archives that are saved and
 * then passed to UnpackZip. Music files are kept only when their size matches the response's
 * Content-Length; a rename helper and a pass-through to PicUtil for images complete the set.
 * Folders are made on demand, and loadXmlFile, loadZip and downMusic remove an existing target
 * before writing it. The one shared state is the static filename set by loadXmlFile; loadXmlFile,
 * copyFile and downMusic catch and print exceptions, while loadZip, loadImage and saveFile declare
 * them.
 */
package com.oblenix.net.service;

import android.os.Environment;
import android.util.Log;

import com.oblenix.other.service.UnpackZip;
import com.oblenix.util.DataConstants;
import com.oblenix.util.PicUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DownLoadFile {

    /**
     * Set to <external storage>/AllMembers/members.xml once loadXmlFile gets a 200 response, and
     * null before that; being static, it is shared by every caller.
     */
    public static String filename; // 文件名

    /**
     * 读取xml文件并转为InputStream
     *
     * @param urlString
     * @return
     */
    public static InputStream loadXmlFile(String urlString) {
        URL url = null;
        InputStream is = null;
        try {
            // 获取url地址
            url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间
            conn.setConnectTimeout(6 * 1000);
            // 设置请求方式
            conn.setRequestMethod("GET");
            // 不使用压缩编码
            conn.setRequestProperty("Accept-Encoding", "identity");
            // getResponseCode sends the request; the identity encoding header above keeps the body
            // uncompressed, so its byte count can be compared with getContentLength.
            Log.i("DownLoadFile",
                    "====connection.getResponseCode()" + conn.getResponseCode());
            // 响应码为200时
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();

                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/AllMembers/";
                File sdcardDir = new File(path);
                // 创建文件夹
                if (!sdcardDir.exists()) {
                    sdcardDir.mkdirs();
                }
                // The name is fixed, so each call replaces the previous download.
                filename = path + "members.xml";
                File file = new File(filename);
                OutputStream outputStream;
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                } else {
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int len = -1;
                // Copies the body in chunks of up to 1024 bytes until read returns -1 at end of
                // stream.
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                // 判断这两个长度是否相等
                if (conn.getContentLength() == file.length()) {
                    if (file.exists()) {
                        copyFile(filename);
                    }
                }
                // Runs on every 200 response, whatever the length check above found.
                copyFile(filename);
                is.close();
                outputStream.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // is stays null unless a 200 response was reached; after a complete download it has
        // already been read to the end and closed.
        return is;
    }

    // 备份文件
    public static void copyFile(String path) {
        // Copies the file at path to <external storage>/ReplaceMembers/members.xml, and opening
        // the target with FileOutputStream truncates an earlier backup. For a 3000-byte source
        // whose reads fill the 1444-byte buffer, byteSum prints 1444, 2888, then 3000. A missing
        // source makes FileInputStream throw, which is only printed.
        int byteSum = 0; // 文件读入内存的字节数
        int byteRead = 0; // 每次读入的字节数
        try {
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/ReplaceMembers/");
            // 创建文件夹
            if (!file.exists()) {
                file.mkdirs();
            }
            // 备份文件路径
            String targetPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/ReplaceMembers/members.xml";
            // 备份文件
            File target = new File(targetPath);
            // 原文件读入流
            InputStream inStream = new FileInputStream(path);
            // 备份写入流
            FileOutputStream fs = new FileOutputStream(target);
            byte[] buffer = new byte[1444];
            while ((byteRead = inStream.read(buffer)) != -1) { // 读入文件流
                byteSum += byteRead; // 读入文件的字节数
                System.out.println(byteSum); // 打印读入文件的字节数
                fs.write(buffer, 0, byteRead); // 写入备份文件
            }
            inStream.close();
            fs.close();
        } catch (Exception e) { // 捕获错误
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * 从internet通过URL获取到图片，写入文件
     *
     * @param url
     * @return File
     */
    public static File loadImage(String url, int reqWidth, int reqHeight, String folder, String dirPath)
            throws Exception {
        // PicUtil takes the arguments in another order: url, folder, dirPath, then width and
        // height.
        return PicUtil.getbitmapAndwrite(url, folder, dirPath, reqWidth, reqHeight);
    }

    /**
     * 自定义文件保存
     *
     * @param fileTemp 原文件
     * @param fileNama 自定义文件名
     * @param path     自定义路径
     */
    public static void saveFile(File fileTemp, String fileNama, String path) throws Exception {

        // A null fileTemp does nothing. path and fileNama are joined by plain concatenation, so
        // path needs a trailing separator: "/data/a/" with "x.mp3" gives "/data/a/x.mp3", but
        // "/data/a" gives "/data/ax.mp3".
        if (fileTemp != null) {

            File file = new File(path);
            if (!file.exists()) { // 创造文件夹
                file.mkdirs();
            }
            // 文件路径
            String p = path + fileNama;
            // 目标文件
            File targetFile = new File(p);

            // Only names are compared, so a source already named like the target is not moved,
            // even when it sits in another folder.
            if (!fileTemp.getName().equals(targetFile.getName())) {
                if (targetFile.exists()) {
                    targetFile.delete();
                    targetFile.createNewFile();
                }
                fileTemp.renameTo(targetFile);
            }
        }
    }

    /**
     * 从internet通过URL获取zip压缩包并解压
     *
     * @param urlString
     * @throws Exception
     */
    public static void loadZip(String urlString, String upZipPath)
            throws Exception {
        System.out.println("开始下载");
        System.out.println("dirPath------------" + upZipPath);
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        // getResponseCode sends the request; a connect that takes over 5 seconds throws out of
        // loadZip to the caller.
        if (conn.getResponseCode() == 200) { // 响应码为200时
            InputStream inputStream = conn.getInputStream();
            if (inputStream != null) {
                File fileZip = new File(upZipPath + "ZipFile/");
                if (!fileZip.exists()) { // 创造文件夹
                    fileZip.mkdirs();
                }
                // 获取文件名
                String filename = urlString.substring(urlString
                        .lastIndexOf("/") + 1);
                Log.i("filename:", filename);

                // The saved name is the text after the URL's last slash, so a URL ending in
                // /files/res.zip is stored as upZipPath + "ZipFile/res.zip"; upZipPath needs a
                // trailing separator for this to land inside it.
                File file = new File(upZipPath + "ZipFile/" + filename);
                if (file.exists()) {
                    file.delete();
                }
                BufferedOutputStream bStream = new BufferedOutputStream(
                        new FileOutputStream(file));// 输出流
                // 将输出流写入
                byte[] bytes = new byte[4096];
                int count = 0;
                // read returns -1 at end and never 0 with a non-empty buffer, so >= 0 ends the
                // loop like != -1.
                while ((count = inputStream.read(bytes)) >= 0) {
                    bStream.write(bytes, 0, count);// 将输入流写入到bStream当中
                }

                inputStream.close(); // 释放掉引用
                bStream.close();
                System.out.println("下载完成");

                // The archive goes to UnpackZip with upZipPath + "upZipFile/" as the extraction
                // folder.
                if (file.exists()) {
                    // 解压缩
                    UnpackZip.upZipFile(filename, file, upZipPath + "upZipFile/",
                            upZipPath); // upZipFile 解压缩的目标路径
                }
            }
        } else {
            Log.d("请求失败，ResponseCode:", conn.getResponseCode() + "");
        }
    }

    /**
     * Returns the saved file, or null in four cases: the request throws, the status is not 200,
     * the name resolves outside AnkeMusic, or the saved size differs from Content-Length.
     */
    public static File downMusic(String name) {
        InputStream is = null;
        OutputStream os = null;
        File fileMusic = null;
        try {

            System.out.println("down music-------------");
            HttpGet request = new HttpGet(DataConstants.INSTANCE.getDOWNLOADMUSIC() + name);
            System.out.println("down path===" + DataConstants.INSTANCE.getDOWNLOADMUSIC() + name);
            Log.i("ReadCardInfoThirdActivity", "请求音");
            HttpClient client = new DefaultHttpClient();
            // Sets only a 2-second connect timeout; no limit is set here on reading the body.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 2000); // 请求超时
            HttpResponse response = client.execute(request);
            Log.i("ReadCardInfoThirdActivity", "请求音乐成");
            HttpEntity httpEntity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                is = httpEntity.getContent();
            } else {
                // Caught below, so null is returned and no file is made.
                throw new IOException("Music download failed: " + response.getStatusLine());
            }

            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/AnkeMusic/";
            File sdcardDir = new File(path);
            // 创建文件夹
            if (!sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }
            String filename = sdcardDir.getAbsolutePath() + "/" + name;
            File target = new File(filename);
            // Canonical paths resolve .. segments, so a name like ../x.mp3 ends up beside
            // AnkeMusic, not inside it, and is rejected, while song.mp3 gives AnkeMusic/song.mp3
            // and passes.
            if (!target.getCanonicalPath().startsWith(
                    sdcardDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid music file name: " + name);
            }
            fileMusic = target;
            if (fileMusic.exists()) {
                fileMusic.delete();
                fileMusic.createNewFile();
            } else {
                fileMusic.createNewFile();
            }
            Log.i("ReadCardInfoThirdActivity", "路径" + fileMusic.getPath());
            os = new FileOutputStream(fileMusic);

            byte[] buf = new byte[1024];
            int count = 0;
            // 读取文件
            while ((count = is.read(buf)) != -1) {
                os.write(buf, 0, count);
            }

            Log.i("ReadCardInfoThirdActivity", "下载音乐文件" + fileMusic.length());
            System.out.println(httpEntity.getContentLength());
            System.out.println(fileMusic.length());
            // 判断这两个长度是否相等
            if (httpEntity.getContentLength() != fileMusic.length()) {
                // getContentLength is -1 when the response has no Content-Length, so such a
                // download never matches and is deleted.
                fileMusic.delete();
                fileMusic = null;
            }

            is.close();
            os.close();
        } catch (Exception e) {
            // A download that fails part way returns null, and its file is removed.
            e.printStackTrace();
            if (fileMusic != null) {
                fileMusic.delete();
                fileMusic = null;
            }
        }
        return fileMusic;
    }
}
