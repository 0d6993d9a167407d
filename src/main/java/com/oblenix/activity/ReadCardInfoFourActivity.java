/*
 * Drives a card-reading attendance screen that also shows standby ads and plays media from a USB
 * drive. A card read arrives as a broadcast, and PersonInfoThread looks the card up in the cached
 * person map, takes a photo, saves an attendance record and posts messages to handler. Handler
 * case 1 then fills the card panel and starts an AcceptThread announcement through TaskService.
 * While idle, showStandByBusinessAD alternates business ads (standADs) and school ads (adslist):
 * ShowBusinessThread and ShowSchoolADThread step through the images, the two three-minute
 * countdown threads decide when to switch, and adHandler message 102 performs the switch. USB
 * playback chains short-lived threads through playPhoto, playVideo and nextVideo inside configured
 * time windows, and those threads wait on intUplayWait while isReadCard is true. State is shared
 * through plain fields written by many threads, and view changes from worker threads go through
 * handler or adHandler.
 */
package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.oblenix.bassfunction.CheckInitData;
import com.oblenix.db.service.AdsService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.ReadCardTimeService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.utils.domain.Ads;
import com.oblenix.utils.domain.CheckRecrds;
import com.oblenix.utils.domain.ConfigInfo;
import com.oblenix.utils.domain.Information;
import com.oblenix.utils.domain.ReadCardTime;
import com.oblenix.utils.domain.ReadList;
import com.oblenix.utils.domain.SinglePages;
import com.oblenix.utils.domain.TerminalAD;
import com.oblenix.utils.domain.TerminalADShowRecord;
import com.oblenix.utils.domain.UplayList;
import com.oblenix.utils.domain.WaitList;
import com.oblenix.interfaces.FileOperate;
import com.oblenix.interfaces.FileStruct;
import com.oblenix.net.service.DownLoadFile;
import com.oblenix.net.service.TaskService;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.util.AnimUtil;
import com.oblenix.util.BitmapRecycle;
import com.oblenix.util.DataConstants;
import com.oblenix.util.DateInfo;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.LogUtil;
import com.oblenix.util.NetWorkUtil;
import com.oblenix.util.PathUtil;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.view.AutoScrollTextView;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.MyImageView;
import com.oblenix.view.MyImageViewSecond;
import com.oblenix.view.MyVideoView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 主界面
 *
 * Lint warns when a SimpleDateFormat is built without an explicit Locale. This suppression covers
 * sdf, which therefore formats with the device's default locale.
 * Suppresses the locale lint warning for the SimpleDateFormat instances created in the handler.
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {
	/**
	 * Broadcast action whose "paths" extra carries the USB file lists; the receiver reads it as
	 * three lists: videos, photos and audio, in that order.
	 */
	private static final String PATH_ACTION = "android.intent.action.paths";
	private static final String VISIBLE_PLAYVIEW = "action_visible_playview";
	/**
	 * Message codes for handler. Its switch matches the literal numbers rather than these names,
	 * so changing a value here alone does not move a case.
	 */
	private static final int CARDINFO_UPDATE = 1;
	private static final int NO_ACCEPT = 2;
	private static final int HEAD_IMG_UPDATE= 3;
	private static final int FHEAD_IMG_UPDATE= 4;
	private static final int UPDATE_WEATHER = 5;
	private static final int UPDATE_TIME = 7;
	private static final int CHANGE_IMG = 9;
	private static final int UPDATE_VIDEO_NAME = 11;
	private static final int UPDATE_PHOTO_NAME = 12;
	private static final int PLAYVIEW_VISIBLE = 13;
	private static final int UPDATE_STANDIMG = 14;
	private static final int STANDIMG_VISIBLE = 15;
	private static final int BIR_IMG_VISIBLE = 16;
	private static final int BIR_IMG_GONE = 17;
	private static final int STAND_DEFAULT_IMG = 18;
	private static final int STAND_IMG_BG = 19;
	private static final int TOAST_MESSAGE = 20;
	private static final int PLAY_VIEW_VIS = 21;
	private static final int STAND_BY_IMG_SET = 22;
	private static final int STAND_SET_ANIM = 23;
	private static final int UPLAY_PHOTO_UPDATE = 24;
	private static final int LOSE_CARD = 25;
	private static final int TEST_CARD = 26;
	/**
	 * These two codes belong to adHandler, not handler: 101 shows and records one business ad, and
	 * 102 switches between the business and school standby slots.
	 */
	private static final int CHANGE_AD = 101;
	private static final int CANCLE_STAND_AD = 102;
	// 滚动的公告提示
	/** 滚动通知 */
	private static AutoScrollTextView autoScrollTextView;
	/** 时间 */
	private static TextView cameraTime;
	/** 时间文本框层 */
	private static LinearLayout cameraTimeLayout;
	/** 人脸识别视频布局 */
	private static FrameLayout cameraFrameLayout;
	/** 视频View */
	private static MyImageViewSecond cameraView;
	/** 相机 */
	private static LinearLayout preview;
	// 摄像头界面
	/** 摄像头预览 */
	private static CameraSurfacePreview mCameraSurPreview = null;	
	/**
	 * URL of the matched person's head image, written by PersonInfoThread before it posts message
	 * 1. When no bitmap arrives, handler case 3 falls back to it: a non-empty value other than the
	 * text "null" shows the default image, and anything else hides the photo area.
	 */
	public static String headimgurl;
	/**
	 * Parent head image URL from the same person record; its last path part names the local file
	 * under HeadImg that the parent-image thread looks for.
	 */
	public static String Fheadurl = null;
	// 广播音乐
	public static MediaPlayer uplayMediaPlay;
	// 视频播放视图
	/** 视频播放View */
	public static MyVideoView myVideoView;
	/**
	 * Set when a card-read broadcast arrives; seeImageView logs the time from here to the shown
	 * camera picture.
	 */
	static long startTime;
	/**
	 * Timing mark reset by several threads; it is read only by the log lines that print elapsed
	 * milliseconds.
	 */
	long thisTime;
	/**
	 * mFloatLayout, wmParams and mWindowManager belong to the overlay built in createFloatView;
	 * onDestroy removes mFloatLayout through the same window manager.
	 */
	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;

	// 读卡时界面
	/** 刷卡刷码布局 */
	private FrameLayout readCardLayout;//教师读卡
	// 教师布局
	/** 刷卡老师信息布局 */
	private LinearLayout teacherLayout;//教师读卡
	/** 视频播放父布局 */
	private LinearLayout playViewLayout;
	private LinearLayout timeLayout;//日历显示
	/**
	 * Part of the overlay; it is hidden when a card is read or USB playback starts, and shown
	 * again on standby.
	 */
	private LinearLayout floatLayout;
	// 不通过界面
	/** 无权限刷卡布局 */
	private LinearLayout noacceptImg;
	/** 卡信息 */
	private LinearLayout cardInfoLayout;
	/** 宝宝信息布局 */
	private LinearLayout childCardLayout;
	/** 二维码布局 */
	private LinearLayout twoDimCodeLayout;

	private TextView minusTxt;
	private TextView dateTxt;
	// 闹钟
	private TextView hourTxt;
	/** 无权限刷卡卡号 */
	private TextView noAcceptNo;
	/*****************************广告控件初始化****************************/
	private ImageView readCardAD;
	/**
	 * Static views inside the overlay, assigned in createFloatView, so they are null until that
	 * method has run.
	 */
	public static LinearLayout noUploadRecordLayout;
	public static TextView noUploadRecord;
	/** 老师信息 */
	private LinearLayout tInfoLayout;//角色名称栏目的布局容器
	/** 家长信息 */
	private LinearLayout fInfoLayout;//家长信息栏目的布局容器
	// 学生信息布局
	/** 宝宝信息 */
	private LinearLayout cInfoLayout;//儿童信息的布局容器
	// 圆形的父布局
	/** 单刷刷卡 */
	private FrameLayout cFrameLayout;
	/** 双刷刷卡 */
	private FrameLayout fFrameLayout;
	/**
	 * ClsAliases, depart and name, with Code, Fname, ClsGuid and personType, are written by
	 * PersonInfoThread on a pool thread. Handler case 1 and AcceptThread then read them, so they
	 * hold the most recently matched card.
	 */
	private String ClsAliases;
	public String depart;
	public String name;

	// 输出的名字信息显示框
	/** 宝宝名字文本框 */
	private TextView CnameTxt;
	/**
	 * Partition code of the matched person. checkCode skips the value "0" and puts other values
	 * into a serial command; AcceptThread hands the code to TaskService.speak.
	 */
	private String Code;
	// 输出的卡号信息显示框
	/** 宝宝卡号文本框 */
	private TextView CcardNoTxt;
	// 输出的父名字
	/** 家长名字文本框 */
	private TextView CfnameTxt;
	// 输出的所属校区信息显示框
	/** 宝宝班级文本框 */
	private TextView CdepartTxt;
	// 教师名字
	/** 老师名字文本框 */
	private TextView TnameTxt;
	// 教师所属校区
	/** 老师部门文本框 */
	private TextView TdepartTxt;

	/** 宽 */
	public static int width; // 本屏幕宽度
	/** 高 */
	public static int height; // 本屏幕高度

	// 标签："0" 学生报读，其他 老师报读
	private String personType;
	/**
	 * Class id of the matched person; handler case 1 uses it to look up that class's announcement
	 * timetable.
	 */
	private String ClsGuid;
	private String Fname;
	/** 视频播放文本框 */
	private TextView textViewName;


	// 展示的头像
	/** 宝宝头像 */
	private MyImageViewSecond Cheadimg;//儿童图像
	// 学生信息
	// 输出的父头像
	/** 家长头像 */
	private MyImageViewSecond Cfheadimg;
	// 教师头像
	/** 老师头像 */
	private MyImageViewSecond Theadimg;
	// 待机图像
	/** 待机广告 */
	public static MyImageView standbyImgview;

	/**
	 * Single ChangeImg instance created in onCreate. Handler case 9 hands the same object to
	 * executorThread for every school ad, so its run method executes on a pool thread without the
	 * Thread itself being started.
	 */
	private ChangeImg changeImg;

	/** 文件类型判断 */
	private FileStruct fileStruct;
	/**
	 * Scheduled in onCreate at a fixed 10-second rate. The scheduler calls run() on its own pool
	 * thread each period, so UPDATE_TIME is posted every 10 seconds although this Thread object is
	 * not started.
	 */
	private TimeThread timeThread;//启动线程刷新界面上的时间

	/** SharePrefrence */
	private SharePreferenceUtil sp;
	/**
	 * Standby image animation. Cases 14 and 23 start it only when it is non-null; loadAnim(0) and
	 * the out-of-window checks set it to null.
	 */
	private Animation standAnim; //默认动画
	// 待机
	private Animation uplayAnim;
	/** 动画处理 */
	private AnimUtil animUtil;
	/**
	 * Filled on the thread started by init(), so setVoice relies on that thread having run first.
	 */
	private AudioManager mAudioManager;
	/** 人员信息service */
	private PersonInfoService infoService;
	/** 温馨提示单页service */
	private SinglePageService pageService;
	private ReadCardTimeService timeService;
	private TerminalADService adService;
	/** 终端广告展示记录service */
	private TerminalADShowRecordService adRecordService;
	/** 考勤记录service */
	private CheckRecordsService checkRecordsService;
	/**
	 * USB polling thread. The standby-by-USB broadcast starts a new one when this is null, and
	 * uplayThreadSet clears it when playback takes over.
	 */
	private UplayThread uplayThread;  //播放线程
	/** 人员信息线程 */
	private PersonInfoThread personInfoThread;
	/** 程序配置项 */
	private ConfigInfo info;
    // 语音控制字符串块
	/** 串口指令 */
	private byte[] a;	
	/**
	 * b, bb and cc (five bytes) and a, c, d and aa (three bytes) are serial command arrays filled
	 * in onCreate. checkCode writes Code into b[3] before sending b, and oldPartitionCode changes
	 * one byte of a, c or d before sending that array. cc is passed to every TaskService.speak
	 * call in AcceptThread. Each call overwrites only its changed byte, so the arrays keep earlier
	 * values between reads.
	 */
	private byte[] b;
	private byte[] c;
	private byte[] d;
	private byte[] aa;	
	private byte[] bb;
	private byte[] cc;


	// 等待时音乐播放
	private MediaPlayer waitMediaPlay;
	/**
	 * Carousel threads; each is created once on first use and afterwards woken through notifythis
	 * instead of being recreated.
	 */
	private ShowBusinessThread businessADThread;
	private ShowSchoolADThread schoolADThread;
	/** 定时任务 */
	/*****************************线程池****************************/
	private ScheduledExecutorService executorService;// 时间
	//读取广告文件的线程池
	/** 线程池 */
	private ExecutorService executorThread;//多线程
	/** 线程池 */
	private ExecutorService terminalExecutorService;


    String adPath;
    String begin;
    String end;
	/*****************************语音播报****************************/
    String temp,temp1,speakText;
    String voicetype;


	/** 视频播放图片 */
	private MyImageView imageViewOpenPhoto;

	/*****************************日志标签****************************/
	private String TAG = ReadCardInfoFourActivity.class.getSimpleName();
	/**
	 * One byte written to the second serial stream, followed by byte 10, for a valid card when
	 * DataConstants reports CPU 2.
	 */
	private byte[] mj={1};
	/**
	 * Loop condition of ShowSchoolADThread. The restart broadcast sets it to false and then back
	 * to true, so the net value stays true.
	 */
	private boolean isPlayImg = true;
	/**
	 * 1 once a captured picture is on screen, 0 when a capture gave null or the camera was
	 * rebuilt. The card-read block uses 0 to decide on rebuilding the preview.
	 */
	public static int cameraViewFlag = -1;
	/**
	 * Index into adslist of the ad that ChangeImg shows. ShowSchoolADThread sets it before posting
	 * message 9, and the standby broadcasts reset it to 0.
	 */
	private int currAdsIndex = 0; //当前广告
	/** 待机广告列表 */
	/*****************************待机广告列表****************************/
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Person cache from PersonInfoService, scanned by card number on every read. When it is null,
	 * the read reloads it and treats the card as unknown that time.
	 */
	private HashMap<String, Information> infolist = null;
	/**
	 * Notice pages; their contents are joined into the scrolling text.
	 */
	private List<SinglePages> pages;

	/**
	 * Card number from the latest read broadcast; PersonInfoThread matches it against the cache.
	 */
	public static String cardNo="";
	/**
	 * Card number of the previous handled read. Handler case 1 compares it with cardNo to spot a
	 * repeated card, and cases 2 and 25 print it.
	 */
	private static  String CARDNO="";
	/**
	 * How many times in a row the same card was read; handler case 1 allows a repeated
	 * announcement only while this is below 3.
	 */
	private static int sameCardNoCount=1;//重复刷卡次数
	/**
	 * Value of CARDNO at the previous handler case 1; when it differs from CARDNO, the repeat
	 * count starts again at 1.
	 */
	private static String oldCardNo="";//最后一次刷卡卡号
	/**
	 * Birthday of the matched person, trimmed by PersonInfoThread to the part between index 5 and
	 * the last space. AcceptThread compares it with dateStamp to choose the birthday
	 * announcements.
	 */
	private String birthday;
	/**
	 * USB state. A removal sets isRemove true and isShared false, and a new path list does the
	 * reverse. The video completion listener moves on only while isRemove is false or isShared is
	 * true.
	 */
	public static boolean isRemove = true;
	public static boolean isShared = false;
	// 判断广播音乐来设置广播视频的音量
	public static boolean isPlayVideo = false;
	// 判断广播音乐来设置广播图片的音量
	public static boolean isPlayPhoto = false;
	/**
	 * Today's month and day without padding, written by AcceptThread; the eighth of March gives
	 * "3/8".
	 */
	private String dateStamp = "";
	/**
	 * Threads last started by the photo and video playback methods; uplayStart and onDestroy
	 * interrupt them.
	 */
	private Thread photoThread;
	private Thread videoThread;
	/**
	 * Next audio file for photo playback; playMusic wraps it to 0 once it reaches the size of
	 * audioPaths.
	 */
	private int audioIndex=0;
	/**
	 * Index into info.getUplayLists() of the window that uplaySet matched. Volume, display time
	 * and animation lookups all read that entry, so the list must hold an entry at this index
	 * whenever info is set.
	 */
	private int uplayIndex = 0;//U播时段
	/**
	 * Index of the waiting-time entry that waitingMusicSet matched last; waitingAnimSet and
	 * compareCurrentTime test only this entry.
	 */
	private int waitIndex=0;
	/**
	 * Set by uplaySet from the matched entry's display model: 1 plays videos then photos, 2 plays
	 * photos first with videos as fallback, 3 plays videos only and 4 photos only. It is 0 when no
	 * window matched, which makes uplay return to standby.
	 */
	private int uplayModel = 0;// u播模式
	// 是否处于待机
	private boolean isWait = false;
	/**
	 * True once uplaySet has found an active window; uplayStart does nothing while it is false.
	 */
	private boolean isUplay=false;
	private boolean isOnlyPlayVideo = false;//是否只播放视频
	/**
	 * Loop flag of UplayThread; it is cleared when that thread hands playback to the chained
	 * threads, and in onDestroy.
	 */
	private boolean isUplayThreadRunning = true;
	private boolean isSpeekTime=false;
	private boolean isInTime = false;//在播放时间段内
	private String photoName;
	private String fileNameHead=null;
	private String fileNameFHead=null;
	/**
	 * True while the USB music player is paused so a video can play; playMusic resumes the player
	 * and clears it.
	 */
	private boolean isPause = false;//暂停播放
	/**
	 * True from a card read until a standby or playback broadcast. While it is set, the photo
	 * threads wait on intUplayWait and playMusic starts no music.
	 */
	private boolean isReadCard = false;//读卡操作
	/**
	 * Lock object only; its value is not read. Photo threads wait on it while a card is shown, and
	 * the play-view broadcast notifies it.
	 */
	private Integer intUplayWait = 1;
	private Integer intWait=2;	
	private static final String USB_REMOVE = "android.intent.action.usbremove";
	/** 路径工具类 */
	private PathUtil pathUtill;
	/** 视频播放地址、图片播放地址、音频播报地址 */
	private ArrayList<ArrayList<String>> paths;
	// 广播的视频路径
	/** 视频播放路径 */
	private ArrayList<String> videoPaths = new ArrayList<String>();//播放路径集合
	// 广播的图片路径
	/** 图片播放路径 */
	private ArrayList<String> photoPaths = new ArrayList<String>();//图片路径集合
	// 广播的音频路径
	/** 音频播放路径 */
	private ArrayList<String> audioPaths = new ArrayList<String>();//图片音乐路径集合
	/**
	 * Nickname of the matched person; replaceTemp uses it for %NAME% when it is set and is not the
	 * text "null".
	 */
	private String aliases;


	/** 上下文 */
	private static Context context;
	/** 保存时间到视频上 */
	/**
	 * One SimpleDateFormat is shared by every instance of this activity. SimpleDateFormat is not
	 * thread-safe, so it must be used from only one thread at a time. The pattern stops at minutes
	 * and drops seconds.
	 * Minute precision; used for the time of ad show records.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	// 哪张图片播放到哪一行
	private int photoIndex = 0;
	// 那张视频播放到哪一行
	private int videoIndex = 0;

	private int readCount=0;
	/**
	 * readStuCount and readTecCount record which layout handler case 1 drew last: each path sets
	 * its own counter to 1 and the other to 0, so visibility changes only when the person type
	 * switches.
	 */
	private int readStuCount=0;
	private int readTecCount=0;
	/**
	 * acceptCount and noAcceptCount work the same way for the accepted and rejected panels, so
	 * layout changes happen only when a read goes from accepted to rejected or back.
	 */
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	/**
	 * Drawable shown when a head image is missing or not yet on disk.
	 */
	private int defaultBitmap = R.drawable.head;

    /**
     * Morning and afternoon URLs of the reading-screen ad, filled by readCardAdData. Handler case
     * 7 shows the morning one before 12:00 and the afternoon one from 12:00 on.
     */
    private String amADUrl = "";		// 上午广告链接
	private String pmADUrl = "";		// 下午广告链接
	// 判断是否在播放
	public static boolean isPlay = false;



	/**
	 * Business ads of the current time slot. showStandByBusinessAD replaces the list, and
	 * ShowBusinessThread and adHandler case 101 read it.
	 */
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	private TextView timeTV;
	private TextView dateTV;


	/**
	 * The countdown threads are created on first use and later woken with notifythis; onDestroy
	 * interrupts them, which ends their loops.
	 */
	private BusinessThreeMinutesTask businessTask = null;		// 商业待机广告三分钟的线程
    private SchoolThreeMinutesTask schoolTask = null;		// 幼儿园待机广告的线程
	
	/**
	 * 显示时间的线程
	 * Each start posts exactly one UPDATE_TIME message and the thread then ends, so the time on
	 * screen changes again only when a new TimeThread is started or UPDATE_TIME is posted
	 * elsewhere. As a non-static inner class it keeps a reference to this activity while it runs.
	 */
	private class TimeThread extends Thread{
		@Override
		public void run() {
			handler.sendEmptyMessage(UPDATE_TIME);
		}
	}

	/**
	 * Main-screen message handler. It is built with the no-argument constructor while the activity
	 * is constructed, so it is tied to the main looper, and worker threads route their view
	 * changes through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only case 7 uses this calendar.
			Calendar nCalendar;
			switch (msg.what) {

			// Card matched and valid. This case shows the accept panel and fills the student or
			// teacher fields. When the config enables reading, it then decides whether and how to
			// announce the card.
			case 1:

				System.out.println("handler反应时间："+(System.currentTimeMillis()-thisTime));

					// acceptCount is 0 only after a rejected or standby state, so the accept
					// background and panel visibility are set once per switch and not on every
					// read.
					if (acceptCount == 0) {
						acceptCount++;
						noAcceptCount = 0;
						cardInfoLayout
								.setBackgroundResource(R.drawable.accpect);
						cardInfoLayout.setVisibility(View.VISIBLE);
						noacceptImg.setVisibility(View.GONE);
					}
				// personType "0" fills the student layout; any other value fills the teacher
				// layout.
				if (personType.equals("0")) {
					if (readStuCount == 0) {
						readStuCount++;
						readTecCount = 0;
						teacherLayout.setVisibility(View.GONE);
						childCardLayout.setVisibility(View.VISIBLE);

					}
					// 学生信息
					CnameTxt.setText(" " + name);
					CdepartTxt.setText(depart);
					// An empty parent name or the text "null" shows the pickup label without a
					// name.
					if (Fname.equals("") || Fname.equals("null")) {
						CfnameTxt.setText("接送人");
					} else {
						CfnameTxt.setText("接送人" + ":" + Fname);
					}
					CcardNoTxt.setText(cardNo);
				} else {
					if (readTecCount == 0) {
						readTecCount++;
						readStuCount = 0;
						teacherLayout.setVisibility(View.VISIBLE);
						childCardLayout.setVisibility(View.GONE);
					}
					// 老师信息
					TnameTxt.setText(name);
					TdepartTxt.setText(depart + ":");
				}
				// ============判断是否重複报读
				System.out.println("设置文字时间："+(System.currentTimeMillis()-thisTime));
				// Without a loaded config, or with reading turned off, the info stays on screen
				// without an announcement. The break also skips the CARDNO update at the end of
				// the case.
				if (info == null || !"1".equals(info.isRead())) {
					System.out.println("config is null");
					break;
				} else {
					// 是否连续刷卡
					if (!oldCardNo.equals(CARDNO))
						sameCardNoCount = 1;
					// CARDNO here still holds the previous handled card, so oldCardNo and CARDNO
					// compare the two reads before this one; if they differ, the count restarts at
					// 1.
					oldCardNo = CARDNO;

					// The condition reduces to (CARDNO equals cardNo and TaskService.isSpeek) or
					// speech is off. Example with speech on and isSpeek staying true: the first
					// read of card X goes to the timetable branch and sets CARDNO to X. The second
					// read of X takes this branch with the count raised to 2, so it is announced
					// again. The third read raises the count to 3 and is silent.
					if ((CARDNO.equals(cardNo)
							&& (TaskService.isSpeek ||  !CARDNO
							.equals(cardNo)))
							|| !TaskService.speeks) {
						if (TaskService.isSpeek && CARDNO.equals(cardNo)) {
							System.out.println("================重复卡");
							sameCardNoCount++;
							System.out.println("================重复卡"+sameCardNoCount);
							if (sameCardNoCount < 3 && TaskService.speeks) {
								System.out.println("================重复卡报读");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread
										.execute(new AcceptThread(Code, ClsAliases,null));
							}
							if(dateStamp.equals(birthday)){

							}
						} else {
							// Reached when speech is off. It clears isSpeek, so the next read with
							// speech on goes to the timetable branch.
							TaskService.isSpeek = false;
						}
					} else {
						// 查询分区报读时间表
						List<ReadCardTime> times = timeService
								.selectByClsGuid(ClsGuid);
						// Per-class timetable. Each entry whose window contains the current time
						// triggers its own announcement with that entry's Rmk text; a class with
						// no entries is announced once with no Rmk.
						System.out.println("分区报读==================");
						try {
							if (times.size() > 0) {
								System.out.println("分区报读==================1");
								for (ReadCardTime readTime : times) {
									String Rmk = readTime.getRmk();
									boolean isSend = false;
									SimpleDateFormat format = new SimpleDateFormat("HH:mm");
									String nDate = format.format(new Date());
									// The current hour and minute come from "HH:mm"; "07:45" gives
									// 7 and 45.
									int curHour = Integer.parseInt(nDate.substring(0, nDate.indexOf(":")));
									int curMit = Integer
											.parseInt(nDate.substring(3));
									// Begin and end are read from index 11 of the stored text: two
									// digits for the hour, and from index 3 of that part on for
									// the minute. Text whose part from index 11 is "07:30" gives 7
									// and 30. Shorter text throws, and the catch below ends the
									// loop.
									int beginHour = Integer.parseInt(readTime
											.getBegTime().substring(11)
											.substring(0, 2));
									int beginMit = Integer.parseInt(readTime
											.getBegTime().substring(11)
											.substring(3));
									int endHour = Integer.parseInt(readTime
											.getEndTime().substring(11)
											.substring(0, 2));
									int endMit = Integer.parseInt(readTime
											.getEndTime().substring(11)
											.substring(3));
									System.out.println("开始：" + beginHour + "  "
											+ beginMit);
									System.out.println("现在：" + curHour + "  "
											+ curMit);
									System.out.println("结束：" + endHour + "  "
											+ endMit);

									// Both ends are excluded. With a window from 07:30 to 08:00,
									// 07:45 passes the second test (hour equals begin, hour below
									// end, 45 > 30), while exactly 07:30 or 08:00 fails every
									// test.
									if ((curHour > beginHour && curHour < endHour) || (curHour == beginHour && curHour < endHour && curMit > beginMit)
										|| (curHour > beginHour && curHour == endHour && curMit < endMit) || (curHour == beginHour && curHour == endHour && curMit > beginMit && curMit < endMit)) {

										isSend = true;
									}
									if (isSend) {

										personInfoThread.checkCode();
										TaskService.isSpeek = true;
										executorThread
												.execute(new AcceptThread(Code,
														ClsAliases,Rmk));
									}
								}
							}else {
								// The class has no timetable, so the card is announced at once
								// with no Rmk.
								System.out.println("分区报读==================2");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread
										.execute(new AcceptThread(Code,
												ClsAliases,null));
							}
						} catch (Exception e) {
							// A parse failure stops the loop here, but CARDNO is still updated
							// below.
							e.printStackTrace();
						}
					}
					// Stored only when announcements are enabled, so the repeat check above sees
					// the last card that reached this point.
					CARDNO = cardNo;
					break;
				}

			// Unknown card. PersonInfoThread set CARDNO to the read number just before posting
			// this message, so the rejected panel shows it in yellow.
			case 2:
				if (noacceptImg.getVisibility() == View.GONE) {
					noacceptImg.setVisibility(View.VISIBLE);
				}
				// 未接收 noAccept
				noacceptImg.setBackgroundResource(R.drawable.noaccept);
				if (noAcceptCount == 0) {
					noAcceptCount++;
					acceptCount = 0;
					cardInfoLayout.setVisibility(View.GONE);
				}
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.YELLOW);
				break;

			// Main head image. obj is the decoded bitmap when a local file exists, and null when
			// the file is missing.
			case 3:
				if (msg.obj != null) {
					cameraFrameLayout.setVisibility(View.VISIBLE);

					if (personType.equals("0")) {
						cFrameLayout.setVisibility(View.VISIBLE);
						fFrameLayout.setVisibility(View.VISIBLE);
						Cheadimg.setVisibility(View.VISIBLE);
						Cfheadimg.setVisibility(View.VISIBLE);
						cInfoLayout.setVisibility(View.VISIBLE);
						fInfoLayout.setVisibility(View.VISIBLE);
						tInfoLayout.setVisibility(View.GONE);
						teacherLayout.setVisibility(View.GONE);
						Cheadimg.setImageBitmap((Bitmap) msg.obj);
					} else {
						Theadimg.setImageBitmap((Bitmap) msg.obj);

						cFrameLayout.setVisibility(View.GONE);
						fFrameLayout.setVisibility(View.GONE);
						Cheadimg.setVisibility(View.GONE);
						Cfheadimg.setVisibility(View.GONE);
						cInfoLayout.setVisibility(View.GONE);
						fInfoLayout.setVisibility(View.GONE);
						tInfoLayout.setVisibility(View.VISIBLE);
						teacherLayout.setVisibility(View.VISIBLE);
					}

				} else {
					// No bitmap: a usable URL shows the default image in the matching layout, and
					// no URL hides the whole photo area.
					if (headimgurl != null && !headimgurl.equals("null")
							&& headimgurl.length() > 0) {
						cameraFrameLayout.setVisibility(View.VISIBLE);
						if (personType.equals("0")) {
							cFrameLayout.setVisibility(View.VISIBLE);
							fFrameLayout.setVisibility(View.VISIBLE);
							Cheadimg.setVisibility(View.VISIBLE);
							Cfheadimg.setVisibility(View.VISIBLE);
							cInfoLayout.setVisibility(View.VISIBLE);
							fInfoLayout.setVisibility(View.VISIBLE);
							tInfoLayout.setVisibility(View.GONE);
							teacherLayout.setVisibility(View.GONE);
							Cheadimg.setImageResource(defaultBitmap);
						} else {
							Theadimg.setImageResource(defaultBitmap);
							cFrameLayout.setVisibility(View.GONE);
							fFrameLayout.setVisibility(View.GONE);
							Cheadimg.setVisibility(View.GONE);
							Cfheadimg.setVisibility(View.GONE);
							cInfoLayout.setVisibility(View.GONE);
							fInfoLayout.setVisibility(View.GONE);
							tInfoLayout.setVisibility(View.VISIBLE);
							teacherLayout.setVisibility(View.VISIBLE);
						}

					} else {
						cFrameLayout.setVisibility(View.GONE);
						fFrameLayout.setVisibility(View.GONE);
						Cheadimg.setVisibility(View.GONE);
						Cfheadimg.setVisibility(View.GONE);
						cInfoLayout.setVisibility(View.GONE);
						fInfoLayout.setVisibility(View.GONE);
						cameraFrameLayout.setVisibility(View.GONE);
						tInfoLayout.setVisibility(View.GONE);
						teacherLayout.setVisibility(View.GONE);
						Cheadimg.setImageBitmap(null);
						Cfheadimg.setImageBitmap(null);
						Cheadimg.setImageResource(defaultBitmap);
						Theadimg.setImageResource(defaultBitmap);
					}
				}

				break;

			// Parent head image, or the default image when the thread sent null; this case also
			// resets thisTime.
			case 4:
				thisTime = System.currentTimeMillis();
				if (msg.obj != null) {
					Cfheadimg.setImageBitmap((Bitmap) msg.obj);
				} else {
					Cfheadimg.setImageResource(defaultBitmap);
				}
				break;
			// Clock refresh, posted every 10 seconds through timeThread. It writes both the main
			// clock and the overlay clock, then swaps the reading-screen ad between morning and
			// afternoon.
			case 7:
				nCalendar = Calendar.getInstance();
				hourTxt.setText(null);
				minusTxt.setText(null);
				timeTV.setText(null);
				dateTV.setText(null);
				// Pads to two digits, so 9 becomes "09"; the minute below is padded the same way.
				if (nCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
					hourTxt.setText("0" + nCalendar.get(Calendar.HOUR_OF_DAY));
				} else {
					hourTxt.setText(nCalendar.get(Calendar.HOUR_OF_DAY) + "");
				}
				if (nCalendar.get(Calendar.MINUTE) < 10) {
					minusTxt.setText("0" + nCalendar.get(Calendar.MINUTE));
				} else {
					minusTxt.setText(nCalendar.get(Calendar.MINUTE) + "");
				}

				dateTxt.setText((nCalendar.get(Calendar.MONTH) + 1) + "月"
						+ nCalendar.get(Calendar.DAY_OF_MONTH) + "日"
						+ DateInfo.getLunarMonthDayWeek());

				// The overlay time pads only the minute, so 9:05 reads "9:05" and 14:30 reads
				// "14:30".
				if (nCalendar.get(Calendar.MINUTE) < 10) {
					timeTV.setText(nCalendar.get(Calendar.HOUR_OF_DAY) + ":0"
							+ nCalendar.get(Calendar.MINUTE));
				} else {
					timeTV.setText(nCalendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ nCalendar.get(Calendar.MINUTE));
				}
				dateTV.setText(nCalendar.get(Calendar.YEAR) + "-"
						+ (nCalendar.get(Calendar.MONTH) + 1) + "-"
						+ nCalendar.get(Calendar.DAY_OF_MONTH));

				System.out.println("XXXXXXXX时间："
						+ hourTxt.getText().toString());
				// hourTxt was just set to two digits, so parsing it gives the hour: 11 picks the
				// morning URL and 12 the afternoon one.
				if (Integer.parseInt(hourTxt.getText().toString()) < 12) {
					MyApplication.displayPictureImage(readCardAD, amADUrl);
				} else
					MyApplication.displayPictureImage(readCardAD, pmADUrl);
				break;

			// Posted by ShowSchoolADThread for each school ad; ChangeImg loads
			// adslist[currAdsIndex] off the main thread.
			case 9:
				executorThread.execute(changeImg);
				break;
			// Plays the video at videoIndex and shows its name, so "/usb/Clip One.mp4" becomes
			// "Clip One". The file name needs a dot, because the name is cut at its last one. When
			// the video ends, the completion listener set in initVideoView calls nextVideo.
			case 11:
				// 播放当前视频
				String path = videoPaths.get(videoIndex);
				String videoname = path.substring(path.lastIndexOf("/") + 1,
						path.length());
				videoname = videoname.substring(0, videoname.lastIndexOf("."));
				textViewName.setText(videoname);
				// Both views are hidden before the path changes; then the video view is shown
				// again and started.
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.GONE);
				myVideoView.setVideoPath(videoPaths.get(videoIndex));
				myVideoView.setVisibility(View.VISIBLE);
				myVideoView.start();
				break;

			// Photo step. The bitmap is decoded on a new thread from photoPaths[photoIndex], and
			// message 24 carries it back to be shown with its name.
			case 12:
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						String path = photoPaths.get(photoIndex);
						// photoName is written on this worker thread and read by case 24 after the
						// message arrives.
						photoName = path.substring(path.lastIndexOf("/") + 1,
								path.length());
						photoName = photoName.substring(0,
								photoName.lastIndexOf("."));
						Bitmap bm;
						try {
							Message msg_ = new Message();
							msg_.what = 24;
							bm = BitmapRecycle.createBigBitMap(path);
							msg_.obj = bm;
							handler.sendMessage(msg_);
							isPlayPhoto = true;
							isPlayVideo = false;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;

			case 13:
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				break;
			// Sent by ChangeImg after it fetched a missing ad. Outside the waiting window this
			// case starts waiting music and drops the animation; inside it sets up the animation,
			// which runs on a pool thread, so standAnim may not be set yet when checked below.
			case 14:// 待机广告
				if (info != null) {

					if (!compareCurrentTime()) {
						waitingMusicSet();
						try {
							MyApplication.displayPictureImage(standbyImgview, adPath);
							standAnim = null;
						} catch (Exception e) {
							Log.i("ReadCardInfoActivity", "异常："+e.getMessage());
						}

					} else {
						MyApplication.displayPictureImage(standbyImgview, adPath);
						waitingAnimSet();
					}
					// 设置待机图片动画
					if (standAnim != null) {
						standbyImgview.startAnimation(standAnim);
					}
				}
				break;
			case 15:
				standbyImgview.setVisibility(View.VISIBLE);
				break;
			case 18:
				standbyImgview.setImageBitmap(null);
				break;
			case 19:
				standbyImgview.setBackgroundResource(R.drawable.bj);
				break;
			// Sent by uplay when no display model matched, before it returns to standby.
			case 20:
				Toast.makeText(getApplicationContext(), "U播不在设置时段内，不播放",
						Toast.LENGTH_LONG).show();
				break;

			case 21:
				setPlayViewVIS();
				break;

			case 22:
				MyApplication.displayPictureImage(standbyImgview, adPath);
				break;

			case 23:
				standbyImgview.startAnimation(standAnim);
				break;
			// Result of case 12: shows the decoded photo and plays the USB animation that
			// playMusic prepared.
			case 24:
				textViewName.setText(photoName);
				imageViewOpenPhoto.setImageBitmap((Bitmap) msg.obj);
				if (uplayAnim != null) {
					imageViewOpenPhoto.startAnimation(uplayAnim);
				}
				break;
			// Card found but its state is not "1". Same panel as case 2, with the lost-card
			// background and the number in red.
			case 25:
				if (noacceptImg.getVisibility() == View.GONE) {
					noacceptImg.setVisibility(View.VISIBLE);
				}
				// 未接收 noAccept
				noacceptImg.setBackgroundResource(R.drawable.lose);
				if (noAcceptCount == 0) {
					noAcceptCount++;
					acceptCount = 0;
					cardInfoLayout.setVisibility(View.GONE);
				}
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.RED);
				break;
			// Test card; calls the activity's testCard on the main thread.
			case 26:
				testCard();
				break;
			}
		}
	};

    /**
     * Business ad time used in the current slot. BusinessThreeMinutesTask raises it by 5000 every
     * 5 seconds and resets it at 180000, and showStandByBusinessAD starts business ads only while
     * it is below that.
     */
    private int businessADMillis = 0;	// 商业待机广告已播放的毫秒数
	/**
	 * Loop flag of ShowBusinessThread, checked only between full passes over standADs.
	 */
	private boolean isCancle = true;
	/**
	 * Registered in onCreate by regBroadcastReceiver. onReceive runs on the main thread, so it
	 * changes views directly. Each action is tested in its own if, and the action strings differ,
	 * so one intent runs one block.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新公告
			String action = intent.getAction();
			if (action.equals("action_refresh_notice")) {
				pages = pageService.find();
				if (pages != null && pages.size() > 0) {
					String notice = "";
					// Each page's content is followed by six spaces, so pages "A" and "B" give "A
					// B      ".
					for (SinglePages page : pages) {
						notice += page.getContent() + "      ";
					}
					if (notice == null || notice.length() == 0
							|| notice.equals("null")) {
						autoScrollTextView.setVisibility(View.GONE);
						autoScrollTextView.setText("");
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.stopScroll();
					} else {
						autoScrollTextView.setVisibility(View.VISIBLE);
						autoScrollTextView.setText(notice);
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.startScroll();
					}
				} else {
					autoScrollTextView.setVisibility(View.GONE);
					autoScrollTextView.setText("");
					autoScrollTextView.init(getWindowManager());
					autoScrollTextView.stopScroll();
				}

			}

			// 读卡
			if (action.equals("action_readCard")) {
				// Card read. The steps run in this order: record the time, take the number from
				// the "card" extra, make sure the camera preview is live, queue the person lookup,
				// switch the screen from ads or playback to the card panel, and pause all media.
				System.out.println("刷卡了===========");
				floatLayout.setVisibility(View.GONE);
				startTime = System.currentTimeMillis();
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				cardNo = intent.getStringExtra("card");
				Log.d("ReadCard", cardNo);
				cameraTimeLayout.setVisibility(View.GONE);
				cameraTime.setText("");
				/***************** 打开摄像头 *********************/
				// 相机关闭，则打开相机并显示原图像。
				if (mCameraSurPreview.checkCamera() == false) {
					// Camera closed: the preview is replaced and cameraViewFlag is set to 0. The
					// next block then sees flag 0, so if the new preview reports an open camera,
					// it is rebuilt once more and the flag becomes 1.
					cameraView.setImageBitmap(null);
					cameraViewFlag = 0;
					preview.removeView(mCameraSurPreview);
					// 禁用SurfaceView
					mCameraSurPreview.destoryCamera(); 
					mCameraSurPreview = null;
					mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), handler);
					preview.addView(mCameraSurPreview);
				}
				// 相机已打开但之前被关闭过，重新创建预览。
				if (mCameraSurPreview.checkCamera() == true
						&& cameraViewFlag == 0) {
					// 禁用SurfaceView
					preview.removeView(mCameraSurPreview);
					mCameraSurPreview.destoryCamera(); 
					mCameraSurPreview = null;
					mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), handler);
					preview.addView(mCameraSurPreview);
					cameraViewFlag = 1;
				}
				// The lookup reads the static cardNo set above, so it must be queued after that
				// assignment.
				terminalExecutorService.execute(personInfoThread);

				// Clearing these flags pauses the ad carousels and both countdowns at their next
				// check; the standby broadcasts set the flags again.
				isBusinessAD = false;
				isSchoolAD = false;
				isSchoolCancle = false;
				standbyImgview.setBackgroundResource(0);
				standbyImgview.setImageResource(0);
				if (readCardLayout.getVisibility() == View.GONE) {
					readCardLayout.setVisibility(View.VISIBLE);
				}
				if (standbyImgview.getVisibility() == View.VISIBLE) {
					standbyImgview.setVisibility(View.GONE);
				}
				if (playViewLayout.getVisibility() == View.VISIBLE) {
					playViewLayout.setVisibility(View.GONE);
				}
				// Makes the photo threads wait on intUplayWait and stops playMusic from starting
				// music until a standby or playback broadcast clears the flag.
				isReadCard = true;
				if (waitMediaPlay != null) {
					if (waitMediaPlay.isPlaying()) {
						waitMediaPlay.stop();
					}
				}
				if(myVideoView!=null){
					if(myVideoView.isPlaying()){
						myVideoView.pause();
					}
				}
				if(uplayMediaPlay!=null){
					if(uplayMediaPlay.isPlaying()){
						uplayMediaPlay.pause();
					}
				}
				// Requests a collection after the heavy view changes; the runtime may ignore the
				// request.
				System.gc();
				
				twoDimCodeLayout.setVisibility(View.GONE);
			}
			// 清空页面信息
			if (action.equals("clear_card_info")) {
				// Empties the card panel and hides the photo and camera views, leaving the reading
				// screen with its waiting background.
				CcardNoTxt.setText(null);
				CdepartTxt.setText(null);
				CfnameTxt.setText(null);
				CnameTxt.setText(null);
				Cfheadimg.setImageBitmap(null);
				Cheadimg.setImageBitmap(null);
				cFrameLayout.setVisibility(View.GONE);
				fFrameLayout.setVisibility(View.GONE);
				Cheadimg.setVisibility(View.GONE);
				Cfheadimg.setVisibility(View.GONE);
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				teacherLayout.setVisibility(View.GONE);
				Cfheadimg.setImageResource(0);
				Cheadimg.setImageResource(0);
				TnameTxt.setText(null);
				TdepartTxt.setText(null);
				Theadimg.setImageBitmap(null);
				Theadimg.setImageResource(0);
				cameraView.setImageBitmap(null);
				cameraView.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);
				cardInfoLayout.setBackgroundResource(R.drawable.brushcard);
			}

			//待机
			if (action.equals("action_standBy")) {
				// Standby. Resets the panel counters so the next read redraws the accept or reject
				// panel, clears all person views, and restarts the ad cycle through doShow with
				// business ads enabled.
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				System.out.println("接收到进入待机的广播读卡界面消失，进入待机界面");
				readCount = 0;
				acceptCount = 0;
				noAcceptCount = 0;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				standbyImgview.setBackgroundResource(R.drawable.water);
				playViewLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);

				CcardNoTxt.setText(null);
				CdepartTxt.setText(null);
				CfnameTxt.setText(null);
				CnameTxt.setText(null);
				Cfheadimg.setImageBitmap(null);
				Cheadimg.setImageBitmap(null);
				cFrameLayout.setVisibility(View.GONE);
				fFrameLayout.setVisibility(View.GONE);
				Cheadimg.setVisibility(View.GONE);
				Cfheadimg.setVisibility(View.GONE);
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				teacherLayout.setVisibility(View.GONE);
				Cfheadimg.setImageResource(0);
				Cheadimg.setImageResource(0);
				TnameTxt.setText(null);
				TdepartTxt.setText(null);
				Theadimg.setImageBitmap(null);
				Theadimg.setImageResource(0);
				cameraView.setImageBitmap(null);
				cameraView.setVisibility(View.GONE);
				isReadCard = false;
				currAdsIndex = 0;
				isBusinessAD = true;
				isSchoolCancle = true;
				doShow();
			}
			//清除广播图片
			if (action.equals("clear_wait_path")) {
				// Empties the school ad list. ShowSchoolADThread then waits on its next pass, or
				// ends when its index passes the new size.
				adslist.clear();
			}
			//开始广播
			if (action.equals("action_standBy_restart")) {
				// Restart request. The flag pairs are set to false and then true in a row, so the
				// net effect is to enable the turn that timeFlag names before doShow chooses the
				// ad type.
				System.out.println("第几次===========商业广告");
				isReadCard = false;
				currAdsIndex = 0;
				if (timeFlag == 0) {
					isBusinessAD = false;
					isCancle = false;
					isBusinessAD = true;
					isCancle = true;
				} else {
					System.out.println("第几次===========学校待机");
					isSchoolCancle = false;
					isSchoolAD = false;
					isPlayImg = false;
					isSchoolCancle = true;
					isPlayImg = true;
				}

				doShow();
			}
			
			//从广播页面切回待机页面：图片等
			if (action.equals("action_standBy_byuplay")) {
				// Return from USB playback to standby. Starts a new polling thread if none is
				// running, then restarts the ad cycle.
				isReadCard = false;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
	
				playViewLayout.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);
				//广播线程不存在时，重新启动线程。
				if (uplayThread == null) {
					isUplayThreadRunning = true;
					uplayThread = new UplayThread();
					uplayThread.start();
				}
				
				currAdsIndex = 0;
				isBusinessAD = true;
				isSchoolCancle = true;

				doShow();
			}

			if (action.equals("action_get_info")) {
				// Reloads the person cache on the main thread.
				initInfoData();
			}
			// 跳转广播界面。
			if (intent.getAction().equals(VISIBLE_PLAYVIEW)) {
				//广播设置前切出刷卡页面
				isReadCard = false;
				// Playback is shown again after a card read. The volume is the configured
				// percentage scaled to 15 steps, so 60 gives 60*15/100 = 9; one thread waiting on
				// intUplayWait is then woken.
				if (isPlayVideo) {
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum())
							* 15 / 100);
				} else if (isPlayPhoto) {
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getBackMusicVolum())
							* 15 / 100);
				}
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				// notify needs the monitor held, and it wakes only one waiting photo thread.
				synchronized (intUplayWait) {
					intUplayWait.notify();
				}
			}
			// U盘插入时启动广播。
			if (intent.getAction().equals(PATH_ACTION)) {
				// A new USB path list stops the waiting music and resets the indexes. When any
				// list has files, uplaySet matches a time window before uplay starts playback.
				if (waitMediaPlay != null) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				isShared = true;
				isRemove = false;
				videoIndex = 0;
				photoIndex = 0;
				videoPaths.clear();
				photoPaths.clear();
				// The extra must hold at least three lists: index 0 videos, 1 photos, 2 audio.
				paths = (ArrayList<ArrayList<String>>) intent
						.getSerializableExtra("paths");
				if (paths != null && paths.size() > 0) {
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);

					// 判断视频和图片目录中是否有文件。
					if ((videoPaths != null && videoPaths.size() > 0)
							|| (photoPaths != null && photoPaths.size() > 0)
							|| (audioPaths != null && audioPaths.size() > 0)) {
						uplaySet();
						uplay();
					} else {
						System.out.println("读取不到U盘中的文件");
						Toast.makeText(context,
								"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					System.out.println("读取不到U盘中的文件");
					Toast.makeText(context,
							"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT)
							.show();
				}
			}
			// U盘移除
			if (intent.getAction().equals(USB_REMOVE)) {
				/****************** 开启摄像头 ***********************/
				preview.removeView(mCameraSurPreview);
				// USB removed. The camera preview is rebuilt, playback and USB music stop, and
				// action_standBy is broadcast to show the standby screen.
				mCameraSurPreview.destoryCamera();
				mCameraSurPreview = null;
				mCameraSurPreview = new CameraSurfacePreview(
						getApplicationContext(), handler);
				preview.addView(mCameraSurPreview);

				if (myVideoView != null && myVideoView.isPlaying()) {
					myVideoView.stopPlayback();
				}
				if (uplayAnim != null) {
					if (uplayAnim.hasStarted()) {
						uplayAnim.cancel();
					}
				}
				if (uplayMediaPlay != null) {
					uplayMediaPlay.stop();
				}

				playViewLayout.setVisibility(View.GONE);
				isPlay = false;
				isRemove = true;
				isShared = false;
				videoIndex = 0;
				photoIndex = 0;
				videoPaths.clear();
				photoPaths.clear();
				// Handled by this same receiver, which resets the panel and restarts the ad cycle.
				sendBroadcast(new Intent("action_standBy"));
				textViewName.setText("");

			}

			// 配置信息
			if (intent.getAction().equals("action_config")) {
				// 保存配置信息
				new Thread(new Runnable() {
					@Override
					public void run() {
						// initConfigData only queues the file read on executorThread, so the
						// checks after it can still see the previous info. In standby the ad cycle
						// restarts; otherwise USB playback restarts through uplayStart.
						initConfigData();
						// 如果是待机
						if (isWait) {
							waitingAnimSet();
							//同步
							isBusinessAD = true;
							isSchoolCancle = true;
							doShow();
						}

						// 如果不是待机则开始广播
						else {
							uplayStart();
						}
					}
				}).start();
			}
			//刷新广告信息
			if (intent.getAction().equals("action_refresh_readCardAD")) {
				// Reloads the morning and afternoon reading-screen ads and records a showing when
				// one is due.
				readCardAdData();
			}
		}

	};



    /**
     * Enables business ads: ShowBusinessThread shows images only while this is true, and
     * BusinessThreeMinutesTask counts only while it is true.
     */
    private boolean isBusinessAD = true; //是否显示商业待机广告
	/**
	 * Set true by ShowSchoolADThread on each pass; while it is true, showStandByBusinessAD takes
	 * the school branch.
	 */
	private boolean isSchoolAD = false;   //幼儿园广告
	/**
	 * Whose turn it is: 0 business, 1 school. adHandler case 102 flips it before asking
	 * showStandByBusinessAD to start the other kind.
	 */
	private int timeFlag = 0;//交替播放商业广告和幼儿园广告的标志
    /**
     * Enables school ads and their countdown; when false, ShowSchoolADThread and
     * SchoolThreeMinutesTask wait on themselves.
     */
    private boolean isSchoolCancle = true;	// 幼儿园是否继续待机广告，初始为true；不需要时就为false
	int count = 0;  //幼儿园广告线程循环次数
    /**
     * School ad time in the current slot. It rises by 5000 every 5 seconds and resets at 180000,
     * or when no school ads exist.
     */
    private int schoolADMillis = 0;	// 幼儿园待机广告已播放的毫秒数
	/**
	 * Slot code of the business ads on screen: "1" morning peak, "2" evening peak, "3" other
	 * times. It is written into every show record.
	 */
	private String adShowType = "";
	
	private int curADIndex = 0; //当前广告
	
	/**
	 * Ad-switch handler, bound to the main looper like handler; the ad threads post to it.
	 */
	Handler adHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the ad at curADIndex and passes a show record to adRecordService.insert with
			// the minute-level time, the slot code and the value "1".
			case 101:
				MyApplication.displayPictureImage(standbyImgview, standADs.get(curADIndex).getUrl());
				System.out.println("添加广告记录adShowType"+adShowType);
				TerminalADShowRecord record = new TerminalADShowRecord(0,standADs.get(curADIndex).getGuid() , sdf.format(new Date()), adShowType,"1",0);
				adRecordService.insert(record);
				System.out.println("添加广告记录"+record.getAdGuid());
				break;
			// End of a three-minute slot, or no school ads. The standby image is cleared only when
			// both ad lists hold ads; then timeFlag flips. From 0 it becomes 1, so
			// showStandByBusinessAD takes the school branch. From 1 it becomes 0, and business ads
			// run if any exist and isSchoolAD has been cleared.
			case 102:
				System.out.println("商业或幼儿园待机广告播放完毕");
				if(standADs!=null&&standADs.size()>0 && adslist!=null  && adslist.size()>0){
					MyApplication.displayPictureImage(standbyImgview, null);
					standbyImgview.setBackgroundResource(0);
					standbyImgview.setImageBitmap(null);
					standbyImgview.setBackgroundResource(R.drawable.water);
				}
				if(timeFlag == 0){
					System.out.println("播放幼儿园广告===哈哈");
					timeFlag = 1;
					showStandByBusinessAD();
				}else{
					System.out.println("播放商业待机广告===哈哈");
					timeFlag = 0;
					showStandByBusinessAD();
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate");
		System.out.println("ReadCardInfoActivity启动");
		// 取消窗口背景
		getWindow().setBackgroundDrawable(null);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView.
		setContentView(R.layout.activity_readcardinfo);
		context = getApplicationContext();
		
		sp = SharePreferenceUtil.Companion.getInstance(getApplicationContext());
		
		//初始化线程池
		executorThread = Executors.newCachedThreadPool();
		// Three executors: executorThread (cached) runs config reads, animations, music and
		// carousels; terminalExecutorService (five threads) runs the person lookup;
		// executorService (scheduled, made in initClock) runs the clock.
		terminalExecutorService = Executors.newFixedThreadPool(5);
		personInfoThread = new PersonInfoThread();
		infoService = new PersonInfoService(getApplicationContext());
		checkRecordsService = new CheckRecordsService(getApplicationContext());
		timeService = new ReadCardTimeService(this);
		// init() fills the screen size, audio manager and path helper on its own thread, so those
		// fields may not be set when onCreate returns.
		init();
		initView();
		// initClock creates executorService and timeThread, and createFloatView creates the
		// overlay clock views; both must run before the clock is scheduled below.
		initClock();
		initStandByView();
		createFloatView();
		//初始化界面缓存的人员信息
		initInfoData();
		//初始化配置文件
		initConfigData();
		// Next, the clock is scheduled with no initial delay and a 10-second period, so case 7
		// runs right away.
		changeImg = new ChangeImg();
		// 定时任务
		executorService.scheduleAtFixedRate(timeThread, 0, 10, TimeUnit.SECONDS);
		
		// 相关指令语句初始化
		b = new byte[5];
		// The command arrays are built here once; the & 0xff leaves each literal unchanged before
		// the byte cast.
		b[0]= (byte) (0xAA & 0xff);
		b[1]= (byte) (0x03 & 0xff);
		b[2]= (byte) (0x00 & 0xff);
		b[3]= (byte) (0x00 & 0xff);
		b[4]= (byte) (0xFF & 0xff);

		bb = new byte[5];
		bb[0]= (byte) (0xAA & 0xff);
		bb[1]= (byte) (0x03 & 0xff);
		bb[2]= (byte) (0x00 & 0xff);
		bb[3]= (byte) (0x00 & 0xff);
		bb[4]= (byte) (0xFC & 0xff);
		
		cc = new byte[5];
		cc[0]= (byte) (0xAA & 0xff);
		cc[1]= (byte) (0x03 & 0xff);
		cc[2]= (byte) (0x00 & 0xff);
		cc[3]= (byte) (0x00 & 0xff);
		cc[4]= (byte) (0xFE & 0xff);

		a = new byte[3];
		a[0]= (byte) (0x01 & 0xff);
		a[1]= (byte) (0x00 & 0xff);
		a[2]= (byte) (0x0D & 0xff);
		
		c = new byte[3];
		c[0]= (byte) (0x10 & 0xff);
		c[1]= (byte) (0x00 & 0xff);
		c[2]= (byte) (0x0D & 0xff);
		
		d = new byte[3];
		d[0]= (byte) (0x00 & 0xff);
		d[1]= (byte) (0x01 & 0xff);
		d[2]= (byte) (0x0D & 0xff);
		
		aa = new byte[3];
		aa[0]= (byte) (0x00 & 0xff);
		aa[1]= (byte) (0x00 & 0xff);
		aa[2]= (byte) (0x0D & 0xff);
        
        // initAdView creates adService, adRecordService and readCardAD, which readCardAdData uses
        // at once.
        initAdView();
        readCardAdData();
		Toast.makeText(context, "准备静默安装", Toast.LENGTH_LONG);
		// Registered last, once every view and service the receiver touches exists.
		regBroadcastReceiver();
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				animUtil = AnimUtil.INSTANCE;
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// Static fields that stay 0 until this thread runs; ChangeImg and the head image
				// download pass them as the target size.
				ReadCardInfoFourActivity.width = metrics.widthPixels;
				ReadCardInfoFourActivity.height = metrics.heightPixels;
				ActivityControl.add(ReadCardInfoFourActivity.this);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				pathUtill = new PathUtil(getApplicationContext());
			}
		}).start();
	}	
	
	/**
	 * 加载界面缓存的人员信息
	 */
	private void initInfoData() {
		// size() is called directly, so selectPersonInfo must return a map and not null.
		infolist = infoService.selectPersonInfo();
		Log.i(TAG,"更新界面缓存的人员信息======"+infolist.size());
		LogUtil.write2File("更新界面缓存的人员信息，条数："+infolist.size(), context);
	}

	/**
	 * 初始化配置文件
	 */
	private void initConfigData() {
		// Reads config.json under dir_path on executorThread, joins all lines without separators
		// and parses the result into info. A missing or unreadable file leaves info as it was, and
		// the exception is dropped.
		executorThread.execute(new  Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(getResources().getString(R.string.dir_path) + "ConfigFile/config.json");
				InputStream instream;
				try {
					instream = new FileInputStream(file);
					if (instream != null) {
						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
						String line = "";
						StringBuffer str = new StringBuffer();
						// 分行读取
						while ((line = buffreader.readLine()) != null) {
							str.append(line);
						}
						inputreader.close();
						inputreader.close();
						instream.close();
						// info is replaced in one step after the whole file is read, so readers
						// see either the old config or the new one.
						info = ReadJson.readConfigJson(str.toString(),getApplicationContext());
					}
				} catch (Exception e) {
				} 
				
			}
		}));
	}
	
	/**
	 * 初始化布局
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// Binds the card panel views, creates the camera preview, loads the notice text and binds
		// the playback views.
		readCardLayout = (FrameLayout) findViewById(R.id.ReadCardView);
		teacherLayout = (LinearLayout) findViewById(R.id.teacherCardLayout);
		tInfoLayout = (LinearLayout) findViewById(R.id.tInfoLayout);
		Theadimg = (MyImageViewSecond) findViewById(R.id.TheadPic);
		TnameTxt = (TextView) findViewById(R.id.Tname);
		TdepartTxt = (TextView) findViewById(R.id.Tdepart);
		childCardLayout = (LinearLayout) findViewById(R.id.childCardLayout);
		cFrameLayout = (FrameLayout) findViewById(R.id.cFrameLayout);
		fFrameLayout = (FrameLayout) findViewById(R.id.fFrameLayout);
		Cheadimg = (MyImageViewSecond) findViewById(R.id.ChildheadPic);
		Cfheadimg = (MyImageViewSecond) findViewById(R.id.FheadPic);
		cInfoLayout = (LinearLayout) findViewById(R.id.cInfoLayout);
		fInfoLayout = (LinearLayout) findViewById(R.id.fInfoLayout);
		CnameTxt = (TextView) findViewById(R.id.childname);
		CfnameTxt = (TextView) findViewById(R.id.Fname);
		CcardNoTxt = (TextView) findViewById(R.id.childcardno);
		CdepartTxt = (TextView) findViewById(R.id.childdepart);
		cameraFrameLayout = (FrameLayout) findViewById(R.id.cameraFrameLayout);
		cameraTimeLayout  = (LinearLayout) findViewById(R.id.cameraTimeLayout);
		cameraTime = (TextView) findViewById(R.id.cameraTime);
		noacceptImg = (LinearLayout) findViewById(R.id.noacceptImg);
		noAcceptNo = (TextView) findViewById(R.id.no_accept_no);
		cardInfoLayout = (LinearLayout) findViewById(R.id.cardInfoLayout);
		twoDimCodeLayout = (LinearLayout) findViewById(R.id.twoDimCodeLayout);
		cameraView= (MyImageViewSecond) findViewById(R.id.cameraImg);
		preview = (LinearLayout) findViewById(R.id.camera_preview);
		// Created with handler; onResume adds it to the preview layout.
		mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), handler);
		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);
		pageService = new SinglePageService(this);
		// pages.size() is read before the null check, so find must return a list.
		pages = pageService.find();
		System.out.println("温馨提示=========="+pages.size());
		String content = "";
		if(pages != null && pages.size()>0){
			for (SinglePages singlePage : pages) {
				content += singlePage.getContent()+"      ";
			}
			if(content == null || content.length() == 0 || content.equals("null")){
				autoScrollTextView.setVisibility(View.GONE);
				autoScrollTextView.setText("");
		        autoScrollTextView.init(getWindowManager());
		        autoScrollTextView.stopScroll();
			}else{
				autoScrollTextView.setVisibility(View.VISIBLE);
				autoScrollTextView.setText(content);
		        autoScrollTextView.init(getWindowManager());
		        autoScrollTextView.startScroll();
			}
			
		}else{
			autoScrollTextView.setVisibility(View.GONE);
			autoScrollTextView.setText("");
	        autoScrollTextView.init(getWindowManager());
	        autoScrollTextView.stopScroll();
		}
		
		playViewLayout = (LinearLayout) findViewById(R.id.playView);
		textViewName = (TextView) findViewById(R.id.textView_name);
		imageViewOpenPhoto = (MyImageView) findViewById(R.id.imageView_openPhoto);
		initVideoView();
	}

	private void initVideoView() {
		myVideoView =(MyVideoView) findViewById(R.id.myVideoView);
		// On completion, playback moves to the next video while the drive is present (isRemove
		// false) or still shared; after a removal with isShared false, nothing follows.
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if(!isRemove){
					nextVideo();
				}
				else{
					if(isShared){
						nextVideo();
					}

				}
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Runs on each onResume. Paths come from the launching intent, or else from the top level
		// of /mnt/usbhost1. The lists are then sorted and rebuilt into paths, and playback starts
		// when videos or photos exist.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				fileStruct = new FileOperate();
				paths = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("paths");
				if(paths != null){
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
				}
				// With paths from the intent, playback starts here and again after sorting,
				// through uplaySet and uplay.
				if(videoPaths!=null && videoPaths.size()>0){
					playVideo();
				}
				else if(photoPaths!=null && photoPaths.size()>0){
					isReadCard = false;
					playPhoto();
				}
				else{
					videoPaths = new ArrayList<String>();
					photoPaths = new ArrayList<String>();
					audioPaths = new ArrayList<String>();
					// Only files directly in the folder are listed; subfolders are not entered.
					File usbDir = new File("/mnt/usbhost1");
					File[] files = usbDir.listFiles();
					if(files!=null&&files.length>0){
						for (File file : files) {
							getVideoPhoto(file);
						}
					}
				}
				
				if(videoPaths!=null && videoPaths.size()>0){
					// Sorting uses plain string order, so "10.mp4" comes before "2.mp4".
					Collections.sort(videoPaths);
				}
				if(photoPaths!=null && photoPaths.size()>0){
					Collections.sort(photoPaths);
				}
				if(audioPaths!=null && audioPaths.size()>0){
					Collections.sort(audioPaths);
				}
				paths = new ArrayList<ArrayList<String>>();
				paths.clear();
				paths.add(videoPaths);
				paths.add(photoPaths);
				paths.add(audioPaths);
				
				if((videoPaths!=null && videoPaths.size()>0)||(photoPaths!=null && photoPaths.size()>0)){
					isShared = true;
					uplaySet();
					uplay();
				}
			}
		}).start();
		
	}

	/**
	 * Each check is independent, so a name whose ending is listed in more than one type array is
	 * added to each of those lists.
	 */
	private void getVideoPhoto(File file) {
		if (file.isFile() && fileStruct.judgeFileType(file.getName(), getResources().getStringArray(R.array.fileEndingVideo))) {
			videoPaths.add(file.getPath());
		}
		if (file.isFile() && fileStruct.judgeFileType(file.getName(), getResources().getStringArray(R.array.fileEndingPhoto))) {
			photoPaths.add(file.getPath());
		}
		if (file.isFile() && fileStruct.judgeFileType(file.getName(), getResources().getStringArray(R.array.fileEndingAudio))) {
			audioPaths.add(file.getPath());
		}
	}
	
	/**
	 * 隐藏滚动通知
	 */
	public static void remind(){
		// Static and reads a static view, so it works only after initView has run, and only from
		// the main thread.
		autoScrollTextView.setVisibility(View.GONE);
	}
	
	/**
	 * 测试卡
	 */
	public void testCard(){
		// 调用图片
		showView("测试卡");
		// Shows the test panel and announces it. When the camera is open, it saves a photo under
		// today's test folder, named by the current milliseconds.
		TaskService.speak("测试卡", null, null);
		if(mCameraSurPreview != null && mCameraSurPreview.mCamera != null){
			//创建根文件夹
			File file = new File(getResources().getString(R.string.dir_path)+"/TakePictures/");
			if (!file.exists()) {
				  file.mkdirs();
			}
			File ImageFile = new File(pathUtill.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"+"出厂测试");
			if (!ImageFile.exists()) {
				  ImageFile.mkdirs();
			}
			mCameraSurPreview.filename =
					pathUtill.getDirPath()+"/TakePictures/"+new
					SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" +"出厂测试" + "/"+System.currentTimeMillis() + ".jpg";
	        mCameraSurPreview.TakePic();
		}
	    
	}

	private void initStandByView(){
		standbyImgview = (MyImageView) findViewById(R.id.standbyImage);
	}
	/**
	 * Only delegates; the standby and restart paths call it.
	 */
	private void doShow(){
		showStandByBusinessAD();
	}

	/**
	 * 显示读卡界面
	 * 
	 */
	private void showView(String myname) {
		// Resets the panel to the teacher layout with the default head image and the given name;
		// the test card uses it.
		cardInfoLayout.setBackgroundResource(R.drawable.accpect);
		cardInfoLayout.setVisibility(View.VISIBLE);
		CcardNoTxt.setText(null);
		CdepartTxt.setText(null);
		CfnameTxt.setText(null);
		CnameTxt.setText(null);
		Cfheadimg.setImageBitmap(null);
		Cheadimg.setImageBitmap(null);
		
		cFrameLayout.setVisibility(View.GONE);
		fFrameLayout.setVisibility(View.GONE);
		Cheadimg.setVisibility(View.GONE);
		Cfheadimg.setVisibility(View.GONE);
		cInfoLayout.setVisibility(View.GONE);
		fInfoLayout.setVisibility(View.GONE);

		cameraFrameLayout.setVisibility(View.VISIBLE);

		tInfoLayout.setVisibility(View.VISIBLE);
		teacherLayout.setVisibility(View.VISIBLE);

		Cfheadimg.setImageResource(0);
		Cheadimg.setImageResource(0);
		TnameTxt.setText(null);
		TdepartTxt.setText(null);
		Theadimg.setImageBitmap(null);
		Theadimg.setImageResource(0);

		cameraView.setImageBitmap(null);
		cameraView.setVisibility(View.VISIBLE);
		
		noacceptImg.setVisibility(View.GONE);// 默认读卡的时候不可用

		Theadimg.setImageResource(defaultBitmap);// 设置默认图片
		TnameTxt.setText(myname);
		TdepartTxt.setText("教师:");
	}
	
	/**
	 * A non-null bitmap is shown with the current time from the shared sdf and sets the flag to 1;
	 * null only sets the flag to 0. It touches views, so it must run on the main thread.
	 */
	public static void seeImageView(Bitmap bitmap){
		if(bitmap != null){
			cameraViewFlag = 1;
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setImageBitmap(bitmap);
			
			System.out.println("时间差========="+(System.currentTimeMillis()-startTime));
			
			cameraTimeLayout.setVisibility(View.VISIBLE);
			cameraTime.setText(sdf.format(new Date()));
		}else{
			cameraViewFlag = 0;
		}
	}

	/**
	 * Replaces the preview with one that posts to a new main-looper handler instead of this
	 * screen's handler.
	 */
	public static void restartCaram(){
		System.out.println("相机不可用============="+"重启相机");
		preview.removeView(mCameraSurPreview);

		mCameraSurPreview.destoryCamera();
		mCameraSurPreview = null;
		mCameraSurPreview = new CameraSurfacePreview(context, new Handler(context.getMainLooper()));
		
		preview.addView(mCameraSurPreview);
	}

	/**
	 * 等待模式动画设置
	 * 
	 */
	public void waitingAnimSet() {
		// Runs on executorThread and checks only the entry at waitIndex. Inside that window, the
		// entry's effect code goes to loadAnim, and a non-null standAnim is passed to animUtil.
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				// Nothing is set up when the config has no waiting entries (WaitList empty).
				if (info != null && info.getWaitLists().size() > waitIndex) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
					String readBegin = waitLists.get(waitIndex).getBeginTime();
					// Only the text after the first space is kept, so a value ending in " 07:30"
					// gives "07:30". Parsed as HH:mm, the comparison uses the time of day only,
					// with both ends included.
					readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
					String readEnd = waitLists.get(waitIndex).getEndTime();
					readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
					try {
						Date mbegin = df.parse(readBegin);
						Date mnow = df.parse(nowTime);
						Date mend = df.parse(readEnd);
						if (mbegin.getTime() <= mnow.getTime()
								&& mnow.getTime() <= mend.getTime()) {
							loadAnim(Integer.parseInt(waitLists.get(waitIndex)
									.getDisplayEffect()));
							if (standAnim != null) {
								animUtil.setAnim(standAnim);
							}
						}
					} catch (Exception e) {
					}

				}
			}
		}));
	}

	/**
	 * 等待模式声音设置
	 * 
	 */
	public void waitingMusicSet() {
		// Scans all waiting entries in order. The first one containing the current time sets
		// waitIndex, the volume and the music, stops USB music, restarts the waiting player and
		// returns. Each earlier entry that does not match stops the waiting player.
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				if (info != null) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
					// Set as soon as a config exists, whether or not an entry matches.
					isWait = true;
					int size = waitLists.size();
					for (int i = 0; i < size; i++) {
						String readBegin = waitLists.get(i).getBeginTime();
						readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
						String readEnd = waitLists.get(i).getEndTime();
						readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
						try {
							Date mbegin = df.parse(readBegin);
							Date mnow = df.parse(nowTime);
							Date mend = df.parse(readEnd);
							if (mbegin.getTime() <= mnow.getTime()
									&& mnow.getTime() <= mend.getTime()) {
								waitIndex = i;
								// The configured volume is a percentage scaled to 15 steps with
								// integer division: 50 gives 750/100 = 7.
								setVoice(Integer.parseInt(waitLists.get(i)
										.getBackMusicVolum()) * 15 / 100);
								loadMusic(Integer.parseInt(waitLists.get(i)
										.getBackMusic()));
								// 停止u盘播放
								if (uplayMediaPlay != null) {
									uplayMediaPlay.stop();
									uplayMediaPlay.release();
									uplayMediaPlay = null;
								}

								// 开始播放
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
									// A stopped MediaPlayer has to be prepared again before start.
									waitMediaPlay.prepare();
									waitMediaPlay.start();
								}
								isUplay = false;
								return;
							} else {
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
								}
							}
						} catch (Exception e) {
						}

					}

				}
			}
		}));
	}

	/**
	 * 比较当前时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean compareCurrentTime() {
		// Checks only the entry at waitIndex, while compareWaitTime accepts any entry. A config
		// with no waiting entries (WaitList empty) is never in the waiting time.
		boolean isInTime = false;
		// Returns false without a config, when waitIndex is past the end of the list, or when a
		// time fails to parse.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		if (info != null && info.getWaitLists().size() > waitIndex) {
			ArrayList<WaitList> waitLists = info.getWaitLists();
			String readBegin = waitLists.get(waitIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = waitLists.get(waitIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
			try {
				Date mbegin = df.parse(readBegin);
				Date mnow = df.parse(nowTime);
				Date mend = df.parse(readEnd);
				if (mbegin.getTime() <= mnow.getTime()
						&& mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				}
			} catch (Exception e) {
			}

		}
		return isInTime;
	}

	/**
	 * 比较当前时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean compareWaitTime() {
		// Unlike compareCurrentTime, any waiting entry counts; returns true at the first entry
		// that contains the current time.
		boolean isInTime = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<WaitList> waitLists = info.getWaitLists();
			int size = waitLists.size();
			for (int i = 0; i < size; i++) {
				String readBegin = waitLists.get(i).getBeginTime();
				readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
				String readEnd = waitLists.get(i).getEndTime();
				readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
				try {
					Date mbegin = df.parse(readBegin);
					Date mnow = df.parse(nowTime);
					Date mend = df.parse(readEnd);
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						return true;
					}
				} catch (Exception e) {
				}

			}

		}
		return isInTime;
	}

	private void loadMusic(int count) {
		switch (count) {
		case 0:// 关闭音乐
			if (waitMediaPlay != null) {
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			break;
		// nextInt(6)+1 gives 1 to 6, and a draw of 1 enters case 1 again, so the result ends as
		// one of 2 to 6, each equally likely.
		case 1:// 随机播放
			int n = 6;
			Random rand = new Random();
			boolean[] bool = new boolean[n + 1];
			int randInt = rand.nextInt(n) + 1;
			while (bool[randInt]) {
				randInt = rand.nextInt(n) + 1;
			}
			bool[randInt] = true;
			loadMusic(randInt);
			break;
		case 2:
			initWaitMusic("radish.mp3");
			break;
		case 3:
			initWaitMusic("myburro.mp3");
			break;
		case 4:
			initWaitMusic("rabbit.mp3");
			break;
		case 5:
			initWaitMusic("duck.mp3");
			break;
		case 6:
			initWaitMusic("tiger.mp3");
			break;
		default:
			break;
		}

	}

	/**
	 * Looks for the track in a folder on external storage, and DownLoadFile.downMusic supplies it
	 * when missing. The old player is released before a looping one is created.
	 */
	private void initWaitMusic(String musicName) {
		File musicFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/AnkeMusic/" + musicName);
		if (musicFile == null || !musicFile.exists()) {
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// Releasing first keeps a single waiting player at a time.
		if (waitMediaPlay != null) waitMediaPlay.release();
		waitMediaPlay = MediaPlayer.create(getApplicationContext(),
				Uri.fromFile(musicFile));
		waitMediaPlay.setLooping(true);
	}

	/**
	 * Only effect 0 is handled: it cancels and clears standAnim. Other codes leave standAnim
	 * unchanged.
	 */
	private void loadAnim(int count) {
		switch (count) {
		case 0:// 关闭动画
			if (standAnim != null) {
				standAnim.cancel();
				standAnim = null;
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Fills speakText and sets isSpeekTime only when nowTime falls inside the item's window;
	 * outside it, speakText keeps its earlier value.
	 */
	public void replaceTemp(ReadList readItem ,SimpleDateFormat df,String nowTime,String ClsAliases , String Rmk ){
		String readBegin = readItem.getBeginTime();
		readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
		String readEnd = readItem.getEndTime();
		readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
		try {
			Date mbegin = df.parse(readBegin);
			Date mnow = df.parse(nowTime);
			Date mend = df.parse(readEnd);
			if (mbegin.getTime() <= mnow.getTime()
					&& mnow.getTime() <= mend.getTime()) {
				
				//检查Rmk
				if(Rmk != null && !Rmk.equals("null") && Rmk.length()>0){
					// A non-empty Rmk from the timetable, other than the text "null", replaces the
					// entry's own text.
					speakText = Rmk;
				}else{
					speakText = readItem.getContent();
				}
				
				// "%NAME%" becomes the nickname when one is set, else the name; "%CLASS%" becomes
				// the class alias when set, else depart. Example: "Hi %NAME%, %CLASS%" with
				// nickname "Mimi" and alias "Sun" gives "Hi Mimi, Sun".
				if (speakText.contains("%NAME%")) {
					if(aliases != null && !"null".equals(aliases) && !"".equals(aliases)){
						//当有昵称时
						speakText = speakText.replace("%NAME%", aliases);
					}else{
						speakText = speakText.replace("%NAME%", name);
					}
				}
				
				if (speakText.contains("%CLASS%"))
				{
					if(ClsAliases  != null && !ClsAliases.equals("null") && ClsAliases.length()>0){
						// The alias is written into the depart field itself, so later readers of
						// depart see it.
						depart = ClsAliases;
					}
					speakText = speakText.replace("%CLASS%", depart);
				
				}
				
				// Set only after all replacements; a parse error leaves it false.
				isSpeekTime = true;
			} 
		} catch (Exception e) {
		}

	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		DataConstants.INSTANCE.setActivityState(1);

		// Starts USB playback again on each resume when files exist.
		initData();
		//相机开始继续重新预览
	
		if(mCameraSurPreview != null){
			System.out.println("mCameraSurPreview================不为null");
			
			// The preview is removed first, because a view that already has a parent cannot be
			// added again.
			preview.removeView(mCameraSurPreview);
		}else{
			System.out.println("mCameraSurPreview================null");
		}
		// onPause removes the preview, so it is added back here on each resume.
		preview.addView(mCameraSurPreview);
	}

	public void regBroadcastReceiver() {
		// 初始化
		IntentFilter intentFilter = new IntentFilter();
		// 读卡广播
		intentFilter.addAction("action_readCard");
		// 待机广播
		intentFilter.addAction("action_standBy");
		// 从wfy待机显示进行待机
		intentFilter.addAction("action_standBy_restart");
		// u播待机
		intentFilter.addAction("action_standBy_byuplay");
		// 获取信息
		intentFilter.addAction("action_get_info");
		// 刷新公告
		intentFilter.addAction("action_refresh_notice");
		// 配置更改成功
		intentFilter.addAction("action_config");
		// 清除循环播放等待播放的图片
		intentFilter.addAction("clear_wait_path");
		// 清除刷卡后的显示
		intentFilter.addAction("clear_card_info");
		// 显示视频播放的view
		intentFilter.addAction(VISIBLE_PLAYVIEW);
		intentFilter.addAction(PATH_ACTION);
		intentFilter.addAction(USB_REMOVE);
		intentFilter.addAction("action_refresh_readCardAD");
		intentFilter.addAction("action_refresh_standAD");
		intentFilter.addAction("action_refresh_noUploadRecord");
		// Registered once in onCreate and removed by unRegBroadcastReceiver in onDestroy; a second
		// registration would deliver each broadcast twice.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unRegBroadcastReceiver() {
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Restarts when a time window ends. Stops the current threads and media, re-matches a window
	 * with uplaySet and runs uplay, which returns to standby when no window matches.
	 */
	private void uplayStart() {
		if (isUplay) {
			videoIndex = 0;
			photoIndex = 0;
			if (videoPaths.size() <= 0 && photoPaths.size() <= 0) {
				return;
			}
			// Interrupting a sleeping photo thread makes it end without starting its next step.
			if (photoThread != null) {
				photoThread.interrupt();
			}
			if (videoThread != null) {
				videoThread.interrupt();
			}

			if (myVideoView != null && myVideoView.isPlaying()) {
				myVideoView.stopPlayback();
			}
			if (uplayMediaPlay != null) {
				uplayMediaPlay.stop();
			}

			uplaySet();// u盘播放暂停其他播放
			// 开始播放
			uplay();
		}
	}

	/**
	 * Runs on its own thread and starts the playback chain that uplayModel selects. Model 0 shows
	 * a toast, clears isUplay and broadcasts the standby-by-USB action.
	 */
	private void uplay() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 开始在等待界面进行u盘播放
				isReadCard = false;
				System.out.println("U播========================模式：" + uplayModel);
				
				// Model 1 starts with videos when there are any, otherwise photos; nextVideo and
				// playPhoto then hand over between the two.
				if (uplayModel == 1) {// 两个都播放
					isPlay = true;
					isOnlyPlayVideo = false;
					uplayModel();
				} else if (uplayModel == 2) {// 播放图片
					// Model 2 prefers photos and falls back to videos.
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playPhoto();
						isOnlyPlayVideo = false;
					} else if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playVideo();
						isOnlyPlayVideo = false;
					}
				} else if (uplayModel == 3) {// 播放视频
					if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						isOnlyPlayVideo = true;
						handler.sendEmptyMessage(21);
						onlyPlayVideo();
					}
				} else if (uplayModel == 4) {// 只播放图片
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
					    onlyPlayPhoto();
					}
				}else {
					isPlay = false;
					handler.sendEmptyMessage(20);
					isUplay = false;
					sendBroadcast(new Intent("action_standBy_byuplay"));
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread through message 21. Hides the card and standby views, pauses both ad
	 * kinds and shows the playback layout.
	 */
	private void setPlayViewVIS() {
		readCardLayout.setVisibility(View.GONE);

		isBusinessAD = false;// u盘播发，等待模式下没有商家广告
		isSchoolCancle = false;
		isSchoolAD = false;
		MyApplication.displayPictureImage(standbyImgview, null);
		standbyImgview.setBackgroundResource(0);
		standbyImgview.setImageBitmap(null);
		standbyImgview.setVisibility(View.GONE);

		floatLayout.setVisibility(View.GONE);
		playViewLayout.setVisibility(View.VISIBLE);

	}

	private void uplayModel() {
		System.out.println("视频数据=========="+videoPaths.size());
		// The waiting music is released before the videos start.
		if (videoPaths != null && videoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			playVideo();
		} else if (photoPaths != null && photoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			isReadCard = false;
			playPhoto();
		}
	}

	/**
	 * 初始化时间
	 */
	private void initClock() {
		hourTxt = (TextView) findViewById(R.id.hourTxt);
		minusTxt = (TextView) findViewById(R.id.minusTxt);
		dateTxt = (TextView) findViewById(R.id.dateTex);
		timeThread = new TimeThread();

		 // Three scheduler threads; only the clock is scheduled on this executor.
		 executorService = Executors.newScheduledThreadPool(3);//时间
	}

	/**
	 * 比较两个时间大小，看是否在U播时间区域
	 *
	 * @return true表示在这个时间段内, false表示不在这个时间段内
	 */
	@SuppressWarnings("deprecation")
	public boolean compareUplayTime() {
		// Tests only the entry at uplayIndex, with both ends included, and returns false without a
		// config. The list must hold that entry, because the get runs outside the try.
		boolean isInTime = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			String readBegin = uplayLists.get(uplayIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = uplayLists.get(uplayIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
			try {
				Date mbegin = df.parse(readBegin);// 开始时间
				Date mnow = df.parse(nowTime);// 当前时间
				Date mend = df.parse(readEnd);// 结束时间
				if (mbegin.getTime() <= mnow.getTime()
						&& mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				} else {
					isInTime = false;
				}
			} catch (Exception e) {

			}
		}
		return isInTime;
	}

	/***
	 * 当U播时间结束
	 */
	private void uplayThreadSet() {
		// Ends the polling loop after its current sleep and clears the reference, so the
		// standby-by-USB broadcast can start a new thread.
		isUplayThreadRunning = false;
		uplayThread = null;
	}

	/***开启U播时段时的操作**/
	@SuppressWarnings("deprecation")
	public void uplaySet() {
		// Picks the first USB entry whose window contains the current time. The text from index 9
		// of its begin and end values must parse as HH:mm; an entry that fails is skipped by the
		// catch.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		if (info != null) {
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			uplayIndex = 0;
			uplayModel = 0;
			isInTime = false;
			int size = uplayLists.size();
			for (int i = 0; i < size; i++) {
				try {
					Date mbegin = df.parse(uplayLists.get(i).getBeginTime()
							.substring(9));// 播放开始时间
					System.out.println("U播时段mbegin " + uplayLists.get(i)
							.getBeginTime().substring(9));
					Date mnow = df.parse(df.format(new Date()));// 当前时间
					System.out.println("U播时段mnow " + df.format(new Date()));
					Date mend = df.parse(uplayLists.get(i).getEndTime()
							.substring(9));// 播放结束时间
					System.out.println("U播时段mend " + uplayLists.get(i)
							.getEndTime().substring(9));
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						System.out.println("U播时段，进来了吗？");
						// A match sets uplayIndex and the display model and stops current playback
						// unless music is paused. It loads the configured music only when the
						// drive has no audio files, then sets isUplay and clears isWait.
						uplayIndex = i;
						isInTime = true;
						if (uplayLists.get(i).getDisplayModel().equals("1")) {
							uplayModel = 1;
							System.out.println("U播时段，进来了吗？uplayModel："
									+ uplayModel);
						}
						if (uplayLists.get(i).getDisplayModel().equals("2")) {
							uplayModel = 2;
						}
						if (uplayLists.get(i).getDisplayModel().equals("3")) {
							uplayModel = 3;
						}
						if (uplayLists.get(i).getDisplayModel().equals("4")) {
							uplayModel = 4;
						}

						if (!isPause) {
							stopPlay();//关闭正在播放的视频和U播音乐
						}
						if(audioPaths == null || audioPaths.size() == 0){
							loadUplayMusic(Integer.parseInt(uplayLists.get(i).getBackMusic()));
						}
						isUplay = true;
						isWait = false;
						return; //要是进入了时间段，就没有必要执行下边的循环了。

					}
				} catch (Exception e) {
				}
			}
			// No window matched: playback stops, uplayModel stays 0 and isUplay keeps its earlier
			// value.
			if (isInTime != true) {
				// 不在这个U播时间内
				stopPlay();
			}
		}
	}

	/**
	 * 当退出U播时关闭正在播放的视频和U播音乐
	 */
	private void stopPlay() {
		// Releases the USB music player and stops the video view; isPause and isPlayPhoto are
		// cleared only when a player existed.
		if (uplayMediaPlay != null) {
			uplayMediaPlay.stop();
			uplayMediaPlay.release();
			uplayMediaPlay = null;
			isPause = false;
			isPlayPhoto = false;
		}
		if(myVideoView != null){
			myVideoView.stopPlayback();
		}
	}

	/**重置U播动画效果**/
	public void uphotoAnimSet() {
		// Loads the effect of the current window and hands it to animUtil; for example, effect 6
		// loads the alpha animation.
		if (info != null && info.getUplayLists() != null
				&& info.getUplayLists().size() > uplayIndex) {
			loadUplayAnim(Integer.parseInt(info.getUplayLists()
					.get(uplayIndex).getDisplayEffect()));
			if (uplayAnim != null) {
				animUtil.setAnim(uplayAnim);
			}
		}
	}

	/**
	 * 装载U播图片特效
	 * @param count 1随机 0无，
	 * 				2，上到下移动；3，下到上移动；4，左到右移动；5，右到左移动
	 * 				6，淡入淡出；7，缩放；8，旋转
	 */
	private void loadUplayAnim(int count) {
		switch (count) {
		case 0: // 无
			if (uplayAnim != null) {
				uplayAnim.cancel();
				uplayAnim = null;
			}
			break;
		case 1:
			// Same draw as the music choice: 1 to 8, where 1 draws again, so the effect ends as
			// one of 2 to 8.
			final int n = 8;// 效果总个数
			Random rand = new Random();
			boolean[] bool = new boolean[n + 1];
			int randInt = 0;
			do {
				randInt = rand.nextInt(n) + 1;
			} while (bool[randInt]);
			bool[randInt] = true;
			System.out.println("uplay anim===="+randInt);
			loadUplayAnim(randInt);
			break;
		case 2:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.up_to_down);
			break;
		case 3:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.down_to_up);
			break;
		case 4:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.left_to_right);
			break;
		case 5:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.right_to_left);
			break;
		case 6:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.alpha);
			break;
		case 7:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.scale);
			break;
		case 8:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.rotate);
			break;
		default:
			break;
		}
	}

	/**
	 * 播放相应演示音乐
	 * @param count 1随机 0无，2-6对应各个音乐文件
	 */
	private void loadUplayMusic(int count) {
		// 0 releases the USB player, 1 picks one of 2 to 6 at random, and 2 to 6 each load one
		// named track.
		switch (count) {
		case 0: // 无音乐
			if (uplayMediaPlay != null) {
				uplayMediaPlay.stop();
				uplayMediaPlay.release();
				uplayMediaPlay = null;
			}
			break;
		case 1: // 随机
			final int n = 6;// 音乐总个数
			Random rand = new Random();
			boolean[] bool = new boolean[n + 1];
			int randInt = 0;
			do {
				randInt = rand.nextInt(n) + 1;
			} while (bool[randInt]);
			bool[randInt] = true;
			loadUplayMusic(randInt);
			break;
		case 2:
			initUplayMusic("radish.mp3");
			break;
		case 3:
			initUplayMusic("myburro.mp3");
			break;
		case 4:
			initUplayMusic("rabbit.mp3");
			break;
		case 5:
			initUplayMusic("duck.mp3");
			break;
		case 6:
			initUplayMusic("tiger.mp3");
			break;
		default:
			break;
		}
	}

	/**
	 * 装载U播音乐
	 * @param musicName
	 */
	private void initUplayMusic(String musicName) {
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/AnkeMusic/" + musicName);
		if (musicFile == null || !musicFile.exists()) {// 如果不存在，这下载
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// A player kept paused for a video (uplaySet skips stopPlay then) is released here.
		if (uplayMediaPlay != null) {
			uplayMediaPlay.release();
		}
		// Looping, so the track continues across photos until it is stopped or paused.
		uplayMediaPlay = MediaPlayer.create(getApplicationContext(),
				Uri.fromFile(musicFile)); 
		uplayMediaPlay.setLooping(true);
	}

	/**播放U播时段图片**/
	private void playPhoto() {
		// Each call starts one thread that shows one photo, sleeps, then makes the next call, so
		// the chain advances one thread per photo. The sleep is the configured display time plus 3
		// seconds, so "5" gives 8000 ms; without a config it is 8000 ms.
		photoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// A while loop, not an if, so a thread woken while isReadCard is still true waits
				// again.
				synchronized(intUplayWait){
					while(isReadCard){
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					// 播放音乐
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						} else {
							Thread.sleep(8000);
						}
						// Not the last photo: advance and continue while the window lasts;
						// otherwise restart through uplayStart.
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
							if (compareUplayTime()) {
								playPhoto();
							} else {
								uplayStart();
							}
						}
						else {
							//图片播放完后播放视频
							if (videoPaths != null && videoPaths.size() > 0) {
								// After the last photo, when videos exist, USB music is paused
								// (isPause true) and both indexes reset before the videos start.
								if(uplayMediaPlay != null){
									isPause = true;
									uplayMediaPlay.pause();
								}
								photoIndex = 0;
								videoIndex = 0;
								isPlayPhoto = false;
								if (compareUplayTime()) {
									playVideo();
								} else {
									uplayStart();
								}
							} else {
								photoIndex = 0;
								isPlayPhoto = false;
								if (compareUplayTime()) {
									playPhoto();
								} else {
									uplayStart();
								}
							}
						}
					} catch (NumberFormatException e) {
						// A non-numeric display time or an interrupt ends the chain here without
						// starting a next step.
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// photoIndex is past the end of the list, for example after a shorter list
					// arrived. Music stops, the index resets and videos take over.
					if (uplayMediaPlay != null && uplayMediaPlay.isPlaying()) {
						uplayMediaPlay.stop();
					}
					photoIndex = 0;
					isPlayPhoto = false;
					if (compareUplayTime()) {
						playVideo();
					} else {
						uplayStart();
					}
				}
			}
		});
		photoThread.start();

	}
	
	private void onlyPlayPhoto() {
		// Same per-photo thread chain as playPhoto, but it wraps to the first photo after the last
		// one and does not switch to videos.
		photoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized(intUplayWait){
					while(isReadCard){
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					// 播放音乐
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						} else {
							Thread.sleep(8000);
						}
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
						}
						else {
							photoIndex = 0;
							isPlayPhoto = false;
						}
						if (compareUplayTime()) {
							onlyPlayPhoto();
						} else {
							uplayStart();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
			}
		});
		photoThread.start();

	}
	

	/**图片背景音乐**/
	private void playMusic() {
		// Nothing starts while a card is shown; the animation is still refreshed at the end.
		if (!isReadCard) {
			// Resumes music paused before a video; isPause true requires uplayMediaPlay to be
			// non-null.
			if (isPause) {
				uplayMediaPlay.start();
				isPause = false;
			}
			if (audioPaths != null && audioPaths.size() > 0) {
				// Wraps the audio index: with 3 files, index 3 becomes 0.
				if (audioIndex >= audioPaths.size()) {
					audioIndex = 0;
				}

				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}

				// A new track starts only when none is playing, so one track can span several
				// photos; each new track advances audioIndex by one.
				if (uplayMediaPlay == null || !uplayMediaPlay.isPlaying()) {
					if (uplayMediaPlay != null) {
						uplayMediaPlay.release();
					}
					uplayMediaPlay = MediaPlayer.create(getApplicationContext(),
							Uri.parse(audioPaths.get(audioIndex)));
					audioIndex++;

					try {
						uplayMediaPlay.stop();
						uplayMediaPlay.prepare();
						uplayMediaPlay.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (!isPlayPhoto) {// 不是播放图片时
				// Without a config the volume is left as it is.
				if (info != null) {
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex)
							.getBackMusicVolum()) * 15 / 100);
				}
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				try {
					if (uplayMediaPlay != null) {
						uplayMediaPlay.stop();
						uplayMediaPlay.prepare();
						uplayMediaPlay.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		// Called for every photo, so a random-effect setting picks a new effect each time.
		uphotoAnimSet();
	}

	/*** 设置系统音量***/
	private void setVoice(int voice) {
		// The voice argument is already scaled to 15 steps. The threshold reads the back-music
		// volume of the current window whoever the caller is: 80 or below sets the stream to
		// voice, and above 80 raises it one step. info and the entry at uplayIndex must exist.
		if (Integer.parseInt(info.getUplayLists().get(uplayIndex)
				.getBackMusicVolum()) <= 80) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 0);
		}
	}

	/**播放U播时段视频**/
	private void playVideo() {
		// Sets the video volume and posts message 11, which plays videoPaths[videoIndex]. With no
		// videos, it passes to photos while the window lasts.
		videoThread = new Thread (new Runnable() {

			@Override
			public void run() {
				if (info != null) {// 设置声音大小
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum()) * 15 / 100);
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				} else if (photoPaths != null && photoPaths.size() > 0) {
					if (compareUplayTime()) {
						isReadCard = false;
						playPhoto();
					} else {
						uplayStart();
					}
				}
			}
		});
		videoThread.start();
	}
	
	private void onlyPlayVideo() {
		// Same as playVideo, without the fallback to photos.
		videoThread = new Thread (new Runnable() {

			@Override
			public void run() {
				if (info != null) {// 设置声音大小
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum()) * 15 / 100);
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				}
			}
		});
		videoThread.start();
	}
	

	/**判断是否播放到最后了**/
	public boolean isLastFile(int index, int total) {

		// True once index reaches total; with 3 videos, index 3 is past the last one.
		if (index >= total) {
			return true;
		} else {
			return false;
		}
	}

	private void nextVideo() {
			// Runs after each video ends and advances videoIndex. It then plays the next video, or
			// moves to photos after the last video unless only video is set, or wraps to the first
			// video. Each step checks the window and restarts through uplayStart when the window
			// is over.
			new Thread(new Runnable() {
	
				@Override
				public void run() {
					videoIndex++;
					if (videoPaths.size() > 0&&!isLastFile(videoIndex, videoPaths.size())) {
							if (isOnlyPlayVideo) {
								// 如果单独只设置了播放视频
								if (compareUplayTime()) {
									onlyPlayVideo();
								} else {
									uplayStart();
								}
							} else {
								if (compareUplayTime()) {
									playVideo();
								} else {
									uplayStart();
								}
							}
					} else if (!isOnlyPlayVideo && photoPaths.size() > 0 && isLastFile(videoIndex, videoPaths.size())) {
							// 视频播放完成之后播放图片
							if (compareUplayTime()) {
								videoIndex = 0;
								if(!isPause){
									// Re-matches the window before photos, unless music is paused.
									uplaySet();
								}
								isReadCard = false;
								playPhoto();
							} else {
								uplayStart();
							}
					} else {
							videoIndex = 0;
							if (isOnlyPlayVideo) {
								// 如果单独只设置了播放视频
								if (compareUplayTime()) {
									onlyPlayVideo();
								} else {
									uplayStart();
								}
							} else {
								if (compareUplayTime()) {
									playVideo();
								} else {
									uplayStart();
								}
							}
					}
					
				}
			}).start();
			
	}

	public void saveCardRecord(String timeStamp, String cardNo, String name, String fileName, String depart) {
		// timeStamp has the form yyyy-MM-dd HH:mm:ss, and cutting at the last colon leaves the
		// minute, so "… 08:15:42" gives "… 08:15". A record is saved only when selectTime returns
		// 0 for this card over the range :00 to :59 of that minute.
		String noSecond = timeStamp.substring(0, timeStamp.lastIndexOf(":"));
		if(checkRecordsService.selectTime(cardNo, noSecond + ":00", noSecond + ":59") == 0 ) {
			CheckRecrds checkRecrds = new CheckRecrds(0, cardNo, timeStamp, name, fileName, depart, "0", "1");
			checkRecordsService.save(checkRecrds);
		}
	}
	
	public void oldPartitionCode() {
		// Codes 1 to 4 put one of four single-bit values into a[0] and send a; 5 to 8 do the same
		// in c[0] and send c; 9 to 12 do it in d[1] and send d. Code 8 stores -128, the byte with
		// bit pattern 0x80. Any other code logs and sends nothing, and a non-numeric Code is
		// caught and printed.
		System.out.println("旧分区报读机器");
		try {
			if(Integer.parseInt(Code) == 1) {
				a[0] = 0X01;
			}else if(Integer.parseInt(Code) == 2) {
				a[0] = 0X02;
			}else if(Integer.parseInt(Code) == 3) {
				a[0] = 0X04;
			}else if(Integer.parseInt(Code) == 4) {
				a[0] = 0X08;
			}else if(Integer.parseInt(Code) == 5) {
				c[0] = 0X10;
			}else if(Integer.parseInt(Code) == 6) {
				c[0] = 0X20;
			}else if(Integer.parseInt(Code) == 7) {
				c[0] = 0X40;
			}else if(Integer.parseInt(Code) == 8) {
				c[0] = -128;
			}else if(Integer.parseInt(Code) == 9) {
				d[1] = 0X01;
			}else if(Integer.parseInt(Code) == 10) {
				d[1] = 0X02;
			}else if(Integer.parseInt(Code) == 11) {
				d[1] = 0X04;
			}else if(Integer.parseInt(Code) == 12) {
				d[1] = 0X08;
			}else {
				Log.i("ReadCardInfoActivity", "无分区指令");
			}
			if(Integer.parseInt(Code) >= 1 && Integer.parseInt(Code) <= 4) {
				TaskService.mOutputStream.write(a);
			}else if(Integer.parseInt(Code) >= 5 && Integer.parseInt(Code) <= 8) {
				TaskService.mOutputStream.write(c);
			}else if(Integer.parseInt(Code) >= 9 && Integer.parseInt(Code) <= 12) {
				TaskService.mOutputStream.write(d);
			}else {
				Log.i("ReadCardInfoActivity", "无分区指令");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 将十进制转换为十六进制
     * @param integer
     * @return
     */
    public String encodeHex(int integer) {
    	// Two hex digits of the low byte: 10 gives "0a", 255 gives "ff", and 300 gives 300 & 0xff
    	// = 44, which is "2c".
    	StringBuffer buf = new StringBuffer(2);
    	if (((integer) & 0xff) < 0x10)
    		buf.append("0");
    	buf.append(Long.toString((integer) & 0xff, 16));
    	return buf.toString();
    }
    
    public void initAdView() {
    	readCardAD = (ImageView)findViewById(R.id.readCardAD);
    	adService = new TerminalADService(this);
        adRecordService = new TerminalADShowRecordService(this);
    }	
    
    public void readCardAdData() {
    	// After both lookups this holds the afternoon ad if one exists, otherwise the morning ad,
    	// and it stays null when both lists are empty. The morning branch takes the morning ad.
    	TerminalAD terminalAD = null;
    	// Only the first ad of the morning list (1) and the first of the afternoon list (2) are
    	// used.
    	if(adService.getADs(1).size() > 0) {
    		terminalAD = adService.getADs(1).get(0);
    		amADUrl = terminalAD.getUrl();
    	} else {
    		amADUrl = "";
    	}
    	if(adService.getADs(2).size() > 0) {
    		terminalAD = adService.getADs(2).get(0);
    		pmADUrl = terminalAD.getUrl();
    	} else {
    		pmADUrl = "";
    	}
    	System.out.println("上午广告：" + amADUrl);
    	System.out.println("下午广告：" + pmADUrl);
    	System.out.println("当前时间：" + new SimpleDateFormat("HH").format(new Date()));
		// An hour below 12, such as 11, shows the morning ad; from 12 on the afternoon one is
		// shown.
		if(Integer.parseInt(new SimpleDateFormat("HH").format(new Date())) < 12) {
			System.out.println("显示上午广告");
			if(amADUrl != null && amADUrl.length() > 0) {
				terminalAD = adService.getADs(1).get(0);
				readCardAD.setVisibility(View.VISIBLE);
				MyApplication.displayPictureImage(readCardAD, amADUrl);
				adShowType = "1"; //上午广告
				// A morning showing is recorded when period is 1 or 3 and find returns no flag-0
				// record for today's date.
				if(Integer.parseInt(terminalAD.getPeriod()) == 1 || Integer.parseInt(terminalAD.getPeriod()) == 3) {
					if(adRecordService.find(terminalAD.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0).size() == 0) {
						System.out.println("添加上午广告记录");
						TerminalADShowRecord record = new TerminalADShowRecord(
							0, terminalAD.getGuid(), sdf.format(new Date()), adShowType, "2", 0);
						adRecordService.insert(record);
					}
				}	
			} else {
				readCardAD.setVisibility(View.GONE);
			}
		} else {
			System.out.println("显示下午广告");
			if(pmADUrl != null && pmADUrl.length() > 0) {
				readCardAD.setVisibility(View.VISIBLE);
				MyApplication.displayPictureImage(readCardAD, pmADUrl);
				adShowType = "2"; //下午广告
				System.out.println("下午广告：" + terminalAD.getPeriod());
				// An afternoon showing is recorded when period is 2 with no flag-0 record today,
				// or period 3 with no flag-1 record today. terminalAD here is the afternoon ad,
				// because a non-empty pmADUrl means getADs(2) returned one.
				if((Integer.parseInt(terminalAD.getPeriod()) == 2 && 
						adRecordService.find(terminalAD.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0).size() == 0) ||
					(Integer.parseInt(terminalAD.getPeriod()) == 3 && 
						adRecordService.find(terminalAD.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 1).size() == 0)) 
				{									
					System.out.println("添加下午广告记录");
					TerminalADShowRecord record = new TerminalADShowRecord(
						0, terminalAD.getGuid(), sdf.format(new Date()), adShowType, "2", 0);
					adRecordService.insert(record);
				}
			} else {
				readCardAD.setVisibility(View.GONE);
			}
		}
    }
    public void showStandByBusinessAD() {
    	// The time as an HHmm number: 07:45 gives 745, inside the 730 to 830 slot, and 16:10 gives
    	// 1610, inside the 1600 to 1730 slot. Every other time uses slot 3.
    	int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
    	if(time >= 730 && time <= 830) {
    		System.out.println("早高峰");
    		standADs = adService.getStandADs(1);
    		adShowType = "1";	//上午
    	} else if(time >= 1600 && time <= 1730) {
    		System.out.println("晚高峰");
    		standADs = adService.getStandADs(2);
    		adShowType = "2";	//下午
    	} else {
    		System.out.println("其他");
    		standADs = adService.getStandADs(3);
    		adShowType = "3";	//上午下午
    	}
    	System.out.println("商业待机广告数量：" + standADs.size());
    	// Business ads run only when the slot has ads, less than 180000 ms is used, no school pass
    	// is active and timeFlag is 0; otherwise the school branch runs.
    	if(standADs.size() > 0 && businessADMillis < 180000 && !isSchoolAD && timeFlag == 0) {
    		System.out.println("商业待机广告进来了吗==哎呀");
    		System.out.println("商业待机广告进来了吗" + standADs.get(0).getUrl());
    		timeFlag = 0;
    		System.out.println("商业待机广告我的i==========" + businessADMillis);
    		// The countdown and the carousel are started once and later only woken.
    		if(businessTask == null) {
    			businessTask = new BusinessThreeMinutesTask();
    			businessTask.start();
    		} else {
    			businessTask.notifythis();
    		}
			if(businessADThread != null) {
				businessADThread.notifythis();
			} else {
				businessADThread = new ShowBusinessThread();
				executorThread.execute(businessADThread);
			}
			if(waitMediaPlay != null && waitMediaPlay.isPlaying()) {
				waitMediaPlay.stop();
			}
    	} else {
    		System.out.println("幼儿园待机广告进来了吗==哎呀");
    		// Loads the school ads for now. If there are any, the school countdown and carousel
    		// are started or woken, and waiting music is set up.
    		schoolADImgsData();
    		timeFlag = 1;
			if(adslist.size() > 0) {
				System.out.println("播放幼儿园待机");
				isSchoolCancle = true;
				System.out.println("幼儿园待机广告=====j:" + schoolADMillis);
				if(schoolTask == null) {
					schoolTask = new SchoolThreeMinutesTask();
					schoolTask.start();
				} else {
					schoolTask.notifythis();
				}
				if(schoolADThread != null) {
					schoolADThread.notifythis();
					System.out.println("第几次=============唤醒学校待机广告");
				} else {
					System.out.println("第几次=============实例化学校待机广告");
					schoolADThread = new ShowSchoolADThread();
					executorThread.execute(schoolADThread);
				}
				if (info != null) {
					waitingMusicSet();
				}
			} else {
				if(waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
				}
				isSchoolCancle = false;
				isSchoolAD = false;
				isBusinessAD = true;
				// With no school ads, the school ad time resets and message 102 hands control
				// back to business ads, if there are any.
				schoolADMillis = 0;
				if(standADs.size() > 0) adHandler.sendEmptyMessage(102);
			}
			// 如果有网络就发送上传广告记录的广播
			if(NetWorkUtil.isNetworkAvailable(context)) {
				sendBroadcast(new Intent("action_uploadADRecord"));
			} else {
				Log.i(TAG, "网络无连接==不发送上传广告记录的广播");
			}
    	}
    }
    
    /**
     * Waits two seconds, then asks adHandler to switch ad slots.
     */
    public class ChangeADsThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000 * 2);
				adHandler.sendEmptyMessage(102);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.run();
		}
    }
    public void schoolADImgsData() {
        // The lookups go from the widest level down: super, agency, institution, school, then
        // no-top. The first non-empty list wins, and each query passes the current time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        // Calls ImageLoaderWithCache.releaseImage and posts 15 to show the standby view before the
        // new list is loaded.
        ImageLoaderWithCache.releaseImage();
        handler.sendEmptyMessage(15);
        /*待机广告*/
        AdsService adsService = new AdsService(getApplicationContext());
        List<Ads> list = adsService.findTypeSuper("1", df.format(new Date()));
        // 超级管理员的待机广告为空时依次向下一级查找
        adslist.clear();
        // list.size() is read before any null check, so each lookup must return a list.
        if(list.size() == 0) { 
        	list = adsService.findTypeAgency("1", df.format(new Date()));
        	if(list.size() == 0) { 
        		list = adsService.findTypeInstitution("1", df.format(new Date()));
        		if(list.size() == 0) {
        			list = adsService.findTypeSchool("1", df.format(new Date()));
        			if(list.size() == 0) {
        				list = adsService.findTypeNoTop("1", df.format(new Date()));
        			}
        		}
        	}
        }
        System.out.println("list size====" + list.size());
        if(null != list && list.size() > 0) {
            // Each ad becomes a map with "filepath", "needtimes" (seconds) and "name"; ChangeImg
            // and ShowSchoolADThread read the first two.
            for (int i = 0; i < list.size(); i++) {
            	HashMap<String, String> map = new HashMap<String, String>();
            	map.put("filepath", list.get(i).getFile());
            	map.put("needtimes", list.get(i).getNeedtimes());
            	map.put("name", list.get(i).getName());
            	adslist.add(map);
            }
        }
    }
	
	@Override
	protected void onPause() {
		// Removing the preview here pairs with adding it back in onResume.
		super.onPause();
		DataConstants.INSTANCE.setActivityState(0);
		Log.i(TAG, "onPause");
		preview.removeView(mCameraSurPreview);
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs in this order: receiver, players, overlay, threads, callbacks, camera,
		// image cache, executors. The last line ends the process.
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		ReadCardInfoFourActivity.cameraViewFlag = 0;
		pageService.closeDB();
		adRecordService.closeDB();
		unRegBroadcastReceiver();
		if(waitMediaPlay != null) {
			waitMediaPlay.stop();
			waitMediaPlay.release();
			waitMediaPlay = null;
		}
		if(ReadCardInfoFourActivity.uplayMediaPlay != null) {
			ReadCardInfoFourActivity.uplayMediaPlay.stop();
			ReadCardInfoFourActivity.uplayMediaPlay.release();
			ReadCardInfoFourActivity.uplayMediaPlay = null;
		}
		if(mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		// Ends UplayThread after its current sleep, or sooner when it is interrupted below.
		isUplayThreadRunning = false;
		if(photoThread != null) {
			photoThread.interrupt();
		}
		if(uplayThread != null) uplayThread.interrupt();
		// The ad countdowns end when interrupted.
		if(businessTask != null) businessTask.interrupt();
		if(schoolTask != null) schoolTask.interrupt();
		handler.removeCallbacks(businessADThread);
		handler.removeCallbacks(personInfoThread);
		handler.removeCallbacks(schoolADThread);
		handler.removeCallbacks(timeThread);
		handler.removeCallbacks(uplayThread);
		handler.removeCallbacks(businessTask);
		handler.removeCallbacks(schoolTask);
		System.gc();
		stopService();
		if(mCameraSurPreview != null) mCameraSurPreview.destoryCamera();
		ImageLoaderWithCache.releaseImage();
		if(executorService != null) {
			executorService.shutdown();
		}
		if(executorThread != null) {
			executorThread.shutdown();
		}
		if(terminalExecutorService != null) {
			terminalExecutorService.shutdown();
		}
		// Kills the whole app process, not only this screen.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Announcement for one accepted card. For personType "1" it uses type 3 on the birthday and
	 * type 1 otherwise; for other types it uses 4 on the birthday and 2 otherwise. The first entry
	 * of that type whose window contains the current time is spoken with Code and cc.
	 */
	private class AcceptThread  extends Thread
	{
		String Code;
		String ClsAliases;
		String Rmk;
		public AcceptThread(String Code, String ClsAliases, String Rmk){
			this.Code = Code;
			this.ClsAliases = ClsAliases;
			this.Rmk = Rmk;
		}
		public void run()
		{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			// Unpadded, so 07:05:09 becomes "7:5:9".
			String nowTime = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":"
					+ String.valueOf(cal.get(Calendar.MINUTE)) + ":"
					+ String.valueOf(cal.get(Calendar.SECOND));
			// dateStamp is a shared field written here on a pool thread and read by handler case
			// 1.
			dateStamp = String.valueOf(cal.get(Calendar.MONTH) + 1) + "/"
					+ String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// Requires a loaded config; every AcceptThread is created in handler case 1 after info
			// was checked.
			ArrayList<ReadList> readLists1= info.getReadList();
			isSpeekTime = false;
			speakText = null;
			// On the birthday, the thread returns after the first spoken entry; otherwise it
			// breaks out of the loop, with the same result.
			if(dateStamp.equals(birthday)) {
				for(ReadList readItem : readLists1) {
					if(personType.equals("1")) {
						if(readItem.getReadType().equals("3")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(speakText,Code,cc);
								return;
							}
						}
					}else {
						if(readItem.getReadType().equals("4")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(speakText,Code,cc);
								return;
							}
						}
					}
				}
			}else {
				handler.sendEmptyMessage(17);
				isSpeekTime = false;
				speakText = null;
				for(ReadList readItem : readLists1) {
					if("1".equals(personType)) {
						if(readItem.getReadType().equals("1")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(speakText,Code,cc);
								break;
							}
						}
					}else {
						if(readItem.getReadType().equals("2")) {
							replaceTemp(readItem, df, nowTime, ClsAliases, Rmk);
							if(isSpeekTime) {
								TaskService.speak(speakText,Code,cc);
								break;
							}
						}
					}
				}
			}
		}
	}
