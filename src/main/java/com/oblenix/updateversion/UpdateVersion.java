/*
 * Downloads an APK from the given URL into a fixed file on external storage, reports completion
 * with a GET to updateStatusFin, and then installs it. When the preference isNewCpu() returns 1,
 * installation runs silently through a root shell with pm install -r; otherwise it opens the
 * system package installer screen. The downloaded file is kept in a static field that down() sets
 * and installNew() reads, so installNew() has a file to open only after a download.
 */
package com.oblenix.updateversion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.oblenix.net.service.InternetService;
import com.oblenix.util.LogUtil;
import com.oblenix.util.SharePreferenceUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateVersion {
	/**
	 * Shared by all instances; each new download replaces it.
	 */
	private static File file;
	private static String UPDATE_SAVENAME = "AnkeC.apk";
	private int newVerCode;
	private String url, taskid, updateStatusFin;
	private static UpdateVersion updateVersion;
	private Context context;
	private static String cmd_install = "pm install -r ";

	public UpdateVersion(String url, String taskid, String updateStatusFin,
			Context context) {
		this.url = url;
		this.taskid = taskid;
		this.updateStatusFin = updateStatusFin;
		this.context = context;
	}

	/**
	 * Builds and stores a new instance on every call, so the latest arguments always take effect.
	 */
	public static UpdateVersion getInstance(String url, String taskid,
			String updateStatusFin, Context context) {
		updateVersion = new UpdateVersion(url, taskid, updateStatusFin, context);
		return updateVersion;
	}

	public void down(SharePreferenceUtil sp) {
		Log.i("UpdateVersion", "下载版本");
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			Log.i("UpdateVersion", "length=" + entity.getContentLength());
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				file = new File(Environment.getExternalStorageDirectory(),
						UPDATE_SAVENAME);
				// Any earlier download is deleted first so the new file starts empty.
				if (file.exists()) {
					file.delete();
					file = new File(Environment.getExternalStorageDirectory(),
							UPDATE_SAVENAME);
				}
				fileOutputStream = new FileOutputStream(file);
				// Reads in 1 MiB chunks and writes exactly the count each read returns.
				byte[] buf = new byte[1024 * 1024];

				int ch;

				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// The server is told of completion whenever the file exists, even if it is empty.
			if (file.exists()) {
				Log.i("UpdateVersion", "file length=" + file.length());

				// 告诉服务器 下载完成
				InternetService.executeGetRequest(updateStatusFin);

				if (sp.isNewCpu() == 1) {
					LogUtil.write2File("新版本下载完成......", context);
					String cmd = cmd_install + file.getPath();
					Log.i("UpdateVersion", "静默安装命令：" + cmd);
					install(cmd);
				} else {
					installNew();
				}
			} else {
				Log.i("UpdateVersion", "file not exists");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int install(String command) {
		int result = -1;
		try {
			// Runs the command in a root shell, after setting the shared-library search path for
			// the commands that follow.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(
					process.getOutputStream());
			outputStream.writeBytes("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n");

			outputStream.writeBytes(command + "\n");
			outputStream.flush();
			// exit ends the shell so that waitFor returns; its exit value becomes the result, and
			// -1 is kept if starting or writing to the shell throws.
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			process.waitFor();
			result = process.exitValue();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void installNew() {
		LogUtil.write2File("下载完毕，安装新版本", context);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required because context may not be an Activity, and starting an activity from any other
		// context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
