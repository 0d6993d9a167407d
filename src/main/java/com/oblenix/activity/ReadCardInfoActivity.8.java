package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.Information;
import com.oblenix.domain.ReadList;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.DataConstants;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.PathUtil;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.view.CameraSurfacePreview;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity {

    private String TAG = ReadCardInfoActivity.class.getSimpleName();
    private static String CARDNO = "";
    private ExecutorService executorThread;
    private SharePreferenceUtil sp;
    private ConfigInfo info;
    private boolean isSpeekTime = false;
    private byte[] mj = {1};
    private byte[] b;
    private String Code;
    private byte[] cc;
    private String dateStamp = "";
    private List<Information> infolist = null;
    private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
    private int currAdsIndex = 0;
    private int i = 0;
    private String fileNameHead = null;
    private String fileNameFHead = null;
    public static int width;
    public static int height;
    private String personType;
    public static String headimgurl;
    public static String Fheadurl = null;
    public String name, depart;
    private String Fname;
    private String aliases;
    private String ClsAliases, ClsGuid;
    private String birthday;
    long thisTime;
    private Animation standAnim;
    public static String cardNo = "";
    String adPath;
    String temp2;
    private PathUtil pathUtill;
    private static CameraSurfacePreview mCameraSurPreview = null;

    private class AcceptThread extends Thread {

        String Code, ClsAliases, Rmk;

        public AcceptThread(String Code, String ClsAliases, String Rmk) {
            this.Code = Code;
            this.ClsAliases = ClsAliases;
            this.Rmk = Rmk;
        }

        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            // Built without zero padding, so 9:05:07 becomes "9:5:7". The formatter df is passed
            // to replaceTemp separately.
            String now = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                    + String.valueOf(calendar.get(Calendar.MINUTE)) + ":"
                    + String.valueOf(calendar.get(Calendar.SECOND));
            // Calendar.MONTH is zero-based, hence the +1. There is no zero padding, so 5 March
            // gives "3/5".
            dateStamp = String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
                    + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            List<ReadList> readLists = new ArrayList<ReadList>(); // 语音信息集合
            readLists = info.getReadList();
            // Cleared so that only a template matched in this pass can trigger speech.
            isSpeekTime = false;
            temp2 = null;
            // Exact string match, so birthday must hold the same unpadded month/day text as
            // dateStamp. Only the first birthday entry for the person type is spoken, and the
            // thread returns, so message 17 is never sent on this path.
            if (dateStamp.equals(birthday)) {// 生日
                for (ReadList readItem : readLists) {
                    // Birthday templates are read type "3" for person type "1" and type "4" for
                    // everyone else.
                    if (personType.equals("1")) {
                        if (readItem.getReadType().equals("3")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(temp2, Code, cc);
                                return;
                            }
                        }
                    } else {
                        if (readItem.getReadType().equals("4")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(temp2, Code, cc);
                                return;
                            }
                        }

                    }

                }
            } else {
                // Sent only when it is not the person's birthday, before the ordinary greeting is
                // chosen.
                handler.sendEmptyMessage(17);
                isSpeekTime = false;
                temp2 = null;
                for (ReadList readItem : readLists) {
                    // Ordinary templates are read type "1" for person type "1" and type "2" for
                    // everyone else. The first spoken one ends the loop.
                    if ("1".equals(personType)) {
                        if (readItem.getReadType().equals("1")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(temp2, Code, cc);
                                break;
                            }
                        }
                    } else {
                        if (readItem.getReadType().equals("2")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(temp2, Code, cc);
                                break;
                            }
                        }
                    }

                }
            }
        }

    }

    public class ChangeADsThread extends Thread {
        @Override
        public void run() {
            try {

                // An interrupt during the 2 s wait skips the 102 message.
                Thread.sleep(2000);
                myHandler.sendEmptyMessage(102);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // This thread has no Runnable target, so Thread.run() here does nothing.
            super.run();
        }
    }

    // 无效卡对象
    public class NoAcceptThread extends Thread {

        @Override
        public void run() {
            TaskService.speak("无效卡", null, null);
        }
    }

    private class ChangeImg extends Thread {
        @Override
        public void run() {
            try {
                // Throws if adslist is empty or the index is out of range. The catch below absorbs
                // it.
                String filepath = adslist.get(currAdsIndex).get("filepath");
                String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                File file = new File(getResources().getString(R.string.dir_path) + "StandbyImg/" + filename);
                if (!file.exists()) {
                    // An image not yet cached is downloaded and saved first, and only message 14
                    // is sent. The music and animation choice happens only when the file already
                    // exists.
                    File fileBitmap = DownLoadFile.loadImage(filepath, width, height, "StandbyImg",
                            getResources().getString(R.string.dir_path));
                    DownLoadFile.saveFile(fileBitmap, filename,
                            getResources().getString(R.string.dir_path) + "StandbyImg/");
                    adPath = "file://" + getResources().getString(R.string.dir_path) + "StandbyImg/" + filename;

                    handler.sendEmptyMessage(14);
                } else {
                    System.out.println("file name===" + file.getPath());
                    adPath = "file://" + file.getPath();
                    if (info != null) {
                        // Outside the compareCurrentTime window, standAnim is cleared so message
                        // 23 is not sent.
                        if (!compareCurrentTime()) {
                            waitingMusicSet();
                            handler.sendEmptyMessage(22);
                            standAnim = null;
                        } else {
                            waitingAnimSet();
                            handler.sendEmptyMessage(22);
                        }
                        if (standAnim != null) {
                            handler.sendEmptyMessage(23);
                        }
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }

    public class PersonInfoThread extends Thread {

        @Override
        public void run() {
            if (info != null)
                // 设置播放音量
                setVoice(Integer.parseInt(info.getReadVolum()) * 15 / 100);

            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // Taken once at the swipe, so the saved record carries the swipe time rather than the
            // photo time.
            String date = sDateFormat.format(new java.util.Date());
            thisTime = System.currentTimeMillis();
            if (infolist != null) {

                for (Information item : infolist) {
                    // The first entry with this card number decides the outcome. State "1" is
                    // accepted, and any other state is handled as a lost card.
                    if (cardNo.equals(item.getCardNo())) {
                        if (item.getCardState().equals("1")) {
                            if (DataConstants.CPU == 2) {
                                try {
                                    // Only on CPU type 2: sends the one-byte mj array and then a
                                    // newline byte (10) on the second output stream.
                                    TaskService.mOutputStream2.write(mj);
                                    TaskService.mOutputStream2.write(10);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            System.out.println("循环时间==="
                                    + (System.currentTimeMillis() - thisTime));


                            // Copied into fields before the worker threads start, because those
                            // threads and the handler read these fields.
                            name = item.getName();
                            depart = item.getDepat();
                            Fname = item.getFName();
                            Fheadurl = item.getFHeadImg();
                            birthday = item.getBirthday();
                            personType = item.getPersonType();
                            aliases = item.getAliases();
                            ClsAliases = item.getClsAliases();
                            ClsGuid = item.getClsGuid();
                            Code = item.getCode();

                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    if (null != mCameraSurPreview && mCameraSurPreview.mCamera != null) {
                                        System.out.println("进来拍照======mCameraSurPreview != null" +
                                                "mCameraSurPreview.mCamera != null");
                                        File files = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
                                        if (!files.exists())
                                            files.mkdirs();
                                        // Photos go to TakePictures/<yyyy-MM-dd>/<department>/.
                                        // The file is named <name>_<yyyyMMddHHmmss>.jpg, or
                                        // <millis>.jpg when the name is empty.
                                        File ImageFile = new File(pathUtill.getDirPath() + "/TakePictures/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                                                + "/" + item.getDepat());
                                        if (!ImageFile.exists())
                                            ImageFile.mkdirs();

                                        if (item.getName() != null && !item.getName().equals("")) {
                                            mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/" +
                                                    new SimpleDateFormat("yyyy-MM-dd").
                                                            format(new Date()) + "/" + item.getDepat() + "/"
                                                    + item.getName() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                                        } else {
                                            mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/" +
                                                    new SimpleDateFormat("yyyy-MM-dd").
                                                            format(new Date()) + "/" + item.getDepat() + "/"
                                                    + System.currentTimeMillis() + ".jpg";
                                        }
                                        mCameraSurPreview.TakePic();

                                        // Person types "2" and "3" get a photo but no card record.
                                        if (!personType.equals("2")&&!personType.equals("3")) {
                                            saveCardRecord(date, cardNo, item.getName(), mCameraSurPreview.filename, depart);
                                        }

                                    } else {
                                        // Without a camera the record is still saved, with a null
                                        // photo path.
                                        if (!personType.equals("2")&&!personType.equals("3")) {
                                            saveCardRecord(date, cardNo, name, null, depart);
                                        }

                                    }
                                }
                            }).start();

                            if (birthday != null && !birthday.equals("null")) {
                                // Keeps the text from index 5 up to the last space. A value
                                // containing no space makes substring throw.
                                birthday = birthday.substring(5, birthday.lastIndexOf(" "));
                            }

                            headimgurl = item.getHeadImg();
                            thisTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(1);

                            Log.i(TAG, "type" + personType);

                            if (headimgurl != null && !headimgurl.equals("null")) {
                                fileNameHead = headimgurl.substring(headimgurl.lastIndexOf("/") + 1);
                            } else {
                                // The literal "null" stands for "no image", so the File below
                                // points at HeadImg/null, which normally does not exist.
                                fileNameHead = "null";
                            }
                            if (Fheadurl != null && !Fheadurl.equals("null")) {
                                fileNameFHead = Fheadurl.substring(Fheadurl.lastIndexOf("/") + 1);
                            } else {
                                fileNameFHead = "null";
                            }
                            final File fileHead = new File(getResources().getString(R.string.dir_path) + "HeadImg/" + fileNameHead);
                            final File fileFHead = new File(getResources().getString(R.string.dir_path) + "HeadImg/" + fileNameFHead);

                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    // A cached head image is decoded at 144x220 and posted as
                                    // message 3.
                                    if (null != fileHead && fileHead.exists()) {
                                        if (!TextUtils.isEmpty(fileHead.getPath())) {
                                            Message msg = new Message();
                                            msg.what = 3;
                                            msg.obj = ImageLoaderWithCache.loadHeadImage(fileHead.getPath(), 144, 220);
                                            handler.sendMessage(msg);
                                        }
                                    } else if (!fileHead.exists()) {
                                        if (null != headimgurl && !"null".equals(headimgurl)) {
                                            // When the image is not cached and differs from
                                            // TaskService.Headimgurl, message 3 with a null image
                                            // is posted first and then the download starts. The
                                            // downloaded image is not posted from here.
                                            if (!headimgurl.equals(TaskService.Headimgurl)) {
                                                Message msg = new Message();
                                                msg.what = 3;
                                                msg.obj = null;
                                                handler.sendMessage(msg);
                                                try {
                                                    DownLoadFile.loadImage(headimgurl, width, height, "HeadImg",
                                                            getResources().getString(R.string.dir_path));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    }
                                }
                            }).start();

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    thisTime = System.currentTimeMillis();
                                    if (null != Fheadurl && !"null".equals(Fheadurl)) {

                                        // Same as the head image but posted as message 4. Nothing
                                        // is downloaded here, and a missing URL also posts a null
                                        // image.
                                        if (null != fileFHead && fileFHead.exists()) {
                                            if (!TextUtils.isEmpty(fileFHead.getPath())) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.obj = ImageLoaderWithCache
                                                        .loadHeadImage(fileFHead.getPath(), 144, 220);
                                                handler.sendMessage(msg);
                                                System.out.println("加载头像时间：" + (System.currentTimeMillis() - thisTime));
                                            }
                                        } else if (!fileFHead.exists()) {
                                            if (null != Fheadurl) {
                                                if (!Fheadurl
                                                        .equals(TaskService.Fheadimgurl)) {
                                                    Message msg = new Message();
                                                    msg.what = 4;
                                                    msg.obj = null;
                                                    handler.sendMessage(msg);

                                                }
                                            }
                                        }
                                    } else {
                                        thisTime = System.currentTimeMillis();
                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.obj = null;
                                        handler.sendMessage(msg);
                                    }

                                }
                            }).start();

                            long nowTime = System.currentTimeMillis();

                            System.out.println("消耗时间==============" + (nowTime - thisTime));

                            // Return, so the invalid-card handling after the loop runs only when
                            // no entry matched.
                            return;
                        } else {
                            CARDNO = cardNo;
                            if (TaskService.speek)
                                TaskService.speak("挂失卡", null, null);
                            handler.sendEmptyMessage(25);
                            return;
                        }
                    }

                    else if (cardNo.equals("0006028931")) {
                        handler.sendEmptyMessage(26);
                        return;
                    }

                }
            } else {
                // With no card list, the data is reloaded and this swipe still falls through to
                // the invalid-card handling.
                initInfoData();
            }
            if (cardNo.contains("0006028931")) {
                handler.sendEmptyMessage(26);
            } else {
                CARDNO = cardNo;
                handler.sendEmptyMessage(2);

                // The invalid-card voice plays only while TaskService.speek is set. Message 2 is
                // sent either way.
                if (TaskService.speek)
                    executorThread.execute(new NoAcceptThread());
            }
        }

        public void testCard() {
            showView("测试卡");
            TaskService.speak("测试卡", null, null);
            if (null != mCameraSurPreview && mCameraSurPreview.mCamera != null) {
                File files = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
                if (!files.exists())
                    files.mkdirs();
                // Test photos go to a fixed "出厂测试" folder under today's date. No card record is
                // saved for them.
                File ImageFile = new File(pathUtill.getDirPath() + "/TakePictures/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                        + "/" + "出厂测试");
                if (!ImageFile.exists())
                    ImageFile.mkdirs();

                mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/" +
                        new SimpleDateFormat("yyyy-MM-dd").
                                format(new Date()) + "/" + "出厂测试" + "/"
                        + System.currentTimeMillis() + ".jpg";
                mCameraSurPreview.TakePic();
            }
            return;
        }

        public void checkCode() {
            try {
                // Code "0" sends nothing. Any exception here, including a non-numeric Code, is
                // caught and ignored.
                if (!Code.equals("0")) {
                    if (sp.getPartitionRead() == 1) {
                        // Replaces byte 3 of b with Code narrowed to a byte, e.g. 300 becomes 44.
                        // b must already hold at least 4 bytes.
                        b[3] = (byte) (Integer.parseInt(Code));
                        TaskService.mOutputStream.write(b);
                        TaskService.mOutputStream.write(10);
                    }

                    // Partition mode 2 only handles codes below 13.
                    if (sp.getPartitionRead() == 2 && (Integer.parseInt(Code) < 13)) {
                        oldPartitionCode();
                    }
                }
            } catch (Exception e) {
            }

        }

    }

}
