package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

/**
 * Lint warns when a SimpleDateFormat is built without an explicit Locale. This suppression covers
 * sdf, which therefore formats with the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity {
	/**
	 * This is a custom broadcast action. Receivers match it by the exact string, so it must stay
	 * identical to the action the sender uses.
	 */
	private static final String PATH_ACTION = "android.intent.action.paths";
	private static final String VISIBLE_PLAYVIEW = "action_visible_playview";
	/**
	 * These are handler message codes. The handler tells messages apart only by this number, so
	 * each value must stay unique. 6, 8 and 10 are not defined here, and the ad codes sit apart at
	 * 101 and 102.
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
	private static final int CHANGE_AD = 101;
	private static final int CANCLE_STAND_AD = 102;
	private static AutoScrollTextView autoScrollTextView;
	private static TextView cameraTime;
	private static LinearLayout cameraTimeLayout;
	private static FrameLayout cameraFrameLayout;
	private static MyImageViewSecond cameraView;
	private static LinearLayout preview;
	private static CameraSurfacePreview mCameraSurPreview = null;	
	public static String headimgurl;
	public static String Fheadurl = null;
	public static MediaPlayer uplayMediaPlay;
	public static MyVideoView myVideoView;
	static long startTime;
	long thisTime;
	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;

	private FrameLayout readCardLayout;//教师读卡
	private LinearLayout teacherLayout;//教师读卡
	private LinearLayout playViewLayout;
	private LinearLayout timeLayout;//日历显示
	private LinearLayout floatLayout;
	private LinearLayout noacceptImg;
	private LinearLayout cardInfoLayout;
	private LinearLayout childCardLayout;
	private LinearLayout twoDimCodeLayout;

	private TextView minusTxt;
	private TextView dateTxt;
	private TextView hourTxt;
	private TextView noAcceptNo;
	private ImageView readCardAD;
	public static LinearLayout noUploadRecordLayout;
	public static TextView noUploadRecord;
	private LinearLayout tInfoLayout;//角色名称栏目的布局容器
	private LinearLayout fInfoLayout;//家长信息栏目的布局容器
	private LinearLayout cInfoLayout;//儿童信息的布局容器
	private FrameLayout cFrameLayout;
	private FrameLayout fFrameLayout;
	private  String ClsAliases=null;
	public String depart;
	public String name;

	private TextView CnameTxt;
	private String Code;
	private TextView CcardNoTxt;
	private TextView CfnameTxt;
	private TextView CdepartTxt;
	private TextView TnameTxt;
	private TextView TdepartTxt;

	public static int width;
	public static int height;

	private String personType;
	private String ClsGuid;
	private String Fname;
	private TextView textViewName;


	private MyImageViewSecond Cheadimg;//儿童图像
	private MyImageViewSecond Cfheadimg;
	private MyImageViewSecond Theadimg;
	public static MyImageView standbyImgview;

	private ChangeImg changeImg;

	private FileStruct fileStruct;
	private TimeThread timeThread;//启动线程刷新界面上的时间

	private SharePreferenceUtil sp;
	private Animation standAnim;
	private Animation uplayAnim;
	private AnimUtil animUtil;
	private AudioManager mAudioManager;
	private PersonInfoService infoService;
	private SinglePageService pageService;
	private ReadCardTimeService timeService;
	private TerminalADService adService;
	private TerminalADShowRecordService adRecordService;
	private CheckRecordsService checkRecordsService;
	private UplayThread uplayThread;
	private PersonInfoThread personInfoThread;
	private ConfigInfo info;
	private byte[] a;	
	private byte[] b;
	private byte[] c;
	private byte[] d;
	private byte[] aa;	
	private byte[] bb;
	private byte[] cc;


	private MediaPlayer waitMediaPlay;
	private ShowBusinessThread businessADThread;
	private ShowSchoolADThread schoolADThread;
	private ScheduledExecutorService executorService;
	private ExecutorService executorThread;
	private ExecutorService terminalExecutorService;


    String adPath;
    String begin;
    String end;
    String temp,temp1,temp2;
    String voicetype;


	private MyImageView imageViewOpenPhoto;

	private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();
	private byte[] mj={1};
	private boolean isPlayImg=true;
	public static int cameraViewFlag=-1;
	private int currAdsIndex=0;
	private List<HashMap<String,String>> adslist = new ArrayList<HashMap<String, String>>();
	/**
	 * infolist starts as null, while adslist starts as an empty list. Code that reads infolist
	 * before it is assigned must check it for null first.
	 */
	private List<Information> infolist=null;
	private List<SinglePages> pages;

	public static String cardNo="";
	/**
	 * These card fields are static, so they outlive any single activity instance, and the
	 * repeat-swipe count and last card number carry over when the activity is recreated.
	 */
	private static  String CARDNO="";
	private static int sameCardNoCount=1;//重复刷卡次数
	private static String oldCardNo="";//最后一次刷卡卡号
	private String birthday;
	public static boolean isRemove=true;
	public static boolean isShared=false;
	public static boolean isPlayVideo=false;
	public static boolean isPlayPhoto=false;
	private String dateStamp="";
	private Thread thread;
	private Thread uThread;
	private int audioIndex=0;
	private int uplayIndex=0;
	private int waitIndex=0;
	private int uplayModel=0;
	private boolean isWait=false;
	private boolean isUplay=false;
	private boolean isOnlyPlayVideo=false;
	private boolean iscancle=true;
	private boolean isSpeekTime=false;
	private boolean isInTime=false;
	private String photoName;
	private String fileNameHead=null;
	private String fileNameFHead=null;
	private boolean isPause=false;
	private boolean isReadCard=false;
	private Integer intUplayWait=1;	
	private Integer intWait=2;	
	/**
	 * This is also a custom broadcast action matched by its exact string. Changing it breaks
	 * delivery unless the sender changes with it.
	 */
	private static final String USB_REMOVE = "android.intent.action.usbremove";
	private PathUtil pathUtill;
	private ArrayList<ArrayList<String>> paths;
	private ArrayList<String> videoPaths=new ArrayList<String>();
	private ArrayList<String> photoPaths=new ArrayList<String>();
	private ArrayList<String> audioPaths=new ArrayList<String>();
	private String aliases;


	private static  Context context = null;
	/**
	 * One SimpleDateFormat is shared by every instance of this activity. SimpleDateFormat is not
	 * thread-safe, so it must be used from only one thread at a time. The pattern stops at minutes
	 * and drops seconds.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private int photoIndex=0;
	private int videoIndex=0;

	private int readCount=0;
	private int readStuCount=0;
	private int readTecCount=0;
	private int acceptCount=0;
	private int noAcceptCount=0;
	private int defaultBitmap=R.drawable.head;

	private String amADUrl="";
	private String pmADUrl="";
	public static boolean isPlay=false;



	private List<TerminalAD> standADs=new ArrayList<TerminalAD>();
	private TextView timeTV;
	private TextView dateTV;


	private ThreeMinutesTask businessTask=null;
	private ThreeMinutesSecondTask schoolTask=null;
	
	/**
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
}
