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
 * 主界面
 *
 */
@SuppressLint("SimpleDateFormat")
public class ReadCardInfoFourActivity extends TouchActivity{
	private String TAG=ReadCardInfoSecondActivity.class.getSimpleName();
	
	/** 刷卡老师信息布局 */
	private LinearLayout teacherLayout;
	/** 老师信息 */
	private LinearLayout tInfoLayout;
	/** 老师头像 */
	private MyImageViewSecond Theadimg;
	/** 老师名字文本框 */
	private TextView TnameTxt;
	/** 老师部门文本框 */
	private TextView TdepartTxt;
	/** 刷卡刷码布局 */
	private FrameLayout readCardLayout;
	
	/** 宝宝信息布局 */
	private LinearLayout childCardLayout;
	/** 宝宝信息 */
	private LinearLayout cInfoLayout;
	/** 家长信息 */
	private LinearLayout fInfoLayout;
	/** 宝宝头像 */
	private MyImageViewSecond Cheadimg;
	/** 家长头像 */
	private MyImageViewSecond Cfheadimg;
	/** 单刷刷卡 */
	private FrameLayout cFrameLayout;
	/** 双刷刷卡 */
	private FrameLayout fFrameLayout;
	/** 宝宝名字文本框 */
	private TextView CnameTxt;
	/** 家长名字文本框 */
	private TextView CfnameTxt;
	/** 宝宝卡号文本框 */
	private TextView CcardNoTxt;
	/** 宝宝班级文本框 */
	private TextView CdepartTxt;
	/** 人脸识别视频布局 */
	private static FrameLayout cameraFrameLayout;
	/** 时间文本框层 */
	private static LinearLayout cameraTimeLayout;
	/** 时间 */
	private static TextView cameraTime;
	/** 视频View */
	private static MyImageViewSecond cameraView;
	/** 相机 */
	private static LinearLayout preview;
	
	/** 无权限刷卡布局 */
	private LinearLayout noacceptImg;
	/** 无权限刷卡卡号 */
	private TextView noAcceptNo;
	
	/** 上下文 */
	private static Context context;
	/** 摄像头预览 */
	private static CameraSurfacePreview mCameraSurPreview = null;
	/** 滚动通知 */
	private static AutoScrollTextView autoScrollTextView;
	
	/** 视频播放父布局 */
	private LinearLayout playViewLayout;
	/** 视频播放文本框 */
	private TextView textViewName;
	/** 视频播放图片 */
	private MyImageView imageViewOpenPhoto;
	/** 视频播放View */
	public static MyVideoView myVideoView;

	/** 待机广告 */
	public static MyImageView standbyImgview;
	
	/**
	 * Static, so every instance and the completion listener share them. With isRemove true and
	 * isShared false, playback does not advance.
	 */
	public static boolean isRemove = true;
	public static boolean isShared = false;
	
	/** 线程池 */
	private ExecutorService executorThread;
	/** 线程池 */
	private ExecutorService terminalExecutorService;
	
	/** 人员信息线程 */
	private PersonInfoThread personInfoThread;
	/** 人员信息service */
	private PersonInfoService infoService;
	/** 考勤记录service */
	private CheckRecordsService checkRecordsService;
	/** 终端广告展示记录service */
	private TerminalADShowRecordService adRecordService;
	
	/** 视频播放地址、图片播放地址、音频播报地址 */
	private ArrayList<ArrayList<String>> paths;
	
	/** 文件类型判断 */
	private FileStruct fileStruct;
	
	/** 定时任务 */
	private ScheduledExecutorService executorService;
	private  TimeThread timeThread;
	private  ChangeImg changeImg;
	
	/** 宽 */
	public static int width;
	/** 高 */
	public static int height;
	
	/** 串口指令 */
	private byte[] a, aa, c, d;
	/** 串口指令 */
	private byte[] b, bb, cc;
	
	/** 路径工具类 */
	private PathUtil pathUtill;
	
	/** 动画处理 */
	private AnimUtil animUtil;
	private int i = 0;  
	private boolean isCancle = true;
	private boolean isBusinessAD = true;
	private boolean isSchoolAD = false;
	
	private int timeFlag = 0;//交替播放商业广告和幼儿园广告的标志
	int count = 0;
	private int j = 0;
	private boolean isSchoolCancle = true;
	
