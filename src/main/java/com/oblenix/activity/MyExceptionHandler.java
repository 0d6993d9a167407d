/*
 * Writes the stack trace of an uncaught exception to a text log file, then schedules a relaunch
 * through an alarm and kills the process. getInstance must be called first: its first call stores
 * the Context, the restart PendingIntent and the preference helper in static fields that
 * uncaughtException reads. Logs live in a "log" folder under the dir_path string resource. Each
 * log is named from the stored MAC value, a timestamp and "_err.txt", and a crash appends to an
 * error file of the current day when the scan finds one.
 */
package com.oblenix.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static MyExceptionHandler mHandler;
    private static Context mContext = null;
    private static PendingIntent restartIntent;
    private static SharePreferenceUtil sp = null;
    private static File f = null;
    /**
     * Counts scanned files that carry today's date but not "_err". Every break resets it to 0, so
     * after the loop it is nonzero only when the scan ran to the end without finding a usable log.
     */
    private static int count = 0;
    /**
     * Timestamp format. It starts with the same eight digits that getYYMMDD returns, so a file
     * created now matches the today check on a later crash of the same day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH_mm_ss");

    private MyExceptionHandler() {
    }

    /**
     * Only the first call stores context and intent. Later calls return the same handler and
     * ignore their arguments.
     */
    public static synchronized MyExceptionHandler getInstance(Context context, PendingIntent intent) {
        if (mHandler == null) {
            mHandler = new MyExceptionHandler();
            mContext = context;
            restartIntent = intent;
            sp = SharePreferenceUtil.Companion.getInstance(mContext);
        }
        return mHandler;
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        count = 0;
        // dir_path is used as a prefix as it stands, so it must end with a path separator for
        // "log" to become a subfolder.
        String sdPath = mContext.getResources().getString(R.string.dir_path) + "log";
        System.out.println("path  " + sdPath);

        //如果目录不存在就创建
        File dir = new File(sdPath);
        if (!dir.exists()) {
            // mkdir creates only the last folder level, not missing parents.
            dir.mkdir();
        }

        File[] fileArr = dir.listFiles();
        if (fileArr != null && fileArr.length > 0) {
            for (int i = 0; i < fileArr.length; i++) {
                // The scan stops at the first file whose name lacks today's date and picks a new
                // timestamped path.
                if (!fileArr[i].getName().contains(getYYMMDD())) {//文件名中不包含当前日期,创建文件
                    System.out.println("mac__________" + sp.getMac());
                    sdPath = sdPath + "//" + sp.getMac() + sdf.format(new Date()) + "_err.txt";
                    System.out.println("path  " + sdPath);
                    f = new File(sdPath);
                    // An existing directory at that path is removed so RandomAccessFile can create
                    // a file there; File.delete succeeds only on an empty directory.
                    if (f.isDirectory()) {
                        f.delete();
                    }
                    count = 0;
                    break;
                } else {
                    // A file from today whose name contains "_err" is reused, and the write below
                    // appends to it.
                    if (fileArr[i].getName().contains("_err")) {
                        count = 0;
                        f = fileArr[i];
                        break;
                    }
                    count++;
                }
            }
            // Reached only when the scan ran to the end, so every file carried today's date and
            // none contained "_err". For example, two such files leave count at 2, and a new file
            // is made.
            if (count > 0) {
                //通过日志名称创建
                String path1 = sdPath + "//" + sp.getMac() + sdf.format(new Date()) + "_err.txt";
                System.out.println("path  " + path1);
                f = new File(path1);
                if (f.isDirectory()) {
                    f.delete();
                }
            }
        } else {
            String path1 = sdPath + "//" + sp.getMac() + sdf.format(new Date()) + "_err.txt";
            System.out.println("path  " + path1);
            f = new File(path1);
            if (f.isDirectory()) {
                f.delete();
            }
        }
        try {
            // Mode "rw" creates the file if it is missing. Seeking to its length makes each crash
            // append after earlier entries.
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            raf.seek(raf.length());
            String time = sdf.format(new Date());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String error = sw.toString();
            // Each entry is one timestamp, a space, the full stack trace and a CRLF line end.
            error = time + " " + error;
            error = error + "\r\n";
            byte[] b = new String(error.getBytes(), "utf-8").getBytes();
            raf.write(b);
            raf.close();
        } catch (Exception ff) {
            // A failed write is only printed, and the finally block still runs.
            System.out.println(" write t file log error: " + ff);
        } finally {
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // The alarm is set before the process is killed, so the restart still happens, also
            // when the log could not be written.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
            // The process ends here, so the exception reaches no earlier default handler and this
            // method never returns.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * Builds today's date as eight digits: the year, then the zero-padded month and day.
     * Calendar.MONTH counts from 0, so index 2 gives "3", padded to "03", and day 7 gives "07".
     */
    private static String getYYMMDD() {
        String mDate = null;
        Calendar instance = Calendar.getInstance();
        String year = Integer.toString(instance.get(Calendar.YEAR));
        String month = Integer.toString(instance.get(Calendar.MONTH) + 1);
        String day = Integer.toString(instance.get(Calendar.DAY_OF_MONTH));

        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }

        mDate = year + month + day;
        return mDate;

    }

}
