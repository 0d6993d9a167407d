package com.oblenix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.oblenix.domain.TerminalAD;
import com.oblenix.domain.TerminalADShowRecord;
import com.oblenix.net.service.TaskService;
import com.oblenix.util.DataConstants;
import com.oblenix.util.ImageLoaderWithCache;
import com.oblenix.util.NetWorkUtil;
import com.oblenix.view.CameraSurfacePreview;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("SimpleDateFormat")
public class ReadCardInfoActivity extends TouchActivity
{
	private String TAG = ReadCardInfoActivity.class.getSimpleName();

	/**
	 * 媒体播放
	 */
	public static MediaPlayer uplayMediaPlay;

	/**
	 * 等待广告数据集合
	 */
	private List<HashMap<String, String>> adslist = new ArrayList<HashMap<String, String>>();

	private ExecutorService terminalExecutorService;
	
	
	/**
	 * 分区指令
	 */
	private String Code;

	// 发送指令（第一组发送值）
	private byte[] a;

	// 发送指令（第二组发送值）
	private byte[] c;

	// 发送指令（第三组发送值）
	private byte[] d;


	
	/**
	 * 商务待机广告播放数据表
	 */
	private TerminalADService adService;
	/**
	 * 商务待机广告播放记录
	 */
	private TerminalADShowRecordService adRecordService;
	/**
	 * 读卡广告显示控件 
	 */
	private ImageView readCardAD;
	/**
	 * 摄像头预览控件
	 */
	private static CameraSurfacePreview mCameraSurPreview = null;
	
	public static int cameraViewFlag = -1;
	private static LinearLayout preview;
	
	/**
	 * This is shared by all instances. SimpleDateFormat must not be used by two threads at once.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * 校园视频
	 */
	private ArrayList<String> videoPaths = new ArrayList<String>();
	/**
	 * 校园图片
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * 播放校园视频的下标
	 */
	private int videoIndex = 0;
	/**
	 * 是否只播放视频
	 */
	private boolean isOnlyPlayVideo = false;
	/**
	 * 线程运行标志
	 */
	private boolean iscancle = true;
	/**
	 * 是否暂停
	 */
	private boolean isPause = false;
	/**
	 * 判断是否是刷卡过
	 */
	private boolean isReadCard = false;

	private SinglePageService pageService;
	private ConfigInfo info;

	private String amADUrl = "";
	private String pmADUrl = "";
	
	/**
	 * 待机广告
	 */
	private List<TerminalAD> standADs = new ArrayList<TerminalAD>();
	
	private ThreeMinutesTask businessTask = null;
	
	private ThreeMinutesSecondTask schoolTask = null;
	
	private String adShowType = "";
	
	private MediaPlayer waitMediaPlay;
	
	private int i = 0;
	
	private boolean isBusinessAD = true;
	
	private boolean isSchoolAD = false;
	
	private int timeFlag = 0;
	
	private int j = 0;
	
	private boolean isSchoolCancle = true;

	private static Context context;

	private ScheduledExecutorService executorService;

	// 待机广告线程池
	private ExecutorService executorThread;
	
	private Thread thread;
	
	private TimeThread timeThread;
	
	private UplayThread uplayThread;

	private ShowBusinessThread businessADThread;

	private PersonInfoThread personInfoThread;

	private ShowSchoolADThread schoolADThread;

	private TextView dateTV;
	private TextView timeTV;
	private LinearLayout floatLayout;
	public static LinearLayout noUploadRecordLayout;
	public static TextView noUploadRecord;

	WindowManager mWindowManager;
	WindowManager.LayoutParams wmParams;
	LinearLayout mFloatLayout;
	private LinearLayout timeLayout;
	private CheckRecordsService checkRecordsService;