	private AudioManager mAudioManager;
	
	/** SharePrefrence */
	private SharePreferenceUtil sp;
	/** 温馨提示单页service */
	private SinglePageService pageService;
	/** 程序配置项 */
	private ConfigInfo info;
	private ReadCardTimeService timeService;
	
	/** 待机广告列表 */
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String,String>>();
	/** 视频播放路径 */
	private  ArrayList<String> videoPaths = new ArrayList<String>();
	/** 图片播放路径 */
	private  ArrayList<String> photoPaths = new ArrayList<String>();
	/** 音频播放路径 */
	private  ArrayList<String> audioPaths = new ArrayList<String>();

	private List<Information> infolist = null;
	
	/** 卡信息 */
	private LinearLayout cardInfoLayout;
	/** 二维码布局 */
	private LinearLayout twoDimCodeLayout;
	private boolean isReadCard  = false;
	
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	private List<SinglePages> pages;
	private String adShowType = "";
	
	private int curADIndex = 0;
	
	/**
	 * Runs on the thread that built the activity, since Handler() binds to the current Looper.
	 * Message 101 shows one standby ad; message 102 ends a standby round and starts the next.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// curADIndex must point inside standADs before 101 is posted, or get() throws.
				MyApplication.displayPictureImage(standbyImgview, standADs.get(curADIndex).getUrl());
				System.out.println("添加广告记录adShowType"+adShowType);
				// The show time comes from sdf, so it has minute precision and two shows within
				// one minute get the same timestamp. adShowType is read at handling time, not at
				// posting time.
				TerminalADShowRecord record = new TerminalADShowRecord(0,standADs.get(curADIndex).getGuid() , sdf.format(new Date()), adShowType,"1",0);
				adRecordService.insert(record);
				System.out.println("添加广告记录"+record.getAdGuid());
				break;
			case 102:
				System.out.println("商业或幼儿园待机广告播放完毕");
				// The water background replaces the previous ad image only when both ad lists hold
				// entries.
				if(standADs!=null&&standADs.size()>0 && adslist!=null  && adslist.size()>0){
					MyApplication.displayPictureImage(standbyImgview, null);
					standbyImgview.setBackgroundResource(0);
					standbyImgview.setImageBitmap(null);
					standbyImgview.setBackgroundResource(R.drawable.water);
				}
				// timeFlag flips between 0 and 1 on every message 102, whichever branch runs.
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
	/** 保存时间到视频上 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate");
		System.out.println("ReadCardInfoActivity启动");
		// 取消窗口背景
		getWindow().setBackgroundDrawable(null);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, or Android throws.
		setContentView(R.layout.activity_readcardinfo);
		// The application context is stored in a static field so the static members can use it
		// without holding the activity.
		context = getApplicationContext();
		
		sp = new SharePreferenceUtil(getApplicationContext(), "saveConfig");
		
		//初始化线程池
		executorThread = Executors.newCachedThreadPool();
		// Caps concurrent terminal tasks at five; extra tasks wait in the queue.
		terminalExecutorService = Executors.newFixedThreadPool(5);
		personInfoThread = new PersonInfoThread();
		infoService = new PersonInfoService(getApplicationContext());
		checkRecordsService = new CheckRecordsService(getApplicationContext());
		timeService = new ReadCardTimeService(this);
		// init fills mAudioManager, animUtil, pathUtill, width and height on a background thread.
		// Code running right after this line can still see null or 0.
		init();
		initView();
		initWeather();
		initStandByView();
		createFloatView();
		//初始化界面缓存的人员信息
		initInfoData();
		//初始化配置文件
		initConfigData();
		changeImg = new ChangeImg();
		// 定时任务
		executorService.scheduleAtFixedRate(timeThread, 0, 10, TimeUnit.SECONDS);
		
		// 相关指令语句初始化
		b = new byte[5];
		// Masking with 0xff leaves these constants unchanged, and the cast keeps the low 8 bits,
		// so 0xAA is stored as the signed byte -86. b, bb and cc differ only in their last byte.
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

		// These three-byte commands all end with 0x0D.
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
        
        initAdView();
        readCardAdData();
		Toast.makeText(context, "准备静默安装", Toast.LENGTH_LONG);
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				animUtil = new AnimUtil();
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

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
		// size() is called directly, so selectPersonInfo must return a list and not null.
		infolist = infoService.selectPersonInfo();
		Log.i(TAG,"更新界面缓存的人员信息======"+infolist.size());
		LogUtil.write2File("更新界面缓存的人员信息，条数："+infolist.size(), context);
	}

	/**
	 * 初始化配置文件
	 */
	private void initConfigData() {
		// info stays null until this task finishes. It also stays null if the file is missing or
		// parsing fails, because the exception is swallowed.
		executorThread.execute(new  Thread(new Runnable() {
			@Override
			public void run() {
				// The path is joined without a separator, so dir_path must end with one.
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
		mCameraSurPreview = new CameraSurfacePreview(getApplicationContext());
		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);
		pageService = new SinglePageService(this);
		pages = pageService.find();
		System.out.println("温馨提示=========="+pages.size());
		String content = "";
		// Pages are joined with six trailing spaces each, e.g. "A" and "B" give "A      B      ".
		if(pages != null && pages.size()>0){
			for (SinglePages singlePage : pages) {
				content += singlePage.getContent()+"      ";
			}
			// init runs in both branches before the scroll is started or stopped.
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
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The next item plays unless isRemove is true and isShared is false.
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
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				fileStruct = new FileOperate();
				// The extra must hold at least three lists, in the order video, photo, audio. Any
				// of them may be null, which the checks below allow for.
				paths = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("paths");
				if(paths != null){
					videoPaths = paths.get(0);
					photoPaths = paths.get(1);
					audioPaths = paths.get(2);
				}
				// Video takes priority over photos. The USB folder is scanned only when both
				// intent lists are empty.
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
					// Only the top level of the folder is read; subfolders are skipped. If the
					// folder is missing, listFiles returns null and nothing is added.
					File usbDir = new File("/mnt/usbhost1");
					File[] files = usbDir.listFiles();
					if(files!=null&&files.length>0){
						for (File file : files) {
							getVideoPhoto(file);
						}
					}
				}
				
				if(videoPaths!=null && videoPaths.size()>0){
					// The sort is by full path as text, so "10.mp4" comes before "2.mp4".
					Collections.sort(videoPaths);
				}
				if(photoPaths!=null && photoPaths.size()>0){
					Collections.sort(photoPaths);
				}
				if(audioPaths!=null && audioPaths.size()>0){
					Collections.sort(audioPaths);
				}
				// paths is rebuilt in the same video, photo, audio order as the intent extra.
				paths = new ArrayList<ArrayList<String>>();
				paths.clear();
				paths.add(videoPaths);
				paths.add(photoPaths);
				paths.add(audioPaths);
				
				// Audio alone does not start playback; a video or a photo is required.
				if((videoPaths!=null && videoPaths.size()>0)||(photoPaths!=null && photoPaths.size()>0)){
					isShared = true;
					uplaySet();
					uplay();
				}
			}
		}).start();
		
	}

