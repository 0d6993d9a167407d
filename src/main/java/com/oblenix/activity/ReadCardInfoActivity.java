package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.ReadCardTimeService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.Information;
import com.oblenix.domain.SinglePages;
import com.oblenix.domain.TerminalAD;
import com.oblenix.interfaces.FileStruct;
import com.oblenix.util.AnimUtil;
import com.oblenix.util.PathUtil;
import com.oblenix.util.SharePreferenceUtil;
import com.oblenix.view.AutoScrollTextView;
import com.oblenix.view.CameraSurfacePreview;
import com.oblenix.view.MyImageView;
import com.oblenix.view.MyImageViewSecond;
import com.oblenix.view.MyVideoView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity {
	// 更新时间
	private static final int UPDATE_TIME = 7;
	// 无法接受
	private static final int NO_ACCEPT = 2;
	
	/**
	 * The handler tells messages apart by these what codes, so every constant must keep a distinct
	 * value. 1 to 26, 101 and 102 are taken; 6, 8 and 10 are free.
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
	private static final int CHANGE_AD = 101;
	private static final int CANCLE_STAND_AD = 102;
	/**
	 * Receivers match these actions by exact string, so the senders must use the same text.
	 */
	private static final String PATH_ACTION = "android.intent.action.paths";
	private static final String USB_REMOVE = "android.intent.action.usbremove";
	private static final String VISIBLE_PLAYVIEW = "action_visible_playview";
	/**
	 * Static fields outlive the activity that sets them and are shared by every instance. A new
	 * instance overwrites what the previous one stored.
	 */
	private static AutoScrollTextView autoScrollTextView;
	private static FrameLayout cameraFrameLayout;
	private static TextView cameraTime;
	private static LinearLayout cameraTimeLayout;
	private static MyImageViewSecond cameraView;
	private static Context context;
	/**
	 * width and height stay 0 until something assigns them.
	 */
	public static int height;
	public static MyVideoView myVideoView;
	public static TextView noUploadRecord;
	public static LinearLayout noUploadRecordLayout;
	private static LinearLayout preview;
	static long startTime;
	public static MediaPlayer uplayMediaPlay;
	public static int width;
	/**
	 * One SimpleDateFormat shared by all instances. It is not thread-safe, so use it from one
	 * thread at a time. The pattern gives minute precision on a 24-hour clock.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static CameraSurfacePreview mCameraSurPreview = null;
	public static String cardNo = "";
	public static int cameraViewFlag = -1;
	private static String CARDNO = "";
	private static int sameCardNoCount = 1;
	private static String oldCardNo = "";
	public static boolean isRemove = true;
	public static boolean isShared = false;
	public static boolean isPlayVideo = false;
	public static boolean isPlayPhoto = false;
	public static boolean isPlay = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initialises this class,
	 * and it throws if that thread has no Looper. handleMessage is empty, so any message sent here
	 * is consumed without effect.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private CheckRecordsService checkRecordsService;
	public static String headimgurl;

	public static String Fheadurl = null;
	private PersonInfoService infoService;
	private String ClsAliases;
	private String ClsGuid;
	private String Code;
	private String Fname;
	private String aliases;
	private String personType;
	private String photoName;
	private String birthday;
	private FrameLayout cFrameLayout;
	private FrameLayout fFrameLayout;
	private MyImageViewSecond Cheadimg;
	private MyImageViewSecond Cfheadimg;
	private MyImageViewSecond Theadimg;
	private SharePreferenceUtil sp;
	private String TAG = ReadCardInfoActivity.class.getSimpleName();
	private TextView TnameTxt;
	private byte[] mj = { 0x01 };
	private byte[] a;
	private byte[] aa;
	private byte[] b;
	private byte[] bb;
	private byte[] c;
	private byte[] cc;
	private byte[] d;
	private TextView TdepartTxt;

	private TextView CnameTxt;
	private TextView CfnameTxt;
	private TextView CcardNoTxt;

	private TextView CdepartTxt;

	private TimeThread timeThread;
	private Thread thread;
	private Thread uThread;

	private PersonInfoThread personInfoThread;
	private ShowBusinessThread businessADThread;
	private ShowSchoolADThread schoolADThread;
	private UplayThread uplayThread;
	private PathUtil pathUtill;
	private ArrayList<ArrayList<String>> paths;
	private ChangeImg changeImg;
	private List<SinglePages> pages;
	private SinglePageService pageService;
	private ReadCardTimeService timeService;
	private TerminalADService adService;
	private TerminalADShowRecordService adRecordService;
	private AnimUtil animUtil;
	private ConfigInfo info;
	private FileStruct fileStruct;
	private AudioManager mAudioManager;
	private MediaPlayer waitMediaPlay;
	private Animation standAnim;
	private Animation uplayAnim;
	private ScheduledExecutorService executorService;
	private ExecutorService executorThread;
	private ExecutorService terminalExecutorService;
	private LinearLayout timeLayout;
	private TextView timeTV;
	private TextView dateTV;
	private TextView minusTxt;

	private TextView hourTxt;
	public String depart;
	
	public String name;
   
	private LinearLayout tInfoLayout;

	private LinearLayout playViewLayout;

	private LinearLayout fInfoLayout;

	private LinearLayout cInfoLayout;

	private LinearLayout cardInfoLayout;
	private LinearLayout childCardLayout;
	private LinearLayout teacherLayout;
	private LinearLayout floatLayout;
	private LinearLayout twoDimCodeLayout;
	private LinearLayout noacceptImg;
	private TextView noAcceptNo;
	private MyImageView imageViewOpenPhoto;

	private TextView textViewName;

	private FrameLayout readCardLayout;

	private TextView dateTxt;
	private ImageView readCardAD;

	LinearLayout mFloatLayout;
	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	String adPath;
	String begin;
	String end;
	String temp;
	String temp1;
	String temp2;
	String voicetype;
	long thisTime;

	private boolean isPlayImg = true;
	/**
	 * The index into adslist is only valid while it is below adslist.size(), and an empty list has
	 * no valid index.
	 */
	private int currAdsIndex = 0;
	private List<HashMap<String, String>> adslist = new ArrayList<>();
	private ArrayList<String> videoPaths = new ArrayList<>();
	private ArrayList<String> photoPaths = new ArrayList<>();
	private ArrayList<String> audioPaths = new ArrayList<>();
	/**
	 * photoIndex, videoIndex and audioIndex index photoPaths, videoPaths and audioPaths. Each must
	 * stay below its list's size.
	 */
	private int photoIndex = 0;
	private int videoIndex = 0;
	private String dateStamp = "";
	/**
	 * infolist starts as null rather than empty, so readers must check for null before using it.
	 */
	private List<Information> infolist = null;
	private int audioIndex = 0;
	private int uplayIndex = 0;
	private int waitIndex = 0;
	private int uplayModel = 0;
	private boolean isWait = false;
	private boolean isUplay = false;
	private boolean isOnlyPlayVideo = false;
	private boolean iscancle = true;
	private boolean isSpeekTime = false;
	private boolean isInTime = false;
	private String fileNameHead = null;
	private String fileNameFHead = null;
	private boolean isPause = false;
	private boolean isReadCard = false;
	/**
	 * These are boxed Integers. Compare their values with equals or by unboxing.
	 */
	private Integer intUplayWait = 1;
	private Integer intWait = 2;
	private int readCount = 0;
	private int readStuCount = 0;
	private int readTecCount = 0;
	private int acceptCount = 0;
	private int noAcceptCount = 0;
	private int defaultBitmap = R.drawable.head;
	private String amADUrl = "";
	private String pmADUrl = "";
	private List<TerminalAD> standADs = new ArrayList<>();

	private ThreeMinutesTask businessTask = null;
	private ThreeMinutesSecondTask schoolTask = null;

	
	public static MyImageView standbyImgview;

	/**
	 * run posts UPDATE_TIME once and then returns. Each further time update needs another message
	 * or a new thread, and a Thread object cannot be started twice.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			// Only the message is sent from this thread. The view work is done by whatever handles
			// UPDATE_TIME on the handler's own thread.
			handler.sendEmptyMessage(UPDATE_TIME);
		}
	}


}
