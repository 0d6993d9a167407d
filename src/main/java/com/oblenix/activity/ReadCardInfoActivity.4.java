package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.ReadCardTimeService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.db.service.TerminalADShowRecordService;
import com.oblenix.domain.ConfigInfo;
import com.oblenix.domain.Information;
import com.oblenix.domain.SinglePages;
import com.oblenix.domain.TerminalAD;
import com.oblenix.domain.TerminalADShowRecord;
import com.oblenix.interfaces.FileOperate;
import com.oblenix.interfaces.FileStruct;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.util.AnimUtil;
import com.oblenix.util.LogUtil;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * SimpleDateFormat is not thread-safe; this shared static instance is used only inside myHandler,
 * so all formatting happens on the handler's thread.
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity {
	private String TAG = ReadCardInfoActivity.class.getSimpleName();

	private FrameLayout readCardLayout;
	private LinearLayout teacherLayout;
	private LinearLayout tInfoLayout;
	private MyImageViewSecond Theadimg;
	private TextView TnameTxt, TdepartTxt;
	private LinearLayout childCardLayout;
	private FrameLayout cFrameLayout, fFrameLayout;
	private MyImageViewSecond Cheadimg, Cfheadimg;
	private LinearLayout cInfoLayout, fInfoLayout;
	private TextView CnameTxt, CfnameTxt, CcardNoTxt, CdepartTxt;
	private static FrameLayout cameraFrameLayout;
	private static LinearLayout cameraTimeLayout;
	private static TextView cameraTime;
	private static MyImageViewSecond cameraView;
	private static LinearLayout preview;
	private static CameraSurfacePreview mCameraSurPreview = null;
	private static Context context;
	private LinearLayout noacceptImg;
	private TextView noAcceptNo;
	public static MyVideoView myVideoView;

	private LinearLayout cardInfoLayout;// 读卡显示的布局
	private LinearLayout twoDimCodeLayout;// 读二维码显示的布局

	private static AutoScrollTextView autoScrollTextView;
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static MyImageView standbyImgview;
	public static int width;
	public static int height;

	/**
	 * Read in the video completion listener: playback advances to the next video when isRemove is
	 * false, or when isShared is true.
	 */
	public static boolean isRemove = true;
	public static boolean isShared = false;

	private SharePreferenceUtil sp;// 配置文件的读取类

	private ExecutorService executorThread;// 线程池
	private ScheduledExecutorService executorService;// 定时器服务线程
	private ExecutorService terminalExecutorService;
	private TimeThread timeThread;// 获取当前时间线程
	private PersonInfoService infoService;// 本地数据库服务类
	private CheckRecordsService checkRecordsService;
	private PersonInfoThread personInfoThread;
	private ChangeImg changeImg;

	private ReadCardTimeService timeService;// 时间段的服务类
	private List<SinglePages> pages;
	private SinglePageService pageService;

	private TerminalADShowRecordService adRecordService;
	private AnimUtil animUtil;
	private AudioManager mAudioManager;
	private PathUtil pathUtill;
	private FileStruct fileStruct;
	private ConfigInfo info;

	private LinearLayout playViewLayout;
	private TextView textViewName;
	private MyImageView imageViewOpenPhoto;

	private byte[] a;
	private byte[] aa;
	private byte[] b;
	private byte[] bb;
	private byte[] c;
	private byte[] cc;
	private byte[] d;

	private ArrayList<ArrayList<String>> paths;
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> audioPaths = new ArrayList<String>();
	private List<Information> infolist = null;
	private boolean isReadCard = false;
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	private String adShowType = "";
	private int curADIndex = 0;

	/**
	 * Case 101 reads standADs.get(curADIndex), so standADs must hold an element at curADIndex
	 * before that message is sent.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101: {
				// 显示当前待机广告并记录展示
				MyApplication.displayPictureImage(standbyImgview, standADs.get(curADIndex).getUrl());
				System.out.println("添加广告记录adShowType" + adShowType);
				// The timestamp has minute precision, so two displays within the same minute get
				// identical time strings.
				TerminalADShowRecord record = new TerminalADShowRecord(0, standADs.get(curADIndex).getGuid(),
						sdf.format(new Date()), adShowType, "1", 0);
				adRecordService.insert(record);
				System.out.println("添加广告记录" + record.getAdGuid());
				break;
			}
			case 102:
				System.out.println("商业或幼儿园待机广告播放完毕");
				// The water background is restored only when both standADs and adslist have
				// entries.
				if (standADs != null && standADs.size() > 0 && adslist != null && adslist.size() > 0) {
					MyApplication.displayPictureImage(standbyImgview, null);
					standbyImgview.setBackgroundResource(0);
					standbyImgview.setImageBitmap(null);
					standbyImgview.setBackgroundResource(R.drawable.water);
				}
				// timeFlag alternates 0 -> 1 -> 0 on each finished round; both branches call
				// showStandByBusinessAD, so only the flag differs.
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

	private int i = 0;
	private boolean isCancle = true;
	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;
	private int timeFlag = 0;
	int count = 0;
	private int j = 0;
	private boolean isSchoolCancle = true;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");
		System.out.println("ReadCardInfoActivity启动");

		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		getWindow().setBackgroundDrawable(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_readcardinfo);
		// The static field holds the application context, not the activity, so it does not keep
		// this activity alive.
		context = getApplicationContext();
		sp = new SharePreferenceUtil(getApplicationContext(), "saveConfig");

		// A cached pool serves one-off jobs such as reading the config file; terminal tasks share
		// a fixed pool of five threads.
		executorThread = Executors.newCachedThreadPool();
		terminalExecutorService = Executors.newFixedThreadPool(5);

		personInfoThread = new PersonInfoThread();
		infoService = new PersonInfoService(getApplicationContext());
		checkRecordsService = new CheckRecordsService(getApplicationContext());
		timeService = new ReadCardTimeService(this);// 初始化时间段的Service

		init();// 初始化
		initView();// 初始化
		initWeather();
		initStandByView();// 初始化待机广告界面
		createFloatView();// 悬浮窗口
		initInfoData();// 初始化人员信息
		initConfigData();// 读取配置文件信息

		changeImg = new ChangeImg();
		executorService.scheduleAtFixedRate(timeThread, 0, 10, TimeUnit.SECONDS);// 每10秒获取一次时间

		// Fixed byte frames built once here and not changed in this class; the three 5-byte frames
		// differ only in their last byte.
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

		initAdView();
		readCardAdData();// 获取广告数据

		Toast.makeText(context, "准备静默安装", Toast.LENGTH_LONG);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Runs on a separate thread, so mAudioManager, animUtil, width, height and pathUtill may
		// still be unset while onCreate continues.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 音量管理器
				animUtil = new AnimUtil();

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Static so other classes can read the display size in pixels once this thread has
				// run.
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
		// list rather than null.
		infolist = infoService.selectPersonInfo();
		Log.i(TAG, "更新界面缓存的人员信息======" + infolist.size());
		LogUtil.write2File("更新界面缓存的人员信息，条数：" + infolist.size(), context);
	}

	/**
	 * 初始化配置文件
	 */
	private void initConfigData() {
		// info stays unchanged until parsing finishes on a pool thread; any exception leaves it as
		// it was.
		executorThread.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				// The path is the dir_path resource plus "ConfigFile/config.json", so dir_path
				// must end with a separator.
				File file = new File(getResources().getString(R.string.dir_path) + "ConfigFile/config.json");
				try {
					InputStream instream = new FileInputStream(file);
					if (instream != null) {
						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
						String line = "";
						StringBuffer jsonBuffer = new StringBuffer();

						while ((line = buffreader.readLine()) != null) {
							// readLine drops line breaks, so the JSON is joined into one line
							// before parsing.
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

		// mHandler's handleMessage is empty, so any message the preview posts to it is dropped.
		mCameraSurPreview = new CameraSurfacePreview(getApplicationContext(), mHandler);

		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);

		pageService = new SinglePageService(this);

		pages = pageService.find();
		System.out.println("温馨提示==========" + pages.size());
		if (pages != null && pages.size() > 0) {
			String content = "";
			for (SinglePages p : pages) {
				// Each page is followed by six spaces; pages "A" and "B" give "A      B      ".
				content += p.getContent() + "      ";
			}
			if (content == null || content.length() == 0 || content.equals("null")) {
				autoScrollTextView.setVisibility(View.GONE);
				autoScrollTextView.setText("");
				// init is called with the window manager before startScroll or stopScroll in every
				// branch.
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

	/**
	 * Media comes from the "paths" intent extra (index 0 video, 1 photo, 2 audio) or, if that
	 * yields nothing, from the top level of /mnt/usbhost1.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fileStruct = new FileOperate();
				paths = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("paths");

				if (paths != null) {
					// The extra must hold at least three lists, otherwise get() throws
					// IndexOutOfBoundsException.
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
				}

				if (videoPaths != null && videoPaths.size() > 0) {
					// Playback starts here before the lists are sorted below.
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
						// listFiles returns null when the directory is missing or unreadable; the
						// check covers that case.
						File files[] = dir.listFiles();
						if (files != null && files.length > 0) {
							for (File f : files) {
								getVideoPhoto(f);
							}
						}
					}
				}

				if (videoPaths != null && videoPaths.size() > 0) {
					// Sorting is lexicographic by full path, so "10.mp4" comes before "2.mp4".
					Collections.sort(videoPaths);
				}
				if (photoPaths != null && photoPaths.size() > 0) {
					Collections.sort(photoPaths);
				}
				if (audioPaths != null && audioPaths.size() > 0) {
					Collections.sort(audioPaths);
				}
				// paths is rebuilt in the same video, photo, audio order for uplaySet and uplay.
				paths = new ArrayList<ArrayList<String>>();
				paths.clear();
				paths.add(videoPaths);
				paths.add(photoPaths);
				paths.add(audioPaths);
				// isShared is set only when there is something to show; audio alone does not start
				// playback.
				if ((videoPaths != null && videoPaths.size() > 0) || (photoPaths != null && photoPaths.size() > 0)) {
					isShared = true;
					uplaySet();
					uplay();
				}
			}
		}).start();
	}

	/**
	 * Only regular files are added; directories are skipped without being searched. A name that
	 * matches several extension arrays is added to each matching list.
	 */
	private void getVideoPhoto(File rootFile) {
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
	 * Requires initView to have run, since autoScrollTextView is assigned there.
	 */
	public static void remind() {
		autoScrollTextView.setVisibility(View.GONE);
	}

	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

}
