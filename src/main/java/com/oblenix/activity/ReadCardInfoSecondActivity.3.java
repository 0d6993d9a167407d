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
import com.oblenix.net.service.TaskService;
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
 * 读卡信息界面
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoSecondActivity extends TouchActivity {

	private String TAG = ReadCardInfoSecondActivity.class.getSimpleName();

	/**
	 * Shared static formatter with minute precision. SimpleDateFormat is not thread-safe, so use
	 * it from one thread only, as the handler does.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public static int width;
	public static int height;
	public static MyImageView standbyImgview;

	private static AutoScrollTextView autoScrollTextView;
	// 读卡区人员信息相关组件
	private FrameLayout readCardLayout;
	private LinearLayout teacherLayout;
	private LinearLayout tInfoLayout;
	private MyImageViewSecond Theadimg;
	private TextView TnameTxt;
	private TextView TdepartTxt;
 
	private AudioManager mAudioManager;

	// 指令字节
	private byte[] b;
	private byte[] cc;
	private byte[] bb;
	private byte[] a;
	private byte[] c;
	private byte[] d;
	private byte[] aa;

	private AnimUtil animUtil;

	private LinearLayout childCardLayout;
	private FrameLayout cFrameLayout;
	private FrameLayout fFrameLayout;

	private LinearLayout cInfoLayout;
	private LinearLayout fInfoLayout;

	private TextView CnameTxt;
	private TextView CfnameTxt;
	private TextView CcardNoTxt;
	private TextView CdepartTxt;
	private MyImageViewSecond Cheadimg;
	private MyImageViewSecond Cfheadimg;
	private static FrameLayout cameraFrameLayout;
	private static LinearLayout cameraTimeLayout;
	private static TextView cameraTime;
	private LinearLayout noacceptImg;
	private TextView noAcceptNo;
	private LinearLayout cardInfoLayout;
	private LinearLayout twoDimCodeLayout;
	private static MyImageViewSecond cameraView;

	private TerminalADShowRecordService adRecordService;

	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();
	// 拍照相关
	private static LinearLayout preview;
	private static CameraSurfacePreview mCameraSurPreview = null;

	private static Context context;

	private SharePreferenceUtil sp;
	private SinglePageService pageService;
	private List<SinglePages> pages;

	private TimeThread timeThread;
	private ReadCardTimeService timeService;
	private ScheduledExecutorService executorService;//定时器服务
	private ExecutorService executorThread;//线程池

	private ConfigInfo info;

	private CheckRecordsService checkRecordsService;
	private PathUtil pathUtill;

	private PersonInfoThread personInfoThread;
	private PersonInfoService infoService;
	private ExecutorService terminalExecutorService;// 线程池
	private ChangeImg changeImg;
	private LinearLayout playViewLayout;
	private TextView textViewName;
	private MyImageView imageViewOpenPhoto;
	public static MyVideoView myVideoView;
	private FileStruct fileStruct;
	private ArrayList<ArrayList<String>> paths;

	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> audioPaths = new ArrayList<String>();

	private List<Information> infolist = null;

	private boolean isReadCard = false;

	/**
	 * These static flags are shared by every instance. With the defaults (isRemove true, isShared
	 * false), a finished video does not move on to the next one.
	 */
	public static boolean isRemove = true;
	public static boolean isShared = false;

	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	/**广告展示类型标识符 */
	private String adShowType = "";
	/**广告索引 */
	private int curADIndex = 0;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. So the view updates below run on the UI thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// curADIndex must lie in 0..standADs.size()-1, or get() throws an
				// IndexOutOfBoundsException. The show record takes the adShowType set at this
				// moment and a minute-precision time.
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
				// The picture is cleared and reset to the water drawable only when both standADs
				// and adslist have entries.
				if (standADs != null && standADs.size() > 0 && adslist != null
						&& adslist.size() > 0) {
					MyApplication.displayPictureImage(standbyImgview, null);
					standbyImgview.setBackgroundResource(0);
					standbyImgview.setImageBitmap(null);
					standbyImgview.setBackgroundResource(R.drawable.water);
				}
				// Each 102 message flips timeFlag between 0 and 1. Both branches start the next
				// round through showStandByBusinessAD.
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

	private int i = 0;
	private boolean isCancle = true;
	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;
	private int timeFlag = 0;
	int count = 0;
	private int j = 0;
	private boolean isSchoolCancle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		System.out.println("ReadCardInfoActivity启动");
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().setBackgroundDrawable(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_readcardinfo);
		context = getApplicationContext();
		sp = new SharePreferenceUtil(getApplicationContext(), "saveConfig");
		executorThread = Executors.newCachedThreadPool();
		terminalExecutorService = Executors.newFixedThreadPool(5);

		personInfoThread = new PersonInfoThread();
		infoService = new PersonInfoService(getApplicationContext());
		checkRecordsService = new CheckRecordsService(getApplicationContext());
		timeService = new ReadCardTimeService(ReadCardInfoSecondActivity.this);
		init();
		initView();
		initWeather();
		initStandByView();
		createFloatView();
		initInfoData();
		initConfigData();
		changeImg = new ChangeImg();
		// Runs timeThread right away and then every 10 seconds. executorService and timeThread
		// must already be set by the calls above, or this line throws a NullPointerException.
		executorService.scheduleAtFixedRate(timeThread, 0, 10,
				TimeUnit.SECONDS);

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

	private void init() {

		// Everything set in this thread (width, height, animUtil, pathUtill, mAudioManager) is not
		// ready when onCreate returns. Code that reads these fields must run after this thread has
		// finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				animUtil = new AnimUtil();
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

	private void initInfoData() {
		infolist = infoService.selectPersonInfo();
		// selectPersonInfo must return a non-null list, since size() is called on it directly.
		Log.i(TAG, "更新界面缓存的人员信息======" + infolist.size());
		LogUtil.write2File("更新界面缓存的人员信息，条数：" + infolist.size(),
				context);
	}

	// 读取本地配置文件
	private void initConfigData() {
		// info stays null until the file is parsed. It also stays null if the file is missing or
		// reading fails, because the exception is swallowed.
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
							// Lines are joined without line breaks. For example, "{" and
							// "\"a\":1}" become "{\"a\":1}", which is fine for JSON.
							str.append(line);
						}
					}
				} catch (Exception e) {
					// 配置文件读取失败时忽略
				}
			}
		}));
	}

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
		mCameraSurPreview = new CameraSurfacePreview(getApplicationContext());
		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);
		pageService = new SinglePageService(this);
		pages = pageService.find();
		System.out.println("温馨提示==========" + pages.size());
		if (pages != null && pages.size() > 0) {
			String content = "";
			for (SinglePages singlePage : pages) {
				// Every page is followed by six spaces. Pages "A" and "B" give "A      B      ",
				// which scrolls as one line.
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

	private void initVideoView() {
		myVideoView = (MyVideoView) findViewById(R.id.myVideoView);
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The next video starts only if isRemove is false or isShared is true. Otherwise
				// playback stops after the current clip.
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
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				fileStruct = new FileOperate();
				// The "paths" extra is read by position: 0 is video, 1 is photo and 2 is audio. It
				// must hold at least three lists.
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
					// Only the top level of the directory is scanned. getVideoPhoto adds plain
					// files only, so subfolders are skipped.
					File list = new File("/mnt/usbhost1");
					File[] files = list.listFiles();
					if (files != null && files.length > 0) {
						for (File file : files) {
							getVideoPhoto(file);
						}
					}
				}
				if (videoPaths != null && videoPaths.size() > 0) {
					// The sort compares full path strings, so "/x/10.mp4" comes before "/x/2.mp4".
					Collections.sort(videoPaths);
				}
				if (photoPaths != null && photoPaths.size() > 0) {
					Collections.sort(photoPaths);
				}
				if (audioPaths != null && audioPaths.size() > 0) {
					Collections.sort(audioPaths);
				}
				// paths is rebuilt in the same video, photo, audio order that the Intent branch
				// expects.
				paths = new ArrayList<ArrayList<String>>();
				paths.clear();
				paths.add(videoPaths);
				paths.add(photoPaths);
				paths.add(audioPaths);
				// isShared is set before playback starts so that the completion listener keeps
				// moving to the next video.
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
		// A name that matches more than one ending array is added to each matching list.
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

	/**
	 * Uses the view from the most recent initView, so call it only after an instance has finished
	 * onCreate.
	 */
	public static void remind() {
		autoScrollTextView.setVisibility(View.GONE);
	}

	public void testCard() {
		showView("测试卡");
		TaskService.speak("测试卡", null, null);
		// A picture is taken only when the preview and its camera both exist. Otherwise only the
		// text and speech are shown.
		if (mCameraSurPreview != null && mCameraSurPreview.mCamera != null) {
			File file = new File(getResources().getString(R.string.dir_path)
					+ "/TakePictures/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// The folder must exist before TakePic writes to it.
			File ImageFile = new File(pathUtill.getDirPath() + "/TakePictures/"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
					+ "出厂测试");
			if (!ImageFile.exists()) {
				ImageFile.mkdirs();
			}
			// The photo is saved as <dir>/TakePictures/<yyyy-MM-dd>/出厂测试/<current millis>.jpg, so
			// repeated tests on the same day do not overwrite each other.
			mCameraSurPreview.filename = pathUtill.getDirPath() + "/TakePictures/"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
					+ "出厂测试" + "/" + System.currentTimeMillis() + ".jpg";
			mCameraSurPreview.TakePic();
		}
	}

}