//	=================创建浮动窗口========
	private void createFloatView() {
		// Floating overlay in the bottom-left corner, sized to its content. TYPE_PHONE needs the
		// overlay permission, and the flags leave focus and outside touches to the windows below.
		wmParams = new LayoutParams();
		mWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format =  PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mFloatLayout = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.float_layout, null);
		floatLayout = (LinearLayout)mFloatLayout.findViewById(R.id.floatLayout);
		dateTV = (TextView)mFloatLayout.findViewById(R.id.dateTV);
		timeTV = (TextView)mFloatLayout.findViewById(R.id.timeTV);
		timeLayout = (LinearLayout)mFloatLayout.findViewById(R.id.timeLayout);
		noUploadRecordLayout = (LinearLayout)mFloatLayout.findViewById(R.id.noUploadRecordLayout);
		noUploadRecord = (TextView)mFloatLayout.findViewById(R.id.noUploadRecord);
		mWindowManager.addView(mFloatLayout, wmParams);
	}
	/**
	 * Loads the school ad at currAdsIndex. A missing local copy is fetched through
	 * DownLoadFile.loadImage at screen size, saved to StandbyImg and shown through message 14. An
	 * existing file is shown through 22, with waiting music outside the waiting window or the
	 * animation inside it, and 23 is posted when standAnim is set.
	 */
	private class ChangeImg extends Thread {
		public void run() {
		try {
		String filepath = adslist.get(currAdsIndex).get("filepath");
		// The local file name is the part after the last "/" of the remote path.
		String filename=filepath.substring(filepath.lastIndexOf("/")+1);
		File file = new File(getResources().getString(R.string.dir_path)+"StandbyImg/"+filename);
		/*
		 * 如果不存在广告图片，从服务器上下载
		 */
		if (!file.exists()) {
			/*
			 * 获得广告图片的本地存储路径
			 */
			File fileBitmap = DownLoadFile.loadImage(filepath,
					width, height, "StandbyImg",
					getResources().getString(R.string.dir_path));
			DownLoadFile.saveFile(fileBitmap, filename, getResources().getString(
					R.string.dir_path)+"StandbyImg/");
			// adPath is set before message 14 is posted, because that case displays it.
			adPath = "file://"+getResources().getString(
					R.string.dir_path)+"StandbyImg/"+filename;
			handler.sendEmptyMessage(14);
		} else {
			System.out.println("file name==="+file.getPath());
			adPath = "file://"+file.getPath();
			if (info != null) {
				if (!compareCurrentTime()) {
					waitingMusicSet();// 音乐播放
					handler.sendEmptyMessage(22);
					standAnim = null;
				} else {
					waitingAnimSet();
					handler.sendEmptyMessage(22);
				}
				/*
				 * 是否动态显示广告
				 */
				if(standAnim!=null){
				handler.sendEmptyMessage(23);
				}
				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * Speaks the invalid-card text; it is queued on executorThread only when speech is on.
	 */
	public class NoAcceptThread extends Thread {
		@Override
		public void run() {
			TaskService.speak("无效卡", null, null);
		}
	}
	/**
	 * Card lookup, run on terminalExecutorService for every read. It sets the volume, scans the
	 * cache for cardNo and branches into valid, lost, test or unknown card, each ending in a
	 * handler message.
	 */
	public class PersonInfoThread extends Thread {
		public void run() {
			// Reading volume: the configured percentage scaled to 15 steps, so 40 gives 6.
			// setVoice's threshold check also needs the USB window entry at uplayIndex.
			if(info!=null){
				setVoice(Integer.parseInt(info.getReadVolum())*15/100);
			}

			// The record time is taken at the start of the lookup, before the photo.
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			thisTime = System.currentTimeMillis();
			
			// 根据卡号搜索用户,搜索成功进行加载头像
			if (infolist != null) {
				// Linear scan over all cached people.
				for (Information information : infolist.values()) {
					// 服务器返回的信息与当前刷卡信息匹配
					if (cardNo.equals(information.getCardNo())) {
						// 判断是否挂失卡
						if (information.getCardState().equals("1")) {
							
							if(DataConstants.INSTANCE.getCPU()==2){
								try {
										TaskService.mOutputStream2.write(mj);
									TaskService.mOutputStream2.write(10);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								}
							System.out.println("循环时间==="
									+ (System.currentTimeMillis() - thisTime));
							// The fields that handler case 1 and AcceptThread read are all filled
							// before message 1 is posted below.
							name = information.getName();
							depart = information.getDepat();
							Fname = information.getFName();

							/* 父亲头像url初始化 */
							Fheadurl = information.getFHeadImg();

							birthday = information.getBirthday();

							personType = information.getPersonType();
							aliases = information.getAliases();
							ClsAliases = information.getClsAliases();
							ClsGuid = information.getClsGuid();
							Code = information.getCode();

							// Photo and record run on their own thread. With an open camera, the
							// picture path is built, the picture is taken and its path goes into
							// the record; without a camera, the record has an empty file name.
							// personType "2" and "3" are not recorded here.
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									if (mCameraSurPreview != null
											&& mCameraSurPreview.mCamera != null) {
										System.out.println("进来拍照======mCameraSurPreview != nullmCameraSurPreview.mCamera != null");
										/**
										 * 如果拍照文件夹不存在，则先创建文件夹在拍照
										 */
										File file = new File(
												getResources()
														.getString(
																R.string.dir_path)
														+ "/TakePictures/");
										if (!file.exists()) {
											file.mkdirs();
										}
										// The day folder is created before the path is set,
										// because the picture is written into it.
										File ImageFile = new File(
												pathUtill.getDirPath()
														+ "/TakePictures/"
														+ new SimpleDateFormat(
																"yyyy-MM-dd")
																.format(new Date())
														+ "/" + information.getDepat());
										if (!ImageFile.exists()) {
											ImageFile.mkdirs();
										}

										if (information.getName() != null
												&& !information.getName()
														.equals("")) {
											// The name is
											// <dir>/TakePictures/<yyyy-MM-dd>/<depart>/<name>_<yyyyMMddHHmmss>.jpg.
											// The folder made above must match this prefix.
											mCameraSurPreview.filename = pathUtill.getDirPath()
													+ "/TakePictures/"
													+ new SimpleDateFormat(
															"yyyy-MM-dd")
															.format(new Date())+ "/"+information.getDepat()
													+ "/" + information.getName()
													+ "_"
													+ new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date())
													+ ".jpg";
										} else {
											mCameraSurPreview.filename = pathUtill.getDirPath()
													+ "/TakePictures/"
													+ new SimpleDateFormat(
															"yyyy-MM-dd")
															.format(new Date())
													+ "/"+information.getDepat()
													+ "/"
													+ System.currentTimeMillis()
													+ ".jpg";
										}
										mCameraSurPreview.TakePic();
										
										// 保存刷卡记录
										if (!(personType.equals("2") || personType
												.equals("3"))) {
											saveCardRecord(timeStamp, cardNo,
													information.getName(),
													mCameraSurPreview.filename,
													depart);
										}

									} else {
										if (!(personType.equals("2") || personType
												.equals("3"))) {
											saveCardRecord(timeStamp, cardNo,
													name, "", depart);
										}
									}
								}
							}).start();

							// 处理birthday信息,去掉年份以及时间部分
							if (birthday != null && !birthday.equals("null") && birthday.lastIndexOf(" ") >= 5) {
								// Keeps the part from index 5 up to the last space, so "2015-03-08
								// 00:00:00" becomes "03-08". A value with no space past index 5
								// (empty, date only) is left as it is.
								birthday = birthday.substring(5,
										birthday.lastIndexOf(" "));
							}

							// headimgurl must be set before message 1 is posted and before the
							// head thread below reads it.
							headimgurl = information.getHeadImg();

							thisTime = System.currentTimeMillis();
							
							handler.sendEmptyMessage(1);

							Log.i(TAG, "type" + personType);

							// The local file name is the last part of the URL, so ".../img/a.jpg"
							// gives "a.jpg"; a missing URL gives the name "null".
							if (headimgurl != null && !headimgurl.equals("null")) {
								fileNameHead = headimgurl.substring(headimgurl
										.lastIndexOf("/") + 1);
							} else {
								fileNameHead = "null";
							}

							if (Fheadurl != null && !Fheadurl.equals("null")) {
								fileNameFHead = Fheadurl.substring(Fheadurl
										.lastIndexOf("/") + 1);
							} else {
								fileNameFHead = "null";
							}

							// 头像需要提前看看本地是否存在,不存在的下载
							final File fileHead = new File(getResources()
									.getString(R.string.dir_path)
									+ "HeadImg/" + fileNameHead);

							final File fileFHead = new File(getResources()
									.getString(R.string.dir_path)
									+ "HeadImg/" + fileNameFHead);

							// Head image. A local file is decoded at 144×220 and sent as message
							// 3. Otherwise, for a usable URL that differs from
							// CheckInitData.Headimgurl, the default image is shown and
							// DownLoadFile.loadImage is called with the URL.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (fileHead == null) {
									} else {
										if (fileHead.exists()) {
											if (!TextUtils.isEmpty(fileHead.getPath())) {
												Message msg = new Message();
												msg.what = 3;
												msg.obj = ImageLoaderWithCache
														.loadHeadImage(
																fileHead.getPath(),
																144, 220);
												handler.sendMessage(msg);
											}
										} else {
											if(!fileHead.exists()){  //本地没有头像图片时重新下载
												if(headimgurl != null){
													if(!"null".equals(headimgurl)){
														// A default image is shown first, and a download
														// only starts when this URL differs from
														// CheckInitData.Headimgurl.
														if(!headimgurl.equals(CheckInitData.Headimgurl)){
															//先显示默认图片
															Message msg = new Message();
															msg.what = 3;
															msg.obj = null;
															handler.sendMessage(msg);
															//下载头像图片
															try {
																DownLoadFile.loadImage(headimgurl,
																		ReadCardInfoFourActivity.width,
																		ReadCardInfoFourActivity.height, "HeadImg",
																		getResources()
																				.getString(
																						R.string.dir_path));
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}
											}
										}
									}
								}
							}).start();

							// Parent image. A local file is decoded and sent as message 4. A
							// missing file sends null only when the URL differs from
							// CheckInitData.Fheadimgurl, and no URL sends null; this thread does
							// not download the parent image.
							new Thread(new Runnable() {
								@Override
								public void run() {
									thisTime = System.currentTimeMillis();
									if(Fheadurl!=null?!"null".equals(Fheadurl):false){
										if (fileFHead == null) {
										} else {
											if (fileFHead.exists()) {
												if (!TextUtils.isEmpty(fileFHead.getPath())) {
													Message msg = new Message();
													msg.what = 4;
													msg.obj = ImageLoaderWithCache
															.loadHeadImage(
																	fileFHead.getPath(),
																	144, 220);
													handler.sendMessage(msg);
													System.out.println("加载头像时间："+(System.currentTimeMillis()-thisTime));
												}
											}else{
												if(!fileFHead.exists()){  
													if(Fheadurl != null){
														if(!Fheadurl.equals(CheckInitData.Fheadimgurl)){
															//先显示默认图片
															Message msg = new Message();
															msg.what = 4;
															msg.obj = null;
															handler.sendMessage(msg);
														}
													}
												}
											}
										}
									}else{
										thisTime = System.currentTimeMillis();
										Message msg = new Message();
										msg.what = 4;
										msg.obj = null;
										handler.sendMessage(msg);
									}
								}
							}).start();
							System.out.println("消耗时间=============="+(System.currentTimeMillis()-thisTime));

							// Returns, so a matched card does not reach the unknown-card handling
							// after the loop.
							return;
						} else {
							// Card state other than "1" is treated as lost. CARDNO is set first so
							// case 25 can print it.
							CARDNO = cardNo;
							if(TaskService.speeks){
								TaskService.speak("挂失卡", null, null);
							}
							handler.sendEmptyMessage(25);
							return;
						}

					}
					// For each person that does not match, cardNo is compared exactly with the
					// fixed test number. After the loop, and also when the cache is empty, a
					// number that only contains it still counts as the test card.
					if(cardNo.equals("0006028931")){ //输入测试卡
						handler.sendEmptyMessage(26);
						return;
					}
				}
			}else{
				// Without a cache, it reloads and then treats this read as an unknown or test
				// card.
				initInfoData();
			}

			if (cardNo.contains("0006028931")) {
				handler.sendEmptyMessage(26);
			} else {
				CARDNO = cardNo;
				handler.sendEmptyMessage(2);
					if (TaskService.speeks) {
						executorThread.execute(new NoAcceptThread());
					}
			}

		}

		/**
		 * Same steps as the activity's testCard; it touches views, so it must run on the main
		 * thread.
		 */
		public void testCard() {
			showView("测试卡");
			TaskService.speak("测试卡", null, null);
			if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
				/**
				 * 如果拍照文件夹不存在，则先创建文件夹在拍照
				 */
				File file = new File(getResources()
						.getString(R.string.dir_path)
						+ "/TakePictures/");
				if (!file.exists()) {
					file.mkdirs();
				}

				File ImageFile = new File(pathUtill.getDirPath()
						+ "/TakePictures/"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试");
				if (!ImageFile.exists()) {
					ImageFile.mkdirs();
				}

				mCameraSurPreview.filename = pathUtill.getDirPath()
						+ "/TakePictures/"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试"+"/"
						+ System.currentTimeMillis() + ".jpg";
				mCameraSurPreview.TakePic();
			}
		}

		/**
		 * Sends the partition command for Code. "0" sends nothing; partition mode 1 sends b with
		 * Code in byte 3, followed by byte 10; mode 2 passes codes below 13 to oldPartitionCode.
		 */
		public void checkCode() {
			try{
			if (!Code
					.equals("0")) {
				if (sp.getPartitionRead() == 1) {
					// Code is written into index 3 of b, so b must already hold at least four
					// bytes. The int is cut to one byte, so 200 becomes -56. Any parse or write
					// exception in this method is printed and dropped.
					b[3] = (byte) Integer.parseInt(Code);
					TaskService.mOutputStream.write(b);
					TaskService.mOutputStream.write(10);
				}
				if (sp.getPartitionRead() == 2) {
					if (Integer.parseInt(Code) < 13) {
						oldPartitionCode();
					}
				}
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Business carousel on executorThread. While isCancle holds, it walks standADs, posting 101
	 * and sleeping for each ad's duration. When isBusinessAD is false, it waits on itself until
	 * notifythis.
	 */
	public class ShowBusinessThread extends Thread{
		@Override
		public void run() {
			// isCancle is read only after a full pass over standADs. An empty list waits, like a
			// pause, until notifythis() is called with ads to show.
			while(isCancle){
			synchronized(this){
				try {
					if(standADs.size() == 0) wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The size is read on every step, because showStandByBusinessAD can replace the list
			// at any time.
			for(int i=0;i<standADs.size();i++){
				if(isBusinessAD){
				curADIndex = i;
				System.out.println("第"+curADIndex+"张广告"+standADs.get(curADIndex).getDuration()+"秒");
				adHandler.sendEmptyMessage(101);
					try {
						// Each ad's duration is in seconds and is turned into milliseconds, so "5"
						// sleeps 5000 ms. A duration that is not a number ends the carousel, as on
						// the main screen, rather than showing and recording ads with no pause.
						Thread.sleep(Integer.parseInt(standADs.get(curADIndex).getDuration())*1000);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					// After waking, the loop moves on to the next index, so the ad at i is skipped
					// in this pass.
					synchronized(this){
						try {
							System.out.println("商业广告线程休眠==============暂停播放");
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
			super.run();
		}
	/** 唤醒播放 **/
		public synchronized void notifythis(){
			this.notify();
		}
	}
	/**
	 * Polls once a minute while isUplayThreadRunning. When the drive is shared and has files, it
	 * re-matches a window and starts the chain for the model; starting a chain ends the loop after
	 * the next sleep, while model 0 keeps it polling.
	 */
	public class UplayThread extends Thread
	{

		@Override
		public void run() {
			while(isUplayThreadRunning){
				if(isShared){
					videoIndex = 0;
					photoIndex = 0;
					if(videoPaths.size()>0 || photoPaths.size()>0){
						if(photoThread!=null){
							photoThread.interrupt();
						}
						// The running photo chain is interrupted before uplaySet and the new
						// chain.
						uplaySet();
						if(uplayModel==1){    //视频+图片的播放逻辑
							isPlay = true;
							isOnlyPlayVideo = false;
							uplayThreadSet();
							uplayModel();
						}else if(uplayModel==2){ //只播放图片
							if(photoPaths!=null && photoPaths.size()>0){
								isPlay = true;
								isUplayThreadRunning = false;
								isReadCard = false;
								uplayThread = null;
								handler.sendEmptyMessage(21);
								playPhoto();
								isOnlyPlayVideo = false;
							}else if(videoPaths!=null&&videoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								playVideo();
								isOnlyPlayVideo = false;
							}
						}else if(uplayModel==3){    //只播放视频
							if(videoPaths!=null&&videoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								isOnlyPlayVideo = true;
								handler.sendEmptyMessage(21);
								onlyPlayVideo();
							}
						}else if(uplayModel==4){
							if(photoPaths!=null&&photoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								onlyPlayPhoto();
							}
						}
					}
				}
				try {
					// An interrupt only cuts the sleep short; the loop then checks
					// isUplayThreadRunning, which onDestroy has cleared.
					Thread.sleep(60000L);  //每一分钟检测一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}   
			}
		}

	}

	/**
	 * 幼儿园广告轮询播放
	 */
	public class ShowSchoolADThread extends Thread{

		@Override
		public void run() {
			// Each pass sets isSchoolAD, then steps through adslist, posting 9 and sleeping
			// needtimes seconds per ad. When isSchoolCancle is false, it waits on itself and
			// resumes at the next index; an empty list waits until notifythis.
			while (isPlayImg) {
				count++;
				System.out.println("第几次进来========="+count);
				try {
					isSchoolAD = true;
					if(adslist!=null && adslist.size()>0){
						System.out.println("进来播放幼儿园待机广告============="+"共"+adslist.size()+"张");
						for (int i = 0; i < adslist.size(); i++) {
							if(!isSchoolCancle){
								synchronized (this) {
									try {
										System.out.println("幼儿园广告线程休眠==============暂停播放");
										this.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}else{
								// The main thread can clear adslist during a pass; an index past
								// the new size ends the thread.
								if(adslist.size()<=i){ //防止越界
									return;
								}
								currAdsIndex = i;
								System.out.println("幼儿园广告，当前广告索引====="+currAdsIndex);
								handler.sendEmptyMessage(9);
								System.out.println("幼儿园广告，等待时间========"+Integer.parseInt((adslist.get(i).get("needtimes").toString())));
								try {
									// needtimes is in seconds, so "10" gives a 10000 ms pause. A
									// value that is not a number throws on the line above; the
									// outer catch then ends the carousel, as on the main screen,
									// rather than starting again from the first ad with no pause.
									Thread.sleep(Integer.parseInt((adslist.get(i).get("needtimes").toString())) * 1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}else{
						synchronized (this) {
							try {
								System.out.println("幼儿园广告线程休眠==============暂停播放");
								this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
				}
			}
			super.run();
		}
		public synchronized void notifythis(){
			this.notify();
		}
	}
	/**
	 * 判断是幼儿园广告播放多长时间,达到一定时间，重新开启商业广告计时，同时恢复对广告的暂停
	 */
	public class SchoolThreeMinutesTask extends Thread{
		@Override
		public void run() {
			while (true) {
				// While isSchoolCancle is false, the task waits on itself; showStandByBusinessAD
				// wakes it through notifythis.
				if(isSchoolCancle){
					schoolADMillis=schoolADMillis+5000;
					System.out.println("广告====j:"+schoolADMillis);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // onDestroy interrupts the countdown
					}
					// schoolADMillis grows by 5000 per 5-second sleep, so 36 passes give 180000 ms,
					// three minutes. The exact match works because 180000 is a multiple of 5000. It
					// then hands back to business ads and resets the count.
					if(schoolADMillis==(3*60*1000)){
						isSchoolCancle = false;
						isSchoolAD = false;
						isBusinessAD = true;
						schoolADMillis = 0;
						adHandler.sendEmptyMessage(102);
					}
				}else{
					synchronized (this) {
						try {
							System.out.println("幼儿园广告暂停计时");
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}

		}
		public synchronized void notifythis(){
			this.notify();
		}
	}

	/**
	 * 判断商业广告播放多长时间,达到一定时间，重新开启幼儿园广告
	 */
	public class BusinessThreeMinutesTask extends Thread{

		@Override
		public void run() {
			// Same shape as the school countdown: 36 passes of 5 seconds reach 180000 ms. Then
			// business ads stop, the count resets, school ads are enabled and message 102 switches
			// the slot.
			while(true){
				if(isBusinessAD){
					businessADMillis = businessADMillis+5000;
					System.out.println("广告====i:"+businessADMillis);
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // onDestroy interrupts the countdown
					}
					if(businessADMillis==(3*60*1000)){
						isBusinessAD = false;
						businessADMillis = 0;
						isSchoolCancle = true;
						adHandler.sendEmptyMessage(102);
					}
				}else{
					synchronized (this) {
						try {
							System.out.println("商业广告暂停计时");
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}
		}
		/**
		 * Called from showStandByBusinessAD to resume counting after a pause.
		 */
		public synchronized void notifythis(){
			this.notify();
		}
	}
}
