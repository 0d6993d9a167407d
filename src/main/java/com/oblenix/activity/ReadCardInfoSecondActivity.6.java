package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.domain.Ads;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.ReadList;
import com.oblenix.domain.TerminalAD;
import com.oblenix.domain.TerminalADShowRecord;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.DataConstants;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.NetWorkUtil;
import com.oblenix.view.CameraSurfacePreview;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoSecondActivity extends TouchActivity {
    private static Context context;
    private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();
    private Thread thread;
    private String dateStamp = "";
    private ExecutorService executorThread;
    private boolean isSpeekTime = false;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private String amADUrl = "";
    private String pmADUrl = "";
    private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
    private ThreeMinutesTask businessTask = null;
    private ThreeMinutesSecondTask schoolTask = null;
    public static LinearLayout noUploadRecordLayout;
    public static TextView noUploadRecord;
    public static int cameraViewFlag = -1;

    private TerminalADService adService;
    private TerminalADShowRecordService adRecordService;
    private SinglePageService pageService;
    //闹钟播放提示音乐
    public static MediaPlayer uplayMediaPlay;
    private MediaPlayer waitMediaPlay;
    private UplayThread uplayThread;
    private TimeThread timeThread;

    private LinearLayout floatLayout;
    private LinearLayout timeLayout;

    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    LinearLayout mFloatLayout;
    private CheckRecordsService checkRecordsService;
    private TextView dateTV;
    private TextView timeTV;

    // 分区指令缓冲
    private byte[] a;
    /**
     * Codes 5-8 set their bit in byte 0 of this buffer.
     */
    private byte[] c;
    /**
     * Codes 9-12 set their bit in byte 1 of this buffer.
     */
    private byte[] d;

    private ScheduledExecutorService executorService;

    /**
     * Passed with every spoken announcement.
     */
    private byte[] cc;

    private String ClsAliases;
    private String Code;
    private String birthday;
    private String personType;
    String temp2;
    private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
    private boolean iscancle = true;


    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE places the overlay above other apps and needs the overlay permission.
        wmParams.type = LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 设置Window flag
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // 设置x、y初始值
        wmParams.x = 0;
        wmParams.y = 0;

        // 设置悬浮窗口长宽数据
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // 获取浮动窗口视图所在布局
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
        floatLayout = (LinearLayout) mFloatLayout.findViewById(R.id.floatLayout);
        dateTV = (TextView) mFloatLayout.findViewById(R.id.dateTV);
        timeTV = (TextView) mFloatLayout.findViewById(R.id.timeTV);
        timeLayout = (LinearLayout) mFloatLayout.findViewById(R.id.timeLayout);
        // These static views let other classes update the pending-upload display. They live in the
        // overlay, which is removed in onDestroy.
        noUploadRecordLayout = (LinearLayout) mFloatLayout.findViewById(R.id.noUploadRecordLayout);
        noUploadRecord = (TextView) mFloatLayout.findViewById(R.id.noUploadRecord);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);
    }

    //数据库存储
    public void saveCardRecord(String swiped_time, String cardId, String name, String photo, String depart) {
        // Drop the seconds so every swipe in the same minute shares one window. For example,
        // "07:45:12" gives "07:45", and the lookup spans "07:45:00" to "07:45:59". A time with no
        // colon throws here.
        String start = swiped_time.substring(0, swiped_time.lastIndexOf(":"));
        int cardCodes = checkRecordsService.selectTime(cardId, start + ":00", start + ":59");
        // Saves at most one record per card per minute. A repeat swipe within that minute is
        // ignored.
        if (cardCodes == 0) {
            CheckRecrds cardRecord = new CheckRecrds(0, cardId, swiped_time, name, photo, depart, "0", "1");
            checkRecordsService.save(cardRecord);
        }
    }


    //旧分区代码
    public void oldPartitionCode() {
        System.out.println("旧分区报读机器");
        try {
            // Each code from 1 to 12 overwrites one whole byte with a single bit. Codes 1-4 go
            // into a[0], 5-8 into c[0] (0x10 to 0x80), and 9-12 into d[1] (0x01 to 0x08).
            if (Integer.parseInt(Code) == 1) {
                a[0] = 0x01;
            } else if (Integer.parseInt(Code) == 2) {
                a[0] = 0x02;
            } else if (Integer.parseInt(Code) == 3) {
                a[0] = 0x04;
            } else if (Integer.parseInt(Code) == 4) {
                a[0] = 0x08;
            } else if (Integer.parseInt(Code) == 5) {
                c[0] = 0x10;
            } else if (Integer.parseInt(Code) == 6) {
                c[0] = 0x20;
            } else if (Integer.parseInt(Code) == 7) {
                c[0] = 0x40;
            } else if (Integer.parseInt(Code) == 8) {
                c[0] = (byte) 0x80;
            } else if (Integer.parseInt(Code) == 9) {
                d[1] = 0x01;
            } else if (Integer.parseInt(Code) == 10) {
                d[1] = 0x02;
            } else if (Integer.parseInt(Code) == 11) {
                d[1] = 0x04;
            } else if (Integer.parseInt(Code) == 12) {
                d[1] = 0x08;
            } else {
                Log.i("ReadCardInfoActivity", "无分区指令");
            }

            // Uses the same ranges as above, so only the buffer that was just set is written. A
            // non-numeric or null Code throws before any write, and the empty catch below hides
            // that and any write error.
            if (Integer.parseInt(Code) >= 1
                    && Integer.parseInt(Code) <= 4) {
                TaskService.mOutputStream.write(a);
            } else if (Integer.parseInt(Code) >= 5
                    && Integer.parseInt(Code) <= 8) {
                TaskService.mOutputStream.write(c);
            } else if (Integer.parseInt(Code) >= 9
                    && Integer.parseInt(Code) <= 12) {
                TaskService.mOutputStream.write(d);
            } else {
                Log.i("ReadCardInfoActivity", "无分区指令");
            }
        } catch (Exception e) {

        }
    }

    public String encodeHex(int byteString) {
        StringBuffer buf = new StringBuffer(2);
        // Masks to the low 8 bits and pads to two lowercase hex digits. For example, 10 gives
        // "0a", 255 gives "ff", -1 gives "ff" and 256 gives "00".
        if (((int) byteString & 0xff) < 0x10) {
            buf.append("0");
        }
        buf.append(Long.toString((int) byteString & 0xff, 16));
        return buf.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();

        DataConstants.activityState = 0;
        Log.i(TAG, "onPause");
        // The camera preview and its container are static, so the preview is detached on pause and
        // re-added when the activity returns.
        preview.removeView(mCameraSurPreview);

    }

    private ImageView readCardAD;
    private static LinearLayout preview;
    private ConfigInfo info;

    public void initAdView() {
        readCardAD = (ImageView) this.findViewById(R.id.readCardAD);
        adService = new TerminalADService(this);
        adRecordService = new TerminalADShowRecordService(this);
    }

    public void readCardAdData() {
        TerminalAD ad = null;
        if (adService.getADs(1).size() > 0) {
            ad = adService.getADs(1).get(0);
            amADUrl = ad.getUrl();
        } else {
            amADUrl = "";
        }
        if (adService.getADs(2).size() > 0) {
            ad = adService.getADs(2).get(0);
            pmADUrl = ad.getUrl();
        } else {
            pmADUrl = "";
        }
        System.out.println("上午广告：" + amADUrl);
        System.out.println("下午广告：" + pmADUrl);
        System.out.println("当前时间：" + new SimpleDateFormat("HH").format(new Date()).toString());
        // Takes the hour from 0 to 23. Hours below 12 show the morning ad and the rest show the
        // afternoon ad.
        if (Integer.parseInt(new SimpleDateFormat("HH").format(new Date()).toString()) < 12) {
            System.out.println("显示上午广告");
            if (amADUrl != null && amADUrl.length() > 0) {
                readCardAD.setVisibility(View.VISIBLE);
                MyApplication.displayPictureImage(readCardAD, amADUrl);
                adShowType = "1";
                // For periods 1 and 3, one morning record is stored per day. The lookup uses the
                // date only, with flag 0.
                if (Integer.parseInt(ad.getPeriod()) == 1 || Integer.parseInt(ad.getPeriod()) == 3) {
                    if (adRecordService.find(ad.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0).size() == 0) {
                        System.out.println("添加上午广告记录");
                        TerminalADShowRecord record = new TerminalADShowRecord(0, ad.getGuid(),
                                sdf.format(new Date()), adShowType, "2", 0);
                        adRecordService.insert(record);
                    }
                }
            } else {
                readCardAD.setVisibility(View.GONE);
            }
        } else {
            System.out.println("显示下午广告");
            if (pmADUrl != null && pmADUrl.length() > 0) {
                readCardAD.setVisibility(View.VISIBLE);
                MyApplication.displayPictureImage(readCardAD, pmADUrl);
                adShowType = "2";
                System.out.println("下午广告：" + ad.getPeriod());
                // In the afternoon, period 2 checks today's records with flag 0 and period 3
                // checks them with flag 1. This lets a period-3 ad get both a morning and an
                // afternoon record in one day.
                if ((Integer.parseInt(ad.getPeriod()) == 2 && adRecordService.find(ad.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0).size() == 0) || (Integer.parseInt(ad.getPeriod()) == 3 && adRecordService.find(ad.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 1).size() == 0)) {
                    System.out.println("添加下午广告记录");
                    TerminalADShowRecord record = new TerminalADShowRecord(0, ad.getGuid(),
                            sdf.format(new Date()), adShowType, "2", 0);
                    adRecordService.insert(record);
                }
            } else {
                readCardAD.setVisibility(View.GONE);
            }
        }
    }

    private String adShowType = "";
    /**
     * Elapsed business-ad time in milliseconds, checked against three minutes.
     */
    private int i = 0;
    private boolean isBusinessAD = true;
    private boolean isSchoolAD = false;
    /**
     * 0 lets business ads play. 1 is set after the school branch runs.
     */
    private int timeFlag = 0;

    public void showStandByBusinessAD() {
        // Encodes the clock as an HHmm integer, so 07:45 becomes 745. The ranges below are
        // inclusive: 07:30-08:30 is type 1, 16:00-17:30 is type 2, and everything else is type 3.
        int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()).toString());
        //判断是早高峰、晚高峰、非高峰时间来获取广告
        if (time >= 730 && time <= 830) {
            System.out.println("早高峰");
            standADs = adService.getStandADs(1);
            adShowType = "1";
        } else if (time >= 1600 && time <= 1730) {
            System.out.println("晚高峰");
            standADs = adService.getStandADs(2);
            adShowType = "2";
        } else {
            System.out.println("其他");
            standADs = adService.getStandADs(3);
            adShowType = "3";
        }
        System.out.println("商业待机广告数量：" + String.valueOf(standADs.size()));
        //判断当前时间是否需要播放商业待机广告
        if (standADs.size() > 0 && this.i < 3 * 60 * 1000 && isSchoolAD == false && timeFlag == 0) {
            System.out.println("商业待机广告进来了吗==哎呀");
            System.out.println("商业待机广告进来了吗" + standADs.get(0).getUrl());
            timeFlag = 0;
            System.out.println("商业待机广告我的i==========" + this.i);
            // Reuses the running task and thread by waking them. This keeps each call from
            // starting another worker.
            if (businessTask == null) {
                businessTask = new ThreeMinutesTask();
                businessTask.start();
            } else {
                businessTask.notifythis();
            }
            if (businessADThread != null) {
                businessADThread.notifythis();
            } else {
                businessADThread = new ShowBusinessThread();
                executorThread.execute(businessADThread);
            }
            if (waitMediaPlay != null) {
                if (waitMediaPlay.isPlaying()) {
                    //音乐播放停止方法
                    waitMediaPlay.stop();
                }
            }

        } else {
            System.out.println("幼儿园待机广告进来了吗==哎呀");
            schoolADImgsData();
            // Once the school branch is taken, timeFlag stays 1, so later calls skip the business
            // branch until it is reset.
            timeFlag = 1;
            //判断当前时间是否需要播放学校待机广告
            if (adslist.size() > 0) {
                System.out.println("播放幼儿园待机");
                isSchoolCancle = true;
                System.out.println("幼儿园待机广告=====j:" + j);

                if (schoolTask == null) {
                    schoolTask = new ThreeMinutesSecondTask();
                    schoolTask.start();
                } else {
                    schoolTask.notifythis();
                }

                if (schoolADThread != null) {
                    schoolADThread.notifythis();
                    System.out.println("第几次=============唤醒学校待机广告");
                } else {
                    System.out.println("第几次=============实例化学校待机广告");
                    schoolADThread = new ShowSchoolADThread();
                    executorThread.execute(schoolADThread);
                }
                if (waitMediaPlay != null) {
                    if (info != null) {
                        //音乐播放方法
                        waitingMusicSet();
                    }

                } else {
                    if (info != null) {
                        waitingMusicSet();
                    }
                }

            } else {
                if (waitMediaPlay != null) {
                    if (waitMediaPlay.isPlaying()) {
                        //音乐播放停止方法
                        waitMediaPlay.stop();
                    }
                }
                // No school ads exist, so state returns to business mode and the business ad is
                // requested through message 102.
                isSchoolCancle = false;
                isSchoolAD = false;
                isBusinessAD = true;
                j = 0;
                if (standADs.size() > 0) {
                    myHandler.sendEmptyMessage(102);
                }

            }

            //发送广播上传广告记录表
            if (NetWorkUtil.isNetworkAvailable(context)) {
                sendBroadcast(new Intent("action_uploadADRecord"));
            }else {
                Log.i(TAG,"网络无连接==不发送上传广告记录的广播");
            }

        }
    }

    private ShowSchoolADThread schoolADThread;
    private ShowBusinessThread businessADThread;
    private PersonInfoThread personInfoThread;

    private int j = 0;
    private boolean isSchoolCancle = true;


    public void schoolADImgsData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ImageLoaderWithCache.releaseImage();
        handler.sendEmptyMessage(15);
        AdsService adsService = new AdsService(getApplicationContext());
        List<Ads> list = adsService.findTypeSuper("1", df.format(new Date()));
        // Cleared before refilling, so if every tier is empty, adslist ends up empty and the
        // caller falls back to business mode.
        adslist.clear();

        // Tries the tiers in order: super, agency, institution, school, then no-top. The first
        // tier with any ads wins.
        if (list.size() == 0) {
            list = adsService.findTypeAgency("1", df.format(new Date()));
            if (list.size() == 0) {
                list = adsService.findTypeInstitution("1", df.format(new Date()));
                if (list.size() == 0) {
                    list = adsService.findTypeSchool("1", df.format(new Date()));
                    if (list.size() == 0) {
                        list = adsService.findTypeNoTop("1", df.format(new Date()));
                    }
                }
            }
        }
        System.out.println("list size====" + list.size());
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("filepath", list.get(i).getFile());
                map.put("needtimes", list.get(i).getNeedtimes());
                map.put("name", list.get(i).getName());
                adslist.add(map);
            }
        }
    }

    private ExecutorService terminalExecutorService;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Marks the camera view as gone for code that reads this static flag.
        cameraViewFlag = 0;

        pageService.closeDB();
        adRecordService.closeDB();
        unRegBroadcastReceiver();
        if (waitMediaPlay != null) {
            waitMediaPlay.stop();
            waitMediaPlay.release();
            waitMediaPlay = null;
        }

        if (uplayMediaPlay != null) {
            uplayMediaPlay.stop();
            uplayMediaPlay.release();
            uplayMediaPlay = null;
        }

        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }

        // Cleared before the threads are interrupted so their loops see the stop flag.
        iscancle = false;
        if (thread != null) {
            thread.interrupt();
        }
        if (uplayThread != null) {
            uplayThread.interrupt();
        }
        handler.removeCallbacks(businessADThread);
        handler.removeCallbacks(personInfoThread);
        handler.removeCallbacks(schoolADThread);
        handler.removeCallbacks(timeThread);
        handler.removeCallbacks(uplayThread);
        handler.removeCallbacks(businessTask);
        handler.removeCallbacks(schoolTask);
        System.gc();

        //关闭串口service服务
        stopService();
        if (mCameraSurPreview != null) {
            mCameraSurPreview.destoryCamera();
        }
        ImageLoaderWithCache.releaseImage();

        if (executorService != null) {
            executorService.shutdown();
        }
        if (executorThread != null) {
            executorThread.shutdown();
        }
        if (terminalExecutorService != null){
            terminalExecutorService.shutdown();
        }
        // Ends the whole process, so this must stay the last step. Nothing placed after it runs.
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    private static CameraSurfacePreview mCameraSurPreview = null;


    public class ChangeADsThread extends Thread {
        @Override
        public void run() {
            try {
                // Waits two seconds before asking the handler to switch ads with message 102.
                Thread.sleep(2000);
                myHandler.sendEmptyMessage(102);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    private class AcceptThread extends Thread {
        String Code;
        String ClsAliases;
        String Rmk;

        public AcceptThread(String code, String cls, String rmk) {
            this.Code = code;
            this.ClsAliases = cls;
            this.Rmk = rmk;
        }

        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            // Builds an unpadded time, so 07:05:09 gives "7:5:9".
            String HHmm = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND));
            // Builds the date as an unpadded "M/d", so March 5 gives "3/5". The birthday must use
            // the same form to match.
            dateStamp = String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.DATE));

            List<ReadList> list = new ArrayList<ReadList>();
            list = info.getReadList();
            // Reset before the loop so a value left from an earlier card cannot trigger speech.
            isSpeekTime = false;
            temp2 = null;

            if (dateStamp.equals(birthday)) {
                for (ReadList temp : list) {
                    // On a birthday, person type "1" uses read type 3 and others use 4. A null
                    // personType throws here, while the branch below treats it as not "1".
                    if (personType.equals("1")) {
                        if (temp.getReadType().equals("3")) {
                            replaceTemp(temp, df, HHmm, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(temp2, Code, cc);
                                break;
                            }
                        }
                    } else {
                        if (temp.getReadType().equals("4")) {
                            replaceTemp(temp, df, HHmm, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(temp2, Code, cc);
                                break;
                            }
                        }
                    }
                }

            } else {
                handler.sendEmptyMessage(17);
                isSpeekTime = false;
                temp2 = null;
                // On other days, person type "1" uses read type 1 and others use 2. Only the first
                // entry that sets isSpeekTime is spoken.
                for (ReadList temp : list) {
                    if ("1".equals(personType)) {
                        if (temp.getReadType().equals("1")) {
                            replaceTemp(temp, df, HHmm, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(temp2, Code, cc);
                                break;
                            }
                        }
                    } else {
                        if (temp.getReadType().equals("2")) {
                            replaceTemp(temp, df, HHmm, ClsAliases, Rmk);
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
}