	private void nextVideo()
	{
		new Thread(new Runnable()
		{
			public void run() {
				videoIndex++;
				// The index advances on a new thread each call. When compareUplayTime() is false,
				// uplayStart() runs instead of any video or photo.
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
					// Photos play only in mixed mode, when photos exist and the last video was
					// reached. The index then wraps to 0.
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
		wmParams = new WindowManager.LayoutParams();
		// "window" is Context.WINDOW_SERVICE. A TYPE_PHONE window needs the system overlay
		// permission.
		mWindowManager = (WindowManager) getApplicationContext().getSystemService("window");
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 1 is PixelFormat.RGBA_8888.
		wmParams.format = 1;
		// The overlay never takes focus, and touches outside it still reach the activity.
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
		
		// The added view stays on screen until onDestroy removes it through mWindowManager.
		mWindowManager.addView(mFloatLayout, wmParams);

	}
	
	
	// 同一分钟内同一卡号只保存一条打卡记录
	public void saveCardRecord(String timeStamp, String cardNo, String name, String fileName, String depart) {
		// Cuts the seconds off, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm" and the lookup
		// spans ":00" to ":59" of that minute. timeStamp must contain ':' or substring throws.
		String time = timeStamp.substring(0,timeStamp.lastIndexOf(":"));
		int recordNub = checkRecordsService.selectTime(cardNo,time + ":00",	time + ":59");
		// A record is saved only when none exists for this card in the same minute, so repeated
		// swipes within a minute keep just the first.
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
			// Code, a null array or a failed write is swallowed by the empty catch below.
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
				// The cast is needed because 0x80 is 128, which is above the byte range.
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
				Log.i(ReadCardInfoActivity.class.getSimpleName(), "无分区指令");
			}
			// Only the array holding the bit for this code is written, and it is written whole.
			if (Integer.parseInt(Code) >= 1 && Integer.parseInt(Code) <= 4) {
				TaskService.mOutputStream.write(a);
			}else if (Integer.parseInt(Code) >= 5 && Integer.parseInt(Code) <= 8) {
				TaskService.mOutputStream.write(c);
			}else if (Integer.parseInt(Code) >= 9 && Integer.parseInt(Code) <= 12) {
				TaskService.mOutputStream.write(d);
			}else{
				Log.i(ReadCardInfoActivity.class.getSimpleName(), "无分区指令");
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Only the low 8 bits are used, padded to two lowercase hex digits. For example, 10 gives
	 * "0a", 300 gives "2c" (300 & 0xff = 44) and -1 gives "ff".
	 */
	public String encodeHex(int integer){
		StringBuffer buf = new StringBuffer(2);
		if (((int) integer & 0xff) < 0x10){
			buf.append("0");
		}
		buf.append(Long.toString((int) integer & 0xff, 16));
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
		if (adService.getADs(1).size() > 0) {//早高峰
			ad = adService.getADs(1).get(0);
			amADUrl = ad.getUrl();
			amAD = ad;
		}else {
			amADUrl = "";
		}
		// ad is reused here. From now on it holds the afternoon ad when one exists, otherwise the
		// morning one. The afternoon branch reads it only when pmADUrl is non-empty.
		if (adService.getADs(2).size() > 0) {//晚高峰
			ad = adService.getADs(2).get(0);
			pmADUrl = ad.getUrl();
		}else {
			pmADUrl = "";
		}
		System.out.println("上午广告："+amADUrl);
		System.out.println("下午广告："+pmADUrl);
		System.out.println("当前时间："+new SimpleDateFormat("HH").format(new Date()).toString());
		// Hours 00 to 11 show the morning ad and 12 to 23 the afternoon ad.
		if (Integer.parseInt(new SimpleDateFormat("HH").format(new Date()).toString()) < 12) {
			System.out.println("显示上午广告");
			if (amADUrl != null && amADUrl.length() > 0 ) {
				readCardAD.setVisibility(View.VISIBLE);
				//显示上午广告
				MyApplication.displayPictureImage(readCardAD, amADUrl);
				adShowType = "1";
				// amAD comes from the same row as a non-empty amADUrl, so it is set here. Period 1
				// or 3 logs at most one morning record per ad per day.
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
				System.out.println("下午广告："+ad.getPeriod());
				// Period 2 checks for an existing record with last argument 0 and period 3 with 1.
				// Each case inserts only when none is found for today.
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
		// HHmm is read as a number, so 07:30 becomes 730 and 17:30 becomes 1730. Both ranges are
		// inclusive, so 8:30 and 17:30 still count as peak.
		int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()).toString());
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
		// Business standby ads run only while they exist, i is below 180000, no school ad is
		// active and timeFlag is 0.
		if (standADs.size() > 0 && this.i < 180000 && !isSchoolAD && timeFlag == 0) {
			System.out.println("商业待机广告进来了吗=="+ "哎呀");
			System.out.println("商业待机广告进来了吗"+standADs.get(0).getUrl());
			timeFlag = 0;
			System.out.println("商业待机广告我的i=========="+this.i);
			// The task and display thread are created once and only woken on later calls. This
			// keeps executorThread from gaining a new worker each time.
			if (businessTask == null) {
				businessTask = new ThreeMinutesTask();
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
			// Once this is 1, later calls skip the business branch until timeFlag is set back to
			// 0.
			timeFlag = 1;
			if (adslist.size() > 0) {
				System.out.println("播放幼儿园待机");
				isSchoolCancle = true;

				System.out.println("幼儿园待机广告=====j:"+j);
				if (schoolTask == null) {
					schoolTask = new ThreeMinutesSecondTask();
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
					waitingMusicSet();
				}

				
			}else {
				if (waitMediaPlay != null && waitMediaPlay.isPlaying()) {
					waitMediaPlay.stop();
				}
				// With no school ads, the flags return to business mode. When business ads exist,
				// message 102 is sent to myHandler.
				isSchoolCancle = false;
				isSchoolAD = false;
				isBusinessAD = true;
				j = 0;
				if (standADs.size() > 0) {
					myHandler.sendEmptyMessage(102);
				}
			}
			//上传广告播放记录
			if (NetWorkUtil.isNetworkAvailable(context)) {
				sendBroadcast(new Intent("action_uploadADRecord"));
			}else {
				Log.i(TAG, "网络无连接==不发送上传广告记录的广播");
			}
		}
	}

	// 幼儿园待机广告
	public void schoolADImgsData() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Cached images are released before the list is rebuilt.
		ImageLoaderWithCache.releaseImage();
		handler.sendEmptyMessage(15);
		AdsService adsService = new AdsService(getApplicationContext());
		List<Ads> list = adsService.findTypeSuper("1",df.format(new Date()));
		adslist.clear();
		// The first non-empty level wins, in this order: super, agency, institution, school, then
		// non-top.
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
		DataConstants.activityState = 0;
		Log.i(TAG, "onPause");
		// 屏幕灭屏或被其他应用占用时释放摄像头
		preview.removeView(mCameraSurPreview);
	}

	
	@Override
	protected void onDestroy() {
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

		// Loops watching iscancle stop once it is false. The threads are interrupted next, so any
		// blocked in a wait also return.
		iscancle = false;

		if (thread != null) {
			thread.interrupt();
		}
		if (uplayThread!= null) {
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
		if (terminalExecutorService != null) {
			terminalExecutorService.shutdown();
		}
		// 退出当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
