/*
 * Drives a card-reader kiosk screen with three modes: showing a swiped person's details and
 * photos, standby ad carousels, and timed playback of USB videos, photos and music. Broadcasts
 * delivered to broadcastReceiver switch between the modes. A swipe runs PersonInfoThread on
 * terminalExecutorService, which matches the card against infolist, fills the per-swipe fields and
 * posts numbered messages to handler; handler changes the views on the main thread and starts
 * AcceptThread for the voice. Standby alternates business ads (ShowBusinessThread with
 * BusinessThreeMinutesTask) and school ads (ShowSchoolADThread with SchoolThreeMinutesTask), and
 * adHandler message 102 flips timeFlag between the two. Playback runs as chains of short-lived
 * threads (playPhoto, playVideo, nextVideo) that check the configured period through uplaySet and
 * compareUplayTime, while many flags written by one thread are read by others.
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
 * SimpleDateFormat is not thread-safe; this shared static instance is used in adHandler,
 * readCardAdData and seeImageView, which must all run on the main thread.
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity {
	// 更新时间
	private static final int UPDATE_TIME = 7;
	// 无法接受
	private static final int NO_ACCEPT = 2;
	
	/**
	 * Message codes for handler. Its switch uses literal numbers rather than these names, so a
	 * constant and its case label must be changed together; for example STANDIMG_VISIBLE is
	 * handled as case 15 and UPLAY_PHOTO_UPDATE as case 24.
	 */
	private static final int STANDIMG_VISIBLE = 15;
	
	private static final int UPDATE_STANDIMG = 14;
	private static final int PLAYVIEW_VISIBLE = 13;
	private static final int UPDATE_PHOTO_NAME = 12;
	
	private static final int CHANGE_IMG = 9;
	private static final int UPDATE_VIDEO_NAME = 11;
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
	// 天气
	private static final int UPDATE_WEATHER = 5;
	private static final int CARDINFO_UPDATE = 1;
	private static final int FHEAD_IMG_UPDATE = 4;
	private static final int HEAD_IMG_UPDATE = 3;
	/**
	 * The two adHandler codes: 101 shows and records the standby ad at curADIndex, and 102 ends
	 * the current ad turn and switches between business and school ads.
	 */
	private static final int CHANGE_AD = 101;
	private static final int CANCLE_STAND_AD = 102;
	/**
	 * Custom broadcast actions added to the filter in regBroadcastReceiver. PATH_ACTION carries
	 * the "paths" extra with the USB file lists, USB_REMOVE ends playback, and VISIBLE_PLAYVIEW
	 * wakes a photo thread that a swipe has held.
	 */
	private static final String PATH_ACTION = "android.intent.action.paths";
	private static final String USB_REMOVE = "android.intent.action.usbremove";
	private static final String VISIBLE_PLAYVIEW = "action_visible_playview";
	/**
	 * These views are static so the static methods remind, seeImageView and restartCaram can reach
	 * them; initView and createFloatView rebind them each time the activity is created, so they
	 * refer to the latest instance.
	 */
	private static AutoScrollTextView autoScrollTextView;
	private static FrameLayout cameraFrameLayout;
	private static TextView cameraTime;							//照相时间显示对象
	private static LinearLayout cameraTimeLayout;				//照相时间显示父布局
	private static MyImageViewSecond cameraView;				//照相图片显示对象
	private static Context context;
	/**
	 * Screen size in pixels, filled on the background thread started by init(); ChangeImg and the
	 * head-image download pass them to DownLoadFile.loadImage as the target size. They stay 0
	 * until that thread has run.
	 */
	public static int height;
	// 班级风采
	public static MyVideoView myVideoView;						//自主播放的视频对象
	public static TextView noUploadRecord;
	public static LinearLayout noUploadRecordLayout;
	private static LinearLayout preview;						//照相预览布局
	/**
	 * Set on each action_readCard broadcast; seeImageView prints the time from the swipe to the
	 * captured photo using it.
	 */
	static long startTime;
	/**
	 * 媒体播放
	 */
	public static MediaPlayer uplayMediaPlay;					//自主播放音频对象
	public static int width;
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * 摄像头预览控件
	 */
	private static CameraSurfacePreview mCameraSurPreview = null;//照相对象
	/**
	 * Static, so the last card state survives the activity being recreated. cardNo is the current
	 * swipe, and CARDNO is the one before it until case 1 finishes.
	 * This is shared statically and overwritten by each swipe's "card" extra.
	 */
	public static String cardNo = "";
	/**
	 * action_readCard treats 0 as "the preview must be rebuilt once the camera works again" and
	 * sets 1 after doing so; seeImageView sets it from whether a bitmap arrived, and onDestroy
	 * resets it to 0.
	 */
	public static int cameraViewFlag = -1;						//照相状态、1：照相成功，0：照相失败
	/**
	 * CARDNO is written after case 1's voice logic and by PersonInfoThread before messages 2 and
	 * 25, which print it. oldCardNo and sameCardNoCount count repeat swipes: case 1 resets the
	 * count to 1 whenever oldCardNo differs from CARDNO.
	 */
	private static String CARDNO = "";
	private static int sameCardNoCount = 1;
	private static String oldCardNo = "";
	/**
	 * USB media state. PATH_ACTION sets isShared and clears isRemove; USB_REMOVE does the
	 * opposite. The video completion listener moves on only while isRemove is false or isShared is
	 * true, and UplayThread starts playback only while isShared is set.
	 */
	public static boolean isRemove = true;
	public static boolean isShared = false;
	/** 是否在播放视频 */
	public static boolean isPlayVideo = false;
	/** 是否在播放图片 */
	public static boolean isPlayPhoto = false;
	/**
	 * Set by uplay and UplayThread when a playback mode starts, and cleared on USB_REMOVE or when
	 * no mode applies.
	 */
	public static boolean isPlay = false;						//是否处于自主播放界面
	/**
	 * Passed to every CameraSurfacePreview that is created; its handleMessage is empty, so
	 * messages sent to it are dropped.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private CheckRecordsService checkRecordsService;
	/**
	 * Head image URLs of the last matched person, written by PersonInfoThread and read by handler
	 * case 3 and the image-loading threads; the text "null" counts as no image.
	 */
	public static String headimgurl;

	public static String Fheadurl = null;
	private PersonInfoService infoService;// 本地数据库服务类
	/**
	 * Per-swipe details copied from the matched Information record by PersonInfoThread before it
	 * sends message 1. personType "0" selects the child layout in handler, "1" selects read types
	 * 1 and 3 in AcceptThread, and "2" and "3" skip saving a check record. Code drives the
	 * partition commands in checkCode.
	 */
	private String ClsAliases;
	private String ClsGuid;
	// 出入校学生信息
	/**
	 * 分区指令
	 */
	private String Code;
	private String Fname;
	private String aliases;										//别名
	private String personType;
	private String photoName;
	private String birthday;
	private FrameLayout cFrameLayout; // 子项框体
	private FrameLayout fFrameLayout; // 家长框体
	// 拍照显示框
	//教师、父亲和学生图片对象
	private MyImageViewSecond Cheadimg;
	private MyImageViewSecond Cfheadimg;
	private MyImageViewSecond Theadimg;
	private SharePreferenceUtil sp;// 配置文件的读取类
	private String TAG = ReadCardInfoActivity.class.getSimpleName();
	// 教师信息
	//教师、父亲和学生名称、部门名称以及卡号对象
	private TextView TnameTxt;
	/**
	 * Written to TaskService.mOutputStream2, followed by the byte 10, for an accepted card when
	 * DataConstants reports CPU 2.
	 */
	private byte[] mj = { 0x01 };
	// 发送指令（第一组发送值）
	private byte[] a;
	/**
	 * The command arrays a to d are filled in onCreate. checkCode writes b after replacing index 3
	 * with the person's Code; oldPartitionCode replaces one byte of a, c or d and writes that
	 * array; cc goes to TaskService.speak with each voice text.
	 */
	private byte[] aa;
	private byte[] b;
	private byte[] bb;
	// 发送指令（第二组发送值）
	private byte[] c;
	private byte[] cc;
	// 发送指令（第三组发送值）
	private byte[] d;
	private TextView TdepartTxt;

	private TextView CnameTxt;
	private TextView CfnameTxt;
	private TextView CcardNoTxt;

	private TextView CdepartTxt;

	/** 时间+日期线程 */
	private TimeThread timeThread;// 获取当前时间线程
	/** U播图片线程 */
	private Thread photoThread;									//自主播放线程
	/**
	 * Only the most recently created playback thread of each kind is kept. Each photo or video
	 * step makes a new Thread, so uplayStart and onDestroy interrupt only the latest one.
	 */
	private Thread videoThread;									//中断自主播放线程

	/**
	 * Both ad threads are created once in showStandByBusinessAD and later woken with notifythis
	 * instead of being restarted.
	 */
	private PersonInfoThread personInfoThread;
	private ShowBusinessThread businessADThread;
	private ShowSchoolADThread schoolADThread;
	/** U播线程 */
	private UplayThread uplayThread;
	private PathUtil pathUtill;									//配置文件路径获取工具类
	/**
	 * Three lists in a fixed order: index 0 video paths, 1 photo paths, 2 audio paths, as read
	 * from the "paths" extra and rebuilt by initData.
	 */
	private ArrayList<ArrayList<String>> paths;
	/**
	 * One Runnable reused for every school ad: each handler message 9 hands it to executorThread,
	 * and it loads whatever ad currAdsIndex points to at the moment it runs.
	 */
	private ChangeImg changeImg;
	private List<SinglePages> pages;
	private SinglePageService pageService;
	private ReadCardTimeService timeService;// 时间段的服务类
	/**
	 * 商务待机广告播放数据表
	 */
	private TerminalADService adService;
	/**
	 * 商务待机广告播放记录
	 */
	private TerminalADShowRecordService adRecordService;
	/** 动画工具类 */
	private AnimUtil animUtil;									//动效设置工具类
	/** 系统配置 */
	private ConfigInfo info;									//配置信息对象
	private FileStruct fileStruct;
	private AudioManager mAudioManager;
	/**
	 * Looping player for the standby music, recreated by initWaitMusic per track; stopped when a
	 * swipe arrives or business ads start, and released when U-play music takes over.
	 */
	private MediaPlayer waitMediaPlay;							//等待播放音频对象
	/**
	 * standAnim comes from loadAnim for the waiting screen; uplayAnim comes from loadUplayAnim and
	 * is started on each photo by case 24. null means no effect.
	 */
	private Animation standAnim;								//待机动效对象
	private Animation uplayAnim;
	/** 线程池 */
	private ScheduledExecutorService executorService;// 定时器服务线程
	// 待机广告线程池
	//线程池定义
	private ExecutorService executorThread;// 线程池
	/**
	 * Three pools: executorService (3 threads) runs the clock, executorThread (cached) runs config
	 * loading, voice, ChangeImg and the ad threads, and terminalExecutorService (5 threads) runs
	 * PersonInfoThread for each swipe.
	 */
	private ExecutorService terminalExecutorService;
	private LinearLayout timeLayout;
	private TextView timeTV;
	private TextView dateTV;
	private TextView minusTxt;  //分钟

	private TextView hourTxt;	//小时
	public String depart;										//部门名称
	
	public String name;											//姓名
   
	//普通教师、父亲、家长、浮层和学生信息父布局
	private LinearLayout tInfoLayout;

	private LinearLayout playViewLayout;						//自主播放父布局

	private LinearLayout fInfoLayout; // 接送人信息布局

	private LinearLayout cInfoLayout; // 子项信息布局

	// 学校
	// 读卡显示的布局
	//卡信息提示布局和未受理提示对象
	private LinearLayout cardInfoLayout; // 刷卡信息布局
	private LinearLayout childCardLayout;
	private LinearLayout teacherLayout;
	private LinearLayout floatLayout;
	private LinearLayout twoDimCodeLayout;// 读二维码显示的布局
	private LinearLayout noacceptImg;
	private TextView noAcceptNo;
	private MyImageView imageViewOpenPhoto;

	private TextView textViewName;

	private FrameLayout readCardLayout;							//刷卡信息显示布局

	private TextView dateTxt;	//日期
	/**
	 * 读卡广告显示控件 
	 */
	private ImageView readCardAD;

	LinearLayout mFloatLayout;
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	/**
	 * adPath is the file URL of the current school ad, set by ChangeImg and shown by handler cases
	 * 14 and 22. speakText is the output of replaceTemp, read by AcceptThread right after each
	 * call. thisTime only feeds timing printouts.
	 */
	String adPath;
	String begin;
	String end;
	String temp;
	String temp1;
	String speakText;
	String voicetype;
	long thisTime;

	/**
	 * Loop condition of ShowSchoolADThread; action_standBy_restart sets it false and back to true
	 * in one step.
	 */
	private boolean isPlayImg = true;
	/**
	 * Index into adslist read by ChangeImg; ShowSchoolADThread sets it before each message 9 and
	 * the standby broadcasts reset it to 0.
	 */
	private int currAdsIndex = 0;// 当前播放广告索引
	/**
	 * 等待广告数据集合
	 */
	private List<HashMap<String, String>> adslist = new ArrayList<>();
	/** U播视频、图片、音频文件地址 */
	/**
	 * 校园视频
	 */
	private ArrayList<String> videoPaths = new ArrayList<String>();//自主播放视频集合
	/**
	 * 校园图片
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();//自主播放照片集合
	/**
	 * Audio paths from USB; when non-empty, playMusic plays them in turn instead of the configured
	 * background music.
	 */
	private ArrayList<String> audioPaths = new ArrayList<>();
	/** U播图片索引 */
	private int photoIndex = 0;									//自主播放照片索引
	/** U播视频索引 */
	/**
	 * 播放校园视频的下标
	 */
	private int videoIndex = 0;									//自主播放视频索引
	/**
	 * Month and day without zero padding, e.g. "3/7", rebuilt by AcceptThread and compared with
	 * birthday to choose between birthday and ordinary voice texts.
	 */
	private String dateStamp = "";
	/**
	 * Person records; PersonInfoThread scans the values for the swiped card number. Reloaded by
	 * initInfoData on action_get_info.
	 */
	private HashMap<String, Information> infolist = null;
	/** U播音乐索引 */
	private int audioIndex = 0;
	/** U播时间段索引 */
	private int uplayIndex = 0;
	/**
	 * uplayIndex is the U-play entry chosen by uplaySet and read by compareUplayTime, setVoice and
	 * the display-time lookup; waitIndex is the waiting entry chosen by waitingMusicSet and read
	 * by waitingAnimSet and compareCurrentTime.
	 */
	private int waitIndex = 0;									//等待界面索引
	/** U播显示模式 */
	private int uplayModel = 0;									//自主播放的模式开关，1：照片+视频，2：分隔轮播，3：轮播视频，4：轮播照片
	/** 是否等待进行U播 */
	private boolean isWait = false;								//是否处于等待界面
	/** 是否继续U播 */
	private boolean isUplay = false;							//是否部署自主播放
	/**
	 * 是否只播放视频
	 */
	private boolean isOnlyPlayVideo = false;					//是否为单独播放视频
	/** 是否去掉U播线程 */
	/**
	 * 线程运行标志
	 */
	private boolean isUplayThreadRunning = true;
	/**
	 * Set by replaceTemp when the current time falls in a read item's period; AcceptThread clears
	 * it before searching and speaks on the first item that sets it.
	 */
	private boolean isSpeekTime = false;						//是否处于语音播放时间段
	/** 当前是否处于U播时间段 */
	private boolean isInTime = false;
	/**
	 * Head image file names taken from the URLs' last path segment, or the text "null" when there
	 * is no URL; the image threads look for them under the HeadImg directory.
	 */
	private String fileNameHead = null;
	private String fileNameFHead = null;
	/**
	 * 是否暂停
	 */
	private boolean isPause = false;
	/**
	 * 判断是否是刷卡过
	 */
	private boolean isReadCard = false;							//刷卡状态，用于处理安全退出情况
	/**
	 * Monitor shared by playPhoto, onlyPlayPhoto and the VISIBLE_PLAYVIEW branch. The field is
	 * assigned only here, so every wait and notify uses the same object.
	 */
	private Integer intUplayWait = 1;
	private Integer intWait = 2;
	/**
	 * acceptCount and noAcceptCount make the accepted and rejected views switch only on the first
	 * message of a run: each case raises its own count from 0 and clears the other. readStuCount
	 * and readTecCount do the same for the child and teacher layouts. action_standBy sets
	 * readCount, acceptCount and noAcceptCount to 0.
	 */
	private int readCount = 0;
	private int readStuCount = 0;
	private int readTecCount = 0;
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	/**
	 * Drawable shown in place of a head image that is not cached yet or has no URL.
	 */
	private int defaultBitmap = R.drawable.head;				//默认卡信息图片
	/**
	 * URLs of the first morning and evening read-card ads from readCardAdData; handler case 7
	 * shows amADUrl before 12:00 and pmADUrl from 12:00 on. An empty text means no ad for that
	 * half of the day.
	 */
	private String amADUrl = "";
	private String pmADUrl = "";
	/**
	 * 待机广告
	 */
	//无刷卡时商业广告
	private List<TerminalAD> standADs = new ArrayList<>();

	/**
	 * Countdown threads created on first use in showStandByBusinessAD and then woken with
	 * notifythis; onDestroy interrupts them.
	 */
	private BusinessThreeMinutesTask businessTask = null;
	private SchoolThreeMinutesTask schoolTask = null;

	
	/**
	 * Standby image view, static so other code can reach it through the class.
	 */
	public static MyImageView standbyImgview;					//待机图片显示对象

	/**
	 * Milliseconds of business ads shown in the current turn, advanced by BusinessThreeMinutesTask
	 * in 5000 ms steps and reset at 180000.
	 */
	private int businessADMillis = 0;
	// 学校--------------待机配置
	private boolean isCancle = true;
	private boolean isBusinessAD = true;   //商业广告是否展示
	private boolean isSchoolAD =false;     //学校广告是否展示
	/**
	 * Whose turn it is: 0 business, 1 school. showStandByBusinessAD sets 1 when it falls to school
	 * ads, and adHandler case 102 flips it before calling showStandByBusinessAD again.
	 */
	private int timeFlag = 0;
	private boolean isSchoolCancle = true;
	/**
	 * Period of the ads in use: "1" morning, "2" evening, "3" other, as chosen by
	 * showStandByBusinessAD or readCardAdData; stored in each show record.
	 */
	private String adShowType = "";
	/**
	 * Index into standADs of the ad ShowBusinessThread has just asked adHandler to show with
	 * message 101.
	 */
	private int curADIndex = 0;
	int count = 0;
	/**
	 * Milliseconds of school ads shown in the current turn, advanced by SchoolThreeMinutesTask in
	 * 5000 ms steps and reset at 180000.
	 */
	private int schoolADMillis = 0;

	/**
	 * run posts UPDATE_TIME once and then returns. Each further time update needs another message
	 * or a new thread, and a Thread object cannot be started twice.
	 * 向主线程发送消息7
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(UPDATE_TIME);
		}
	}

	/**
	 * 接收消息
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, so every view change from a worker thread reaches the screen as
		// one of these numbered messages.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Accepted card. PersonInfoThread fills name, depart, personType and the other fields
			// before sending this, and they are read here directly rather than passed in the
			// message.
			case 1:
				System.out.println("handler反应时间："+(System.currentTimeMillis()-thisTime));
				if(acceptCount==0){
					acceptCount++;
					noAcceptCount = 0; // 反复刷卡后,变为红色,再变为绿色,此时要把不允许次数置为0
					cardInfoLayout.setBackgroundResource(R.drawable.accpect);
					cardInfoLayout.setVisibility(View.VISIBLE);

					noacceptImg.setVisibility(View.GONE);
				}
				// personType "0" shows the child card; any other value shows the teacher card with
				// a colon after the department, e.g. depart "Class 1" shows "Class 1:".
				if(personType.equals("0")){
					if (readStuCount == 0) {
						readStuCount++;
						readTecCount = 0;
						teacherLayout.setVisibility(View.GONE);
						childCardLayout.setVisibility(View.VISIBLE);
					}
					CnameTxt.setText(" " + name);
					CdepartTxt.setText(depart);
					// An empty pick-up name or the text "null" leaves just the label.
					if (!Fname.equals("") && !Fname.equals("null")) {
						CfnameTxt.setText("接送人:" + Fname);
					} else {
						CfnameTxt.setText("接送人");
					}
					CcardNoTxt.setText(cardNo);
				}else{
					if(readTecCount == 0){
						readTecCount++;
						readStuCount = 0;
						teacherLayout.setVisibility(View.VISIBLE);
						childCardLayout.setVisibility(View.GONE);
					}
					TnameTxt.setText(name);
					TdepartTxt.setText(depart+":");
				}
				System.out.println("设置文字时间："+(System.currentTimeMillis()-thisTime));
				// The voice runs only when a config is loaded and its read switch is "1".
				if (info != null && "1".equals(info.isRead())) {
					
					if(!oldCardNo.equals(CARDNO)) { 
						sameCardNoCount = 1; 
					} 
					oldCardNo = CARDNO; 
					// Decides whether this swipe speaks. The first branch runs while
					// TaskService.speeks is set and the card is new, or is the same card with no
					// speech flagged. Trace from a fresh start with card X swiped three times:
					// swipe 1 has CARDNO "" so it speaks and sets isSpeek; swipe 2 sees the same
					// card with isSpeek set and takes the repeat branch with count 2, which still
					// speaks; swipe 3 reaches count 3 and stays silent, as long as isSpeek stays
					// set.
					if((CARDNO.equals(cardNo) && !TaskService.isSpeek || !CARDNO.equals(cardNo)) && TaskService.speeks){
						// Read-time periods for the person's class. With none, the voice runs
						// without a time check and with a null remark; with some, each period that
						// contains the current time starts its own AcceptThread with that period's
						// remark.
						List<ReadCardTime> times = timeService.selectByClsGuid(ClsGuid);
						System.out.println("分区报读==================");
						try {
							if (times.size()>0) {
								System.out.println("分区报读==================1");
								for (ReadCardTime time : times) {
									String Rmk =time.getRmk();
									
									SimpleDateFormat simpleTiemFormat = new SimpleDateFormat("HH:mm");   
						
									Date thisTime = new Date();
									String timestr = simpleTiemFormat.format(thisTime);   //当前时间:小时：分钟
									
									// The current time is split from "HH:mm". For begin and end,
									// the hour is the two characters at index 11 and the minute is
									// the text from index 14, so a value whose time part at index
									// 11 reads "07:30" gives 7 and 30. A parse failure throws to
									// the catch below, which ends the loop over periods.
									int curHour = Integer.parseInt(timestr.substring(0, timestr.indexOf(":")));
									int curMit = Integer.parseInt(timestr.substring(3));
									
									int openHour = Integer.parseInt(time.getBegTime().substring(11).substring(0, 2));
									int openMit = Integer.parseInt(time.getBegTime().substring(11).substring(3));
									
									int endHour= Integer.parseInt(time.getEndTime().substring(11).substring(0, 2));
									int endMit= Integer.parseInt(time.getEndTime().substring(11).substring(3));
									
									System.out.println("开始："+openHour+"  "+openMit);
									System.out.println("现在："+curHour+"  "+curMit);
									System.out.println("结束："+endHour+"  "+endMit);
									
									// The four branches together accept times strictly between
									// begin and end at minute precision. For a period 07:30 to
									// 08:10: 07:45 passes the second branch and 08:05 the third,
									// while 07:30 and 08:10 match none.
									if(curHour > openHour&&curHour<endHour){
										// checkCode sends the partition command before the voice
										// is queued, and isSpeek is raised so a repeat swipe of
										// this card takes the repeat branch.
										personInfoThread.checkCode();
										TaskService.isSpeek = true;
										executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
									}
									    
									else if(curHour == openHour&&curHour<endHour){
										if(curMit > openMit){
											personInfoThread.checkCode();
											TaskService.isSpeek = true;
											executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
										}
									}else if(curHour > openHour&&curHour == endHour){
										if(curMit <endMit){
											personInfoThread.checkCode();
											TaskService.isSpeek = true;
											executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
										}
									}else if(curHour == openHour&&curHour == endHour){
										if(curMit > openMit&& curMit<endMit){
											personInfoThread.checkCode();
											TaskService.isSpeek = true;
											executorThread.execute(new AcceptThread(Code, ClsAliases,Rmk));
										}
									}
									
								}
								
							}else{
								System.out.println("分区报读==================2");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread.execute(new AcceptThread(Code, ClsAliases,null));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(CARDNO.equals(cardNo) && TaskService.isSpeek){
						System.out.println("================重复卡");
						sameCardNoCount++;
						System.out.println("================重复卡"+sameCardNoCount);
						if(sameCardNoCount<3 && TaskService.speeks){
							System.out.println("================重复卡报读");
							personInfoThread.checkCode();
							TaskService.isSpeek = true;
							executorThread.execute(new AcceptThread(Code, ClsAliases,null));
						}
						dateStamp.equals(birthday);
					}else{
						// Reached only when TaskService.speeks is off and the swipe is not a
						// flagged repeat.
						TaskService.isSpeek = false;
					}
					// Stored after the comparisons so the next swipe compares against this card.
					CARDNO=cardNo;
				} else {
					System.out.println("config is null");
				}
		
				break;
			case 2:
				// Rejected card. PersonInfoThread sets CARDNO to the swiped number before sending
				// 2, so the yellow text shows that number.
				if (noacceptImg.getVisibility() == View.GONE) {
					noacceptImg.setVisibility(View.VISIBLE);
				}

				noacceptImg.setBackgroundResource(R.drawable.noaccept);

				if(noAcceptCount==0){
					noAcceptCount++;
					acceptCount = 0;

					cardInfoLayout.setVisibility(View.GONE);
				}
				
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.YELLOW);
				
				break;
			case 3:

				// msg.obj is the decoded child or teacher head image when a cached file was found.
				// A null obj comes when a download starts: then the default picture is shown if a
				// head URL exists, and all person views are hidden and cleared if not.
				if(msg.obj!=null){
					cameraFrameLayout.setVisibility(View.VISIBLE);
					if(personType.equals("0")){
						cFrameLayout.setVisibility(View.VISIBLE);
                        fFrameLayout.setVisibility(View.VISIBLE);
						Cheadimg.setVisibility(View.VISIBLE);
						Cfheadimg.setVisibility(View.VISIBLE);
						cInfoLayout.setVisibility(View.VISIBLE);
						fInfoLayout.setVisibility(View.VISIBLE);

		                tInfoLayout.setVisibility(View.GONE);
		                teacherLayout.setVisibility(View.GONE);
						Cheadimg.setImageBitmap((Bitmap)msg.obj);
					}else{
						Theadimg.setImageBitmap((Bitmap)msg.obj);
						cFrameLayout.setVisibility(View.GONE);
                        fFrameLayout.setVisibility(View.GONE);
						Cheadimg.setVisibility(View.GONE);
						Cfheadimg.setVisibility(View.GONE);
						cInfoLayout.setVisibility(View.GONE);
						fInfoLayout.setVisibility(View.GONE);

		                tInfoLayout.setVisibility(View.VISIBLE);
		                teacherLayout.setVisibility(View.VISIBLE);
					}
				}else{
					if(headimgurl!=null&&!headimgurl.equals("null")&&headimgurl.length()>0){
						cameraFrameLayout.setVisibility(View.VISIBLE);
						if(personType.equals("0")){
							cFrameLayout.setVisibility(View.VISIBLE);
	                        fFrameLayout.setVisibility(View.VISIBLE);
							Cheadimg.setVisibility(View.VISIBLE);
							Cfheadimg.setVisibility(View.VISIBLE);
							cInfoLayout.setVisibility(View.VISIBLE);
							fInfoLayout.setVisibility(View.VISIBLE);

			                tInfoLayout.setVisibility(View.GONE);
			                teacherLayout.setVisibility(View.GONE);
			                Cheadimg.setImageResource(defaultBitmap);
						}else{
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
					}else{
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
				case 4:
					// Parent head image. A null obj shows the default picture; it comes when the
					// parent URL is missing or its file is not cached.
					thisTime=System.currentTimeMillis();
					if(msg.obj!=null){
						Cfheadimg.setImageBitmap((Bitmap)msg.obj);
					}else{
						Cfheadimg.setImageResource(defaultBitmap);	
					}
				break;

				case 7: //更新时间
					// Clock refresh, posted every 10 seconds. Hour and minute are zero-padded for
					// hourTxt and minusTxt, e.g. 9:05 gives "09" and "05"; timeTV pads only the
					// minute, giving "9:05".
					Calendar nCalendar = Calendar.getInstance();	//返回 当前时间实例
					hourTxt.setText(null);
					minusTxt.setText(null);
					timeTV.setText(null);
					dateTV.setText(null);
					if (nCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
						hourTxt.setText("0" +nCalendar.get(Calendar.HOUR_OF_DAY));
					} else {
						hourTxt.setText(""+nCalendar.get(Calendar.HOUR_OF_DAY));	//获取24小时时间中的小时
					}

					if (nCalendar.get(Calendar.MINUTE) < 10) {
						minusTxt.setText("0" + nCalendar.get(Calendar.MINUTE));
					} else {
						minusTxt.setText("" + nCalendar.get(Calendar.MINUTE));
					}
			    	
			    	dateTxt.setText((nCalendar.get(Calendar.MONTH) + 1) + "月"
			    			+ nCalendar.get(Calendar.DAY_OF_MONTH) + "日" 
			     			+ DateInfo.getLunarMonthDayWeek());
					if (nCalendar.get(Calendar.MINUTE) < 10) {
						timeTV.setText(""+nCalendar.get(Calendar.HOUR_OF_DAY)+":0"+nCalendar.get(Calendar.MINUTE));
					} else {
						timeTV.setText(""+nCalendar.get(Calendar.HOUR_OF_DAY)+":"+nCalendar.get(Calendar.MINUTE));
					}
			    	dateTV.setText(""+nCalendar.get(Calendar.YEAR)+"-"+(nCalendar.get(Calendar.MONTH) + 1)+"-"+nCalendar.get(Calendar.DAY_OF_MONTH));  //显示当前日期
			    	System.out.println("XXXXXXXX时间："+hourTxt.getText().toString());
			    	// hourTxt holds the padded hour, so "09" parses to 9 and selects the morning
			    	// ad; 12 and later select the evening ad. displayPictureImage is called on
			    	// every tick.
			    	if(Integer.parseInt(hourTxt.getText().toString())<12){
			    		MyApplication.displayPictureImage(readCardAD,amADUrl);	
			    	}else{
			    		MyApplication.displayPictureImage(readCardAD,pmADUrl);	
			    	}
				break;
			case 9:
				// Loads the ad at currAdsIndex off the main thread; ChangeImg reports back with
				// messages 14, 22 and 23.
				executorThread.execute(changeImg);
			break;
			case 11:
				// Shows the file name without directory and extension as the title, e.g.
				// "/mnt/usbhost1/clip.mp4" gives "clip". videoIndex must be in range for
				// videoPaths when this arrives.
				String path = videoPaths.get(videoIndex);
				String videoName =path.substring(path.lastIndexOf("/")+1, path.length());
				videoName=videoName.substring(0,videoName.lastIndexOf("."));
				textViewName.setText(videoName);
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.GONE);
				myVideoView.setVideoPath(videoPaths.get(videoIndex));
				myVideoView.setVisibility(View.VISIBLE);
				myVideoView.start();
				break;
			case 12:
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.VISIBLE);
				// Decoding runs on a new thread, which posts message 24 with the bitmap; photoName
				// is set before that message, so case 24 reads the matching title. isPlayPhoto
				// becomes true here, which stops playMusic restarting the configured music on the
				// next photo.
				Thread imageThread = new Thread(new Runnable() {
					@Override
					public void run() {
						String path = photoPaths.get(photoIndex);
						photoName = path.substring(path.lastIndexOf("/")+1,path.length());
						photoName=photoName.substring(0,photoName.lastIndexOf("."));
						try {
							Message msg = new Message();
							msg.what = 24;
							msg.obj = BitmapRecycle.createBigBitMap(path);
							handler.sendMessage(msg);
							isPlayPhoto = true;
							isPlayVideo = false;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				imageThread.start();
				break;
			case 13: 
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);

				readCardLayout.setVisibility(View.GONE);
				break;
				case 14:
					// Ad image that ChangeImg has just downloaded. Outside the current waiting
					// period the music is set and no animation is used; inside it, waitingAnimSet
					// chooses one on executorThread.
					if (info != null) {
						if(!compareCurrentTime()){
							waitingMusicSet();
							try{
								MyApplication.displayPictureImage(standbyImgview,adPath);
								standAnim=null;
							}catch (Exception e) {
								Log.i(TAG, "异常："+e.getMessage());
							}
						}else {
							MyApplication.displayPictureImage(standbyImgview,adPath);
		 					waitingAnimSet();
						}
						if(standAnim!=null){
							standbyImgview.startAnimation(standAnim);
						}
					}
			break;

				// Sent by schoolADImgsData so the standby view is visible before school ads start.
				case 15:
                    standbyImgview.setVisibility(View.VISIBLE);
					break;
				case 18:
					standbyImgview.setImageBitmap(null);
					break;

				case 19:
					standbyImgview.setBackgroundResource(R.drawable.bj);
	
				break;
				case 20:
					Toast.makeText(getApplicationContext(), "U播不在设置时段内，不播放", Toast.LENGTH_LONG).show();
				break;
				case 21:
					setPlayViewVIS();
				break;
				case 22:
						MyApplication.displayPictureImage(standbyImgview,adPath);
				
				break;
				case 23:
					standbyImgview.startAnimation(standAnim);
					break;
				// Shows the decoded U-play photo with its title and starts uplayAnim when one is
				// loaded.
				case 24:
					textViewName.setText(photoName);
					imageViewOpenPhoto.setImageBitmap((Bitmap)msg.obj);
					if(uplayAnim!=null){
					imageViewOpenPhoto.startAnimation(uplayAnim);
					}
					break;
				case 25:
					// Lost card: the same steps as case 2, but with the lost background and red
					// text.
					if (noacceptImg.getVisibility() == View.GONE) {
						noacceptImg.setVisibility(View.VISIBLE);
					}
					noacceptImg.setBackgroundResource(R.drawable.lose);
					if(noAcceptCount==0){
						noAcceptCount++;
						acceptCount = 0;

						cardInfoLayout.setVisibility(View.GONE);
					}
					noAcceptNo.setText("卡号: " + CARDNO);
					noAcceptNo.setTextColor(Color.RED); 
					break;
					case 26:
						testCard();
					break;
			}
		};
	};


	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One receiver serves every action registered in regBroadcastReceiver; each branch
			// tests the action on its own, and onReceive runs on the main thread.
			final String action = intent.getAction();
			// Joins all notice pages with six spaces and scrolls the result; with no pages the
			// scroller is hidden and stopped.
			if (action.equals("action_refresh_notice")) {

				// 公告内容初始化值
				pages = pageService.find();
				if (pages != null && pages.size() > 0) {
					String noticeContent = "";
					for (SinglePages page : pages) {
						// 公告内容加上空格
						noticeContent += page.getContent() + "      ";
					}
					if (noticeContent == null || noticeContent.length() == 0 || noticeContent.equals("null")) {
						autoScrollTextView.setVisibility(View.GONE);
						autoScrollTextView.setText("");
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.stopScroll();
					}else{
						autoScrollTextView.setVisibility(View.VISIBLE);
						autoScrollTextView.setText(noticeContent);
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
			// Card swipe. Order matters: cardNo is read from the "card" extra before
			// PersonInfoThread runs, because the thread reads the static field when it runs. The
			// branch also rebuilds a dead camera preview, pauses the ad threads and playback, and
			// shows the read-card layout.
			if (action.equals("action_readCard")) {
				System.out.println("刷卡了===========");
				// 文字信息 不可见
				floatLayout.setVisibility(View.GONE);
				// 设置开始时间
				startTime = System.currentTimeMillis();
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				cardNo = intent.getStringExtra("card");
				Log.d("ReadCard", cardNo);
				// 设置时间 不可见
				cameraTimeLayout.setVisibility(View.GONE);
				cameraTime.setText("");
				// If the camera check fails, the preview is replaced and cameraViewFlag set to 0.
				// The next block replaces it again once a check passes with the flag at 0, then
				// sets 1, so a preview that works right after its rebuild is replaced twice in one
				// swipe.
				if (!mCameraSurPreview.checkCamera()) {
					cameraView.setImageBitmap(null);
					// 异常刷卡
					cameraViewFlag = 0;
					preview.removeView(mCameraSurPreview);
					mCameraSurPreview.destoryCamera();
					mCameraSurPreview = null;
					mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);
					preview.addView(mCameraSurPreview);
				}
				// 摄像头恢复后重新创建预览
				if (mCameraSurPreview.checkCamera()){
					if (cameraViewFlag == 0){
						preview.removeView(mCameraSurPreview);
						mCameraSurPreview.destoryCamera();
						mCameraSurPreview = null;
						mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);
						preview.addView(mCameraSurPreview);
						cameraViewFlag = 1;
					}
				}
				
				// The same PersonInfoThread object is handed to the pool for each swipe; every run
				// reads the current cardNo and writes the same per-swipe fields.
				terminalExecutorService.execute(personInfoThread);
				// 标识置位
				isBusinessAD = false;
				// Clearing these flags makes ShowBusinessThread, ShowSchoolADThread and both
				// countdowns wait on their monitors until showStandByBusinessAD runs again.
				// isReadCard, set below, holds photo threads at their next step.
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
				isReadCard = true;
				
				if (waitMediaPlay != null) {
					if (waitMediaPlay.isPlaying()) {
						waitMediaPlay.stop();
					}
				}
				
				if (myVideoView != null) {
					if (myVideoView.isPlaying()) {
						myVideoView.pause();
					}
				}
				if (uplayMediaPlay != null) {
					if (uplayMediaPlay.isPlaying()) {
						uplayMediaPlay.pause();
					}
				}
				// Requests a garbage collection after the media has been stopped; the flow does
				// not depend on it.
				System.gc();
				twoDimCodeLayout.setVisibility(View.GONE);
			}
			// Clears person text and images and returns the card panel to the brushcard
			// background, without leaving the read-card layout.
			if (action.equals("clear_card_info")) {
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
				// 学生信息，父母信息
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				// 拍照信息
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				// 教师风采图片描述信息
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
			// Enter standby: the counters return to 0 so the next swipe re-applies visibility, the
			// read-card layout is cleared and hidden, and doShow restarts the ad rotation with the
			// business and school flags raised.
			if (action.equals("action_standBy")) {
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				System.out.println("接收到进入待机的广播读卡界面消失，进入待机界面");
				// 计数器置零
				readCount = 0;
				acceptCount = 0;
				noAcceptCount = 0;
				readCardLayout.setVisibility(View.GONE);

				standbyImgview.setVisibility(View.VISIBLE);
				standbyImgview.setBackgroundResource(R.drawable.water);

				playViewLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);

				floatLayout.setVisibility(View.VISIBLE);
				// 信息控件清空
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
				// 学生信息，父母信息
				cInfoLayout.setVisibility(View.GONE);
				fInfoLayout.setVisibility(View.GONE);
				// 拍照信息
				cameraFrameLayout.setVisibility(View.GONE);
				tInfoLayout.setVisibility(View.GONE);
				// 教师风采图片描述信息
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
			if (action.equals("clear_wait_path")) {
				adslist.clear();
			}
			// Restart standby: with timeFlag 0 the business flags end up true; otherwise
			// isSchoolAD ends false and isSchoolCancle and isPlayImg end true. doShow then picks
			// the side.
			if (action.equals("action_standBy_restart")) {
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
					// 学校
					isSchoolAD = false;
					isPlayImg = false;
					isSchoolCancle = true;
					isPlayImg = true;
				}
				doShow();
			}
			// Standby from U-play. A new UplayThread is started only when none is held; it then
			// checks every 60 seconds for a period in which to resume.
			if (action.equals("action_standBy_byuplay")) {
				isReadCard = false;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				playViewLayout.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);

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
				initInfoData();
			}
			// Resume U-play after a swipe. The volume is a config percentage scaled to 15 steps,
			// e.g. 40 gives 6. notify wakes at most one thread waiting on intUplayWait; a thread
			// not yet waiting finds isReadCard false and does not block.
			if (intent.getAction().equals(VISIBLE_PLAYVIEW)) {
				isReadCard = false;
				if (isPlayVideo) {
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getMovieVolum()) * 15 / 100);
				} else if (isPlayPhoto) {
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getBackMusicVolum()) * 15 / 100);
				}
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);


				synchronized (intUplayWait) {
					intUplayWait.notify();
				}
			}
			// USB media announced. The wait player is released, the old lists cleared in place,
			// and the three lists from the "paths" extra replace them. Playback starts only if at
			// least one list has files; uplaySet runs before uplay so uplayModel reflects the
			// current period.
			if (intent.getAction().equals(PATH_ACTION)) {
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
				paths = (ArrayList<ArrayList<String>>) intent.getSerializableExtra("paths");
				if (paths != null && paths.size() > 0) {
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
					if ((videoPaths != null && videoPaths.size() > 0)
							|| (photoPaths != null && photoPaths.size() > 0)
							|| (audioPaths != null && audioPaths.size() > 0)) {
						uplaySet();

						uplay();
					} else {
						System.out.println("读取不到U盘中的文件");
						Toast.makeText(context, "读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT).show();
					}
				} else {

					System.out.println("读取不到U盘中的文件");
					Toast.makeText(context, "读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用", Toast.LENGTH_SHORT).show();
				}
			}
			// USB removed: the camera preview is rebuilt, video, animation and music are stopped,
			// the media state is reset, and an action_standBy broadcast is sent, which this same
			// receiver handles later.
			if (intent.getAction().equals(USB_REMOVE)) {
				preview.removeView(mCameraSurPreview);
				mCameraSurPreview.destoryCamera();
				mCameraSurPreview = null;
				mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);
				preview.addView(mCameraSurPreview);
				
				
				if (myVideoView != null) {
					if (myVideoView.isPlaying()) {
						myVideoView.stopPlayback();
					}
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
				sendBroadcast(new Intent("action_standBy"));
				textViewName.setText("");
			}
			// Reload config on a new thread. initConfigData only queues the file read on
			// executorThread, so the isWait check below runs as soon as that task is queued.
			if (intent.getAction().equals("action_config")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						initConfigData();
						if (isWait) {
							waitingAnimSet();
							isBusinessAD = true;
							isSchoolCancle = true;
							doShow();
						} else {
							uplayStart();
						}
					}
				}).start();
			}
			// Reloads the read-card ads and shows the one for the current half of the day.
			if (intent.getAction().equals("action_refresh_readCardAD")) {
				readCardAdData();
			}
		}
	};

	Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// curADIndex was set by ShowBusinessThread just before sending this message. Each show
			// stores a record with the current time, adShowType and "1"; readCardAdData stores "2"
			// for read-card ads.
			case 101: {
				// 显示当前待机广告并记录展示
				MyApplication.displayPictureImage(standbyImgview, standADs.get(curADIndex).getUrl());
				System.out.println("添加广告记录adShowType" + adShowType);
				TerminalADShowRecord record = new TerminalADShowRecord(0, standADs.get(curADIndex).getGuid(),
						sdf.format(new Date()), adShowType, "1", 0);
				adRecordService.insert(record);
				System.out.println("添加广告记录" + record.getAdGuid());
				break;
			}
			// End of an ad turn, sent by a countdown, by showStandByBusinessAD when school ads are
			// empty, or by ChangeADsThread. timeFlag is flipped so the next showStandByBusinessAD
			// call tries the other side; the image is cleared first when both ad lists have
			// entries.
			case 102:
				System.out.println("商业或幼儿园待机广告播放完毕");
				if (standADs != null && standADs.size() > 0 && adslist != null && adslist.size() > 0) {
					MyApplication.displayPictureImage(standbyImgview, null);
					standbyImgview.setBackgroundResource(0);
					standbyImgview.setImageBitmap(null);
					standbyImgview.setBackgroundResource(R.drawable.water);
				}
				if (timeFlag == 0) {
					System.out.println("播放幼儿园广告===哈哈");
					timeFlag = 1;
					showStandByBusinessAD();
				} else {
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

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters: the pools and services come first because the init methods use
		// them, initClock must run before scheduleAtFixedRate uses executorService, and initAdView
		// must run before readCardAdData uses adService. init() fills mAudioManager, width, height
		// and pathUtill on a background thread, so they are set some time after this starts it.
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");
		System.out.println("ReadCardInfoActivity启动");

		getWindow().setBackgroundDrawable(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_readcardinfo);
		context = getApplicationContext();
		sp = SharePreferenceUtil.Companion.getInstance(getApplicationContext());

		executorThread = Executors.newCachedThreadPool();
		terminalExecutorService = Executors.newFixedThreadPool(5);

		personInfoThread = new PersonInfoThread();
		infoService = new PersonInfoService(getApplicationContext());
		checkRecordsService = new CheckRecordsService(getApplicationContext());
		timeService = new ReadCardTimeService(this);// 初始化时间段的Service

		init();// 初始化
		initView();// 初始化
		initClock();
		initStandByView();// 初始化待机广告界面
		createFloatView();// 悬浮窗口
		initInfoData();// 初始化人员信息
		initConfigData();// 读取配置文件信息

		changeImg = new ChangeImg();
		// scheduleAtFixedRate calls timeThread.run() on a pool thread every 10 seconds, starting
		// at once; the Thread object itself is never started.
		executorService.scheduleAtFixedRate(timeThread, 0, 10, TimeUnit.SECONDS);// 每10秒获取一次时间

		// Fixed command bytes for the partition commands; only the positions named in checkCode
		// and oldPartitionCode change later.
		b = new byte[5];
		b[0] = (byte) 0xAA;
		b[1] = 0x03;
		b[2] = 0x00;
		b[3] = 0x00;
		b[4] = (byte) 0xFF;

		bb = new byte[5];
		bb[0] = (byte) 0xAA;
		bb[1] = 0x03;
		bb[2] = 0x00;
		bb[3] = 0x00;
		bb[4] = (byte) 0xFC;

		cc = new byte[5];
		cc[0] = (byte) 0xAA;
		cc[1] = 0x03;
		cc[2] = 0x00;
		cc[3] = 0x00;
		cc[4] = (byte) 0xFE;

		a = new byte[3];
		a[0] = (byte) 0x01;
		a[1] = (byte) 0x00;
		a[2] = (byte) 0x0D;

		c = new byte[3];
		c[0] = (byte) 0x10;
		c[1] = (byte) 0x00;
		c[2] = (byte) 0x0D;

		d = new byte[3];
		d[0] = (byte) 0x00;
		d[1] = (byte) 0x01;
		d[2] = (byte) 0x0D;

		aa = new byte[3];
		aa[0] = (byte) 0x00;
		aa[1] = (byte) 0x00;
		aa[2] = (byte) 0x0D;

		// initAdView binds readCardAD and creates the ad services that readCardAdData and the
		// standby ads query.
		initAdView();
		readCardAdData();// 获取广告数据

		Toast.makeText(context, "准备静默安装", Toast.LENGTH_LONG);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Runs off the main thread; ActivityControl also receives this activity here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 音量管理器
				animUtil = AnimUtil.INSTANCE;

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				width = dm.widthPixels;
				height = dm.heightPixels;

				ActivityControl.add(ReadCardInfoActivity.this);

				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				pathUtill = new PathUtil(getApplicationContext());
			}
		}).start();
	}

	/**
	 * 初始化人员信息
	 */
	private void initInfoData() {
		// Runs on the calling thread and calls size() directly, so selectPersonInfo must return a
		// map rather than null.
		infolist = infoService.selectPersonInfo();
		Log.i(TAG, "更新界面缓存的人员信息======" + infolist.size());
		LogUtil.write2File("更新界面缓存的人员信息，条数：" + infolist.size(), context);
	}

	/**
	 * 初始化配置文件
	 */
	private void initConfigData() {
		// Reads ConfigFile/config.json under the dir_path resource, joining lines without
		// separators, and parses it into info. A missing or unreadable file is swallowed and info
		// keeps its previous value, which is null on first start.
		executorThread.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(getResources().getString(R.string.dir_path) + "ConfigFile/config.json");
				try {
					InputStream instream = new FileInputStream(file);
					if (instream != null) {
						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
						String line = "";
						StringBuffer jsonBuffer = new StringBuffer();

						while ((line = buffreader.readLine()) != null) {
							jsonBuffer.append(line);
						}

						inputreader.close();
						inputreader.close();
						instream.close();

						info = ReadJson.readConfigJson(jsonBuffer.toString(), getApplicationContext());// 获取App对应的配置文件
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

		// Binds the read-card views, builds the camera preview and fills the notice scroller once;
		// later notice changes come through action_refresh_notice.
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
		cameraTimeLayout = (LinearLayout) findViewById(R.id.cameraTimeLayout);
		cameraTime = (TextView) findViewById(R.id.cameraTime);

		noacceptImg = (LinearLayout) findViewById(R.id.noacceptImg);
		noAcceptNo = (TextView) findViewById(R.id.no_accept_no);

		cardInfoLayout = (LinearLayout) findViewById(R.id.cardInfoLayout);
		twoDimCodeLayout = (LinearLayout) findViewById(R.id.twoDimCodeLayout);
		cameraView = (MyImageViewSecond) findViewById(R.id.cameraImg);
		preview = (LinearLayout) findViewById(R.id.camera_preview);

		// The preview is only created here; onResume adds it to the layout and onPause removes it.
		mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);

		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);

		pageService = new SinglePageService(this);

		pages = pageService.find();
		System.out.println("温馨提示==========" + pages.size());
		if (pages != null && pages.size() > 0) {
			String content = "";
			for (SinglePages p : pages) {
				content += p.getContent() + "      ";
			}
			if (content == null || content.length() == 0 || content.equals("null")) {
				autoScrollTextView.setVisibility(View.GONE);
				autoScrollTextView.setText("");
				autoScrollTextView.init(getWindowManager());
				autoScrollTextView.stopScroll();
			} else {
				autoScrollTextView.setVisibility(View.VISIBLE);

				autoScrollTextView.setText(content);
				autoScrollTextView.init(getWindowManager());
				autoScrollTextView.startScroll();
			}

		} else {
			autoScrollTextView.setVisibility(View.GONE);
			autoScrollTextView.setText("");
			autoScrollTextView.init(getWindowManager());
			autoScrollTextView.stopScroll();
		}

		playViewLayout = (LinearLayout) findViewById(R.id.playView);
		textViewName = (TextView) findViewById(R.id.textView_name);
		imageViewOpenPhoto = (MyImageView) findViewById(R.id.imageView_openPhoto);
		// 初始化视频布局
		initVideoView();
	}

	private void initVideoView() {
		myVideoView = (MyVideoView) findViewById(R.id.myVideoView);

		// When a video finishes, nextVideo picks the next step unless USB media was removed and
		// not shared again.
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (!isRemove) {
					nextVideo();
				} else {
					if (isShared) {
						nextVideo();
					}
				}
			}
		});
	}

	private void initData() {
		// Runs on each onResume. Sources in order: the launching intent's "paths", else the top
		// level of /mnt/usbhost1; subfolders are not entered, since getVideoPhoto takes only
		// files. Lists are sorted by full path text, e.g. "a/10.jpg" before "a/2.jpg".
		new Thread(new Runnable() {
			@Override
			public void run() {
				fileStruct = new FileOperate();
				paths = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("paths");

				if (paths != null) {
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
				}

				// With videos or photos from the intent, playback starts at once, before the sort
				// below.
				if (videoPaths != null && videoPaths.size() > 0) {
					playVideo();
				} else {
					if (photoPaths != null && photoPaths.size() > 0) {
						isReadCard = false;
						playPhoto();
					} else {
						videoPaths = new ArrayList<String>();
						photoPaths = new ArrayList<String>();
						audioPaths = new ArrayList<String>();
						File dir = new File("/mnt/usbhost1");
						File files[] = dir.listFiles();
						if (files != null && files.length > 0) {
							for (File f : files) {
								getVideoPhoto(f);
							}
						}
					}
				}

				if (videoPaths != null && videoPaths.size() > 0) {
					Collections.sort(videoPaths);
				}
				if (photoPaths != null && photoPaths.size() > 0) {
					Collections.sort(photoPaths);
				}
				if (audioPaths != null && audioPaths.size() > 0) {
					Collections.sort(audioPaths);
				}
				// paths is rebuilt from the lists in the order video, photo, audio.
				paths = new ArrayList<ArrayList<String>>();
				paths.clear();
				paths.add(videoPaths);
				paths.add(photoPaths);
				paths.add(audioPaths);
				// Audio alone does not start playback here, unlike PATH_ACTION.
				if ((videoPaths != null && videoPaths.size() > 0) || (photoPaths != null && photoPaths.size() > 0)) {
					isShared = true;
					uplaySet();
					uplay();
				}
			}
		}).start();
	}

	private void getVideoPhoto(File rootFile) {
		// Classifies a single file by the extension lists in the fileEnding arrays; directories
		// are ignored, and a name matching several arrays is added to each matching list.
		if (rootFile.isFile() && fileStruct.judgeFileType(rootFile.getName(),
				getResources().getStringArray(R.array.fileEndingVideo))) {
			videoPaths.add(rootFile.getPath());
		}
		if (rootFile.isFile() && fileStruct.judgeFileType(rootFile.getName(),
				getResources().getStringArray(R.array.fileEndingPhoto))) {
			photoPaths.add(rootFile.getPath());
		}
		if (rootFile.isFile() && fileStruct.judgeFileType(rootFile.getName(),
				getResources().getStringArray(R.array.fileEndingAudio))) {
			audioPaths.add(rootFile.getPath());
		}
	}

	/**
	 * Hides the notice scroller; static so callers need no instance.
	 */
	public static void remind() {
		autoScrollTextView.setVisibility(View.GONE);
	}

	/**
	 * 测试卡
	 */
	public void testCard(){
		// Test-card flow, reached through handler message 26: the card panel shows the label as a
		// teacher entry, the label is spoken, and when a camera is open a photo is saved under
		// TakePictures in a folder for the current day.
		showView("测试卡");
		
		TaskService.speak("测试卡", null, null);
		//抓拍出厂测试
		if (mCameraSurPreview!= null&&mCameraSurPreview.mCamera != null) {
			File file = new File(getResources().getString(R.string.dir_path)+"/TakePictures/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// The dated folder and the photo path are built from pathUtill.getDirPath() and the
			// day as yyyy-MM-dd; the file name is the current time in milliseconds plus .jpg.
			File ImageFile = new File(pathUtill.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试");
			if (!ImageFile.exists()) {
				ImageFile.mkdirs();
			}
			mCameraSurPreview.filename = pathUtill.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"/"+"出厂测试"+"/"+System.currentTimeMillis()+".jpg";
			mCameraSurPreview.TakePic();
		}
	}
	
	private void showView(String myname){
		// Resets all person views, then shows myname in the teacher layout with the default
		// picture and a fixed teacher label.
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
		noacceptImg.setVisibility(View.GONE);
		
		Theadimg.setImageResource(defaultBitmap);
		TnameTxt.setText(myname);
		TdepartTxt.setText("教师:");
	}

	public static void seeImageView(Bitmap bitmap) {
		// Receives the captured photo. A bitmap is shown with the time as yyyy-MM-dd HH:mm and
		// sets cameraViewFlag to 1; null sets the flag to 0, so the next swipe rebuilds the
		// preview once the camera check passes.
		if (bitmap != null) {
			cameraViewFlag = 1;
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setImageBitmap(bitmap);
			System.out.println("时间差========="+(System.currentTimeMillis()-startTime));
			cameraTimeLayout.setVisibility(View.VISIBLE);
			cameraTime.setText(sdf.format(new Date()));
			
		} else{
			cameraViewFlag = 0;
		}
	}
	
	public static void restartCaram() {
		// Same rebuild as in action_readCard, using the static application context so it can be
		// called without an instance.
		System.out.println("相机不可用=============重启相机");
		preview.removeView(mCameraSurPreview);
		mCameraSurPreview.destoryCamera();
		mCameraSurPreview = null;
		mCameraSurPreview = new CameraSurfacePreview(context, mHandler);
		preview.addView(mCameraSurPreview);
	}

	/**
	 * 等待界面动效设置
	 */
	public void waitingAnimSet() {
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				// Only entry waitIndex is checked. Begin and end keep the text after the first
				// space and are parsed as HH:mm, so the comparison is on time of day and inclusive
				// at both ends: for 07:00 to 09:00, both 07:00 and 09:00 are inside.
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
		
				// Nothing is set up when the config has no waiting entries (WaitList empty).
				if(info != null && info.getWaitLists().size() > waitIndex){
					ArrayList<WaitList> waitLists = info.getWaitLists();
					String readBegin = waitLists.get(waitIndex).getBeginTime();
					readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
					String readEnd = waitLists.get(waitIndex).getEndTime();
					readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
					try {
						Date mbegin = df.parse(readBegin);// 设置开始时间
						Date mnow = df.parse(nowTime);// 设置当前时间
						Date mend = df.parse(readEnd);// 设置结束时间

						if (mbegin.getTime() <= mnow.getTime()&& mnow.getTime() <= mend.getTime()) {
							// loadAnim acts only on effect 0, which cancels and clears standAnim;
							// other values leave standAnim unchanged.
							loadAnim(Integer.parseInt(waitLists.get(waitIndex).getDisplayEffect()));
							if (standAnim != null) {	
								animUtil.setAnim(standAnim);
							}
						}
					} catch (Exception e) {
						//时间转化异常处理
					}
				}
			}
		}));
	}

	/**
	 * 等待界面音频设置
	 */
	public void waitingMusicSet() {
		// Runs on executorThread. isWait becomes true whenever a config exists, even if no period
		// matches. Entries are checked in order: each non-matching one stops the wait player, and
		// the first matching one sets waitIndex, volume and track, releases the U-play music,
		// restarts the wait player and returns.
		executorThread.execute(new Thread(new Runnable() {
			@SuppressLint({ "SimpleDateFormat", "InlinedApi" })
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
		
				if(info != null){
					ArrayList<WaitList> waitLists = info.getWaitLists();
					isWait = true;
					for(int i = 0, size = waitLists.size();i < size;i++){
						String readBegin = waitLists.get(i).getBeginTime();
						readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
						String readEnd = waitLists.get(i).getEndTime();
						readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
						//若在时间段内，则设置音频，否则停止播放
						try {
							Date mbegin = df.parse(readBegin);// 设置开始时间
							Date mnow = df.parse(nowTime);// 设置当前时间
							Date mend = df.parse(readEnd);// 设置结束时间
							
							// 若在时间段内，则设置音频
							if (mbegin.getTime() <= mnow.getTime()
									&& mnow.getTime() <= mend.getTime()) {
								waitIndex = i;
								
								// Percentage to 15 steps with integer division, e.g. 50 gives
								// 750/100 = 7.
								setVoice(15 * Integer.parseInt(waitLists.get(i).getBackMusicVolum())/100);
								loadMusic(Integer.parseInt(waitLists.get(i).getBackMusic()));
								if (uplayMediaPlay != null) {
									uplayMediaPlay.stop();
									uplayMediaPlay.release();
									uplayMediaPlay = null;
								}
								// stop then prepare brings the player back to a playable state
								// before start; a player just made by MediaPlayer.create is also
								// stopped and prepared again here.
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
									waitMediaPlay.prepare();
									waitMediaPlay.start();
								}
								
								// 是否部署自主播放
								isUplay = false;
								return;
							} else {
								//不在播放时间段，则停止音频
								if (waitMediaPlay != null) {
									waitMediaPlay.stop();
								}
							}
						} catch (Exception e) {
							//时间转化异常处理
						}
					}
				}
			}
		}));
	}
	
	/**
	 *  判断是否在当前等待动效时间段内
	 * @return
	 */
	public boolean compareCurrentTime(){
		// Same test as waitingAnimSet but returning the result; handler case 14 and ChangeImg take
		// false to mean "set music, no animation".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		// Stays false when there is no config, no waiting entry (WaitList empty) or a time fails
		// to parse.
		boolean isInTime = false;
		if(info != null && info.getWaitLists().size() > waitIndex){
			ArrayList<WaitList> waitLists = info.getWaitLists();
			String readBegin = waitLists.get(waitIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = waitLists.get(waitIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
			try {
				Date mbegin = df.parse(readBegin);// 设置开始时间
				Date mnow = df.parse(nowTime);// 设置当前时间
				Date mend = df.parse(readEnd);// 设置结束时间
				
				// 若在时间段内
				if (mbegin.getTime() <= mnow.getTime()
						&& mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				}
			} catch (Exception e) {
				//时间转化异常处理
			}
		}

		return isInTime;
	}
	
	/**
	 *  判断是否在等待动效时间段内
	 * @return
	 */
	public boolean compareWaitTime(){
		// Same test as compareCurrentTime over every entry, returning true at the first that
		// contains the current time; it is not tied to waitIndex.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		boolean isInTime = false;
		if(info != null){
			ArrayList<WaitList> waitLists = info.getWaitLists();
			for(int i = 0, size = waitLists.size();i < size;i++){
				String readBegin = waitLists.get(i).getBeginTime();
				readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
				String readEnd = waitLists.get(i).getEndTime();
				readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
				try {
					Date mbegin = df.parse(readBegin);// 设置开始时间
					Date mnow = df.parse(nowTime);// 设置当前时间
					Date mend = df.parse(readEnd);// 设置结束时间
					
					// 若在任一时间段内
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						return true;
					}
				} catch (Exception e) {
					//时间转化异常处理
				}
			}
		}

		return isInTime;
	}

	/**
	 * 等待界面音频设置选择
	 * @param num
	 */
	private void loadMusic(int num) {
		// 0 stops and releases the wait player, 2 to 6 load a bundled track, and 1 picks at
		// random. Other numbers change nothing.
		switch (num) {
		case 0:
			if(waitMediaPlay != null){
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			
			break;
		// Draws 1 to 6 and calls itself with the result; a fresh bool array is made on each call,
		// so the loop ends after one draw and a draw of 1 simply draws again. The track is
		// therefore one of 2 to 6.
		case 1:
			int n = 6;
			Random rand = new Random();
			boolean[] bool = new boolean[n + 1];
			int randInt;
			do {
				randInt = rand.nextInt(n) + 1;
			} while (bool[randInt]);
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
		}

	}
	
	private void initWaitMusic(String musicName){
		// Uses the copy under external storage if present, otherwise downloads it with
		// DownLoadFile.downMusic. The new player is not started here; waitingMusicSet starts it.
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnkeMusic/"+musicName);
		if(musicFile == null || !musicFile.exists()){
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// The player is recreated for every track and loops until it is stopped; the one before
		// it is released first.
		if (waitMediaPlay != null) {
			waitMediaPlay.release();
		}
		waitMediaPlay = MediaPlayer.create(getApplicationContext(),Uri.fromFile(musicFile));
		waitMediaPlay.setLooping(true);
		
	}
	
	private void loadAnim(int num) {
		switch (num) {
		case 0:
			if(standAnim != null){
				standAnim.cancel();
				standAnim = null;
			}
			break;
		
		}
	}
	
	/**
	 * 数据拼接
	 * @param readItem
	 * @param df
	 * @param nowTime
	 * @param ClsAliases
	 * @param Rmk
	 */
	public void replaceTemp(ReadList readItem, SimpleDateFormat df,
			String nowTime, String ClsAliases, String Rmk) {
		// AcceptThread calls this with df "HH:mm:ss" and nowTime as unpadded H:m:s. Begin and end
		// keep the text after the first space and must parse with df. When now is within the
		// period, inclusive, speakText is built and isSpeekTime set; otherwise both keep what
		// AcceptThread set.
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
				// A remark that is not null, not the text "null" and not empty replaces the item's
				// content.
				if(Rmk != null && !Rmk.equals("null") && Rmk.length() > 0){
					speakText = Rmk;
				}else{
					speakText = readItem.getContent();
				}	
				// %NAME% becomes the alias when one is set, otherwise the name; e.g. "%NAME% has
				// arrived" with an empty alias and name "A" gives "A has arrived".
				if (speakText.contains("%NAME%")) {
					if (aliases == null || "null".equals(aliases) || "".equals(aliases)) {
						speakText = speakText.replace("%NAME%", name);
					} else {
						speakText = speakText.replace("%NAME%", aliases);
					}
				}
				// %CLASS% becomes the class alias when set, which also overwrites the shared
				// depart field, otherwise the current depart.
				if (speakText.contains("%CLASS%")) {
					if(ClsAliases != null && !ClsAliases.equals("null") && ClsAliases.length() > 0){
						depart = ClsAliases;
					}
					speakText = speakText.replace("%CLASS%", depart);
				}
				isSpeekTime = true;
			}
		} catch (Exception e) {
			//时间转化异常处理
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
		// DataConstants holds 1 while this screen is resumed and 0 after onPause.
		DataConstants.INSTANCE.setActivityState(1);
		// initData rescans USB media each time the activity resumes.
		initData();
	
		if (mCameraSurPreview != null) {
			System.out.println("mCameraSurPreview================不为null");
			// The preview is removed before being added again so it is not added to the layout
			// twice; onPause removes it as well.
			preview.removeView(mCameraSurPreview);
		} else{
			System.out.println("mCameraSurPreview================null");
		}
		preview.addView(mCameraSurPreview);
		// The receiver is registered on each resume and unregistered in onDestroy.
		regBroadcastReceiver();
	}

	/**
	 * 注册广播接收者
	 */
	public void regBroadcastReceiver() {
		// Every action that broadcastReceiver tests is added here; without an entry its branch
		// would never be reached.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_readCard");
		intentFilter.addAction("action_standBy");
		intentFilter.addAction("action_standBy_restart");
		intentFilter.addAction("action_standBy_byuplay");
		intentFilter.addAction("action_get_info");
		intentFilter.addAction("action_refresh_notice");
		intentFilter.addAction("action_config");
		intentFilter.addAction("clear_wait_path");
		intentFilter.addAction("clear_card_info");
		intentFilter.addAction(VISIBLE_PLAYVIEW);
		//注册SD卡广播
		intentFilter.addAction(PATH_ACTION);
		intentFilter.addAction(USB_REMOVE);
		
		intentFilter.addAction("action_refresh_readCardAD");
		intentFilter.addAction("action_refresh_standAD");
		intentFilter.addAction("action_refresh_noUploadRecord");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 解注册广播接收者
	 */
	public void unRegBroadcastReceiver(){
		unregisterReceiver(broadcastReceiver);
	}
	

	/**
	 * U播启动
	 */
	private void uplayStart() {
			// Restarts playback from the first files when the period may have changed: the last
			// photo and video threads are interrupted, video and music stopped, then uplaySet
			// picks the new period and uplay starts it. Nothing happens unless isUplay is set and
			// some video or photo exists.
			if (isUplay) {
				videoIndex = 0;
				photoIndex = 0;
				if (videoPaths.size() > 0 || photoPaths.size() > 0) {
					// 设置U播模式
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

					uplaySet();
					uplay();
				}
			}
	}

	/**
	 * 播放
	 */
	private void uplay() {
		// Starts the mode chosen by uplaySet on a new thread. Message 21 switches the screen to
		// playback on the main thread before the first file. Mode 1 plays videos then photos, 2
		// starts with photos when present, 3 loops videos only and 4 loops photos only.
		new Thread(new Runnable() {
			@Override
			public void run() {
				isReadCard = false;
				System.out.println("U播========================模式：" + uplayModel );
				if (uplayModel  == 1) {
					// 照片和视频都轮播
					isPlay = true;
					isOnlyPlayVideo = false;
					uplayModel();
				} else if (uplayModel  == 2) {
					// 分隔轮播，有照片则播照片，否则播视频
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playPhoto();
						isOnlyPlayVideo = false;
					} else if (videoPaths != null
							&& videoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playVideo();
						isOnlyPlayVideo = false;
					}
				} else if (uplayModel  == 3) {
					// 仅视频轮放
					if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						isOnlyPlayVideo = true;
						handler.sendEmptyMessage(21);
						onlyPlayVideo();
					}
				} else if (uplayModel  == 4) {
					// 仅图片轮播
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						
						handler.sendEmptyMessage(21);
						onlyPlayPhoto();
					} 
				} else {
					// Mode 0 means no current period: a toast is posted, isUplay is cleared, and
					// action_standBy_byuplay returns to standby and starts the once-a-minute
					// UplayThread check.
					isPlay = false;
					handler.sendEmptyMessage(20);
					// 未执行自主播放，则取消自主播放
					isUplay = false;
					sendBroadcast(new Intent("action_standBy_byuplay"));
				}
			}
		}).start();
	}

	private void setPlayViewVIS() {
		// Clearing the ad flags pauses the ad threads and countdowns; the standby image and
		// floating clock are hidden while playback is visible.
		readCardLayout.setVisibility(View.GONE);
		isBusinessAD = false;
		isSchoolAD = false;
		isSchoolCancle = false;
		// 隐藏图片与时钟
		MyApplication.displayPictureImage(standbyImgview, null);
		standbyImgview.setBackgroundResource(0);
		standbyImgview.setImageBitmap(null);
		standbyImgview.setVisibility(View.GONE);
		floatLayout.setVisibility(View.GONE);
		
		playViewLayout.setVisibility(View.VISIBLE);
	}

	private void uplayModel()
	{

		// Videos come first when any exist, stopping the standby music; photos are used only when
		// there are no videos. nextVideo or playPhoto later moves to the other kind.
		System.out.println("视频数据==========" + videoPaths.size());
		if (videoPaths != null && videoPaths.size() > 0)
		{
			handler.sendEmptyMessage(21);
			if (waitMediaPlay != null && waitMediaPlay.isPlaying())
			{
				waitMediaPlay.stop();
				waitMediaPlay.release();
				waitMediaPlay = null;
			}
			playVideo();
		}
		else
		{
			if (photoPaths != null && photoPaths.size() > 0)
			{
				handler.sendEmptyMessage(21);
				isReadCard = false;
				playPhoto();
			}
		}
	}

	private void initClock()
	{
		hourTxt = (TextView) findViewById(R.id.hourTxt);
		minusTxt = (TextView) findViewById(R.id.minusTxt);
		dateTxt = (TextView) findViewById(R.id.dateTex);
		// timeThread and the 3-thread scheduler are created here, before onCreate schedules the
		// clock.
		timeThread = new TimeThread();
		executorService = Executors.newScheduledThreadPool(3);
	}

	private void initStandByView()
	{
		standbyImgview = (MyImageView) findViewById(R.id.standbyImage);
	}

	private void doShow()
	{
		// Single entry point for standby ads; the standby broadcasts and config reloads all go
		// through it.
		showStandByBusinessAD();
	}

	/**
	 * 比较当前时间与U播各个时间段
	 * 
	 * @return
	 */
	public boolean compareUplayTime()
	{
		// Tests only entry uplayIndex, with the text after the first space parsed as HH:mm and
		// both ends inclusive. Playback threads call it before each step, and false sends them to
		// uplayStart, which chooses the period again.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
		String nowTime = df.format(new Date());

		boolean isInTime = false;
		if (info != null)
		{
			ArrayList<UplayList> uplayLists = info.getUplayLists();

			String readBegin = uplayLists.get(uplayIndex).getBeginTime();
			readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
			String readEnd = uplayLists.get(uplayIndex).getEndTime();
			readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);

			try
			{
				Date mbegin = df.parse(readBegin);
				Date mnow = df.parse(nowTime);
				Date mend = df.parse(readEnd);

				if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime())
				{
					isInTime = true;
				}
			}
			catch (Exception e)
			{

			}
		}
		return isInTime;
	}

	private void uplayThreadSet()
	{
		// Ends the UplayThread loop after its current sleep and drops the reference, so the next
		// action_standBy_byuplay can create a new one.
		isUplayThreadRunning = false;
		uplayThread = null;
	}

	public void uplaySet()
	{
		// Chooses the first U-play entry whose period contains the current time; begin and end are
		// taken from index 9 on and must parse as HH:mm. On a match it sets uplayIndex and
		// uplayModel from display model "1" to "4" (other values leave 0), stops playback unless
		// paused, loads configured music only when USB has no audio, sets isUplay and clears
		// isWait. An entry that throws is skipped.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		if (info != null)
		{
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			int size = uplayLists.size();
			// 置零
			uplayIndex = 0;
			uplayModel = 0;
			isInTime = false;
			for (int i = 0; i < size; i++)
			{
				try
				{
					Date mbegin = df.parse(uplayLists.get(i).getBeginTime().substring(9));
					System.out.println("U播时段mbegin " + uplayLists.get(i).getBeginTime().substring(9));
					Date mnow = df.parse(df.format(new Date()));
					System.out.println("U播时段mnow " + df.format(new Date()));
					Date mend = df.parse(uplayLists.get(i).getEndTime().substring(9));
					System.out.println("U播时段mend " + uplayLists.get(i).getEndTime().substring(9));

					if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime())
					{
						System.out.println("U播时段，进来了吗？");
						uplayIndex = i;
						isInTime = true;
						if (uplayLists.get(i).getDisplayModel().equals("1"))
						{
							uplayModel = 1;
							System.out.println("U播时段，进来了吗？uplayModel：" + uplayModel);
						}
						if (uplayLists.get(i).getDisplayModel().equals("2"))
						{
							uplayModel = 2;
						}
						if (uplayLists.get(i).getDisplayModel().equals("3"))
						{
							uplayModel = 3;
						}
						if (uplayLists.get(i).getDisplayModel().equals("4"))
						{
							uplayModel = 4;
						}
						// While isPause is set the paused music player is kept, so playMusic can
						// resume it.
						if (!isPause)
						{
							stopPlay();
						}

						if (audioPaths == null || audioPaths.size() == 0)
						{
							loadUplayMusic(Integer.parseInt(uplayLists.get(i).getBackMusic()));
						}
						isUplay = true;
						isWait = false;

						return;
					}
				}
				catch (Exception e)
				{
				}
			}
			// With no matching entry, playback stops but isUplay keeps its previous value.
			if (!isInTime)
			{
				stopPlay();
			}
		}
	}

	private void stopPlay()
	{
		// Releases the U-play music player and clears isPause and isPlayPhoto only when a player
		// exists; video playback is stopped either way.
		if (uplayMediaPlay != null)
		{
			uplayMediaPlay.stop();
			uplayMediaPlay.release();
			uplayMediaPlay = null;
			isPause = false;
			isPlayPhoto = false;
		}
		if (myVideoView != null)
		{
			myVideoView.stopPlayback();
		}
	}

	/**
	 * U播图片动画设置
	 */
	public void uphotoAnimSet()
	{
		// Loads the photo effect of the current U-play entry; animUtil receives it only when an
		// effect other than 0 was loaded.
		if (info != null && info.getUplayLists() != null && info.getUplayLists().size() > uplayIndex)
		{
			// 加载U播动画
			loadUplayAnim(Integer.parseInt(info.getUplayLists().get(uplayIndex).getDisplayEffect()));

			// 如果改变图片显示效果为无，直接完成
			if (uplayAnim != null)
			{
				animUtil.setAnim(uplayAnim);
			}
		}
	}

	/**
	 * 加载U播图片切换动画
	 * 
	 * @param anim
	 */
	private void loadUplayAnim(int anim)
	{
		// Effect numbers: 0 clears uplayAnim, 2 to 8 load a resource animation, 1 picks one of
		// them at random. Others leave uplayAnim unchanged.
		switch (anim)
		{
		case 0:
			if (uplayAnim != null)
			{
				uplayAnim.cancel();
				uplayAnim = null;
			}
			break;
		// As in loadMusic, the bool array is new on each call, so one draw of 1 to 8 is made and a
		// draw of 1 recurses; the effect is one of 2 to 8.
		case 1:
			int count = 8;
			Random rand = new Random();
			boolean[] bool = new boolean[count + 1];

			int uRandInt;

			do
			{
				uRandInt = rand.nextInt(count) + 1;
			}
			while (bool[uRandInt]);

			bool[uRandInt] = true;

			System.out.println("uplay anim====" + uRandInt);
			loadUplayAnim(uRandInt);
			break;
		case 2:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_to_down);
			break;
		case 3:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_up);
			break;
		case 4:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
			break;
		case 5:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
			break;
		case 6:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
			break;
		case 7:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
			break;
		case 8:
			uplayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
			break;
		default:
			break;
		}
	}

	/**
	 * 得到U播背景音乐
	 * 
	 * @param background
	 */
	private void loadUplayMusic(int background)
	{
		// Same numbering as loadMusic but for the U-play player: 0 releases it, 2 to 6 load a
		// track, 1 picks one of 2 to 6.
		switch (background)
		{
		case 0:
			if (uplayMediaPlay != null)
			{
				uplayMediaPlay.stop();
				uplayMediaPlay.release();
				uplayMediaPlay = null;
			}
			break;
		case 1:
			int count = 6;
			Random rand = new Random();
			boolean[] bool = new boolean[count + 1];

			int uRandInt;

			do
			{
				uRandInt = rand.nextInt(count) + 1;
			}
			while (bool[uRandInt]);

			bool[uRandInt] = true;

			loadUplayMusic(uRandInt);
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
	 * 初始化U播音乐
	 * 
	 * @param musicName
	 */
	private void initUplayMusic(String musicName)
	{
		// Local copy first, else downloaded. The player loops and is started later by playMusic.
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnkeMusic/" + musicName);
		if (musicFile == null || !musicFile.exists())
		{
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// A player kept paused for a video (uplaySet skips stopPlay then) is released here.
		if (uplayMediaPlay != null)
		{
			uplayMediaPlay.release();
		}
		uplayMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.fromFile(musicFile));
		uplayMediaPlay.setLooping(true);
	}

	/**
	 * 开始播放图片
	 */
	private void playPhoto()
	{

		// Each call shows one photo on a new thread, sleeps, and then calls playPhoto again for
		// the next photo, so the show is a chain of short threads and photoThread holds only the
		// newest.
		photoThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Waits while a card is being shown; VISIBLE_PLAYVIEW clears isReadCard and
				// notifies. An interrupt is printed and the loop checks the flag again.
				synchronized (intUplayWait)
				{
					while (isReadCard)
					{
						try
						{
							intUplayWait.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				// If photoIndex is past the list, e.g. after the list was replaced by a shorter
				// one, the branch at the end resets it to 0 and moves to video.
				if (photoIndex < photoPaths.size())
				{
					playMusic();
					handler.sendEmptyMessage(12);
					try
					{
						if (info != null)
						{
							// Display time is the entry's display seconds plus 3, e.g. "5" gives
							// 8000 ms, and 8000 ms without a config. A non-numeric value throws
							// NumberFormatException, which is printed and ends the chain.
							Thread.sleep((Integer.parseInt(info.getUplayLists().get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						}
						else
						{
							Thread.sleep(8000);
						}

						// Not yet at the last photo: advance and show the next one if still inside
						// the period, otherwise restart through uplayStart.
						if (photoIndex < photoPaths.size() - 1)
						{
							photoIndex++;
							if (compareUplayTime())
							{
								playPhoto();
							}
							else
							{
								uplayStart();
							}
						}
						else
						{
							// After the last photo with videos present, music is paused (isPause
							// keeps the player), both indexes reset and video starts. Without
							// videos the photos wrap to index 0.
							if (videoPaths != null && videoPaths.size() > 0)
							{
								if (uplayMediaPlay != null)
								{
									isPause = true;
									uplayMediaPlay.pause();
								}

								photoIndex = 0;
								videoIndex = 0;

								isPlayPhoto = false;

								if (compareUplayTime())
								{
									playVideo();
								}
								else
								{
									uplayStart();
								}
							}
							else
							{
								photoIndex = 0;
								isPlayPhoto = false;
								if (compareUplayTime())
								{
									playPhoto();

								}
								else
								{
									uplayStart();
								}
							}
						}
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					if (uplayMediaPlay != null && uplayMediaPlay.isPlaying())
					{
						uplayMediaPlay.stop();
					}
					photoIndex = 0;
					isPlayPhoto = false;
					if (compareUplayTime())
					{
						playVideo();
					}
					else
					{
						uplayStart();
					}
				}
			}
		});
		photoThread.start();
	}

	private void onlyPlayPhoto()
	{

		// Photo-only loop for mode 4: the same wait and timing as playPhoto, but after the last
		// photo it wraps to 0 and never moves to video.
		photoThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				synchronized (intUplayWait)
				{
					while (isReadCard)
					{
						try
						{
							intUplayWait.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (photoIndex < photoPaths.size())
				{
					playMusic();
					handler.sendEmptyMessage(12);
					try
					{
						if (info != null)
						{
							Thread.sleep((Integer.parseInt(info.getUplayLists().get(uplayIndex).getDisplayTimes()) + 3) * 1000);
						}
						else
						{
							Thread.sleep(8000);
						}

						if (photoIndex < photoPaths.size() - 1)
						{
							photoIndex++;
						}
						else
						{

							photoIndex = 0;
							isPlayPhoto = false;

						}
						// The period is checked after every photo; false hands over to uplayStart.
						if (compareUplayTime())
						{
							onlyPlayPhoto();
						}
						else
						{
							uplayStart();
						}

					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		photoThread.start();
	}

	/**
	 * U播放音乐
	 */
	private void playMusic()
	{
		// While a card is shown nothing but the photo effect changes; the effect is loaded in
		// every case at the end.
		if (!isReadCard)
		{
			// Music paused at the switch from photos to video resumes here on the next photo.
			if (isPause)
			{
				uplayMediaPlay.start();
				isPause = false;
			}
			// USB audio plays in turn: when no player is playing, the next file is loaded.
			// audioIndex wraps to 0 once it reaches the list size, e.g. with 3 files the fourth
			// track is index 0 again.
			if (audioPaths != null && audioPaths.size() > 0)
			{
				if (audioIndex >= audioPaths.size())
				{
					audioIndex = 0;
				}
				if (waitMediaPlay != null && waitMediaPlay.isPlaying())
				{
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				if (uplayMediaPlay == null || !uplayMediaPlay.isPlaying())
				{
					if (uplayMediaPlay != null)
					{
						uplayMediaPlay.release();
					}
					uplayMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPaths.get(audioIndex)));
					audioIndex++;
					try
					{
						// stop then prepare resets the player made by MediaPlayer.create before it
						// starts; an IllegalStateException or IOException is printed.
						uplayMediaPlay.stop();
						uplayMediaPlay.prepare();
						uplayMediaPlay.start();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Configured music restarts from the beginning only while isPlayPhoto is false,
				// that is on the first photo of a run; case 12 then sets isPlayPhoto, so later
				// photos leave the music playing.
				if (!isPlayPhoto)
				{
					// The volume percentage is scaled to 15 steps with integer division, e.g. 60
					// gives 60*15/100 = 9. Without a config the volume is left as it is.
					if (info != null)
					{
						setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getBackMusicVolum()) * 15 / 100);
					}
					if (waitMediaPlay != null && waitMediaPlay.isPlaying())
					{
						waitMediaPlay.stop();
						waitMediaPlay.release();
						waitMediaPlay = null;
					}
					try
					{
						if (uplayMediaPlay != null)
						{
							uplayMediaPlay.stop();
							uplayMediaPlay.prepare();
							uplayMediaPlay.start();
						}
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		uphotoAnimSet();
	}

	/**
	 * 设置音量
	 * 
	 * 背景音乐音量不超过80时，setStreamVolume直接设置
	 * 
	 * 超过80时，音量调高一级
	 * 
	 * @param voice
	 */
	private void setVoice(int voice)
	{

		// Sets the music stream volume. The choice between setting and raising looks at the
		// back-music volume of entry uplayIndex, whatever value is passed: at 80 or below the
		// given level is set directly, above 80 the stream goes up one step. It reads info and
		// that entry, so both must be present when it is called.
		if (Integer.parseInt(info.getUplayLists().get(uplayIndex).getBackMusicVolum()) <= 80)
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		else
		{
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
		}
	}

	/**
	 * 开始播放视频
	 */
	private void playVideo()
	{

		// Starts the video at videoIndex through handler message 11; the next step comes from the
		// completion listener calling nextVideo, not from this thread. Without videos it moves to
		// photos or, outside the period, to uplayStart.
		videoThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (info != null)
				{
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getMovieVolum()) * 15 / 100);
				}

				if (videoPaths != null && videoPaths.size() > 0)
				{
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				}
				else
				{
					if (photoPaths != null && photoPaths.size() > 0)
					{
						if (compareUplayTime())
						{
							isReadCard = false;
							playPhoto();
						}
						else
						{
							uplayStart();
						}
					}
				}
			}
		});
		videoThread.start();
	}

	private void onlyPlayVideo()
	{

		// Mode 3 version of playVideo, with no photo fallback.
		videoThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (info != null)
				{
					setVoice(Integer.parseInt(info.getUplayLists().get(uplayIndex).getMovieVolum()) * 15 / 100);
				}

				if (videoPaths != null && videoPaths.size() > 0)
				{
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				}
			}
		});
		videoThread.start();

	}

	/**
	 * 是否最后一个文件
	 * 
	 * @param index
	 * @param size
	 * @return boolean
	 */
	public boolean isLastFile(int index, int size)
	{
		// True once index has reached the size, e.g. index 3 with 3 files.
		return index >= size ? true : false;
	}

	private void nextVideo()
	{
		// Runs on a new thread after each video ends. Trace with 2 videos, 1 photo and mode 1:
		// after the second video videoIndex becomes 2 and isLastFile(2, 2) is true, so the index
		// resets, uplaySet checks the period again unless music is paused, and playPhoto starts.
		// Mode 3, or no photos, wraps to video 0 instead.
		new Thread(new Runnable()
		{
			public void run() {
				videoIndex++;
				// Still inside the list: play the next video if the period allows, otherwise
				// uplayStart.
				if (videoPaths.size() > 0	&& !isLastFile(videoIndex, videoPaths.size())) {
					// 播放校园视频
					if (isOnlyPlayVideo) {
						if (compareUplayTime()) {
							onlyPlayVideo();
						}else {
							uplayStart();
						}
					}else {
						if (compareUplayTime()) {
							playVideo();
						}else {
							uplayStart();
						}
					}
				} else {
					if (!isOnlyPlayVideo
						&& photoPaths.size() > 0
						&& isLastFile(videoIndex,
								videoPaths.size())) {
						if (compareUplayTime()) {
							// 播放校园图片
							videoIndex = 0;
							if (!isPause) {
								uplaySet();
							}
							isReadCard = false;
							playPhoto();
						}else {
							uplayStart();
						}
					} else {
						videoIndex = 0;
						if (isOnlyPlayVideo) {
							if (compareUplayTime()) {
								onlyPlayVideo();
							}else {
								uplayStart();
							}
						}else {
							// 播放校园视频
							if (compareUplayTime()) {
								playVideo();
							}else {
								uplayStart();
							}
						}
					}
				}
			}
		}).start();
	}
	
	
	private void createFloatView() {
		// Adds a floating window at the bottom left with the time, date and record counters. It
		// stays above the activity until onDestroy removes it; the flags keep it from taking focus
		// and let touches outside it pass to the windows behind.
		wmParams = new WindowManager.LayoutParams();
		// A TYPE_PHONE window needs the system overlay permission.
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				|  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mFloatLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.float_layout, null);
		floatLayout = (LinearLayout) mFloatLayout.findViewById(R.id.floatLayout);
		
		dateTV = (TextView) mFloatLayout.findViewById(R.id.dateTV);
		timeTV = (TextView) mFloatLayout.findViewById(R.id.timeTV);
		timeLayout  = (LinearLayout) mFloatLayout.findViewById(R.id.timeLayout);
		
		
		noUploadRecordLayout = (LinearLayout) mFloatLayout.findViewById(R.id.noUploadRecordLayout);
		noUploadRecord = (TextView) mFloatLayout.findViewById(R.id.noUploadRecord);
		
		// dateTV, timeTV and floatLayout are bound only here, so createFloatView must run before
		// the clock and the standby broadcasts use them.
		mWindowManager.addView(mFloatLayout, wmParams);

	}
	
	
	// 同一分钟内同一卡号只保存一条打卡记录
	public void saveCardRecord(String timeStamp, String cardNo, String name, String fileName, String depart) {
		// Cuts the seconds off the stamp, e.g. a time part "08:15:42" becomes "08:15", and counts
		// records for the card between ":00" and ":59" of that minute; a record is saved only when
		// there are none. The stamp must contain a colon.
		String time = timeStamp.substring(0,timeStamp.lastIndexOf(":"));
		int recordNub = checkRecordsService.selectTime(cardNo,time + ":00",	time + ":59");
		if (recordNub == 0) {
			CheckRecrds checkRecrds = new CheckRecrds(0, cardNo, timeStamp,	name, fileName, depart, "0", "1");
			checkRecordsService.save(checkRecrds);
		}
	}
	
	// 旧分区报读机器的分区指令
	public void oldPartitionCode(){
		System.out.println("旧分区报读机器");
		try {
			// Codes 1 to 4 set one bit of a[0], 5 to 8 one bit of c[0], and 9 to 12 one bit of
			// d[1]. For example, code 3 gives 0x04 and code 7 gives 0x40. A null or non-numeric
			// Code, a null array or a failed write is caught and printed below.
			if (Integer.parseInt(Code) == 1) {
				a[0] = 0x01;
			}else if (Integer.parseInt(Code) == 2) {
				a[0] = 0x02;
			}else if (Integer.parseInt(Code) == 3) {
				a[0] = 0x04;
			}else if (Integer.parseInt(Code) == 4) {
				a[0] = 0x08;
			}else if (Integer.parseInt(Code) == 5) {
				c[0] = 0x10;
			}else if (Integer.parseInt(Code) == 6) {
				c[0] = 0x20;
			}else if (Integer.parseInt(Code) == 7) {
				c[0] = 0x40;
			}else if (Integer.parseInt(Code) == 8) {
				c[0] = (byte) 0x80;
			}else if (Integer.parseInt(Code) == 9) {
				d[1] = 0x01;
			}else if (Integer.parseInt(Code) == 10) {
				d[1] = 0x02;
			}else if (Integer.parseInt(Code) == 11) {
				d[1] = 0x04;
			}else if (Integer.parseInt(Code) == 12) {
				d[1] = 0x08;
			}else {
				Log.i(TAG, "无分区指令");
			}
			// Code is parsed again to pick the array to write: codes 1 to 4 write a, 5 to 8 write
			// c, 9 to 12 write d, so the array written is the one whose byte was just set.
			if (Integer.parseInt(Code) >= 1 && Integer.parseInt(Code) <= 4) {
				TaskService.mOutputStream.write(a);
			}else if (Integer.parseInt(Code) >= 5 && Integer.parseInt(Code) <= 8) {
				TaskService.mOutputStream.write(c);
			}else if (Integer.parseInt(Code) >= 9 && Integer.parseInt(Code) <= 12) {
				TaskService.mOutputStream.write(d);
			}else{
				Log.i(TAG, "无分区指令");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public String encodeHex(int integer){
		// Two lowercase hex digits of the low byte, padded with 0: 10 gives "0a", and 300 gives
		// "2c" because 300 & 0xff is 44.
		StringBuffer buf = new StringBuffer(2);
		if ((integer & 0xff) < 0x10){
			buf.append("0");
		}
		buf.append(Long.toString(integer & 0xff, 16));
		return buf.toString();
	}

	// 初始化广告控件
	public void initAdView() {
		readCardAD = (ImageView) findViewById(R.id.readCardAD);
		adService = new TerminalADService(this);
		//商务待机宣传广告记录表
		adRecordService = new TerminalADShowRecordService(this);
	}
	
	// 判断商务刷卡广告是否显示
	public void readCardAdData() {
		TerminalAD ad = null;
		TerminalAD amAD = null;
		// The first ad of period 1 is the morning ad and the first of period 2 the evening ad;
		// getADs is called again to fetch the item. The current hour picks which one is shown.
		if (adService.getADs(1).size() > 0) {//早高峰
			ad = adService.getADs(1).get(0);
			amADUrl = ad.getUrl();
			amAD = ad;
		}else {
			amADUrl = "";
		}
		if (adService.getADs(2).size() > 0) {//晚高峰
			ad = adService.getADs(2).get(0);
			pmADUrl = ad.getUrl();
		}else {
			pmADUrl = "";
		}
		System.out.println("上午广告："+amADUrl);
		System.out.println("下午广告："+pmADUrl);
		System.out.println("当前时间："+new SimpleDateFormat("HH").format(new Date()));
		// Hours 0 to 11 count as morning, e.g. "09" gives 9.
		if (Integer.parseInt(new SimpleDateFormat("HH").format(new Date())) < 12) {
			System.out.println("显示上午广告");
			if (amADUrl != null && amADUrl.length() > 0 ) {
				readCardAD.setVisibility(View.VISIBLE);
				//显示上午广告
				MyApplication.displayPictureImage(readCardAD, amADUrl);
				adShowType = "1";
				// A morning ad whose period is 1 or 3 gets one show record per day: find looks for
				// the day's records with flag 0, and only an empty result inserts.
				if (Integer.parseInt(amAD.getPeriod()) == 1 || Integer.parseInt(amAD.getPeriod()) == 3) {//全部或只显示早高峰
					//添加上午广告的记录
					List<TerminalADShowRecord> lists = adRecordService.find(amAD.getGuid(),new SimpleDateFormat("yyyy-MM-dd").format(new Date()),0);
					if (lists.size() == 0) {
						System.out.println("添加上午广告记录");
						TerminalADShowRecord record = new TerminalADShowRecord(0, amAD.getGuid(), sdf.format(new Date()), adShowType, "2", 0);
						adRecordService.insert(record);
					}
				}
			}else {
				readCardAD.setVisibility(View.GONE);
			}
		}else {
			System.out.println("显示下午广告");
			if (pmADUrl != null && pmADUrl.length() > 0) {
				readCardAD.setVisibility(View.VISIBLE);
				//显示下午广告
				MyApplication.displayPictureImage(readCardAD, pmADUrl);
				
				adShowType = "2";
				// ad holds the period-2 ad here, because pmADUrl is non-empty only after being set
				// from it. A period-2 ad is recorded once per day against flag-0 records, a
				// period-3 ad against flag-1 records.
				System.out.println("下午广告："+ad.getPeriod());
				if ( ( Integer.parseInt(ad.getPeriod()) == 2 && adRecordService.find(ad.getGuid(),new SimpleDateFormat("yyyy-MM-dd").format(new Date()),0).size() == 0 )
						|| ( Integer.parseInt(ad.getPeriod()) == 3 && adRecordService.find(ad.getGuid(),new SimpleDateFormat("yyyy-MM-dd").format(new Date()),1).size() == 0 )) {//全部或只显示晚高峰
					
					//添加下午广告的记录
					System.out.println("添加下午广告记录");
					TerminalADShowRecord record = new TerminalADShowRecord(0, ad.getGuid(), sdf.format(new Date()), adShowType, "2", 0);
					adRecordService.insert(record);
				}
			}else {
				readCardAD.setVisibility(View.GONE);
			}
		}
	}
	
	//====显示待机广告画面
	public void showStandByBusinessAD() {
		// The time as an HHmm number, e.g. 07:45 becomes 745. 730 to 830 and 1600 to 1730 are
		// inclusive ranges, so 08:30 still counts as morning.
		int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		if (time >= 730 && time <= 830) {//7:30-8:30
			System.out.println("早高峰");
			standADs = adService.getStandADs(1);
			adShowType = "1";
		}else if (time >= 1600 && time <= 1730) {//16:00-17:30
			System.out.println("晚高峰");
			standADs = adService.getStandADs(2);
			adShowType = "2";
		}else {//其他
			System.out.println("其他");
			standADs = adService.getStandADs(3);
			adShowType = "3";
		}
		System.out.println("商业待机广告数量："+standADs.size());
		// Business standby ads run only while they exist, businessADMillis is below 180000, no
		// school ad is active and timeFlag is 0.
		if (standADs.size() > 0 && businessADMillis < 180000 && !isSchoolAD && timeFlag == 0) {
			System.out.println("商业待机广告进来了吗=="+ "哎呀");
			System.out.println("商业待机广告进来了吗"+standADs.get(0).getUrl());
			timeFlag = 0;
			System.out.println("商业待机广告我的i=========="+businessADMillis);
			// Both threads are created once and woken afterwards; a notify while a thread is not
			// waiting has no effect.
			if (businessTask == null) {
				businessTask = new BusinessThreeMinutesTask();
				businessTask.start();
			}else {
				businessTask.notifythis();
			}
			if (businessADThread != null) {
				businessADThread.notifythis();
			}else {
				businessADThread = new ShowBusinessThread();
				executorThread.execute(businessADThread);
			}
			if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
				waitMediaPlay.stop();
			}
		}else {
			System.out.println("幼儿园待机广告进来了吗=="+ "哎呀");
			//播放学校广告
			schoolADImgsData();
			// timeFlag is set to 1 before the list is checked; when the list is empty and business
			// ads exist, message 102 flips it back to 0 and tries the business side again.
			timeFlag = 1;
			if (adslist.size() > 0) {
				System.out.println("播放幼儿园待机");
				isSchoolCancle = true;

				System.out.println("幼儿园待机广告=====j:"+schoolADMillis);
				if (schoolTask == null) {
					schoolTask = new SchoolThreeMinutesTask();
					schoolTask.start();
				}else {
					schoolTask.notifythis();
				}
				if (schoolADThread != null) {
					schoolADThread.notifythis();
					System.out.println("第几次=============唤醒学校待机广告");
				}else {
					System.out.println("第几次=============实例化学校待机广告");
					schoolADThread = new ShowSchoolADThread();
					executorThread.execute(schoolADThread);
				}
				
				//...........判断音乐是否在播放
				if (info != null) {
					// waitingMusicSet can start the standby music for the current waiting period.
					waitingMusicSet();
				}

				
			}else {
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
				}
				// With no school ads, the flags return to business mode. When business ads exist,
				// message 102 is sent to adHandler.
				isSchoolCancle = false;
				isSchoolAD = false;
				isBusinessAD = true;
				schoolADMillis = 0;
				if (standADs.size() > 0) {
					adHandler.sendEmptyMessage(102);
				}
			}
			//上传广告播放记录
			if (NetWorkUtil.isNetworkAvailable(context)) {
				// Each time this branch runs with a network, action_uploadADRecord is broadcast
				// for the show records.
				sendBroadcast(new Intent("action_uploadADRecord"));
			}else {
				Log.i(TAG, "网络无连接==不发送上传广告记录的广播");
			}
		}
	}

	// 幼儿园待机广告
	public void schoolADImgsData() {
		// Builds adslist from the first non-empty query, in the order super, agency, institution,
		// school, then no-top, all for type "1" and the current time. Each ad becomes a map with
		// filepath, needtimes and name. Image caches are released and message 15 shows the standby
		// view first.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ImageLoaderWithCache.releaseImage();
		handler.sendEmptyMessage(15);
		AdsService adsService = new AdsService(getApplicationContext());
		List<Ads> list = adsService.findTypeSuper("1",df.format(new Date()));
		adslist.clear();
		// A later query runs only when every earlier one returned nothing, so ads from different
		// levels are never mixed.
		if (list.size() == 0) {
			list = adsService.findTypeAgency("1",df.format(new Date()));
			if (list.size() == 0) {
				list = adsService.findTypeInstitution("1",df.format(new Date()));
				if (list.size() == 0) {
					list = adsService.findTypeSchool("1",df.format(new Date()));
					if (list.size() == 0) {
						list = adsService.findTypeNoTop("1",df.format(new Date()));
					}
				}
			}
		}
		System.out.println("list size====" + list.size());
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("filepath",list.get(i).getFile());
				hashMap.put("needtimes",list.get(i).getNeedtimes());
				hashMap.put("name",list.get(i).getName());
				adslist.add(hashMap);
			}
		}
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the preview from the layout frees the camera while paused; onResume adds it
		// back.
		DataConstants.INSTANCE.setActivityState(0);
		Log.i(TAG, "onPause");
		// 屏幕灭屏或被其他应用占用时释放摄像头
		preview.removeView(mCameraSurPreview);
	}

	
	@Override
	protected void onDestroy() {
		// Releases the players, the float window, the threads, the camera and the pools, then
		// kills the process, so nothing runs after this method.
		super.onDestroy();
		Log.i(TAG, "onDestroy");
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

		// Loops watching isUplayThreadRunning stop once it is false. The threads are interrupted
		// next, so any blocked in a wait also return.
		isUplayThreadRunning = false;

		if (photoThread != null) {
			photoThread.interrupt();
		}
		if (uplayThread!= null) {
			uplayThread.interrupt();
		}
		// The ad countdowns end when interrupted.
		if (businessTask != null) {
			businessTask.interrupt();
		}
		if (schoolTask != null) {
			schoolTask.interrupt();
		}
		handler.removeCallbacks(businessADThread);
		handler.removeCallbacks(personInfoThread);
		handler.removeCallbacks(schoolADThread);
		handler.removeCallbacks(timeThread);
		handler.removeCallbacks(uplayThread);
		handler.removeCallbacks(businessTask);
		handler.removeCallbacks(schoolTask);
		System.gc();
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
		// shutdown lets running tasks finish; the process is killed right after.
		if (terminalExecutorService != null) {
			terminalExecutorService.shutdown();
		}
		// 退出当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    /**
     * Builds and speaks one voice text for the swiped person on executorThread. It reads the
     * activity's per-swipe fields when it runs, not when it is created; only Code, ClsAliases and
     * Rmk are copied.
     */
    private class AcceptThread extends Thread {

        /**
         * These shadow the activity fields of the same name, so replaceTemp and speak receive the
         * values passed to the constructor.
         */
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
            // Unpadded, e.g. 7:05:09 becomes "7:5:9"; replaceTemp parses it with the lenient
            // "HH:mm:ss" format.
            String now = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                    + String.valueOf(calendar.get(Calendar.MINUTE)) + ":"
                    + String.valueOf(calendar.get(Calendar.SECOND));
            dateStamp = String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
                    + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // info must be loaded; readLists holds the voice templates with their types and
            // periods.
            List<ReadList> readLists = info.getReadList(); // 语音信息集合
            isSpeekTime = false;
            speakText = null;
            // On the birthday, type "3" is used for personType "1" and type "4" for others;
            // otherwise type "1" for personType "1" and "2" for others. Either way the first item
            // whose period contains the current time is spoken and the rest are skipped; if none
            // matches, nothing is spoken.
            if (dateStamp.equals(birthday)) {// 生日
                for (ReadList readItem : readLists) {
                    if (personType.equals("1")) {
                        if (readItem.getReadType().equals("3")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(speakText, Code, cc);
                                return;
                            }
                        }
                    } else {
                        if (readItem.getReadType().equals("4")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(speakText, Code, cc);
                                return;
                            }
                        }

                    }

                }
            } else {
                handler.sendEmptyMessage(17);
                isSpeekTime = false;
                speakText = null;
                for (ReadList readItem : readLists) {
                    if ("1".equals(personType)) {
                        if (readItem.getReadType().equals("1")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(speakText, Code, cc);
                                break;
                            }
                        }
                    } else {
                        if (readItem.getReadType().equals("2")) {
                            replaceTemp(readItem, df, now, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(speakText, Code, cc);
                                break;
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Ends the current ad turn two seconds after it starts, through adHandler message 102.
     */
    public class ChangeADsThread extends Thread {
        @Override
        public void run() {
            try {

                Thread.sleep(2000);
                adHandler.sendEmptyMessage(102);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            super.run();
        }
    }

    // 无效卡对象
    public class NoAcceptThread extends Thread {

        /**
         * Speaks the invalid-card text; PersonInfoThread starts it only while TaskService.speeks
         * is set.
         */
        @Override
        public void run() {
            TaskService.speak("无效卡", null, null);
        }
    }

    /**
     * Loads the school ad at currAdsIndex. The local copy is StandbyImg/ plus the last path
     * segment of filepath; a missing copy is downloaded and saved before message 14, while an
     * existing one goes straight to message 22, plus 23 when an animation is set. Any failure,
     * such as an index past a cleared list, is printed and nothing is shown.
     */
    private class ChangeImg extends Thread {
        @Override
        public void run() {
            try {
                String filepath = adslist.get(currAdsIndex).get("filepath");
                String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                File file = new File(getResources().getString(R.string.dir_path) + "StandbyImg/" + filename);
                if (!file.exists()) {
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
                        // Outside the waiting period the music is set and standAnim cleared;
                        // inside it the animation is prepared. standAnim then decides whether
                        // message 23 starts it.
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

    /**
     * Looks up the swiped card and routes it to one outcome: accepted (message 1 plus the photo,
     * record and head-image threads), lost (message 25) or invalid (message 2), with a fixed card
     * number routed to the test path (message 26).
     */
    public class PersonInfoThread extends Thread {

        @Override
        public void run() {
            // The read volume percentage goes through setVoice, e.g. 80 gives 12 steps.
            if (info != null)
                // 设置播放音量
                setVoice(Integer.parseInt(info.getReadVolum()) * 15 / 100);

            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            thisTime = System.currentTimeMillis();
            // Linear scan of all records; the first whose card number equals cardNo decides. A
            // null infolist triggers a reload, and the swipe then falls through to the invalid
            // path.
            if (infolist != null) {

                for (Information item : infolist.values()) {
                    if (cardNo.equals(item.getCardNo())) {
                        // Card state "1" is accepted; any other state is treated as lost.
                        if (item.getCardState().equals("1")) {
                            if (DataConstants.INSTANCE.getCPU() == 2) {
                                try {
                                    TaskService.mOutputStream2.write(mj);
                                    TaskService.mOutputStream2.write(10);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            System.out.println("循环时间==="
                                    + (System.currentTimeMillis() - thisTime));


                            // Fields are copied before message 1 is sent, so handler case 1 and
                            // AcceptThread read this person.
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

                            // Photo and check record on a separate thread: the file goes to
                            // TakePictures/day/department/name_yyyyMMddHHmmss.jpg, or to a
                            // millisecond name when the person has no name.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    if (null != mCameraSurPreview && mCameraSurPreview.mCamera != null) {
                                        System.out.println("进来拍照======mCameraSurPreview != null" +
                                                "mCameraSurPreview.mCamera != null");
                                        File files = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
                                        if (!files.exists())
                                            files.mkdirs();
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

                                        // Person types "2" and "3" get no check record; the record
                                        // stores the photo path set above.
                                        if (!personType.equals("2")&&!personType.equals("3")) {
                                            saveCardRecord(date, cardNo, item.getName(), mCameraSurPreview.filename, depart);
                                        }

                                    } else {
                                        // Without a camera the record is still saved, with an empty
                                        // photo path.
                                        if (!personType.equals("2")&&!personType.equals("3")) {
                                            saveCardRecord(date, cardNo, name, "", depart);
                                        }

                                    }
                                }
                            }).start();

                            if (birthday != null && !birthday.equals("null") && birthday.lastIndexOf(" ") >= 5) {
                                // Keeps the text from index 5 up to the last space. A value
                                // with no space past index 5 (empty, date only) is left as it is.
                                birthday = birthday.substring(5, birthday.lastIndexOf(" "));
                            }

                            // Message 1 is sent once all fields are set; the head images follow
                            // from their own threads with messages 3 and 4.
                            headimgurl = item.getHeadImg();
                            thisTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(1);

                            Log.i(TAG, "type" + personType);

                            // Only the last path segment is used as the cached file name; a
                            // missing URL uses the name "null".
                            if (headimgurl != null && !headimgurl.equals("null")) {
                                fileNameHead = headimgurl.substring(headimgurl.lastIndexOf("/") + 1);
                            } else {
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

                                    // A cached child or teacher image is decoded at 144 by 220 and
                                    // sent with message 3.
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
                                            // CheckInitData.Headimgurl, message 3 with a null image
                                            // is posted first and then the download starts. The
                                            // downloaded image is not posted from here.
                                            if (!headimgurl.equals(CheckInitData.Headimgurl)) {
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
                                    // Parent image: a cached file is decoded and sent with message
                                    // 4; otherwise message 4 with null shows the default picture,
                                    // except when the URL equals CheckInitData.Fheadimgurl, in
                                    // which case no message is sent.
                                    if (null != Fheadurl && !"null".equals(Fheadurl)) {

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
                                                        .equals(CheckInitData.Fheadimgurl)) {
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

                            System.out.println("消耗时间==============" + (System.currentTimeMillis() - thisTime));

                            return;
                        } else {
                            // Lost card: CARDNO is set first because handler case 25 prints it.
                            CARDNO = cardNo;
                            if (TaskService.speeks)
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
                initInfoData();
            }
            // No match: the test number goes to message 26, anything else to message 2 with CARDNO
            // set for display.
            if (cardNo.contains("0006028931")) {
                handler.sendEmptyMessage(26);
            } else {
                CARDNO = cardNo;
                handler.sendEmptyMessage(2);

                // The invalid-card voice plays only while TaskService.speeks is set. Message 2 is
                // sent either way.
                if (TaskService.speeks)
                    executorThread.execute(new NoAcceptThread());
            }
        }

        /**
         * The same steps as the activity's testCard, reachable through this thread object.
         */
        public void testCard() {
            showView("测试卡");
            TaskService.speak("测试卡", null, null);
            if (null != mCameraSurPreview && mCameraSurPreview.mCamera != null) {
                File files = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
                if (!files.exists())
                    files.mkdirs();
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

        /**
         * Sends the partition command for Code before the voice. Mode 1 puts Code into b[3], e.g.
         * "5" gives 5, and writes b followed by 10; mode 2 uses oldPartitionCode for codes below
         * 13.
         */
        public void checkCode() {
            try {
                // Code "0" sends nothing. Any exception here, including a non-numeric Code or a
                // failed write, is caught and printed.
                if (!Code.equals("0")) {
                    if (sp.getPartitionRead() == 1) {
                        b[3] = (byte) (Integer.parseInt(Code));
                        TaskService.mOutputStream.write(b);
                        TaskService.mOutputStream.write(10);
                    }

                    if (sp.getPartitionRead() == 2 && (Integer.parseInt(Code) < 13)) {
                        oldPartitionCode();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

		/**
		 * 商业广告线程
		 * */

	public class ShowBusinessThread extends Thread{

		/**
		 * Runs the business carousel for the life of the activity, paused rather than ended
		 * between turns.
		 */
		@Override
		public void run() {
			while (isCancle) {
				for (int i = 0; i < standADs.size(); i++) {
					// When paused, the thread waits on itself until notifythis; after waking, the
					// for loop continues with the next index, so the ad at the paused index is
					// skipped. Example: paused at i = 2, it resumes with i = 3.
					if(isBusinessAD){
						curADIndex = i;
						System.out.println("第"+curADIndex+"张广告"+standADs.get(curADIndex).getDuration()+"秒");
						adHandler.sendEmptyMessage(101);
						try {
							// Durations are seconds in text, e.g. "15" gives a 15000 ms pause. A
							// value that doesn't parse ends the carousel, as on the main screen,
							// rather than showing and recording ads with no pause.
							Thread.sleep(Integer.parseInt(standADs.get(curADIndex).getDuration()) * 1000);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							return;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}else{
						synchronized (this) {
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


		/**
		 * Synchronized because notify must be called while holding this thread's own monitor.
		 */
		public synchronized void notifythis(){
			notify();
		}
	}

	/**
	 * 商业广告倒计时线程
	 * */
	public class BusinessThreeMinutesTask extends Thread{

		/**
		 * Counts business ad time while isBusinessAD is set and waits on its own monitor
		 * otherwise.
		 */
		@Override
		public void run() {
			while(true){
				// A pause keeps the count, so a turn split by swipes still ends after 36 ticks of
				// 5 seconds, that is three minutes of ad time in total.
				if(isBusinessAD){
					businessADMillis+= 5*1000;  //先累加5000毫秒，再休眠5000毫秒
					System.out.println("广告====i:"+businessADMillis);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // onDestroy interrupts the countdown
					}

					// businessADMillis grows only in 5000 ms steps, so after 36 ticks it equals 180000 exactly.
					// It is then reset and the school countdown takes over.
					if(businessADMillis==3*60*1000){
						isBusinessAD = false;
						businessADMillis=0;
						isSchoolCancle = true;
						adHandler.sendEmptyMessage(102);

					}
				}else{
					// Waits until showStandByBusinessAD calls notifythis; a notify sent while the
					// thread is not waiting has no effect.
					synchronized (this) {
						try {
							System.out.println("商业广告暂停计时");
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}

		}
		public synchronized void notifythis(){
			notify();
		}
	}

	/**
	 * 学校广告倒计时线程
	 * */
	public class SchoolThreeMinutesTask extends Thread{
		
		/**
		 * The same countdown for school ads, driven by isSchoolCancle instead of isBusinessAD.
		 */
		@Override
		public void run() {
			while(true){
				if(isSchoolCancle){
					schoolADMillis+= 5*1000;  //先累加5000毫秒，再休眠5000毫秒
					System.out.println("广告====j:"+schoolADMillis);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // onDestroy interrupts the countdown
					}
					
					// After 36 ticks the school turn ends: the flags return to business mode and
					// message 102 flips timeFlag from 1 to 0.
					if(schoolADMillis==3*60*1000){
						isSchoolCancle = false;
						isSchoolAD = false;
						isBusinessAD = true;
						schoolADMillis=0;
						adHandler.sendEmptyMessage(102);
						 
					}
				}else{
					synchronized (this) {
						try {
							System.out.println("幼儿园广告暂停计时");
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}

		}
		public synchronized void notifythis(){
			notify();
		}
	}

	/**
	 * 播放学校广告的线程
	 * */
	public class ShowSchoolADThread extends Thread{

		/**
		 * Cycles through adslist for the life of the activity: each ad is requested with message 9
		 * and held for its needtimes seconds, e.g. "10" holds it 10000 ms. While paused or with an
		 * empty list it waits on its own monitor.
		 */
		@Override
		public void run() {
			while (isPlayImg) {

				count ++;
				System.out.println("第几次进来========="+count);
				try {
					// Set on every pass, so the business branch of showStandByBusinessAD stays
					// closed until a countdown or the empty-list case clears it.
					isSchoolAD = true;
					// 幼儿园待机广告
				if (adslist != null && adslist.size() > 0) {
					System.out.println("进来播放幼儿园待机广告============="+"共"+adslist.size()+"张");
					for (int i = 0; i < adslist.size(); i++) {

						if(isSchoolCancle){
							// adslist can be cleared by clear_wait_path or reloaded by
							// schoolADImgsData during a pass; if it has shrunk to i or below, the
							// thread ends.
							if (adslist.size() <= i) {
								return;
							}
							currAdsIndex = i;
							System.out.println("幼儿园广告，当前广告索引====="+currAdsIndex);
							// currAdsIndex is set before the message because ChangeImg reads it
							// when it runs.
							handler.sendEmptyMessage(9);
							// A needtimes value that doesn't parse throws here. The outer catch then
							// ends the carousel, as on the main screen, rather than starting again
							// from the first ad with no pause.
							System.out.println("幼儿园广告，等待时间========"+Integer.parseInt(adslist.get(i)
									.get("needtimes").toString()));
							try {
								Thread.sleep(Integer.parseInt(adslist.get(i)
										.get("needtimes").toString()) * 1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// After waking, the loop moves to the next index, so the paused ad is
							// skipped, as in ShowBusinessThread.
							synchronized (this) {
								try {
									System.out.println("幼儿园广告线程休眠==============暂停播放");
										wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
						synchronized (this) {
							try {
								System.out.println("幼儿园广告线程休眠==============暂停播放");
								wait();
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
			notify();
		}
	}


	/**
	 * Polls once a minute while USB media is shared and starts the mode for the current period.
	 * Starting playback clears isUplayThreadRunning, through uplayThreadSet or directly, so the
	 * loop ends after its next sleep.
	 */
	public class UplayThread extends Thread {
		@Override
		public void run() {
			while (isUplayThreadRunning) {
				if (isShared) {
					videoIndex = 0;
					photoIndex = 0;

					// Mode 0, no period now, starts nothing and the check repeats after 60
					// seconds.
					if (videoPaths.size() > 0 || photoPaths.size() > 0) {
						if (photoThread != null) {
							photoThread.interrupt();
						}
						uplaySet();

						if (uplayModel == 1) {
							isPlay = true;
							isOnlyPlayVideo = false;
							uplayThreadSet();
							uplayModel();
						} else if (uplayModel == 2) {
							if (photoPaths != null && photoPaths.size() > 0) {
								isPlay = true;
								// Clearing isUplayThreadRunning makes this pass the last one for this loop.
								isUplayThreadRunning = false;
								isReadCard = false;
								uplayThread = null;
								handler.sendEmptyMessage(21);
								playPhoto();
								isOnlyPlayVideo = false;
							} else if (videoPaths != null
									&& videoPaths.size() > 0) {
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								playVideo();
								isOnlyPlayVideo = false;
							}
						} else if (uplayModel == 3) {// 只播放视频
							if (videoPaths != null && videoPaths.size() > 0) {
								isPlay = true;
								uplayThreadSet();
								isOnlyPlayVideo = true;
								handler.sendEmptyMessage(21);
								onlyPlayVideo();
							}
						} else if (uplayModel == 4) {// 只播放照片不轮播
							if (photoPaths != null && photoPaths.size() > 0) {
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								onlyPlayPhoto();
							}
						}
					}
				}
				// An interrupt, as sent by onDestroy, only cuts the sleep short; the loop ends
				// through isUplayThreadRunning.
				try {
					Thread.sleep(60000);// 60秒执一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
