/*
 * Keeps one static, non-cancelable spinner dialog. showProgressDlg builds and shows it only when
 * none is open, setProgressTitle rewrites its countdown seconds, and stopProgressDlg dismisses it
 * and clears the field so a later show builds a new one with the new Context.
 */
package com.oblenix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class ProgressDlgUtil {
	static ProgressDialog progressDlg = null;

	public static void showProgressDlg(Context context) {
		Log.i("ProgressDlgUtil", "ProgressDlgUtil=========");
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(context);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setTitle("数据正在准备中，剩余15秒...");
			progressDlg.setIndeterminate(false);
			progressDlg.setCancelable(false);
			progressDlg.show();
		}
	}
	
	/**
	 * The title shows the given seconds left. Does nothing when no dialog is open.
	 */
	public static void setProgressTitle(int seconds){
		Log.i("ProgressDlgUtil", "ProgressDlgUtil=========");
		if (progressDlg != null) {
			progressDlg.setTitle("数据正在准备中，剩余"+seconds+"秒...");
			progressDlg.show();
		}
	}
	
	public static void stopProgressDlg() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

}
