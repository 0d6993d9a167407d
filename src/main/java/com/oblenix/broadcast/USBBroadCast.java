/*
 * Reacts to storage broadcasts. On a mount, it lists the files at the top level of the mounted
 * volume and sorts their paths into video, photo and audio lists. It then hands these lists to the
 * com.oblenix.activity package: by an android.intent.action.paths broadcast when one of that
 * package's tasks is running, or otherwise by starting the package's launcher activity. getUsbData
 * builds the payload at the moment of delivery, so the volume is scanned right then. On removal it
 * sends a usbremove intent with no extras, and a shared-media event is only logged; no state is
 * kept between calls.
 */
package com.oblenix.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.oblenix.activity.R;
import com.oblenix.interfaces.FileOperate;
import com.oblenix.interfaces.FileStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * USB插拔广播接收
 */
public class USBBroadCast extends BroadcastReceiver {

    /**
     * On a mount, a task belonging to com.oblenix.activity gets the file paths by broadcast, and no
     * other task is checked after it. Otherwise the package's launcher activity is started with
     * the same extra. A removal is passed on as a usbremove broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ACTION_MEDIA_SHARED", "广播接收" + intent.getAction());

        // The action checks are separate ifs, but an intent carries one action, so at most one
        // branch runs per broadcast.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(android.content.Context.ACTIVITY_SERVICE);
            // Asks for up to 100 running tasks, most recent first; if the list is empty, the loop
            // does nothing, so neither the broadcast nor the launch happens.
            List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(100);

            for (ActivityManager.RunningTaskInfo runningTaskInfo : rti) {
                // A task matches when either its top or its base activity belongs to the package,
                // so a task the package started but that now shows another app's activity also
                // counts.
                if (runningTaskInfo.topActivity.getPackageName().equals(
                        "com.oblenix.activity")
                        || runningTaskInfo.baseActivity.getPackageName()
                        .equals("com.oblenix.activity")) {
                    Intent pathsIntent = new Intent("android.intent.action.paths");
                    // The nested ArrayList goes in as a Serializable extra, built from the mount
                    // path carried in the incoming intent's data.
                    pathsIntent.putExtra("paths", getUsbData(context, intent));
                    Log.i("ACTION_MEDIA_SHARED", "文件路径");
                    context.sendBroadcast(pathsIntent);
                    // Without the break, a match on the last task would fall through to the launch
                    // below as well, and any later matching task would broadcast again.
                    break;
                }
                // The launcher is started once, when the last task has been checked without a match.
                if (runningTaskInfo != rti.get(rti.size() - 1)) {
                    continue;
                }

                PackageManager pm = context.getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed; the catch below only prints it, so nothing is launched.
                    PackageInfo packageInfo = pm.getPackageInfo(
                            "com.oblenix.activity", 0);
                    Intent resolveIntent = new Intent(
                            Intent.ACTION_MAIN, null);
                    resolveIntent
                            .addCategory(Intent.CATEGORY_LAUNCHER);
                    resolveIntent.setPackage(packageInfo.packageName);

                    // Finds the package's activities that answer MAIN with the LAUNCHER category;
                    // the first result is the one started.
                    List<ResolveInfo> apps = pm.queryIntentActivities(
                            resolveIntent, 0);
                    ResolveInfo ri = apps.iterator().next();
                    if (ri != null) {
                        String packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName(
                                packageName, className);

                        launchIntent.setComponent(cn);
                        // The receiver's context is not an activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Log.i("ACTION_MEDIA_SHARED", "文件路径2");
                        // The launched activity gets the same three-list payload under the same
                        // "paths" key as the broadcast.
                        launchIntent.putExtra("paths", getUsbData(context, intent));
                        context.startActivity(launchIntent);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
            // The intent names no volume, so listeners learn only that media went away.
            context.sendBroadcast(new Intent("android.intent.action.usbremove"));
        }
        if (intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)) {
            Log.d("ACTION_MEDIA_SHARED", "ACTION_MEDIA_SHARED");
        }
    }

    /**
     * Returns an empty outer list when the root is empty or can't be listed; otherwise exactly
     * three lists: video, photo, audio, each possibly empty. Only regular files directly under the
     * root are checked, and each is tested against all three ending arrays, so one name can land
     * in more than one list.
     */
    private ArrayList<ArrayList<String>> getUsbData(Context context, Intent intent) {
        ArrayList<String> listPathVideo = new ArrayList<String>();
        ArrayList<String> listPathPhoto = new ArrayList<String>();
        ArrayList<String> listPathAudio = new ArrayList<String>();
        ArrayList<ArrayList<String>> listSource = new ArrayList<ArrayList<String>>();

        // For ACTION_MEDIA_MOUNTED the data URI is the mount point, so getPath gives the volume's
        // root directory.
        File parentFile = new File(intent.getData().getPath());
        // listFiles returns null when the path is not a directory or cannot be read, which the
        // check below turns into an empty result.
        File[] childFile = parentFile.listFiles(); // 一级目录下所有文件
        FileStruct fs = new FileOperate();
        if (childFile != null && childFile.length > 0) {
            for (File file : childFile) {
                if (file.isFile()) {
                    // Video names are matched as they are, while photo and audio names are
                    // lower-cased before matching.
                    if (fs.judgeFileType(file.getName(), context.getResources()
                            .getStringArray(R.array.fileEndingVideo))) {
                        listPathVideo.add(file.getPath());
                    }
                }
                if (file.isFile()) {
                    if (fs.judgeFileType(file.getName().toLowerCase(), context
                            .getResources().getStringArray(R.array.fileEndingPhoto))) {
                        listPathPhoto.add(file.getPath());
                    }
                }
                if (file.isFile()) {
                    if (fs.judgeFileType(file.getName().toLowerCase(), context
                            .getResources().getStringArray(R.array.fileEndingAudio))) {
                        listPathAudio.add(file.getPath());
                    }
                }
            }
            if (listPathVideo != null && listPathVideo.size() > 0) {
                // Natural String order is case-sensitive: /x/B.mp4 sorts before /x/a.mp4 because
                // uppercase letters come before lowercase.
                Collections.sort(listPathVideo);
                int lsize = listPathVideo.size();
                for (int i = 0; i < lsize; i++) {
                    System.out.println(listPathVideo.get(i));
                }
            }

            if (listPathPhoto != null && listPathPhoto.size() > 0) {
                Collections.sort(listPathPhoto);
                int size = listPathPhoto.size();
                for (int i = 0; i < size; i++) {
                    System.out.println(listPathPhoto.get(i));
                }
            }

            if (listPathAudio != null && listPathAudio.size() > 0) {
                Collections.sort(listPathAudio);
                int lsize = listPathAudio.size();
                for (int i = 0; i < lsize; i++) {
                    System.out.println(listPathAudio.get(i));
                }
            }
            // Only position tells the lists apart: index 0 is video, 1 photo, 2 audio.
            listSource.add(listPathVideo);
            listSource.add(listPathPhoto);
            listSource.add(listPathAudio);
        }
        return listSource;

    }

}
