/*
 * Runs the swipe screen of a card reader: the broadcast receiver turns swipe, standby, USB and
 * config events into work, worker threads look up the card, take a photo, save a record and speak,
 * and two main-thread handlers apply each view change by message number. Between swipes it plays
 * USB media in one of four modes taken from the config's time slots, or a standby carousel that
 * alternates three-minute runs of business and school ads. Shared fields such as isReadCard,
 * isBusinessAD and isSchoolCancle are polled by looping threads and set by the receiver and
 * handlers. onCreate loads people and config, onResume scans media and registers the receiver, and
 * onDestroy releases everything.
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
 * 读卡信息界面
 * 读卡页面
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoSecondActivity extends TouchActivity {
	/**
	 * Wraps the camera area; handler message 3 shows it when a head bitmap or head URL exists and
	 * hides it when the person has no head URL.
	 */
	private static FrameLayout cameraFrameLayout;
	// 读卡区人员信息相关组件
	/** 刷卡处 */
	private LinearLayout noacceptImg;
	/**
	 * Swipe result panel; its background switches between the accept, lose and brushcard
	 * drawables, and messages 1, 2 and 25 toggle it against noacceptImg.
	 */
	private LinearLayout cardInfoLayout;
	/**
	 * Shown by message 1 for a student card (personType "0"), with teacherLayout hidden; the
	 * reverse holds for every other person type.
	 */
	private LinearLayout childCardLayout;
	private LinearLayout teacherLayout;
	/** 等候图片 */
	public static MyImageView standbyImgview;
	/** 播放view对应的父layout */
	private LinearLayout playViewLayout;
	/**
	 * Head images: Cheadimg for the student, Cfheadimg for the pickup person, Theadimg for a
	 * teacher; messages 3 and 4 fill them from decoded bitmaps or fall back to defaultBitmap.
	 */
	private MyImageViewSecond Cheadimg;
	private MyImageViewSecond Cfheadimg;
	private MyImageViewSecond Theadimg;
	/** 姓名，班级，教师 */
	private TextView CcardNoTxt;
	/**
	 * Person texts: the C-prefixed views are filled for a student card and the T-prefixed ones for
	 * other types; noAcceptNo shows CARDNO when a card is rejected or lost.
	 */
	private TextView CnameTxt;
	private TextView CfnameTxt;
	private TextView CdepartTxt;
	private TextView noAcceptNo;
	private TextView TdepartTxt;
	private TextView TnameTxt;
	/** 学生总布局，接收人,老师总布局 */
	private LinearLayout cInfoLayout;
	/**
	 * Detail rows under the head frames; message 3, clear_card_info and action_standBy show or
	 * hide them together with the frames.
	 */
	private LinearLayout fInfoLayout;
	private LinearLayout tInfoLayout;
	/** 显示老师点名播放 */
	private FrameLayout readCardLayout;

	/** 广告图，背景图，记时,日期图 */
	private ImageView readCardAD;
	private FrameLayout cFrameLayout;
	private FrameLayout fFrameLayout;
	/**
	 * hourTxt and minusTxt come from the main layout, while dateTV and timeTV are found in the
	 * floating window built by createFloatView; message 7 refills all of them every ten seconds.
	 */
	private TextView hourTxt;
	private TextView minusTxt;
	private TextView dateTV;
	private TextView timeTV;
	/** 月日及农历日期 */
	private TextView dateTxt;
	/**
	 * Set up in initVideoView, where its completion listener hands over to nextVideo; message 11
	 * loads the path at videoIndex into it.
	 */
	public static MyVideoView myVideoView;
	/** 文字 */
	private TextView textViewName;
	/** 显示图片 */
	private MyImageView imageViewOpenPhoto;
	/*****************
	 * 广告播放的开始
	 */
	// 没有播放的视频
	private ArrayList<String> videoPaths = new ArrayList<String>();
	// 没有播放的图片
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Positions in photoPaths and videoPaths of the item now playing; they go back to 0 whenever
	 * the lists are replaced or a cycle restarts, and messages 11 and 12 read them when they run.
	 */
	private int photoIndex = 0;
	private int videoIndex = 0;
	/** 当前播放图片的名称 */
	private String photoName;
	/** 换图线程 */
	private ChangeImg changeImg;

	/** 动画效果 */
	// 插播动画
	private Animation uplayAnim;
	// 待机动画
	private Animation standAnim;
	/** 刷卡人姓名，班级 */
	public String name;
	/**
	 * name and depart are copied from the matched person by PersonInfoThread; replaceTemp may
	 * overwrite depart with the class alias when it fills %CLASS%.
	 */
	public String depart;
	/** 家长姓名 */
	private String Fname;
	/** 姓名生日 */
	private String birthday;
	/** 当前日期，与生日比较 */
	private String dateStamp = "";
	/** 播放器广告 */
	String adPath;
	/** 判断读的是学生卡还是教师卡*/
	// "0" ：学生卡 其他 : 老师卡
	private String personType;
	/** 报读用的编号，班级别名，班级Guid */
	// 点名分区
	private String Code;
	// 班级简称
	private String ClsAliases;
	/**
	 * Class key passed to timeService.selectByClsGuid to fetch the read periods checked in the
	 * zoned branch of message 1.
	 */
	private String ClsGuid;
	
	/**
	 * Latches so message 1 switches the student and teacher layouts only when the card type
	 * changes: showing one type sets its count to 1 and resets the other to 0.
	 */
	private int readStuCount = 0;
	private int readTecCount = 0;
	
	/**
	 * Same latch for the accepted panel versus the reject image; action_standBy resets both to 0
	 * so the next result redraws its layout.
	 */
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	
	/** 设置图片 默认的*/
	private int defaultBitmap = R.drawable.head;

	/**
	 * cardNo is the card just read. CARDNO holds the card stored on the previous accepted swipe,
	 * which the repeat check compares against.
	 */
	// 定义读取到的卡号
	public static String cardNo = "";
	/** 扫描时刷的卡号 */
	private static String CARDNO = "";
	/** 重复卡重复刷 */
	private static int sameCardNoCount = 1;
	/** 刷卡线程 */
	//线程池
	private ExecutorService executorThread;
	/**
	 * One PersonInfoThread object is reused: each swipe submits the same instance as a Runnable to
	 * terminalExecutorService, so its run method executes again on a pool thread rather than the
	 * thread being started.
	 */
	private PersonInfoThread personInfoThread;
	/** 报读时段 */
	private ReadCardTimeService timeService;
	/** 计时起点，用于打印耗时 */
	long thisTime;
	// 判断是否多媒体插播单之视频
	//正在播放视频
	public static boolean isPlayVideo = false;
	// 判断是否多媒体插播单之图片
	//正在播放图片
	public static boolean isPlayPhoto = false; 
	/**
	 * Card of the previous pass through the speech check; when CARDNO differs from it,
	 * sameCardNoCount restarts at 1 so the repeat logic counts afresh.
	 */
	private static String oldCardNo = "";
	//U播信息
	private ConfigInfo info;
	// 人员头像或学生头像
	public static String headimgurl;
	/**
	 * URLs of the read-card ad images for before and after noon, set by readCardAdData and chosen
	 * again by message 7 each time the clock updates.
	 */
	private String amADUrl = "";
	private String pmADUrl = "";
	/**
	 * Milliseconds of business ads counted in the current run; BusinessThreeMinutesTask adds 5000
	 * per tick and resets it at 180000, and showStandByBusinessAD starts business ads only below
	 * that.
	 */
	private int businessADMillis = 0;

	//闹钟播放提示音乐
	public static MediaPlayer uplayMediaPlay;
	//读卡时，当前时间
	// 刷卡时的系统时间
	static long startTime;
	// 拍照相关
	// 定义预览容器
	private static LinearLayout preview;
	// 定义文字滚动条
	private static AutoScrollTextView autoScrollTextView;
	// 定义相机预览对象
	private static CameraSurfacePreview mCameraSurPreview = null;
	/**
	 * -1 at start; 1 after a photo is shown or a rebuild on swipe, 0 when the camera had to be
	 * rebuilt or a photo came back null. A swipe with 0 rebuilds the preview even when the camera
	 * checks fine.
	 */
	public static int cameraViewFlag = -1;
	/**
	 * These static flags are shared by every instance. With the defaults (isRemove true, isShared
	 * false), a finished video does not move on to the next one.
	 */
	// 判断U盘是否卸载
	public static boolean isRemove = true;
	// 判断U盘是否加载
	public static boolean isShared = false;
	/**
	 * True while a USB play mode is running; cleared when no slot matches and when the USB device
	 * is removed.
	 */
	public static boolean isPlay = false;
	// 定义拍照的时间容器
	private static LinearLayout cameraTimeLayout;
	/**
	 * Application context kept statically so the static restartCaram can build a new preview
	 * without an activity reference.
	 */
	private static Context context;
	private static TextView cameraTime;
	/**
	 * Shows the photo taken for the current swipe; seeImageView fills it and the clear and standby
	 * actions blank it.
	 */
	private static MyImageViewSecond cameraView;
	/**
	 * Loop condition of ShowSchoolADThread; action_standBy_restart sets it false then true at
	 * once, leaving it true.
	 */
	private boolean isPlayImg = true;
	/*****************
	 * 幼儿园广告开始
	 */
	private int currAdsIndex = 0;
	/**
	 * School standby ads as maps with the keys filepath, needtimes and name, rebuilt by
	 * schoolADImgsData and read by index in ChangeImg and ShowSchoolADThread.
	 */
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	/*******************
	 * 幼儿园广告结束
	 */

	// 待机
	// 定义待机时播放广告音乐的播放器
	private MediaPlayer waitMediaPlay;
	/**
	 * floatLayout lives in the overlay window and is shown in standby and hidden on a swipe or
	 * during USB playback; twoDimCodeLayout is hidden on each swipe.
	 */
	private LinearLayout floatLayout;
	private LinearLayout twoDimCodeLayout;
	// 定义数据管理对象
	private SinglePageService pageService;
	// 定义公告集合
	private List<SinglePages> pages;

	/**
	 * Three lists in the order video, photo, audio; both the activity intent extra and the paths
	 * broadcast use this layout, and initData rebuilds it after sorting.
	 */
	private ArrayList<ArrayList<String>> paths;
	//没有播放的音乐
	private ArrayList<String> audioPaths = new ArrayList<String>();
	/**
	 * Index into info.getUplayLists() of the slot chosen by uplaySet; volume, display time,
	 * display effect and compareUplayTime all read that entry.
	 */
	private int uplayIndex = 0;
	/**
	 * Started from action_standBy_byuplay when null; it rechecks the USB play slot each minute and
	 * clears itself through uplayThreadSet once a mode starts.
	 */
	private UplayThread uplayThread;
	// 判断有没有待机播放数据
	// 是否等待
	private boolean isWait = false;
	/**
	 * Loop condition of UplayThread; uplayThreadSet and onDestroy clear it, and the loop only sees
	 * the change after its current 60-second sleep.
	 */
	private boolean isUplayThreadRunning = true;
	//正在读卡，图片播放线程等待
	private boolean isReadCard = false;
	// 线程池
	private ExecutorService terminalExecutorService;
	/**
	 * Monitor shared by playPhoto, onlyPlayPhoto and the action_visible_playview branch: photo
	 * threads wait on it while isReadCard is true, and that branch clears the flag and notifies.
	 * The field is never reassigned, so all three lock the same object.
	 */
	private Integer intUplayWait = 1;
	private int readCount = 0;
	//商业广告轮询线程中断条件
	private boolean isCancle = true;
	// 屏保广告，是否属于企业广告
	//当前播放的广告是不是商业广告
	private boolean isBusinessAD = true;
	// 屏保广告，是否属于学校广告
	private boolean isSchoolAD = false;
	/**
	 * 0 means the next standby run is business ads, 1 means school ads; showStandByBusinessAD and
	 * adHandler message 102 flip it between runs.
	 */
	private int timeFlag = 0;
	// 屏保广告，是否属于企业广告 和 倒计时是否应该取消 
	private boolean isSchoolCancle = true;

	private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();

	/**
	 * Shared static formatter with minute precision. SimpleDateFormat is not thread-safe, so use
	 * it from one thread only, as the handler does.
	 */
	//人脸拍照时间
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Screen size in pixels, filled by init on a background thread and passed as the target size
	 * when standby and head images are downloaded.
	 */
	public static int width;
	public static int height;
	private AudioManager mAudioManager;

	// 指令字节
	// 分区指令
	private byte[] b;
	private byte[] cc;
	private byte[] bb;
	// 分区指令缓冲
	private byte[] a;
	private byte[] c;
	private byte[] d;
	private byte[] aa;

	private AnimUtil animUtil;
	private TerminalADShowRecordService adRecordService;
	private SharePreferenceUtil sp;
	/**
	 * Submitted to the scheduled pool every ten seconds; each run only posts message 7 to refresh
	 * the clock.
	 */
	private TimeThread timeThread;
	//定时器服务
	private ScheduledExecutorService executorService;
	private CheckRecordsService checkRecordsService;
	private PathUtil pathUtill;
	private PersonInfoService infoService;
	private FileStruct fileStruct;
	/**
	 * Person records loaded by initInfoData; PersonInfoThread scans all values for the swiped card
	 * rather than looking one up by key.
	 */
	private HashMap<String, Information> infolist = null;
	// 待机广告
	// 所有的待机广告
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	/**广告展示类型标识符 */
	private String adShowType = "";
	/**广告索引 */
	// 当前播放的广告
	private int curADIndex = 0;
	/**
	 * Counts passes of the ShowSchoolADThread loop for the log.
	 */
	int count = 0;
	/**
	 * Milliseconds of school ads in the current run; SchoolThreeMinutesTask adds 5000 per tick and
	 * resets it at 180000, and showStandByBusinessAD zeroes it when there are no school ads.
	 */
	private int schoolADMillis = 0;

	// 图片、视频播放线程
	private Thread photoThread;
	private Thread videoThread;
	/**
	 * Index of the wait slot matched by waitingMusicSet; waitingAnimSet and compareCurrentTime
	 * look only at this slot, not at the whole wait list.
	 */
	private int waitIndex = 0;
	// 部门简称
	private String aliases;
	// 播放U播类型 1、纯音乐
	// 2、文字+音乐
	// 3、图片+音乐
	// 4、音乐+文字+图片
	//播放模式 1：既播放图片，又播放视频  2：播放图片    3：播放视频   4：只播放图片,每1分钟刷新一次
	private int uplayModel = 0;
	// 已播放U播后，打开E卡
	private boolean isUplay = false;
	/**
	 * Set for mode 3, so nextVideo keeps looping videos and never switches to photos.
	 */
	private boolean isOnlyPlayVideo = false;
	/**
	 * Set by replaceTemp when the current time falls in a read-list entry's period; AcceptThread
	 * clears it before scanning and speaks speakText once it turns true.
	 */
	private boolean isSpeekTime = false;
	String speakText;

	/**
	 * Next USB audio file to play; playMusic wraps it to 0 when it reaches the list size.
	 */
	private int audioIndex = 0;
	private boolean isInTime = false;//是否在播放内容时间段內
	private boolean isPause = false;//暂停正在播放的音乐

	/**
	 * Countdown threads for the business and school runs, created once by showStandByBusinessAD
	 * and afterwards woken with notifythis; onDestroy interrupts them.
	 */
	private BusinessThreeMinutesTask businessTask = null;
	private SchoolThreeMinutesTask schoolTask = null;
	public static LinearLayout noUploadRecordLayout;
	public static TextView noUploadRecord;
	private TerminalADService adService;
	private LinearLayout timeLayout;

	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	/**
	 * Carousel threads created once and run on executorThread; later standby entries only wake
	 * them with notifythis.
	 */
	private ShowSchoolADThread schoolADThread;
	private ShowBusinessThread businessADThread;

	public static String Fheadurl = null;// 家长头像
	private byte[] mj = new byte[] { 0x01 };
	private String fileNameHead = null;// 头像名称
	private String fileNameFHead = null;// 家长照片名称

	/**
	 * Main-thread dispatcher: the receiver and worker threads post message numbers here so every
	 * view change runs on the UI thread. 0 shows a photo, 1 an accepted card, 2 an unknown card,
	 * 25 a lost one, 26 the test card, 3 and 4 head images, 7 the clock, 9 and 14, 22, 23 standby
	 * images, 11, 12 and 24 USB video and photos.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 相机拍到的图片
				seeImageView((Bitmap) msg.obj);
				break;
			case 1:// 刷卡成功
				System.out.println("handler反应时间："+(System.currentTimeMillis() - thisTime));
				// Redraws the accepted panel only when the previous result was a rejection or
				// standby reset the latch, so consecutive accepted swipes skip these view calls.
				if(acceptCount == 0){
					acceptCount += 1;
					noAcceptCount = 0;
					cardInfoLayout.setBackgroundResource(R.drawable.accpect);
					cardInfoLayout.setVisibility(View.VISIBLE);
					noacceptImg.setVisibility(View.GONE);
				}
				
				// Student cards show name, class, pickup person and card number; every other type
				// shows name and department in the teacher layout.
				if(personType.equals("0")){//读取小孩卡
					if(readStuCount ==0){
						readStuCount += 1;
						readTecCount = 0;
						teacherLayout.setVisibility(View.GONE);
						childCardLayout.setVisibility(View.VISIBLE);
					}
					CnameTxt.setText(" " + name);
					CdepartTxt.setText(depart);
					// The pickup name may be empty or the text "null"; either case shows the bare
					// label instead of a name.
					if (!Fname.equals("") && !Fname.equals("null")) {
						CfnameTxt.setText("接送人:" + Fname);
					} else {
						CfnameTxt.setText("接送人");
					}
					CcardNoTxt.setText(cardNo);
				}else{//读取老师卡
					if(readTecCount == 0){
						readTecCount += 1;
						readStuCount = 0;
						teacherLayout.setVisibility(View.VISIBLE);
						childCardLayout.setVisibility(View.GONE);
					}
					TnameTxt.setText(name);
					TdepartTxt.setText(depart + ":");
				}

				System.out.println("设置文字时间："+(System.currentTimeMillis() - thisTime));
				// Speech and zone commands happen only when the loaded config has isRead "1"; with
				// no config or another value nothing is spoken and CARDNO is not updated here.
				if (info != null && "1".equals(info.isRead())) {
					if (!oldCardNo.equals(CARDNO)) {
						sameCardNoCount = 1;
					}
					oldCardNo = CARDNO; // 储存上一次刷卡卡号
					// && binds before ||, so this reads (same card as last time && isSpeek) ||
					// !speeks. A new card with speeks on goes to the zoned branch below.
					if (CARDNO.equals(cardNo) && TaskService.isSpeek || !TaskService.speeks) {
						// Repeat card while isSpeek is still set: the count was reset to 1 when
						// this card first became CARDNO, so the second swipe raises it to 2 and
						// speaks again without a zone command or remark; from the third swipe on
						// it is 3 or more and stays silent.
						if (TaskService.isSpeek && CARDNO.equals(cardNo)) {
							System.out.println("================重复卡");
							sameCardNoCount += 1;
							System.out.println("================重复卡"+ sameCardNoCount);
							if (sameCardNoCount < 3) {
								System.out.println("================重复卡报读");
								TaskService.isSpeek = true;
								executorThread.execute(new AcceptThread(Code,
										ClsAliases, null));
							}
							if (dateStamp.equals(birthday)) {
							}
						} else {
							// With speeks off the zoned branch is never reached, so only a repeat
							// card whose isSpeek is still set is announced; any other swipe clears
							// isSpeek.
							TaskService.isSpeek = false;
						}
					} else {// 分区读
						// New card with speeks on: each read period of the card's class that
						// contains the current minute sends the zone command and starts an
						// AcceptThread with that period's remark, so overlapping periods speak
						// more than once; a class with no periods speaks once without a remark.
						List<ReadCardTime> times = timeService
								.selectByClsGuid(ClsGuid);
						System.out.println("分区报读==================");
						try {
							if (times.size() > 0) {
								System.out.println("分区报读==================1");
								for (ReadCardTime readCardTime : times) {// 遍历每个时段，看是否在制定时间
									String text = readCardTime.getRmk();
									SimpleDateFormat df = new SimpleDateFormat(
											"HH:mm");// 设置日期格式
									// nowTime is HH:mm, so the hour comes from before the colon
									// and the minute from index 3 onward.
									String nowTime = df.format(new Date());// new
																			// Date()为获取当前系统时间
									int curHour = Integer.parseInt(nowTime
											.substring(0, nowTime.indexOf(":")));
									int curMit = Integer.parseInt(nowTime
											.substring(3));
									// The first 11 characters of a period time hold the date and
									// space; for a value ending in 07:30 the hour is 7 and the
									// minute 30. A trailing seconds part would make the minute
									// parse throw, and the catch below then skips all speech for
									// this swipe.
									int begHour = Integer.parseInt(readCardTime
											.getBegTime().substring(11)
											.substring(0, 2));
									int begminute = Integer.parseInt(readCardTime
											.getBegTime().substring(11)
											.substring(3));
									int endHour = Integer.parseInt(readCardTime
											.getEndTime().substring(11)
											.substring(0, 2));
									int endminute = Integer.parseInt(readCardTime
											.getEndTime().substring(11)
											.substring(3));
									System.out.println("开始：" + begHour + "  "
											+ begminute);
									System.out.println("现在：" + curHour + "  "
											+ curMit);
									System.out.println("结束：" + endHour + "  "
											+ endminute);

									// Strictly inside the period to the minute: for 07:30 to
									// 08:00, 07:31 through 07:59 match while 07:30 and 08:00 do
									// not. The last clause covers a period within one hour, and a
									// period whose end hour is before its begin hour never
									// matches.
									if (curHour > begHour && curHour < endHour
											|| (curHour == begHour
													&& curHour < endHour && curMit > begminute)
											|| (curHour > begHour
													&& curHour == endHour && curMit < endminute)
											|| (curHour == begHour
													&& curHour == endHour
													&& curMit > begminute && curMit < endminute)) {
										personInfoThread.checkCode();
										TaskService.isSpeek = true;
										executorThread.execute(new AcceptThread(
												Code, ClsAliases, text));
									}

								}
							} else {
								System.out.println("分区报读==================2");
								personInfoThread.checkCode();
								TaskService.isSpeek = true;
								executorThread.execute(new AcceptThread(Code,
										ClsAliases, null));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Stored only on the speech path; when reading aloud is off CARDNO keeps its
					// previous value, though PersonInfoThread also sets it for rejected cards.
					CARDNO = cardNo; // 储存刷卡卡号
				}else{
					System.out.println("config is null");
				}
				break;
			// Unknown card: PersonInfoThread sets CARDNO to the swiped number before posting this,
			// so the rejected number is shown in yellow.
			case 2:// 显示未通过提示
				if(noacceptImg.getVisibility() == View.GONE){
					noacceptImg.setVisibility(View.VISIBLE);
				}
				noacceptImg.setBackgroundResource(R.drawable.noaccept);
				if(noAcceptCount ==0){
					noAcceptCount += 1;
					acceptCount = 0;
					cardInfoLayout.setVisibility(View.GONE);
				}
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.YELLOW);
				break;
			case 3:
				// msg.obj is the decoded head bitmap or null; null comes either from a failed
				// decode or from PersonInfoThread signalling that a download has started.
				if(msg.obj != null){ //图片解析成功
					cameraFrameLayout.setVisibility(View.VISIBLE);
					if(personType.equals("0")){//显示小孩头像
						cFrameLayout.setVisibility(View.VISIBLE);
						fFrameLayout.setVisibility(View.VISIBLE);
						Cheadimg.setVisibility(View.VISIBLE);
						Cfheadimg.setVisibility(View.VISIBLE);
						cInfoLayout.setVisibility(View.VISIBLE);
						fInfoLayout.setVisibility(View.VISIBLE);
						tInfoLayout.setVisibility(View.GONE);
						teacherLayout.setVisibility(View.GONE);
						
						Cheadimg.setImageBitmap((Bitmap) msg.obj);
					}else{//显示老师头像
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
					
				}else{
					// No head URL at all: the whole head and camera area is hidden and the images
					// are reset to the default drawable so the next person does not inherit a
					// stale picture.
					if(headimgurl ==null || headimgurl.equals("null") || headimgurl.length() <=0){//没有头像地址，隐藏头像区域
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
						
					}else{
						// A URL exists but no bitmap yet: the area stays visible with the default
						// head image while the download runs.
						cameraFrameLayout.setVisibility(View.VISIBLE);
						//显示默认图片
						if(personType.equals("0")){//显示小孩头像
							cFrameLayout.setVisibility(View.VISIBLE);
							fFrameLayout.setVisibility(View.VISIBLE);
							Cheadimg.setVisibility(View.VISIBLE);
							Cfheadimg.setVisibility(View.VISIBLE);
							cInfoLayout.setVisibility(View.VISIBLE);
							fInfoLayout.setVisibility(View.VISIBLE);
							tInfoLayout.setVisibility(View.GONE);
							teacherLayout.setVisibility(View.GONE);
							
							Cheadimg.setImageResource(defaultBitmap);
						}else{//显示老师头像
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
					}
				}
				break;
			case 4:// 显示接送人头像
				// Restarts the timing reference used by the elapsed-time logs; the pickup head
				// falls back to defaultBitmap when no bitmap came back.
				thisTime = System.currentTimeMillis();
				if(msg.obj != null){
					Cfheadimg.setImageBitmap((Bitmap) msg.obj);
				}else{
					Cfheadimg.setImageResource(defaultBitmap);
				}
				break;
			case 7:
				Calendar mCalendar = Calendar.getInstance();// 获取日历对象
				hourTxt.setText(null);
				minusTxt.setText(null);
				timeTV.setText(null);
				dateTV.setText(null);
				// Zero-pads to two digits, so 9 o'clock shows "09" and 5 minutes "05".
				if (mCalendar.get(Calendar.HOUR_OF_DAY) < 10) {
					hourTxt.setText("0" + mCalendar.get(Calendar.HOUR_OF_DAY));
				} else {
					hourTxt.setText(mCalendar.get(Calendar.HOUR_OF_DAY) + "");// 设置小时
				}
				if (mCalendar.get(Calendar.MINUTE) < 10) {
					minusTxt.setText("0" + mCalendar.get(Calendar.MINUTE));// 分钟在10以内前面添加0
				} else {
					minusTxt.setText(mCalendar.get(Calendar.MINUTE) + "");// 设置分钟
				}
				dateTxt.setText((mCalendar.get(Calendar.MONTH) + 1) + "月"
						+ mCalendar.get(Calendar.DATE) + "日"
						+ DateInfo.getLunarMonthDayWeek());
				// timeTV pads only the minute, so 09:05 shows as "9:05", while dateTV is
				// year-month-day without padding.
				if (mCalendar.get(Calendar.MINUTE) < 10) {
					timeTV.setText(mCalendar.get(Calendar.HOUR_OF_DAY) + ":0"
							+ mCalendar.get(Calendar.MINUTE));
				} else {
					timeTV.setText(mCalendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ mCalendar.get(Calendar.MINUTE));
				}
				
				dateTV.setText(mCalendar.get(Calendar.YEAR)
						+ "-"
						+ (mCalendar.get(Calendar.MONTH) + 1)
						+ "-"
						+ (mCalendar.get(Calendar.DAY_OF_MONTH)));
				System.out.println("XXXXXXXX时间："+hourTxt.getText().toString());
				// hourTxt was just set with a leading zero, so parseInt gives 0 to 23; before 12
				// the morning read-card ad is shown, otherwise the afternoon one.
				if(Integer.parseInt(hourTxt.getText().toString())<12){
					MyApplication.displayPictureImage(readCardAD, amADUrl);
				}else{
					MyApplication.displayPictureImage(readCardAD, pmADUrl);
				}
				break;
			// Runs ChangeImg on the cached pool so the disk check and any download stay off the UI
			// thread; ChangeImg reports back with 14, 22 or 23.
			case 9:
				// 在线程池中执行换图线程
				executorThread.execute(changeImg);
				break;
			case 11:
				// The shown title is the file name without its extension, e.g. a path ending in
				// clip.mp4 shows clip; the name is expected to contain a dot.
				String videoPath = videoPaths.get(videoIndex);

				String videoName = videoPath.substring(
						videoPath.lastIndexOf("/") + 1, videoPath.length());
				videoName = videoName.substring(0,
						videoName.lastIndexOf("."));
				textViewName.setText(videoName);
				// Hiding both views before setting the path makes the video view restart cleanly
				// when one video follows another.
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.GONE);
				myVideoView.setVideoPath(videoPaths.get(videoIndex));
				myVideoView.setVisibility(View.VISIBLE);
				myVideoView.start();
				break;
			case 12: // 在子线程中加载图片，完成后发送24
				myVideoView.setVisibility(View.GONE);
				imageViewOpenPhoto.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs on its own thread because createBigBitMap decodes from disk;
						// photoName is written here and read by message 24 on the UI thread.
						String photoPath = photoPaths.get(photoIndex);// 图片路径
						photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());
						photoName = photoName.substring(0,photoName.lastIndexOf("."));
						try {
							Message msg = new Message();
							msg.what = 24;
							msg.obj =BitmapRecycle.createBigBitMap(photoPath);
							handler.sendMessage(msg);
							// The flags are set after the message is posted; playMusic reads
							// isPlayPhoto to decide whether the configured music must restart.
							isPlayPhoto = true;
							isPlayVideo = false;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
				}).start();
				break;
			case 13: // 设置点名时播放器为可见
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				break;
			case 14:
				// Reached from ChangeImg after a download: inside the current wait slot the image
				// gets the wait animation; outside it the wait music starts and standAnim is
				// dropped, so only in-slot images animate.
				if (info != null) {
					if (compareCurrentTime()) {
						MyApplication.displayPictureImage(standbyImgview, adPath);
						waitingAnimSet();
					} else {
						waitingMusicSet();
						try {
							MyApplication.displayPictureImage(standbyImgview, adPath);
							standAnim = null;
						} catch (Exception e) {
							Log.i("ReadCardInfoActivity", "异常："
									+ e.getMessage());
						}
					}
					if (standAnim != null) {
						standbyImgview.startAnimation(standAnim);
					}
				}
				break;
			case 15:// 显示等候播放控件,开启屏保
				// Makes the standby image visible; schoolADImgsData posts this each time the
				// school ad list is reloaded.
				standbyImgview.setVisibility(View.VISIBLE);
				break;
			case 18: // 清除等候屏保的图片,防止OOM

				standbyImgview.setImageBitmap(null);
				break;
			case 19: // 如果没有等候播放照片,设置默认等候播放图片
				standbyImgview.setBackgroundResource(R.drawable.bj);
				break;
			case 20:
				/**
				 * 
				 * 现在不是设置时段可播放时间
				 */
				Toast.makeText(getApplicationContext(), "U播不在设置时段内，不播放",Toast.LENGTH_LONG).show();
				break;
			case 21: // 设置播放图片或者视频时,view的可见性
				setPlayViewVIS();
				break;
			case 22: // 播放等候播放的广告
				MyApplication.displayPictureImage(standbyImgview, adPath);
				
				break;
			case 23: // 开始等候播放广告的动画
				// Posted by ChangeImg only when standAnim was non-null at that moment; the field
				// is read again when this runs.
				standbyImgview.startAnimation(standAnim);
				break;
			case 24: // 解析完图片路径后
				// Shows the bitmap decoded by the message 12 thread and plays the photo transition
				// chosen by uphotoAnimSet, if any.
				textViewName.setText(photoName);
				imageViewOpenPhoto.setImageBitmap((Bitmap) msg.obj);
				if (uplayAnim != null) {
					imageViewOpenPhoto.startAnimation(uplayAnim);
				}
				break;
			case 25:// 显示lose提示
				// Lost card: same panel switch as message 2, but with the lose drawable and the
				// number in red.
				if(noacceptImg.getVisibility() == View.GONE){
					noacceptImg.setVisibility(View.VISIBLE);
				}
				noacceptImg.setBackgroundResource(R.drawable.lose);
				if(noAcceptCount ==0){
					noAcceptCount += 1;
					acceptCount = 0;
					cardInfoLayout.setVisibility(View.GONE);
				}
				noAcceptNo.setText("卡号: " + CARDNO);
				noAcceptNo.setTextColor(Color.RED);
				break;
			case 26:
				// The fixed test card number found by PersonInfoThread lands here; testCard shows
				// the test panel, speaks and takes a test photo.
				testCard();
				break;
			}
		}

	};

	/**
	 * Second main-thread handler, for standby ads: 101 shows the business ad at curADIndex and
	 * stores a show record, 102 ends a business or school run and starts the next one.
	 */
	Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// curADIndex is set by ShowBusinessThread just before it posts 101, so this shows
				// the ad that thread is timing.
				MyApplication.displayPictureImage(standbyImgview, standADs.get(curADIndex).getUrl());
				System.out.println("添加广告记录adShowType"+adShowType);
				// 将投放的广告信息保存到数据库
				TerminalADShowRecord record = new TerminalADShowRecord(0,
						standADs.get(curADIndex).getGuid(), sdf.format(new Date()),
						adShowType, "1", 0);
				adRecordService.insert(record);
				System.out.println("添加广告记录" + record.getAdGuid());
				break;
			case 102:
				System.out.println("商业或幼儿园待机广告播放完毕");
				// The screen is blanked to the water background only when both business and school
				// ads exist, so a switch between the two kinds starts from a clean view.
				if (standADs != null && standADs.size() > 0 && adslist != null
						&& adslist.size() > 0) {
					MyApplication.displayPictureImage(standbyImgview, null);
					standbyImgview.setBackgroundResource(0);
					standbyImgview.setImageBitmap(null);
					standbyImgview.setBackgroundResource(R.drawable.water);
				}
				// Both branches call the same method; timeFlag is flipped first, and
				// showStandByBusinessAD picks business ads only while it is 0, so runs alternate
				// between school and business.
				if(timeFlag == 0) {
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
	 * Runs on the main thread for each registered action; the if blocks are independent, and each
	 * compares the action string in turn.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Joins every notice's content with six spaces into one scrolling line; with no
			// notices the ticker is hidden and stopped.
			if (action.equals("action_refresh_notice")) {// 公告
				pages = pageService.find();
				if (pages != null && pages.size() > 0) {
					String content = "";
					for (SinglePages single : pages) {
						content = new StringBuilder(content)
								.append(single.getContent()).append("      ")
								.toString();
					}
					if (content == null || content.length() == 0
							|| content.equals("null")) {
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
			}
			// A swipe hides standby and USB playback, pauses every player, rebuilds the camera
			// preview if needed and hands the lookup to PersonInfoThread, which reports through
			// messages 1, 2, 25 or 26 plus 3 and 4 for heads.
			if (action.equals("action_readCard")) {// 接收刷卡广播
				System.out.println("刷卡了===========");
				floatLayout.setVisibility(View.GONE);
				// 获取刷卡时的系统时间
				startTime = System.currentTimeMillis();
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				cardNo = intent.getStringExtra("card");
				Log.d("ReadCard", cardNo);
				// 隐藏拍照时间的容器
				cameraTimeLayout.setVisibility(View.GONE);
				// 清空拍照时间
				cameraTime.setText("");
				// 摄像头不可用时重建预览
				if (mCameraSurPreview.checkCamera() == false) {
					// 清除背景图片
					cameraView.setImageBitmap(null);
					// 设置拍照图片不可显示
					cameraViewFlag = 0;
					// 移除预览容器，将原来的预览框架从预览容器中移除
					preview.removeView(mCameraSurPreview);
					// 释放摄像头，避免造成摄像头被占用
					mCameraSurPreview.destoryCamera();
					// 置为空
					mCameraSurPreview = null;
					// 再重新实例化SurfaceView组建，再添加到预览容器中
					mCameraSurPreview = new CameraSurfacePreview(
							getApplicationContext(), handler);
					preview.addView(mCameraSurPreview);
				}

				// Runs right after the rebuild above too: a working camera with flag 0 is rebuilt
				// once more and the flag set to 1, so the next swipe keeps the same preview.
				if (mCameraSurPreview.checkCamera() == true
						&& cameraViewFlag == 0) {
					// 移除预览容器，将原来的预览框架从预览容器中移除
					preview.removeView(mCameraSurPreview);
					// 释放摄像头，避免造成摄像头被占用
					mCameraSurPreview.destoryCamera();
					// 置为空
					mCameraSurPreview = null;
					// 再重新实例化SurfaceView组建，再添加到预览容器中
					mCameraSurPreview = new CameraSurfacePreview(
							getApplicationContext(), handler);
					preview.addView(mCameraSurPreview);
					cameraViewFlag = 1;
				}

				// 启动线程，设置需要显示的数据
				terminalExecutorService.execute(personInfoThread);
				// These flags pause both carousels: ShowBusinessThread and
				// BusinessThreeMinutesTask wait while isBusinessAD is false, and the school thread
				// and countdown wait while isSchoolCancle is false.
				isBusinessAD = false;
				isSchoolAD = false;
				isSchoolCancle = false;
				// 设置待机界面图片不可显示
				standbyImgview.setBackgroundResource(0);
				standbyImgview.setImageResource(0);
				// 显示读卡后界面
				if (readCardLayout.getVisibility() == View.GONE)
					readCardLayout.setVisibility(View.VISIBLE);
				if (standbyImgview.getVisibility() == View.VISIBLE) {
					standbyImgview.setVisibility(View.GONE);
				}
				if (playViewLayout.getVisibility() == View.VISIBLE) {
					playViewLayout.setVisibility(View.GONE);
				}
				// Photo threads check this before each photo and wait on intUplayWait while it is
				// true, so USB photos stop advancing during a swipe.
				isReadCard = true;
				// 如果音频仍在播放就停止播放
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
				}
				if (myVideoView != null && myVideoView.isPlaying()) {
					myVideoView.pause();
				}
				if (uplayMediaPlay != null && uplayMediaPlay.isPlaying()) {
					uplayMediaPlay.pause();
				}
				System.gc();
				// 不显示二维码
				twoDimCodeLayout.setVisibility(View.GONE);
			}
			// Blanks every person field and restores the brushcard background while leaving the
			// read-card layout visible.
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
			// Back to standby: resets the result latches, shows the standby image, clears all
			// person data and restarts the ad rotation from the first school ad.
			if (action.equals("action_standBy")) {// 接收进入待机的广播读卡界面消失，进入待机界面
				cardInfoLayout.setBackgroundResource(R.drawable.accpect);
				System.out.println("接收到进入待机的广播读卡界面消失，进入待机界面");
				readCount = 0;
				acceptCount = 0;
				noAcceptCount = 0;
				// 显示待机界面
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				standbyImgview.setBackgroundResource(R.drawable.water);
				playViewLayout.setVisibility(View.GONE);
				noacceptImg.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);
				// 隐藏教师、学生、摄像头信息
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

			// Empties the school ad list; a running ShowSchoolADThread then finds the size smaller
			// than its index and returns.
			if (action.equals("clear_wait_path")) {
				adslist.clear(); // 清空待机广告路径集合
			}
			// Each branch sets its flags false and then true at once, so the net effect is
			// isBusinessAD and isCancle true when timeFlag is 0, or isSchoolCancle and isPlayImg
			// true when it is 1, before doShow.
			if (action.equals("action_standBy_restart")) {// 重新启动待机界面的广告播放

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
			if (action.equals("action_standBy_byuplay")) {
				isReadCard = false;
				readCardLayout.setVisibility(View.GONE);
				standbyImgview.setVisibility(View.VISIBLE);
				playViewLayout.setVisibility(View.GONE);
				floatLayout.setVisibility(View.VISIBLE);
				// Starts the minute-by-minute USB slot check if it is not running, so playback
				// resumes when the next slot begins.
				if (uplayThread == null) {// 插播线程未启动时启动它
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
				// 显示刷卡后的用户信息数据
				initInfoData();
			}
			// Resumes USB playback after a swipe: the volume follows the slot's movie or music
			// setting, scaled to 0 to 15, so 80 gives 12.
			if (intent.getAction().equals("action_visible_playview")) {
				isReadCard = false;
				// 设置音量
				if (isPlayVideo) {
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum()) * 15 / 100);
				} else if (isPlayPhoto) {
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getBackMusicVolum()) * 15 / 100);
				}
				playViewLayout.setVisibility(View.VISIBLE);
				standbyImgview.setVisibility(View.GONE);
				readCardLayout.setVisibility(View.GONE);
				// notify wakes one photo thread waiting on intUplayWait; isReadCard is cleared
				// first so its while loop exits.
				synchronized (intUplayWait) {
					intUplayWait.notify();
				}
			}
			if (intent.getAction().equals("android.intent.action.paths")) {
				if (waitMediaPlay != null) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				// Marking the USB device as present lets the video completion listener advance to
				// the next video.
				isShared = true;
				isRemove = false;
				videoIndex = 0;
				photoIndex = 0;
				videoPaths.clear();
				photoPaths.clear();
				// The extra holds three lists in the order video, photo, audio; playback starts
				// only when at least one of them has files.
				paths = (ArrayList<ArrayList<String>>) intent
						.getSerializableExtra("paths");
				if (paths != null && paths.size() > 0) {
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
					// 判断是否需要开始播放U盘中的多媒体资源
					if ((videoPaths != null && videoPaths.size() > 0)
							|| (photoPaths != null && photoPaths.size() > 0)
							|| (audioPaths != null && audioPaths.size() > 0)) {
						uplaySet();
						uplay();
					} else {
						System.out.println("读取不到U盘中的文件");
						Toast.makeText(
								context,
								"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					System.out.println("读取不到U盘中的文件");
					Toast.makeText(
							context,
							"读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用",
							Toast.LENGTH_SHORT).show();
				}
			}
			// USB device removed: rebuilds the camera preview, stops video, photo animation and
			// music, clears the lists and indexes, and sends action_standBy, which this receiver
			// handles next to show standby.
			if (intent.getAction().equals("android.intent.action.usbremove")) {
				// 销毁拍照资源
				// 移除预览容器，将原来的预览框架从预览容器中移除
				preview.removeView(mCameraSurPreview);
				// 释放摄像头，避免造成摄像头被占用
				mCameraSurPreview.destoryCamera();
				// 置为空
				mCameraSurPreview = null;
				// 再重新实例化SurfaceView组建，再添加到预览容器中
				mCameraSurPreview = new CameraSurfacePreview(
						getApplicationContext(), handler);
				preview.addView(mCameraSurPreview);
				// 如果U盘卸载接下来的处理如下所示
				if (myVideoView != null && myVideoView.isPlaying()) {
					myVideoView.stopPlayback();
				}
				if (uplayAnim != null && uplayAnim.hasStarted()) {
					uplayAnim.cancel();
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
				// 发送进入待机的广播
				sendBroadcast(new Intent("action_standBy"));
				textViewName.setText("");
			}
			// Reloads the config on a new thread, then resumes standby ads when the last wait-slot
			// check set isWait, or restarts USB playback otherwise.
			if (intent.getAction().equals("action_config")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						initConfigData();
						if (isWait) {
							waitingAnimSet();
							isBusinessAD = true;
							isSchoolCancle = true;
							// 启动待机广告插播单
							doShow();
						} else {
							// 启动插播多媒体资源
							uplayStart();
						}
					}
				}).start();
			}
			if (intent.getAction().equals("action_refresh_readCardAD")) {
				// 显示刷卡广告
				readCardAdData();
			}
		}
	};

	/**
	 * Order matters: the services and personInfoThread exist before initView and initInfoData use
	 * them, initClock creates timeThread and the scheduler before they are scheduled below, and
	 * initAdView creates adService before readCardAdData reads from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		System.out.println("ReadCardInfoActivity启动");
		getWindow().setBackgroundDrawable(null);
		// requestWindowFeature must run before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_readcardinfo);
		context = getApplicationContext();
		sp = SharePreferenceUtil.Companion.getInstance(getApplicationContext());
		// A cached pool for short jobs such as speech, config reads and ad threads, and a fixed
		// pool of five for the person lookup on each swipe.
		executorThread = Executors.newCachedThreadPool();
		terminalExecutorService = Executors.newFixedThreadPool(5);

		personInfoThread = new PersonInfoThread();
		infoService = new PersonInfoService(getApplicationContext());
		checkRecordsService = new CheckRecordsService(getApplicationContext());
		timeService = new ReadCardTimeService(ReadCardInfoSecondActivity.this);
		init();
		initView();
		initClock();
		initStandByView();
		createFloatView();
		initInfoData();
		initConfigData();
		changeImg = new ChangeImg();
		// Message 7 runs at once and every ten seconds after, so the clock and morning or
		// afternoon ad update at that rate.
		executorService.scheduleAtFixedRate(timeThread, 0, 10,
				TimeUnit.SECONDS);

		// Command buffers for the output streams: checkCode replaces the fourth byte of b with the
		// partition code, cc is passed to TaskService.speak, and oldPartitionCode edits a, c and
		// d.
		b = new byte[] { (byte)0xAA, 0x03, 0x00, 0x00, (byte)0xFF };
		bb = new byte[] { (byte)0xAA, 0x03, 0x00, 0x00, (byte)0xFC };
		cc = new byte[] { (byte)0xAA, 0x03, 0x00, 0x00, (byte)0xFE };
		a = new byte[] { 0x01, 0x00, 0x0D };
		c = new byte[] { 0x10, 0x00, 0x0D };
		d = new byte[] { 0x00, 0x01, 0x0D };
		aa = new byte[] { 0x00, 0x00, 0x0D };

		initAdView();
		readCardAdData();
		Toast.makeText(context, "准备静默安装", Toast.LENGTH_LONG);
	}

	/**
	 * Runs on a new thread, so until it has run width and height are 0 and mAudioManager, animUtil
	 * and pathUtill are null.
	 */
	private void init() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				animUtil = AnimUtil.INSTANCE;
				// 得到屏幕宽高(像素)
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				width = dm.widthPixels;
				height = dm.heightPixels;
				// 添加活动到控制类
				ActivityControl.add(ReadCardInfoSecondActivity.this);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				pathUtill = new PathUtil(getApplicationContext());

			}
		}).start();

	}

	/**
	 * Replaces the person cache wholesale; the receiver calls this on action_get_info and
	 * PersonInfoThread calls it when the cache is null.
	 */
	private void initInfoData() {
		infolist = infoService.selectPersonInfo();
		// selectPersonInfo must return a non-null map, since size() is called on it directly.
		Log.i(TAG, "更新界面缓存的人员信息======" + infolist.size());
		LogUtil.write2File("更新界面缓存的人员信息，条数：" + infolist.size(),
				context);
	}

	// 读取本地配置文件
	private void initConfigData() {
		// Reads dir_path plus ConfigFile/config.json on the cached pool and joins the lines
		// without line breaks before parsing; any failure leaves info unchanged.
		executorThread.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(getResources().getString(R.string.dir_path)
						+ "ConfigFile/config.json");
				try {
					InputStream instream = new FileInputStream(file);
					if (instream != null) {
						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
						StringBuffer str = new StringBuffer();
						while (true) {
							String line = buffreader.readLine();
							if (line == null) {
								inputreader.close();
								inputreader.close();
								instream.close();
								info = ReadJson.readConfigJson(str.toString(),
										getApplicationContext());
								return;
							}
							str.append(line);
						}
					}
				} catch (Exception e) {
					// 配置文件读取失败时忽略
				}
			}
		}));
	}

	/**
	 * Finds all read-card views and creates the camera preview; the preview is added to its
	 * container later, in onResume.
	 */
	@SuppressLint("NewApi")
	private void initView() {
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
		mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), handler);
		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);
		pageService = new SinglePageService(this);
		pages = pageService.find();
		System.out.println("温馨提示==========" + pages.size());
		if (pages != null && pages.size() > 0) {
			String content = "";
			for (SinglePages singlePage : pages) {
				// Each notice is followed by six spaces so consecutive notices stay apart in the
				// scrolling line.
				content = content + singlePage.getContent() + "      ";
			}
			if (content != null && content.length() != 0 && !content.equals("null")) {
				autoScrollTextView.setVisibility(View.VISIBLE);
				autoScrollTextView.setText(content);
				autoScrollTextView.init(getWindowManager());
				autoScrollTextView.startScroll();
			} else {
				autoScrollTextView.setVisibility(View.GONE);
				autoScrollTextView.setText("");
				autoScrollTextView.init(getWindowManager());
				autoScrollTextView.stopScroll();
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
		initVideoView();
	}

	/**
	 * The completion listener is the only thing that advances videos; playVideo and onlyPlayVideo
	 * merely post message 11 for the current index.
	 */
	private void initVideoView() {
		myVideoView = (MyVideoView) findViewById(R.id.myVideoView);
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (!isRemove) {
					nextVideo();
				} else if (isShared) {
					nextVideo();
				}
			}
		});
	}

	// 获取播放列表：优先取Intent传入的路径，否则扫描U盘目录
	private void initData() {
		// Prefers the lists passed in the intent and starts playback with them; without them only
		// the top level of /mnt/usbhost1 is scanned and sorted by extension. The lists are then
		// sorted and, when videos or photos exist, the slot is chosen and the mode started.
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				fileStruct = new FileOperate();
				paths = (ArrayList<ArrayList<String>>) getIntent()
						.getSerializableExtra("paths");
				if (paths != null) {
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					playVideo();
				} else if (photoPaths != null && photoPaths.size() > 0) {
					isReadCard = false;
					playPhoto();
				} else {
					videoPaths = new ArrayList<String>();
					photoPaths = new ArrayList<String>();
					audioPaths = new ArrayList<String>();
					// Only files at the top level count; getVideoPhoto ignores directories, so
					// media in subfolders is not found.
					File list = new File("/mnt/usbhost1");
					File[] files = list.listFiles();
					if (files != null && files.length > 0) {
						for (File file : files) {
							getVideoPhoto(file);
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
				paths = new ArrayList<ArrayList<String>>();
				paths.clear();
				paths.add(videoPaths);
				paths.add(photoPaths);
				paths.add(audioPaths);
				if (videoPaths != null && videoPaths.size() > 0
						|| photoPaths != null && photoPaths.size() > 0) {
					isShared = true;
					uplaySet();
					uplay();
				}
			}
		}).start();
	}

	// 按文件后缀归类到视频、图片、音频列表
	private void getVideoPhoto(File file) {
		// Each extension array is checked separately, so a name that matches two arrays is added
		// to both lists.
		if (file.isFile()
				&& fileStruct.judgeFileType(file.getName(), getResources().getStringArray(R.array.fileEndingVideo))) {
			videoPaths.add(file.getPath());
		}
		if (file.isFile()
				&& fileStruct.judgeFileType(file.getName(), getResources().getStringArray(R.array.fileEndingPhoto))) {
			photoPaths.add(file.getPath());
		}
		if (file.isFile()
				&& fileStruct.judgeFileType(file.getName(), getResources().getStringArray(R.array.fileEndingAudio))) {
			audioPaths.add(file.getPath());
		}
	}

	public static void remind() {
		autoScrollTextView.setVisibility(View.GONE);
	}

	/**
	 * Shows the test panel, speaks the test prompt and, with a working camera, saves a photo under
	 * TakePictures, the day's date and the 出厂测试 folder, named by epoch milliseconds.
	 */
	public void testCard() {
		showView("测试卡");
		TaskService.speak("测试卡", null, null);
		if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
			File file = new File(getResources().getString(R.string.dir_path)
					+ "/TakePictures/");
			if (!file.exists()) {
				file.mkdirs();
			}
			File ImageFile = new File(pathUtill.getDirPath() + "/TakePictures/"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
					+ "出厂测试");
			if (!ImageFile.exists()) {
				ImageFile.mkdirs();
			}
			mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
					+ "出厂测试" + "/" + System.currentTimeMillis() + ".jpg";
			mCameraSurPreview.TakePic();
		}
	}

	/**
	 * 时间线程
	 * 
	 * Each run posts message 7 to the handler and ends.
	 */
	private class TimeThread extends Thread {
		/**
		 * Submitted as a Runnable to the scheduled pool, so this run body executes on a pool
		 * thread and the thread itself is never started.
		 */
		@Override
		public void run() {
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * 刷卡刷到老师卡的时候，页面显示信息
	 * 
	 * @param myname
	 */
	private void showView(String myname) {
		// Clears all student and teacher fields, then shows the teacher layout with the default
		// head, the given name and the label 教师:.
		cardInfoLayout.setBackgroundResource(R.drawable.accpect);
		cardInfoLayout.setVisibility(View.VISIBLE); // 允许通行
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

		// 清空基本信息
		Cfheadimg.setImageResource(0);
		Cheadimg.setImageResource(0);
		TnameTxt.setText(null);
		TdepartTxt.setText(null);

		// 清空教师头像照片
		Theadimg.setImageBitmap(null);
		Theadimg.setImageResource(0);
				
		cameraView.setImageBitmap(null);
		cameraView.setVisibility(View.VISIBLE);
		
		noacceptImg.setVisibility(View.GONE); // 不可通行

		// 设置教师头像照片
		Theadimg.setImageResource(defaultBitmap);
		TnameTxt.setText(myname);
		TdepartTxt.setText("教师:");

	}

	//相机拍摄图片显示
	public static void seeImageView(Bitmap bitmap) {
		// Called from handler message 0 with the bitmap the preview produced; a null bitmap sets
		// the flag to 0 so the next swipe rebuilds the preview.
		if (bitmap != null) {
			cameraViewFlag = 1;
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setImageBitmap(bitmap);
			System.out.println("时间差========="+(System.currentTimeMillis() - startTime));
			cameraTimeLayout.setVisibility(View.VISIBLE);
			cameraTime.setText(sdf.format(new Date()));
		}else {
			cameraViewFlag = 0;
		}
		
	}

	//重启相机
	public static void restartCaram() {
		// Takes the activity from the preview container's context to reach its handler; it edits
		// views, so it must run on the UI thread.
		System.out.println("相机不可用=============重启相机"); 
		preview.removeView(mCameraSurPreview);
		mCameraSurPreview.destoryCamera();
		mCameraSurPreview = null;
		mCameraSurPreview = new CameraSurfacePreview(context, ((ReadCardInfoSecondActivity) preview.getContext()).handler);
		preview.addView(mCameraSurPreview);
	}

	/**
	 * 等待界面动画
	 */
	public void waitingAnimSet() {
		// Checks only the slot at waitIndex; inside it, effect 0 cancels standAnim, any other
		// effect leaves it as is, and a non-null animation is handed to animUtil.
		executorThread.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				// Nothing is set up when the config has no waiting entries (WaitList empty).
				if (info != null && info.getWaitLists().size() > waitIndex) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
					String readBegin = waitLists.get(waitIndex).getBeginTime();
					// Keeps the text after the first space, so a date-time value becomes its HH:mm
					// part; with no space indexOf is -1 and the whole value is used.
					readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
					String readEnd = waitLists.get(waitIndex).getEndTime();
					readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
					try {
						// Parsing HH:mm yields times on the same base day, so the comparison is by
						// minute of day with both ends inclusive; DateFormat.parse reads from the
						// start and ignores trailing text.
						Date mbegin = df.parse(readBegin);
						Date mnow = df.parse(nowTime);
						Date mend = df.parse(readEnd);
						if (mbegin.getTime() <= mnow.getTime()
								&& mnow.getTime() <= mend.getTime()) {
							loadAnim(Integer.parseInt(waitLists.get(waitIndex).getDisplayEffect()));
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
	 * 等待界面背景音乐
	 */
	public void waitingMusicSet() {
		// Sets isWait, then takes the first wait slot containing now: it records waitIndex, sets
		// volume and music, releases the USB player and restarts the wait player. Slots checked
		// before the match stop any wait music.
		executorThread.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String nowTime = df.format(new Date());
				if (info != null) {
					ArrayList<WaitList> waitLists = info.getWaitLists();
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
							if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
								waitIndex = i;
								// The slot volume is a percentage scaled to the 0 to 15 range, so
								// 50 gives 7.
								setVoice(Integer.parseInt(waitLists.get(i).getBackMusicVolum()) * 15/ 100);
								loadMusic(Integer.parseInt(waitLists.get(i).getBackMusic()));
								if (uplayMediaPlay != null) {
									uplayMediaPlay.stop();
									uplayMediaPlay.release();
									uplayMediaPlay = null;
								}
								if (waitMediaPlay != null) {
									// After stop the player must be prepared again before start
									// can succeed, hence the three calls in this order.
									waitMediaPlay.stop();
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
						} catch (Exception e) {}
					}
				}
			}
		}));
	}

	// 读卡时比较当前时间是否在等待时间
	public boolean compareCurrentTime() {
		// Both ends inclusive at minute precision; a parse failure counts as outside the slot.
		boolean isInTime = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String nowTime = df.format(new Date());
		// A config with no waiting entries (WaitList empty) is never in the waiting time.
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
				if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
					isInTime = true;
				}
			} catch (Exception e) {
			}
		}
		return isInTime;
	}

	// 比较当前时间是否在等待时间
	public boolean compareWaitTime() {
		// Unlike compareCurrentTime, this checks every wait slot and returns true at the first one
		// containing now.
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
					if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return isInTime;
	}

	/**
	 * 加载音乐
	 * @param count
	 */
	private void loadMusic(int count) {
		// 0 releases the wait player, 1 picks a track at random, 2 to 6 load fixed tracks, and
		// other values leave things as they are.
		switch (count) {
		case 0:
			if (waitMediaPlay != null){
				waitMediaPlay.stop();
				waitMediaPlay.release();    
				waitMediaPlay = null;
			}
			break;
		case 1:
			//随机音乐
			int total = 6;
			Random rand = new Random();
			// The array is new on each call, so the do loop always ends on its first draw; a draw
			// of 1 recurses and draws again until 2 to 6 comes up.
			boolean[] bool = new boolean[total + 1];
			int randInt;
		    do {
		      randInt = rand.nextInt(total)+1;
		    } while(bool[randInt]);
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

	private void initWaitMusic(String musicName){
		// Looks in the music folder on external storage first; downMusic is called only when that
		// file is missing.
		File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnkeMusic/" + musicName);
		if (musicFile == null || !musicFile.exists()) {
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// MediaPlayer.create returns an already prepared player. Looping keeps the music running
		// until it is stopped. The player before it is released first.
		if (waitMediaPlay != null) {
			waitMediaPlay.release();
		}
		waitMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.fromFile(musicFile));
		waitMediaPlay.setLooping(true);
	}

	/**
	 * 加载动画效果
	 * @param count
	 */
	private void loadAnim(int count) {
		// Only 0 has an effect: it cancels and drops standAnim, and every other value leaves the
		// current animation in place.
		switch (count) {
		case 0:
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
	 * Fills one read-list template: if now lies in the entry's period, inclusive, the text is Rmk
	 * when given or else the entry's content, %NAME% becomes the alias or the name and %CLASS% the
	 * class alias or depart, e.g. "%NAME% arrived" becomes the name followed by arrived.
	 */
	public void replaceTemp(ReadList readItem, SimpleDateFormat df, String nowTime, String ClsAliases, String Rmk) {
		String readBegin = readItem.getBeginTime();
		// Times are cut after the first space and parsed with the caller's format, which
		// AcceptThread passes as HH:mm:ss.
		readBegin = readBegin.substring(readBegin.indexOf(" ") + 1);
		String readEnd = readItem.getEndTime();
		readEnd = readEnd.substring(readEnd.indexOf(" ") + 1);
		try {
			Date mbegin = df.parse(readBegin);
			Date mnow = df.parse(nowTime);
			Date mend = df.parse(readEnd);
			if (mbegin.getTime() <= mnow.getTime() && mnow.getTime() <= mend.getTime()) {
				//模板数据
				if (Rmk != null && !(Rmk.equals("null")) && Rmk.length() > 0) {
					speakText = Rmk;
				}else {
					speakText = readItem.getContent();
				}
				if (speakText.contains("%NAME%")) {
					if (aliases != null && !"null".equals(aliases) && !"".equals(aliases)) {
						speakText = speakText.replace("%NAME%", aliases);
					}else {
						speakText = speakText.replace("%NAME%", name);
					}
				}
				if (speakText.contains("%CLASS%")) {
					if (ClsAliases != null && !(ClsAliases.equals("null")) && ClsAliases.length() > 0) {
						// Assigns the depart field itself, not a local, so the class alias
						// replaces the stored class text for the rest of this swipe.
						depart = ClsAliases;
					}
					speakText = speakText.replace("%CLASS%", depart);
				}
				// This is set only when the current time is inside this item's period; speakText then
				// holds the filled-in text.
				isSpeekTime = true;
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	/**
	 * Rescans media each time the screen comes to the front; the preview is removed before being
	 * added so the same view is not attached twice, and the receiver is registered here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		DataConstants.INSTANCE.setActivityState(1);
		//数据加载
		initData();
		if (mCameraSurPreview != null) {
			System.out.println("mCameraSurPreview================不为null");
			preview.removeView(mCameraSurPreview);
		}else {
			System.out.println("mCameraSurPreview================null");
		}
		preview.addView(mCameraSurPreview);
		regBroadcastReceiver();
	}

	/**
	 * 注册广播
	 */
	public void regBroadcastReceiver() {
		// All actions go to the one receiver, which tests the action string for each branch.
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
		intentFilter.addAction("action_visible_playview");
		intentFilter.addAction("android.intent.action.paths");  
		intentFilter.addAction("android.intent.action.usbremove");
		intentFilter.addAction("action_refresh_readCardAD");
		intentFilter.addAction("action_refresh_standAD");
		intentFilter.addAction("action_refresh_noUploadRecord");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unRegBroadcastReceiver() {
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Runs only after a slot was found (isUplay): it resets the indexes, interrupts the playback
	 * threads, stops video and music, reselects the slot and starts its mode again. Playback loops
	 * call it when the current slot has ended.
	 */
	private void uplayStart() {
		if (isUplay) {
			videoIndex = 0;
			photoIndex = 0;
			// 检查U盘广告
			if (videoPaths.size() > 0 || photoPaths.size() > 0) {
				// An interrupted photo thread leaves its sleep through the catch and ends without
				// scheduling the next photo.
				if (photoThread != null) {
					photoThread.interrupt();
				}
				if (videoThread != null) {
					videoThread.interrupt();
				}
				if (myVideoView != null && myVideoView.isPlaying()) {
					myVideoView.stopPlayback();
				}
				if (uplayMediaPlay != null){
					uplayMediaPlay.stop();
				}
				uplaySet();
				uplay();
			}
		}
	}

	/**
	 * Starts the mode chosen by uplaySet on a new thread: 1 plays videos then photos, 2 photos
	 * first, 3 videos only, 4 photos only; mode 0 means no slot matched, so it shows message 20
	 * and returns to standby.
	 */
	private void uplay() {
		new Thread(new Runnable() {
			public void run() {
				isReadCard = false;
				System.out.println("U播========================模式："+uplayModel);
				if (uplayModel == 1) {
					isPlay = true;
					isOnlyPlayVideo = false;
					uplayModel();
				} else if (uplayModel == 2) {
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						playPhoto();
						isOnlyPlayVideo = false;
					}else if (videoPaths != null && videoPaths.size() > 0){
						isPlay = true;
						handler.sendEmptyMessage(21);
						playVideo();
						isOnlyPlayVideo = false;
					}
					
				} else if (uplayModel == 3) {
					if (videoPaths != null && videoPaths.size() > 0) {
						isPlay = true;
						isOnlyPlayVideo = true;
						handler.sendEmptyMessage(21);
						onlyPlayVideo();
					}
					
				} else if (uplayModel == 4) {
					if (photoPaths != null && photoPaths.size() > 0) {
						isPlay = true;
						handler.sendEmptyMessage(21);
						onlyPlayPhoto();
					}
					
				} else {
					isPlay = false;
					handler.sendEmptyMessage(20);
					isUplay = false;
					sendBroadcast(new Intent("action_standBy_byuplay"));
				}
			}
		}).start();
	}

	/**
	 * Switches from standby to the play view: both carousels are paused through their flags and
	 * the standby image is cleared so its bitmap is released.
	 */
	private void setPlayViewVIS() {
		readCardLayout.setVisibility(View.GONE);
		isBusinessAD = false;
		isSchoolCancle = false;
		isSchoolAD = false;
		MyApplication.displayPictureImage(standbyImgview, null);
		standbyImgview.setBackgroundResource(0);
		standbyImgview.setImageBitmap(null);
		standbyImgview.setVisibility(View.GONE);
		floatLayout.setVisibility(View.GONE);
		playViewLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Mode 1 plays videos first and stops any wait music; photos are used only when there are no
	 * videos.
	 */
	private void uplayModel() {
		// 判断视频路径数组是否有数据
		System.out.println("视频数据=========="+videoPaths.size());
		if (videoPaths != null && videoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			// 播放视频U盘广告
			if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
				waitMediaPlay.stop();
				waitMediaPlay.release();    
				waitMediaPlay = null;
			}
			playVideo();
			// 判断图片路径数组是否有数据
		} else if (photoPaths != null && photoPaths.size() > 0) {
			handler.sendEmptyMessage(21);
			// 待机等待图片切换
			isReadCard = false;
			playPhoto();
		}
	}

	// 初始化时间显示
	private void initClock() {
		hourTxt = (TextView) findViewById(R.id.hourTxt); 
		minusTxt = (TextView) findViewById(R.id.minusTxt); 
		dateTxt = (TextView) findViewById(R.id.dateTex); 
		timeThread = new TimeThread();
		// Three threads for the scheduled clock task.
		executorService = Executors.newScheduledThreadPool(3);
		
	}

	//静态广告
	private void initStandByView() {
		standbyImgview = (MyImageView) findViewById(R.id.standbyImage);
	}

	//屏保
	private void doShow() {
		// Entry point for standby ads; all of the choice between business and school ads happens
		// in showStandByBusinessAD.
		showStandByBusinessAD();
	}

	/**
	 * 判断当前时间是否在播放内容时间段内
	 */
	public boolean compareUplayTime() {
		// Checks only the slot at uplayIndex, inclusive at minute precision; playback loops call
		// it before each step and fall back to uplayStart when it turns false.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		boolean isInTime = false;//是否在播放内容时间段內
		String nowTime = df.format(new Date());
		if (info != null) {
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			String readBegin = uplayLists.get(uplayIndex).getBeginTime();
			readBegin = readBegin
					.substring(readBegin.indexOf(" ") + 1);
			String readEnd = uplayLists.get(uplayIndex).getEndTime();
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

	private void uplayThreadSet() {
		isUplayThreadRunning = false;
		uplayThread = null;
	}

	/**
	 * u播时间段设置
	 */
	public void uplaySet() {
		// Resets index, mode and isInTime, then takes the first slot containing the current
		// minute: its displayModel 1 to 4 becomes uplayModel, playback stops unless music is
		// paused, configured music loads only when the USB has no audio, isUplay is set and isWait
		// cleared. With no match playback stops and uplayModel stays 0.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		
		if (info != null) {
			ArrayList<UplayList> uplayLists = info.getUplayLists();
			uplayIndex = 0;
			uplayModel = 0;
			isInTime = false;
			int size = uplayLists.size();
			for (int i = 0; i < size; i++) {
				try {
					// The time is taken from index 9 here rather than after the first space;
					// DateFormat.parse reads from the start, so the text from index 9 must begin
					// with HH:mm.
					Date mbegin = df.parse(uplayLists.get(i).getBeginTime().substring(9));
					System.out.println("U播时段mbegin "+uplayLists.get(i).getBeginTime().substring(9));
					Date mnow = df.parse(df.format(new Date()));
					System.out.println("U播时段mnow "+df.format(new Date()));
					Date mend = df.parse(uplayLists.get(i).getEndTime().substring(9));
					System.out.println("U播时段mend "+uplayLists.get(i).getEndTime().substring(9));
					if (mbegin.getTime() <= mnow.getTime()
							&& mnow.getTime() <= mend.getTime()) {
						System.out.println("U播时段，进来了吗？");
						uplayIndex = i;
						isInTime = true;
						if (uplayLists.get(i).getDisplayModel().equals("1")) {
							uplayModel = 1;
							System.out.println("U播时段，进来了吗？uplayModel："+uplayModel);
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
						
						//判断是否暂停，并且设置isPlayPhoto为false,停止播放
						if (!isPause) {
							stopPlay();
						}
						//是否预加载了音乐，如果有则不加载系统配置的音乐
						if (audioPaths == null || audioPaths.size() == 0) {
							loadUplayMusic(Integer.parseInt(uplayLists.get(i).getBackMusic()));//配置的音乐
						}
						isUplay = true;
						isWait = false;
						break;
					}
				} catch (Exception e) {
					// A slot that fails to parse is skipped and the next one is tried.
					continue;
				}
			}
			if (!isInTime) {
				stopPlay();
			}
		}
		
	}

	/**
	 * The flags are reset only when a player existed; video playback is stopped either way.
	 */
	private void stopPlay() {
		if (uplayMediaPlay != null) {
			uplayMediaPlay.stop();
			uplayMediaPlay.release();
			uplayMediaPlay = null;
			isPause = false;
			isPlayPhoto = false;
		}
		if (myVideoView != null) {
			myVideoView.stopPlayback();
		}
	}

	/**
	 * 设置图片播放动画
	 */
	public void uphotoAnimSet() {
		// Loads the transition for the current slot's display effect and passes it to animUtil;
		// effect 0 leaves no animation.
		if (info != null) {
			if (info.getUplayLists() != null && info.getUplayLists().size() > uplayIndex) {
				loadUplayAnim(Integer.parseInt(info.getUplayLists()
						.get(uplayIndex).getDisplayEffect()));
				if (uplayAnim != null) {
					animUtil.setAnim(uplayAnim);
				}
			}
		}
	}

	/**
	 * 动画（0-8），1为随机
	 * 
	 * @param count 动画编号
	 */
	private void loadUplayAnim(int count) {
		switch (count) {
		case 0:
			if (uplayAnim != null) {
				uplayAnim.cancel();
				uplayAnim = null;
			}
			break;
		case 1:
			// 1 draws a number from 1 to 8; drawing 1 again recurses until 2 to 8 comes up.
			Random rand = new Random();
			boolean[] bool = new boolean[8 + 1];
			int randInt;
			do {
				randInt = rand.nextInt(8) + 1;
			} while (bool[randInt]);

			bool[randInt] = true;
			System.out.println("uplay anim===="+randInt);
			loadUplayAnim(randInt);
			break;
		case 2:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.up_to_down);
			break;
		case 3:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.down_to_up);
			break;
		case 4:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.left_to_right);
			break;
		case 5:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.right_to_left);
			break;
		case 6:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.alpha);
			break;
		case 7:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.scale);
			break;
		case 8:
			uplayAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.rotate);
			break;
		}
	}

	/**
	 * 播放音乐
	 * 
	 * @param count 音乐编号
	 */
	private void loadUplayMusic(int count) {
		// 1、随机歌曲 2、radish.mp3
		// 3、myburro.mp3 4、rabbit.mp3
		// 5、duck.mp3 6、tiger.mp3
		switch (count) {
		// 0 releases the USB player, so photos then play without configured music.
		case 0:
			if (uplayMediaPlay != null) {
				uplayMediaPlay.stop();
				uplayMediaPlay.release();
				uplayMediaPlay = null;
			}
			break;

		case 1:
			Random rand = new Random();
			boolean[] bool = new boolean[6 + 1];
			int randInt;
			do {
				randInt = rand.nextInt(6) + 1;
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
		}
	}

	/**
	 * Looks on external storage first and downloads only when the file is missing; the new player
	 * loops until stopPlay or a new slot stops it.
	 */
	private void initUplayMusic(String musicName) {
		File musicFile = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/AnkeMusic/" + musicName);
		if (musicFile == null || !musicFile.exists()) {
			musicFile = DownLoadFile.downMusic(musicName);
		}
		// A player kept paused for a video (uplaySet skips stopPlay then) is released here.
		if (uplayMediaPlay != null) {
			uplayMediaPlay.release();
		}
		uplayMediaPlay = MediaPlayer.create(
				getApplicationContext(),
				Uri.fromFile(musicFile));
		uplayMediaPlay.setLooping(true);

	}

	/**
	 * 播放图片
	 */
	private void playPhoto() {
		// Each photo runs on a new thread that starts the next one: it waits while a card is
		// shown, starts music, posts 12 and sleeps; then it moves to the next photo, to videos
		// after the last photo when videos exist, or back to the first photo.
		photoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (intUplayWait) {
					while (isReadCard) {
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							// Shows each photo for the slot's display time plus three seconds,
							// e.g. "5" gives 8000 ms; without a config it uses 8000 ms.
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes())+3)*1000);
						} else {
							Thread.sleep(8000);
						}
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
							if (compareUplayTime()) {
								playPhoto();
							} else {
								uplayStart();
							}
						} else {
							if (videoPaths != null && videoPaths.size() > 0) {
								if (uplayMediaPlay != null) {
									// Pausing instead of stopping sets isPause, so uplaySet keeps
									// the player and playMusic resumes it when photos come back.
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
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Also reached with an empty photo list: music stops and control passes to
					// videos.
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

	/**
	 * 只播放图片
	 */
	private void onlyPlayPhoto() {
		// Cycles the photo list forever while the slot lasts; after the last photo the index wraps
		// to 0 and isPlayPhoto is cleared so music restarts.
		photoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (intUplayWait) {
					while (isReadCard) {
						try {
							intUplayWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (photoIndex < photoPaths.size()) {
					playMusic();
					handler.sendEmptyMessage(12);
					try {
						if (info != null) {
							Thread.sleep((Integer.parseInt(info.getUplayLists()
									.get(uplayIndex).getDisplayTimes())+3)*1000);
						} else {
							Thread.sleep(8000);
						}
						if (photoIndex < photoPaths.size() - 1) {
							photoIndex++;
						} else {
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

	/**
	 * 播放音乐
	 */
	private void playMusic() {
		// Does nothing to music while a card is shown. It resumes a paused player, then plays USB
		// audio in order if there is any, otherwise restarts the configured player; in every case
		// it sets the photo transition.
		if (!isReadCard) {
			if (isPause) {
				uplayMediaPlay.start();
				isPause = false;
			}
			if (audioPaths != null && audioPaths.size() > 0) {
				// 播放预加载的音乐
				if (audioIndex >= audioPaths.size()) {
					audioIndex = 0;
				}
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
					waitMediaPlay.release();
					waitMediaPlay = null;
				}
				// A new audio file is taken only when the current one has ended, so one track
				// spans several photos.
				if (uplayMediaPlay== null || !uplayMediaPlay.isPlaying()) {
					if (uplayMediaPlay != null) {
						uplayMediaPlay.release();
					}
					// MediaPlayer.create returns a prepared player; the stop and prepare that
					// follow bring it back to the prepared state before start.
					uplayMediaPlay = MediaPlayer.create(getApplicationContext(), Uri.parse(audioPaths.get(audioIndex)));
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
			} else {// 播放配置音乐
				// The first photo of a run finds isPlayPhoto false and restarts the music; later
				// photos find it set by message 12's thread and leave the music running.
				if (!isPlayPhoto) {
					// The volume is a percentage scaled to the 0 to 15 range, so 60 gives 9.
					// Without a config the volume is left as it is.
					if (info != null) {
						setVoice(Integer.parseInt(info.getUplayLists()
								.get(uplayIndex).getBackMusicVolum()) * 15 / 100);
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
		}
		uphotoAnimSet();
	}

	/**
	 * u播音量设置，影响系统音量
	 * @param voice 音量
	 */
	private void setVoice(final int voice) {
		// The threshold uses the slot's background-music volume whatever value is passed: at 80 or
		// less the stream is set to voice, above 80 it is raised one step from its current level.
		if (Integer.parseInt(info.getUplayLists()
				.get(uplayIndex).getBackMusicVolum()) <= 80) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voice, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,0);
		}
	}

	/**
	 * 播放视频
	 */
	private void playVideo() {
		// Sets the movie volume and posts message 11 for the video at videoIndex; the next step
		// comes from the completion listener. With no videos it falls back to photos, or to
		// uplayStart when the slot has ended.
		videoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (info != null) {
					setVoice(Integer.parseInt(info.getUplayLists()
							.get(uplayIndex).getMovieVolum()) * 15 / 100);
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					handler.sendEmptyMessage(11);
					isPlayVideo = true;
					isPlayPhoto = false;
				} else {
					if (photoPaths != null && photoPaths.size() > 0) {
						if (compareUplayTime()) {
							isReadCard = false;
							playPhoto();
						} else {
							uplayStart();
						}
					}
				}
			}
		});
		videoThread.start();
	}

	/**
	 * 只播放视频
	 */
	private void onlyPlayVideo() {
		// Mode 3 version of playVideo with no photo fallback; with an empty video list nothing
		// further is scheduled.
		videoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (info != null) {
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

	/**
	 * 检测是否为最后一个文件
	 */
	public boolean isLastFile(int index, int count) {
		// True once index has reached count, e.g. index 3 with 3 videos.
		return index >= count;
	}

	/**
	 * 下一个视频
	 */
	private void nextVideo() {
		// Runs after each finished video: it advances the index; with more videos it plays the
		// next, and after the last it switches to photos in mixed mode when photos exist,
		// otherwise it wraps to video 0. Each step first checks the slot and calls uplayStart when
		// it has ended.
		new Thread(new Runnable() {

			@Override
			public void run() {
				videoIndex++;
				if (videoPaths.size() > 0
						&& !isLastFile(videoIndex, videoPaths.size())) {
					if (isOnlyPlayVideo) {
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
				} else {
					if (!isOnlyPlayVideo && photoPaths.size() > 0 && 
							isLastFile(videoIndex, videoPaths.size())) {
						if (compareUplayTime()) {
							videoIndex = 0;
							// Unless music is paused, the slot is chosen again before photos
							// start, which also reloads the configured music.
							if (!isPause) {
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
			}
		}).start();
	}

    /**
     * Adds an overlay window at the bottom left, sized to its content; it is not focusable and not
     * touch-modal, so touches outside it reach the windows behind. It holds the float clock and
     * the not-uploaded record count. TYPE_PHONE needs the overlay permission on Android.
     */
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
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
        noUploadRecordLayout = (LinearLayout) mFloatLayout.findViewById(R.id.noUploadRecordLayout);
        noUploadRecord = (TextView) mFloatLayout.findViewById(R.id.noUploadRecord);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);
    }

    //数据库存储
    public void saveCardRecord(String swiped_time, String cardId, String name, String photo, String depart) {
        // Keeps one record per card per minute: a swipe time ending in 08:15:42 is cut at the last
        // colon to 08:15, and a record is saved only when none exists for this card between
        // 08:15:00 and 08:15:59.
        String start = swiped_time.substring(0, swiped_time.lastIndexOf(":"));
        int recordCount = checkRecordsService.selectTime(cardId, start + ":00", start + ":59");
        if (recordCount == 0) {
            CheckRecrds cardRecord = new CheckRecrds(0, cardId, swiped_time, name, photo, depart, "0", "1");
            checkRecordsService.save(cardRecord);
        }
    }

    //旧分区代码
    public void oldPartitionCode() {
        // Codes 1 to 12 fall into three groups of four: each code assigns one single-bit value to
        // the first byte of a (1 to 4), the first byte of c (5 to 8) or the second byte of d (9 to
        // 12), then that buffer is written. The byte is assigned, not combined, so each call
        // replaces it.
        System.out.println("旧分区报读机器");
        try {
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
            // non-numeric or null Code throws before any write; the catch below prints that and
            // any write error.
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
            e.printStackTrace();
        }
    }

    /**
     * Two lowercase hex digits of the low byte: 10 gives "0a", 255 gives "ff", 256 gives "00".
     */
    public String encodeHex(int integer) {
        StringBuffer buf = new StringBuffer(2);
        if ((integer & 0xff) < 0x10) {
            buf.append("0");
        }
        buf.append(Long.toString(integer & 0xff, 16));
        return buf.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();

        DataConstants.INSTANCE.setActivityState(0);
        Log.i(TAG, "onPause");
        // The preview is detached while the screen is hidden; onResume attaches it again.
        preview.removeView(mCameraSurPreview);

    }

    public void initAdView() {
        readCardAD = (ImageView) this.findViewById(R.id.readCardAD);
        adService = new TerminalADService(this);
        adRecordService = new TerminalADShowRecordService(this);
    }

    /**
     * Uses the first ad of getADs(1) as the morning ad and of getADs(2) as the afternoon ad.
     * Before noon the morning ad is shown, otherwise the afternoon one, and the view is hidden
     * when that URL is empty.
     */
    public void readCardAdData() {
        TerminalAD ad = null;
        TerminalAD amAD = null;
        if (adService.getADs(1).size() > 0) {
            ad = adService.getADs(1).get(0);
            amADUrl = ad.getUrl();
            amAD = ad;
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
        System.out.println("当前时间：" + new SimpleDateFormat("HH").format(new Date()));
        if (Integer.parseInt(new SimpleDateFormat("HH").format(new Date())) < 12) {
            System.out.println("显示上午广告");
            if (amADUrl != null && amADUrl.length() > 0) {
                readCardAD.setVisibility(View.VISIBLE);
                MyApplication.displayPictureImage(readCardAD, amADUrl);
                adShowType = "1";
                // For periods 1 and 3, one morning record is stored per day. The lookup uses the
                // date only, with flag 0. ad holds the afternoon ad when there is one, so the
                // morning ad is amAD.
                if (Integer.parseInt(amAD.getPeriod()) == 1 || Integer.parseInt(amAD.getPeriod()) == 3) {
                    // The record is keyed by the ad's guid and the day's date, so showing the ad
                    // again on the same day adds nothing.
                    if (adRecordService.find(amAD.getGuid(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0).size() == 0) {
                        System.out.println("添加上午广告记录");
                        TerminalADShowRecord record = new TerminalADShowRecord(0, amAD.getGuid(),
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
                // pmADUrl is non-empty only when getADs(2) had an ad, so ad holds the afternoon ad
                // here. Period 2 needs no record with flag 0 today and period 3 none with flag 1
                // before a record is stored.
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

    public void showStandByBusinessAD() {
        // The clock as an int HHmm, e.g. 07:45 gives 745: 730 to 830 loads set 1, 1600 to 1730 set
        // 2, and all other times set 3; adShowType follows the same choice.
        int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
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
        if (standADs.size() > 0 && this.businessADMillis < 3 * 60 * 1000 && isSchoolAD == false && timeFlag == 0) {
            // Business ads run when any exist, less than three minutes are counted, no school ad
            // is flagged and timeFlag is 0; otherwise the school branch below runs.
            System.out.println("商业待机广告进来了吗==哎呀");
            System.out.println("商业待机广告进来了吗" + standADs.get(0).getUrl());
            timeFlag = 0;
            System.out.println("商业待机广告我的i==========" + this.businessADMillis);
            // The countdown and carousel threads are created once and then woken with notifythis,
            // which wakes them only if they are waiting.
            if (businessTask == null) {
                businessTask = new BusinessThreeMinutesTask();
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
            // Reloads the school ad list and marks the school turn, so the next message 102 moves
            // to business ads.
            schoolADImgsData();
            timeFlag = 1;
            //判断当前时间是否需要播放学校待机广告
            if (adslist.size() > 0) {
                System.out.println("播放幼儿园待机");
                isSchoolCancle = true;
                System.out.println("幼儿园待机广告=====j:" + schoolADMillis);

                if (schoolTask == null) {
                    schoolTask = new SchoolThreeMinutesTask();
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
                // Both branches do the same thing: with a config, the wait music for the current
                // slot is started.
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
                // No school ads: the school run is skipped and, if business ads exist, message 102
                // flips timeFlag back to 0 and retries the business branch.
                isSchoolCancle = false;
                isSchoolAD = false;
                isBusinessAD = true;
                schoolADMillis = 0;
                if (standADs.size() > 0) {
                    adHandler.sendEmptyMessage(102);
                }

            }

            //发送广播上传广告记录表
            if (NetWorkUtil.isNetworkAvailable(context)) {
                // The upload broadcast is sent only on the school path and only when a network is
                // available.
                sendBroadcast(new Intent("action_uploadADRecord"));
            }else {
                Log.i(TAG,"网络无连接==不发送上传广告记录的广播");
            }

        }
    }

    public void schoolADImgsData() {
        // Tries the ad queries in a fixed order and keeps the first non-empty result, passing the
        // current time in yyyy-MM-dd HH:mm:ss; each ad becomes a map for the carousel.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ImageLoaderWithCache.releaseImage();
        // Releases cached images and shows the standby view before the list is rebuilt.
        handler.sendEmptyMessage(15);
        AdsService adsService = new AdsService(getApplicationContext());
        List<Ads> list = adsService.findTypeSuper("1", df.format(new Date()));
        adslist.clear();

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

    @Override
    protected void onDestroy() {
        // Tears down in order: databases, receiver, both players, the overlay window, the playback
        // and countdown threads, the camera, the image cache and the thread pools, then kills the
        // process.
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

        // Clearing the flag lets UplayThread leave its loop; the interrupt cuts its 60-second
        // sleep short.
        isUplayThreadRunning = false;
        if (photoThread != null) {
            photoThread.interrupt();
        }
        if (uplayThread != null) {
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
        // Kills this app's own process; the pool shutdowns above do not wait for running tasks to
        // end.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public class ChangeADsThread extends Thread {
        @Override
        public void run() {
            try {
                // Waits two seconds, then asks adHandler to switch to the next standby run.
                Thread.sleep(2000);
                adHandler.sendEmptyMessage(102);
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

        /**
         * Holds the zone code, class alias and optional remark for one announcement, so later
         * swipes do not change what this one speaks.
         */
        public AcceptThread(String code, String cls, String rmk) {
            this.Code = code;
            this.ClsAliases = cls;
            this.Rmk = rmk;
        }

        @Override
        public void run() {
            // Speaks the first read-list template that fits the person, the day and the current
            // time: on the birthday, type 3 for personType "1" and type 4 for others; otherwise
            // types 1 and 2 in the same way.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            // Not zero-padded, so 8:05:03 is built as "8:5:3"; SimpleDateFormat still parses it
            // with HH:mm:ss.
            String nowTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND));
            // Month and day as "M/D", e.g. "5/12", to match the birthday that PersonInfoThread
            // trims to the same form.
            dateStamp = String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.DATE));

            List<ReadList> list = info.getReadList();
            isSpeekTime = false;
            speakText = null;

            if (dateStamp.equals(birthday)) {
                for (ReadList temp : list) {
                    if (personType.equals("1")) {
                        if (temp.getReadType().equals("3")) {
                            replaceTemp(temp, df, nowTime, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                // The first matching template is spoken with the zone code and the
                                // cc buffer, and the loop stops, so at most one announcement is
                                // made per thread.
                                TaskService.speak(speakText, Code, cc);
                                break;
                            }
                        }
                    } else {
                        if (temp.getReadType().equals("4")) {
                            replaceTemp(temp, df, nowTime, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(speakText, Code, cc);
                                break;
                            }
                        }
                    }
                }

            } else {
                handler.sendEmptyMessage(17);
                isSpeekTime = false;
                speakText = null;
                for (ReadList temp : list) {
                    if ("1".equals(personType)) {
                        if (temp.getReadType().equals("1")) {
                            replaceTemp(temp, df, nowTime, ClsAliases, Rmk);
                            if (isSpeekTime) {
                                TaskService.speak(speakText, Code, cc);
                                break;
                            }
                        }
                    } else {
                        if (temp.getReadType().equals("2")) {
                            replaceTemp(temp, df, nowTime, ClsAliases, Rmk);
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

	/** 待机转换图片 **/
	private class ChangeImg extends Thread {
		@Override
		public void run() {
			try {
				// Shows the school ad at currAdsIndex: if its file is not cached under StandbyImg
				// it is downloaded, saved and shown through message 14; otherwise adPath points at
				// the cached file and message 22 shows it.
				String filepath = adslist.get(currAdsIndex).get("filepath");
				String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
				File file = new File(getResources().getString(R.string.dir_path) + "StandbyImg/" + filename);
				if (!file.exists()) {
					File fileBitmap = DownLoadFile.loadImage(filepath, width, height, "StandbyImg", getResources().getString(R.string.dir_path));
					DownLoadFile.saveFile(fileBitmap, filename, getResources().getString(R.string.dir_path) + "StandbyImg/");
					adPath = "file://" + getResources().getString(R.string.dir_path) + "StandbyImg/" + filename;
					handler.sendEmptyMessage(14);
				} else {
					System.out.println("file name===" + file.getPath());
					adPath = "file://" + file.getPath();
					if (info != null) {
						// Outside the current wait slot the wait music starts and the animation is
						// dropped; inside it the wait animation is set up instead.
						if (!compareCurrentTime()) {
							waitingMusicSet();
							handler.sendEmptyMessage(22);
							standAnim = null;
						} else {
							waitingAnimSet();
							handler.sendEmptyMessage(22);
						}
						// Message 23 is posted only when an animation exists at this point, so the
						// image appears without one otherwise.
						if(standAnim != null){
							handler.sendEmptyMessage(23);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 刷卡人员信息处理 **/
	public class PersonInfoThread extends Thread {
		@Override
		public void run() {
			if (info != null) {
				// Read volume from the config as a percentage scaled to 0 to 15, e.g. 100 gives
				// 15.
				setVoice(Integer.parseInt(info.getReadVolum()) * 15 / 100);
			}

			SimpleDateFormat dfa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final String timeStamp = dfa.format(new Date());

			thisTime = System.currentTimeMillis();
			// Scans every person for the swiped card: state "1" is a valid card, any other state
			// is reported as lost; a card found nowhere is rejected after the loop.
			if (infolist != null) {
				for (final Information information : infolist.values()) {
					// 判断是否是本次的卡片
					if (cardNo.equals(information.getCardNo())) {
						//判断人员状态
						String cardState = information.getCardState();
						if(cardState.equals("1")){
							//有效
							if (DataConstants.INSTANCE.getCPU() == 2) {
								// 读卡完毕后返回确认
								try {
									// On CPU type 2 an acknowledgement followed by 0x0a is written
									// to the second stream before the card is shown.
									TaskService.mOutputStream2.write(mj);
									TaskService.mOutputStream2.write(0x0a);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							System.out.println("循环时间===" + (System.currentTimeMillis() - thisTime));
							// These fields are shared with the handler and AcceptThread, so they
							// are set before message 1 is posted.
							name = information.getName();
							depart = information.getDepat();
							Fname = information.getFName();
							Fheadurl = information.getFHeadImg();
							birthday = information.getBirthday();
							personType = information.getPersonType();
							aliases = information.getAliases();
							ClsAliases = information.getClsAliases();
							ClsGuid = information.getClsGuid();
							Code = information.getCode();
							
							//拍照并保存记录
		                    new Thread(new Runnable() {
		                        @Override
		                        public void run() {
		                            // Photo and record run on their own thread so the card display
		                            // is not delayed; without a camera the record is saved with an
		                            // empty photo path.
		                            if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
		                                System.out.println("进来拍照======mCameraSurPreview != null" +
		                                        "mCameraSurPreview.mCamera != null");
		                                File file = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
		                                if (!file.exists()) {
		                                    file.mkdirs();
		                                }

		                                File ImageFile = new File(pathUtill.getDirPath()
		                                        + "/TakePictures/"
		                                        + new SimpleDateFormat(
		                                        "yyyy-MM-dd").format(new Date())
		                                        + "/"
		                                        + information.getDepat());
		                                if (!ImageFile.exists()) {
		                                    ImageFile.mkdirs();
		                                }
		                                // Photos go to TakePictures, the day's date and the class
		                                // folder, named by person and yyyyMMddHHmmss, or by epoch
		                                // milliseconds when the name is empty.
		                                if (information.getName() != null && !information.getName().equals("")) {
		                                    mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
		                                            + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
		                                            + information.getDepat() + "/" + information.getName() + "_"
		                                            + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		                                } else {
		                                    mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
		                                            + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
		                                            + information.getDepat() + "/" + System.currentTimeMillis() + ".jpg";
		                                }
		                                mCameraSurPreview.TakePic();

		                                //保存记录
		                                if (!(personType.equals("2") || personType.equals("3"))) {
		                                    //人员类型为2或3时不保存记录
		                                    saveCardRecord(timeStamp, cardNo, information.getName(), mCameraSurPreview.filename, depart);
		                                }
		                            } else {
		                                if (!(personType.equals("2") || personType.equals("3"))) {
		                                    //人员类型为2或3时不保存记录
		                                    saveCardRecord(timeStamp, cardNo, name, "", depart);
		                                }
		                            }
		                        }
		                    }).start();

							// Trimmed before message 1 runs, so the handler and AcceptThread
							// compare the short month/day form with dateStamp.
							if (birthday != null && !birthday.equals("null") && birthday.lastIndexOf(" ") >= 5) {
								int end = birthday.lastIndexOf(" ");
								// Keeps the birthday from index 5 up to the last space, so
								// "2010/5/12 0:00:00" becomes "5/12". A value with no space past
								// index 5 (empty, date only) is left as it is.
								birthday = birthday.substring(5, end);
							}
							headimgurl = information.getHeadImg();
							thisTime = System.currentTimeMillis();
							handler.sendEmptyMessage(1);
							Log.i(TAG, "type" + personType);
							
                            /* 头像及家长头像文件 */
                            if (headimgurl != null && !headimgurl.equals("null")) {
                                // Head files are cached under HeadImg by the last URL segment; a
                                // missing URL maps to a file named "null".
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
                            /** 加载人员头像 */
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A cached head is decoded at 144 by 220 and sent in message
                                    // 3; a missing file leads to the download branch below.
                                    if (fileHead != null && fileHead.exists()) {
                                        if (!TextUtils.isEmpty(fileHead.getPath())) {
                                            Message msg = new Message();
                                            msg.what = 3;
                                            msg.obj = ImageLoaderWithCache.loadHeadImage(fileHead.getPath(), 144, 220);
                                            handler.sendMessage(msg);
                                        }
                                    } else if (!fileHead.exists()) {
                                        // The download starts only when this URL differs from
                                        // CheckInitData.Headimgurl. Message 3 with a null image
                                        // clears the old head first, and the downloaded file is
                                        // not shown for this swipe.
                                        if (headimgurl != null && !"null".equals(headimgurl) && !headimgurl.equals(CheckInitData.Headimgurl)) {
                                            Message msg = new Message();
                                            msg.what = 3;
                                            msg.obj = null;
                                            handler.sendMessage(msg);
                                            try {
                                                DownLoadFile.loadImage(headimgurl, width, height, "HeadImg",  getResources().getString(R.string.dir_path));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }).start();

                            /** 加载家长头像 */
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pickup heads are never downloaded here: a cached file is
                                    // shown, and otherwise message 4 with no bitmap sets the
                                    // default image.
                                    thisTime = System.currentTimeMillis();
                                    if (Fheadurl == null || "null".equals(Fheadurl)) {
                                        thisTime = System.currentTimeMillis();
                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.obj = null;
                                        handler.sendMessage(msg);
                                    } else {
                                        if (fileFHead != null && fileFHead.exists()) {
                                            if (!TextUtils.isEmpty(fileFHead.getPath())) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.obj = ImageLoaderWithCache.loadHeadImage(fileFHead.getPath(), 144, 220);
                                                handler.sendMessage(msg);
                                                System.out.println("加载头像时间：" + (System.currentTimeMillis() - thisTime));
                                            }
                                        } else if (!fileFHead.exists()) {
                                            if (Fheadurl != null && !Fheadurl.equals(CheckInitData.Fheadimgurl)) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                msg.obj = null;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                            }).start();

                            System.out.println("消耗时间==============" + (System.currentTimeMillis() - thisTime));
                            // Returns after the first match, so later entries with the same card
                            // number are not looked at.
                            return;
							
						}else{
							//挂失
							CARDNO = cardNo;
							// The card is known but not valid: the lost-card prompt is spoken and
							// message 25 shows the number in red.
							TaskService.speak("挂失卡", null, null);
							handler.sendEmptyMessage(25);
							return;
						}
					} else {
						// The fixed test number is checked on each entry that does not match, so
						// it reaches message 26 as soon as the first other entry is passed.
						if (cardNo.equals("0006028931")) {
							handler.sendEmptyMessage(26);
							return;
						}
					}
				}
			} else {
				// With no cache loaded it is reloaded, and this swipe is then treated as not
				// found.
				initInfoData();
			}

			if (cardNo.contains("0006028931")) {
				handler.sendEmptyMessage(26);
			} else {
				// Any card not found in the list is reported with message 2. The spoken prompt
				// runs only when TaskService.speeks is set.
				CARDNO = cardNo;
				handler.sendEmptyMessage(2);

				if (TaskService.speeks) {
					executorThread.execute(new NoAcceptThread());// 无效卡语音提示
				}
			}
		}

		/** 测试设备 **/
		public void testCard() {
			showView("测试卡");
			TaskService.speak("测试卡", null, null);
			if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
				File file = new File(getResources().getString(R.string.dir_path) + "/TakePictures/");
				if (!file.exists()) {
					file.mkdirs();
				}

				File ImageFile = new File(pathUtill.getDirPath()
						+ "/TakePictures/"
						+ new SimpleDateFormat(
						"yyyy-MM-dd").format(new Date())
						+ "/"
						+ "出厂测试");
				if (!ImageFile.exists()) {
					ImageFile.mkdirs();
				}
				mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
						+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
						+ "出厂测试" + "/" + System.currentTimeMillis() + ".jpg";
				mCameraSurPreview.TakePic();
			}
		}

		/** 判断点名分区 **/
		public void checkCode() {
			try {
				// A code of "0" means no partition. A null or non-numeric code or a failed write
				// throws, and the catch prints the exception.
				if (!Code.equals("0")) {
					// Mode 1 writes b with its fourth byte set to the code and then 0x0a; the cast
					// keeps the low 8 bits, so a code of 300 becomes 44. Mode 2 uses the grouped
					// buffers for codes below 13.
					if (sp.getPartitionRead() == 1) {
						b[3] = (byte) Integer.parseInt(Code);
						TaskService.mOutputStream.write(b);
						TaskService.mOutputStream.write(0x0a);
					}
					if (sp.getPartitionRead() == 2) {			
						if(Integer.parseInt(Code) < 13)
							oldPartitionCode();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 商业广告轮询线程 **/
	public class ShowBusinessThread extends Thread {
		@Override
		public void run() {
			// Loops while isCancle: it shows each business ad for its duration; when isBusinessAD
			// is false it waits at that index until notifythis, then moves on to the next index.
			while (isCancle) {
				for (int i = 0; i < standADs.size(); i++) {
					if(isBusinessAD){
						curADIndex = i;
						System.out.println("第" + curADIndex + "张广告" + standADs.get(curADIndex).getDuration() + "秒");
						adHandler.sendEmptyMessage(101);
						try {
							// Duration is in seconds. A non-numeric duration ends the carousel, as on
							// the main screen, rather than showing and recording ads with no pause.
							Thread.sleep(Integer.parseInt(standADs.get(curADIndex).getDuration()) * 1000);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							return;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						// notifythis locks the same thread object, so the wait here and the notify
						// there use one monitor.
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
		
		public synchronized void notifythis(){
			notify();
		}
	}

	/** 无效卡 */
	public class NoAcceptThread extends Thread {
		@Override
		public void run() {
			// Runs on the cached pool so the invalid-card prompt does not block the lookup thread.
			TaskService.speak("无效卡", null, null);
		}
	}

	public class UplayThread extends Thread{
		@Override
		public void run() {
			// Every 60 seconds while the USB device is present it reselects the slot and starts
			// the mode; starting a mode clears the running flag, so the loop ends after its sleep,
			// while mode 0 keeps it checking each minute.
			while(isUplayThreadRunning){
				if(isShared){
					photoIndex = 0;
					videoIndex = 0;
					if((videoPaths.size() > 0 || photoPaths.size() > 0)){
						if(photoThread != null){
							photoThread.interrupt();
						}
						// Interrupting any previous photo thread first means only the playback
						// started below continues.
						uplaySet();
						if(uplayModel == 1){
							isPlay = true;
							isOnlyPlayVideo = false;
							uplayThreadSet();
							uplayModel();
						}else if(uplayModel == 2){//播放图片
							if(photoPaths != null && photoPaths.size() > 0){
								isPlay = true;
								// Clearing isUplayThreadRunning ends this loop after the current 60-second
								// sleep, so photo-only playback in mode 2 runs once.
								isUplayThreadRunning = false;
								isReadCard = false;
								uplayThread = null;
								handler.sendEmptyMessage(21);
								playPhoto();
								isOnlyPlayVideo = false;
							}else if(videoPaths != null && videoPaths.size() > 0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								playVideo();
								isOnlyPlayVideo = false;
							}
						}else if(uplayModel == 3){//播放视频
							if(videoPaths != null && videoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								isOnlyPlayVideo = true;
								handler.sendEmptyMessage(21);
								onlyPlayVideo();
							}

						}else if(uplayModel == 4){//只播放图片
							if(photoPaths != null && photoPaths.size()>0){
								isPlay = true;
								uplayThreadSet();
								handler.sendEmptyMessage(21);
								onlyPlayPhoto();
								
							}
						}
					}
				}
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * 循环显示幼儿园广告图片
	 */
	
	public class ShowSchoolADThread extends Thread{
		
		@Override
		public void run() {
			// While isPlayImg: it marks the school run and shows each ad for needtimes seconds
			// through message 9; when isSchoolCancle is false or the list is empty it waits for
			// notifythis.
			while(isPlayImg){
				count ++;
				System.out.println("第几次进来========="+count);
				try {
					isSchoolAD = true;
					if(adslist != null && adslist.size()>0){
						System.out.println("进来播放幼儿园待机广告============="+"共"+adslist.size()+"张");
						for (int i=0;i< adslist.size();i++) {
 							if(isSchoolCancle){
 								// If the list shrank while the loop ran, the thread returns and no
 								// longer shows school ads.
 								if(adslist.size() > i){
 									currAdsIndex = i;//当前幼儿园广告索引，从0开始
 									System.out.println("幼儿园广告，当前广告索引====="+currAdsIndex);
 									handler.sendEmptyMessage(9);//显示幼儿园广告图片
 									// A needtimes that is not a number throws outside the inner
 									// try; the outer catch then ends the carousel, as on the main
 									// screen, rather than starting again from the first ad with
 									// no pause.
 									System.out.println("幼儿园广告，等待时间========"+Integer.parseInt(adslist.get(i).get("needtimes").toString()));
 									try {
 										Thread.sleep(Integer.parseInt(adslist.get(i).get("needtimes").toString())*1000);//等待时间，完成后再显示以后的图片
									} catch (Exception e) {
										e.printStackTrace();
									}

 								}else{
 									return;
 								}
 							}else{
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
					}else{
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
					// A needtimes value that is not a number ends the carousel here; any other
					// exception is dropped and the loop starts over.
					return;
				} catch (Exception e) {
					
				}
				
			}
			super.run();
		}
		
		public synchronized void notifythis() {
			notify();
		}
		
		
	}

	/**
	 * Counts in five-second steps while isBusinessAD is set: 36 steps reach 180000 exactly, which
	 * ends the business run, resets the count and posts 102. While the flag is clear it waits for
	 * notifythis.
	 */
	public class BusinessThreeMinutesTask extends Thread {
		
		@Override
		public void run() {
			while(true){
				
				
				if(isBusinessAD){
					businessADMillis = businessADMillis + 5000;
					
					System.out.println("广告====i:"+businessADMillis);
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // onDestroy interrupts the countdown
					}
					//商业广告满三分钟后切换到幼儿园广告
					if(businessADMillis==3*60*1000){
						// Clearing isBusinessAD pauses ShowBusinessThread and this task, and
						// setting isSchoolCancle lets the school side run once message 102
						// switches over.
						isBusinessAD = false;
						businessADMillis = 0;
						isSchoolCancle = true;
						adHandler.sendEmptyMessage(102);
					}
				}else{
					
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
		
		public synchronized void notifythis() {
			notify();
		}		
	}

	/**
	 * Same five-second count for school ads while isSchoolCancle is set; at 180000 it clears the
	 * school flags, sets isBusinessAD and posts 102 so business ads come next.
	 */
	public class SchoolThreeMinutesTask extends Thread {
		
		@Override
		public void run() {
			while(true){
					if(isSchoolCancle){
						schoolADMillis = schoolADMillis + 5000;
						
						System.out.println("广告====j:"+schoolADMillis);
						try {
							sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return; // onDestroy interrupts the countdown
						}
						//幼儿园广告满三分钟后切换到商业广告
						if(schoolADMillis==3*60*1000){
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
								wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						}						
					}
			}	
		}
		
		public synchronized void notifythis() {
			notify();
		}		
	}
}