	/**
	 * Directories are ignored. A file whose name matches several extension arrays is added to each
	 * matching list.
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
		// autoScrollTextView is set in initView, so this must not be called before that runs.
		autoScrollTextView.setVisibility(View.GONE);
	}
	
	/**
	 * 测试卡
	 */
	public void testCard(){
		// 调用图片
		showView("测试卡");
		TaskService.speak("测试卡", null, null);
		// A picture is taken only when the preview holds an open camera.
		if(mCameraSurPreview != null && mCameraSurPreview.mCamera != null){
			//创建根文件夹
			File file = new File(getResources().getString(R.string.dir_path)+"/TakePictures/");
			if (!file.exists()) {
				  file.mkdirs();
			}
			// pathUtill is set by the init thread and must exist by the time this runs.
			File ImageFile = new File(pathUtill.getDirPath()+"/TakePictures/"+new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"+"出厂测试");
			if (!ImageFile.exists()) {
				  ImageFile.mkdirs();
			}
			// Each picture is named by its millisecond timestamp, inside a folder named by the
			// current day.
			mCameraSurPreview.filename =
					pathUtill.getDirPath()+"/TakePictures/"+new
					SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" +"出厂测试" + "/"+System.currentTimeMillis() + ".jpg";
	        mCameraSurPreview.TakePic();
		}
	    
	}
}
